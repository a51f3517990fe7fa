/*
 * Shows the current column's words in a list and plays their audio in order through a
 * SoundPlayBar, highlighting the row that is playing. onCreate starts an asynchronous word load
 * and builds a settings view with an auto-scroll checkbox and an interval field, which it attaches
 * to the sound bar. When the handler receives the words, it creates the adapter and then calls
 * InitPlayer. InitPlayer needs that adapter, because it builds the playlist from the adapter's
 * words in row order, so playlist index i is list row i.
 */
package com.ixleto.cooke.shelf.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.playplugin.sound.SoundPlayBar;
import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.base.PlugInBase;
import com.ixleto.cooke.shelf.adapter.WordItemAdapter;
import com.ixleto.cooke.shelf.db.WordDBUtil;
import com.ixleto.cooke.shelf.model.WordModel;
import com.ixleto.cooke.util.LogHelp;
import com.ixleto.cooke.util.TypeParse;
import com.ixleto.cooke.util.pkg.PkgSearch;

import java.io.File;
import java.util.ArrayList;

public class WordListActivity extends PlugInBase
{
	Context _ctx=null;
	WordItemAdapter _adpt=null;
	ListView _lst=null;
	SoundPlayBar _sndbar=null;
		
	/**
	 * Text views of the row currently shown in red, or null before the first highlight; they are
	 * kept so that they can be set back to black when another row starts playing.
	 */
	ArrayList<TextView> _focTxtViews=null;
	boolean _bAutoScroll=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		_ctx=this;
		
		//设置布局
		setAbContentView(R.layout.shelf_wordlist_layout);
		
		//设置标题
		mAbTitleBar.setTitleText("单词列表");
		
		_lst=(ListView)findViewById(R.id.shelf_wordlist_lst_word);
		// Row position is used directly as the playlist index; this holds because InitPlayer adds
		// exactly one path per word, in adapter order.
		_lst.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				//播放该单词
				_sndbar.Play(position);
			}
		});
		
		String strDB=ContextData.GetBookDB(getCourseID());
		WordDBUtil.getWordList(_ctx, strDB,getColumnID(), new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				// A message with what == 2 is an error; any other value is treated as carrying the
				// word list in obj.
				if(msg.what==2){//错误处理
					HandError(msg);
				}else{
					ArrayList<WordModel> lst=(ArrayList<WordModel>)msg.obj;
					
					// An empty or null result ends the screen's setup with a failure message, and
					// no player is loaded.
					if(lst==null || lst.size()==0){
						toInitFailed("对不起,没发现单词！");
						return;
					}
					
					//列表适配器
					_adpt=new WordItemAdapter(_ctx,lst);
					_lst.setAdapter(_adpt);
					
					//播放器初始化
					InitPlayer();
				}				
			}
		});
		
		registerForContextMenu(_lst); 
		
		_sndbar=(SoundPlayBar)findViewById(R.id.shelf_wordlist_sndbar_1);  
		_sndbar.SetPlayMode(0);//设置播放模式
		
		View view=LayoutInflater.from(_ctx).inflate(R.layout.shelf_word_playsetting, null);
		CheckBox chb=(CheckBox)view.findViewById(R.id.shelf_word_chb_auto);
		chb.setChecked(_bAutoScroll);
		chb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
			{
				// The settings dialog is closed as soon as the box is toggled; the new flag only
				// affects later track changes.
				_sndbar.GetSettingDlg().cancel();
				
				_bAutoScroll=isChecked;
			}
		});
		
		EditText edtxtSec=(EditText)view.findViewById(R.id.shelf_word_edtxt_sec);
		int iIntvSec=_sndbar.GetInterval();
		edtxtSec.setText(Integer.toString(iIntvSec));
		edtxtSec.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Each edit is parsed with TypeParse.GetInt (0 passed as its second argument) and
				// applied at once; any exception is swallowed, so the sound bar keeps its previous
				// interval.
				try {
					int iIntv=TypeParse.GetInt(s.toString(), 0);
					
					_sndbar.SetInterval(iIntv);
				} catch (Exception e) {}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {}			
		});
		_sndbar.AppendView(view);		
	}
	
	private void InitPlayer(){
		//监听滚动音乐时相应高亮列表项
		_sndbar.SetOnMusicChanged(new SoundPlayBar.IMusicChanged(){
			@Override
			public void OnChanged(int iIdx) {
				// Indices past the last row are ignored, e.g. with 10 rows, index 9 is handled and
				// index 10 is not.
				if(_lst.getCount()-1>=iIdx){				
					//若属性选中，则用代码滚动列表
					if(_bAutoScroll){
						 _lst.setSelection(iIdx); //滚动列表
					}
					//高亮正在播放的列表项
					View view= _lst.getChildAt(iIdx-_lst.getFirstVisiblePosition());		
					// getChildAt returns null for rows that are not currently laid out (the scroll
					// above lays the list out later), and then nothing is highlighted.
					if(view!=null){
						
						WordItemAdapter.Holder holder=(WordItemAdapter.Holder)view.getTag();
						if(holder!=null){
							
							ArrayList<TextView> textViews=holder.TextViews;
								
							//将旧的取消高亮
							boolean bFlag=true;
							// ArrayList.equals compares element by element, so the same row's
							// views are not recoloured again.
							if(_focTxtViews!=null &&_focTxtViews.equals(textViews)){bFlag=false;}
							  
							if(bFlag){
								if(_focTxtViews!=null){
									for(int i=0;i<_focTxtViews.size();i++){
										_focTxtViews.get(i).setTextColor(Color.BLACK);
									}
								}
	
								_focTxtViews=textViews;
								
								for(int i=0;i<_focTxtViews.size();i++){
									_focTxtViews.get(i).setTextColor(Color.RED);
								}
							}
						}
					}
				}
			}			
		});
		
		ArrayList<WordModel> words=_adpt.getWordList();
		ArrayList<String> lst=new ArrayList<String>();
		for(int i=0;i<words.size();i++){
			WordModel word=words.get(i);
			
			// If lookup or extraction throws, an empty path is still added so that later words
			// keep their indices.
			String strMp3="";
			try{
				String strFileName=word.VoiceFile;
				String strTmpFld=ContextData.getReleaseFld(getColumnID());
				
				String strSxi=ContextData.getDataFolder()+getColumnSetID()+".sxi";
				String strTargFile=strTmpFld+strFileName;
				// Audio is cached in the column's release folder; a missing file is searched for
				// in the column set's .sxi package under "Audio" and written to the same target
				// path.
				if(!(new File(strTargFile)).exists()){//文件不存在时在包中搜索
					PkgSearch.SearchFile(strSxi, ContextData.getDataFolder(), "Audio", strFileName,strTargFile);
				}
				strMp3=strTargFile;
			}catch(Exception e){LogHelp.writeLog(e);}
			lst.add(strMp3);						
		}
		
		_sndbar.load(lst);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		_sndbar.onResume();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// The sound bar is destroyed together with the activity so that playback does not outlive
		// the screen.
		_sndbar.onDestroy();
		
		System.gc();
	}
}
