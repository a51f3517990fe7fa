/*
 * Loads a bitmap from a file path, or renders a drawable resource into a new ARGB bitmap.
 */
package com.ixleto.cooke.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * 图片工具类
 */
public class ImageUtil
{
	/** The image of a file, or null when it is absent or unreadable. */
	public static Bitmap getBitmap(String strPath)
	{
		return new File(strPath).exists() ? BitmapFactory.decodeFile(strPath) : null;
	}

	/** Draws a drawable resource onto a bitmap of its own size. */
	public static Bitmap drawableToBitmap(Context context, int iResID)
	{
		Drawable drawable = context.getResources().getDrawable(iResID);
		// A drawable with no intrinsic size reports -1, so it becomes 1 × 1 rather than failing in
		// createBitmap.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Bounds must be set before draw, or the drawable paints into an empty area.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}
}
