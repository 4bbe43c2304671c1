package com.daldalia.klinsurance.model;

import java.util.Date;

public class Briefing {
	private String briefingId;// 主键
	private String briefingNo;// 简报编号
	private String projectId;// 案件id
	private String userId;
	private Date createTime;
	private Date surveyTime;// 查勘时间
	private String surveyPlace;// 查勘地点
	private String surveyLat;// 纬度
	private String surveyLng;// 经度
	private String insurer;// 被保险人(客户id)
	private String insurerName;// 联系人
	private String insurerPhone;// 联系电话
	private String surveyor;// 查勘人员
	private String accidentDescription;// 事故经过
	private String lossDescription;// 损失情况
	private String nextWork;// 下一步工作
	private String mainSurveyor;// 主查勘人id
	private String subSurveyor;// 协查人id，逗号分隔
	private String manager;// 负责人id
	private String wordTemplateId;// word模板id
	private String briefingFile;// 服务端生成的文件
	private String remark;
	private boolean isFinish;// 是否完成
	private boolean isSynced;
	private String primaryKey = "briefingId";

	public String getBriefingId() {
		return briefingId;
	}

	public void setBriefingId(String briefingId) {
		this.briefingId = briefingId;
	}

	public String getBriefingNo() {
		return briefingNo;
	}

	public void setBriefingNo(String briefingNo) {
		this.briefingNo = briefingNo;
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

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getSurveyTime() {
		return surveyTime;
	}

	public void setSurveyTime(Date surveyTime) {
		this.surveyTime = surveyTime;
	}

	public String getSurveyPlace() {
		return surveyPlace;
	}

	public void setSurveyPlace(String surveyPlace) {
		this.surveyPlace = surveyPlace;
	}

	public String getSurveyLat() {
		return surveyLat;
	}

	public void setSurveyLat(String surveyLat) {
		this.surveyLat = surveyLat;
	}

	public String getSurveyLng() {
		return surveyLng;
	}

	public void setSurveyLng(String surveyLng) {
		this.surveyLng = surveyLng;
	}

	public String getInsurer() {
		return insurer;
	}

	public void setInsurer(String insurer) {
		this.insurer = insurer;
	}

	public String getInsurerName() {
		return insurerName;
	}

	public void setInsurerName(String insurerName) {
		this.insurerName = insurerName;
	}

	public String getInsurerPhone() {
		return insurerPhone;
	}

	public void setInsurerPhone(String insurerPhone) {
		this.insurerPhone = insurerPhone;
	}

	public String getSurveyor() {
		return surveyor;
	}

	public void setSurveyor(String surveyor) {
		this.surveyor = surveyor;
	}

	public String getAccidentDescription() {
		return accidentDescription;
	}

	public void setAccidentDescription(String accidentDescription) {
		this.accidentDescription = accidentDescription;
	}

	public String getLossDescription() {
		return lossDescription;
	}

	public void setLossDescription(String lossDescription) {
		this.lossDescription = lossDescription;
	}

	public String getNextWork() {
		return nextWork;
	}

	public void setNextWork(String nextWork) {
		this.nextWork = nextWork;
	}

	public String getMainSurveyor() {
		return mainSurveyor;
	}

	public void setMainSurveyor(String mainSurveyor) {
		this.mainSurveyor = mainSurveyor;
	}

	public String getSubSurveyor() {
		return subSurveyor;
	}

	public void setSubSurveyor(String subSurveyor) {
		this.subSurveyor = subSurveyor;
	}

	public String getManager() {
		return manager;
	}

	public void setManager(String manager) {
		this.manager = manager;
	}

	public String getWordTemplateId() {
		return wordTemplateId;
	}

	public void setWordTemplateId(String wordTemplateId) {
		this.wordTemplateId = wordTemplateId;
	}

	public String getBriefingFile() {
		return briefingFile;
	}

	public void setBriefingFile(String briefingFile) {
		this.briefingFile = briefingFile;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public boolean isFinish() {
		return isFinish;
	}

	public void setFinish(boolean isFinish) {
		this.isFinish = isFinish;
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
