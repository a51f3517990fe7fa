/*
 * Course shop home screen with a five-tab pager of course fragments. setTitle adds two title bar
 * buttons: search opens SearchFlyActivity, and scan starts CaptureActivity for a result under
 * REQCODE_SCAN. initView, inherited from ActivityBase, sets the content layout and fills the tabs.
 */
package com.ixleto.cooke.shop.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.ab.view.sliding.AbSlidingTabView;
import com.example.scancode.CaptureActivity;
import com.ixleto.cooke.R;
import com.ixleto.cooke.base.ActivityBase;
import com.ixleto.cooke.base.FragmentBase;

/**
 * 课程盒子主界面
 * 
 *
 */
public class ShopActivity extends ActivityBase {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle();
		
		checkNetWork();
	}
	
	/**
	 * 设置标题栏
	 */
	private void setTitle() {
		mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText("课程中心");
		
		// 添加搜索按钮
		View rightViewApp = mInflater
				.inflate(R.layout.sys_btn_search, null);
		mAbTitleBar.addRightView(rightViewApp);
		rightViewApp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				// 设置Intent对象要启动的Activity
		        intent.setClass(ShopActivity.this,SearchFlyActivity.class);
				startActivity(intent);
				
			}
		});

		// 扫描二维码按钮
		rightViewApp = mInflater.inflate(R.layout.sys_btn_scan, null);
		rightViewApp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到扫码界面
				Intent intent = new Intent();
				intent.setClass(ShopActivity.this.getBaseContext(), CaptureActivity.class);
				// Started for a result so the scan outcome comes back to this activity under
				// REQCODE_SCAN.
				startActivityForResult(intent, REQCODE_SCAN);
			}
		});
		mAbTitleBar.addRightView(rightViewApp);
	}

	
	@Override
	public void initView() {
		
		super.initView();
		
		this.setAbContentView(R.layout.shop_layout);
		AbSlidingTabView tab = 	(AbSlidingTabView) this.findViewById(R.id.shop_tab_container);
        
        // Tabs appear in the order added: free, catalog, ranking, recommended, promotions.
        FragmentBase frg=new FreeReadingFragement();
        tab.addItemView("免费",frg);
        
        frg=new CatalogFragement();
        tab.addItemView("分类",frg);
        frg=new OrderFragement();
        tab.addItemView("排行榜",frg);
        frg=new RecommendFragement();
        tab.addItemView("推荐",frg);
        frg=new CutFragement();
        tab.addItemView("促销特卖",frg);
        
        tab.setTabTextColor(Color.BLACK);
		tab.setTabSelectColor(Color.rgb(30, 168, 131));
		tab.setTabBackgroundResource(R.drawable.tab_bg);
		tab.setTabLayoutBackgroundResource(R.drawable.slide_top);
		tab.setTabPadding(8, 8, 8, 8);
		// With five tabs, a limit of five pages on each side keeps every tab's fragment alive, so
		// switching tabs does not rebuild them.
		tab.getViewPager().setOffscreenPageLimit(5);
	}
	
}
