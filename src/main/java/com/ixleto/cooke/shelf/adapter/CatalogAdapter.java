/*
 * Flattens a tree of CatalogNode objects into list rows, each with an indent, a check box, an
 * expand/collapse icon, a package status badge and a free label. allsCache holds every node in
 * depth-first order, each parent before its children. alls holds the subset now shown and is what
 * getCount, getItem and getView read. ExpandOrCollapse and setExpandLevel rebuild alls from
 * allsCache and notify the list. Refresh splices a node's children into both lists right after the
 * node, and Remove drops nodes from both.
 */
package com.ixleto.cooke.shelf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleto.cooke.R;
import com.ixleto.cooke.util.EnmPkgStatus;
import com.ixleto.cooke.util.EnmResType;

import java.util.ArrayList;
import java.util.List;

// 目录树列表的适配器
public class CatalogAdapter extends BaseAdapter{
	/**
	 * Every node in depth-first pre-order; filterNode, setExpandLevel and getSeletedNodes all scan
	 * this list.
	 */
	private List<CatalogNode> allsCache = new ArrayList<CatalogNode>();
	/**
	 * The rows on screen, kept as a subsequence of allsCache in the same order.
	 */
	private List<CatalogNode> alls = new ArrayList<CatalogNode>();
	/**
	 * Lets the check box listener notify this adapter from inside its anonymous class.
	 */
	private CatalogAdapter oThis = this;
	private LayoutInflater lif;
	private Context con;
	private boolean hasCheckBox = true;
	/**
	 * -1 means no icon was set, and getView then leaves the expand image as it is.
	 */
	private int expandedIcon = -1;
	private int collapsedIcon = -1;

	/**
	 * When true, ticking a box ticks or clears the node's whole subtree through checkNode;
	 * otherwise only that node changes.
	 */
	private boolean isCheckNode = false;


	/**
	 * Both constructors add each node and its descendants to both lists, so at first every node is
	 * shown whatever its expanded flag.
	 */
	public CatalogAdapter(Context context, CatalogNode rootNode){
		con = context;
		lif = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
		addNode(rootNode);
	}

	public CatalogAdapter(Context context, ArrayList<CatalogNode> nodes){
		con = context;
		lif = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
		for (int i = 0; i < nodes.size(); i++) {
			addNode(nodes.get(i));
		}
	}

	/**
	 * Pre-order walk: a node goes in before its children, so each subtree stays together right
	 * after its parent. A root with children a (which has child b) and c gives root, a, b, c.
	 */
	private void addNode(CatalogNode node){
		alls.add(node);
		allsCache.add(node);
		if(!node.isLeaf()){
			int iSize = node.getChildren().size();
			for(int i = 0; i < iSize; i++)
			{
				CatalogNode childNode = node.getChildren().get(i);
				addNode(childNode);
			}
		}
	}
	/**
	 * Removes the first occurrence of each given node from both lists. A removed node's children
	 * stay unless they are in lst too.
	 */
	public void Remove(List<CatalogNode> lst){
		int iSize = lst.size();
		for(int i = 0; i < iSize; i++)
		{
			CatalogNode childNode = lst.get(i);
			allsCache.remove(childNode);
			alls.remove(childNode);
		}
	}
	/**
	 * Inserts the node's current children, with their subtrees, right after the node in both
	 * lists. Two indices are tracked because the node can sit at different positions in each list:
	 * at 4 in allsCache and 2 in alls, children go in from 5 and 3. A node missing from a list
	 * gives indexOf -1, so inserting there starts at 0. Does not notify.
	 */
	public void Refresh(CatalogNode node){
		List<CatalogNode> nodes = node.getChildren();
		int iIdx1 = allsCache.indexOf(node) + 1;
		int iIdx2 = alls.indexOf(node) + 1;
		for(int i = 0; i < nodes.size(); i++)
		{
			CatalogNode subNode = nodes.get(i);

			ArrayList<Integer> lstIdx = insertNode(subNode, iIdx1, iIdx2);
			iIdx1 = lstIdx.get(0);
			iIdx2 = lstIdx.get(1);			
		}
	}

	//引用的参数视为不可见的
	private ArrayList<Integer> insertNode(CatalogNode node, int iIdx1, int iIdx2){
		// The advanced indices come back as a two-element list, element 0 for allsCache and 1 for
		// alls, each just past the inserted subtree. A node with two leaf children inserted at (5,
		// 3) returns (8, 6).
		ArrayList<Integer> lst = new ArrayList<Integer>();

		allsCache.add(iIdx1, node);
		alls.add(iIdx2, node);
		iIdx1++;
		iIdx2++;
		List<CatalogNode> childNodes = node.getChildren();
		if(childNodes != null){
			for(int k = 0; k < childNodes.size(); k++)
			{
				CatalogNode child = childNodes.get(k);				
				ArrayList<Integer> lstIdx = insertNode(child, iIdx1, iIdx2);
				iIdx1 = lstIdx.get(0);
				iIdx2 = lstIdx.get(1);
			}
		}

		lst.add(iIdx1);
		lst.add(iIdx2);
		return lst;
	}

	/**
	 * Sets the flag on the node and on every descendant, depth first.
	 */
	private void checkNode(CatalogNode node,boolean isChecked){
		node.setChecked(isChecked);
		for (int i = 0; i < node.getChildren().size(); i++) {
			checkNode(node.getChildren().get(i), isChecked);
		}
	}

	/**
	 * Scans allsCache, so checked nodes hidden under collapsed parents are returned too, in tree
	 * order.
	 */
	public List<CatalogNode> getSeletedNodes(){
		List<CatalogNode> nodes = new ArrayList<CatalogNode>();
		for (int i = 0; i < allsCache.size(); i++) {
			CatalogNode n = allsCache.get(i);
			if(n.isChecked())
				nodes.add(n);
		}
		return nodes;
	}

	/**
	 * Keeps a node only when none of its ancestors is collapsed. Top-level nodes pass through
	 * isRoot, because a root's isParentCollapsed reports its own collapsed state.
	 */
	private void filterNode(){
		alls.clear();
		for (int i = 0; i < allsCache.size(); i++) {
			CatalogNode n = allsCache.get(i);
			if(!n.isParentCollapsed() || n.isRoot())
				alls.add(n);
		}
	}

	public void setCheckBox(boolean hasCheckBox){
		this.hasCheckBox = hasCheckBox;
	}

	public void setExpandedCollapsedIcon(int expandedIcon, int collapsedIcon){
		this.expandedIcon = expandedIcon;
		this.collapsedIcon = collapsedIcon;
	}

	/**
	 * Shows nodes down to the given depth: shallower nodes are marked expanded, nodes at that
	 * depth are marked collapsed, and deeper ones are hidden. With level 1, roots are expanded and
	 * their children shown collapsed.
	 */
	public void setExpandLevel(int level){
		alls.clear();
		for (int i = 0; i < allsCache.size(); i++) {
			CatalogNode n = allsCache.get(i);
			if(n.getLevel() <= level){
				if(n.getLevel() < level)
					n.setExpanded(true);
				else
					n.setExpanded(false);
				alls.add(n);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Toggles a non-leaf node and rebuilds alls from the flags. A collapsed subtree keeps the
	 * expand states of its inner nodes, and they come back when it is expanded again.
	 */
	public void ExpandOrCollapse(int position){
		CatalogNode n = alls.get(position);
		if(n != null && !n.isLeaf()){
			n.setExpanded(!n.isExpanded());
			filterNode();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount(){
		return alls.size();
	}

	@Override
	public Object getItem(int position){
		return alls.get(position);
	}

	@Override
	public long getItemId(int position){
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent){		
		CatalogNode n = alls.get(position);
		ViewHolder holder;
		// Only a new row gets the listener and the holder; a recycled row takes both from its tag,
		// so everything per node must be rebound below.
		if (view == null) {
			view = lif.inflate(R.layout.sys_tree_listview_item_tree, null);
			holder = new ViewHolder();
			holder.chbSelect = (CheckBox) view.findViewById(R.id.chbSelect);
			holder.chbSelect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v){
					// The node comes from the box's tag, which is set on each bind, so a recycled
					// row acts on the node it shows now.
					CatalogNode n = (CatalogNode) v.getTag();
					if(isCheckNode)
						checkNode(n, ((CheckBox)v).isChecked());
					else
						n.setChecked(((CheckBox)v).isChecked());
					// Notifying redraws other rows, such as children ticked by checkNode.
					oThis.notifyDataSetChanged();
				}
			});
			holder.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
			holder.tvText = (TextView) view.findViewById(R.id.tvText);
			holder.ivExEc = (ImageView) view.findViewById(R.id.ivExEc);
			holder.imgStatus = (ImageView)view.findViewById(R.id.img_statusIcon);
			holder.imgStatus.setVisibility(android.view.View.GONE);	
			holder.tvIsFree = (TextView)view.findViewById(R.id.txv_free);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (n != null) {
			holder.node = n;

			holder.chbSelect.setTag(n);
			holder.chbSelect.setChecked(n.isChecked());

			// The box shows only when both the adapter-wide switch and the node allow it.
			if (n.hasCheckBox() && hasCheckBox)
				holder.chbSelect.setVisibility(android.view.View.VISIBLE);
			else
				holder.chbSelect.setVisibility(android.view.View.GONE);

			if (n.getIcon() == -1) {
				holder.ivIcon.setVisibility(android.view.View.GONE);
			} else {
				holder.ivIcon.setVisibility(android.view.View.VISIBLE);
				holder.ivIcon.setImageResource(n.getIcon());
			}

			holder.tvText.setText(n.getText());

			if (n.isLeaf()) {
				holder.ivExEc.setVisibility(android.view.View.GONE);
			} else {
				holder.ivExEc.setVisibility(android.view.View.VISIBLE);
				// When no icon is set for a state, the image keeps whatever the recycled row last
				// showed.
				if (n.isExpanded()) {
					if (expandedIcon != -1)
						holder.ivExEc.setImageResource(expandedIcon);
				} else {
					if (collapsedIcon != -1)
						holder.ivExEc.setImageResource(collapsedIcon);
				}

			}

			// The indent is 35 px per level, so a level-2 node gets 70 px of left padding.
			view.setPadding(n.getLevel() * 35, 3, 3, 3);
			// Only ColumnSet nodes can show a status badge: one image for UnInstalled, another for
			// NeedUpgrade, and none for IsMaxVersion or any other value.
			if(n.ResType == EnmResType.ColumnSet)
			{
				int iStatus = n.Status;
				switch(iStatus)
				{
				case EnmPkgStatus.UnInstalled:
					holder.imgStatus.setVisibility(android.view.View.VISIBLE);
					holder.imgStatus.setImageResource(R.drawable.update_down_1);
					break;
				case EnmPkgStatus.IsMaxVersion:
					holder.imgStatus.setVisibility(android.view.View.GONE);
					break;
				case EnmPkgStatus.NeedUpgrade:
					holder.imgStatus.setVisibility(android.view.View.VISIBLE);
					holder.imgStatus.setImageResource(R.drawable.update_new_1);
					break;
				default:
					holder.imgStatus.setVisibility(android.view.View.GONE);
				}
			}
			else
			{
				holder.imgStatus.setVisibility(android.view.View.GONE);
			}
			// The free label shows only when ShowFreeText is 1.
			if(n.ShowFreeText == 1)
			{
				holder.tvIsFree.setVisibility(android.view.View.VISIBLE);
			}
			else
			{
				holder.tvIsFree.setVisibility(android.view.View.GONE);
			}
		
		}

		return view;
	}


	/**
	 * Caches one row's child views so a recycled row skips findViewById; node is set on each bind
	 * but is not read here.
	 */
	public class ViewHolder{
		public CheckBox chbSelect;
		public ImageView ivIcon;
		public TextView tvText;
		public ImageView ivExEc;
		public CatalogNode node; 
		public ImageView imgStatus = null;	
		public TextView tvIsFree = null;	
	}

}
