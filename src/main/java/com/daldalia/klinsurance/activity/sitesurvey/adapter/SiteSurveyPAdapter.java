/*
 * Shows each Loss as a row with its place number, place, and customer-signature date, plus a
 * delete button. Rows reuse views through a tagged ViewHolder. The delete button carries the Loss
 * id in its tag. Pressing it removes the Loss and its rows in loss_Item and Briefing_Loss, then
 * calls addListData on the context, so the context must be a SiteSurveyPositionActivity.
 */
package com.daldalia.klinsurance.activity.sitesurvey.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.sitesurvey.SiteSurveyPositionActivity;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.Loss;
import com.daldalia.klinsurance.tools.HaiTaoCommonDateTools;

import java.util.List;

/**
 * 查勘地点Adapter
 */
public class SiteSurveyPAdapter extends BaseAdapter {
	private List<Loss> list;
	private Context context;

	public SiteSurveyPAdapter(List<Loss> list, Context context) {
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
					R.layout.activity_site_survey_position_item, null);
			viewHolder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
			viewHolder.tvComparny = (TextView) convertView
					.findViewById(R.id.tvComparny);
			viewHolder.tvPosition = (TextView) convertView
					.findViewById(R.id.tvPosition);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			viewHolder.btndelete = (Button) convertView.findViewById(R.id.btndelete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Shows the place number after the prefix "编号:".
		viewHolder.tvNum.setText("编号:"+list.get(position).getPlaceNo());
		viewHolder.tvPosition.setText(list.get(position).getPlace());
		// Shows only the day (yyyy-MM-dd) of the customer's signing time, not the time of day.
		viewHolder.tvTime.setText(HaiTaoCommonDateTools.getFormatDate("yyyy-MM-dd",list.get(position).getCustomerSignTime()));
		// The Loss id is stored in the button's tag, so the shared listener class knows which
		// record to delete even when the row view is recycled.
		viewHolder.btndelete.setTag(list.get(position).getLossId());
		viewHolder.btndelete.setOnClickListener(new deleteListener());
		return convertView;
	}

	class ViewHolder {
		TextView tvNum;
		TextView tvComparny;
		TextView tvPosition;
		TextView tvTime;
		Button btndelete;
	}
	
	
	class deleteListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Deletes the Loss by id, then its loss items and briefing links with the same
			// loss_id, and afterwards has the host screen reload its list.
			HaiTaoDBService.deleteAll(context,
					"delete from Loss where loss_id='"+v.getTag().toString()+"'");
			HaiTaoDBService.deleteAll(context,
					"delete from loss_Item where loss_id='"+v.getTag().toString()+"'");
			HaiTaoDBService.deleteAll(context,
					"delete from Briefing_Loss where loss_id='"+v.getTag().toString()+"'");
			((SiteSurveyPositionActivity) context).addListData();
		}
	
	}
}
