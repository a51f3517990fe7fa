/*
 * Shows one chapter's PDF one page at a time in a ViewPager, with a page counter in the title bar,
 * a page-jump dialog and bookmarks. onCreate adds the counter view, asks for the title, sets the
 * layout and starts _loadThread, which finds and opens the PDF and sizes page bitmaps to the
 * screen. The thread posts its result to _hdl, which installs a PdfAdapter and restores the saved
 * page. onDestroy saves the one-based page under the column ID. onPrepareOptionsMenu looks up the
 * current page's bookmark and sets _IsMarked, which addBookMark reads to choose between adding and
 * removing.
 */
package com.ixleto.cooke.shelf.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralaren.document.codec.CodecDocument;
import com.dralaren.document.codec.CodecPage;
import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.base.PlugInBase;
import com.ixleto.cooke.shelf.adapter.PdfAdapter;
import com.ixleto.cooke.shelf.db.PDFDBUtil;
import com.ixleto.cooke.shelf.db.ShelfDBUtil;
import com.ixleto.cooke.shelf.model.BookMarkModel;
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

public class PdfActivity1 extends PlugInBase {

	Context _ctx = null;
	ViewPager _vpg = null;
	/**
	 * Written by _loadThread along with the page count and bitmap size below; the main thread
	 * reads them only after _hdl receives the success message.
	 */
	CodecDocument _pdfDoc = null;
	int _iTotalPgCount = 0;
	int _iBmpW = 0;
	int _iBmpH = 0;

	/**
	 * Set asynchronously by the bookmark lookup in onPrepareOptionsMenu; it reflects the page that
	 * was current when the menu was last prepared.
	 */
	boolean _IsMarked = false;
	/**
	 * Request code for the bookmark list, matched in onActivityResult.
	 */
	final int CODE_MARKMNG = 1;
	
	/**
	 * 标题栏右侧的显示文本
	 * */
	TextView _txv = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);			
			
			_ctx = this.getBaseContext();

			// 建立标题栏右侧文本视图
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			_txv = new TextView(_ctx);
			_txv.setLayoutParams(params);
			_txv.setPadding(0, 0, 10, 0);
			_txv.setTextColor(Color.WHITE);
			mAbTitleBar.addRightView(_txv);
			
			// 标题栏设置课本名称为标题
			String strColumnID = this.getColumnID();
			ShelfDBUtil.GetColumnName(_ctx, this.getCourseID(), strColumnID,
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							// Code 2 carries an error; any other code carries the column name in
							// obj.
							if (msg.what == 2) {
								HandError(msg);
							} else {
								String strName = (String) msg.obj;
								getTitleBar().setTitleText(strName);
							}
						}
					});
			
			this.setAbContentView(R.layout.shelf_pdfview1_layout);
			_vpg = (ViewPager) this.findViewById(R.id.shelf_pdfview_vpg_pdf);
			_vpg.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					// position is zero-based and the counter is one-based, so position 0 of 12
					// pages shows "1/12".
					String strTxt = Integer.toString(position + 1) + "/" + _iTotalPgCount;
					_txv.setText(strTxt);
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});

			// The progress dialog is removed by _hdl on both success and failure.
			_loadThread.start();
			this.showProgressDialog();
			
		} catch (Exception e) {
			this.showToast(e.toString());
			LogHelp.writeLog(e);
		}
	}

	@Override
	protected void onDestroy() {
		//保存阅读位置
		SharedPreferUtil.saveIntData(_ctx, getColumnID(), getCurrentPgNum());
		if (_pdfDoc != null) {
			_pdfDoc.recycle();
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * Created when the activity is constructed, and a Thread can be started only once per
	 * instance.
	 */
	Thread _loadThread = new Thread(new Runnable() {

		@Override
		public void run() {
			Message msg = new Message();
			try {
				String strPdfPath = getPDFPath();

				File file = new File(strPdfPath);
				// A missing file takes the same error path as any other failure and ends as
				// message code 2.
				if (!file.exists()) {
					throw new Exception("内容文件不存在！");
				}

				PdfContext pdfCtx = new PdfContext();
				_pdfDoc = pdfCtx.openDocument(strPdfPath);
				_iTotalPgCount = _pdfDoc.getPageCount();
				if (_iTotalPgCount == 0) {
					throw new Exception("内容为空！");
				}
				
				CodecPage vuPage = _pdfDoc.getPage(0);
				int iSrcW = vuPage.getWidth();
				int iSrcH = vuPage.getHeight();
				
				int iTitleH = getTitleBar().getHeight();
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Leaves a 10 px margin in width, and in height after subtracting the title bar.
				int iRealW = dm.widthPixels - 10;
				int iRealH = dm.heightPixels - iTitleH - 10;

				// Fits the first page's aspect ratio inside the available area. For example, a
				// 600x800 page (ratio 0.75) on a 710x1100 area (ratio about 0.645) is wider, so
				// width becomes 710 and height becomes 710*800/600 = 946. Every page uses this
				// size.
				if (iSrcW * 1.0 / iSrcH > iRealW * 1.0 / iRealH) {
					_iBmpW = iRealW;
					_iBmpH = (int) (_iBmpW * (iSrcH * 1.0 / iSrcW));
				} else {
					_iBmpH = iRealH;
					_iBmpW = (int) (_iBmpH * (iSrcW * 1.0 / iSrcH));
				}

				// Code 1 means success; _hdl treats any code other than 2 as success.
				msg.what = 1;
			} catch (Exception e) {
				msg.what = 2;
				msg.obj = e.toString();
			}
			// _hdl was created on the main thread during construction, so handleMessage runs there
			// and may touch views.
			_hdl.sendMessage(msg);
		}

		// Takes the chapter's first resource file and uses the copy in the column's release folder
		// if it exists; otherwise it calls PkgSearch.SearchFile with the column set's .sxi file
		// and the same target path. Returns an empty string when the column has no files.
		private String getPDFPath() throws Exception {
			String strPdf = "";
			ArrayList<ResFileModel> files = ShelfDBUtil.getColumnResFiles(
					_ctx, getCourseID(), getColumnID());
			if (files != null && files.size() > 0) {
				String strFileName = files.get(0).FileName;
				String strTmpFld = ContextData.getReleaseFld(getColumnID());
				String strSxi = ContextData.getDataFolder() + getColumnSetID()
						+ ".sxi";
				String strTargFile = strTmpFld + strFileName;
				String strFirstResID = getFirstResID();

				File fileTarget = new File(strTargFile);
				if (fileTarget.exists()) {
					strPdf = strTargFile;
				} else {
					strPdf = PkgSearch.SearchFile(strSxi,
							ContextData.getDataFolder(), strFirstResID,
							strFileName, strTargFile);
				}
			}
			return strPdf;
		}
	});

	private Handler _hdl = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			removeProgressDialog();

			if (msg.what == 2) {
				HandError(msg);
			} else {
				// Restores the page saved in onDestroy, or page 1 on first open.
				int iSelPgNum = SharedPreferUtil.getIntData(_ctx,
						getColumnID(), 1);
				PdfAdapter adapter = new PdfAdapter(_ctx, _iTotalPgCount,
						_pdfDoc, _iBmpW, _iBmpH);
				_vpg.setAdapter(adapter);
				jumpTo(iSelPgNum);
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		new MenuInflater(this).inflate(R.menu.shelf_pdfview_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// 设置"书签"菜单项的标题。
		final MenuItem item = menu.findItem(R.id.shelf_pdfview_menu_tomark);
		int iPNum = this.getCurrentPgNum();
		if (iPNum == -1) {
			item.setEnabled(false);
		} else {
			item.setEnabled(true);
			String strDBName = ContextData.GetBookDB(this.getCourseID());
			// The lookup replies later, so the title and _IsMarked change only after the menu is
			// first shown.
			PDFDBUtil.getBookMark(_ctx, strDBName, this.getColumnID(), iPNum,
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							if (msg.what == 1) {
								BookMarkModel mdl = (BookMarkModel) msg.obj;
								if (mdl != null) {
									item.setTitle("移除书签");
									_IsMarked = true;
								} else {
									item.setTitle("加入书签");
									_IsMarked = false;
								}
							} else {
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
		switch (iID) {
		case R.id.shelf_pdfview_menu_jumpt:
			this.showJumpDialog();
			break;

		case R.id.shelf_pdfview_menu_tomark:
			this.addBookMark(item);
			break;

		case R.id.shelf_pdfview_menu_markmng:
			{
				Intent intent = new Intent();
				intent.setClass(this, BookMarkListActivity.class);
				String strDBName = ContextData.GetBookDB(this.getCourseID());
				String strColumnID = this.getColumnID();
				
				Bundle bundle = new Bundle();
				bundle.putString("strDBName", strDBName);
				bundle.putString("strColumnID", strColumnID);
				// Gives the bookmark list the page count.
				bundle.putInt("_iTotalPgCount", _iTotalPgCount);
				intent.putExtras(bundle);
				startActivityForResult(intent, CODE_MARKMNG);
				break;
			}
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int iReqCode, int iResultCode, Intent intent) {
		super.onActivityResult(iReqCode, iResultCode, intent);
		// Result code 1 means a bookmark was chosen; ToPageNum is one-based.
		if (iReqCode == this.CODE_MARKMNG && iResultCode == 1) {
			int iToPageNum = intent.getExtras().getInt("ToPageNum");
			jumpTo(iToPageNum);
		}
	}
	
	private void showJumpDialog() {
		final Dialog dlg = new Dialog(this);

		LayoutInflater inflater = LayoutInflater.from(_ctx);
		final View view = inflater.inflate(R.layout.shelf_pdfview_jump_layout,
				null);

		TextView txv = (TextView) view
				.findViewById(R.id.shelf_pdfview_jump_txv_totalpg);
		txv.setText("/" + Integer.toString(_iTotalPgCount));

		dlg.setContentView(view);
		dlg.setTitle("请设置跳转到的页码");

		Button btn_Go = (Button) view.findViewById(R.id.shelf_pdfview_jump_btn_go);
		btn_Go.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText editText = (EditText) view.findViewById(R.id.shelf_pdfview_jump_ed_pgnum);
				// Text that cannot be parsed becomes 0. Only 1 to _iTotalPgCount is accepted, so
				// with 12 pages both 0 and 13 show the toast and leave the dialog open.
				int iNum = TypeParse.GetInt(editText.getText().toString(), 0);
				if (iNum > 0 && iNum <= _iTotalPgCount) {
					dlg.cancel();
					jumpTo(iNum);
				}else{
					showToast("目标页码不合法！", 250);
				}
			}
		});
	
		dlg.show();
	}

	public void jumpTo(int iPgNum) {
		// Converts to the pager's zero-based index; page numbers below 1 are ignored.
		int iPos = iPgNum - 1;
		if (iPos > -1) {
			_vpg.setCurrentItem(iPos);
			// Sets the counter directly, because onPageSelected is not called when the selected
			// item does not change.
			String strTxt = Integer.toString(iPgNum) + "/" + _iTotalPgCount;
			_txv.setText(strTxt);
		}
	}

	private void addBookMark(final MenuItem item) {
		String strDBName = ContextData.GetBookDB(this.getCourseID());
		String strColumnID = this.getColumnID();
		int iPNum = this.getCurrentPgNum();

		// Toggles according to the state from the last menu preparation. The reply handlers ignore
		// the result and do not update _IsMarked; the next onPrepareOptionsMenu queries the state
		// again.
		if (_IsMarked) {
			PDFDBUtil.delBookMark(_ctx, strDBName, strColumnID, iPNum,
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
						}
					});
		} else {
			BookMarkModel mdl = new BookMarkModel();
			// The new ID comes from DBUtil for the "BookMark" table, and AddDt records the current
			// time.
			mdl.ID = DBUtil.getNewID(_ctx, "BookMark");
			mdl.ColumnID = this.getColumnID();
			mdl.PageNum = this.getCurrentPgNum();
			mdl.AddDt = TypeParse.DateToStr(new Date(), "");

			PDFDBUtil.addBookMark(_ctx, strDBName, mdl, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
				}
			});
		}
	}

	private int getCurrentPgNum() {
		// The one-based page number, matching the counter, the saved position and bookmarks.
		return _vpg.getCurrentItem() + 1;
	}
}
