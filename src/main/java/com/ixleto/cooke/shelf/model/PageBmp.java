/*
 * Pairs a page number, 1 by default, with that page's bitmap.
 */
package com.ixleto.cooke.shelf.model;

import android.graphics.Bitmap;

import com.ixleto.cooke.base.ModelBase;

public class PageBmp extends ModelBase {
	public PageBmp()
	{}
	public int PageNum=1;
	public Bitmap Bmp=null;
}
