/*
 * Shows BriefingLossImage entries as picture tiles in a horizontal list. Each tile first gets a
 * placeholder drawable, then an async task is started with the entry's image, and the description
 * or a prompt string appears underneath. Tapping a tile's close area flags that entry as deleted
 * and unsynced, saves it through HaiTaoDBService, removes it from the list passed in and
 * refreshes. The caller's list object therefore shrinks in place.
 */
package com.daldalia.klinsurance.activity.report.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.BriefingLossImage;
import com.daldalia.klinsurance.ui.HorizontalListView;
import com.daldalia.klinsurance.util.LoadImageAsynctask;

import java.util.List;

public class HorizontalListViewAdapter extends BaseAdapter {

	private List<BriefingLossImage> list;
	private Context context;
	private HorizontalListView listView;

	public HorizontalListViewAdapter(List<BriefingLossImage> list,
			Context context, HorizontalListView listView) {
		this.list = list;
		this.context = context;
		this.listView = listView;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		// The holder is attached to the row further down, after binding, for both new and recycled
		// rows.
		if (convertView == null) {
			viewholder = new ViewHolder();

			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(
					R.layout.activity_creat_simple_report2_horizontal_item,
					null);
			viewholder.ivShowPic = (ImageView) convertView
					.findViewById(R.id.imgShow);
			viewholder.tbPicDiscrib = (TextView) convertView
					.findViewById(R.id.imgDiscrib);
			viewholder.image_close = (RelativeLayout) convertView
					.findViewById(R.id.image_close);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// The placeholder goes in first so a recycled tile does not show the previous entry's
		// picture while the new one loads.
		viewholder.ivShowPic.setImageResource(R.drawable.imageshow);
		// The tag is the position plus "imgView", for example "3imgView" at position 3, and the
		// same key is passed to LoadImageAsynctask together with the row view.
		viewholder.ivShowPic.setTag(position + "imgView");
		LoadImageAsynctask cmAsynctask = new LoadImageAsynctask(position + "imgView", convertView);
		cmAsynctask.execute(list.get(position).getImage());
		// Setting the tag here covers new rows too; the else branch above reads this tag on later
		// binds.
		convertView.setTag(viewholder);
		// The listener is replaced on each bind, so the captured position is the one this tile
		// currently shows.
		viewholder.image_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entry is flagged with isDelete "1" and marked unsynced, then written with
				// saveOrUpdate before it leaves the in-memory list.
				list.get(position).setIsDelete("1");
				list.get(position).setSynced(false);
				HaiTaoDBService.saveOrUpdate(context,
						list.get(position));
				list.remove(position);
				// Refreshing rebinds every tile, so tiles after the removed one pick up their new,
				// shifted positions.
				notifyDataSetChanged();
			}
		});
		// A null or empty description shows the prompt string instead.
		if (list.get(position).getDescription() != null
				&& !list.get(position).getDescription().equals("")) {
			viewholder.tbPicDiscrib.setText(list.get(position).getDescription());
		} else {
			viewholder.tbPicDiscrib.setText(context.getResources().getString(
					R.string.pleasediscirb_string));
		}
		return convertView;
	}

	/**
	 * 定义ViewHolder
	 * 
	 */
	class ViewHolder {
		ImageView ivShowPic;
		TextView tbPicDiscrib;
		RelativeLayout image_close;
	}

}
