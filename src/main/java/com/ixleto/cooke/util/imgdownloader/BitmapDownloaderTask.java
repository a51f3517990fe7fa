/*
 * Downloads one image in the background, caches it as a PNG file and shows it in an ImageView.
 * doInBackground fetches the bytes from picUrl through NetTool, decodes them and writes them to
 * ContextData.CatchFolder + pic. onPostExecute then runs on the UI thread and sets the result on
 * the view, provided the view has not been collected.
 */
package com.ixleto.cooke.util.imgdownloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.util.FileOperate;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {

	/**
	 * A bare file name, joined to CatchFolder by plain string concatenation.
	 */
	private String pic;
	private String picUrl;
	/**
	 * Held weakly so that a pending download does not keep the view, and its screen, in memory.
	 */
	private final WeakReference<ImageView> imageViewReference;
	public Bitmap bm = null;
	private int newWidth;
	private int newHeight;

	public BitmapDownloaderTask(ImageView imageView, String picUrl, String pic) {
		this.pic = pic;
		this.picUrl = picUrl;
		imageViewReference = new WeakReference<ImageView>(imageView);
	}

	public BitmapDownloaderTask(ImageView imageView, String picUrl,
			String pic, int newWidth, int newHeight) {
		this.newWidth = newWidth;
		this.newHeight = newHeight;
		this.pic = pic;
		this.picUrl = picUrl;
		imageViewReference = new WeakReference<ImageView>(imageView);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		String strFolder = ContextData.CatchFolder;
		try {
			byte[] data = NetTool.getImage(picUrl);
			bm = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Bytes that are no picture leave no cache file, so a later call downloads again.
			if (bm == null)
				return null;
			FileOperate.createFolder(strFolder);
			File bitmapFile = new File(strFolder + pic);
			if (!bitmapFile.exists())
				bitmapFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(bitmapFile);
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bm;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		bm = bitmap;
		// A cancelled task passes null on, which clears the view's image.
		if (isCancelled()) {
			bitmap = null;
		}
		if (imageViewReference != null) {
			ImageView imageView = imageViewReference.get();
			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Stretches to the exact target size without keeping the aspect ratio. For example, 200x100
	 * scaled to 100x100 uses factors 0.5 and 1.0, and the true flag filters while scaling.
	 */
	protected Bitmap scaleImg(Bitmap bmTmp, int newWidth,
			int newHeight) {
		int width = bmTmp.getWidth();
		int height = bmTmp.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bmTmp, 0, 0, width, height, matrix,
				true);
	}
}
