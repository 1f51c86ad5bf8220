/*
 * Sets up a GET of /gateway; loadFromJSON then turns each element of the answer's panes array into
 * a GatewayPane.
 */
package com.lanronex.freshclient;

import java.util.List;

/**
 * The panes of the home screen's carousel.
 */
public class GatewayContent extends FreshAPICall {
	private static final long serialVersionUID = -1357086219834727765L;

	List<GatewayPane> panes;

	public GatewayContent() {
		super("/gateway", "GET");
	}

	public List<GatewayPane> getPanes() {
		return panes;
	}
}
