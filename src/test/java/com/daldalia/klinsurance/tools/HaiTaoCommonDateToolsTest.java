package com.daldalia.klinsurance.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.sql.Timestamp;
import java.util.Calendar;

/** Day labels go by calendar days, whatever the time of day it is now. */
public class HaiTaoCommonDateToolsTest {

	/** The last moment (23:59:59.999) of the day so many days before today. */
	private static Timestamp lateOn(int daysAgo) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -daysAgo);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 999);
		return new Timestamp(c.getTimeInMillis());
	}

	@Test
	public void lateOnAnEarlierDayIsLabelledByItsDay() {
		assertEquals("前天晚上23:59", HaiTaoCommonDateTools.convertDateToText(lateOn(2)));
		assertEquals("前天晚上23:59", HaiTaoCommonDateTools.convertDateToText2(lateOn(2)));
		assertEquals("前天23:59", HaiTaoCommonDateTools.convertDateToText3(lateOn(2)));
		assertEquals("昨天", HaiTaoCommonDateTools.getDay(lateOn(1)));
	}
}
