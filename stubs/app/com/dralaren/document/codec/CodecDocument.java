// Stand-in for the document renderer's document (com.dralaren.document.codec.CodecDocument): the
// pages PdfContext read from a PDF file.
package com.dralaren.document.codec;

import java.util.List;

public class CodecDocument {

	private final List<CodecPage> pages;

	public CodecDocument(List<CodecPage> pages) {
		this.pages = pages;
	}

	public int getPageCount() {
		return pages.size();
	}

	public CodecPage getPage(int pageNumber) {
		return pages.get(pageNumber);
	}

	/** Frees the document: it has no pages afterwards. */
	public void recycle() {
		pages.clear();
	}
}
