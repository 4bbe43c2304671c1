/*
 * An immutable pair of a tag's display name and its code, fixed at construction with no setters.
 */
package com.daldalia.klinsurance.activity.template.entity;

/**
 * 已选标签：名称和编码
 */
public class TagsInfo {
	private final String tagName;
	private final String tagCode;

	public TagsInfo(String tagName, String tagCode) {
		this.tagName = tagName;
		this.tagCode = tagCode;
	}

	public String getTagName() {
		return tagName;
	}

	public String getTagCode() {
		return tagCode;
	}
}
