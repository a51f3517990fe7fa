/*
 * Pages through a list of word cards in a ViewPager. Each page shows the word's two text pairs,
 * its phonetic spelling, a position counter, its audio and picture, and a button that toggles the
 * word in or out of a difficult-word set. Audio and picture files are extracted from the column
 * set's .sxi package into the column's release folder the first time a page needs them, and are
 * read from there afterwards. Button clicks go to WordDBUtil, which reports back through per-page
 * Handlers that relabel the button, while the model's ZT field records membership locally. Pager
 * state is neither saved nor restored, and POSITION_NONE makes the pager rebuild every page on
 * notifyDataSetChanged.
 */
package com.ixleto.cooke.shelf.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.playplugin.sound.Speaker;
import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.shelf.db.WordDBUtil;
import com.ixleto.cooke.shelf.model.WordModel;
import com.ixleto.cooke.util.LogHelp;
import com.ixleto.cooke.util.pkg.PkgSearch;

import java.io.File;
import java.util.ArrayList;

public class WordAdapter extends PagerAdapter{

	private Context context;	
    private LayoutInflater inflater; 
    private ArrayList<WordModel> list; 
    /**
     * Database name, handed unchanged to WordDBUtil on each toggle.
     */
    private String strDB;
    
    private String _strColumnSetID="";
    
    private String _strColumnID="";
    
    ViewPager _viewPager = null;
    
    
    public WordAdapter(Context context, ArrayList<WordModel> list,String _strDB,
    		String strColumnSetID,String strColumnID,ViewPager viewPager) {    	
    	this.context = context;    	
        this.list = list;
        this.strDB=_strDB;
        _strColumnSetID=strColumnSetID;
        _strColumnID=strColumnID;
        _viewPager = viewPager;
    }
    
	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}


	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		 inflater = LayoutInflater.from(context); 
	     View view = inflater.inflate(R.layout.shelf_word_layout, container,false);
	     final WordModel mdl = list.get(position); 
	     TextView word_jd=(TextView)view.findViewById(R.id.word_jd);
	     TextView word_a = (TextView) view.findViewById(R.id.word_a);
	     TextView word_aa = (TextView) view.findViewById(R.id.word_aa);
	     TextView word_b = (TextView) view.findViewById(R.id.word_b);	    	 
	     TextView word_bb = (TextView) view.findViewById(R.id.word_bb);
	     TextView word_yb=(TextView)view.findViewById(R.id.word_yb);
	     Speaker word_voice = (Speaker) view.findViewById(R.id.shelf_word_speaker1);
	     ImageView word_pic = (ImageView) view.findViewById(R.id.word_pic);
	     final Button difficult_word=(Button)view.findViewById(R.id.difficult_word);
	     
	     // One-based counter: position 2 in a list of 10 shows "3/10".
	     int index = position+1;
	     word_a.setText(mdl.A);
	     word_aa.setText(mdl.AA);
	     word_b.setText(mdl.B);
	     word_bb.setText(mdl.BB);
	     
	     // The phonetic font is loaded from assets again each time a page is created.
	     Typeface mFace=Typeface.createFromAsset(context.getAssets(),"font/phonetic.ttf");
	     word_yb.setTypeface(mFace);
	     word_yb.setText("/"+mdl.Yb+"/");    
	     word_jd.setText(index+"/"+list.size());
	     
	     // Handles the reply to a remove request: what 2 logs msg.obj as text, what 1 resets the
	     // button to the add label, and other codes do nothing. It is bound to the thread calling
	     // instantiateItem, normally the UI thread, so its callbacks may touch the button.
	     final Handler _hdl_http_DeleteWord=new Handler(){
	 				
	 			@Override
	 			public void handleMessage(Message msg) {
	 				super.handleMessage(msg);
	 				
	 				if(msg.what==2){
	 					
	 					LogHelp.writeLog(msg.obj.toString());
	 					
	 				}
	 				else if(msg.what==1){
	 					difficult_word.setText("加入难词库");
	 				}
	 			}
	 		};
	 		
	     // Handles the reply to an add request with the same codes; on success the button switches
	     // to a remove label.
	     final Handler _hdl_http_AddWord=new Handler(){
	 				
	 			@Override
	 			public void handleMessage(Message msg) {
	 				super.handleMessage(msg);
	 				
	 				if(msg.what==2){
	 					
	 					LogHelp.writeLog(msg.obj.toString());
	 					
	 				}
	 				else if(msg.what==1){
	 					difficult_word.setText("移除难词库");
	 				}
	 			}
	 		};
			
			   try{
				   String strFileName = mdl.VoiceFile;
				   // The extraction target is this column's release folder, and the package path
				   // is the data folder plus the column set ID plus ".sxi".
				   String strTmpFld=ContextData.getReleaseFld(_strColumnID);
				   String strSxi=ContextData.getDataFolder()+_strColumnSetID+".sxi";
				   String strTargFile = strTmpFld+strFileName;
				   
				   // Only a missing file triggers a search in the package's Audio section, so
				   // later visits reuse the extracted copy. Any exception is logged and leaves the
				   // speaker without audio.
				   if(!(new File(strTargFile)).exists()){
				   
					   PkgSearch.SearchFile(strSxi, ContextData.getDataFolder(), "Audio", strFileName , strTargFile);
				   }
			   
				   word_voice.load(strTargFile);
			   }
			   catch(Exception ex){					   
				   LogHelp.writeLog(ex);
			   }
	     
		   try{
			   String strFileName = mdl.PicFile;
			   String strTmpFld=ContextData.getReleaseFld(_strColumnID);
			   String strSxi=ContextData.getDataFolder()+_strColumnSetID+".sxi";
			   String strTargFile = strTmpFld+strFileName;
			   
			   // Same lookup in the Pic section. The picture is decoded only if the file exists
			   // after the search; otherwise the ImageView keeps what the layout gives it.
			   if(!(new File(strTargFile)).exists()){
			   
				   PkgSearch.SearchFile(strSxi, ContextData.getDataFolder(), "Pic", strFileName , strTargFile);
			   }
			   
			   File picFile = new File(strTargFile);
			   if (picFile.exists()) {
					Bitmap bm = BitmapFactory.decodeFile(strTargFile);
					word_pic.setImageBitmap(bm);
			   }
		   }
		   catch(Exception ex){					   
			   LogHelp.writeLog(ex);
		   }
			
			// ZT of 0 means the word is not in the difficult set, and any other value means it is.
			if(mdl.ZT==0){
				difficult_word.setText("加入难词库");
			}
			else{
				difficult_word.setText("移出难词库");
			}
			
			difficult_word.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The choice reads the current label: only the exact add text sends an add,
					// and any other label sends a delete. ZT changes as soon as the request is
					// issued, before a handler replies, so it reflects the request and not its
					// outcome.
					String buttontext=difficult_word.getText().toString();
					if(buttontext.equals("加入难词库")){
						WordDBUtil.AddWord(context,strDB, mdl.ID,_strColumnSetID,_strColumnID, _hdl_http_AddWord);
						mdl.ZT=mdl.ID;
						
					}else{
						WordDBUtil.DeleteWord(context,strDB, mdl.ID, _hdl_http_DeleteWord);
						mdl.ZT=0;
						
					}
				}
			});
	   
	     container.addView(view);
	     // The page view is tagged with the word ID.
	     view.setTag(mdl.ID);
	        
	     return view;
	}


	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}

	@Override
	public Parcelable saveState() {
		return null;
	}
	
	/**
	 * Copies the new items, in order, into the adapter's existing list object, so anyone holding
	 * that list sees the change. It does not notify the pager itself.
	 */
	public void resetData(ArrayList<WordModel> _lst){
		
		list.clear();
		for(int i=0;i<_lst.size();i++){
			list.add(_lst.get(i));
		}
		
	}
	
	/**
	 * As with ArrayList.get, an index outside the list throws IndexOutOfBoundsException.
	 */
	public WordModel GetItem(int iIdx){
		
		return list.get(iIdx); 
	}
	
	@Override
	public void startUpdate(View container) {
		
	}
	
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
