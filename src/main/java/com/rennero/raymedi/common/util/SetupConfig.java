/*
 * Derives the web and sql folder paths from the raymedi.app.path system property once, at class
 * load. Both paths are null when the property is unset.
 */
package com.rennero.raymedi.common.util;

import java.io.File;

public class SetupConfig {

	public static final String appDir = System.getProperty("raymedi.app.path");
	public static final String webDir = appDir == null ? null : appDir + File.separator + "web";
	public static final String sqlScriptDir = appDir == null ? null : appDir + File.separator + "sql";
	public static boolean connection_standalone = false;
}
