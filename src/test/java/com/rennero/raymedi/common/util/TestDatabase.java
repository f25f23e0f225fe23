package com.rennero.raymedi.common.util;

import java.io.FileReader;
import java.sql.Connection;
import java.sql.SQLException;

import org.h2.tools.RunScript;
import org.h2.tools.Server;

/** Starts the database stand-in in this process and loads the schema and the sample rows afresh. */
public class TestDatabase {

	private static Server server;

	public static void reset() throws Exception {
		// Started once per JVM; later resets only reload the data.
		if (server == null) {
			// Fixed port 9092, which the url in database.properties must point at.
			server = Server.createTcpServer("-tcpPort", "9092", "-ifNotExists");
			try {
				server.start();
			} catch (SQLException alreadyServed) {
				// stubs/database.sh serves the port already
			}
		}
		try (Connection con = ConnectionUtil.getConnection()) {
			// Dropping everything first gives every test the same schema and rows.
			DatabaseUtil.executeUpdate(con, "drop all objects");
			RunScript.execute(con, new FileReader(SetupConfig.sqlScriptDir + "/schema.sql"));
			RunScript.execute(con, new FileReader("stubs/sample.sql"));
		}
	}
}
