/*
 * Supplies an auto-complete dropdown with search-history strings. A master list holds every entry,
 * and a displayed list holds what the view currently shows. Typing runs the filter, which copies
 * the master list under a lock and keeps the entries whose text, or any space-separated word in
 * it, starts with the typed prefix. It then rebuilds the displayed list from those matches and
 * appends the REMOVEHISTORY row. Callers edit the master list through addOrgin and removeOrginAll,
 * which both leave its final entry at the end.
 */
package com.ixleto.cooke.shop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ixleto.cooke.R;

import java.util.ArrayList;
import java.util.List;

public class AutoCmpAdapter extends BaseAdapter implements Filterable{
	
	private LayoutInflater mInflater; 
	/**
	 * Text of the special row kept last in both lists; the filter never matches it, and getView
	 * draws it red and centred.
	 */
	public static String REMOVEHISTORY = "清除历史记录";
	/**
	 * Master list that the filter always reads from, while _lst is the list the view shows; the
	 * constructor replaces this with a clone so the two lists are separate.
	 */
	ArrayList<String> _lstOrgin = new ArrayList<String>();
	ArrayList<String> _lst = new ArrayList<String>();
	public AutoCmpAdapter( Context ctx ,String[] lst ){
		_ctx = ctx;
		for( int i = 0 ; i < lst.length ; i++){
			_lst.add(lst[i]);
		}
		// The special row is added only when there is at least one history entry, so an empty
		// array gives an empty adapter.
		if( _lst.size() > 0 ){
			_lst.add(REMOVEHISTORY);
		}
		_lstOrgin = (ArrayList<String>) _lst.clone();
	}
	
	private class FilterExtend<T> extends Filter{
		List<T>  mObjects;
		/**
		 * Guards the copy of _lstOrgin taken while filtering, which Filter runs on a worker
		 * thread.
		 */
		final Object mLock = new Object();
		AutoCmpAdapter _adpt = null;
		public FilterExtend( AutoCmpAdapter adpt ){
			_adpt = adpt;
		}
		@Override
		public FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // A null or empty prefix returns a copy of the whole master list.
            if ( prefix == null || prefix.length() == 0 ) {
            	ArrayList<String> list;
                synchronized (mLock) {
                    list = new ArrayList<String>(_lstOrgin);
                }
                results.values = list;
                results.count = list.size();
            } else {
            	 // Matching ignores case because both prefix and entry are lower-cased; for prefix
            	 // "ch", "Fried Chicken" fails the whole-string test, but its word "chicken"
            	 // matches, so it is kept.
            	 String prefixString = prefix.toString().toLowerCase();

                 ArrayList<String> values;
                 synchronized ( mLock ) {
                     values = new ArrayList<String>( _lstOrgin );
                 }

                 final int count = values.size();
                 final ArrayList<String> newValues = new ArrayList<String>();

                 for ( int i = 0; i < count; i++ ) {
                     final String value = values.get(i);
                     final String valueText = value.toString().toLowerCase();
                     // The special row is skipped here; publishResults re-appends it after the
                     // matches.
                     if( valueText.equalsIgnoreCase(REMOVEHISTORY )) continue;
                     
                     if( valueText.startsWith(prefixString)){
                    	 newValues.add(value);
                     }else{
	                     final String[] words = valueText.split(" ");
	                     final int wordCount = words.length;
	
	                     // Start at index 0, in case valueText starts with space(s)
	                     for ( int k = 0; k < wordCount; k++ ) {
	                         if ( words[k].startsWith( prefixString ) ) {
	                             newValues.add( value );
	                             break;
	                         }
	                     }
                     }
                 }
                 results.values = newValues;
                 results.count = newValues.size();
            }

            return results;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread: it refills the displayed list with the matches in order, then
			// adds the special row if there is at least one match.
			mObjects = (List<T>) results.values;
			_adpt.removeAll();
			for( int i = 0 ; i < mObjects.size() ; i++){
				_adpt.addItem( mObjects.get(i).toString() );
			}
			if( mObjects != null && mObjects.size() > 0 ){
				_adpt.addItem(REMOVEHISTORY);
			}
			// With no matches the dropdown is invalidated rather than just refreshed.
			if (results.count > 0) {
				_adpt.notifyDataSetChanged();
            } else {
            	_adpt.notifyDataSetInvalidated();
            }
		}
	}
	
	Context _ctx = null;
	@Override
	public int getCount() {
		return _lst.size();
	}
	@Override
	public Object getItem(int position) {
		return _lst.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent,R.layout.shop_serch_history_item_layout );
	}
	
	private View createViewFromResource(int position, View convertView, ViewGroup parent,
            int resource) {
        View view;
        mInflater = LayoutInflater.from(_ctx);

        // Reuses the recycled row when one is given; otherwise inflates a new one without
        // attaching it to the parent.
        if (convertView == null) {
            view = mInflater.inflate(resource, parent, false);
        } else {
            view = convertView;
        }

        TextView text = (TextView) view.findViewById(R.id.txv_text);
        Object item = getItem(position);
        final String str = item.toString();
        if (str instanceof CharSequence) {
            text.setText(str);
        } else {
            text.setText(str.toString());
        }
        // Both branches set every style property, so a recycled view never keeps the special row's
        // red, centred look.
        if( str.equals(REMOVEHISTORY ) ){
        	text.setBackgroundColor(0xf0f9fd);
        	text.setTextColor(Color.RED );
        	text.setGravity(Gravity.CENTER);
        }else{
        	text.setBackgroundColor(0xf0f9fd);
        	text.setTextColor(Color.BLACK );
        	text.setGravity(Gravity.LEFT);
        }

        return view;
    }
	
	/**
	 * Empties _lst by removing the head iCount times; observers are not notified.
	 */
	public void removeAll(){
    	final int iCount = _lst.size();
    	for( int i = 0; i < iCount ; i++){
    		_lst.remove(0);
    	}
    }
    
    public void addItem( String strItem ){
    	_lst.add(strItem);
    }
    
    /**
     * Resets the displayed list to the full master list, special row included; the caller must
     * notify the view.
     */
    public void displayAll(){
    	removeAll();
    	_lst.addAll(_lstOrgin);
    }
    
    /**
     * Inserts just before the current last entry, so a trailing special row stays last: [a, b,
     * REMOVEHISTORY] gives position 2 and then [a, b, x, REMOVEHISTORY]. On an empty list the
     * position is 0.
     */
    public void addOrgin( String strItem ){
    	final int iPos = Math.max(_lstOrgin.size()-1, 0);
    	_lstOrgin.add(iPos,strItem);
    }
    
    /**
     * Removes all but the final entry; with one entry or none, nothing is removed.
     */
    public void removeOrginAll(){
    	final int iCount = _lstOrgin.size();
    	for( int i = 0; i < iCount - 1 ; i++){
    		_lstOrgin.remove(0);
    	}
    }

	Filter filter = null;
	@Override
	public Filter getFilter() {
		// One filter is created on first request and reused for every later call.
		if( filter == null ){
        	filter = new FilterExtend<String>(this);
        }
        return filter;
	}

}
