/*
 * Shows survey locations as rows with number, creation time, place text and a checkbox. Check
 * state lives in the static SurveyPositionActivity.choiceList, read by position, so that list must
 * be filled to the same length and order as list before binding; this adapter only reads it.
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
import com.daldalia.klinsurance.activity.report.SurveyPositionActivity;
import com.daldalia.klinsurance.model.Loss;
import com.daldalia.klinsurance.tools.HaiTaoCommonDateTools;

import java.util.List;

/**
 * 选择查勘地点Adapter，选中状态在SurveyPositionActivity.choiceList中
 */
public class SurveyPositionAdapter extends BaseAdapter {
	private List<Loss> list;
	private Context context;

	public SurveyPositionAdapter(List<Loss> list, Context context) {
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
					R.layout.activity_survey_position_item, null);
			viewHolder.numberShow = (TextView) convertView.findViewById(R.id.numberShow);
			viewHolder.timeShow = (TextView) convertView.findViewById(R.id.timeShow);
			viewHolder.positionShow = (TextView) convertView.findViewById(R.id.positionShow);
			viewHolder.checkThis = (CheckBox) convertView.findViewById(R.id.checkThis);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Loss loss = list.get(position);
		viewHolder.numberShow.setText("编号:" + loss.getPlaceNo());
		// Formatted to minute precision with a fixed pattern rather than the shared
		// nomarlDateFormat.
		viewHolder.timeShow.setText(HaiTaoCommonDateTools.getFormatDate(
				"yyyy-MM-dd HH:mm", loss.getCreateTime()));
		viewHolder.positionShow.setText(loss.getPlace());
		// Unboxed directly, so a missing or null entry at this position throws instead of showing
		// unchecked.
		viewHolder.checkThis.setChecked(SurveyPositionActivity.choiceList.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView numberShow;
		TextView timeShow;
		TextView positionShow;
		CheckBox checkThis;
	}
}
