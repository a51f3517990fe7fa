/*
 * Binds a CourseModel list to newly inflated rows and tags each row with its model. The list
 * passed to the constructor is kept by reference, so AppendBook changes the caller's list and
 * getCount follows its size. The inflater is fetched from the context on each getView call rather
 * than held in a field. Binding sets the cover, the texts, the jhimg marker, the price block
 * visibilities and the HaveGet badge, in that order.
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

public class ScanResultAdapter extends BaseAdapter {
	Context context = null;
	ArrayList<CourseModel> lstBook = new ArrayList<CourseModel>();
	public ScanResultAdapter(Context ctx, ArrayList<CourseModel> lst){
		context = ctx;
		lstBook = lst;
	}
	/**
	 * Appends the new items at the end.
	 */
	public void AppendBook(ArrayList<CourseModel> lst){
		lstBook.addAll(lst);
	}
	public int getCount() {
		return lstBook.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {		
		// Every row is inflated anew; convertView is not reused
		View view = null;
		if(null == view){
			try{
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.shop_scanresult_item_layout, null);	
				CourseModel mdl = lstBook.get(position);
				ImageView img = (ImageView)view.findViewById(R.id.shop_scan_bookover_img);
				// A null Cover skips the download and leaves the image view as inflated. Otherwise
				// the name after the last '/' is passed along with the full URL, e.g.
				// "covers/b.png" gives "b.png".
				if(mdl.Cover != null){
					String url = mdl.Cover;
					int index = url.lastIndexOf("/");
					String imgName = url.substring(index+1);
					ImgDownLoadUtil.download(mdl.Cover, imgName, img);
				}
				TextView txtTitle = (TextView)view.findViewById(R.id.shop_scan_bookname_title);
				TextView txtAuthor = (TextView)view.findViewById(R.id.shop_scan_bookname_author);		
				TextView txtPrice = (TextView)view.findViewById(R.id.shop_scan_bookname_money);
				TextView txtCutPrice = (TextView)view.findViewById(R.id.shop_scan_bookname_cutmoney);
				TextView txtDescription = (TextView)view.findViewById(R.id.shop_scan_bookname_itdt);
				View line = view.findViewById(R.id.scan_line);
				RelativeLayout  rel_jg= (RelativeLayout)view.findViewById(R.id.rel_jg);
				RelativeLayout  rel_zkj= (RelativeLayout)view.findViewById(R.id.rel_zkj);
				TextView rel_mf=(TextView)view.findViewById(R.id.rel_mf);
				ImageView haveget_img=(ImageView)view.findViewById(R.id.haveget_img);
				ImageView jhimg = (ImageView)view.findViewById(R.id.shelf_scan_jh_img);
				if(mdl.CType == EnmCType.Interacting)
					jhimg.setVisibility(View.VISIBLE);
				else
					jhimg.setVisibility(View.GONE);
				txtTitle.setText(mdl.Name);
				txtAuthor.setText("作者："+mdl.Author);
				txtPrice.setText(mdl.Price+"酷币");
				// There are three price states. IsFree==1 shows only rel_mf. A CutPrice printing
				// as "-1" shows rel_jg alone and hides line. Anything else shows rel_jg, rel_zkj
				// and line and fills txtCutPrice.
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
				// The badge is only ever made visible here, so a model that is not claimed keeps
				// the layout's default on its fresh row.
				if(mdl.HaveGet==1){
					haveget_img.setVisibility(View.VISIBLE);
				}
				txtDescription.setText("出版方："+mdl.PubName);
				view.setTag(mdl);
			}catch(Exception ex){
			}
		}else{
			view = convertView;
		}
		return view;
	}

}
