/*
 * Builds a paper-book order for the course named in the CourseID extra. On open it requests the
 * buying-rules text and the course's list of paper books, and that list fills a BookOrderAdapter
 * where the user types quantities. The buy button gathers the books with a positive BuyCount into
 * lstBuy along with a summary text, then asks the server for the total. If the answer's IsCan is
 * 1, the activity returns RESULT_OK with the summary, the totals and the chosen books and then
 * finishes; otherwise it shows a toast.
 */
package com.ixleto.cooke.shelf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixleto.cooke.R;
import com.ixleto.cooke.base.ActivityBase;
import com.ixleto.cooke.shelf.adapter.BookOrderAdapter;
import com.ixleto.cooke.shelf.http.ShelfHttpUtil;
import com.ixleto.cooke.shelf.model.CourseModel;
import com.ixleto.cooke.util.LogHelp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BookOrderActivity extends ActivityBase
{
	private String strCourseID;
	private ListView mListView = null;
	private BookOrderAdapter adapter = null;
	private TextView shelf_bookorder_ts;
	private Button shelf_buy_btn;
	private ArrayList<CourseModel> books = null;
	private String buyBookInfo = "";
	private String PubID = "";
	private ArrayList<CourseModel> lstBuy = new ArrayList<CourseModel>();
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.shelf_bookorder_layout);
		mAbTitleBar.setTitleText("购买纸质书订单");
		
		Intent intent = getIntent(); 
		Bundle bundle = intent.getExtras(); 
		strCourseID = bundle.getString("CourseID");
		
		shelf_bookorder_ts = (TextView)this.findViewById(R.id.shelf_bookorder_ts);
		mListView = (ListView)this.findViewById(R.id.shelf_bookorder_lstv);
		shelf_buy_btn = (Button)this.findViewById(R.id.shelf_buy_btn);

		// One dialog covers both requests; only the book-list handler removes it, not the
		// rule-note handler.
		showProgressDialog();
		ShelfHttpUtil.getBuyRuleNote(this, _hdl_http_GetBuyRuleNote);
		ShelfHttpUtil.getPaperBookList(this, strCourseID, _hdl_http_GetPaperBookList);
		
		shelf_buy_btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				showProgressDialog();
				try 
				{
					// A fresh list and summary are built on each click, so earlier selections do
					// not pile up.
					lstBuy = new ArrayList<CourseModel>();
					int iCount;
					buyBookInfo = "";
					CourseModel book;
					// Every book of the list, scrolled into view or not; the rows keep each book's
					// typed quantity in BuyCount.
					for(int iCnt=0;iCnt<mListView.getCount();iCnt++)
					{
						book = (CourseModel)mListView.getItemAtPosition(iCnt);
						iCount = book.BuyCount;
						if(iCount > 0)
						{
							// For Name A, BuyCount 2 and PaperPrice 30, this adds "A共2册  每册30元"
							// followed by a newline.
							buyBookInfo += book.Name+"共"+iCount+"册  "+
									"每册"+book.PaperPrice+"元\n";
							// Ends up holding the PubID of the last selected book in list order.
							PubID = book.PubID;
							lstBuy.add(book);
						}
					}
					// The request is sent even when nothing is selected; the server's IsCan answer
					// decides.
					ShelfHttpUtil.getToPayTotal(BookOrderActivity.this, lstBuy, _hdl_http_GetToPayTotal);
				}
				catch (Exception e)
				{
					LogHelp.writeLog(e);
					showToast(e.getMessage());
				}
			}
		});
	}
	
	Handler _hdl_http_GetPaperBookList = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			removeProgressDialog();
			if(msg.what == 2)
			{
				LogHelp.writeLog(msg.obj.toString());
				toInitFailed("抱歉，获取数据出错！");
			}
			else
			{
				if(msg.what == 1)
				{
					books =(ArrayList<CourseModel>) msg.obj;
					// The adapter is set only once; a later list result would not replace it.
					if(adapter == null)
					{
						adapter = new BookOrderAdapter(BookOrderActivity.this,books);
						mListView.setAdapter(adapter);
					}
				}
			}
		}
	};
	Handler _hdl_http_GetBuyRuleNote = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			if(msg.what == 2)
			{
				LogHelp.writeLog(msg.obj.toString());
				toInitFailed("抱歉，获取数据出错！");
			}
			else
			{
				if(msg.what == 1)
				{
					String buysm = (String) msg.obj;
					shelf_bookorder_ts.setText(buysm);
				}
			}
		}
	};
	Handler _hdl_http_GetToPayTotal = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			removeProgressDialog();
			if(msg.what == 2)
			{
				LogHelp.writeLog(msg.obj.toString());
				toInitFailed("抱歉，获取数据出错！");
			}
			else
			{
				if(msg.what == 1)
				{
					JSONObject jsnObj = (JSONObject) msg.obj;
					String buy_num = "";
					String buy_price = "";
					String buy_zk = "";
					int is_buy = 0;
					try
					{
						// getString throws if a key is absent, which skips the IsCan read, so
						// is_buy stays 0 and the order is refused with a toast.
						buy_num = jsnObj.getString("TotalCount");
						buy_price = jsnObj.getString("RealPay");
						buy_zk = jsnObj.getString("CutInfo");
						is_buy = jsnObj.optInt("IsCan",0);
					} 
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					if(is_buy == 1)
					{
						Intent intent = getIntent(); 
						Bundle bundle = new Bundle(); 
						// The summary lines come first; with TotalCount 3 and RealPay 90 they are
						// followed by 本次共选购3册书, 共花费90元 and CutInfo, each on its own line.
						bundle.putString("BuyInfo", buyBookInfo+"本次共选购"+buy_num+"册书\n"
								+"共花费"+buy_price+"元\n"+buy_zk);
						bundle.putString("PubID", PubID);
						bundle.putString("TotalCount", buy_num);
						bundle.putString("RealPay", buy_price);
						// The same lstBuy that was sent for pricing goes back to the caller.
						bundle.putSerializable("LstBuy", lstBuy); 
						intent.putExtras(bundle);		      	
						setResult(RESULT_OK, intent);
						finish();
					}
					else
					{
						showToast("不满足购买要求，请查看注意事项！");
					}
				}
			}
		}
	};
}
