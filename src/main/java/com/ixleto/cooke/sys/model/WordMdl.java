/*
 * Plain data holder for one word entry: each string field starts as an empty string and each of
 * the six list fields starts as a new empty list, so none is null at construction.
 */
package com.ixleto.cooke.sys.model;

import java.util.ArrayList;

public class WordMdl 
{
	public String Wordid = "";
	public String En = "";
	public String Ch = "";
	public String Phonetic = "";
	public String MSound = "";
	public String Pic = "";
	public String WordClause = "";	
	public String WordSt = "";
	public String WordType = "";
	
	/**
	 * Each instance gets its own lists, never shared.
	 */
	public ArrayList<String> ClauseEnList = new ArrayList<String>();
	public ArrayList<String> ClauseChList = new ArrayList<String>();
	public ArrayList<String> ChangeChList = new ArrayList<String>();
	public ArrayList<String> ChangeEnList = new ArrayList<String>();
	public ArrayList<String> DesChList = new ArrayList<String>();
	public ArrayList<String> DesEnList = new ArrayList<String>();
}
