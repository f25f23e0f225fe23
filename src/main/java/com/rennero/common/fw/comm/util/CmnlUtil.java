/*
 * Keeps connection settings as mutable statics that the setter methods fill and printDetails logs.
 * setPeerGroupIdentity fixes the peer site and port, and setDirectoryInfo copies the standard
 * http.proxyHost and http.proxyPort system properties. The proxy counts as enabled only when a
 * non-empty host was found.
 */
package com.rennero.common.fw.comm.util;

import java.util.logging.Logger;

public class CmnlUtil {

	private static final Logger logger = Logger.getLogger("CmnlUtil");

	public static String PEER_GROUP_SITE = "";
	public static int PEER_GROUP_PORT = 0;
	public static String PROXY_HOST = "";
	public static String PROXY_PORT = "";
	public static int CONNECT_TIMEOUT = 60;

	public static boolean isProxyEnabled() {
		return PROXY_HOST.length() > 0;
	}

	public static void setPeerGroupIdentity() {
		PEER_GROUP_SITE = "localhost";
		PEER_GROUP_PORT = 80;
	}

	public static void setDirectoryInfo() {
		// Missing properties give empty strings rather than null, so isProxyEnabled returns false
		// instead of failing.
		PROXY_HOST = System.getProperty("http.proxyHost", "");
		PROXY_PORT = System.getProperty("http.proxyPort", "");
	}

	public static void printDetails() {
		logger.info("PEER GROUP SITE : " + PEER_GROUP_SITE);
		logger.info("PEER GROUP PORT : " + PEER_GROUP_PORT);
		logger.info("PROXY ENABLED : " + isProxyEnabled());
		logger.info("PROXY HOST : " + PROXY_HOST);
		logger.info("PROXY PORT : " + PROXY_PORT);
		logger.info("CONNECT TIMEOUT : " + CONNECT_TIMEOUT);
	}
}
