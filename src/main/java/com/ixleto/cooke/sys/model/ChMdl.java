/*
 * Plain holder for an ID, word and meaning, each empty by default.
 */
package com.ixleto.cooke.sys.model;

public class ChMdl 
{
	public String ID = "";
	public String Word = "";
	public String Meaning ="";
	
	public ChMdl()
	{
		
	}
}
