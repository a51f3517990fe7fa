/*
 * Lists newly shelved courses from a CourseModel list held by reference. Each row shows cover,
 * title, author, a price block, publisher and the time the course was added. getView inflates a
 * fresh row per call and tags it with its model. The append and insert methods change the shared
 * list but leave notifying the view to the caller.
 */
package com.ixleto.cooke.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixleto.cooke.R;
import com.ixleto.cooke.shelf.model.CourseModel;
import com.ixleto.cooke.util.EnmCType;
import com.ixleto.cooke.util.imgdownloader.ImgDownLoadUtil;

import java.util.ArrayList;

public class NewBookListAdapter extends BaseAdapter {

	private Context _ctx = null;
	private ArrayList<CourseModel> _newBooks = new ArrayList<CourseModel>();
	private LayoutInflater _inflater = null;
	
	public NewBookListAdapter( Context ctx, ArrayList<CourseModel> lst ){
		_ctx = ctx;
		_newBooks = lst;
		_inflater = (LayoutInflater)ctx.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}
	
	/**
	 * Appends the new items at the end.
	 */
	public void AppendBook( ArrayList<CourseModel> lst ){
		_newBooks.addAll(lst);
	}
	
	@Override
	public int getCount() {
		return _newBooks.size();
	}

	@Override
	public Object getItem(int iIdx) {
		return _newBooks.get(iIdx);
	}

	@Override
	public long getItemId(int iIdx) {
		return 0;
	}

	@Override
	public View getView(int iIdx, View view, ViewGroup p) {
		// Inflates a new row every call without using the recycled view, so earlier visibility
		// changes cannot carry over.
		view = _inflater.inflate(R.layout.shop_newbook_item_layout, null);
		
		CourseModel mdl = _newBooks.get(iIdx);
		ImageView img = (ImageView) view.findViewById(R.id.shop_newbook_img);
		if( mdl.Cover != null){
			String url = mdl.Cover;
			// The image name is the text after the last slash, for example "img/n5.png" gives
			// "n5.png"; with no slash, the whole string is used.
			int index=url.lastIndexOf("/");      //找到最后一个/的位置。
			String imgName=url.substring(index+1);      //取出/后面的字符串。		
			ImgDownLoadUtil.download(mdl.Cover, imgName,img );
		}
		TextView txtTitle = (TextView)view.findViewById(R.id.shop_newbook_title);
		TextView txtAuthor = (TextView)view.findViewById(R.id.shop_newbook_author);
		TextView txtPrice = (TextView)view.findViewById(R.id.shop_newbook_money); 
		TextView txtCutPrice = (TextView) view.findViewById(R.id.shop_newbook_cutmoney);
		TextView txtPublisher = (TextView)view.findViewById(R.id.shop_newbook_itdt);
		TextView txtAddDt = (TextView)view.findViewById(R.id.shop_newbook_addDt);
		View line = view.findViewById(R.id.newbook_line);
		RelativeLayout rel_jg=(RelativeLayout) view.findViewById(R.id.rel_jg);
		RelativeLayout rel_zkj=(RelativeLayout) view.findViewById(R.id.rel_zkj);
		TextView rel_mf=(TextView) view.findViewById(R.id.rel_mf);
		ImageView haveget_img=(ImageView) view.findViewById(R.id.haveget_img);
		ImageView jhimg = (ImageView)view.findViewById(R.id.shelf_newbook_jh_img);
		if( mdl.CType == EnmCType.Interacting ){
			jhimg.setVisibility(View.VISIBLE);
		}else{
			jhimg.setVisibility(View.GONE);
		}
		txtTitle.setText(mdl.Name);
		txtAuthor.setText("作者："+mdl.Author);
		txtPrice.setText(mdl.Price+"酷币");
		
		// Free courses hide both price blocks and show the free label. Otherwise the discount
		// block and divider line appear only when CutPrice does not render as "-1".
		if(mdl.IsFree==1){
			rel_jg.setVisibility(View.GONE);
			rel_zkj.setVisibility(View.GONE);
			rel_mf.setVisibility(View.VISIBLE);
		}else{
			if(String.valueOf(mdl.CutPrice).equals("-1")){
				line.setVisibility(View.GONE);
				rel_jg.setVisibility(View.VISIBLE);
				rel_zkj.setVisibility(View.GONE);
			}else{
				line.setVisibility(View.VISIBLE);
				rel_jg.setVisibility(View.VISIBLE);
				rel_zkj.setVisibility(View.VISIBLE);
				txtCutPrice.setText(mdl.CutPrice+"酷币");
			}
		}
		// The owned badge is only made visible here.
		if(mdl.HaveGet==1){
			haveget_img.setVisibility(View.VISIBLE);
		}
		txtPublisher.setText("出版方："+mdl.PubName);
		// AddDt is shown as it is, after its label.
		txtAddDt.setText("上架时间："+mdl.AddDt);
		
		view.setTag(mdl);
		return view;
	}
	
	public void AppendData( ArrayList<CourseModel> lst ){
		_newBooks.addAll(lst);
	}
	/**
	 * Inserts the batch at iIdx; ArrayList throws if iIdx is negative or greater than the size.
	 */
	public void InsertData( int iIdx , ArrayList<CourseModel> lst ){
		_newBooks.addAll(iIdx, lst);
	}
	
}
