/*
 * Queues one DNSPOST transaction file. For example, ("12_2021", "12") writes "DNSPOST
 * COMPANY_TRAN_YEAR=12_2021 CMPCODE=12".
 */
package com.rennero.nettrade.util;

import com.rennero.nettrade.servlet.NetTradeConfiguration;

import java.io.IOException;

public class NTCustomProcessDataImpl {

	public static void doDNSPost(String companyWithTranYear, String cmpCode) throws IOException {
		new NetTradeConfiguration().sendOutboundTransaction(null,
				"DNSPOST COMPANY_TRAN_YEAR=" + companyWithTranYear + " CMPCODE=" + cmpCode);
	}
}
