/*
 * Static date helpers that parse strings into Date or Timestamp values, format them with
 * SimpleDateFormat patterns, shift and compare days, and build Chinese relative-time labels.
 * Parsing methods fall back to the current time on bad input, and formatting methods fall back to
 * an empty string. Most of them print or swallow the exception instead of throwing it. The label
 * methods chain isTheSameDate, compareDateTwo on Timestamp.toString() and getHHMM, each measured
 * against a fresh current time. Every method builds its own formatter, so calls share no state;
 * formatters use the default time zone, and the default locale except where Locale.ENGLISH is
 * passed.
 */
package com.daldalia.klinsurance.tools;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class HaiTaoCommonDateTools {

	/**
	 * The quoted CST is literal text, matched or printed as is rather than read as a zone, while
	 * the month and weekday fields give locale-dependent names.
	 */
	public static final String dateFormat = "yyyy MMM dd HH:mm:ss EEE 'CST'";
	public static final String nomarlDateFormat = "yyyy-MM-dd HH:mm:ss";
	
	
	/**
	 * Tries the numeric pattern on the trimmed text first; any failure there, a null argument
	 * included, falls through to the default-locale medium date parser on the untrimmed text, and
	 * if that parse throws ParseException the current time set at the start is returned.
	 */
	public static Date convertToDate(String dateStr){
		Date date = new Date();
		try{
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			date = simpleDateFormat.parse(dateStr.trim());
		}catch(Exception exception){
			try {
				date = DateFormat.getDateInstance().parse(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return date;
	}
	
	
	
	/**
	 * Timestamp.valueOf needs the JDBC escape layout yyyy-[m]m-[d]d hh:mm:ss[.f...]; null, empty
	 * or malformed input all give the current time.
	 */
	public static Timestamp getTimestamp(String dateString) {
		Timestamp time = new Timestamp(System.currentTimeMillis());
		try {
			if (dateString != null && !dateString.equalsIgnoreCase(""))
				time = Timestamp.valueOf(dateString);
			else
				time = getCurrentTimestampDate();
		} catch (Exception e) {

			time = getCurrentTimestampDate();
			e.printStackTrace();
		}

		return time;
	}
	
	/**
	 * Same numeric pattern as convertToDate but with Locale.ENGLISH and no trimming; when parsing
	 * fails, null included, the current time computed before the try is returned.
	 */
	public static Timestamp getTimestamp2(String dateString) {
		Timestamp time = getCurrentTimestampDate();
		try{
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
		Date date = formatter.parse(dateString);
		time = new Timestamp(date.getTime());
		}catch(Exception e){
			e.printStackTrace();
		}
		return time;
		
	}

	/**
	 * Parses with a caller-supplied pattern; null or empty text, an invalid pattern or unparsable
	 * text all give the current time.
	 */
	public static Timestamp getTimestamp(String dateString, String formart) {
		Timestamp time;
		try {
			if (dateString != null && !dateString.equalsIgnoreCase("")) {
				DateFormat formatter = new SimpleDateFormat(formart);
				Date date = formatter.parse(dateString);
				time = new Timestamp(date.getTime());
			}else{
				time = getCurrentTimestampDate();
			}
		} catch (Exception e) {
			time = getCurrentTimestampDate();
			e.printStackTrace();
		}
		return time;
	}
	
	
	public static Timestamp getCurrentTimestampDate() {
		java.util.Date today = new java.util.Date();  
		long longTime = today.getTime();  
		return new Timestamp(longTime);
	}
	
	
	/**
	 * Unlike the other parsers this returns null for a null argument; any other object is parsed
	 * through its toString(), and the current time assigned before parsing stands if that fails.
	 */
	public static  Timestamp getTimestampFromInputDate(Object object){
		Timestamp time = null;
		if (object != null) {
			time = getCurrentTimestampDate();
			try {
				DateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
				Date date = formatter.parse(object.toString());
				time = new Timestamp(date.getTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return time;
	}
	
	/**
	 * Parses with the default-locale medium date style, not with the given pattern, which only
	 * shapes the output through getFormatDate; a parse failure returns an empty string.
	 */
	public static String convertDate(String dateStr,String formart){
		 String date = "";
		 try{
			 Date date1 = DateFormat.getDateInstance().parse(dateStr);
			 date = getFormatDate(formart,date1);
		 }catch(Exception exception){
			 exception.printStackTrace();
		 }
		return date;
	}
	
	
	
	
	/**
	 * Formats a copy of d; a null date or an invalid pattern is swallowed and gives an empty
	 * string.
	 */
	public static String getFormatDate(String format,Date d){
		 String today = "";
		 try{
		  SimpleDateFormat sdf=new SimpleDateFormat(format);
		  Date now=new Date(d.getTime());
		  today=sdf.format(now);
		  
		 }catch(Exception e){}
		 return today;
	}
	
	
	
	/**
	 * This overload is picked at compile time whenever the argument is typed Timestamp, as in the
	 * label methods below; format must be non-null because it is compared before the try.
	 */
	public static String getFormatDate(String format,Timestamp d){
		 String today = "";
		 if(format.equals("")){
			 format = "yyyy-MM-dd";
		 }
		 try{
		  SimpleDateFormat sdf=new SimpleDateFormat(format);
		  today=sdf.format(d);
		  
		 }catch(Exception e){}
		 return today;
	}
	
	/**
	 * Calendar.add carries across month and year ends, and negative days move backwards; an
	 * invalid pattern gives an empty string.
	 */
	public static String getAfterDate(String format,int days){
		 String newDate = "";
		 Calendar cal = Calendar.getInstance();  
		 try{
			 SimpleDateFormat  sdf=new SimpleDateFormat(format);
			 //在当前日期上加上指定天数
			 cal.add(Calendar.DATE, days);
			 newDate=sdf.format(cal.getTime());
		 }catch(Exception e){}
		 return newDate;
	}
	
	public static String getCurrentDate(String format){
		 String today = "";
		 try{
		  SimpleDateFormat sdf=new SimpleDateFormat(format);
		  Date now=new Date();
		  today=sdf.format(now);
		  
		 }catch(Exception e){}
		 return today;
	}
	

	
	
	
	/**
	 * 
	 * @param fDate 起始时间
	 * @param tDate 结束时间
	 * @param format 时间格式
	 * @return int 0为异常状态 1开始时间小于结束时间 2开始时间等于结束时间 3开始时间大于结束时间
	 */
	public static int compareDate(String fDate,String tDate,String format){
		// Stays 0 only when a parse throws, since the three branches below cover every ordering.
		int i =0;
		DateFormat df = new SimpleDateFormat(format);
        try{
           // DateFormat.parse reads from the start and ignores trailing text, so a date-only
           // pattern also accepts full timestamp strings.
           Date dt1 = df.parse(fDate);
           Date dt2 = df.parse(tDate);
           if (dt1.getTime() > dt2.getTime()) {
              i = 3;
           } else if (dt1.getTime() < dt2.getTime()) {
        	  i = 1;
           }else if(dt1.getTime() == dt2.getTime()){
        	  i = 2;
           }
        }catch (Exception exception){
        	exception.printStackTrace();
        }
       return i;
	}
	
	
	/**
	 * 
	 * @param fDate 起始时间
	 * @param tDate 结束时间
	 * @param format 时间格式
	 * @return 相差的天数，异常时为0
	 */
	public static long compareDateTwo(String fDate,String tDate,String format){
		long l = 0;
		DateFormat df = new SimpleDateFormat(format);
        try{
           Date dt1 = df.parse(fDate);
           Date dt2 = df.parse(tDate);
           // Truncating division of the millisecond gap by 86,400,000, taken as fDate minus tDate:
           // a 36-hour gap gives 1, and minus 36 hours gives -1; with a date-only pattern both
           // values sit at midnight, so whole calendar days are counted.
           l = ( dt1.getTime() - dt2.getTime() )/(3600 * 24 * 1000);
        }catch (Exception exception){
        	exception.printStackTrace();
        }
       return l;
	}
	
	
	/**
	 * Parses and prints with the same pattern; the deprecated setDate normalizes overflow, so day
	 * 31 plus 1 rolls into the next month, and any failure returns an empty string.
	 */
	public static String dayAdd(String formart,String dateStr ,int dayAdd){
		String today="";
		try
		{
			SimpleDateFormat sdf=new SimpleDateFormat(formart);
			Date dt1 = sdf.parse(dateStr);
			dt1.setDate(dt1.getDate() + dayAdd);
			today  = sdf.format(dt1);
		}
		catch(Exception e)
		{
		}
		
		return today;
	}
	
	
	public static String convertDateToText(Timestamp date) {
		String mothText = "";
		try {
			// A positive gap means date lies in the past; any exception, such as a null date,
			// leaves the empty string.
			long time = getCurrentTimestampDate().getTime() - date.getTime();
			// 相比的是同一天，显示时间
			if (isTheSameDate(getCurrentTimestampDate(), date)) {
				// Same-day times within 300,000 ms (five minutes) get a minutes-ago label, and
				// those under 60,000 ms the just-now label; later same-day times use getHHMM.
				if (time < 300000L) {
					if (time < 60000L) {
						mothText = "刚刚";
					} else {
						// Minutes round up: 150,000 ms gives 3, while exactly 120,000 ms gives 2.
						if (time % 60000L == 0) {
							mothText = (time / 60000L) + "分钟前";
						} else {
							mothText = (1 + (time / 60000L)) + "分钟前";
						}
					}
				} else {
					mothText = getHHMM(date);
				}

			} else {
				// 按日历天数判断昨天、前天，而不是按相隔的毫秒数
				long days = compareDateTwo(getCurrentTimestampDate().toString(), date.toString(), "yyyy-MM-dd");
				// Both toString() values begin with yyyy-MM-dd, so only the date part is compared:
				// 1 day gets the yesterday prefix, 2 the day-before prefix, 3 or more a full
				// yyyy-MM-dd HH:mm stamp.
				if (days < 3) {
					if (days < 2) {
						mothText = "昨天" + getHHMM(date);
					} else {
						mothText = "前天" + getHHMM(date);
					}
				} else {
					mothText = getFormatDate("yyyy-MM-dd HH:mm", date);
				}
			}

		} catch (Exception e) {

		}

		return mothText;
	}

	/**
	 * 转换时间 只显示3天内
	 * 
	 * @param date
	 * @return
	 */
	public static String convertDateToText2(Timestamp date) {
		// Same branching as convertDateToText, except that a same-day time always shows getHHMM
		// and never a minutes-ago label.
		String mothText = "";
		try {
			// 相比的是同一天，显示时间
			if (isTheSameDate(getCurrentTimestampDate(), date)) {
				mothText = getHHMM(date);
			} else {
				long days = compareDateTwo(getCurrentTimestampDate().toString(), date.toString(), "yyyy-MM-dd");
				if (days < 3) {
					if (days < 2) {
						mothText = "昨天" + getHHMM(date);
					} else {
						mothText = "前天" + getHHMM(date);
					}
				} else {
					mothText = getFormatDate("yyyy-MM-dd HH:mm", date);
				}
			}

		} catch (Exception e) {

		}

		return mothText;
	}

	/**
	 * 转换时间
	 * 
	 * @param date
	 * @return
	 */
	public static String convertDateToText3(Timestamp date) {
		// Like convertDateToText2 but prints bare HH:mm everywhere, with no period-of-day prefix.
		String mothText = "";
		try {
			// 相比的是同一天，显示时间
			if (isTheSameDate(getCurrentTimestampDate(), date)) {
				mothText = getFormatDate("HH:mm", date);
			} else {
				long days = compareDateTwo(getCurrentTimestampDate().toString(), date.toString(), "yyyy-MM-dd");
				if (days < 3) {
					if (days < 2) {
						mothText = "昨天" + getFormatDate("HH:mm", date);
					} else {
						mothText = "前天" + getFormatDate("HH:mm", date);
					}
				} else {
					mothText = getFormatDate("yyyy-MM-dd HH:mm", date);
				}
			}

		} catch (Exception e) {

		}

		return mothText;
	}
	
	
	/**
	 * 转换时间
	 * 
	 * @param date
	 * @return
	 */
	public static String getHHMM(Timestamp date) {
		// getHours reads the default time zone; hours 8-11, 12, 13-17, 18-23 and 0-5 get their own
		// prefixes, which leaves 6 and 7 for the final else.
		int h = date.getHours();
		if (h >= 8 && h < 12) {
			return "上午" + getFormatDate("HH:mm", date);
		} else if (h >= 12 && h < 13) {
			return "中午" + getFormatDate("HH:mm", date);
		} else if (h >= 13 && h < 18) {
			return "下午" + getFormatDate("HH:mm", date);
		} else if (h >= 18 && h < 24) {
			return "晚上" + getFormatDate("HH:mm", date);
		} else if (h >= 0 && h < 6) {
			return "凌晨" + getFormatDate("HH:mm", date);
		} else {
			return "早上" + getFormatDate("HH:mm", date);
		}
	}

	public static boolean isTheSameDate(Timestamp time1, Timestamp time2) {
		// Compares year, month and day of month in the default calendar; two nulls count as the
		// same date, but one null does not.
		if (time1 != null && time2 != null) {
			Calendar c1 = Calendar.getInstance();
			c1.setTime(time1);
			int y1 = c1.get(Calendar.YEAR);
			int m1 = c1.get(Calendar.MONTH);
			int d1 = c1.get(Calendar.DATE);

			Calendar c2 = Calendar.getInstance();
			c2.setTime(time2);
			int y2 = c2.get(Calendar.YEAR);
			int m2 = c2.get(Calendar.MONTH);
			int d2 = c2.get(Calendar.DATE);
			if (y1 == y2 && m1 == m2 && d1 == d2) {
				return true;
			}
		} else if (time1 == null && time2 == null) {
			return true;
		}
		return false;
	}

	/**
	 * 获取天数
	 * 
	 * @param date
	 * @return
	 */
	public static long getDayCount(Timestamp date) {
		long day = 0;
		try {
			// Elapsed days round up: 90,000,000 ms (25 h) gives 2, exactly 86,400,000 gives 1, and
			// zero gives 0; a null date leaves 0.
			long time = getCurrentTimestampDate().getTime() - date.getTime();
			if (time % 86400000L == 0) {
				day = (time / 86400000L);
			} else {
				day = (time / 86400000L) + 1;
			}

		} catch (Exception e) {

		}
		return day;
	}

	/**
	 * 获取天
	 * 
	 * @param date
	 * @return
	 */
	public static String getDay(Timestamp date) {
		String mothText = "";
		try {
			// Below 1 gives the today label, 1 yesterday, 2 the day before, and anything else the
			// two-digit day of month; a future date gives a negative count and so the today label.
			long days = compareDateTwo(getCurrentTimestampDate().toString(), date.toString(), "yyyy-MM-dd");
			if (days < 3) {
				if (days < 2) {
					if (days < 1) {
						mothText = "今天";
					} else {
						mothText = "昨天";
					}
				} else {
					mothText = "前天";
				}
			} else {
				mothText = getFormatDate("dd", date);
			}

		} catch (Exception e) {

		}
		return mothText;
	}
	
	public static String getMonth(Timestamp date) {
		String mothText = "";
		try {
			// Non-ASCII characters in a SimpleDateFormat pattern are copied literally, so the
			// suffix follows the number.
			mothText = getFormatDate("MM月", date);
		} catch (Exception e) {

		}
		return mothText;
	}
	
	public static String getYear(Timestamp date) {
		String mothText = "";
		try {
			mothText = getFormatDate("yyyy年", date);
		} catch (Exception e) {

		}
		return mothText;
	}

	public static String getYMDTime(Timestamp date) {
		String mothText = "";
		try {
			mothText = getFormatDate("yyyy年MM月dd日", date);
		} catch (Exception e) {

		}
		return mothText;
	}

	/**
	 * 获取星期和农历时间
	 * 
	 * @param date
	 * @return
	 */
	public static String getWeekAndChineseTime(String date){
		// Both calendars start at the current time and keep it if anything in the try fails, so
		// bad input yields today's weekday and lunar text.
		GregorianCalendar calendar = new GregorianCalendar();
		// HaiTaoLunarTime.getTimestamp takes the pattern first and the text second, the reverse
		// order of this class's getTimestamp.
		Timestamp day = HaiTaoLunarTime.getTimestamp("yyyy-MM-dd",date);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Calendar c = Calendar.getInstance();
		try {
			// The minute-precision pattern ignores the trailing seconds of Timestamp.toString().
			Date d = dateFormat.parse(day.toString());
			c.setTime(d);

			Date d2 = HaiTaoLunarTime.chineseDateFormat.parse(HaiTaoLunarTime.getFormatDate(
					"yyyy年MM月dd日", day));
			calendar.setTime(d2);

		} catch (Exception e) {

		}
		StringBuffer chineseTime = new StringBuffer();
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives cases 0 to 6.
		switch (c.get(Calendar.DAY_OF_WEEK) - 1) {
		case 0:
			chineseTime.append("周日");
			break;
		case 1:
			chineseTime.append("周一");
			break;
		case 2:
			chineseTime.append("周二");
			break;
		case 3:
			chineseTime.append("周三");
			break;
		case 4:
			chineseTime.append("周四");
			break;
		case 5:
			chineseTime.append("周五");
			break;
		case 6:
			chineseTime.append("周六");
			break;
		}

		HaiTaoLunarTime lunar = new HaiTaoLunarTime(calendar);
		chineseTime.append(" " + lunar.toString());
		return chineseTime.toString();
	}

	/**
	 * 比较两个时间的年月日是否为同一天
	 * 
	 * @param date1
	 * @param date2
	 * @return
	 */
	public static boolean isSameDay(Timestamp date1, Timestamp date2) {
		// Unlike isTheSameDate, a null on either side throws inside the try and returns false.
		boolean isSameDay = false;
		try {

			if (date1.getYear() == date2.getYear()
					&& date1.getMonth() == date2.getMonth()
					&& date1.getDate() == date2.getDate()) {
				isSameDay = true;
			}

		} catch (Exception e) {
		}
		return isSameDay;
	}

	/**
	 * 比较time是不是在同一年
	 * 
	 * @param date
	 * @return
	 */
	public static boolean isSameYear(Timestamp date) {
		boolean isSame = false;
		try {
			// A null date returns false.
			int year = getCurrentTimestampDate().getYear()
					- date.getYear();
			if (Math.abs(year) == 0)
				isSame = true;
		} catch (Exception exception) {

		}
		return isSame;
	}

	/**
	 * 比较time是不是在两天之内
	 * 
	 * @param date
	 * @return
	 */
	public static boolean isSameDay(Timestamp date1) {
		boolean isSameDay = false;
		try {
			long time = getCurrentTimestampDate().getTime() - date1.getTime();
			// 172,800,000 ms is 48 hours, checked in either direction, so a time up to two days
			// ahead also counts.
			if (Math.abs(time) < 172800000L) {
				isSameDay = true;
			}
		} catch (Exception exception) {

		}
		return isSameDay;
	}
	
	/*
	 * 
	 * date 格式为 yyyyMMdd
	 */
	public static String getWeek(String date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		Calendar c = Calendar.getInstance();
		String week = null;
		try {
			Date d = dateFormat.parse(date);
			c.setTime(d);
		} catch (Exception e) {
		}
		// An unparsable date leaves c at the current time, so today's weekday is named.
		switch (c.get(Calendar.DAY_OF_WEEK) - 1) {
	    case 0:
	      week = "星期日";
	      break;
	    case 1:
	      week = "星期一";
	      break;
	    case 2:
	      week = "星期二";
	      break;
	    case 3:
	      week = "星期三";
	      break;
	    case 4:
	      week = "星期四";
	      break;
	    case 5:
	      week = "星期五";
	      break;
	    case 6:
	      week = "星期六";
	      break;
		}
		return week;
	}

}
