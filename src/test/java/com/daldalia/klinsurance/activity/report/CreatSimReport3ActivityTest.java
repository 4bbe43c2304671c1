/*
 * Tests the third report screen, where surveyors, a security checker, a work plan and a document
 * template are chosen and the briefing is completed and uploaded to the test company server. Each
 * test reaches step three in one of two ways: through the earlier steps, or by opening it directly
 * with a briefing id. It then reads what the server received and which local rows became synced.
 * The last test walks three failure paths in order: no network, a picture missing when the
 * document is generated, and a restarted server that refuses the current login.
 */
package com.daldalia.klinsurance.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.ListView;

import com.daldalia.klinsurance.AppRun;
import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.template.TemplateManagementActivity;
import com.daldalia.klinsurance.activity.user.LoginActivity;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.lication.MyApplication;
import com.daldalia.klinsurance.model.Briefing;
import com.daldalia.klinsurance.model.BriefingLossImage;
import com.daldalia.klinsurance.model.BriefingLossItem;
import com.daldalia.klinsurance.model.Loss;
import com.daldalia.klinsurance.model.LossItem;
import com.daldalia.klinsurance.model.WordTemplate;

import companyserver.CompanyServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;
import java.util.Map;

public class CreatSimReport3ActivityTest extends ReportFlow {

	/**
	 * Presses one of the person buttons and taps the named contact in the search screen. The same
	 * contact may be chosen for more than one role.
	 */
	private static void person(CreatSimReport3Activity step3, int button, String name) throws Exception {
		step3.findViewById(button).performClick();
		pick(step3, SearchContactActivity.class, s -> tapRow(s, name));
	}

	/**
	 * Counts the rows of a table whose is_synced is 1; the class gives the row type the query maps
	 * to.
	 */
	private static int synced(Class<?> rows, String table) {
		return rows(rows, "select * from " + table + " where is_synced=1").size();
	}

	/** A new briefing of one place with one item, taken to step 2 and left there. */
	private static String leftAtStep2() throws Exception {
		addItem(addPlace("一号车间"), "地面", "96", "85");
		CreatSimReport2Activity step2 = step2();
		choose(step2, "一号车间");
		// The id of the briefing step two created; the tests use it to reopen the briefing or load
		// it.
		return step2.getIntent().getStringExtra("briefingId");
	}

	@Test
	public void completeUploadsTheBriefingWithItsLossesAndMarksThoseRowsSynced() throws Exception {
		Loss workshop = addPlace("一号车间");
		// Two signature pictures are joined with a comma into one path field; the server side
		// splits it again further down.
		workshop.setCustomerSignPath(photo("sign1.png") + "," + photo("sign2.png"));
		HaiTaoDBService.saveOrUpdate(app(), workshop);
		addItem(workshop, "地面", "96", "85");
		addItem(workshop, "墙面", "40", "120");
		// The warehouse item is kept so the last assertion can show the upload left it unsynced.
		LossItem shelf = addItem(addPlace("二号仓库"), "货架", "3", "500");
		CreatSimReport2Activity step2 = step2();
		choose(step2, "一号车间");
		step2.findViewById(R.id.btnNextStep).performClick();
		CreatSimReport3Activity step3 = (CreatSimReport3Activity) AppRun.nextScreen(2000);
		String briefingId = step3.getIntent().getStringExtra("briefingId");

		person(step3, R.id.btnAddAssesser, "张伟");
		person(step3, R.id.btnAddOtherAssesser, "李娜");
		// Two other surveyors are added here; the second is removed below, leaving only 李娜.
		person(step3, R.id.btnAddOtherAssesser, "王强");
		ListView others = (ListView) step3.findViewById(R.id.otherAsseserListView);
		assertTrue(AppRun.until(2000, () -> others.getChildCount() == 2));
		// Removing 王强 from the other surveyors lets him be chosen as security checker next, which
		// the server receives as manager u1003.
		others.getChildAt(1).findViewById(R.id.image_close).performClick();
		assertTrue(AppRun.until(2000, () -> others.getChildCount() == 1));
		person(step3, R.id.btnAddSecurityCheck, "王强");
		step3.findViewById(R.id.stepWorkPlanAddBtn).performClick();
		// The chosen work-plan template fills the plan text; nextWork must start with its wording.
		pick(step3, TemplateManagementActivity.class, t -> tapRow(t, "水渍损失及后续工作"));
		step3.findViewById(R.id.selectChoiceModuleRela).performClick();
		Dialog templates = ShadowDialog.getLatestDialog();
		ListView choices = (ListView) templates.findViewById(R.id.alertListView);
		// Waits up to 2000 ms for the template dialog to list exactly one choice, the standard
		// briefing template.
		assertTrue(AppRun.until(2000, () -> choices.getChildCount() == 1) && text(choices).startsWith("简报标准模板|"));
		templates.findViewById(R.id.btSure).performClick();
		assertEquals("简报标准模板", text(step3, R.id.showChooseMoudle));
		step3.findViewById(R.id.btnComplete).performClick();
		// Completing starts the upload; the test waits up to 10 seconds for the screen to finish
		// before reading the server.
		assertTrue(AppRun.until(10000, step3::isFinishing));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		Map<String, Object> sent = server.received().get("briefing").get(0);
		// The chosen people map to ids in this order: 张伟 as main surveyor u1001, 李娜 as
		// sub-surveyor u1002, 王强 as manager u1003. The template maps to w1001, and the briefing is
		// sent as finished.
		assertEquals(briefingId + "|u1001|u1002|u1003|w1001|true", sent.get("briefingId") + "|" + sent.get("mainSurveyor") + "|"
				+ sent.get("subSurveyor") + "|" + sent.get("manager") + "|" + sent.get("wordTemplateId") + "|" + sent.get("isFinish"));
		assertTrue(((String) sent.get("nextWork")).startsWith("仓库内部分货物"));
		// One place and its two items are sent, both as briefing items and as loss items; the
		// warehouse item is not among them.
		assertEquals("1|2|2", server.received().get("briefingLoss").size() + "|" + server.received().get("briefingLossItem").size()
				+ "|" + server.received().get("lossItem").size());
		// Every image record names a file the server has stored.
		for (Map<String, Object> image : server.received().get("briefingLossImage")) {
			assertTrue(new File(server.files(), (String) image.get("image")).isFile());
		}
		// The second of the two signature names must exist among the server's files.
		String[] signs = ((String) server.received().get("loss").get(0).get("customerSignPath")).split(",");
		assertTrue(signs.length == 2 && new File(server.files(), signs[1]).isFile());

		Briefing done = load(briefingId);
		// After success the local briefing is finished and synced, and its briefing file is
		// present on the server.
		assertTrue(done.isFinish() && done.isSynced() && new File(server.files(), done.getBriefingFile()).isFile());
		// Both items, both images and both loss items of the chosen place are now synced.
		assertEquals("2|2|2", synced(BriefingLossItem.class, "Briefing_Loss_Item") + "|" + synced(BriefingLossImage.class,
				"Briefing_Loss_Image") + "|" + synced(LossItem.class, "Loss_Item"));
		assertEquals(workshop.getLossId(), rows(Loss.class, "select * from Loss where is_synced=1").get(0).getLossId());
		// the items of the briefing's place only, not those of the place left out
		assertFalse(rows(LossItem.class, "select * from Loss_Item where loss_item_id='" + shelf.getLossItemId() + "'").get(0).isSynced());
	}

	@Test
	public void aBriefingLeftAtStep2IsEditedThroughAnEmptyStep3AndUploaded() throws Exception {
		// Steps one and two are passed in edit mode without choosing anything, so step three opens
		// empty.
		String briefingId = leftAtStep2();
		open(CreatSimReportAcitivty.class, "briefingId", briefingId, "isEdite", true).findViewById(R.id.btnNextStep).performClick();
		AppRun.nextScreen(2000).findViewById(R.id.btnNextStep).performClick();
		CreatSimReport3Activity step3 = (CreatSimReport3Activity) AppRun.nextScreen(2000);
		// No main surveyor, no security checker and no other surveyors are filled in.
		assertEquals("||0", text(step3, R.id.editAssesser) + "|" + text(step3, R.id.editSecurityCheck) + "|"
				+ ((ListView) step3.findViewById(R.id.otherAsseserListView)).getCount());
		// Completing with nothing chosen still uploads the briefing and stores its file on the
		// server.
		step3.findViewById(R.id.btnComplete).performClick();
		assertTrue(AppRun.until(10000, step3::isFinishing));
		assertEquals(briefingId, server.received().get("briefing").get(0).get("briefingId"));
		assertTrue(new File(server.files(), load(briefingId).getBriefingFile()).isFile());
	}

	@Test
	public void editingKeepsTheBriefingsOwnTemplate() throws Exception {
		// A second template, of type 1 and marked checked, is stored and set as the briefing's own
		// template.
		WordTemplate simple = new WordTemplate();
		simple.setWordTemplateId("w1003");
		simple.setName("简报简易模板");
		simple.setType("1");
		simple.setChecked(true);
		HaiTaoDBService.saveOrUpdate(app(), simple);
		Briefing b = briefing(new Date());
		b.setWordTemplateId("w1003");
		HaiTaoDBService.saveOrUpdate(app(), b);
		// Step three is opened directly in edit mode; it must show the briefing's template, not
		// the standard one.
		CreatSimReport3Activity step3 = open(CreatSimReport3Activity.class, "briefingId", b.getBriefingId(), "isEdite", true);
		assertEquals("简报简易模板", text(step3, R.id.showChooseMoudle));
		step3.findViewById(R.id.btnComplete).performClick();
		assertTrue(AppRun.until(10000, step3::isFinishing));
		// The upload carries the briefing's template id.
		assertEquals("w1003", server.received().get("briefing").get(0).get("wordTemplateId"));
	}

	@Test
	public void offlineItIsKeptLocallyAFailedUploadAsksToTryLaterARefusedTokenOpensLogin() throws Exception {
		String briefingId = leftAtStep2();
		// The active network is saved so it can be restored later; setting it to null makes the
		// device offline.
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		CreatSimReport3Activity step3 = open(CreatSimReport3Activity.class, "briefingId", briefingId);
		step3.findViewById(R.id.btnComplete).performClick();
		// Offline, completing still finishes the screen after the saved-locally toast. The success
		// toast follows it and is the latest one.
		assertTrue(step3.isFinishing() && ShadowToast.showedToast("网络不可用，数据已保存到本地"));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		Briefing kept = load(briefingId);
		// Kept locally: finished, not synced and with an empty briefing file.
		assertTrue(kept.isFinish() && !kept.isSynced() && kept.getBriefingFile().isEmpty());

		shadowOf(cm).setActiveNetworkInfo(network);
		// Deleting the picture file makes the next try fail with the try-later toast. The delete
		// must return true, so the file was there.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/地面.jpg").delete());
		step3 = open(CreatSimReport3Activity.class, "briefingId", briefingId, "isEdite", true);
		step3.findViewById(R.id.btnComplete).performClick();
		assertTrue(AppRun.until(5000, () -> "简报生成失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast())));
		// After the failure the screen stays open and the briefing is still not synced.
		assertFalse(step3.isFinishing() || load(briefingId).isSynced());

		// The picture is restored and a new server instance is started, which refuses the login
		// held from before.
		photo("地面.jpg");
		server.stop();
		server = CompanyServer.start();
		step3.findViewById(R.id.btnComplete).performClick();
		assertTrue(AppRun.nextScreen(5000) instanceof LoginActivity);
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		// A refused login clears the stored user id to an empty string.
		assertEquals("", MyApplication.getInstance().getSpUtil().getUserId());
		// Nothing reaches the new server's briefing records.
		assertNull(server.received().get("briefing"));
	}
}
