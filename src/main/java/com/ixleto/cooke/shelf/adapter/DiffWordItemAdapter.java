/*
 * Lists words with a running number, the word in bold, its phonetic spelling in a font from the
 * app's assets, its meaning and a check box. Ticks are kept by word ID in the public _checked set
 * rather than in the rows, so they survive row recycling and callers can read them. getWordList
 * hands back the list being shown.
 */
package com.ixleto.cooke.shelf.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixleto.cooke.R;
import com.ixleto.cooke.shelf.model.WordModel;

import java.util.ArrayList;
import java.util.HashSet;

public class DiffWordItemAdapter extends BaseAdapter
{
	Context _ctx = null;
	ArrayList<WordModel> _lst = null;
	/**
	 * IDs of the ticked words; two rows with the same word ID are ticked and cleared together.
	 */
	public HashSet<Long> _checked = new HashSet<Long>();
	/**
	 * Shared by all rows; it finds the word through the box's tag, which getView sets before
	 * attaching the listener.
	 */
	CompoundButton.OnCheckedChangeListener _chkChanged = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			WordModel mdl = (WordModel)buttonView.getTag();
			if(isChecked) _checked.add(mdl.ID); else _checked.remove(mdl.ID);
		}
	};
	
	public DiffWordItemAdapter(Context context, ArrayList<WordModel> lst)
	{
		_ctx = context;
		_lst = lst;
	}
	@Override
	public int getCount() 
	{
		// A null list counts as empty.
		int iCount = 0;
		if(_lst != null)
		{
			iCount = _lst.size();
		}
		return iCount;
	}

	@Override
	public Object getItem(int position) 
	{
		return _lst.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View v = convertView;
		if(v == null)
		{
			LayoutInflater inflater = LayoutInflater.from(_ctx);
			v = inflater.inflate(R.layout.shelf_diffcultlib_item_layout, null);
		}
		
		// A new holder is made on every bind and replaces the row's tag; nothing here reads it
		// back.
		Holder holder = new Holder();
		WordModel mdl = (WordModel)getItem(position);
		if(mdl != null)
		{
			ArrayList<TextView> lstTxtV = new ArrayList<TextView>();
			TextView textView = (TextView)v.findViewById(R.id.shelf_wordlist_item_txv_seq);
			textView.setText(Integer.toString(position + 1));
			lstTxtV.add(textView);
			
			TextView textView1 = (TextView)v.findViewById(R.id.shelf_wordlist_item_txv_en);
			textView1.setText(mdl.A);
			textView1.getPaint().setFakeBoldText(true);
			lstTxtV.add(textView1);
			
			TextView textView2 = (TextView)v.findViewById(R.id.shelf_wordlist_item_txv_yb);
			
			// The typeface is loaded from the asset on every bind.
			Typeface mFace   =Typeface.createFromAsset(_ctx.getAssets(), "font/phonetic.ttf");
			textView2.setTypeface(mFace);
			textView2.setText("/"+mdl.Yb+"/");
			lstTxtV.add(textView2);
			
			TextView textView3 = (TextView)v.findViewById(R.id.shelf_wordlist_item_txv_ch);
			textView3.setText(mdl.B);
			lstTxtV.add(textView3);
			
			
			CheckBox chb = (CheckBox)v.findViewById(R.id.shelf_wordlist_item_chb_sel);
			chb.setTag(mdl);
			// The listener is detached before setChecked, so restoring a recycled box's state does
			// not add or remove IDs for the word the row showed before.
			chb.setOnCheckedChangeListener(null);
			chb.setChecked(_checked.contains(mdl.ID));
			chb.setOnCheckedChangeListener(_chkChanged);
			
			
			
			
			holder.WordID = mdl.ID;
			holder.Chb = chb;
			holder.TextViews = lstTxtV;
			v.setTag(holder);
		}
		
		return v;
	}
	
	public class Holder 
	{
		public long WordID = 0;
		public CheckBox Chb = null;
		public ArrayList<TextView> TextViews = null;
	}
	
	public ArrayList<WordModel> getWordList()
	{
		return _lst;
	}

}
