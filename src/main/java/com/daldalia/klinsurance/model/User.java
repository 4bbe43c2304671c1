/*
 * Holds one user account: an id, a login name, the login password text, a session token, a display
 * name, a phone number, a pinyin spelling of the name used for sorting, and a sync flag.
 */
package com.daldalia.klinsurance.model;

public class User {
	private String userId;// 主键
	private String loginName;// 登录名
	private String loginPwd;// 登录密码(base64)
	private String userToken;// 登录令牌
	private String name;// 姓名
	private String tel;// 电话
	private String namePinyin;// 姓名拼音，排序用
	private boolean isSynced;
	/**
	 * The literal name of the id field, "userId"; getters and setters treat it like any other
	 * field.
	 */
	private String primaryKey = "userId";

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getLoginPwd() {
		return loginPwd;
	}

	/**
	 * Stores the text exactly as passed. No encoding or decoding happens here, so callers must
	 * supply it already in its stored form.
	 */
	public void setLoginPwd(String loginPwd) {
		this.loginPwd = loginPwd;
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getNamePinyin() {
		return namePinyin;
	}

	public void setNamePinyin(String namePinyin) {
		this.namePinyin = namePinyin;
	}

	public boolean isSynced() {
		return isSynced;
	}

	public void setSynced(boolean isSynced) {
		this.isSynced = isSynced;
	}

	public String getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}
}
