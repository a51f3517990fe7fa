/*
 * Lets the user write a titled post with an optional 16:9 image, taken with the camera or picked
 * from the gallery, and publish it. Either image source ends in the system crop screen, which
 * writes to the file held in _url. The crop result shows the image and stores that Uri in the
 * image view's tag. On submit, the tag decides whether an image file joins the upload, and the
 * server's reply supplies the image path for AddLearnZone. Its handler closes the activity on
 * success. Request codes link the steps: 1 gallery, 2 camera, 3 crop.
 */
package com.ixleto.cooke.learnzone.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.account.model.UserModel;
import com.ixleto.cooke.base.ActivityBase;
import com.ixleto.cooke.learnzone.http.LearnZoneHttpUtil;
import com.ixleto.cooke.util.FileOperate;
import com.ixleto.cooke.util.TypeParse;

import java.io.File;
import java.util.Date;

public class ImageEditActivity extends ActivityBase implements View.OnClickListener {
	private Button myshow_start_btn;
	private ImageView myshow_img;
	private LinearLayout linear;
	private EditText myshow_title;
	private EditText myshow_note;
	private ImageView myshow_pz;
	private ImageView myshow_bd;
	private AbHttpUtil mAbHttpUtil = null;
	/**
	 * Target file for the camera and crop output, kept from launching an intent until
	 * onActivityResult.
	 */
	Uri _url = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取标题栏 TitleBar
		mAbTitleBar = this.getTitleBar();
		// 设置新的标题文字
		mAbTitleBar.setTitleText("发帖");
		this.setAbContentView(R.layout.learn_image_edit);
		
		myshow_pz = (ImageView) findViewById(R.id.myshow_pz);
		myshow_bd = (ImageView) findViewById(R.id.myshow_bd);
		myshow_start_btn = (Button) findViewById(R.id.myshow_start_btn);
		myshow_img = (ImageView) findViewById(R.id.myshow_img);
		linear = (LinearLayout) findViewById(R.id.linear);
		myshow_title = (EditText) findViewById(R.id.myshow_title);
		myshow_note = (EditText) findViewById(R.id.myshow_note);
		myshow_pz.setOnClickListener(this);
		myshow_bd.setOnClickListener(this);
		myshow_start_btn.setOnClickListener(this);
		// 实例化
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		// 开启调试模式
		mAbHttpUtil.setDebug(true);
	}

	public void onClick(View v) {
		int checkedId = v.getId();
		switch (checkedId) {

		// 照相机
		case R.id.myshow_pz:
			// The camera writes the full image to a random .png in ContextData.CatchFolder; result
			// code 2 then crops that same file in place.
			String imgName = FileOperate.getRdmFileName(".png");
			_url = Uri.fromFile(new File(ContextData.CatchFolder, imgName));
			// 系统相机
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 指定保存到哪个路径
			intent.putExtra(MediaStore.EXTRA_OUTPUT, _url);
			// 开始系统相机
			startActivityForResult(intent, 2);
			break;
		// 图片库
		case R.id.myshow_bd:

			// The gallery picker returns the chosen image's Uri in the result intent under request
			// code 1.
			Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
			// 打开文件目录
			pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			// 开起文件管理
			startActivityForResult(pickIntent, 1);
			break;
		// 上传图片到服务器上
		case R.id.myshow_start_btn:
			// 检测标题
			if (myshow_title.getText().toString().equals("")) {
				showToast("栏目标题不能为空！");
			} else if (myshow_note.getText().toString().equals("")) {
				showToast("栏目内容不能为空！");
			} else {
				// 显示进度框
				showProgressDialog();
				// 实例化
				AbRequestParams params = new AbRequestParams();
				// 实例化上传地址
				String url = ContextData.getPhotoUrl();
				try {
					// 获取图片
					Uri imgUri = (Uri) myshow_img.getTag();
					// A cropped image goes into the multipart params, keyed by its own file name.
					if (imgUri != null) {
						File file = new File(imgUri.getPath());
						params.put(file.getName(), file);
					} else {
						// Without an image, the post is added at once with an empty image path.
						String userid = "";
						UserModel user = ContextData.getUser(ImageEditActivity.this);
						if (user != null)
							userid = user.AccountID;
						String AddDt = TypeParse.DateToStr(new Date(), "");
						String mytitle = myshow_title.getText().toString();
						String myshow_note1 = myshow_note.getText().toString();
						LearnZoneHttpUtil.AddLearnZone(ImageEditActivity.this, userid, mytitle, myshow_note1, "", AddDt, _hdl_AddLearnZone);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// 提供服务器链接响应事件监听
				AbStringHttpResponseListener responseListener = new AbStringHttpResponseListener() {

					// 获取数据成功会调用这里
					@Override
					public void onSuccess(int statusCode, String content) {
						// The reply is split on '|'. "success|p.png" gives imgpath "p.png";
						// "success" alone closes the progress dialog and stops; any other first
						// part leaves imgpath empty and still adds the post.
						String[] str = content.split("\\|");
						if (str == null || str.length == 0)
							return;

						String result = str[0];
						String imgpath = "";
						if (result.equalsIgnoreCase("success")) {
							if (str.length < 2) {
								removeProgressDialog();
								return;
							}

							imgpath = str[1];
						}
						String userid = "";
						UserModel user = ContextData.getUser(ImageEditActivity.this);
						if (user != null)
							userid = user.AccountID;
						String AddDt = TypeParse.DateToStr(new Date(), "");
						String mytitle = myshow_title.getText().toString();
						String myshow_note1 = myshow_note.getText().toString();
						LearnZoneHttpUtil.AddLearnZone(ImageEditActivity.this, userid, mytitle, myshow_note1, imgpath, AddDt, _hdl_AddLearnZone);
					}

					// 失败，调用
					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						// Failure only closes the progress dialog and shows the error; nothing is
						// retried.
						removeProgressDialog();
						showToast(error.toString());
					}
				};

				// 上传图片到服务器
				mAbHttpUtil.post(url, params, responseListener);
			}

			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A gallery result with no data, or result code 0 (RESULT_CANCELED), is ignored.
		if (requestCode == 1 && data == null) {

		} else if (resultCode == 0)

		{

		} else {

			switch (requestCode) {

			case 1:
				System.out.println("==================" + data.getData());

				// The gallery image is cropped into a new random cache file, leaving the picked
				// original untouched.
				String imgName = FileOperate.getRdmFileName(".png");
				_url = Uri.fromFile(new File(ContextData.CatchFolder, imgName));
				startPhotoZoom(data.getData(), _url);
				break;

			case 2:

				// The camera file is both the crop input and output, so the crop overwrites it.
				startPhotoZoom(_url, _url);

				break;

			case 3:
				myshow_img.setVisibility(View.VISIBLE);
				myshow_img.setImageURI(_url);
				// The tag holds the cropped file's Uri; the submit button reads it to decide
				// whether to upload an image.
				myshow_img.setTag(_url);
				break;

			}
		}

	}

	/**
	 * Launches the system crop screen at a 16:9 ratio scaled to 640x360 PNG, writing to uriOut and
	 * answering with request code 3.
	 */
	public void startPhotoZoom(Uri uriSrc, Uri uriOut) {
		// 调用系统裁剪功能
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uriSrc, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 16);
		intent.putExtra("aspectY", 9);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 360);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOut);
		// No bitmap comes back in the intent, so the crop result is read only from the uriOut
		// file.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, 3);
	}

	// 发表栏目监听事件
	private Handler _hdl_AddLearnZone = new Handler() {

		// Closes the progress dialog; on error code 2 it reports the error, otherwise it confirms
		// and finishes the activity.
		public void handleMessage(Message msg) {
			removeProgressDialog();
			if (msg.what == 2) {
				HandError(msg);
			} else {
				showToast("栏目发表成功！");
				finish();
			}
		}
	};

}
