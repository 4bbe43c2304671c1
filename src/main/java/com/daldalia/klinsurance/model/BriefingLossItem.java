package com.daldalia.klinsurance.model;

import java.util.Date;

public class BriefingLossItem {
	private String briefingLossItemId;// 主键
	private String briefingLossId;
	private String lossItemId;// 损失项id
	private String lossId;// 损失地点id
	private Date createTime;
	private boolean isSynced;
	private String primaryKey = "briefingLossItemId";

	public String getBriefingLossItemId() {
		return briefingLossItemId;
	}

	public void setBriefingLossItemId(String briefingLossItemId) {
		this.briefingLossItemId = briefingLossItemId;
	}

	public String getBriefingLossId() {
		return briefingLossId;
	}

	public void setBriefingLossId(String briefingLossId) {
		this.briefingLossId = briefingLossId;
	}

	public String getLossItemId() {
		return lossItemId;
	}

	public void setLossItemId(String lossItemId) {
		this.lossItemId = lossItemId;
	}

	public String getLossId() {
		return lossId;
	}

	public void setLossId(String lossId) {
		this.lossId = lossId;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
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
