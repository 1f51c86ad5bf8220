/*
 * Sets up a POST of /registrationToken sent under the rio/ prefix; the answer's key and secret are
 * then loaded into the fields.
 */
package com.lanronex.freshclient;

/**
 * A new token handed to the device, which registers itself with it; polled by its key.
 */
public class RioRegistrationToken extends FreshAPICall {
	private static final long serialVersionUID = -3205749126631830522L;

	String key;
	String secret;

	public RioRegistrationToken() {
		super("/registrationToken", "POST", true);
	}

	public String getKey() {
		return key;
	}

	public String getSecret() {
		return secret;
	}
}
