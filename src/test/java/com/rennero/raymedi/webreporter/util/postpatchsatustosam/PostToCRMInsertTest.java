/*
 * Exercises PostToCRMInsert.insertIntoPostCRM against a freshly reset test database. setUp puts a
 * copy.log in patchLog under the app directory, and insert adds a patch.log with a status line,
 * runs the insert and returns the newest POST_TO_CRM row. The test checks that SUCCESS is stored
 * as "true" and FAILED as "false", along with version, host name, XML metadata and a zip of both
 * logs.
 */
package com.rennero.raymedi.webreporter.util.postpatchsatustosam;

import static org.junit.Assert.*;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.SetupConfig;
import com.rennero.raymedi.common.util.TestDatabase;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PostToCRMInsertTest {

	private final File patchLog = new File(SetupConfig.appDir, "patchLog");

	@Before
	public void setUp() throws Exception {
		TestDatabase.reset();
		patchLog.mkdirs();
		Files.write(new File(patchLog, "copy.log").toPath(), "copied 12 files".getBytes());
	}

	@After
	public void tearDown() {
		// Files go first because File.delete does not remove a directory that still holds files.
		for (File log : patchLog.listFiles()) {
			log.delete();
		}
		patchLog.delete();
		new File("patchLog.zip").delete();
	}

	private ResultSet insert(String outcome) throws Exception {
		Files.write(new File(patchLog, "patch.log").toPath(), ("started\nPatch status: " + outcome + "\n").getBytes());
		PostToCRMInsert.insertIntoPostCRM();
		// The connection stays open for the returned ResultSet; the caller closes it through
		// rs.getStatement().getConnection().
		Connection con = ConnectionUtil.getConnection();
		// Descending PTC_ID puts the row just inserted first.
		ResultSet rs = con.createStatement().executeQuery("select * from POST_TO_CRM order by PTC_ID desc");
		assertTrue(rs.next());
		return rs;
	}

	@Test
	public void patchStatusRowHoldsXmlLogsAndStatus() throws Exception {
		ResultSet rs = insert("SUCCESS");
		assertEquals("true", rs.getString("PTC_PATCH_STATUS"));
		assertEquals("1.0", rs.getString("PTC_PATCH_VERSION"));
		assertEquals(InetAddress.getLocalHost().getHostName(), rs.getString("PTC_SYSTEM_NAME"));
		assertTrue(rs.getString("PTC_META_DATA").contains("<status>true</status>"));
		try (ZipInputStream zip = new ZipInputStream(rs.getBinaryStream("PTC_ATTACHMENT"))) {
			String first = zip.getNextEntry().getName();
			// Entry order is not fixed, so the second name must be whichever log the first was
			// not, e.g. copy.log then patch.log.
			assertEquals(first.equals("copy.log") ? "patch.log" : "copy.log", zip.getNextEntry().getName());
			// Exactly two entries: no other file is zipped.
			assertNull(zip.getNextEntry());
		}
		rs.getStatement().getConnection().close();
		rs = insert("FAILED");
		assertEquals("false", rs.getString("PTC_PATCH_STATUS"));
		rs.getStatement().getConnection().close();
	}
}
