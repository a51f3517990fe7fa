/*
 * Shows one column's PDF as a swipeable gallery of page images, with page jumping, bookmarks and a
 * remembered reading position. onCreate sets the title from the column name, prepares the gallery
 * and starts a background thread. That thread finds or extracts the PDF, opens it, counts its
 * pages and sizes the page bitmaps to fit the screen. It hands the result to a handler on the UI
 * thread, which builds the adapter and jumps to the page last saved for this column. onDestroy
 * saves the selected page and frees the bitmaps and the document.
 */
package com.ixleto.cooke.shelf.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralaren.document.codec.CodecDocument;
import com.dralaren.document.codec.CodecPage;
import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.base.PlugInBase;
import com.ixleto.cooke.custom.GalleryExtend;
import com.ixleto.cooke.shelf.adapter.ImageAdapter;
import com.ixleto.cooke.shelf.db.PDFDBUtil;
import com.ixleto.cooke.shelf.db.ShelfDBUtil;
import com.ixleto.cooke.shelf.model.BookMarkModel;
import com.ixleto.cooke.shelf.model.PageBmp;
import com.ixleto.cooke.shelf.model.ResFileModel;
import com.ixleto.cooke.util.LogHelp;
import com.ixleto.cooke.util.SharedPreferUtil;
import com.ixleto.cooke.util.TypeParse;
import com.ixleto.cooke.util.db.DBUtil;
import com.ixleto.cooke.util.pkg.PkgSearch;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.vudroid.pdfdroid.codec.PdfContext;

public class PdfActivity extends PlugInBase{
	Context _ctx = null;
	GalleryExtend _gallery = null; 
	/**
	 * Written by the loader thread once the document opens and 0 until then, so before loading the
	 * jump dialog rejects every number.
	 */
	int _iTotalPgCount = 0;
	/**
	 * Set by the bookmark lookup in onPrepareOptionsMenu and read by addBookMark to choose between
	 * deleting and adding.
	 */
	boolean _IsMarked = false;
	
	/**
	 * Request code for the bookmark list; onActivityResult acts only on results that carry it.
	 */
	final int CODE_MARKMNG = 1;
	
    //页面图片列表
	ArrayList<PageBmp> lstBmp = null;
	/**
	 * Opened on the loader thread, passed to the adapter, and recycled in onDestroy after the page
	 * bitmaps.
	 */
	CodecDocument _pdfDoc = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			_ctx = getBaseContext();
			//获取栏目名称作为标题
			ShelfDBUtil.GetColumnName(_ctx, getCourseID(), getColumnID(), new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if(msg.what == 2){
						HandError(msg);
					}else{
						String strName = (String)msg.obj;
						getTitleBar().setTitleText(strName);
					}
				}
			});
			//画面初始化
			setAbContentView(R.layout.shelf_pdfview_layout);
			_gallery = (GalleryExtend)findViewById(R.id.shelf_pdfview_gl_pdf);
			_gallery.setSpacing(20);
			_gallery.setUnselectedAlpha(0.5f);
			// The thread is a field created with the activity, and a Thread can be started only
			// once, so this start belongs here and nowhere else.
			_loadThread.start();
			showProgressDialog();
		} catch (Exception e) {
			showToast(e.toString());
			LogHelp.writeLog(e);
		}
	}
	
	@Override
	protected void onDestroy() {
		//保存阅读位置
		PageBmp pgBmp = (PageBmp)_gallery.getSelectedItem();
		if(pgBmp != null){
			SharedPreferUtil.saveIntData(_ctx, getColumnID(), pgBmp.PageNum);
		}
		//释放所有的图片
		if(lstBmp != null && lstBmp.size() > 0){
			for (int i = 0; i < lstBmp.size(); i++) {
				PageBmp pageBmp = lstBmp.get(i);
				if(pageBmp.Bmp != null){
					pageBmp.Bmp.recycle();
				}
			}	
		}
		if(_pdfDoc != null){
			_pdfDoc.recycle();
		}
		System.gc();
		super.onDestroy();
	}
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.shelf_pdfview_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		final MenuItem item = menu.findItem(R.id.shelf_pdfview_menu_tomark);
		//判断当前页是否已经加入到了书签中
		int iPNum = getCurrentPgNum();
		if(iPNum == -1){
			item.setEnabled(false);
		}else{
			item.setEnabled(true);
			String strDBName = ContextData.GetBookDB(getCourseID());
			// The lookup is asynchronous, so the title and _IsMarked change only after this method
			// returns; until then they keep their previous values.
			PDFDBUtil.getBookMark(_ctx, strDBName, getColumnID(), iPNum, new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if(msg.what == 1){
						BookMarkModel mdl = (BookMarkModel)msg.obj;
						if(mdl != null){
							item.setTitle("移除书签");
							_IsMarked = true;
						}else{
							item.setTitle("加入书签");	
							_IsMarked = false;
						}
					}else{
						HandError(msg);
					}
				}
			});
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int iID = item.getItemId();
		switch(iID){
			case R.id.shelf_pdfview_menu_jumpt:
				showJumpDialog();
				break;
			case R.id.shelf_pdfview_menu_tomark:	
				addBookMark(item);
				break;
			case R.id.shelf_pdfview_menu_markmng:
				Intent intent = new Intent();
				intent.setClass(this, BookMarkListActivity.class);
				String strDBName = ContextData.GetBookDB(getCourseID());
				String strColumnID = getColumnID();
				Bundle bundle = new Bundle();
				bundle.putString("strDBName", strDBName);
				bundle.putString("strColumnID", strColumnID);
				bundle.putInt("_iTotalPgCount", _iTotalPgCount);
				intent.putExtras(bundle);
				startActivityForResult(intent, CODE_MARKMNG);
				break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(int iReqCode, int iResultCode, Intent intent) {
		super.onActivityResult(iReqCode, iResultCode, intent);
		if(iReqCode == CODE_MARKMNG){
			// 1 equals Activity.RESULT_FIRST_USER; other results, such as cancelling with back,
			// leave the page unchanged.
			if(iResultCode == 1){
				int iToPageNum = intent.getExtras().getInt("ToPageNum");
				jumpTo(iToPageNum);
			}
		}
	}
	
	//是否放大菜单的图片
	private void scaleMenu(boolean bBig){
		ImageAdapter adpt = (ImageAdapter)_gallery.getAdapter();
		if(adpt != null){
			int iCount = adpt.getCount();
			for(int i = 0; i < iCount; i++){
			}
				
		}
	}
	
	//页码跳转
	private void showJumpDialog(){
		final Dialog dlg = new Dialog(this);
		final View view = LayoutInflater.from(_ctx).inflate(R.layout.shelf_pdfview_jump_layout, null);
		TextView txv = (TextView)view.findViewById(R.id.shelf_pdfview_jump_txv_totalpg);
		txv.setText("/" + Integer.toString(_iTotalPgCount));
		dlg.setContentView(view);
		dlg.setTitle("请设置跳转到的页码");
		Button btn_Go = (Button)view.findViewById(R.id.shelf_pdfview_jump_btn_go);
		btn_Go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText editText = (EditText)view.findViewById(R.id.shelf_pdfview_jump_ed_pgnum);
				int iNum = TypeParse.GetInt(editText.getText().toString(), 0);
				// Valid pages run from 1 to _iTotalPgCount inclusive. With 120 pages, "120" jumps,
				// while "0" or "121" show the toast and keep the dialog open.
				if(iNum <= 0 || iNum > _iTotalPgCount){
					showToast("目标页码不合法！", 250);
				}else{
					dlg.cancel();
					jumpTo(iNum);
				}
			}
		});
		dlg.show();
		
	}
	
	/**
	 * Page numbers are 1-based and the adapter maps them to gallery positions; a result of -1
	 * leaves the selection as it is.
	 */
	public void jumpTo(int iPgNum){
		ImageAdapter adpt = (ImageAdapter)_gallery.getAdapter();
		int iPos = adpt.GetPosOfPgNum(iPgNum);
		if(iPos != -1){
			_gallery.setSelection(iPos, true);
		}
	}
	
	//加入书签
	private void addBookMark(MenuItem item){
		String strDBName = ContextData.GetBookDB(getCourseID());
		String strColumnID = getColumnID();
		int iPNum = getCurrentPgNum();
		
		// Neither handler reads its result, so _IsMarked and the menu title are refreshed only the
		// next time the menu is prepared.
		if(_IsMarked){
			PDFDBUtil.delBookMark(_ctx, strDBName, strColumnID, iPNum, new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
				}
			});
		}else{
			BookMarkModel mdl = new BookMarkModel();
			// The new ID comes from DBUtil keyed by the "BookMark" table name.
			mdl.ID = DBUtil.getNewID(_ctx, "BookMark");
			mdl.ColumnID = getColumnID();
			mdl.PageNum = getCurrentPgNum();
			mdl.AddDt = TypeParse.DateToStr(new Date(), "");
			PDFDBUtil.addBookMark(_ctx, strDBName, mdl, new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
				}
			});
		}
	}
	
	private int getCurrentPgNum(){
		int iPNum = -1;
		PageBmp pageBmp = (PageBmp)_gallery.getSelectedItem();
		if(pageBmp != null){
			iPNum = pageBmp.PageNum;
		}
		return iPNum;
	}
	
	private AdapterView.OnItemSelectedListener _onitemSel_gallery = new  AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// position is 0-based, so it is shifted for display; position 4 of 120 items shows
			// "5/120".
			String stTxt = Integer.toString(position + 1) + "/" +  Integer.toString(parent.getCount());
			showToast(stTxt, 250);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	};
	
	//后台分析PDF文档,生成图片并返回给主线程
	Thread _loadThread = new Thread(new Runnable() {
		@Override
		public void run() {
			// what = 1 carries the page list in obj and the bitmap width and height in arg1 and
			// arg2; what = 2 carries the error text.
			Message msg = new Message();
			try{
				//分析PDF文档,生成图片
				ArrayList<PageBmp> lst = new ArrayList<PageBmp>();
				
				String strPdfPath = getPDFPath();
				File file = new File(strPdfPath);
				if(!file.exists()){
					throw new Exception("内容文件不存在！");
				}
				PdfContext pdfCtx = new PdfContext();
				_pdfDoc = pdfCtx.openDocument(strPdfPath);
				_iTotalPgCount = _pdfDoc.getPageCount();
				if(_iTotalPgCount == 0){
					throw new Exception("内容为空！");
				}
				
				// Only the first page's size is measured, and every page is fitted with that one
				// bitmap size.
				CodecPage vuPage = _pdfDoc.getPage(0);
				
				int iSrcW = vuPage.getWidth();
				int iSrcH = vuPage.getHeight();
				int iTitleH = getTitleBar().getHeight();
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);	
				// Leaves a 10-pixel margin in each direction and subtracts the title bar from the
				// height.
				int iRealW = dm.widthPixels-10;
				int iRealH = dm.heightPixels -iTitleH -10;
				
				int iBmpW = 0;
				int iBmpH = 0;
				// Compares aspect ratios to decide which side limits the fit. Example: screen
				// 1080x1920 with a 100-pixel title gives 1070x1810 (ratio 0.591). A 612x792 page
				// (ratio 0.773) is wider, so it takes W=1070 and H=(int)(1070*792/612)=1384. A
				// 400x800 page (ratio 0.5) is narrower, so it takes H=1810 and W=905.
				if(iSrcW *1.0 / iSrcH > iRealW * 1.0 / iRealH){
					iBmpW = iRealW;
					iBmpH = (int)(iBmpW * (iSrcH*1.0 / iSrcW));
				}else{
					iBmpH = iRealH;
					iBmpW = (int)(iBmpH *(iSrcW *1.0 / iSrcH));
				}
				
				// Every page is listed here, but the adapter renders a page only when the gallery
				// shows it, at the size worked out above.
				for (int i = 0; i < _iTotalPgCount; i++) {
					PageBmp pgBmp = new PageBmp();
					pgBmp.PageNum = i+1;
					lst.add(pgBmp);
				}
				msg.what = 1;
				msg.obj = lst;
				msg.arg1 = iBmpW;
				msg.arg2 = iBmpH;
			}catch(Exception e){
				msg.what = 2;
				msg.obj = e.toString();
			}
			// _hdl was created on the UI thread with the activity, so handleMessage runs there and
			// can touch views.
			_hdl.sendMessage(msg);
		}
		
		//获取PDF文件路径，如果路径不存在，则解压文件
		private String getPDFPath() throws Exception{
			String strPdf = "";
			//获取栏目资源文件FILE表
			ArrayList<ResFileModel> files = ShelfDBUtil.getColumnResFiles(_ctx, getCourseID(), getColumnID());
			if(files != null && files.size() > 0){
				// Only the first resource file of the column is used as the PDF.
				String strFileName = files.get(0).FileName;
				String strTmpFld = ContextData.getReleaseFld(getColumnID());
				String strSxi = ContextData.getDataFolder() + getColumnSetID() + ".sxi";
				String strTargFile = strTmpFld + strFileName;
				String strFirstResID = getFirstResID();
				
				// Reuses a copy already extracted into the column's release folder; otherwise the
				// file is searched for in the column set's .sxi package and extracted to
				// strTargFile.
				if(new File(strTargFile).exists()){
					strPdf = strTargFile;
				}else{
					//解压文件,获取PDF文件路径
					strPdf = PkgSearch.SearchFile(strSxi, ContextData.getDataFolder(), strFirstResID, strFileName, strTargFile);
				}
			}
			return strPdf;
		}
		
		//获取当前选中的页码
		private int getLastPgNum(){
			int iPgNum = -1;
			PageBmp pageBmp = (PageBmp)_gallery.getSelectedItem();
			if(pageBmp != null){
				iPgNum = pageBmp.PageNum;
			}
			return iPgNum;
		}
	});
	
	//处理异步调用入口
	private Handler _hdl = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog is removed before branching, so it closes on both success and
			// failure.
			removeProgressDialog();
			if(msg.what == 2){
				HandError(msg);
			}else{	
				// Defaults to page 1 when the column has no saved position, as on the first open.
				int iSelPgNum = SharedPreferUtil.getIntData(_ctx, getColumnID(), 1);
				lstBmp = (ArrayList<PageBmp>)msg.obj;
				// The adapter gets the open document and the fitted bitmap size that the loader
				// thread put in arg1 and arg2.
				ImageAdapter adpt = new ImageAdapter(_ctx, lstBmp, _pdfDoc, msg.arg1, msg.arg2);
				_gallery.setAdapter(adpt);
				_gallery.setOnItemSelectedListener(_onitemSel_gallery);
				//默认选择上次观看位置
				jumpTo(iSelPgNum);
			}
		}
	};
}
