/*
 * Dictionary screen that shows one of two fragments in a single container, chosen by a radio
 * group. The first radio button shows the English fragment and the second the Chinese one. The
 * English fragment is also shown at start. Each fragment is created on first use and kept in a
 * field, so switching back reuses the same instance instead of building a new one.
 */
package com.ixleto.cooke.sys.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.ixleto.cooke.R;
import com.ixleto.cooke.base.ActivityBase;
import com.ixleto.cooke.sys.fragment.DicChFrgm;
import com.ixleto.cooke.sys.fragment.DicEnFrgm;

public class DicActivity extends ActivityBase {

	DicEnFrgm _enDicFrgm = null;
	DicChFrgm _chDicFrgm = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.sys_dic_layout);
		mAbTitleBar.setTitleText("词典");

		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.sys_dic_rgrp_1);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.sys_dic_rbtn_en:
					showPage(0);
					break;
				case R.id.sys_dic_rbtn_ch:
					showPage(1);
					break;
				default:
					break;
				}
			}
		});

		// Fills the container before any radio change has fired, so the screen never opens empty.
		showPage(0);
	}

	private void showPage(int iIdx) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		switch (iIdx) {
		case 0:
			if (_enDicFrgm == null) {
				_enDicFrgm = new DicEnFrgm();
			}
			// replace removes whatever fragment the container currently holds before adding this
			// one.
			transaction.replace(R.id.sys_dic_frmlay_1, _enDicFrgm);
			break;
		case 1:
			if (_chDicFrgm == null) {
				_chDicFrgm = new DicChFrgm();
			}
			transaction.replace(R.id.sys_dic_frmlay_1, _chDicFrgm);
			break;

		}
		// An index other than 0 or 1 commits an empty transaction, leaving the current fragment in
		// place.
		transaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	
}
