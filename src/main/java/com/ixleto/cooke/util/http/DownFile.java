/*
 * Downloads one URL into a directory on a worker thread and reports progress to a Handler as
 * ProgressInfo messages; when appending, it resumes from the existing file's length. Start fixes
 * the short name and launches the thread. Down asks the server for the size, requests the missing
 * byte range and copies it in 1024-byte chunks. Pause, Continue and Stop set shared flags that the
 * worker checks for each chunk, and _objFlag is the monitor a paused worker waits on.
 */
package com.ixleto.cooke.util.http;

import android.os.Handler;
import android.os.Message;

import com.ixleto.cooke.util.FileOperate;
import com.ixleto.cooke.util.NetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownFile 
{
	private Thread _thread=null;
	private boolean _bSuspend = false;
	private boolean _bStop=false;
	private Object _objFlag=new Object();
	private String _strShortName="";
	
	public DownFile()
	{
		
	}	
	
	public void DownLoad()
	{
	}
	
	public void Start(final String strUrl,final String strDirName,final Boolean bAppend,final Handler hdl)
	{
		//得到文件名称
		int iIdx=strUrl.lastIndexOf("/");
		// The short name is the text after the last '/': for .../a/b.zip it is b.zip. A URL ending
		// in '/' leaves it empty, and a URL without '/' is used whole.
		if (iIdx<strUrl.length()-1)
		{
			this._strShortName=strUrl.substring(iIdx+1);				
		}
		
		this._thread = new Thread()
		{    
            @Override
            public void run() 
            {
            	super.run();
            	Down(strUrl, strDirName, bAppend, hdl);                                    
            }
        };
        _thread.start();             
	}
	
	//注意我们在进行网络操作时，都需要在新的线程中操作
	private void Down(String strUrl,String strDirName,Boolean bAppend,Handler hdl)
	{
		//在执行之前先确保路径存在
		FileOperate.createFolder(strDirName);			
		OutputStream os=null;			
		InputStream is=null;
		long lcontentLength=0L;
		long lDownLen=0L;
		try
		{			
			//新下载的文件名
			String newFilename = strUrl.substring(strUrl.lastIndexOf("/") + 1);
			newFilename=strDirName+"/"+newFilename;
			
			File file = new File(newFilename);
			// File.length gives 0 for a missing file, so appending to nothing starts at byte 0.
			if (bAppend)
			{
				lDownLen =file.length();				
			}
			String strPath=NetUtil.EncodeUrl(strUrl);
			URL url=new URL(strPath);
	        HttpURLConnection con = (HttpURLConnection) url.openConnection();
	        // identity keeps the response uncompressed, so the length counts the bytes written to
	        // disk. This first connection only reads the length, and an unknown length (-1) is
	        // reported as ERROR.
	        con.setRequestProperty("Accept-Encoding", "identity");
	        lcontentLength=con.getContentLength();	        
            con.disconnect(); 
            if (lcontentLength == -1) 
            {
            	throw new Exception("异常错误");
            }
            //执行操作
            con  = (HttpURLConnection) url
                        .openConnection();
            con.setRequestMethod("GET");
            con.setConnectTimeout(10*1000);          
            long lStartPos=lDownLen;
            
            long lEndPos=(lcontentLength)-1;
            // For a 1000-byte file with 400 bytes on disk, the request is bytes=400-999. With 1000
            // bytes on disk, 1000>999, so FINISHED is sent without a second request.
            if (lStartPos<=lEndPos)
            {
	            con.setRequestProperty("Range","bytes="+lStartPos+"-"+lEndPos); 
	    		con.setUseCaches(true); 
	            con.connect(); 				        	                          
				is = con.getInputStream();
				//设置文件
		        byte[] bs = new byte[1024];  
		        int len;
		        os =new FileOutputStream(file,bAppend); 
		        //发送消息开始
		        SendMsg(EnmDownStatus.START,lcontentLength,lDownLen,0,"",hdl);
		        // The flags are checked after each read, so a chunk read before a pause is written
		        // after Continue.
		        while((len=is.read(bs))!=-1)  
		        {    
		        	//直接终止时不发送完成消息
		        	if (_bStop)
		        	{
		        		os.close();
		        		is.close();
		        		return;
		        	}
		        	//处于暂停状态	        	
		        	if (_bSuspend)
		        	{
		        		try 
		        		{		        			
		            		synchronized (_objFlag) 
		            		{
		            			_objFlag.wait();			            		
		            		}
						} 
		        		catch (InterruptedException e) 
		        		{		        			
						}           		
		        	}	      
		        	//*******开始写入文件****************
		        	os.write(bs,0,len);  
		        	lDownLen=lDownLen+len;
		        	if (hdl!=null)
		        	{
		        		SendMsg(EnmDownStatus.DOWNLOADING,lcontentLength,lDownLen,len,"",hdl);
		        	}     	        	
		        }
		        SendMsg(EnmDownStatus.FINISHED,lcontentLength,lDownLen,0,"",hdl);
		        os.close();  
		        is.close();
            }
            else 
            {
		        SendMsg(EnmDownStatus.FINISHED,lcontentLength,lDownLen,0,"",hdl);
             }
		}
		catch (Exception ex )
		{			
			ex.printStackTrace();
			SendMsg(EnmDownStatus.ERROR,lcontentLength,lDownLen,0,ex.toString(),hdl);
		}
	}
		
	//发送消息
	private void SendMsg(int iStatus,long lTotalLen,long lDownLen,int iSegLen,String strDescript,Handler hdl)
	{
		// hdl must not be null: only DOWNLOADING is guarded by the caller. The status goes into
		// both Message.what and Status, and sendMessage queues the message for the Handler's own
		// thread.
		ProgressInfo info=new ProgressInfo();
		info.Status=iStatus;
		info.DownLen=lDownLen;
		info.TotalLen=lTotalLen;
		info.SegLen=iSegLen;
		info.Descript=strDescript;
		info.ShortName=_strShortName;
		Message msg=new Message();
		msg.obj=info;
		msg.what=iStatus;
		hdl.sendMessage(msg);
	}
	
	/**
	 * 暂停
	 */
	public void Pause()
	{
		// Only sets the flag; the worker blocks when it reaches its next chunk.
		this._bSuspend = true;
		
	}
	
	/**
	 * 重启动
	 */
	public void Continue()
	{
		// The flag is cleared before notify, so the woken worker does not wait again.
		this._bSuspend = false;
		try
		{
			 synchronized (_objFlag) 
	        	{
	        		_objFlag.notify();	      		
	        	}       
		}
		catch (Exception exp)
		{
		}
	}
	
	/**
	 * 停止
	 */
	public void Stop()
	{
		// Takes effect at the next chunk; the thread is not interrupted. A paused thread is woken
		// first, so it gets there.
		this._bStop=true;
		Continue();
		_thread=null;
	}
	
	
	
}
