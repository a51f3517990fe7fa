/*
 * Binds a list of CourseModel entries to ranking rows, inflating a new row for each position. The
 * constructor keeps the caller's list itself, and AppendBook, AppendData and InsertData grow that
 * same list. The caller therefore sees the additions and must call notifyDataSetChanged before the
 * list view redraws. getView copies each model's cover, texts, price state, claim flag and star
 * average into the row, then tags the row with its model.
 */
package com.ixleto.cooke.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixleto.cooke.R;
import com.ixleto.cooke.shelf.model.CourseModel;
import com.ixleto.cooke.util.EnmCType;
import com.ixleto.cooke.util.TypeParse;
import com.ixleto.cooke.util.imgdownloader.ImgDownLoadUtil;

import java.util.ArrayList;

public class RankingListAdapter extends BaseAdapter {
	private Context _ctx = null;
	private ArrayList<CourseModel> _ranking = new ArrayList<CourseModel>();
	private LayoutInflater _inflater = null;
	public RankingListAdapter(Context ctx, ArrayList<CourseModel> lst){
		_ctx = ctx; _ranking = lst;
		_inflater = (LayoutInflater)
        ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Appends the new items at the end.
	 */
	public void AppendBook(ArrayList<CourseModel> lst){
		_ranking.addAll(lst);
	}
	
	public int getCount() {
		return _ranking.size();
	}

	public Object getItem(int position) {
		return _ranking.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a new row, so views that the branches below leave alone keep their
		// layout defaults rather than state from another model.
		View view = _inflater.inflate(R.layout.shop_order_ranking_item_layout, null);
		CourseModel mdl = _ranking.get(position);
		ImageView img = (ImageView)view.findViewById(R.id.shop_rankingover_img);
		if(mdl.Cover != null){
			String url = mdl.Cover;
			// The part after the last '/' becomes the image name, e.g. "covers/a.jpg" gives
			// "a.jpg". With no '/', index is -1 and substring(0) keeps the whole string.
			int index = url.lastIndexOf("/");
			String imgName = url.substring(index+1);
			ImgDownLoadUtil.download(mdl.Cover, imgName, img);
		}
		
		TextView txtTitle = (TextView)view.findViewById(R.id.shop_rankingname_title);
		TextView txtAuthor = (TextView)view.findViewById(R.id.shop_rankingname_author);		
		TextView txtPrice = (TextView)view.findViewById(R.id.shop_rankingname_money);
		TextView txtCutPrice = (TextView)view.findViewById(R.id.shop_rankingname_cutmoney);
		TextView txtPublisher = (TextView)view.findViewById(R.id.shop_rankingname_itdt);
		RatingBar ratingBar = (RatingBar)view.findViewById(R.id.shop_ranking_pj);
		View line = view.findViewById(R.id.ranking_line);		
		RelativeLayout  rel_jg= (RelativeLayout)view.findViewById(R.id.rel_jg);
		RelativeLayout  rel_zkj= (RelativeLayout)view.findViewById(R.id.rel_zkj);
		TextView rel_mf=(TextView)view.findViewById(R.id.rel_mf);
		ImageView haveget_img=(ImageView)view.findViewById(R.id.haveget_img);
		ImageView jhimg = (ImageView)view.findViewById(R.id.shelf_rankingover_jh_img);
		if(mdl.CType == EnmCType.Interacting)
			jhimg.setVisibility(View.VISIBLE);
		else
			jhimg.setVisibility(View.GONE);
		txtTitle.setText(mdl.Name);
		txtAuthor.setText("作者："+mdl.Author);
		txtPrice.setText(mdl.Price+"酷币");
		// IsFree==1 takes precedence over any cut price and leaves line as inflated. Otherwise a
		// CutPrice whose string form is exactly "-1" hides line and rel_zkj. Any other value shows
		// both and writes it, e.g. 12 becomes "12酷币".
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
		txtPublisher.setText("出版方："+mdl.PubName);

		// The star average goes through TypeParse.GetInt with 0 passed as the fallback, and the
		// resulting int becomes the rating.
		int iStars = TypeParse.GetInt(mdl.Staravg, 0);
		ratingBar.setRating(iStars);
		// The tag lets code that holds only the row view get its model back.
		view.setTag(mdl);
		return view;
	}

	public void AppendData(ArrayList<CourseModel> lst){
		_ranking.addAll(lst);
	}
	/**
	 * iIdx must lie between 0 and the current size. With 5 items, iIdx 5 appends at the end and 6
	 * throws IndexOutOfBoundsException.
	 */
	public void InsertData(int iIdx, ArrayList<CourseModel> lst){
		_ranking.addAll(iIdx, lst);
	}
}
