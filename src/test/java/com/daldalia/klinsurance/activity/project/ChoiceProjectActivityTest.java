/*
 * Tests ChoiceProjectActivity, the project list whose "type" extra chooses the screen a tapped
 * project opens. Setup starts a CompanyServer, logs in and runs SyncService.sync for user u1001 so
 * projects are local; teardown stops the server. The list is a PullToRefreshListView that shows
 * ten projects first and two more after a drag up past its end, and the search field narrows by
 * name and pages again from the start. Helpers reach the inner ListView and leave out the
 * library's header and footer rows when counting or locating rows.
 */
package com.daldalia.klinsurance.activity.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldalia.klinsurance.AppRun;
import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.report.ReportMainActivity;
import com.daldalia.klinsurance.activity.sitesurvey.SiteSurveyPositionActivity;
import com.daldalia.klinsurance.activity.surveyRecord.SurveyRecordListActivity;
import com.daldalia.klinsurance.activity.sync.service.SyncService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChoiceProjectActivityTest {
	private CompanyServer server;

	@Before
	public void syncProjects() throws Exception {
		server = CompanyServer.start();
		AppRun.logIn("zhangwei", "123456");
		SyncService.sync(RuntimeEnvironment.getApplication(), "u1001", null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static ChoiceProjectActivity open(String type) {
		return AppRun.open(ChoiceProjectActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChoiceProjectActivity.class).putExtra("type", type));
	}

	private static ListView list(Activity screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.listView)).getRefreshableView();
	}

	/** Project rows in the list, without the library's header and footer rows. */
	private static int rows(Activity screen) {
		ListView lv = list(screen);
		// The adapter count includes the library's header and footer rows, so with one of each, 12
		// adapter items would be 10 projects.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Scrolls to the last project and drags the list up past its footer, as a finger does. */
	private static void pullUp(Activity screen) {
		PullToRefreshListView ptr = (PullToRefreshListView) screen.findViewById(R.id.listView);
		// Selecting near the end scrolls the list to its bottom, where the drag counts as a pull
		// up instead of a scroll.
		list(screen).setSelection(list(screen).getCount() - 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		// Thirty-one events move the finger up 20 px each; the up event lands at y - 600, the end
		// of that path.
		for (int i = 0; i <= 30; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y - 20 * i, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 31, MotionEvent.ACTION_UP, x, y - 600, 0));
		// Idle 1.2 s so the next page can load and the list can refresh before counting.
		AppRun.idle(1200);
	}

	/** The text of a view in the shown row at a list position (position 0 is the header). */
	private static String row(Activity screen, int position, int id) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		ListView lv = list(screen);
		// getChildAt takes a visible index, so the list position is offset by the first visible
		// position; after pullUp the list is scrolled and this offset matters.
		return ((TextView) lv.getChildAt(position - lv.getFirstVisiblePosition()).findViewById(id)).getText().toString();
	}

	@Test
	public void tenProjectsThenTwelveAfterPullUpAndATapOpensTheModulesScreen() throws Exception {
		ChoiceProjectActivity screen = open("1");
		assertEquals(10, rows(screen));
		assertEquals("华东机械厂房火灾案", row(screen, 1, R.id.acciName));
		assertEquals("上海市浦东新区金桥路88号", row(screen, 1, R.id.acciPosiTv));
		assertEquals("2015-03-02 09:30", row(screen, 1, R.id.acciTimeTv));
		pullUp(screen);
		assertEquals(12, rows(screen));
		// Position 12 counts the header, so id 11 is the twelfth project, one of the two loaded by
		// the pull up.
		list(screen).performItemClick(null, 12, 11);
		Activity places = AppRun.nextScreen(2000);
		assertTrue(places instanceof SiteSurveyPositionActivity);
		assertEquals("p1012", places.getIntent().getStringExtra("projectId"));
		assertEquals("新港纺织厂雷击案", places.getIntent().getStringExtra("projectName"));

		// Types "2" and "3" must open the report and survey-record screens for the tapped project;
		// only the started intent is checked, not the screen.
		String[] types = { "2", "3" };
		Class<?>[] next = { ReportMainActivity.class, SurveyRecordListActivity.class };
		for (int i = 0; i < types.length; i++) {
			// Position 1 is the first project, just below the header.
			list(open(types[i])).performItemClick(null, 1, 0);
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(next[i].getName(), started.getComponent().getClassName());
			assertEquals("p1001", started.getStringExtra("projectId"));
			assertEquals("华东机械厂房火灾案", started.getStringExtra("projectName"));
		}
	}

	@Test
	public void typingNarrowsByNameAndEachNewTextPagesFromItsFirstPage() throws Exception {
		ChoiceProjectActivity screen = open("1");
		EditText search = (EditText) screen.findViewById(R.id.searchEdit);
		// Typed text filters at once: this name fragment matches three projects, fewer than a
		// page.
		search.setText("华东");
		assertEquals(3, rows(screen));
		assertEquals("华东机械配电房水淹案", row(screen, 2, R.id.acciName));
		// A fragment common to every project fills a first page of ten and reaches twelve only
		// after a pull up, so each new text restarts paging.
		search.setText("案");
		assertEquals(10, rows(screen));
		pullUp(screen);
		assertEquals(12, rows(screen));
		search.setText("火灾案");
		assertEquals(2, rows(screen));
		// Text with an apostrophe must give an empty list, not an error.
		search.setText("O'Neil");
		assertEquals(0, rows(screen));
		// Clearing the text returns to the unfiltered first page of ten.
		search.setText("");
		assertEquals(10, rows(screen));
		pullUp(screen);
		assertEquals(12, rows(screen));
	}
}
