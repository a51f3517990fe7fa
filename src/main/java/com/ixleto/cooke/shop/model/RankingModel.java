/*
 * Plain data holder for one ranking: an ID, a name and its content.
 */
package com.ixleto.cooke.shop.model;

import com.ixleto.cooke.base.ModelBase;

public class RankingModel extends ModelBase {

	public String ID ="";
	public String RankingName = "";
	public String RankingContent = "";
}
