/*
 * Tests the first report screen. It collects survey time, place, insured party, surveyor, accident
 * and loss descriptions, stores them as a Briefing, and opens step two. Time comes from a dialog
 * with five number wheels, which turn and pickTime set by typing into each wheel's text field.
 * Location and dictation results are set through system properties before their buttons are
 * pressed, and the test checks those values in the saved Briefing. Three cases are covered: a new
 * briefing, repeated edits of one saved briefing, and the wheel rules for month lengths and leap
 * years.
 */
package com.daldalia.klinsurance.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.daldalia.klinsurance.AppRun;
import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.template.TemplateManagementActivity;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.Briefing;
import com.daldalia.klinsurance.model.LocalMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CreatSimReportAcitivtyTest extends ReportFlow {
	/**
	 * Minute precision matches what the five wheels can set.
	 */
	private static final SimpleDateFormat MINUTE = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * The wheels in the order pickTime fills them: year, month, day, hour, minute.
	 */
	private static final int[] WHEELS = { R.id.yearpicker, R.id.monthpicker, R.id.daypicker, R.id.hourpicker, R.id.minutepicker };

	/** Turns a wheel (0 year .. 4 minute) of the time picker to a value, as a user types it into the wheel. */
	private static void turn(Dialog picker, int wheel, String value) {
		// Sets the text of every EditText inside the wheel. Calling its focus listener with false
		// then commits the typed value the way leaving the field does.
		ViewGroup w = (ViewGroup) picker.findViewById(WHEELS[wheel]);
		for (int c = 0; c < w.getChildCount(); c++) {
			if (w.getChildAt(c) instanceof EditText) {
				EditText in = (EditText) w.getChildAt(c);
				in.setText(value);
				in.getOnFocusChangeListener().onFocusChange(in, false);
			}
		}
	}

	/**
	 * Opens the time dialog and turns the first values.length wheels in WHEELS order; the rest
	 * keep their values, and with no values the dialog is only opened.
	 */
	private static Dialog pickTime(CreatSimReportAcitivty step1, String... values) {
		step1.findViewById(R.id.clickChoiceSurveyTime).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		for (int i = 0; i < values.length; i++) {
			turn(picker, i, values[i]);
		}
		return picker;
	}

	@Test
	public void step1SavesTheCaseFactsAndOpensStep2() throws Exception {
		// Starts from the report list of a project, whose add button opens step one.
		open(ReportMainActivity.class, "projectId", PROJECT).findViewById(R.id.btnAdd).performClick();
		CreatSimReportAcitivty step1 = (CreatSimReportAcitivty) AppRun.nextScreen(2000);
		// Sets 2026-12-01 15:30 and confirms; the saved survey time is checked at the end.
		pickTime(step1, "2026", "12", "01", "15", "30").findViewById(R.id.btSure).performClick();
		System.setProperty("baidu.location.latitude", "31.25");
		System.setProperty("baidu.location.longitude", "121.6");
		System.setProperty("baidu.location.address", "上海市浦东新区金桥路88号");
		step1.findViewById(R.id.clickLocation).performClick();
		AppRun.idle(200);
		step1.findViewById(R.id.clickAddPerson).performClick();
		// Choosing the company gives insurer c1001, contact 陈明 and the phone number asserted
		// below.
		pick(step1, SearchContactActivity.class, s -> tapRow(s, "华东机械制造有限公司"));
		step1.findViewById(R.id.applicanterInfoAddBtn).performClick();
		// The contact chosen here is saved in the surveyor field as name, tab, phone and a
		// newline.
		pick(step1, SearchContactActivity.class, s -> tapRow(s, "李娜"));
		step1.findViewById(R.id.accidentDisribeAddBtn).performClick();
		pick(step1, TemplateManagementActivity.class, t -> tapRow(t, "火灾事故经过"));
		System.setProperty("iflytek.speech.words", "仓库货物受潮");
		step1.findViewById(R.id.lossSituationRecordBtn).performClick();
		Dialog dictation = ShadowDialog.getLatestDialog();
		dictation.findViewById(R.id.imgBtnRecord).performClick();
		AppRun.idle(200);
		dictation.findViewById(R.id.sureRecordBtn).performClick();
		step1.findViewById(R.id.btnNextStep).performClick();

		Intent next = shadowOf(step1).getNextStartedActivity();
		assertEquals(CreatSimReport2Activity.class.getName(), next.getComponent().getClassName());
		assertEquals(PROJECT, next.getStringExtra("projectId"));
		// The default passed is true, so a missing extra would also fail; a new briefing must
		// carry false.
		assertFalse(next.getBooleanExtra("isEdite", true));
		Briefing b = load(next.getStringExtra("briefingId"));
		assertEquals("2026-12-01 15:30", MINUTE.format(b.getSurveyTime()));
		assertEquals("上海市浦东新区金桥路88号|31.25|121.6", b.getSurveyPlace() + "|" + b.getSurveyLat() + "|" + b.getSurveyLng());
		assertEquals("c1001|陈明|021-58880001", b.getInsurer() + "|" + b.getInsurerName() + "|" + b.getInsurerPhone());
		assertEquals("李娜\t13800138002\n", b.getSurveyor());
		assertTrue(b.getAccidentDescription().startsWith("据被保险人介绍"));
		assertEquals("仓库货物受潮", b.getLossDescription());
		// The user id comes from the login, and the generated briefing number is 17 characters
		// long.
		assertEquals("u1001|" + PROJECT + "|17", b.getUserId() + "|" + b.getProjectId() + "|" + b.getBriefingNo().length());
	}

	@Test
	public void editShowsTheSavedFactsAndSavesTheSameBriefingNotingEachNewContactOnce() throws Exception {
		Briefing saved = briefing(new Date());
		saved.setSurveyTime(MINUTE.parse("2026-12-01 15:30"));
		saved.setInsurer("c1001");
		HaiTaoDBService.saveOrUpdate(app(), saved);
		// Three edit passes: the same contact twice, then a new one.
		for (String contact : new String[] { "陈明", "陈明", "王经理" }) {
			CreatSimReportAcitivty step1 = open(CreatSimReportAcitivty.class, "briefingId", saved.getBriefingId(), "isEdite", true);
			// Each pass shows the saved time, with two spaces between date and time.
			assertEquals("2026-12-01  15:30", text(step1, R.id.surveyTimeTv));
			assertEquals("华东机械制造有限公司", text(step1, R.id.nameEdit));
			((EditText) step1.findViewById(R.id.linkManEdit)).setText(contact);
			step1.findViewById(R.id.btnNextStep).performClick();
			assertTrue(shadowOf(step1).getNextStartedActivity().getBooleanExtra("isEdite", false));
		}
		// Every pass saved the same briefing; no second row appeared.
		assertEquals(1, rows(Briefing.class, "select * from Briefing").size());
		Briefing b = load(saved.getBriefingId());
		assertEquals("2026-12-01 15:30", MINUTE.format(b.getSurveyTime()));
		assertEquals("王经理", b.getInsurerName());
		// One local message per distinct contact: 陈明 once despite two passes, and 王经理.
		assertEquals(2, rows(LocalMessage.class, "select * from Local_Message where type='3'").size());
	}

	@Test
	public void timePickerStartsNowKeepsTheDayInTheMonthAndWritesDateAndTime() throws Exception {
		CreatSimReportAcitivty step1 = open(CreatSimReportAcitivty.class, "projectId", PROJECT);
		Dialog picker = pickTime(step1);
		// The year wheel starts at the current year.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), ((NumberPicker) picker.findViewById(R.id.yearpicker)).getValue());
		picker.findViewById(R.id.btClose).performClick();
		// Sets 31 January 2000 to test month lengths.
		picker = pickTime(step1, "2000", "01", "31");
		NumberPicker day = (NumberPicker) picker.findViewById(R.id.daypicker);
		// Turning to February of 2000 cuts the days to 29, since 2000 is a leap year, and moves
		// day 31 down to 29.
		turn(picker, 1, "02");
		assertEquals(29, day.getMaxValue());
		assertEquals(29, day.getValue());
		// 2100 is divisible by 100 but not by 400, so it is not a leap year: February has 28 days
		// and the day falls to 28.
		turn(picker, 0, "2100");
		assertEquals(28, day.getMaxValue());
		// Labels are indexed from zero while days start at 1, so day 28 is at index 27.
		assertEquals("28日", day.getDisplayedValues()[day.getValue() - 1]);
		picker.findViewById(R.id.btClose).performClick();
		// Closing the dialog leaves the survey time empty.
		assertEquals("", text(step1, R.id.surveyTimeTv));

		pickTime(step1, "1999", "07", "04", "08", "05").findViewById(R.id.btSure).performClick();
		// Single-digit month, day, hour and minute are shown with a leading zero.
		assertEquals("1999-07-04  08:05", text(step1, R.id.surveyTimeTv));
	}
}
