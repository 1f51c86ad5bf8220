/*
 * Base type for incoming push messages. fromIntent turns an Intent's "type" and "contents" string
 * extras into the matching subclass, and that subclass's dispatch decides how the message is
 * surfaced.
 */
package com.lanronex.amazonfresh.notifications;

import android.content.Context;
import android.content.Intent;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FreshPushNotification {
    private static final String KEY_NOTIFICATION_TYPE = "type";
    private static final String KEY_NOTIFICATION_CONTENTS = "contents";

    public static FreshPushNotification fromIntent(Intent intent) throws JSONException {
        final String type = intent.getStringExtra(KEY_NOTIFICATION_TYPE);
        final String contentsString = intent.getStringExtra(KEY_NOTIFICATION_CONTENTS);
        final JSONObject contents;
        // A missing or empty contents extra becomes an empty JSON object; a non-empty string that
        // is not valid JSON throws JSONException.
        if (StringUtils.isEmpty(contentsString)) {
            contents = new JSONObject();
        } else {
            contents = new JSONObject(contentsString);
        }

        final FreshPushNotification pushNotification;
        if (DashListItemAddedNotification.TYPE_NAME.equals(type)) {
            pushNotification = new DashListItemAddedNotification();
        } else if (DashItemWorkflowEventNotification.TYPE_NAME.equals(type)) {
            pushNotification = new DashItemWorkflowEventNotification(contents);
        } else if (DashRegistrationReminderNotification.TYPE_NAME.equals(type)) {
            pushNotification = new DashRegistrationReminderNotification();
        } else {
            // An unknown or missing type yields null rather than an exception, so callers must
            // check for it.
            pushNotification = null;
        }
        return pushNotification;
    }

    public abstract void dispatch(Context context, NotificationAggregator notificationAggregator);
}
