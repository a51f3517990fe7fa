/*
 * Hub screen for the word-practice module of one column, with five tiles that open the memorise,
 * spelling, test, word-list and difficult-word screens. Three asynchronous queries fill the tile
 * labels: one gives the word count, shown on three tiles, one the difficult-word count, and one
 * the last test result. The same three queries run on creation and again whenever a launched
 * sub-screen returns, so the counts reflect changes made there. The test count received is kept
 * and handed to the test screen when it opens.
 */
package com.ixleto.cooke.shelf.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.base.PlugInBase;
import com.ixleto.cooke.shelf.db.DifficultLibDBUtil;
import com.ixleto.cooke.shelf.db.WordDBUtil;
import com.ixleto.cooke.shelf.model.WordModel;
import com.ixleto.cooke.util.LogHelp;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 功能：单词爆破模块
 */
public class WordModuleActivity extends PlugInBase implements View.OnClickListener {

	private RelativeLayout word_memory, word_spelling, word_test, word_list,difficult_lib;
	private TextView  shelf_wordtest_times,shelf_spelling_num,shelf_word_num,shelf_wordlist_num;
	private TextView shelf_difficultlib_num,shelf_wordtest_score,shelf_wordtest_tg;
	/**
	 * Last test result as received from the query; times stays 0 until a result arrives and is the
	 * value sent to the test screen.
	 */
	private int times=0,score=0,isPassed=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setAbContentView(R.layout.shelf_wordmodule_layout);
		
		//设置标题
		mAbTitleBar.setTitleText("单词爆破");
		
		word_memory= (RelativeLayout) findViewById(R.id.shelf_wordmodule_1);
		word_spelling= (RelativeLayout) findViewById(R.id.shelf_wordmodule_2);
		word_test= (RelativeLayout) findViewById(R.id.shelf_wordmodule_3);
		word_list= (RelativeLayout) findViewById(R.id.shelf_wordmodule_4);	
		difficult_lib= (RelativeLayout) findViewById(R.id.shelf_wordmodule_5);
		
		
		shelf_wordtest_times =(TextView) findViewById(R.id.shelf_wordtest_times);
		shelf_word_num=(TextView)findViewById(R.id.shelf_word_num);
		shelf_spelling_num=(TextView)findViewById(R.id.shelf_spelling_num);
		shelf_wordlist_num=(TextView)findViewById(R.id.shelf_wordlist_num);
		shelf_difficultlib_num=(TextView)findViewById(R.id.shelf_difficultlib_num);
		shelf_wordtest_score=(TextView)findViewById(R.id.shelf_wordtest_score);
		shelf_wordtest_tg=(TextView)findViewById(R.id.shelf_wordtest_tg);


		//监听事件
		word_memory.setOnClickListener(this);
		word_spelling.setOnClickListener(this);
		word_test.setOnClickListener(this);
		word_list.setOnClickListener(this);
		difficult_lib.setOnClickListener(this);
		// The three loads are independent and each handler updates only its own labels, so their
		// order of completion does not matter.
		String strDB=ContextData.GetBookDB(getCourseID());
		WordDBUtil.getWordList(WordModuleActivity.this, strDB,getColumnID(), _hdl_getWordList);
		DifficultLibDBUtil.getDiffWordList(WordModuleActivity.this, strDB, _hdl_getDiffWordList);
		WordDBUtil.getWordTestResult(WordModuleActivity.this, strDB, getColumnID(), _hdl_http_GetWordTestResult);		
	}
	Handler _hdl_getDiffWordList=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(msg.what==2){//错误处理
				HandError(msg);
			}else{
				ArrayList<WordModel> lst=(ArrayList<WordModel>)msg.obj;
				
				// A null list shows the "no difficult words added yet" text; an empty list shows
				// "(0)".
				if(lst==null){
					shelf_difficultlib_num.setText("暂未添加难词");
				}else{
					shelf_difficultlib_num.setText("("+lst.size()+")");
				}								
			}				
		}
	};
				
	Handler _hdl_getWordList=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(msg.what==2){//错误处理
				HandError(msg);
			}else{
				ArrayList<WordModel> lst=(ArrayList<WordModel>)msg.obj;
				
				// A null list leaves the three count labels unchanged.
				if(lst!=null){
					shelf_word_num.setText("("+lst.size()+")");
					shelf_spelling_num.setText("("+lst.size()+")");
					shelf_wordlist_num.setText("("+lst.size()+")");
				}
			}				
		}
	};
	
	private Handler _hdl_http_GetWordTestResult =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Unlike the other two handlers, a failed test-result query ends the screen with a
			// failure message.
			if(msg.what==2){//错误处理
				LogHelp.writeLog(msg.obj.toString());
				
				toInitFailed("抱歉，获取数据出错！");
			}else if(msg.what==1){//正确获取数据
				try{					
					JSONObject jsonObject=(JSONObject)msg.obj;
					
					// A null object means no test has been taken yet, so the count is shown as 0
					// and no pass or fail label is set.
					if(jsonObject==null){//还没有测试过
						times=0;
						shelf_wordtest_score.setText("还未测试");
					}else{
						// A missing key makes getInt throw, and the exception is only logged, so
						// labels set before the throw stay as they are.
						times=jsonObject.getInt("Times");
						score=jsonObject.getInt("Score");
						isPassed=jsonObject.getInt("IsPassed");			
						
						shelf_wordtest_score.setText("上次："+score+"分");
						// Only 0 counts as not passed and is shown in red; any other value is
						// shown as passed in green.
						if(isPassed==0){
							shelf_wordtest_tg.setText("未通过");
							shelf_wordtest_tg.setTextColor(Color.RED);
						}else{
							shelf_wordtest_tg.setText("通过");
							shelf_wordtest_tg.setTextColor(Color.GREEN);
						}
					}
					shelf_wordtest_times.setText("次数: "+times+"次");
				}catch(Exception e){LogHelp.writeLog(e);}				
			}			
		}
	};
	
	@Override
	public void onClick(View v) {
		int checkedId=v.getId();
		
		// The intent that started this screen is reused with only its target class changed, so its
		// extras are passed on to the sub-screen.
		Intent intent=getIntent();
		switch (checkedId) {
			case R.id.shelf_wordmodule_1:
				intent.setClass(WordModuleActivity.this, WordActivity.class);
				break;
			case R.id.shelf_wordmodule_2:
				intent.setClass(WordModuleActivity.this, WordSpellingActivity.class);
				break;
			case R.id.shelf_wordmodule_3:
				intent.setClass(WordModuleActivity.this, WordTestActivity.class);
				Bundle bundle=new Bundle();
				bundle.putInt("times", times);//打包测试次数
				intent.putExtras(bundle);
				break;
			case R.id.shelf_wordmodule_4:
				intent.setClass(WordModuleActivity.this, WordListActivity.class);
				break;
			case R.id.shelf_wordmodule_5:
				intent.setClass(WordModuleActivity.this, DifficultLibActivity.class);
				break;
				// Clicks from any other view start nothing.
				default:
					return;
		}		
		// Every tile is started with request code 1 so that onActivityResult runs when the user
		// comes back.
		startActivityForResult(intent, 1);
	}
	@Override
	protected void onActivityResult(int iReqCode,int iResultCode,Intent intent)
	{
		// Request code, result code and returned data are ignored; all three counts are reloaded
		// each time a sub-screen closes.
		super.onActivityResult(iReqCode, iResultCode, intent);
		String strDB=ContextData.GetBookDB(getCourseID());
		WordDBUtil.getWordList(WordModuleActivity.this, strDB,getColumnID(), _hdl_getWordList);
		DifficultLibDBUtil.getDiffWordList(WordModuleActivity.this, strDB, _hdl_getDiffWordList);
		WordDBUtil.getWordTestResult(WordModuleActivity.this, strDB, getColumnID(), _hdl_http_GetWordTestResult);	
	}
}
