/*
 * Lists courses that can be claimed with the code given to the constructor, one newly inflated row
 * per CourseModel, each with a claim button. If nobody is logged in, a click opens LogInActivity.
 * Otherwise it asks ScanFreeHttpUtil.FeeQRCodeEffect whether the code may still be used, confirms
 * with the user and opens an InstallDlg. When that dialog closes with result 1 or 3, the row is
 * marked claimed, getByFree is sent with the same code, and HaveGet is set so later binds show the
 * claimed state. The activity passed in supplies the dialogs, toasts and progress indicator.
 */
package com.ixleto.cooke.shop.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.account.activity.LogInActivity;
import com.ixleto.cooke.account.model.UserModel;
import com.ixleto.cooke.base.IDialogCallBack;
import com.ixleto.cooke.shelf.activity.InstallDlg;
import com.ixleto.cooke.shelf.model.CourseModel;
import com.ixleto.cooke.shop.activity.ScanSendClassActivity;
import com.ixleto.cooke.shop.http.ScanFreeHttpUtil;
import com.ixleto.cooke.util.DeviceInfo;
import com.ixleto.cooke.util.EnmCType;
import com.ixleto.cooke.util.LogHelp;
import com.ixleto.cooke.util.TypeParse;
import com.ixleto.cooke.util.imgdownloader.ImgDownLoadUtil;

import java.util.ArrayList;

public class ScanSendClassAdapter extends BaseAdapter {
	ScanSendClassActivity context = null;
	ArrayList<CourseModel> lstBook = new ArrayList<CourseModel>();
	/**
	 * This code is sent with both FeeQRCodeEffect and getByFree for every row.
	 */
	String _strCode = "";
	public ScanSendClassAdapter(ScanSendClassActivity ctx, ArrayList<CourseModel> lst, String strCode){
		context = ctx;
		lstBook = lst;
		_strCode = strCode;
	}
	/**
	 * Appends the new items at the end.
	 */
	public void AppendBook(ArrayList<CourseModel> lst){
		lstBook.addAll(lst);
	}
	public int getCount() {
		return lstBook.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {		
		// Every row is inflated anew; convertView is not reused
		View view = null;
		if(null == view){
			try{
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.shop_scansendclass_item_layout, null);	
				// mdl, haveget_img and lq_btn are final because the click listener and its nested
				// callbacks capture them.
				final CourseModel mdl = lstBook.get(position);
				ImageView img = (ImageView)view.findViewById(R.id.shop_scan_bookover_img);
				if(mdl.Cover != null){
					String url = mdl.Cover;
					int index = url.lastIndexOf("/");
					String imgName = url.substring(index+1);
					ImgDownLoadUtil.download(mdl.Cover, imgName, img);
				}
				
				TextView txtTitle = (TextView)view.findViewById(R.id.shop_scan_bookname_title);
				TextView txtAuthor = (TextView)view.findViewById(R.id.shop_scan_bookname_author);		
				TextView txtPrice = (TextView)view.findViewById(R.id.shop_scan_bookname_money);
				TextView txtCutPrice = (TextView)view.findViewById(R.id.shop_scan_bookname_cutmoney);
				TextView txtDescription = (TextView)view.findViewById(R.id.shop_scan_bookname_itdt);
				View line = view.findViewById(R.id.scan_line);
				RelativeLayout  rel_jg= (RelativeLayout)view.findViewById(R.id.rel_jg);
				RelativeLayout  rel_zkj= (RelativeLayout)view.findViewById(R.id.rel_zkj);
				TextView rel_mf=(TextView)view.findViewById(R.id.rel_mf);
				final ImageView haveget_img=(ImageView)view.findViewById(R.id.haveget_img);
				final Button lq_btn=(Button)view.findViewById(R.id.shop_scan_lq);
				ImageView jhimg = (ImageView)view.findViewById(R.id.shop_scan_bookover_jh_img);
				if(mdl.CType == EnmCType.Interacting)
					jhimg.setVisibility(View.VISIBLE);
				else
					jhimg.setVisibility(View.GONE);
				
				txtTitle.setText(mdl.Name);
				txtAuthor.setText("作者："+mdl.Author);
				txtPrice.setText(mdl.Price+"酷币");
				if(mdl.IsFree==1) {
					rel_jg.setVisibility(View.GONE);
					rel_zkj.setVisibility(View.GONE);
					rel_mf.setVisibility(View.VISIBLE);
				}else if(String.valueOf(mdl.CutPrice).equals("-1")) {		
					line.setVisibility(View.GONE);
					rel_jg.setVisibility(View.VISIBLE);
					rel_zkj.setVisibility(View.GONE);	
				}else{
					line.setVisibility(View.VISIBLE);
					rel_jg.setVisibility(View.VISIBLE);
					rel_zkj.setVisibility(View.VISIBLE);
					txtCutPrice.setText(mdl.CutPrice+"酷币");
				}
				txtDescription.setText("出版方："+mdl.PubName);
				
				lq_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UserModel user = ContextData.getUser(context);
						// Login starts with request code 1 and nothing else happens on this click,
						// so the user has to tap the button again after logging in.
						if(user == null){
							Intent intent = new Intent(context, LogInActivity.class);
							context.startActivityForResult(intent, 1);
						}else{
							String strAccountID = ContextData.getAccountID(context);
							String strIMEI =  DeviceInfo.getIMEI(context);							
							// The handler is built on the thread running onClick, so a reply sent
							// through it runs only after this click returns. This puts
							// showProgressDialog below ahead of removeProgressDialog.
							ScanFreeHttpUtil.FeeQRCodeEffect(_strCode,context, strAccountID, strIMEI, new Handler(){
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									context.removeProgressDialog();
									// what 2 carries text that is shown as a toast. Any other
									// reply is read as an int, where 0 refuses another claim; 0 is
									// also the fallback handed to GetInt.
									if(msg.what == 2){
										context.showToast(msg.obj.toString());
									}else{
										final int iCan = TypeParse.GetInt(msg.obj, 0);
										if(iCan == 0){
											context.showToast("对不起，不能多次领取！");
										}else{
											// The listener passed with the confirmation runs
											// StartInstall, which opens the install dialog.
											context.showDialog("提醒", "你只有一次领取机会，确定领取当前课程吗？", 
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog,
																int which) {
															StartInstall();
														}														
											});
										}
									}
								}		
							});
							context.showProgressDialog();
							
						}
					}
					
					private void StartInstall() {
						// The course ID is passed twice, along with the course name and the
						// database name ContextData returns for that ID.
						String strDB = ContextData.GetBookDB(mdl.CourseID);
						InstallDlg dlg = new InstallDlg(context, new IDialogCallBack() {
							@Override
							public void dialogClosed(int iresultCode, Object objReturn) {
								// Any other result code leaves the button clickable and HaveGet
								// unchanged, so the claim can be tried again.
								if(iresultCode == 1 || iresultCode == 3){
									// The row is marked claimed before getByFree answers. A
									// failure reply only logs and toasts and undoes nothing.
									lq_btn.setClickable(false);
									lq_btn.setText("已领取");
									haveget_img.setVisibility(View.VISIBLE);
									String strAccountID = ContextData.getAccountID(context);
									String strIMEI =  DeviceInfo.getIMEI(context);
									ScanFreeHttpUtil.getByFree(context, mdl.CourseID, strAccountID, strIMEI, _strCode, new Handler(){
										@Override
										public void handleMessage(Message msg) {
											super.handleMessage(msg);
											if(msg.what == 2){
												LogHelp.writeLog(msg.obj.toString());
												Toast.makeText(context, "领取失败！", 1000).show();
											}
										}
									});
									// Setting HaveGet on the model in the shared list means the
									// next getView for this position binds it as claimed.
									mdl.HaveGet = 1;
								}
								
							}
						}, mdl.CourseID, mdl.CourseID, mdl.Name, strDB, false);
						dlg.show();
					}
				});
				
				// This must run after setOnClickListener, because that call makes a view clickable
				// again. In the other order a claimed row's button would still accept taps.
				if(mdl.HaveGet==1){
					haveget_img.setVisibility(View.VISIBLE);
					lq_btn.setClickable(false);
					lq_btn.setText("已领取");
				}
				view.setTag(mdl);
			}catch(Exception ex){
			}
		}else{
			view = convertView;
		}
		return view;
	}

}
