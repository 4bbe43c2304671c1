/*
 * Holds one sync log entry: an id, the synced content as HTML text, a creation time, an outcome
 * and a sync flag, each with a plain getter and setter.
 */
package com.daldalia.klinsurance.model;

import java.util.Date;

public class ProjectSyncLog {
	private String projectSyncLogId;// 主键
	private String content;// 同步内容(html)
	private Date createTime;// 同步时间
	/**
	 * A boxed Boolean, so the outcome has three states: true, false, or null when never set.
	 * Unboxing a null into a boolean throws NullPointerException.
	 */
	private Boolean isSuccess;
	private boolean isSynced;
	private String primaryKey = "projectSyncLogId";

	public String getProjectSyncLogId() {
		return projectSyncLogId;
	}

	public void setProjectSyncLogId(String projectSyncLogId) {
		this.projectSyncLogId = projectSyncLogId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Boolean getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(Boolean isSuccess) {
		this.isSuccess = isSuccess;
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
