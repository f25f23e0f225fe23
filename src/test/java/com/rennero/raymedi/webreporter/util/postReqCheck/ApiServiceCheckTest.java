/*
 * Runs ApiServiceCheck as a separate JVM and checks its exit code and printed output under
 * different config rows and folders. setUp starts the web app, makes a gft_gateway folder in the
 * temporary root and points the WEBPORT row at the app's port. check starts the child with the
 * same java and classpath, the app path as a system property and a/b/c under the temporary root as
 * working directory, merging its error output into output. The tests expect exit 0 when the app
 * answers, 1 when the app or database is unreachable, and 2 when GATEWAY is set without a
 * domain.txt.
 */
package com.rennero.raymedi.webreporter.util.postReqCheck;

import static org.junit.Assert.*;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.SetupConfig;
import com.rennero.raymedi.webreporter.TestWebApp;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ApiServiceCheckTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File gateway;
	private String output;
	/**
	 * Passed to the child as raymedi.app.path; a test may point it at another folder with its own
	 * conf.
	 */
	private String appDir = SetupConfig.appDir;

	@Before
	public void setUp() throws Exception {
		TestWebApp.start();
		gateway = folder.newFolder("gft_gateway");
		setConfig("WEBPORT", TestWebApp.port);
	}

	private void setConfig(String type, int slno) throws Exception {
		try (Connection con = ConnectionUtil.getConnection();
				PreparedStatement ps = con.prepareStatement("update nt_config set nc_tran_slno=? where nc_tran_type=?")) {
			ps.setInt(1, slno);
			ps.setString(2, type);
			ps.executeUpdate();
		}
	}

	private int check() throws Exception {
		File dir = new File(folder.getRoot(), "a/b/c");
		dir.mkdirs();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-Draymedi.app.path=" + appDir,
				ApiServiceCheck.class.getName()).directory(dir).redirectErrorStream(true).start();
		// Output is read fully before waitFor, so the child cannot block on a full pipe.
		output = new String(p.getInputStream().readAllBytes());
		return p.waitFor();
	}

	@Test
	public void webReporterAnswersOnLocalhost() throws Exception {
		assertEquals(0, check());
		assertTrue(output.contains("Webreporter Works in Local!!!!!"));
	}

	@Test
	public void webReporterOrDatabaseDownExitsOne() throws Exception {
		// Nothing listens on port 1, so the local call fails.
		setConfig("WEBPORT", 1);
		assertEquals(1, check());
		assertTrue(output.contains("Api service is not success in local itself"));
		File conf = folder.newFolder("down", "conf");
		Files.write(new File(conf, "database.properties").toPath(), "url=jdbc:h2:tcp://localhost:1/mem:down".getBytes());
		// The child now reads the database.properties above, whose H2 URL uses port 1, so the
		// database cannot be reached.
		appDir = conf.getParent();
		assertEquals(1, check());
	}

	@Test
	public void gatewayFallsBackToLocalhostAndNeedsItsDomainFile() throws Exception {
		setConfig("GATEWAY", 1);
		assertEquals(2, check());
		// With domain.txt present the gateway link to localhost:1 fails, is reported, and the
		// check still exits 0 through localhost.
		Files.write(new File(gateway, "domain.txt").toPath(), "domain_url=localhost:1".getBytes());
		assertEquals(0, check());
		assertTrue(output.contains("Failed via True order link"));
	}
}
