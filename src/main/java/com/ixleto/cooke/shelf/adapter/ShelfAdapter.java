/*
 * Backs a list or grid of course entries, where each row shows a cover bitmap, a name and three
 * badges chosen from the model's Status, CType and GetWay fields. The adapter keeps the caller's
 * list by reference, so AppendBook and removeItem change that same list. removeItem also calls
 * notifyDataSetChanged, while AppendBook leaves that to the caller. Lookup by course ID and
 * removal share one linear scan.
 */
package com.ixleto.cooke.shelf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleto.cooke.R;
import com.ixleto.cooke.shelf.model.CourseModel;
import com.ixleto.cooke.util.EnmCType;
import com.ixleto.cooke.util.EnmPkgStatus;

import java.util.ArrayList;

public class ShelfAdapter extends BaseAdapter{

	Context context=null;
	ArrayList<CourseModel> lstBook=new ArrayList<CourseModel>();
	
	public ShelfAdapter(Context ctx,
			ArrayList<CourseModel> lstIn){
		
		context=ctx;
		lstBook=lstIn;
	}
	
	public void AppendBook(ArrayList<CourseModel> lstCourse){
		
		// Inserts at size()-1, so the new courses go ahead of the last existing entry: with three
		// entries they start at index 2, and the old third entry ends up last.
		lstBook.addAll(lstBook.size()-1,lstCourse);
	}
	
	@Override
	public int getCount() {
		return lstBook.size();
	}

	@Override
	public Object getItem(int position) {
		
		CourseModel mdl=null;
		// Positions past the end return null instead of throwing.
		if(lstBook!=null && position<=lstBook.size()-1){
			mdl=lstBook.get(position);
		}
		
		return mdl;
	}

	public Object getItem(String strID){
		
		CourseModel mdl=null;
		if(lstBook!=null){
			
			for(int i=0;i<lstBook.size();i++){
				
				CourseModel tmp=lstBook.get(i);
				// The ID match ignores case and the first match wins; with no match the result
				// stays null.
				if(tmp.CourseID.equalsIgnoreCase(strID)){
					mdl=tmp;
					break;
				}
			}
		}
		
		return mdl;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		try{
			
				LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.shelf_bookadapter_layout, null);
			
			CourseModel mdl=lstBook.get(position);
			ImageView img=(ImageView)convertView.findViewById(R.id.shelf_bookadpt_img_cover);
			img.setImageBitmap(mdl.BmpCover);
			
			ImageView newimg=(ImageView)convertView.findViewById(R.id.shelf_bookadpt_img_new);
			if(mdl.Status==EnmPkgStatus.NeedUpgrade){
				newimg.setVisibility(View.VISIBLE);
			}
			else{
				newimg.setVisibility(View.GONE);
			}
			
			TextView txt=(TextView)convertView.findViewById(R.id.shelf_bookadpt_lbl_name);
			txt.setText(mdl.Name);
			
			ImageView havegetimg=(ImageView)convertView.findViewById(R.id.shelf_bookadpt_haveget_img);
			ImageView jhimg=(ImageView)convertView.findViewById(R.id.shelf_bookadpt_jh_img);
			
			if(mdl.CType==EnmCType.Interacting){
				jhimg.setVisibility(View.VISIBLE);
			}
			else{
				jhimg.setVisibility(View.GONE);
			}
			
			// GetWay values 1 and 2 both show the acquired badge, and any other value hides it.
			if(mdl.GetWay==1 || mdl.GetWay==2){
				havegetimg.setVisibility(View.VISIBLE);
			}
			else{
				havegetimg.setVisibility(View.GONE);
			}
			
			// The row view carries its CourseModel as its tag, for code that handles a clicked
			// row.
			convertView.setTag(mdl);
			
			
		}catch(Exception ex){
			
		}
		
		return convertView;
	}
	
	public void removeItem(String strCourseID){
		
		// Goes through the ID lookup, so only the first case-insensitive match is removed, and
		// nothing is refreshed when no course matches.
		CourseModel mdl=(CourseModel)this.getItem(strCourseID);
		if(mdl!=null){
			lstBook.remove(mdl);
			this.notifyDataSetChanged();
		}
		
	}
	
}
