/*
 * Groups a product's package versions by platform version and picks the one to use. putPkgVersion
 * files each PkgVersion whose CatalogID matches ID into the SoftVersion bucket with the same
 * number, and creates that bucket if it is not there yet. getSuitableMaxPkgVersion takes the
 * highest bucket not above ContextData.getSoftVersion() and returns that bucket's highest package,
 * or null.
 */
package com.ixleto.cooke.shelf.model.Version;

import com.ixleto.cooke.ContextData;

import java.util.ArrayList;

public class NodeVersion
{
	public String ID="";//产品ID
	public ArrayList<SoftVersion> SoftVersionList=new ArrayList<SoftVersion>();
	public PkgVersion CurrentPkgVersion=null;
	public PkgVersion getSuitableMaxPkgVersion()
	{
		PkgVersion pkg=null;
		int iSoftVersion=ContextData.getSoftVersion();
		SoftVersion plgVs=null;
		if(this.SoftVersionList!=null)
		{
			for(int i=0;i<this.SoftVersionList.size();i++)
			{
				SoftVersion tmp=this.SoftVersionList.get(i);
				// Buckets newer than the running platform are skipped. For example, with buckets
				// 1, 3 and 5 and platform 4, bucket 3 wins.
				if(tmp.SoftVs<=iSoftVersion)
				{
					if(plgVs==null)
					{
						plgVs=tmp;
					}
					else if(plgVs.SoftVs<tmp.SoftVs)
					{
						plgVs=tmp;
					}
				}
			}
		}
		if(plgVs!=null)
		{
			pkg=plgVs.getMaxPkgVersion();
		}
		return pkg;
	}
	public void putPkgVersion(PkgVersion pkg)
	{//按平台版本归类产品包
		// A package for another catalog item is ignored without notice.
		if(pkg.CatalogID.equalsIgnoreCase(this.ID))
		{
			boolean bFlag=false;
			if(this.SoftVersionList==null)
			{
				this.SoftVersionList=new ArrayList<SoftVersion>();
			}
			for(int i=0;i<this.SoftVersionList.size();i++)
			{
				SoftVersion sftTmp=this.SoftVersionList.get(i);
				if(sftTmp.SoftVs==pkg.SoftVersion)
				{
					sftTmp.putPkgVersion(pkg);
					bFlag=true;
					break;
				}
			}
			if(!bFlag)
			{
				SoftVersion sft=new SoftVersion();
				sft.ID=pkg.CatalogID;
				sft.SoftVs=pkg.SoftVersion;
				sft.putPkgVersion(pkg);
				this.SoftVersionList.add(sft);
			}
		}
	}
}
