/*
 * Feeds a list of AbMenuItem entries to a list-style view, inflating one row per position that
 * shows only the item's text. The list passed in is kept by reference, so later changes to it
 * appear once the owning view refreshes.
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

import java.util.ArrayList;

public class AccountAdapter extends BaseAdapter {

	Context										_ctx	= null;
	ArrayList<AbMenuItem>						_items	= null;

	public AccountAdapter(Context context, ArrayList<AbMenuItem> items) {

		_ctx = context;
		_items = items;

	}

	/**
	 * A null list counts as empty, so the view asks for no rows.
	 */
	public int getCount() {
		int iCount = 0;
		if (_items != null) {
			iCount = _items.size();
		}

		return iCount;
	}

	public Object getItem(int position) {
		Object obj = null;
		if (_items != null) {
			obj = _items.get(position);
		}

		return obj;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		LayoutInflater _inflater = LayoutInflater.from(_ctx);

		// For a position outside 0..size-1, view stays null and null is returned.
		if (position < 0 || position > _items.size() - 1) {

		} else {
			AbMenuItem item = _items.get(position);
			view = _inflater.inflate(R.layout.account_menuadapter_layout, null);
			TextView txv = (TextView) view
					.findViewById(R.id.account_menuadapter_txv_name);
			txv.setText(item.getText());
		}

		return view;
	}
}
