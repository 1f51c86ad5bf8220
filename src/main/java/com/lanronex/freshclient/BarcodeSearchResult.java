/*
 * Search result that reports a next page when the base class does or when
 * searchRequest.isUpcPrefix() is true.
 */
package com.lanronex.freshclient;

public class BarcodeSearchResult extends SearchResult {
	private static final long serialVersionUID = 8846994557434924402L;

	public BarcodeSearchResult(SearchRequest searchRequest) {
		super(searchRequest);
	}

	@Override
	public boolean hasNextPage() {
		return super.hasNextPage() || searchRequest.isUpcPrefix();
	}
}
