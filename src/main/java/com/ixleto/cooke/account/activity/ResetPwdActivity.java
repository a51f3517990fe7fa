/*
 * Hosts the two password-reset fragments, by phone and by email, as tabs of one sliding tab view,
 * and then sets the tab colours, backgrounds and padding.
 */
package com.ixleto.cooke.account.activity;

import android.graphics.Color;
import android.os.Bundle;

import com.ab.view.sliding.AbSlidingTabView;
import com.ixleto.cooke.R;
import com.ixleto.cooke.base.ActivityBase;

public class ResetPwdActivity extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.account_resetpwd_layout);
		
		AbSlidingTabView tab=(AbSlidingTabView) findViewById(R.id.account_resetpwd_tab_reset);
		
		ResetByMbFragment mbfrg=new ResetByMbFragment();
		// Tabs appear in the order they are added, so the phone tab comes first.
		tab.addItemView("通过手机重置密码", mbfrg);
		
		ResetByEmailFragment emfrg=new ResetByEmailFragment();
		tab.addItemView("通过email重置密码", emfrg);
		
		tab.setTabTextColor(Color.BLACK);
	    // 设置选中的tab文字颜色 
	    tab.setTabSelectColor(Color.rgb(30, 168, 131)); 
	    // 设置tab的背景
	    tab.setTabBackgroundResource(R.drawable.tab_bg); 
	    // 设置tab布局的背景 
	    tab.setTabLayoutBackgroundResource(R.drawable.slide_top); 
	 
	    // 设置tab的内边距
	    tab.setTabPadding(20, 8, 20, 8);
	}
}
