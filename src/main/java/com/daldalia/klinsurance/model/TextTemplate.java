/*
 * Holds one reusable text snippet: an id, a name, the body text, a comma-separated list of tag
 * codes, a creation time, and shared and sync flags. The tags stay one string here, so splitting
 * them and matching them to tag codes is up to callers.
 */
package com.daldalia.klinsurance.model;

import java.util.Date;

public class TextTemplate {
	private String textTemplateId;// 主键
	private String name;
	private String content;
	private String tags;// 标签code，逗号分隔
	private Date createTime;
	private boolean isShared;// 是否共享
	private boolean isSynced;
	/**
	 * Holds the id field name, not an id.
	 */
	private String primaryKey = "textTemplateId";

	public String getTextTemplateId() {
		return textTemplateId;
	}

	public void setTextTemplateId(String textTemplateId) {
		this.textTemplateId = textTemplateId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * Under JavaBeans naming this pair exposes a property called "shared", not "isShared".
	 */
	public boolean isShared() {
		return isShared;
	}

	public void setShared(boolean isShared) {
		this.isShared = isShared;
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
