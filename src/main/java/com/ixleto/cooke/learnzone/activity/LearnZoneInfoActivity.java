/*
 * Shows one learn-zone entry, chosen by ID, and lets the user comment on it, throw a flower at it
 * or throw an egg at it. onCreate sends up to three requests through LearnZoneHttpUtil: a
 * look-count update, the entry details and, for a logged-in user, the flower status. Each reply
 * arrives on its own Handler field, where what 2 means failure and, apart from the details reply,
 * any other value is read as success. The flower and egg buttons share one vote, so a successful
 * vote or a positive status count disables and greys both. Tapping a vote button while logged out
 * opens LogInActivity, and coming back from any screen other than login refreshes the comment
 * count.
 */
package com.ixleto.cooke.learnzone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.account.activity.LogInActivity;
import com.ixleto.cooke.account.model.UserModel;
import com.ixleto.cooke.base.ActivityBase;
import com.ixleto.cooke.learnzone.http.LearnZoneHttpUtil;
import com.ixleto.cooke.learnzone.model.LearnZoneModel;
import com.ixleto.cooke.util.LogHelp;
import com.ixleto.cooke.util.imgdownloader.ImgDownLoadUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LearnZoneInfoActivity extends ActivityBase implements View.OnClickListener{
	private TextView title,note,author;//照片标题、内容、作者
	private Button myshow_info_pl,myshow_info_bad,myshow_info_flo;
	private ImageView img;
	/**
	 * Both request codes start LogInActivity. onActivityResult uses them only to skip the
	 * comment-count refresh after a login round trip, and neither code resends the vote that was
	 * tapped.
	 */
	final int REQUEST_LOGIN = 101;//登录标识
	final int REQUEST_EGG = 102;//登录标识

	/**
	 * These stay "" when the activity starts with no extras, and become null for any key the
	 * bundle lacks. LookCount, FlowerCount and BadCount are sent with their server requests, and
	 * CommentCount is handed on to the comment screen.
	 */
	private String LearnZoneID = "";
	private String LookCount = "";
	private String CommentCount = "";
	private String FlowerCount = "";
	private String BadCount = "";

	private ImageView imgflo = null;//投鲜花图片
	private ImageView imgegg = null;//扔鸡蛋图片
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText("详情");

		Intent intent  = getIntent();
	    Bundle bundle = intent.getExtras();
	    if(bundle != null){
	    	LearnZoneID = bundle.getString("LearnZoneID");
	    	LookCount = bundle.getString("LookCount");
	    	CommentCount = bundle.getString("CommentCount");
	    	FlowerCount = bundle.getString("FlowerCount");
	    	BadCount = bundle.getString("BadCount");
	    }

		setAbContentView(R.layout.learn_info_layout);
		
		title = (TextView)findViewById(R.id.myshow_info_title);
		note = (TextView)findViewById(R.id.myshow_info_note);
		author = (TextView)findViewById(R.id.learn_author);
		img = (ImageView)findViewById(R.id.myshow_info_img);
		
		myshow_info_pl = (Button)findViewById(R.id.myshow_info_pl);
		myshow_info_flo = (Button)findViewById(R.id.myshow_info_flo);
		myshow_info_bad = (Button)findViewById(R.id.myshow_info_bad);

		myshow_info_pl.setOnClickListener(this);
		myshow_info_flo.setOnClickListener(this);
		myshow_info_bad.setOnClickListener(this);
		
		// Both requests answer on their own handlers. The progress dialog shown next is closed
		// only by the details reply, whether that reply succeeds or fails.
		LearnZoneHttpUtil.updateLookCount(LearnZoneInfoActivity.this, LearnZoneID, LookCount, _hdl_lookCount);//更新浏览次数
		LearnZoneHttpUtil.getLearnZoneInfo(LearnZoneInfoActivity.this, LearnZoneID, hdlGetLearnZoneInfo);//加载数据

		showProgressDialog();
		
		// Only a logged-in user gets a status check. Without one, the vote buttons keep the state
		// the layout gives them, and tapping them leads to login.
		UserModel user = ContextData.getUser(LearnZoneInfoActivity.this);
		if (user !=null){
			String strAccountID = user.AccountID;
		    LearnZoneHttpUtil.getFlowerZT(this, strAccountID,LearnZoneID,_hdl_getFlowerZT);
		}
	}
	
	Handler hdlGetLearnZoneInfo = new Handler() {//获取列表信息
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			removeProgressDialog(); 
			// what 2 carries an error object that is logged. what 1 carries a list whose first
			// item is the entry. Any other value only closes the dialog.
			if(msg.what == 2){
				LogHelp.writeLog(msg.obj.toString());
				toInitFailed("抱歉，获取数据出错！");
			}else if(msg.what == 1){
				ArrayList<LearnZoneModel> list = (ArrayList<LearnZoneModel>)msg.obj;
				// The list needs at least one item, because get(0) on an empty list throws.
				LearnZoneModel mdl = list.get(0);
				title.setText(mdl.Title);
				note.setText(mdl.Note);
				author.setText("作者:"+mdl.Author);
				myshow_info_pl.setText("评论("+mdl.CommentCount+")");
				myshow_info_flo.setText("投鲜花("+mdl.FlowerCount+")");
				myshow_info_bad.setText("扔鸡蛋("+mdl.BadCount+")");
				
				//加载图片
				if (mdl.ImageName != null){
					String url = mdl.ImageName;
					// The local file name is the part after the last slash, so "img/2/a.jpg" gives
					// "a.jpg". With no slash, lastIndexOf returns -1 and substring(0) keeps the
					// whole string.
					int index = url.lastIndexOf("/");
					String imgName = url.substring(index + 1);
					ImgDownLoadUtil.download(mdl.ImageName, imgName, img);
				}
			}
		}

	};

	/**
	 * Only a failure is passed to the base class. A successful look-count update changes nothing
	 * on screen.
	 */
	private Handler _hdl_lookCount = new Handler() {//更新浏览次数
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 2){
				super.handleMessage(msg);
			}

		}

	};

	/**
	 * Reached after returning from the comment screen. The reply's "Count" must be stored as an
	 * Integer for the cast to work, and the button then reads 评论数(n) rather than the 评论(n) form
	 * set when the entry loads.
	 */
	private Handler _hdl_getCommentCount = new Handler() {//获取评论数
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 2){
				super.handleMessage(msg);
			}else {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					int iCount = (Integer) obj.get("Count");
					myshow_info_pl.setText("评论数(" + iCount + ")");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

	};

	private Handler _hdl_getEgg = new Handler() {//投鸡蛋请求后台处理
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 2){
				super.handleMessage(msg);
			}else {
				// After a successful egg, both vote buttons are disabled and greyed, so the same
				// user cannot also send a flower. The label takes the count returned by the
				// server, not BadCount plus one.
				playEggAnimation();
				myshow_info_bad.setFocusable(false);
				myshow_info_bad.setClickable(false);
				myshow_info_bad.setBackgroundResource(R.drawable.btn_myshow_bg2);
				myshow_info_flo.setFocusable(false);
				myshow_info_flo.setClickable(false);
				myshow_info_flo.setBackgroundResource(R.drawable.btn_myshow_bg2);
				JSONObject obj = (JSONObject) msg.obj;
				try {
					int iCount = (Integer) obj.get("Count");
					myshow_info_bad.setText("扔鸡蛋(" + iCount + ")");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

	};

	/**
	 * A count of zero or less re-enables only the egg button. A positive count means a vote
	 * already exists, so both buttons are disabled and greyed.
	 */
	private Handler _hdl_getEggZT = new Handler() {//投鸡蛋状态
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 2){
				super.handleMessage(msg);
			}else {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					int iCount = (Integer) obj.get("Count");
					if (iCount <= 0) {//可以扔鸡蛋
						myshow_info_bad.setFocusable(true);
						myshow_info_bad.setClickable(true);
					}else {
						myshow_info_bad.setFocusable(false);
						myshow_info_bad.setClickable(false);
						myshow_info_bad.setBackgroundResource(R.drawable.btn_myshow_bg2);
						myshow_info_flo.setFocusable(false);
						myshow_info_flo.setClickable(false);
						myshow_info_flo.setBackgroundResource(R.drawable.btn_myshow_bg2);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	};

	/**
	 * Follows the egg reply step for step: the flower animation plays, both buttons lock, and the
	 * flower label shows the server's new count.
	 */
	private Handler _hdl_getFlower = new Handler() {//投鲜花请求后台处理
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 2){
				super.handleMessage(msg);
			}else {
				playFlowerAnimation();
				myshow_info_flo.setFocusable(false);
				myshow_info_flo.setClickable(false);
				myshow_info_bad.setFocusable(false);
				myshow_info_bad.setClickable(false);
				myshow_info_flo.setBackgroundResource(R.drawable.btn_myshow_bg2);
				myshow_info_bad.setBackgroundResource(R.drawable.btn_myshow_bg2);
				JSONObject obj = (JSONObject) msg.obj;
				try {
					int iCount = (Integer) obj.get("Count");
					myshow_info_flo.setText("投鲜花(" + iCount + ")");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

	};

	private Handler _hdl_getFlowerZT = new Handler() {//投鲜花状态
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 2){
				super.handleMessage(msg);
			}else {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					int iCount = (Integer) obj.get("Count");
					// Unlike the egg status, a count of zero or less re-enables both buttons and a
					// positive count locks both, so one vote of either kind blocks the other.
					if (iCount <= 0) {//可以投鲜花
						myshow_info_flo.setFocusable(true);
						myshow_info_flo.setClickable(true);
						myshow_info_bad.setFocusable(true);
						myshow_info_bad.setClickable(true);
					}else {
						myshow_info_flo.setFocusable(false);
						myshow_info_flo.setClickable(false);
						myshow_info_flo.setBackgroundResource(R.drawable.btn_myshow_bg2);
						myshow_info_bad.setFocusable(false);
						myshow_info_bad.setClickable(false);
						myshow_info_bad.setBackgroundResource(R.drawable.btn_myshow_bg2);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	};

	@Override
	public void onClick(View v) {
		int checkedId = v.getId();
		// The comment screen is started with this activity's own incoming intent. Its original
		// extras travel along, and the two keys put below overwrite the old ones.
		Intent intent  = getIntent();
		
		switch(checkedId){
		case R.id.myshow_info_pl://评论
			intent.setClass(LearnZoneInfoActivity.this,CommentInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("LearnZoneID", LearnZoneID);
			bundle.putString("CommentCount", CommentCount);
			intent.putExtras(bundle);
			// Request code 1 is not one of the login codes, so returning from the comment screen
			// triggers the comment-count refresh in onActivityResult.
			startActivityForResult(intent, 1);
			break;
		case R.id.myshow_info_bad://扔鸡蛋			
		  if (ContextData.getUser(LearnZoneInfoActivity.this) == null){//未登录
			  intent  = new Intent();
			  intent.setClass(LearnZoneInfoActivity.this,LogInActivity.class);
			  startActivityForResult(intent, REQUEST_EGG);
		  }else{//已登录
			  
			  UserModel user = ContextData.getUser(LearnZoneInfoActivity.this);
			  String strAccountID = user.AccountID;
			  LearnZoneHttpUtil.getEgg(this, strAccountID, LearnZoneID, BadCount, _hdl_getEgg);
		  }
		  break;
		case R.id.myshow_info_flo://投鲜花
			if (ContextData.getUser(LearnZoneInfoActivity.this) == null){//未登录
				  intent  = new Intent();
				  intent.setClass(LearnZoneInfoActivity.this, LogInActivity.class);
				  startActivityForResult(intent, REQUEST_LOGIN);
			  }else{//已登录
				  UserModel user = ContextData.getUser(LearnZoneInfoActivity.this);
				  String strAccountID = user.AccountID;
			      LearnZoneHttpUtil.getFlower(this, strAccountID, LearnZoneID, FlowerCount, _hdl_getFlower);
			  }
			break;
		}
	}

	@Override
	protected void onActivityResult(int iReqCode, int iResultCode, Intent intent) {
		super.onActivityResult(iReqCode, iResultCode, intent);

        // The result code is not checked, so the refresh runs however the comment screen was left.
        if (iReqCode != REQUEST_LOGIN && iReqCode != REQUEST_EGG){
            LearnZoneHttpUtil.getCommentCount(this, LearnZoneID, this._hdl_getCommentCount);
        }
	}

	private void setTitle() {
		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText("详情");
		
		mInflater.inflate(R.layout.learn_btn_video, null);
		
		// Adds a right-hand title-bar button that opens ImageEditActivity.
		View rightViewApp = mInflater.inflate(R.layout.learn_btn_image, null);
		rightViewApp.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent  = new Intent();
				intent.setClass(LearnZoneInfoActivity.this, ImageEditActivity.class);
				
				startActivity(intent);
			}
		});
		mAbTitleBar.addRightView(rightViewApp);
	}
	
	/**
	 * Shows the hidden flower image and plays the scalelitte animation on it, then removes the
	 * image from the ll1 layout when the animation ends, so it does not stay on screen.
	 */
	private void playFlowerAnimation() {

		Animation animation = AnimationUtils.loadAnimation(this, R.anim.scalelitte);

		imgflo = (ImageView) findViewById(R.id.imageView);
		
		imgflo.setVisibility(View.VISIBLE);
		
		imgflo.startAnimation(animation);
		
		//监听播放状态
		animation.setAnimationListener(new Animation.AnimationListener() {		
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				// The listener is attached after startAnimation and still receives this end
				// callback, because the callback fires only when the animation finishes. Removing
				// the image relies on ll1 being its parent.
				RelativeLayout view = (RelativeLayout) findViewById(R.id.ll1);
				view.removeView(imgflo);
			}
		});
	}
	/**
	 * Same sequence as playFlowerAnimation, using the egg image.
	 */
	private void playEggAnimation() {

		Animation animation = AnimationUtils.loadAnimation(this, R.anim.scalelitte);

		imgegg = (ImageView) findViewById(R.id.img_egg);
		
		imgegg.setVisibility(View.VISIBLE);
		
		imgegg.startAnimation(animation);
		
		//监听播放状态
		animation.setAnimationListener(new Animation.AnimationListener() {		
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				RelativeLayout view = (RelativeLayout) findViewById(R.id.ll1);
				view.removeView(imgegg);
			}
		});
	}
	
	
}
