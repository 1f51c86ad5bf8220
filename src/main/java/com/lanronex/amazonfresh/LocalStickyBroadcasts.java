package com.lanronex.amazonfresh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalStickyBroadcasts {

	/**
	 * Keyed by action, so only the latest intent per action is kept. ConcurrentHashMap rejects
	 * null keys, so an intent without an action throws before anything is sent.
	 */
	private final Map<String, Intent> cache = new ConcurrentHashMap<String, Intent>();
	
	private LocalStickyBroadcasts() {}

	/**
	 * Holder idiom: the instance is created on the first getInstance call, with thread safety from
	 * class initialisation.
	 */
	private static class LazyHolder {
        private static final LocalStickyBroadcasts INSTANCE = new LocalStickyBroadcasts();
    }

    public static LocalStickyBroadcasts getInstance() {
        return LazyHolder.INSTANCE;
    }
	
	/** Cache the Intent and then sends it using {@link LocalBroadcastManager#sendBroadcast(Intent)}
	 */
	public void sendBroadcast(Context context, Intent intent) {
		cache.put(intent.getAction(), intent);
	  LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	/** Register a BroadcastReceiver on the LocalBroadcastManager and then publish the LocalSticky intents to the registered BroadcastReceiver's
	 */
	public void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		// Register before replaying so the new receiver is among the recipients. Replay goes
		// through sendBroadcast, so every matching receiver gets the cached intent again.
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
		
		Iterator<String> it = filter.actionsIterator();
		while(it.hasNext()) {
			String action = it.next();
			Intent intent = cache.get(action);
			if(intent != null) {
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
		}
	}

	 /**
   * Remove the sticky intent from internal cache for a given action string.
   * This removes all references to this cache, not necessarily the LocalBroadcastManager's
   *
	 * No-op if no sticky intent matches.
   *
	 * @param action The Intent action to check for removal.
	 */
	public void remove(String action) {
	    this.cache.remove(action);
	}

	/**
	 * Remove all the sticky intents from internal cache.
	 * This removes all references to this cache, not necessarily the LocalBroadcastManager's
	 */
	public void clear() {
		this.cache.clear();
	}
}
