/*
 * Supplies a ViewPager with one ImageView per document page. Each page is rendered into a bitmap
 * of the fixed size given at construction, and only when the pager asks for that position. The
 * page count is passed in rather than read from the document, so it bounds both getCount and which
 * positions get rendered. Because getItemPosition returns POSITION_NONE, every
 * notifyDataSetChanged makes the pager drop its pages and render them again.
 */
package com.ixleto.cooke.shelf.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dralaren.document.codec.CodecDocument;
import com.dralaren.document.codec.CodecPage;

public class PdfAdapter extends PagerAdapter{

	private Context context;


	int _iBmpW = 0;

	int _iBmpH = 0;

	CodecDocument _pdfDoc = null;

	int _iPgCount = 0;

	public PdfAdapter(Context context, int iPgCount, CodecDocument _pdfDoc
			, int iBmpW, int iBmpH) {
		this.context = context;
		this._iPgCount = iPgCount;
		this._iBmpW = iBmpW;
		this._iBmpH = iBmpH;
		this._pdfDoc = _pdfDoc;
	}

	@Override
	public int getCount() {
		return _iPgCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		ImageView img = null;
		// A position at or past the count yields null and adds nothing to the container.
		if(position >= _iPgCount) {
			img = null;
		}
		else {
			CodecPage vuPage = _pdfDoc.getPage(position);
			// Left and top keep their default 0, so the requested region runs from 0 to 1 on both
			// axes.
			RectF rf = new RectF();
			rf.right=1.0f;
			rf.bottom=1.0f;
			Bitmap bitmap=vuPage.renderBitmap(_iBmpW,_iBmpH,rf);

			img = new ImageView(context);
			ViewGroup.LayoutParams prms = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			img.setLayoutParams(prms);
			img.setImageBitmap(bitmap);
			// CENTER draws the bitmap at its own size, centred, and crops it when it is larger
			// than the pager.
			img.setScaleType(ImageView.ScaleType.CENTER);
			container.addView(img);
		}

		return img;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
