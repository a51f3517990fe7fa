/*
 * Static HTTP helpers; getServerUrl returns the server root address as a constant.
 */
package com.ixleto.cooke.util.http;

/**
 * 关于http的一些统一操作
 *
 */
public class HttpBase 
{
	/**
	 * 得到服务器的根路径
	 */
     public static String getServerUrl()
     {
    	 return "";
     }
      
}
