/*
 * Holds one tag: an id, a code (the value that a text template lists in its comma-separated tags),
 * a display name and a sync flag.
 */
package com.daldalia.klinsurance.model;

public class TextTemplateTag {
	private String textTemplateTagId;// 主键
	private String code;
	private String name;
	private boolean isSynced;
	/**
	 * Holds the literal name of the id field, not an id value.
	 */
	private String primaryKey = "textTemplateTagId";

	public String getTextTemplateTagId() {
		return textTemplateTagId;
	}

	public void setTextTemplateTagId(String textTemplateTagId) {
		this.textTemplateTagId = textTemplateTagId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
