/*
 * Downloads and installs the content packages for one catalog inside a modal dialog. The
 * constructor reads the installed package version, and the server is then asked for the newer
 * packages. After the user confirms the total size, each package is handled in turn through the
 * shared index _iIdx and the focused package _pkgFoc: its files are downloaded to the temp folder,
 * then a worker thread runs its SQL, copies or merges its index files, records its version and
 * deletes the temp files. The worker then advances to the next package. _bIsCancle is checked at
 * each stage to stop the chain.
 */
package com.ixleto.cooke.shelf.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ab.view.progress.AbHorizontalProgressBar;
import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.base.DialogBase;
import com.ixleto.cooke.base.IDialogCallBack;
import com.ixleto.cooke.shelf.db.ShelfDBUtil;
import com.ixleto.cooke.shelf.db.VersionDBUtil;
import com.ixleto.cooke.shelf.http.VersionHttpUtil;
import com.ixleto.cooke.shelf.model.Version.PkgFile;
import com.ixleto.cooke.shelf.model.Version.PkgVersion;
import com.ixleto.cooke.util.FileOperate;
import com.ixleto.cooke.util.LogHelp;
import com.ixleto.cooke.util.TypeParse;
import com.ixleto.cooke.util.http.DownMulFile;
import com.ixleto.cooke.util.http.EnmDownStatus;
import com.ixleto.cooke.util.http.ProgressInfo;
import com.ixleto.cooke.util.pkg.PkgSearch;
import com.ixleto.cooke.util.pkg.PkgUtil;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/***
 * 安装包下载与安装对话框
 * ***/
public class InstallDlg extends DialogBase {
	/**
	 * Regex for the literal delimiter text [!$~$!], which separates the statements in a package's
	 * .sql file.
	 */
	public static String SplitChar = "\\[!\\$~\\$!\\]";
		
	TextView _txv_Info = null;
	
	Context _ctx = null;
	//课程ID
	String _strCatalogID = "";
	//课程数据库
	String _strCourseDB = "";
	//是课程还是栏目
	boolean _bIsColumnSet = true;
	//获取安装包列表
	ArrayList<PkgVersion> _lstPkg = null;
	//当前安装包
	int _iIdx = -1;
	/**
	 * Package currently being installed, taken from _lstPkg at _iIdx; all the file lookups and
	 * install steps read it.
	 */
	PkgVersion _pkgFoc = null;
	String _strCSID = "";
	
	AbHorizontalProgressBar _prgbar=null;
	//下载总量
	int _totalByte = 0;
	//已下载量
	int _downByte = 0;
	TextView _txvNumber = null;
	//是否取消
	boolean _bIsCancle = false;
	//多文件下载工具
	DownMulFile _downMulFl = null;
	
	/***
	 * dlgCallBack:窗口回调函数
	 * strCatalogID:目录ID 
	 * strCourseDB:课程数据库 
	 * bIsColumnSet：是否为栏目
	 * ***/
	public InstallDlg(Context context,IDialogCallBack dialogCallBack,
			String strCSID,String strCatalogID, String strTitle, String strCourseDB,
			boolean bIsColumnSet) {
		super(context);
		// The dialog cannot be dismissed with Back, so it is closed only through its own buttons
		// or when the chain finishes.
		this.setCancelable(false);
		_strCSID = strCSID;
		_dlgCallBack = dialogCallBack;
		_ctx = context;
		_strCatalogID = strCatalogID;
		_strCourseDB = strCourseDB;
		_bIsColumnSet = bIsColumnSet;
		view = LayoutInflater.from(context).inflate(
				R.layout.shelf_installdlg_layout, null);
		Button btn_Cancle = (Button) view.findViewById(R.id.shelf_installdlg_btn_cancle);
		btn_Cancle.setOnClickListener(_clk_btn_Cancle);
		
		_txv_Info = (TextView)view.findViewById(R.id.shelf_installdlg_txv_Info);
		_txv_Info.setText("");
		
		_prgbar = (AbHorizontalProgressBar) view.findViewById(R.id.shelf_installdlg_prgbar);
		_prgbar.setMax(100);
		
		_txvNumber = (TextView) view.findViewById(R.id.numberText);
		
		setContentView(view);
		this.setTitle(strTitle);
		
		// The progress area and cancel button stay hidden until the user confirms the install with
		// the Yes button.
		view.findViewById(R.id.shelf_installdlg_llay_prg).setVisibility(View.GONE);
		view.findViewById(R.id.shelf_installdlg_btn_cancle).setVisibility(View.GONE);
		
		view.findViewById(R.id.shelf_installdlg_btn_Yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				view.findViewById(R.id.shelf_installdlg_llay_prg).setVisibility(View.VISIBLE);
				view.findViewById(R.id.shelf_installdlg_btn_cancle).setVisibility(View.VISIBLE);
				view.findViewById(R.id.shelf_installdlg_llay_bar).setVisibility(View.GONE);
				startInstallPkg();
			}
          });
		
		view.findViewById(R.id.shelf_installdlg_btn_No).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
        });
		
		// Versions for a column set are kept in its course database, and other catalogs use the
		// system database; saveVersion makes the same choice, so reads and writes match.
		String strDB=(_bIsColumnSet)?_strCourseDB:ContextData.GetSysDB();		
		VersionDBUtil.getInstalledVersion(_ctx, strDB, strCatalogID, new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				long lPkgVs = 0;
			    try
			    {
				    PkgVersion pkg = (PkgVersion) msg.obj;
				    // With no installed record the version stays 0, which asks the server for
				    // packages starting from nothing.
				    if (pkg!=null) lPkgVs = pkg.PkgVersion;
					
					int iSoftVs = ContextData.getSoftVersion();
					
					setText("正在获取安装包...", false);
					VersionHttpUtil.GetInstallPkg(_ctx, ContextData.getAccountID(_ctx), _strCSID, _strCatalogID, iSoftVs, lPkgVs, _hdl_GetInstallPkg);	
					// Yes stays disabled until _hdl_GetInstallPkg answers, so the install cannot
					// start before _lstPkg is set.
					view.findViewById(R.id.shelf_installdlg_btn_Yes).setEnabled(false);
			    }
			    catch(Exception e)
			    {
			    	LogHelp.writeLog(e);
			    	showToastText(e.toString()); 
			    }
			}
		});
	}
	
	public void showSizePrompt(Context context,String size){
		// The size was formatted with two decimals, so any total below about 0.005 MB shows as
		// "0.00". For example, 4000 bytes gives 0.0038, which prints as 0.00.
		if(size.equals("0.00")){
			setText("当前安装包小于0.01M,是否确认安装？", false);
		}else{
			setText("当前安装包"+size+"M,是否确认安装？", false);
		}
	}
	
	private void startInstallPkg()
	{
		// _lstPkg is null when the server reply has not arrived or did not report success.
		if (_lstPkg==null)
		{
			showToastText("对不起，没获取到安装包！");
		}
		else if(!_bIsCancle)
		{			
			// Finishes once _iIdx runs past the last package. With two packages, after index 1
			// completes _iIdx becomes 2, which is greater than size-1 = 1, so the dialog closes
			// and reports CODE_SUCCESS.
			if(_lstPkg.size()-1 < _iIdx)
			{
				_prgbar.setProgress(100);
				cancel();
				if(_dlgCallBack != null) 
				{
					_dlgCallBack.dialogClosed(IDialogCallBack.CODE_SUCCESS, _strCatalogID);
				}
			}
			else
			{
				_pkgFoc = _lstPkg.get(_iIdx);				
				this.startDownload();
			}
		}
	}
	
	private void startDownload()
	{
		if (_pkgFoc!=null)
		{
			
			ArrayList<PkgFile> fileList = _pkgFoc.FileList;
			if (fileList==null || fileList.size()==0)
			{
				// A package with no files shows this error and stops the chain, because _iIdx is
				// not advanced.
				String strErr = "版本号为：" + Long.toString(_pkgFoc.PkgVersion) + "的包没发现可安装的文件！";
				showToastText(strErr); 
				LogHelp.writeLog(strErr);
			}
			else
			{			
				ArrayList<String> urlList = new ArrayList<String>();
				try
				{
					for(int i=0; i<fileList.size(); i++)
					{
						PkgFile file = fileList.get(i);
						// LocalPath is where the later SQL, index and cleanup steps look for each
						// file. resolveChild throws if a file name would resolve outside the temp
						// folder, and the whole download is then abandoned.
						file.LocalPath = resolveChild(ContextData.getTmpDownFld(), file.Name);
						urlList.add(file.Url);
					}
				}
				catch(Exception e)
				{
					LogHelp.writeLog(e);
					showToastText(e.toString());
					return;
				}
				
				String strDownLoadTmp = ContextData.getTmpDownFld();
				_downMulFl = new DownMulFile();
				_downMulFl.Start(urlList, strDownLoadTmp, true, _hdl_DownPrgress, _hdl_DownAllDone);
			}
		}
	}
	
	private Handler _hdl_DownPrgress = new Handler(){
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			// Cancelling only sets a flag, so the downloader is stopped on the next progress
			// message that arrives.
			if(_bIsCancle)
			{
				_downMulFl.Stop();
			}
			else
			{
				ProgressInfo info = (ProgressInfo)msg.obj;
				//状态5:下载出错
				if (info.Status==EnmDownStatus.ERROR)
				{
					setText(info.Descript, true);
				}
				else
				{
					_downByte += info.SegLen;					
					//最后更新进度5%	
					double iPrg = 95*(1*(double)_downByte)/_totalByte;
					_prgbar.setProgress((int)iPrg);	
					
					DecimalFormat df2   = new DecimalFormat("0.0"); 
					String strPrg = df2.format(iPrg);
					_txvNumber.setText(strPrg+"%");
					setText( "正在下载...", false);
				}
			}			
		}
	};
	
	private Handler _hdl_DownAllDone = new Handler(){
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			setText( "开始安装...", false);
			// updateRes runs the install steps off the UI thread and reports back through
			// _hdl_UpdateRes.
			updateRes();
		}
	};
	
	//获取安装包回调函数
	private Handler _hdl_GetInstallPkg = new Handler()
	{
		public void handleMessage(Message msg) 
		{		
			super.handleMessage(msg);
			view.findViewById(R.id.shelf_installdlg_btn_Yes).setEnabled(true);
			if(!_bIsCancle)
			{
				// what == 2 carries an error text in obj; any other value carries the server's
				// JSON reply.
				if(msg.what == 2)
				{
					setText(msg.obj.toString(), true);
					view.findViewById(R.id.shelf_installdlg_btn_Yes).setVisibility(View.GONE);
				}
				else
				{
					JSONObject jsonObject = (JSONObject) msg.obj;
					int iStatus = jsonObject.optInt("Status", 0);
					// Status 1 means packages are available. A status of -1 turns Yes into a buy
					// button that returns code 2, and -2 turns it into a claim button that returns
					// code 4. Any other status hides the button.
					if(1!=iStatus)
					{
						Button btn = (Button)view.findViewById(R.id.shelf_installdlg_btn_Yes);
						int iReturnCode = 0;
						if (-1==iStatus)
						{
							setText("对不起，课程购买后才能继续学习！", false);
							btn.setText("购       买");
							iReturnCode = 2;
						}
						else if(-2==iStatus)
						{
							setText("对不起，课程领取后才能继续学习！", false);
							btn.setText("领       取");
							iReturnCode = 4;
						}
						else
						{
							setText("未知状态,请联系客服！", false);
							btn.setVisibility(View.GONE);
						}
						final int fReturnCode = iReturnCode;
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(_dlgCallBack != null) {
									_dlgCallBack.dialogClosed(fReturnCode, _strCatalogID);
								}
								cancel();
							}
				         });
					}
					else
					{
						//解析安装包列表
						_lstPkg = (ArrayList<PkgVersion>) jsonObject.opt("PkgList");
						_iIdx = 0;
						
						//如果包列表为空,则无需安装
						if(_lstPkg==null || _lstPkg.size()==0)
						{
							// An empty package list means the catalog is already up to date, so
							// the caller gets CODE_NOINSTALLPKG and no download happens.
							if(_dlgCallBack != null) _dlgCallBack.dialogClosed(IDialogCallBack.CODE_NOINSTALLPKG,_strCatalogID);
							cancel();
						}
						else
						{
							// The totals are reset and then summed across every file of every
							// package, so progress covers the whole chain rather than one package.
							_totalByte = 0;//下载总量
							_downByte = 0;//已下载量
							for(int i=0; i<_lstPkg.size(); i++)
							{								
								PkgVersion pkg = _lstPkg.get(i);
								ArrayList<PkgFile> fileList = pkg.FileList;
								for(int k=0;k<fileList.size();k++)
								{
									PkgFile file = fileList.get(k);
									_totalByte = (int)(_totalByte + file.Size);
								}
							}
							DecimalFormat df2   = new DecimalFormat("0.00");
							// Bytes are divided by 1048576 (1 MiB) to give the megabyte figure
							// shown in the prompt.
							String size = df2.format(_totalByte/1048576.0);
							showSizePrompt(_ctx, size);
						}
					}
				}
			}			
		}
	};
	
	
	/**
	 * This handler is created on the dialog's thread, so the worker's results are handled there
	 * and can safely touch the views.
	 */
	private Handler _hdl_UpdateRes = new Handler(){
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			// On failure the error is shown and the chain stops at the current package; on success
			// the index advances and startInstallPkg either installs the next package or finishes.
			if(msg.what == 2)
			{
				setText(msg.obj.toString(), true);
				LogHelp.writeLog( msg.obj.toString());
			}
			else
			{
				//完成一个安装,继续安装下一个
				_iIdx++; 
				startInstallPkg();
			}
		}
	};	
	
	private void updateRes()
	{
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				//执行更新 
				if(!_bIsCancle)
				{
					Message msg = new Message();
					try
					{
						msg.what = 1;						
						//导入SQL
						excSql();
						//合并索引
						String strCoverImg = combFile();
						//保存版本号			
						saveVersion();
                        // Only a full package of a course adds a shelf entry; column sets and
                        // incremental packages never do.
                        if(!_bIsColumnSet)
                        {                        	
                        	if(_pkgFoc.IsFullPkg == 1)
                        	{
                        		addCourse(strCoverImg);
                        	}
                        }
                        //删除临时文件
                        removeTmpFile();                                               				
					}
					catch(Exception e)
					{
						// An exception in any step skips the remaining steps. The version is
						// therefore saved only after the SQL and index steps succeed, and the temp
						// files are kept.
						msg.what = 2;
						msg.obj = e.toString();
					}
					// If the flag was already set when the thread started, no message is sent and
					// the chain ends silently.
					_hdl_UpdateRes.sendMessage(msg);
				}
			}
		});
		thread.start();
	}	
	
	private void excSql() throws Exception
	{
		PkgFile file = getSqlFile();
		if (file != null)
		{
			String strPath = file.LocalPath;
			File fl = new File(strPath);
			if (!fl.exists())
			{
				throw new Exception("没有发现"+strPath+"文件");
			}
			FileInputStream fileInputStream = new FileInputStream(strPath);  
			// The whole script is read into one buffer and decoded as UTF-8 before it is split
			// into statements.
			byte[] buffer = new byte[fileInputStream.available()];  
			fileInputStream.read(buffer);  
			String strSqls = TypeParse.getString(buffer, "UTF-8");
			fileInputStream.close(); 
			
			String[] ary = strSqls.split(SplitChar);
			if (ary!=null)
			{
				// The statements are run in order on the course database, and the loop stops
				// between statements if the user cancels.
				for(int i=0;i < ary.length && !_bIsCancle; i++)
				{
					String strSql = ary[i];
					//清除BOM字符
					strSql = strSql.replace("\uFEFF", "");
					VersionDBUtil.excSql(_ctx, _strCourseDB, strSql);
				}
			}
		}
	}	
	
	private String combFile() throws Exception
	{
		String strCoverImg = "";
		if(!_bIsCancle)
		{			
			PkgFile flSxi = getSxiFile();
			PkgFile flSxt = getSxtFile();
			// The index step runs only when both the .sxi and .sxt files are listed in the package
			// and both exist on disk; otherwise it silently returns "".
			if (flSxi!=null && flSxt!=null)
			{
				String strSxi = flSxi.LocalPath;
				String strSxt = flSxt.LocalPath;
				
				if (flSxi!=null && new File(strSxi).exists() 
						&& flSxt!=null && new File(strSxt).exists())
				{
					String strDataFld = ContextData.getDataFolder();					
					// A full package replaces the catalog's files as CatalogID.sxi and
					// CatalogID.sxt. An incremental package copies its .sxt under its own name and
					// merges its index into the existing CatalogID.sxi.
					if(_pkgFoc.IsFullPkg == 1)
					{
						String strTartFile = resolveChild(strDataFld, _pkgFoc.CatalogID + ".sxi");
						FileOperate.copyFile(strSxi, strTartFile);
						
						strTartFile = resolveChild(strDataFld, _pkgFoc.CatalogID + ".sxt");
						FileOperate.copyFile(strSxt, strTartFile);
					}
					else
					{
						//复制sxt文件
						String strTartFile = resolveChild(strDataFld, flSxt.Name);
						FileOperate.copyFile(strSxt, strTartFile);
						
						//合并索引
						String strTarIdx = resolveChild(strDataFld, _pkgFoc.CatalogID + ".sxi");
						PkgUtil.CombineIndex(strSxi, strTarIdx);
					}
					
					if(!_bIsColumnSet)
					{
						//搜索课程封面
						String strIdxPath = resolveChild(strDataFld, _pkgFoc.CatalogID + ".sxi"); 
						strCoverImg = _pkgFoc.CatalogID + ".png";
						String strCoverPath = resolveChild(ContextData.getCoverFolder(), strCoverImg);
						// The cover is looked up through the merged index, trying .png first and
						// then .jpg. When the .png search returns empty, the .jpg name is returned
						// whether or not that second search finds it.
						String strFullPath = PkgSearch.SearchFile(strIdxPath, strDataFld, "Cover", strCoverImg, strCoverPath);
						
						if(strFullPath.isEmpty())
						{
							strCoverImg = _pkgFoc.CatalogID + ".jpg";
							strCoverPath = resolveChild(ContextData.getCoverFolder(), strCoverImg);
							PkgSearch.SearchFile(strIdxPath, strDataFld, "Cover", strCoverImg, strCoverPath);
						}
					}
				}
			}
		}
		return strCoverImg;
	}
	
	/**
	 * 保存当前安装包版本号
	 */
	private void saveVersion()
	{
		if(!_bIsCancle)
		{
			String strDB = (_bIsColumnSet)?_strCourseDB:ContextData.GetSysDB();
			// _pkgFoc is stored as the installed version, which the next run of this dialog reads
			// back.
			VersionDBUtil.saveInstalledVersion(_ctx, strDB, _pkgFoc);
		}
	}
	
	/**
	 * 向书架添加课程的信息
	 */
	private void addCourse(String strCoverImg)
	{
		if(!_bIsCancle)
		{
			TypeParse.DateToStr(new Date(),"");
			String strCover = strCoverImg;
			String strDB = _pkgFoc.CatalogID + ".db";
			int iGetWay = 0;					
			String strCourseID = _pkgFoc.CatalogID;
			String strName = _pkgFoc.Name;
			String strDBPath = ContextData.GetBookDB(strCourseID);
			// The course type is read from the course's own database before the shelf entry is
			// written.
			int iCType = ShelfDBUtil.getCType(_ctx, strDBPath);			
			ShelfDBUtil.addCs(_ctx, strCourseID, strName, strCover, strDB, iGetWay, iCType);
		}
	}	
	
	//删除临时下载文件
	private void removeTmpFile()
	{
		if (_pkgFoc==null || _pkgFoc.FileList==null)
		{
			return;
		}
		for(int i=0; i<_pkgFoc.FileList.size(); i++)
		{
			PkgFile pkgFl = _pkgFoc.FileList.get(i);
			File file = new File(pkgFl.LocalPath);
        	if(file.exists()) file.delete(); 
		}
	}
	
	private static String resolveChild(String strBase, String strName) throws Exception
	{
		// The returned path is the plain concatenation, so strBase must already end with a
		// separator. The canonical form is used only for the check: with base /tmp/d/, the name
		// a.sql passes, but ../x resolves outside /tmp/d/ and throws.
		String strPath = strBase + strName;
		// An empty base is checked against the current directory.
		String strBaseCanon = new File(strBase.length() == 0 ? "." : strBase).getCanonicalPath();
		// A trailing separator is added so that a sibling such as /tmp/dx does not pass a prefix
		// check against /tmp/d.
		if (!strBaseCanon.endsWith(File.separator))
		{
			strBaseCanon = strBaseCanon + File.separator;
		}
		String strCanon = new File(strPath).getCanonicalPath();
		if (!strCanon.startsWith(strBaseCanon))
		{
			throw new Exception("无效的文件名：" + strName);
		}
		return strPath;
	}
	
	private PkgFile getSxiFile()
	{
		return getFile(".sxi");
	}
	
	private PkgFile getSxtFile()
	{
		return getFile(".sxt");
	}
	
	private PkgFile getSqlFile()
	{
		return getFile(".sql");
	}
	
	private PkgFile getDataFile()
	{
		return getFile(".data");
	}
	
	/**
	 * Returns the first file whose extension matches strExtend, ignoring case. It returns null
	 * when there is no focused package, no file list or no match.
	 */
	private PkgFile getFile(String strExtend)
	{
		PkgFile file = null;
		if (_pkgFoc==null || _pkgFoc.FileList==null)
		{
			return file;
		}
		
		for(int i=0; i<_pkgFoc.FileList.size(); i++)
		{
			PkgFile tmp = _pkgFoc.FileList.get(i);
			String strTmpExtend = FileOperate.getExtendName(tmp.Name);
			if (strExtend.equalsIgnoreCase(strTmpExtend))
			{
				file = tmp;
				break;
			}
		}
		return file;
	}

	/***
	 * 下载取消事件
	 * **/
	private View.OnClickListener _clk_btn_Cancle = new View.OnClickListener() {
		public void onClick(View v){
			// The flag is set before closing so that the running download and worker steps see it
			// and stop.
			_bIsCancle = true;
			cancel();
		}
	};
	
	View view = null;
	
	/**
	 * Error messages are shown in red and progress messages in green.
	 */
	private void setText(String strTxt, boolean bIsErrInfo)
	{
		_txv_Info.setText(strTxt);
		if (bIsErrInfo)
		{
			_txv_Info.setTextColor(Color.RED);
		}
		else
		{
			_txv_Info.setTextColor(Color.GREEN);
		}
	}
}
