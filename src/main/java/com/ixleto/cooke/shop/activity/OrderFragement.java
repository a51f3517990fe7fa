/*
 * Shows three ranking entries, and tapping one opens its list activity with the ranking's display
 * name in the "RankingName" extra. Best-sellers opens BestsellersActivity, new courses opens
 * NewBookListActivity and hot reviews opens RankingListActivity. The fragment is itself the click
 * listener for all three entries.
 */
package com.ixleto.cooke.shop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixleto.cooke.R;
import com.ixleto.cooke.base.FragmentBase;

/**
 * 
 * 功能：排行榜
 */
public class OrderFragement extends FragmentBase implements View.OnClickListener {

	private RelativeLayout _ordercx;
	private RelativeLayout _orderxs;
	private RelativeLayout _orderrp;
	private Context _ctx = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shop_order_layout, null);
		// The hosting activity's base context, used as the source context for each intent.
		_ctx = this.getActivity().getBaseContext();
		_ordercx = (RelativeLayout) view.findViewById(R.id.order_1);
		_orderxs = (RelativeLayout) view.findViewById(R.id.order_2);
		_orderrp = (RelativeLayout) view.findViewById(R.id.order_3);
		_ordercx.setOnClickListener(this);
		_orderxs.setOnClickListener(this);
		_orderrp.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {

		int checkedId = v.getId();
		// Views with any other id fall through the switch and do nothing.
		switch (checkedId) {
		// 畅销榜
		case R.id.order_1:
			Intent intent = new Intent();
			intent.setClass(_ctx, BestsellersActivity.class);
			Bundle bundle1 = new Bundle();
			// NewBookListActivity and RankingListActivity read this key for their title bar, so
			// the key must stay "RankingName".
			bundle1.putString("RankingName", "畅销榜");
			intent.putExtras(bundle1);
			startActivity(intent);
			break;
		// 新课榜
		case R.id.order_2:
			Intent intent1 = new Intent();
			intent1.setClass(_ctx, NewBookListActivity.class);
			Bundle  bundle2= new Bundle();
			bundle2.putString("RankingName", "新课榜");
			intent1.putExtras(bundle2);
			startActivity(intent1);

			break;
		// 热评榜
		case R.id.order_3:
			Intent intent2 = new Intent();
			intent2.setClass(_ctx, RankingListActivity.class);
			Bundle  bundle3= new Bundle();
			bundle3.putString("RankingName", "热评榜");
			intent2.putExtras(bundle3);
			startActivity(intent2);
			break;
		}
	}

}
