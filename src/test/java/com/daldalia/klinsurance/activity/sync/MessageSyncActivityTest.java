/*
 * Exercises the message sync screen against a local server that each test starts. Setup logs in,
 * waits until the stored user id is set, and drains the activities the login started. Tests seed
 * the database with unsynced rows, tap sync through the sync helper, which waits for a new result
 * dialog and returns its title, then check what the server received, what the database holds, and
 * the summary the screen shows. Two tests restart the server so it rejects the saved token and
 * then check the logout path. The picture helper writes a real file to external storage, where the
 * image row points.
 */
package com.daldalia.klinsurance.activity.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.widget.TextView;

import com.daldalia.klinsurance.AppRun;
import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.user.LoginActivity;
import com.daldalia.klinsurance.activity.welcome.MainActivitySyncPromptTest;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.lication.MyApplication;
import com.daldalia.klinsurance.model.Briefing;
import com.daldalia.klinsurance.model.BriefingLoss;
import com.daldalia.klinsurance.model.BriefingLossImage;
import com.daldalia.klinsurance.model.Loss;
import com.daldalia.klinsurance.model.Project;
import com.daldalia.klinsurance.model.ProjectSyncLog;
import com.daldalia.klinsurance.model.TextTemplate;
import com.daldalia.klinsurance.model.User;
import com.daldalia.klinsurance.tools.HaiTaoCommonStrTools;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MessageSyncActivityTest {
	/**
	 * The Robolectric application, used as the context for every database call.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private CompanyServer server;

	@Before
	public void logIn() throws Exception {
		server = CompanyServer.start();
		AppRun.logIn("lina", "654321");
		// Login counts as complete once the user id appears in shared preferences, with up to
		// twenty seconds allowed.
		assertTrue(AppRun.until(20000, () -> "u1002".equals(MyApplication.getInstance().getSpUtil().getUserId())));
		// Empties the started-activity queue so later checks see only activities that the tests
		// themselves caused.
		while (shadowOf(app).getNextStartedActivity() != null) {
			// the lock screen the login opened
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void syncUploadsTheFinishedBriefingWithItsPictureAndLoadsTheUsersProjects() throws Exception {
		// The picture bytes can be anything; after upload they are compared byte for byte.
		byte[] jpeg = "JPEG 现场照片".getBytes("UTF-8");
		String briefingId = finishedBriefingWithPicture(jpeg);
		Project stale = new Project(); // left by an earlier user of the device
		stale.setProjectId("p1001");
		// This project is not among the user's, so only p2001 and p2002 remaining after sync shows
		// that the stale row was dropped.
		HaiTaoDBService.saveOrUpdate(app, stale);
		MessageSyncActivity screen = AppRun.open(MessageSyncActivity.class);
		String title = sync(screen);
		// This is the dialog title when something was synced; a sync with nothing new returns a
		// different title, as a later test shows.
		assertEquals("本次同步数据：", title);
		List<Project> projects = HaiTaoDBService.list(app, Project.class, "select * from Project order by project_id");
		assertEquals(2, projects.size());
		assertEquals("p2001", projects.get(0).getProjectId());
		assertEquals("p2002", projects.get(1).getProjectId());
		assertEquals(briefingId, server.received().get("briefing").get(0).get("briefingId"));
		Map<String, Object> image = server.received().get("briefingLossImage").get(0);
		// The image field the app sent is a server path under upload/, so the picture went up
		// before its row, and the file stored there must hold the same bytes.
		assertTrue(((String) image.get("image")).startsWith("upload/"));
		assertArrayEquals(jpeg, Files.readAllBytes(new File(server.files(), (String) image.get("image")).toPath()));
		// No briefing is left unsynced after the upload.
		assertEquals(0, HaiTaoDBService.list(app, Briefing.class, "select * from Briefing where is_synced = 0").size());
		assertTrue(text(screen, R.id.last_sync_message).contains("简报 1 条"));
	}

	@Test
	public void everySignatureOfASlotIsUploaded() throws Exception {
		String lossId = MainActivitySyncPromptTest.pendingLoss(app);
		assertEquals("本次同步数据：", sync(AppRun.open(MessageSyncActivity.class)));
		MainActivitySyncPromptTest.assertSignaturesArrived(server, lossId);
		assertEquals(0, HaiTaoDBService.list(app, Loss.class, "select * from Loss where is_synced = 0").size());
	}

	@Test
	public void downloadedTextsKeepSpacesCommasEqualSignsAndLongNumbers() throws Exception {
		// The name and content contain a space, a comma, an equals sign and a non-ASCII symbol,
		// and must come back unchanged after the upload and download round trip.
		TextTemplate mine = new TextTemplate();
		mine.setTextTemplateId(HaiTaoCommonStrTools.createUUID(false));
		mine.setName("温度 记录");
		mine.setContent("温度=800℃, 持续 2 小时");
		mine.setCreateTime(new Date());
		HaiTaoDBService.saveOrUpdate(app, mine);
		MessageSyncActivity screen = AppRun.open(MessageSyncActivity.class);
		assertEquals("本次同步数据：", sync(screen));
		TextTemplate back = HaiTaoDBService.load(app, TextTemplate.class, new TextTemplate(), mine.getTextTemplateId());
		assertEquals("温度 记录|温度=800℃, 持续 2 小时", back.getName() + "|" + back.getContent());
		// A long digit string must come back as the same text, not as a reformatted number.
		assertEquals("13800138003", HaiTaoDBService.load(app, User.class, new User(), "u1003").getTel());
		// The summary lists uploads on its first line and downloads on the next.
		assertTrue(text(screen, R.id.last_sync_message).startsWith("上传：文本模板 1 条\n下载：案件 2 条"));
	}

	@Test
	public void reopeningShowsTheLastSyncOrNoneYet() throws Exception {
		MessageSyncActivity first = AppRun.open(MessageSyncActivity.class);
		// Before any sync, both the message field and the date field show the same placeholder
		// string.
		String none = app.getString(R.string.mess_sync_null);
		assertEquals(none, text(first, R.id.last_sync_message));
		assertEquals(none, text(first, R.id.last_sync_date));
		sync(first);
		ProjectSyncLog log = HaiTaoDBService.singleLoadBySQL(app, ProjectSyncLog.class, "select * from project_sync_log");
		MessageSyncActivity again = AppRun.open(MessageSyncActivity.class);
		assertTrue(text(again, R.id.last_sync_message).startsWith("上传：无\n下载：案件 2 条"));
		// The date line is the log row's create time formatted as yyyy-MM-dd HH:mm:ss with a
		// trailing space.
		assertEquals(String.format("%tF %<tT ", log.getCreateTime()), text(again, R.id.last_sync_date));
	}

	@Test
	public void syncWithNothingNewKeepsTheLastLogAndFailuresShowTheError() throws Exception {
		MessageSyncActivity screen = AppRun.open(MessageSyncActivity.class);
		sync(screen);
		// A second sync with nothing new returns the no-new-data title and writes no second log
		// row.
		assertEquals("暂无最新数据需要同步", sync(screen));
		assertEquals(1, HaiTaoDBService.list(app, ProjectSyncLog.class, "select * from project_sync_log").size());
		finishedBriefingWithPicture(new byte[0]);
		// Deleting the file the image row points at makes the upload fail, so the briefing must
		// stay unsynced.
		new File(Environment.getExternalStorageDirectory(), "site.jpg").delete(); // the picture is gone
		screen.findViewById(R.id.btn_sync).performClick();
		assertTrue(AppRun.until(20000, () -> app.getString(R.string.mess_sync_erro).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(1, HaiTaoDBService.list(app, Briefing.class, "select * from Briefing where is_synced = 0").size());
		// With the server stopped the request itself fails, and the same error toast is shown.
		server.stop();
		ShadowToast.reset();
		screen.findViewById(R.id.btn_sync).performClick();
		assertTrue(AppRun.until(20000, () -> app.getString(R.string.mess_sync_erro).equals(ShadowToast.getTextOfLatestToast())));
		// Restarted so the @After method has a running server to stop.
		server = CompanyServer.start();
	}

	@Test
	public void refusedTokenShowsTheErrorClearsTheUserAndOpensLogin() throws Exception {
		syncWithARefusedToken();
	}

	@Test
	public void refusedTokenOnThePictureUploadAlsoLogsOut() throws Exception {
		finishedBriefingWithPicture(new byte[] { 1 });
		syncWithARefusedToken();
		// Once the picture upload is refused, the briefing itself is never sent.
		assertEquals(null, server.received().get("briefing"));
	}

	private void syncWithARefusedToken() throws Exception {
		server.stop(); // the restarted server no longer knows the token
		server = CompanyServer.start();
		AppRun.open(MessageSyncActivity.class).findViewById(R.id.btn_sync).performClick();
		// A refused token ends on the login screen with the token error toast, and the stored user
		// id and user name are both cleared to empty.
		assertTrue(AppRun.nextScreen(20000) instanceof LoginActivity);
		assertEquals(app.getString(R.string.token_erro), ShadowToast.getTextOfLatestToast());
		assertEquals("", MyApplication.getInstance().getSpUtil().getUserId());
		assertEquals("", MyApplication.getInstance().getSpUtil().getUserName());
	}

	/** Taps sync and returns the title of the dialog that reports it. */
	private String sync(MessageSyncActivity screen) throws Exception {
		// The dialog shown before the tap is remembered so the wait ends only on a new one.
		Dialog before = ShadowDialog.getLatestDialog();
		screen.findViewById(R.id.btn_sync).performClick();
		// Requiring a message view waits for a dialog that has one, not just any new dialog.
		assertTrue(AppRun.until(20000, () -> ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog().findViewById(R.id.message) != null));
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString();
	}

	/** A finished briefing of lina's project with one picture, saved as the simple-report screens save it. */
	private String finishedBriefingWithPicture(byte[] jpeg) throws Exception {
		File picture = new File(Environment.getExternalStorageDirectory(), "site.jpg");
		Files.write(picture.toPath(), jpeg);
		Briefing briefing = new Briefing();
		briefing.setBriefingId(HaiTaoCommonStrTools.createUUID(false));
		briefing.setBriefingNo("20150612103000000");
		briefing.setProjectId("p2001");
		briefing.setUserId("u1002");
		briefing.setCreateTime(new Date());
		// Marked finished and unsynced, as the briefing described in the doc above.
		briefing.setFinish(true);
		briefing.setSynced(false);
		HaiTaoDBService.saveOrUpdate(app, briefing);
		BriefingLoss loss = new BriefingLoss();
		loss.setBriefingLossId(HaiTaoCommonStrTools.createUUID(false));
		loss.setBriefingId(briefing.getBriefingId());
		loss.setCreateTime(new Date());
		HaiTaoDBService.saveOrUpdate(app, loss);
		BriefingLossImage image = new BriefingLossImage();
		image.setBriefingLossImageId(HaiTaoCommonStrTools.createUUID(false));
		image.setBriefingLossId(loss.getBriefingLossId());
		// The original path and the display path both point at the same file, so deleting that
		// file leaves neither usable.
		image.setOriginalImage(picture.getPath());
		image.setImage(picture.getPath());
		image.setImageOrder(1);
		image.setCreateTime(new Date());
		HaiTaoDBService.saveOrUpdate(app, image);
		return briefing.getBriefingId();
	}

	private static String text(MessageSyncActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
