/*
 * Builds packages in memory, writes them to a temporary folder, and checks how
 * PkgSearch.SearchFile and PkgUtil.CombineIndex read them. A package is an index of fixed 112-byte
 * little-endian records and a data file of masked entries. entry() appends to both buffers, and
 * save() writes them out and clears them for the next package. read() extracts an entry into out/
 * and returns its text, or null when nothing is found. The test expects lookups to ignore case and
 * a merged update record to win.
 */
package com.ixleto.cooke.util.pkg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.Deflater;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Packages in the app's format (readers-pkg-playplugin.md §8): index records and masked entries. */
public class PkgSearchTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * These buffers are shared by all calls: every entry() before a save() goes into that one
     * package, and the data offsets start again at 0 after it.
     */
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    private final ByteArrayOutputStream index = new ByteArrayOutputStream();

    /** Appends a masked entry (flag byte, then the payload; byte i XOR i) and its index record. */
    private void entry(String id, String name, int version, String dataFile, boolean deflate, byte[] content) {
        byte[] payload = content;
        if (deflate) {
            // With nowrap set to true the payload is raw deflate data, with no zlib header or
            // checksum.
            Deflater d = new Deflater(Deflater.BEST_COMPRESSION, true);
            d.setInput(content);
            d.finish();
            // A single deflate call must hold the whole output. The 64 spare bytes allow a small
            // or incompressible input to grow, and copyOf trims the buffer to the count that
            // deflate returns.
            byte[] buf = new byte[content.length + 64];
            payload = Arrays.copyOf(buf, d.deflate(buf));
            d.end();
        }
        byte[] plain = new byte[payload.length + 1];
        // The flag byte comes first: 1 means deflated, 0 means stored.
        plain[0] = (byte) (deflate ? 1 : 0);
        System.arraycopy(payload, 0, plain, 1, payload.length);
        for (int i = 0; i < plain.length; i++) {
            // The compound assignment casts the result back to byte, so only the low 8 bits of i
            // count. Byte 0, the flag, stays as it is, and byte 257 is XORed with 1.
            plain[i] ^= i;
        }
        // The record layout is id 30 bytes, name 50, version 4, data file name 20, offset 4 and
        // length 4, which adds up to 112. copyOf pads each text field with zeros or truncates it.
        ByteBuffer rec = ByteBuffer.allocate(112).order(ByteOrder.LITTLE_ENDIAN);
        rec.put(Arrays.copyOf(id.toLowerCase().getBytes(StandardCharsets.UTF_8), 30));
        rec.put(Arrays.copyOf(name.toLowerCase().getBytes(StandardCharsets.UTF_8), 50));
        rec.putInt(version);
        rec.put(Arrays.copyOf(dataFile.getBytes(StandardCharsets.UTF_8), 20));
        // The offset is the data size before this entry is written. The length counts the flag
        // byte, so "cover" gives 6.
        rec.putInt(data.size()).putInt(plain.length);
        index.write(rec.array(), 0, 112);
        data.write(plain, 0, plain.length);
    }

    /**
     * Writes the data file under dataName and the index under idxName in the temporary root, then
     * clears both buffers and returns the index path.
     */
    private String save(String idxName, String dataName) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(tmp.getRoot(), dataName))) {
            data.writeTo(out);
        }
        File idx = new File(tmp.getRoot(), idxName);
        try (FileOutputStream out = new FileOutputStream(idx)) {
            index.writeTo(out);
        }
        data.reset();
        index.reset();
        return idx.getPath();
    }

    private String read(String idx, String id, String name) throws Exception {
        String dst = new File(tmp.getRoot(), "out/" + name).getPath();
        // The temporary root is passed as the folder, so the data file named in each record is
        // looked up there.
        String got = PkgSearch.SearchFile(idx, tmp.getRoot().getPath(), id, name, dst);
        // An empty result means not found, as the none.txt case below expects.
        return got.isEmpty() ? null : new String(Files.readAllBytes(new File(got).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void storedAndDeflatedEntriesReadBackAndUpdateIndexWins() throws Exception {
        // Records sorted by id and name; the middle one is found by the binary search.
        String text = "课文 text; ".repeat(300);
        // The order is that of the lowercased fields: a0 before res1, and page.txt before
        // voice.txt. A new entry must be placed so that this order is kept.
        entry("A0", "cover.png", 1, "c1.sxt", false, "cover".getBytes(StandardCharsets.UTF_8));
        entry("Res1", "Page.txt", 1, "c1.sxt", false, "第一版".getBytes(StandardCharsets.UTF_8));
        entry("Res1", "voice.txt", 1, "c1.sxt", true, text.getBytes(StandardCharsets.UTF_8));
        String idx = save("c1.sxi", "c1.sxt");

        // The query is in upper case while the record was stored in lower case, so a match shows
        // the search ignores case.
        assertEquals("第一版", read(idx, "RES1", "page.txt"));
        assertEquals(text, read(idx, "res1", "voice.txt"));
        assertEquals("cover", read(idx, "a0", "cover.png"));
        assertEquals(null, read(idx, "res1", "none.txt"));

        // An update brings version 2 of one entry in its own data file.
        entry("Res1", "Page.txt", 2, "c1_2.sxt", false, "第二版".getBytes(StandardCharsets.UTF_8));
        // The update's data file holds only this entry, at offset 0.
        String upd = save("upd.sxi", "c1_2.sxt");
        assertTrue(PkgUtil.CombineIndex(upd, idx));

        // The index grows from 3 records (336 bytes) to 4 (448): the version 2 record is added
        // rather than written over the old one.
        assertEquals(4 * 112, new File(idx).length());
        assertEquals("第二版", read(idx, "res1", "page.txt"));
        assertEquals(text, read(idx, "res1", "voice.txt"));
        assertEquals("cover", read(idx, "a0", "cover.png"));
    }
}
