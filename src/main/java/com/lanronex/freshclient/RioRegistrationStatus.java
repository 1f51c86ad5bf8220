/*
 * A POST to /pollRegistrationToken that sends one key argument. isRegistered reports false until
 * something sets it.
 */
package com.lanronex.freshclient;

/**
 * poll for a rio-registration status
 *
 */
public class RioRegistrationStatus extends FreshAPICall {

	private static final long serialVersionUID = 1237665123178746081L;

	private boolean isRegistered;

	public RioRegistrationStatus(String key) {
		super("/pollRegistrationToken", "POST", true);
		this.setArgs(new APIArgs("key", key));
	}

	public boolean isRegistered() {
		return isRegistered;
	}

	public void setRegistered(boolean isRegistered) {
		this.isRegistered = isRegistered;
	}
}
