// Part of the replacement of the app's server (stubs/server), used by the tests and the start.
// The operations of the learn zone (LearnZoneHttpUtil): posts, comments and votes kept in the
// state, paged by a date cutoff; and the photo upload of ImageEditActivity (a multipart POST
// answered in plain text), whose files are served at /Upload/<name>.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class LearnZoneOps {
	static final String LZ = "/LearnZone/LearnZone.aspx";

	/** The board: seed key "learnzone". */
	public static class Zone {
		public List<Post> Posts = new ArrayList<Post>();
		public List<Comment> Comments = new ArrayList<Comment>();
		public List<Vote> Votes = new ArrayList<Vote>();
	}

	public static class Post {
		public String LearnZoneID = "";
		public String AccountID = "";
		public String Title = "";
		public String Intro = "";
		public String Note = "";
		public String VideoName = "";
		/** "" or a path served by this server (/Upload/<name>). */
		public String ImageName = "";
		public int LookCount;
		public String AddDt = "";
	}

	public static class Comment {
		public String CommentID = "";
		public String LearnZoneID = "";
		public String AccountID = "";
		public String Note = "";
		public String AddDt = "";
	}

	/** One vote of an account on a post: Kind 1 flower, 2 egg. */
	public static class Vote {
		public String AccountID = "";
		public String LearnZoneID = "";
		public int Kind;
	}

	public static void register(CookeServer server, ServerState state) {
		Zone z = state.learnzone;
		server.on(LZ, "GetLearnZoneList", req -> {
			String strEndDt = req.get("AddDt");
			List<Post> posts = posts(z, p -> strEndDt.isEmpty() || p.AddDt.compareTo(strEndDt) <= 0);
			return postPage(server, z, req.page(posts, "iPageSize", "iPageNum"), req.pages(posts, "iPageSize"),
					strEndDt.isEmpty() && !posts.isEmpty() ? posts.get(0).AddDt : strEndDt);
		});
		server.on(LZ, "GetLearnZoneListNew", req -> {
			List<Post> posts = posts(z, p -> p.AddDt.compareTo(req.get("AddDt")) > 0);
			return postPage(server, z, posts, posts.isEmpty() ? 0 : 1, posts.isEmpty() ? req.get("AddDt") : posts.get(0).AddDt);
		});
		server.on(LZ, "GetLearnZoneInfo", req -> {
			JsonArray reply = new JsonArray();
			Post p = post(z, req.get("LearnZoneID"));
			if (p != null) {
				JsonObject row = row(server, z, p);
				row.addProperty("QQNickName", name(state, p.AccountID));
				reply.add(row);
			}
			return reply;
		});
		server.on(LZ, "UpdateLookCount", req -> ++need(z, req.get("LearnZoneID")).LookCount);
		server.on(LZ, "AddLearnZone", req -> {
			Post p = new Post();
			p.LearnZoneID = String.valueOf(z.Posts.stream().mapToLong(o -> Long.parseLong(o.LearnZoneID)).max().orElse(0) + 1);
			p.AccountID = req.get("strAccountID");
			p.Title = req.get("Title");
			p.Note = req.get("Note");
			p.ImageName = req.get("ImageName");
			p.AddDt = req.get("AddDt");
			z.Posts.add(p);
			return p.LearnZoneID;
		});
		server.on(LZ, "GetCommentsList", req -> {
			String strEndDt = req.get("EndDt");
			List<Comment> comments = comments(z, req.get("strLearnZoneID"), c -> strEndDt.isEmpty() || c.AddDt.compareTo(strEndDt) <= 0);
			return CookeServer.map("Data", commentRows(state, req.page(comments, "PageSize", "PageNum")),
					"Total", req.pages(comments, "PageSize"),
					"EndDt", strEndDt.isEmpty() && !comments.isEmpty() ? comments.get(0).AddDt : strEndDt);
		});
		server.on(LZ, "GetRefreshList", req -> CookeServer.map("Data", commentRows(state,
				comments(z, req.get("strLearnZoneID"), c -> c.AddDt.compareTo(req.get("StartDt")) > 0))));
		server.on(LZ, "MakeComment", req -> {
			need(z, req.get("strLearnZoneID"));
			Comment c = new Comment();
			c.CommentID = String.valueOf(z.Comments.stream().mapToLong(o -> Long.parseLong(o.CommentID)).max().orElse(0) + 1);
			c.LearnZoneID = req.get("strLearnZoneID");
			c.AccountID = req.get("strAccountID");
			c.Note = req.get("Note");
			c.AddDt = req.get("AddDt");
			z.Comments.add(c);
			return c.CommentID;
		});
		server.on(LZ, "UpdateCommentCount", req -> commentCount(z, need(z, req.get("LearnZoneID")).LearnZoneID));
		server.on(LZ, "GetCommentCount", req -> count(commentCount(z, need(z, req.get("LearnZoneID")).LearnZoneID)));
		server.on(LZ, "GetFlower", req -> vote(state, req, 1));
		server.on(LZ, "GetEgg", req -> vote(state, req, 2));
		// Any vote of the account on the post, flower or egg, locks both.
		server.on(LZ, "GetFlowerZT", req -> count(votes(z, req.get("LearnZoneID"), v -> v.AccountID.equals(req.get("AccountID")))));
		server.on(LZ, "GetEggZT", req -> count(votes(z, req.get("LearnZoneID"), v -> v.AccountID.equals(req.get("AccountID")))));
		server.onRaw("/UploadHandler.ashx", (strType, body) -> upload(server, strType, body));
	}

	/** One vote per account and post; the reply is the post's new count of that kind. */
	private static Object vote(ServerState state, CookeServer.Req req, int iKind) throws Exception {
		Zone z = state.learnzone;
		Post p = need(z, req.get("LearnZoneID"));
		if (votes(z, p.LearnZoneID, v -> v.AccountID.equals(req.get("AccountID"))) > 0) {
			throw new Exception("您已经投过票了！");
		}
		Vote v = new Vote();
		v.AccountID = req.get("AccountID");
		v.LearnZoneID = p.LearnZoneID;
		v.Kind = iKind;
		z.Votes.add(v);
		return count(votes(z, p.LearnZoneID, o -> o.Kind == iKind));
	}

	/**
	 * Stores the first file part at /Upload/<its file name> and answers "success|<path>";
	 * "success" when the request holds no file.
	 */
	private static byte[] upload(CookeServer server, String strType, byte[] body) {
		String strBody = new String(body, StandardCharsets.ISO_8859_1);
		String strReply = "success";
		int iName = strBody.indexOf("filename=\"");
		if (iName >= 0) {
			String strName = strBody.substring(iName + 10, strBody.indexOf('"', iName + 10));
			int iFrom = strBody.indexOf("\r\n\r\n", iName) + 4;
			int iTo = strBody.indexOf("\r\n--" + strType.substring(strType.indexOf("boundary=") + 9), iFrom);
			byte[] file = new byte[iTo - iFrom];
			System.arraycopy(body, iFrom, file, 0, file.length);
			server.file("/Upload/" + strName, file);
			strReply = "success|/Upload/" + strName;
		}
		return strReply.getBytes(StandardCharsets.UTF_8);
	}

	/** The posts that match, newest first. */
	private static List<Post> posts(Zone z, Predicate<Post> filter) {
		return z.Posts.stream().filter(filter)
				.sorted(Comparator.comparing((Post p) -> p.AddDt).thenComparing(p -> Long.parseLong(p.LearnZoneID)).reversed())
				.collect(Collectors.toList());
	}

	private static Object postPage(CookeServer server, Zone z, List<Post> posts, int iTotalPage, String strEndDt) {
		JsonArray rows = new JsonArray();
		for (Post p : posts) {
			rows.add(row(server, z, p));
		}
		return CookeServer.map("TotalPage", iTotalPage, "EndDt", strEndDt, "LearnZoneList", rows);
	}

	/** A post as the app reads it: its counts from the state, its picture as a URL. */
	private static JsonObject row(CookeServer server, Zone z, Post p) {
		JsonObject row = CookeServer.GSON.toJsonTree(p).getAsJsonObject();
		row.addProperty("ImageName", p.ImageName.isEmpty() ? "" : server.url(p.ImageName));
		row.addProperty("FlowerCount", votes(z, p.LearnZoneID, v -> v.Kind == 1));
		row.addProperty("BadCount", votes(z, p.LearnZoneID, v -> v.Kind == 2));
		row.addProperty("CommentCount", commentCount(z, p.LearnZoneID));
		return row;
	}

	/** The comments of a post that match, newest first. */
	private static List<Comment> comments(Zone z, String strLearnZoneID, Predicate<Comment> filter) {
		return z.Comments.stream().filter(c -> c.LearnZoneID.equals(strLearnZoneID)).filter(filter)
				.sorted(Comparator.comparing((Comment c) -> c.AddDt).thenComparing(c -> Long.parseLong(c.CommentID)).reversed())
				.collect(Collectors.toList());
	}

	/** The comments as the app reads them, each with its author's name. */
	private static JsonArray commentRows(ServerState state, List<Comment> comments) {
		JsonArray rows = new JsonArray();
		for (Comment c : comments) {
			JsonObject row = CookeServer.GSON.toJsonTree(c).getAsJsonObject();
			row.addProperty("NickName", name(state, c.AccountID));
			rows.add(row);
		}
		return rows;
	}

	private static Post post(Zone z, String strLearnZoneID) {
		return z.Posts.stream().filter(p -> p.LearnZoneID.equals(strLearnZoneID)).findFirst().orElse(null);
	}

	private static Post need(Zone z, String strLearnZoneID) throws Exception {
		Post p = post(z, strLearnZoneID);
		if (p == null) {
			throw new Exception("帖子不存在：" + strLearnZoneID);
		}
		return p;
	}

	private static String name(ServerState state, String strAccountID) {
		ServerState.Account a = state.account(strAccountID);
		return (a == null) ? "" : a.Name;
	}

	private static int commentCount(Zone z, String strLearnZoneID) {
		return (int) z.Comments.stream().filter(c -> c.LearnZoneID.equals(strLearnZoneID)).count();
	}

	private static int votes(Zone z, String strLearnZoneID, Predicate<Vote> filter) {
		return (int) z.Votes.stream().filter(v -> v.LearnZoneID.equals(strLearnZoneID)).filter(filter).count();
	}

	/** {"Count":n}, as the vote and count replies are read. */
	private static Object count(int n) {
		return CookeServer.map("Count", n);
	}
}
