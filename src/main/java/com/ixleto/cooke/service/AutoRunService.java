/*
 * Keeps one socket connection to ContextData.SocketHost and SocketPort alive in the background and
 * relays traffic in both directions. Each start, each network-change broadcast and each disconnect
 * leads into attempConn, which opens a new SocketClient when none is connected. When a start
 * fails, attempConn is scheduled again through a handler, with a delay that grows. A shared
 * counter caps the attempts at ten until a network change or a disconnect resets it. Server
 * messages with the command notify become system notifications, all other messages are rebroadcast
 * under COOKE_ACTION_RECEIVEDATA, and COOKE_ACTION_SENDDATA broadcasts are forwarded to the
 * socket.
 */
package com.ixleto.cooke.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.account.activity.MsgActivity;
import com.ixleto.cooke.service.model.NotifyMdl;
import com.ixleto.cooke.util.LogHelp;
import com.ixleto.cooke.util.NetUtil;
import com.ixleto.cooke.util.NotifyUtil;
import com.ixleto.cooke.util.SocketUtil.ISocketListener;
import com.ixleto.cooke.util.SocketUtil.SockData;
import com.ixleto.cooke.util.SocketUtil.SocketClient;

import java.net.Socket;

import org.json.JSONObject;
import org.json.JSONTokener;

public class AutoRunService extends Service
{
	SocketClient _client = null;
	/**
	 * Upper bound on attempConn tries; once _iAttempTimes passes it, attempConn does nothing until
	 * something sets the counter back to 0.
	 */
	final int _iMaxAttempTimes = 10;
	/**
	 * Shared by attempConn, the retry delay and both resets; it counts the tries since the last
	 * reset, including tries that found a live client.
	 */
	int _iAttempTimes = 0;
	NetChangeReceiver _netChangeReceiver = null;
	CommandReceiver _commandReceiver = null;
	public AutoRunService()
	{
	}	

	@Override
	public void onCreate() //服务创建的时候调用
	{
		super.onCreate();
		System.out.println("*****onCreate*****");
	}	
		
	public void onStart(Intent intent, int startId) 
	{
		super.onStart(intent, startId);
		// Runs on every start, so a repeated startService also retries a dropped connection,
		// within the attempt cap.
		attempConn();
		// The receivers are registered at the first start only; onDestroy unregisters them.
		if(_netChangeReceiver != null) return;
		
		//建立网络接收器
		_netChangeReceiver = new NetChangeReceiver() 
		{
			public void onReceive(Context context, Intent intent) 
			{
				super.onReceive(context, intent);
				boolean bNetOk = NetUtil.isNetworkConnected(context);
				if( bNetOk )
				{
					if( _client == null || !_client.IsConnected()) 
					{
						// The network came back with no live socket, so a fresh series of ten
						// attempts starts.
						_iAttempTimes = 0;
						attempConn();
					}
				}
			}
		};
		IntentFilter netFilter = new IntentFilter();
		netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);			
		registerReceiver(_netChangeReceiver, netFilter);

		//建立接收命令的接收器
		_commandReceiver = new CommandReceiver()
		{
			public void onReceive(Context context, Intent intent) 
			{
				super.onReceive(context, intent);
				try 
				{
					// Expects a SockData under the extra key SockData; a missing bundle or a wrong
					// type throws, and the catch only logs it.
					Object data = intent.getExtras().getSerializable("SockData");
					SockData sockData = (SockData)data;
					if(_client != null && sockData != null)
					{
						_client.SendObj(sockData.Cmd, sockData.DataObj);
					}
				} 
				catch (Exception ex) 
				{
					Log.v("test", ex.toString());
				}
			}
		};		
		IntentFilter filter = new IntentFilter();
		filter.addAction(CommandReceiver.COOKE_ACTION_SENDDATA);
		// Only senders that hold the app's signature permission reach it, not other apps.
		registerReceiver(_commandReceiver, filter, CommandReceiver.COOKE_PERMISSION_SENDDATA, null);		
	}
	/**
	 * Created with the no-argument constructor, so retries run on the looper of the thread that
	 * constructs the service.
	 */
	Handler _hdl_Connect = new Handler();
	Runnable _runConnect = new Runnable() 
	{
		public void run() 
		{
			attempConn();
		}
	};	
	private void attempConn()
	{
		try
		{
			boolean bNetOk = NetUtil.isNetworkConnected(this);
			if( bNetOk )
			{
				_iAttempTimes++;
				if( _iAttempTimes <= _iMaxAttempTimes )
				{
					String strIP = ContextData.SocketHost;
					int iPort = ContextData.SocketPort;
					// A client that is still connected is kept, although the counter was already
					// incremented above.
					if( _client == null || !_client.IsConnected()) 
					{
						_client = new SocketClient();
						_client.start(strIP, iPort, new ISocketListener()	
						{
							public void startSuccess(Socket socket)
							{
							}
							public void startFailed(String strErr) 
							{
								try
								{
									long lMSec;
									// The delay grows with the attempt count: attempt 3 waits 3000
									// ms, attempt 7 waits 35000 ms and attempt 10 waits 50000 ms.
									if(_iAttempTimes <= 5)
									{
										lMSec = _iAttempTimes * 1000;
									}
									else
									{
										lMSec = _iAttempTimes * 5000;
									}
									if(lMSec <= 0) lMSec = 1000;
									// Removing any queued retry first keeps at most one attempConn
									// pending.
									_hdl_Connect.removeCallbacks(_runConnect);
									_hdl_Connect.postDelayed(_runConnect, lMSec);
								}
								catch(Exception ex)
								{
									LogHelp.writeLog(ex);
								}
							}
							public void afterRecMsg(SockData sockData) 
							{
								if( sockData !=null )
								{
									try 
									{
										String strCmd = sockData.Cmd;
										int iStatus = sockData.Status;
										Object sockDataObj =sockData.DataObj;
										if(strCmd.equalsIgnoreCase("notify"))
										{
											JSONTokener jsonParser = new JSONTokener(sockDataObj.toString());  
											// The text of DataObj must hold a JSON object; any
											// other value makes the cast throw, and the catch
											// below logs it.
											JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
											if(jsonObject != null)
											{
												String strTitle = jsonObject.optString("Title");
												String strMsg = jsonObject.optString("Msg");
												int iType = jsonObject.optInt("Type");
												// Only Type 1 (NotifyMdl.TYPE_MESSAGE) produces a
												// notification that opens MsgActivity; notify
												// messages of other types are dropped without
												// output.
												if( iType == NotifyMdl.TYPE_MESSAGE )
												{
													NotifyUtil.SendNotice(AutoRunService.this,
															strTitle, strMsg, MsgActivity.class);
												}
											}
										}
										else
										{
											Intent intent = new Intent();
											Bundle bundle = new Bundle();
											bundle.putSerializable("SockData", sockData);
											intent.putExtras(bundle);		
											intent.setAction(CommandReceiver.COOKE_ACTION_RECEIVEDATA);			
											sendBroadcast(intent);
										}
									} 
									catch (Exception ex) 
									{
										LogHelp.writeLog(ex);
									}
								}
							}
							public void socketDisconnected()
							{	
								try
								{
									// A lost connection restarts the attempt budget and reconnects
									// at once.
									_iAttempTimes = 0;
									attempConn();
								}
								catch(Exception ex)
								{
									LogHelp.writeLog(ex);
								}
							}
						});
					}
				}
			}
		}
		catch(Exception ex)
		{
			LogHelp.writeLog(ex);	
		}
			
	}
	@Override
	public void onDestroy() //当服务stop，会调用onDestroy
	{
		super.onDestroy();
		// Both receivers are registered together, so one null check covers both.
		if(_netChangeReceiver != null)
		{
			unregisterReceiver(_netChangeReceiver);
			unregisterReceiver(_commandReceiver);
		}
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
		// Binding is not offered; the service can only be started.
		return null;
	}

}
