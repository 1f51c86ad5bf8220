package com.lanronex.freshclient;

/**
 * First page of a search that lists past purchases first.
 */
public class PastPurchasesFirstSearchResult extends SearchResult {

	private static final long serialVersionUID = -3566808902875760011L;

	public PastPurchasesFirstSearchResult(SearchRequest searchRequest) {
		super(searchRequest);
	}
	
	// a request filtered by past purchases always has a following page
	@Override
	public boolean hasNextPage() {
		// Otherwise the normal paging check decides.
		return super.hasNextPage() || searchRequest.isFilterByPP();
	}
	
	/**
	 * Backward paging is unsupported; every call throws IllegalStateException, so callers must
	 * never ask for a previous page.
	 */
	@Override
	public boolean hasPrevPage() {
		throw new IllegalStateException("This does not work going backwards, becuase I am being lazy");
	}
}
