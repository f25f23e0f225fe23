/*
 * A servlet. At init it caches BaseProduct from the database configuration in the static
 * base_product. A GET returns a JSON object of three version strings: this web reporter's, plus
 * the NetTrade main and radical versions. base_product is public and shared, so other code, the
 * tests included, can overwrite it between init calls.
 */
package com.rennero.raymedi.webreporter.servlet;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.rennero.nettrade.servlet.InitNetTradeServlet;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.webreporter.util.WebReporterUtil;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InitWebReporterServlet extends HttpServlet {

	private static final Logger logger = Logger.getLogger("InitWebReporterServlet");
	public static String base_product = null;

	@Override
	public void init() {
		try {
			// On a read failure the error is only logged. base_product then keeps its previous
			// value, which is null on first start.
			base_product = ConnectionUtil.getDBConfigProperty("BaseProduct");
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		logger.info("BASE PRODUCT : " + base_product);
	}

	/** ProductVersionList: the versions this program knows. */
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// LinkedHashMap keeps insertion order, so the JSON lists webReporterVersion, ntMainVersion
		// and ntRadicalVersion in that order.
		Map<String, String> versions = new LinkedHashMap<>();
		// A failure to read version.properties throws out of doGet before any output is written.
		versions.put("webReporterVersion", WebReporterUtil.getWebReporterVersionNumber());
		versions.put("ntMainVersion", InitNetTradeServlet.NT_MAIN_VERSION);
		versions.put("ntRadicalVersion", InitNetTradeServlet.NT_RADICAL_VERSION);
		resp.setContentType("application/json");
		new ObjectMapper().writeValue(resp.getOutputStream(), versions);
	}
}
