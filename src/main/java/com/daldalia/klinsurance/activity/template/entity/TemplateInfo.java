/*
 * Holds a template's name, description and intended users as plain strings, set through the
 * constructor or the setters and returned unchanged by the getters.
 */
package com.daldalia.klinsurance.activity.template.entity;

public class TemplateInfo {
	/**
	 * 模板名称
	 */
	private String templateName;
	/**
	 * 模板描述
	 */
	private String templateDiscrib;
	/**
	 * 模板适用对象
	 */
	private String templateUser;

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getTemplateDiscrib() {
		return templateDiscrib;
	}

	public void setTemplateDiscrib(String templateDiscrib) {
		this.templateDiscrib = templateDiscrib;
	}

	public String getTemplateUser() {
		return templateUser;
	}

	public void setTemplateUser(String templateUser) {
		this.templateUser = templateUser;
	}

	/**
	 * Stores all three values as given, with no checks, so null or empty strings are accepted.
	 */
	public TemplateInfo(String templateName, String templateDiscrib,
			String templateUser) {
		this.templateName = templateName;
		this.templateDiscrib = templateDiscrib;
		this.templateUser = templateUser;
	}
}
