// Part of the replacement of the app's server (stubs/server), used by the tests and the start.
// Builds from the seed the files the server hands out: covers, the help page, the APK, and the
// course packages in the app's own format (util/pkg, shelf/activity/InstallDlg):
//   <id>_<ver>.sql  statements split by [!$~$!], run on the course DB;
//   <id>_<ver>.sxi  index of 112-byte records sorted by lowercased id + name (unsigned bytes):
//                   id 30, name 50, version Int32 LE, data file name 20, offset, length (Int32 LE);
//   <id>_<ver>.sxt  data: each entry is flag byte + payload (flag 1 = raw deflate, 0 = stored),
//                   every byte XORed with the low 8 bits of its position in the entry.
// A full package's records name <id>.sxt (InstallDlg renames it so), an update's its own file.
// The content of each reader type is made here by code: PDF pages, PNG pictures, WAV tones and
// the media text in the ☆<sec>-<ms>§clause form that MediaTextActivity parses.
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;

import javax.imageio.ImageIO;

import stubserver.ServerState.Catalog;
import stubserver.ServerState.Course;
import stubserver.ServerState.Pkg;
import stubserver.ServerState.PkgFile;
import stubserver.ServerState.Revision;
import stubserver.ServerState.Word;

public class PackageBuilder {
	static final String SPLIT = "[!$~$!]";

	/** One file in a package: its index key (id, name), its bytes, and whether it is deflated. */
	record Entry(String id, String name, byte[] data, boolean deflate) {
	}

	public static void build(CookeServer server, ServerState state) throws IOException {
		for (Course c : state.courses) {
			server.file("/Cover/" + c.CourseID + ".png", png(c.Color, 120, 160));
			// The course package: BaseInfo, its top-level catalog (the column sets) and its cover.
			List<String> sql = new ArrayList<String>();
			sql.add(insert("BaseInfo", "CourseID,Name,Cover,Author,MainEditor,PubName,ISBN,Price,CutPrice,PubDt,Description,AddDt,EditDt,CType",
					c.CourseID, c.Name, c.CourseID + ".png", c.Author, c.MainEditor, c.PubName, c.ISBN, c.Price, c.CutPrice,
					c.PubDt, c.Description, c.AddDt, c.AddDt, c.CType));
			for (int i = 0; i < c.Sets.size(); i++) {
				sql.add(catalogRow(c.Sets.get(i), c.CourseID, i + 1, 0, 2, c.AddDt));
			}
			addPkg(server, state, c.CourseID, c.CourseID, c.Name, 1, 1, true, c.AddDt, "完整包", sql, List.of(cover(c, c.Color)));
			for (Revision r : c.Updates) {
				List<String> upd = new ArrayList<String>();
				if (!r.Description.isEmpty()) {
					upd.add("update BaseInfo set Description=" + q(r.Description) + ",EditDt=" + q(r.AddDt) + " where CourseID=" + q(c.CourseID));
				}
				addPkg(server, state, c.CourseID, c.CourseID, c.Name, r.PkgVersion, r.SoftVersion, false, r.AddDt, r.Description,
						upd, (r.Color == null) ? List.of() : List.of(cover(c, r.Color)));
			}
			for (Catalog set : c.Sets) {
				buildSet(server, state, c, set);
			}
		}
		server.file("/help/index.aspx", state.help.getBytes(StandardCharsets.UTF_8));
		// The APK served here is only a short UTF-8 text line naming the version, not a real
		// Android package, so a download gets the right name and size but nothing a device could
		// install.
		server.file("/apk/" + state.update.name, ("cooke " + state.update.versionName + " (stand-in APK)").getBytes(StandardCharsets.UTF_8));
	}

	/** A column set's full package, then its updates (revised or added columns). */
	private static void buildSet(CookeServer server, ServerState state, Course c, Catalog set) throws IOException {
		Map<String, Integer> words = new HashMap<String, Integer>();
		List<String> sql = new ArrayList<String>();
		List<Entry> entries = new ArrayList<Entry>();
		for (int i = 0; i < set.Columns.size(); i++) {
			Catalog col = set.Columns.get(i);
			column(set, col, col.ResType, i + 1, true, 1, c.AddDt, words, sql, entries);
		}
		addPkg(server, state, c.CourseID, set.CatalogID, set.Name, 1, 1, true, c.AddDt, "完整包", sql, entries);
		for (Revision r : set.Updates) {
			sql = new ArrayList<String>();
			entries = new ArrayList<Entry>();
			for (int i = 0; i < r.Columns.size(); i++) {
				Catalog col = r.Columns.get(i);
				Catalog base = null;
				for (Catalog b : set.Columns) {
					if (b.CatalogID.equals(col.CatalogID)) {
						base = b;
					}
				}
				int iType = (base == null) ? col.ResType : base.ResType;
				column(set, col, iType, set.Columns.size() + i + 1, base == null, (int) r.PkgVersion, r.AddDt, words, sql, entries);
			}
			addPkg(server, state, c.CourseID, set.CatalogID, set.Name, r.PkgVersion, r.SoftVersion, false, r.AddDt, r.Description, sql, entries);
		}
	}

	/**
	 * The rows and files of one column. Its files sit under its ResID (the readers search the first
	 * Cata_Res ResID with the file name); words under "Audio"/"Pic" with VoiceFile/PicFile.
	 */
	private static void column(Catalog set, Catalog col, int iType, int iOrder, boolean bNewRow, int iVersion, String strDt,
			Map<String, Integer> words, List<String> sql, List<Entry> entries) throws IOException {
		String strRes = "R" + col.CatalogID;
		if (bNewRow) {
			sql.add(catalogRow(col, set.CatalogID, iOrder, 1, iType, strDt));
			sql.add(insert("Cata_Res", "CatalogID,ResID,AddDt", col.CatalogID, strRes, strDt));
		}
		List<Entry> files = new ArrayList<Entry>();
		if (iType == 10) {
			files.add(new Entry(strRes, col.CatalogID + ".pdf", pdf(col.CatalogID, col.Pages, iVersion), true));
		} else if (iType == 11) {
			String strText = "";
			double[] freqs = new double[col.Clauses.size()];
			for (int i = 0; i < freqs.length; i++) {
				strText += "☆" + (2 * i) + "-2000§" + col.Clauses.get(i);
				freqs[i] = 330 + 110 * i;
			}
			files.add(new Entry(strRes, col.CatalogID + "-1.png", png("FFB74D", 320, 240), false));
			files.add(new Entry(strRes, col.CatalogID + "-2.png", png("64B5F6", 320, 240), false));
			// WAV data: MediaTextActivity takes the sound by its ".mp3" name.
			files.add(new Entry(strRes, col.CatalogID + ".mp3", wav(freqs, 2), true));
			files.add(new Entry(strRes, col.CatalogID + ".txt", strText.getBytes(StandardCharsets.UTF_8), true));
		} else if (iType == 12) {
			int iDone = words.getOrDefault(col.CatalogID, 0);
			for (int i = 0; i < col.Words.size(); i++) {
				Word w = col.Words.get(i);
				w.WordID = Long.parseLong(col.CatalogID) * 100 + iDone + i + 1;
				String strVoice = w.WordID + ".wav";
				String strPic = w.WordID + ".png";
				sql.add(insert("WordLib", "WordID,A,AA,B,BB,VoiceFile,PicFile,Yb,Changed,AddDt,EditDt",
						w.WordID, w.A, w.AA, w.B, w.BB, strVoice, strPic, w.Yb, "", strDt, strDt));
				sql.add(insert("ResWord", "ResID,WordID,AddDt", strRes, w.WordID, strDt));
				entries.add(new Entry("Audio", strVoice, wav(new double[] { 440 + 55 * (iDone + i) }, 0.5), true));
				int iRgb = Color.HSBtoRGB((iDone + i) / 7f, 0.5f, 0.9f) & 0xFFFFFF;
				entries.add(new Entry("Pic", strPic, png(String.format("%06X", iRgb), 160, 120), false));
			}
			words.put(col.CatalogID, iDone + col.Words.size());
		}
		for (int i = 0; i < files.size(); i++) {
			Entry e = files.get(i);
			sql.add(insert("ResFile", "FileID,FileName,ResID,AddDt,EditDt", col.CatalogID + "-" + (i + 1), e.name(), strRes, strDt, strDt));
			entries.add(e);
		}
	}

	private static Entry cover(Course c, String strColor) throws IOException {
		return new Entry("Cover", c.CourseID + ".png", png(strColor, 120, 160), false);
	}

	/** Adds a package (its .sql, and .sxi/.sxt when it has files) to the state and the server. */
	private static void addPkg(CookeServer server, ServerState state, String strCourseID, String strCatalogID, String strName,
			long lVersion, int iSoftVersion, boolean bFull, String strDt, String strDescription, List<String> sql,
			List<Entry> entries) throws IOException {
		Pkg pkg = new Pkg();
		pkg.CatalogID = strCatalogID;
		pkg.CourseID = strCourseID;
		pkg.Name = strName;
		pkg.PkgName = strCatalogID + "_" + lVersion;
		pkg.Description = strDescription;
		pkg.AddDt = strDt;
		pkg.EditDt = strDt;
		pkg.SoftVersion = iSoftVersion;
		pkg.PkgVersion = lVersion;
		pkg.IsFullPkg = bFull ? 1 : 0;
		addFile(server, pkg, ".sql", String.join(SPLIT, sql).getBytes(StandardCharsets.UTF_8));
		if (!entries.isEmpty()) {
			String strData = bFull ? strCatalogID + ".sxt" : pkg.PkgName + ".sxt";
			ByteArrayOutputStream sxt = new ByteArrayOutputStream();
			List<byte[]> records = new ArrayList<byte[]>();
			for (Entry e : entries) {
				byte[] stored = mask(e);
				ByteBuffer rec = ByteBuffer.allocate(112).order(ByteOrder.LITTLE_ENDIAN);
				rec.put(fixed(e.id().toLowerCase(), 30)).put(fixed(e.name().toLowerCase(), 50)).putInt((int) lVersion);
				rec.put(fixed(strData, 20)).putInt(sxt.size()).putInt(stored.length);
				sxt.write(stored);
				records.add(rec.array());
			}
			records.sort((a, b) -> Arrays.compareUnsigned(a, 0, 80, b, 0, 80));
			ByteArrayOutputStream sxi = new ByteArrayOutputStream();
			for (byte[] rec : records) {
				sxi.write(rec);
			}
			addFile(server, pkg, ".sxi", sxi.toByteArray());
			addFile(server, pkg, ".sxt", sxt.toByteArray());
		}
		state.pkgs.add(pkg);
	}

	private static void addFile(CookeServer server, Pkg pkg, String strExt, byte[] bytes) {
		PkgFile f = new PkgFile();
		f.Name = pkg.PkgName + strExt;
		f.FileID = f.Name;
		f.PkgID = pkg.PkgName;
		f.Size = bytes.length;
		f.AddDt = pkg.AddDt;
		f.EditDt = pkg.AddDt;
		pkg.FileList.add(f);
		server.file("/Pkg/" + f.Name, bytes);
	}

	/** Flag byte + payload (raw deflate when flagged), masked as PkgSearch unmasks it. */
	private static byte[] mask(Entry e) {
		byte[] payload = e.data();
		if (e.deflate()) {
			Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION, true);
			deflater.setInput(payload);
			deflater.finish();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			while (!deflater.finished()) {
				out.write(buf, 0, deflater.deflate(buf));
			}
			deflater.end();
			payload = out.toByteArray();
		}
		byte[] b = new byte[payload.length + 1];
		b[0] = (byte) (e.deflate() ? 1 : 0);
		System.arraycopy(payload, 0, b, 1, payload.length);
		for (int i = 0; i < b.length; i++) {
			b[i] ^= i;
		}
		return b;
	}

	/** UTF-8, cut or NUL-padded to iLen bytes. */
	private static byte[] fixed(String s, int iLen) {
		return Arrays.copyOf(s.getBytes(StandardCharsets.UTF_8), iLen);
	}

	private static String catalogRow(Catalog c, String strParentID, int iOrder, int iIsColumn, int iResType, String strDt) {
		return insert("Catalog", "CatalogID,ParentID,Name,OrderNo,IsFree,IsColumn,ResType,Description,AddDt,EditDt",
				c.CatalogID, strParentID, c.Name, iOrder, c.IsFree, iIsColumn, iResType, c.Description, strDt, strDt);
	}

	/** "insert or replace", so that a package installed again after removal runs cleanly. */
	private static String insert(String strTable, String strColumns, Object... values) {
		String[] texts = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			texts[i] = (values[i] instanceof String) ? q((String) values[i]) : String.valueOf(values[i]);
		}
		return "insert or replace into " + strTable + "(" + strColumns + ") values(" + String.join(",", texts) + ")";
	}

	private static String q(String s) {
		return "'" + s.replace("'", "''") + "'";
	}

	/** A solid picture of colour RRGGBB. */
	static byte[] png(String strColor, int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int iRgb = Integer.parseInt(strColor, 16);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, iRgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** A 16-bit mono 8 kHz WAV: one tone per frequency, dSeconds each. */
	static byte[] wav(double[] freqs, double dSeconds) {
		int iRate = 8000;
		int iEach = (int) (iRate * dSeconds);
		int iBytes = 2 * iEach * freqs.length;
		ByteBuffer b = ByteBuffer.allocate(44 + iBytes).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + iBytes).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(iRate).putInt(iRate * 2).putShort((short) 2).putShort((short) 16);
		b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(iBytes);
		for (double f : freqs) {
			for (int i = 0; i < iEach; i++) {
				b.putShort((short) (8000 * Math.sin(2 * Math.PI * f * i / iRate)));
			}
		}
		return b.array();
	}

	/** A minimal uncompressed PDF of iPages pages (300x400), each saying its column, page and version. */
	static byte[] pdf(String strTitle, int iPages, int iVersion) {
		List<String> objs = new ArrayList<String>();
		String strKids = "";
		for (int i = 0; i < iPages; i++) {
			strKids += (3 + 2 * i) + " 0 R ";
		}
		objs.add("<< /Type /Catalog /Pages 2 0 R >>");
		objs.add("<< /Type /Pages /Kids [" + strKids + "] /Count " + iPages + " >>");
		int iFont = 3 + 2 * iPages;
		for (int i = 0; i < iPages; i++) {
			String strText = "BT /F1 20 Tf 30 340 Td (" + strTitle + " page " + (i + 1) + "/" + iPages + " v" + iVersion + ") Tj ET";
			objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] /Resources << /Font << /F1 " + iFont
					+ " 0 R >> >> /Contents " + (4 + 2 * i) + " 0 R >>");
			objs.add("<< /Length " + strText.length() + " >>\nstream\n" + strText + "\nendstream");
		}
		objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 " + (objs.size() + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objs.size(); i++) {
			xref.append(String.format("%010d 00000 n \n", sb.length()));
			sb.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
		}
		int iXref = sb.length();
		sb.append(xref).append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(iXref).append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.US_ASCII);
	}
}
