/*
 * Describes one document template: an id, a name, a type code held as text, a default flag and a
 * sync flag.
 */
package com.daldalia.klinsurance.model;

public class WordTemplate {
	private String wordTemplateId;// 主键
	private String name;
	private String type;// 1 简报 2 报告
	private boolean isChecked;// 是否默认
	private boolean isSynced;
	private String primaryKey = "wordTemplateId";

	public String getWordTemplateId() {
		return wordTemplateId;
	}

	public void setWordTemplateId(String wordTemplateId) {
		this.wordTemplateId = wordTemplateId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * This pair exposes a bean property named "checked". Because type is a String, callers compare
	 * its codes as text such as "1", not as numbers.
	 */
	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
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
