/*
 * Checks how the site-survey position screen and the simple report fill their place field and
 * store coordinates from a location fix. The Baidu location stub reports whatever the
 * baidu.location properties hold, posting it on the main looper. For that reason fix() sets or
 * clears those properties, and open() idles briefly after opening a screen. Each test logs in
 * against a local CompanyServer and starts with no fix left over from an earlier test.
 */
package com.daldalia.klinsurance.util.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.daldalia.klinsurance.AppRun;
import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.report.CreatSimReportAcitivty;
import com.daldalia.klinsurance.activity.sitesurvey.SiteSurveyPositionAddActivity;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.Briefing;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaiduMapLocationServiceTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private CompanyServer server;

	@Before
	public void logInWithNoFixYet() throws Exception {
		server = CompanyServer.start();
		AppRun.logIn("zhangwei", "123456");
		// the last fix is kept in statics; a freshly started app has none
		BaiduMapLocationManager.latitude = null;
		BaiduMapLocationManager.longitude = null;
	}

	@After
	public void stopServerAndClearTheFix() {
		server.stop();
		// Clears the properties so the next test starts with no fix to report.
		fix(null, null, null);
	}

	private static void fix(String latitude, String longitude, String address) {
		String[] keys = { "latitude", "longitude", "address" }, values = { latitude, longitude, address };
		for (int i = 0; i < keys.length; i++) {
			// A null value clears the property, and the stub then reports a server-error fix with
			// no coordinates.
			if (values[i] == null) {
				System.clearProperty("baidu.location." + keys[i]);
			} else {
				System.setProperty("baidu.location." + keys[i], values[i]);
			}
		}
	}

	private <T extends Activity> T open(Class<T> screen) {
		T opened = AppRun.open(screen, new Intent(app, screen).putExtra("projectId", "p1001"));
		// Lets the stub's posted location callback run before the screen is inspected.
		AppRun.idle(100);
		return opened;
	}

	private static EditText place(Activity screen) {
		return (EditText) screen.findViewById(R.id.locationEdit);
	}

	/** Presses next on the simple report and reads back the briefing it saved. */
	private Briefing saveReport(CreatSimReportAcitivty report) {
		report.findViewById(R.id.btnNextStep).performClick();
		return HaiTaoDBService.list(app, Briefing.class).get(0);
	}

	@Test
	public void aFixFillsThePlaceFieldsAndTheSimpleReportsCoordinates() throws Exception {
		fix("31.2632", "121.6102", "上海市浦东新区金桥路88号");
		assertEquals("上海市浦东新区金桥路88号", place(open(SiteSurveyPositionAddActivity.class)).getText().toString());
		CreatSimReportAcitivty report = open(CreatSimReportAcitivty.class);
		assertEquals("上海市浦东新区金桥路88号", place(report).getText().toString());
		Briefing briefing = saveReport(report);
		assertEquals("上海市浦东新区金桥路88号", briefing.getSurveyPlace());
		// Coordinates are kept as the same decimal text the fix was given in.
		assertEquals("31.2632", briefing.getSurveyLat());
		assertEquals("121.6102", briefing.getSurveyLng());
	}

	@Test
	public void withoutAFixNothingIsFilledAndTheReportKeepsWhatWasTyped() throws Exception {
		SiteSurveyPositionAddActivity add = open(SiteSurveyPositionAddActivity.class);
		CreatSimReportAcitivty report = open(CreatSimReportAcitivty.class);
		assertEquals("", place(add).getText().toString());
		assertEquals("", place(report).getText().toString());
		// The error fix carries coordinates of 0, yet the report saves no latitude at all.
		assertNull(saveReport(report).getSurveyLat());

		place(add).setText("1号仓库");
		place(report).setText("南湖工地");
		fix("30.5", "114.3", "武汉市南湖大道1号");
		// One request from the report's button reaches both open screens. The report keeps the
		// place the user typed, while the survey-position screen replaces its text with the
		// address.
		report.findViewById(R.id.clickLocation).performClick();
		AppRun.idle(100);
		assertEquals("南湖工地", place(report).getText().toString());
		assertEquals("武汉市南湖大道1号", place(add).getText().toString());

		fix(null, null, null);
		add.findViewById(R.id.clickLocation).performClick();
		AppRun.idle(100);
		// The failed fix from the survey screen's button does not clear the last good one, so the
		// report still saves 30.5.
		assertEquals("30.5", saveReport(report).getSurveyLat());
	}
}
