/*
 * Paged list of the courses in one catalog, opened with "Name", "parentName" and "ID" extras.
 * initView requests page 1, and hdlGetCourseBooks receives each page: on the first success it
 * builds the layout once, then creates or appends to the adapter. It advances iPageNum after each
 * non-empty page and turns off pull-to-load once past TotalPage. Pulling to load more requests the
 * current iPageNum, and tapping a row opens BookDetailActivity for that course.
 */
package com.ixleto.cooke.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.ab.view.titlebar.AbTitleBar;
import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.base.ActivityBase;
import com.ixleto.cooke.shelf.activity.BookDetailActivity;
import com.ixleto.cooke.shelf.model.CourseModel;
import com.ixleto.cooke.shop.adapter.ShopInfoAdapter;
import com.ixleto.cooke.shop.http.ShopHttpUtil;
import com.ixleto.cooke.util.LogHelp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程详细列表
 * 
 *
 */
public class ShopInfoActivity extends ActivityBase {

	private String name;
	private String strAccountID;
	private AbTitleBar mAbTitleBar = null;
	private int iPageNum = 1;
	private String parentName;
	private AbPullListView mAbPullListView=null; 
	private ShopInfoAdapter adapter=null;
	/**
	 * Number of courses asked for in each page request.
	 */
	private int pageSize=28;
	private String _strCatalogID="";
	private int _iTotal=0;
	/**
	 * Set after the first successful reply so bindView, which sets the content layout, runs only
	 * once.
	 */
	private boolean _bBind=false;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		try{
			super.onCreate(savedInstanceState);
				
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			if(bundle!=null){
				name=bundle.getString("Name");
				parentName= bundle.getString("parentName");
				_strCatalogID=bundle.getString("ID");
			}
			mAbTitleBar = this.getTitleBar();  
			// With no extras both parts are null and the title reads "null-null".
			mAbTitleBar.setTitleText(parentName+"-"+name);
			
			strAccountID = ContextData.getAccountID(this);
			
			checkNetWork();
			
		}catch(Exception e){
			LogHelp.writeLog(e);
			Toast.makeText(getBaseContext(), e.toString(), 1000).show();
		}
			
	}

	@Override
	public void initView() {
			
		super.initView();
		
		ShopHttpUtil.getShopInfoList(getBaseContext(),strAccountID,_strCatalogID,pageSize,iPageNum,hdlGetCourseBooks);						
	}
	
	private void bindView(){
		
		//主视图
		this.setAbContentView(R.layout.shop_info_layout);
		
		//设置监听器
		mAbPullListView = (AbPullListView)this.findViewById(R.id.mPhotoGridView);
		mAbPullListView.setPullRefreshEnable(false);
		mAbPullListView.setPullLoadEnable(true);
		
		// 使用自定义的Drawable
	    mAbPullListView.getHeaderView()
	        .setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
	    mAbPullListView.getFooterView()
	        .setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		
		mAbPullListView.setAbOnListViewListener(new AbOnListViewListener() {
			
			@Override
			public void onRefresh() {
				
			}
			
			@Override
			public void onLoadMore() {
				// Asks for iPageNum, which the handler has already advanced past the last
				// non-empty page.
				ShopHttpUtil.getShopInfoList(ShopInfoActivity.this,strAccountID,_strCatalogID,pageSize,iPageNum,hdlGetCourseBooks);				
			}
		});		
		
		mAbPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {		
			@Override
		    public void onItemClick(AdapterView<?> parent, View view,
		            int position, long id) 
		    {
				// Relies on each row view carrying its CourseModel as its tag.
				CourseModel mdl = (CourseModel)view.getTag();
		 		 // 利用Intent来启动一个新的Activity
		    	 //跳到详情页面
		    	 Intent intent = new Intent();
		    	 // 设置Intent对象要启动的Activity
		         intent.setClass(ShopInfoActivity.this,BookDetailActivity.class);	                 
		         Bundle bundle=new Bundle();
		         bundle.putString("ID", mdl.CourseID);	                 
		         intent.putExtras(bundle);      
		         
		         startActivity(intent);  
		    }
		});		
	}
	
	//获取课程列表
    Handler hdlGetCourseBooks = new Handler() 
	{		
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) 
			{

				super.handleMessage(msg);
				if(msg.what==2)
				{
					LogHelp.writeLog(msg.obj.toString());
					toInitFailed("抱歉，获取数据出错！");					
					return;
				}
				if(msg.what==1)
				{ 
					if(!_bBind)
					{
						bindView();
						_bBind=true;
					}
										
					try 
				 	{
						JSONObject iobj = (JSONObject)msg.obj;
						// TotalPage comes as a string; a non-number is caught below and the page
						// is ignored.
						int iCount = Integer.parseInt(iobj.getString("TotalPage"));
						_iTotal=iCount;
						// No pages means no matching courses, so the failure screen is shown and
						// nothing is bound to the list.
						if(iCount==0)
						{
							toInitFailed("对不起，没有相符的课程！");
							return;
						}
						
						// "List" holds a Java list of CourseModel objects, not JSON, hence the
						// unchecked cast.
						ArrayList<CourseModel> books = (ArrayList<CourseModel>) iobj.get("List");
						if(adapter ==null)
						{
							adapter= new ShopInfoAdapter(getApplicationContext(),books);
							mAbPullListView.setAdapter(adapter);
						}
						else
						{
							adapter.AppendBook(books);
							adapter.notifyDataSetChanged(); 
						}	
						
						// An empty page does not advance the counter, so the next load asks for
						// the same page again.
						if(books.size()>0)
						{
							iPageNum++;
						}
						// Example with TotalPage 3: pages 1, 2 and 3 raise iPageNum to 2, 3 and 4,
						// and at 4 the check 3 < 4 turns pull-to-load off.
						if(_iTotal<iPageNum)
						{
							mAbPullListView.setPullLoadEnable(false);
						}
						mAbPullListView.stopLoadMore();
											
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
									
				}
			}
	};


}
