/*
 * Holds the available sort terms plus the internal name of the active sort.
 */
package com.lanronex.freshclient;

import java.util.List;

public class SortTermResults extends FreshAPICall {

	private static final long serialVersionUID = -3007516760589143960L;

	String currentSort;

	List<SortTerms> terms;

	public List<SortTerms> getTerms() {
		return terms;
	}

	/**
	 * The first term whose internal name equals currentSort wins; returns null if none match.
	 */
	public SortTerms getCurrentSortTerm() {
		for (SortTerms t : terms)
			if (t.getInternalName().equals(currentSort))
				return t;
		return null;
	}

}
