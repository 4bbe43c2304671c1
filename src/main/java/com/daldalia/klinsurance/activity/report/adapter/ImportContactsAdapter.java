/*
 * Shows phone contacts grouped under index letters, with a checkbox per row whose state is written
 * back to the ImportPersonInfo objects. notifyDataSetChanged sorts the shared list before
 * refreshing, which both groups equal letters and lets getView draw a header only where the letter
 * changes. getPositionForSection serves the side index bar, mapping a touched character to the
 * first row with that letter.
 */
package com.daldalia.klinsurance.activity.report.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.report.entity.ImportPersonInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 导入联系人Adapter：按首字母分组显示（"#"在最后），勾选状态直接写回列表
 */
public class ImportContactsAdapter extends BaseAdapter implements SectionIndexer {
	private List<ImportPersonInfo> list;
	private Context mContext;

	public ImportContactsAdapter(List<ImportPersonInfo> list, Context mContext) {
		this.list = list;
		this.mContext = mContext;
	}

	/**
	 * 刷新前按字母排序，相同字母的联系人排在一起
	 */
	@Override
	public void notifyDataSetChanged() {
		// Collections.sort is stable, so contacts sharing a letter keep their previous relative
		// order.
		Collections.sort(list, new Comparator<ImportPersonInfo>() {
			@Override
			public int compare(ImportPersonInfo lhs, ImportPersonInfo rhs) {
				return sortKey(lhs).compareTo(sortKey(rhs));
			}
		});
		super.notifyDataSetChanged();
	}

	private String sortKey(ImportPersonInfo info) {
		// "{" follows every ASCII letter in character order, so "#" contacts sort after all letter
		// groups.
		return "#".equals(info.getLetter()) ? "{" : info.getLetter();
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
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_import_contacts_item, null);
			viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
			viewHolder.checkPerson = (CheckBox) convertView.findViewById(R.id.checkPerson);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.personName);
			viewHolder.checkPerson.setOnClickListener(new checkListener());
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The header check below holds only on a sorted list, i.e. after notifyDataSetChanged; on
		// an unsorted list one letter can get several headers.
		ImportPersonInfo mContent = list.get(position);
		// 首项或字母与上一项不同时显示分类字母
		if (position == 0 || !mContent.getLetter().equals(list.get(position - 1).getLetter())) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getLetter());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(mContent.getName() + "  " + mContent.getPhoneNumber());
		viewHolder.checkPerson.setTag(position);
		viewHolder.checkPerson.setChecked(mContent.getIsChecked());
		return convertView;
	}

	class ViewHolder {
		TextView tvLetter;
		CheckBox checkPerson;
		TextView tvTitle;
	}

	class checkListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag is set on each bind, so the checkbox writes to whichever item the recycled
			// row currently shows.
			list.get((Integer) v.getTag()).setIsChecked(((CheckBox) v).isChecked());
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	// 根据首字母获取该字母第一行在列表中的位置
	@Override
	public int getPositionForSection(int section) {
		// '!' is the side bar's back-to-top entry and always maps to row 0.
		if (section == '!') {
			return 0;
		}
		for (int i = 0; i < getCount(); i++) {
			// Letters are uppercased before comparing, so lowercase index letters match the bar's
			// 'A' to 'Z'; '#' matches itself.
			if (list.get(i).getLetter().toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		// -1 tells the caller that no row has this letter.
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
}
