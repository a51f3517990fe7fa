// Part of the replacement of the app's server (stubs/server), used by the tests and the start.
// The operations of the shop: course lists (paged), categories, search and hot keywords, scanned
// codes (course lists, gifts), recharge cards and comments. The shop's own data is the seed's
// "shop" section (ServerState.shop); courses, prices and purchases come from the rest of the state.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import stubserver.ServerState.Account;
import stubserver.ServerState.Course;

public class ShopOps {
	static final String GIFT = "/Shop/ScanSendClass.aspx";

	/** The seed's "shop" section, changed by comments, gift claims and recharges. */
	public static class Shop {
		public List<Category> catalogs = new ArrayList<Category>();
		/** CourseIDs of the recommended tab, in order. */
		public List<String> recommend = new ArrayList<String>();
		/** Copies sold elsewhere than through the accounts here, per CourseID. */
		public Map<String, Integer> sales = new LinkedHashMap<String, Integer>();
		public List<String> hotKeywords = new ArrayList<String>();
		public List<Comment> comments = new ArrayList<Comment>();
		public List<Gift> gifts = new ArrayList<Gift>();
		public List<Claim> claims = new ArrayList<Claim>();
		public List<Card> cards = new ArrayList<Card>();
	}

	public static class Category {
		public String CatalogID = "";
		public String Name = "";
		/** "" for a heading. */
		public String ParentID = "";
		/** Icon colour, RRGGBB. */
		public String Color = "888888";
		public List<String> Courses = new ArrayList<String>();
	}

	public static class Comment {
		public String CourseID = "";
		public String AccountID = "";
		public String IMEI = "";
		/** 0 for a later comment of the same device, which gives no stars. */
		public int Stars;
		public String Note = "";
		public String AddDt = "";
	}

	/** A gift code (QR text Free|Code): one course of the list for each account and device. */
	public static class Gift {
		public String Code = "";
		public List<String> Courses = new ArrayList<String>();
		/** Claims left for the code. */
		public int Uses;
	}

	public static class Claim {
		public String Code = "";
		public String AccountID = "";
		public String IMEI = "";
		public String CourseID = "";
	}

	/** A recharge card (QR text Recharge|Code,Coin). */
	public static class Card {
		public String Code = "";
		public int Coin;
		/** The account that used it; "" while unused. */
		public String UsedBy = "";
	}

	public static void register(CookeServer server, ServerState state) throws Exception {
		Shop shop = state.shop;
		for (Category cat : shop.catalogs) {
			server.file("/Shop/Icon/" + cat.CatalogID + ".png", PackageBuilder.png(cat.Color, 64, 64));
		}
		server.on("/Shop/ShopSv.aspx", "GetCatalogList", req -> {
			JsonArray ary = new JsonArray();
			for (Category cat : shop.catalogs) {
				JsonObject o = new JsonObject();
				o.addProperty("Name", cat.Name);
				o.addProperty("CatalogID", cat.CatalogID);
				o.addProperty("ParentID", cat.ParentID);
				o.addProperty("Icon", server.url("/Shop/Icon/" + cat.CatalogID + ".png"));
				ary.add(o);
			}
			return ary;
		});
		server.on("/Shop/FreeFragement.aspx", "GetFreeFragementList", req ->
				page(server, state, req, "", courses(state, c -> c.IsFree == 1 || c.Sets.stream().anyMatch(s -> s.IsFree == 1)), null));
		server.on("/Shop/CutFragement.aspx", "GetCutFragementList", req ->
				page(server, state, req, req.get("AccountID"), courses(state, c -> cutPrice(c) != -1), null));
		server.on("/Shop/Recommend.aspx", "GetRecommendList", req -> {
			List<Course> lst = new ArrayList<Course>();
			for (String strID : shop.recommend) {
				if (state.course(strID) != null) {
					lst.add(state.course(strID));
				}
			}
			return page(server, state, req, req.get("strAccountID"), lst, null);
		});
		server.on("/Shop/BestSells.aspx", "GetBestSellsList", req -> {
			List<Course> lst = courses(state, c -> true);
			lst.sort(Comparator.comparingInt((Course c) -> sales(state, c)).reversed());
			return page(server, state, req, req.get("strAccountID"), lst, (c, o) -> o.addProperty("TotalCount", String.valueOf(sales(state, c))));
		});
		server.on("/Shop/NewBooks.aspx", "GetNewBooksList", req -> {
			List<Course> lst = courses(state, c -> true);
			lst.sort(Comparator.comparing((Course c) -> c.AddDt).reversed());
			return page(server, state, req, req.get("strAccountID"), lst, (c, o) -> o.addProperty("AddDt", c.AddDt));
		});
		server.on("/Shop/Ranking.aspx", "GetRankingList", req -> {
			List<Course> lst = courses(state, c -> true);
			lst.sort(Comparator.comparingLong((Course c) -> comments(shop, c.CourseID, m -> true)).reversed());
			return page(server, state, req, req.get("strAccountID"), lst, (c, o) -> o.addProperty("Staravg", String.valueOf(stars(shop, c.CourseID))));
		});
		server.on("/Shop/ShopInfo.aspx", "GetShopInfoList", req -> {
			List<String> ids = new ArrayList<String>();
			for (Category cat : shop.catalogs) {
				if (cat.CatalogID.equals(req.get("strParentID"))) {
					ids = cat.Courses;
				}
			}
			List<String> fIds = ids;
			return page(server, state, req, req.get("strAccountID"), courses(state, c -> fIds.contains(c.CourseID)), null);
		});
		// Search by name, author or publisher; from the monthly plan (intake mpay) among its courses only.
		server.on("/Shop/Serch.aspx", "GetSerchList", req -> {
			String strKey = req.get("bookName").trim();
			boolean bMPay = "mpay".equals(req.get("intake"));
			return page(server, state, req, req.get("strAccountID"), courses(state, c -> (!bMPay || c.IsMPay == 1)
					&& (c.Name.contains(strKey) || c.Author.contains(strKey) || c.PubName.contains(strKey))), null);
		});
		server.on("/Shop/Serch.aspx", "GetHotSearchKey", req -> String.join(",", shop.hotKeywords));
		// A scanned text names a course by its ISBN (dashes aside) or its id.
		server.on("/Shop/ScanResult.aspx", "GetScanResultList", req -> {
			String strCode = req.get("Code").replace("-", "").trim();
			return page(server, state, req, req.get("strAccountID"), courses(state, c -> !strCode.isEmpty()
					&& (c.ISBN.replace("-", "").equals(strCode) || c.CourseID.equals(strCode))), null);
		});
		server.on("/Shop/Comments.aspx", "GetComment", req -> comments(shop, req.get("strCourseID"), m -> m.IMEI.equals(req.get("IMEI"))));
		server.on("/Shop/MakeComments.aspx", "MakeComment", req -> {
			state.needCourse(req.get("strCourseID"));
			Comment m = new Comment();
			m.CourseID = req.get("strCourseID");
			m.AccountID = req.get("strAccountID");
			m.IMEI = req.get("IMEI");
			m.Stars = (int) req.getLong("starNum");
			m.Note = req.get("Note");
			m.AddDt = req.get("AddDt");
			shop.comments.add(m);
			return null;
		});
		server.on("/Shop/CoinCard.aspx", "GetCoinCard", req -> {
			Account a = state.needAccount(req.get("strAccountID"));
			Card card = null;
			for (Card k : shop.cards) {
				if (k.Code.equals(req.get("strCardCode"))) {
					card = k;
				}
			}
			if (card == null || card.Coin != req.getLong("iCoin")) {
				throw new Exception("对不起，充值卡无效！");
			} else if (!card.UsedBy.isEmpty()) {
				throw new Exception("对不起，该充值卡已使用！");
			}
			card.UsedBy = a.AccountID;
			state.addTrans(a, 0, 0, card.Coin, "充值卡：" + card.Code);
			return null;
		});
		server.on(GIFT, "GetScanSendClassList", req -> {
			Gift g = gift(shop, req.get("Code"));
			JsonArray ary = new JsonArray();
			for (Course c : courses(state, c -> g != null && g.Courses.contains(c.CourseID))) {
				ary.add(course(server, state, c, req.get("strAccountID")));
			}
			return ary;
		});
		server.on(GIFT, "FeeQRCodeEffect", req -> claimsLeft(shop, req.get("Code"), req.get("strAccountID"), req.get("IMEI")));
		server.on(GIFT, "GetByFree", req -> {
			Account a = state.needAccount(req.get("AccountID"));
			Gift g = gift(shop, req.get("Code"));
			if (claimsLeft(shop, req.get("Code"), a.AccountID, req.get("IMEI")) == 0) {
				throw new Exception("对不起，不能多次领取！");
			} else if (!g.Courses.contains(req.get("CourseID"))) {
				throw new Exception("对不起，该课程不在赠送之列！");
			}
			Claim cl = new Claim();
			cl.Code = g.Code;
			cl.AccountID = a.AccountID;
			cl.IMEI = req.get("IMEI");
			cl.CourseID = req.get("CourseID");
			shop.claims.add(cl);
			g.Uses--;
			a.GetWay.putIfAbsent(cl.CourseID, 3);
			return null;
		});
	}

	/**
	 * Whether the account may still claim the course by a gift code: the app installs the course
	 * before it sends GetByFree, so the course package installs meanwhile (ShelfOps.installStatus).
	 */
	static boolean giftOpen(ServerState state, String strAccountID, String strCourseID) {
		for (Gift g : state.shop.gifts) {
			if (g.Courses.contains(strCourseID) && claimsLeft(state.shop, g.Code, strAccountID, "") > 0) {
				return true;
			}
		}
		return false;
	}

	/** 0 when the code is unknown, used up, or already claimed by the account or the device. */
	static int claimsLeft(Shop shop, String strCode, String strAccountID, String strIMEI) {
		Gift g = gift(shop, strCode);
		if (g == null || g.Uses <= 0) {
			return 0;
		}
		for (Claim cl : shop.claims) {
			if (cl.Code.equals(strCode) && (cl.AccountID.equals(strAccountID) || (!strIMEI.isEmpty() && cl.IMEI.equals(strIMEI)))) {
				return 0;
			}
		}
		return g.Uses;
	}

	static Gift gift(Shop shop, String strCode) {
		for (Gift g : shop.gifts) {
			if (g.Code.equals(strCode)) {
				return g;
			}
		}
		return null;
	}

	static List<Course> courses(ServerState state, Predicate<Course> p) {
		List<Course> lst = new ArrayList<Course>();
		for (Course c : state.courses) {
			if (p.test(c)) {
				lst.add(c);
			}
		}
		return lst;
	}

	/** -1 (no discount) unless the cut price is below the price. */
	static int cutPrice(Course c) {
		return (c.CutPrice > 0 && c.CutPrice < c.Price) ? c.CutPrice : -1;
	}

	/** The seed's sales plus the accounts that bought the course. */
	static int sales(ServerState state, Course c) {
		int n = state.shop.sales.getOrDefault(c.CourseID, 0);
		for (Account a : state.accounts) {
			if (Integer.valueOf(1).equals(a.GetWay.get(c.CourseID))) {
				n++;
			}
		}
		return n;
	}

	static long comments(Shop shop, String strCourseID, Predicate<Comment> p) {
		return shop.comments.stream().filter(m -> m.CourseID.equals(strCourseID) && p.test(m)).count();
	}

	/** The rounded average of the stars given, 0 when none. */
	static long stars(Shop shop, String strCourseID) {
		return Math.round(shop.comments.stream().filter(m -> m.CourseID.equals(strCourseID) && m.Stars > 0)
				.mapToInt(m -> m.Stars).average().orElse(0));
	}

	/** A course row as the shop's lists read it; HaveGet when the account has the course. */
	static JsonObject course(CookeServer server, ServerState state, Course c, String strAccountID) {
		JsonObject o = new JsonObject();
		o.addProperty("CourseID", c.CourseID);
		o.addProperty("Name", c.Name);
		o.addProperty("Author", c.Author);
		o.addProperty("PubName", c.PubName);
		o.addProperty("Cover", server.coverUrl(c.CourseID));
		o.addProperty("Price", c.Price);
		o.addProperty("CutPrice", cutPrice(c));
		o.addProperty("IsFree", c.IsFree);
		o.addProperty("HaveGet", state.getWay(strAccountID, c.CourseID) > 0 ? 1 : 0);
		o.addProperty("CType", c.CType);
		return o;
	}

	interface Extra {
		void add(Course c, JsonObject o);
	}

	/** {TotalPage, CourseList}: rows (iPageNum-1)*iPageSize on. */
	static Object page(CookeServer server, ServerState state, CookeServer.Req req, String strAccountID,
			List<Course> lst, Extra extra) {
		JsonArray ary = new JsonArray();
		for (Course c : req.page(lst, "iPageSize", "iPageNum")) {
			JsonObject o = course(server, state, c, strAccountID);
			if (extra != null) {
				extra.add(c, o);
			}
			ary.add(o);
		}
		return CookeServer.map("TotalPage", req.pages(lst, "iPageSize"), "CourseList", ary);
	}
}
