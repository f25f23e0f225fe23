/*
 * Base for save handlers. APIServlet builds a subclass through its no-argument constructor, sets
 * the package-private accessor, then calls create. getConnection returns that request's
 * transactional connection. getSaveQueries rereads the subclass's query file on every call.
 */
package com.rennero.smart.api.handler;

import com.rennero.smart.api.db.DataAccessException;
import com.rennero.smart.api.db.ResourceDataAccessor;
import com.rennero.smart.api.metamodel.InvalidRequestDataException;
import com.rennero.smart.api.metamodel.RequestData;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.util.Map;
import java.util.Properties;

/** A handler that saves a posted resource; its queries are in the resource file named after its class. */
public abstract class DefaultAPISave {

	/**
	 * Null until APIServlet sets it, so getConnection works only after that.
	 */
	ResourceDataAccessor accessor;

	protected abstract String create(ResourceDataAccessor obj, RequestData reqData)
			throws DataAccessException, InvalidRequestDataException;

	protected Connection getConnection() {
		return accessor.connection;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected Map<String, String> getSaveQueries() throws DataAccessException {
		Properties queries = new Properties();
		// The relative name resolves in the subclass's package; for example, a handler class
		// SalesOrder reads SalesOrder.properties beside it.
		try (InputStream in = getClass().getResourceAsStream(getClass().getSimpleName() + ".properties")) {
			queries.load(in);
		} catch (IOException e) {
			throw new DataAccessException("Save queries not readable", e);
		}
		// The raw cast works because the loaded keys and values are all strings.
		return (Map) queries;
	}
}
