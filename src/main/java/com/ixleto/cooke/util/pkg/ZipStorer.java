/*
 * Inflates a whole raw-deflate buffer in one call, writing 8 KB chunks into a growing output until
 * the stream's end marker is reached.
 */
package com.ixleto.cooke.util.pkg;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Inflates the package entries whose flag byte is 1: raw deflate data (Compression.Deflate, ZIP
 * method 8, no zlib header).
 */
public class ZipStorer
{
	public static byte[] DecompressBytes(byte[] data) throws DataFormatException
	{
		Inflater inflater = new Inflater(true);
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		try
		{
			while (!inflater.finished())
			{
				int n = inflater.inflate(buf);
				// If the input is used up before the end marker, the data is truncated; without
				// this check the loop would keep getting zero-byte inflates and never finish.
				if (n == 0 && inflater.needsInput())
				{
					throw new DataFormatException("数据不完整");
				}
				out.write(buf, 0, n);
			}
		}
		finally
		{
			inflater.end();
		}
		return out.toByteArray();
	}
}
