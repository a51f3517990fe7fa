/*
 * Looks up resources in a package made of an index file and data files. The index is a run of
 * 112-byte records sorted by key. SearchPos binary-searches it, GetLocate picks the highest
 * version among equal keys, and that record yields a data file name, an offset and a length. The
 * public methods read that slice of the data file, Decode it, and return it as text, as a temp
 * file or as a named file. A key that is not found gives an empty string, while a missing index
 * file throws.
 */
package com.ixleto.cooke.util.pkg;

import com.ixleto.cooke.base.ValueObj;
import com.ixleto.cooke.util.ByteConvert;
import com.ixleto.cooke.util.FileOperate;
import com.ixleto.cooke.util.LogHelp;
import com.ixleto.cooke.util.TypeParse;

import java.io.File;
import java.io.RandomAccessFile;

public class PkgSearch
{
	
	/**
	 * The key comes from PkgUtil.GetFixBytes with IDLEN. Records are compared only over the key's
	 * length, so the key's length decides how many leading record bytes must match.
	 */
	public static String SearchContent(String idxfile, String path, String id) throws Exception
	{
		return SearchContent(idxfile, path, PkgUtil.GetFixBytes(id, PkgConst.IDLEN));
	}

	public static String SearchContent(String idxfile, String path, String id, String name) throws Exception
	{
		return SearchContent(idxfile, path, PkgUtil.GetBytes(id, name));
	}

	/**
	 * Writes the decoded entry to dstfilename, creating its parent folder first. A failed write is
	 * only logged, and the path is still returned.
	 */
	public static String SearchFile(String idxfile, String path, String id, String resname, String dstfilename) throws Exception
	{
		String datafile="";
		ValueObj<String> objDataFile =new ValueObj<String >(datafile);
		byte[] bs = PkgUtil.GetBytes(id, resname);
		// objDataFile serves as an out parameter and receives the data file name from the matched
		// record.
		int[] poses = SearchPos(idxfile, bs, objDataFile);
		datafile=objDataFile.getValue();
		datafile = path + (path.lastIndexOf("/") == path.length() ? "" : "/") + datafile;
		// Collapses the double slash left by the join: "pkg/" with "d1" gives "pkg//d1", which
		// becomes "pkg/d1".
		datafile=datafile.replace("//","/");
		String newfile;
		// poses holds {record index, byte offset, byte length}. The record index is -1 when the
		// key is not found.
		if (poses != null && poses[0] >= 0)
		{
			bs = new byte[poses[2]];
			RandomAccessFile accessFile=new RandomAccessFile(datafile,"r");
			accessFile.seek(poses[1]);
			accessFile.read(bs, 0, poses[2]);
			bs = Decode(bs);
			newfile = dstfilename;
			accessFile.close();
			try
			{
				String strFld=new File(newfile).getParent();
				FileOperate.createFolder(strFld);
				RandomAccessFile accessFile2=new RandomAccessFile(newfile,"rw");				
				accessFile2.write(bs, 0, bs.length);
				accessFile2.close();				
			}
			catch (Exception ex)
			{
				LogHelp.writeLog(ex);
			}
		}
		else
		{
			newfile = "";
		}
		return newfile;
	}

	public static String SearchTempFile(String idxfile, String path, String id) throws Exception
	{
		return SearchTempFile(idxfile, path, PkgUtil.GetFixBytes(id, PkgConst.IDLEN));
	}

	public static String SearchTempFile(String idxfile, String path, String id, String name) throws Exception
	{
		return SearchTempFile(idxfile, path, PkgUtil.GetBytes(id, name));
	}

	/**
	 * Also copies the decoded bytes into a new temp file whose name is not returned. The result is
	 * the bytes read as UTF-8 text.
	 */
	private static String SearchContent(String idxfile, String path, byte[] dst) throws Exception
	{
		String datafile="";
		ValueObj<String> objDataFile=new ValueObj<String>(datafile);
		int[] poses = SearchPos(idxfile, dst, objDataFile);
		
		datafile=objDataFile.getValue();
		datafile = path + "/" + datafile;
		datafile=datafile.replace("//","/");
		byte[] bs;
		String ret="";
		if (poses != null && poses[0] >= 0)
		{
			RandomAccessFile rdmAccessFile=new RandomAccessFile(datafile,"r");
			rdmAccessFile.seek(poses[1]);
			bs = new byte[poses[2]];
			rdmAccessFile.read(bs, 0, poses[2]);
			bs = Decode(bs);
			rdmAccessFile.close();
			String s=PkgUtil.GetTempFileName();
			RandomAccessFile rdmAccessFile2=new RandomAccessFile(s,"rw");
			rdmAccessFile2.write(bs, 0, bs.length);
			rdmAccessFile2.close();
			ret = TypeParse.getString(bs, PkgConst.EncodingPkg);
		}
		else
		{
			ret = "";
		}
		return ret;
	}

	/**
	 * Same lookup as SearchContent, but it returns the temp file's path instead of its text.
	 */
	private static String SearchTempFile(String idxfile, String path, byte[] dst) throws Exception
	{
		String datafile="";
		ValueObj<String> objDataFile =new ValueObj<String>(datafile);
		int[] poses = SearchPos(idxfile, dst, objDataFile);
		datafile=objDataFile.getValue();
		datafile = path + "/" + datafile;
		datafile=datafile.replace("//","/");
		byte[] bs;
		String newfile;
		if (poses != null && poses[0] >= 0)
		{
			RandomAccessFile rdmAccessFile=new RandomAccessFile(datafile,"r");
			rdmAccessFile.seek(poses[1]);
			bs = new byte[poses[2]];
			rdmAccessFile.read(bs, 0, poses[2]);
			bs = Decode(bs);
			rdmAccessFile.close();
			newfile = PkgUtil.GetTempFileName();
			RandomAccessFile rdmAccessFile2=new RandomAccessFile(newfile,"rw");
			rdmAccessFile2.write(bs, 0, bs.length);
			rdmAccessFile2.close();
		}
		else
		{
			newfile = "";
		}
		return newfile;
	}

	private static  int[] SearchPos(String idxfile, byte[] dst, ValueObj<String> objDataFile) throws Exception
	{
		String datafile="";
		int[] poses ={ -1, -1, -1 };
		int start;
		int end;
		if(! new File(idxfile).exists() )
		{
			throw new Exception("文件不存在：" + idxfile);
		}
		RandomAccessFile randomAccessFile=new RandomAccessFile(idxfile, "r");
		start = 0;
		// Gives the index of the last whole record: a 1120-byte file has 10 records, so end is 9,
		// and a trailing partial record is ignored. A file shorter than one record gives -1, and
		// seeking to record -1 throws IOException.
		end = (int)(randomAccessFile.length() / PkgConst.REC_LEN - 1);
		byte[] startid = GetBytes(start, randomAccessFile, dst.length);
		byte[] endid = GetBytes(end, randomAccessFile, dst.length);
		int result = -1;

		// The endpoints are tested first because the loop below never compares the start or end
		// record itself. A key below the first record or above the last is rejected without
		// searching.
		if (PkgUtil.RightEquals(dst, startid))
		{
			result = start;
		}
		else if (PkgUtil.RightEquals(dst, endid))
		{
			result = end;
		}
		else if (PkgUtil.SmallThen(dst, startid))
		{
			result = -1;
		}
		else if (PkgUtil.BigThen(dst, endid))
		{
			result = -1;
		}
		else if (start != end)
		{
			boolean bIsFind = false;
			while (true)
			{
				int mid = (end + start) / 2;
				// Stops once start and end are adjacent, because no untested record lies between
				// them. Example: with start 7 and end 8, mid is 7, which equals start, so the key
				// is absent.
				if ((mid == end) || (mid == start))
				{
					break;
				}
				byte[] idm = GetBytes(mid, randomAccessFile, dst.length);
				int f = PkgUtil.Compare(dst, idm);
				if (f == 0)
				{
					result = mid;
					bIsFind = true;
					break;
				}
				else if (f > 0)
				{
					start = mid;
					if (start >= end)
					{
						break;
					}
				}
				else if (f<0)
				{
					end = mid;
					if (start >= end)
					{
						break;
					}
				}

			}
			if (!bIsFind)
			{
				result = -1;
			}
		}
		else
		{
			result = -1;
		}

		if (result >= 0)
		{
			result = GetLocate(result, randomAccessFile, dst);
			// Seeks to byte 84 of the chosen record, where the 20-byte data file name begins.
			randomAccessFile.seek(result*PkgConst.REC_LEN+PkgConst.IDLEN+PkgConst.FNMLEN+4);
			byte[] fb =new byte[PkgConst.DATAFILE_LEN];
			randomAccessFile.read(fb, 0, PkgConst.DATAFILE_LEN);
			datafile=TypeParse.getString(fb, PkgConst.EncodingPkg);
			// Removes the NUL padding that fills the name field: "d1" followed by NULs becomes
			// "d1".
			while (datafile.length() >= 1 && datafile.charAt(datafile.length() - 1) == '\0')
			{
				datafile = datafile.substring(0, datafile.length() - 1);
			}
			poses[0] = result;
			// The file pointer now sits at byte 104 of the record, so the next two reads take the
			// offset and then the length without seeking.
			byte[] bs = new byte[4];
			randomAccessFile.read(bs);
			int iVal=ByteConvert.CInt32BytesToJInt(bs);
			poses[1] = iVal;
			randomAccessFile.read(bs);
			iVal=ByteConvert.CInt32BytesToJInt(bs);
			poses[2] = iVal;
		}
		randomAccessFile.close();
		objDataFile.setValue(datafile);
		return poses;

	}

	/**
	 * Equal keys may sit on several adjacent records, and the binary search can land on any one of
	 * them. This walks back to the first match, then forward over the run, and returns the record
	 * with the highest version.
	 */
	private static int GetLocate(int pos, RandomAccessFile rdmAccessFile, byte[] dst) throws Exception
	{
		byte[] ids;
		int i = pos - 1;
		while (i >= 0)
		{
			ids = GetBytes(i, rdmAccessFile, dst.length);
			if (!PkgUtil.RightEquals(dst, ids))
			{
				break;
			}
			i--;
		}
		int version = 0;
		int locate = i + 1;
		version = GetVersion(locate, rdmAccessFile);
		// i stands on the record before the run, or at -1, so adding 2 starts the forward scan at
		// locate + 1.
		i += 2;
		while (true)
		{
			ids = GetBytes(i, rdmAccessFile, dst.length);
			if (!PkgUtil.RightEquals(dst, ids))
			{
				break;
			}
			int vernew = GetVersion(i, rdmAccessFile);
			// The comparison is strictly greater, so when versions tie the earliest record wins.
			if (vernew > version)
			{
				version = vernew;
				locate = i;
			}
			i++;
		}
		return locate;
	}

	private static int GetVersion(int pos, RandomAccessFile rdmAccessFile) throws Exception
	{
		// The version is the 4-byte int that follows the id and name fields, at byte 80 of the
		// record.
		int offset = pos * PkgConst.REC_LEN + PkgConst.IDLEN + PkgConst.FNMLEN;
		rdmAccessFile.seek(offset);
		byte[] bs = new byte[4];
		rdmAccessFile.read(bs);
		return ByteConvert.CInt32BytesToJInt(bs);
	}

	/**
	 * Reads len bytes from the start of the record, so only the first len bytes of the key area
	 * take part in comparisons.
	 */
	private static byte[] GetBytes(int pos, RandomAccessFile rdmAccessFile, int len) throws Exception
	{
		int offset = pos * PkgConst.REC_LEN;
		rdmAccessFile.seek(offset);
		byte[] bytAry = new byte[len];
		rdmAccessFile.read(bytAry);
		return bytAry;

	}

	private static byte[] Decode(byte[] data) throws Exception
	{
		return DeCompressBytes(data);
	}

	/**
	 * Null or empty input is returned unchanged. Otherwise the bytes are unmasked, and the first
	 * byte selects how the rest is treated; any flag other than 1 returns the remaining bytes as
	 * they are.
	 */
	private static byte[] DeCompressBytes(byte[] b) throws Exception
	{
		byte[] bcontent;
		if ((b == null) || (b.length < 1))
		{
			bcontent = b;
		}
		else
		{
			// encode changes b in place. XOR with the same values undoes itself, so the same
			// routine both masks and unmasks.
			byte[] bZip = encode(b);
			bcontent = new byte[bZip.length - 1];
			for (int i = 0; i < bcontent.length; i++)
			{
				bcontent[i] = bZip[i + 1];
			}
			// first byte flags compressed content
			switch (bZip[0])
			{
				case 1:
					bcontent =ZipStorer.DecompressBytes(bcontent);
					break;
			}
		}
		return bcontent;
	}
	/**
	 * XORs each byte with its own index. The compound assignment narrows to byte, so only the
	 * index's low 8 bits count: the byte at index 3 turns 0x05 into 0x06, and index 300 acts as
	 * 44.
	 */
	public static byte[] encode(byte[] data)
	{
		for (int i = 0; i < data.length; i ++) 
		{
			data[i] ^= i;
		}
		return data;
	}

}
