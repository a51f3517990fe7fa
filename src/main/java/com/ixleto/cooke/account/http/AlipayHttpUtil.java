/*
 * Creates a payment order by posting the account ID, money and coin count to the Alipay service
 * page, and returns the server's reply as a string. Unlike the Handler-based helpers, it uses the
 * HttpServer.Send overload that returns a value, so the caller receives the result directly from
 * this method.
 */
package com.ixleto.cooke.account.http;

import android.content.Context;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.util.http.HttpBase;
import com.ixleto.cooke.util.http.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AlipayHttpUtil extends HttpBase {
	
	/**
	 * 获取服务器地址
	 * @return
	 */
	static  public String getServerUrl(){
		
	 
		 
		 return ContextData.BaseUrl + "/Alipay/AlipaySv.aspx"; 
		 
		 
	}
	
 
	/**
	 * 创建支付宝交易单
	 * @param context
	 * @param strAccountID 用户账号id
	 * @param dMoney 金额
	 * @param iCoin 币数
	 * @return 服务器返回的交易单
	 * @throws Exception 服务器无返回时
	 */
	static public String    addAlipayOrder(
			Context context,
			String 						strAccountID,  
			Double 						dMoney,
			int 						iCoin
			) throws Exception{
		
		  
		  List <NameValuePair>  params=new ArrayList<NameValuePair>();
           
          
          params.add(new BasicNameValuePair("AccountID",strAccountID));
          // Double.toString turns 12.5 into "12.5", and a null dMoney throws NullPointerException
          // when it is unboxed.
          params.add(new BasicNameValuePair("Money",Double.toString( dMoney)));
          params.add(new BasicNameValuePair("Coin",  Integer.toString(iCoin)));
  
          
          String strMethodName = "AddAlipayOrder";
             
          Object obj= HttpServer.Send( getServerUrl() ,strMethodName , params);

          // A null reply becomes a checked Exception, so callers never get a null order string.
          if(obj==null) throw new Exception("创建交易单出错！");

          return obj.toString();
	          
} 
    
}
