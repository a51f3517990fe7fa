/*
 * Shows a dialog saying the balance is too low, with the remaining coins, the remaining vouchers
 * and the amount to pay as plain integers. Its go button opens TopUpWayActivity and then closes
 * the dialog; its cancel button only closes it.
 */
package com.ixleto.cooke.account.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixleto.cooke.R;
import com.ixleto.cooke.base.DialogBase;

/**
 * 余额不足对话框
 */
public class InsufficientDlg extends DialogBase {
	Context _ctx = null;
	
	/**
	 * Each count is written with Integer.toString exactly as given, so a 0 or a negative value is
	 * shown as is.
	 */
	public InsufficientDlg(Context context, int iLefCoin, int iLeftVoucher, int iToPay) {
		super(context);
		_ctx = context;
		
		View view = LayoutInflater.from(context).inflate(R.layout.account_insufficient_layout, null);
		Button btn_Go = (Button) view.findViewById(R.id.account_insufficient_btn_go);
		Button btn_Cancle = (Button) view.findViewById(R.id.account_insufficient_btn_cancle);
		btn_Go.setOnClickListener(_clk_btn_Go);
		btn_Cancle.setOnClickListener(_clk_btn_Cancle);
		
		TextView txv = (TextView) view.findViewById(R.id.account_insufficient_txv_lefttotal);
		txv.setText(Integer.toString(iLefCoin));
		TextView txv1 = (TextView) view.findViewById(R.id.account_insufficient_txv_leftVoucher);
		txv1.setText(Integer.toString(iLeftVoucher));
		TextView txv2 = (TextView) view.findViewById(R.id.account_insufficient_txv_topay);
		txv2.setText(Integer.toString(iToPay));
		
		setContentView(view);
		setTitle("余额不足,请及时充值");
	}
	
	private View.OnClickListener _clk_btn_Go = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(_ctx, TopUpWayActivity.class);
			getContext().startActivity(intent);
			
			// Cancelling after starting the top-up screen means the dialog is gone when the user
			// comes back.
			cancel();
		}
	};
	
	private View.OnClickListener _clk_btn_Cancle = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			cancel();
		}
	};
}
