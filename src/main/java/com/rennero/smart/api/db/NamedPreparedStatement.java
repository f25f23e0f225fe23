/*
 * Call prepare before any setter or execute. prepare records each :name in order of appearance,
 * then prepares the SQL with every one replaced by ?. setObject fills every position that shares
 * the name. For example, "a=:x or b=:x" records [x, x], prepares "a=? or b=?" and binds positions
 * 1 and 2.
 */
package com.rennero.smart.api.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A prepared statement whose parameters are written as :name. */
public class NamedPreparedStatement {

	private final Connection con;
	private final String sql;
	/**
	 * Index i here is JDBC parameter i+1, so the list must stay in the order of appearance.
	 */
	private final List<String> names = new ArrayList<>();
	private PreparedStatement stmt;

	public NamedPreparedStatement(Connection con, String sql) {
		this.con = con;
		this.sql = sql;
	}

	public void prepare() throws SQLException {
		Matcher m = Pattern.compile(":(\\w+)").matcher(sql);
		while (m.find()) {
			names.add(m.group(1));
		}
		// replaceAll resets the matcher and rewrites every match, after the loop has already
		// collected the names.
		stmt = con.prepareStatement(m.replaceAll("?"));
	}

	public void setObject(String name, Object value) throws SQLException {
		for (int i = 0; i < names.size(); i++) {
			// A name that is not in the SQL matches nothing and is ignored without error.
			if (names.get(i).equals(name)) {
				stmt.setObject(i + 1, value);
			}
		}
	}

	public int executeUpdate() throws SQLException {
		return stmt.executeUpdate();
	}

	public void addBatch() throws SQLException {
		stmt.addBatch();
	}

	public int[] executeBatch() throws SQLException {
		return stmt.executeBatch();
	}

	public void close() throws SQLException {
		// Does nothing when prepare never ran.
		if (stmt != null) {
			stmt.close();
		}
	}
}
