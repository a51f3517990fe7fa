/*
 * Writes update XML to a temporary file and checks ParseXmlService.parseXml on it. Each child of
 * the root comes back as a string under its tag name, and items comes back as the list of its item
 * texts in order. The key items is absent when the XML has none, and an empty file gives null
 * rather than a map.
 */
package com.ixleto.cooke.util.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParseXmlServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HashMap<String, Object> parse(String xml) throws Exception {
        File f = tmp.newFile();
        // The text is written as UTF-8, so the Chinese item texts must come back unchanged.
        Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return new ParseXmlService().parseXml(f);
    }

    @Test
    public void readsEveryKeyOfUpdateXml() throws Exception {
        HashMap<String, Object> map = parse("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n"
                + "  <versionCode>12</versionCode>\n  <versionName>1.2</versionName>\n  <force>true</force>\n"
                + "  <name>Cooke.apk</name>\n  <url>http://h/apk/</url>\n"
                + "  <items>\n    <item>修正错误</item>\n    <item>新词典</item>\n  </items>\n</update>\n");
        assertEquals("12", map.get("versionCode"));
        assertEquals("1.2", map.get("versionName"));
        assertEquals("true", map.get("force"));
        assertEquals("Cooke.apk", map.get("name"));
        assertEquals("http://h/apk/", map.get("url"));
        // Arrays.asList equals any List with the same elements in the same order, so the value
        // must be a List and not an array.
        assertEquals(Arrays.asList("修正错误", "新词典"), map.get("items"));

        assertNull(parse("<update>\n  <versionCode>3</versionCode>\n</update>").get("items"));
        // An empty file gives null, not an empty map.
        assertNull(parse(""));
    }
}
