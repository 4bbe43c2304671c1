/*
 * Renders one row per LossItemHistoryPrice with labelled text for project name, price, standard
 * name, place, size and amount. Labels come from string resources or literals. When price, place,
 * size or amount is missing, the literal "未获取到数据" follows the label instead. Rows are recycled
 * through a ViewHolder kept in the view tag, and every bind overwrites all six text views, so no
 * text survives from a previously shown entry.
 */
package com.daldalia.klinsurance.activity.report.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.model.LossItemHistoryPrice;

import java.text.SimpleDateFormat;
import java.util.List;

public class HistotyLossItemAdapter extends BaseAdapter {

	private List<LossItemHistoryPrice> list;
	private Context context;
	private SimpleDateFormat format;

	public HistotyLossItemAdapter(List<LossItemHistoryPrice> list,
			Context context) {
		this.list = list;
		this.context = context;
		format = new SimpleDateFormat("yyyy年MM月dd日 hh:mm");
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

	/**
	 * 初始化视图---用ViewHolder缓存视图
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		// Views are looked up once per inflated row and cached in the tag; the else branch relies
		// on that tag being present.
		if (convertView == null) {
			viewholder = new ViewHolder();

			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(
					R.layout.activity_history_loss_item_item, null);
			viewholder.projectTv = (TextView) convertView
					.findViewById(R.id.projectTv);
			viewholder.priceTv = (TextView) convertView
					.findViewById(R.id.priceTv);
			viewholder.timeTv = (TextView) convertView
					.findViewById(R.id.timeTv);
			viewholder.positionTv = (TextView) convertView
					.findViewById(R.id.positionTv);
			viewholder.LengthTv = (TextView) convertView
					.findViewById(R.id.LengthTv);
			viewholder.MunTv = (TextView) convertView.findViewById(R.id.MunTv);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.projectTv.setText(context.getResources().getString(
				R.string.project_name)
				+ list.get(position).getProjectName());
		// A null price keeps the label and shows the placeholder text instead.
		if (list.get(position).getPrice()!=null) {
			viewholder.priceTv.setText(context.getResources().getString(
					R.string.loss_price_)
					+ list.get(position).getPrice());
		} else {
			viewholder.priceTv.setText(context.getResources().getString(
					R.string.loss_price_)
					+ "未获取到数据");
		}
		// timeTv is filled with the standard name under the R.string.standard_msg label.
		viewholder.timeTv.setText(context.getResources().getString(
				R.string.standard_msg)
				+ list.get(position).getStandardName());
		// A null place falls back to the same placeholder after the position label.
		if (list.get(position).getPlace()!=null) {
			viewholder.positionTv.setText(context.getResources().getString(
					R.string.resign_position)
					+ list.get(position).getPlace());
		} else {
			viewholder.positionTv.setText(context.getResources().getString(
					R.string.resign_position)
					+ "未获取到数据");
		}
		// The size line is built when at least one of length, width or height is non-null, and
		// each present dimension adds its own labelled part ending in ";". For example, length 2
		// and height 3 with no width give "长*宽*高：长：2;  高：3;".
		if (list.get(position).getLength() != null
				|| list.get(position).getWidth() != null
				|| list.get(position).getHeight() != null) {
			// Starts empty so that whichever dimension is present comes first; the width and
			// height parts always begin with two spaces, even when length is absent.
			String temp = "";
			if(list.get(position).getLength()!=null){
				temp = "长：" + list.get(position).getLength() + ";";
			}
			if(list.get(position).getWidth()!=null){
				temp = temp +"  宽：" + list.get(position).getWidth() + ";";
			}
			if(list.get(position).getHeight()!=null){
				temp = temp +"  高：" + list.get(position).getHeight() + ";";
			}
			viewholder.LengthTv.setText("长*宽*高：" + temp);
		} else {
			viewholder.LengthTv.setText("长*宽*高：" + "未获取到数据");
		}
		// A null amount shows the placeholder after the "数量：" label.
		if (list.get(position).getAmount()!=null) {
			viewholder.MunTv.setText("数量：" + list.get(position).getAmount());
		} else {
			viewholder.MunTv.setText("数量：" + "未获取到数据");
		}
		return convertView;
	}

	/**
	 * 定义ViewHolder
	 * 
	 */
	class ViewHolder {
		TextView projectTv;
		TextView priceTv;
		TextView timeTv;
		TextView positionTv;
		TextView LengthTv;
		TextView MunTv;
	}

}
