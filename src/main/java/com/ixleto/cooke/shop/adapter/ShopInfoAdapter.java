/*
 * Builds rows for the shop's course list from shop_info_item_layout, one CourseModel per position.
 * getView loads the cover by its URL and file name through ImgDownLoadUtil, then sets the title,
 * author, price and publisher texts. It also shows the interactive marker and the free, normal or
 * discounted price panels. The constructor's list stays shared with the caller, and AppendBook
 * adds to it in place.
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

public class ShopInfoAdapter extends BaseAdapter {

	// 上下文
	Context context = null;// 定义上下文载体
	/**
	 * Overwritten by the constructor with the caller's list, so appends through AppendBook are
	 * visible to the caller and the reverse.
	 */
	ArrayList<CourseModel> lstBook = new ArrayList<CourseModel>();// 书籍列表

	/**
	 * 
	 * @param curCtx
	 *            上下文载体
	 * @param lst
	 *            数据
	 */
	public ShopInfoAdapter(Context curCtx, ArrayList<CourseModel> lst) {
		context = curCtx;
		this.lstBook = lst;
	}

	/**
	 * 追加数据
	 * 
	 * @param lst
	 *            要追加的数据列表
	 */
	public void AppendBook(ArrayList<CourseModel> lst) {
		// Adds the new page to the end of the shared list; the view does not refresh until
		// notifyDataSetChanged is called on the adapter.
		lstBook.addAll(lst);
	}

	@Override
	public int getCount() {
		// getView is asked for positions 0 to size minus one, so each list entry gives one row.
		return lstBook.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (view == null) {
			try {
				// 找到特定布局
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.shop_info_item_layout, null);
				// 取得数据
				CourseModel mdl = lstBook.get(position);
				// 下载图片
				ImageView img = (ImageView) view
						.findViewById(R.id.shop_bookover_img);
				if (mdl.Cover != null) {

					// The image name is the part after the final slash, e.g. .../img/c7.png gives
					// c7.png; a URL without a slash gives index -1, so the whole string is used.
					String url = mdl.Cover;
					// 取图片名称
					int index = url.lastIndexOf("/");
					String imgName = url.substring(index + 1);
					// The cover is requested only when Cover is non-null; otherwise the row keeps
					// the layout's placeholder.
					ImgDownLoadUtil.download(mdl.Cover, imgName, img);
				}
				
					TextView txtTitle = (TextView) view
							.findViewById(R.id.shop_bookname_title);
					TextView txtAuthor = (TextView) view
							.findViewById(R.id.shop_bookname_author);
					TextView txtPrice = (TextView) view
							.findViewById(R.id.shop_bookname_money);
					TextView txtCutPrice = (TextView) view
							.findViewById(R.id.shop_bookname_cutmoney);
					TextView txtDescription = (TextView) view
							.findViewById(R.id.shop_bookname_itdt);
					// This layout uses shopinfo_line as the strike line id, unlike the search
					// row's line id.
					View line = view.findViewById(R.id.shopinfo_line);
					RelativeLayout rel_jg = (RelativeLayout) view
							.findViewById(R.id.rel_jg);
					RelativeLayout rel_zkj = (RelativeLayout) view
							.findViewById(R.id.rel_zkj);
					TextView rel_mf = (TextView) view.findViewById(R.id.rel_mf);
					ImageView haveget_img = (ImageView) view
							.findViewById(R.id.haveget_img);

					// 是否显示互动图片
					ImageView jhimg = (ImageView) view
							.findViewById(R.id.shop_bookover_jh_img);
					// jhimg is visible only for EnmCType.Interacting courses; all other CType
					// values hide it.
					if (mdl.CType == EnmCType.Interacting) {// 互动
						jhimg.setVisibility(View.VISIBLE);
					} else {// 普通
						jhimg.setVisibility(View.GONE);
					}

					txtTitle.setText(mdl.Name);
					txtAuthor.setText("作者：" + mdl.Author);
					// Price is printed as a number plus the 酷币 unit, e.g. 20 becomes "20酷币".
					txtPrice.setText(mdl.Price + "酷币");

					// IsFree 1 is checked first, so a free course shows rel_mf and hides rel_jg
					// and rel_zkj whatever CutPrice holds.
					if (mdl.IsFree == 1) {// 免费
						rel_jg.setVisibility(View.GONE);
						rel_zkj.setVisibility(View.GONE);
						rel_mf.setVisibility(View.VISIBLE);
					} else if (String.valueOf(mdl.CutPrice).equals("-1")) {
						// A CutPrice of -1 means no discount: only rel_jg stays visible and the
						// line is hidden.
						line.setVisibility(View.GONE);
						rel_jg.setVisibility(View.VISIBLE);
						rel_zkj.setVisibility(View.GONE);
					} else {// 有折扣

						// Any other value is treated as discounted, e.g. CutPrice 10 shows rel_jg,
						// rel_zkj and the line, with "10酷币" as the reduced price.
						line.setVisibility(View.VISIBLE);
						rel_jg.setVisibility(View.VISIBLE);
						rel_zkj.setVisibility(View.VISIBLE);
						txtCutPrice.setText(mdl.CutPrice + "酷币");
					}

					// Only HaveGet 1 changes haveget_img; other values leave it as the layout sets
					// it.
					if (mdl.HaveGet == 1) {
						haveget_img.setVisibility(View.VISIBLE);
					}

					txtDescription.setText("出版方：" + mdl.PubName);
				
				// Attaches the model to the row so it can later be read back through getTag.
				view.setTag(mdl);

			} catch (Exception e) {

			}
		} else {
			view = convertView;
		}

		return view;
	}

}
