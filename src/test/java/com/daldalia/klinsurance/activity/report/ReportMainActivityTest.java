/*
 * Tests of ReportMainActivity, the project screen with a briefings tab and a reports tab, on
 * ReportFlow's synced fixture. Briefings are seeded directly, or completed through
 * CreatSimReport3Activity so the server has made their document. A tap on a row shows its buttons.
 * Tests then check the intent, download, e-mail request or toast each button produces. Server
 * state is read back through server.files() and server.received(). One test stops the server and
 * answers on port 8092 with a cut-short response.
 */
package com.daldalia.klinsurance.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.daldalia.klinsurance.AppRun;
import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.Briefing;
import com.daldalia.klinsurance.model.Report;

import companyserver.CompanyServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ReportMainActivityTest extends ReportFlow {

	/** The list of the given tab (0 briefings, 1 reports). */
	private static ListView list(ReportMainActivity main, int tab) {
		// A page may be the ListView itself or a group whose first child is the list.
		ViewGroup pages = (ViewGroup) main.findViewById(R.id.content);
		ViewGroup page = (ViewGroup) pages.getChildAt(tab);
		return (ListView) (page instanceof ListView ? page : page.getChildAt(0));
	}

	/**
	 * Each call opens a fresh main screen, so it lists whatever the database holds at that moment.
	 */
	private static ListView briefings() {
		return list(open(ReportMainActivity.class, "projectId", PROJECT), 0);
	}

	/** A briefing completed through step 3, so the server made its document. */
	private static Briefing finished() throws Exception {
		// Completing step 3 has the server make the document; the briefing is reloaded to get the
		// file path that completion stored.
		Briefing b = briefing(new Date());
		CreatSimReport3Activity step3 = open(CreatSimReport3Activity.class, "briefingId", b.getBriefingId());
		step3.findViewById(R.id.btnComplete).performClick();
		AppRun.until(5000, step3::isFinishing);
		return load(b.getBriefingId());
	}

	@Test
	public void tabsListTheProjectsBriefingsAndReportsNewestFirst() throws Exception {
		// One day earlier (86400000 ms), so it must be listed after the recent one.
		Briefing old = briefing(new Date(System.currentTimeMillis() - 86400000L));
		Briefing recent = briefing(new Date());
		Report report = new Report();
		report.setReportId("r1");
		report.setReportNo("20261201120000000");
		report.setProjectId(PROJECT);
		report.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-12-01 15:30"));
		HaiTaoDBService.saveOrUpdate(app(), report);

		ReportMainActivity main = open(ReportMainActivity.class, "projectId", PROJECT);
		ListView briefings = list(main, 0);
		// Newest first: the recent briefing's title must come before the old one's, with any other
		// texts between them.
		assertTrue(text(briefings).matches("华东机械厂房火灾案简报_" + recent.getBriefingNo() + "\\|.*\\|华东机械厂房火灾案简报_"
				+ old.getBriefingNo() + "\\|.*"));
		// The report row shows its title with the report number, then the creation time formatted
		// with seconds.
		assertTrue(text(list(main, 1)).startsWith("华东机械厂房火灾案报告_20261201120000000|2026-12-01 15:30:00|"));

		// The tapped row, here row 1, shows its button bar, and no other row does.
		tapRow(briefings, old.getBriefingNo());
		assertTrue(briefings.getChildAt(1).findViewById(R.id.btn_relat).isShown());
		assertFalse(briefings.getChildAt(0).findViewById(R.id.btn_relat).isShown());
		briefings.getChildAt(1).findViewById(R.id.reportbt2).performClick();
		Intent edit = shadowOf(main).getNextStartedActivity();
		// Joining the id and the flag checks both extras in one assertion.
		assertEquals(old.getBriefingId() + true, edit.getStringExtra("briefingId") + edit.getBooleanExtra("isEdite", false));

		// The first pass uses the briefings tab; rbtntwo then switches to the reports tab, so the
		// second tap on add must start CreatReportActivity.
		for (Class<?> add : new Class<?>[] { CreatSimReportAcitivty.class, CreatReportActivity.class }) {
			main.findViewById(R.id.btnAdd).performClick();
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(add.getName() + PROJECT, started.getComponent().getClassName() + started.getStringExtra("projectId"));
			main.findViewById(R.id.rbtntwo).performClick();
		}
		assertEquals("新建报告", text(main, R.id.btnAdd));
	}

	@Test
	public void aRecreatedScreenListsTheBriefingsAgain() throws Exception {
		String no = briefing(new Date()).getBriefingNo();
		Intent intent = new Intent(app(), ReportMainActivity.class).putExtra("projectId", PROJECT);
		// as after turning the phone; the pages show once the screen resumes its pager again
		ReportMainActivity main = Robolectric.buildActivity(ReportMainActivity.class, intent).setup().recreate().pause().resume().get();
		// tapRow waits for rows, so this fails if the recreated screen lists none.
		tapRow(list(main, 0), no);
	}

	@Test
	public void viewDownloadsTheDocumentOnceAndOpensItAsWord() throws Exception {
		Briefing b = finished();
		ListView briefings = briefings();
		tapRow(briefings, b.getBriefingNo());
		// The local copy sits under external storage at "kunlunDload" plus the briefing's file
		// path without its first three characters.
		File local = new File(Environment.getExternalStorageDirectory(), "kunlunDload" + b.getBriefingFile().substring(3));
		for (int i = 0; i < 2; i++) {
			briefings.getChildAt(0).findViewById(R.id.reportbt1).performClick();
			Intent[] view = new Intent[1];
			// The one-element array lets the lambda keep the intent it waited for.
			assertTrue(AppRun.until(5000, () -> (view[0] = shadowOf(app()).getNextStartedActivity()) != null));
			assertEquals(Intent.ACTION_VIEW, view[0].getAction());
			assertEquals("application/msword", view[0].getType());
			assertEquals(local.getPath(), view[0].getData().getPath());
			// The downloaded file must hold the server's document for this briefing, which carries
			// its id.
			assertTrue(new String(Files.readAllBytes(local.toPath()), "UTF-8").contains(b.getBriefingId()));
			// the second tap opens the downloaded file without asking the server again
			Files.write(new File(server.files(), b.getBriefingFile()).toPath(), "changed".getBytes());
		}
	}

	@Test
	public void aBrokenDownloadOpensNothingAndLeavesNoPartOfTheFile() throws Exception {
		Briefing b = finished();
		ListView briefings = briefings();
		tapRow(briefings, b.getBriefingNo());
		// Port 8092 is bound as soon as the server stops, so the download request reaches this
		// socket.
		server.stop();
		try (ServerSocket broken = new ServerSocket(8092, 1, InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> {
				try (Socket s = broken.accept()) {
					s.getInputStream().read(new byte[4096]);
					// The response announces a 9-byte chunk but sends 4 bytes, and the socket
					// closes, so the download breaks partway.
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n9\r\npart".getBytes());
				} catch (IOException e) {
				}
			}).start();
			briefings.getChildAt(0).findViewById(R.id.reportbt1).performClick();
			assertTrue(AppRun.until(5000, () -> "下载失败".equals(ShadowToast.getTextOfLatestToast())));
		}
		// The server is restarted so the After method has a running server to stop.
		server = CompanyServer.start();
		assertNull(shadowOf(app()).getNextStartedActivity());
		// No viewer was started and no partial file was left at the download path.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "kunlunDload" + b.getBriefingFile().substring(3)).exists());
	}

	@Test
	public void emailAsksTheServerToSendTheBriefing() throws Exception {
		Briefing b = finished();
		ListView briefings = briefings();
		tapRow(briefings, b.getBriefingNo());
		briefings.getChildAt(0).findViewById(R.id.reportbt3).performClick();
		assertTrue(AppRun.until(5000, () -> "邮件发送成功".equals(ShadowToast.getTextOfLatestToast())));
		// The e-mail request carries type "1" and the briefing's id as reportId.
		assertEquals("1", server.received().get("email").get(0).get("type"));
		assertEquals(b.getBriefingId(), server.received().get("email").get(0).get("reportId"));
	}

	@Test
	public void withoutDocumentViewAndEmailAskToGenerateItFirst() throws Exception {
		String no = briefing(new Date()).getBriefingNo();
		ListView briefings = briefings();
		tapRow(briefings, no);
		for (int button : new int[] { R.id.reportbt1, R.id.reportbt3 }) {
			// Clearing the toasts makes each button's message count only for that button.
			ShadowToast.reset();
			briefings.getChildAt(0).findViewById(button).performClick();
			AppRun.idle(200);
			assertEquals("尚未生成简报，请先生成", ShadowToast.getTextOfLatestToast());
		}
		// Neither button opened a viewer or sent an e-mail request.
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertNull(server.received().get("email"));
	}
}
