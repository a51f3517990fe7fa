/*
 * Lists free courses from a CourseModel list held by reference. Each row shows cover, title,
 * author and publisher, with no price fields. getView inflates a new row per call and tags it with
 * its model, and the item id is the position.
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

public class FreeReadingAdapter extends BaseAdapter{

	private Context _ctx = null;
	private ArrayList<CourseModel> _free = new ArrayList<CourseModel>();
	private LayoutInflater _inflater = null;
	
	public FreeReadingAdapter( Context ctx, ArrayList<CourseModel> lst ){
		_ctx = ctx;
		_free = lst;
		_inflater = (LayoutInflater)ctx.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}
	
	/**
	 * Appends the new items at the end.
	 */
	public void AppendBook( ArrayList<CourseModel> lst ){
		_free.addAll(lst);
	}
	
	@Override
	public int getCount() {
		return _free.size();
	}

	@Override
	public Object getItem(int iIdx) {
		return _free.get(iIdx);
	}

	@Override
	public long getItemId(int iIdx) {
		return iIdx;
	}

	@Override
	public View getView(int iIdx, View view, ViewGroup p) {
		// A new row is made each time, and the recycled view is ignored.
		view = _inflater.inflate(R.layout.shop_freereading_item_layout, null);
	
		CourseModel mdl = _free.get(iIdx);
		ImageView img = (ImageView) view.findViewById(R.id.shop_freeover_img);
		
		if( mdl.Cover != null){
			String url = mdl.Cover;
			// The last path segment of the cover URL names the downloaded image; with no slash,
			// the whole URL is used.
			int index=url.lastIndexOf("/");      //找到最后一个/的位置。
			String imgName=url.substring(index+1);      //取出/后面的字符串。		
			ImgDownLoadUtil.download(mdl.Cover, imgName,img);
		}
		TextView txtTitle = (TextView)view.findViewById(R.id.shop_freename_title);
		TextView txtAuthor = (TextView) view.findViewById(R.id.shop_freename_author);
		TextView txtDescription = (TextView) view.findViewById(R.id.shop_freename_itdt);
		ImageView jhimg = (ImageView)view.findViewById(R.id.shelf_freeover_jh_img);
		// The extra badge appears only for the Interacting course type.
		if( mdl.CType == EnmCType.Interacting ){
			jhimg.setVisibility(View.VISIBLE);
		}else{
			jhimg.setVisibility(View.GONE);
		}
		txtTitle.setText(mdl.Name);
		txtAuthor.setText("作者："+mdl.Author);
		
		
		txtDescription.setText("出版方："+mdl.PubName);
		
		view.setTag(mdl);
		return view;
	}

	public void AppendData( ArrayList<CourseModel> lst ){
		_free.addAll(lst);
	}
	/**
	 * Inserts at iIdx in order; an index below 0 or above the size throws.
	 */
	public void InsertData( int iIdx , ArrayList<CourseModel> lst ){
		_free.addAll(iIdx, lst);
	}
	
}
