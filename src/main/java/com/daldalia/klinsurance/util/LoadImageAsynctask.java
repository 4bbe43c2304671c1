/*
 * Fetches a bitmap for a path on a background thread through ImageUtil.getSmallBitmap, then on the
 * UI thread places it into the ImageView under convertView that still carries the given tag.
 */
package com.daldalia.klinsurance.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.daldalia.klinsurance.ui.imagechoice.ImageUtil;

public class LoadImageAsynctask extends AsyncTask<String, Integer, Bitmap> {

	private String tag;
	private View convertView;

	public LoadImageAsynctask(String tag, View convertView) {
		this.tag = tag;
		this.convertView = convertView;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// Only the first argument is read; executing with no arguments throws.
		return getBitmapFromUri(params[0]);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// The view is looked up by tag at delivery time, so if convertView now holds a different
		// tag the lookup returns null and the bitmap is dropped.
		if ((ImageView) convertView.findViewWithTag(tag) != null) {
			((ImageView) convertView.findViewWithTag(tag))
					.setImageBitmap(result);
		}

		super.onPostExecute(result);
	}

	private Bitmap getBitmapFromUri(String uri) {
		Bitmap bitmap = null;
		try {
			bitmap = ImageUtil.getSmallBitmap(uri);
		} catch (Exception e) {
		}
		return bitmap;
	}

}
