/*
 * Holds one comment, keyed by CommentID and linked by LearnZoneID and AccountID, with empty-string
 * defaults.
 */
package com.ixleto.cooke.learnzone.model;

import com.ixleto.cooke.base.ModelBase;

public class CommentModel extends ModelBase
{
	public String CommentID = "";
	public String LearnZoneID = "";
	public String AccountID = "";
	public String Note = "";
	public String AddDt = "";
	public String PersonName = "";
}
