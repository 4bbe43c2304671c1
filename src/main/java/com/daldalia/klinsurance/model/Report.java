/*
 * Mutable record for one survey report: ids that tie it to a case, user, template, surveyor and
 * client, several timestamps, four money amounts, many free-text sections, a reference to a
 * generated file, and finish and sync flags. Getters and setters pass values through unchanged.
 * The exceptions are the four amount setters, which first run amount() and throw
 * NumberFormatException on non-numeric text, so the field keeps its old value.
 */
package com.daldalia.klinsurance.model;

import java.math.BigDecimal;
import java.util.Date;

public class Report {
	private String reportId;// 主键
	private String reportNo;// 报告编号
	private String projectId;// 案件id
	private String userId;
	private String insureType;// 险种
	private String insurer;// 被保险人id
	private String insurerName;// 被保险人
	private String wordTemplateId;// word模板id
	private Date createTime;
	private Date accidentTime;// 出险时间
	private Date surveyTime;// 查勘时间
	private Date dangerTime;// 报案时间
	private String insureCode;// 保单号
	/**
	 * The money fields are Strings so that a blank entry can stay blank. Only their setters, not
	 * the other fields' setters, validate the input through amount().
	 */
	private String insureAmount;// 保险金额
	private String reportedLossAmount;// 报损金额
	private String verifyLossAmount;// 核损金额
	private String adjustmentAmount;// 理算金额
	private String accidentCause;// 出险原因
	private String accidentPlace;// 出险地点
	private String dangerCase;
	private String dangerPlace;
	private String surveyor;// 查勘人id
	private String clientId;// 客户id
	private String certificateCode;
	private String insurerRepresentative;
	private String liabilityAffirm;// 责任认定
	private String insureDeadline;// 保险期限
	private String deductible;// 免赔额
	private String forewordContent;// 前言
	private String objectDescription;
	private String claimantDescription;
	private String iorderLiability;
	private String verifyLossGist;
	private String verifyLossProcess;
	private String repeatInsure;
	private String thirdLiability;
	private String deductibleSalvage;
	private String lossAdjustment;
	private String accidentPass;// 事故经过
	private String surveyPlace;// 查勘地点
	private String surveyCase;
	private String reportFile;// 服务端生成的文件
	private boolean isFinish;// 是否完成
	private boolean isSynced;
	/**
	 * Holds the id field name "reportId", not an id value.
	 */
	private String primaryKey = "reportId";

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public String getReportNo() {
		return reportNo;
	}

	public void setReportNo(String reportNo) {
		this.reportNo = reportNo;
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

	public String getInsureType() {
		return insureType;
	}

	public void setInsureType(String insureType) {
		this.insureType = insureType;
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

	public String getWordTemplateId() {
		return wordTemplateId;
	}

	public void setWordTemplateId(String wordTemplateId) {
		this.wordTemplateId = wordTemplateId;
	}

	/**
	 * Date fields are stored and returned as the same object, so changing a returned Date also
	 * changes this report.
	 */
	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getAccidentTime() {
		return accidentTime;
	}

	public void setAccidentTime(Date accidentTime) {
		this.accidentTime = accidentTime;
	}

	public Date getSurveyTime() {
		return surveyTime;
	}

	public void setSurveyTime(Date surveyTime) {
		this.surveyTime = surveyTime;
	}

	public Date getDangerTime() {
		return dangerTime;
	}

	public void setDangerTime(Date dangerTime) {
		this.dangerTime = dangerTime;
	}

	public String getInsureCode() {
		return insureCode;
	}

	public void setInsureCode(String insureCode) {
		this.insureCode = insureCode;
	}

	/**
	 * Returns exactly what the setter stored, which may be null, blank, or still padded with
	 * spaces.
	 */
	public String getInsureAmount() {
		return insureAmount;
	}

	public void setInsureAmount(String insureAmount) {
		// If amount() throws, the assignment never runs and the field keeps its previous value.
		this.insureAmount = amount(insureAmount);
	}

	public String getReportedLossAmount() {
		return reportedLossAmount;
	}

	public void setReportedLossAmount(String reportedLossAmount) {
		// Same check as insureAmount: null, empty or numeric text is accepted.
		this.reportedLossAmount = amount(reportedLossAmount);
	}

	public String getVerifyLossAmount() {
		return verifyLossAmount;
	}

	public void setVerifyLossAmount(String verifyLossAmount) {
		// Validated by amount() in the same way as the other amount setters.
		this.verifyLossAmount = amount(verifyLossAmount);
	}

	public String getAdjustmentAmount() {
		return adjustmentAmount;
	}

	public void setAdjustmentAmount(String adjustmentAmount) {
		this.adjustmentAmount = amount(adjustmentAmount);
	}

	public String getAccidentCause() {
		return accidentCause;
	}

	public void setAccidentCause(String accidentCause) {
		this.accidentCause = accidentCause;
	}

	public String getAccidentPlace() {
		return accidentPlace;
	}

	public void setAccidentPlace(String accidentPlace) {
		this.accidentPlace = accidentPlace;
	}

	public String getDangerCase() {
		return dangerCase;
	}

	public void setDangerCase(String dangerCase) {
		this.dangerCase = dangerCase;
	}

	public String getDangerPlace() {
		return dangerPlace;
	}

	public void setDangerPlace(String dangerPlace) {
		this.dangerPlace = dangerPlace;
	}

	public String getSurveyor() {
		return surveyor;
	}

	public void setSurveyor(String surveyor) {
		this.surveyor = surveyor;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getCertificateCode() {
		return certificateCode;
	}

	public void setCertificateCode(String certificateCode) {
		this.certificateCode = certificateCode;
	}

	public String getInsurerRepresentative() {
		return insurerRepresentative;
	}

	public void setInsurerRepresentative(String insurerRepresentative) {
		this.insurerRepresentative = insurerRepresentative;
	}

	public String getLiabilityAffirm() {
		return liabilityAffirm;
	}

	public void setLiabilityAffirm(String liabilityAffirm) {
		this.liabilityAffirm = liabilityAffirm;
	}

	public String getInsureDeadline() {
		return insureDeadline;
	}

	public void setInsureDeadline(String insureDeadline) {
		this.insureDeadline = insureDeadline;
	}

	public String getDeductible() {
		return deductible;
	}

	public void setDeductible(String deductible) {
		this.deductible = deductible;
	}

	public String getForewordContent() {
		return forewordContent;
	}

	public void setForewordContent(String forewordContent) {
		this.forewordContent = forewordContent;
	}

	public String getObjectDescription() {
		return objectDescription;
	}

	public void setObjectDescription(String objectDescription) {
		this.objectDescription = objectDescription;
	}

	public String getClaimantDescription() {
		return claimantDescription;
	}

	public void setClaimantDescription(String claimantDescription) {
		this.claimantDescription = claimantDescription;
	}

	public String getIorderLiability() {
		return iorderLiability;
	}

	public void setIorderLiability(String iorderLiability) {
		this.iorderLiability = iorderLiability;
	}

	public String getVerifyLossGist() {
		return verifyLossGist;
	}

	public void setVerifyLossGist(String verifyLossGist) {
		this.verifyLossGist = verifyLossGist;
	}

	public String getVerifyLossProcess() {
		return verifyLossProcess;
	}

	public void setVerifyLossProcess(String verifyLossProcess) {
		this.verifyLossProcess = verifyLossProcess;
	}

	public String getRepeatInsure() {
		return repeatInsure;
	}

	public void setRepeatInsure(String repeatInsure) {
		this.repeatInsure = repeatInsure;
	}

	public String getThirdLiability() {
		return thirdLiability;
	}

	public void setThirdLiability(String thirdLiability) {
		this.thirdLiability = thirdLiability;
	}

	public String getDeductibleSalvage() {
		return deductibleSalvage;
	}

	public void setDeductibleSalvage(String deductibleSalvage) {
		this.deductibleSalvage = deductibleSalvage;
	}

	public String getLossAdjustment() {
		return lossAdjustment;
	}

	public void setLossAdjustment(String lossAdjustment) {
		this.lossAdjustment = lossAdjustment;
	}

	public String getAccidentPass() {
		return accidentPass;
	}

	public void setAccidentPass(String accidentPass) {
		this.accidentPass = accidentPass;
	}

	public String getSurveyPlace() {
		return surveyPlace;
	}

	public void setSurveyPlace(String surveyPlace) {
		this.surveyPlace = surveyPlace;
	}

	public String getSurveyCase() {
		return surveyCase;
	}

	public void setSurveyCase(String surveyCase) {
		this.surveyCase = surveyCase;
	}

	public String getReportFile() {
		return reportFile;
	}

	public void setReportFile(String reportFile) {
		this.reportFile = reportFile;
	}

	/**
	 * Under JavaBeans naming this pair exposes a property called "finish", not "isFinish".
	 */
	public boolean isFinish() {
		return isFinish;
	}

	public void setFinish(boolean isFinish) {
		this.isFinish = isFinish;
	}

	/**
	 * Starts false; nothing in this class sets it except setSynced.
	 */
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

	/** 金额可空，非空时须是数字，否则抛 NumberFormatException（报告第二步据此提示金额有误） */
	private static String amount(String value) {
		// Null, empty and whitespace-only values skip the parse and are accepted as they are.
		if (value != null && value.trim().length() > 0) {
			// The BigDecimal is built only to test the text and is then dropped. Trimming lets "
			// 12.50 " pass. "1e3" and "-5" also pass because BigDecimal accepts them, while
			// "1,000" or "abc" throw.
			new BigDecimal(value.trim());
		}
		// Returns the original untrimmed text, so " 12.50 " is stored with its spaces.
		return value;
	}
}
