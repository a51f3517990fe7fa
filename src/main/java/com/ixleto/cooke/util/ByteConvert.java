/*
 * Reads unsigned byte values and 4-byte little-endian integers as Java ints.
 */
package com.ixleto.cooke.util;

/**
 * Byte conversions for the package files, which the server writes in C# (little-endian).
 */
public class ByteConvert
{
	/** The unsigned value, 0..255. */
	public static int byteToUInt(byte b)
	{
		return b & 0xFF;
	}

	/** A C# Int32 (4 bytes, little-endian). */
	public static int CInt32BytesToJInt(byte[] b)
	{
		// The first byte is the lowest, so bytes 01 02 00 00 give 513. At least four bytes are
		// needed.
		return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
	}
}
