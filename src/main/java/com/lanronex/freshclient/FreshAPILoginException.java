/*
 * The subtype thrown for a 401 answer, so callers can catch sign-in failures separately from other
 * error answers.
 */
package com.lanronex.freshclient;

/**
 * The server refused the call because no customer is signed in.
 */
public class FreshAPILoginException extends FreshAPIException {
	private static final long serialVersionUID = 1L;

	public FreshAPILoginException(int errorCode, String reason) {
		super(errorCode, reason);
	}
}
