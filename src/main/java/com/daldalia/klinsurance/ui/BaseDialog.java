/*
 * Dialog base whose one-argument constructor applies the app's CommDialog theme; the two-argument
 * form lets a subclass pass another theme.
 */
package com.daldalia.klinsurance.ui;

import android.app.Dialog;
import android.content.Context;

import com.daldalia.klinsurance.R;

/**
 * 自定义对话框的基类，默认使用无标题、透明背景的 CommDialog 样式
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context) {
		this(context, R.style.CommDialog);
	}

	public BaseDialog(Context context, int theme) {
		super(context, theme);
	}
}
