/*
 * Data holder for a product's asin, title and price. Its constructors pass a request URL and
 * method up to FreshAPICall.
 */
package com.lanronex.freshclient;

public class Item extends FreshAPICall {
	
	
	private static final long serialVersionUID = -3111767144876706877L;
	String asin;
	String title;
	double price;
	
	public Item(){
	}
	
	public String getAsin() {
		return asin;
	}

	public String getTitle() {
		return title;
	}

	public double getPrice() {
		return price;
	}

	/**
	 * Two items are equal when their asins are the same reference or equal strings, so two items
	 * with null asins are equal. Title and price are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean rv = false;
		if(obj != null && obj instanceof Item) {
			Item o = (Item) obj;
			rv = this.asin == o.asin || (this.asin != null && this.asin.equals(o.asin));
		}
		return rv;
	}

	public Item(String url, String requestMethod, boolean forRio) {
		super(url, requestMethod, forRio);
	}	
	
	public Item(String url, String requestMethod){
		super(url, requestMethod);
	}
}
