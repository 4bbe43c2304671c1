/*
 * Runs the app's version check under Robolectric against a local CompanyServer that is started and
 * stopped around each test, and reads the outcome back from the Mobile_App_Version table. One test
 * checks the row stored after the welcome screen opens. The other checks that the welcome screen
 * skips the check when offline, and that a later failed check leaves the stored row as it was.
 */
package com.daldalia.klinsurance.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.daldalia.klinsurance.AppRun;
import com.daldalia.klinsurance.activity.welcome.WelcomeActivity;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.MobileAppVersion;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CheckVersionToolsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private CompanyServer server;

	@Before
	public void startServer() throws Exception {
		server = CompanyServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void startStoresTheServersVersionWithTheSizeOfItsPackage() throws Exception {
		AppRun.open(WelcomeActivity.class);
		assertTrue(AppRun.until(20000, () -> stored() != null));
		MobileAppVersion version = stored();
		assertEquals("1.0", version.getAppVersion());
		assertEquals("https://app.insurer.example:8092/klinsurance-service/app/klinsurance-1.0.apk", version.getAppAndroidUrl());
		assertEquals("修复若干已知问题，优化数据同步", version.getRemark());
		// The stored total size must equal the length on disk of the package file the server hands
		// out.
		assertEquals(new File(server.files(), "app/klinsurance-1.0.apk").length(), version.getTotalSize().longValue());
		assertEquals(1, HaiTaoDBService.list(app, MobileAppVersion.class).size());
	}

	@Test
	public void noVersionIsAskedOfflineAndAnUnreachableServerKeepsTheStoredOne() throws Exception {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AppRun.open(WelcomeActivity.class);
		AppRun.idle(2000);
		assertNull(stored());
		// The network is still marked absent here, so checkVersion itself does not check
		// connectivity; only the welcome screen's call is skipped offline.
		CheckVersionTools.checkVersion(app);
		assertTrue(AppRun.until(20000, () -> stored() != null));
		server.stop();
		// With the server down this check fails, and the row from the previous call must stay as
		// it was.
		CheckVersionTools.checkVersion(app);
		AppRun.idle(2000);
		assertEquals("1.0", stored().getAppVersion());
		// Restarted so that the @After stop has a running server to stop.
		server = CompanyServer.start();
	}

	/**
	 * Returns the single version row, or null while the table is empty.
	 */
	private MobileAppVersion stored() {
		return HaiTaoDBService.singleLoadBySQL(app, MobileAppVersion.class, "select * from Mobile_App_Version");
	}
}
