/*
 * Sets up a GET of /product/detail/ followed by the asin, sending queryId and searchRank as
 * arguments.
 */
package com.lanronex.freshclient;

public class ItemDetail extends FreshAPICall {
	private static final long serialVersionUID = 5528312007791457035L;

	public ItemDetail(String asin, long queryId, Integer searchRank) {
		super("/product/detail/" + asin, "GET", new APIArgs("queryId", queryId, "searchRank", searchRank));
	}
}
