/*
 * Tests the history screen that lists past prices of a loss item, reached from the history button
 * on step two. Each test logs in against a fresh test server, stores a minimal briefing with one
 * place and one item, opens step two for it and taps the button. The two tests differ only in the
 * item's name. One checks a first page of ten prices, how a row is shown, and that pulling up
 * loads two more; the other checks the empty state.
 */
package com.daldalia.klinsurance.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daldalia.klinsurance.AppRun;
import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.Briefing;
import com.daldalia.klinsurance.model.BriefingLoss;
import com.daldalia.klinsurance.model.BriefingLossItem;
import com.daldalia.klinsurance.model.Loss;
import com.daldalia.klinsurance.model.LossItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryLossItemActivityTest {
	/**
	 * Started before login and stopped after each test, so every test talks to a new server.
	 */
	private CompanyServer server;

	@Before
	public void logIn() throws Exception {
		server = CompanyServer.start();
		// Needs the server started above to be running.
		AppRun.logIn("zhangwei", "123456");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Taps the history button of the one item of a simple report's place, stored as the report screens store them. */
	private static HistoryLossItemActivity historyOf(String name) throws Exception {
		// Five rows linked by id: briefing B1 holds place BL1, which stands for Loss L1 and holds
		// item BI1, which stands for LossItem I1.
		Briefing briefing = new Briefing();
		briefing.setBriefingId("B1");
		Loss loss = new Loss();
		loss.setLossId("L1");
		LossItem item = new LossItem();
		item.setLossItemId("I1");
		item.setLossItemName(name);
		BriefingLoss place = new BriefingLoss();
		place.setBriefingLossId("BL1");
		place.setBriefingId("B1");
		place.setLossId("L1");
		BriefingLossItem placeItem = new BriefingLossItem();
		placeItem.setBriefingLossItemId("BI1");
		placeItem.setBriefingLossId("BL1");
		placeItem.setLossItemId("I1");
		for (Object row : new Object[] { briefing, loss, item, place, placeItem }) {
			HaiTaoDBService.saveOrUpdate(RuntimeEnvironment.getApplication(), row);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreatSimReport2Activity.class);
		intent.putExtra("briefingId", "B1");
		// With a single item in the block, the first history button found is that item's.
		AppRun.open(CreatSimReport2Activity.class, intent).findViewById(R.id.btnLossHistory).performClick();
		HistoryLossItemActivity history = (HistoryLossItemActivity) AppRun.nextScreen(2000);
		// Waits up to 5000 ms until the latest dialog is no longer showing, and only then returns
		// the screen.
		assertTrue(AppRun.until(5000, () -> !ShadowDialog.getLatestDialog().isShowing()));
		return history;
	}

	/** Scrolls to the end of the list and drags up from its bottom, a finger's move at a time. */
	private static void pullUp(PullToRefreshListView list) {
		ListView rows = list.getRefreshableView();
		// Moves to the second-to-last adapter row, so the list sits at its end before the drag.
		rows.setSelection(rows.getCount() - 2);
		AppRun.idle(50);
		// The drag starts in the middle of the width, 10 pixels above the bottom edge.
		float x = list.getWidth() / 2, y = list.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Thirty moves of 10 pixels each, 10 ms apart, drag 300 pixels upward. The up event at 400
		// ms ends at the last move's point.
		for (int i = 1; i <= 30; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y - 300, 0));
	}

	@Test
	public void pricesOfTheItemComePageByPageOnPullingUp() throws Exception {
		HistoryLossItemActivity history = historyOf("地面");
		PullToRefreshListView list = (PullToRefreshListView) history.findViewById(R.id.listView);
		ListView rows = list.getRefreshableView();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, history.findViewById(R.id.no_info).getVisibility());
		// The adapter holds two rows besides the prices, so the first page has ten.
		assertEquals(10, rows.getAdapter().getCount() - 2);
		View first = rows.getChildAt(1); // after the list's header row
		int[] fields = { R.id.projectTv, R.id.priceTv, R.id.positionTv, R.id.LengthTv, R.id.MunTv };
		String[] shown = { history.getString(R.string.project_name) + "华东机械厂房火灾案", history.getString(R.string.loss_price_) + "85",
				history.getString(R.string.resign_position) + "一号车间", "长*宽*高：长：12;  宽：8;  高：0;", "数量：96" };
		for (int i = 0; i < fields.length; i++) {
			assertEquals(shown[i], ((TextView) first.findViewById(fields[i])).getText().toString());
		}
		pullUp(list);
		// After the pull the list holds twelve prices, the ten of the first page plus two more.
		assertTrue(AppRun.until(5000, () -> rows.getAdapter().getCount() - 2 == 12));
	}

	@Test
	public void anItemWithoutPricesShowsTheEmptyImage() throws Exception {
		HistoryLossItemActivity history = historyOf("吊顶");
		// An item name with no prices shows the empty image and hides the list.
		assertEquals(View.VISIBLE, history.findViewById(R.id.no_info).getVisibility());
		assertEquals(View.GONE, history.findViewById(R.id.listView).getVisibility());
	}
}
