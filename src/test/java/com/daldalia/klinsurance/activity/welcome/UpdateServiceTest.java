/*
 * Tests the update path from the main menu's offer to the installer request. Before each test, the
 * version check runs and the test waits until the server's version is stored as the single
 * `MobileAppVersion` row. A test then sets the installed version name, confirms the offer, and
 * runs the started `UpdateService` by hand. It reads the installer intent, the downloaded file and
 * the last notification. Tests that stop the server start a new one before returning, so
 * `stopServer` always has an instance to stop.
 */
package com.daldalia.klinsurance.activity.welcome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.daldalia.klinsurance.AppRun;
import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.MobileAppVersion;
import com.daldalia.klinsurance.tools.CheckVersionTools;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The download target; the installer intent must point at this same file.
	 */
	private final File apk = new File(Environment.getExternalStorageDirectory(), "kunlunDload/1.0.apk");
	private CompanyServer server;

	/** The device has an SD card and the app's check at start has stored the server's version. */
	@Before
	public void checkTheVersion() throws Exception {
		server = CompanyServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CheckVersionTools.checkVersion(app);
		// The check is asynchronous, so the test polls up to 20000 ms for exactly one stored
		// version row.
		assertTrue(AppRun.until(20000, () -> HaiTaoDBService.list(app, MobileAppVersion.class).size() == 1));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void olderInstallIsOfferedTheUpdateWhichIsDownloadedAndHandedToTheInstaller() throws Exception {
		// Reporting 0.9 as installed makes the stored version newer, so the menu offers it with
		// its release notes as the title.
		installed("0.9");
		Dialog offer = openMainAndConfirm("下载并安装");
		assertEquals("修复若干已知问题，优化数据同步", ((TextView) offer.findViewById(R.id.title)).getText().toString());
		// The installer request is an `ACTION_VIEW` of the package-archive MIME type on the
		// downloaded file.
		Intent install = runUpdateService();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
		// The local file must match the server's package byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(server.files(), "app/klinsurance-1.0.apk").toPath()), Files.readAllBytes(apk.toPath()));
		// A finished download ends with a notification that says the package is ready to install.
		assertEquals("下载完成,点击安装。", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The download writes the file length back into the stored version row as its total size.
		assertEquals(apk.length(), HaiTaoDBService.list(app, MobileAppVersion.class).get(0).getTotalSize().longValue());
	}

	@Test
	public void sameVersionIsNotOfferedAndADownloadedPackageIsInstalledWithoutDownloading() throws Exception {
		// With the installed version left unchanged, opening the menu shows no new dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		AppRun.open(MainActivity.class);
		assertSame(before, ShadowDialog.getLatestDialog());
		installed("0.9");
		openMainAndConfirm("下载并安装");
		runUpdateService();
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll(); // the user clears it
		// Once the package is fully downloaded, the server is stopped and the notification
		// cleared. The offer then reads "安装" (install) and the service hands over the existing
		// file without posting a notification, so no download was attempted.
		server.stop();
		openMainAndConfirm("安装");
		assertEquals(Uri.fromFile(apk), runUpdateService().getData());
		assertNull(notification());
		// Restarted so that `stopServer` has a running server.
		server = CompanyServer.start();
	}

	@Test
	public void partlyDownloadedPackageOfUnknownSizeIsDownloadedAgain() throws Exception {
		// A stored total size of 0 together with a short file on disk makes the service download
		// again. Afterwards the file equals the server's package.
		MobileAppVersion version = HaiTaoDBService.list(app, MobileAppVersion.class).get(0);
		version.setTotalSize(0);
		HaiTaoDBService.saveOrUpdate(app, version);
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), "klinsurance".getBytes("utf-8"));
		installed("0.9");
		openMainAndConfirm("下载并安装");
		assertEquals(Uri.fromFile(apk), runUpdateService().getData());
		assertArrayEquals(Files.readAllBytes(new File(server.files(), "app/klinsurance-1.0.apk").toPath()), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void failedDownloadIsReportedInTheNotification() throws Exception {
		installed("0.9");
		openMainAndConfirm("下载并安装");
		// The server is stopped after the offer is confirmed but before the service runs, so the
		// download itself fails.
		server.stop();
		Intent start = shadowOf(app).getNextStartedService();
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		assertTrue(AppRun.until(20000, () -> notification() != null
				&& "下载失败。".equals(notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString())));
		// A failed download starts no installer activity.
		assertNull(shadowOf(app).getNextStartedActivity());
		server = CompanyServer.start();
	}

	private void installed(String versionName) {
		// Sets the version name in the shadow package info; the app reads this as the installed
		// version.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
	}

	/** Opens the main menu, checks the offer's button and confirms it. */
	private Dialog openMainAndConfirm(String button) {
		AppRun.open(MainActivity.class);
		Dialog offer = ShadowDialog.getLatestDialog();
		TextView confirm = (TextView) offer.findViewById(R.id.message_btn);
		assertEquals(button, confirm.getText().toString());
		confirm.performClick();
		return offer;
	}

	/** Runs the service the offer started; returns the installer request it makes. */
	private Intent runUpdateService() throws Exception {
		// The offer must have started `UpdateService`; the service is then built from that intent
		// and given one start command, with flags 0 and start id 1.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		// A one-element array holds the result, because the polling lambda cannot assign a local
		// variable.
		Intent[] install = new Intent[1];
		assertTrue(AppRun.until(20000, () -> (install[0] = shadowOf(app).getNextStartedActivity()) != null));
		return install[0];
	}

	/**
	 * Returns the notification posted last, or null when none is shown.
	 */
	private Notification notification() {
		List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}
}
