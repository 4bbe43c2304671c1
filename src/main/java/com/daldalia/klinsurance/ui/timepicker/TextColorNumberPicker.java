/*
 * NumberPicker whose three addView overrides pass each child to updateView after adding it. Any
 * EditText child, such as the picker's input field, gets the redcc0001 color as soon as it is
 * added.
 */
package com.daldalia.klinsurance.ui.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.daldalia.klinsurance.R;

/**
 * 可设置文字颜色的 NumberPicker：内部输入框加入时改成与分割线相同的红色
 */
public class TextColorNumberPicker extends NumberPicker {

	public TextColorNumberPicker(Context context) {
		super(context);
	}

	public TextColorNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextColorNumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * All three overloads are covered because a child can arrive through any of them.
	 */
	@Override
	public void addView(View child) {
		super.addView(child);
		updateView(child);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		updateView(child);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		super.addView(child, params);
		updateView(child);
	}

	private void updateView(View view) {
		// Other children are left as they are; the color resource is referenced through
		// R.drawable, and getColor resolves it by id.
		if (view instanceof EditText) {
			((EditText) view).setTextColor(getContext().getResources().getColor(R.drawable.redcc0001));
		}
	}
}
