package com.lanronex.freshclient;

import java.util.List;

/**
 * List of possible refinements for a search
 * 
 *
 */
public class SearchRefinementResults extends FreshAPICall {

	private static final long serialVersionUID = 3960293405541160029L;
	
	/**
	 * Neither list has a setter; both stay null unless assigned within this package.
	 */
	List<SearchRefinement> refinements;
	List<String> currentRefinements;
	/**
	 * @return the refinements
	 */
	public List<SearchRefinement> getRefinements() {
		return refinements;
	}
	/**
	 * @return the currentRefinements
	 */
	public List<String> getCurrentRefinements() {
		return currentRefinements;
	}
}
