/*
 * Small static string helpers: a blank check that treats null and whitespace-only text as empty,
 * random UUID text with or without hyphens, and null-to-empty conversion through toString.
 */
package com.daldalia.klinsurance.tools;

import java.util.UUID;

public class HaiTaoCommonStrTools {

	public static boolean isNotEmpty(String str) {
		return str != null && str.trim().length() > 0;
	}

	/**
	 * 生成主键，withLine 为 true 时保留连字符
	 */
	public static String createUUID(boolean withLine) {
		String uuid = UUID.randomUUID().toString();
		return withLine ? uuid : uuid.replace("-", "");
	}

	public static String getFormatStr(Object obj) {
		return obj == null ? "" : obj.toString();
	}
}
