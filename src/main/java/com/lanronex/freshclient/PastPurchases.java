/*
 * Walks through past purchases one GET of /pastPurchases per page, starting with page 1.
 */
package com.lanronex.freshclient;

public class PastPurchases extends FreshAPICall {
	private static final long serialVersionUID = -4460812917213355026L;

	int page;
	int totalPages;

	public PastPurchases() {
		this(1);
	}

	private PastPurchases(int page) {
		super("/pastPurchases", "GET", new APIArgs("page", page));
		this.page = page;
	}

	/**
	 * Null on the last page.
	 */
	public PastPurchases nextPage() {
		// totalPages comes from the answer, so a page that was never loaded returns null; after
		// page 2 of 3 this returns page 3.
		return page < totalPages ? new PastPurchases(page + 1) : null;
	}
}
