/*
 * Runs the top-up screen. On start it asks for the exchange rate and the balance; both replies
 * arrive on handlers made on the UI thread. Typing an amount recomputes the coins it buys. Picking
 * a way either opens the scanner or starts an order. An Alipay order is made on a worker thread
 * and paid there. A UnionPay order comes back through _hdl_crtUPayOrder and is then paid. Both
 * ways end in _hdl_Pay, which reports the result and reads the balance again.
 */
package com.ixleto.cooke.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.scancode.CaptureActivity;
import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.account.http.AccountHttpUtil;
import com.ixleto.cooke.account.http.AlipayHttpUtil;
import com.ixleto.cooke.account.http.TopUpHttpUtil;
import com.ixleto.cooke.account.http.UPayHttpUtil;
import com.ixleto.cooke.base.ActivityBase;
import com.ixleto.cooke.util.LogHelp;
import com.payment.PayApp;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 充值: the balance, the exchange rate beside the amount to pay and the coins it buys, and the
 * ways to top up: Alipay, UnionPay, or a recharge card read by the scanner. The balance is read
 * again when a payment or the card screen returns.
 */
public class TopUpWayActivity extends ActivityBase {
	/**
	 * These are grid positions, so they must match the order in which lstWay is filled in
	 * onCreate.
	 */
	final int WAY_ALIPAY = 0;
	final int WAY_UPAY = 1;
	final int WAY_CARD = 2;

	TextView _txv_Coin = null;
	TextView _txv_Voucher = null;
	TextView _txv_Rate = null;
	TextView _txv_GetCoin = null;
	EditText _edt_Money = null;
	/** Coins per yuan; 0 until the server's rate has arrived. */
	double _dRate = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTitleBar().setTitleText("充值");
		setAbContentView(R.layout.account_topupway_layout);

		_txv_Coin = (TextView) findViewById(R.id.account_coin);
		_txv_Voucher = (TextView) findViewById(R.id.account_voucher);
		_txv_Rate = (TextView) findViewById(R.id.topup_dhbl);
		_txv_GetCoin = (TextView) findViewById(R.id.jb);
		_edt_Money = (EditText) findViewById(R.id.money);
		// Only afterTextChanged does work. It refreshes the coin label on every edit, including
		// when the field is cleared.
		_edt_Money.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				_txv_GetCoin.setText("可得酷币：" + getCoin());
			}
		});
		findViewById(R.id.account_topupway_img_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				readBalance();
			}
		});

		// The three entries are added in WAY_ALIPAY, WAY_UPAY, WAY_CARD order; reordering them
		// changes which way a tap starts.
		ArrayList<HashMap<String, Object>> lstWay = new ArrayList<HashMap<String, Object>>();
		lstWay.add(way(R.drawable.zfb1, "支付宝"));
		lstWay.add(way(R.drawable.bank1, "银联"));
		lstWay.add(way(R.drawable.card1, "充值卡"));
		GridView grid = (GridView) findViewById(R.id.gridview);
		grid.setAdapter(new SimpleAdapter(this, lstWay, R.layout.account_topupway_item_layout,
				new String[] { "ItemImage", "ItemText" }, new int[] { R.id.ItemImage, R.id.ItemText }));
		grid.setOnItemClickListener(_clk_Way);

		// The rate and balance requests are not ordered; each handler updates only its own labels.
		TopUpHttpUtil.GetExchangeRate(this, _hdl_getRate);
		readBalance();
	}

	private HashMap<String, Object> way(int iIconID, String strText) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemImage", iIconID);
		map.put("ItemText", strText);
		return map;
	}

	/** The amount typed in yuan, 0 when it is not a number. */
	private double getMoney() {
		try {
			return Double.parseDouble(_edt_Money.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Whole coins the amount buys at the rate, e.g. 0.29 yuan at 100 gives 29. */
	private int getCoin() {
		// BigDecimal.valueOf goes through the double's decimal text, so 0.29 × 100 is exactly 29.
		// Plain double arithmetic gives 28.999…, which would truncate to 28. intValue drops any
		// fraction, so 0.295 yuan at 100 gives 29.
		return BigDecimal.valueOf(getMoney()).multiply(BigDecimal.valueOf(_dRate)).intValue();
	}

	private void readBalance() {
		String strAccountID = ContextData.getAccountID(this);
		// With no account id no request is sent, and the labels keep their layout text.
		if (!strAccountID.isEmpty()) {
			AccountHttpUtil.GetAccountBalance(this, strAccountID, _hdl_getBalance);
		}
	}

	private AdapterView.OnItemClickListener _clk_Way = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A card top-up needs no amount, so it is handled before the amount check.
			if (position == WAY_CARD) {
				// The card's "Recharge|code,coin" reaches ActivityBase.onActivityResult, which opens
				// CoinCardActivity.
				Intent intent = new Intent(TopUpWayActivity.this, CaptureActivity.class);
				startActivityForResult(intent, REQCODE_SCAN);
				return;
			}
			final double dMoney = getMoney();
			final int iCoin = getCoin();
			// This catches an empty or non-numeric amount and also a rate that has not arrived
			// yet, since _dRate 0 makes every amount 0 coins.
			if (iCoin <= 0) {
				showToast("请输入充值金额！");
				return;
			}
			final String strAccountID = ContextData.getAccountID(TopUpWayActivity.this);
			// The dialog is removed in showPayResult, on the error path of _hdl_Pay, or in the
			// catch below.
			showProgressDialog();
			if (position == WAY_ALIPAY) {
				// The order is made with a blocking call, so it and the payment run off the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// what 1 carries the payment's Boolean result and what 2 carries error
						// text, which is the contract _hdl_Pay reads. sendMessage hands the result
						// back to the UI thread.
						Message msg = new Message();
						try {
							String strOrder = AlipayHttpUtil.addAlipayOrder(TopUpWayActivity.this,
									strAccountID, dMoney, iCoin);
							msg.what = 1;
							msg.obj = PayApp.alipay(strOrder, ContextData.getAlipayNotifyUrl());
						} catch (Exception e) {
							msg.what = 2;
							msg.obj = String.valueOf(e.getMessage());
						}
						_hdl_Pay.sendMessage(msg);
					}
				}).start();
			} else {
				try {
					// The order reply comes later through _hdl_crtUPayOrder. Only an exception
					// thrown right away is handled here.
					UPayHttpUtil.crtUPayOrder(TopUpWayActivity.this, strAccountID, dMoney, iCoin, _hdl_crtUPayOrder);
				} catch (Exception e) {
					removeProgressDialog();
					LogHelp.writeLog(e);
					showToast(String.valueOf(e.getMessage()));
				}
			}
		}
	};

	private void showPayResult(boolean bPaid) {
		removeProgressDialog();
		showToast(bPaid ? "充值成功！" : "支付未完成，未充值！");
		// The balance is read again whether or not the payment went through.
		readBalance();
	}

	/** The order's trade number is paid here; the payment's result then goes on as Alipay's does. */
	private Handler _hdl_crtUPayOrder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// On success the trade number in obj is replaced by the payment's result, which
				// _hdl_Pay casts to Boolean. An error message passes on unchanged.
				msg.obj = PayApp.upay(String.valueOf(msg.obj), ContextData.getUPayMode());
			}
			// This is a direct call, not a send, so the same message is handled at once on this
			// thread.
			_hdl_Pay.handleMessage(msg);
		}
	};

	private Handler _hdl_Pay = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				removeProgressDialog();
				HandError(msg);
			} else if (msg.what == 1) {
				showPayResult((Boolean) msg.obj);
			}
		}
	};

	/** The reply is the rate record: "Rate" (coins per yuan, as text) among its fields. */
	private Handler _hdl_getRate = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// A failed request is turned into an exception so it reaches the same catch as a
				// malformed reply.
				if (msg.what == 2) throw new Exception(msg.obj.toString());
				String strRate = ((JSONObject) msg.obj).getString("Rate");
				// The text is parsed before any label changes. If it is not a number, _dRate keeps
				// its old value and the failure text is shown.
				_dRate = Double.parseDouble(strRate);
				_txv_Rate.setText("兑换比例：1元 = " + strRate + "酷币");
				// An amount typed before the rate arrived showed 0 coins, so the label is
				// recomputed here.
				_txv_GetCoin.setText("可得酷币：" + getCoin());
			} catch (Exception e) {
				LogHelp.writeLog(e);
				_txv_Rate.setText("兑换比例获取失败！");
			}
		}
	};

	private Handler _hdl_getBalance = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				// A failed balance read is only logged; the labels keep what they showed.
				LogHelp.writeLog(msg.obj.toString());
			} else if (msg.what == 1) {
				JSONObject jsonObject = (JSONObject) msg.obj;
				// A field missing from the reply shows as 0.
				_txv_Coin.setText("酷币：" + jsonObject.optInt("Coin", 0));
				_txv_Voucher.setText("代金券：" + jsonObject.optInt("Voucher", 0));
			}
		}
	};

	@Override
	protected void onActivityResult(int iReqCode, int iResultCode, Intent intent) {
		super.onActivityResult(iReqCode, iResultCode, intent);
		// A scan goes on to CoinCardActivity; the balance is read when that screen returns.
		if (iReqCode != REQCODE_SCAN) {
			readBalance();
		}
	}
}
