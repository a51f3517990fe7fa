/*
 * Backs a comment list view with CommentModel rows. The adapter keeps the caller's own list, so
 * AppendData and InsertData grow that same list, and each getView inflates a fresh row showing the
 * name, date and text.
 */
package com.ixleto.cooke.learnzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixleto.cooke.R;
import com.ixleto.cooke.learnzone.model.CommentModel;

import java.util.ArrayList;

public class CommentInfoAdapter extends BaseAdapter {
	
	private Context _ctx = null;
	private ArrayList<CommentModel> _judges = new ArrayList<CommentModel>();
	private LayoutInflater _inflater = null;
	
	public CommentInfoAdapter(Context ctx, ArrayList<CommentModel> lst){
		_ctx = ctx;
		// Stores the caller's list reference rather than a copy, so later AppendData or InsertData
		// calls also change the list the caller passed in.
		_judges = lst;
		_inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	}

	@Override
	public int getCount() {
		return this._judges.size();
	}

	@Override
	public Object getItem(int position) {
		return _judges.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused.
		View view = _inflater.inflate(R.layout.learn_comment_item_layout, null);
		
		CommentModel mdl = this._judges.get(position);
		
		TextView tv = (TextView) view.findViewById(R.id.shelf_bookdetail_judgelist_item_personname_lbl);
		// PersonName is filled from the reply's NickName field by toCommentModel.
		tv.setText(mdl.PersonName);
		tv = (TextView) view.findViewById(R.id.shelf_bookdetail_judgelist_item_adddt_lbl);
		tv.setText(mdl.AddDt);
		tv = (TextView) view.findViewById(R.id.shelf_bookdetail_judgelist_item_content_lbl);
		tv.setText(mdl.Note);
		
		return view;
	}
	
	/**
	 * Neither AppendData nor InsertData notifies the list view, so the caller must call
	 * notifyDataSetChanged afterwards for the rows to change.
	 */
	public void AppendData(ArrayList<CommentModel> lst){
		this._judges.addAll(lst);
	}
	
	/**
	 * InsertData(0, lst) places lst ahead of the existing comments; an index beyond the current
	 * size throws IndexOutOfBoundsException.
	 */
	public void InsertData(int iIdx, ArrayList<CommentModel> lst){
		this._judges.addAll(iIdx, lst);
	}
}
