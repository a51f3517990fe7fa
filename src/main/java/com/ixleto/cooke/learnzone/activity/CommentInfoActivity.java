/*
 * Shows the comments of one learn-zone post in a pull-to-refresh list and lets the user add a
 * comment. The post ID and its comment count come from the launching intent's extras. Pulling up
 * loads older pages through _hdl_http_GetJudgeList, which appends rows. Pulling down, or posting a
 * comment, fetches newer items through _hdl_http_getRefreshList, which inserts them at the top.
 * Both handlers share the adapter and two timestamps: _strEndDt fixes the paging cutoff and
 * _strLastRefreshDt marks where the next refresh starts.
 */
package com.ixleto.cooke.learnzone.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.account.model.UserModel;
import com.ixleto.cooke.base.ActivityBase;
import com.ixleto.cooke.learnzone.adapter.CommentInfoAdapter;
import com.ixleto.cooke.learnzone.http.LearnZoneHttpUtil;
import com.ixleto.cooke.learnzone.model.CommentModel;
import com.ixleto.cooke.util.LogHelp;
import com.ixleto.cooke.util.NetUtil;
import com.ixleto.cooke.util.TypeParse;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 查看评论
 */
public class CommentInfoActivity extends ActivityBase
{
	// 定义PullListView视图增强类对象
	private AbPullListView mAbPullListView = null;
	// 定义当前页数
	private int _iCurrentPage = 1;
	// 定义总页数
	private int _iTotal = 0;
	// 定义页面显示数量
	private int _iPageSize = 5;
	// 定点数据适配器
	private CommentInfoAdapter _adpt = null;
	// 分页查询截止时间
	private String _strEndDt = "";
	// 最后刷新时间
	private String _strLastRefreshDt = "";

	/**
	 * Time string of the last comment sent from the dialog, also stored in _lastCommentDts.
	 */
	private String AddDt = null;
	/**
	 * Maps a LearnZoneID to the time string of the last comment sent; it lives only in this
	 * activity instance and drives the one-minute posting limit.
	 */
	HashMap<String, Object> _lastCommentDts = new HashMap<String, Object>();
	private String _strLearnZoneID = "";
	private Button myshow_comment_btn;
	/**
	 * Passed on unchanged to updateCommentCount after a successful post.
	 */
	private String CommentCount="";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.learn_comment_layout);

		// 获取标题栏 TitleBar
		mAbTitleBar = this.getTitleBar();
		// 设置新的标题文字
		mAbTitleBar.setTitleText("评论内容");

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null)
		{
			// Without extras, the post ID and count keep their initial values and are sent that
			// way.
			_strLearnZoneID = bundle.getString("LearnZoneID");
			CommentCount = bundle.getString("CommentCount");
		}

		myshow_comment_btn = (Button) this.findViewById(R.id.myshow_comment_btn);
		myshow_comment_btn.setOnClickListener(_click_btn_comment);

		// 初始化控件
		mAbPullListView = (AbPullListView) this.findViewById(R.id.shelf_bookdetail_judgelist_lstv);
		// 开启下拉刷新和上拉加载
		mAbPullListView.setPullRefreshEnable(true);
		// Load-more starts enabled; _hdl_http_GetJudgeList turns it off once the page counter
		// passes Total.
		mAbPullListView.setPullLoadEnable(true);
		// 使用自定义的进度条
		mAbPullListView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullListView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		// 为列表设置监听事件
		mAbPullListView.setAbOnListViewListener(new AbOnListViewListener()
		{
			// Pull-down asks only for comments after _strLastRefreshDt; the results arrive in
			// _hdl_http_getRefreshList.
			@Override
			public void onRefresh()
			{
				if (!NetUtil.isNetworkConnected(CommentInfoActivity.this))
				{
					showToast("对不起，请检查网络是否可用！");
					return;
				}
				// 刷新最新评论
				LearnZoneHttpUtil.getRefreshList(_strLearnZoneID, _strLastRefreshDt, _hdl_http_getRefreshList);
			}

			// Pull-up requests page _iCurrentPage of _iPageSize comments, bounded by _strEndDt;
			// _hdl_http_GetJudgeList advances the page on success.
			@Override
			public void onLoadMore()
			{
				if (!NetUtil.isNetworkConnected(CommentInfoActivity.this))
				{
					showToast("对不起，请检查网络是否可用！");
					return;
				}
				LearnZoneHttpUtil.getCommentsList(_strLearnZoneID, _iPageSize, _iCurrentPage, _strEndDt, _hdl_http_GetJudgeList);
			}
		});

		if (!NetUtil.isNetworkConnected(this))
		{
			showToast("对不起，请检查网络是否可用！");
		}
		// 加载列表数据
		LearnZoneHttpUtil.getCommentsList(_strLearnZoneID, _iPageSize, _iCurrentPage, _strEndDt, _hdl_http_GetJudgeList);
	}

	// 获取评论列表事件监听
	private Handler _hdl_http_GetJudgeList = new Handler()
	{
		// what==1 carries a JSONObject whose Data is already an ArrayList<CommentModel>; any other
		// code goes to HandError.
		public void handleMessage(Message msg)
		{
			try
			{
				super.handleMessage(msg);
				if (msg.what == 1)
				{
					// 返回结果正确
					// 2.将返回结果转为JSONObject
					JSONObject jsonObject = (JSONObject) msg.obj;
					_iTotal = jsonObject.getInt("Total");
					// Only the first successful page sets the cutoff, so every later page request
					// reuses that same EndDt.
					if (_strEndDt == "")
					{
						_strEndDt = jsonObject.getString("EndDt");
					}
					// Until a refresh succeeds, a pull-down asks for comments after the first
					// page's cutoff.
					if (_strLastRefreshDt == "")
					{
						_strLastRefreshDt = _strEndDt;
					}
					// 3.获取评论列表
					@SuppressWarnings("unchecked")
					ArrayList<CommentModel> lst = (ArrayList<CommentModel>) jsonObject.get("Data");
					if (lst == null || lst.size() == 0)
					{
						showToast("暂无评论内容！");
						return;
					}
					// The first non-empty page creates and attaches the adapter; later pages are
					// appended to it.
					if (_adpt == null)
					{
						_adpt = new CommentInfoAdapter(CommentInfoActivity.this, lst);
						mAbPullListView.setAdapter(_adpt);
					} else
					{
						_adpt.AppendData(lst);
						_adpt.notifyDataSetChanged();
					}
					// Total is compared with the next page number, so it acts as a page count.
					// Example: with Total 2, page 1 gives counter 2 and 2<2 is false; page 2 gives
					// counter 3 and 2<3 turns load-more off.
					_iCurrentPage = _iCurrentPage + 1;
					if (_iTotal < _iCurrentPage)
					{
						mAbPullListView.setPullLoadEnable(false);
					}
				} else
				{
					HandError(msg);
				}
				mAbPullListView.stopLoadMore();
			} catch (Exception e)
			{
				LogHelp.writeLog(e);
				showToast(e.toString());
			}
		}
	};

	// 刷新最新评论事件监听
	private Handler _hdl_http_getRefreshList = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{
				super.handleMessage(msg);
				// The spinner stops before branching, so it also stops for errors and empty
				// results.
				mAbPullListView.stopRefresh();
				// A failed refresh is only logged; the user sees no message.
				if (msg.what == 2)
				{
					LogHelp.writeLog(msg.obj.toString());
				} else if (msg.what == 1)
				{
					// 返回结果正确
					// 2.将返回结果转为JSONObject
					JSONObject jsonObject = (JSONObject) msg.obj;
					// The refresh point moves to the current device time as soon as a successful
					// response arrives, even when it holds no rows.
					_strLastRefreshDt = TypeParse.DateToStr(new Date(), "");
					// 3.获取评论列表
					@SuppressWarnings("unchecked")
					ArrayList<CommentModel> lst = (ArrayList<CommentModel>) jsonObject.get("Data");
					if (lst == null || lst.size() == 0)
					{
						return;
					}
					if (_adpt == null)
					{
						_adpt = new CommentInfoAdapter(CommentInfoActivity.this, lst);
						mAbPullListView.setAdapter(_adpt);
					} else
					{
						// Newer comments go in at position 0, above the rows already loaded.
						_adpt.InsertData(0, lst);
						_adpt.notifyDataSetChanged();
					}
				}
			} catch (Exception e)
			{
				LogHelp.writeLog(e);
			}
		}
	};

	View.OnClickListener _click_btn_comment = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// 显示输入框
			UserModel user = ContextData.getUser(CommentInfoActivity.this);
			String userid = "";
			if (user != null)
			{
				userid = user.AccountID;
			}
			// A post with no entry here has never been commented on from this screen, so the
			// dialog opens at once.
			String strLastDt = (String) _lastCommentDts.get(_strLearnZoneID);
			if (strLastDt == null)
			{
				// 从来未评论过
				buildCommentDialog(CommentInfoActivity.this).show();
			} else
			{
				// 曾经评论过
				Date date = TypeParse.StrToDate(strLastDt, "", new Date());
				Date curDate = new Date();
				GregorianCalendar dateCal = new GregorianCalendar();
				GregorianCalendar curDateCal = new GregorianCalendar();
				dateCal.setTime(date);
				curDateCal.setTime(curDate);
				// Milliseconds since the last comment. Example: last at 12:00:00 and a click at
				// 12:00:45 gives 45000, which is not above 60000, so a toast shows; a click at
				// 12:01:01 opens the dialog.
				double dElapsed = curDateCal.getTimeInMillis() - dateCal.getTimeInMillis();
				if (dElapsed > 60 * 1000)
				{
					// 间隔超过一分钟
					buildCommentDialog(CommentInfoActivity.this).show();
				} else
				{
					// 间隔时间不足一分钟
					showToast("您操作太快！请一分钟后再试！");
				}
			}
		}
	};

	/**
	 * Builds a fresh dialog on each call: the positive button sends a non-empty comment and the
	 * negative button only closes.
	 */
	private Dialog buildCommentDialog(final Context context)
	{
		LayoutInflater factory = LayoutInflater.from(context);
		final View textEntryView = factory.inflate(R.layout.learn_comment_dialog_layout, null);
		final EditText shelf_txt = (EditText) textEntryView.findViewById(R.id.shelf_txt);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("评论");
		builder.setView(textEntryView);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				try
				{
					// Uses the private mShowing field of the Dialog superclass. AlertDialog
					// dismisses itself after a button click, and dismiss does nothing while
					// mShowing is false. Setting it to false keeps the dialog open; setting it to
					// true lets dismiss close it.
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					String myshow_note = shelf_txt.getText().toString();
					String userid = "";
					UserModel user = ContextData.getUser(CommentInfoActivity.this);
					if (user != null)
						userid = user.AccountID;
					if (!myshow_note.equals(""))
					{
						// The time is recorded before the request is sent, so the one-minute wait
						// starts even if sending fails.
						AddDt = TypeParse.DateToStr(new Date(), "");
						_lastCommentDts.put(_strLearnZoneID, AddDt);
						// 发送评论
						LearnZoneHttpUtil.MakeComments(CommentInfoActivity.this, _strLearnZoneID, userid, myshow_note, AddDt, _hdl_makeCommentInfo);
						field.set(dialog, true);
						dialog.dismiss();
					} else
					{
						// 内容为空时保持对话框不关闭
						field.set(dialog, false);
						showToast("评论内容不能为空！请输入评论内容！");
					}
				} catch (Exception e)
				{
					LogHelp.writeLog(e);
				}
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				try
				{
					// Resets mShowing to true, because an earlier empty submit may have set it to
					// false, which would block the dismiss.
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);
					dialog.dismiss();

				} catch (Exception e)
				{

				}
			}
		});
		return builder.create();
	}

	/**
	 * Closes the progress dialog; on error code 2 it reports the error, otherwise it opens a new
	 * comment dialog.
	 */
	private Handler _hdl_getCommentInfo = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			removeProgressDialog();
			if (msg.what == 2)
			{
				HandError(msg);
			} else
			{
				buildCommentDialog(CommentInfoActivity.this).show();
			}
		}
	};

	// 发表评论监听事件
	private Handler _hdl_makeCommentInfo = new Handler()
	{
		// After a successful post, it updates the stored comment count and pulls comments newer
		// than _strLastRefreshDt so they are prepended.
		public void handleMessage(Message msg)
		{
			if (msg.what == 2)
			{
				HandError(msg);
			} else
			{
				showToast("评论发表成功！");
				//刷新评论数量
				LearnZoneHttpUtil.updateCommentCount(CommentInfoActivity.this, _strLearnZoneID, CommentCount, _hdl_CommentCount);
				// 刷新最新评论
				LearnZoneHttpUtil.getRefreshList(_strLearnZoneID, _strLastRefreshDt, _hdl_http_getRefreshList);
			}
		}
	};
	
	/**
	 * Only failures of the count update are shown; success is silent.
	 */
	private  Handler _hdl_CommentCount =new Handler()
	{
		public void handleMessage(Message msg) {

			if (msg.what == 2) {
				HandError(msg);
			}
		}
	};
}
