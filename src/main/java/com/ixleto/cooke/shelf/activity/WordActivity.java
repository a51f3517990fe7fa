/*
 * Shows a column's words as ViewPager pages and plays the pronunciation of the word on screen.
 * onCreate resolves the course database from the plugin base's course ID and asks WordDBUtil for
 * the column's words; the handler creates a WordAdapter on the first result and resets its data on
 * later ones. Each page selection calls playSound, which finds the child page tagged with the
 * current word's ID and triggers its Speaker. A cancelled result from a started activity reloads
 * the list.
 */
package com.ixleto.cooke.shelf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.example.playplugin.sound.Speaker;
import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.base.PlugInBase;
import com.ixleto.cooke.shelf.adapter.WordAdapter;
import com.ixleto.cooke.shelf.db.WordDBUtil;
import com.ixleto.cooke.shelf.model.WordModel;
import com.ixleto.cooke.util.LogHelp;

import java.util.ArrayList;

/**
 * 记忆界面
 */
public class WordActivity extends PlugInBase {
	
	private String strDB;
	private ViewPager viewPager;
	private WordAdapter adapter;
	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.activity_main);
		this.setTitle();
		viewPager = (ViewPager) findViewById(R.id.viewpager);	
		strDB=ContextData.GetBookDB(this.getCourseID());
		WordDBUtil.getWordList(this, strDB, this.getColumnID(), this._hdl_http_GetWordList);
	}
	
	@SuppressWarnings("unchecked")
	private Handler _hdl_http_GetWordList=new Handler(){
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			// what == 2 is an error, logged and shown as a failed start; what == 1 carries the
			// word list.
			if (msg.what == 2) {
				// 如果出错
				LogHelp.writeLog(msg.obj.toString());
				toInitFailed("抱歉，获取数据出错！");
			} else if (msg.what == 1) {
				ArrayList<WordModel> lst = (ArrayList<WordModel>)msg.obj;				
				try{
					if(adapter==null){
						adapter = new WordAdapter(WordActivity.this,lst,strDB,getColumnSetID(),getColumnID(),viewPager);
						viewPager.setAdapter(adapter);
						viewPager.setOnPageChangeListener(new PageChangeListener());
						// Sound plays on the first load only when at least one word exists; later
						// reloads keep the adapter and stay silent.
						if(lst.size()>0){
							playSound();
						}
					}else{
						adapter.resetData(lst);
						adapter.notifyDataSetChanged();
					}
					
				}catch(NumberFormatException e){
					e.printStackTrace();
				}
			}
		}
	};
	
	private void playSound(){
		WordModel mdl = adapter.GetItem(this.viewPager.getCurrentItem());
		if(mdl!=null){
			// 找到当前单词对应的页面，播放其发音
			View viewFocView=null;
			View view;
			// The ViewPager holds only its currently built pages, so the matching page is found by
			// tag; if none matches, nothing plays.
			for(int i=0;i<viewPager.getChildCount();i++){
				view=viewPager.getChildAt(i);
				if(view.getTag().equals(mdl.ID)){
					viewFocView=view;
					break;
				}
			}
			
			if(viewFocView!=null){
				Speaker speaker = (Speaker)viewFocView.findViewById(R.id.shelf_word_speaker1);
				if(speaker!=null){
					speaker.Play();
				}
			}
		}               
	}
	
	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {			
			playSound();
		}

	}

	private void setTitle() {
		mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText("记忆");
	}
	
	@Override
	protected void onActivityResult(int iReqCode, int iResultCode, Intent intent) {
		super.onActivityResult(iReqCode, iResultCode, intent);
		
		// Only a cancelled result reloads the word list; other result codes leave it unchanged.
		if(iResultCode==RESULT_CANCELED){
			WordDBUtil.getWordList(this, strDB, this.getColumnID(), this._hdl_http_GetWordList);
		}
	}

}
