/*
 * Downloads a list of URLs one after another with DownFile, forwarding each file's progress and
 * sending one empty message to _hdlAllOver after the last file. The next download starts only from
 * the FINISHED message of the current one, so an ERROR or a Stop ends the sequence.
 */
package com.ixleto.cooke.util.http;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * 依次下载多个文件
 *
 */
public class DownMulFile 
{
	ArrayList<String> _urlArray=null;
	String _dirName="";
	Boolean _bAppend=false;
	Handler _hdlFlProgress=null;//每个文件的进度
	Handler _hdlAllOver=null;//所有文件下载完成
	int _iIdx=0;
	DownFile _dwnFile=null;
	int _downByte=0;
	
	public void Start(final ArrayList<String> urlArray,final String strDirName,final Boolean bAppend,final Handler hdlFlProgress,final Handler hdlAllOver)
	{		 
		 _urlArray=urlArray;
		 _dirName=strDirName;
		 _bAppend=bAppend;
		 _hdlFlProgress=hdlFlProgress;
		 _hdlAllOver=hdlAllOver;
		 if (_urlArray!=null && _urlArray.size()>0 )
		 {
			 _iIdx=0;
			 downSingleFile(0);
		 }
	}
	
	private void downSingleFile(int iIdx)
	{
		_iIdx=iIdx;
		String strUrl=_urlArray.get(_iIdx);
		_dwnFile=new DownFile();
		// This Handler binds to the calling thread's Looper, so Start must run on a thread that
		// has one. Later files start from handleMessage on that same thread.
		_dwnFile.Start(strUrl, _dirName, _bAppend, new  Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
			    super.handleMessage(msg);
			    //progress中status=4时需要切换下载文件
			    ProgressInfo prgInfo=(ProgressInfo)msg.obj;
			    // The forwarded message carries only obj and its what stays 0, so receivers must
			    // read the status from ProgressInfo.
			    Message msgRslt=new Message();
			    if (prgInfo.Status==EnmDownStatus.FINISHED)
			    {
				    //下载完毕，首先告诉前台
				    msgRslt.obj=msg.obj;
				    if (_hdlFlProgress!=null)
				    {
				    	_hdlFlProgress.sendMessage(msgRslt);
				    }				    
				    // With three URLs, index 2 is the last one, so FINISHED there signals
				    // completion.
				    if (_iIdx>=_urlArray.size()-1)//完成 
	        		{
	    				Message msgOvered=new Message();
	    				if (_hdlAllOver!=null)//给前台报消息
	    				{
	    					_hdlAllOver.sendMessage(msgOvered);
	    				}
	        		}
	        		else//否则继续下载剩余的文件
	        		{
	        			_iIdx++;
	        			downSingleFile(_iIdx);
	        		}				    
			    }
			    //正常的下载过程
			    else
			    {
			    	msgRslt.obj=msg.obj;
	    			//*********首先要告诉前台，告诉进度信息********************
	    			if (_hdlFlProgress!=null)
	    			{
	    				_hdlFlProgress.sendMessage(msgRslt);
	    			}	 
			    }
			}
		});
	}

	//暂停下载
	public void Pause()
	{
		// Acts only on the file currently downloading.
		if (_dwnFile!=null)
		{
			_dwnFile.Pause();
		}
	}
	//继续下载
	public void Continue()
	{
		if (_dwnFile!=null)
		{
			_dwnFile.Continue();
		}
	}
	//终止下载
	public void Stop()
	{
		if (_dwnFile!=null)
		{
			_dwnFile.Stop();
		}
	}	
}
