/*
 * Turns a list of CourseModel entries into best-seller rows showing cover, title, author, price,
 * publisher and sales count. The constructor keeps the given list by reference, so AppendBook,
 * AppendData and InsertData also change the caller's list. None of these three methods calls
 * notifyDataSetChanged. getView builds each row from a fresh inflation and stores the model as the
 * view's tag.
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

public class BestsellersAdapter extends BaseAdapter {

	private Context _ctx = null;
	private ArrayList<CourseModel> _ranking = new ArrayList<CourseModel>();
	private LayoutInflater _inflater = null;
	
	public BestsellersAdapter( Context ctx, ArrayList<CourseModel> lst ){
		_ctx = ctx;
		_ranking = lst;
		_inflater = (LayoutInflater)ctx.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}
	
	/**
	 * Appends the new items at the end.
	 */
	public void AppendBook( ArrayList<CourseModel> lst ){
		_ranking.addAll(lst);
	}
	
	@Override
	public int getCount() {
		return _ranking.size();
	}

	@Override
	public Object getItem(int iIdx) {
		return _ranking.get(iIdx);
	}

	@Override
	public long getItemId(int iIdx) {
		return 0;
	}

	@Override
	public View getView(int iIdx, View view, ViewGroup p) {
		// A new row is inflated on every call and the recycled view passed in is ignored, so no
		// state from an earlier row carries over.
		view = _inflater.inflate(R.layout.shop_bestsells_item_layout, null);
		
		CourseModel mdl = _ranking.get(iIdx);
		ImageView img = (ImageView) view.findViewById(R.id.shop_bestsell_img);
		if( mdl.Cover != null){
			String url = mdl.Cover;
			// The image name is the text after the last slash, so "covers/a1.jpg" gives "a1.jpg";
			// with no slash, lastIndexOf returns -1 and the whole string is used.
			int index=url.lastIndexOf("/");      //找到最后一个/的位置。
			String imgName=url.substring(index+1);      //取出/后面的字符串。		
			ImgDownLoadUtil.download(mdl.Cover, imgName,img );
		}
		TextView txtTitle = (TextView)view.findViewById(R.id.shop_bestsell_title);
		TextView txtAuthor = (TextView)view.findViewById(R.id.shop_bestsell_author);
		TextView txtPrice = (TextView)view.findViewById(R.id.shop_bestsell_money);
		TextView txtCutPrice = (TextView) view.findViewById(R.id.shop_bestsell_cutmoney);
		TextView txtPublisher = (TextView)view.findViewById(R.id.shop_bestsell_itdt);
		TextView txtTotalCount = (TextView)view.findViewById(R.id.shop_bestsell_totalpay);
		View line = view.findViewById(R.id.bestsell_line);
		RelativeLayout rel_jg=(RelativeLayout) view.findViewById(R.id.rel_jg);
		RelativeLayout rel_zkj=(RelativeLayout) view.findViewById(R.id.rel_zkj);
		TextView rel_mf=(TextView) view.findViewById(R.id.rel_mf);
		ImageView haveget_img=(ImageView) view.findViewById(R.id.haveget_img);
		ImageView jhimg = (ImageView)view.findViewById(R.id.shelf_bestsell_jh_img);
		
		// The extra badge is shown only for the Interacting course type.
		if( mdl.CType == EnmCType.Interacting ){
			jhimg.setVisibility(View.VISIBLE);
		}else{
			jhimg.setVisibility(View.GONE);
		}
		txtTitle.setText(mdl.Name);
		txtAuthor.setText("作者："+mdl.Author);
		txtPrice.setText(mdl.Price+"酷币");
		
		// A free course shows only the free label. Otherwise the regular price shows, and the
		// discount block and divider line appear only when CutPrice does not render as "-1".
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
		
		
		
		// The owned badge is only ever switched on here; otherwise the layout's default visibility
		// applies.
		if(mdl.HaveGet==1){
			haveget_img.setVisibility(View.VISIBLE);
		}
		txtPublisher.setText("出版方："+mdl.PubName);
		// An empty TotalCount is shown as zero sold; TotalCount must not be null, or equals
		// throws.
		if( mdl.TotalCount.equals("")){
			txtTotalCount.setText("销量：0册");
		}else{
			txtTotalCount.setText("销量："+mdl.TotalCount+"册");
		}
		view.setTag(mdl);
		return view;
	}
	
	public void AppendData( ArrayList<CourseModel> lst ){
		_ranking.addAll(lst);
	}
	/**
	 * Inserts the whole list at iIdx, keeping its order; ArrayList throws
	 * IndexOutOfBoundsException if iIdx is negative or greater than the size.
	 */
	public void InsertData( int iIdx , ArrayList<CourseModel> lst ){
		_ranking.addAll(iIdx, lst);
	}
}
