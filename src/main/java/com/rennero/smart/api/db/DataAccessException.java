/*
 * A checked exception carrying a message and cause for data access failures.
 */
package com.rennero.smart.api.db;

public class DataAccessException extends Exception {

	public DataAccessException(String message, Throwable cause) {
		super(message, cause);
	}
}
