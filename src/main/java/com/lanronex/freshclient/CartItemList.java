/*
 * API call holding a CartItem list; the String constructor configures a GET on the given path.
 */
package com.lanronex.freshclient;

import java.util.List;

public class CartItemList extends FreshAPICall {
	private static final long serialVersionUID = 1298900329617909703L;
	List<CartItem> list;

	public CartItemList() {
	}

	public CartItemList(String forwardCall) {
		super(forwardCall, "GET");
	}

	public List<CartItem> getItems() {
		return list;
	}
}
