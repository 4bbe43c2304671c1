/*
 * Stores one survey record of a case as a mutable bean: identifiers for the case and the agent,
 * paths to the record and generated spreadsheet files, and up to four customer signature slots.
 * Each signature slot is a path and a time set separately, so a path can be present without its
 * time or the reverse, and nothing here keeps them in step. Fields have plain getters and setters
 * with no validation, and the sync flag and key name follow the same pattern as the other model
 * beans.
 */
package com.daldalia.klinsurance.model;

import java.util.Date;

public class SurveyRecord {

	private String surveyRecordId;// 主键
	private String surveyRecordNo;// 查勘记录编号
	private String projectId;// 案件id
	private String userId;// 代理人id
	private String surveyRecordFile;// 调查记录
	private String surveyExcelFile;// 查勘结果，生成的excel文件
	private String customerSignPath;// 客户签名图路径
	/**
	 * Date is mutable and the getter returns this same object, so a caller changing it changes the
	 * stored time.
	 */
	private Date customerSignTime;// 客户签名时间
	/**
	 * Slots 2 to 4 repeat the first slot's path and time pair; a record with fewer signers leaves
	 * the later slots null.
	 */
	private String customerSignPath2;// 2客户签名图路径
	private Date customerSignTime2;// 2客户签名时间
	private String customerSignPath3;// 3客户签名图路径
	private Date customerSignTime3;// 3客户签名时间
	private String customerSignPath4;// 4客户签名图路径
	private Date customerSignTime4;// 4客户签名时间
	private String remark;
	/**
	 * Nothing here fills it when the object is built, so it stays null until setCreateTime is
	 * called.
	 */
	private Date createTime;
	/**
	 * Defaults to false; JavaBeans sees it as the property synced through isSynced and setSynced.
	 */
	private boolean isSynced;

    /**
     * Holds the id field name as text; setPrimaryKey replaces it for this instance only.
     */
    private String primaryKey = "surveyRecordId";
	
	public String getSurveyRecordId() {
		return surveyRecordId;
	}

	public void setSurveyRecordId(String surveyRecordId) {
		this.surveyRecordId = surveyRecordId;
	}

	public String getSurveyRecordNo() {
		return surveyRecordNo;
	}

	public void setSurveyRecordNo(String surveyRecordNo) {
		this.surveyRecordNo = surveyRecordNo;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSurveyRecordFile() {
		return surveyRecordFile;
	}

	public void setSurveyRecordFile(String surveyRecordFile) {
		this.surveyRecordFile = surveyRecordFile;
	}

	public String getSurveyExcelFile() {
		return surveyExcelFile;
	}

	public void setSurveyExcelFile(String surveyExcelFile) {
		this.surveyExcelFile = surveyExcelFile;
	}

	public String getCustomerSignPath() {
		return customerSignPath;
	}

	public void setCustomerSignPath(String customerSignPath) {
		this.customerSignPath = customerSignPath;
	}

	public Date getCustomerSignTime() {
		return customerSignTime;
	}

	public void setCustomerSignTime(Date customerSignTime) {
		this.customerSignTime = customerSignTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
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

	public String getCustomerSignPath2() {
		return customerSignPath2;
	}

	public void setCustomerSignPath2(String customerSignPath2) {
		this.customerSignPath2 = customerSignPath2;
	}

	public Date getCustomerSignTime2() {
		return customerSignTime2;
	}

	public void setCustomerSignTime2(Date customerSignTime2) {
		this.customerSignTime2 = customerSignTime2;
	}

	public String getCustomerSignPath3() {
		return customerSignPath3;
	}

	public void setCustomerSignPath3(String customerSignPath3) {
		this.customerSignPath3 = customerSignPath3;
	}

	public Date getCustomerSignTime3() {
		return customerSignTime3;
	}

	public void setCustomerSignTime3(Date customerSignTime3) {
		this.customerSignTime3 = customerSignTime3;
	}

	public String getCustomerSignPath4() {
		return customerSignPath4;
	}

	public void setCustomerSignPath4(String customerSignPath4) {
		this.customerSignPath4 = customerSignPath4;
	}

	public Date getCustomerSignTime4() {
		return customerSignTime4;
	}

	public void setCustomerSignTime4(Date customerSignTime4) {
		this.customerSignTime4 = customerSignTime4;
	}

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }
}
