/*
 * Shows the user's monthly-subscription status and lets them buy months with coins. initView fires
 * three independent requests: status, pricing rule and course count. Each handler fills its own
 * views, so replies may arrive in any order. The price from the rule reply is stored in _fMPrice,
 * and the month text watcher uses it to fill the coin total. Submitting checks the coin balance
 * first, and only a large enough balance leads to the purchase request. A successful purchase
 * saves a local flag and reloads the status and the rule.
 */
package com.ixleto.cooke.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.account.http.AccountHttpUtil;
import com.ixleto.cooke.base.ActivityBase;
import com.ixleto.cooke.shelf.http.BuyHttpUtil;
import com.ixleto.cooke.shop.activity.SearchActivity;
import com.ixleto.cooke.util.LogHelp;
import com.ixleto.cooke.util.SharedPreferUtil;
import com.ixleto.cooke.util.TypeParse;

import org.json.JSONException;
import org.json.JSONObject;

public class MonthPayActivity extends ActivityBase{
	
	private Button mpay_book,topupbtn; //参与包月的课程 ，提交包月
	private TextView mpay_book_num,mpay_rule,mpay_num_price,mpay_txt_yes_top,mpay_txt_yes_ks,mpay_txt_yes_js; //参与包月的课程本数 ，规则文字
	private EditText mpay_edt_month,mpay_num_sum;  //包月数，所需要的酷币数量
	private RelativeLayout mpay_rel_yes,mpay_rel_no; //包月与未包月的状态布局
	Context _ctx = null;
	/**
	 * Coins per month. It stays 1 until the rule reply sets it.
	 */
	int _fMPrice = 1 ;
	
	private String strAccountID;
	
	/**
	 * Captured at submit and read later in _hdl_getCoin, after the balance reply arrives.
	 */
	private int iCoinsum = 0;
	private int iMonthsum = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_ctx = this;
		
		mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText("包月");
		checkNetWork();
	}
	
	@Override
	public void initView() {
		super.initView();
		
		setAbContentView(R.layout.account_mpay_layout);
		
		topupbtn = (Button) findViewById(R.id.topup_OK);
		mpay_book = (Button) findViewById(R.id.mpay_book);
		
		mpay_rel_yes = (RelativeLayout) findViewById(R.id.mpay_rel_yes);
		mpay_rel_no = (RelativeLayout) findViewById(R.id.mpay_rel_no);
		mpay_txt_yes_top = (TextView) findViewById(R.id.mpay_txt_yes_top);
		mpay_num_price = (TextView) findViewById(R.id.mpay_num_price);
		mpay_txt_yes_ks = (TextView) findViewById(R.id.mpay_txt_yes_ks);
		mpay_txt_yes_js = (TextView) findViewById(R.id.mpay_txt_yes_js);
		
		mpay_book_num = (TextView) findViewById(R.id.mpay_book_num);
		mpay_rule = (TextView) findViewById(R.id.mpay_rule);
		
		mpay_edt_month = (EditText) findViewById(R.id.mpay_edt_month);
		mpay_num_sum = (EditText) findViewById(R.id.mpay_num_sum);
		
		strAccountID = ContextData.getAccountID(this);
		
		// The three requests run in parallel. Any one of them that fails calls toInitFailed.
		AccountHttpUtil.GetIsMPay(_ctx, strAccountID, hdl_GetIsMPay);
		AccountHttpUtil.GetMPayRule(_ctx, hdl_GetMPayRule);
		AccountHttpUtil.GetMPayCourseNum(_ctx, hdl_GetMPayCourseNum);
		
		mpay_edt_month.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Unparsable text counts as 0. Example: price 30 and input "3" give 90. The total
				// is recomputed only when the month text changes, so a rule that arrives later
				// leaves an existing total as it is.
				int iMonth = TypeParse.GetInt(mpay_edt_month.getText().toString(), 0);
				
				int jbNum = _fMPrice * iMonth;
				mpay_num_sum.setText(String.valueOf(jbNum));
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}});
		
		topupbtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				try {
					// Empty text and the literal "0" are rejected before any request is sent.
					if (mpay_edt_month.getText().toString().equals("")){
						
						showToast("请出入包月个数！");
					}
					else if (mpay_edt_month.getText().toString().equals("0")){
						
						showToast("包月数不能为0！");
					}
					else 
					{	
						iMonthsum =  TypeParse.GetInt(mpay_edt_month.getText().toString(), 0);
	                  	// The coin cost is read from the displayed sum field, not recomputed from
	                  	// the price.
	                  	iCoinsum = TypeParse.GetInt(mpay_num_sum.getText().toString(), 0);
						
	                  	// This only fetches the balance; the purchase itself starts in
	                  	// _hdl_getCoin.
	                  	BuyHttpUtil.getCoin(_ctx, strAccountID, _hdl_getCoin);
						showProgressDialog();
					}
				} catch (Exception e) {
					LogHelp.writeLog(e);
					showToast(e.toString());
				}
		    }

		}); 
			
		mpay_book.setOnClickListener(new OnClickListener(){
			
			public void onClick(View v) {
				
				Intent intent = new Intent();  

	            intent.setClass(MonthPayActivity.this, SearchActivity.class); 
	            
	            Bundle bundle = new Bundle();
	            // Opens the search screen in subscription mode with an empty keyword.
	            bundle.putString("intake", "mpay");  
	            bundle.putString("keyword", "");  
	            
	            intent.putExtras(bundle);
	            startActivity(intent);
			}});

	}
	
	private Handler _hdl_getCoin = new Handler() {
        public void handleMessage(Message msg) {

            removeProgressDialog();
			
			// A what of 2 goes to HandError; any other value is treated as the balance JSON.
			if (msg.what == 2) {
				
				HandError(msg);
			} else {
				
				JSONObject jsonObject = (JSONObject) msg.obj;
				int iLeft = jsonObject.optInt("Coin",0);
				int iLeftVoucher = jsonObject.optInt("Voucher",0);
				// Vouchers are passed to the dialog but left out of the comparison. Example: cost
				// 90 with 50 coins shows the dialog with 50, the voucher count and 90.
				if(iCoinsum > iLeft){
					
					InsufficientDlg dlg = new InsufficientDlg(MonthPayActivity.this,iLeft,iLeftVoucher,iCoinsum);
					dlg.show();
				}else{
					
					//执行提交包月
					showProgressDialog();
					
					// The progress dialog opened just before is closed in hdl_GetMPay.
					AccountHttpUtil.GetMPay(_ctx, strAccountID, iMonthsum, iCoinsum, hdl_GetMPay);
				}
			}
        }

    };
	
	private Handler hdl_GetMPay = new Handler() {
        public void handleMessage(Message msg) {

            removeProgressDialog();
			
			// Only 1 and 2 are handled; any other what just closes the progress dialog.
			if (msg.what == 2) {
				
				LogHelp.writeLog(msg.obj.toString());
				toInitFailed("抱歉，获取数据出错！");
			} else if(msg.what == 1){
				//保存参加包月
				SharedPreferUtil.saveIntData(_ctx, "IsJoinPay", 1);
				
				AccountHttpUtil.GetIsMPay(_ctx, strAccountID, hdl_GetIsMPay);
				AccountHttpUtil.GetMPayRule(_ctx, hdl_GetMPayRule);
				
				showToast("包月成功！");
			}
        }

    };
	
	private Handler hdl_GetIsMPay = new Handler() {
        public void handleMessage(Message msg) {

			if (msg.what == 2) {
				
				LogHelp.writeLog(msg.obj.toString());
				toInitFailed("抱歉，获取数据出错！");
			} else if(msg.what == 1){
				JSONObject obj =(JSONObject) msg.obj;
				
				try {
					// IsMPay must be a JSON integer. A positive value shows the subscribed layout
					// with its dates, and anything else shows the unsubscribed layout.
					int isMPay = (Integer) obj.get("IsMPay");
					
					if(isMPay > 0)
					{
						mpay_rel_yes.setVisibility(View.VISIBLE);
						mpay_rel_no.setVisibility(View.GONE);
						
						String startDt = (String) obj.get("StartDt");
						String endDt = (String) obj.get("EndDt");
						String syDT = (String) obj.get("syDT");
						
						mpay_txt_yes_top.setText(syDT) ;
						mpay_txt_yes_ks.setText(startDt);
						mpay_txt_yes_js.setText(endDt);
					}else{
						mpay_rel_no.setVisibility(View.VISIBLE);
						mpay_rel_yes.setVisibility(View.GONE);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
        }

    };
    
    private Handler hdl_GetMPayRule = new Handler() {
        public void handleMessage(Message msg) {

			if (msg.what == 2) {
				
				LogHelp.writeLog(msg.obj.toString());
				toInitFailed("抱歉，获取数据出错！");
			} else if(msg.what == 1){
				JSONObject obj =(JSONObject) msg.obj;
				
				try {
					int iCount = (Integer) obj.get("iCount");
					
					// With no rule rows, the price stays at its current value and the rule text is
					// left unchanged.
					if(iCount > 0)
					{
						String note = (String) obj.get("Note");
						int mPrice = (Integer) obj.get("MPrice");
						
						_fMPrice = TypeParse.GetInt(mPrice, 0);
						
						mpay_num_price.setText(String.valueOf(_fMPrice)+"(酷币)"+" =");
						mpay_rule.setText(note);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
        }

    };
    private Handler hdl_GetMPayCourseNum = new Handler() {
        public void handleMessage(Message msg) {

			if (msg.what == 2) {
				
				LogHelp.writeLog(msg.obj.toString());
				toInitFailed("抱歉，获取数据出错！");
			} else if(msg.what == 1){
				JSONObject obj =(JSONObject) msg.obj;
				
				try {
					int iCount = (Integer) obj.get("iCount");
					
					// A count of zero leaves the label with its layout text.
					if(iCount > 0)
					{
						mpay_book_num.setText("参与包月的课程共:"+String.valueOf(iCount)+"本");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
        }

    };
}
