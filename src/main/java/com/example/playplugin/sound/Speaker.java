/*
 * Shows a single speaker button that plays one sound file through its own MediaPlayer. load resets
 * the player, prepares it synchronously and records the path only after prepare succeeds, which
 * lets Play skip when nothing has loaded. Play starts the player and shows the speaker2 image, and
 * the completion listener puts speaker1 back. Constructor failures are logged rather than thrown,
 * and onDestroy releases the player, after which it cannot be used again.
 */
package com.example.playplugin.sound;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.example.playplugin.R;

public class Speaker extends LinearLayout {

	Context _ctx = null;
	ImageButton btnPlayOrPause;
	MediaPlayer player = null;
	String _strSndPath = "";
	public Speaker(Context context) {
		super(context);
		try {
			_ctx = context;
			initView();
		} catch (Exception e) {
			Log.println(1, "Speaker", e.toString());
		}
	}

	public Speaker(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			_ctx = context;
			initView();
		} catch (Exception e) {
			Log.println(1, "Speaker", e.toString());
		}
	}

	public Speaker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		try {
			_ctx = context;
			initView();
		} catch (Exception e) {
			Log.println(1, "Speaker", e.toString());
		}
	}

	private void initView() throws Exception {
		LayoutInflater inflater = LayoutInflater.from(_ctx);
		LinearLayout view = (LinearLayout) inflater.inflate(
				R.layout.speaker, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(view);
		btnPlayOrPause = (ImageButton) view.findViewById(R.id.btnPlayOrPause);
		btnPlayOrPause.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Play() does nothing until a load() has succeeded.
						Play();
					}
				});
		// Created once per view; load reuses it through reset rather than making a new one.
		player = new MediaPlayer();
		
		player.setOnCompletionListener(
				new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						btnPlayOrPause.setImageResource(R.drawable.speaker1);
					}
				});
	}
	public void load(String strSndPath)throws Exception  {
		// Cleared first, so if setDataSource or prepare throws, the path stays empty and Play does
		// nothing.
		_strSndPath = "";
		player.reset();
		player.setDataSource(strSndPath); 
		player.prepare();
		_strSndPath = strSndPath;
	}
	/**
	 * Exceptions from load propagate, and Play is then not reached.
	 */
	public void Play(String strSoundPath)throws Exception {
		load(strSoundPath);
		Play();
	}
	public void Play() {
		// Without a sound that loaded there is nothing to start.
		if (_strSndPath.equals(""))
			return;
		player.start();
		btnPlayOrPause.setImageResource(R.drawable.speaker2);
	}
	public void onDestroy() {
		player.release();
	}
}
