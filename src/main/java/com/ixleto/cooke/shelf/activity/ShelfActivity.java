/*
 * Shows the user's courses as a three-column grid read from the local database, with a trailing
 * add tile that opens the shop, plus scan, learning-circle and dictionary shortcuts, a left
 * sliding account menu and a long-press menu to update, open or remove a course. onCreate builds
 * the title bar and sliding menu, then initView asks ShelfDBUtil for the list. The hdlGetMyBooks
 * handler inflates the layout through bindView and sets a fresh ShelfAdapter, so the grid exists
 * only after that callback. While _bFirstLoad is still true, initView also starts a background
 * thread that fetches package versions and stores them through VersionDBUtil. Returning from any
 * started activity reruns initView, and two back presses within two seconds leave for the home
 * screen and end the process.
 */
package com.ixleto.cooke.shelf.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ab.view.slidingmenu.SlidingMenu;
import com.ab.view.titlebar.AbTitleBar;
import com.example.scancode.CaptureActivity;
import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.account.activity.AccountMainFragement;
import com.ixleto.cooke.account.http.AccountHttpUtil;
import com.ixleto.cooke.base.ActivityBase;
import com.ixleto.cooke.base.IDialogCallBack;
import com.ixleto.cooke.learnzone.activity.LearnZoneActivity;
import com.ixleto.cooke.shelf.adapter.ShelfAdapter;
import com.ixleto.cooke.shelf.db.ShelfDBUtil;
import com.ixleto.cooke.shelf.db.VersionDBUtil;
import com.ixleto.cooke.shelf.http.VersionHttpUtil;
import com.ixleto.cooke.shelf.model.CourseModel;
import com.ixleto.cooke.shelf.model.Version.PkgVersion;
import com.ixleto.cooke.shop.activity.ShopActivity;
import com.ixleto.cooke.sys.activity.DicActivity;
import com.ixleto.cooke.sys.http.ClientLogHttpUtil;
import com.ixleto.cooke.util.DeviceInfo;
import com.ixleto.cooke.util.EnmPkgStatus;
import com.ixleto.cooke.util.ImageUtil;
import com.ixleto.cooke.util.LogHelp;
import com.ixleto.cooke.util.NetUtil;
import com.ixleto.cooke.util.SharedPreferUtil;
import com.ixleto.cooke.util.TypeParse;
import com.ixleto.cooke.util.update.UpdateManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShelfActivity extends ActivityBase {

	/**
	 * Created in bindView, so it stays null until the first course-list callback has run.
	 */
	GridView _grid=null;
	ShelfAdapter _adapter=null;
	Context _ctx=null;
	/**
	 * Built in setTitle; onBackPressed and onKeyDown dereference it, so setTitle must run before
	 * any back key is handled.
	 */
	SlidingMenu menu = null;
	//上下文菜单项及请求码
	final int MITEM_UPDATE=1;
	final int MITEM_REMOVE=2;
	final int MITEM_OPEN=3;
	final int REQCODE_SHOP=10;
	
	/**
	 * Cleared only when the first list comes back empty, just before the shop opens; while it
	 * stays true, every initView also reruns the version sync.
	 */
	boolean _bFirstLoad=true;//是否第一次加载数据，如果是第一次打开程序则跳转到商城
	
	/**
	 * Placed into menu_frame by setTitle and refreshed each time the logo toggles the sliding
	 * menu.
	 */
	private AccountMainFragement _actFrg=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The base context is shared by the database, network, log and preference calls in this
		// class.
		this._ctx=this.getBaseContext();
		try{
			// Title bar and sliding menu are set up before any content; the grid's layout is set
			// only later, when the course list arrives.
			setTitle();
			
			initView();
			
			// The update check, the client log entry with type 1 and the pay-join query all run
			// only when a network is connected.
			if(NetUtil.isNetworkConnected(_ctx)){		
				UpdateManager manager = new UpdateManager(this);
				//检查软件更新
				manager.checkUpdate();
		
				//======更新用户轨迹======
				ClientLogHttpUtil.AddClientLog(_ctx, ContextData.getAccountID(_ctx), DeviceInfo.getIMEI(_ctx), 1, null);	
						
				//======获取是否加入付费功能======
				AccountHttpUtil.IsJoinMPay(_ctx, ContextData.getAccountID(_ctx), DeviceInfo.getIMEI(_ctx),new Handler(){
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// what == 1 carries the result in obj; it is parsed with 0 as the fallback
						// and saved under "IsJoinPay".
						if(msg.what==1)
						{
							//返回整型，是否已经加入到MpayFl，1表示已经加入。
							int iIsJoinPay = TypeParse.GetInt(msg.obj, 0);
							//写入本地共享数据
							SharedPreferUtil.saveIntData(_ctx, "IsJoinPay", iIsJoinPay);
						}
					}
				});
			}			
		}catch(Exception ex){
			// Any exception during setup is logged and also shown to the user as a toast.
			LogHelp.writeLog(ex);
			showToast(ex.toString());
		}
	}
	

	/**
	 * 初始化
	 */
	@Override
	public void initView() {
		// The course list comes back through hdlGetMyBooks, which is where the layout and adapter
		// are actually set.
		super.initView();		
		// 取得课程列表数据
		ShelfDBUtil.GetCourseList(getBaseContext(), hdlGetMyBooks);
		if(this._bFirstLoad){	
			//版本更新
			synchrAllPkgVersion();
		}
	}
	
	ImageView  shelf_scan;
	/**
	 * 绑定面板数据源
	 */
	private void bindView(){
		// Runs on every list reload, so the content view, click listeners and grid are rebuilt
		// each time before the new adapter is attached.
		setAbContentView(R.layout.shelf_layout);

		this.shelf_scan = (ImageView) this.findViewById(R.id.shelf_scan_img);
		//跳转到扫码界面
		shelf_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getBaseContext(), CaptureActivity.class);
				// Whatever the scan returns, onActivityResult reloads the shelf.
				startActivityForResult(intent, REQCODE_SCAN);
			}
		});
		
		//跳转到学习圈
		this.findViewById(R.id.shelf_xuexiquan_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getBaseContext(), LearnZoneActivity.class);
				startActivity(intent);
			}
		});
		
		//跳到词典界面
		this.findViewById(R.id.shelf_dic_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getBaseContext(), DicActivity.class);
				startActivity(intent);
			}
		});
		
		_grid=(GridView)findViewById(R.id.shelf_grid_course);
		_grid.setGravity(Gravity.CENTER);
		_grid.setNumColumns(3);
		_grid.setPadding(5, 5, 5, 5);
		_grid.setOnItemClickListener(_itemclick);
		// Long-pressing a tile goes through onCreateContextMenu below.
		this.registerForContextMenu(_grid);
	}
	
	/**
	 * The long-pressed course, kept between onCreateContextMenu and onContextItemSelected.
	 */
	CourseModel _csmdlFoc=null;
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {		
		// Reset first so a long press that yields no course leaves no stale selection behind.
		_csmdlFoc=null;
		AdapterView.AdapterContextMenuInfo adptMInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		if(adptMInfo!=null){
			//锁定焦点
			if(_adapter!=null){
				_csmdlFoc=(CourseModel)_adapter.getItem(adptMInfo.position);					
			}
			// The add tile carries CourseID "-1" and is meant to get no items; a real course gets
			// Update only when it needs an upgrade, then Open and Remove.
			if(_csmdlFoc!=null && _csmdlFoc.CourseID !="-1"){
				if(_csmdlFoc.Status==EnmPkgStatus.NeedUpgrade){
					menu.add(0, MITEM_UPDATE, 1, "更新");
				}		
				menu.add(0, MITEM_OPEN,2, "打开");
				menu.add(0, MITEM_REMOVE,3, "删除");
			}		
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Items are only added when _csmdlFoc was set, so each branch works on the course captured
		// at long press.
		switch (item.getItemId()) {
		case MITEM_UPDATE:
			//更新
			toUpdate(_csmdlFoc.CourseID,_csmdlFoc.Name);
			break;
		case MITEM_REMOVE:
			//删除课程
			removeCourse(_csmdlFoc.CourseID);
			break;
		case MITEM_OPEN:
			//打开
			openCourse(_csmdlFoc.CourseID);
			break;
		}
		return true;
	}
	
	/**
	 * 更新
	 */
	private void toUpdate(String strCourseID,String strName){
		// The course ID goes into both ID slots of InstallDlg; the dialog's outcome comes back
		// through _dlgCall.
		String strDB = ContextData.GetBookDB(strCourseID);
		InstallDlg dlg = new InstallDlg(this, _dlgCall, strCourseID, strCourseID,strName, strDB,false);
		dlg.show();
	}
	
	/**
	 * 打开课程
	 * @param strCourseID
	 */
	private void openCourse(String strCourseID){
		// BookDetailActivity receives the course under the bundle key "ID".
		Intent intent = new Intent();
		intent.setClass(this, BookDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("ID", strCourseID);// 课程的ID
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * 删除课程
	 * @param strCourseID
	 */
	private void removeCourse(String strCourseID){
		ShelfDBUtil.removeCs(_ctx, strCourseID, new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				super.handleMessage(msg);
				// The progress dialog is closed whatever the outcome; what == 2 is an error,
				// anything else drops that course from the grid without reloading.
				removeProgressDialog();
				if(msg.what==2)
				{
					HandError(msg);
				}
				else 
				{
					if(_adapter!=null){
						_adapter.removeItem(strCourseID);
					}
				}
			}
		});
		showProgressDialog();
	}
	
	@Override
	protected void onActivityResult(int iReqCode,int iResultCode,Intent intent) {
		super.onActivityResult(iReqCode, iResultCode, intent);
		
		// Every result, whatever its request or result code, reloads the list, which also repeats
		// the version sync while _bFirstLoad is true.
		initView();
	}


	Handler hdlGetMyBooks =new Handler(){
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			// Runs before the what check, so the layout is rebuilt even when loading failed.
			bindView();
			if (msg.what == 1) {				
				@SuppressWarnings("unchecked")
				ArrayList<CourseModel> books=(ArrayList<CourseModel>)msg.obj;	
				
				//加入第一次加入,则跳转到商城
				if(_bFirstLoad && (books==null || books.size()==0)){
					_bFirstLoad=false;
					Intent intent = new Intent();
					intent.setClass(_ctx, ShopActivity.class);
					startActivityForResult(intent,REQCODE_SHOP);
				}
				if(books==null){
					books=new ArrayList<CourseModel>();
				}
				
				//加入一个“添加”项
				CourseModel book = new CourseModel();
				book.CourseID="-1";
				book.BmpCover=ImageUtil.drawableToBitmap(_ctx,R.drawable.add1);
				books.add(book);					
				
				_adapter = new ShelfAdapter(getApplicationContext(), books);
				_grid.setAdapter(_adapter);
						
			}else{			
				HandError(msg);
			}
						
		}
	};
	
	/**
	 * 课程被点击
	 */
	AdapterView.OnItemClickListener _itemclick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Relies on each tile's tag holding its CourseModel; the add tile, with ID "-1", opens
			// the shop.
			final CourseModel mdl =(CourseModel)view.getTag();
			if(mdl.CourseID=="-1"){
				Intent intent = new Intent();
				intent.setClass(ShelfActivity.this, ShopActivity.class);
				startActivityForResult(intent,REQCODE_SHOP);
			}else{
				
				// An outdated course asks first: the negative button closes the prompt and opens
				// the install dialog, the neutral button opens the course as it is.
				if(mdl.Status==EnmPkgStatus.NeedUpgrade){
					String strTxt = "《" + mdl.Name + "》内容有变化，马上更新吗？";
					AlertDialog.Builder builder = new AlertDialog.Builder(ShelfActivity.this);
			        builder.setTitle("更新提醒");
			        builder.setMessage(strTxt);
			        builder.setNegativeButton("马上更新", new android.content.DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                	dialog.dismiss();
		                	toUpdate(mdl.CourseID,mdl.Name);
		                }
		            });
			        builder.setNeutralButton("下次再说", new android.content.DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                	openCourse(mdl.CourseID);
		                }
		            });
			        
		            AlertDialog mAlertDialog = builder.create();
		            mAlertDialog.show();                           
				}else{
					openCourse(mdl.CourseID);
				}
				
			}
		}
	};
	
	IDialogCallBack _dlgCall=new IDialogCallBack() {		
		@Override
		public void dialogClosed(int iresultCode, Object objReturn) {			
			// On success objReturn is the course ID; that course is marked current and the grid
			// redrawn without a reload, and other codes except the no-package one are ignored.
			if(iresultCode==CODE_SUCCESS){
				String strCourseID=objReturn.toString();
				if(_adapter!=null){
					CourseModel mdl=(CourseModel)_adapter.getItem(strCourseID);
					if(mdl!=null){
						mdl.Status=EnmPkgStatus.IsMaxVersion;						
						_adapter.notifyDataSetChanged();	
					}
				}
			}else if(iresultCode==CODE_NOINSTALLPKG){
				showToast("对不起，没发现可用的安装包！");
			}
		}
	};
	
	/**
	 * 版本号查询回调
	 */
	@SuppressWarnings("unchecked")
	Handler _hdl_GetAllVersionOfCourse = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			
			try{

				// what == 2 carries an error text; otherwise obj is a JSONObject holding "GetDate"
				// and a "VersionList" of PkgVersion.
				if (msg.what == 2) {
					LogHelp.writeLog(msg.obj.toString());
				} else {
					JSONObject jsonObject = (JSONObject) msg.obj;
					// The value is discarded, but a missing key throws, which is caught below and
					// skips saving.
					jsonObject.getString("GetDate");
					ArrayList<PkgVersion> lstPkg = (ArrayList<PkgVersion>) jsonObject.get("VersionList");
					if(lstPkg!=null && lstPkg.size()>0){
						//先保存版本信息
						String strDB=ContextData.GetSysDB();
						VersionDBUtil.InsertAllVersion(_ctx, strDB, lstPkg, new Handler(){
							@Override
							public void handleMessage(final Message msg) {
								super.handleMessage(msg);
								if (msg.what == 2) {
									LogHelp.writeLog(msg.obj.toString());
								}
							}
						});						
					}
				}
				
			}catch(Exception ex){
				LogHelp.writeLog(ex);
			}			
		}
	};
	
	/**
	 * 版本号查询回调
	 */
	@SuppressWarnings("unchecked")
	Handler _hdl_GetAllVersionOfColumnSet = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			
			try{

				if (msg.what == 2) {
					LogHelp.writeLog(msg.obj.toString());
				} else {
					JSONObject jsonObject = (JSONObject) msg.obj;
					// The response names its course, which selects that course's own database for
					// the column-set versions.
					String strCourseID = jsonObject.getString("CourseID");
					jsonObject.getString("GetDate");
					ArrayList<PkgVersion> lstPkg = (ArrayList<PkgVersion>) jsonObject.get("VersionList");		
					if(lstPkg!=null && lstPkg.size()>0){
						//先保存版本信息
						String strDB=ContextData.GetBookDB(strCourseID);
						VersionDBUtil.InsertAllVersion(_ctx, strDB, lstPkg, new Handler(){
							@Override
							public void handleMessage(final Message msg) {
								super.handleMessage(msg);
								if (msg.what == 2) {
									LogHelp.writeLog(msg.obj.toString());
								}
							}
						});						
					}
				}				
			}catch(Exception ex){
				LogHelp.writeLog(ex);
			}			
		}
	};

	/**
	 * 下载最新的版本信息 
	 */
	private void synchrAllPkgVersion(){
		
		// Runs off the main thread; the replies come back on the handler fields, which were
		// created on the main thread with the activity.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(100);
					
					//取得主DB库中的版本信息
					String strDB=ContextData.GetSysDB();
		
					//取得所有有效的课程列表
					ArrayList<String> lstCourseID= VersionDBUtil.getCourseIDList(_ctx);
					// One request covers all courses using the last fetch date from the system
					// database; then each course sends its own request using the date kept in that
					// course's database.
					String strLastGetDt = VersionDBUtil.GetLastGetDt(_ctx, strDB);	
					
					// 获取课程版本信息
					VersionHttpUtil.GetAllVersionOfCourse(_ctx,lstCourseID, strLastGetDt, _hdl_GetAllVersionOfCourse);
					
					// A null course list skips the per-course requests, though the all-course
					// request has already been sent.
					if(lstCourseID!=null){
						String strCourseID,strDB1;
						String strLastGetDt1;
						for(int i=0;i<lstCourseID.size();i++){
							strCourseID= lstCourseID.get(i);
							strDB1 = ContextData.GetBookDB(strCourseID);
							strLastGetDt1 = VersionDBUtil.GetLastGetDt(_ctx, strDB1);	
							// 获取课程版本信息
							VersionHttpUtil.GetAllVersionOfColumnSet(_ctx, strCourseID, strLastGetDt1,_hdl_GetAllVersionOfColumnSet);
						}
					}
					
				} catch (Exception e) {
					LogHelp.writeLog(e);
				}
			}
		});
		thread.start();
	}
	
	private void setTitle() {
		final AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText("我的课程");		
		mAbTitleBar.setLogo(R.drawable.button_selector_more);
		
		// The right-hand buy button opens the shop, and its return reloads the shelf.
		ImageView imgv = (ImageView) mInflater.inflate(R.layout.sys_btn_buy, null);
		mAbTitleBar.addRightView(imgv);
		imgv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ShelfActivity.this, ShopActivity.class);
				startActivityForResult(intent,REQCODE_SHOP);
			}
		});
		// 左侧按钮切换侧滑菜单
		mAbTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The account fragment is refreshed before each open or close of the menu.
				if(_actFrg!=null) 
					_actFrg.RefreshUI();
				if(menu.isMenuShowing()){
					menu.showContent();
				}else{
					menu.showMenu();
				}
			}
		});
		_actFrg = new AccountMainFragement();
		// Left menu, draggable from anywhere on screen, fading 0.35 as it slides, attached to the
		// activity's content; the account fragment then fills menu_frame.
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this,SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.sliding_menu_menu);
		this.getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, _actFrg).commit();
	} 
	
	// 返回键监听
	@Override
	public void onBackPressed() {
		// Back closes an open sliding menu first and only otherwise falls through to the default
		// behaviour.
		if(menu.isMenuShowing()){
			menu.showContent();
		}else{
			super.onBackPressed();
		}
	}
	
	private boolean		isExit;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back key-down is handled here without calling super, so it either closes the menu or
		// goes through the two-step exit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(menu.isMenuShowing()){
				menu.showContent();
			}else{
				exit();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	public void exit() {
		// First press arms the exit and schedules mHandler to disarm it 2000 ms later; a second
		// press inside that window goes to the home screen.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
	        intent.addCategory(Intent.CATEGORY_HOME);
	        startActivity(intent);
			// Online, the exit log entry with type 0 is sent and the process ends in its callback;
			// offline it ends at once.
			if(NetUtil.isNetworkConnected(_ctx) ){	
				ClientLogHttpUtil.AddClientLog(_ctx, ContextData.getAccountID(_ctx), DeviceInfo.getIMEI(_ctx),0, new Handler(){
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						System.exit(0);
					}
				});
			}else{
				System.exit(0);
			}
		}
	}
	
	/**
	 * Disarms the double-press exit once the delay runs out.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}


}
