/*
 * Feeds a checkbox list where each row shows the "name" value of one map from the supplied list.
 * The check state comes from FlagSelectDialog.ischeckList at the same index, and the adapter keeps
 * no check state of its own. That shared list must therefore have an entry for every row, and it
 * must be updated before notifyDataSetChanged for the boxes to change.
 */
package com.daldalia.klinsurance.activity.report.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.ui.FlagSelectDialog;

import java.util.List;
import java.util.Map;

public class FlagSelectAdapter extends BaseAdapter {

	/**
	 * Returns the same list object the adapter renders, so changes made through it appear after
	 * the next refresh.
	 */
	public List<Map<String, String>> getInsureList() {
		return insureList;
	}

	/**
	 * Each map is one row, and only its "name" key is read here.
	 */
	private List<Map<String, String>> insureList;// 封装数据
	private Context context;

	public FlagSelectAdapter(Context context,
			List<Map<String, String>> insureList) {
		this.context = context;
		this.insureList = insureList;
	}

	@Override
	public int getCount() {
		return insureList.size();
	}

	@Override
	public Object getItem(int position) {
		return insureList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the index, so ids shift when entries are inserted or removed.
		return position;
	}

	/**
	 * 初始化视图---用ViewHolder缓存视图
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		// With no recycled row, one is inflated and its two views are cached in a ViewHolder
		// stored as the tag; recycled rows reuse that tag and skip findViewById.
		if (convertView == null) {
			viewholder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.activity_creat_simple_report3_pulldown_item,
					null);
			viewholder.tvShow =  (TextView) convertView
					.findViewById(R.id.wordTempShow);
			viewholder.checkBox=(CheckBox) convertView.findViewById(R.id.checkThis);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.tvShow
				.setText(insureList.get(position).get("name"));
		// Every bind rewrites the check state, so a recycled row never keeps the tick of the row
		// it showed before.
		viewholder.checkBox.setChecked(FlagSelectDialog.ischeckList.get(position));
		return convertView;
	}

	/**
	 * 定义ViewHolder
	 * 
	 */
	class ViewHolder {
		TextView tvShow;
		CheckBox checkBox;
	}

}
