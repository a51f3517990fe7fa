// Stand-in for the document renderer's page (com.dralaren.document.codec.CodecPage). The real
// renderer is native code; this page knows only its size and renders as a blank white bitmap.
package com.dralaren.document.codec;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

public class CodecPage {

	private final int width;
	private final int height;

	public CodecPage(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * pageSliceBounds is ignored here; the renderer draws just that slice of the page.
	 */
	public Bitmap renderBitmap(int width, int height, RectF pageSliceBounds) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		return bitmap;
	}
}
