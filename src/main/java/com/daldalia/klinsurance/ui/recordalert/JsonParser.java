/*
 * Joins the first candidate word of every ws entry in one dictation result JSON into a string, and
 * returns an empty string when any field is missing or malformed.
 */
package com.daldalia.klinsurance.ui.recordalert;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 讯飞听写结果解析
 */
public class JsonParser {

	/**
	 * 把一次听写结果 {"sn":1,"ls":true,"ws":[{"cw":[{"w":"今天"}]},...]} 中每个词的首选结果拼接起来，
	 * JSON 有误时返回 ""
	 */
	public static String parseIatResult(String json) {
		StringBuilder ret = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				ret.append(items.getJSONObject(0).getString("w"));
			}
		} catch (Exception e) {
			return "";
		}
		return ret.toString();
	}
}
