/*
 * A GET call to /list holding raw list-item responses and an item count. The count is its own
 * field and is not computed from items.
 */
package com.lanronex.freshclient;

import java.util.List;

public class RioList extends FreshAPICall {
	private static final long serialVersionUID = 3002918827536584117L;
	private int itemCount;
	private List<RioListItemAPIResponse> items;
	
	public RioList() {
		super("/list", "GET", true);
	}

	public int getItemCount() {
		return itemCount;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	/**
	 * Returns raw responses; RioListItem.wrap turns them into voice or barcode items.
	 */
	public List<RioListItemAPIResponse> getItems() {
		return items;
	}

	public void setItems(List<RioListItemAPIResponse> items) {
		this.items = items;
	}
}
