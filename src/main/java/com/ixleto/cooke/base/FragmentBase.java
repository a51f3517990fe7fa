/*
 * Fragment version of ActivityBase's helpers: it records the host activity as Ctx, shows long
 * toasts, and keeps the same counted progress dialog and message-based error reporting. Ctx is set
 * in onCreateView, so it is null until the view is created. Toasts and the dialog use getActivity,
 * so the fragment must be attached when they are called.
 */
package com.ixleto.cooke.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixleto.cooke.custom.ProgressDialogExtend;
import com.ixleto.cooke.util.LogHelp;

/**
 * Fragment基类，子类可重载该类以扩展功能
 */
public class FragmentBase extends Fragment {
	
	/**
	 * Each show adds one and each remove takes one away; the dialog is cancelled only at zero.
	 */
	int _iPrgDlgCount = 0;//记录加载进度条调用次数计数器
	ProgressDialogExtend _prgDlg = null;	
	
	public Context Ctx = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
    	Bundle savedInstanceState) {
		
		Ctx = getActivity();
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	public void showToastText(String strTxt) {
		Toast.makeText(getActivity().getBaseContext(), strTxt, Toast.LENGTH_LONG).show();
	}
	
	public void showProgressDialog()
    {
    	showProgressDialog("");
    }
    
    /**
     * The dialog is created only once, so only the message given on the first show is used.
     */
    public void showProgressDialog(String message)
    {
    	_iPrgDlgCount++;
    	if(_prgDlg==null)
    	{
	    	if(message=="")
	    		_prgDlg = new ProgressDialogExtend(getActivity());
	    	else
	        	_prgDlg = new ProgressDialogExtend(getActivity(),"加载中...",message);	    	
    	}
    	
    	_prgDlg.show();
    }
    
    public void removeProgressDialog()
    {
    	_iPrgDlgCount--;
    	if(_iPrgDlgCount<0)_iPrgDlgCount=0;
    	
    	if(_prgDlg != null && _iPrgDlgCount==0) 
    	{
    		_prgDlg.cancel();
    	}
    }
    
    protected void HandError(Message msg)
    {
    	if(msg != null)
        {
    		String strErr = msg.obj.toString();
    		LogHelp.writeLog(strErr);
    		showToastText(strErr);
        }
    }	
	
}
