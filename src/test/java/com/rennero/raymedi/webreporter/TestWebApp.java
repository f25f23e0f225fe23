/*
 * Starts one embedded Jetty server per JVM and reuses it. Every start call reloads the database
 * and reruns InitWebReporterServlet.init. open builds a request to the app with Basic credentials
 * whose password equals the user name.
 */
package com.rennero.raymedi.webreporter;

import com.rennero.raymedi.common.util.TestDatabase;
import com.rennero.raymedi.webreporter.servlet.InitWebReporterServlet;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/** Serves src/main/webapp as mvn jetty:run does, on a free port, over a freshly loaded database and configuration. */
public class TestWebApp {

	public static WebAppContext context;
	public static int port;

	public static void start() throws Exception {
		TestDatabase.reset();
		if (context == null) {
			// Port 0 lets the system pick a free port, which is read back after start.
			Server server = new Server(0);
			context = new WebAppContext("src/main/webapp", "/WebReporter");
			// Loading from the parent first makes the web app share the test classpath's classes,
			// so tests and servlets see the same static fields.
			context.setParentLoaderPriority(true);
			// The users and their roles come from stubs/realm.properties.
			context.getSecurityHandler().setLoginService(new HashLoginService("WebReporter", "stubs/realm.properties"));
			server.setHandler(context);
			server.start();
			port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		}
		// Reruns init so base_product is reread from configuration after a test has overwritten
		// it.
		new InitWebReporterServlet().init();
	}

	public static HttpURLConnection open(String path, String user) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + port + "/WebReporter" + path).openConnection();
		// Redirects are not followed, so a test sees a redirect response itself.
		con.setInstanceFollowRedirects(false);
		if (user != null) {
			// The password equals the user name, so user rep1 sends rep1:rep1 in Base64.
			con.setRequestProperty("Authorization",
					"Basic " + Base64.getEncoder().encodeToString((user + ":" + user).getBytes()));
		}
		return con;
	}
}
