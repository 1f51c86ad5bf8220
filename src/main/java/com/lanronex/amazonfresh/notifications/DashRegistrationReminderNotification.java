/*
 * Push notification that reminds the user to set up a Dash device. When dispatched while an app
 * activity is in the foreground, it sends a local broadcast named after this class instead of a
 * system notification. Otherwise it joins the aggregator, filed under the DASH_REGISTRATION group.
 * Tapping the shown notification opens RioWifiSetupActivity with RIO_NOTIFICATION_TAPPED set.
 */
package com.lanronex.amazonfresh.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lanronex.amazonfresh.AFBaseActivity;
import com.lanronex.amazonfresh.activities.RioWifiSetupActivity;

/**
 * Corresponds to a reminder to set up an Amazon Dash device.
 */
public class DashRegistrationReminderNotification extends FreshPushNotification implements SummarizableNotification {
    public static final String TYPE_NAME = "AFRioRegistrationNotification";


    @Override
    public void dispatch(Context context, NotificationAggregator notificationAggregator) {
        // Foreground case: a receiver registered for this class name handles the reminder in the
        // running UI, and nothing is added to the aggregator.
        if (AFBaseActivity.isInForeground()) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(
                    DashRegistrationReminderNotification.class.getName()));
        } else {
            notificationAggregator.addNotification(this);
        }
    }

    @Override
    public NotificationGroup getGroup() {
        return NotificationGroup.DASH_REGISTRATION;
    }

    @Override
    public String getText() {
        // Returns empty text for summaries of this type.
        return "";
    }

    @Override
    public PendingIntent getActionIntent(Context context) {
        Intent contentIntent = new Intent(context, RioWifiSetupActivity.class);
        contentIntent.putExtra("RIO_NOTIFICATION_TAPPED", true);
        // Uses request code 0 with FLAG_UPDATE_CURRENT, so a matching pending intent already held
        // is reused with its extras replaced. The trailing null passes no launch options.
        return PendingIntent.getActivity(context, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT, null);
    }

}
