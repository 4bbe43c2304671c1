package com.daldalia.klinsurance.activity.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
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

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivitySyncPromptTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private CompanyServer server;

	@Before
	public void logIn() throws Exception {
		server = CompanyServer.start();
		AppRun.logIn("lina", "654321");
		assertTrue(AppRun.until(20000, () -> "u1002".equals(MyApplication.getInstance().getSpUtil().getUserId())));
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
		String lossId = pendingLoss();
		AppRun.open(MainActivity.class);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.can_synce_message), ((TextView) prompt.findViewById(R.id.title)).getText().toString());
		prompt.findViewById(R.id.message_btn).performClick();
		assertTrue(AppRun.until(20000, () -> app.getString(R.string.sub_success).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(lossId, server.received().get("loss").get(0).get("lossId"));
		assertEquals(0, HaiTaoDBService.list(app, Loss.class, "select * from Loss where is_synced = 0").size());
	}

	@Test
	public void noPromptWithoutPendingRowsOrWithoutNetwork() throws Exception {
		Dialog before = ShadowDialog.getLatestDialog();
		AppRun.open(MainActivity.class);
		assertSame(before, ShadowDialog.getLatestDialog());
		pendingLoss();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AppRun.open(MainActivity.class);
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void failedUploadKeepsTheRowsAndARefusedTokenLogsOut() throws Exception {
		pendingLoss();
		server.stop();
		AppRun.open(MainActivity.class);
		ShadowDialog.getLatestDialog().findViewById(R.id.message_btn).performClick();
		assertTrue(AppRun.until(20000, () -> app.getString(R.string.mess_sync_erro).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(1, HaiTaoDBService.list(app, Loss.class, "select * from Loss where is_synced = 0").size());
		server = CompanyServer.start(); // a new server that does not know the token
		AppRun.open(MainActivity.class);
		ShadowDialog.getLatestDialog().findViewById(R.id.message_btn).performClick();
		assertTrue(AppRun.nextScreen(20000) instanceof LoginActivity);
		assertEquals(app.getString(R.string.token_erro), ShadowToast.getTextOfLatestToast());
		assertEquals("", MyApplication.getInstance().getSpUtil().getUserId());
		assertEquals(1, HaiTaoDBService.list(app, Loss.class, "select * from Loss where is_synced = 0").size());
	}

	/** A survey place saved as the site-survey screen saves it. */
	private String pendingLoss() {
		Loss loss = new Loss();
		loss.setCreateTime(new Date());
		loss.setLossId(HaiTaoCommonStrTools.createUUID(false));
		loss.setPlace("青岛港前湾码头");
		loss.setPlaceNo("20150612103000000");
		loss.setProjectId("p2001");
		loss.setUserId("u1002");
		loss.setSynced(false);
		HaiTaoDBService.saveOrUpdate(app, loss);
		return loss.getLossId();
	}
}
