/*
 * Draws a fixed-size undo button with its image and label and holds its pressed state. The owning
 * view positions it through _ptPoint, hit-tests it with getRange, and forwards touches, which end
 * in the listener's onClick.
 */
package com.ixleto.cooke.shelf.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.ixleto.cooke.R;

/**
 * The undo button of the spelling game, drawn at _ptPoint (its top left corner).
 */
public class Undo {

	public interface OnClickListener
	{
		public void onClick(Undo obj);
	}

	private static final int WIDTH = 80;
	private static final int HEIGHT = 48;

	/**
	 * _ptPoint is public so the owning view can place the button directly; the box is always
	 * computed from it.
	 */
	public Point _ptPoint = new Point();
	boolean _bTouchDown = false;
	OnClickListener _listener = null;
	Bitmap _bmp = null;

	public void setOnClickListener(OnClickListener listener) {
		_listener = listener;
	}

	public RectF getRange() {
		// The box is a fixed 80 × 48 measured from the top-left point, not a centre.
		return new RectF(_ptPoint.x, _ptPoint.y, _ptPoint.x + WIDTH, _ptPoint.y + HEIGHT);
	}

	/** The undo image with the word 撤销 on it, dimmed while pressed. */
	public void Draw(Context ctx, Canvas canvas) {
		if (_bmp == null) {
			// The bitmap is decoded once, on first draw, and then reused.
			_bmp = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.undo);
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Alpha 128 of 255 draws the image about half transparent while it is pressed.
		paint.setAlpha(_bTouchDown ? 128 : 255);
		RectF rect = getRange();
		if (_bmp != null) {
			canvas.drawBitmap(_bmp, null, rect, paint);
		}
		// setColor also resets the alpha to opaque, so only the image dims; the label stays full
		// white.
		paint.setColor(Color.WHITE);
		paint.setTextSize(24);
		paint.setTextAlign(Paint.Align.CENTER);
		// The +8 lowers the baseline so the 24-pixel label sits near the middle of the box.
		canvas.drawText("撤销", rect.centerX(), rect.centerY() + 8, paint);
	}

	public void onTouchDown() {
		_bTouchDown = true;
	}

	public boolean isTouchDown() {
		return _bTouchDown;
	}

	public void onTouchUp() {
		_bTouchDown = false;
	}

	public void onClick() {
		if (_listener != null) {
			_listener.onClick(this);
		}
	}
}
