/*
 * Session and user helpers. One fills the session's dsname once from the database configuration;
 * another finds the first admin login. A third tells whether a login belongs to a customer, and
 * the last reads the build version from a classpath properties file.
 */
package com.rennero.raymedi.webreporter.util;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class WebReporterUtil {

	public static void defaultCompanyProcess(HttpServletRequest req) throws IOException {
		HttpSession session = req.getSession();
		// Set only when absent, so a dsname already in the session is kept.
		if (session.getAttribute("dsname") == null) {
			session.setAttribute("dsname", ConnectionUtil.getDBConfigProperty("dsname"));
		}
	}

	public static String getAdminUserLoginId() throws Exception {
		try (Connection con = ConnectionUtil.getConnection()) {
			// The order by makes the result the alphabetically first admin login. It is null when
			// no admin exists.
			return DatabaseUtil.getString(con, "select login_id from users where admin_rights='Y' order by login_id");
		}
	}

	public static boolean isCustomerLogin(String loginId, String dsName) throws Exception {
		// The comparison ignores case, and it is false when the user is missing or has no type,
		// because equalsIgnoreCase(null) is false.
		return "CUSTOMER".equalsIgnoreCase(DisplayContent.value("user_type", loginId));
	}

	public static String getWebReporterVersionNumber() throws IOException {
		Properties prop = new Properties();
		try (InputStream in = WebReporterUtil.class.getResourceAsStream("/com/rennero/raymedi/webreporter/version.properties")) {
			prop.load(in);
		}
		// Returns null when the file has no version key.
		return prop.getProperty("version");
	}
}
