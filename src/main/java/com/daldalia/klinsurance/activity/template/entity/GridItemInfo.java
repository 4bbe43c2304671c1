/*
 * An immutable pairing of a label's text with whether it is selected; both values are set once in
 * the constructor.
 */
package com.daldalia.klinsurance.activity.template.entity;

/**
 * 标签格子：是否选中和显示的文字
 */
public class GridItemInfo {
	private final boolean selected;
	private final String text;

	public GridItemInfo(boolean selected, String text) {
		this.selected = selected;
		this.text = text;
	}

	public boolean isSelected() {
		return selected;
	}

	public String getText() {
		return text;
	}
}
