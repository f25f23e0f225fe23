/*
 * A checked exception that APIServlet turns into a 400 answer of its error code, field name and
 * message.
 */
package com.rennero.smart.api.metamodel;

import com.rennero.smart.api.util.APIErrorCodes;

public class InvalidRequestDataException extends Exception {

	public final APIErrorCodes.Errors error;
	public final String field;

	public InvalidRequestDataException(APIErrorCodes.Errors error, String field, String message) {
		super(message);
		this.error = error;
		this.field = field;
	}
}
