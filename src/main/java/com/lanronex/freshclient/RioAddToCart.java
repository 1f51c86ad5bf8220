/*
 * Adds a list item's product to the cart. It sends asin and listItemId as request arguments and
 * keeps listItemId for later reads.
 */
package com.lanronex.freshclient;

public class RioAddToCart extends CartItem {
	private static final long serialVersionUID = -6676555362849836451L;
	String listItemId;

	public RioAddToCart(final String listItemId, final String asin, Integer qty, long queryId, String referrer, Integer searchRank) {
		// The anonymous APIArgs fills its entries in an instance initializer, which is why asin
		// and listItemId are declared final.
		super("/addToCart", true, qty, queryId, referrer, searchRank, new APIArgs() {
			private static final long serialVersionUID = -6889783411194014822L;
			{
				put("asin", asin);
				put("listItemId", listItemId);
			}
		});
		this.listItemId = listItemId;
	}

	public String getListItemId() {
		return listItemId;
	}
}
