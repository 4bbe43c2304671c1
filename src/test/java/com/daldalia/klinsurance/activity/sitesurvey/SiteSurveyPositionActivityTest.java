/*
 * Tests the list of survey places for one project, seeding Loss rows straight into the local
 * database with place() and then opening the screen with a projectId extra. list() idles the main
 * looper for 50 ms before returning the ListView, so loading and filtering have run, and text()
 * reads a field from a laid-out row. The tests cover newest-first order and opening a place's loss
 * items, deleting a place along with its LossItem and BriefingLoss rows, filtering by typed text,
 * and a missing project id.
 */
package com.daldalia.klinsurance.activity.sitesurvey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldalia.klinsurance.AppRun;
import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.BriefingLoss;
import com.daldalia.klinsurance.model.Loss;
import com.daldalia.klinsurance.model.LossItem;
import com.daldalia.klinsurance.tools.HaiTaoCommonStrTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SiteSurveyPositionActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/** A survey place as SiteSurveyPositionAddActivity saves it, recorded the given minutes ago. */
	private Loss place(String projectId, String place, int minutesAgo) {
		Loss loss = new Loss();
		// The create time is set minutesAgo in the past, and the list is ordered newest first by
		// it.
		loss.setCreateTime(new Date(System.currentTimeMillis() - minutesAgo * 60000L));
		loss.setLossId(HaiTaoCommonStrTools.createUUID(false));
		loss.setPlace(place);
		// The number is built from minutesAgo: 5 gives "2015031009" + "15" + "00000" =
		// 20150310091500000, the 编号 value the first test expects for its newest place.
		loss.setPlaceNo("2015031009" + (10 + minutesAgo) + "00000");
		loss.setProjectId(projectId);
		loss.setUserId("u1001");
		loss.setSynced(false);
		HaiTaoDBService.saveOrUpdate(app, loss);
		return loss;
	}

	private static SiteSurveyPositionActivity open(String projectId) {
		return AppRun.open(SiteSurveyPositionActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SiteSurveyPositionActivity.class).putExtra("projectId", projectId));
	}

	private static ListView list(SiteSurveyPositionActivity screen) {
		// Lets queued main-thread work, such as a reload or a filter pass, run before the list is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return (ListView) screen.findViewById(R.id.listView);
	}

	private static String text(SiteSurveyPositionActivity screen, int row, int id) {
		// getChildAt indexes laid-out child views, so row must be on screen.
		return ((TextView) list(screen).getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void placesOfTheProjectShowNewestFirstAndATapOpensTheirLossItems() throws Exception {
		place("p1001", "1号仓库", 30);
		Loss newest = place("p1001", "2号厂房", 5);
		// Belongs to another project, so it must not show in the p1001 list.
		place("p1002", "码头", 1);
		SiteSurveyPositionActivity screen = open("p1001");
		assertEquals(2, list(screen).getCount());
		assertEquals("编号:20150310091500000", text(screen, 0, R.id.tvNum));
		assertEquals("2号厂房", text(screen, 0, R.id.tvPosition));
		assertEquals("1号仓库", text(screen, 1, R.id.tvPosition));
		// Row 0 is the newest place; tapping it opens AssessLossActivity with that place's lossId
		// and the projectId.
		list(screen).performItemClick(list(screen).getChildAt(0), 0, 0);
		AssessLossActivity items = (AssessLossActivity) AppRun.nextScreen(2000);
		assertEquals(newest.getLossId(), items.getIntent().getStringExtra("lossId"));
		assertEquals("p1001", items.getIntent().getStringExtra("projectId"));
	}

	@Test
	public void deleteRemovesThePlaceWithItsItemsAndBriefingLinks() throws Exception {
		Loss kept = place("p1001", "1号仓库", 30), gone = place("p1001", "2号厂房", 5);
		// Each place gets one item and one briefing link, so the test can check that the delete
		// removes only the rows that belong to it.
		for (Loss loss : new Loss[] { kept, gone }) {
			LossItem item = new LossItem();
			item.setLossItemId(HaiTaoCommonStrTools.createUUID(false));
			item.setLossId(loss.getLossId());
			item.setProjectId("p1001");
			item.setCreateTime(new Date());
			HaiTaoDBService.saveOrUpdate(app, item);
			BriefingLoss link = new BriefingLoss();
			link.setBriefingLossId(HaiTaoCommonStrTools.createUUID(false));
			link.setBriefingId("b1");
			link.setLossId(loss.getLossId());
			link.setCreateTime(new Date());
			HaiTaoDBService.saveOrUpdate(app, link);
		}
		SiteSurveyPositionActivity screen = open("p1001");
		// Row 0 is gone, the newer of the two places.
		list(screen).getChildAt(0).findViewById(R.id.btndelete).performClick();
		assertEquals(1, list(screen).getCount());
		assertEquals("1号仓库", text(screen, 0, R.id.tvPosition));
		Class<?>[] models = { Loss.class, LossItem.class, BriefingLoss.class };
		String[] tables = { "Loss", "Loss_Item", "Briefing_Loss" };
		for (int i = 0; i < models.length; i++) {
			// In each table one row is left, the kept place's, and none still carries the deleted
			// loss id.
			assertEquals(1, HaiTaoDBService.list(app, models[i]).size());
			assertEquals(0, HaiTaoDBService.list(app, models[i],
					"select * from " + tables[i] + " where loss_id='" + gone.getLossId() + "'").size());
		}
	}

	@Test
	public void typingFiltersByPlaceAndAMissingProjectIsADataError() throws Exception {
		place("p1001", "1号仓库", 30);
		place("p1001", "2号厂房", 20);
		place("p1001", "3号仓库", 10);
		SiteSurveyPositionActivity screen = open("p1001");
		EditText search = (EditText) screen.findViewById(R.id.searchEdit);
		// The filter applies as the text changes, without pressing search: 仓库 matches two of the
		// three places, newest first.
		search.setText("仓库");
		assertEquals(2, list(screen).getCount());
		assertEquals("3号仓库", text(screen, 0, R.id.tvPosition));
		search.setText("号");
		assertEquals(3, list(screen).getCount());
		search.setText("1号");
		// The search button applies the same filter.
		screen.findViewById(R.id.btnSearch).performClick();
		assertEquals(1, list(screen).getCount());
		search.setText("");
		assertEquals(3, list(screen).getCount());

		// With no projectId the list stays empty and the data_erro string is toasted.
		screen = open(null);
		assertEquals(0, list(screen).getCount());
		assertEquals(screen.getString(R.string.data_erro), ShadowToast.getTextOfLatestToast());
	}
}
