/*
 * Describes a GET call to /product/commonTerms/ and exposes the returned list of common search
 * terms.
 */
package com.lanronex.freshclient;

import java.util.List;

public class SearchSuggestions extends FreshAPICall {

	private static final long serialVersionUID = -7516572015220994737L;

	private List<String> list;

	public SearchSuggestions() {
		super("/product/commonTerms/", "GET");
	}

	public List<String> getCommonTerms() {
		return list;
	}

}
