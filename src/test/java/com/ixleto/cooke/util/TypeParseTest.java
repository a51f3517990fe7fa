/*
 * Checks that TypeParse conversions return arrays trimmed to the encoded length.
 */
package com.ixleto.cooke.util;

import static org.junit.Assert.assertArrayEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Conversions between chars and bytes in a named charset. */
public class TypeParseTest {

    @Test
    public void charsAndBytesConvertToExactlyTheEncodedLength() {
        // The UTF-8 encoder sizes its buffer at 1.1 bytes a char, the decoder at one char a byte.
        String s = "abcdefghij";
        // Ten ASCII chars get an eleven-byte buffer but encode to ten bytes; "中文" decodes from six
        // bytes to two chars.
        assertArrayEquals(s.getBytes(StandardCharsets.UTF_8), TypeParse.getBytes(s.toCharArray(), "UTF-8"));
        assertArrayEquals("中文".toCharArray(), TypeParse.getChars("中文".getBytes(StandardCharsets.UTF_8), "UTF-8"));
    }
}
