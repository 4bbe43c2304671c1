/*
 * Static image helpers: one decodes a local file downsampled toward about 480x800, the other draws
 * the dropdown drawable upside down into a bitmap and shows it in an ImageView.
 */
package com.daldalia.klinsurance.ui.imagechoice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.daldalia.klinsurance.R;

/**
 * 图片工具类
 */
public class ImageUtil {

	/**
	 * 按约 480x800 的尺寸采样读取图片，避免大图占用过多内存
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode only fills outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Doubles the factor while the next halving still meets both limits. For example,
		// 2000x3000 becomes 2 (1000x1500); 4 would give 500x750, which fails the 800 height, so
		// the result is 2.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * 显示旋转 180 度的下拉箭头
	 */
	public static void romateImg(Context context, ImageView imageView) {
		Drawable drawable = context.getResources().getDrawable(R.drawable.dropdown);
		// The size is at least 1 pixel because createBitmap rejects zero, and the intrinsic size
		// is -1 for drawables that have none.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.rotate(180, w / 2f, h / 2f);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		imageView.setImageBitmap(bitmap);
	}
}
