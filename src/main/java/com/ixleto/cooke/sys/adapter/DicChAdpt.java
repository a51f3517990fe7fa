/*
 * Feeds a ListView with one row per ChMdl, showing only its Word text. The list given to the
 * constructor is held as is, and Update refills that same list in place.
 */
package com.ixleto.cooke.sys.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixleto.cooke.R;
import com.ixleto.cooke.sys.model.ChMdl;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class DicChAdpt extends BaseAdapter {

	ArrayList<ChMdl> _lst = new ArrayList<ChMdl>();

	Context _ctx = null;

	public DicChAdpt(Context ctx, ArrayList<ChMdl> lst) {
		_ctx = ctx;
		_lst = lst;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the ListView shows nothing instead of failing.
		return _lst == null ? 0 : _lst.size();
	}

	@Override
	public Object getItem(int position) {
		ChMdl mdl = null;
		if (_lst != null) {
			mdl = _lst.get(position);
		}
		return mdl;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows are told apart only by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when the ListView offers no recycled row; a recycled row is rebound with
		// the new word.
		if (convertView == null) {
			convertView = LayoutInflater.from(_ctx).inflate(R.layout.sys_dic_chlist_item_layout, null);
		}
		ChMdl mdl = (ChMdl) getItem(position);

		TextView txv_Ch = (TextView) convertView.findViewById(R.id.sys_dic_chlist_item_txv_ch);
		txv_Ch.setText(mdl.Word);

		return convertView;
	}

	public void Update(ArrayList<ChMdl> lst) {
		// Refills the held list in place without notifying observers, so a redraw needs a separate
		// notifyDataSetChanged call.
		_lst.clear();
		_lst.addAll(lst);
	}

}
