/*
 * Shows a settings screen with three on/off switches, each drawn as a yes or no image. onCreate
 * loads both bitmaps, binds the views through prepareView, reads the saved flags and shows the
 * matching images. A click on a row flips its flag and image and writes the new value to two
 * preference files: "setting" under a short key, and Constants.SHARED_PREFERENCE_NAME under the
 * matching Constants.SETTINGS_*_ENABLED key.
 */
package com.ixleto.cooke.account.activity;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixleto.cooke.R;
import com.ixleto.cooke.base.ActivityBase;
import com.ixleto.cooke.util.Constants;

public class SysSetActivity extends ActivityBase implements View.OnClickListener {

	// UI对象
	private RelativeLayout xxtxRelativeLayout;
	private RelativeLayout yytxRelativeLayout;
	private RelativeLayout tbxtRelativeLayout;
	private ImageView xxtxImgBtn;
	private ImageView yytxImgBtn;
	private ImageView tbtxImgBtn;
	// 存储图片资源
	private Bitmap yesBm;
	private Bitmap noBm;
	// 存储设置值的对象
	private SharedPreferences setting;
	private SharedPreferences.Editor editor;
	private SharedPreferences sharedPrefs;
	private SharedPreferences.Editor spEditor;
	// 消息提醒
	private boolean xxtx = false;
	private boolean yytx = false;
	private boolean tbtx = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTitleBar().setTitleText("系统设置");
		setAbContentView(R.layout.account_sysset_layout);
		// The "xxtx", "yytx" and "tbtx" keys in this file decide which image each toggle shows.
		setting = getSharedPreferences("setting", MODE_PRIVATE);
		editor = setting.edit();

		// This file is only ever written here, never read, so the images depend only on "setting".
		sharedPrefs = getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, MODE_PRIVATE);
		spEditor = sharedPrefs.edit();

		// 读取图片资源
		yesBm = BitmapFactory.decodeStream(getResources().openRawResource(
				R.drawable.ido_setting_yes));
		noBm = BitmapFactory.decodeStream(getResources().openRawResource(
				R.drawable.ido_setting_no));
		// 布局初始化
		prepareView();

		// 更新UI设置
		try {
			// Missing keys read as false, so on first launch all three switches show the no image.
			xxtx = setting.getBoolean("xxtx", false);
			yytx = setting.getBoolean("yytx", false);
			tbtx = setting.getBoolean("tbtx", false);

			if (xxtx) {
				xxtxImgBtn.setImageBitmap(yesBm);
			} else {
				xxtxImgBtn.setImageBitmap(noBm);
			}
			if (yytx) {
				yytxImgBtn.setImageBitmap(yesBm);
			} else {
				yytxImgBtn.setImageBitmap(noBm);
			}
			if (tbtx) {
				tbtxImgBtn.setImageBitmap(yesBm);
			} else {
				tbtxImgBtn.setImageBitmap(noBm);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Must run after setAbContentView, because it looks up views in that layout. The click
	 * listener goes on the whole row, not just the image, so tapping anywhere on a row toggles it.
	 */
	private void prepareView() {
		xxtxRelativeLayout = (RelativeLayout) findViewById(R.id.setting_xxtx_layout);
		xxtxRelativeLayout.setOnClickListener(this);

		yytxRelativeLayout = (RelativeLayout) findViewById(R.id.setting_yytx_layout);
		yytxRelativeLayout.setOnClickListener(this);

		tbxtRelativeLayout = (RelativeLayout) findViewById(R.id.setting_tbtx_layout);
		tbxtRelativeLayout.setOnClickListener(this);

		xxtxImgBtn = (ImageView) findViewById(R.id.setting_xxtx_img);
		yytxImgBtn = (ImageView) findViewById(R.id.setting_yytx_img);
		tbtxImgBtn = (ImageView) findViewById(R.id.setting_tbtx_img);
	}

	@Override
	public void onClick(View v) {
		int iViewID = v.getId();
		// All three cases follow the same pattern: set the image, write "setting", write the
		// shared file, then flip the field.
		switch (iViewID) {
		// 智能提醒设置
		case R.id.setting_xxtx_layout:
			try {
				if (xxtx) {
					xxtxImgBtn.setImageBitmap(noBm);
					editor.putBoolean("xxtx", false);
					// commit() writes synchronously. If anything in this block throws, the field
					// is not flipped, so the next click tries the same change again.
					editor.commit();
					
					spEditor.putBoolean(Constants.SETTINGS_XXTX_ENABLED, false);
					spEditor.commit();
					
					xxtx = false;
				} else {
					xxtxImgBtn.setImageBitmap(yesBm);
					editor.putBoolean("xxtx", true);
					editor.commit();
					
					spEditor.putBoolean(Constants.SETTINGS_XXTX_ENABLED, true);
					spEditor.commit();					
					
					xxtx = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// 应用提醒设置
		case R.id.setting_yytx_layout:
			try {
				if (yytx) {
					yytxImgBtn.setImageBitmap(noBm);
					editor.putBoolean("yytx", false);
					editor.commit();
					
					spEditor.putBoolean(Constants.SETTINGS_YYTX_ENABLED, false);
					spEditor.commit();
					
					yytx = false;
				} else {
					yytxImgBtn.setImageBitmap(yesBm);
					editor.putBoolean("yytx", true);
					editor.commit();
					
					spEditor.putBoolean(Constants.SETTINGS_YYTX_ENABLED, true);
					spEditor.commit();					
					
					yytx = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// This row id is bound to the field spelled tbxtRelativeLayout, and it toggles tbtx.
		case R.id.setting_tbtx_layout:
			try {
				if (tbtx) {
					tbtxImgBtn.setImageBitmap(noBm);
					editor.putBoolean("tbtx", false);
					editor.commit();
					
					spEditor.putBoolean(Constants.SETTINGS_TBTX_ENABLED, false);
					spEditor.commit();
					
					tbtx = false;
				} else {
					tbtxImgBtn.setImageBitmap(yesBm);
					editor.putBoolean("tbtx", true);
					editor.commit();
					
					spEditor.putBoolean(Constants.SETTINGS_TBTX_ENABLED, true);
					spEditor.commit();					
					
					tbtx = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Clicks from any other view are ignored.
		default:
			break;
		}

	}

}
