/*
 * Helpers for a package format built from fixed-length binary records. They encode ids and file
 * names into zero-padded byte keys, order those keys as unsigned bytes, merge two sorted index
 * files into one, and seek a RandomAccessFile from a chosen origin. GetBytes builds the key layout
 * and Compare defines the order. CombineIndex assumes both of its inputs are already sorted by
 * that order. Temporary names point into the tmp folder under the app directory.
 */
package com.ixleto.cooke.util.pkg;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.util.ByteConvert;
import com.ixleto.cooke.util.FileOperate;
import com.ixleto.cooke.util.LogHelp;
import com.ixleto.cooke.util.TypeParse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Date;

public class PkgUtil {
	
	/**
	 * 获取程序临时目录
	 */
	public static String GetTempDirectory(){
		String temppath= ContextData.AppDirctory + "/tmp/";
		FileOperate.createFolder(temppath);
		return temppath;
	}
	
	/**
	 * 删除目录及所有子目录
	 * @param path
	 */
	public static void DeleteDirectory(String path){
		File file=new File(path);
		if(file.isFile()){
			file.delete();
		}else if(file.isDirectory()){
			File[] childFiles=file.listFiles();
			// listFiles returns null when the directory cannot be listed, and that case is handled
			// like an empty directory.
			if(childFiles == null || childFiles.length == 0){
				file.delete();
				return;
			}
			// Recursion is depth-first, so every child is removed before the directory's own
			// delete, which would otherwise fail on a non-empty folder.
			for(int i=0;i<childFiles.length;i++){
				DeleteDirectory(childFiles[i].getPath());
			}
			file.delete();
		}
	}
	
	/**
	 * 创建临时文件名
	 */
	public static String GetTempFileName(){
		// The name is the current time in milliseconds, so two calls within the same millisecond
		// return the same path.
		long ldt=(new Date()).getTime();
		return GetTempDirectory()+Long.toString(ldt)+".tmp";
	}

	/**
	 * Encodes str as UTF-8 into exactly len bytes, cutting off longer text and leaving the unused
	 * tail zero.
	 */
	static byte[] GetFixBytes(String str,int len){
		ByteBuffer buf = Charset.forName("UTF-8").encode(str);
		byte[] btemp=buf.array();
		byte[] idname=new byte[len];
		for(int i=0;i<Math.min(btemp.length, len);i++){
			idname[i]=btemp[i];
		}
		for(int i=btemp.length;i<len;i++){
			idname[i]=0;
		}
		return idname;
	}
	
	/**
	 * Builds a key of IDLEN+FNMLEN bytes: the lowercased id fills the first IDLEN bytes and the
	 * lowercased file name fills the next FNMLEN, with zeros elsewhere. Because both parts are
	 * lowercased, keys compare case-insensitively in Compare.
	 */
	static byte[] GetBytes(String thisid,String thisfilename) throws Exception{
		byte[] btemp=TypeParse.getBytes(thisid.toLowerCase(), PkgConst.EncodingPkg);
		byte[] idname=new byte[(PkgConst.IDLEN+PkgConst.FNMLEN)];
		for(int i=0;i<Math.min(btemp.length, PkgConst.IDLEN);i++){
			idname[i]=btemp[i];
		}
		for(int i=btemp.length;i<PkgConst.IDLEN;i++){
			idname[i]=0;
		}
		// pos marks the last byte filled. Starting it at IDLEN-1 means a null or empty file name
		// leaves the whole name area to be zeroed by the loop below.
		int pos=PkgConst.IDLEN-1;
		if(thisfilename != null && !thisfilename.equals("")){
			btemp=TypeParse.getBytes(thisfilename.toLowerCase(), PkgConst.EncodingPkg);
			for(int i=0;i<Math.min(btemp.length, PkgConst.FNMLEN);i++){
				pos=PkgConst.IDLEN+i;
				idname[pos]=btemp[i];
			}
		}
		for(int i=(pos+1);i<(PkgConst.IDLEN+PkgConst.FNMLEN);i++){
			idname[i]=0;
		}
		return idname;
	}
	
	public static boolean BigThen(byte[] a,byte[] b){
		return Compare(a, b)>0;
	}
	
	public static boolean SmallThen(byte[] a,byte[] b){
		return Compare(a, b)<0;
	}
	
	public static boolean RightEquals(byte[] a,byte[] b){
		return Compare(a,b)==0;
	}
	
	/**
	 * Compares lexicographically, treating each byte as unsigned 0..255, so 0xFF sorts after 0x01
	 * even though Java bytes are signed. Example: {1,255} against {1,2} returns 1 at index 1.
	 */
	public static int Compare(byte[] a,byte[] b){
		int i=1;
		for(int i1=0;i1<Math.min(a.length, b.length);i1++){
			if(ByteConvert.byteToUInt(a[i1])>ByteConvert.byteToUInt(b[i1])){
				return i;
			}
			else if(ByteConvert.byteToUInt(a[i1])<ByteConvert.byteToUInt(b[i1])){
				i=-1;
				return i;
			}
		}
		// After an equal common prefix: a shorter a gives -1, equal lengths give 0, and a longer a
		// keeps the initial 1.
		if(a.length<b.length){
			i=-1;
		}else if(a.length<=b.length){
			i=0;
		}
		return i;
	}
	
	/**
	 * 合并索引文件
	 * @param src 源文件
	 * @param dst 目标文件
	 */
	public static boolean CombineIndex(String src, String dst){
		// Merges two files of REC_LEN-byte records, each expected to be sorted, into dst+".tmp",
		// then swaps that file into dst.
		String tmp=dst+".tmp";
		File file=new File(tmp);
		if(file.exists()){
			file.delete();
		}
		try {
			FileInputStream fsidx1 = new FileInputStream(src);
			FileInputStream fsidx2 = new FileInputStream(dst);
			FileOutputStream fsidx3 = new FileOutputStream(tmp);
			byte[] buf1 = new byte[PkgConst.REC_LEN];
			byte[] buf2 = new byte[PkgConst.REC_LEN];
			byte[] idnamever1 = new byte[PkgConst.ID_NAME_VER_LEN];
			byte[] idnamever2 = new byte[PkgConst.ID_NAME_VER_LEN];
			// needreadN means the buffered record from that stream has been written and the next
			// one must be read. endN is set once a read returns nothing.
			boolean needread1 = true;
			boolean needread2 = true;
			boolean end1 = false;
			boolean end2 = false;
			while(true){
				if(needread1 && !end1){
					if(fsidx1.read(buf1, 0, PkgConst.REC_LEN)>0){
						for(int i=0;i<PkgConst.ID_NAME_VER_LEN;i++){
							idnamever1[i]=buf1[i];
						}
						needread1=false;
					}else{
						end1=true;
					}
				}
				if(needread2 && !end2){
					if(fsidx2.read(buf2, 0, PkgConst.REC_LEN)>0){
						for(int i=0;i<PkgConst.ID_NAME_VER_LEN;i++){
							idnamever2[i]=buf2[i];
						}
						needread2=false;
					}else{
						end2=true;
					}
				}
				// When the leading ID_NAME_VER_LEN bytes match, the record is written once using
				// the src copy, and both streams advance.
				if(!end1 && !end2 && PkgUtil.Compare(idnamever1, idnamever2)==0){
					fsidx3.write(buf1,0,PkgConst.REC_LEN);
					needread1=true;
					needread2=true;
					continue;
				}else {
					if(end1){
						if(end2){
							fsidx1.close();
							fsidx2.close();
							fsidx3.flush();
							fsidx3.close();
							break;
						}else{
							fsidx3.write(buf2,0,PkgConst.REC_LEN);
							needread2=true;
						}
					}else if(end2){
						fsidx3.write(buf1,0,PkgConst.REC_LEN);
						needread1=true;
						continue;
					}else if(PkgUtil.Compare(buf1, buf2)<0){
						fsidx3.write(buf1,0,PkgConst.REC_LEN);
						needread1=true;
						continue;
					}else{
						fsidx3.write(buf2,0,PkgConst.REC_LEN);
						needread2=true;
					}
				}
			}
		} catch (Exception e) {
			LogHelp.writeLog(e);
			return false;
		}
		// dst is copied to dst+".tmp2" before it is deleted, so if the rename fails the catch
		// block can restore the previous index from that copy.
		String tmp2 = dst + ".tmp2";
		try {
			FileOperate.copyFile(dst, tmp2);
			new File(dst).delete();
			if(!new File(tmp).renameTo(new File(dst))){
				throw new Exception("重命名失败：" + tmp);
			}
		} catch (Exception ex) {
			LogHelp.writeLog(ex);
			if (new File(tmp2).exists()) {
				File file1 = new File(dst);
				if (file1.exists()) {
					file1.delete();
				}
				try {
					FileOperate.copyFile(tmp2, dst);
				} catch (Exception e) {
					LogHelp.writeLog(ex);
				}
			}
			return false;
		}
		File file1 = new File(tmp2);
		if (file1.exists()) {
			file1.delete();
		}
		return true;
	}
	
	/**
	 * 定位文件到指定位置。
	 * @param rdmAccessFile 文件对象（采用随机访问方式）
	 * @param iPos 目标位置。
	 * @param iSeekOrigin 参考位置。取值如下：
	 * ConstSeekOrigin.Begin：从文件开头算起。
	 * ConstSeekOrigin.Current：从当前位置开始算起。
	 * ConstSeekOrigin.End：从文件末尾开始算起。
	 * @throws Exception 
	 */
	public static void Seek(RandomAccessFile rdmAccessFile,long iPos,int iSeekOrigin) throws Exception{
		// Current and End add iPos, which may be negative, to the file pointer or to the length.
		// For example, End with -REC_LEN positions the pointer at the start of the last record.
		if(iSeekOrigin==ConstSeekOrigin.Begin){
			rdmAccessFile.seek(iPos);
		}else if(iSeekOrigin==ConstSeekOrigin.Current){
			long iRealPos=rdmAccessFile.getFilePointer()+iPos;
			rdmAccessFile.seek(iRealPos);
		}else if(iSeekOrigin==ConstSeekOrigin.End){
			long iRealPos=rdmAccessFile.length()+iPos;
			rdmAccessFile.seek(iRealPos);
		}else{
			throw new Exception("iSeekOrigin参数设置错误！");
		}
	}
}
