package com.ixleto.cooke.util;

import android.annotation.SuppressLint;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * 格式转换
 */
public class TypeParse {

	/**
	 * object转成String
	 * @param obj
	 * @param strDefault
	 * @return
	 */
	public static String GetString(Object obj, String strDefault) { 
        String strReturn = strDefault; 
        if (obj != null) { 
        	strReturn = obj.toString(); 
        } 
        return strReturn; 
    } 
	
	/**
	 * object转成int
	 * obj object
	 * iDef 非int类型的转成默认值 
	 * @return int
	 */
	public static int GetInt(Object obj, int iDef) { 
        int iReturn = iDef; 
        if (obj != null) { 
            try { 
                // parseInt does not trim or accept decimals, so " 7" or "12.5" both fall back to
                // iDef.
                iReturn = Integer.parseInt(obj.toString()); 
            } catch (Exception e) { 
            } 
        } 
        return iReturn; 
    } 

	/**
	 * object转成Long
	 * obj object
	 * iDef 非long类型的转成默认值 
	 * @return long
	 */
	public static long GetLong(Object obj, long iDef) { 
        long iReturn = iDef; 
        if (obj != null) { 
            try { 
                // Text outside the long range or with a suffix such as "12L" falls back to iDef.
                iReturn = Long.parseLong(obj.toString()); 
            } catch (Exception e) { 
            } 
        } 
        return iReturn; 
    } 
	
	/**
	 * object转成double
	 * obj object
	 * dDef 非double类型的转成默认值 
	 * @return double
	 */
	public static double GetDouble(Object obj, double dDef) { 
        double dReturn = dDef; 
        if (obj != null) { 
            try {
            	dReturn = Double.parseDouble(obj.toString()); 
            } catch (Exception e) { 
            } 
        } 
        return dReturn; 
    } 
	
	/**
	 * object转成float
	 * obj object
	 * dDef 非float类型的转成默认值 
	 * @return float
	 */
	public static float GetFloat(Object obj, float dDef) { 
        float dReturn = dDef; 
        if (obj != null) { 
            try {
            	dReturn = Float.parseFloat(obj.toString()); 
            } catch (Exception e) { 
            } 
        } 
        return dReturn; 
    }
	
	/**
	 * object转成boolean
	 * @param obj
	 * @param bDef
	 * @return
	 */
	public static boolean GetBoolean(Object obj, Boolean bDef) { 
        // bDef is unboxed first, so a null bDef throws NullPointerException even when obj is
        // non-null.
        boolean bReturn = bDef; 
        String strValue; 
        if (obj != null) { 
        	strValue = obj.toString(); 
        	strValue = strValue.trim().toLowerCase(); 
            // Only "true" or "1" after trimming and lowercasing gives true; any other non-null
            // text, such as "yes", gives false and ignores bDef.
            if (!strValue.equals("true") && !strValue.equals("1")) { 
            	bReturn = false; 
            } else {
            	bReturn = true;
             } 
        } 
        return bReturn; 
    } 
	
	/**
	 * 字符串转成日期
	 * strDt 日期字符串
	 * strFormate 格式,为空时用 yyyy-MM-dd HH:mm:ss
	 * dtDef 转换失败时的默认值 
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
    public static Date StrToDate(String strDt, String strFormate, Date dtDef) { 
        Date dtReturnDate = dtDef; 
        try {
            String strDateFormate = strFormate; 
            // A null strFormate throws here, so dtDef is returned.
            if (strFormate.equals("")) 
            	strDateFormate = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat format = new SimpleDateFormat(strDateFormate); 
            // parse reads only a matching prefix, so trailing text after a valid date is ignored.
            dtReturnDate = format.parse(strDt); 
        } catch (Exception e) { 
       }
       return dtReturnDate; 
    }
	
	/**
	 * 日期转成字符串
	 * dt 日期
	 * strFormate 格式,为空时用 yyyy-MM-dd HH:mm:ss
	 * @return 转换失败时返回空字符串
	 */
	@SuppressLint("SimpleDateFormat")
    public static String DateToStr(Date dt, String strFormate) { 
        String strReturn = ""; 
        try {
            String strDateFormate = strFormate; 
            // A null format or a null dt ends in the empty string.
            if (strFormate.equals("")) 
            	strDateFormate = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat format = new SimpleDateFormat(strDateFormate);
            strReturn = format.format(dt);
        } catch (Exception e) { 
        }
        return strReturn; 
    }
	
	/**
	 * 字符数组转为字节数组
	 * @param chars
	 * @param strCharSet
	 * @return
	 */
	public static byte[] getBytes(char[] chars,String strCharSet){  
	     Charset cs = Charset.forName(strCharSet);  
	     CharBuffer cb = CharBuffer.allocate(chars.length);  
	     cb.put(chars);  
	     ((Buffer) cb).flip();  
	     ByteBuffer bb = cs.encode(cb);  		     
	     // The backing array can be longer than the encoded bytes, so only the first bb.limit() are kept.
	     return Arrays.copyOf(bb.array(), bb.limit());  
	}  
	
	/**
	 * 字节数组转字符数组
	 * @param bytes
	 * @param strCharSet
	 * @return
	 */
	public static char[] getChars(byte[] bytes,String strCharSet){  
	     Charset cs = Charset.forName (strCharSet);  
	     ByteBuffer bb = ByteBuffer.allocate(bytes.length);  
	     bb.put(bytes);  
	     ((Buffer) bb).flip();  
	     CharBuffer cb = cs.decode(bb);  		     
	     // As with getBytes, only the first cb.limit() characters of the backing array are kept.
	     return Arrays.copyOf(cb.array(), cb.limit());  	     
	}  

	/**
	 * 字符串转成字节数组
	 * @param strContent
	 * @param strCharSet
	 * @return
	 * @throws Exception
	 */
	public static byte[] getBytes(String strContent,String strCharSet)
	   throws Exception
	{
	    // An unknown charset name throws UnsupportedEncodingException, which callers such as MD5
	    // pass on.
	    return strContent.getBytes(strCharSet);
	}
	
	/**
	 * 字节数组转成字符串
	 * @param bytArray
	 * @param strCharSet
	 * @return
	 * @throws Exception
	 */
	public static String getString(byte[] bytArray,String strCharSet)
	   throws Exception
	{
	    return new String(bytArray, strCharSet);
	}
	
	/**
	 * 字节数组转成字符串
	 * @param bytArray
	 * @param iStart
	 * @param iLen
	 * @param strCharSet
	 * @return
	 * @throws Exception
	 */
	public static String getString(byte[] bytArray,int iStart,int iLen,String strCharSet)
	   throws Exception
	{
		// Copies at most iLen bytes, clipped at the array end: length 10, iStart 8, iLen 5 copies
		// 2 bytes; an iStart past the end gives a negative count and throws.
		int iCount = Math.min(iLen, bytArray.length - iStart);
		byte[] bs = new byte[iCount];
		for(int i=0;i < iCount;i ++){
			bs[i] = bytArray[iStart + i];
		}
	    return new String(bs, strCharSet);
	}
}
