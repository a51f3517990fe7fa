/*
 * Shows one course's detail screen. It reads the course ID from the launching intent, loads the
 * course from the local database and falls back to the server, then builds the tabbed layout and
 * fills it. When online, a separate server call refreshes the price and ownership fields.
 * setBuyInfo then works out from GetWay, IsFree, IsMPay and IsJoinMPay which of the buy, free-get,
 * monthly-get and owned markers are visible. Buying runs through login, a coin and voucher balance
 * lookup, a split dialog, the purchase request and, for courses not on the shelf, an install
 * dialog. Collecting, removing and commenting use the same pattern of async utility calls answered
 * by Handlers, where an error message goes to HandError.
 */
package com.ixleto.cooke.shelf.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.sliding.AbSlidingTabView;
import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.account.activity.InsufficientDlg;
import com.ixleto.cooke.account.activity.LogInActivity;
import com.ixleto.cooke.account.model.UserModel;
import com.ixleto.cooke.base.ActivityBase;
import com.ixleto.cooke.base.IComCallBack;
import com.ixleto.cooke.base.IDialogCallBack;
import com.ixleto.cooke.custom.ProgressDialogExtend;
import com.ixleto.cooke.shelf.db.ShelfDBUtil;
import com.ixleto.cooke.shelf.http.BuyHttpUtil;
import com.ixleto.cooke.shelf.http.ShelfHttpUtil;
import com.ixleto.cooke.shelf.model.CatalogModel;
import com.ixleto.cooke.shelf.model.CourseModel;
import com.ixleto.cooke.shop.http.ShopHttpUtil;
import com.ixleto.cooke.util.DeviceInfo;
import com.ixleto.cooke.util.EnmCType;
import com.ixleto.cooke.util.FileOperate;
import com.ixleto.cooke.util.ImageUtil;
import com.ixleto.cooke.util.LogHelp;
import com.ixleto.cooke.util.NetUtil;
import com.ixleto.cooke.util.TypeParse;
import com.ixleto.cooke.util.imgdownloader.ImgDownLoadUtil;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 书籍简介
 * 
 * 
 */
public class BookDetailActivity extends ActivityBase {
	ProgressDialogExtend _prgDlg = null;
	/**
	 * The three tab fragments are created only in bindView, so they stay null until course data
	 * has arrived.
	 */
	DescFragment _descfrg = null;
	IndexFragment _lstfrg = null;
	JudgeListFragment _judgefrg = null;
	/**
	 * Course ID from the intent's "ID" extra. It keys every database and server call and the
	 * comment throttle map.
	 */
	String _strCourseID = "";
	// 购买按键
	ImageView _btn_Buy = null;
	// 放入书架
	ImageView _btn_ToShelf = null;
	// 移出书架
	ImageView _btn_CancleShelf = null;
	// 发送评语
	ImageView _btn_SendJudge = null;
	// 已获取
	private ImageView _btn_haveget;
	// 免费领取
	ImageView _btn_FreeGet = null;
	// 包月领取
	ImageView _btn_MPayGet = null;
	
	final String ADDSHELF = "加入收藏";
	final String REMOVESHELF = "移出收藏";

	// 本窗体
	Context _ctx = null;
	/**
	 * Course being shown. It is null until one of the detail handlers fills it, and setInfo,
	 * setBuyInfo and the payment paths read it directly, so they must only run after that.
	 */
	CourseModel _book = null;
	/**
	 * Price1 and Price2 hold the price caption and value, CutPrice1 and CutPrice2 the discounted
	 * pair. setPriceVisible hides all four before setBuyInfo reveals the ones that apply.
	 */
	TextView _txv_lblPrice1 = null;
	TextView _txv_lblPrice2 = null;
	TextView _txv_lblCutPrice1 = null;
	TextView _txv_lblCutPrice2 = null;
	private String AddDt = null;
	/**
	 * Maps a course ID to the formatted time of the last comment sent from this screen. It is used
	 * to allow at most one comment per minute and lasts only as long as this activity.
	 */
	HashMap<String, Object> _lastCommentDt = new HashMap<String, Object>();
	/**
	 * Device identifier read when the comment button is pressed and reused when the comment is
	 * actually sent.
	 */
	private String imeiString = "";
	private String judgeNum = "0";
	/**
	 * Entry to the paper book purchase screen. It is shown only when PaperPrice is above zero;
	 * otherwise it is INVISIBLE rather than GONE, so it keeps its space in the layout.
	 */
	private RelativeLayout buy_pagebook;

	AbSlidingTabView mAbSlidingTabView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during setup, including while starting the database lookup, is logged and
		// toasted instead of ending the activity.
		try {
			super.onCreate(savedInstanceState);
			// _ctx must be set before initView, because the lookup started there uses it.
			_ctx = this;
			this.getTitleBar().setTitleText("课程详情");
			initView();
		} catch (Exception e) {
			LogHelp.writeLog(e);
			showToast(e.toString());
		}
	}

	@Override
	public void initView() {
		super.initView();
		// No content layout is set here. loadFromLocal only starts an async lookup, and bindView
		// inflates the layout once a course is available.
		loadFromLocal();

	}

	/**
	 * Inflates the detail layout, builds the three tabs and wires every button listener. It must
	 * run before setInfo or setBuyInfo, which use these views.
	 */
	private void bindView() {
		setAbContentView(R.layout.shelf_bookdetail_layout);
		_txv_lblPrice1 = (TextView) findViewById(R.id.shelf_bookdetail_price1_lbl);
		_txv_lblPrice2 = (TextView) findViewById(R.id.shelf_bookdetail_price2_lbl);
		_txv_lblCutPrice1 = (TextView) findViewById(R.id.shelf_bookdetail_cutprice1_lbl);
		_txv_lblCutPrice2 = (TextView) findViewById(R.id.shelf_bookdetail_cutprice2_lbl);
		buy_pagebook = (RelativeLayout) findViewById(R.id.shelf_bookdetail_buypagebook);
		buy_pagebook.setOnClickListener(_click_buypagebook);
		buy_pagebook.setVisibility(View.INVISIBLE);
		mAbSlidingTabView = (AbSlidingTabView) findViewById(R.id.mAbSlidingTabView);
		// 实例化一个列表Fragment
		_lstfrg = new IndexFragment();
		// The catalog tab asks for a purchase through this callback. Code 2 acts like pressing
		// buy, code 4 presses whichever get button is visible, and any other number does nothing;
		// a non-numeric value makes parseInt throw.
		_lstfrg.BuyCallBack = new IComCallBack() {
			@Override
			public void CallBack(Object object) {
				int iCode = Integer.parseInt(object.toString());
				if (iCode == 2) {
					// 购买
					_btn_Buy.performClick();
				} else if (iCode == 4) {
					// Only a visible button is clicked, so the action matches what setBuyInfo
					// currently offers. If neither button is visible, nothing happens.
					if (_btn_FreeGet.getVisibility() == View.VISIBLE) {
						_btn_FreeGet.performClick();
					} else if (_btn_MPayGet.getVisibility() == View.VISIBLE) {
						_btn_MPayGet.performClick();
					}
				}
			}
		};
		_descfrg = new DescFragment();
		_judgefrg = new JudgeListFragment();
		mAbSlidingTabView.addItemView("目录", _lstfrg);
		mAbSlidingTabView.addItemView("简介", _descfrg);
		mAbSlidingTabView.addItemView("评论", _judgefrg);
		// 设置最大值
		RatingBar bar = (RatingBar) findViewById(R.id.shelf_bookdetail_judge1_rbar);
		// The header rating bar shows the course's Stars on a scale of five, set in setBuyInfo.
		bar.setMax(5);

		// 设置tab的样式
		mAbSlidingTabView.setTabTextColor(Color.BLACK);
		mAbSlidingTabView.setTabSelectColor(Color.rgb(0x1e, 0xa8, 0x83));
		mAbSlidingTabView.setTabBackgroundResource(R.drawable.tab_bg);
		mAbSlidingTabView.setTabLayoutBackgroundResource(R.drawable.slide_top);
		mAbSlidingTabView.setTabPadding(20, 8, 20, 8);

		_btn_Buy = (ImageView) findViewById(R.id.shelf_bookdetail_buy_btn);
		_btn_Buy.setOnClickListener(_click_buy);

		_btn_ToShelf = (ImageView) findViewById(R.id.shelf_bookdetail_toshelf_btn);
		_btn_ToShelf.setOnClickListener(_click_addShelf);
		
		_btn_SendJudge = (ImageView) findViewById(R.id.shelf_bookdetail_btn_SendJudge);
		_btn_SendJudge.setOnClickListener(_click_btn_SendJudge);
		
		_btn_CancleShelf = (ImageView) findViewById(R.id.shelf_bookdetail_cancleshelf_btn);
		_btn_CancleShelf.setOnClickListener(_click_CancleShelf);
		_btn_haveget = (ImageView) findViewById(R.id.haveget_img);

		_btn_FreeGet = (ImageView) findViewById(R.id.shelf_bookdetail_btn_freeget);
		_btn_FreeGet.setOnClickListener(_click_FreeGet);
		_btn_MPayGet = (ImageView) findViewById(R.id.shelf_bookdetail_btn_mpayget);
		// The monthly-get button shares the free-get listener; freeGet picks get way 2 or 4 from
		// the course flags.
		_btn_MPayGet.setOnClickListener(_click_FreeGet);
	}

	/**
	 * Reads the ID extra and starts the local lookup. Without an ID only a toast is shown, and the
	 * screen never gets its layout.
	 */
	private void loadFromLocal() {
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();

		if (bundle != null) {
			// getString yields null when the extra is absent, which the check below treats like an
			// empty ID.
			_strCourseID = bundle.getString("ID");
		}
		if (_strCourseID == null || _strCourseID.isEmpty()) {
			showToast("请先指定课程！");
		} else {
			// 从本地读取
			ShelfDBUtil.getCsDetail(_ctx, _strCourseID, _hdl_db_getCsDetail);
		}
	}

	/**
	 * Answers the local lookup. A stored course is bound and shown at once, then its buy info is
	 * refreshed from the server when online. A missing course falls through to the server, or to
	 * checkNetWork when offline.
	 */
	private Handler _hdl_db_getCsDetail = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			if (msg.what == 1) {
				_book = (CourseModel) msg.obj;
				if (_book == null) {
					if (NetUtil.isNetworkConnected(Ctx) == true) {
						loadfromServer(_strCourseID);
					} else {
						checkNetWork();
					}
				} else {
					// 更新界面
					bindView();
					// 同时根据当前登录人员，获取购书信息

					String strAccountID = "";
					UserModel user = ContextData.getUser(_ctx);
					if (user != null)
						strAccountID = user.AccountID;
					// Offline, the locally stored price and ownership data stay on screen
					// unchanged.
					if (NetUtil.isNetworkConnected(_ctx) == true) {
						ShelfHttpUtil.getBuyInfo(_ctx, _strCourseID,
								strAccountID, _hdl_http_GetBuyInfo);
					}
					// The comments tab loads its own list by course ID, independently of the buy
					// info request.
					_judgefrg.setData(_strCourseID);
					setInfo();
				}
			} else {
				HandError(msg);
			}
		}

	};

	/**
	 * Overwrites the cached price and ownership fields with the server's values and redraws only
	 * the buy area. Stars and PaperPrice default to 0 when absent. A missing required field throws
	 * and is toasted; fields assigned before it keep their new values, and the display is not
	 * redrawn.
	 */
	Handler _hdl_http_GetBuyInfo = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (msg.what == 2) {
					HandError(msg);
				} else {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if (jsonObject != null && _book != null) {
						_book.Price = jsonObject.getInt("Price");
						_book.CutPrice = jsonObject.getInt("CutPrice");
						_book.GetWay = jsonObject.getInt("GetWay");
						_book.IsFree = jsonObject.getInt("IsFree");
						_book.Stars = jsonObject.optInt("Stars", 0);
						_book.PaperPrice = jsonObject
								.optDouble("PaperPrice", 0);
						_book.IsMPay = jsonObject.getInt("IsMPay");
						_book.IsJoinMPay = jsonObject.getInt("IsJoinMPay");
						setBuyInfo();
					}
				}
			} catch (Exception e) {
				showToast(e.toString());
				LogHelp.writeLog(e);
			}
		}
	};

	/**
	 * Requests the full detail for _strCourseID with the account ID, so ownership can be reported.
	 * A logged-out user sends an empty account ID.
	 */
	private void loadfromServer(String strBookID) {
		if (NetUtil.isNetworkConnected(_ctx) == false) {
			showToast("对不起，请检查网络是否可用！");
		} else {
			// 账号
			String strAccountID = "";
			UserModel user = ContextData.getUser(_ctx);
			if (user != null)
				strAccountID = user.AccountID;

			ShelfHttpUtil.getCsDetail(_ctx, _strCourseID, strAccountID,
					hdl_http_getCsDetail);
		}

	}

	/**
	 * Server counterpart of the local handler. No separate buy info request follows here, since
	 * the detail request already carried the account ID.
	 */
	private Handler hdl_http_getCsDetail = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				_book = (CourseModel) msg.obj;
				if (_book == null) {
					showToast("当前图书信息不存在！");
				} else {
					// 更新界面
					bindView();
					_judgefrg.setData(_strCourseID);
					setInfo();
				}
			} else {
				HandError(msg);
			}
		}
	};

	/** 显示界面 */
	private void setInfo() {

		// Fills the buy area first, then the shelf buttons, cover, labels and tab contents.
		setBuyInfo();
		// IsLocal means the course is already on the local shelf, so only removal is offered.
		if (_book.IsLocal) {
			_btn_ToShelf.setVisibility(View.GONE);
			_btn_CancleShelf.setVisibility(View.VISIBLE);
		} else {
			_btn_ToShelf.setVisibility(View.VISIBLE);
			_btn_CancleShelf.setVisibility(View.GONE);
		}

		// 封面图片
		ImageView img = (ImageView) findViewById(R.id.shelf_bookdetail_cover_img);
		// Local courses load the cover file from the cover folder. Others download it by URL,
		// stored under the URL's short name.
		if (_book.IsLocal) {
			String strCover = ContextData.getCoverFolder() + _book.Cover;
			Bitmap bm = ImageUtil.getBitmap(strCover);
			img.setImageBitmap(bm);
		} else {
			String strShortName = FileOperate.getShortName(_book.Cover);
			ImgDownLoadUtil.download(_book.Cover, strShortName, img);
		}

		ImageView jhimg = (ImageView) findViewById(R.id.shelf_bookdetail_jh_img);
		// The marker image appears only for Interacting courses.
		if (_book.CType == EnmCType.Interacting)
			jhimg.setVisibility(View.VISIBLE);
		else
			jhimg.setVisibility(View.GONE);

		// 作者
		TextView txvAuthor = (TextView) findViewById(R.id.shelf_bookdetail_author2_lbl);
		txvAuthor.setText("作者:" + _book.Author);

		// 名称
		TextView txvName = (TextView) findViewById(R.id.shelf_bookdetail_name2_lbl);
		txvName.setText(_book.Name);

		// 出版方
		TextView txvPublisher = (TextView) findViewById(R.id.shelf_bookdetail_publisher2_lbl);
		txvPublisher.setText("出版方:" + _book.PubName);

		// 未获取的收费课程中，标出可免费预览的章节
		if (_book.CatalogList != null){
			for (int i = 0; i < _book.CatalogList.size(); i++) {
				CatalogModel catalog = _book.CatalogList.get(i);
				if (catalog.ResType == 2 && catalog.IsFree == 1
						&& _book.GetWay == 0 && _book.IsFree == 0)
					catalog.ShowFreeText = 1;
			}
		}
		// Both fragments exist once bindView has run; the catalog tab also needs the course ID for
		// its own requests.
		if (_lstfrg != null)
			_lstfrg.SetData(_strCourseID, _book.CatalogList);

		if (_descfrg != null)
			_descfrg.SetData(_book.Description);
	}

	private void setBuyInfo() {
		// 价格,先都不显示，再进行赋值
		setPriceVisible();
		// GetWay 0 means not yet obtained; any other value shows the owned marker. Below, buy
		// shows for a paid course with GetWay 0 or 4 unless IsMPay and IsJoinMPay are both 1.
		// Free-get shows for a free course with GetWay 0. Monthly-get shows for a paid, unobtained
		// course with both monthly flags set. Example: IsFree 0, GetWay 0, IsMPay 1, IsJoinMPay 0
		// shows buy; with IsJoinMPay 1, monthly-get shows instead.
		if (_book.GetWay != 0) {
			_btn_haveget.setVisibility(View.VISIBLE);
		} else {
			_btn_haveget.setVisibility(View.GONE);
		}
		if (_book.IsFree == 1) {
			// 免费课程只显示免费字样
			_txv_lblPrice1.setVisibility(View.VISIBLE);
			_txv_lblPrice1.setText("免费");
		} else {
			_txv_lblPrice1.setVisibility(View.VISIBLE);
			_txv_lblPrice2.setVisibility(View.VISIBLE);
			_txv_lblPrice2.setText(Integer.toString(_book.Price) + "酷币");
			// The discount line appears only for a positive cut price that differs from the list
			// price. Example: Price 30 with CutPrice 20 shows both values, while CutPrice 0 or 30
			// shows only 30.
			if (_book.CutPrice > 0 && _book.CutPrice != _book.Price) {
				_txv_lblCutPrice1.setVisibility(View.VISIBLE);
				_txv_lblCutPrice2.setVisibility(View.VISIBLE);
				_txv_lblCutPrice2.setText(Integer.toString(_book.CutPrice) + "酷币");

			}
		}
		// 购买
		if ((_book.GetWay == 0 && _book.IsFree != 1 && (_book.IsMPay != 1 || _book.IsJoinMPay != 1))
				|| (_book.IsFree != 1 && _book.GetWay == 4 && (_book.IsMPay != 1 || _book.IsJoinMPay != 1)))
			_btn_Buy.setVisibility(View.VISIBLE);
		else
			_btn_Buy.setVisibility(View.GONE);

		// 免费领取
		if (_book.IsFree == 1 && _book.GetWay == 0)
			_btn_FreeGet.setVisibility(View.VISIBLE);
		else
			_btn_FreeGet.setVisibility(View.GONE);

		// 包月领取
		if (_book.IsFree != 1 && _book.GetWay == 0 && _book.IsMPay == 1 && _book.IsJoinMPay == 1)
			_btn_MPayGet.setVisibility(View.VISIBLE);
		else
			_btn_MPayGet.setVisibility(View.GONE);

		// 评论星级
		RatingBar bar = (RatingBar) findViewById(R.id.shelf_bookdetail_judge1_rbar);
		// Stars is replaced by the server's value, 0 when absent, whenever buy info arrives.
		bar.setRating(_book.Stars);

		// 配书
		if (_book.PaperPrice > 0) {
			// A positive PaperPrice is the only condition for offering the paper book.
			buy_pagebook.setVisibility(View.VISIBLE);
		} else {
			buy_pagebook.setVisibility(View.INVISIBLE);
		}
	}

	private void setPriceVisible() {
		_txv_lblCutPrice1.setVisibility(View.GONE);
		_txv_lblCutPrice2.setVisibility(View.GONE);
		_txv_lblPrice1.setVisibility(View.GONE);
		_txv_lblPrice2.setVisibility(View.GONE);
	}

	/**
	 * Request code 0 is the login started from buy and resumes with the balance check; code 1 is
	 * the login from free-get and resumes with freeGet. The result code is ignored: only whether a
	 * user is now stored decides whether to continue.
	 */
	@Override
	// 接收反回值(后台登录反回)
	protected void onActivityResult(int iReqCode, int iResultCode, Intent intent) {
		super.onActivityResult(iReqCode, iResultCode, intent);
		if (iReqCode == 0) {
			UserModel user = ContextData.getUser(_ctx);
			if (user != null) {
				CheckMoney();
			}
		} else if (iReqCode == 1) {
			UserModel user = ContextData.getUser(_ctx);
			if (user != null) {
				freeGet();
			}
		}
	}

	/**
	 * Buying needs a network and a logged-in user. Without a user it opens login with request code
	 * 0, and onActivityResult continues the purchase afterward.
	 */
	private OnClickListener _click_buy = new OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean bConnected = NetUtil.isNetworkConnected(_ctx);
			if (bConnected == false)
				showToast("网络连接有问题！");
			else if (ContextData.getUser(_ctx) == null) {
				// 跳转到登陆窗口
				Intent intent = new Intent(BookDetailActivity.this,
						LogInActivity.class);
				startActivityForResult(intent, 0);
			} else
				CheckMoney();
		}
	};

	/**
	 * 得到当前酷币余额
	 */
	private void CheckMoney() {
		String strAccountID = "";
		UserModel user = ContextData.getUser(_ctx);
		if (user != null)
			strAccountID = user.AccountID;
		// Requests the coin and voucher balances; _hdl_getCoin removes the progress dialog
		// whatever the outcome.
		BuyHttpUtil.getCoin(_ctx, strAccountID, _hdl_getCoin);
		showProgressDialog();
	}

	/**
	 * Compares the amount due with coin plus voucher balance. Example: 20 due with 15 coins and 3
	 * vouchers (18) opens InsufficientDlg, while 15 coins and 10 vouchers opens the payment
	 * dialog. Missing balance fields count as 0.
	 */
	private Handler _hdl_getCoin = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			removeProgressDialog();
			if (msg.what == 2) {
				HandError(msg);
			} else {
				int iToPay = getTotalPay();
				JSONObject jsonObject = (JSONObject) msg.obj;
				int iLeft = jsonObject.optInt("Coin", 0);
				int iLeftVoucher = jsonObject.optInt("Voucher", 0);
				String strID = _book.CourseID;
				String strName = _book.Name;
				if (iToPay > iLeft + iLeftVoucher) {
					// 不够支付
					InsufficientDlg dlg = new InsufficientDlg(
							BookDetailActivity.this, iLeft, iLeftVoucher, iToPay);
					dlg.show();
				} else {
					// 显示支付界面，交互性教材需要显示代金券使用
					showPayDlg(iLeft, iLeftVoucher, iToPay, _book.CType);
				}
			}
		}
	};

	/**
	 * The amount due is the cut price when positive, otherwise the list price. Price 30 with
	 * CutPrice 20 gives 20; with CutPrice 0 it gives 30. The confirm button calls this again for
	 * the request rather than reusing the dialog's copy.
	 */
	private int getTotalPay() {
		return _book.CutPrice > 0 ? _book.CutPrice : _book.Price;
	}

	private void showPayDlg(int iLeftCoin, int iLeftVoucher, int iToPay, int iCType) {
		try {
			String strNameString = "《" + _book.Name + "》";
			String strTitle = "购买支付";
			// Repeats the balance check from _hdl_getCoin, so no dialog is built for an amount
			// that cannot be paid; the outer catch toasts the message.
			if ((iLeftCoin + iLeftVoucher) < iToPay)
				throw new Exception("对不起,余额不足以支付！");

			AlertDialog.Builder builder = new AlertDialog.Builder(_ctx);
			builder.setTitle(strTitle);
			LayoutInflater inflater = LayoutInflater.from(_ctx);
			View view = inflater.inflate(R.layout.shelf_paydlg_layout, null);
			builder.setView(view);
			// 酷币输入框
			final EditText edt_Coin = (EditText) view.findViewById(R.id.shelf_paydlg_edt_coin);
			// 代金券输入框
			final EditText edt_Voucher = (EditText) view
					.findViewById(R.id.shelf_paydlg_edt_voucher);
			// 酷币提示
			final TextView txv_Coin = (TextView) view.findViewById(R.id.shelf_paydlg_txv_coininfo);
			// 代金券提示
			final TextView txv_Voucher = (TextView) view
					.findViewById(R.id.shelf_paydlg_txv_voucherinfo);
			// 代金券布局
			LinearLayout llay_Voucher = (LinearLayout) view
					.findViewById(R.id.shelf_paydlg_llay_Voucher);

			// A zero balance only disables the hint text; the input field stays editable.
			if (iLeftCoin <= 0)
				txv_Coin.setEnabled(false);
			if (iLeftVoucher <= 0)
				txv_Voucher.setEnabled(false);

			// Non-interacting courses hide the voucher row. The default split below still fills
			// the hidden voucher field.
			if (iCType == EnmCType.NonInteracting)
				llay_Voucher.setVisibility(View.GONE);

			// 设置文数
			TextView textView = (TextView) view.findViewById(R.id.shelf_paydlg_txv_Info);
			textView.setText("你确定支付" + iToPay + "酷币用于购买" + strNameString + "吗？");

			// 设置默认数值,优先使用酷币
			final int iByCoin = iToPay <= iLeftCoin ? iToPay : iLeftCoin;
			final int iByVoucher = iToPay - iByCoin;
			edt_Coin.setText(Integer.toString(iByCoin));
			edt_Voucher.setText(Integer.toString(iByVoucher));

			// 键盘事件
			TextWatcher txtWatcher_Coin = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					int iNum = TypeParse.GetInt(edt_Coin.getText().toString(), 0);
					if (iNum < 0) {
						txv_Coin.setText("不能小于0");
					} else if (iNum > iLeftCoin) {
						txv_Coin.setText("余额不足,仅" + iLeftCoin + "酷币可用！");
					} else {
						txv_Coin.setText("");
					}
					iNum = iToPay - iNum;
					iNum = iNum < 0 ? 0 : iNum;
					iNum = iNum > iLeftVoucher ? iLeftVoucher : iNum;
					edt_Voucher.setText(Integer.toString(iNum));
				}

				@Override
				public void afterTextChanged(Editable s) {

				}

			};

			// Each watcher is attached only while its own field has focus. The setText it performs
			// on the other field therefore does not fire that field's watcher, and the two fields
			// cannot keep rewriting each other.
			edt_Coin.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus)
						edt_Coin.addTextChangedListener(txtWatcher_Coin);
					else
						edt_Coin.removeTextChangedListener(txtWatcher_Coin);

				}
			});

			// Mirror of the coin watcher: coins become the amount due minus the typed vouchers,
			// clamped to at least 0 and at most the coin balance.
			TextWatcher txtWatcher_Voucher = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					int iNum = TypeParse.GetInt(
							edt_Voucher.getText().toString(), 0);
					if (iNum < 0) {
						txv_Voucher.setText("不能小于0");
					} else if (iNum > iLeftVoucher) {
						txv_Voucher.setText("余额不足,仅" + iLeftVoucher + "酷币可用！");
					} else {
						txv_Voucher.setText("");
					}
					iNum = iToPay - iNum;
					iNum = iNum < 0 ? 0 : iNum;
					iNum = iNum > iLeftCoin ? iLeftCoin : iNum;
					edt_Coin.setText(Integer.toString(iNum));
				}

				@Override
				public void afterTextChanged(Editable s) {

				}

			};

			edt_Voucher.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus)
						edt_Voucher.addTextChangedListener(txtWatcher_Voucher);
					else
						edt_Voucher.removeTextChangedListener(txtWatcher_Voucher);
				}
			});

			// 确定按键
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, int whichButton) {
					try {
						// The dialog's mShowing field is found by reflection on the superclass of
						// the dialog's runtime class. It is set true on the normal path and false
						// in the catch; per the catch's comment, false keeps the dialog open after
						// an error, so the user can correct the split.
						Field field = dialog.getClass().getSuperclass()
								.getDeclaredField("mShowing");
						field.setAccessible(true);
						// 设置mShowing值，欺骗android系统
						field.set(dialog, true);

						// Both fields are parsed again at confirm time, with a default of 0. Their
						// sum must equal the amount due exactly, or an exception is thrown and the
						// dialog stays open.
						int iRealCoin = TypeParse.GetInt(
								edt_Coin.getText().toString(), 0);
						int iRealVoucher = TypeParse.GetInt(edt_Voucher.getText().toString(),
								0);
						// 数据有效性验证
						if ((iRealCoin + iRealVoucher) != iToPay)
							throw new Exception("对不起,总金额不对！");

						// 发送请求
						String strAccountID = "";
						UserModel user = ContextData.getUser(_ctx);
						if (user != null)
							strAccountID = user.AccountID;
						String strBookID = _book.CourseID;
						// The request carries the amount due from getTotalPay alongside the chosen
						// coin and voucher split.
						int iTotalPay = getTotalPay();
						BuyHttpUtil.buyCs(_ctx, strAccountID, strBookID,
								iTotalPay, iRealCoin, iRealVoucher, _hdl_BuyCs);
						showProgressDialog();
					} catch (Exception e) {
						// 保证不会关闭窗体
						try {
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, false);
						} catch (Exception ex) {

						}
						LogHelp.writeLog(e);
						showToast(e.getMessage());
					}
				}
			});
			// 取消按键
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// 关闭窗体
					try {
						// Cancel restores the flag that a failed confirm may have cleared, then
						// dismisses the dialog.
						Field field = dialog.getClass().getSuperclass()
								.getDeclaredField("mShowing");
						field.setAccessible(true);
						// 设置mShowing值，欺骗android系统
						field.set(dialog, true);

					} catch (Exception e) {

					}
					dialog.dismiss();
				}
			});

			AlertDialog dlg = builder.create();
			dlg.show();
		} catch (Exception e) {
			LogHelp.writeLog(e);
			showToast(e.getMessage());
		}
	}

	/**
	 * On success the course is marked obtained with GetWay 1, so setBuyInfo hides buy and shows
	 * the owned marker. The paid total is then read from the response's Price field.
	 */
	private Handler _hdl_BuyCs = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				removeProgressDialog();
				if (msg.what == 2) {
					HandError(msg);
				} else {
					showDialog("提示", "支付成功！");
					// Disabling buy means that even if a later setBuyInfo makes it visible again,
					// it cannot start another purchase on this screen.
					_btn_Buy.setEnabled(false);
					// 更新界面
					_book.GetWay = 1;
					setBuyInfo();
					JSONObject jsonObject = (JSONObject) msg.obj;
					_book.TotalPay = jsonObject.getInt("Price");

					// A course already on the shelf only needs its local get way and total
					// updated. Otherwise the install dialog adds it first: result 1 or 3 swaps the
					// shelf buttons and updates the record, and result 2 sends the user back
					// through buy.
					if (_book.IsLocal) {
						ShelfDBUtil.chgGetWay(_ctx, _book.CourseID, 1,
								_book.TotalPay, new Handler() {
									@Override
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										if (msg.what == 2) {
											HandError(msg);
										}
									}
								});
					} else {
						// 更新图书数据
						String strDB = ContextData.GetBookDB(_strCourseID);
						InstallDlg dlg = new InstallDlg(_ctx,
								new IDialogCallBack() {
									@Override
									public void dialogClosed(int iresultCode,
											Object objReturn) {
										// 安装成功
										if (iresultCode == 1
												|| iresultCode == 3) {
											_btn_ToShelf.setVisibility(View.GONE);
											_btn_CancleShelf.setVisibility(View.VISIBLE);
											_btn_Buy.setVisibility(View.GONE);
											ShelfDBUtil.chgGetWay(_ctx,
													_book.CourseID, 1,
													_book.TotalPay,
													new Handler() {
														@Override
														public void handleMessage(
																Message msg) {
															super.handleMessage(msg);
															if (msg.what == 2) {
																HandError(msg);
															}
														}
													});

										} else if (iresultCode == 2) {
											needToBuy(_book.CourseID);
										}
									}
								}, _strCourseID, _strCourseID, _book.Name,
								strDB, false);
						dlg.show();
					}
				}
			} catch (Exception e) {
				LogHelp.writeLog(e);
				showToast(e.toString());
			}
		}

	};

	// 配书
	private OnClickListener _click_buypagebook = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the paper book screen, passing the course under the "CourseID" extra key.
			Intent intent = new Intent(BookDetailActivity.this,
					BuyPageBookActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("CourseID", _strCourseID);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	// 加入收藏
	private OnClickListener _click_addShelf = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Collecting installs the course through InstallDlg and needs a network. On result 1
			// the local record keeps the current GetWay, and a database error is only logged, not
			// shown.
			if (!NetUtil.isNetworkConnected(_ctx)) {
				showToast("对不起，请检查网络是否可用！");
			} else {
				String strDB = ContextData.GetBookDB(_strCourseID);
				InstallDlg dlg = new InstallDlg(_ctx, new IDialogCallBack() {
					@Override
					public void dialogClosed(int iresultCode, Object objReturn) {
						// 安装成功
						if (iresultCode == 1) {
							_btn_ToShelf.setVisibility(View.GONE);
							_btn_CancleShelf.setVisibility(View.VISIBLE);
							// 更新本地数据库中的获取方式
							ShelfDBUtil.chgGetWay(_ctx, _book.CourseID,
									_book.GetWay, new Handler() {
										@Override
										public void handleMessage(Message msg) {
											super.handleMessage(msg);
											if (msg.what == 2) {
												LogHelp.writeLog(msg.obj
														.toString());
											}
										}
									});

						} else if (iresultCode == 2) {
							// Result 2 means the course must be bought before it can be installed,
							// so the buy flow starts.
							needToBuy(_book.CourseID);
						}
					}
				}, _strCourseID, _strCourseID, _book.Name, strDB, false);
				dlg.show();
			}
		}
	};

	// 移出收藏
	private OnClickListener _click_CancleShelf = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Removal touches only the local database; _hdl_removeCs clears the progress dialog
			// and swaps the buttons back.
			showProgressDialog();
			ShelfDBUtil.removeCs(getBaseContext(), _strCourseID,
					_hdl_removeCs);
		}
	};
	
	// 移出收藏
	private Handler _hdl_removeCs = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			removeProgressDialog();
			if (msg.what == 2) {
				HandError(msg);
			} else {
				_btn_ToShelf.setVisibility(View.VISIBLE);
				_btn_CancleShelf.setVisibility(View.GONE);
			}
		}

	};

	//发评论
	OnClickListener _click_btn_SendJudge = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			UserModel user = ContextData.getUser(_ctx);
			String accountID = "";
			if (user != null)
				accountID = user.AccountID;
			
			// With no recorded comment time for this course, or one more than a minute old, the
			// server is asked for this course and device's comment count; otherwise a toast asks
			// the user to wait.
			String addString = (String) _lastCommentDt.get(_strCourseID);
			imeiString = DeviceInfo.getIMEI(BookDetailActivity.this);
			if (addString == null) {
				ShopHttpUtil.GetComments(BookDetailActivity.this,
							_strCourseID, imeiString,
							_hdl_getCommentInfo);
					showProgressDialog();
			} else {
				Date date1 = TypeParse.StrToDate(addString, "", new Date());
				Date date2 = new Date();
				Calendar cal1 = new GregorianCalendar();
				Calendar cal2 = new GregorianCalendar();
				
				cal1.setTime(date1);
				cal2.setTime(date2);
				// Example: a comment recorded 45 s earlier gives 45000 ms, under the 60000 ms
				// limit, so the user is told to wait. After 61 s the request goes ahead.
				double countTime = cal2.getTimeInMillis() - cal1.getTimeInMillis();
				if (countTime > 60 * 1000) {
					ShopHttpUtil.GetComments(BookDetailActivity.this,
							_strCourseID, imeiString,
							_hdl_getCommentInfo);
					showProgressDialog();
				} else {
					showToast("您操作太快！请一分钟后再试！");
				}
			}
		}
	};

	
	/**
	 * The response is parsed as a count, with default 0, and passed to the comment dialog as star.
	 * 0 is treated as a first comment, which requires a rating.
	 */
	private Handler _hdl_getCommentInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			removeProgressDialog();
			if (msg.what == 2) {
				HandError(msg);
			} else {
				int iCount = TypeParse.GetInt(msg.obj, 0);
				buildCommentDialog(BookDetailActivity.this, iCount).show();
			}
		}
	};
	
	/**
	 * On success the comments tab reloads. The send time was recorded before the request, so a
	 * failed send still counts toward the one-minute limit.
	 */
	private Handler _hdl_makeCommentInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 2) {
				HandError(msg);
			} else {
				showToast("评论发表成功！");
				_judgefrg.Refresh();
			}
		}
	};

	/**
	 * With star 0 the rating row is shown and a rating of at least one is required; otherwise the
	 * rating is sent as 0.
	 */
	private Dialog buildCommentDialog(Context context,final int star) {
		View textEntryView = LayoutInflater.from(context).inflate(R.layout.shelf_comments_layout, null);
		// 星级布局
		RelativeLayout rltly = (RelativeLayout) textEntryView.findViewById(R.id.star_comment);
		// 星级
		final RatingBar ratingBar = (RatingBar) textEntryView.findViewById(R.id.ratingBar);
		// 获取填写内容
		final EditText shelf_txt = (EditText) textEntryView.findViewById(R.id.shelf_txt);
		if (star == 0) {
			rltly.setVisibility(View.VISIBLE);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("评论");
		builder.setView(textEntryView);

		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							// The rating is cut to an int, so a half star counts as 0 and is
							// rejected on a first comment.
							int starnum = (int) ratingBar.getRating();
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							//第一次进行评论时，判断评论是否有星级
							if (star == 0 && starnum <= 0) {
								field.set(dialog, false);
								showToast("请选择星级！");
							}else {
								// True lets the button close the dialog. The flag is set false
								// again when the text is empty, so a missing rating or empty text
								// keeps the dialog open with a toast.
								field.set(dialog, true);
								// 获取评论内容
								String commentString = shelf_txt.getText().toString();
								// 获取当前登录人员
								String strAccountID = "";
								UserModel user = ContextData.getUser(_ctx);
								if (user != null)
									strAccountID = user.AccountID;
								
								if (!commentString.equals("")) {
									// The send time is stored before the request is made and
									// before its result is known.
									AddDt = TypeParse.DateToStr(new Date(), "");
									_lastCommentDt.put(_strCourseID, AddDt);
									//第一次评论
									if (star == 0) {
										ShopHttpUtil.MakeComments(BookDetailActivity.this,
												imeiString, _strCourseID,
												strAccountID, starnum,
												commentString, AddDt,
												_hdl_makeCommentInfo);
									} else {
										ShopHttpUtil.MakeComments(BookDetailActivity.this,
													imeiString, _strCourseID,
													strAccountID, 0,
													commentString, AddDt,
													_hdl_makeCommentInfo);
									}
									dialog.dismiss();
								} else {
									field.set(dialog, false);
									showToast("评论内容不能为空！请输入评论内容！");
								}	
							}
							
						} catch (Exception e) {
							// Errors in this handler are only logged; the user sees no message.
							LogHelp.writeLog(e);
						}
					}
				});

		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							// 设置mShowing值，欺骗android系统
							field.set(dialog, true);
							dialog.dismiss();
						} catch (Exception e) {
						}
					}
				});
		return builder.create();
	}

	/**
	 * Both get buttons require login. Without a user, login opens with request code 1 and
	 * onActivityResult then calls freeGet.
	 */
	private OnClickListener _click_FreeGet = new OnClickListener() {

		@Override
		public void onClick(View v) {
			//如果未登录，需要跳转到登录窗体
			UserModel user = ContextData.getUser(_ctx);
			if (user == null) {
				// 跳转到登陆窗口
				Intent intent = new Intent(BookDetailActivity.this,
						LogInActivity.class);
				startActivityForResult(intent, 1);
			} else
				freeGet();
		}
	};

	/**
	 * Installs the course and then records how it was obtained: 4 when IsMPay and IsJoinMPay are
	 * both 1 and the course is not free, otherwise 2. Install results 1 and 3 count as success;
	 * result 2 reroutes to buying.
	 */
	private void freeGet(){
		String strDB = ContextData.GetBookDB(_strCourseID);
		InstallDlg dlg = new InstallDlg(_ctx, new IDialogCallBack() {
			@Override
			public void dialogClosed(int iresultCode, Object objReturn) {
				// 安装成功
				if (iresultCode == 1 || iresultCode == 3) {
					_btn_ToShelf.setVisibility(View.GONE);
					_btn_CancleShelf.setVisibility(View.VISIBLE);
					// 确定获取方式
					int iGetWay = 2;
					if (_book.IsFree == 1)
						iGetWay = 2;
					else if (_book.IsMPay == 1 && _book.IsJoinMPay == 1)
						iGetWay = 4;
					String strAccountID = ContextData.getAccountID(_ctx);
					// The server call is not awaited. GetWay and the buy area change at once, and
					// a server error is only passed to HandError without undoing them.
					ShelfHttpUtil.getByFree(_ctx,
							_book.CourseID,strAccountID,
							iGetWay, new Handler() {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									if (msg.what == 2) {
										HandError(msg);
									}
								}
							});
					// Example: IsFree 0, IsMPay 1, IsJoinMPay 1 gives GetWay 4. That hides buy and
					// monthly-get and shows the owned marker.
					_book.GetWay = iGetWay;
					setBuyInfo();
				} else if (iresultCode == 2) {
					needToBuy(_book.CourseID);
				}
			}
		}, _strCourseID, _strCourseID, _book.Name, strDB, false);
		dlg.show();
	}
	
	/**
	 * Calls the buy listener directly rather than clicking the button, so the network and login
	 * checks apply even while the buy button is hidden.
	 */
	private void needToBuy(String strCatalog) {
		// 转到购买界面
		_click_buy.onClick(_btn_Buy);

	}
}
