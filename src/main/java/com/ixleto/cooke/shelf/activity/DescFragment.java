/*
 * Shows a description text. `SetData` may run before or after the view exists: the text is kept in
 * `_strData` for `onCreateView`, and it is also pushed straight to the `TextView` once that is
 * bound.
 */
package com.ixleto.cooke.shelf.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixleto.cooke.R;
import com.ixleto.cooke.base.FragmentBase;

public class DescFragment extends FragmentBase {

	private String _strData = "";
	//控件
	private TextView _txv = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.shelf_bookdesc_layout, null);
		_txv = (TextView)view.findViewById(R.id.shelf_bookdesc_desc_txv);
		_txv.setText(_strData);
		return view;
	}
	
	/**
	 * Stores the text so a later view creation still shows it.
	 */
	public void SetData(String strDesc){
		_strData = strDesc;
		if (_txv != null){
			_txv.setText(strDesc);
		}

	}
	

	

}
