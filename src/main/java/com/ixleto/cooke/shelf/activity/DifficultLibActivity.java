/*
 * Lists the course's saved difficult words and plays their audio through a `SoundPlayBar`.
 * `onCreate` loads the words from the course database asynchronously; a non-empty result creates
 * the adapter and calls `InitPlayer`, which gives the bar one audio path per row. The bar's
 * settings view gets an auto-scroll check box and an interval field. The title-bar icon, the
 * options menu and the context menu all act on the adapter's ticked word IDs, and deleting removes
 * the words from the database, the list and the player.
 */
package com.ixleto.cooke.shelf.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.playplugin.sound.SoundPlayBar;
import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.base.PlugInBase;
import com.ixleto.cooke.shelf.adapter.DiffWordItemAdapter;
import com.ixleto.cooke.shelf.db.DifficultLibDBUtil;
import com.ixleto.cooke.shelf.model.WordModel;
import com.ixleto.cooke.util.LogHelp;
import com.ixleto.cooke.util.TypeParse;
import com.ixleto.cooke.util.pkg.PkgSearch;

import java.io.File;
import java.util.ArrayList;

public class DifficultLibActivity extends PlugInBase {

	Context _ctx = null;
	DiffWordItemAdapter _adpt = null;
	ListView _lst = null;
	
	SoundPlayBar _sndbar = null;
	/**
	 * Text views of the row currently shown in red; null until the first track change.
	 */
	ArrayList<TextView> _focTxtViews = null;
	/**
	 * When true, the list scrolls to the word being played; toggled by the check box in the
	 * settings view.
	 */
	boolean _bAutoScroll = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.shelf_diffcultlib_layout);
		mAbTitleBar.setTitleText("难词库");
		ImageView imgv = (ImageView) mInflater.inflate(R.layout.shelf_diffcultlib_del_layout, null);
		mAbTitleBar.addRightView(imgv);
		imgv.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				delete();
			}});
		_ctx = this;
		_lst = (ListView)findViewById(R.id.shelf_wordlist_lst_word);
		_lst.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row position is used as the track index; this works because `InitPlayer` loads
				// exactly one path per word, in list order.
				_sndbar.Play(position);
			}});
		
		String strDB = ContextData.GetBookDB(getCourseID());
		// The adapter and player are set up only inside this callback, and only when the list is
		// non-empty.
		DifficultLibDBUtil.getDiffWordList(_ctx, strDB, new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 2){
					HandError(msg);
				}else{
					@SuppressWarnings("unchecked")
					ArrayList<WordModel> lst = (ArrayList<WordModel>) msg.obj;
					// A null or empty list ends in `toInitFailed` with a message, and no adapter
					// is created.
					if (lst == null || lst.size() == 0){
						toInitFailed("还没有收藏的单词！");
					}else{
						_adpt = new DiffWordItemAdapter(_ctx, lst);
						_lst.setAdapter(_adpt);
						InitPlayer();
					}
				}
			}});
		
		// A long press shows the same three items as the options menu.
		registerForContextMenu(_lst);
		_sndbar = (SoundPlayBar)findViewById(R.id.shelf_wordlist_sndbar_1);
		_sndbar.SetPlayMode(0);
		//追加布局
		View view = LayoutInflater.from(_ctx).inflate(R.layout.shelf_word_playsetting, null);
		CheckBox chb = (CheckBox)view.findViewById(R.id.shelf_word_chb_auto);
		chb.setChecked(_bAutoScroll);
		chb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// Changing the box closes the bar's settings dialog before storing the new value.
				_sndbar.GetSettingDlg().cancel();
				_bAutoScroll = isChecked;
			}});
		
		EditText edtext_sec = (EditText)view.findViewById(R.id.shelf_word_edtxt_sec);
		int iIntvSec = _sndbar.GetInterval();
		edtext_sec.setText(Integer.toString(iIntvSec));
		edtext_sec.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try{
					// Each edit pushes the parsed interval to the bar at once; exceptions are
					// ignored, so the field keeps whatever was typed.
					int iIntv = TypeParse.GetInt(s.toString(), 0);
					_sndbar.SetInterval(iIntv);
				}catch(Exception e){}
				
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
			
		});
		
		
		_sndbar.AppendView(view);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// IDs 1 to 3 are handled the same way in `onOptionsItemSelected` and
		// `onContextItemSelected`.
		menu.add(Menu.NONE, 1, 1, "全选");
		menu.add(Menu.NONE, 2, 2, "反选");
		menu.add(Menu.NONE, 3, 3, "删除已选");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 1, 1, "全选");
		menu.add(Menu.NONE, 2, 2, "反选");
		menu.add(Menu.NONE, 3, 3, "删除已选");
		return super.onCreateOptionsMenu(menu);
	}
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case 1:
			selectAll(true);
			break;
		case 2:
			// Item 2 calls `selectAll(false)`, which removes every tick.
			selectAll(false);
			break;
		case 3:
			delete();
			break;
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		switch(item.getItemId()){
		case 1:
			selectAll(true);
			break;
		case 2:
			selectAll(false);
			break;
		case 3:
			delete();
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * 全选反选
	 * @param bIsAll 全选
	 */
	private void selectAll(boolean bIsAll){
		// Every word's tick is kept by the adapter. getChildAt counts from the first visible row, so
		// indexes past the visible rows return null, and only on-screen check boxes are redrawn.
		int iCount = _lst.getCount();
		for(int i = 0; i<iCount;i++){
			// Ticks are keyed by word ID, not by position, so they still match the right words
			// after rows are removed.
			long lID = ((WordModel)_adpt.getItem(i)).ID;
			if (bIsAll) _adpt._checked.add(lID); else _adpt._checked.remove(lID);
			View view = _lst.getChildAt(i);
			// Rows scrolled off screen have no child view
			if (view == null){
				continue;
			}
			DiffWordItemAdapter.Holder holder = (DiffWordItemAdapter.Holder)view.getTag();
			holder.Chb.setChecked(bIsAll);
		}
	}

	/**
	 * 删除
	 */
	private void delete(){
		// Selected IDs are read from the adapter's ticks, on screen or not.
		ArrayList<Long> lstWord = getSelectedID();
		// With nothing ticked, a toast is shown and the database is not touched.
		if (lstWord == null || lstWord.size() == 0){
			showToastInThread("请先选择要删除的单词！");
			return;
		}
		
		String strDB = ContextData.GetBookDB(getCourseID());
		// The progress dialog is shown after the call starts, and the handler dismisses it on both
		// success and error.
		DifficultLibDBUtil.removeDiffWord(_ctx, strDB, lstWord, new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				removeProgressDialog();
				if (msg.what == 2){
					HandError(msg);
					
				}else{
					// Example: words [A,B,C] with B ticked. At i=1, B is removed and the list
					// becomes [A,C]; i-- makes the next pass check C at index 1 instead of
					// skipping it.
					ArrayList<WordModel> words = _adpt.getWordList();
					ArrayList<String> lstMp3 = new ArrayList<String>();
					for (int i = 0; i < words.size(); i++){
						WordModel mdl = words.get(i);
						if (lstWord.contains(mdl.ID)){
							words.remove(mdl);
							
							// The removed words' voice file names are collected so the bar can
							// drop the same entries.
							lstMp3.add(mdl.VoiceFile);
							i--;
						}
					}
					_adpt.notifyDataSetChanged();
					_sndbar.Remove(lstMp3);
				}
			}});

		showProgressDialog();
	}
	
	
	/**
	 * 获取选中的项
	 */
	private ArrayList<Long> getSelectedID(){
		// Scans in list order, so IDs come out in display order, each at most once.
		ArrayList<Long> lstID = new ArrayList<Long>();
		
		int iCount = _lst.getCount();
		for(int i = 0; i<iCount;i++){
			WordModel mdl = (WordModel)_adpt.getItem(i);
			if (_adpt._checked.contains(mdl.ID)){
				lstID.add(Long.valueOf(mdl.ID));
			}
		}
		
		
		return lstID;
	}
	
	private void InitPlayer(){
		_sndbar.SetOnMusicChanged(new SoundPlayBar.IMusicChanged(){

			@Override
			public void OnChanged(int iIdx) {
				// An index past the last row is ignored. getChildAt also returns null for rows not
				// on screen (the scroll lays the list out later).
				if (_lst.getCount()-1 >= iIdx){
					// Scrolling happens only with auto-scroll on; the highlight below is still
					// attempted either way.
					if (_bAutoScroll){
						_lst.setSelection(iIdx);
					}
					View view = _lst.getChildAt(iIdx - _lst.getFirstVisiblePosition());
					if (view != null){
						DiffWordItemAdapter.Holder holder = (DiffWordItemAdapter.Holder)view.getTag();
						if (holder != null){
							ArrayList<TextView> textViews = holder.TextViews;
							
							
							// If the same row's text views are already highlighted, nothing is
							// recoloured; otherwise the previous row goes back to black and the
							// new one turns red.
							if (_focTxtViews == null || !_focTxtViews.equals(textViews)){
								if (_focTxtViews != null){
									for(int i = 0; i<_focTxtViews.size(); i++){
										_focTxtViews.get(i).setTextColor(Color.BLACK);
									}
								}
								
								_focTxtViews = textViews;
								for(int i = 0; i<_focTxtViews.size(); i++){
									_focTxtViews.get(i).setTextColor(Color.RED);
								}
							}
							

						}
					}
				}
				
			}});
		
		ArrayList<WordModel> words = _adpt.getWordList();
		ArrayList<String> lst = new ArrayList<String>();
		
		// One entry per word in list order, so bar index i is row i; an exception leaves "" in
		// that slot and keeps the rest aligned.
		for(int i = 0; i<words.size() ; i++){
			WordModel word = words.get(i);
			String strMp3 = "";
			try{
				String strFileName = word.VoiceFile;
				String strTmpFld = ContextData.getReleaseFld(word.ColumnID);
				String strSxi = ContextData.getDataFolder() + word.ColumnSetID + ".sxi";
				String strTargFile = strTmpFld + strFileName;
				// When the file is not already in the column's release folder, the column set's
				// .sxi file is searched under "Audio" for that name, with the target path given.
				if (!new File(strTargFile).exists()){
					PkgSearch.SearchFile(strSxi, ContextData.getDataFolder(), "Audio", strFileName, strTargFile);
				}
				// The path is used even if the search did not produce the file.
				strMp3 = strTargFile;
			}catch(Exception e){
				LogHelp.writeLog(e);
			}

			lst.add(strMp3);
		}
		
		_sndbar.load(lst);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Lifecycle events are forwarded so the sound bar can resume and release its own playback.
		_sndbar.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		_sndbar.onDestroy();
	}
	
	
}
