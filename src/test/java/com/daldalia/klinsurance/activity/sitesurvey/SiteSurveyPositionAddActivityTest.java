/*
 * Tests the screen that adds a survey place to project p1001: saving a typed place, picking one
 * from the history of remembered places, and filling it from a location fix. The test supplies the
 * fix through the baidu.location.* system properties, and teardown clears them so that a fix
 * cannot carry over into another test. A saved place becomes a Loss row, and new text is also
 * remembered as a LocalMessage of type 1. remembered() reads these back newest first, and
 * history() idles the main looper before returning the history list.
 */
package com.daldalia.klinsurance.activity.sitesurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
import com.daldalia.klinsurance.model.LocalMessage;
import com.daldalia.klinsurance.model.Loss;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SiteSurveyPositionAddActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private CompanyServer server;

	@Before
	public void logIn() throws Exception {
		// Started before the login, which talks to it.
		server = CompanyServer.start();
		AppRun.logIn("zhangwei", "123456");
	}

	@After
	public void stopServerAndClearTheFix() {
		server.stop();
		System.clearProperty("baidu.location.latitude");
		System.clearProperty("baidu.location.longitude");
		System.clearProperty("baidu.location.address");
	}

	private static SiteSurveyPositionAddActivity openAdd() {
		return AppRun.open(SiteSurveyPositionAddActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SiteSurveyPositionAddActivity.class).putExtra("projectId", "p1001"));
	}

	/** Types (or keeps) the place and presses next. */
	private static void save(SiteSurveyPositionAddActivity add, String place) {
		// A null place leaves the field untouched, so whatever the history or the location fix put
		// there is what gets saved.
		if (place != null) {
			((EditText) add.findViewById(R.id.locationEdit)).setText(place);
		}
		add.findViewById(R.id.btnNextStep).performClick();
	}

	private List<LocalMessage> remembered() {
		// Newest first, so index 0 is the place remembered last.
		return HaiTaoDBService.list(app, LocalMessage.class, "select * from Local_Message order by create_time desc");
	}

	private static ListView history(SiteSurveyPositionAddActivity add) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return (ListView) add.findViewById(R.id.listView);
	}

	@Test
	public void typedPlaceIsSavedForTheProjectAndUserAndShownInTheList() throws Exception {
		Intent intent = new Intent(app, SiteSurveyPositionActivity.class).putExtra("projectId", "p1001");
		ActivityController<SiteSurveyPositionActivity> places = Robolectric.buildActivity(SiteSurveyPositionActivity.class, intent).setup();
		// btnAdd opens the add screen; the list is paused so it can be resumed later to show the
		// new row.
		places.get().findViewById(R.id.btnAdd).performClick();
		places.pause();
		SiteSurveyPositionAddActivity add = (SiteSurveyPositionAddActivity) AppRun.nextScreen(2000);
		save(add, "金桥路88号 2号车间");
		// Next saves and finishes the add screen without any wait.
		assertTrue(add.isFinishing());

		List<Loss> losses = HaiTaoDBService.list(app, Loss.class);
		assertEquals(1, losses.size());
		Loss loss = losses.get(0);
		assertEquals("金桥路88号 2号车间", loss.getPlace());
		assertEquals("p1001", loss.getProjectId());
		assertEquals("u1001", loss.getUserId());
		// The place number is exactly 17 digits.
		assertTrue(loss.getPlaceNo().matches("\\d{17}"));
		assertFalse(loss.isSynced());
		// Type "1" marks a remembered place, and its text is kept in values1.
		assertEquals("1", remembered().get(0).getType());
		assertEquals("金桥路88号 2号车间", remembered().get(0).getValues1());

		// Resuming the list reloads it, so the new place appears in row 0.
		places.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		ListView list = (ListView) places.get().findViewById(R.id.listView);
		assertEquals("金桥路88号 2号车间", ((TextView) list.getChildAt(0).findViewById(R.id.tvPosition)).getText().toString());
	}

	@Test
	public void aPlaceIsPickedFromTheHistoryOrTakenFromTheLocation() throws Exception {
		// Each openAdd starts a fresh screen, so two saves leave two remembered places.
		save(openAdd(), "1号仓库");
		save(openAdd(), "2号厂房");
		SiteSurveyPositionAddActivity add = openAdd();
		ListView history = history(add);
		assertEquals(2, history.getCount());
		// The history is newest first, so the later save is in row 0.
		assertEquals("2号厂房", ((TextView) history.getChildAt(0).findViewById(R.id.acciName)).getText().toString());
		// Tapping a history row copies its text into the place field.
		history.performItemClick(history.getChildAt(1), 1, 1);
		EditText place = (EditText) add.findViewById(R.id.locationEdit);
		assertEquals("1号仓库", place.getText().toString());

		// With these properties set, clickLocation fills the field with the address after a short
		// idle.
		System.setProperty("baidu.location.latitude", "31.2632");
		System.setProperty("baidu.location.longitude", "121.6102");
		System.setProperty("baidu.location.address", "上海市浦东新区金桥路88号");
		add.findViewById(R.id.clickLocation).performClick();
		AppRun.idle(100);
		assertEquals("上海市浦东新区金桥路88号", place.getText().toString());
		// null keeps the address taken from the fix, and that address also becomes the newest
		// remembered place.
		save(add, null);
		assertEquals(1, HaiTaoDBService.list(app, Loss.class, "select * from Loss where place='上海市浦东新区金桥路88号'").size());
		assertEquals("上海市浦东新区金桥路88号", remembered().get(0).getValues1());
	}

	@Test
	public void emptyPlaceIsRefusedAndOnlyANewPlaceIsRememberedTenShown() throws Exception {
		SiteSurveyPositionAddActivity add = openAdd();
		// An empty place shows check_data_location, keeps the screen open and stores nothing.
		save(add, "");
		assertEquals(add.getString(R.string.check_data_location), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertEquals(0, HaiTaoDBService.list(app, Loss.class).size());

		save(openAdd(), "1号仓库");
		// Saving the same text twice adds two Loss rows but only one remembered entry.
		save(openAdd(), "1号仓库");
		assertEquals(2, HaiTaoDBService.list(app, Loss.class).size());
		assertEquals(1, remembered().size());
		for (int i = 2; i <= 11; i++) {
			save(openAdd(), i + "号仓库");
			// The short sleep gives each remembered place its own create_time, which keeps the
			// newest-first order fixed.
			Thread.sleep(2);
		}
		// 1号仓库 plus 2 to 11 make 11 remembered places, yet the history shows only the 10 newest,
		// with 11号仓库 on top.
		assertEquals(11, remembered().size());
		ListView history = history(openAdd());
		assertEquals(10, history.getCount());
		assertEquals("11号仓库", ((TextView) history.getChildAt(0).findViewById(R.id.acciName)).getText().toString());
	}
}
