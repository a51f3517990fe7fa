/*
 * Base activity that the app's screens extend: it sets up the title bar, adds a share menu entry,
 * routes scanned QR codes to the matching screen, and keeps a counted progress dialog. Loading
 * goes through checkNetWork, then initView or toInitFailed, and each of these swaps in a layout.
 * Subclasses override initView and the share text getters. One counter and one dialog serve every
 * caller in an activity, so each showProgressDialog needs a matching removeProgressDialog.
 */
package com.ixleto.cooke.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ixleto.cooke.R;
import com.ixleto.cooke.account.activity.CoinCardActivity;
import com.ixleto.cooke.custom.ProgressDialogExtend;
import com.ixleto.cooke.shop.activity.ScanResultActivity;
import com.ixleto.cooke.shop.activity.ScanSendClassActivity;
import com.ixleto.cooke.util.LogHelp;
import com.ixleto.cooke.util.NetUtil;

/**
 * 基类
 */
public class ActivityBase extends AbActivity {
	/**
	 * Each show adds one and each remove takes one away; the dialog closes only when the count is
	 * back at zero.
	 */
	int _iPrgDlgCount = 0;//记录加载进度条调用次数计数器
	/**
	 * Built on the first show and reused afterwards, so a message passed to a later show is not
	 * applied.
	 */
	ProgressDialogExtend _prgDlg = null;	
	/**
	 * Request code that onActivityResult treats as a returned scan.
	 */
	public int REQCODE_SCAN=1001;
	
	public Context Ctx=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Ctx = this;
		
		mAbTitleBar = getTitleBar();
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setBackgroundResource(R.color.titlebg);
	}
	
	/**
   	 * 菜单
   	 */
	public boolean onCreateOptionsMenu(Menu menu) 
	{		
		
		// Item id 100 is the one onOptionsItemSelected answers by opening the share chooser.
		menu.add(0, 100, 100, "分享");
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
   	 * 菜单响应函数
   	 */
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		
		int iItemID = item.getItemId();
		
		if(iItemID == 100)
		{
			StartShareApp(this, "分享到");
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/*
     * 分享App给好友
     */
    private void StartShareApp(Context context,String szChooserTitle) {
    	
    	
    	String strSubject = getShareTitle();
    	String strContent= getShareMsg();
    	
        // A plain-text ACTION_SEND inside a chooser lets the user pick any app that accepts shared
        // text.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        //分享标题
        //分享语句
        intent.putExtra(Intent.EXTRA_SUBJECT, strSubject);
        intent.putExtra(Intent.EXTRA_TEXT, strContent);

        context.startActivity(Intent.createChooser(intent, szChooserTitle));
        
        
    }
    
    /**
     * Subclasses override this and getShareMsg to change what the share menu sends.
     */
    protected String getShareTitle()
    {
    	return "这个App挺好哦";
    }
    
    protected String getShareMsg()
    {
    	return "去http://download.example下载试试！";
    }
    
    
    @Override  
    protected void onActivityResult(int iReqCode, int iResultCode, Intent intent) {  
        //处理扫描结果
        super.onActivityResult(iReqCode, iResultCode, intent);

        
        try
        {
        	// Only a REQCODE_SCAN result with RESULT_OK is handled; any other result is left
        	// alone.
        	if (iReqCode == REQCODE_SCAN && iResultCode == RESULT_OK) {  
	            Bundle bundle = intent.getExtras();  
	            
	            //扫描到的内容  
	            String strCode = bundle.getString("QRCode");
	            
	            // The code is split on '|' into a type and a payload; for example 'Recharge|A1,50'
	            // gives type Recharge and payload 'A1,50'.
	            String[] ary1 = strCode.split("\\|");
	            if(ary1 == null || ary1.length==0) return;
	            
	            String strElm1=ary1[0];
	            String strID="";
	            // The type match ignores case, so 'free' and 'FREE' both come here.
	            if(strElm1.equalsIgnoreCase("Free"))
	            {
	            	if(ary1.length<2) throw new Exception("对不起，编码无效！");
	            	
	            	strID=ary1[1];
	            	
	            	intent.setClass(this, ScanSendClassActivity.class);
	            	bundle.putString("Code", strID);
	            }
	            else if(strElm1.equalsIgnoreCase("Recharge"))//充值
	            {
	            	if(ary1.length<2) throw new Exception("对不起，编码无效！");
	            	
	            	String strElm2=ary1[1];
	            	// The recharge payload is split on commas: 'A1,50' gives activation code A1
	            	// and coin value 50, and both are passed on as strings.
	            	String[] ary2 = strElm2.split(",");
	            	if(ary2.length<2) throw new Exception("对不起，编码无效！");
	            	
	            	strID=ary2[0];//激活码
	            	String strCoin=ary2[1];
	            	
	            	intent.setClass(this, CoinCardActivity.class);
	            	bundle.putString("Code", strID);
	            	bundle.putString("Coin", strCoin);
	            }
	            else
	            {
	            	// Any other type, including a code with no '|', passes the whole scanned text
	            	// on unchanged.
	            	intent.setClass(this, ScanResultActivity.class);  
	            	bundle.putString("QRCode", strCode);
	            }
	            
	            // The scanner's returned intent and bundle are reused, so its extras travel along
	            // with the added keys.
	            intent.putExtras(bundle); 
	            startActivityForResult(intent, 2000);  
			}

        }catch(Exception e)
        {
	       	LogHelp.writeLog(e);
	       	// For a malformed Free or Recharge code, the toast shows the message of the exception
	       	// thrown above.
	       	showToast(e.getMessage());
        }
        


    }  
	
    public void showProgressDialog()
    {
    	showProgressDialog("");
    }
    
    public void showProgressDialog(String message)
    {
    	_iPrgDlgCount++;
    	if(_prgDlg==null)
    	{
	    	if(message=="")
	    		_prgDlg = new ProgressDialogExtend(this);
	    	else
	        	_prgDlg = new ProgressDialogExtend(this,"加载中...",message);	    	
    	}
    	
    	_prgDlg.show();
    }
    
    public void removeProgressDialog()
    {
    	_iPrgDlgCount--;
    	// Clamping stops surplus removes from pushing the count below zero, which would leave
    	// later show/remove pairs one short of closing the dialog.
    	if(_iPrgDlgCount<0)_iPrgDlgCount=0;
    	
    	// With two shows and one remove the count is 1 and the dialog stays open; the second
    	// remove brings it to 0 and cancels it.
    	if(_prgDlg != null && _iPrgDlgCount==0) 
    	{
    		_prgDlg.cancel();
    	}
    }
    
    protected void HandError(Message msg)
    {
    	if(msg != null)
        {
    		// The message's obj carries the error text, which is logged and then shown as a toast.
    		String strErr = msg.obj.toString();
    		LogHelp.writeLog(strErr);
    		showToast(strErr);
        }
    }
    
    public void showToast(String text, int iMSec)
    {
    	// iMSec is passed to Toast as its duration argument.
    	Toast.makeText(this, (new StringBuilder()).append(text).toString(), iMSec).show();
    }
    
    /**
     * 检查网络状态，如果无法连接网络，则显示联网失败页面，同时提供重试按钮。
     * 如果可以连接网络，这执行ActivityBase的initView()函数，详见ActivityBase类。
     */
    public void checkNetWork() {
    	if(NetUtil.isNetworkConnected(this))
    	{
    		initView();
    	}
    	else
    	{
    		// Without a connection, the failure layout replaces the content, and its retry button
    		// runs this check again.
    		setAbContentView(R.layout.sys_networkfail_layout);  
    		
    		Button btn = (Button)findViewById(R.id.sys_networkfail_btn_retry);
    		btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkNetWork();
				}
			});
    	}
    }  
    
    /**
     * 加载过程中执行该函数。
     * 主要执行各个子类的初始化加载函数。
     */
    public void initView(){     
        // The default only shows the preload layout; subclasses build their real content here.
        setAbContentView(R.layout.sys_preload_layout);  
    }
    
    /**
     * 加载失败，执行该函数显示失败页面。
     */
    public void toInitFailed(){
    	toInitFailed("对不起，加载失败！");
    }
    
    public void toInitFailed(String strInfo){
    	setAbContentView(R.layout.sys_initfailed_layout);
    	// The text is set only if the current layout contains the info view.
    	TextView txv = (TextView) findViewById(R.id.sys_initfailed_txv_info);
    	if(txv != null)
    	{
    		txv.setText(strInfo);
    	}
    }
    
}
