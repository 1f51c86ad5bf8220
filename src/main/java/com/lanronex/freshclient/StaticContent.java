/*
 * Requests a static page by GET at /static/ followed by the page name.
 */
package com.lanronex.freshclient;

public class StaticContent extends FreshAPICall {

	private static final long serialVersionUID = -5055854346767546063L;

	String content;

	public StaticContent(String page) {
		super("/static/" + page, "GET");
	}

}
