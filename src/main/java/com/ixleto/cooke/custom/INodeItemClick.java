/*
 * Callback for a list item click that also passes the CatalogNode behind the clicked row.
 */
package com.ixleto.cooke.custom;

import android.view.View;
import android.widget.AdapterView;

import com.ixleto.cooke.shelf.adapter.CatalogNode;

//ListView节点item点击事件接口
public interface INodeItemClick {
	public void onItemClick(AdapterView<?> parent, View view,int itemPosition, long itemId,CatalogNode node);
}
