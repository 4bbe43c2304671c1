/*
 * Adapts either a customer list (type 1) or a user list (types 2 and 3) into list rows, each
 * showing a name and, on the first row of each pinyin group, that group's pinyin label, with a
 * divider line on the others. The type given at construction picks which list every method reads,
 * and each constructor fills only one list, so the type must match the constructor used.
 * getPositionForSection serves a letter index by scanning for the first entry whose pinyin starts
 * with the given character. Types 2 and 3 behave the same.
 */
package com.daldalia.klinsurance.activity.report.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.model.Customer;
import com.daldalia.klinsurance.model.User;

import java.util.List;

public class SearchContactAdapter extends BaseAdapter implements SectionIndexer {
	private Context mContext;
	/**
	 * Selects the data source: 1 reads cusTolist, 2 or 3 read userList; any other value gives a
	 * count of 0.
	 */
	private int type;
	private List<Customer> cusTolist = null;
	private List<User> userList = null;

	/**
	 * 客户列表（type 1）
	 * @param cusTolist
	 * @param mContext
	 * @param type
	 */
	public SearchContactAdapter(List<Customer> cusTolist, Context mContext, int type) {
		super();
		this.cusTolist = cusTolist;
		this.mContext = mContext;
		this.type = type;
	}

	/**
	 * 用户列表（type 2、3）
	 * @param mContext
	 * @param type
	 * @param userList
	 */
	public SearchContactAdapter(Context mContext, int type, List<User> userList) {
		super();
		this.mContext = mContext;
		this.type = type;
		this.userList = userList;
	}

	@Override
	public int getCount() {
		// Stays 0 for an unknown type, so the list shows no rows.
		int count = 0;
		switch (type) {
			case 1:
				count = cusTolist.size();
				break;
			case 2:
				count = userList.size();
				break;
			case 3:
				count = userList.size();
				break;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// For a type other than 1 to 3 the result is the boxed Integer 0, not a list element.
		Object o = 0;
		switch (type) {
			case 1:
				o = cusTolist.get(position);
				break;
			case 2:
				o = userList.get(position);
				break;
			case 3:
				o = userList.get(position);
				break;
		}
		return o;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when entries are inserted or removed before
		// it.
		return position;
	}

	/**
	 * Caches the three child views in the row's tag so a recycled row skips findViewById.
	 */
	class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		View lineView;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with no parent, which the InflateParams suppression above covers.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_search_contack_tem, null);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.personName);
			viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
			viewHolder.lineView = (View) convertView.findViewById(R.id.lineView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every branch sets the visibility of both the letter and the line, because a recycled row
		// still carries the previous row's state.
		switch (type) {
			case 1:
				final Customer mContent = cusTolist.get(position);
				//首项或拼音与上一项不同时显示分类字母，否则显示分隔线
				if (position == 0) {
					viewHolder.tvLetter.setVisibility(View.VISIBLE);
					viewHolder.tvLetter.setText(mContent.getLinkManPinyin());
					viewHolder.lineView.setVisibility(View.GONE);
				} else {
					// Example with pinyins "A", "A", "B": row 0 shows A, row 1 matches its
					// predecessor so it shows the line, and row 2 differs so it shows B.
					final String lastCatalog = cusTolist.get(position - 1).getLinkManPinyin();
					// Compares the whole pinyin string, not just its first letter, and the current
					// entry's pinyin must not be null.
					if (mContent.getLinkManPinyin().equals(lastCatalog)) {
						viewHolder.tvLetter.setVisibility(View.GONE);
						viewHolder.lineView.setVisibility(View.VISIBLE);
					} else {
						viewHolder.tvLetter.setVisibility(View.VISIBLE);
						viewHolder.lineView.setVisibility(View.GONE);
						viewHolder.tvLetter.setText(mContent.getLinkManPinyin());
					}
				}
				viewHolder.tvTitle.setText(this.cusTolist.get(position).getName());
				break;
			// Same grouping rule as customers, keyed on the user's name pinyin.
			case 2:
				final User mUser = userList.get(position);
				if (position == 0) {
					viewHolder.tvLetter.setVisibility(View.VISIBLE);
					viewHolder.lineView.setVisibility(View.GONE);
					viewHolder.tvLetter.setText(mUser.getNamePinyin());
				} else {
					final String lastCatalog = userList.get(position - 1).getNamePinyin();
					if (mUser.getNamePinyin().equals(lastCatalog)) {
						viewHolder.tvLetter.setVisibility(View.GONE);
						viewHolder.lineView.setVisibility(View.VISIBLE);
					} else {
						viewHolder.tvLetter.setVisibility(View.VISIBLE);
						viewHolder.lineView.setVisibility(View.GONE);
						viewHolder.tvLetter.setText(mUser.getNamePinyin());
					}
				}
				viewHolder.tvTitle.setText(this.userList.get(position).getName());
				break;
			case 3:
				final User mUserS = userList.get(position);
				if (position == 0) {
					viewHolder.tvLetter.setVisibility(View.VISIBLE);
					viewHolder.lineView.setVisibility(View.GONE);
					viewHolder.tvLetter.setText(mUserS.getNamePinyin());
				} else {
					final String lastCatalog = userList.get(position - 1).getNamePinyin();
					if (mUserS.getNamePinyin().equals(lastCatalog)) {
						viewHolder.tvLetter.setVisibility(View.GONE);
						viewHolder.lineView.setVisibility(View.VISIBLE);
					} else {
						viewHolder.tvLetter.setVisibility(View.VISIBLE);
						viewHolder.lineView.setVisibility(View.GONE);
						viewHolder.tvLetter.setText(mUserS.getNamePinyin());
					}
				}
				viewHolder.tvTitle.setText(this.userList.get(position).getName());
				break;
		}
		return convertView;
	}

	@Override
	public Object[] getSections() {

		// No section objects are supplied; only getPositionForSection is used for lookups.
		return null;
	}

	// 根据首字母获取当前位置的方法（列表没有表头，位置即主列表位置）
	@SuppressLint("DefaultLocale")
	@Override
	public int getPositionForSection(int section) {
		// section is a character code compared with the uppercased first char of each pinyin; '!'
		// maps to the top row. Example: section 'C' with pinyins "a", "ch", "d" gives "CH" at
		// index 1, so 1 is returned. Each pinyin must be non-empty for charAt(0).
		switch (type) {
			case 1:
				if (section == '!') {
					return 0;
				} else {
					for (int i = 0; i < getCount(); i++) {
						Customer mContent = cusTolist.get(i);
						String pinyin = mContent.getLinkManPinyin();
						char firstChar = pinyin.toUpperCase().charAt(0);
						if (firstChar == section) {
							return i;
						}
					}
				}
				break;
			case 2:
				if (section == '!') {
					return 0;
				} else {
					for (int i = 0; i < getCount(); i++) {
						User mContent = userList.get(i);
						String pinyin = mContent.getNamePinyin();
						char firstChar = pinyin.toUpperCase().charAt(0);
						if (firstChar == section) {
							return i;
						}
					}
				}
				break;
			case 3:
				if (section == '!') {
					return 0;
				} else {
					for (int i = 0; i < getCount(); i++) {
						User mContent = userList.get(i);
						String pinyin = mContent.getNamePinyin();
						char firstChar = pinyin.toUpperCase().charAt(0);
						if (firstChar == section) {
							return i;
						}
					}
				}
				break;
		}
		// Returned when no entry starts with that letter or the type is unknown, so the caller has
		// to handle -1.
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {

		// Always 0, whatever the position.
		return 0;
	}
}
