/*
 * Reads one column or expression from the users row whose login_id matches. Each call goes through
 * value, which opens and closes its own connection. The login id is bound as a statement
 * parameter. The column text is placed into the SQL as written, which lets getRepCode pass an
 * expression. getUserType takes the login from the session attribute USER_NAME instead of an
 * argument. updateUserSessionInfo writes the session id, client address and database time back to
 * the same row.
 */
package com.rennero.raymedi.webreporter.util;

import com.rennero.raymedi.common.util.ConnectionUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.http.HttpServletRequest;

/** Reads the signed-in user's details from the users table; the application has one data source. */
public class DisplayContent {

	static String value(String column, String loginId) throws Exception {
		try (Connection con = ConnectionUtil.getConnection();
				PreparedStatement ps = con.prepareStatement("select " + column + " from users where login_id=?")) {
			ps.setString(1, loginId);
			ResultSet rs = ps.executeQuery();
			// Returns null when no user matches. Only the first matching row is read.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	public static String getUserId(HttpServletRequest req, String loginId, String dsName) throws Exception {
		return value("user_id", loginId);
	}

	public static String getUserType(HttpServletRequest req, String dsName) throws Exception {
		// With no USER_NAME in the session, the bound null matches no row under SQL comparison
		// rules, so the result is null.
		return value("user_type", (String) req.getSession().getAttribute("USER_NAME"));
	}

	public static String getUserRights(String dsName, String loginId) throws Exception {
		return value("admin_rights", loginId);
	}

	public static String getRoleId(String loginId, String dsName) throws Exception {
		return value("role_id", loginId);
	}

	public static String getRepCode(String loginId, HttpServletRequest req, String dsName) throws Exception {
		// Returns rep_code and rep_type joined by '#'; for example, rep_code R01 with rep_type S
		// gives R01#S.
		return value("rep_code + '#' + rep_type", loginId);
	}

	public static String getCustCode(String loginId, HttpServletRequest req, String dsName) throws Exception {
		return value("cust_code", loginId);
	}

	public static void updateUserSessionInfo(HttpServletRequest req, String loginId, String dsName) throws Exception {
		try (Connection con = ConnectionUtil.getConnection();
				PreparedStatement ps = con.prepareStatement("update users set session_info=?, session_time=getDate() where login_id=?")) {
			// Stores the session id and client address joined by one space. session_time takes the
			// database clock, not the JVM clock.
			ps.setString(1, req.getSession().getId() + " " + req.getRemoteAddr());
			ps.setString(2, loginId);
			ps.executeUpdate();
		}
	}
}
