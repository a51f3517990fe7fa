// Stand-in for the Alipay and UnionPay payment apps (billing services, not rebuilt here): it takes
// an order and always answers unpaid.
package com.payment;

public class PayApp {

	/** Pays an order of the Alipay service; strNotifyUrl is where the service would tell the server. */
	public static boolean alipay(String strOrder, String strNotifyUrl) {
		return false;
	}

	/** Pays a UnionPay transaction in the given mode ("00" live). */
	public static boolean upay(String strTradeNo, String strMode) {
		return false;
	}
}
