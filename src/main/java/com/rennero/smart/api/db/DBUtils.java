/*
 * Closes a named statement. It accepts null and logs an SQLException at INFO instead of throwing.
 */
package com.rennero.smart.api.db;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBUtils {

	private static final Logger logger = Logger.getLogger("DBUtils");

	public static void closeStatement(NamedPreparedStatement stmt) {
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (SQLException e) {
			logger.log(Level.INFO, e.getMessage(), e);
		}
	}
}
