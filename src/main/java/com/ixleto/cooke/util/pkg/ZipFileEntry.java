/*
 * Plain holder for one zip entry's metadata: method, time, sizes, CRC, comment, and header and
 * data offsets.
 */
package com.ixleto.cooke.util.pkg;

import java.util.Date;

public class ZipFileEntry{
	 public int Method;          
     public Date ModifyTime;
     public long FileSize;
     public long CompressedSize;
     public int Crc32;
     public String Comment;
     public int HeaderSize;
     public long FileOffset;
     public long HeaderOffset;
     public String FilenameInZip;
}
