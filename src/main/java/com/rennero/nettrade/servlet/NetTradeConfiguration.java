package com.rennero.nettrade.servlet;

import com.rennero.raymedi.common.nettrade.NetTradeUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Logger;

public class NetTradeConfiguration {

	private static final Logger logger = Logger.getLogger("NetTradeConfiguration");

	/** Queues the transaction as a file in the NetTrade transaction folder; its first word names the file. */
	public void sendOutboundTransaction(Object peer, String transaction) throws IOException {
		// Creates the folder on first use; Paths.get fails with NullPointerException if the
		// transaction folder was never set.
		Path dir = Files.createDirectories(Paths.get(NetTradeUtil.getNetTradeTransactionDir()));
		// The random temp-file part lets transactions of the same kind queue without overwriting
		// each other, e.g. DATASYNC_<digits>.txn.
		Path file = Files.createTempFile(dir, transaction.split(" ")[0] + "_", ".txn");
		Files.write(file, transaction.getBytes(StandardCharsets.UTF_8));
		logger.info("Outbound transaction queued: " + file);
	}
}
