/*
 * Supplies AbMenuItem entries to a grid, where each cell shows the item's icon resource and its
 * text, and the item's own id serves as the row id. Cells are reused: a layout is inflated only
 * when no recycled view is offered, and then it is refilled for the current position.
 */
package com.ixleto.cooke.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.global.AbMenuItem;
import com.ixleto.cooke.R;

import java.util.ArrayList;

public class GridItemAdapter extends BaseAdapter {
 
     Context _ctx  = null;
     /**
      * The empty list created here is replaced by the constructor argument, which may be null.
      */
     ArrayList<AbMenuItem> _lst = new ArrayList<AbMenuItem>();

    public GridItemAdapter(Context context ,ArrayList<AbMenuItem> lst) {
    	
          _ctx  = context;
          _lst = lst;
          
    }

    public int getCount() {
        int iCount= 0;
        if(_lst!=null) {
        	iCount = _lst.size();
        }
        return iCount;
    }

    public Object getItem(int position) {
        return _lst.get(position);
    }

    public long getItemId(int position) {
    	
    	// The id is read from the item itself, so ids follow the items when the list is reordered.
    	AbMenuItem  item = (AbMenuItem)getItem(position);
        return  item.getId();
    
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	 
             // Inflation happens only when nothing is recycled, which keeps the grid from building
             // a new layout for every cell.
             if (convertView == null) {
            	 
            	LayoutInflater _inflater = LayoutInflater.from(_ctx);

            	 convertView = _inflater.inflate(R.layout.account_main_adpt_layout , null);
             }
             // A recycled view shows the item of this position, not the one it showed before.
             AbMenuItem item = (AbMenuItem)getItem(position);

             ImageView imgv = (ImageView)convertView.findViewById(R.id.account_main_adpt_img_icon);
             imgv.setImageResource(item.getIconId());

             TextView txv = (TextView)convertView.findViewById(R.id.account_main_adpt_txv_name);
             txv.setText(item.getText());
            
         return convertView;
    }
}
