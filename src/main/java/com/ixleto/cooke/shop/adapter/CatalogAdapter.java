/*
 * Shows catalog categories as rows with an icon and a name, binding each CatalogModel from the
 * list passed in by reference. It reuses recycled row views, uses the position as the item id, and
 * tags each row with its model.
 */
package com.ixleto.cooke.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleto.cooke.R;
import com.ixleto.cooke.shelf.model.CatalogModel;
import com.ixleto.cooke.util.imgdownloader.ImgDownLoadUtil;

import java.util.ArrayList;

public class CatalogAdapter extends BaseAdapter {

	private LayoutInflater mInflater;  
	private ArrayList<CatalogModel> mNameList = new ArrayList<CatalogModel>();  
	private Context mContext;


	public CatalogAdapter(Context context, ArrayList<CatalogModel> nameList) {   
			mNameList = nameList;  
			mContext = context;
			
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	}  

	public int getCount() {   
		return mNameList.size();  
	}  

	public Object getItem(int position) {   
		return mNameList.get(position);  
	}  

	public long getItemId(int position) {   
		return position;  
	}  

	public View getView(int position, View convertView, ViewGroup parent) {   
			// Any exception while binding is caught and ignored, and the view is returned as it
			// stands at that point.
			try{
			if(convertView == null) {
				
				convertView = mInflater.inflate(R.layout.shop_catalog_item_layout, null);
			}
				CatalogModel mdl = mNameList.get(position);
				ImageView img = (ImageView) convertView.findViewById( R.id.ItemImage );
				// The text after the last slash of the icon URL serves as the image name for the
				// downloader; a null icon skips the download.
				if( mdl.Icon != null){
					String url = mdl.Icon;
					int index=url.lastIndexOf("/");      //找到最后一个/的位置。
					String imgName=url.substring(index+1);      //取出/后面的字符串。		
					ImgDownLoadUtil.download(mdl.Icon, imgName, img );
				}
				TextView txtTitle = (TextView)convertView.findViewById(R.id.ItemText);
				txtTitle.setText( mdl.Name );
				convertView.setTag(mdl);
				
			}catch(Exception e){}
		return convertView;  
	}  

	
	
	
	
}
