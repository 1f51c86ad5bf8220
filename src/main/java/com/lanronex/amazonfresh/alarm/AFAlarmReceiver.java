/*
 * Keeps a single alarm for the app and turns it into a notification. setNextAlarm and onReceive
 * are tied together by the same broadcast intent. Every call builds an identical PendingIntent, so
 * a new alarm replaces any earlier one, and cancel clears it. When the alarm fires, onReceive
 * posts a notification that opens the orders screen when tapped and then dismisses itself.
 */
package com.lanronex.amazonfresh.alarm;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.lanronex.amazonfresh.AFBaseActivity;
import com.lanronex.amazonfresh.activities.DisplayOrdersActivity;
import com.lanronex.freshclient.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * Alarm at the start of the next delivery window; when it goes off, a notification that opens the
 * open orders.
 */
public class AFAlarmReceiver extends BroadcastReceiver {

    /**
     * Used as the notification tag, so each notification with this tag and id 0 replaces the
     * previous one.
     */
    private static final String TAG = AFAlarmReceiver.class.getSimpleName();

    /**
     * Sets the alarm to the first of the (ascending) times still to come, or clears it when none
     * is.
     */
    public static void setNextAlarm(AFBaseActivity activity, ArrayList<Date> times) {
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 and the same explicit intent each time yield the same PendingIntent, so a
        // later set replaces the earlier alarm.
        PendingIntent alarm = PendingIntent.getBroadcast(activity, 0, new Intent(activity, AFAlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        Date now = new Date();
        // Example: with times 9:00 and 12:00 and the clock at 10:00, the alarm is set for 12:00;
        // list order decides if the times aren't sorted.
        for (Date time : times) {
            if (time.after(now)) {
                // RTC_WAKEUP takes wall-clock milliseconds and wakes the device when the alarm is
                // due.
                alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTime(), alarm);
                return;
            }
        }
        // Reached for an empty list or when every time has passed.
        alarmManager.cancel(alarm);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PendingIntent openOrders = PendingIntent.getActivity(context, 0, new Intent(context, DisplayOrdersActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(context.getString(R.string.delivery_alarm_title))
                .setContentText(context.getString(R.string.delivery_alarm_text))
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(openOrders)
                .setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(TAG, 0, builder.build());
    }
}
