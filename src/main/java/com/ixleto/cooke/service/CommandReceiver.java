/*
 * Base receiver with an empty onReceive, which AutoRunService overrides. The static strings name
 * the action AutoRunService forwards to the socket, the action it rebroadcasts server data under,
 * and the permission a sender must hold.
 */
package com.ixleto.cooke.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CommandReceiver extends BroadcastReceiver
{
	public static String COOKE_ACTION_SENDDATA = "COOKE_ACTION_SENDDATA";
	public static String COOKE_ACTION_RECEIVEDATA = "COOKE_ACTION_RECEIVEDATA";
	// Declared in the manifest with protection level signature: other apps may not send COOKE_ACTION_SENDDATA.
	public static String COOKE_PERMISSION_SENDDATA = "com.ixleto.cooke.permission.SENDDATA";
    @Override
    public void onReceive(Context context, Intent intent)
    {    
    	
    }
}
