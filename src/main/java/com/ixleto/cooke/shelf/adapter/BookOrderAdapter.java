/*
 * Lists courses in an order form, each row showing the course name, its paper price and an
 * editable buy count. The count lives in each CourseModel's BuyCount field: getView writes it into
 * the edit box, a text watcher writes typed edits back through the row's tag, and getView then
 * re-reads the box's text into BuyCount.
 */
package com.ixleto.cooke.shelf.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.ixleto.cooke.R;
import com.ixleto.cooke.shelf.model.CourseModel;
import com.ixleto.cooke.util.TypeParse;

import java.util.ArrayList;

public class BookOrderAdapter extends BaseAdapter
{
	private Context _ctx = null;
	private ArrayList<CourseModel> _bookorder = new ArrayList<CourseModel>();
	private LayoutInflater _inflater = null;

	public BookOrderAdapter(Context ctx, ArrayList<CourseModel> lst) 
	{
		_ctx = ctx;
		_bookorder = lst;
	}

	@Override
	public int getCount() 
	{
		return _bookorder.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return _bookorder.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View convView = convertView;
		// A new view is inflated only when no recycled one is handed in; either way it is bound
		// to this position's course.
		if(convView == null)
		{
			_inflater = (LayoutInflater)_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convView = _inflater.inflate(R.layout.shelf_bookorder_item_layout, null);
			final View row = convView;
			// The typed quantity goes into the course the row shows, so it outlives the row.
			((EditText)convView.findViewById(R.id.shelf_item_edit)).addTextChangedListener(new TextWatcher()
			{
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				public void afterTextChanged(Editable s)
				{
					((CourseModel)row.getTag()).BuyCount = TypeParse.GetInt(s.toString(), 0);
				}
			});
		}
		CourseModel mdl = _bookorder.get(position);
		// The tag is set before the setText below because that setText fires the watcher. The
		// watcher then writes to this row's course and not to the one a recycled row showed
		// before.
		convView.setTag(mdl);
		
		TextView txtTitle = (TextView)convView.findViewById(R.id.shelf_bookorder_name);
		TextView txtPrice = (TextView)convView.findViewById(R.id.shelf_bookorder_item_price);
		EditText editNum = (EditText)convView.findViewById(R.id.shelf_item_edit);
		
		editNum.setText(Integer.toString(mdl.BuyCount));
		// Only the first row gets a default of 1 when its count is zero or negative. Other rows
		// show their count as it is.
		if(position == 0)
		{
			if(mdl.BuyCount <= 0)
			{
				editNum.setText("1");
			}
		}
		txtTitle.setText(mdl.Name);
		txtPrice.setText("价格："+mdl.PaperPrice+"元");
		try
		{
			// Stores the shown text back into BuyCount, so the first row's default of 1 is kept in
			// the model. Text that is not an integer stores 0.
			mdl.BuyCount = Integer.parseInt(editNum.getText().toString());
		}
		catch(NumberFormatException ex)
		{
			mdl.BuyCount = 0;
		}
		
		return convView;
	}

}
