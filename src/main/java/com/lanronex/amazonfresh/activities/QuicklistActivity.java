/*
 * Shows a list of terms fetched in the background and starts a walk through their results.
 * onCreate binds the list view to an adapter over the terms field, then starts a request that
 * stores a QuickList. The request's success action copies that object's terms into the same list
 * and tells the adapter to redraw. removeTerm edits that list directly, so quicklistGo always
 * starts from whatever terms remain.
 */
package com.lanronex.amazonfresh.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lanronex.amazonfresh.AFBaseActivity;
import com.lanronex.amazonfresh.AsyncRequest;
import com.lanronex.amazonfresh.ui.QuicklistListAdapter;
import com.lanronex.freshclient.FreshNetworkingRunnable;
import com.lanronex.freshclient.QuickList;
import com.lanronex.freshclient.R;

import java.util.ArrayList;

/**
 * Lists the server's quicklist terms. The adapter shares the terms list, so a removed term leaves
 * the walk through QuicklistResultsActivity too.
 */
public class QuicklistActivity extends AFBaseActivity {

	/**
	 * Handed by reference to the adapter, so adding or removing terms here changes what the list
	 * shows once the adapter redraws.
	 */
	private final ArrayList<String> terms = new ArrayList<String>();
	private QuicklistListAdapter adapter;
	private QuickList quickList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quicklist);
		loadActionBar(getString(R.string.abar_quicklist));

		ListView list = (ListView) findViewById(R.id.quicklistList);
		list.setEmptyView(findViewById(R.id.quicklistEmpty));
		adapter = new QuicklistListAdapter(this, R.layout.quicklist_item, terms);
		list.setAdapter(adapter);

		AsyncRequest.buildRequest(this, getHandler(), new FreshNetworkingRunnable() {
			@Override
			public void run() {
				quickList = getQuickList();
			}
		}).setSuccessAction(new Runnable() {
			public void run() {
				// A null term list leaves the list empty, so the empty view set above stays on
				// screen.
				if (quickList.getTerms() != null) {
					terms.addAll(quickList.getTerms());
				}
				adapter.notifyDataSetChanged();
			}
		}).setWaitMessage(getString(R.string.loading)).execute();
	}

	public void removeTerm(String term) {
		// Removes only the first entry equal to term.
		terms.remove(term);
	}

	public void quicklistGo(View v) {
		// QuicklistResultsActivity needs at least one term to walk through.
		if (!terms.isEmpty()) {
			// The walk starts at index 0, with the first term as its current term.
			startActivity(QuicklistResultsActivity.createIntent(this, terms.get(0), terms, 0));
		}
	}
}
