/*
 * Posts sales orders as rep1 to /rest/SalesOrder and checks the response JSON and the order
 * tables. setUp restarts from fresh data each time, so order numbers begin at 1 in every test.
 */
package com.rennero.raymedi.webreporter.handler;

import static org.junit.Assert.*;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.webreporter.TestWebApp;
import com.rennero.raymedi.webreporter.servlet.InitWebReporterServlet;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.sql.Connection;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;

public class SalesOrderTest {

	/**
	 * The second product's quantity is a format slot. A number gives a valid order, and the text
	 * null makes the save fail.
	 */
	private static final String ORDER = "{\"customerCode\":\"C001\",\"products\":"
			+ "[{\"productCode\":\"P1\",\"qty\":2},{\"productCode\":\"P2\",\"qty\":%s}]}";

	@Before
	public void setUp() throws Exception {
		TestWebApp.start();
	}

	private String post(String body, int status) throws Exception {
		HttpURLConnection con = TestWebApp.open("/rest/SalesOrder", "rep1");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/json");
		con.getOutputStream().write(body.getBytes("UTF-8"));
		assertEquals(status, con.getResponseCode());
		// For 4xx and 5xx answers getInputStream throws, so the body is read from the error
		// stream.
		InputStream in = status == 200 ? con.getInputStream() : con.getErrorStream();
		// The \A delimiter makes the whole body one token.
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	private String query(String sql) throws Exception {
		try (Connection con = ConnectionUtil.getConnection()) {
			return DatabaseUtil.getString(con, sql);
		}
	}

	@Test
	public void ordersAreSavedUnderNextNumbers() throws Exception {
		// The first order gets number 1 with sq_no 1: one head row, two detail rows and two
		// pending rows, one per product.
		assertEquals("{\"id\":\"1\"}", post(String.format(ORDER, 3), 200));
		assertEquals("1", query("select count(*) from order_head where order_no=1 and sq_no=1 and cust_code='C001'"));
		assertEquals("2", query("select count(*) from order_dtl where order_no=1 and sq_no=1 and cust_code='C001'"));
		assertEquals("2", query("select count(*) from order_pending where order_no=1 and cust_code='C001'"));
		// With base product RPOS7, order 2 is saved without an sq_no.
		InitWebReporterServlet.base_product = "RPOS7";
		assertEquals("{\"id\":\"2\"}", post(String.format(ORDER, 1), 200));
		assertNull(query("select sq_no from order_head where order_no=2"));
	}

	@Test
	public void failedOrderWritesNothing() throws Exception {
		// A null quantity fails inside the handler, so the answer is 500 and the transaction is
		// rolled back.
		assertTrue(post(String.format(ORDER, "null"), 500).contains("Exception while saving order"));
		InitWebReporterServlet.base_product = null;
		// With no base product the request is answered 400, naming the code, the field BASE
		// PRODUCT and the message.
		assertEquals("{\"code\":\"UNABLE_TO_PROCESS_REQUEST\",\"field\":\"BASE PRODUCT\",\"message\":\"BaseProduct not defined\"}",
				post(String.format(ORDER, 3), 400));
		assertEquals("0", query("select count(*) from order_head"));
		// The order sequence is still 0, so neither failed order used up a number.
		assertEquals("0", query("select seq_no from order_seq where seq_type='ORDER'"));
	}
}
