/*
 * Shows reviews as rows with the reviewer's name, the date added and the text, taken from a list
 * of JudgeModel entries. AppendData and InsertData add to the same list the constructor was given.
 * Neither one notifies, so the caller calls notifyDataSetChanged afterwards.
 */
package com.ixleto.cooke.shelf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixleto.cooke.R;
import com.ixleto.cooke.shelf.model.JudgeModel;

import java.util.ArrayList;

public class JudgeItemAdapter extends BaseAdapter 
{
	private Context        _ctx                 = null;
	private ArrayList<JudgeModel> _judges      = new ArrayList<JudgeModel>();
	private LayoutInflater _inflater            = null;
	
	public JudgeItemAdapter(Context ctx,ArrayList<JudgeModel> lst)
	{
		_ctx = ctx;
		_judges = lst;
		_inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() 
	{
		return this._judges.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return this._judges.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// Inflates a new row on every call without using convertView.
		View view = _inflater.inflate(R.layout.shelf_bookdetail_judgelist_item_layout, null);
		JudgeModel mdl = this._judges.get(position);
		
		TextView tv = (TextView)view.findViewById(R.id.shelf_bookdetail_judgelist_item_personname_lbl);
		tv.setText(mdl.PersonName);
		tv = (TextView)view.findViewById(R.id.shelf_bookdetail_judgelist_item_adddt_lbl);
		tv.setText(mdl.AddDt);
		tv = (TextView)view.findViewById(R.id.shelf_bookdetail_judgelist_item_content_lbl);
		tv.setText(mdl.Content);
		
		return view;
	}
	
	public void AppendData(ArrayList<JudgeModel> lst)
	{
		this._judges.addAll(lst);
	}
	/**
	 * Inserts the new entries in order starting at iIdx and shifts later ones down. iIdx 0 puts
	 * them at the top, and an index past the list size throws.
	 */
	public void InsertData(int iIdx,ArrayList<JudgeModel> lst)
	{
		this._judges.addAll(iIdx,lst);
	}
}
