/*
 * Binds projects into rows showing project name, accident site and accident time, the time
 * formatted at minute precision with a fixed pattern. Rows are recycled through a ViewHolder tag,
 * and the caller's list is kept by reference, so edits to it show after notifyDataSetChanged.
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
import com.daldalia.klinsurance.model.Project;
import com.daldalia.klinsurance.tools.HaiTaoCommonDateTools;

import java.util.List;

/**
 * 选择项目Adapter
 */
public class SiteSurveyCPAdapter extends BaseAdapter {
	private Context context;
	private List<Project> list;

	public SiteSurveyCPAdapter(Context context, List<Project> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The row position serves as the id, so ids shift whenever items are inserted or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are looked up only when a row is first inflated; on reuse the cached holder comes
		// from the tag, and all three fields are overwritten so no text from an earlier project
		// remains.
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_site_survey_choice_project_item, null);
			viewHolder.acciName = (TextView) convertView.findViewById(R.id.acciName);
			viewHolder.acciPosiTv = (TextView) convertView.findViewById(R.id.acciPosiTv);
			viewHolder.acciTimeTv = (TextView) convertView.findViewById(R.id.acciTimeTv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Project project = list.get(position);
		viewHolder.acciName.setText(project.getProjectName());
		viewHolder.acciPosiTv.setText(project.getAccidentSite());
		viewHolder.acciTimeTv.setText(HaiTaoCommonDateTools.getFormatDate(
				"yyyy-MM-dd HH:mm", project.getAccidentTime()));
		return convertView;
	}

	class ViewHolder {
		TextView acciName;
		TextView acciPosiTv;
		TextView acciTimeTv;
	}
}
