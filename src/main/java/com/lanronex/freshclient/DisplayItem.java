/*
 * Adds to Item the fields a product list shows: whether the product is available and why not, its
 * variation info, and the referrer, search rank and search query under which it was found.
 */
package com.lanronex.freshclient;

import com.lanronex.amazonfresh.Referrer;
import com.lanronex.amazonfresh.variations.VariationInfo;

/**
 * A product as lists show it, with where it was found (referrer, search rank).
 */
public class DisplayItem extends Item {
	private static final long serialVersionUID = 2863177614502745911L;

	boolean available;
	String availabilityMessage;
	VariationInfo variationInfo;
	Referrer referrer;
	Integer searchRank;
	long searchQueryId;

	public DisplayItem() {
	}

	public boolean isAvailable() {
		return available;
	}

	public String getAvailabilityMessage() {
		return availabilityMessage;
	}

	public VariationInfo getVariationInfo() {
		return variationInfo;
	}

	/**
	 * A product shown outside an order has no quantity of its own.
	 */
	public int getQuantity() {
		return 0;
	}

	public Referrer getReferrer() {
		return referrer;
	}

	/**
	 * referrer and searchRank have setters, so they can be replaced after the item is built,
	 * overwriting any value that was loaded.
	 */
	public void setReferrer(Referrer referrer) {
		this.referrer = referrer;
	}

	public long getSearchQueryId() {
		return searchQueryId;
	}

	public Integer getSearchRank() {
		return searchRank;
	}

	public void setSearchRank(Integer searchRank) {
		this.searchRank = searchRank;
	}
}
