/*
 * Turns a JSON response text into a typed result holder: a success flag, then either one converted
 * value, a converted list with optional paging figures, or an error message. toBean reads success
 * first, because that flag decides whether data is converted to the target class or kept as an
 * error string. The paging fields stay 0 unless the response carries a page block. userData stays
 * null unless a caller uses its setter.
 */
package com.daldalia.klinsurance.http;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class DataBean<T> {
	/**
	 * Starts false, so a response with no success key is handled as a failure and its data ends up
	 * in errorMsg.
	 */
	private boolean success = false;
	private T data;
	private List<T> dataList;
	private String userData;
	/**
	 * Declared as Object, but toBean only ever stores a String here.
	 */
	private Object errorMsg;
	private int totalCount; // (integer, optional): 所有的行数
	private int totalPages; // (integer, optional): 所有的页数
	private int page; // (integer, optional): 当前页
	private int limit; // (integer, optional),每页多少条
	private int nextPage; // (integer, optional): 下一页 ,
	private boolean isLastPage; // (boolean, optional): 是否最后一页

	public static <T> DataBean<T> toBean(String json, Class<T> clazz) {
		Gson gson = HtGson.getGson();
		DataBean<T> bean = new DataBean<T>();
		// json must be JSON object text; reading it as a tree lets each key be checked before any
		// conversion.
		JsonObject jsonObject = gson.fromJson(json, JsonObject.class);
		if (jsonObject.has("success"))
			bean.setSuccess(jsonObject.get("success").getAsBoolean());
		// has() alone decides here: a JSON null data value is a JsonNull, not Java null, so it
		// passes; on success no branch below matches and nothing is set, while on failure errorMsg
		// becomes null.
		if ((jsonObject.has("data")) && (jsonObject.get("data") != null)) {
			JsonParser parser = new JsonParser();
			JsonElement el = parser.parse(jsonObject.get("data").toString());
			if (bean.isSuccess()) {
				// A primitive also goes through clazz; for example, "data": 42 with Integer.class
				// gives data = 42.
				if ((el.isJsonObject()) || (el.isJsonPrimitive())) {
					T e = gson.fromJson(jsonObject.get("data").toString(), clazz);
					bean.setData(e);
				}
				else if (el.isJsonArray()) {
					List<T> list = new ArrayList<T>();
					JsonArray ay = el.getAsJsonArray();
					for (JsonElement obj : ay) {
						T entity = gson.fromJson(obj, clazz);
						list.add(entity);
					}
					bean.setDataList(list);
					// Paging is read only for array data, and each of the six keys must be present
					// in the page object; the values are copied as sent, with nothing derived
					// here.
					if (jsonObject.get("page") != null) {
						JsonObject page = jsonObject.get("page").getAsJsonObject();
						bean.setTotalCount(page.get("totalCount").getAsInt());
						bean.setTotalPages(page.get("totalPages").getAsInt());
						bean.setPage(page.get("page").getAsInt());
						bean.setLimit(page.get("limit").getAsInt());
						bean.setNextPage(page.get("nextPage").getAsInt());
						bean.setIsLastPage(page.get("isLastPage").getAsBoolean());
					}
				}
			}
			else {
				// Failure data is read as a string; for example, "data": "bad token" stores bad
				// token without the quotes.
				bean.setErrorMsg(gson.fromJson(jsonObject.get("data").toString(), String.class));
			}
		}
		return bean;
	}

	public boolean isSuccess() {
		return this.success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public T getData() {
		return this.data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public List<T> getDataList() {
		return this.dataList;
	}

	public void setDataList(List<T> dataList) {
		this.dataList = dataList;
	}

	public String getUserData() {
		return this.userData;
	}

	public void setUserData(String userData) {
		this.userData = userData;
	}

	public Object getErrorMsg() {
		return this.errorMsg;
	}

	public void setErrorMsg(Object errorMsg) {
		this.errorMsg = errorMsg;
	}

	public int getTotalCount() {
		return this.totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getTotalPages() {
		return this.totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	public int getPage() {
		return this.page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getLimit() {
		return this.limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getNextPage() {
		return this.nextPage;
	}

	public void setNextPage(int nextPage) {
		this.nextPage = nextPage;
	}

	public boolean isLastPage() {
		return this.isLastPage;
	}

	public void setIsLastPage(boolean isLastPage) {
		this.isLastPage = isLastPage;
	}
}
