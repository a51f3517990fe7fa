/*
 * Feeds a Gallery with page images of a document opened through CodecDocument. The list holds
 * PageBmp entries whose 1-based page numbers become 0-based page indexes in the document. Every
 * page is drawn at the width and height given to the constructor.
 */
package com.ixleto.cooke.shelf.adapter;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dralaren.document.codec.CodecDocument;
import com.ixleto.cooke.shelf.model.PageBmp;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {

	ArrayList<PageBmp> _lstBmp = null;
	Context _ctx = null;
	CodecDocument _pdfDoc = null;
	int _iBmpW = 0;
	int _iBmpH = 0;
	
	public ImageAdapter(Context ctx,ArrayList<PageBmp> lst,CodecDocument pdfDoc,int iBmpW,int iBmpH)
	{
		_ctx = ctx;
		_lstBmp = lst;
		_pdfDoc = pdfDoc;
		_iBmpW = iBmpW;
		_iBmpH = iBmpH;
	}
	/*
	 * 根据页码获取位置
	 * 
	 * @param iNum  页码
	 * 
	 * @return 位置
	 * */
	public int GetPosOfPgNum(int iNum)
	{
		// Returns the first matching index, or -1 when the list is null or no entry has that page
		// number.
		int iPos = -1;
		if(_lstBmp != null)
		{
			for (int i = 0; i < _lstBmp.size(); i++) 
			{
				PageBmp pg = _lstBmp.get(i);
				if(pg.PageNum == iNum)
				{
					iPos = i;
					break;
				}
			}
			
		}
		return iPos;
	}
	
	@Override
	public int getCount() 
	{
		int iCount = 0;
		if(_lstBmp != null)
		{
			iCount = _lstBmp.size();
		}
		return iCount;
	}

	@Override
	public Object getItem(int position) 
	{
		PageBmp bmp = null;
		if(_lstBmp != null)
		{
			bmp = _lstBmp.get(position);
		}
		return bmp;
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// PageNum is 1-based, so page 1 is the document's page 0.
		PageBmp bmp = (PageBmp)getItem(position);
		// A new ImageView is made on each call and convertView is not reused.
		ImageView img = new ImageView(_ctx);
		
		Gallery.LayoutParams prms = new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT);
		img.setLayoutParams(prms);
		// The page is rendered now, when the gallery shows it. The rectangle spans 0..1 on both
		// axes, so the page is rendered whole.
		img.setImageBitmap(_pdfDoc.getPage(bmp.PageNum - 1).renderBitmap(_iBmpW, _iBmpH, new RectF(0, 0, 1, 1)));
		// CENTER draws the bitmap at its own size without scaling, cropping it when it is larger
		// than the view.
		img.setScaleType(ImageView.ScaleType.CENTER); 
		return img;
		
	}

}
