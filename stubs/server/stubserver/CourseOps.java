// Part of the replacement of the app's server (stubs/server), used by the tests and the start.
// The operations of the course screens: the course detail and its buy information, the purchase,
// free and monthly gets, the course's comment list (the comments themselves are the shop's:
// ShopOps answers GetComment and MakeComment, AccountOps GetCoin), and the paper-book order.
package stubserver;

import static stubserver.CookeServer.map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.ServerState.Account;
import stubserver.ServerState.Catalog;
import stubserver.ServerState.Course;
import stubserver.ShopOps.Comment;

public class CourseOps {
	static final String SHELF = "/Shelf/ShelfSv.aspx";
	static final String BUY = "/Shelf/BuySv.aspx";
	static final String PAPER = "/Shelf/BuyPageBook.aspx";

	/** Committed paper-book orders, as the app sent them. */
	final List<JsonObject> orders = new ArrayList<JsonObject>();
	final ServerState state;
	final CookeServer server;
	/** "paperBook": the rule note, the least count of an order, and the discount from a count on. */
	final JsonObject paper;

	CourseOps(CookeServer server, ServerState state) {
		this.server = server;
		this.state = state;
		paper = state.seed.getAsJsonObject("paperBook");
	}

	public static void register(CookeServer server, ServerState state) {
		CourseOps o = new CourseOps(server, state);
		server.on(SHELF, "GetCsDetail", req -> o.detail(req.get("CourseID"), req.get("AccountID")));
		server.on(SHELF, "GetBuyInfo", req -> o.buyInfo(state.needCourse(req.get("CourseID")), req.get("AccountID")));
		server.on(SHELF, "GetByFree", req -> o.getByFree(req.get("CourseID"), req.get("AccountID"), (int) req.getLong("GetWay")));
		server.on(SHELF, "GetJudgeList", req -> o.judgeList(req.get("CourseID"), req.get("EndDt"), req));
		server.on(SHELF, "GetRefreshList", req -> map("Data", o.judges(req.get("CourseID"), req.get("StartDt"), null)));
		server.on(BUY, "BuyCs", req -> o.buy(req.get("AccountID"), req.get("CourseID"), (int) req.getLong("Price"),
				(int) req.getLong("Coin"), (int) req.getLong("Voucher")));
		server.on(PAPER, "GetBuyRuleNote", req -> o.paper.get("RuleNote").getAsString());
		server.on(PAPER, "GetPaperBookList", req -> o.paperBooks(state.needCourse(req.get("CsID"))));
		server.on(PAPER, "GetToPayTotal", req -> o.toPay(req.data().getAsJsonArray()));
		server.on(PAPER, "CommitBookOrder", req -> o.commitOrder(req.data().getAsJsonObject()));
	}

	/** The detail of a course that is not on the shelf: null when there is no such course. */
	JsonObject detail(String strCourseID, String strAccountID) {
		Course c = state.course(strCourseID);
		if (c == null) {
			return null;
		}
		JsonObject o = buyInfo(c, strAccountID);
		o.addProperty("Star", o.remove("Stars").getAsInt());
		o.addProperty("CType", c.CType);
		o.addProperty("CourseID", c.CourseID);
		o.addProperty("Name", c.Name);
		o.addProperty("Cover", server.coverUrl(c.CourseID));
		o.addProperty("Author", c.Author);
		o.addProperty("MainEditor", c.MainEditor);
		o.addProperty("PubName", c.PubName);
		o.addProperty("ISBN", c.ISBN);
		o.addProperty("PubDt", c.PubDt);
		o.addProperty("Description", c.Description);
		o.addProperty("AddDt", c.AddDt);
		o.addProperty("EditDt", c.AddDt);
		JsonArray catalog = new JsonArray();
		for (int i = 0; i < c.Sets.size(); i++) {
			Catalog set = c.Sets.get(i);
			JsonObject row = new JsonObject();
			row.addProperty("CatalogID", set.CatalogID);
			row.addProperty("ParentID", c.CourseID);
			row.addProperty("Name", set.Name);
			row.addProperty("OrderNo", i + 1);
			row.addProperty("IsFree", set.IsFree);
			row.addProperty("IsColumn", 0);
			row.addProperty("ResType", 2);
			row.addProperty("Description", set.Description);
			row.addProperty("AddDt", c.AddDt);
			row.addProperty("EditDt", c.AddDt);
			catalog.add(row);
		}
		o.add("CatalogList", catalog);
		return o;
	}

	/** Prices and what the account may do with the course. */
	JsonObject buyInfo(Course c, String strAccountID) {
		JsonObject o = new JsonObject();
		o.addProperty("Price", c.Price);
		o.addProperty("CutPrice", c.CutPrice);
		o.addProperty("GetWay", state.getWay(strAccountID, c.CourseID));
		o.addProperty("IsFree", c.IsFree);
		o.addProperty("IsMPay", c.IsMPay);
		o.addProperty("IsJoinMPay", state.planRuns(strAccountID) ? 1 : 0);
		o.addProperty("Stars", ShopOps.stars(state.shop, c.CourseID));
		o.addProperty("PaperPrice", c.PaperPrice);
		return o;
	}

	/** GetWay 2: a free course; 4: a monthly course while the account's plan runs. */
	Object getByFree(String strCourseID, String strAccountID, int iGetWay) throws Exception {
		Course c = state.needCourse(strCourseID);
		Account a = state.needAccount(strAccountID);
		if (!(iGetWay == 2 && c.IsFree == 1) && !(iGetWay == 4 && c.IsMPay == 1 && state.planRuns(strAccountID))) {
			throw new Exception("该课程不能这样领取！");
		}
		a.GetWay.put(c.CourseID, iGetWay);
		return null;
	}

	/**
	 * One page (newest first) of the comments made up to EndDt, which the first page fixes as the
	 * time of the newest comment; Total is the number of pages.
	 */
	Object judgeList(String strCourseID, String strEndDt, CookeServer.Req req) {
		if (strEndDt.isEmpty()) {
			for (Comment m : state.shop.comments) {
				if (m.CourseID.equals(strCourseID) && m.AddDt.compareTo(strEndDt) > 0) {
					strEndDt = m.AddDt;
				}
			}
			strEndDt = strEndDt.isEmpty() ? ServerState.now() : strEndDt;
		}
		List<JsonObject> all = judges(strCourseID, null, strEndDt);
		return map("Total", req.pages(all, "PageSize"), "EndDt", strEndDt, "Data", req.page(all, "PageSize", "PageNum"));
	}

	/** The course's comments made after strAfter (when given) and up to strUpTo (when given), newest first. */
	List<JsonObject> judges(String strCourseID, String strAfter, String strUpTo) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (int i = state.shop.comments.size() - 1; i >= 0; i--) {
			Comment m = state.shop.comments.get(i);
			if (m.CourseID.equals(strCourseID) && (strAfter == null || m.AddDt.compareTo(strAfter) > 0)
					&& (strUpTo == null || m.AddDt.compareTo(strUpTo) <= 0)) {
				Account a = state.account(m.AccountID);
				JsonObject j = new JsonObject();
				j.addProperty("ID", String.valueOf(i + 1));
				j.addProperty("CourseID", m.CourseID);
				j.addProperty("AccountID", m.AccountID);
				j.addProperty("NickName", (a == null) ? "游客" : a.Name);
				j.addProperty("Note", m.Note);
				j.addProperty("AddDt", m.AddDt);
				list.add(j);
			}
		}
		return list;
	}

	/** Pays the course's price with coins and vouchers (which a non-interactive course, CType 1, does not take). */
	Object buy(String strAccountID, String strCourseID, int iPrice, int iCoin, int iVoucher) throws Exception {
		Account a = state.needAccount(strAccountID);
		Course c = state.needCourse(strCourseID);
		int iToPay = (c.CutPrice > 0) ? c.CutPrice : c.Price;
		if (c.IsFree == 1 || state.getWay(strAccountID, strCourseID) == 1) {
			throw new Exception("该课程无需购买！");
		}
		if (iPrice != iToPay || iCoin < 0 || iVoucher < 0 || iCoin + iVoucher != iToPay || (iVoucher > 0 && c.CType == 1)) {
			throw new Exception("支付金额不对！");
		}
		if (iCoin > a.Coin || iVoucher > a.Voucher) {
			throw new Exception("余额不足！");
		}
		a.Voucher -= iVoucher;
		state.addTrans(a, 4, 0, -iCoin, "购买《" + c.Name + "》");
		a.GetWay.put(c.CourseID, 1);
		return map("Price", iToPay);
	}

	/** The paper books of the course's publisher (PubID = its name). */
	JsonArray paperBooks(Course course) {
		JsonArray list = new JsonArray();
		for (Course c : state.courses) {
			if (c.PaperPrice > 0 && c.PubName.equals(course.PubName)) {
				JsonObject o = new JsonObject();
				o.addProperty("CourseID", c.CourseID);
				o.addProperty("Name", c.Name);
				o.addProperty("PaperPrice", c.PaperPrice);
				o.addProperty("Cover", server.coverUrl(c.CourseID));
				o.addProperty("PubID", c.PubName);
				list.add(o);
			}
		}
		return list;
	}

	/** Totals the chosen books at the server's prices; IsCan 1 when the order holds enough books. */
	JsonObject toPay(JsonArray books) throws Exception {
		int iCount = 0;
		double dPay = 0;
		for (JsonElement e : books) {
			JsonObject b = e.getAsJsonObject();
			Course c = state.needCourse(b.get("CourseID").getAsString());
			int iBuy = b.get("BuyCount").getAsInt();
			iCount += iBuy;
			dPay += iBuy * c.PaperPrice;
		}
		int iMin = paper.get("MinCount").getAsInt();
		int iCutFrom = paper.get("CutFrom").getAsInt();
		double dRate = paper.get("CutRate").getAsDouble();
		String strCut = "无折扣";
		if (iCount >= iCutFrom) {
			dPay = dPay * dRate;
			strCut = "满" + iCutFrom + "册打" + Math.round(dRate * 100) / 10.0 + "折";
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("TotalCount", String.valueOf(iCount));
		reply.addProperty("RealPay", String.format("%.2f", dPay));
		reply.addProperty("CutInfo", strCut);
		reply.addProperty("IsCan", (iCount >= iMin) ? 1 : 0);
		return reply;
	}

	/** Keeps an order whose totals the server agrees with, and answers its number. */
	String commitOrder(JsonObject order) throws Exception {
		JsonObject total = toPay(order.getAsJsonArray("Detail"));
		if (total.get("IsCan").getAsInt() != 1 || !total.get("TotalCount").getAsString().equals(order.get("TotalCount").getAsString())
				|| !total.get("RealPay").getAsString().equals(order.get("RealPay").getAsString())) {
			throw new Exception("订单金额不对，请重新选购！");
		}
		for (String strField : new String[] { "RecPerson", "RcvPhone", "RcvAddr" }) {
			if (order.get(strField).getAsString().trim().isEmpty()) {
				throw new Exception("收货信息不全！");
			}
		}
		orders.add(order);
		return "订单号：" + orders.size() + "，共" + total.get("TotalCount").getAsString() + "册，应付"
				+ total.get("RealPay").getAsString() + "元，货到付款。";
	}
}
