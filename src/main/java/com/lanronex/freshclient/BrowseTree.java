/*
 * Declares a server object that adds no fields and no call of its own to FreshAPICall.
 */
package com.lanronex.freshclient;

public class BrowseTree extends FreshAPICall {
	private static final long serialVersionUID = 2174460928816303341L;
}
