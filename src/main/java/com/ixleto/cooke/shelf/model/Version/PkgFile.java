/*
 * Plain data holder for one file of a package: identity, size, timestamps, remote Url and local
 * download path.
 */
package com.ixleto.cooke.shelf.model.Version;

/**
 * 产品包文件
 *
 */
public class PkgFile
{
	public String FileID="";//文件ID
	public String PkgID="";//产品包ID
	public String Name="";
	public long Size=0;//文件大小
	public String AddDt="";
	public String EditDt="";
	
	public String Url="";
	public String LocalPath="";//本地下载路径

}
