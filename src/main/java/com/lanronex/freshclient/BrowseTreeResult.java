/*
 * API result holding a BrowseTree, returned by getTree, and a current browse node value.
 */
package com.lanronex.freshclient;

public class BrowseTreeResult extends FreshAPICall {
	private static final long serialVersionUID = 8648645193982819L;
	BrowseTree tree;
	Long currentBrowseNode;

	public BrowseTree getTree() {
		return tree;
	}
}
