package com.rennero.raymedi.webreporter.servlet;

import com.rennero.raymedi.common.util.ConnectionUtil;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;

public class InitWebReporterServlet extends HttpServlet {

	private static final Logger logger = Logger.getLogger("InitWebReporterServlet");
	public static String base_product = null;

	@Override
	public void init() {
		try {
			base_product = ConnectionUtil.getDBConfigProperty("BaseProduct");
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		logger.info("BASE PRODUCT : " + base_product);
	}
}
