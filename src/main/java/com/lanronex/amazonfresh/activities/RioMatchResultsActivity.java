/*
 * Loads one list item's matches from a cache in the background and shows them. The item and its
 * list position arrive as extras. Moving between items relies on an array of intents passed from
 * screen to screen. moveToListItem takes the target intent out of the array and puts a copy of the
 * current intent back into its own slot. It then starts the target with that array and finishes
 * this screen. Without the array, swiping does nothing.
 */
package com.lanronex.amazonfresh.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.lanronex.amazonfresh.AFApplication;
import com.lanronex.amazonfresh.AsyncRequest;
import com.lanronex.amazonfresh.util.RioMatchResultsCache;
import com.lanronex.freshclient.RioListItem;
import com.lanronex.freshclient.RioMatchResults;

import javax.inject.Inject;

/**
 * Product matches of one Dash list item. Its products carry the list item's referrer, so adding
 * one to the cart goes through the Dash add-to-cart call. Swiping moves to the neighbouring
 * shoppable list items.
 */
public class RioMatchResultsActivity extends ItemResultListActivity {

    private static final String EXTRA_INTENT_LIST = "rioIntentList";

    /**
     * Filled by AFApplication.inject in start, so it is null before start runs.
     */
    @Inject
    RioMatchResultsCache matchResultsCache;

    private RioMatchResults results;

    public static Intent createIntent(Context context, RioListItem item, int listPosition) {
        Intent intent = new Intent(context, RioMatchResultsActivity.class);
        intent.putExtra(RioListActivity.EXTRA_RIO_ITEM, item);
        intent.putExtra(LIST_POSITION, listPosition);
        return intent;
    }

    /**
     * Others holds one intent per shoppable item, indexed by list position; the slot of the
     * current intent is null.
     */
    public static void addIntentList(Intent current, Intent[] others) {
        current.putExtra(EXTRA_INTENT_LIST, others);
    }

    @Override
    protected void start() {
        // Must run before the request below reads matchResultsCache.
        AFApplication.inject(this);
        final RioListItem item = (RioListItem) getIntent().getSerializableExtra(RioListActivity.EXTRA_RIO_ITEM);
        loadActionBar(item.getDisplayText());
        AsyncRequest.buildRequest(this, getHandler(), new Runnable() {
            @Override
            public void run() {
                try {
                    results = matchResultsCache.get(item);
                } catch (Exception e) {
                    // Rethrown unchecked because Runnable.run cannot declare a checked exception;
                    // the item id goes into the message.
                    throw new RuntimeException("Exception getting matches for item " + item.getId(), e);
                }
            }
        }).setSuccessAction(new Runnable() {
            @Override
            public void run() {
                displaySearchResults(results.getItems());
            }
        }).execute();
    }

    @Override
    protected void moveNextResultSet() {
        // A missing position extra counts as 0.
        moveToListItem(getIntent().getIntExtra(LIST_POSITION, 0) + 1);
    }

    @Override
    protected void movePreviousResultSet() {
        moveToListItem(getIntent().getIntExtra(LIST_POSITION, 0) - 1);
    }

    /**
     * Starts the intent at the given position, handing it the list with this screen's intent in
     * its own slot. Does nothing past either end.
     */
    private void moveToListItem(int position) {
        // The array comes back as Parcelable[], which cannot be cast to Intent[] as a whole, so
        // each element is cast in the loop below.
        Parcelable[] list = getIntent().getParcelableArrayExtra(EXTRA_INTENT_LIST);
        if (list == null || position < 0 || position >= list.length) {
            return;
        }
        Intent[] others = new Intent[list.length];
        for (int i = 0; i < list.length; i++) {
            others[i] = (Intent) list[i];
        }
        // Read before the slots are rewritten below.
        Intent next = others[position];
        // A copy without the array extra, so the array is never nested inside one of its own
        // entries.
        Intent current = new Intent(getIntent());
        current.removeExtra(EXTRA_INTENT_LIST);
        // Example: moving from position 2 to 3, slot 2 gets the copy of this screen and slot 3
        // becomes null, since the target becomes the current screen.
        others[getIntent().getIntExtra(LIST_POSITION, 0)] = current;
        others[position] = null;
        addIntentList(next, others);
        startActivity(next);
        // Finishing replaces this screen with the next one instead of stacking them.
        finish();
    }
}
