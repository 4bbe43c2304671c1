/*
 * Scales a bitmap with filtering, raising any requested width or height below 1 up to 1 because a
 * zero-sized bitmap is rejected.
 */
package com.daldalia.klinsurance.tools;

import android.graphics.Bitmap;

/**
 * 图片缩放工具
 */
public class HaitTaoCommImageUtil {

	/**
	 * 把图片缩放到指定的宽高
	 */
	public static Bitmap scaleBitmap(Bitmap src, int newWidth, int newHeight) {
		return Bitmap.createScaledBitmap(src, Math.max(newWidth, 1), Math.max(newHeight, 1), true);
	}
}
