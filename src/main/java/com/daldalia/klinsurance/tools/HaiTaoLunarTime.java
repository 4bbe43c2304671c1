/*
 * Converts a Gregorian date to a lunar year, month, day and leap flag by counting days from a
 * fixed base and walking the per-year bit table, then renders the result as Chinese text. The
 * constructor does the whole computation once and toString only reads the resulting fields. The
 * static parse and format helpers do not depend on it.
 */
package com.daldalia.klinsurance.tools;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 农历时间：把公历日期换算成农历年月日（1900-01-31 至 2101 年初）
 */
public class HaiTaoLunarTime {

	public static SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日");

	private static final String[] MONTH_NAMES = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二" };
	private static final String[] DAY_DIGITS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	/**
	 * 1900-2100 年每年的农历数据：低 4 位为闰月月份（0 表示无闰月），第 4-15 位依次为十二月到正月的大小
	 * （1 为大月 30 天，0 为小月 29 天），第 16 位为闰月的大小
	 */
	private static final int[] LUNAR_INFO = {
			0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
			0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x18da3, 0x095b0, 0x14977,
			0x04970, 0x0a4b0, 0x1b0b6, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
			0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
			0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
			0x06ca0, 0x0b550, 0x15355, 0x04db0, 0x025b0, 0x18573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
			0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
			0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
			0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x1ad47, 0x0ab60, 0x09570,
			0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096e5, 0x092e0,
			0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
			0x0a950, 0x0b4a0, 0x0bca4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x05270, 0x0a930,
			0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4f0, 0x05260, 0x0ea65, 0x0d520,
			0x0daa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
			0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
			0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
			0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
			0x092d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
			0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
			0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
			0x0d520 };

	/**
	 * Set only by the constructor: month runs from 1 to 12, and leap marks that month as the leap
	 * month.
	 */
	private int year;
	private int month;
	private int day;
	private boolean leap;

	/**
	 * 按公历日期计算农历
	 */
	public HaiTaoLunarTime(Calendar cal) {
		// Both calendars are UTC and carry only year, month and day. The difference is therefore a
		// whole number of days, and daylight-saving shifts or the input's time of day cannot alter
		// it.
		Calendar base = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		base.clear();
		base.set(1900, 0, 31);
		Calendar date = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		date.clear();
		date.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		int offset = (int) ((date.getTimeInMillis() - base.getTimeInMillis()) / 86400000L);
		year = 1900;
		// Stopping at 2100 keeps year - 1900 within the table.
		while (year < 2100 && offset >= yearDays(year)) {
			offset -= yearDays(year);
			year++;
		}
		int leapMonth = LUNAR_INFO[year - 1900] & 0xf;
		// A leap month follows the regular month with the same number, so its days are checked
		// right after that month. If the offset outlasts month 11, the loop exits with month at
		// 12.
		for (month = 1; month < 12; month++) {
			if (offset < monthDays(year, month)) {
				break;
			}
			offset -= monthDays(year, month);
			if (month == leapMonth) {
				if (offset < leapDays(year)) {
					leap = true;
					break;
				}
				offset -= leapDays(year);
			}
		}
		// The offset is now zero-based within the month. Example: a date equal to the base gives
		// offset 0, which stops at year 1900, month 1, day 1, and toString yields 农历正月初一.
		day = offset + 1;
	}

	private static int leapDays(int y) {
		int info = LUNAR_INFO[y - 1900];
		return (info & 0xf) == 0 ? 0 : ((info & 0x10000) != 0 ? 30 : 29);
	}

	private static int monthDays(int y, int m) {
		// Month m tests bit 0x10000 >> m: month 1 tests 0x8000 and month 12 tests 0x10.
		return (LUNAR_INFO[y - 1900] & (0x10000 >> m)) != 0 ? 30 : 29;
	}

	private static int yearDays(int y) {
		// Starts from 12 months of 29 days (348), adds one day for each of the 12 month bits that
		// is set, then adds the leap month's days.
		int sum = 348;
		for (int i = 0x8000; i > 0x8; i >>= 1) {
			if ((LUNAR_INFO[y - 1900] & i) != 0) {
				sum++;
			}
		}
		return sum + leapDays(y);
	}

	/**
	 * 把字符串按格式转成时间，格式不符时返回 null
	 */
	public static Timestamp getTimestamp(String format, String date) {
		try {
			return new Timestamp(new SimpleDateFormat(format).parse(date).getTime());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Unlike getTimestamp, nothing is caught here, so an invalid pattern throws to the caller.
	 */
	public static String getFormatDate(String format, Timestamp date) {
		return new SimpleDateFormat(format).format(date);
	}

	/**
	 * 例如：农历十一月初八、农历闰二月廿三
	 */
	@Override
	public String toString() {
		String dayText;
		// Days 10, 20 and 30 are handled separately because day % 10 - 1 would be -1 for them.
		// Example: 23 gives 廿 from 23 / 10 = 2 and 三 from index 2.
		if (day == 10) {
			dayText = "初十";
		} else if (day == 20) {
			dayText = "二十";
		} else if (day == 30) {
			dayText = "三十";
		} else {
			dayText = new String[] { "初", "十", "廿" }[day / 10] + DAY_DIGITS[day % 10 - 1];
		}
		return "农历" + (leap ? "闰" : "") + MONTH_NAMES[month - 1] + "月" + dayText;
	}
}
