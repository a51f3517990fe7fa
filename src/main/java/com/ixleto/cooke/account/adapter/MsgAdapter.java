/*
 * Shows message records as list rows with the time added, the content, and a marker image that is
 * visible only when IsRead is not 1. Callers grow the shared list through AppendData or
 * InsertData, and both notify the view so it redraws.
 */
package com.ixleto.cooke.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleto.cooke.R;
import com.ixleto.cooke.account.model.MsgModel;

import java.util.ArrayList;

public class MsgAdapter extends BaseAdapter {

	private android.content.Context 			_ctx = null;
	private ArrayList<MsgModel>			_lst = null;
	
	public MsgAdapter( android.content.Context ctx,ArrayList<MsgModel> lst ) {
		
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
		
		MsgModel mdl = (MsgModel)getItem(position );
		
		LayoutInflater 			_inflater = LayoutInflater.from(_ctx);
		// A fresh row is inflated on every call, and convertView is not used.
		view = _inflater.inflate(R.layout.account_msg_adpt_layout, null);
		
		TextView txv = (TextView)view.findViewById(R.id.account_msg_adpt_txv_adddt);
		txv.setText(mdl.AddDt );
		
		txv = (TextView)view.findViewById(R.id.account_msg_adpt_txv_content);
		txv.setText(mdl.Content );
		
		ImageView img = (ImageView)view.findViewById(R.id.account_msg_img);
		// Any IsRead value other than 1, such as 0, keeps the marker shown.
		if(mdl.IsRead==1) {
			img.setVisibility(View.GONE );
		}else {
			img.setVisibility(View.VISIBLE  );
		}
		
		return view;
	}
	
	
	public void AppendData(ArrayList<MsgModel> lst) {
		// With a null list the new items are dropped, but observers are still notified.
		if(_lst!=null) {
			_lst.addAll(lst);
		}
		notifyDataSetChanged();
	
	}
	
	public void InsertData(int iIdx,ArrayList<MsgModel> lst) {
		// iIdx must lie in 0..size. For example, 0 puts the new batch ahead of the existing
		// messages.
		_lst.addAll(iIdx, lst);
		notifyDataSetChanged();
		
	}

}
