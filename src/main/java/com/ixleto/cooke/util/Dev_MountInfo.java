/*
 * DevInfo is an empty nested class with no fields or behaviour.
 */
package com.ixleto.cooke.util;

/**
 * The storage mount types that IDev names; nothing uses them yet.
 */
public class Dev_MountInfo
{
	public static class DevInfo
	{
	}
}
