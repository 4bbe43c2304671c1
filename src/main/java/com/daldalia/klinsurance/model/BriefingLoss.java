package com.daldalia.klinsurance.model;

import java.util.Date;

public class BriefingLoss {
	private String briefingLossId;// 主键
	private String briefingId;// 简报id
	private String lossId;// 损失地点id
	private Date createTime;
	private boolean isSynced;
	private String primaryKey = "briefingLossId";

	public String getBriefingLossId() {
		return briefingLossId;
	}

	public void setBriefingLossId(String briefingLossId) {
		this.briefingLossId = briefingLossId;
	}

	public String getBriefingId() {
		return briefingId;
	}

	public void setBriefingId(String briefingId) {
		this.briefingId = briefingId;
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
