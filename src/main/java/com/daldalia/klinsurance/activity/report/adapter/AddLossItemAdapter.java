/*
 * Renders loss items as checkable rows showing name, optional size and quantity, and unit price.
 * The check state is not kept here: each row reads AddLossItemActivity.checkList at the same
 * position, so that static list must hold one entry per item, in the same order, before the list
 * view binds.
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
import com.daldalia.klinsurance.activity.report.AddLossItemActivity;
import com.daldalia.klinsurance.model.LossItem;

import java.util.List;

/**
 * 选择损失项目Adapter，选中状态在AddLossItemActivity.checkList中
 */
public class AddLossItemAdapter extends BaseAdapter {
	private List<LossItem> list;
	private Context context;

	public AddLossItemAdapter(List<LossItem> list, Context context) {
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
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_add_loss_item_item, null);
			viewHolder.checkThis = (CheckBox) convertView.findViewById(R.id.checkThis);
			viewHolder.lossName = (TextView) convertView.findViewById(R.id.lossName);
			viewHolder.tvDetil = (TextView) convertView.findViewById(R.id.tvDetil);
			viewHolder.tvPriceShow = (TextView) convertView.findViewById(R.id.tvPriceShow);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		LossItem item = list.get(position);
		// checkList.get(position) is unboxed to boolean, so a null entry or a list shorter than
		// list throws here.
		viewHolder.checkThis.setChecked(AddLossItemActivity.checkList.get(position));
		viewHolder.lossName.setText(item.getLossItemName());
		// 规格（长宽高）和数量，没有的不显示
		StringBuffer detil = new StringBuffer();
		// Each dimension is appended only when non-null, each followed by a space; for example
		// length 2, width null, height 3 and no quantity give "长:2 高:3 数量:暂未计算".
		if (item.getLength() != null) {
			detil.append("长:" + item.getLength() + " ");
		}
		if (item.getWidth() != null) {
			detil.append("宽:" + item.getWidth() + " ");
		}
		if (item.getHeight() != null) {
			detil.append("高:" + item.getHeight() + " ");
		}
		detil.append("数量:" + (item.getLossNumber() == null ? "暂未计算" : item.getLossNumber()));
		viewHolder.tvDetil.setText(detil.toString());
		// A null price leaves just the "单价:" label.
		viewHolder.tvPriceShow.setText("单价:" + (item.getPrice() == null ? "" : item.getPrice()));
		return convertView;
	}

	class ViewHolder {
		CheckBox checkThis;
		TextView lossName;
		TextView tvDetil;
		TextView tvPriceShow;
	}
}
