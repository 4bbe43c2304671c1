/*
 * Holds one row of the report list: title, summary, number, creation time, id, check flag and file
 * reference. All are set by the constructor and exposed through getters and setters. isChecked is
 * a Boolean object, so it can be null.
 */
package com.daldalia.klinsurance.activity.report.fragment;

import java.util.Date;

public class ReportInfo {
	private String reportTitle;// 报告标题（简报标题）
	private String reportDetile;// 报告概要
	/**
	 * For reports, ReporFragment stores the formatted creation time here instead of a number.
	 */
	private String reportNo;// 简报号
	private Date createTime;// 创建时间
	private String reportId;// 报告Id
	private Boolean isChecked;

	/**
	 * Filled from the briefing or report file field when ReporFragment builds the row.
	 */
	private String reportFile;

	public String getReportFile() {
		return reportFile;
	}

	public void setReportFile(String reportFile) {
		this.reportFile = reportFile;
	}

	public Boolean getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(Boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getReportTitle() {
		return reportTitle;
	}

	public void setReportTitle(String reportTitle) {
		this.reportTitle = reportTitle;
	}

	public String getReportDetile() {
		return reportDetile;
	}

	public void setReportDetile(String reportDetile) {
		this.reportDetile = reportDetile;
	}

	public String getReportNo() {
		return reportNo;
	}

	public void setReportNo(String reportNo) {
		this.reportNo = reportNo;
	}

	public Date getCreateTime() {
		return createTime;
	}

	/**
	 * The argument order differs from the field order: id, number, title, detail, time, checked,
	 * file.
	 */
	public  ReportInfo(String reportId, String reportNo, String reportTitle,
			String reportDetile, Date createTime, Boolean isChecked,
			String reportFile) {
		this.reportTitle = reportTitle;
		this.reportDetile = reportDetile;
		this.reportNo = reportNo;
		this.createTime = createTime;
		this.reportId = reportId;
		this.isChecked = isChecked;
		this.reportFile = reportFile;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	
	
	
}
