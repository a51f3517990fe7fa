/*
 * Shows the picture at a URL in an ImageView, using a cache file when one exists. download derives
 * a file name and looks for CatchFolder + name + "a". On a hit, the file is read and decoded on
 * the calling thread. On a miss, the view shows the loading drawable and a BitmapDownloaderTask is
 * started that writes under that same cache name. Nothing happens unless external storage is
 * mounted.
 */
package com.ixleto.cooke.util.imgdownloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.widget.ImageView;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.util.FileOperate;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;

public class ImgDownLoadUtil {
	/**
	 * Static and shared by all calls. Each download replaces the view reference, and bitmap keeps
	 * the last image decoded from cache.
	 */
	private static WeakReference<ImageView> imageViewReference;
	public static Bitmap bitmap;

	public static void download(String picUrl, ImageView imageView) {
		// The name is the text after the last slash, so "img/a.jpg" gives "a.jpg". With no slash,
		// index is -1 and the whole URL is used.
		int index = picUrl.lastIndexOf("/");
		String imgName = picUrl.substring(index + 1);
		download(picUrl, imgName, imageView);
	}

	public static void download(String picUrl, String pic, ImageView imageView) {
		imageViewReference = new WeakReference<ImageView>(imageView);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			String strFolder = ContextData.CatchFolder;

			File folder = new File(strFolder);
			if (!folder.exists()) {
				folder.mkdir();
			}

			FileOperate.createFolder(strFolder);
			// The suffix gives the cache file name, "a.jpg" becoming "a.jpga". The same name is
			// passed to the task, so later calls find the file the task writes.
			String strCacheName = pic + "a";
			File file = new File(strFolder + strCacheName);
			if (file.exists()) {
				byte[] picData = readFileData(file);
				bitmap = BitmapFactory.decodeByteArray(picData, 0,
						picData.length);
				if (imageViewReference != null) {
					ImageView imageViewTmp = imageViewReference.get();
					if (imageViewTmp != null) {
						imageViewTmp.setImageBitmap(bitmap);
					}
				}

			} else {
				// The placeholder stays until the task's onPostExecute sets the downloaded bitmap.
				imageView.setImageResource(R.drawable.loading);
				BitmapDownloaderTask task = new BitmapDownloaderTask(imageView,
						picUrl, strCacheName);
				task.execute(picUrl);

			}
		}

	}

	/**
	 * Sizes the buffer from available() and fills it with one read. On any exception the trace is
	 * printed and null is returned.
	 */
	public static byte[] readFileData(File file) {
		byte[] picData = null;
		try {
			FileInputStream fin = new FileInputStream(file);
			int length = fin.available();
			picData = new byte[length];
			fin.read(picData);

			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return picData;

	}

	/**
	 * Same stretch as BitmapDownloaderTask.scaleImg: each axis is scaled by target over source, so
	 * 400x300 to 200x200 uses 0.5 and about 0.667.
	 */
	protected static Bitmap scaleImg(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap
				.createBitmap(bm, 0, 0, width, height, matrix, true);
	}
}
