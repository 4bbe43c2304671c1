/*
 * Builds a tree from any kind of bean and shows it in a ListView. The constructor reads the
 * annotated fields by reflection, links nodes by parent id, and orders them depth first with
 * siblings sorted by tree number. mAllNodes holds that full list and mNodes the visible subset. A
 * row click flips the node's expanded flag, updates its icon, recomputes mNodes and redraws, then
 * notifies the optional listener. Subclasses supply getConvertView, and getView indents each row
 * by its level.
 */
package com.daldalia.klinsurance.ui.tree.bean;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.daldalia.klinsurance.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 树形列表适配器：通过注解从bean中取得id、上级id、名称和层编号，生成节点树，
 * 只显示上级已展开的节点，点击时展开或收起
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {
	protected Context mContext;
	/** 所有节点（已按树排好序） */
	protected List<Node> mAllNodes;
	/** 当前可见的节点 */
	protected List<Node> mNodes;
	private OnTreeNodeClickListener onTreeNodeClickListener;

	public interface OnTreeNodeClickListener {
		void onClick(Node node, int position);
	}

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}

	public TreeListViewAdapter(ListView mTree, Context context, List<T> datas,
			int defaultExpandLevel) throws IllegalAccessException {
		mContext = context;
		// Visibility is computed after sorting, because sorting sets the initial expand flags that
		// filterVisibleNode reads.
		mAllNodes = getSortedNodes(datas, defaultExpandLevel);
		mNodes = filterVisibleNode(mAllNodes);
		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mNodes, the list visible at click time, not mAllNodes.
				Node node = mNodes.get(position);
				expandOrCollapse(node);
				if (onTreeNodeClickListener != null) {
					onTreeNodeClickListener.onClick(node, position);
				}
			}
		});
	}

	/**
	 * 展开或收起节点
	 */
	public void expandOrCollapse(Node node) {
		// Leaves do nothing here, so a click on a leaf only reaches the listener.
		if (!node.isLeaf()) {
			node.setExpand(!node.isExpand());
			setNodeIcon(node);
			// mAllNodes keeps its tree order, so filtering it again gives the visible rows in
			// order without re-sorting.
			mNodes = filterVisibleNode(mAllNodes);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return mNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Node node = mNodes.get(position);
		convertView = getConvertView(node, position, convertView, parent);
		// 按层级缩进
		int indent = (int) (node.getLevel() * 20 * mContext.getResources().getDisplayMetrics().density);
		convertView.setPadding(indent, 3, 3, 3);
		return convertView;
	}

	public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);

	/**
	 * bean转成节点，连接上下级，按树的顺序排列，并展开到defaultExpandLevel层
	 */
	private static <T> List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel)
			throws IllegalAccessException {
		List<Node> nodes = new ArrayList<Node>();
		Map<Integer, Node> nodeMap = new HashMap<Integer, Node>();
		for (T t : datas) {
			int id = -1;
			int pId = -1;
			String label = null;
			String treeNO = null;
			// Only fields declared on the bean's own class are read. A bean with no field
			// annotated for id or pId keeps -1 there, and a missing label or number stays null.
			for (Field f : t.getClass().getDeclaredFields()) {
				f.setAccessible(true);
				if (f.getAnnotation(TreeNodeId.class) != null) {
					id = f.getInt(t);
				} else if (f.getAnnotation(TreeNodePid.class) != null) {
					pId = f.getInt(t);
				} else if (f.getAnnotation(TreeNodeLabel.class) != null) {
					label = (String) f.get(t);
				} else if (f.getAnnotation(TreeNodeNO.class) != null) {
					treeNO = (String) f.get(t);
				}
			}
			Node node = new Node(id, pId, label, treeNO);
			nodes.add(node);
			// A later bean with the same id replaces the earlier one in the map, so children
			// attach to the last one.
			nodeMap.put(id, node);
		}
		List<Node> roots = new ArrayList<Node>();
		for (Node n : nodes) {
			Node p = nodeMap.get(n.getpId());
			// A node whose pId matches no id, or matches its own id, becomes a root.
			if (p != null && p != n) {
				n.setParent(p);
				p.getChildren().add(n);
			} else {
				roots.add(n);
			}
		}
		List<Node> result = new ArrayList<Node>();
		addNode(result, roots, defaultExpandLevel);
		return result;
	}

	private static void addNode(List<Node> result, List<Node> siblings, int defaultExpandLevel) {
		Collections.sort(siblings, NO_COMPARATOR);
		for (Node n : siblings) {
			// With defaultExpandLevel 1, roots at level 0 start expanded and deeper nodes start
			// collapsed; 0 collapses everything.
			if (n.getLevel() < defaultExpandLevel) {
				n.setExpand(true);
			}
			// The icon is set after the expand flag so that the two match.
			setNodeIcon(n);
			result.add(n);
			// Children are added right after their parent, which gives the depth-first order that
			// filterVisibleNode keeps.
			addNode(result, n.getChildren(), defaultExpandLevel);
		}
	}

	/** 同级按层编号排序：先比长度再比字符，没有编号的在后 */
	private static final Comparator<Node> NO_COMPARATOR = new Comparator<Node>() {
		@Override
		public int compare(Node lhs, Node rhs) {
			String a = lhs.getTreeNO();
			String b = rhs.getTreeNO();
			if (a == null || b == null) {
				// Null numbers sort last: null against "1" gives 1, and "1" against null gives -1.
				return a == null ? (b == null ? 0 : 1) : -1;
			}
			if (a.length() != b.length()) {
				// Shorter numbers come first, so "9" precedes "10", although plain string order
				// would put "10" first.
				return a.length() - b.length();
			}
			return a.compareTo(b);
		}
	};

	private static void setNodeIcon(Node node) {
		if (node.isLeaf()) {
			node.setIcon(-1);
		} else {
			node.setIcon(node.isExpand() ? R.drawable.ui_tree_ex : R.drawable.ui_tree_ec);
		}
	}

	private static List<Node> filterVisibleNode(List<Node> nodes) {
		List<Node> result = new ArrayList<Node>();
		for (Node n : nodes) {
			if (n.isParentExpand()) {
				result.add(n);
			}
		}
		return result;
	}
}
