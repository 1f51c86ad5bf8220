/*
 * A barcode list entry. It has results once its response carries a query, and otherwise its text
 * names the raw barcode.
 */
package com.lanronex.freshclient;

public class RioListBarcodeItem extends RioListItem {
	public RioListBarcodeItem(RioListItemAPIResponse item) {
		super(item);
	}

	@Override
	public String getDefaultDisplayText() {
		if (hasResults()) {
			return item.getQuery();
		} else {
			return "[Unknown barcode: " + item.getBarcode() + "]";
		}
	}

	@Override
	public boolean hasResults() {
		return item.getQuery() != null;
	}

	/**
	 * Passes through the response asin; voice items return null instead.
	 */
	@Override
	public String getAsin() {
		return item.getAsin();
	}
}
