/*
 * Activity base for plug-in screens. It reads CourseID, ColumnSetID and ColumnID from the
 * launching intent's extras and fetches the column's resource ID list through ShelfDBUtil.
 * getResIDList starts the query and then blocks its thread, polling every 10 ms, until the handler
 * sets the success or error flag. The handler stores the list in _lstResID, and later calls return
 * that list without a new query. getFirstResID builds on this to give the first ID or an empty
 * string.
 */
package com.ixleto.cooke.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixleto.cooke.shelf.db.ShelfDBUtil;

import java.util.ArrayList;

/**
 * 插件基类
 */
public class PlugInBase extends ActivityBase{
	/**
	 * Null until a query answers; a failed reply leaves it null, and a successful reply with no
	 * list turns it into an empty list.
	 */
	private ArrayList<String> _lstResID=null;//资源ID集合
	
	/**
	 * Both flags are set by the query's reply and polled by getResIDList's wait loop, so they are
	 * volatile.
	 */
	volatile Boolean _bErr = false;
	volatile Boolean _bSucc = false;
	Handler _hdl_getResIDList = new Handler() {
        // The query's thread hands its result in here at once, not through this handler's looper:
        // getResIDList may wait on the looper's own thread (the UI thread), which then can't deliver it.
        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            handleMessage(msg);
            return true;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            // what == 2 marks a failed query; any other value carries the list in obj.
            if(msg.what == 2) //failed
            {
            	//不处理
            	_bErr = true;
            }
            else
            {
            	_lstResID = (ArrayList<String>)msg.obj;
            	if(_lstResID == null) _lstResID = new ArrayList<String>();
            	_bSucc = true;
            }                    
    
        }
    };
    
    protected String getCourseID()
    {
    	String strCourseID = "";
    	Intent intent = getIntent();
    	if(intent != null)
    	{
	    	Bundle bundle = intent.getExtras();
	    	if(bundle != null)
	    	{
	    		// bundle.getString returns null when CourseID is missing, unlike getColumnID,
	    		// which defaults to an empty string.
	    		strCourseID = bundle.getString("CourseID");
	    	}
    	}
    	return strCourseID;
    }
    
    protected String getColumnSetID()
    {
    	String strColumnSetID = "";
    	Intent intent = getIntent();
    	if(intent != null)
    	{
	    	Bundle bundle = intent.getExtras();
	    	if(bundle != null)
	    	{
	    		strColumnSetID = bundle.getString("ColumnSetID");
	    	}
    	}
    	return strColumnSetID;
    }
    
    protected String getColumnID()
    {
    	String strColumnID = "";
    	Intent intent = getIntent();
    	if(intent != null)
    	{
	    	Bundle bundle = intent.getExtras();
	    	if(bundle != null)
	    	{
	    		strColumnID = bundle.getString("ColumnID", "");
	    	}
    	}
    	return strColumnID;
    }
    
    /**
     * 获取资源ID集合，等待查询结束后返回
     * @return
     */
    protected ArrayList<String> getResIDList()
    {
    	String strColumnID = getColumnID();
    	
    	// A query starts only when no list is cached and a column ID is present; with no column ID
    	// and no cached list, null is returned at once.
    	if(_lstResID==null && !strColumnID.isEmpty())
    	{
	    	try
	    	{
	    		ShelfDBUtil.getResIDList(this, getCourseID(), strColumnID, _hdl_getResIDList);
	    	}
	    	catch(Exception e)
	    	{
	    		_bErr = true;
	    		showToast(e.toString());
	    	}
    	}
    	else if(_lstResID==null)
    	{
    		//没有发起查询，无需等待
    		return _lstResID;
    	}

    	// Blocks this thread until the handler or the catch above sets a flag.
    	while(!_bErr && !_bSucc)
    	{
    		try
    		{
    			Thread.sleep(10);
    		}
    		catch(Exception e)
    		{
    			
    		}
    	}
    	
    	return _lstResID;
    }
    
    /**
     * 获取第一项的资源ID
     * @return
     */
    protected String getFirstResID()
    {
    	String strID = "";
    	
    	ArrayList<String> lst = getResIDList();
    	if(lst != null && lst.size()>0)
    	{
    		strID = lst.get(0);
    	}
    	
    	return strID;
    }
}
