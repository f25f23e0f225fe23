/*
 * Holds the transaction folder path in a static field. Set it before any transaction is queued,
 * because the path stays null until then.
 */
package com.rennero.raymedi.common.nettrade;

public class NetTradeUtil {

	private static String netTradeTransactionDir;

	public static void setNetTradeTransactionDir(String dir) {
		netTradeTransactionDir = dir;
	}

	public static String getNetTradeTransactionDir() {
		return netTradeTransactionDir;
	}
}
