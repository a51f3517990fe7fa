// Part of the replacement of the app's server (stubs/server), used by the tests and the start.
// Its whole state, in memory: read from stubs/server/seed.json (one small data file), then
// changed by the operations (and by tests). Other areas read their own seed sections from `seed`.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class ServerState {
	public static final String SEED = "stubs/server/seed.json";
	/** The form of every date the server stores and sends. */
	static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** The seed as read, for the sections that have no class here. */
	public transient JsonObject seed;
	public Update update = new Update();
	public String help = "";
	public List<Account> accounts = new ArrayList<Account>();
	public List<Course> courses = new ArrayList<Course>();
	public LearnZoneOps.Zone learnzone = new LearnZoneOps.Zone();
	/** Every package built from the seed (PackageBuilder), in build order. */
	public transient List<Pkg> pkgs = new ArrayList<Pkg>();
	/** AddClientLog rows: AccountID, IMEI, IsLogIn, AddDt. Tests read them while the server adds. */
	public transient List<Map<String, String>> clientLogs = new CopyOnWriteArrayList<Map<String, String>>();
	/** The seed's "shop" section (ShopOps). */
	public ShopOps.Shop shop = new ShopOps.Shop();
	/** Every account's transactions (TransSv): top-ups, cards, purchases, the monthly plan. */
	public List<Trans> trans = new ArrayList<Trans>();
	/** Messages for the accounts (MsgSv). addMsg adds one and tells msgListeners (the socket's notice). */
	public List<Msg> msgs = new ArrayList<Msg>();
	public transient List<Consumer<Msg>> msgListeners = new CopyOnWriteArrayList<Consumer<Msg>>();
	/** The SMS and e-mail gateways: the last check code sent, by mobile number or e-mail address. */
	public transient Map<String, String> outbox = new LinkedHashMap<String, String>();
	/** GetUserFeedBack rows: strAccountID, Note, Contact, IMEI, AddDt. */
	public transient List<Map<String, String>> feedbacks = new ArrayList<Map<String, String>>();
	/** Top-up orders made for the payment services (Alipay, UnionPay). */
	public transient List<Order> orders = new ArrayList<Order>();

	public static class Update {
		public int versionCode;
		public String versionName = "";
		public boolean force;
		public String name = "";
		public List<String> items = new ArrayList<String>();
	}

	public static class Account {
		public String AccountID = "";
		public String Name = "";
		/** As the app sends it: MD5, Base64 with a trailing newline (util/MD5). */
		public String Password = "";
		/** Sign-in names besides QQ; "" = not set. */
		public String UserID = "";
		public String Mobile = "";
		public String Email = "";
		/** QQ openid and nickname; "" = not bound. */
		public String QQ = "";
		public String QQNickName = "";
		/** Shown as a notification after sign-in when not empty. */
		public String Notice = "";
		public String MPayStart = "";
		public int Coin;
		public int Voucher;
		/** The monthly plan runs until this time (yyyy-MM-dd HH:mm:ss); "" = never joined. */
		public String MPayUntil = "";
		/** CourseID -> how it was obtained: 1 bought, 2 free get, 3 scan get, 4 monthly get. */
		public Map<String, Integer> GetWay = new LinkedHashMap<String, Integer>();
	}

	public static class Course {
		public String CourseID = "";
		public String Name = "";
		public String Author = "";
		public String MainEditor = "";
		public String PubName = "";
		public String ISBN = "";
		public String PubDt = "";
		public String Description = "";
		public String AddDt = "";
		/** Cover colour, RRGGBB. */
		public String Color = "888888";
		public int Price;
		public int CutPrice;
		public int IsFree;
		public int IsMPay;
		public int CType;
		public double PaperPrice;
		/** Column sets (ResType 2) under the course. */
		public List<Catalog> Sets = new ArrayList<Catalog>();
		/** Update packages of the course package itself. */
		public List<Revision> Updates = new ArrayList<Revision>();

		public Catalog set(String strCatalogID) {
			for (Catalog c : Sets) {
				if (c.CatalogID.equals(strCatalogID)) {
					return c;
				}
			}
			return null;
		}
	}

	/** A column set (ResType 2, holding Columns and Updates) or a column (ResType 10, 11, 12). */
	public static class Catalog {
		public String CatalogID = "";
		public String Name = "";
		public String Description = "";
		public int IsFree;
		public int ResType = 2;
		/** PDF (10): number of pages. */
		public int Pages;
		/** Media text (11): one timed clause each. */
		public List<String> Clauses = new ArrayList<String>();
		/** Words (12); PackageBuilder numbers them: WordID = column id (a number) * 100 + n. */
		public List<Word> Words = new ArrayList<Word>();
		public List<Catalog> Columns = new ArrayList<Catalog>();
		public List<Revision> Updates = new ArrayList<Revision>();
	}

	public static class Word {
		public long WordID;
		public String A = "";
		public String AA = "";
		public String B = "";
		public String BB = "";
		public String Yb = "";
	}

	/**
	 * A later version of a course or column set: a new Description and cover Color (course), or
	 * Columns that revise a column of the set (more Pages, more Words) or add one.
	 */
	public static class Revision {
		public long PkgVersion;
		public int SoftVersion = 1;
		public String AddDt = "";
		public String Description = "";
		public String Color;
		public List<Catalog> Columns = new ArrayList<Catalog>();
	}

	/** A package as GetInstallPkg lists it; each file is served at /Pkg/<Name>. */
	public static class Pkg {
		public String CatalogID = "";
		public String Name = "";
		public String PkgName = "";
		public String Description = "";
		public String AddDt = "";
		public String EditDt = "";
		public int SoftVersion;
		public long PkgVersion;
		public int IsFullPkg;
		public List<PkgFile> FileList = new ArrayList<PkgFile>();
		/** The course it belongs to (its own id for a course package). */
		public transient String CourseID = "";
		/** Unpublished packages are neither listed nor installed. */
		public transient boolean Published = true;
	}

	public static class PkgFile {
		public String FileID = "";
		public String PkgID = "";
		public String Name = "";
		public long Size;
		public String AddDt = "";
		public String EditDt = "";
	}

	/** One transaction; TransType 0 充值, 1 退款, 2 赠予, 3 被赠予, 4 购买. */
	public static class Trans {
		public String TransactionID = "";
		public String AccountID = "";
		public int TransType;
		public double Money;
		public int Coin;
		public int Status = 1;
		public String Note = "";
		public String AddDt = "";
		public String TransType_Name = "";
	}

	public static class Msg {
		public String MsgID = "";
		public String AccountID = "";
		public String AddDt = "";
		public String Content = "";
		public int IsRead;
	}

	public static class Order {
		public String OrderID = "";
		public String AccountID = "";
		public double Money;
		public int Coin;
		public boolean Paid;
	}

	public static ServerState load() throws IOException {
		String strJson = new String(Files.readAllBytes(Paths.get(SEED)), "UTF-8");
		ServerState state = new Gson().fromJson(strJson, ServerState.class);
		state.seed = JsonParser.parseString(strJson).getAsJsonObject();
		return state;
	}

	public static String now() {
		return LocalDateTime.now().format(DT);
	}

	public Course course(String strCourseID) {
		for (Course c : courses) {
			if (c.CourseID.equals(strCourseID)) {
				return c;
			}
		}
		return null;
	}

	/** The course, which must exist. */
	public Course needCourse(String strCourseID) throws Exception {
		Course c = course(strCourseID);
		if (c == null) {
			throw new Exception("课程不存在：" + strCourseID);
		}
		return c;
	}

	public Account account(String strAccountID) {
		for (Account a : accounts) {
			if (a.AccountID.equals(strAccountID)) {
				return a;
			}
		}
		return null;
	}

	/** The account, which must exist: the one signed in. */
	public Account needAccount(String strAccountID) throws Exception {
		Account a = account(strAccountID);
		if (a == null) {
			throw new Exception("请先登录！");
		}
		return a;
	}

	/** How the account obtained the course; 0 when it has not (or there is no such account). */
	public int getWay(String strAccountID, String strCourseID) {
		Account a = account(strAccountID);
		Integer iWay = (a == null) ? null : a.GetWay.get(strCourseID);
		return (iWay == null) ? 0 : iWay;
	}

	/** Moves iCoin (negative: spent) on the account's balance and writes its transaction row. */
	public Trans addTrans(Account a, int iType, double dMoney, int iCoin, String strNote) {
		a.Coin += iCoin;
		Trans t = new Trans();
		t.TransactionID = String.valueOf(trans.size() + 1);
		t.AccountID = a.AccountID;
		t.TransType = iType;
		t.Money = dMoney;
		t.Coin = iCoin;
		t.Note = strNote;
		t.AddDt = now();
		t.TransType_Name = new String[] { "充值", "退款", "赠予", "被赠予", "购买" }[iType];
		trans.add(t);
		return t;
	}

	/** Adds a message for the account and tells each listener. */
	public Msg addMsg(String strAccountID, String strContent) {
		Msg m = new Msg();
		m.MsgID = String.valueOf(msgs.size() + 1);
		m.AccountID = strAccountID;
		m.AddDt = now();
		m.Content = strContent;
		msgs.add(m);
		for (Consumer<Msg> listener : msgListeners) {
			listener.accept(m);
		}
		return m;
	}

	public boolean planRuns(String strAccountID) {
		Account a = account(strAccountID);
		return a != null && a.MPayUntil.compareTo(now()) > 0;
	}
}
