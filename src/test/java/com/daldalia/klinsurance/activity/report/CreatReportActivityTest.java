/*
 * Tests the three steps of a full report, its upload, and the report tab's view and e-mail
 * buttons, against a CompanyServer whose received() map records each request by kind. Before each
 * test the server starts and syncAs logs in and runs the sync screen until a ProjectSyncLog row
 * exists, so synced projects, customers, users and templates are in the local database. Tests
 * insert finished briefings directly, open step one from ReportMainActivity's report tab, and
 * follow each step with nextScreen. They then check Report and ReportBriefing rows, toasts, and
 * what the server got. Teardown stops the server and clears the speech property the upload test
 * sets.
 */
package com.daldalia.klinsurance.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.daldalia.klinsurance.AppRun;
import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.report.fragment.ReportInfo;
import com.daldalia.klinsurance.activity.sync.MessageSyncActivity;
import com.daldalia.klinsurance.activity.template.TemplateManagementActivity;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.Briefing;
import com.daldalia.klinsurance.model.ProjectSyncLog;
import com.daldalia.klinsurance.model.Report;
import com.daldalia.klinsurance.model.ReportBriefing;
import com.daldalia.klinsurance.model.WordTemplate;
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
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** Full reports (报告): steps 1-3, upload, and the report list's view and e-mail buttons. */
@RunWith(RobolectricTestRunner.class)
public class CreatReportActivityTest {
	/**
	 * One minute-precision pattern both parses briefing survey times and formats stored report
	 * times, so they compare as text like "2015-03-02 14:00".
	 */
	private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private CompanyServer server;

	@Before
	public void logInAndSync() throws Exception {
		server = CompanyServer.start();
		syncAs("zhangwei", "123456");
	}

	@After
	public void stop() {
		server.stop();
		// The upload test sets this property; clearing it keeps the next test from starting with
		// it set.
		System.clearProperty("iflytek.speech.words");
	}

	/** Logs in and syncs through the sync screen, so projects, customers, users and templates are local. */
	static void syncAs(String name, String password) throws Exception {
		AppRun.logIn(name, password);
		MessageSyncActivity sync = AppRun.open(MessageSyncActivity.class);
		sync.findViewById(R.id.btn_sync).performClick();
		// Polls up to five seconds: a ProjectSyncLog row appears once the sync has stored its
		// data, and later steps read that data.
		assertTrue(AppRun.until(5000, () -> HaiTaoDBService.list(ctx(), ProjectSyncLog.class).size() > 0));
	}

	static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	/** A simple report of case p1001 as its three steps and UploadSimpleReport leave it (file null: not uploaded). */
	static Briefing briefing(String file, String surveyTime) throws Exception {
		Briefing b = new Briefing();
		b.setBriefingId(HaiTaoCommonStrTools.createUUID(false));
		// The number is the creation time down to milliseconds, seventeen digits, which keeps it
		// distinct between briefings made in one test.
		b.setBriefingNo(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
		b.setUserId("u1001");
		b.setProjectId("p1001");
		b.setCreateTime(new Date());
		// A null survey time lets a test reach step two's time check.
		b.setSurveyTime(surveyTime == null ? null : TIME.parse(surveyTime));
		b.setSurveyPlace("一号厂房");
		b.setAccidentDescription("配电柜短路起火");
		b.setLossDescription("厂房屋顶烧毁");
		b.setMainSurveyor("u1002");
		// A null file means the briefing was not uploaded; step one lists only briefings with a
		// document.
		b.setBriefingFile(file);
		b.setFinish(true);
		// synced follows the file, as an upload leaves it.
		b.setSynced(file != null);
		HaiTaoDBService.saveOrUpdate(ctx(), b);
		return b;
	}

	static <T> List<T> rows(Class<T> cls) {
		return HaiTaoDBService.list(ctx(), cls);
	}

	/** Case p1001's report list (tab 2 of ReportMain). */
	private ReportMainActivity reportTab() {
		Intent intent = new Intent(ctx(), ReportMainActivity.class).putExtra("projectId", "p1001");
		ReportMainActivity main = AppRun.open(ReportMainActivity.class, intent);
		// The report list is the second tab; idling 100 ms lets the pager show its page before the
		// add button or rows are used.
		main.findViewById(R.id.rbtntwo).performClick();
		AppRun.idle(100);
		return main;
	}

	/** Step 1 of a new report: the add button on the report tab. */
	private CreatReportActivity newReport() throws Exception {
		reportTab().findViewById(R.id.btnAdd).performClick();
		// The cast fails the test if the add button opens any other screen.
		return (CreatReportActivity) AppRun.nextScreen(2000);
	}

	/** Step 1 with the first briefing ticked and the preselected template: opens step 2. */
	private CreatReport2Activity stepTwo() throws Exception {
		CreatReportActivity one = newReport();
		// Ticks the first listed briefing; leaving the template alone relies on the one step one
		// preselects.
		shadowOf((ListView) one.findViewById(R.id.repListView)).performItemClick(0);
		one.findViewById(R.id.btnComplete).performClick();
		return (CreatReport2Activity) AppRun.nextScreen(2000);
	}

	private CreatReport3Activity stepThree() throws Exception {
		stepTwo().findViewById(R.id.btnNext).performClick();
		return (CreatReport3Activity) AppRun.nextScreen(2000);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Scrolls the calendar dialog's wheels (year, month, day, hour, minute) as a finger does, then confirms. */
	private static void pickTime(View field, int... values) throws Exception {
		field.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		int[] wheels = { R.id.yearpicker, R.id.monthpicker, R.id.daypicker, R.id.hourpicker, R.id.minutepicker };
		// setValueInternal with true notifies the wheel's change listener as a finger scroll does,
		// which setValue does not; the dialog relies on those notices to update its date.
		Method scroll = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
		scroll.setAccessible(true);
		for (int i = 0; i < wheels.length; i++) {
			// Values go in wheel order, and the month wheel takes the calendar month: 2026, 11,
			// 30, 15, 30 is stored as "2026-11-30 15:30".
			scroll.invoke(d.findViewById(wheels[i]), values[i], true);
		}
		d.findViewById(R.id.btSure).performClick();
	}

	/** Taps a side screen's button, runs the screen it starts and hands its result back to the form. */
	static void pick(Activity form, int button, Class<? extends Activity> screen, int row) throws Exception {
		form.findViewById(button).performClick();
		// The side screen's request is taken from the application's record of started activities
		// and reused to open it, so it sees the form's extras.
		Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity side = AppRun.open(screen, asked);
		ListView list = side.findViewById(R.id.listView);
		// Waits up to three seconds for the list to hold more than row items; the result is not
		// asserted, so a short list fails at the click.
		AppRun.until(3000, () -> list.getAdapter().getCount() > row);
		shadowOf(list).performItemClick(row);
		// The captured request goes back with the result, so the form matches it to the request
		// code it used.
		shadowOf(form).receiveResult(asked, shadowOf(side).getResultCode(), shadowOf(side).getResultIntent());
	}

	@Test
	public void stepOneListsDocumentedBriefingsAndSavesTheReport() throws Exception {
		// One briefing with a document and one without: step one must list only the first.
		Briefing done = briefing("doc/briefing_1.doc", "2015-03-02 14:00");
		briefing(null, null);
		CreatReportActivity one = newReport();
		ListView list = one.findViewById(R.id.repListView);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(done.getBriefingId(), ((ReportInfo) list.getAdapter().getItem(0)).getReportId());

		shadowOf(list).performItemClick(0);
		// Opening the template picker and confirming without a choice must keep the preselected
		// template.
		one.findViewById(R.id.clickPullDownRela).performClick();
		Dialog choose = ShadowDialog.getLatestDialog();
		choose.findViewById(R.id.btSure).performClick();
		assertEquals("公估报告标准模板", text(one, R.id.showChooseMoudle));
		one.findViewById(R.id.btnComplete).performClick();

		// Completing step one saves a Report and a ReportBriefing link before step two opens with
		// the report's id.
		Activity two = AppRun.nextScreen(2000);
		assertTrue(two instanceof CreatReport2Activity);
		Report report = rows(Report.class).get(0);
		assertEquals(report.getReportId(), two.getIntent().getStringExtra("reportId"));
		// Template, insurance type, insurer and insurance term come from the synced project data,
		// not from the form.
		assertEquals("w1002", report.getWordTemplateId());
		assertEquals("财产一切险", report.getInsureType());
		assertEquals("c1001", report.getInsurer());
		assertEquals("华东机械制造有限公司", report.getInsurerName());
		assertEquals("2015-01-01至2015-12-31", report.getInsureDeadline());
		List<ReportBriefing> links = rows(ReportBriefing.class);
		assertEquals(1, links.size());
		assertEquals(done.getBriefingId(), links.get(0).getBriefingId());

		// a liability chosen in step 2, then back in step 1: the template picker keeps its own choice
		two.findViewById(R.id.showChooseDialog).performClick();
		Dialog liability = ShadowDialog.getLatestDialog();
		shadowOf((ListView) liability.findViewById(R.id.alertListView)).performItemClick(1);
		liability.findViewById(R.id.btSure).performClick();
		// Back from step two returns to step one, which is still open.
		two.findViewById(R.id.btnBack).performClick();
		one.findViewById(R.id.clickPullDownRela).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btSure).performClick();
		assertEquals("公估报告标准模板", text(one, R.id.showChooseMoudle));
	}

	@Test
	public void stepOneAsksForABriefingAndATemplate() throws Exception {
		briefing("doc/briefing_1.doc", "2015-03-02 14:00");
		CreatReportActivity one = newReport();
		one.findViewById(R.id.btnComplete).performClick();
		// Complete with no briefing ticked must stop with this toast.
		assertEquals(one.getString(R.string.checked_jianbao), ShadowToast.getTextOfLatestToast());

		// no report template came with the sync
		HaiTaoDBService.deleteAll(ctx(), WordTemplate.class);
		one = newReport();
		shadowOf((ListView) one.findViewById(R.id.repListView)).performItemClick(0);
		one.findViewById(R.id.btnComplete).performClick();
		// With no templates the step stops at the template check even though a briefing is ticked,
		// and saves nothing.
		assertEquals(one.getString(R.string.checked_muban), ShadowToast.getTextOfLatestToast());
		assertTrue(rows(Report.class).isEmpty());
		assertNull(AppRun.nextScreen(300));
	}

	@Test
	public void stepTwoSavesTheFormAndKeepsAnAfternoonTime() throws Exception {
		briefing("doc/briefing_1.doc", "2015-03-02 14:00");
		CreatReport2Activity two = stepTwo();
		assertEquals("财产一切险", text(two, R.id.insuranceTypeEdit));
		// The survey time is carried from the briefing into step two.
		assertEquals("2015-03-02 14:00", text(two, R.id.surveyTimeEdit));
		assertEquals("李娜", text(two, R.id.assessorEdit));

		type(two, R.id.insuranceNumEdit, "PQYC201531010000000088");
		type(two, R.id.insurancePriceEdit, "5000000");
		type(two, R.id.amountOfLossEdit, "1200000.50");
		type(two, R.id.nuclearDamageAmountEdit, "980000");
		type(two, R.id.adjustmentAmountEdit, "930000");
		type(two, R.id.cardNumEdit, "GZ2015001");
		type(two, R.id.insuredOnBehalfOfEdit, "陈明");
		two.findViewById(R.id.showChooseDialog).performClick();
		Dialog liability = ShadowDialog.getLatestDialog();
		shadowOf((ListView) liability.findViewById(R.id.alertListView)).performItemClick(1);
		liability.findViewById(R.id.btSure).performClick();
		assertEquals(two.getString(R.string.not_insurance_liability), text(two, R.id.liabilityAffirmEdit));
		// Row 1 of the contact search sets the client; row 2 replaces the assessor filled in
		// beforehand.
		pick(two, R.id.btnAddClient, SearchContactActivity.class, 1);
		assertEquals("海韵物流有限公司", text(two, R.id.clientEdit));
		pick(two, R.id.btnAddAssessor, SearchContactActivity.class, 2);
		assertEquals("张伟", text(two, R.id.assessorEdit));
		// An afternoon hour checks the time keeps its 24-hour value through saving and reloading.
		pickTime(two.findViewById(R.id.accidentTimeEdit), 2026, 11, 30, 15, 30);
		two.findViewById(R.id.btnNext).performClick();

		assertTrue(AppRun.nextScreen(2000) instanceof CreatReport3Activity);
		Report report = rows(Report.class).get(0);
		assertEquals("PQYC201531010000000088", report.getInsureCode());
		assertEquals("1200000.50", report.getReportedLossAmount());
		assertEquals("930000", report.getAdjustmentAmount());
		assertEquals("c1002", report.getClientId());
		assertEquals("u1001", report.getSurveyor());
		assertEquals(two.getString(R.string.not_insurance_liability), report.getLiabilityAffirm());
		assertEquals("2026-11-30 15:30", TIME.format(report.getAccidentTime()));
		assertEquals("2015-03-02 14:00", TIME.format(report.getSurveyTime()));

		// reopened from the report list and saved again: the afternoon time stays
		ListView list = reportList(reportTab());
		// The list's edit button reopens step one for the saved report, and completing it brings
		// step two back with the stored values.
		list.getChildAt(0).findViewById(R.id.reportbt2).performClick();
		CreatReportActivity again = (CreatReportActivity) AppRun.nextScreen(2000);
		again.findViewById(R.id.btnComplete).performClick();
		two = (CreatReport2Activity) AppRun.nextScreen(2000);
		assertEquals("2026-11-30 15:30", text(two, R.id.accidentTimeEdit));
		assertEquals("海韵物流有限公司", text(two, R.id.clientEdit));
		two.findViewById(R.id.btnNext).performClick();
		report = rows(Report.class).get(0);
		assertEquals("2026-11-30 15:30", TIME.format(report.getAccidentTime()));
		assertEquals("c1002", report.getClientId());
	}

	@Test
	public void stepTwoRefusesAWrongAmountOrTime() throws Exception {
		briefing("doc/briefing_1.doc", null); // a simple report without survey time
		CreatReport2Activity two = stepTwo();
		// A lone "." is refused as a price, before the time check runs; each refusal keeps the
		// form on step two.
		type(two, R.id.insurancePriceEdit, ".");
		two.findViewById(R.id.btnNext).performClick();
		assertEquals(two.getString(R.string.your_input_the_price_is_wrong), ShadowToast.getTextOfLatestToast());

		type(two, R.id.insurancePriceEdit, "5000000");
		two.findViewById(R.id.btnNext).performClick();
		assertEquals(two.getString(R.string.your_input_the_time_is_wrong), ShadowToast.getTextOfLatestToast());
		assertNull(AppRun.nextScreen(300));
		// The refused step leaves the row's survey time null; the row itself exists since step
		// one.
		assertNull(rows(Report.class).get(0).getSurveyTime());

		// Picking a survey time clears the last refusal, and the price typed earlier is saved.
		pickTime(two.findViewById(R.id.surveyTimeEdit), 2015, 3, 3, 9, 0);
		two.findViewById(R.id.btnNext).performClick();
		assertTrue(AppRun.nextScreen(2000) instanceof CreatReport3Activity);
		assertEquals("5000000", rows(Report.class).get(0).getInsureAmount());
	}

	@Test
	public void stepThreeUploadsTheReportWithItsSections() throws Exception {
		briefing("doc/briefing_1.doc", "2015-03-02 14:00");
		CreatReport3Activity three = stepThree();
		// Step three starts its accident text from the briefing's accident description, followed
		// by a tab and a newline.
		assertEquals("配电柜短路起火\t\n", text(three, R.id.accidentPassEdit));

		// Row 0 of template management fills the preface, and the upload must send that same text.
		pick(three, R.id.prefaceContentAddBtn, TemplateManagementActivity.class, 0);
		String template = text(three, R.id.prefaceContentEdit);
		assertFalse(template.isEmpty());
		// Words are given with spaces between them; the field must receive them joined without
		// spaces.
		System.setProperty("iflytek.speech.words", "标的 为 钢结构 厂房");
		three.findViewById(R.id.underlyingSituationRecordBtn).performClick();
		Dialog voice = ShadowDialog.getLatestDialog();
		voice.findViewById(R.id.imgBtnRecord).performClick();
		AppRun.idle(200);
		voice.findViewById(R.id.sureRecordBtn).performClick();
		assertEquals("标的为钢结构厂房", text(three, R.id.underlyingSituationEdit));
		type(three, R.id.surveyCaseEdit, "现场查勘：屋顶钢构件变形");
		three.findViewById(R.id.btnNext).performClick();

		// The upload is done when the Report row is marked synced; poll up to five seconds.
		assertTrue(AppRun.until(5000, () -> rows(Report.class).get(0).isSynced()));
		assertEquals(three.getString(R.string.sub_success), ShadowToast.getTextOfLatestToast());
		assertTrue(three.isFinishing());
		Report report = rows(Report.class).get(0);
		assertTrue(report.isFinish());
		assertEquals("现场查勘：屋顶钢构件变形", report.getSurveyCase());
		Map<String, Object> sent = server.received().get("report").get(0);
		assertEquals(report.getReportId(), sent.get("reportId"));
		assertEquals(template, sent.get("forewordContent"));
		assertEquals("标的为钢结构厂房", sent.get("objectDescription"));
		assertEquals("现场查勘：屋顶钢构件变形", sent.get("surveyCase"));
		// The generated report document must exist in the server's file folder at the path stored
		// on the report.
		assertTrue(new File(server.files(), report.getReportFile()).isFile());
		assertEquals(1, server.received().get("reportBriefing").size());
		assertTrue(rows(ReportBriefing.class).get(0).isSynced());
	}

	@Test
	public void stepThreeOfflineKeepsTheReportForSync() throws Exception {
		briefing("doc/briefing_1.doc", "2015-03-02 14:00");
		CreatReport3Activity three = stepThree();
		type(three, R.id.surveyCaseEdit, "现场查勘：屋顶钢构件变形");
		ConnectivityManager cm = (ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// The current network info is kept so the test can restore it; null makes the app see no
		// connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		three.findViewById(R.id.btnNext).performClick();
		// Offline, step three saves the report locally with this toast, and it stays unsynced with
		// no file.
		assertEquals("报告本地保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(three.isFinishing());
		Report report = rows(Report.class).get(0);
		assertFalse(report.isSynced());
		assertNull(report.getReportFile());
		assertEquals("现场查勘：屋顶钢构件变形", report.getSurveyCase());

		ListView list = reportList(reportTab());
		list.getChildAt(0).findViewById(R.id.reportbt1).performClick();
		// The view and e-mail buttons both refuse with the same toast while no document exists,
		// and no e-mail request reaches the server.
		assertEquals("尚未生成报告，请先生成", ShadowToast.getTextOfLatestToast());
		list.getChildAt(0).findViewById(R.id.reportbt3).performClick();
		assertEquals("尚未生成报告，请先生成", ShadowToast.getTextOfLatestToast());
		assertNull(server.received().get("email"));

		// back online, the sync screen sends it
		shadowOf(cm).setActiveNetworkInfo(online);
		// Back online, the sync screen must send the report kept offline, with its survey case.
		MessageSyncActivity sync = AppRun.open(MessageSyncActivity.class);
		sync.findViewById(R.id.btn_sync).performClick();
		assertTrue(AppRun.until(5000, () -> server.received().containsKey("report")));
		assertEquals("现场查勘：屋顶钢构件变形", server.received().get("report").get(0).get("surveyCase"));
	}

	@Test
	public void reportListViewsAndEmailsTheDocument() throws Exception {
		briefing("doc/briefing_1.doc", "2015-03-02 14:00");
		stepThree().findViewById(R.id.btnNext).performClick();
		AppRun.until(5000, () -> rows(Report.class).get(0).isSynced());
		Report report = rows(Report.class).get(0);

		ListView list = reportList(reportTab());
		// The list title joins the project name, "报告_" and the report number.
		assertEquals("华东机械厂房火灾案报告_" + report.getReportNo(), ((ReportInfo) list.getAdapter().getItem(0)).getReportTitle());
		list.getChildAt(0).findViewById(R.id.reportbt1).performClick();
		Intent[] view = new Intent[1];
		// The one-element array holds the intent captured inside the lambda, which can only assign
		// to an array slot, not a local.
		assertTrue(AppRun.until(5000, () -> (view[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		assertEquals("application/msword", view[0].getType());
		// Viewing downloads the document to kunlunDload on external storage under its own file
		// name, then opens it as a Word file; the copy must match the server's bytes.
		File doc = new File(Environment.getExternalStorageDirectory(), "kunlunDload/" + new File(report.getReportFile()).getName());
		assertEquals(doc.getPath(), view[0].getData().getPath());
		assertEquals(new String(Files.readAllBytes(new File(server.files(), report.getReportFile()).toPath()), "UTF-8"),
				new String(Files.readAllBytes(doc.toPath()), "UTF-8"));

		list.getChildAt(0).findViewById(R.id.reportbt3).performClick();
		// E-mailing is confirmed by a toast once the server replies; the request carries type "2"
		// and the report's id.
		assertTrue(AppRun.until(5000, () -> "邮件发送成功".equals(ShadowToast.getTextOfLatestToast())));
		Map<String, Object> mail = server.received().get("email").get(0);
		assertEquals("2", mail.get("type"));
		assertEquals(report.getReportId(), mail.get("reportId"));
	}

	/** The report tab's list: the pager page whose rows are reports. */
	private static ListView reportList(ReportMainActivity main) {
		// Pager pages each hold a simRepListView; the one whose first row's title contains "报告_"
		// is the full-report list.
		ViewGroup pager = main.findViewById(R.id.content);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView l = pager.getChildAt(i).findViewById(R.id.simRepListView);
			if (l.getCount() > 0 && ((ReportInfo) l.getItemAtPosition(0)).getReportTitle().contains("报告_")) {
				return l;
			}
		}
		// null when no page has such a row, such as before any report is saved.
		return null;
	}
}
