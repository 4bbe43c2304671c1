/*
 * Links one survey record to one loss item by storing both ids, along with a creation time, a sync
 * flag and the key field name; it has only getters and setters.
 */
package com.daldalia.klinsurance.model;

import java.util.Date;

/**
 * 调查损失项
 */
public class SurveyRecordLoss {

	private String surveyRecordLossId;// 主键
	/**
	 * The link is by id strings only, so nothing here checks that either referenced record exists.
	 */
	private String surveyRecordId;// 调查id
	private String lossId;// 损失项id
	private Date createTime;
	private boolean isSynced;

    /**
     * Per-instance text naming surveyRecordLossId as the key field.
     */
    private String primaryKey = "surveyRecordLossId";
	
	public String getSurveyRecordLossId() {
		return surveyRecordLossId;
	}

	public void setSurveyRecordLossId(String surveyRecordLossId) {
		this.surveyRecordLossId = surveyRecordLossId;
	}

	public String getSurveyRecordId() {
		return surveyRecordId;
	}

	public void setSurveyRecordId(String surveyRecordId) {
		this.surveyRecordId = surveyRecordId;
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
