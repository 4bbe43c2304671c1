package com.daldalia.klinsurance.model;

import java.util.Date;

public class BriefingLossImage {
	private String briefingLossImageId;// 主键
	private String briefingLossId;
	private String originalImage;// 原始图
	private String image;// 生成图
	private String description;
	private Integer imageOrder;// 图片排序
	private String isDelete;// 逻辑删除 0：否  1：是
	private Date createTime;
	private boolean isSynced;
	private String primaryKey = "briefingLossImageId";

	public String getBriefingLossImageId() {
		return briefingLossImageId;
	}

	public void setBriefingLossImageId(String briefingLossImageId) {
		this.briefingLossImageId = briefingLossImageId;
	}

	public String getBriefingLossId() {
		return briefingLossId;
	}

	public void setBriefingLossId(String briefingLossId) {
		this.briefingLossId = briefingLossId;
	}

	public String getOriginalImage() {
		return originalImage;
	}

	public void setOriginalImage(String originalImage) {
		this.originalImage = originalImage;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getImageOrder() {
		return imageOrder;
	}

	public void setImageOrder(Integer imageOrder) {
		this.imageOrder = imageOrder;
	}

	public String getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(String isDelete) {
		this.isDelete = isDelete;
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
