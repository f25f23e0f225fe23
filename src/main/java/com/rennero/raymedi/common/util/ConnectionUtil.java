/*
 * Opens JDBC connections from the url, user and password keys in conf/database.properties under
 * SetupConfig.appDir. Every lookup and every connection rereads the file, so edits take effect
 * without a restart. A missing or unreadable file raises IOException.
 */
package com.rennero.raymedi.common.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class ConnectionUtil {

	public static String moduleName = "";
	public static String proccesGroupID = "";

	private static Properties config() throws IOException {
		Properties prop = new Properties();
		try (InputStream in = new FileInputStream(SetupConfig.appDir + "/conf/database.properties")) {
			prop.load(in);
		}
		return prop;
	}

	public static String getDBConfigProperty(String name) throws IOException {
		// Returns null when the key is absent.
		return config().getProperty(name);
	}

	public static String getDatabaseTypeName() throws IOException {
		return getDBConfigProperty("dbtype");
	}

	public static Connection getConnection() throws IOException, SQLException {
		Properties prop = config();
		// The caller owns the returned connection and must close it.
		return DriverManager.getConnection(prop.getProperty("url"), prop.getProperty("user"),
				prop.getProperty("password"));
	}
}
