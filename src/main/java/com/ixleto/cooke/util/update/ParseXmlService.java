/*
 * Walks the file with a pull parser that reacts only to start tags, and builds a map from tag name
 * to text, with item texts gathered into a list.
 */
package com.ixleto.cooke.util.update;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads Update.xml:
 * <pre>
 * &lt;update&gt;
 *   &lt;versionCode&gt;2&lt;/versionCode&gt;
 *   &lt;versionName&gt;1.1&lt;/versionName&gt;
 *   &lt;force&gt;false&lt;/force&gt;
 *   &lt;name&gt;cooke.apk&lt;/name&gt;
 *   &lt;url&gt;http://host/apk/&lt;/url&gt;
 *   &lt;items&gt;&lt;item&gt;change note&lt;/item&gt;...&lt;/items&gt;   (optional)
 * &lt;/update&gt;
 * </pre>
 * Each child of the root becomes a String entry of its tag; items becomes an ArrayList&lt;String&gt;.
 */
public class ParseXmlService
{
	/** Returns null when the file holds no entry. */
	public HashMap<String, Object> parseXml(File file) throws Exception
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		try (InputStream in = new FileInputStream(file))
		{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			ArrayList<String> items = null;
			for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next())
			{
				if (e != XmlPullParser.START_TAG)
				{
					continue;
				}
				String strTag = parser.getName();
				if (strTag.equals("items"))
				{
					// An items tag starts a fresh list that later item tags append to; a second
					// items tag would replace the list in the map.
					items = new ArrayList<String>();
					map.put(strTag, items);
				}
				else if (strTag.equals("item") && items != null)
				{
					items.add(parser.nextText());
				}
				else if (parser.getDepth() == 2)
				{
					map.put(strTag, parser.nextText());
				}
			}
		}
		return map.isEmpty() ? null : map;
	}
}
