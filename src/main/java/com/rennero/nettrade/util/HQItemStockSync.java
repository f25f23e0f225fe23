/*
 * Schedules the ITEMSTOCKSYNC send behind BackUpValidator's HQ and licence gate and on its shared
 * thread.
 */
package com.rennero.nettrade.util;

public class HQItemStockSync {

	public void cronInit() {
		BackUpValidator.schedule("Item stock sync", "ITEMSTOCKSYNC");
	}
}
