/*
 * Models one letter piece of the spelling game: its letters, where it is, where it came from and
 * where it is going, its per-frame motion, fade and touch state. The owning view moves and fades
 * it and passes touches in. The piece draws itself as a rounded box with centred white text, and
 * the box is also its hit area.
 */
package com.ixleto.cooke.shelf.control;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

/**
 * One piece of the word in the spelling game: its letters in a box centred on the current point.
 * WordSpellView moves it by (xStep, yStep) and changes its alpha by alpStep on each frame.
 */
public class LetterObject {

	public interface OnClickListener
	{
		public void onClick(LetterObject obj);
	}

	/** On the ring after the start, back on the ring after an undo, flying to the answer line. */
	public static final int STEP_INIT = 0;
	public static final int STEP_DOWN = 1;
	public static final int STEP_UP = 2;

	private static final int FONT_SIZE = 50;
	private static final int PADDING = 16;
	private static final int COLOR_NORMAL = 0xff3b7dd8;
	private static final int COLOR_PRESSED = 0xffe08a1e;

	String _strLetter = "";
	/**
	 * _ptCurrent is the centre of the box; drawing and hit testing both use it.
	 */
	Point _ptCurrent = new Point();
	/**
	 * _ptOrg is the piece's place on the ring; a null _ptTarget falls back to it.
	 */
	Point _ptOrg = new Point();
	Point _ptTarget = null;
	int _iXStep = 0;
	int _iYStep = 0;
	int _iAlpStep = 0;
	int _iAlpha = 255;
	int _iStep = STEP_INIT;
	/**
	 * _iVisible is used as a flag: 0 hides the piece, any other value shows it.
	 */
	int _iVisible = 1;
	boolean _bTouchDown = false;
	OnClickListener _listener = null;
	Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LetterObject() {
		_paint.setTextSize(FONT_SIZE);
	}

	public String getLetter() {
		return _strLetter;
	}

	public void setLetter(String strLetter) {
		_strLetter = strLetter;
	}

	/** The animation moves this point in place. */
	public Point getCurrentPoint() {
		return _ptCurrent;
	}

	/** Takes a copy, so moving the piece never moves the point it came from (e.g. its ring place). */
	public void setCurrentPoint(Point pt) {
		_ptCurrent = new Point(pt);
	}

	public Point getOrgPoint() {
		return _ptOrg;
	}

	public void setOrgPoint(Point pt) {
		// Unlike setCurrentPoint, this keeps the caller's Point itself, not a copy.
		_ptOrg = pt;
	}

	/** Until a target is set the piece heads for its place on the ring. */
	public Point getTargetPoint() {
		return _ptTarget != null ? _ptTarget : _ptOrg;
	}

	public void setTargetPoint(Point pt) {
		_ptTarget = pt;
	}

	public int getXStep() {
		return _iXStep;
	}

	public void setXStep(int iXStep) {
		_iXStep = iXStep;
	}

	public int getYStep() {
		return _iYStep;
	}

	public void setYStep(int iYStep) {
		_iYStep = iYStep;
	}

	public int getAlpStep() {
		return _iAlpStep;
	}

	public void setAlpStep(int iAlpStep) {
		_iAlpStep = iAlpStep;
	}

	public int getAlpha() {
		return _iAlpha;
	}

	/** Kept within 0..255, so a fade that overshoots stops at fully opaque. */
	public void setAlpha(int iAlpha) {
		_iAlpha = Math.max(0, Math.min(255, iAlpha));
	}

	public int getStep() {
		return _iStep;
	}

	public void setStep(int iStep) {
		_iStep = iStep;
	}

	/** 0 hides the piece and takes it out of touch handling. */
	public int getVisible() {
		return _iVisible;
	}

	public void setVisible(int iVisible) {
		_iVisible = iVisible;
	}

	public int getBgColor() {
		return _bTouchDown ? COLOR_PRESSED : COLOR_NORMAL;
	}

	public void setOnClickListener(OnClickListener listener) {
		_listener = listener;
	}

	/** The box around the letters, or null while the piece is hidden. */
	public RectF getRange() {
		if (_iVisible == 0) return null;
		// Width follows the measured letters and height follows the font size, each with PADDING
		// on both sides. With FONT_SIZE 50 the half height is 25 + 16 = 41, so the box is 82 high.
		float fHalfW = _paint.measureText(_strLetter) / 2 + PADDING;
		float fHalfH = FONT_SIZE / 2 + PADDING;
		return new RectF(_ptCurrent.x - fHalfW, _ptCurrent.y - fHalfH,
				_ptCurrent.x + fHalfW, _ptCurrent.y + fHalfH);
	}

	public void Draw(Canvas canvas) {
		RectF rect = getRange();
		if (rect == null) return;
		_paint.setColor(getBgColor());
		// setColor also sets alpha from the colour, so the fade is applied again after each colour
		// change.
		_paint.setAlpha(_iAlpha);
		canvas.drawRoundRect(rect, 10, 10, _paint);
		_paint.setColor(Color.WHITE);
		_paint.setAlpha(_iAlpha);
		Paint.FontMetrics fm = _paint.getFontMetrics();
		// The ascent is negative and the descent positive, so half their sum is the baseline's
		// offset from the glyphs' middle. Subtracting it centres the text on _ptCurrent.y.
		float fBaseY = _ptCurrent.y - (fm.ascent + fm.descent) / 2;
		// The text starts PADDING inside the left edge, matching the padding added to the width.
		canvas.drawText(_strLetter, rect.left + PADDING, fBaseY, _paint);
	}

	public void onTouchDown() {
		// While pressed, getBgColor gives COLOR_PRESSED, so the box changes colour on the next
		// draw.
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
