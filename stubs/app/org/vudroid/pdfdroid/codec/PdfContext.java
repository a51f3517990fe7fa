// Stand-in for the PDF renderer's entry (org.vudroid.pdfdroid.codec.PdfContext), which is native
// code. It reads the page tree of an uncompressed PDF file as plain text: each page in /Kids order
// with the size of its /MediaBox, inherited from its /Pages parents when the page has none.
package org.vudroid.pdfdroid.codec;

import com.dralaren.document.codec.CodecDocument;
import com.dralaren.document.codec.CodecPage;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdfContext {

	private static final Pattern OBJ = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b(.*?)\\bendobj", Pattern.DOTALL);
	private static final Pattern PAGES = Pattern.compile("/Type\\s*/Pages\\b");
	private static final Pattern KIDS = Pattern.compile("/Kids\\s*\\[([^\\]]*)\\]");
	private static final Pattern REF = Pattern.compile("(\\d+)\\s+\\d+\\s+R");
	private static final Pattern MEDIABOX = Pattern.compile(
			"/MediaBox\\s*\\[\\s*([-+.\\d]+)\\s+([-+.\\d]+)\\s+([-+.\\d]+)\\s+([-+.\\d]+)\\s*\\]");

	public CodecDocument openDocument(String fileName) throws IOException {
		String text = new String(Files.readAllBytes(new File(fileName).toPath()), StandardCharsets.ISO_8859_1);
		// Object number -> body; a later (updated) object replaces an earlier one.
		Map<String, String> objects = new HashMap<String, String>();
		Matcher m = OBJ.matcher(text);
		while (m.find()) {
			objects.put(m.group(1), m.group(2));
		}
		List<CodecPage> pages = new ArrayList<CodecPage>();
		for (String body : objects.values()) {
			if (PAGES.matcher(body).find() && !body.contains("/Parent")) {
				addPages(objects, body, null, pages);
			}
		}
		// When no page tree can be read, as when it sits in compressed object streams, this
		// returns an empty document rather than failing; the native renderer reads such files.
		return new CodecDocument(pages);
	}

	/** Adds the pages under a page tree node; size is {width, height} of the nearest /MediaBox above. */
	private void addPages(Map<String, String> objects, String body, int[] size, List<CodecPage> pages)
			throws IOException {
		Matcher box = MEDIABOX.matcher(body);
		if (box.find()) {
			size = new int[] {
					Math.round(Math.abs(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1)))),
					Math.round(Math.abs(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)))) };
		}
		Matcher kids = KIDS.matcher(body);
		if (!kids.find()) {
			if (size == null) {
				throw new IOException("PDF page without /MediaBox");
			}
			pages.add(new CodecPage(size[0], size[1]));
			return;
		}
		Matcher ref = REF.matcher(kids.group(1));
		while (ref.find()) {
			String kid = objects.get(ref.group(1));
			if (kid != null) {
				addPages(objects, kid, size, pages);
			}
		}
	}
}
