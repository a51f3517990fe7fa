/*
 * Draws the right or wrong image scaled to a square around a centre point. The owning view sets
 * the result and centre, then steps the radius between the fixed limits.
 */
package com.ixleto.cooke.shelf.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;

import com.ixleto.cooke.R;

/**
 * The right or wrong mark shown when the spelling is complete. WordSpellView grows its radius
 * from getMinR() to getMaxR().
 */
public class ResultMark {
	private static final int MIN_R = 20;
	private static final int MAX_R = 160;

	boolean _bRight = false;
	Point _ptCenter = new Point();
	int _iR = MIN_R;
	Bitmap _bmp = null;

	public void setResult(boolean bRight) {
		_bRight = bRight;
		// Dropping the cached bitmap makes the next Draw decode the image that matches the new
		// result.
		_bmp = null;
	}

	public void setCenterPoint(Point pt) {
		// The caller's Point is kept, not copied, so moving it moves the mark.
		_ptCenter = pt;
	}

	public int getMaxR() {
		return MAX_R;
	}

	public int getMinR() {
		return MIN_R;
	}

	public int getR() {
		return _iR;
	}

	public void setR(int iR) {
		_iR = iR;
	}

	public void Draw(Context ctx, Canvas canvas) {
		if (_bmp == null) {
			// The image is decoded lazily on the first draw, because only Draw receives a Context.
			_bmp = BitmapFactory.decodeResource(ctx.getResources(),
					_bRight ? R.drawable.right : R.drawable.error);
		}
		if (_bmp == null) return;
		// The image is stretched to a 2R square, for example 40 × 40 at MIN_R and 320 × 320 at
		// MAX_R.
		RectF rect = new RectF(_ptCenter.x - _iR, _ptCenter.y - _iR, _ptCenter.x + _iR, _ptCenter.y + _iR);
		canvas.drawBitmap(_bmp, null, rect, null);
	}
}
