/*
 * Starts InitNetTradeServlet over a freshly loaded test database. It checks the settings the
 * servlet publishes into static fields and the transaction files it writes under
 * ntHome/Transactions. setUp reloads the database and deletes earlier transaction files, so each
 * test's file count starts at zero. The second test changes the edition and removes every
 * headquarters row, then expects another base schema and no queued files.
 */
package com.rennero.nettrade.servlet;

import static org.junit.Assert.*;

import com.rennero.common.fw.comm.util.CmnlUtil;
import com.rennero.nettrade.util.BackUpValidator;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.TestDatabase;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class InitNetTradeServletTest {

	private final File transactions = new File(InitNetTradeServlet.ntHome, "Transactions");

	@Before
	public void setUp() throws Exception {
		TestDatabase.reset();
		File[] old = transactions.listFiles();
		// listFiles returns null when the folder does not exist yet, and the guard then skips the
		// loop.
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
	}

	private List<String> transactions() throws Exception {
		List<String> sent = new ArrayList<>();
		File[] files = transactions.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			// listFiles returns files in no set order, so the checks below use contains rather
			// than positions.
			sent.add(new String(Files.readAllBytes(files[i].toPath())));
		}
		return sent;
	}

	private void execute(String sql) throws Exception {
		try (Connection con = ConnectionUtil.getConnection()) {
			DatabaseUtil.executeUpdate(con, sql);
		}
	}

	@Test
	public void startUpReadsSettingsAndSendsTransactions() throws Exception {
		InitNetTradeServlet servlet = new InitNetTradeServlet();
		// init runs with a null servlet config.
		servlet.init(null);
		assertEquals("7.1", InitNetTradeServlet.NT_MAIN_VERSION);
		assertEquals("0", InitNetTradeServlet.NT_RADICAL_VERSION);
		assertEquals("2021", InitNetTradeServlet.dbYear);
		assertTrue(InitNetTradeServlet.isHQActive);
		assertEquals("DE", BackUpValidator.baseProduct);
		assertEquals("RAYMEDI", BackUpValidator.baseSchema);
		assertEquals("7.1.4", BackUpValidator.posTableVersion);
		assertEquals("8085", InitNetTradeServlet.NT_service_port);
		assertEquals("6566", InitNetTradeServlet.regPort);
		assertEquals("proxy.local", CmnlUtil.PROXY_HOST);
		assertEquals("peer.example", CmnlUtil.PEER_GROUP_SITE);
		assertEquals(8080, CmnlUtil.PEER_GROUP_PORT);
		assertEquals(30, CmnlUtil.CONNECT_TIMEOUT);
		List<String> sent = transactions();
		// Expects three files: one parameter transaction and one DNSPOST per company. For example,
		// company 12 in year 2021 gives COMPANY_TRAN_YEAR=12_2021.
		assertEquals(3, sent.size());
		assertTrue(sent.contains("900418 PARAM_MASTER_ID=900418"));
		assertTrue(sent.contains("DNSPOST COMPANY_TRAN_YEAR=12_2021 CMPCODE=12"));
		assertTrue(sent.contains("DNSPOST COMPANY_TRAN_YEAR=15_2021 CMPCODE=15"));
		try (Connection con = ConnectionUtil.getConnection()) {
			// After startup the AFTERERPPATCH flag must read 0.
			assertEquals("0", DatabaseUtil.getString(con, "select nc_tran_slno from nt_config where nc_tran_type='AFTERERPPATCH'"));
		}
		servlet.getBuildVersionNumber();
		// The build date must have the form dd-dd-20dd, for example 05-03-2021.
		assertTrue(InitNetTradeServlet.ntbuilddate.matches("\\d\\d-\\d\\d-20\\d\\d"));
	}

	@Test
	public void otherEditionWithoutHeadQuartersSendsNothing() throws Exception {
		execute("update shop_mast set edition='5'");
		execute("delete from ftp_settings");
		new InitNetTradeServlet().init(null);
		// Edition 5 must switch the base schema to RPOS7.
		assertEquals("RPOS7", BackUpValidator.baseSchema);
		assertFalse(InitNetTradeServlet.isHQActive);
		// With no headquarters rows the servlet must queue no transaction at all.
		assertTrue(transactions().isEmpty());
	}
}
