/*
 * Renders LearnZoneModel posts as list rows. Each getView inflates a fresh row, loads the image
 * through ImgDownLoadUtil, shortens the note and shows the view count, comment count and add date.
 * AppendData and InsertData grow the caller's own list, and the list view shows the change only
 * after notifyDataSetChanged.
 */
package com.ixleto.cooke.learnzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleto.cooke.R;
import com.ixleto.cooke.learnzone.model.LearnZoneModel;
import com.ixleto.cooke.util.imgdownloader.ImgDownLoadUtil;

import java.util.ArrayList;

public class LearnZoneAdapter extends BaseAdapter {
	Context context = null;
	ArrayList<LearnZoneModel> lstPost = new ArrayList<LearnZoneModel>();

	public LearnZoneAdapter(Context ctx, ArrayList<LearnZoneModel> lst) {
		context = ctx;
		lstPost = lst;
	}

	public void AppendData(ArrayList<LearnZoneModel> lst) {
		this.lstPost.addAll(lst);
	}
	
	public void InsertData(int iIdx, ArrayList<LearnZoneModel> lst){
		this.lstPost.addAll(iIdx, lst);
	}

	@Override
	public int getCount() {
		return lstPost.size();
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
		// 每次都重新创建视图，不复用 convertView
		if (true) {
			try {
				LayoutInflater _inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = _inflater.inflate(R.layout.learn_item_layout, null);

				LearnZoneModel mdl = this.lstPost.get(position);

				ImageView img = (ImageView) view.findViewById(R.id.myshow_img); // 图像
				TextView title = (TextView) view.findViewById(R.id.myshow_title); // 标题
				TextView note = (TextView) view.findViewById(R.id.myshow_note); // 备注
				TextView look = (TextView) view.findViewById(R.id.myshow_look); // 浏览次数 评论次数 添加时间
				
				// A null ImageName leaves the image view as inflated, and an empty one hides it.
				// Otherwise the text after the last slash names the downloaded file, so img/a.png
				// is saved as a.png. The parsers use optString, which gives an empty string rather
				// than null for a missing key.
				if (mdl.ImageName != null) {
					String url = mdl.ImageName;
					if (url.equals("")) {
						img.setVisibility(View.GONE);
					} else {
						int index = url.lastIndexOf("/");
						String imgName = url.substring(index + 1);
						ImgDownLoadUtil.download(mdl.ImageName, imgName, img);
					}
				}

				title.setText(mdl.Title);
				String strNote = mdl.Note;
				// A note longer than 36 characters becomes its first 35 characters plus "...". A
				// 40-character note therefore shows 35 characters and the ellipsis, while a
				// 36-character note is left whole.
				if (strNote.length() > 36) {
					strNote = strNote.substring(0, 35);
					strNote += "...";
				}
				note.setText(strNote);
				// With LookCount 12 and CommentCount 3 this reads 浏览12次, two spaces, 评论3次, then
				// four spaces and AddDt.
				look.setText("浏览" + mdl.LookCount + "次  " + "评论"
						+ mdl.CommentCount + "次" + "    " + mdl.AddDt);
				// The model is stored as the row's tag, where code holding the view can read it
				// back.
				view.setTag(mdl);

			} catch (Exception ex) {
			}
		} else {
			view = convertView;
		}
		return view;
	}
}
