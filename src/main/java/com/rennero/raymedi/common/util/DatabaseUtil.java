/*
 * Runs plain SQL strings through JDBC statements. getResultSet(con, sql) is the base for the read
 * helpers. It marks its statement to close with the result, so isRecordExists and getString free
 * both by closing only the result. The variant without a connection copies the rows into a
 * CachedRowSet, which outlives its own connection. The close helpers accept null and log failures
 * instead of throwing.
 */
package com.rennero.raymedi.common.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

public class DatabaseUtil {

	private static final Logger logger = Logger.getLogger("DatabaseUtil");
	public static boolean pos_nt = false;

	/** Reads the whole result on its own connection and returns it detached from the database. */
	public static ResultSet getResultSet(String sql) throws Exception {
		try (Connection con = ConnectionUtil.getConnection(); ResultSet rs = getResultSet(con, sql)) {
			CachedRowSet crs = RowSetProvider.newFactory().createCachedRowSet();
			// populate copies every row before the try block closes the live result and the
			// connection.
			crs.populate(rs);
			return crs;
		}
	}

	public static ResultSet getResultSet(Connection con, String sql) throws SQLException {
		Statement st = con.createStatement();
		// Callers never see the statement, so without this, closing the result would leave the
		// statement open.
		st.closeOnCompletion();
		return st.executeQuery(sql);
	}

	public static boolean isRecordExists(Connection con, String sql) throws SQLException {
		try (ResultSet rs = getResultSet(con, sql)) {
			// True if the query yields at least one row; only the first row is examined.
			return rs.next();
		}
	}

	public static String getString(Connection con, String sql) throws SQLException {
		try (ResultSet rs = getResultSet(con, sql)) {
			// Gives the first column of the first row, or null when there are no rows or the value
			// is SQL NULL.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	public static boolean executeQuery(Connection con, String sql) throws SQLException {
		try (Statement st = con.createStatement()) {
			// The JDBC execute result is true only when the statement produced a result set. It
			// says nothing about whether rows changed.
			return st.execute(sql);
		}
	}

	public static int executeUpdate(Connection con, String sql) throws SQLException {
		try (Statement st = con.createStatement()) {
			return st.executeUpdate(sql);
		}
	}

	public static void closeResultSet(ResultSet rs) {
		close(rs);
	}

	/** The statement of a result from getResultSet closes with the result. */
	public static void closeStatement(ResultSet rs) {
		close(rs);
	}

	public static void closeConnection(Connection con) {
		close(con);
	}

	private static void close(AutoCloseable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (Exception e) {
			// Close failures are logged at INFO and swallowed, so cleanup never throws.
			logger.log(Level.INFO, e.getMessage(), e);
		}
	}
}
