/*
 * Feeds a ListView with one row per WordMdl, showing the English word and its Chinese meaning
 * flattened onto one line. The list given to the constructor is held as is, and Update refills
 * that same list in place.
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
import com.ixleto.cooke.sys.model.WordMdl;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class DicEnAdpt extends BaseAdapter {

	ArrayList<WordMdl> _lst = new ArrayList<WordMdl>();

	Context _ctx = null;

	public DicEnAdpt(Context ctx, ArrayList<WordMdl> lst) {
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
		WordMdl mdl = null;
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
		// Inflates only when the ListView offers no recycled row; a recycled row gets both texts
		// overwritten.
		if (convertView == null) {
			convertView = LayoutInflater.from(_ctx).inflate(R.layout.sys_dic_enlist_item_layout, null);
		}
		WordMdl mdl = (WordMdl) getItem(position);

		TextView txv_En = (TextView) convertView.findViewById(R.id.sys_dic_enlist_item_txv_en);
		txv_En.setText(mdl.En);

		TextView txv_Ch = (TextView) convertView.findViewById(R.id.sys_dic_enlist_item_txv_ch);
		// Turns line breaks in the meaning into separators so it fits one row. For example, "n.
		// a<br>v. b" becomes "n. a;  v. b".
		String strCh = mdl.Ch.replace("<br>", ";  ");
		txv_Ch.setText(strCh);

		return convertView;
	}

	public void Update(ArrayList<WordMdl> lst) {
		// Refills the held list in place without notifying observers, so a redraw needs a separate
		// notifyDataSetChanged call.
		_lst.clear();
		_lst.addAll(lst);
	}

}
