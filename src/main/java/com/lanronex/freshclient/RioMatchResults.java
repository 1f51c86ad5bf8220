package com.lanronex.freshclient;

import com.lanronex.amazonfresh.Referrer;

import java.util.Collections;
import java.util.List;

/**
 * Represents a collection of matches found for a list item from
 * the /matches endpoint
 *
 */
public class RioMatchResults extends FreshAPICall {

	private static final String REFERRER = "RioList";
	
	private static final long serialVersionUID = 1288562275458614207L;
	/**
	 * Shared instance with an immutable empty list; its null id and type mean no referrer is set.
	 */
	public static final RioMatchResults EMPTY = new RioMatchResults();
	
	private String promotionMessage;
	private final String itemId;
	private final String itemType;
	
	private List<DisplayItem> items;
	
	public RioMatchResults(String itemId, String itemType) {
		super("/matches?itemId=" + itemId, "GET", true);
		this.itemId = itemId;
		this.itemType = itemType;
	}
	
	/**
	 * Private constructor for building the EMPTY constant
	 */
	private RioMatchResults() {
		this.itemId = null;
		this.itemType = null;
		this.items = Collections.emptyList();
	}
	
	/**
	 * Fills the searchRank field on each product search result
	 * and sets its referrer when the list item is known
	 */
	public void writeSearchRank() {
		// Ranks are zero-based in list order: three items get 0, 1 and 2.
		int rank = 0;
		if (this.items != null) {
			for (DisplayItem item: this.items) {
				// Referrer needs both id and type; ranks are written either way.
				if ((itemType != null) && (itemId != null))
					item.setReferrer(new Referrer.RioListItemReferrer(REFERRER, itemType, itemId));
				item.setSearchRank(rank++);
			}
		}
	}

	public String getItemId() {
		return this.itemId;
	}
	
	public String getPromotionMessage() {
		return promotionMessage;
	}

	public List<DisplayItem> getItems() {
		return items;
	}
}
