/*
 * Passes each non-null broadcast intent it receives, together with the receiving context, to a
 * PushNotificationDispatcher.
 */
package com.lanronex.amazonfresh.notifications.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanronex.amazonfresh.notifications.PushNotificationDispatcher;

public class GCMMessageReceiver extends BroadcastReceiver {

    private final PushNotificationDispatcher dispatcher = new PushNotificationDispatcher();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            this.dispatcher.dispatch(context, intent);
        }
    }
}
