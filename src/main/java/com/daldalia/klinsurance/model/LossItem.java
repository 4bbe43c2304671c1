package com.daldalia.klinsurance.model;

import java.math.BigDecimal;
import java.util.Date;

public class LossItem {
	private String lossItemId;// 主键
	private String lossId;// 损失地点id
	private String projectId;// 案件id
	private String lossItemName;// 损失项名称
	private String lossItemNO;// 损失项字典id
	private BigDecimal length;// 长
	private BigDecimal width;// 宽
	private BigDecimal height;// 高
	private BigDecimal lossNumber;// 数量
	private BigDecimal price;// 单价
	private String remark;
	private Date createTime;
	private boolean isSynced;
	private String primaryKey = "lossItemId";

	public String getLossItemId() {
		return lossItemId;
	}

	public void setLossItemId(String lossItemId) {
		this.lossItemId = lossItemId;
	}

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

	public String getLossItemName() {
		return lossItemName;
	}

	public void setLossItemName(String lossItemName) {
		this.lossItemName = lossItemName;
	}

	public String getLossItemNO() {
		return lossItemNO;
	}

	public void setLossItemNO(String lossItemNO) {
		this.lossItemNO = lossItemNO;
	}

	public BigDecimal getLength() {
		return length;
	}

	public void setLength(BigDecimal length) {
		this.length = length;
	}

	public BigDecimal getWidth() {
		return width;
	}

	public void setWidth(BigDecimal width) {
		this.width = width;
	}

	public BigDecimal getHeight() {
		return height;
	}

	public void setHeight(BigDecimal height) {
		this.height = height;
	}

	public BigDecimal getLossNumber() {
		return lossNumber;
	}

	public void setLossNumber(BigDecimal lossNumber) {
		this.lossNumber = lossNumber;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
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

	public String getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}
}
