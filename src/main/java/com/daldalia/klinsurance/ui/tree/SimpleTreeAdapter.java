/*
 * Renders one tree row for TreeListViewAdapter. It inflates ui_tree_list_item or reuses a recycled
 * row through the ViewHolder in its tag, then shows the node's expand or collapse icon and its
 * name. Indentation is not set here; the base class's getView adds the padding after this returns.
 */
package com.daldalia.klinsurance.ui.tree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.ui.tree.bean.Node;
import com.daldalia.klinsurance.ui.tree.bean.TreeListViewAdapter;

import java.util.List;

/**
 * 树形列表的行：展开/收起图标和名称
 */
public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T> {

	public SimpleTreeAdapter(ListView mTree, Context context, List<T> datas,
			int defaultExpandLevel) throws IllegalAccessException {
		super(mTree, context, datas, defaultExpandLevel);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with a null root, so the layout params on the row's XML root are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ui_tree_list_item, null);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.id_treenode_icon);
			viewHolder.label = (TextView) convertView.findViewById(R.id.id_treenode_label);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 叶子节点不显示图标
		if (node.getIcon() == -1) {
			// INVISIBLE rather than GONE keeps the icon's space, so leaf names line up with their
			// siblings' names.
			viewHolder.icon.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.icon.setImageResource(node.getIcon());
		}
		viewHolder.label.setText(node.getName());
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView label;
	}
}
