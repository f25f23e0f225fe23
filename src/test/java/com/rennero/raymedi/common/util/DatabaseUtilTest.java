/*
 * Checks DatabaseUtil against the test database in SQL Server style. It covers a detached row set,
 * single-value and existence queries, an update count, null on empty results and the close
 * helpers' tolerance of null.
 */
package com.rennero.raymedi.common.util;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Before;
import org.junit.Test;

public class DatabaseUtilTest {

	@Before
	public void setUp() throws Exception {
		TestDatabase.reset();
	}

	@Test
	public void readsAndWritesInSqlServerDialect() throws Exception {
		// This result must stay readable after getResultSet has closed its own connection.
		ResultSet rs = DatabaseUtil.getResultSet("select nt_ver, ifnull(ext_verid,'0') ext_verid from shop_mast");
		assertTrue(rs.next());
		assertEquals("0", rs.getString("ext_verid"));
		DatabaseUtil.closeResultSet(rs);
		try (Connection con = ConnectionUtil.getConnection()) {
			assertEquals("2", DatabaseUtil.getString(con, "select count(*) from raymedi.dbo.companymast"));
			assertEquals("none", DatabaseUtil.getString(con, "select isnull(url,'none') from transconfig"));
			// The sample data holds exactly one shop_mast row, so one row is updated.
			assertEquals(1, DatabaseUtil.executeUpdate(con, "update shop_mast set lic_expiry=getDate()"));
			assertTrue(DatabaseUtil.isRecordExists(con, "select 1 from shop_mast where lic_expiry is not null"));
			assertFalse(DatabaseUtil.isRecordExists(con, "select 1 from ftp_settings where ptype='X'"));
			// A query with no rows gives null, not an exception.
			assertNull(DatabaseUtil.getString(con, "select code from ftp_settings where ptype='X'"));
		}
		DatabaseUtil.closeStatement(null);
		DatabaseUtil.closeConnection(null);
	}
}
