/*
 * Each POST opens its own connection with autocommit off. The servlet then loads the handler class
 * named by the init parameter for the path after /rest/ and runs create. It commits on success and
 * rolls back on any exception. InvalidRequestDataException becomes a 400 answer with code, field
 * and message. Any other failure becomes a 500 answer with the message. Success answers {"id":
 * ...}.
 */
package com.rennero.smart.api.handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.smart.api.db.ResourceDataAccessor;
import com.rennero.smart.api.metamodel.InvalidRequestDataException;
import com.rennero.smart.api.metamodel.RequestData;

import java.io.IOException;
import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Saves the JSON posted to /rest/<resource> through the handler class that the init parameter <resource> names. */
public class APIServlet extends HttpServlet {

	private static final Logger logger = Logger.getLogger("APIServlet");
	private static final ObjectMapper mapper = new ObjectMapper();

	@Override
	@SuppressWarnings("unchecked")
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		Map<String, Object> answer = new LinkedHashMap<>();
		try (Connection con = ConnectionUtil.getConnection()) {
			// All of the handler's writes share this one transaction, so they commit or vanish
			// together.
			con.setAutoCommit(false);
			try {
				// substring(1) drops the leading slash, so the path /SalesOrder looks up the init
				// parameter SalesOrder. An unmapped or missing name fails here and ends as a 500
				// answer.
				DefaultAPISave handler = (DefaultAPISave) Class.forName(getInitParameter(req.getPathInfo().substring(1)))
						.getDeclaredConstructor().newInstance();
				// accessor is set before create, so the handler's getConnection returns this
				// transactional connection.
				handler.accessor = new ResourceDataAccessor(con);
				answer.put("id", handler.create(handler.accessor, new RequestData(mapper.readValue(req.getInputStream(), Map.class))));
				con.commit();
			} catch (Exception e) {
				// Rolling back before rethrowing drops any partial writes. The outer catches then
				// pick the status.
				con.rollback();
				throw e;
			}
		} catch (InvalidRequestDataException e) {
			resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			answer.put("code", e.error);
			answer.put("field", e.field);
			answer.put("message", e.getMessage());
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			answer.put("message", e.getMessage());
		}
		resp.setContentType("application/json");
		// The JSON is written on every path, after the status has been set.
		mapper.writeValue(resp.getOutputStream(), answer);
	}
}
