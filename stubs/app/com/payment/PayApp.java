// Stand-in for the Alipay and UnionPay payment apps (billing services, not rebuilt here): it takes
// an order and answers unpaid. Only a test's own call to setPaid(true) makes it answer paid.
package com.payment;

public class PayApp {

	private static boolean sPaid = false;

	/** For tests only. */
	public static void setPaid(boolean bPaid) {
		sPaid = bPaid;
	}

	/** Pays an order of the Alipay service; strNotifyUrl is where the service would tell the server. */
	public static boolean alipay(String strOrder, String strNotifyUrl) {
		return sPaid;
	}

	/** Pays a UnionPay transaction in the given mode ("00" live). */
	public static boolean upay(String strTradeNo, String strMode) {
		return sPaid;
	}
}
