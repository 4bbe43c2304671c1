/*
 * Binds a list of LossItem to rows that show the item name, the loss count and the price. Rows are
 * recycled through a ViewHolder kept in each row's tag. A missing or empty count is shown as
 * "暂未计算" instead of a number.
 */
package com.daldalia.klinsurance.activity.sitesurvey.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.model.LossItem;

import java.util.List;

/**
 * 评估损失item
 * 
 */
public class AssessLossAdapter extends BaseAdapter {
	/**
	 * The caller's list is kept as passed; changes to it appear after the adapter is notified.
	 */
	private List<LossItem> list;
	private Context context;

	public AssessLossAdapter(List<LossItem> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id, so ids shift when the list changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A view is inflated only when no recycled view is offered; otherwise its tagged
		// ViewHolder is reused, skipping the findViewById lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_assess_loss_item, null);
			viewHolder.tvLossWhat = (TextView) convertView
					.findViewById(R.id.lossDetile);
			viewHolder.tvLossCount = (TextView) convertView
					.findViewById(R.id.lossCount);
			viewHolder.tvLossPrice = (TextView) convertView
					.findViewById(R.id.lossPrice);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvLossWhat.setText(list.get(position).getLossItemName());
		// A null or "" loss number shows "暂未计算"; any other value is shown through string
		// concatenation.
		if (list.get(position).getLossNumber() == null
				|| list.get(position).getLossNumber().equals("")) {
			viewHolder.tvLossCount.setText("暂未计算");
		} else {
			viewHolder.tvLossCount.setText(""
					+ list.get(position).getLossNumber());
		}
		viewHolder.tvLossPrice.setText("" + list.get(position).getPrice());
		return convertView;
	}

	class ViewHolder {
		TextView tvLossWhat;
		TextView tvLossCount;
		TextView tvLossPrice;
	}
}
