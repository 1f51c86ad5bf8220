/*
 * Describes which page of a search to ask for and never changes after construction. Paging builds
 * a new request with the same text and link. toArgs turns the request into the arguments that
 * SearchResult sends to /search.
 */
package com.lanronex.freshclient;

import java.io.Serializable;

/**
 * One page of a search for a text or a merchandise link (resourceUrl).
 */
public class SearchRequest implements Serializable {
	private static final long serialVersionUID = -1902746521339871624L;

	private final String searchText;
	private final String resourceUrl;
	private final int page;
	private boolean isUpcPrefix;
	private boolean isFilterByPP;

	public SearchRequest(String searchText) {
		this(searchText, null, 1);
	}

	/**
	 * A merchandise search: the link's results, titled with searchText.
	 */
	public SearchRequest(String searchText, String resourceUrl) {
		this(searchText, resourceUrl, 1);
	}

	private SearchRequest(String searchText, String resourceUrl, int page) {
		this.searchText = searchText;
		this.resourceUrl = resourceUrl;
		this.page = page;
	}

	public String getSearchText() {
		return searchText;
	}

	public int getPage() {
		return page;
	}

	public boolean isUpcPrefix() {
		return isUpcPrefix;
	}

	public boolean isFilterByPP() {
		return isFilterByPP;
	}

	public SearchRequest nextPage() {
		// There is no upper bound here; SearchResult.hasNextPage compares the page with the loaded
		// totalPages.
		return new SearchRequest(searchText, resourceUrl, page + 1);
	}

	/**
	 * Null on the first page.
	 */
	public SearchRequest prevPage() {
		return page > 1 ? new SearchRequest(searchText, resourceUrl, page - 1) : null;
	}

	/**
	 * Returns the result unchanged; because the class and method are not final, a subclass can
	 * override this to adjust a result.
	 */
	public SearchResult postSearch(SearchResult result) {
		return result;
	}

	APIArgs toArgs() {
		// A merchandise search sends resourceUrl and a null query, so its text only titles the
		// results. A text search sends the query with a null resourceUrl.
		return new APIArgs("query", resourceUrl == null ? searchText : null, "resourceUrl", resourceUrl, "page", page);
	}
}
