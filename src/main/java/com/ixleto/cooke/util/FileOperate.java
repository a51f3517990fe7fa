/*
 * Static file helpers: make folders, copy and read files through one buffered copy loop, delete
 * through PkgUtil, and split or generate file names.
 */
package com.ixleto.cooke.util;

import com.ixleto.cooke.util.pkg.PkgUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 文件操作
 */
public class FileOperate
{
	/** Creates the folder with its parents when missing. */
	public static void createFolder(String strDir)
	{
		new File(strDir).mkdirs();
	}

	/** Copies a file; the target's folder is made when missing (InstallDlg copies into data/). */
	public static void copyFile(String strSrc, String strDst) throws IOException
	{
		createFolder(new File(strDst).getParent());
		// try-with-resources closes both streams even when the copy fails.
		try (InputStream in = new FileInputStream(strSrc); OutputStream out = new FileOutputStream(strDst))
		{
			copy(in, out);
		}
	}

	/** Deletes a file, or a folder with all it holds. */
	public static void deleteFile(File file)
	{
		PkgUtil.DeleteDirectory(file.getPath());
	}

	public static String getFileContent(String strPath, String strCharset) throws IOException
	{
		try (InputStream in = new FileInputStream(strPath))
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			// An unknown charset name throws UnsupportedEncodingException, which is an IOException
			// like the read errors.
			return out.toString(strCharset);
		}
	}

	/** Copies what is left of in to out; neither is closed. */
	public static void copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buf = new byte[8192];
		int n;
		// read gives -1 at the end of the stream, which ends the loop.
		while ((n = in.read(buf)) > 0)
		{
			out.write(buf, 0, n);
		}
	}

	/** The extension with its dot ("a.sxi" gives ".sxi"), or "". */
	public static String getExtendName(String strName)
	{
		int i = strName.lastIndexOf('.');
		// Only the last dot counts, so "a.b.sxi" gives ".sxi".
		return i < 0 ? "" : strName.substring(i);
	}

	/** The last segment of a path or URL. */
	public static String getShortName(String strPath)
	{
		// A path with no slash gives lastIndexOf -1, so the whole string is returned.
		return strPath.substring(strPath.lastIndexOf('/') + 1);
	}

	/** A new unique bare file name ending in strExt. */
	public static String getRdmFileName(String strExt)
	{
		return UUID.randomUUID().toString().replace("-", "") + strExt;
	}
}
