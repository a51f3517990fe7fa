// Part of the replacement of the app's server (stubs/server), used by the tests and the start.
// The operations of the account screens: sign-in (ID and password, QQ), register, check codes
// (written to state.outbox in place of the SMS and e-mail gateways), reset, profile, password,
// balance, feedback, the monthly plan, messages, transactions and top-up orders.
package stubserver;

import static stubserver.CookeServer.map;

import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.function.Predicate;

import stubserver.ServerState.Account;
import stubserver.ServerState.Msg;
import stubserver.ServerState.Order;
import stubserver.ServerState.Trans;

public class AccountOps {
	static final String LOGIN = "/Account/LoginSv.aspx";
	static final String REGISTER = "/Account/RegisterSv.aspx";
	static final String RESET = "/Account/ResetSv.aspx";
	static final String EDIT = "/Account/EditUserSv.aspx";
	static final String MPAY = "/Account/MPay.aspx";
	static final Comparator<Msg> NEWEST = Comparator.comparing((Msg m) -> m.AddDt)
			.thenComparing(m -> Long.parseLong(m.MsgID)).reversed();

	/** The seed's "account" section: exchange rate and monthly plan rule. */
	static class Seed {
		String Rate = "1";
		int MPrice;
		String MPayNote = "";
	}

	public static void register(CookeServer server, ServerState state) {
		Seed seed = CookeServer.GSON.fromJson(state.seed.get("account"), Seed.class);

		server.on(LOGIN, "LogIn", req -> {
			Account a = byName(state, req.get("UserID"));
			return (a == null || !a.Password.equals(req.get("Pwd"))) ? null : signIn(a);
		});
		server.on(LOGIN, "LogByQQ", req -> {
			String strOpenID = req.get("OpenID");
			if (strOpenID.isEmpty()) {
				throw new Exception("没有获取到QQ信息！");
			}
			Account a = find(state, x -> x.QQ, strOpenID);
			if (a == null) {
				a = newAccount(state, req.get("NickName"));
				a.QQ = strOpenID;
				a.QQNickName = req.get("NickName");
			}
			return signIn(a);
		});

		server.on(REGISTER, "IsUerIdExists", req -> byName(state, req.get("UserID")) != null);
		server.on(REGISTER, "Register", req -> {
			JsonObject user = req.data().getAsJsonObject();
			String strUserID = user.get("UserID").getAsString().trim();
			checkFree(state, strUserID);
			Account a = newAccount(state, strUserID);
			a.UserID = strUserID;
			a.Password = user.get("Pwd").getAsString();
			return map("AccountID", a.AccountID, "Name", a.Name);
		});

		server.on(RESET, "SendMbChkCode", req -> sendCode(state, req.get("Mobile"), "手机"));
		server.on(RESET, "SendEmailChkCode", req -> sendCode(state, req.get("Email"), "邮箱"));
		server.on(RESET, "ResetPwdByMb", req -> resetPwd(state, x -> x.Mobile, req.get("Mobile"), req));
		server.on(RESET, "ResetPwdByEmail", req -> resetPwd(state, x -> x.Email, req.get("Email"), req));

		server.on(EDIT, "GetUserByAccountID", req -> {
			Account a = state.account(req.get("AccountID"));
			return a == null ? null : map("AccountID", a.AccountID, "UserID", a.UserID, "Pwd", a.Password,
					"Email", a.Email, "Mobile", a.Mobile, "QQ", a.QQ, "QQNickName", a.QQNickName);
		});
		server.on(EDIT, "CreateUserID", req -> {
			Account a = state.needAccount(req.get("AccountID"));
			if (!a.UserID.isEmpty()) {
				throw new Exception("用户名已创建！");
			}
			String strUserID = req.get("UserID").trim();
			checkFree(state, strUserID);
			a.UserID = strUserID;
			a.Password = req.get("Pwd");
			return null;
		});
		server.on(EDIT, "BindQQ", req -> {
			Account a = state.needAccount(req.get("AccountID"));
			Account other = find(state, x -> x.QQ, req.get("QQ"));
			if (req.get("QQ").isEmpty() || (other != null && other != a)) {
				throw new Exception("该QQ已绑定其他账号！");
			}
			a.QQ = req.get("QQ");
			a.QQNickName = req.get("NickName");
			return null;
		});
		server.on(EDIT, "UnBindQQ", req -> {
			Account a = state.needAccount(req.get("AccountID"));
			if (a.QQ.isEmpty() || !a.QQ.equals(req.get("QQ"))) {
				throw new Exception("与绑定的QQ不符！");
			}
			a.QQ = "";
			a.QQNickName = "";
			return null;
		});
		server.on(EDIT, "BindMobile", req -> {
			Account a = bind(state, x -> x.Mobile, req.get("Mobile"), req);
			a.Mobile = req.get("Mobile");
			return null;
		});
		server.on(EDIT, "UnBindMobile", req -> {
			unBind(state, x -> x.Mobile, req.get("Mobile"), req).Mobile = "";
			return null;
		});
		server.on(EDIT, "BindEmail", req -> {
			Account a = bind(state, x -> x.Email, req.get("Email"), req);
			a.Email = req.get("Email");
			return null;
		});
		server.on(EDIT, "UnBindEmail", req -> {
			unBind(state, x -> x.Email, req.get("Email"), req).Email = "";
			return null;
		});

		server.on("/Account/GetPassword.aspx", "GetPwd", req -> {
			List<Object> pwds = new ArrayList<Object>();
			pwds.add(map("Pwd", state.needAccount(req.get("strAccountID")).Password));
			return pwds;
		});
		// The old password is checked here, not on the phone.
		server.on("/Account/ChangePassword.aspx", "ChangePwd", req -> {
			Account a = state.needAccount(req.get("strAccountID"));
			if (!a.Password.equals(req.get("oldpwd"))) {
				throw new Exception("您输入的密码不正确！");
			}
			a.Password = req.get("pwd");
			return null;
		});
		server.on("/Account/Balance.aspx", "GetBalance", req -> balance(state.needAccount(req.get("strAccountID"))));
		server.on("/Shelf/BuySv.aspx", "GetCoin", req -> balance(state.needAccount(req.get("Data"))));
		server.on("/Account/UserFeedBack.aspx", "GetUserFeedBack", req -> {
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (String strName : new String[] { "strAccountID", "Note", "Contact", "IMEI" }) {
				row.put(strName, req.get(strName));
			}
			row.put("AddDt", ServerState.now());
			state.feedbacks.add(row);
			return null;
		});

		server.on(MPAY, "GetIsMPay", req -> {
			Account a = state.needAccount(req.get("strAccountID"));
			boolean bRuns = state.planRuns(a.AccountID);
			long lDays = bRuns ? ChronoUnit.DAYS.between(LocalDateTime.now(), LocalDateTime.parse(a.MPayUntil, ServerState.DT)) : 0;
			return map("IsMPay", bRuns ? 1 : 0, "StartDt", a.MPayStart, "EndDt", a.MPayUntil, "syDT", lDays + "天");
		});
		server.on(MPAY, "GetMPayRule", req -> map("iCount", seed.MPrice > 0 ? 1 : 0, "Note", seed.MPayNote, "MPrice", seed.MPrice));
		server.on(MPAY, "GetMPayCourseNum", req -> map("iCount", state.courses.stream().filter(c -> c.IsMPay == 1).count()));
		// The cost is months × the rule's price, taken from the coins (vouchers don't count).
		server.on(MPAY, "GetMPay", req -> {
			Account a = state.needAccount(req.get("strAccountID"));
			long lMonth = req.getLong("iMonth");
			long lCost = lMonth * seed.MPrice;
			if (lMonth <= 0 || seed.MPrice <= 0) {
				throw new Exception("包月数不正确！");
			}
			if (lCost > a.Coin) {
				throw new Exception("余额不足！");
			}
			LocalDateTime from = LocalDateTime.now();
			if (state.planRuns(a.AccountID)) {
				from = LocalDateTime.parse(a.MPayUntil, ServerState.DT);
			} else {
				a.MPayStart = from.format(ServerState.DT);
			}
			a.MPayUntil = from.plusMonths(lMonth).format(ServerState.DT);
			state.addTrans(a, 4, 0, (int) -lCost, "包月" + lMonth + "个月");
			return null;
		});

		server.on("/Account/MsgSv.aspx", "GetUserMsg", req -> {
			String strDt = req.get("MsgDate");
			List<Msg> msgs = msgs(state, req.get("UserID"), m -> strDt.isEmpty() || m.AddDt.compareTo(strDt) <= 0);
			return map("TotalPages", req.pages(msgs, "iPageSize"), "UserMsgList", req.page(msgs, "iPageSize", "iPageNum"));
		});
		server.on("/Account/MsgSv.aspx", "GetUserRefMsg", req -> {
			List<Msg> msgs = msgs(state, req.get("UserID"), m -> m.AddDt.compareTo(req.get("LastRefDt")) > 0);
			return map("LastRefDt", ServerState.now(), "Data", msgs);
		});
		server.on("/Account/TransSv.aspx", "getTransList", req -> {
			long lType = req.getLong("TransType");
			List<Trans> trans = new ArrayList<Trans>();
			for (Trans t : state.trans) {
				if (t.AccountID.equals(req.get("AccountID")) && (lType == -1 || t.TransType == lType)) {
					trans.add(0, t);
				}
			}
			return map("TotalPages", req.pages(trans, "iPageSize"), "DateTransList", req.page(trans, "iPageSize", "iPageNum"));
		});

		server.on("/Account/TopUpSv.aspx", "GetExchangeRate", req -> map("Rate", seed.Rate));
		server.on("/Alipay/AlipaySv.aspx", "AddAlipayOrder", req -> order(state, seed, "Alipay", req).OrderID);
		server.on("/UPay/UPaySv.aspx", "CrtUPayOrder", req -> order(state, seed, "UPay", req).OrderID);
	}

	/** The account whose field equals strValue; none for "". */
	static Account find(ServerState state, Function<Account, String> field, String strValue) {
		for (Account a : state.accounts) {
			if (!strValue.isEmpty() && strValue.equals(field.apply(a))) {
				return a;
			}
		}
		return null;
	}

	/** The account that signs in with this name: its user ID, mobile or e-mail. */
	static Account byName(ServerState state, String strName) {
		Account a = find(state, x -> x.UserID, strName);
		a = (a != null) ? a : find(state, x -> x.Mobile, strName);
		return (a != null) ? a : find(state, x -> x.Email, strName);
	}

	static void checkFree(ServerState state, String strUserID) throws Exception {
		if (strUserID.isEmpty()) {
			throw new Exception("用户名不能为空！");
		}
		if (byName(state, strUserID) != null) {
			throw new Exception("该用户名已存在！");
		}
	}

	static Account newAccount(ServerState state, String strName) {
		long lID = 1000;
		for (Account a : state.accounts) {
			lID = Math.max(lID, Long.parseLong(a.AccountID));
		}
		Account a = new Account();
		a.AccountID = String.valueOf(lID + 1);
		a.Name = strName;
		state.accounts.add(a);
		return a;
	}

	/** The account's messages that match, newest first. */
	static List<Msg> msgs(ServerState state, String strAccountID, Predicate<Msg> filter) {
		List<Msg> msgs = new ArrayList<Msg>();
		for (Msg m : state.msgs) {
			if (m.AccountID.equals(strAccountID) && filter.test(m)) {
				msgs.add(m);
			}
		}
		msgs.sort(NEWEST);
		return msgs;
	}

	static Map<String, Object> signIn(Account a) {
		return map("AccountID", a.AccountID, "Name", a.Name, "Notice", a.Notice);
	}

	static Map<String, Object> balance(Account a) {
		return map("Coin", a.Coin, "Voucher", a.Voucher);
	}

	/** Writes a new check code for the number or address to the outbox. */
	static String sendCode(ServerState state, String strTo, String strKind) throws Exception {
		if (strTo.trim().isEmpty()) {
			throw new Exception(strKind + "不能为空！");
		}
		state.outbox.put(strTo, String.format("%06d", new Random().nextInt(1000000)));
		return "验证码已发送到" + strKind + strTo + "，请查收。";
	}

	/** Uses up the check code sent to strTo; a wrong one is refused. */
	static void useCode(ServerState state, String strTo, CookeServer.Req req) throws Exception {
		if (strTo.isEmpty() || !req.get("CheckCode").equals(state.outbox.get(strTo))) {
			throw new Exception("验证码不正确！");
		}
		state.outbox.remove(strTo);
	}

	static String resetPwd(ServerState state, Function<Account, String> field, String strTo, CookeServer.Req req) throws Exception {
		useCode(state, strTo, req);
		Account a = find(state, field, strTo);
		if (a == null) {
			throw new Exception("没有绑定" + strTo + "的账号！");
		}
		a.Password = req.get("Pwd");
		return "密码已重置，请重新登录。";
	}

	static Account bind(ServerState state, Function<Account, String> field, String strTo, CookeServer.Req req) throws Exception {
		Account a = state.needAccount(req.get("AccountID"));
		useCode(state, strTo, req);
		Account other = find(state, field, strTo);
		if (other != null && other != a) {
			throw new Exception(strTo + "已绑定其他账号！");
		}
		return a;
	}

	static Account unBind(ServerState state, Function<Account, String> field, String strTo, CookeServer.Req req) throws Exception {
		Account a = state.needAccount(req.get("AccountID"));
		useCode(state, strTo, req);
		if (!strTo.equals(field.apply(a))) {
			throw new Exception("与绑定的" + strTo + "不符！");
		}
		return a;
	}

	/** A top-up order for a payment service; the coins follow from the money at the server's rate. */
	static Order order(ServerState state, Seed seed, String strWay, CookeServer.Req req) throws Exception {
		Order o = new Order();
		o.AccountID = state.needAccount(req.get("AccountID")).AccountID;
		o.Money = Double.parseDouble(req.get("Money"));
		o.Coin = (int) (o.Money * Double.parseDouble(seed.Rate));
		if (o.Coin <= 0) {
			throw new Exception("充值金额不正确！");
		}
		o.OrderID = strWay + (state.orders.size() + 1);
		state.orders.add(o);
		return o;
	}
}
