/*
 * Runs a live search for Chinese words. Each edit that leaves non-empty trimmed text in the key
 * box sends a search through DicChHttpUtil. The progress bar stays visible while any search is
 * unanswered, and a reply that still matches the box gets its own adapter on the ListView. Tapping
 * a row opens DicChActivity with that row's ID and Word. The counter _iPrgDlgCount links
 * showProgressDialog and removeProgressDialog, so overlapping requests share one bar.
 */
package com.ixleto.cooke.sys.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ixleto.cooke.R;
import com.ixleto.cooke.base.FragmentBase;
import com.ixleto.cooke.base.IComCallBack;
import com.ixleto.cooke.sys.activity.DicChActivity;
import com.ixleto.cooke.sys.adapter.DicChAdpt;
import com.ixleto.cooke.sys.http.DicChHttpUtil;
import com.ixleto.cooke.sys.model.ChMdl;
import com.ixleto.cooke.util.DeviceInfo;

import java.util.ArrayList;

public class DicChFrgm extends FragmentBase {

	/**
	 * Number of searches sent and not yet answered; the bar is hidden only when this reaches zero.
	 */
	int _iPrgDlgCount = 0;

	ProgressBar _prgbar = null;

	DicChAdpt _adpt = null;

	ListView _lstv = null;

	Context _ctx = null;

	public IComCallBack ComCallBack = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The host activity, used to inflate rows, to pass to DeviceInfo.getIMEI and to start the
		// detail screen.
		_ctx = getActivity();

		View view = inflater.inflate(R.layout.sys_dic_ch_layout, null);

		final EditText editText = (EditText) view.findViewById(R.id.sys_dic_ch_edt_key);

		_prgbar = (ProgressBar) view.findViewById(R.id.sys_dic_ch_progressBar1);

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Trimming means spaces alone never trigger a search, and it makes the keyword
				// comparable with the later check against the box.
				String strKeyWord = editText.getText().toString().trim();

				if (!strKeyWord.isEmpty()) {
					// Every change with non-empty text sends its own request. A reply replaces
					// the adapter only while its keyword is still the text in the box.
					DicChHttpUtil.SearchCh(_ctx, strKeyWord, DeviceInfo.getIMEI(_ctx), new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							// Runs before the result checks, so a failed or outdated reply still
							// lowers the pending count.
							removeProgressDialog();

							// A what of 2 marks a failure from DicChHttpUtil; msg.obj then holds
							// the error text handed to HandError.
							if (msg.what == 2) {
								HandError(msg);
							} else if (strKeyWord.equals(editText.getText().toString().trim())) {
								@SuppressWarnings("unchecked")
								ArrayList<ChMdl> lst = (ArrayList<ChMdl>) (msg.obj);

								// Each accepted reply gets a new adapter, so the rows shown always
								// come from that one reply.
								_adpt = new DicChAdpt(_ctx, lst);
								_lstv.setAdapter(_adpt);
							}
						}
					});
					showProgressDialog();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		_lstv = (ListView) view.findViewById(R.id.sys_dic_chlist_lstv_1);
		_lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// _adpt is the adapter from the latest accepted reply, so position indexes into
				// that reply's list.
				ChMdl mdl = (ChMdl) _adpt.getItem(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("ID", mdl.ID);
				bundle.putString("Word", mdl.Word);

				intent.putExtras(bundle);
				intent.setClass(_ctx, DicChActivity.class);
				startActivity(intent);
			}
		});
		return view;
	}

	// 启用进度条
	@Override
	public void showProgressDialog() {
		_iPrgDlgCount++;
		_prgbar.setVisibility(View.VISIBLE);
	}

	// 停止进度条
	@Override
	public void removeProgressDialog() {
		_iPrgDlgCount--;
		// The clamp stops extra remove calls from driving the count below zero. From -1, a later
		// show and reply would end at -1 and never hide the bar.
		if (_iPrgDlgCount < 0) {
			_iPrgDlgCount = 0;
		}

		// For example, two quick edits raise the count to 2. The first reply lowers it to 1 and
		// the bar stays; the second lowers it to 0 and hides the bar.
		if (_iPrgDlgCount == 0) {
			_prgbar.setVisibility(View.GONE);
		}
	}

}
