/*
 * Installs a touch listener on an EditText. While its text can still scroll vertically, the
 * listener asks the parent chain not to intercept the gesture, and it releases that request when
 * the finger lifts or the gesture is cancelled.
 */
package com.daldalia.klinsurance.util;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 解决多行 EditText 放在 ScrollView 中无法滚动自身文字的问题
 */
public class EditScroll {

	public static void addScrollTouch(EditText editText) {
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getParent() == null) {
					return false;
				}
				int action = event.getActionMasked();
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					v.getParent().requestDisallowInterceptTouchEvent(false);
				} else if (v.canScrollVertically(1) || v.canScrollVertically(-1)) {
					// 文字可以滚动时，不让父控件拦截触摸事件
					v.getParent().requestDisallowInterceptTouchEvent(true);
				}
				// Returning false lets the EditText handle the touch as usual.
				return false;
			}
		});
	}
}
