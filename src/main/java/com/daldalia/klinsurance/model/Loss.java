package com.daldalia.klinsurance.model;

import java.util.Date;

public class Loss {
	private String lossId;// 主键
	private String projectId;// 案件id
	private String userId;// 查勘人id
	private String place;// 损失地点
	private String placeNo;// 地点编号
	private String remark;
	private String customerSignPath;// 客户签名图路径
	private String customerSignPath2;
	private String customerSignPath3;
	private String customerSignPath4;
	private Date customerSignTime;// 客户签名时间
	private Date createTime;
	private boolean isSynced;
	private String primaryKey = "lossId";

	public String getLossId() {
		return lossId;
	}

	public void setLossId(String lossId) {
		this.lossId = lossId;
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

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getPlaceNo() {
		return placeNo;
	}

	public void setPlaceNo(String placeNo) {
		this.placeNo = placeNo;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCustomerSignPath() {
		return customerSignPath;
	}

	public void setCustomerSignPath(String customerSignPath) {
		this.customerSignPath = customerSignPath;
	}

	public String getCustomerSignPath2() {
		return customerSignPath2;
	}

	public void setCustomerSignPath2(String customerSignPath2) {
		this.customerSignPath2 = customerSignPath2;
	}

	public String getCustomerSignPath3() {
		return customerSignPath3;
	}

	public void setCustomerSignPath3(String customerSignPath3) {
		this.customerSignPath3 = customerSignPath3;
	}

	public String getCustomerSignPath4() {
		return customerSignPath4;
	}

	public void setCustomerSignPath4(String customerSignPath4) {
		this.customerSignPath4 = customerSignPath4;
	}

	public Date getCustomerSignTime() {
		return customerSignTime;
	}

	public void setCustomerSignTime(Date customerSignTime) {
		this.customerSignTime = customerSignTime;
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
