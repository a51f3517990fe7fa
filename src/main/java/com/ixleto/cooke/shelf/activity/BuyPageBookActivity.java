/*
 * Collects a paper-book order: the row `shelf_pagebook` opens `BookOrderActivity` for a result,
 * and the result's fields are stored and summarised in `series_type`. The recipient name, phone
 * and address come from the three edit fields. Tapping commit checks those fields, then sends
 * everything through `ShelfHttpUtil.commitBookOrder` with `_hdl_bookorder` as the callback. That
 * handler shows either the error or a success dialog whose button closes the activity.
 * `_hdl_seriesbook` turns a list of `SellStyleModel` into labels in `mItems` and shows them in a
 * single-choice dialog.
 */
package com.ixleto.cooke.shelf.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixleto.cooke.R;
import com.ixleto.cooke.base.PlugInBase;
import com.ixleto.cooke.shelf.http.ShelfHttpUtil;
import com.ixleto.cooke.shelf.model.CourseModel;
import com.ixleto.cooke.shelf.model.SellStyleModel;
import com.ixleto.cooke.util.LogHelp;

import java.util.ArrayList;

public class BuyPageBookActivity extends PlugInBase  implements View.OnClickListener{

	private TextView series_type;
	private EditText person; //接收人
	private EditText phone;	//电话
	private EditText address;	//收件地址
	private RelativeLayout shelf_pagebook;	//跳转页面
	private Button commit_buy;	//提交订单
	/**
	 * Index picked in the series dialog; reset to 0 each time the dialog is built, to match its
	 * preselected first item.
	 */
	private int mSingleChoiceID = 0;
	private String buyinfo = "";
	private String PubID = "";
	/**
	 * Set only from the `BookOrderActivity` result; it stays "" until then, which keeps the commit
	 * button from sending anything.
	 */
	private String TotalCount = "";
	private String RealPay = "";
	private ArrayList<CourseModel> lstBuy = new ArrayList<CourseModel>();
	private String CourseID = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setAbContentView(R.layout.shelf_buypagebook_layout);
		series_type= (TextView) findViewById(R.id.shelf_series_type);
		
		mAbTitleBar.setTitleText("购买详细");
		Intent intent = getIntent();
		CourseID = intent.getExtras().getString("CourseID");
		person = (EditText) findViewById(R.id.shelf_recperson_edit);
		phone = (EditText) findViewById(R.id.shelf_rcvphone_edit);
		address = (EditText) findViewById(R.id.shelf_rcvaddr_edit);
		commit_buy = (Button) findViewById(R.id.shelf_commit_buy);
		commit_buy.setOnClickListener(this);
		shelf_pagebook = (RelativeLayout) findViewById(R.id.shelf_pagebook);
		shelf_pagebook.setOnClickListener(this);
	}
	@Override
	protected void onActivityResult(int iReqCode, int iResultCode, Intent intent) {
		super.onActivityResult(iReqCode, iResultCode, intent);
		// Any other result code, such as backing out, keeps whatever order data was stored before.
		if (iResultCode == RESULT_OK){
			Bundle bundle = intent.getExtras();
			buyinfo = bundle.getString("BuyInfo");
			PubID = bundle.getString("PubID");
			TotalCount = bundle.getString("TotalCount");
			RealPay = bundle.getString("RealPay");
			lstBuy = (ArrayList<CourseModel>) bundle.getSerializable("LstBuy");
			series_type.setText(buyinfo);
		}
		
	}
	/**
	 * Filled by `_hdl_seriesbook` just before `buildSeriesDialog` reads it.
	 */
	private String[] mItems;
	private Dialog buildSeriesDialog(Context context) {
		mSingleChoiceID = 0;
		ArrayList<String> lst = new ArrayList<String>();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("套书选择");
	    // Item 0 is preselected, so pressing 确定 without tapping an entry shows the first label.
	    builder.setSingleChoiceItems(mItems, 0, 
	      new DialogInterface.OnClickListener() {

		    public void onClick(DialogInterface dialog, int whichButton) {
			    /* User clicked on a radio button do some stuff */
		    	mSingleChoiceID = whichButton;
	          
		    }
	    });
	    builder.setPositiveButton("确定",
	      new DialogInterface.OnClickListener() {

	        public void onClick(DialogInterface dialog, int whichButton) {
	          /* User clicked Yes so do some stuff */
	        	if (mSingleChoiceID >= 0){
	        		series_type.setText(mItems[mSingleChoiceID]);
	        	}
	          
	        }
	      });
	    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

	      public void onClick(DialogInterface dialog, int whichButton) {
	      }
	    });
	    
	    return builder.create();
	}
	/**
	 * Message `what` 2 is handed to `HandError`; any other message must carry an `ArrayList` of
	 * `SellStyleModel` in `obj`.
	 */
	Handler _hdl_seriesbook = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			// Dismissed first, so the progress dialog also closes on the error path and when an
			// exception is caught.
			removeProgressDialog();
			
			try{
				super.handleMessage(msg);
				if (msg.what == 2){
					HandError(msg);
					return;
				}
				
				ArrayList<SellStyleModel> seriesbook = (ArrayList<SellStyleModel>) msg.obj;
				ArrayList<String> lst = new ArrayList<String>();
				mItems = new String[seriesbook.size()]; 
				for (int i = 0; i < seriesbook.size(); i++){
					SellStyleModel mdl = seriesbook.get(i);
					String name = mdl.Name;
					String price = mdl.Price;
					String cutPrice = mdl.CutPrice;
					String note = mdl.Note;
					// For example Name "A", Price "30", CutPrice "24" and Note "" give "A 原价30元
					// 折扣价24元".
					lst.add(name + " 原价" + price + "元"+ " 折扣价" + cutPrice + "元" + note);
				}
				// `mItems` already has the list's exact size, so `toArray` fills it in place.
				lst.toArray(mItems);
				Dialog dlg = buildSeriesDialog(BuyPageBookActivity.this);
				dlg.show();
			}
			catch(Exception e){
				showToast(e.toString());
				LogHelp.writeLog(e);
			}
		}
		
	};
	
	
	@Override
	public void onClick(View v) {
		try{
			int checkedId = v.getId();
			switch (checkedId) {
			case R.id.shelf_pagebook:{
				Intent intent = new Intent(this,BookOrderActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("CourseID", CourseID);
				intent.putExtras(bundle);
				// `onActivityResult` does not check the request code, so any `RESULT_OK` return
				// overwrites the order fields.
				startActivityForResult(intent, 0);
			}
				break;
			case R.id.shelf_commit_buy:
				// Only empty text is rejected; text made of spaces passes.
				if (person.getText().toString().equals("")){
					showToast("姓名不能为空！");
					break;
				}
				if (phone.getText().toString().equals("")){
					showToast("电话不能为空！");
					break;
				}
				if (address.getText().toString().equals("")){
					showToast("地址不能为空！");
					break;
				}
				
					
				// The order is sent only once a count has come back and it is not "0"; otherwise
				// the tap does nothing and shows no message.
				if (!"0".equals(TotalCount) && !"".equals(TotalCount)){
					ShelfHttpUtil.commitBookOrder(this, PubID, TotalCount, RealPay, lstBuy, person.getText().toString(), phone.getText().toString(), address.getText().toString(), _hdl_bookorder);
				}
				break;

			default:
				break;
			}
			 
		}
		catch(Exception e){
			LogHelp.writeLog(e);
			showToast(e.toString());
		}
		
	}
	
	Handler _hdl_bookorder = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			try{
				super.handleMessage(msg);
				if (msg.what == 2){
					HandError(msg);
					return;
				}else{
					// A successful reply's `obj` text becomes the body of the success dialog.
					Dialog dlg = buildDialog(BuyPageBookActivity.this, msg.obj.toString());
					dlg.show();
				}
				
			}catch(Exception e){
				showToast(e.toString());
				LogHelp.writeLog(e);
			}
			
		}
		
	};
	/**
	 * Its only button calls `finish()`, so confirming the success message leaves the order page.
	 */
	private Dialog buildDialog(Context context, String strMsg) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setIcon(R.drawable.ture);
	    builder.setTitle("提交成功！");
	    builder.setMessage(strMsg);
	    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {   
	        public void onClick(DialogInterface dialog, int which) {
	        	finish();
	        	
	        }                
	    });
	    
	    return builder.create();
	}
		
}
