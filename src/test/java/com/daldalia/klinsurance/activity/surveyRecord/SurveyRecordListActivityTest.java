/*
 * Drives the survey-record list screen end to end under Robolectric against a local server that is
 * started before each test and stopped after it. Setup logs in, syncs, and picks the first
 * project, which opens the list with projectId and projectName extras. Every test reads those
 * extras back from the list's intent. The helpers build data the way the app's own screens would:
 * place writes a survey place straight to the database, addAndComplete walks both add screens and
 * waits for the submit toast, and records reads the project's records newest first. After changing
 * the database, tests call reopen so a fresh list binds what is now stored.
 */
package com.daldalia.klinsurance.activity.surveyRecord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daldalia.klinsurance.AppRun;
import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.project.ChoiceProjectActivity;
import com.daldalia.klinsurance.activity.sync.MessageSyncActivity;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.Loss;
import com.daldalia.klinsurance.model.LossItem;
import com.daldalia.klinsurance.model.SurveyRecord;
import com.daldalia.klinsurance.tools.HaiTaoCommonStrTools;
import com.daldalia.klinsurance.ui.UIShowMessageAlertNormal;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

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
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SurveyRecordListActivityTest {
	/**
	 * A new instance is started in setup and stopped in stopServer; files() gives the server's
	 * file root and received() gives what the app posted to it.
	 */
	private CompanyServer server;
	/**
	 * The list screen under test; tests replace it with a fresh instance from reopen() once
	 * records have been added or changed.
	 */
	private SurveyRecordListActivity list;

	@Before
	public void openTheRecordsOfAProject() throws Exception {
		server = CompanyServer.start();
		// The list depends on the synced project, so the server must already be running when this
		// is called.
		list = logInSyncAndOpenList();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Logs in, syncs the projects from the server and opens the survey records of the first project (main menu 记录). */
	static SurveyRecordListActivity logInSyncAndOpenList() throws Exception {
		AppRun.logIn("zhangwei", "123456");
		MessageSyncActivity sync = AppRun.open(MessageSyncActivity.class);
		sync.findViewById(R.id.btn_sync).performClick();
		// The sync counts as done only once its result dialog is the latest dialog. Waiting up to
		// ten seconds ensures the project table is filled before the picker reads it.
		assertTrue(AppRun.until(10000, () -> ShadowDialog.getLatestDialog() instanceof UIShowMessageAlertNormal));
		Context app = RuntimeEnvironment.getApplication();
		ChoiceProjectActivity choice = AppRun.open(ChoiceProjectActivity.class,
				new Intent(app, ChoiceProjectActivity.class).putExtra("type", "3"));
		ListView projects = ((PullToRefreshListView) choice.findViewById(R.id.listView)).getRefreshableView();
		// Position 1 is used because the refreshable ListView puts its pull header at position 0,
		// so 1 is the first project row.
		projects.performItemClick(null, 1, 1);
		// Waits up to two seconds for the screen the tap started; the cast fails the test if
		// anything else was opened.
		return (SurveyRecordListActivity) AppRun.nextScreen(2000);
	}

	/** A survey place of the project, as the site survey screen saves it, optionally with one loss item. */
	static Loss place(String projectId, String name, boolean withItem) {
		Context app = RuntimeEnvironment.getApplication();
		Loss loss = new Loss();
		// A fresh UUID keeps each place distinct, and the nanosecond clock gives two places made
		// in one test different place numbers.
		loss.setLossId(HaiTaoCommonStrTools.createUUID(false));
		loss.setPlace(name);
		loss.setPlaceNo(String.valueOf(System.nanoTime()));
		loss.setProjectId(projectId);
		loss.setUserId("u1001");
		loss.setCreateTime(new Date());
		loss.setSynced(false);
		HaiTaoDBService.saveOrUpdate(app, loss);
		// When withItem is set, the place gets one item linked to it through lossId and to the
		// project through projectId.
		if (withItem) {
			LossItem item = new LossItem();
			item.setLossItemId(HaiTaoCommonStrTools.createUUID(false));
			item.setLossId(loss.getLossId());
			item.setProjectId(projectId);
			item.setLossItemName("钢结构厂房");
			item.setLossNumber(new BigDecimal("2"));
			item.setPrice(new BigDecimal("1500"));
			item.setCreateTime(new Date());
			HaiTaoDBService.saveOrUpdate(app, item);
		}
		return loss;
	}

	/** Adds a record from the list with all places ticked and no signature, completes it online; returns it as stored. */
	static SurveyRecord addAndComplete(SurveyRecordListActivity list) throws Exception {
		// The add screens are left at their defaults, which per the doc above tick every place and
		// add no signature.
		list.findViewById(R.id.btnAdd).performClick();
		SurveyRecordAddActivity add = (SurveyRecordAddActivity) AppRun.nextScreen(2000);
		add.findViewById(R.id.btnNextStep).performClick();
		SurveyRecordAdd2Activity add2 = (SurveyRecordAdd2Activity) AppRun.nextScreen(2000);
		add2.findViewById(R.id.btnComplete).performClick();
		// Completion is confirmed only by the success toast, with up to ten seconds allowed for
		// the upload.
		assertTrue(AppRun.until(10000, () -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
		// Rows come back sorted by create_time descending, so index 0 is the record just completed
		// as long as it is the newest in the project.
		return records(list.getIntent().getStringExtra("projectId")).get(0);
	}

	static List<SurveyRecord> records(String projectId) {
		// Returns the project's records newest first, or an empty list when the project has none.
		return HaiTaoDBService.list(RuntimeEnvironment.getApplication(), SurveyRecord.class,
				"select * from Survey_Record where project_id='" + projectId + "' order by create_time desc");
	}

	/** The list row at the position, laid out. */
	static View row(SurveyRecordListActivity list, int position) {
		ListView rows = (ListView) list.findViewById(R.id.listView);
		// getView with a null convertView inflates and binds a new row, so its buttons can be
		// clicked even though the row is not attached to the ListView.
		return rows.getAdapter().getView(position, null, rows);
	}

	private SurveyRecordListActivity reopen() {
		// Reuses the current intent so the new screen gets the same projectId and projectName
		// extras.
		return AppRun.open(SurveyRecordListActivity.class, list.getIntent());
	}

	@Test
	public void listShowsTheProjectsRecordsNewestFirstAndATapShowsTheRowButtons() throws Exception {
		String projectId = list.getIntent().getStringExtra("projectId");
		String projectName = list.getIntent().getStringExtra("projectName");
		list.findViewById(R.id.btnAdd).performClick();
		assertTrue(AppRun.nextScreen(2000) instanceof SurveyRecordAddActivity);
		// The short pause gives the second record a later creation time, which the ordering check
		// below depends on.
		Thread.sleep(20);
		list.findViewById(R.id.btnAdd).performClick();
		AppRun.nextScreen(2000);
		List<SurveyRecord> stored = records(projectId);
		// Tapping Add alone stores a record, even though neither add screen is completed.
		assertEquals(2, stored.size());

		list = reopen();
		ListView rows = (ListView) list.findViewById(R.id.listView);
		assertEquals(2, rows.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			// Each row title is the project name and the record number joined by an underscore, in
			// the same order as the newest-first query.
			assertEquals(projectName + "_" + stored.get(i).getSurveyRecordNo(),
					((TextView) row(list, i).findViewById(R.id.reportItemTitle)).getText().toString());
		}
		// Comparing the record numbers as strings confirms that index 0, the newer record, sorts
		// after index 1.
		assertTrue(stored.get(0).getSurveyRecordNo().compareTo(stored.get(1).getSurveyRecordNo()) > 0);
		// getChildAt reads the row actually laid out in the ListView, unlike row(), so the
		// visibility change after the tap is seen on that same view.
		View first = rows.getChildAt(0);
		assertEquals(View.GONE, first.findViewById(R.id.btn_relat).getVisibility());
		rows.performItemClick(first, 0, 0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.btn_relat).getVisibility());
	}

	@Test
	public void bothDocumentsAreDownloadedOnceAndHandedToTheSystem() throws Exception {
		// A place with one item is stored before completing, so the completed record has both
		// document paths set.
		place(list.getIntent().getStringExtra("projectId"), "一号厂房", true);
		SurveyRecord record = addAndComplete(list);
		list = reopen();
		String[] files = { record.getSurveyRecordFile(), record.getSurveyExcelFile() };
		// reportbt1 goes with the record file and reportbt0 with the Excel file; the loop checks
		// each pair in turn.
		int[] buttons = { R.id.reportbt1, R.id.reportbt0 };
		for (int i = 0; i < 2; i++) {
			row(list, 0).findViewById(buttons[i]).performClick();
			// Polls up to five seconds for a started activity and then takes it off the queue, or
			// yields null so the assertion below fails plainly.
			Intent view = AppRun.until(5000, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null)
					? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() : null;
			assertNotNull(view);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("application/msword", view.getType());
			File local = new File(view.getData().getPath());
			// The local copy keeps only the last path segment of the server path, e.g. doc/a.doc
			// is saved as a.doc.
			assertEquals(files[i].substring(files[i].lastIndexOf('/') + 1), local.getName());
			// The downloaded bytes must equal the server's file found under the same relative
			// path.
			assertArrayEquals(Files.readAllBytes(new File(server.files(), files[i]).toPath()), Files.readAllBytes(local.toPath()));

			// the second time the copy already downloaded is opened, nothing is fetched
			Files.write(local.toPath(), new byte[] { 1 });
			row(list, 0).findViewById(buttons[i]).performClick();
			// The second tap starts the viewer at once, with the same URI and no wait.
			assertEquals(view.getData(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
			assertArrayEquals(new byte[] { 1 }, Files.readAllBytes(local.toPath()));
		}
	}

	@Test
	public void emailAsksTheServerToSendTheRecordAndShowsItsAnswer() throws Exception {
		SurveyRecord record = addAndComplete(list);
		list = reopen();
		row(list, 0).findViewById(R.id.reportbt3).performClick();
		assertTrue(AppRun.until(5000, () -> "邮件发送成功".equals(ShadowToast.getTextOfLatestToast())));
		// received() groups what the app posted by request name; the first email request carries
		// type "3" and the record's id as reportId.
		Map<String, Object> mail = server.received().get("email").get(0);
		assertEquals("3", mail.get("type"));
		assertEquals(record.getSurveyRecordId(), mail.get("reportId"));
	}

	@Test
	public void recordsWithoutDocumentsAndAMissingProjectAreRefused() throws Exception {
		// Tapping Add stores a bare record without document paths, and leaving the add screen
		// unfinished keeps it that way.
		list.findViewById(R.id.btnAdd).performClick();
		AppRun.nextScreen(2000);
		list = reopen();
		View row = row(list, 0);
		for (int button : new int[] { R.id.reportbt0, R.id.reportbt1, R.id.reportbt3 }) {
			// Reset so each button's toast is checked on its own and is not left over from the
			// previous button.
			ShadowToast.reset();
			row.findViewById(button).performClick();
			// Lets the main looper run for 200 ms so the toast is posted before it is read.
			AppRun.idle(200);
			assertEquals("尚未生成记录，请先生成", ShadowToast.getTextOfLatestToast());
		}
		// No viewer was started and no email request reached the server.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertNull(server.received().get("email"));

		// a record the server never received: its refusal is shown, and its missing document is not opened
		SurveyRecord unknown = records(list.getIntent().getStringExtra("projectId")).get(0);
		// Setting a file path gets the buttons past the local check, so they reach the server,
		// which has neither this record nor this file.
		unknown.setSurveyRecordFile("doc/lost.doc");
		HaiTaoDBService.saveOrUpdate(list, unknown);
		list = reopen();
		row(list, 0).findViewById(R.id.reportbt3).performClick();
		assertTrue(AppRun.until(5000, () -> "未找到要发送的查勘记录".equals(ShadowToast.getTextOfLatestToast())));
		row(list, 0).findViewById(R.id.reportbt1).performClick();
		assertTrue(AppRun.until(5000, () -> "文件下载失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Opened without extras, the screen has no project id: it shows the data error toast and
		// an empty list.
		list = AppRun.open(SurveyRecordListActivity.class);
		assertEquals("数据异常，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount());
	}
}
