package com.lanronex.freshclient;

/**
 * represents a search refinement and count of items found.
 * 
 *
 */

public class SearchRefinement extends FreshAPICall {

	private static final long serialVersionUID = -6606267400880341095L;
	
	Integer count;
	String displayName;
	String name;
	LinkAPICall<SearchResult> url;

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the count
	 */
	public Integer getCount() {
		return count;
	}

	/**
	 * @return the display name
	 */
	public String getDisplayName() {
		return displayName;
	}
	
	@Override
	public String toString() {
		// A null count or display name prints as null; e.g. "Organic (12)".
		return displayName + " ("+count+")"; 
	}
}
