/*
 * Unchecked exception for failed API calls that carries a reason and, optionally, the Throwable
 * that caused it.
 */
package com.lanronex.freshclient;

public class APICallException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public APICallException(String reason, Throwable e) {
		super(reason, e);
	}

	public APICallException(String reason) {
		super(reason);
	}
}
