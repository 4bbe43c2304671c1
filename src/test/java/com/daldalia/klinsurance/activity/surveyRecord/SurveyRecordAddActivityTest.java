/*
 * Tests creating, editing and submitting a survey record. The places screen ticks which of the
 * project's places the record covers, the signatures screen opens a drawing screen for each
 * signature slot, and completing uploads the record, its files and its links to the local
 * CompanyServer. Setup logs in, syncs and opens the record list through
 * SurveyRecordListActivityTest and adds one place, and the helpers reuse that class's place,
 * records and row. next() builds the signatures screen and stores its controller in signing, which
 * sign() and complete() use, so next() must run before either. The tests check local storage and
 * what the server received, including the offline, expired-session and missing-file cases.
 */
package com.daldalia.klinsurance.activity.surveyRecord;

import static com.daldalia.klinsurance.activity.surveyRecord.SurveyRecordListActivityTest.place;
import static com.daldalia.klinsurance.activity.surveyRecord.SurveyRecordListActivityTest.records;
import static com.daldalia.klinsurance.activity.surveyRecord.SurveyRecordListActivityTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.daldalia.klinsurance.AppRun;
import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.picEdit.PicEditedActivity;
import com.daldalia.klinsurance.activity.user.LoginActivity;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.lication.MyApplication;
import com.daldalia.klinsurance.model.Loss;
import com.daldalia.klinsurance.model.SurveyRecord;
import com.daldalia.klinsurance.model.SurveyRecordLoss;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SurveyRecordAddActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private CompanyServer server;
	private SurveyRecordListActivity list;
	private Loss first, second;
	/**
	 * Controller of the current signatures screen, set by next() or rebuilt by a test; sign()
	 * pauses and resumes it around the returned result.
	 */
	private ActivityController<SurveyRecordAdd2Activity> signing;

	@Before
	public void openTheRecordsOfAProject() throws Exception {
		server = CompanyServer.start();
		list = SurveyRecordListActivityTest.logInSyncAndOpenList();
		// The project's first place; the tests add a second one where they need it.
		first = place(list.getIntent().getStringExtra("projectId"), "一号厂房", true);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static boolean[] ticks(SurveyRecordAddActivity add) {
		ListView rows = (ListView) add.findViewById(R.id.listView);
		boolean[] ticked = new boolean[rows.getAdapter().getCount()];
		for (int i = 0; i < ticked.length; i++) {
			// Builds each row's view from the adapter, so the checkbox of every row is read, not
			// only the rows laid out.
			ticked[i] = ((CheckBox) rows.getAdapter().getView(i, null, rows).findViewById(R.id.checkThis)).isChecked();
		}
		return ticked;
	}

	private static void tap(SurveyRecordAddActivity add, int position) {
		((ListView) add.findViewById(R.id.listView)).performItemClick(null, position, position);
	}

	/** Next on the places screen; opens the signatures screen. */
	private SurveyRecordAdd2Activity next(SurveyRecordAddActivity add) {
		add.findViewById(R.id.btnNextStep).performClick();
		// Robolectric records a started activity without launching it, so the screen is built here
		// from the recorded intent.
		signing = Robolectric.buildActivity(SurveyRecordAdd2Activity.class, shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()).setup();
		AppRun.idle(0);
		return signing.get();
	}

	/** Signs in the slot of the button on the drawing screen, saves, and hands the result back as the system does. */
	private void sign(int button) throws Exception {
		SurveyRecordAdd2Activity screen = signing.get();
		screen.findViewById(button).performClick();
		// The drawing screen is started for a result; its intent is replayed to open it directly.
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		PicEditedActivity pic = AppRun.open(PicEditedActivity.class, request);
		ViewGroup board = (ViewGroup) pic.findViewById(R.id.addImageViewLinear);
		// Waits for one laid-out pad, because the stroke points below are computed from its size.
		assertTrue(AppRun.until(2000, () -> board.getChildCount() == 1 && board.getChildAt(0).getWidth() > 0));
		View pad = board.getChildAt(0);
		float w = pad.getWidth(), h = pad.getHeight();
		// A V-shaped stroke: from a quarter across down to the centre, then up to three quarters;
		// the first test checks for a black pixel at 3/8 of the saved image's width and height,
		// the midpoint of the first leg.
		float[][] points = { { w / 4, h / 4 }, { w / 2, h / 2 }, { w * 3 / 4, h / 4 } };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// The events share the down time t and are one millisecond apart.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < 3; i++) {
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], points[i][0], points[i][1], 0));
		}
		pic.findViewById(R.id.sub).performClick();
		// sub saves the drawing and finishes the screen, which the test polls for up to 5000 ms.
		assertTrue(AppRun.until(5000, pic::isFinishing));
		// The result is delivered between pause and resume, which is the order a screen sees when
		// it returns to the foreground.
		signing.pause();
		shadowOf(screen).receiveResult(request, shadowOf(pic).getResultCode(), shadowOf(pic).getResultIntent());
		signing.resume();
		AppRun.idle(0);
	}

	private static int signatures(SurveyRecordAdd2Activity screen, int line) {
		return ((ViewGroup) screen.findViewById(line)).getChildCount();
	}

	private List<SurveyRecordLoss> links(String surveyRecordId) {
		return HaiTaoDBService.list(app, SurveyRecordLoss.class,
				"select * from Survey_Record_Loss where survey_record_id='" + surveyRecordId + "'");
	}

	private void complete(String toast) throws Exception {
		// Clearing first stops a matching toast from an earlier step from satisfying the wait.
		ShadowToast.reset();
		signing.get().findViewById(R.id.btnComplete).performClick();
		assertTrue(AppRun.until(10000, () -> toast.equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void createTicksPlacesSignsAndUploadsTheRecord() throws Exception {
		// A second place in the same project; both places start ticked.
		Loss other = place(first.getProjectId(), "二号仓库", false);
		list.findViewById(R.id.btnAdd).performClick();
		SurveyRecordAddActivity add = (SurveyRecordAddActivity) AppRun.nextScreen(2000);
		assertArrayEquals(new boolean[] { true, true }, ticks(add));
		// Unticking row 1 leaves only the first place in the record.
		tap(add, 1);
		assertArrayEquals(new boolean[] { true, false }, ticks(add));

		SurveyRecordAdd2Activity screen = next(add);
		// signBtn1 fills slot V1, and the record gets customerSignPath and a sign time while path
		// 2 stays empty; the record is already stored before complete.
		sign(R.id.signBtn1);
		assertEquals(1, signatures(screen, R.id.signLineV1));
		SurveyRecord record = records(first.getProjectId()).get(0);
		File png = new File(record.getCustomerSignPath());
		Bitmap drawn = BitmapFactory.decodeFile(png.getPath());
		assertEquals(Color.BLACK, drawn.getPixel(drawn.getWidth() * 3 / 8, drawn.getHeight() * 3 / 8));
		assertTrue(record.getCustomerSignTime() != null && record.getCustomerSignPath2() == null);

		complete("提交成功");
		assertTrue(screen.isFinishing());
		record = records(first.getProjectId()).get(0);
		// After the upload the record is marked synced and keeps the file names the server was
		// sent.
		assertTrue(record.isSynced());
		Map<String, Object> sent = server.received().get("surveyRecord").get(0);
		assertEquals(sent.get("surveyRecordFile"), record.getSurveyRecordFile());
		assertEquals(sent.get("surveyExcelFile"), record.getSurveyExcelFile());
		// The generated excel file reached the server's file store, and the uploaded customer
		// signature matches the local PNG byte for byte.
		assertTrue(new File(server.files(), record.getSurveyExcelFile()).isFile());
		assertArrayEquals(Files.readAllBytes(png.toPath()),
				Files.readAllBytes(new File(server.files(), (String) sent.get("customerSignPath")).toPath()));
		// Only the ticked place is sent: one link and one loss, and never the unticked place.
		assertEquals(1, server.received().get("surveyRecordLoss").size());
		assertEquals(first.getLossId(), server.received().get("surveyRecordLoss").get(0).get("lossId"));
		assertEquals(1, server.received().get("loss").size());
		assertEquals("钢结构厂房", server.received().get("lossItem").get(0).get("lossItemName"));
		assertFalse(other.getLossId().equals(server.received().get("loss").get(0).get("lossId")));
	}

	@Test
	public void editReopensPlacesAndSignaturesAndSendsTheRewrittenLinks() throws Exception {
		list.findViewById(R.id.btnAdd).performClick();
		SurveyRecordAdd2Activity screen = next((SurveyRecordAddActivity) AppRun.nextScreen(2000));
		// Only slot 2 is signed, so on reopening slot 1 is still empty.
		sign(R.id.signBtn2);
		complete("提交成功");
		SurveyRecord record = records(first.getProjectId()).get(0);
		String oldLink = links(record.getSurveyRecordId()).get(0).getSurveyRecordLossId();
		// Added after the first submit, so it starts unticked when the record is reopened.
		Loss other = place(first.getProjectId(), "二号仓库", false);

		// Reopened to show the submitted record; reportbt2 on row 0 opens it for editing.
		list = AppRun.open(SurveyRecordListActivity.class, list.getIntent());
		row(list, 0).findViewById(R.id.reportbt2).performClick();
		SurveyRecordAddActivity add = (SurveyRecordAddActivity) AppRun.nextScreen(2000);
		// The saved ticks come back with the first place ticked and the new one not, and the two
		// taps swap them.
		assertArrayEquals(new boolean[] { true, false }, ticks(add));
		tap(add, 0);
		tap(add, 1);
		screen = next(add);
		assertEquals(1, signatures(screen, R.id.signLineV2));
		assertEquals(0, signatures(screen, R.id.signLineV1));
		complete("提交成功");

		// The old link is replaced by one to the new place under a new id, and that id is the last
		// link the server received.
		List<SurveyRecordLoss> now = links(record.getSurveyRecordId());
		assertEquals(1, now.size());
		assertEquals(other.getLossId(), now.get(0).getLossId());
		assertFalse(oldLink.equals(now.get(0).getSurveyRecordLossId()));
		List<Map<String, Object>> sentLinks = server.received().get("surveyRecordLoss");
		assertEquals(now.get(0).getSurveyRecordLossId(), sentLinks.get(sentLinks.size() - 1).get("surveyRecordLossId"));
		// After both submits the server holds one surveyRecord entry, and its customerSignPath2 is
		// an upload/ path.
		assertEquals(1, server.received().get("surveyRecord").size());
		assertTrue(((String) server.received().get("surveyRecord").get(0).get("customerSignPath2")).startsWith("upload/"));
		assertTrue(records(first.getProjectId()).get(0).isSynced());
	}

	@Test
	public void offlineRefusedTokenAndLostSignatureSendNothing() throws Exception {
		list.findViewById(R.id.btnAdd).performClick();
		SurveyRecordAdd2Activity screen = next((SurveyRecordAddActivity) AppRun.nextScreen(2000));
		sign(R.id.signBtn1);
		// The screen's intent is kept so the signatures screen can be rebuilt for each retry.
		Intent again = screen.getIntent();

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo up = cm.getActiveNetworkInfo();
		// With no active network, complete keeps the data locally, shows the offline toast,
		// finishes and sends nothing; the network is restored straight after.
		shadowOf(cm).setActiveNetworkInfo(null);
		complete("网络不可用，数据已保存到本地");
		shadowOf(cm).setActiveNetworkInfo(up);
		assertTrue(screen.isFinishing());
		assertNull(server.received().get("surveyRecord"));

		// the server has forgotten the session: the signature upload is refused and login opens
		server.stop();
		server = CompanyServer.start();
		signing = Robolectric.buildActivity(SurveyRecordAdd2Activity.class, again).setup();
		complete("登录已失效，请重新登录");
		assertTrue(AppRun.nextScreen(2000) instanceof LoginActivity);
		// After the refusal, the stored user id is empty.
		assertEquals("", MyApplication.getInstance().getSpUtil().getUserId());

		AppRun.logIn("zhangwei", "123456");
		// Logged in again, the signature file is deleted, so complete shows the data error toast,
		// sends no record and leaves it unsynced.
		SurveyRecord record = records(first.getProjectId()).get(0);
		assertTrue(new File(record.getCustomerSignPath()).delete());
		signing = Robolectric.buildActivity(SurveyRecordAdd2Activity.class, again).setup();
		complete("数据异常，请稍后再试");
		assertNull(server.received().get("surveyRecord"));
		assertFalse(records(first.getProjectId()).get(0).isSynced());
	}
}
