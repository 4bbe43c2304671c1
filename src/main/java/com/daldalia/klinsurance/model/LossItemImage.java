/*
 * Holds one image of a loss item as a plain mutable bean whose fields each have a getter and
 * setter with no checks. The parent is referenced only by the lossItemId string, and the record
 * keeps the original and generated image strings plus sync and soft-delete flags.
 */
package com.daldalia.klinsurance.model;

import java.util.Date;

public class LossItemImage {
	private String imgId;//主键
	private String lossItemId;//案件损失项id
	private String originalImage;//原始图
	private String image;//生成图
	private String description;
	private Date createTime;
	/**
	 * Defaults to false and appears as the property synced via isSynced and setSynced.
	 */
	private boolean isSynced;
	private String isDelete;//逻辑删除 0：否  1：是

	/**
	 * Boxed, so it stays null until set instead of defaulting to 0.
	 */
	private Integer imageOrder;//图片排序

    /**
     * Names the id field as text; it is per instance, so setPrimaryKey affects only this object.
     */
    private String primaryKey = "imgId";
	
	public boolean isSynced() {
		return isSynced;
	}

	public void setSynced(boolean isSynced) {
		this.isSynced = isSynced;
	}

	public String getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(String isDelete) {
		this.isDelete = isDelete;
	}

	public String getImgId() {
		return imgId;
	}

	public void setImgId(String imgId) {
		this.imgId = imgId;
	}

	public String getLossItemId() {
		return lossItemId;
	}

	public void setLossItemId(String lossItemId) {
		this.lossItemId = lossItemId;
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

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Integer getImageOrder() {
		return imageOrder;
	}

	public void setImageOrder(Integer imageOrder) {
		this.imageOrder = imageOrder;
	}

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }
}
