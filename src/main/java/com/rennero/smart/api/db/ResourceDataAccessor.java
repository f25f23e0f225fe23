package com.rennero.smart.api.db;

import java.sql.Connection;

/** The connection that one API request reads and writes through. */
public class ResourceDataAccessor {

	/**
	 * APIServlet opens, commits or rolls back, and closes this connection.
	 */
	public final Connection connection;

	public ResourceDataAccessor(Connection connection) {
		this.connection = connection;
	}
}
