/*
 * Lists people from maps, showing each map's "name" value, and lets each row delete its own entry.
 * Deletion removes the item from the list passed to the constructor, which the caller shares, then
 * refreshes the view.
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

import java.util.List;
import java.util.Map;

/**
 * 次勘人列表Adapter（map中有"id"和"name"），删除时直接从共用的列表中移除
 */
public class CreatSimReport3Adapter extends BaseAdapter {
	private List<Map<String, String>> list;
	private Context context;

	public CreatSimReport3Adapter(List<Map<String, String>> list, Context context) {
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
					R.layout.activity_creat_simple_report3_item, null);
			viewHolder.edit = (TextView) convertView.findViewById(R.id.edit);
			viewHolder.btnDelete = convertView.findViewById(R.id.image_close);
			// The listener is attached once per inflated row; which item it deletes comes from the
			// tag set on each bind.
			viewHolder.btnDelete.setOnClickListener(new deleteListener());
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.edit.setText(list.get(position).get("name"));
		// Rewritten on every bind because recycled rows change position; a stale tag would delete
		// a different entry.
		viewHolder.btnDelete.setTag(position);
		return convertView;
	}

	class ViewHolder {
		TextView edit;
		View btnDelete;
	}

	class deleteListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// intValue() selects List.remove(int), removal by index; passing the Integer itself
			// would select remove(Object) and find no matching map.
			list.remove(((Integer) v.getTag()).intValue());
			notifyDataSetChanged();
		}
	}
}
