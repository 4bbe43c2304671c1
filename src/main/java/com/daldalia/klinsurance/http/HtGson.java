package com.daldalia.klinsurance.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

/**
 * 全局共用的 Gson，日期格式与服务端一致
 */
public class HtGson {
	private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
			.setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER).create();

	public static Gson getGson() {
		return gson;
	}

	public static String toJson(Object src, TypeToken<?> type) {
		return gson.toJson(src, type.getType());
	}

	public static <T> T fromJson(String json, TypeToken<T> type) {
		return gson.fromJson(json, type.getType());
	}
}
