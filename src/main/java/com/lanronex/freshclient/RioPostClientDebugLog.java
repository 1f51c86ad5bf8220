/*
 * POSTs a client debug log to /clientDebugLog with a status, and with the version turned into a
 * decimal string.
 */
package com.lanronex.freshclient;

public class RioPostClientDebugLog extends FreshAPICall {

	private static final long serialVersionUID = 5946080703256594963L;

	public RioPostClientDebugLog(String status, int version, String log) {
		super("/clientDebugLog", "POST", true);
		this.setArgs(new APIArgs("status", status, "version", Integer.toString(version), "debugLog", log));
	}

}
