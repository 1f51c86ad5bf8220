/*
 * Posts a product suggestion, sending UPC, product name and brand as named arguments to
 * /product/itemSuggestion.
 */
package com.lanronex.freshclient;

public class SubmitProductRequest extends FreshAPICall {

	private static final long serialVersionUID = 2793275439074568378L;

	public SubmitProductRequest(String upc, String productName, String brand) {
		super("/product/itemSuggestion", "POST", new APIArgs("upc", upc, "productName", productName, "brand", brand));
	}

}
