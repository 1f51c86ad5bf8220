/*
 * Announces an added list item by sending an in-process local broadcast whose action is this
 * class's full name; no system notification is posted.
 */
package com.lanronex.amazonfresh.notifications;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class DashListItemAddedNotification extends FreshPushNotification {
    public static final String TYPE_NAME = "AFRioListItemAddedNotification";
    @Override
    public void dispatch(Context context, NotificationAggregator notificationAggregator) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(DashListItemAddedNotification.class.getName()));
    }
}
