/*
 * Error codes sent as the code field of a 400 answer; there is one so far.
 */
package com.rennero.smart.api.util;

public class APIErrorCodes {

	public enum Errors {
		UNABLE_TO_PROCESS_REQUEST
	}
}
