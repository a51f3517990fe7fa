/*
 * Shape of a notification payload; TYPE_MESSAGE is the only Type that AutoRunService turns into a
 * system notification.
 */
package com.ixleto.cooke.service.model;

public class NotifyMdl 
{
	public static int TYPE_MESSAGE = 1;
	
	public int Type = 1;
	public String Title = "";
	public String Msg = "";
}
