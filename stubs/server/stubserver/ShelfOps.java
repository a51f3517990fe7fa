// Part of the replacement of the app's server (stubs/server), used by the tests and the start.
// The operations of the start and the shelf: package versions, the install decision, the monthly
// plan flag, client logs and Update.xml.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.ServerState.Catalog;
import stubserver.ServerState.Course;
import stubserver.ServerState.Pkg;

public class ShelfOps {
	static final String VERSION = "/Shelf/VersionSv.aspx";

	public static void register(CookeServer server, ServerState state) {
		// Data: {"LastGetDt":..,"ListCourseID":[..]}. Every published course package is sent, since
		// the app replaces its whole AllVersion table with the reply.
		server.on(VERSION, "GetAllVersionOfCourse", req -> {
			List<String> ids = new ArrayList<String>();
			JsonElement list = req.data().getAsJsonObject().get("ListCourseID");
			for (JsonElement id : (list == null || !list.isJsonArray()) ? new JsonArray() : list.getAsJsonArray()) {
				ids.add(id.getAsString());
			}
			JsonArray versions = new JsonArray();
			for (Pkg p : state.pkgs) {
				if (p.Published && p.CatalogID.equals(p.CourseID) && ids.contains(p.CourseID)) {
					versions.add(pkgJson(server, p));
				}
			}
			return versionReply(null, versions);
		});
		server.on(VERSION, "GetAllVersionOfColumnSet", req -> {
			String strCourseID = req.get("CourseID");
			JsonArray versions = new JsonArray();
			for (Pkg p : state.pkgs) {
				if (p.Published && p.CourseID.equals(strCourseID) && !p.CatalogID.equals(strCourseID)) {
					versions.add(pkgJson(server, p));
				}
			}
			return versionReply(strCourseID, versions);
		});
		server.on(VERSION, "GetInstallPkg", req -> {
			Course c = state.needCourse(req.get("CSID"));
			String strCatalogID = req.get("CatalogID");
			int iStatus = installStatus(state, c, strCatalogID, req.get("AccountID"));
			JsonArray pkgs = new JsonArray();
			if (iStatus == 1) {
				for (Pkg p : toInstall(state, strCatalogID, req.getLong("SoftVersion"), req.getLong("PkgVersion"))) {
					pkgs.add(pkgJson(server, p));
				}
			}
			return CookeServer.map("Status", iStatus, "PkgList", pkgs);
		});
		server.on("/Account/MPay.aspx", "IsJoinMPay", req -> state.planRuns(req.get("AccountID")) ? 1 : 0);
		server.on("/Sys/ClientLogSv.aspx", "AddClientLog", req -> {
			Map<String, String> log = new LinkedHashMap<String, String>();
			log.put("AccountID", req.get("AccountID"));
			log.put("IMEI", req.get("IMEI"));
			log.put("IsLogIn", req.get("IsLogIn"));
			log.put("AddDt", ServerState.now());
			state.clientLogs.add(log);
			return null;
		});
		server.file("/Update.xml", () -> updateXml(server, state));
	}

	/**
	 * 1 may install, -1 must buy, -2 must get. A free course, a course the account bought or got
	 * (free or by scan) and a free (preview) column set install. A monthly course needs the plan
	 * to run; then its column sets need the course got, while the course package itself installs,
	 * because the app installs it before it sends GetByFree; so does the course package of a gift
	 * the account may still claim.
	 */
	static int installStatus(ServerState state, Course c, String strCatalogID, String strAccountID) {
		int iWay = state.getWay(strAccountID, c.CourseID);
		Catalog set = c.set(strCatalogID);
		if (c.IsFree == 1 || iWay == 1 || iWay == 2 || iWay == 3 || (set != null && set.IsFree == 1)
				|| (strCatalogID.equals(c.CourseID) && ShopOps.giftOpen(state, strAccountID, c.CourseID))) {
			return 1;
		}
		if (c.IsMPay == 1 && state.planRuns(strAccountID)) {
			return (iWay == 4 || strCatalogID.equals(c.CourseID)) ? 1 : -2;
		}
		return -1;
	}

	/**
	 * The packages that bring an installed version up to date for this app version: from the
	 * newest full package newer than what is installed (any when nothing is), then the updates.
	 */
	static List<Pkg> toInstall(ServerState state, String strCatalogID, long lSoftVersion, long lInstalled) {
		List<Pkg> pkgs = new ArrayList<Pkg>();
		for (Pkg p : state.pkgs) {
			if (p.Published && p.CatalogID.equals(strCatalogID) && p.SoftVersion <= lSoftVersion && p.PkgVersion > lInstalled) {
				pkgs.add(p);
			}
		}
		pkgs.sort(Comparator.comparingLong(p -> p.PkgVersion));
		int iFrom = 0;
		for (int i = 0; i < pkgs.size(); i++) {
			if (pkgs.get(i).IsFullPkg == 1) {
				iFrom = i;
			}
		}
		return pkgs.subList(iFrom, pkgs.size());
	}

	/** A package as the app reads it, each file with its Url (ending in its Name). */
	static JsonObject pkgJson(CookeServer server, Pkg p) {
		JsonObject o = CookeServer.GSON.toJsonTree(p).getAsJsonObject();
		for (JsonElement f : o.getAsJsonArray("FileList")) {
			f.getAsJsonObject().addProperty("Url", server.url("/Pkg/" + f.getAsJsonObject().get("Name").getAsString()));
		}
		return o;
	}

	private static JsonObject versionReply(String strCourseID, JsonArray versions) {
		JsonObject reply = new JsonObject();
		if (strCourseID != null) {
			reply.addProperty("CourseID", strCourseID);
		}
		reply.addProperty("GetDate", ServerState.now());
		reply.add("VersionList", versions);
		return reply;
	}

	/** The shape ParseXmlService reads; UpdateManager downloads url + name (with its channel). */
	private static byte[] updateXml(CookeServer server, ServerState state) {
		ServerState.Update u = state.update;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>");
		sb.append("<versionCode>").append(u.versionCode).append("</versionCode>");
		sb.append("<versionName>").append(xml(u.versionName)).append("</versionName>");
		sb.append("<force>").append(u.force).append("</force>");
		sb.append("<name>").append(xml(u.name)).append("</name>");
		sb.append("<url>").append(xml(server.url("/apk/"))).append("</url><items>");
		for (String strItem : u.items) {
			sb.append("<item>").append(xml(strItem)).append("</item>");
		}
		sb.append("</items></update>\n");
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
