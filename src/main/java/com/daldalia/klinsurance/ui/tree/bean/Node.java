/*
 * A tree node linked to its parent and children. Level and visibility are worked out on each call
 * by walking up the parent chain, so they stay correct after setParent or setExpand without any
 * stored value.
 */
package com.daldalia.klinsurance.ui.tree.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 树的一个节点
 */
public class Node {
	private int id;
	/** 上一级id */
	private int pId;
	private String name;
	/** 层编号 */
	private String treeNO;
	/** 是否展开 */
	private boolean isExpand = false;
	/** 展开/收起图标，叶子为-1 */
	private int icon = -1;
	private Node parent;
	private List<Node> children = new ArrayList<Node>();

	public Node(int id, int pId, String name, String treeNO) {
		this.id = id;
		this.pId = pId;
		this.name = name;
		this.treeNO = treeNO;
	}

	public int getId() {
		return id;
	}

	public int getpId() {
		return pId;
	}

	public String getName() {
		return name;
	}

	public String getTreeNO() {
		return treeNO;
	}

	public boolean isExpand() {
		return isExpand;
	}

	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public Node getParent() {
		return parent;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	public List<Node> getChildren() {
		return children;
	}

	/** 层级：根为0 */
	public int getLevel() {
		// Counts parent links recursively: a root gives 0, its child 1, a grandchild 2.
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public boolean isLeaf() {
		return children.isEmpty();
	}

	/** 所有上级都已展开（根节点总是可见） */
	public boolean isParentExpand() {
		// A node is shown only if every ancestor is expanded. For example, with root A expanded
		// and its child B collapsed, B's children are hidden even though A is open.
		return parent == null || (parent.isExpand() && parent.isParentExpand());
	}
}
