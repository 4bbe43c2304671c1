/*
 * Binds LocalMessage records into rows of local_message_item, showing each record's getValues1()
 * text and its creation time formatted with HaiTaoCommonDateTools.nomarlDateFormat. The adapter
 * keeps the caller's list reference, so changes to that list appear after notifyDataSetChanged.
 */
package com.daldalia.klinsurance.activity.localMessgae.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.model.LocalMessage;
import com.daldalia.klinsurance.tools.HaiTaoCommonDateTools;

import java.util.List;

/**
 * 历史输入记录Adapter（点击时从acciName取回内容）
 */
public class LocalMessageAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference; getCount, getItem and getView all read it directly, so it must not be
	 * null.
	 */
	private List<LocalMessage> list;

	public LocalMessageAdapter(Context context, List<LocalMessage> list) {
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

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated and its two TextViews cached in a ViewHolder tag only when no recycled
		// view is offered; recycled rows reuse the tag, so both fields are rewritten on every
		// call.
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.local_message_item, null);
			viewHolder.tvMessage = (TextView) convertView.findViewById(R.id.acciName);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.acciTimeTv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvMessage.setText(list.get(position).getValues1());
		viewHolder.tvTime.setText(HaiTaoCommonDateTools.getFormatDate(
				HaiTaoCommonDateTools.nomarlDateFormat, list.get(position).getCreateTime()));
		return convertView;
	}

	class ViewHolder {
		TextView tvMessage;
		TextView tvTime;
	}
}
