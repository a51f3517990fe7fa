/*
 * Provides a playback bar view that drives a separate MusicPlayService entirely through
 * broadcasts. It inflates the seekbar layout, starts the service, and registers an inner receiver
 * for music-changed, progress and play-state actions. The playlist, current index, play mode and
 * playing flag live in static MusicApplication state, which the load and Play methods fill before
 * they broadcast load or position requests. The receiver turns service broadcasts into time
 * labels, a percentage seek position and the button image, and forwards them to optional
 * callbacks. Hosts must call onDestroy to unregister the receiver, and onResume resyncs the button
 * image.
 */
package com.example.playplugin.sound;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.playplugin.R;

import java.util.ArrayList;
import java.util.List;

public class SoundPlayBar extends LinearLayout {
	Context _ctx = null;
	private TextView tvcurrentTime;
	private TextView tvDuration;
	private SeekBar sbProgress;
	private View _viewCustom = null;
	private ImageButton btnPlayOrPause;
	/**
	 * Optional listener that gets the duration and position on each progress broadcast; when it is
	 * null, no callback is made.
	 */
	IMediaProgress _mediaProgress = null;
	/**
	 * Optional listener that is told the current index each time the service reports a music
	 * change.
	 */
	IMusicChanged _MusicChanged = null;
	/**
	 * Settings dialog, built on the first settings click and reused after that; it is null until
	 * then.
	 */
	Dialog _dialog = null;
	private boolean isFirstStart = true;
	public interface IMediaProgress {
		void OnPlaying(int iTotalProgress, int iCurProgress);
	}
	public interface IMusicChanged {
		void OnChanged(int iPlayIdx);
	}
	/**
	 * Returns true exactly when MusicApplication holds a current music.
	 */
	public boolean SettedSound() {
		boolean bReturn = false;
		if ( MusicApplication.getCurrentMusic() != null ) {
			bReturn = true;
		}
		return bReturn;
	}
	public int GetInterval() {
		return MusicApplication.GetInterval();
	}
	/**
	 * The interval is only passed through to MusicApplication; nothing in this view reads it.
	 */
	public void SetInterval(int iIntv) {
		MusicApplication.SetInterval(iIntv);
	}
	public SoundPlayBar(Context context) {
		super(context);
		_ctx = context;
		initView();
	}

	public SoundPlayBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		_ctx = context;
		initView();
	}

	public SoundPlayBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_ctx = context;
		initView();
	}

	/**
	 * Each constructor runs this, so each instance starts the service, registers its own receiver
	 * and announces ACTION_ACTIVITY_STARTED; onDestroy undoes the registration.
	 */
	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(_ctx);
		LinearLayout view = (LinearLayout) inflater.inflate(
				R.layout.seekbar, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(view);
		tvcurrentTime = (TextView) findViewById(R.id.tvcrrentTime);
		tvDuration = (TextView) findViewById(R.id.tvDuration);
		sbProgress = (SeekBar) findViewById(R.id.sbProgress);
		btnPlayOrPause = (ImageButton) findViewById(R.id.btnPlayOrPause);
		
		// Toggles on the shared playing flag. When the flag is set, it clears it, shows the play
		// image and broadcasts pause. Otherwise it calls setPause and broadcasts play.
		view.findViewById(R.id.btnPlayOrPause).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						if (MusicApplication.getIsPlaying()){
							MusicApplication.setIsPlaying(false);
							v.setBackgroundResource(R.drawable.select_button_play);
							intent.setAction(GlobalConsts.ACTION_PAUSE);
						} else {
							setPause();
							intent.setAction(GlobalConsts.ACTION_PLAY);
						}
						_ctx.sendBroadcast(intent);
					}
				});
		view.findViewById(R.id.btnSetting).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The custom view from AppendView is added only when the dialog is first
						// built, so AppendView has to be called before the first settings click.
						if (_dialog == null) {
							_dialog = new Dialog(_ctx);
							_dialog.setContentView(R.layout.setting_dlg_layout);
							if (_viewCustom != null) {
								LinearLayout layout = (LinearLayout) _dialog
										.findViewById(R.id.setting_dlg_llayout_1);
								layout.addView(_viewCustom);
							}
							_dialog.setTitle("设置播放方式");
						}
						_dialog.show();
						// The last open's listener goes first, so restoring the mode below fires none.
						((RadioGroup) _dialog.findViewById(R.id.rbtngrp_playstyle)).setOnCheckedChangeListener(null);
						// Play modes: 0 loop all, 1 random, 2 loop single, 3 play single
						int iMode = MusicApplication.getCurrentMode();
						// A mode outside 0..3 leaves no radio checked.
						switch(iMode) {
						case GlobalConsts.PLAY_MODE_LOOP:
							((RadioButton)_dialog.findViewById(R.id.rbtn_circle)).setChecked(true);
							break;
						case GlobalConsts.PLAY_MODE_RAND:
							((RadioButton)_dialog.findViewById(R.id.rbtn_rdm)).setChecked(true);
							break;
						case GlobalConsts.PLAY_MODE_single:
							((RadioButton)_dialog.findViewById(R.id.rbtn_singlecircle)).setChecked(true);
							break;
						case GlobalConsts.PLAY_NoLoop:
							((RadioButton)_dialog.findViewById(R.id.rbtn_noloop)).setChecked(true);
							break;
						}

						RadioGroup radioGroup = (RadioGroup) _dialog
								.findViewById(R.id.rbtngrp_playstyle);
						// Attached after the mode radio is checked, so restoring the saved mode
						// does not fire it.
						radioGroup
								.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

									@Override
									public void onCheckedChanged(
											RadioGroup group,int checkedId) {
										// Any check change closes the dialog, stores the matching
										// mode, shows a toast and broadcasts the stored mode as
										// EXTRA_PLAY_MODE.
										_dialog.cancel();
										String strToast = null;
										if (checkedId == R.id.rbtn_circle) {
												MusicApplication.setCurrentMode(GlobalConsts.PLAY_MODE_LOOP);
												strToast = "循环播放";
										} else if (checkedId == R.id.rbtn_rdm) {
												MusicApplication.setCurrentMode(GlobalConsts.PLAY_MODE_RAND);
												strToast = "随机播放";
										}else if (checkedId == R.id.rbtn_singlecircle) {
											MusicApplication.setCurrentMode(GlobalConsts.PLAY_MODE_single);
											strToast = "单曲循环";
										} else if (checkedId == R.id.rbtn_noloop) {
												MusicApplication.setCurrentMode(GlobalConsts.PLAY_NoLoop);
												strToast = "单曲播放";
										} 
										Toast.makeText(_ctx, strToast, Toast.LENGTH_LONG).show(); 
										Intent intent = new Intent();
										intent.setAction(GlobalConsts.ACTION_PLAY_MODE_CHANGED);
										intent.putExtra(GlobalConsts.EXTRA_PLAY_MODE,MusicApplication.getCurrentMode());
										_ctx.sendBroadcast(intent);
									}
								});
					}
				});
		// Only user drags are forwarded. The setProgress calls made by the receiver and by SeekTo
		// report fromUser false, so they send no seek broadcast. While dragging, each change sends
		// its own ACTION_SEEKTO.
		sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser){
					Intent intent = new Intent(GlobalConsts.ACTION_SEEKTO);
					intent.putExtra(GlobalConsts.EXTRA_CURRENT_PROGRESS, progress);
					_ctx.sendBroadcast(intent);
					
					setPause();
				}
			}
		});
		
		// The service is started before the receiver is registered and before
		// ACTION_ACTIVITY_STARTED goes out.
		Intent service = new Intent(_ctx,MusicPlayService.class);
		_ctx.startService(service);
		
		receiver = new InnerReceiver();
		filter = new IntentFilter();
		filter.addAction(GlobalConsts.ACTION_CURRENT_MUSIC_CHANGED);
		filter.addAction(GlobalConsts.ACTION_UPDATE_PROGRESS);
		filter.addAction(GlobalConsts.ACTION_PLAY_STATE);
		_ctx.registerReceiver(receiver, filter);
		
		Intent intent = new Intent(GlobalConsts.ACTION_ACTIVITY_STARTED);
		_ctx.sendBroadcast(intent);
	}


	/**
	 * Clears the shared playing flag and shows the pause image; the play-button handler, the seek
	 * paths and most Play overloads call it.
	 */
	private void setPause(){
		MusicApplication.setIsPlaying(false);
		btnPlayOrPause.setBackgroundResource(R.drawable.select_button_pause);
	}
	/**
	 * Sets the button from the shared flag: the pause image while playing, the play image
	 * otherwise.
	 */
	public void onResume() {
		isFirstStart = false;
		btnPlayOrPause.setBackgroundResource(MusicApplication.getIsPlaying()?
				R.drawable.select_button_pause:R.drawable.select_button_play);
	}

	/**
	 * Announces the stop, unregisters the receiver and resets the index and playlist. Any
	 * exception, such as one from a second unregister, is swallowed, and the reset steps after it
	 * are then skipped.
	 */
	public void onDestroy() {
		try {
			
			Intent intent = new Intent(GlobalConsts.ACTION_ACTIVITY_STOP);
			_ctx.sendBroadcast(intent);
			_ctx.unregisterReceiver(receiver);
			MusicApplication.setCurrentIndex(0);
			MusicApplication.setPlayList(null);
		} catch (Exception e) {
		}
	}
	public void load(String strSndPath) {
		ArrayList<String> lst = new ArrayList<String>();
		lst.add(strSndPath);
		load(lst);
	}
	
	/**
	 * Replaces the shared playlist with one Music per path and resets the index to 0. Then, on a
	 * background thread, it waits for the service and broadcasts ACTION_PLAY_LOAD.
	 */
	public void load(final ArrayList<String> lstSound) {
		final ArrayList<Music> list = new ArrayList<Music>();
		for (int i = 0; i < lstSound.size() ; i++) {
			String strSndPath = lstSound.get(i);
			Music music = new Music();
			music.setMusicPath(strSndPath);
			list.add(music);
		}
		MusicApplication.setPlayList(list);
		MusicApplication.setCurrentIndex(0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Wait up to one second for the play service to be running, then ask it to load
					boolean isRunning = false;
					ActivityManager activityManager = (ActivityManager) _ctx
							.getSystemService(Context.ACTIVITY_SERVICE);
					String strServiceName = MusicPlayService.class.getName();
					int iTotalMSec = 0;
					// The time check runs before each poll. At 50 ms per pass the loop makes at
					// most 20 passes, and it still sleeps once more after the service is found.
					while (!isRunning) {
						if (iTotalMSec >= 1000) {
							break;
						}
						List<ActivityManager.RunningServiceInfo> serviceList = activityManager
								.getRunningServices(200);
						for (int i = 0; i < serviceList.size(); i++) {
							if (serviceList.get(i).service.getClassName()
									.equals(strServiceName)) {
								isRunning = true;
								break;
							}
						}
						Thread.sleep(50);
						iTotalMSec += 50;
					}
					// This is sent whether or not the service was seen running within the second.
					Intent intent = new Intent(GlobalConsts.ACTION_PLAY_LOAD);
					_ctx.sendBroadcast(intent);
				} catch (Exception e) {
				}
			}
		}).start();

	}
	/**
	 * A null list gives an empty playlist. The start index is not stored here; it only travels as
	 * the position extra of ACTION_POSITION.
	 */
	public void Play(ArrayList<String> lst,int iStartIdx,int iPlayMode){
		final ArrayList<Music> list = new ArrayList<Music>();
		if(lst != null){
			for (int i = 0; i < lst.size() ; i++) {
				Music music = new Music();
				music.setMusicPath(lst.get(i));
				list.add(music);
			}
		}
		MusicApplication.setPlayList(list);
		MusicApplication.setCurrentMode(iPlayMode);
		
		Intent intent = new Intent(GlobalConsts.ACTION_POSITION);
		intent.putExtra("position", iStartIdx);
		_ctx.sendBroadcast(intent);
		setPause();
	}
	/**
	 * These overloads default the start index to 0 and the mode to PLAY_NoLoop.
	 */
	public void Play(ArrayList<String> lst,int iStartIdx){
		Play(lst,iStartIdx,GlobalConsts.PLAY_NoLoop);
	}
	public void Play(ArrayList<String> lst){
		Play(lst,0,GlobalConsts.PLAY_NoLoop);
	}
	public void Play(String strSoundPath){
		ArrayList<String> lst = new ArrayList<String>();
		lst.add(strSoundPath);
		Play(lst, 0, GlobalConsts.PLAY_NoLoop);
	}
	/**
	 * Switches to an index in the current playlist. Unlike the other Play overloads, it only swaps
	 * the image and leaves the shared playing flag alone.
	 */
	public void Play(int iIdx ){
		Intent intent = new Intent(GlobalConsts.ACTION_POSITION);
		intent.putExtra("position", iIdx);
		_ctx.sendBroadcast(intent);
		btnPlayOrPause.setBackgroundResource(R.drawable.select_button_pause);
	}
	public void Play(){
		Intent intent = new Intent(GlobalConsts.ACTION_POSITION);
		intent.putExtra("position", 0);
		_ctx.sendBroadcast(intent);
		setPause();
	}
	/**
	 * Pause and Continue both click the play button, so each one toggles, and which way it goes
	 * depends on the shared playing flag at call time.
	 */
	public void Pause(){
		btnPlayOrPause.performClick();
	}
	public void Continue(){
		btnPlayOrPause.performClick();
	}
	/**
	 * Converts milliseconds to a percentage of the current music's duration: 30000 ms of a 120000
	 * ms track gives progress 25. A zero or negative duration gives 0, and with no current music
	 * nothing happens.
	 */
	public void SeekTo(int iMSec){
		Music music = MusicApplication.getCurrentMusic();
		if (music != null) {
			int iDur = music.getDuration();
			int currentPosition = 0;
			if (iDur > 0) {
				currentPosition = (int) (iMSec*100.0 / iDur);
			}
			sbProgress.setProgress(currentPosition);
			Intent intent = new Intent(GlobalConsts.ACTION_SEEKTO);
			intent.putExtra(GlobalConsts.EXTRA_CURRENT_PROGRESS, currentPosition);
			_ctx.sendBroadcast(intent);

			setPause();
		}
	}

	public void SetRng(int iMSecS,int iMSecE)throws Exception  {
		throw new Exception("待完善！");
	}	
	public void SetOnMediaPlaying(IMediaProgress mediaProgress) {
		_mediaProgress = mediaProgress;
	}
	public void SetOnMusicChanged(IMusicChanged changed) {
		_MusicChanged = changed;
	}
	/**
	 * The view is only stored here; it reaches the dialog when the dialog is first built.
	 */
	public void AppendView(View view) {
		_viewCustom = view;
	}
	/**
	 * Null until the settings button has been clicked once.
	 */
	public Dialog GetSettingDlg() { 
		return _dialog; 
	}
	/**
	 * Removes every playlist entry whose trimmed path contains any given string as a substring.
	 * After a removal, i steps back so the entry that slid into slot i is checked. With paths
	 * a.mp3 and b.mp3 and filter a, a.mp3 goes, i is 0 again, and b.mp3 is tested.
	 */
	public void Remove(ArrayList<String> lstMp3) {
		ArrayList<Music> musics = MusicApplication.getPlayList();
		for (int i = 0; i < musics.size(); i++) {   
			String strPath = musics.get(i).getMusicPath().trim();
            boolean bExist = false;   
            for (int k = 0 ; k < lstMp3.size() ; k++) {   
            	String strMp3 = lstMp3.get(k);
            	if(strPath.indexOf(strMp3) > -1){
             	   bExist = true;
             	   break;
                                     }             	   
            }   
            if(bExist){
            	musics.remove(i);
            	i--;
            }
        }  
	}
	/**
	 * Stores the mode without broadcasting ACTION_PLAY_MODE_CHANGED, unlike the settings dialog.
	 */
	public void SetPlayMode(int iPlayMode){
		MusicApplication.setCurrentMode(iPlayMode);
	}
	/**
	 * Created and registered in initView, and unregistered in onDestroy.
	 */
	private InnerReceiver receiver;
	private IntentFilter filter;
	private class InnerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Refreshes the duration label and reports the new index to the listener.
			if (GlobalConsts.ACTION_CURRENT_MUSIC_CHANGED.equals(action)) {
				setTextView(MusicApplication.getCurrentMusic());
				if ( _MusicChanged != null) {
					_MusicChanged.OnChanged(MusicApplication.getCurrentIndex());
				}
				
			} else if (GlobalConsts.ACTION_UPDATE_PROGRESS.equals(action)) {
				// The position is in the units of getDuration and defaults to 0. Progress is its
				// integer percentage of the duration, so 45000 of 180000 gives 25.
				int currentPosition = intent.getIntExtra(GlobalConsts.EXTRA_CURRENT_PROGRESS, 0);
				tvcurrentTime.setText(GlobalUtils.format(currentPosition));

				Music music = MusicApplication.getCurrentMusic();
				if (music != null) {
					int iDuration = music.getDuration();
					int iPrg = 0;
					if ( iDuration > 0) {
						iPrg = currentPosition*100/iDuration;
					}
					sbProgress.setProgress(iPrg);
					
					// Called only when a current music exists, after the seek bar has moved.
					if (_mediaProgress != null) {
						_mediaProgress.OnPlaying(iDuration, currentPosition);
					}
				}
			}else if(GlobalConsts.ACTION_PLAY_STATE.equals(action)){
				// Play states: 1 playing, 2 paused
				int state = intent.getIntExtra(GlobalConsts.EXTRA_PLAY_STATE, GlobalConsts.STATE_OTHERS);
				Music m = MusicApplication.getCurrentMusic();
				if (m != null) {
					// Any other state, including the STATE_OTHERS default, changes nothing.
					if (state == GlobalConsts.STATE_PLAYING) {
						this.setTextView(m);
						btnPlayOrPause.setBackgroundResource(R.drawable.select_button_pause);
					} else if (state == GlobalConsts.STATE_PAUSE) {
						this.setTextView(m);
						btnPlayOrPause.setBackgroundResource(R.drawable.select_button_play);
						
						// The paused state carries the position, so the label and seek bar jump to
						// it; a zero duration pins the bar at 0.
						int progress = intent.getIntExtra(GlobalConsts.EXTRA_CURRENT_PROGRESS, 0);
						tvcurrentTime.setText(GlobalUtils.format(progress));
						int iDur = m.getDuration();
						if (iDur == 0) {
							progress = 0;
						} else {
							progress = progress*100 / iDur;
						}
						
						sbProgress.setProgress(progress);
					}
				}
			}
		}

		/**
		 * Only the duration label is set from the music.
		 */
		private void setTextView(Music m) {
			if (m != null) {
				m.getTitle();
				m.getArtist();
				tvDuration.setText(GlobalUtils.format(m.getDuration()));
			}
		}
	}
}
