/*
 * A base for receivers on a screen that shows a loading bar while waiting for a broadcast.
 * onReceive is final, so subclasses put their work in onReceiveSafe, which may throw any
 * exception.
 */
package com.lanronex.amazonfresh.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanronex.amazonfresh.AFBaseActivity;

/**
 * A receiver whose broadcast ends the screen's wait: the loading bar goes before onReceiveSafe
 * runs, and a failure in it is logged.
 */
public abstract class RemoveLoadingBarReceiver extends BroadcastReceiver {

    private final AFBaseActivity activity;

    public RemoveLoadingBarReceiver(AFBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.hideLoadingBar();
        try {
            onReceiveSafe(context, intent);
        } catch (Exception e) {
            // The exception ends here: it is logged with the intent, and the broadcast is not
            // handled again.
            Log.e(RemoveLoadingBarReceiver.class.getSimpleName(), "Could not handle " + intent, e);
        }
    }

    public abstract void onReceiveSafe(Context context, Intent intent) throws Exception;
}
