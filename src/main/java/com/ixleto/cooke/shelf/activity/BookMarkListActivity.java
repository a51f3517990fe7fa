/*
 * Lists the bookmarks read through PDFDBUtil for the strDBName and strColumnID extras, one page at
 * a time. onCreate requests page 1, and each pull-to-load requests the current iPageNum. Every
 * result comes back through hdlGetBookMarks, which builds the adapter on the first page and
 * appends the later pages. Tapping a bookmark hands its page number back to the caller as a result
 * and closes the list.
 */
package com.ixleto.cooke.shelf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.ab.view.titlebar.AbTitleBar;
import com.ixleto.cooke.R;
import com.ixleto.cooke.base.ActivityBase;
import com.ixleto.cooke.shelf.adapter.BookMarkItemAdapter;
import com.ixleto.cooke.shelf.db.PDFDBUtil;
import com.ixleto.cooke.shelf.model.BookMarkModel;
import com.ixleto.cooke.util.LogHelp;

import java.util.ArrayList;

public class BookMarkListActivity extends ActivityBase
{
	private AbTitleBar mAbTitleBar = null;
	/**
	 * Next page to request; it advances only after a non-empty page, so a pull after an empty page
	 * asks for the same page again.
	 */
	private int iPageNum = 1;//用于分页
	private AbPullListView mAbPullListView = null;
	private BookMarkItemAdapter adapter = null;
	private String strDBName,strColumnID;
	private int _iTotalPgCount;

	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		try
		{
			setAbContentView(R.layout.shelp_bookmark_layout);
			mAbTitleBar = getTitleBar();
			mAbTitleBar.setTitleText("书签管理");
			
			Intent intent = getIntent(); 
			Bundle bundle = intent.getExtras();
			if(bundle != null)
			{
				strDBName = bundle.getString("strDBName");
				strColumnID = bundle.getString("strColumnID");  
				// Passed on to the adapter; getInt yields 0 when the extra is absent.
				_iTotalPgCount = bundle.getInt("_iTotalPgCount");  
			}
			
			mAbPullListView = (AbPullListView)this.findViewById(R.id.mPhotoGridView);
			// Only loading more at the bottom is offered; the pull at the top does nothing.
			mAbPullListView.setPullRefreshEnable(false);
			mAbPullListView.setPullLoadEnable(true);
			mAbPullListView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
			mAbPullListView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
			mAbPullListView.setAbOnListViewListener(new AbOnListViewListener()
			{
				public void onRefresh() 
				{
				}
				public void onLoadMore() 
				{
					PDFDBUtil.getBookMarkList(BookMarkListActivity.this, strDBName, strColumnID, iPageNum, hdlGetBookMarks);
				}
			});
			
			mAbPullListView.setOnItemClickListener(new OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) 
				{
					// The cast requires the row view's tag to hold that row's BookMarkModel.
					BookMarkModel mdl = (BookMarkModel)view.getTag();
					// Reuses the launching intent, so its original extras go back together with
					// ToPageNum.
					Intent intent = getIntent(); 
					intent.setClass(BookMarkListActivity.this, PdfActivity1.class);
					Bundle bundle = new Bundle();
					bundle.putInt("ToPageNum",mdl.PageNum);
					intent.putExtras(bundle);		      	
					// The result code is 1, not RESULT_OK, so the caller must test for 1.
					setResult(1, intent);
					finish();
				}
			});	
			PDFDBUtil.getBookMarkList(this.getBaseContext(), strDBName, strColumnID, iPageNum, hdlGetBookMarks);
		}
		catch(Exception ex)
		{
			LogHelp.writeLog(ex);
			Toast.makeText(this.getBaseContext(), ex.toString(), 1000).show();
		}
	}
	Handler hdlGetBookMarks = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			// what 1 carries an ArrayList<BookMarkModel>, what 2 goes to HandError, and any other
			// code shows a generic error toast.
			if(msg.what == 2)
			{
				HandError(msg);				
			}
			else if(msg.what == 1)
			{
				ArrayList<BookMarkModel> lst = (ArrayList<BookMarkModel>)msg.obj;
				if(adapter == null)
				{
					adapter = new BookMarkItemAdapter(getApplicationContext(), lst, _iTotalPgCount);
					mAbPullListView.setAdapter(adapter);
				}
				else
				{
                    adapter.AppendBook(lst);
                    adapter.notifyDataSetChanged();
				}
				if (lst.size() > 0) 
				{
					iPageNum++;
				}
				mAbPullListView.stopLoadMore();
			}
			else
			{
				Toast.makeText(getBaseContext(), "抱歉，获取数据出错！", 1000).show();
			}
		}
	};
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	};
}
