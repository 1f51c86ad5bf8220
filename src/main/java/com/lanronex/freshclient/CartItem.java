/*
 * Builds the POST that sets how many of a product the cart holds. The short constructor always
 * targets /cartItem/adjustQuantity and sends the product under the key asin. The long one puts
 * quantity, queryId, referrer and searchRank into whatever args object and URL it is given, then
 * stores those args.
 */
package com.lanronex.freshclient;

/**
 * A line of the cart; built with arguments, it sets the quantity of a product in the cart.
 */
public class CartItem extends OrderItem {
	private static final long serialVersionUID = -7315408532210594127L;

	public CartItem() {
	}

	public CartItem(String asin, Integer qty, boolean isRio, long queryId, String referrer, Integer searchRank) {
		this("/cartItem/adjustQuantity", isRio, qty, queryId, referrer, searchRank, new APIArgs("asin", asin));
	}

	public CartItem(String url, boolean isRio, Integer qty, long queryId, String referrer, Integer searchRank,
			APIArgs args) {
		this.callUrl = url;
		this.callMethod = "POST";
		this.isRio = isRio;
		args.put("quantity", qty);
		args.put("queryId", queryId);
		args.put("referrer", referrer);
		args.put("searchRank", searchRank);
		setArgs(args);
	}
}
