/*
 * Fills recommendation rows from a CourseModel list that the constructor keeps by reference.
 * AppendBook adds to that same list, and the rows update only after the caller calls
 * notifyDataSetChanged. Each getView inflates a new row and downloads the cover under the file
 * name found after the URL's last '/'. It then sets title, author, price, publisher and the marker
 * and price visibilities from the model before tagging the row with it.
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

public class RecommendAdapter extends BaseAdapter {
	private Context _ctx = null;
	private ArrayList<CourseModel> _recommend = new ArrayList<CourseModel>();
	private LayoutInflater _inflater = null;
	public RecommendAdapter(Context ctx, ArrayList<CourseModel> lst){
		_ctx = ctx; _recommend = lst;
		_inflater = (LayoutInflater)
        ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Appends the new items at the end.
	 */
	public void AppendBook(ArrayList<CourseModel> lst){
		_recommend.addAll(lst);
	}
	
	public int getCount() {
		return _recommend.size();
	}

	public Object getItem(int position) {
		return _recommend.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflating on every call means a row never carries visibilities from another model. The
		// HaveGet branch below relies on this, since it only ever shows the badge.
		View view = _inflater.inflate(R.layout.shop_recomment_item_layout, null);
		CourseModel mdl = _recommend.get(position);
		ImageView img = (ImageView)view.findViewById(R.id.shop_recommendover_img);
		if(mdl.Cover != null){
			String url = mdl.Cover;
			int index = url.lastIndexOf("/");
			String imgName = url.substring(index+1);
			ImgDownLoadUtil.download(mdl.Cover, imgName, img);
		}
		
		TextView txtTitle = (TextView)view.findViewById(R.id.shop_recommendname_title);
		TextView txtAuthor = (TextView)view.findViewById(R.id.shop_recommendname_author);		
		TextView txtPrice = (TextView)view.findViewById(R.id.shop_recommendname_money);
		TextView txtCutPrice = (TextView)view.findViewById(R.id.shop_recommendname_cutmoney);
		TextView txtDescription = (TextView)view.findViewById(R.id.shop_recommendname_itdt);
		View line = view.findViewById(R.id.recommend_line);
		RelativeLayout  rel_jg= (RelativeLayout)view.findViewById(R.id.rel_jg);
		RelativeLayout  rel_zkj= (RelativeLayout)view.findViewById(R.id.rel_zkj);
		TextView rel_mf=(TextView)view.findViewById(R.id.rel_mf);
		ImageView haveget_img=(ImageView)view.findViewById(R.id.haveget_img);
		ImageView jhimg = (ImageView)view.findViewById(R.id.shelf_recommendover_jh_img);
		// jhimg is shown only for the Interacting course type and hidden for all others.
		if(mdl.CType == EnmCType.Interacting)
			jhimg.setVisibility(View.VISIBLE);
		else
			jhimg.setVisibility(View.GONE);
		
		txtTitle.setText(mdl.Name);
		txtAuthor.setText("作者："+mdl.Author);
		txtPrice.setText(mdl.Price+"酷币");
		// IsFree==1 hides rel_jg and rel_zkj and shows rel_mf, leaving line as inflated. Otherwise
		// a CutPrice printing as "-1" hides line and rel_zkj. Any other value shows both with the
		// cut price, e.g. 8 shows "8酷币".
		if(mdl.IsFree==1) {
			rel_jg.setVisibility(View.GONE);
			rel_zkj.setVisibility(View.GONE);
			rel_mf.setVisibility(View.VISIBLE);
		}else if(String.valueOf(mdl.CutPrice).equals("-1")) {		
			line.setVisibility(View.GONE);
			rel_jg.setVisibility(View.VISIBLE);
			rel_zkj.setVisibility(View.GONE);	
		}else{
			line.setVisibility(View.VISIBLE);
			rel_jg.setVisibility(View.VISIBLE);
			rel_zkj.setVisibility(View.VISIBLE);
			txtCutPrice.setText(mdl.CutPrice+"酷币");
		}
		if(mdl.HaveGet==1){
			haveget_img.setVisibility(View.VISIBLE);
		}
		// txtDescription receives the publisher name with its label, not a description.
		txtDescription.setText("出版方："+mdl.PubName);
		view.setTag(mdl);
		
		return view;
	}

}
