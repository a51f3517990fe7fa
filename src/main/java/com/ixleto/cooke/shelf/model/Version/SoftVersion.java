/*
 * Holds the packages for one platform version SoftVs. putPkgVersion appends without any duplicate
 * check. getMaxPkgVersion scans for the largest PkgVersion and returns null when the list is
 * empty.
 */
package com.ixleto.cooke.shelf.model.Version;

import java.util.ArrayList;

/**
 * 平台版本
 *
 */
public class SoftVersion {
	public String ID="";//产品ID
	public int SoftVs=1;//平台版本号
	public ArrayList<PkgVersion> PkgVersionList=new ArrayList<PkgVersion>();
	public PkgVersion getMaxPkgVersion()
	{
		PkgVersion pkg=null;
		if(this.PkgVersionList!=null)
		{
			for(int i=0;i<this.PkgVersionList.size();i++)
			{
				PkgVersion tmp=this.PkgVersionList.get(i);
				if(pkg==null)
				{
					pkg=tmp;
				}
				else if(pkg.PkgVersion<tmp.PkgVersion)
				{
					pkg=tmp;
				}
			}
		}
		return pkg;
	}
	public void putPkgVersion(PkgVersion pkg)
	{
		if(this.PkgVersionList==null)
		{
			this.PkgVersionList=new ArrayList<PkgVersion>();
		}
		this.PkgVersionList.add(pkg);
	}

}
