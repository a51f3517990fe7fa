/*
 * Data for one downloadable package of a catalog item: the platform version it targets, its own
 * PkgVersion number used for ranking, full or incremental, and its files.
 */
package com.ixleto.cooke.shelf.model.Version;

import com.ixleto.cooke.base.ModelBase;

import java.util.ArrayList;

public class PkgVersion extends ModelBase{
	public String CatalogID="";//商品ID
	public String Name="";
	public int SoftVersion=0;//平台版本号
	public long PkgVersion=0;//产品包版本号
	public int IsFullPkg=0;//0:小包（增量包）；1：大包
	public String PkgName="";//包文件名
	public String Description="";
	public String AddDt="";
	public String EditDt="";
	public String GetDt="";//下载时间
	public ArrayList<PkgFile> FileList=new ArrayList<PkgFile>();

}
