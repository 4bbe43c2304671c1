/*
 * Caches a row's views for CommonAdapter. The private constructor inflates the layout and tags the
 * root with the holder, and get reuses that holder when a recycled view comes in. getView looks up
 * each id once and keeps the result in a SparseArray. setImageByUrl tags the ImageView with the
 * path and starts LoadImageAsynctask for it.
 */
package com.daldalia.klinsurance.ui.imagechoice;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daldalia.klinsurance.util.LoadImageAsynctask;

/**
 * 缓存一个item中的控件，配合CommonAdapter使用
 */
public class ViewHolder {
	private final SparseArray<View> mViews;
	private View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		this.mViews = new SparseArray<View>();
		// attachToRoot is false because the list or grid adds the row itself; parent only supplies
		// layout params.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent,
				false);
		mConvertView.setTag(this);
	}

	/**
	 * 取得ViewHolder：convertView为空时新建，否则复用其中保存的ViewHolder
	 */
	public static ViewHolder get(Context context, View convertView,
			ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		// Relies on the tag the constructor put on every view it inflated.
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	/**
	 * 通过控件id获取控件，没有则加入mViews
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			// An id that is not found caches null, so the next call searches the layout again.
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public ViewHolder setImageResource(int viewId, int drawableId) {
		ImageView view = getView(viewId);
		view.setImageResource(drawableId);
		return this;
	}

	/**
	 * 后台线程加载本地图片的缩略图。ImageView以路径作tag，
	 * item被复用后tag已改变，迟到的结果找不到控件就被丢弃
	 */
	public ViewHolder setImageByUrl(int viewId, String filePath) {
		ImageView view = getView(viewId);
		view.setTag(filePath);
		new LoadImageAsynctask(filePath, mConvertView).execute(filePath);
		return this;
	}
}
