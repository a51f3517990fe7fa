/*
 * Field sizes of the fixed index record that PkgSearch reads.
 */
package com.ixleto.cooke.util.pkg;

public class PkgConst {
	public static String EncodingPkg = "UTF-8";
	public static int IDLEN = 30;
	public static int FNMLEN = 50;
	public static int DATAFILE_LEN = 20;
	/**
	 * 30 + 50 + 12 + 20 = 112 bytes per record. The 12 bytes are three 4-byte ints: version, data
	 * offset and data length.
	 */
	public static int REC_LEN = IDLEN + FNMLEN + 12 + DATAFILE_LEN;
	/**
	 * 30 + 50 + 4 = 84, which is where the data file name starts within a record.
	 */
	public static int ID_NAME_VER_LEN = IDLEN + FNMLEN + 4;
}
