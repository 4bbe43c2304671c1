/*
 * Holds one case record as plain mutable fields: identifiers, the accident's time, site and cause,
 * the insurance type, the insured party and the insurance term, plus a sync flag. Each getter
 * returns the field as stored and each setter assigns it without any checks, so null or empty
 * values pass straight through.
 */
package com.daldalia.klinsurance.model;

import java.util.Date;

public class Project {
	private String projectId;// 主键
	private String projectName;// 案件名称
	private Date accidentTime;// 出险时间
	private String accidentSite;// 出险地点
	private String accidentCause;// 出险原因
	private String insureName;// 险种
	private String insurerId;// 被保险人id
	private String insurerName;// 被保险人
	private String insureDeadline;// 保险期限
	/**
	 * Starts false for a new instance; nothing in this class changes it except setSynced.
	 */
	private boolean isSynced;
	/**
	 * Holds the name of the id field, the literal text "projectId", not an id value; it is an
	 * ordinary settable field, so a caller can change it.
	 */
	private String primaryKey = "projectId";

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public Date getAccidentTime() {
		return accidentTime;
	}

	public void setAccidentTime(Date accidentTime) {
		this.accidentTime = accidentTime;
	}

	public String getAccidentSite() {
		return accidentSite;
	}

	public void setAccidentSite(String accidentSite) {
		this.accidentSite = accidentSite;
	}

	public String getAccidentCause() {
		return accidentCause;
	}

	public void setAccidentCause(String accidentCause) {
		this.accidentCause = accidentCause;
	}

	public String getInsureName() {
		return insureName;
	}

	public void setInsureName(String insureName) {
		this.insureName = insureName;
	}

	public String getInsurerId() {
		return insurerId;
	}

	public void setInsurerId(String insurerId) {
		this.insurerId = insurerId;
	}

	public String getInsurerName() {
		return insurerName;
	}

	public void setInsurerName(String insurerName) {
		this.insurerName = insurerName;
	}

	public String getInsureDeadline() {
		return insureDeadline;
	}

	public void setInsureDeadline(String insureDeadline) {
		this.insureDeadline = insureDeadline;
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
