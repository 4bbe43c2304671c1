/*
 * Binds text templates into rows showing name, content and a label of "共享" or "个人" taken from
 * isShared(). Views are cached per row in a ViewHolder, and the list passed to the constructor is
 * read live, so the caller refreshes it with notifyDataSetChanged.
 */
package com.daldalia.klinsurance.activity.template.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.model.TextTemplate;

import java.util.List;

/**
 * 文字模板列表Adapter：名称、内容、是否共享
 */
public class TemplateManagerAdapter extends BaseAdapter {
	private List<TextTemplate> list;
	private Context context;

	public TemplateManagerAdapter(List<TextTemplate> list, Context context) {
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
		// Inflation and the three view lookups happen only for fresh rows; recycled rows fetch the
		// cached holder from their tag.
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_template_management_item, null);
			viewHolder.templateName = (TextView) convertView.findViewById(R.id.templateNameEdit);
			viewHolder.templateDetile = (TextView) convertView.findViewById(R.id.templateDetileEdit);
			viewHolder.templateUser = (TextView) convertView.findViewById(R.id.templateUserText);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		TextTemplate template = list.get(position);
		viewHolder.templateName.setText(template.getName());
		viewHolder.templateDetile.setText(template.getContent());
		// isShared() is a boolean test, so every template gets one of the two labels and none is
		// left blank.
		viewHolder.templateUser.setText(template.isShared() ? "共享" : "个人");
		return convertView;
	}

	class ViewHolder {
		TextView templateName;
		TextView templateDetile;
		TextView templateUser;
	}
}
