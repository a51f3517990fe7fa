/*
 * Lets the user record a video with the camera app, or pick an image from the gallery, and plays
 * the recorded video in place. The two buttons start external activities with request codes 0 and
 * 1, and onActivityResult acts only on a successful recording.
 */
package com.ixleto.cooke.learnzone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.ixleto.cooke.R;
import com.ixleto.cooke.base.ActivityBase;

public class VideoEditActivity extends ActivityBase implements View.OnClickListener {
	private Button myshow_sp,myshow_bd,myshow_start_btn;
	private LinearLayout linear;
	private VideoView myshow_video;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText("案例编辑");
		setAbContentView(R.layout.learn_video_edit);
		
		myshow_sp = (Button)findViewById(R.id.myshow_sp);
		myshow_bd = (Button)findViewById(R.id.myshow_bd);
		myshow_start_btn = (Button)findViewById(R.id.myshow_start_btn);
		myshow_video = (VideoView)findViewById(R.id.myshow_video);
		linear = (LinearLayout)findViewById(R.id.linear);
		
		myshow_sp.setOnClickListener(this);
		myshow_bd.setOnClickListener(this);
		// The start button is registered too, but onClick has no case for its ID, so tapping it
		// does nothing.
		myshow_start_btn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		int checkedId = v.getId();
		switch (checkedId){
		case R.id.myshow_sp://视频
			Intent recordintent = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
			// Quality 1 asks the capture app for high-quality video. Request code 0 is the value
			// onActivityResult matches.
			recordintent.putExtra(android.provider.MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(recordintent, 0);
			break;
		case R.id.myshow_bd://本地
			// Picks from external image media of any image type, with request code 1.
			Intent localIntent = new Intent(Intent.ACTION_PICK, null);
	        localIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
	        startActivityForResult(localIntent, 1);
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The recorded video plays in the video view.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			// data.getData() holds the URI of the clip returned by the capture app.
			myshow_video.setVideoURI(data.getData());
			myshow_video.start();
		}
	}
}
