/*
 * Lists survey locations with their number and place, each row carrying a checkbox whose state
 * comes from a Boolean list supplied by the caller. The adapter only reads that list, so the
 * caller must keep it the same length and order as the locations and toggle entries itself.
 */
package com.daldalia.klinsurance.activity.surveyRecord.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.model.Loss;

import java.util.List;

/**
 * 查勘记录选择查勘地点Adapter，选中状态在checkList中
 */
public class SurveyRecordAddAdapter extends BaseAdapter {
	private List<Loss> list;
	private Context context;
	/**
	 * Parallel to list: entry i is the checked state of location i, shared with the caller by
	 * reference.
	 */
	private List<Boolean> checkList;

	public SurveyRecordAddAdapter(List<Loss> list, Context context, List<Boolean> checkList) {
		this.list = list;
		this.context = context;
		this.checkList = checkList;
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
					R.layout.activity_survey_record_add_item, null);
			viewHolder.lossNum = (TextView) convertView.findViewById(R.id.lossNum);
			viewHolder.positionShow = (TextView) convertView.findViewById(R.id.positionShow);
			viewHolder.checkThis = (CheckBox) convertView.findViewById(R.id.checkThis);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.lossNum.setText("编号:" + list.get(position).getPlaceNo());
		viewHolder.positionShow.setText(list.get(position).getPlace());
		// A null entry, or a checkList shorter than list, throws here when unboxed or indexed.
		viewHolder.checkThis.setChecked(checkList.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView lossNum;
		TextView positionShow;
		CheckBox checkThis;
	}
}
