/*
 * A node of the catalog tree, holding its text and value, a link to its parent, a child list, and
 * flags for checked, expanded and check-box display. Public fields carry what CatalogAdapter reads
 * for the status badge and the free label. Depth and visibility are worked out on each call by
 * walking up the parent links, so setParent must be called on each child, because add does not set
 * it.
 */
package com.ixleto.cooke.shelf.adapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CatalogNode implements Serializable {
	private static final long serialVersionUID = 1L;

	private String text;
	private String value;

	private CatalogNode parent;
	private List<CatalogNode> children = new ArrayList<CatalogNode>();

	private int icon = -1;
	private boolean isChecked = false;
	private boolean isExpanded = false;
	private boolean hasCheckBox = true;

	private Object _tag = null;
	public int Status = -1; //状态:0需要更新,1已更新,2最新章节
	public int IsColumn = 0;//是否栏目,0否1是
	public int ResType = 0;//目录类型
	public int ShowFreeText = 0; //是否显示免费文字 0.不显示 1.显示

	/**
	 * Parent is left null, so a new node counts as a root until setParent is called.
	 */
	public CatalogNode(String text, String value,int iIsColumn,int iResType,int iStatus,int iShowFreeText) {
		this.text = text;
		this.value = value;
		IsColumn = iIsColumn;
		ResType = iResType;
		Status = iStatus;
		ShowFreeText = iShowFreeText;
	}

	public void setParent(CatalogNode node) {
		parent = node;
	}
	public CatalogNode getParent() {
		
		return parent;
	}

	public void setText(String text) {
		this.text = text;
	}
	public String getText() {
		return text;
	}

	public void setValue(String value) {
		this.value = value;
	}
	public String getValue() {
		return value;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
	public int getIcon() {
		return icon;
	}

	public boolean isRoot() {
		return (parent == null);
	}

	public List<CatalogNode> getChildren() {
		return children;
	}

	/**
	 * Ignores a node that is already present, compared by equals.
	 */
	public void add(CatalogNode node) {
		if (!children.contains(node))
			children.add(node);
	}

	public void clear() {
		children.clear();
	}

	public void remove(CatalogNode node) {
		if (children.contains(node))
			children.remove(node);
	}

	public void remove(int location) {
		children.remove(location);
	}

	/**
	 * Counts the parent links up to the top: a root is 0 and its grandchild is 2.
	 */
	public int getLevel() {
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setCheckBox(boolean hasCheckBox) {
		this.hasCheckBox = hasCheckBox;
	}

	public boolean hasCheckBox() {
		return hasCheckBox;
	}

	public boolean isLeaf() {
		return children.size() < 1;
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	/**
	 * True when some ancestor is collapsed. A root has no ancestor, so for a root this reports
	 * whether it is itself collapsed.
	 */
	public boolean isParentCollapsed() {
		if (parent == null)
			return !isExpanded;
		else if (parent.isExpanded())
			return parent.isParentCollapsed();
		return true;
	}

	/**
	 * Walks up the parent links to tell whether node is an ancestor; a node is never its own
	 * ancestor here.
	 */
	public boolean isParent(CatalogNode node) {
		if (parent == null)
			return false;
		if (node.equals(parent))
			return true;
		else
			return parent.isParent(node);
	}
}
