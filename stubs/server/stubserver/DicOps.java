// Part of the replacement of the app's server (stubs/server), used by the tests and the start.
// The English and Chinese dictionaries: search by prefix and one entry by id, from the seed's
// "dic" section; each English entry's sound and picture are served as files.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;

public class DicOps {
	static final String EN = "/EnDic/EnDicSv.aspx";
	static final String CH = "/ChDic/ChDicSv.aspx";

	public static void register(CookeServer server, ServerState state) throws Exception {
		JsonObject dic = state.seed.getAsJsonObject("dic");
		JsonArray en = dic.getAsJsonArray("en");
		JsonArray ch = dic.getAsJsonArray("ch");
		for (int i = 0; i < en.size(); i++) {
			String strID = en.get(i).getAsJsonObject().get("Wordid").getAsString();
			server.file("/EnDic/Sound/" + strID + ".wav", PackageBuilder.wav(new double[] { 330 + 110 * i }, 0.5));
			int iRgb = Color.HSBtoRGB(i / 5f, 0.6f, 0.9f) & 0xFFFFFF;
			server.file("/EnDic/Pic/" + strID + ".png", PackageBuilder.png(String.format("%06X", iRgb), 160, 120));
		}
		// Rows [{Wordid, En, Ch}] whose word starts with KeyWord (any case).
		server.on(EN, "SearchEn", req -> {
			JsonArray rows = new JsonArray();
			for (JsonElement e : find(en, "En", req.get("KeyWord"), false)) {
				JsonObject row = new JsonObject();
				for (String strKey : new String[] { "Wordid", "En", "Ch" }) {
					row.add(strKey, e.getAsJsonObject().get(strKey));
				}
				rows.add(row);
			}
			return rows;
		});
		server.on(EN, "GetWord", req -> {
			JsonObject word = byID(en, "Wordid", req.get("WordID")).deepCopy();
			String strID = word.get("Wordid").getAsString();
			word.addProperty("MSound", server.url("/EnDic/Sound/" + strID + ".wav"));
			word.addProperty("Pic", server.url("/EnDic/Pic/" + strID + ".png"));
			return word;
		});
		server.on(CH, "SearchCh", req -> find(ch, "Word", req.get("KeyWord"), false));
		server.on(CH, "GetCh", req -> byID(ch, "ID", req.get("WordID")));
	}

	private static JsonArray find(JsonArray entries, String strKey, String strValue, boolean bWhole) {
		JsonArray found = new JsonArray();
		for (JsonElement e : entries) {
			String s = e.getAsJsonObject().get(strKey).getAsString();
			if (bWhole ? s.equals(strValue) : s.toLowerCase().startsWith(strValue.trim().toLowerCase())) {
				found.add(e);
			}
		}
		return found;
	}

	private static JsonObject byID(JsonArray entries, String strKey, String strID) throws Exception {
		JsonArray found = find(entries, strKey, strID, true);
		if (found.size() == 0) {
			throw new Exception("没有这个词条：" + strID);
		}
		return found.get(0).getAsJsonObject();
	}
}
