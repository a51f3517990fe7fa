/*
 * Holds one learn-zone entry: its text fields default to empty strings and its look, flower, bad
 * and comment counts start at zero.
 */
package com.ixleto.cooke.learnzone.model;

import com.ixleto.cooke.base.ModelBase;

public class LearnZoneModel extends ModelBase
{
	public String LearnZoneID = "";
	public String AccountID = "";
	public String Title = "";
	public String Intro = "";
	public String Note = "";
	public String VideoName = "";
	public String ImageName = "";
	public int LookCount = 0;
	public int FlowerCount = 0;
	public int BadCount = 0;
	public int CommentCount = 0;
	public String AddDt = "";
	public String Author = "";
}
