/*
 * Fills a word list with one row per WordModel, showing its one-based number, the word in bold,
 * its phonetic spelling in the bundled phonetic font, and its translation. Each row is tagged with
 * a Holder carrying the word ID and its four TextViews, so code handling a row can reach the word
 * without going back to the list. The list is kept and returned by reference, so getWordList
 * exposes the same list the adapter draws from.
 */
package com.ixleto.cooke.shelf.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixleto.cooke.R;
import com.ixleto.cooke.shelf.model.WordModel;

import java.util.ArrayList;

public class WordItemAdapter extends BaseAdapter {
	
	Context _ctx = null;
	ArrayList<WordModel> _lst = null;
	
	public WordItemAdapter(Context ctx,ArrayList<WordModel> lst){
		
		_ctx = ctx;
		_lst = lst;
	}

	@Override
	public int getCount() {
		
		// A null list counts as empty.
		int iCount = 0;
		
		if(_lst!=null) {
			iCount = _lst.size();
		}
		
		return iCount;
	}

	@Override
	public Object getItem(int position) {
		
		return _lst.get(position);
	}

	@Override
	public long getItemId(int id) {
		
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		
		View v = view;
		
		// A recycled row is refilled in place; only a missing one is inflated.
		if (v == null) {
			v = LayoutInflater.from(_ctx).inflate(R.layout.shelf_wordlist_item_layout, null);
		}
		
		// A new Holder is made on every call and replaces any earlier tag on the row.
		Holder holder = new Holder();
		
		WordModel mdl = (WordModel)getItem(position);
		
		if(mdl!=null) {
			
			// Views are added in order: sequence number, word, phonetic spelling, translation.
			ArrayList<TextView> lstTxtV = new ArrayList<TextView>();
			
			TextView textView = (TextView)v.findViewById(R.id.shelf_wordlist_item_txv_seq);
			textView.setText(Integer.toString(position+1));
			lstTxtV.add(textView);
			
			textView = (TextView)v.findViewById(R.id.shelf_wordlist_item_txv_en);
			textView.setText(mdl.A);
			textView.getPaint().setFakeBoldText(true);
			lstTxtV.add(textView);
			
			textView = (TextView)v.findViewById(R.id.shelf_wordlist_item_txv_yb);
			Typeface mFace=Typeface.createFromAsset(_ctx.getAssets(),"font/phonetic.ttf");
			textView.setTypeface(mFace);
			textView.setText("/"+mdl.Yb+"/");
			lstTxtV.add(textView);
			
			textView = (TextView)v.findViewById(R.id.shelf_wordlist_item_txv_ch);
			textView.setText(mdl.B);
			lstTxtV.add(textView);
			
			holder.WordID = mdl.ID;
			holder.TextViews = lstTxtV;
			
			v.setTag(holder);
		}
		
		return v;
	}
	
	public class Holder {
		
		public long WordID = 0;
		public ArrayList<TextView> TextViews = null;
	}
	
	public ArrayList<WordModel> getWordList() {
		
		return _lst;
	}
}
