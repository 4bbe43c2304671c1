/*
 * Tests the sync prompt the main menu shows for survey rows not yet uploaded. Each test logs in as
 * the second user and waits until the preferences hold that id. It then inserts a pending `Loss`
 * row whose signature files sit on external storage and opens `MainActivity`. Confirming the
 * prompt uploads the row and its signatures; the server records what it received and stores the
 * files. `pendingLoss` and `assertSignaturesArrived` are public static, so other tests can build
 * the same row and check the same upload.
 */
package com.daldalia.klinsurance.activity.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.TextView;

import com.daldalia.klinsurance.AppRun;
import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.user.LoginActivity;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.lication.MyApplication;
import com.daldalia.klinsurance.model.Loss;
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
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivitySyncPromptTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private CompanyServer server;

	@Before
	public void logIn() throws Exception {
		server = CompanyServer.start();
		AppRun.logIn("lina", "654321");
		// Login finishes asynchronously, so the test polls for up to 20000 ms until the
		// preferences hold the user id.
		assertTrue(AppRun.until(20000, () -> "u1002".equals(MyApplication.getInstance().getSpUtil().getUserId())));
		// Drains every started activity, so later checks of the next screen do not see the lock
		// screen that the login opened.
		while (shadowOf(app).getNextStartedActivity() != null) {
			// the lock screen the login opened
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void confirmingThePromptUploadsThePendingRowsAndMarksThemSynced() throws Exception {
		String lossId = pendingLoss(app);
		AppRun.open(MainActivity.class);
		Dialog prompt = ShadowDialog.getLatestDialog();
		// The prompt's title must be the sync message resource, which tells apart the sync dialog
		// from other dialogs.
		assertEquals(app.getString(R.string.can_synce_message), ((TextView) prompt.findViewById(R.id.title)).getText().toString());
		prompt.findViewById(R.id.message_btn).performClick();
		// The upload runs in the background; the success toast marks its end.
		assertTrue(AppRun.until(20000, () -> app.getString(R.string.sub_success).equals(ShadowToast.getTextOfLatestToast())));
		assertSignaturesArrived(server, lossId);
		// After a successful upload, no `Loss` row is left with `is_synced = 0`.
		assertEquals(0, HaiTaoDBService.list(app, Loss.class, "select * from Loss where is_synced = 0").size());
	}

	@Test
	public void noPromptWithoutPendingRowsOrWithoutNetwork() throws Exception {
		// The latest dialog before opening the menu is kept; `assertSame` then proves that no new
		// dialog appeared. The first open has no pending rows, and the second has a row but no
		// active network.
		Dialog before = ShadowDialog.getLatestDialog();
		AppRun.open(MainActivity.class);
		assertSame(before, ShadowDialog.getLatestDialog());
		pendingLoss(app);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AppRun.open(MainActivity.class);
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void failedUploadKeepsTheRowsAndARefusedTokenLogsOut() throws Exception {
		pendingLoss(app);
		// With the server stopped, the upload fails with the sync-error toast and the row stays
		// pending.
		server.stop();
		AppRun.open(MainActivity.class);
		ShadowDialog.getLatestDialog().findViewById(R.id.message_btn).performClick();
		assertTrue(AppRun.until(20000, () -> app.getString(R.string.mess_sync_erro).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(1, HaiTaoDBService.list(app, Loss.class, "select * from Loss where is_synced = 0").size());
		// This server does not know the token, so the upload is refused: the app clears the stored
		// user id, shows the token-error toast and goes to login. The row stays unsynced.
		server = CompanyServer.start(); // a new server that does not know the token
		AppRun.open(MainActivity.class);
		ShadowDialog.getLatestDialog().findViewById(R.id.message_btn).performClick();
		assertTrue(AppRun.nextScreen(20000) instanceof LoginActivity);
		assertEquals(app.getString(R.string.token_erro), ShadowToast.getTextOfLatestToast());
		assertEquals("", MyApplication.getInstance().getSpUtil().getUserId());
		assertEquals(1, HaiTaoDBService.list(app, Loss.class, "select * from Loss where is_synced = 0").size());
	}

	/** A survey place saved as the site-survey screen saves it, signed twice in slot 1 and once in slot 3. */
	public static String pendingLoss(Context app) throws Exception {
		// Slot 1 keeps several signatures as one comma-joined string of local paths; slot 3 keeps
		// a single path.
		Loss loss = new Loss();
		loss.setCreateTime(new Date());
		loss.setLossId(HaiTaoCommonStrTools.createUUID(false));
		loss.setPlace("青岛港前湾码头");
		loss.setPlaceNo("20150612103000000");
		loss.setProjectId("p2001");
		loss.setUserId("u1002");
		loss.setSynced(false);
		loss.setCustomerSignPath(signature("sign1a") + "," + signature("sign1b"));
		loss.setCustomerSignPath3(signature("sign3"));
		HaiTaoDBService.saveOrUpdate(app, loss);
		return loss.getLossId();
	}

	/**
	 * Writes the file `<external storage>/<name>.png` containing the bytes of its own name, so the
	 * server copy can be checked by content.
	 */
	private static String signature(String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name + ".png");
		Files.write(file.toPath(), name.getBytes("UTF-8"));
		return file.getPath();
	}

	/** The server holds each signature file, and the place it got names them by their server paths. */
	public static void assertSignaturesArrived(CompanyServer server, String lossId) throws Exception {
		// Reads the first loss record the server received. Its signature fields now hold
		// server-side paths; slot 1 is split on commas and must still have two entries in the same
		// order.
		Map<String, Object> loss = server.received().get("loss").get(0);
		assertEquals(lossId, loss.get("lossId"));
		String[] slot1 = ((String) loss.get("customerSignPath")).split(",");
		assertEquals(2, slot1.length);
		assertEquals("sign1a", serverFile(server, slot1[0]));
		assertEquals("sign1b", serverFile(server, slot1[1]));
		assertEquals("sign3", serverFile(server, (String) loss.get("customerSignPath3")));
	}

	/**
	 * Resolves a server path under the server's file directory and returns the file's text.
	 */
	private static String serverFile(CompanyServer server, String path) throws Exception {
		return new String(Files.readAllBytes(new File(server.files(), path).toPath()), "UTF-8");
	}
}
