/*
 * Checks, against the embedded test web app, what happens to requests on their way to the
 * servlets: a signed-in rep gets a filled session, a customer is redirected before the servlet
 * runs, a servlet failure reaches the client, and a /rest path gets no sign-in attributes. A
 * servlet at /failing that always throws, and a request listener that releases a permit as each
 * request ends, let tests see whether a request reached the servlet and when it has finished.
 * Requests go through get, and session looks up the server-side session named in the response
 * cookie.
 */
package com.rennero.raymedi.webreporter.util;

import static org.junit.Assert.*;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.webreporter.TestWebApp;
import com.rennero.raymedi.webreporter.servlet.InitWebReporterServlet;

import java.net.HttpURLConnection;
import java.sql.Connection;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletException;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class GenericFilterTest {

	private static final String IPHONE = "Mozilla/5.0 (iPhone; CPU iPhone OS 16_0 like Mac OS X) AppleWebKit/605.1.15 Mobile/15E148";

	/**
	 * Counts runs of the /failing servlet; a test resets it to 0 first, so 0 afterwards proves the
	 * request never reached the servlet.
	 */
	private static int failingCalls;
	/**
	 * Starts with no permits and gains one per finished request, so tryAcquire blocks until the
	 * server has fully handled a request.
	 */
	private static final Semaphore requestsDone = new Semaphore(0);

	@BeforeClass
	public static void addFailingServlet() throws Exception {
		// The app must be running before its context can take the extra servlet and listener.
		TestWebApp.start();
		TestWebApp.context.addServlet(new ServletHolder(new HttpServlet() {
			@Override
			protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException {
				failingCalls++;
				throw new ServletException("failing");
			}
		}), "/failing");
		TestWebApp.context.addEventListener(new ServletRequestListener() {
			public void requestInitialized(ServletRequestEvent event) {
			}

			public void requestDestroyed(ServletRequestEvent event) {
				requestsDone.release();
			}
		});
	}

	@Before
	public void setUp() throws Exception {
		TestWebApp.start();
	}

	private HttpURLConnection get(String path, String user, String agent) throws Exception {
		HttpURLConnection con = TestWebApp.open(path, user);
		con.setRequestProperty("User-Agent", agent);
		// Forces the request to be sent and the response read, so callers can read headers such as
		// Set-Cookie at once.
		con.getResponseCode();
		return con;
	}

	private HttpSession session(HttpURLConnection con) {
		String cookie = con.getHeaderField("Set-Cookie");
		// Skips the 11 characters of "JSESSIONID=" and stops at the first dot, dropping the node
		// suffix Jetty adds to the id; a response without Set-Cookie makes this throw.
		return TestWebApp.context.getSessionHandler().getSession(cookie.substring(11, cookie.indexOf('.')));
	}

	@Test
	public void signedInRepGetsSessionSetUp() throws Exception {
		HttpURLConnection con = get("/", "rep1", IPHONE);
		assertNotEquals(302, con.getResponseCode());
		HttpSession session = session(con);
		assertEquals("rep1", session.getAttribute("USER_NAME"));
		assertEquals("REP", session.getAttribute("USER_TYPE"));
		assertEquals("N", session.getAttribute("HAS_ADMIN_RIGHTS"));
		assertEquals("U2", session.getAttribute("USER_ID"));
		assertEquals("2", session.getAttribute("ROLE_ID"));
		assertEquals("R01", session.getAttribute("REP_CODE"));
		assertEquals("SALES", session.getAttribute("REP_TYPE"));
		assertEquals("C001", session.getAttribute("CUST_CODE"));
		assertEquals("true", session.getAttribute("IS_MOBILE"));
		assertEquals("false", session.getAttribute("IS_SCREEN"));
		assertEquals("admin", session.getAttribute("ADMIN_USER_LOGIN_ID"));
		// The user's session_info row must begin with the id of the server session just created.
		try (Connection db = ConnectionUtil.getConnection()) {
			assertTrue(DatabaseUtil.getString(db, "select session_info from users where login_id='rep1'").startsWith(session.getId()));
		}
	}

	@Test
	public void customerIsSentToSalesOrderOnlyForDeAndRpos6() throws Exception {
		failingCalls = 0;
		// Drops permits left by earlier requests, so the wait below only ends for this request.
		requestsDone.drainPermits();
		HttpURLConnection con = get("/failing", "cust1", "Mozilla/5.0 (X11; Linux x86_64)");
		assertEquals(302, con.getResponseCode());
		assertTrue(requestsDone.tryAcquire(5, TimeUnit.SECONDS));
		// Zero runs shows the redirect was sent without passing the request on to the servlet.
		assertEquals(0, failingCalls);
		assertTrue(con.getHeaderField("Location").contains("/WebReporter/salesorder/index.html?version=1.0&ts="));
		// The redirect depends on this static product value; with RPOS7 the same customer is let
		// through and marked as a screen client.
		InitWebReporterServlet.base_product = "RPOS7";
		con = get("/", "cust1", "Mozilla/5.0 (X11; Linux x86_64)");
		assertNotEquals(302, con.getResponseCode());
		assertEquals("true", session(con).getAttribute("IS_SCREEN"));
	}

	@Test
	public void downstreamFailureReachesTheClient() throws Exception {
		assertEquals(500, get("/failing", "rep1", IPHONE).getResponseCode());
	}

	@Test
	public void apiRequestSkipsSignInBranch() throws Exception {
		assertNull(session(get("/rest/none", "rep1", IPHONE)).getAttribute("USER_NAME"));
	}
}
