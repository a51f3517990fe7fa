/*
 * Builds a two-level catalog screen. onCreateView inflates the layout, sends the catalog request
 * and shows a progress dialog. The handler then adds, for each top-level entry (empty ParentID), a
 * title TextView followed by a GridView of its direct children into _layout. Tapping a child opens
 * ShopInfoActivity with its ID, its Name and the parent's name. getCatalogCz, getTextView and
 * getContentLayoutParams lay children out as a bordered three-column TableLayout that opens
 * ShopInfoActivity in the same way.
 */
package com.ixleto.cooke.shop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixleto.cooke.R;
import com.ixleto.cooke.base.FragmentBase;
import com.ixleto.cooke.shelf.model.CatalogModel;
import com.ixleto.cooke.shop.adapter.CatalogAdapter;
import com.ixleto.cooke.shop.http.ShopHttpUtil;

import java.util.ArrayList;

public class CatalogFragement  extends FragmentBase {
	private View view;
	/**
	 * Refers only to the adapter of the grid crtSubs built most recently. Each GridView keeps its
	 * own adapter.
	 */
	private CatalogAdapter adapter;
	private Context _ctx=null;
	private LinearLayout _layout=null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.shop_catalog_layout, null);
		_layout=(LinearLayout)view.findViewById(R.id.shop_catalog_linelay_base);
		// Base context of the host activity, used to build views and as the class context for
		// intents.
		_ctx=getActivity().getBaseContext();
		ShopHttpUtil.GetCatalogList(_ctx,_hdl_getCatalogList);
		showProgressDialog();
		return view;
	}
	private Handler _hdl_getCatalogList = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
        public void handleMessage(Message msg) {
			// The dialog is dismissed for both failure and success.
			removeProgressDialog();
			if(msg.what==2)
			{
				HandError(msg);
			}else
			{
				ArrayList<CatalogModel> lst=(ArrayList<CatalogModel>)msg.obj;
				for(int i=0;i<lst.size();i++)
				{
					CatalogModel ctlg=lst.get(i);
					// Entries with an empty ParentID are headings. Every other entry appears only
					// in its parent's grid.
					if(ctlg.ParentID.equals("")||ctlg.ParentID=="")
					{
						TextView textView=crtLvl1(ctlg);
						textView.setTextSize(24);
						_layout.addView(textView);
						// crtSubs rescans the whole list for each heading, so the work is headings
						// times list size.
						GridView gridView=crtSubs(ctlg.Name,ctlg.ID,lst);
						_layout.addView(gridView);
					}
				}
			}
		}
	};
	private TextView crtLvl1(CatalogModel ctlg)
	{
		TextView textView=new TextView(_ctx);
		textView.setText(ctlg.Name);
		return textView;
	}
	private GridView crtSubs(String parentName,String strID,ArrayList<CatalogModel> lst)
	{
		// Keeps entries whose ParentID equals strID, in list order. For example, parent 7 with
		// children 12 and 15 yields a two-cell grid. A heading with no children still gets an
		// empty grid.
		ArrayList<CatalogModel> namelst=new ArrayList<CatalogModel>();
		for(int i=0;i<lst.size();i++)
		{
			CatalogModel mdl=lst.get(i);
			if(mdl.ParentID.equals(strID))
			{
				namelst.add(mdl);
			}
		}
		adapter=new CatalogAdapter(_ctx,namelst);
		GridView gridView = (GridView) LayoutInflater.from(_ctx).inflate(R.layout.shop_catalog_grid_layout, null);
		gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			 public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
        		// The tapped cell's tag is read as the CatalogModel to open.
        		CatalogModel mdl=(CatalogModel)view.getTag();
        		Intent intent = new Intent();
				intent.setClass(_ctx, ShopInfoActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("ID", mdl.ID);
				bundle.putString("Name", mdl.Name);
				// parentName is captured per call, so each grid passes its own heading's name.
				bundle.putString("parentName", parentName);
				intent.putExtras(bundle);
				startActivity(intent); 
		    }
		});
		return gridView;
	}
	private void getCatalogCz(Context _ctx,TableLayout tb,String parentName,ArrayList<CatalogModel> nameList)
	{
		// Rows hold three cells, and a new row starts when i % 3 is 0. For example, 7 entries give
		// rows of 3, 3 and 1 with row indices 0, 1 and 2.
		final int colume = 3;
		TableRow tblTmp = null;
		int iRowIdx=-1;
		for (int i = 0; i < nameList.size(); i++) {
			CatalogModel mdl = nameList.get(i);
			int iColIdx = i % colume;
			if(iColIdx ==0)
			{//新的一行
				TableRow.LayoutParams talbeRowLayoutParams = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
				tblTmp = new TableRow(_ctx);
				tblTmp.setLayoutParams(talbeRowLayoutParams);
				tblTmp.setGravity(Gravity.CENTER);
				// The black row background shows through the cells' margins as border lines around
				// the white cells.
				tblTmp.setBackgroundColor(getResources().getColor(R.color.Black));
				tb.addView(tblTmp);
				iRowIdx++;
			}
			tblTmp.addView(getTextView(mdl,parentName,iRowIdx, iColIdx));
		}
		// Stretching all columns makes the three cells share the row width.
		tb.setStretchAllColumns(true);

	}
	private TextView getTextView(CatalogModel mdl,String parentName,int row,int col) {
		TextView text = new TextView(_ctx);
		text.setText(mdl.Name);
		text.setTextSize(22);
		text.setPadding(8, 0, 8, 0);
		text.setGravity(Gravity.CENTER);
		text.setLayoutParams(getContentLayoutParams(row,col));
		text.setTextColor(getResources().getColor(R.color.Black));
		text.setBackgroundColor(getResources().getColor(R.color.White));
		// The tag lets the shared click handler recover the entry from the clicked view.
		text.setTag(mdl);
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CatalogModel md=(CatalogModel)v.getTag();
				Intent intent = new Intent();
				intent.setClass(_ctx, ShopInfoActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("ID", md.ID);
				bundle.putString("Name", md.Name);
				bundle.putString("parentName", parentName);
				intent.putExtras(bundle);
				startActivity(intent); 
			}
		});
		return text;
	}
	// 设置边框
	private TableRow.LayoutParams getContentLayoutParams(int row,int col) {
		TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.MATCH_PARENT);
		// Each cell gets a 1-pixel right and bottom margin. Only the first column adds a left
		// margin and only the first row a top margin, so each line is one pixel wide. Row 0,
		// column 0 gets 1,1,1,1, and row 1, column 2 gets 0,0,1,1.
		int left = col == 0 ? 1 : 0;
		int top = row == 0 ? 1 : 0;
		params.setMargins(left, top, 1, 1);
		return params;
	}
}
