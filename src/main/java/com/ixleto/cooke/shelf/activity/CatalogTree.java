/*
 * Shows a tree of `CatalogNode` items as a `ListView` backed by `CatalogAdapter`. Every
 * constructor runs `init`, which styles the list and installs a click listener. A tap first
 * toggles that row's expand state in the adapter, then passes the row's node to the listener given
 * to `setNodeItemClick`. `setContent` builds and attaches the adapter.
 */
package com.ixleto.cooke.shelf.activity;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixleto.cooke.R;
import com.ixleto.cooke.custom.INodeItemClick;
import com.ixleto.cooke.shelf.adapter.CatalogAdapter;
import com.ixleto.cooke.shelf.adapter.CatalogNode;

import java.util.ArrayList;

public class CatalogTree extends ListView {

	public CatalogTree(Context context) {
		super(context);
		init();
	}

	public CatalogTree(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CatalogTree(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {

		try {

			setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// Expand or collapse runs before the callback, and the node is read from the row's
				// `ViewHolder` tag, so every row must come from `CatalogAdapter`.
				public void onItemClick(AdapterView<?> parent, final View view,
						int position, long id) {
					
					((CatalogAdapter) parent.getAdapter())
							.ExpandOrCollapse(position);
					final CatalogNode node = ((CatalogAdapter.ViewHolder) view
							.getTag()).node;
					if (_nodeItemClick != null){
						_nodeItemClick.onItemClick(parent, view, position, id, node);
					}
					
					

				}
			});

			setFadingEdgeLength(0);

			setBackgroundColor(Color.WHITE);
			setDrawSelectorOnTop(false);
			setCacheColorHint(Color.WHITE);
			setDivider(getResources().getDrawable(
					R.drawable.sys_tree_divider_list));
			setDividerHeight(2);
			setFastScrollEnabled(true);

			
		} catch (Exception e) {
			// Any exception during setup is swallowed, leaving the styling applied up to that
			// point.
			Log.d("", "");
		}

	}

	/**
	 * Returns the new adapter so the caller can keep it; check boxes are enabled and the expand
	 * level is 0.
	 */
	public CatalogAdapter setContent(ArrayList<CatalogNode> nodes) {
		CatalogAdapter ta = new CatalogAdapter(getContext(), nodes);
		ta.setCheckBox(true);
		ta.setExpandedCollapsedIcon(R.drawable.sys_tree_tree_ex,
				R.drawable.sys_tree_tree_ec);
		ta.setExpandLevel(0);
		setAdapter(ta);
		return ta;

	}
	/**
	 * While null, taps only expand or collapse rows.
	 */
	private INodeItemClick _nodeItemClick = null;
	public void setNodeItemClick(INodeItemClick nodeItemClick){
		_nodeItemClick = nodeItemClick;
	}

}
