/*
 * Entry point for a received push Intent: parses it into a notification and lets that notification
 * dispatch itself with the injected aggregator. Unknown types are logged as warnings, and any
 * exception, including one from malformed JSON, is logged rather than passed to the caller.
 */
package com.lanronex.amazonfresh.notifications;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanronex.amazonfresh.AFApplication;

import javax.inject.Inject;

public class PushNotificationDispatcher {
    private static final String TAG = PushNotificationDispatcher.class.getSimpleName();
    @Inject NotificationAggregator notificationAggregator;

    public PushNotificationDispatcher() {
        AFApplication.inject(this);
    }

    public void dispatch(Context context, Intent intent) {
        try {
            final FreshPushNotification notification = FreshPushNotification.fromIntent(intent);
            if (notification != null) {
                notification.dispatch(context, notificationAggregator);
            } else {
                Log.w(TAG, "Got unexpected push notification type");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error handling notification", e);
        }
    }
}
