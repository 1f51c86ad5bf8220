/*
 * An unchecked exception carrying the errorCode and reason of an error answer. The reason is also
 * the exception message and is null when the answer gave none.
 */
package com.lanronex.freshclient;

/**
 * An error answer of the server: its error code and the reason it gives.
 */
public class FreshAPIException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final int errorCode;
	private final String reason;

	public FreshAPIException(int errorCode, String reason) {
		super(reason);
		this.errorCode = errorCode;
		this.reason = reason;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getReason() {
		return reason;
	}
}
