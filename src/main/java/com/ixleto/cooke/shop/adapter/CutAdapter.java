/*
 * Lists discounted courses from a CourseModel list held by reference. Each row shows cover, title,
 * author, regular price, discount price and publisher. getView inflates a new row on every call
 * and tags it with its model. The append and insert methods grow the shared list without notifying
 * the view.
 */
package com.ixleto.cooke.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleto.cooke.R;
import com.ixleto.cooke.shelf.model.CourseModel;
import com.ixleto.cooke.util.EnmCType;
import com.ixleto.cooke.util.imgdownloader.ImgDownLoadUtil;

import java.util.ArrayList;

public class CutAdapter extends BaseAdapter {

	private Context _ctx = null;
	private ArrayList<CourseModel> _cut = new ArrayList<CourseModel>();
	private LayoutInflater _inflater = null;
	
	public CutAdapter( Context ctx, ArrayList<CourseModel> lst ){
		_ctx = ctx;
		_cut = lst;
		_inflater = (LayoutInflater)ctx.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}
	
	/**
	 * Appends the new items at the end.
	 */
	public void AppendBook( ArrayList<CourseModel> lst ){
		_cut.addAll(lst);
	}
	
	@Override
	public int getCount() {
		return _cut.size();
	}

	@Override
	public Object getItem(int iIdx) {
		return _cut.get(iIdx);
	}

	@Override
	public long getItemId(int iIdx) {
		return 0;
	}

	@Override
	public View getView(int iIdx, View view, ViewGroup p) {
		// Fresh inflation on each call; the recycled view is not reused.
		view = _inflater.inflate(R.layout.shop_cut_item_layout, null);
	
		CourseModel mdl = _cut.get(iIdx);
		ImageView img = (ImageView) view.findViewById(R.id.shop_cutover_img);
		
		if( mdl.Cover != null){
			String url = mdl.Cover;
			// The image name is the segment after the last slash, or the whole URL when there is
			// no slash.
			int index=url.lastIndexOf("/");      //找到最后一个/的位置。
			String imgName=url.substring(index+1);      //取出/后面的字符串。		
			ImgDownLoadUtil.download(mdl.Cover, imgName,img);
		}
		TextView txtTitle = (TextView)view.findViewById(R.id.shop_cutname_title);
		TextView txtAuthor = (TextView) view.findViewById(R.id.shop_cutname_author);
		TextView txtPrice = (TextView) view.findViewById(R.id.shop_cutname_money); 
		TextView txtCutPrice = (TextView) view.findViewById(R.id.shop_cutname_cutmoney);
		TextView txtDescription = (TextView) view.findViewById(R.id.shop_cutname_itdt);
		View line = view.findViewById(R.id.cut_line);
		ImageView haveget_img=(ImageView) view.findViewById(R.id.haveget_img);
		ImageView jhimg = (ImageView)view.findViewById(R.id.shelf_cutover_jh_img);
		// Only Interacting courses show the extra badge.
		if( mdl.CType == EnmCType.Interacting ){
			jhimg.setVisibility(View.VISIBLE);
		}else{
			jhimg.setVisibility(View.GONE);
		}
		// The owned badge is only switched on, never hidden, in this method.
		if(mdl.HaveGet==1){
			haveget_img.setVisibility(View.VISIBLE);
		}
		
		txtTitle.setText(mdl.Name);
		txtAuthor.setText("作者："+mdl.Author);
		txtPrice.setText(mdl.Price+"酷币");
		
		// A CutPrice that renders as "-1" hides the divider line. Any other value shows the line
		// and the discount text with its label.
		if(String.valueOf(mdl.CutPrice).equals("-1")){
			line.setVisibility(View.GONE);
		}else{
			line.setVisibility(View.VISIBLE);
			txtCutPrice.setVisibility(View.VISIBLE);
			txtCutPrice.setText("折扣价："+mdl.CutPrice+"酷币");
		}
		
		
		txtDescription.setText("出版方："+mdl.PubName);
		
		view.setTag(mdl);
		return view;
	}

	public void AppendData( ArrayList<CourseModel> lst ){
		_cut.addAll(lst);
	}
	/**
	 * Inserts at iIdx; an index outside the range 0 to size throws.
	 */
	public void InsertData( int iIdx , ArrayList<CourseModel> lst ){
		_cut.addAll(iIdx, lst);
	}
}
