/*
 * Shows grid items as coloured tiles, listing at most four while collapsed and all items once
 * pulled down. getView takes each item's text and selected flag, and picks the tile's background
 * and text colour from the item's position in a five-step cycle. The pull-down flag is set in the
 * constructor or by setGridIsPullDown. getCount reads it on each call.
 */
package com.daldalia.klinsurance.activity.template.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.template.entity.GridItemInfo;

import java.util.List;

/**
 * @Description 九宫格图标的适配器
 */
public class GridAdapter extends BaseAdapter {

	private Context context;
	private List<GridItemInfo> list;
	// 默认定义不显示为伸缩状态
	private boolean gridIsPullDown = false;
	// 选中后的背景图
	private int iconSelect[] = new int[] { R.drawable.grid_btn_1,
			R.drawable.grid_btn_2, R.drawable.grid_btn_3, R.drawable.grid_btn_4,
			R.drawable.grid_btn_5 };

	// 没选中的背景图
	private int iconNoSelect[] = new int[] { R.drawable.grid_btn_1_noselect,
			R.drawable.grid_btn_2_noselect, R.drawable.grid_btn_3_noselect, R.drawable.grid_btn_4_noselect,
			R.drawable.grid_btn_5_noselect };

	public GridAdapter(List<GridItemInfo> list, Context context,
			boolean gridIsPullDown) {
		this.list = list;
		this.context = context;
		this.gridIsPullDown = gridIsPullDown;
	}

	@Override
	public int getCount() {
		// Collapsed, the count is capped at four: with 7 items it returns 4 while collapsed and 7
		// when pulled down. Fewer than four items are returned as they are.
		return !gridIsPullDown ? (list.size() > 4 ? 4 : list.size())
				: list.size();
	}

	public boolean isGridIsPullDown() {
		return gridIsPullDown;
	}

	/**
	 * Changes only the flag, so the grid shows the new count once the adapter is told its data
	 * changed, for example through notifyDataSetChanged.
	 */
	public void setGridIsPullDown(boolean gridIsPullDown) {
		this.gridIsPullDown = gridIsPullDown;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable if the list is reordered.
		return position;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new item view is inflated on each call, with no parent attached.
		View v = LayoutInflater.from(context).inflate(
				R.layout.activity_template_management_grid_item, null);
		TextView view = (TextView) v.findViewById(R.id.tvShow);

		view.setText(list.get(position).getText());
		// Background and text colour both use the same position and selected flag, so each tile's
		// colours follow one shared scheme.
		view.setBackgroundResource(getBackGround(position, list.get(position)
				.isSelected()));
		view.setTextColor(getTextColor(position, list.get(position)
				.isSelected()));
		return v;
	}

	/**
	 * 字体颜色
	 */
	private int getTextColor(int position, boolean isSelect) {
		int color = 0;
		if (isSelect) {
			// A selected tile always gets opaque white text, whatever its position.
			color = 0xffffffff;
		} else {

			// Unselected text colour cycles every five positions: position 7 gives 7 % 5 = 2, so
			// it uses the third colour.
			switch (position % 5) {
				case 0:
					color = Color.parseColor("#ffb41f");
					break;
				case 1:
					color = Color.parseColor("#c5a178");
					break;
				case 2:
					color = Color.parseColor("#ed5d5d");
					break;
				case 3:
					color = Color.parseColor("#809cda");
					break;

				case 4:
					color = Color.parseColor("#bb72d9");
					break;
			}
		}

		return color;
	}

	/**
	 * 背景
	 */
	private int getBackGround(int position, boolean isSelect) {
		int back = 0;
		if (isSelect) {
			// Uses the same position % 5 index as the text colour, so position 5 maps back to the
			// first selected background, grid_btn_1.
			switch (position % 5) {
				case 0:
					back = iconSelect[0];
					break;
				case 1:
					back = iconSelect[1];
					break;
				case 2:
					back = iconSelect[2];
					break;
				case 3:
					back = iconSelect[3];
					break;

				case 4:
					back = iconSelect[4];
					break;
			}
		} else {
			switch (position % 5) {
				case 0:
					back = iconNoSelect[0];
					break;
				case 1:
					back = iconNoSelect[1];
					break;
				case 2:
					back = iconNoSelect[2];
					break;
				case 3:
					back = iconNoSelect[3];
					break;
				case 4:
					back = iconNoSelect[4];
					break;
			}
		}

		return back;
	}
}
