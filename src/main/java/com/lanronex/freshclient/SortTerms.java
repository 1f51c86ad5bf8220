/*
 * Holds an internalName filled from an answer; it sets up no call of its own.
 */
package com.lanronex.freshclient;

public class SortTerms extends FreshAPICall {
	private static final long serialVersionUID = -8275020347109514478L;

	String internalName;

	public String getInternalName() {
		return internalName;
	}
}
