package com.daldalia.klinsurance.model;

public class Customer {
	private String customerId;// 主键
	private String name;// 客户名称
	private String linkMan;// 联系人
	private String linkPhone;// 联系电话
	private String linkManPinyin;// 联系人拼音，排序用
	private boolean isSynced;
	private String primaryKey = "customerId";

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLinkMan() {
		return linkMan;
	}

	public void setLinkMan(String linkMan) {
		this.linkMan = linkMan;
	}

	public String getLinkPhone() {
		return linkPhone;
	}

	public void setLinkPhone(String linkPhone) {
		this.linkPhone = linkPhone;
	}

	public String getLinkManPinyin() {
		return linkManPinyin;
	}

	public void setLinkManPinyin(String linkManPinyin) {
		this.linkManPinyin = linkManPinyin;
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
