/*
 * Maps the first character of a name to a lowercase initial: ASCII letters directly, Chinese
 * characters by locating their GB2312 position code in a sorted boundary table.
 */
package com.daldalia.klinsurance.activity.report.util;

/**
 * 取姓名首字的拼音首字母（小写）
 */
public class GetFirst {

	/** GB2312 一级汉字按拼音排序，各声母第一个字的区位码，最后一个为一级汉字的结束位置 */
	private static final int[] SEC_POS_VALUE = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
			3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	private static final String[] FIRST_LETTER = { "a", "b", "c", "d", "e", "f", "g", "h", "j", "k", "l", "m", "n",
			"o", "p", "q", "r", "s", "t", "w", "x", "y", "z" };

	/**
	 * 汉字返回拼音首字母，英文字母返回其小写，其它（数字、符号、空串、null）返回 ""
	 */
	public String getSpells(String name) {
		if (name == null || name.length() == 0) {
			return "";
		}
		char c = name.charAt(0);
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return String.valueOf(c).toLowerCase();
		}
		try {
			byte[] bytes = String.valueOf(c).getBytes("GB2312");
			if (bytes.length == 2) {
				// Each byte minus 160 gives a row and a cell, joined as row*100+cell; a code of
				// 1700 lies between 1637 and 1833, index 1, giving "b".
				int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
				for (int i = 0; i < FIRST_LETTER.length; i++) {
					// The table has one more boundary than letters, so i+1 stays in range; codes
					// outside the table fall through to "".
					if (code >= SEC_POS_VALUE[i] && code < SEC_POS_VALUE[i + 1]) {
						return FIRST_LETTER[i];
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}
}
