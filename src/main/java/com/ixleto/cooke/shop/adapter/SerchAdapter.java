/*
 * Backs the search-result list by holding CourseModel rows and building one row view per position
 * from shop_serch_item_layout. getView fills in the title, author, price and publisher, and starts
 * a cover download through ImgDownLoadUtil. It then picks which price panels to show from IsFree
 * and CutPrice. The list given to the constructor is the adapter's own storage, so AppendBook and
 * getCount work on that same list, which the caller also holds.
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

public class SerchAdapter extends BaseAdapter {

	// 上下文
	Context context = null;// 定义上下文载体
	/**
	 * Replaced by the reference passed to the constructor, so the list created here is dropped;
	 * getCount, getView and AppendBook all use the caller's list.
	 */
	ArrayList<CourseModel> lstBook = new ArrayList<CourseModel>();// 书籍列表

	/**
	 * 
	 * @param curCtx
	 *            上下文载体
	 * @param lst
	 *            数据
	 */
	public SerchAdapter(Context curCtx, ArrayList<CourseModel> lst) {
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
		// Grows the shared list in place; the ListView only redraws after the caller calls
		// notifyDataSetChanged, which this method does not call.
		lstBook.addAll(lst);
	}

	@Override
	public int getCount() {
		// The row count is the list size, so a null list from the constructor throws here.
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
				view = inflater.inflate(
						R.layout.shop_serch_item_layout, null);
				// 取得数据
				CourseModel mdl = lstBook.get(position);
				// 下载图片
				ImageView img = (ImageView) view
						.findViewById(R.id.shop_serch_bookover_img);
				if (mdl.Cover != null) {

					// The file name is the text after the last slash, e.g. .../covers/b12.jpg
					// gives b12.jpg; with no slash lastIndexOf returns -1 and substring(0) keeps
					// the whole string.
					String url = mdl.Cover;
					// 取图片名称
					int index = url.lastIndexOf("/");
					String imgName = url.substring(index + 1);
					// img is passed as the target view for the download; a null Cover skips the
					// call and leaves the layout's own image.
					ImgDownLoadUtil.download(mdl.Cover, imgName, img);
				}

				TextView txtTitle = (TextView) view
						.findViewById(R.id.shop_serch_bookname_title);
				TextView txtAuthor = (TextView) view
						.findViewById(R.id.shop_serch_bookname_author);
				TextView txtPrice = (TextView) view
						.findViewById(R.id.shop_serch_bookname_money);
				TextView txtCutPrice = (TextView) view
						.findViewById(R.id.shop_serch_bookname_cutmoney);
				TextView txtDescription = (TextView) view
						.findViewById(R.id.shop_serch_bookname_itdt);
				View line = view.findViewById(R.id.line);
				RelativeLayout rel_jg = (RelativeLayout) view
						.findViewById(R.id.rel_jg);
				RelativeLayout rel_zkj = (RelativeLayout) view
						.findViewById(R.id.rel_zkj);
				TextView rel_mf = (TextView) view.findViewById(R.id.rel_mf);
				ImageView haveget_img = (ImageView) view
						.findViewById(R.id.haveget_img);
				// 是否显示互动图片
				ImageView jhimg = (ImageView) view
						.findViewById(R.id.shop_serch_jh_img);
				// jhimg is shown only when CType equals EnmCType.Interacting, and is hidden for
				// every other type.
				if (mdl.CType == EnmCType.Interacting) {// 互动
					jhimg.setVisibility(View.VISIBLE);
				} else {// 普通
					jhimg.setVisibility(View.GONE);
				}

				txtTitle.setText(mdl.Name);
				txtAuthor.setText("作者：" + mdl.Author);
				// The price text is the number followed by the 酷币 unit, e.g. Price 20 gives
				// "20酷币".
				txtPrice.setText(mdl.Price + "酷币");

				// Free wins over any discount: with IsFree 1, CutPrice is never checked, rel_jg
				// and rel_zkj are hidden, and rel_mf is shown.
				if (mdl.IsFree == 1) {// 免费
					rel_jg.setVisibility(View.GONE);
					rel_zkj.setVisibility(View.GONE);
					rel_mf.setVisibility(View.VISIBLE);
				} else if (String.valueOf(mdl.CutPrice).equals("-1")) {
					// CutPrice -1 marks no discount, since String.valueOf(-1) is "-1". The scan
					// list parser uses -1 when CutPrice is missing, so the line is hidden and only
					// rel_jg shows.
					line.setVisibility(View.GONE);
					rel_jg.setVisibility(View.VISIBLE);
					rel_zkj.setVisibility(View.GONE);
				} else {// 有折扣

					// Any other CutPrice counts as a discount, e.g. 10 shows both panels and
					// writes "10酷币" into txtCutPrice.
					line.setVisibility(View.VISIBLE);
					rel_jg.setVisibility(View.VISIBLE);
					rel_zkj.setVisibility(View.VISIBLE);
					txtCutPrice.setText(mdl.CutPrice + "酷币");
				}

				// haveget_img is only ever made visible here; for any HaveGet other than 1 it
				// keeps the visibility set in the layout.
				if (mdl.HaveGet == 1) {
					haveget_img.setVisibility(View.VISIBLE);
				}

				txtDescription.setText("出版方：" + mdl.PubName);

				// The model is stored on the row so code holding the view can read it back with
				// getTag.
				view.setTag(mdl);

			} catch (Exception e) {

			}
		} else {
			view = convertView;
		}

		return view;
	}

}
