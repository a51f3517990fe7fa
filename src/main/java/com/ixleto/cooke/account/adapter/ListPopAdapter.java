/*
 * Adapts a list of AbMenuItem for a drop-down. Each row shows the item's text, and the row id is
 * the item's id. The row layout is supplied by the caller but must contain R.id.pop_item.
 */
package com.ixleto.cooke.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ab.global.AbMenuItem;
import com.ixleto.cooke.R;

import java.util.List;

/**
 * Rows of a drop-down list: each AbMenuItem's text in R.id.pop_item of the given row layout.
 */
public class ListPopAdapter extends BaseAdapter {

	Context _ctx = null;
	List<AbMenuItem> _lst = null;
	int _iItemLayout = 0;

	public ListPopAdapter(Context context, List<AbMenuItem> lst, int iItemLayout) {
		_ctx = context;
		_lst = lst;
		_iItemLayout = iItemLayout;
	}

	public int getCount() {
		// A null list counts as empty, so the drop-down shows no rows.
		return _lst == null ? 0 : _lst.size();
	}

	public Object getItem(int position) {
		return _lst.get(position);
	}

	public long getItemId(int position) {
		return _lst.get(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as it is; inflating with attach false leaves adding the row
			// to the list widget.
			convertView = LayoutInflater.from(_ctx).inflate(_iItemLayout, parent, false);
		}
		TextView txv = (TextView) convertView.findViewById(R.id.pop_item);
		txv.setText(_lst.get(position).getText());
		return convertView;
	}
}
