/*
 * A GET call to /quickList/ whose getter returns the stored terms list as is, possibly null.
 */
package com.lanronex.freshclient;

import java.util.List;

public class QuickList extends FreshAPICall {

	private static final long serialVersionUID = 9143311162404168126L;
	
	List<String> terms;
	
	public QuickList() {
		super("/quickList/", "GET");
	}
	
	public List<String> getTerms() {
		return terms;
	}
}
