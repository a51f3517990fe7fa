/*
 * Adds no behaviour to Gallery. It has only the constructor that inflation from XML calls, so it
 * cannot be built from a Context alone.
 */
package com.ixleto.cooke.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The page gallery of PdfActivity (R.id.shelf_pdfview_gl_pdf); it uses only Gallery's own members.
 */
public class GalleryExtend extends Gallery {

	public GalleryExtend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
