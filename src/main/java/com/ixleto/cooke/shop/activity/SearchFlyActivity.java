/*
 * Search screen that pairs a text box with a history dropdown and an animated cloud of hot search
 * keywords. onCreate wires the views and requests the hot keywords; hdlGetHotSearchKey splits the
 * comma-separated reply and feeds the KeywordsFlow, and the refresh button feeds the next batch.
 * History is one comma-separated string in shared preferences under "SearchHis", newest first:
 * initAutoComplete loads it into the adapter and saveHistory prepends new terms. The search
 * button, a picked history item and a tapped keyword all end by starting SearchActivity with
 * "intake" set to "searchfly" and the keyword.
 */
package com.ixleto.cooke.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixleto.cooke.R;
import com.ixleto.cooke.base.ActivityBase;
import com.ixleto.cooke.shop.adapter.AutoCmpAdapter;
import com.ixleto.cooke.shop.http.ShopHttpUtil;
import com.ixleto.cooke.util.LogHelp;
import com.ixleto.cooke.util.SharedPreferUtil;

public class SearchFlyActivity extends ActivityBase implements View.OnClickListener
{
	private AutoCompleteTextView autoCompleteTextView;
	private String bookName ;
	private KeywordsFlow keywordsFlow ;
	private Button btnOut;
	/**
	 * Static, so the last received keyword list is kept by the class and reused by every refresh
	 * click.
	 */
	public static String[] hotKeywords=null;
	AutoCmpAdapter _adapter=null;
	Button _btn_Search=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		getTitleBar().setTitleText("搜索");
		
		setAbContentView(R.layout.shop_serchfly_layout);
		btnOut=(Button)findViewById(R.id.button2);
		btnOut.setOnClickListener(this);
		keywordsFlow = (KeywordsFlow) findViewById(R.id.frameLayout1);
		keywordsFlow.setDuration(800L);
		// Taps on keywords in the flow arrive in this activity's onClick and take its TextView
		// branch.
		keywordsFlow.setOnItemClickListener(this);
		
		autoCompleteTextView = (AutoCompleteTextView)findViewById(R.id.shop_serch_name);
		initAutoComplete("history", autoCompleteTextView);
			
		_btn_Search =(Button)findViewById(R.id.shop_serch_btn);
		_btn_Search.setOnClickListener(new MyOnClickListener());
	
		// The reply arrives on hdlGetHotSearchKey with what 1 for success or 2 for failure.
		ShopHttpUtil.GetHotSearchKey(hdlGetHotSearchKey);
		
	}
	
	private void initAutoComplete(String field,AutoCompleteTextView auto) 
	{
         
        String longhistory = SharedPreferUtil.getStringData(SearchFlyActivity.this,"SearchHis", "");
        
        // The empty check is needed because "".split(",") gives a one-element array holding an
        // empty string, which would show as a blank history entry.
        String[] hisArrays = longhistory.isEmpty() ? new String[0] : longhistory.split(",");
        // Newest entries come first, so copying the head keeps the five most recent; eight stored
        // terms give five, two give two.
        String[] newArrays = new String[Math.min(5, hisArrays.length)];
        System.arraycopy(hisArrays, 0, newArrays, 0, newArrays.length);//取最近5个搜索条目记录
        _adapter = new AutoCmpAdapter(SearchFlyActivity.this,newArrays);
        auto.setAdapter(_adapter);
         
        auto.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 AutoCmpAdapter adapter = (AutoCmpAdapter) parent.getAdapter();
		         String strTxt =adapter.getItem(position).toString();

		         //判断是否是清除历史记录项
		         if(strTxt.equals(AutoCmpAdapter.REMOVEHISTORY))
		         {
		        	 showToast("清除历史记录");
		        	 autoCompleteTextView.setText("");
		        	 // Clearing both the stored string and the adapter's source list keeps the
		        	 // preferences and the dropdown in step.
		        	 SharedPreferUtil.saveStringData(SearchFlyActivity.this,"SearchHis", "");
		        	 _adapter.removeOrginAll();
		        	//全部显示列表
		        	 _adapter.displayAll();
		         }
		         else
		         {
		        	 autoCompleteTextView.setText(strTxt);
		 			 // Reuses the search button's path, so the picked term is saved to history and
		 			 // SearchActivity is started.
		 			 _btn_Search.performClick();
		         }

				
			}
        	
        	
        });
       
        //在输入框中触摸输入时显示所有的搜索历史不进行过滤搜索
        auto.setOnTouchListener(new View.OnTouchListener() {
                         
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                                 
            	AutoCompleteTextView view=(AutoCompleteTextView)v;
            	//全部显示列表
            	_adapter.displayAll();
            	view.showDropDown();
                // Returning false lets the text view still handle the touch itself, such as
                // focusing and placing the cursor.
                return false;
            }
        });
                 
        auto.clearListSelection();
                 
    }

	private void saveHistory(String field,AutoCompleteTextView auto) 
	{
	    String text = auto.getText().toString();
	    if(text.isEmpty())
	    {
	    	return;
	    }
        String longhistory = SharedPreferUtil.getStringData(SearchFlyActivity.this,"SearchHis", "");
        
        //如果历史记录中已经存在该记录则跳出
        if((","+longhistory).contains(","+text+","))
        {
        	return;
        }
        else
        {
        	//把新内容添加到头部
	        StringBuilder sb = new StringBuilder(longhistory);
	        sb.insert(0, text+",");
	        longhistory = sb.toString();
	        SharedPreferUtil.saveStringData(this, "SearchHis", longhistory);
	        
	        // The adapter is updated too, so the new term shows without reloading preferences.
	        if(_adapter!=null)
	        {
		        //在搜索输入框里加入新的搜索数据
		        _adapter.addOrgin(text);
		        //更新适配器
		        _adapter.notifyDataSetChanged();
	        }
        }
	   
	}

	private void feedKeywordsFlow(KeywordsFlow keywordsFlow, String[] arr) {
        if(arr==null||arr.length==0)
        {
        	return;
        }
		// Always feeds ten words, continuing from _iIdx and wrapping to the start; with four words
		// and _iIdx at -1 it feeds indices 0,1,2,3,0,1,2,3,0,1, and the next refresh starts at 2.
		for(int i = 0; i < 10; i++) {
			_iIdx++;
			if(_iIdx>arr.length-1)
			{
				_iIdx=0;
			}
			keywordsFlow.feedKeyword(arr[_iIdx]);
		}
	}
	
	/**
	 * Starts at -1 so the first pre-increment gives index 0; it is kept between refreshes so each
	 * batch continues where the last ended.
	 */
	int _iIdx=-1;
	@Override
	public void onClick(View v) {

		if(v==btnOut)
		{
			// The old keywords are cleared first so only the new batch of ten is shown.
			keywordsFlow.rubKeywords();
			// hotKeywords stays null until they arrive, and until then nothing is fed.
			feedKeywordsFlow(keywordsFlow, hotKeywords);
			keywordsFlow.go2Show(2);
		}
		else if (v instanceof TextView) {
			final String keyword = ((TextView)v).getText().toString();
			Toast.makeText(this, keyword, 1000).show();
			
			//在搜索输入框里复制点击的记录	
			autoCompleteTextView.setText(keyword);
			// saveHistory reads the text box, so the keyword must be put there first.
			saveHistory("history", autoCompleteTextView);
	          
			Intent intent = new Intent();
	        intent.setClass(SearchFlyActivity.this, SearchActivity.class);
	        Bundle bundle=new Bundle();
	        bundle.putString("intake", "searchfly");
	        bundle.putString("keyword", keyword);
	        intent.putExtras(bundle);
	            	  
	        startActivity(intent);
		    Log.e("Search", keyword);
		}
	}
	
	/**
	 * 搜索按钮监听类
	 *
	 */
	private final class MyOnClickListener implements View.OnClickListener
	{
		
		public void onClick(View v) 
		{
			bookName = autoCompleteTextView.getText().toString();
			if(bookName.equals(""))
			{
				showToast("请输入要搜索的内容！");
			}
			else
			{
				saveHistory("history",autoCompleteTextView);
				Intent intent = new Intent();
	            intent.setClass(SearchFlyActivity.this, SearchActivity.class);
	            Bundle bundle=new Bundle();
	            bundle.putString("intake", "searchfly");
	            bundle.putString("keyword", bookName);
	            intent.putExtras(bundle);
	            	  
	            startActivity(intent);
			}
		}
	}
	
	//获取热搜词
	Handler hdlGetHotSearchKey = new Handler() 
	{		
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
					String strKeyWords = (String)msg.obj;
					// An empty reply leaves hotKeywords unchanged and shows nothing.
					if(strKeyWords.length()>0)
					{
						hotKeywords =strKeyWords.split(",");						
						feedKeywordsFlow(keywordsFlow, hotKeywords);
						keywordsFlow.go2Show(1);
					}								
				}
			}
	};

}
