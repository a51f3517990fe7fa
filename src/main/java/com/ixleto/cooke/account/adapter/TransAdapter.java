/*
 * Lists transaction records, with each row numbered from 1 and showing the type name, time and
 * note, and the note coloured by the sign of Coin. AppendData, InsertData and RemoveAll change the
 * shared list and then notify the view, so the caller does not have to.
 */
package com.ixleto.cooke.account.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixleto.cooke.R;
import com.ixleto.cooke.account.model.DealsModel;

import java.util.ArrayList;

public class TransAdapter extends BaseAdapter {

	private Context 			_ctx = null;
	private ArrayList<DealsModel>				_lst = null;
	
	public TransAdapter( Context ctx,ArrayList<DealsModel> lst ) {
		
		_ctx = ctx ;
		_lst= lst;
	}
	@Override
	public int getCount() {
		
		 int iCount= 0;
	        if(_lst!=null) {
	        	iCount = _lst.size();
	        }
	        return iCount;
	}

	@Override
	public Object getItem(int position) {
		
		Object obj = null;
		if( _lst!=null ) {
			obj = _lst.get( position);
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View 					view= null; 
		
		DealsModel mdl = (DealsModel)getItem(position );
		
		LayoutInflater 			_inflater = LayoutInflater.from(_ctx);
		view = _inflater.inflate(R.layout.account_deals_info_layout, null);
		
		TextView txv = (TextView)view.findViewById(R.id.account_deals_lbl_type);
		
		// Position 0 shows as "1." followed by the type name, so the numbers follow list order
		// rather than any record id.
		txv.setText((position + 1) + "."+ mdl.TransType_Name );
		
		txv = (TextView)view.findViewById(R.id.account_deals_lbl_time);
		txv.setText(mdl.AddDt );
		
		txv = (TextView)view.findViewById(R.id.account_deals_lbl_desc);
		txv.setText(mdl.Note);
		
		// A positive Coin gives green note text, and zero or a negative value gives red.
		if(mdl.Coin>0) {
			txv.setTextColor( Color.GREEN );
		}else {
			txv.setTextColor( Color.RED );
		}
		
		
		return view;
	}
	
	
	  public void AppendData(ArrayList<DealsModel> lst){
		  if(_lst!=null) {
		   _lst.addAll(lst);
		  }
		  this.notifyDataSetChanged();
	  } 
	  
	  
	  public void InsertData(int iIdx, ArrayList<DealsModel> lst){
		   // Inserting at 0 renumbers every existing row, because the labels come from the
		   // position.
		   _lst.addAll(iIdx, lst);
		  this.notifyDataSetChanged();
	  } 
	  
	  /**
	   * The list is cleared in place, so the caller's own reference to it is emptied too.
	   */
	  public void RemoveAll() {
		  _lst.clear();
		  this.notifyDataSetChanged();
	  }
	 
	

}
