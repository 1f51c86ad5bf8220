/*
 * Caches match results by list item id and fetches missing ones on a shared single-thread
 * executor, so fetches run one at a time in submission order. Every completed prefetch, whether
 * served from the map or fetched, is also sent as a local broadcast, so receivers can pick up
 * results they did not request directly. get blocks on a prefetch when the id is not cached.
 */
package com.lanronex.amazonfresh.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lanronex.freshclient.FreshNetworkingCallable;
import com.lanronex.freshclient.RioListItem;
import com.lanronex.freshclient.RioMatchResults;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class RioMatchResultsCache {

    public static final String EXTRA_MATCH_RESULTS = "results";

    public static final String ACTION_MATCH_RESULTS = RioMatchResults.class.getName();

    // the executor limits how many prefetch can run at once, and also allows us to
    // protect against streaming too much data in parallel.
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Synchronized because the executor thread writes entries while caller threads read, remove
     * and clear them.
     */
    private final Map<String, RioMatchResults> rioMatches = Collections.synchronizedMap(new HashMap<String, RioMatchResults>());
    private final Context context;

    @Inject
    public RioMatchResultsCache(@ForApplication Context context) {
        this.context = context;
    }

    public synchronized Future<RioMatchResults> prefetch(final RioListItem item) {
        // Looked up when the task is submitted, not when it runs, so an entry removed or cleared
        // in between is still returned and broadcast.
        final RioMatchResults existingResults = rioMatches.get(item.getId());
        FutureTask<RioMatchResults> future = new FutureTask<RioMatchResults>(new
                FreshNetworkingCallable<RioMatchResults>() {
            @Override
            public RioMatchResults call() throws Exception {
                RioMatchResults found;
                if (existingResults == null) {
                    // If the fetch throws, the exception leaves call and reaches the caller as an
                    // ExecutionException from Future.get; nothing is stored or broadcast.
                    found = getRioMatchResults(item.getId(), item.getType());
                    rioMatches.put(item.getId(), found);
                } else {
                    found = existingResults;
                }
                broadcastResults(found);
                return found;
            }
        });
        EXECUTOR.execute(future);
        return future;
    }

    private void broadcastResults(RioMatchResults results) {
        // send a local broadcast in case any prefetch receivers to pick up new results
        Intent intent = new Intent(ACTION_MATCH_RESULTS);
        intent.putExtra(EXTRA_MATCH_RESULTS, results);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public synchronized RioMatchResults get(final RioListItem item) throws Exception {
        RioMatchResults results = rioMatches.get(item.getId());
        if (results == null) {
            // Blocks the calling thread until every earlier queued prefetch and this one have
            // finished.
            results = prefetch(item).get();
        }
        return results;
    }

    public synchronized void remove(final RioListItem item) {
        rioMatches.remove(item.getId());
    }

    public synchronized void clear() {
        rioMatches.clear();
    }

    /**
     * Reads the extra written by broadcastResults; an intent without it yields null.
     */
    public static RioMatchResults getExtraMatchResults(Intent intent) {
        return (RioMatchResults) intent.getSerializableExtra(EXTRA_MATCH_RESULTS);
    }
}
