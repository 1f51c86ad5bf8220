/*
 * Sends a SearchRequest to /search and keeps it, so the paging checks can compare its page with
 * the totalPages the answer gave.
 */
package com.lanronex.freshclient;

import java.util.List;

public class SearchResult extends FreshAPICall implements ItemLister {
	private static final long serialVersionUID = 3471890275162934870L;

	SearchRequest searchRequest;
	List<DisplayItem> items;
	int totalPages;

	public SearchResult(SearchRequest searchRequest) {
		super("/search", "GET", searchRequest.toArgs());
		this.searchRequest = searchRequest;
	}

	public SearchRequest getSearchRequest() {
		return searchRequest;
	}

	@Override
	public List<DisplayItem> getItems() {
		return items;
	}

	public boolean hasNextPage() {
		// Before loading, totalPages is 0, so this is false even for page 1.
		return searchRequest.getPage() < totalPages;
	}

	public boolean hasPrevPage() {
		return searchRequest.getPage() > 1;
	}
}
