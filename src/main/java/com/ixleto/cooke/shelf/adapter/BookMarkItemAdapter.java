/*
 * Shows bookmarks as list rows, each with its ordinal, its page number, that page's share of the
 * book as a percentage and the date it was added. The constructor takes the bookmark list and the
 * book's total page count, getView reads both, and AppendBook grows the same list.
 */
package com.ixleto.cooke.shelf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixleto.cooke.R;
import com.ixleto.cooke.shelf.model.BookMarkModel;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class BookMarkItemAdapter extends BaseAdapter
{
	
	Context context = null;
	ArrayList<BookMarkModel> _marks = new  ArrayList<BookMarkModel> ();
	
	int _iTotalPgCount = 0;
	
	
	/**
	 * Keeps the given list itself, so later changes to it, by the caller or by AppendBook, show up
	 * in the rows.
	 */
	public BookMarkItemAdapter(Context ctx,ArrayList<BookMarkModel> lst,int _iTotalPgCount)
	{
		context = ctx;
		this._marks =lst;
		this._iTotalPgCount= _iTotalPgCount;
	}
	/**
	 * Adds to the shared list without notifying the list view, so the caller must call
	 * notifyDataSetChanged for the new rows to appear.
	 */
	public void AppendBook(ArrayList<BookMarkModel> lst)
	{
		this._marks.addAll(lst);
	}
	@Override
	public int getCount() 
	{
		return this._marks.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		 View view = null; 

		 // 每次都重新生成视图
		 if( 0 == 0 )
		 {  
			 try
			 {
				 LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
				 view = inflater.inflate(R.layout.shelp_bookmark_item_layout, null); 
				
				 BookMarkModel mdl = this._marks.get(position);
				 	 
				  
				 
				 TextView txtNum = (TextView)view.findViewById(R.id.mark_num);
				 TextView txtPage= (TextView)view.findViewById(R.id.mark_page);
				 TextView txtPercent= (TextView)view.findViewById(R.id.mark_percent);
				 TextView txtData= (TextView)view.findViewById(R.id.mark_data);
				 
				 // The shown number is 1-based, so position 0 is shown as 1.
				 txtNum.setText(String.valueOf(position+1));
				 txtPage.setText(String.valueOf(mdl.PageNum));
				 
					DecimalFormat df2 = new DecimalFormat("0.00");
					// The page number is cast to double before dividing so the ratio is not cut to
					// an integer: page 37 of 250 gives 0.148 × 100 = 14.8, shown as 14.80%. A
					// total of 0 gives an infinite or NaN value rather than an exception.
					String strPercent = df2.format((double) mdl.PageNum / _iTotalPgCount * 100);
				 
				 txtPercent.setText(strPercent+"%");
												 
				 
				 txtData.setText(mdl.AddDt);						
				 
				 // Since getItem returns null, the row's tag is how a caller gets the bookmark
				 // back from a clicked row.
				 view.setTag(mdl);
			 }catch(Exception ex){}
		 }
		 else
		 {
			 view = convertView; 		 
			  
		 }

		 return view; 
		
	}

}
