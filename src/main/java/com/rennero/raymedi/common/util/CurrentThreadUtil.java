/*
 * Binds a request to the calling thread only, so other threads never see it.
 */
package com.rennero.raymedi.common.util;

import javax.servlet.http.HttpServletRequest;

public class CurrentThreadUtil {

	private static final ThreadLocal<HttpServletRequest> httpServletRequest = new ThreadLocal<>();

	public static void setHttpServletRequest(HttpServletRequest req) {
		httpServletRequest.set(req);
	}
}
