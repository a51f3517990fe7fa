/*
 * Plays an illustrated text lesson: images in a sliding view, text split into timed clauses, and
 * an audio bar. loadRes gathers the column's resource files on a worker thread, resolving each one
 * from the release folder or, failing that, through PkgSearch in the column set's .sxi package. It
 * then posts text, sound path and image paths to _hdl_loadRes. The handler builds the slider, the
 * clause views and the player on the UI thread. During playback, the clause whose time range
 * contains the position is highlighted and can be scrolled into view. Tapping a clause seeks the
 * audio to that clause.
 */
package com.ixleto.cooke.shelf.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.view.sliding.AbSlidingPlayView;
import com.example.playplugin.sound.SoundPlayBar;
import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.base.PlugInBase;
import com.ixleto.cooke.shelf.db.ShelfDBUtil;
import com.ixleto.cooke.shelf.model.ResFileModel;
import com.ixleto.cooke.shelf.model.SplitClause;
import com.ixleto.cooke.util.FileOperate;
import com.ixleto.cooke.util.ImageUtil;
import com.ixleto.cooke.util.LogHelp;
import com.ixleto.cooke.util.TypeParse;
import com.ixleto.cooke.util.pkg.PkgSearch;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MediaTextActivity extends PlugInBase{
	
	SoundPlayBar _sndbar=null;
	/**
	 * _lstClause and _lstTxv are parallel lists: index i of one names the clause shown by index i
	 * of the other, and OnPlaying relies on this.
	 */
	ArrayList<SplitClause> _lstClause=new ArrayList<SplitClause>();
	Context _ctx=null;
	LinearLayout _layContainer=null;
	ArrayList<TextView> _lstTxv=new ArrayList<TextView>();
	/**
	 * Clause view currently drawn in red; OnPlaying resets it to black when the highlight moves.
	 */
	TextView _focTxv=null;
	AbSlidingPlayView _slidView=null;
	ScrollView _scrl=null;
	/**
	 * Bitmaps shown in the slider, kept so onDestroy can recycle them.
	 */
	ArrayList<Bitmap> _bmpList=new ArrayList<Bitmap>();
	boolean _bAutoScroll=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try
		{
			super.onCreate(savedInstanceState);
			
			mAbTitleBar.setTitleText("音画课文");
			
			setAbContentView(R.layout.shelf_mediatext_layout);
			
			_ctx=this;
			_sndbar=(SoundPlayBar)findViewById(R.id.shelf_mediatext_sndbar_1);
			_sndbar.SetPlayMode(3);
			_layContainer=(LinearLayout)findViewById(R.id.shelf_mediatext_lnlayout_content);

			_slidView=(AbSlidingPlayView)this.findViewById(R.id.shelf_mediatext_slid);
			_scrl=(ScrollView) this.findViewById(R.id.shelf_mediatext_scrl_content);
			
			// 初始化音频播放工具条外置控件
			View v=LayoutInflater.from(_ctx).inflate(R.layout.shelf_mediatext_playsetting, null);
			CheckBox chb=(CheckBox)v.findViewById(R.id.shelf_mediatext_chb_auto);
			chb.setChecked(_bAutoScroll);
			// Toggling the checkbox closes the sound bar's settings dialog and switches
			// auto-scrolling on or off for later progress callbacks.
			chb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					_sndbar.GetSettingDlg().cancel();
					_bAutoScroll=isChecked;
				}
			});
			
			_sndbar.AppendView(v);
			
			loadRes();
		}catch(Exception ex){
			LogHelp.writeLog(ex);
			showToast(ex.toString());
		}
	}	
	
	private void loadRes() throws Exception {

		Thread thd=new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg=new Message();
				try
				{
					ArrayList<String> lstPic=new ArrayList<String>();
					String strText="";
					String strSound="";
					
					ArrayList<ResFileModel> lstfiles=ShelfDBUtil.getColumnResFiles(_ctx,getCourseID(), getColumnID());
					if(lstfiles!=null && lstfiles.size()>0){

						// Names are lowercased once, so the extension checks below and the target
						// path both use the lowercase form.
						for(int i=0;i<lstfiles.size();i++)
						{
							String strFileName=lstfiles.get(i).FileName.toLowerCase();
							
							String strTmpFld=ContextData.getReleaseFld(getColumnID());
							String strSxi=ContextData.getDataFolder()+getColumnSetID()+".sxi";
							String strTargFile=strTmpFld+strFileName;
							
							String strFirstResID=getFirstResID();
							
							// A file missing from the release folder is looked up in the package;
							// an empty result means it was not found, and the file is skipped.
							if(!(new File(strTargFile)).exists()){
								strTargFile=PkgSearch.SearchFile(strSxi,ContextData.getDataFolder(),strFirstResID,strFileName,strTargFile);
							}
							
							if(strTargFile.isEmpty()){
								continue;
							}
							
							
							// Extensions are matched with contains. Every image is kept, but only
							// the last mp3 and the last txt in the list survive.
							if(strFileName.contains(".jpg") || strFileName.contains(".png")){
								lstPic.add(strTargFile);
							}
							else if(strFileName.contains(".mp3")){
								strSound=strTargFile;
							}
							else if(strFileName.contains(".txt")){
								strText=FileOperate.getFileContent(strTargFile,"UTF-8");
							}
						}
					}
					
					JSONObject jObj=new JSONObject();
					
					jObj.put("Text", strText);
					jObj.put("Sound", strSound);
					jObj.put("JPG", lstPic);
					
					msg.what=1;
					msg.obj=jObj;
				}catch(Exception ex){
					msg.what=2;
					msg.obj=ex.toString();
				}
				
				// Success and failure both post one message, so the handler always removes the
				// progress dialog.
				_hdl_loadRes.sendMessage(msg);
			}
		});
		thd.start();
		
		showProgressDialog();

	}
	
	private Handler _hdl_loadRes=new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			removeProgressDialog();
			try
			{
				// what 2 carries the exception text from the worker thread.
				if(msg.what==2){
					HandError(msg);
					return;
				}
				
				JSONObject jObj=(JSONObject)msg.obj;
				
				@SuppressWarnings("unchecked")
				ArrayList<String> lstPic=(ArrayList<String>) jObj.get("JPG");
				String strText=jObj.getString("Text");
				String strSound=jObj.getString("Sound");
				
				// The images, the clause views and the player are built in this order. The
				// player's progress listener needs _lstClause and _lstTxv, which loadText fills
				// first.
				loadImages(lstPic);
				loadText(strText);
				InitPlayer(strSound);
			}catch(Exception ex){
				LogHelp.writeLog(ex);
				showToast(ex.toString());
			}
		}
	};
	
	private void loadImages(ArrayList<String> lst){
		// With no images the slider is hidden, and _bmpList keeps its previous contents.
		if(lst==null || lst.size()==0){
			_slidView.setVisibility(View.GONE);
			return;
		}
		
		_bmpList=new ArrayList<Bitmap>();
		
		for(int i=0;i<lst.size();i++){
			String strPath=lst.get(i);

			ImageView image = new ImageView(_ctx);
			image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
			Bitmap bmp=ImageUtil.getBitmap(strPath);
			image.setImageBitmap(bmp);
			_bmpList.add(bmp);
			_slidView.addView(image);
		}

		_slidView.startPlay();
	}
	
	private void loadText(String strTxt) throws Exception {
		_lstClause=getClauseList(strTxt);
		_lstTxv=new ArrayList<TextView>();
		for(int i=0;i<_lstClause.size();i++){
			SplitClause mdl=_lstClause.get(i);
			String strClause=mdl.Text;
			
			LinearLayout lay=new LinearLayout(this);
			lay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			lay.setPadding(5, 5,5 ,5);
			// The clause is stored as the tag, so the click handler can read its start time
			// without index bookkeeping.
			lay.setTag(mdl);
			lay.setBackgroundResource(R.drawable.mediatext_bg);
			lay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SplitClause mdl=(SplitClause)v.getTag();
					
					if(mdl!=null){
						int iPrm=10;
						// Seeks to the clause's start time plus iPrm milliseconds.
						_sndbar.SeekTo(mdl.StartMSec+iPrm);
					}
				}
			});
			
			TextView txv=new TextView(_ctx);
			txv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			txv.setText(strClause);
			txv.setLineSpacing(8, 1);
			txv.setPadding(5, 0, 5, 0);
			
			// A title clause is drawn centred at 20sp with extra vertical padding; body clauses
			// are left-aligned at 16sp.
			if(mdl.IsTitle==1){
				txv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
				txv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				txv.setPadding(0, 10, 0, 10);
			}
			else{
				txv.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				txv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			}
			
			lay.addView(txv);
			_lstTxv.add(txv);
			
			_layContainer.addView(lay);
		}
	}
	
	/**
	 * Splits text on markers of the form ☆start-length§. Start is in seconds with an optional
	 * fraction, and length is in milliseconds. Any text before the first marker becomes a clause
	 * flagged as the title. Each marker's clause runs from just after the ☆ to the next ☆ or to
	 * the end of the text. A text with no marker yields an empty list.
	 */
	private ArrayList<SplitClause> getClauseList(String strTxt) throws Exception {
		ArrayList<SplitClause> lst=new ArrayList<SplitClause>();
		
		Pattern pattern = Pattern.compile("☆[0-9]+(\\.[0-9]+){0,1}\\-[0-9]+§");
		Matcher matcher = pattern.matcher(strTxt);
		String strTmp="";
		SplitClause mdl=null;
		
		int iCount=0;
		
		while(matcher.find()){
			//第一个找到节点的位置大于0，意味着第一行是标题
			if(iCount==0 && matcher.start()>0){
				strTmp=strTxt.substring(0,matcher.start());
				
				strTmp=strTmp.replace("<br>", "        --");
				strTmp=stripTags(strTmp);
				mdl=getClause(strTmp);
				mdl.IsTitle=1;
				mdl.Seq=iCount;
				lst.add(mdl);
				iCount++;
			}
			
			// The next ☆ is searched for only after the current match, so a clause ends at the
			// next marker.
			int iIdx=strTxt.indexOf("☆",matcher.end());
			if(iIdx==-1){
				strTmp=strTxt.substring(matcher.start()+1);
			}else{
				strTmp=strTxt.substring(matcher.start()+1, iIdx);
			}
			
			strTmp=stripTags(strTmp);
			mdl=getClause(strTmp);
			mdl.IsTitle=0;
			mdl.Seq=iCount;
			lst.add(mdl);
			iCount++;
		}
		
		return lst;
	}
	
	private String stripTags(String strTxt){
		// Only these exact tag spellings are removed; any other markup stays in the text.
		return strTxt.replace("<b>", "").replace("</b>", "")
						.replace("<br>","").replace("<center>", "")
						.replace("</center>", "").replace("<font color ='red'>","")
						.replace("</font>","");
	}
	
	/**
	 * Parses "start-length§text". For "2.5-3000§World": start 2.5*1000 = 2500 ms, end 2500+3000 =
	 * 5500 ms, text "World". A header that does not split into exactly two parts on "-" throws a
	 * format exception.
	 */
	private SplitClause getClause(String strTmp) throws Exception{
		int iIdx=strTmp.indexOf("§");
		String strClause=strTmp.substring(iIdx+1);
		
		String[] ary1=strTmp.substring(0, iIdx).split("-");
		
		if(ary1==null || ary1.length!=2){
			throw new Exception("内容格式不合法");
		}
		
		int iStart=(int) (TypeParse.GetDouble(ary1[0], 0)*1000);
		int iEnd=iStart+TypeParse.GetInt(ary1[1], 0);
		
		SplitClause mdl=new SplitClause();
		mdl.StartMSec=iStart;
		mdl.EndMSec=iEnd;
		mdl.Text=strClause;
		
		return mdl;
	}
	
	private void InitPlayer(String strSnd){
		
		_sndbar.SetOnMediaPlaying(new SoundPlayBar.IMediaProgress(){

			@Override
			public void OnPlaying(int iDuration,int iCurrent) {
				TextView txvTarg=null;
				// The first clause with Start <= position < End wins. At 3000 ms, the clause
				// spanning 2500–5500 is chosen. When no clause contains the position, the
				// highlight stays where it was.
				for(int i=0;i<_lstClause.size();i++){
					SplitClause mdl=_lstClause.get(i);
					if(mdl.StartMSec<=iCurrent && mdl.EndMSec>iCurrent){
						txvTarg=_lstTxv.get(i);
						break;
					}
				}
				
				if(txvTarg!=null){
					if(_focTxv!=null){
						// The same clause as last time returns early, so each clause is recoloured
						// and scrolled to only once while it plays.
						if(_focTxv.equals(txvTarg)){
							return;
						}
						_focTxv.setTextColor(Color.parseColor("#000000"));
					}

					_focTxv=txvTarg;
					_focTxv.setTextColor(Color.parseColor("#ff0000"));
					
					if(_bAutoScroll){
						View vParent=(View)_focTxv.getParent();
						// Scrolls to the clause's layout row rather than the TextView itself,
						// leaving 150 pixels above it.
						_scrl.scrollTo(0, vParent.getTop()-150);
					}
				}
			}
		});

		// The progress listener is registered before the sound loads, so no early progress
		// callback is missed.
		_sndbar.load(strSnd);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		_sndbar.onResume();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		_sndbar.onDestroy();
		_slidView.stopPlay();
		
		// Each bitmap built by loadImages is recycled here after the slider stops playing.
		for(int i=0;i<_bmpList.size();i++){
			_bmpList.get(i).recycle();
		}
		
		System.gc();
	}
}
