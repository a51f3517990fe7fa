/*
 * English dictionary detail screen. It reads a word ID and the word from the intent extras and
 * fetches a WordMdl through DicEnHttpUtil. When the Handler receives the model, it builds the
 * page: headword, phonetic in an asset font, and the Chinese meaning as HTML. It also adds three
 * numbered lists of paired English and Chinese lines, an image download and a sound clip that
 * starts playing. Each list sits under a header row; clicking the header toggles the list and
 * swaps the header's arrow icon.
 */
package com.ixleto.cooke.sys.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.playplugin.sound.Speaker;
import com.ixleto.cooke.R;
import com.ixleto.cooke.base.ActivityBase;
import com.ixleto.cooke.sys.http.DicEnHttpUtil;
import com.ixleto.cooke.sys.model.WordMdl;
import com.ixleto.cooke.util.DeviceInfo;
import com.ixleto.cooke.util.LogHelp;
import com.ixleto.cooke.util.imgdownloader.ImgDownLoadUtil;

public class DicEnActivity extends ActivityBase {

	Context _ctx = null;

	Speaker word_voice; // 语音播放

	/**
	 * 单击扩展事件
	 */
	View.OnClickListener _onClick = new View.OnClickListener() {

		// The arrow drawable holds the state. If it matches click_shrink_down, the matching list
		// is hidden and the icon set to up. Otherwise the list is shown and the icon set to down.
		// Drawables are compared by constant state because each getDrawable call returns a new
		// instance. The cast requires v to be a RelativeLayout that contains img_icon.
		public void onClick(View v) {
			ImageView img = (ImageView) ((RelativeLayout) v)
					.findViewById(R.id.img_icon);
			int iID = v.getId();
			if (img.getDrawable().getConstantState()
					.equals(getResources()
							.getDrawable(R.drawable.click_shrink_down)
							.getConstantState())) {
				img.setImageResource(R.drawable.click_shrink_up);
				switch (iID) {
				case R.id.rlay_clause:
					findViewById(R.id.llay_clause).setVisibility(View.GONE);
					break;
				case R.id.rlay_desc:
					findViewById(R.id.llay_desc).setVisibility(View.GONE);
					break;
				case R.id.rlay_change:
					findViewById(R.id.llay_change).setVisibility(View.GONE);
					break;
				}
			} else {
				img.setImageResource(R.drawable.click_shrink_down);
				// A clicked id outside the three headers changes only the icon.
				if (iID == R.id.rlay_clause)
					findViewById(R.id.llay_clause).setVisibility(View.VISIBLE);
				else if (iID == R.id.rlay_change)
					findViewById(R.id.llay_change).setVisibility(View.VISIBLE);
				else if (iID == R.id.rlay_desc)
					findViewById(R.id.llay_desc).setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAbTitleBar.setTitleText("英语字典");
		_ctx = this;
		this.checkNetWork();

	}

	@Override
	public void initView() {
		super.initView();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The extras key is "WordID", while the Chinese screen uses "ID".
		String strWordID = bundle.getString("WordID");
		String strWord = bundle.getString("Word");

		DicEnHttpUtil.GetWord(_ctx, strWordID, strWord,
				DeviceInfo.getIMEI(_ctx), new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (msg.what == 2) {// 错误提示
							toInitFailed(msg.obj.toString());
						} else {
							showWord((WordMdl) msg.obj);
						}
					}
				});
	}

	private void showWord(WordMdl mdl) {
		if (mdl == null) {
			toInitFailed("对不起，加载失败");
		} else {// 重新构造页面
			// Listeners and views below exist only in this detail layout, so they are looked up
			// after it is set.
			this.setAbContentView(R.layout.sys_dic_endetail_layout);

			findViewById(R.id.rlay_clause).setOnClickListener(_onClick);
			findViewById(R.id.rlay_change).setOnClickListener(_onClick);
			findViewById(R.id.rlay_desc).setOnClickListener(_onClick);
			word_voice = (Speaker) findViewById(R.id.shelf_word_speaker1);
			// Any exception from loading or playing the sound is logged and does not stop the rest
			// of the page from being built.
			try {
				word_voice.load(mdl.MSound);
				if (word_voice != null)
					word_voice.Play();
			} catch (Exception e) {
				LogHelp.writeLog(e);
			}
			TextView txtv = (TextView) findViewById(R.id.txv_en);
			txtv.setText(mdl.En);
			TextView txtv1 = (TextView) findViewById(R.id.txv_phonetic);
			Typeface mFace = Typeface.createFromAsset(_ctx.getAssets(),
					"font/phonetic.ttf");
			txtv1.setTypeface(mFace);
			// Wrapped in slashes, e.g. a phonetic of "kæt" shows as /kæt/.
			txtv1.setText("/" + mdl.Phonetic + "/");

			TextView txtv2 = (TextView) findViewById(R.id.wbview_ch);
			// The Chinese meaning is rendered as HTML, so tags in it are formatted rather than
			// shown.
			Spanned span = Html.fromHtml(mdl.Ch);
			txtv2.setText(span);

			LinearLayout llay_Clause = (LinearLayout) findViewById(R.id.llay_clause);
			// The English list sets the count, and the Chinese list is read at the same index, so
			// it must be at least as long. Each entry adds two TextViews: the English line
			// numbered from 1 (1., 2., ...) and its Chinese line below.
			if (mdl.ClauseEnList != null) {
				for (int i = 0; i < mdl.ClauseEnList.size(); i++) {
					String strEnClause = mdl.ClauseEnList.get(i);
					String strChClause = mdl.ClauseChList.get(i);
					// Only clause lines get key-word highlighting; the other two lists are shown
					// as given.
					strEnClause=replaceKey(strEnClause);
					TextView txtv3 = new TextView(_ctx);
					txtv3.setText(Html.fromHtml(Integer.toString(i + 1) + "."
							+ strEnClause));
					txtv3.setPadding(0, 5, 0, 5);
					llay_Clause.addView(txtv3, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					TextView txtv4 = new TextView(_ctx);
					txtv4.setText(Html.fromHtml(strChClause));
					txtv4.setPadding(0, 5, 0, 5);
					llay_Clause.addView(txtv4, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				}
			}

			LinearLayout llay_desc = (LinearLayout) findViewById(R.id.llay_desc);
			// Same pairing, numbering and length rule as the clause list.
			if (mdl.DesEnList != null) {
				for (int i = 0; i < mdl.DesEnList.size(); i++) {
					String strEnClause = mdl.DesEnList.get(i);
					String strChClause = mdl.DesChList.get(i);
					TextView txtv3 = new TextView(_ctx);
					txtv3.setText(Html.fromHtml(Integer.toString(i + 1) + "."
							+ strEnClause));
					txtv3.setPadding(0, 5, 0, 5);
					llay_desc.addView(txtv3, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					TextView txtv4 = new TextView(_ctx);
					txtv4.setText(Html.fromHtml(strChClause));
					txtv4.setPadding(0, 5, 0, 5);
					llay_desc.addView(txtv4, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				}
			}

			LinearLayout llay_change = (LinearLayout) findViewById(R.id.llay_change);
			// Same pairing, numbering and length rule as the clause list.
			if (mdl.ChangeEnList != null) {
				for (int i = 0; i < mdl.ChangeEnList.size(); i++) {
					String strEnClause = mdl.ChangeEnList.get(i);
					String strChClause = mdl.ChangeChList.get(i);
					TextView txtv3 = new TextView(_ctx);
					txtv3.setText(Html.fromHtml(Integer.toString(i + 1) + "."
							+ strEnClause));
					txtv3.setPadding(0, 5, 0, 5);
					llay_change.addView(txtv3, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					TextView txtv4 = new TextView(_ctx);
					txtv4.setText(Html.fromHtml(strChClause));
					txtv4.setPadding(0, 5, 0, 5);
					llay_change.addView(txtv4, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				}
			}

			ImageView imgPic = (ImageView) findViewById(R.id.img_pic);
			// Passes the model's picture value and the target view to the shared image downloader.
			ImgDownLoadUtil.download(mdl.Pic, imgPic);
		}
	}

	
	/**
	 * Turns each run of '<' into an opening bold red font tag and each run of '>' into the closing
	 * tags, so Html.fromHtml renders the marked word bold and red. The literal 123321 marks where
	 * '>' belongs in the inserted opening tag, so the second replacement cannot turn it into a
	 * closing tag; the third step restores it. Example: "a <cat> sat" becomes "a <b><font
	 * color='Red'>cat</font></b> sat", and "<<cat>>" gives the same tags because each run is
	 * replaced once.
	 */
	private String replaceKey(String strOrg) {
		String strReturn = strOrg;
		strReturn = strReturn.replaceAll("(<)+", "<b123321<font color='Red'123321");
		strReturn = strReturn.replaceAll("(>)+","</font></b>");
		strReturn = strReturn.replaceAll("123321", ">");
		return strReturn;
	}
}
