/*
 * Links one report to one briefing by their ids, with its own id, a creation time and a sync flag.
 * Values are stored as given, and nothing here checks that the ids exist.
 */
package com.daldalia.klinsurance.model;

import java.util.Date;

public class ReportBriefing {
	private String reportBriefingId;// 主键
	private String reportId;// 报告id
	private String briefingId;// 简报id
	private Date createTime;
	private boolean isSynced;
	/**
	 * Names the id field ("reportBriefingId"), not an id value.
	 */
	private String primaryKey = "reportBriefingId";

	public String getReportBriefingId() {
		return reportBriefingId;
	}

	public void setReportBriefingId(String reportBriefingId) {
		this.reportBriefingId = reportBriefingId;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public String getBriefingId() {
		return briefingId;
	}

	public void setBriefingId(String briefingId) {
		this.briefingId = briefingId;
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
