/*
 * Runs one search in the background and shows its items. start picks the request from the intent.
 * A "query" extra makes a new text search; otherwise the serialized SearchRequest extra is used as
 * is. Once a result has arrived, swiping opens a new screen for the next or previous page of that
 * result's request. Both setupTitle overloads are protected and can be overridden to change the
 * action bar title.
 */
package com.lanronex.amazonfresh.activities;

import android.content.Context;
import android.content.Intent;

import com.lanronex.amazonfresh.AsyncRequest;
import com.lanronex.freshclient.FreshNetworkingRunnable;
import com.lanronex.freshclient.R;
import com.lanronex.freshclient.SearchRequest;
import com.lanronex.freshclient.SearchResult;

/**
 * Results of a text search ("query") or of one page of a search ("SearchRequest", e.g. a
 * merchandise link). Swiping opens the next or previous page.
 */
public class SearchResultsActivity extends ItemResultListActivity {

    /**
     * Null until the request succeeds, so swipes made before then do nothing.
     */
    private SearchResult searchResult;

    public static Intent createIntent(Context context, String query) {
        Intent i = new Intent(context, SearchResultsActivity.class);
        i.putExtra("query", query);
        return i;
    }

    public static Intent createMerchSearchIntent(Context context, String resourceUrl, String title) {
        return createIntent(context, new SearchRequest(title, resourceUrl));
    }

    /**
     * Private, so the "SearchRequest" extra key is set only from within this class.
     */
    private static Intent createIntent(Context context, SearchRequest request) {
        Intent i = new Intent(context, SearchResultsActivity.class);
        i.putExtra("SearchRequest", request);
        return i;
    }

    @Override
    protected void start() {
        Intent intent = getIntent();
        String query = getQuery(intent);
        final SearchRequest request;
        // A non-null query wins over any SearchRequest extra on the same intent.
        if (query != null) {
            loadActionBar(setupTitle(intent, query));
            request = new SearchRequest(query);
        } else {
            loadActionBar(setupTitle(intent));
            request = (SearchRequest) intent.getSerializableExtra("SearchRequest");
        }

        AsyncRequest.buildRequest(this, getHandler(), new FreshNetworkingRunnable() {
            @Override
            public void run() {
                searchResult = getSearchResult(request);
            }
        }).setSuccessAction(new Runnable() {
            @Override
            public void run() {
                displaySearchResults(searchResult.getItems());
            }
        }).setWaitMessage(getString(R.string.searching)).execute();
    }

    protected String setupTitle(Intent intent) {
        return ((SearchRequest) intent.getSerializableExtra("SearchRequest")).getSearchText();
    }

    protected String setupTitle(Intent intent, String query) {
        return query;
    }

    @Override
    protected void moveNextResultSet() {
        if (searchResult != null && searchResult.hasNextPage()) {
            // This screen is not finished, so each new page opens on top of the earlier one.
            startActivity(createIntent(this, searchResult.getSearchRequest().nextPage()));
        }
    }

    @Override
    protected void movePreviousResultSet() {
        if (searchResult != null && searchResult.hasPrevPage()) {
            startActivity(createIntent(this, searchResult.getSearchRequest().prevPage()));
        }
    }
}
