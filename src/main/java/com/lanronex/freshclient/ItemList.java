/*
 * Request object that fetches order items with GET from the URL given to its constructor.
 */
package com.lanronex.freshclient;

import java.util.List;

public class ItemList extends FreshAPICall {
	private static final long serialVersionUID = 5258483370342103613L;
	List<OrderItem> list;
	public ItemList(String listUrl) {
		super(listUrl, "GET");
		
	}
}
