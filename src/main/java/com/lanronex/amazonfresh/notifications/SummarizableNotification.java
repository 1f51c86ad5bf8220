/*
 * Serializable because the aggregator saves its stored entries to a file with Java object
 * serialization.
 */
package com.lanronex.amazonfresh.notifications;

import android.app.PendingIntent;
import android.content.Context;

import java.io.Serializable;

public interface SummarizableNotification extends Serializable {
    public NotificationGroup getGroup();
    public String getText();
    public PendingIntent getActionIntent(Context context);
}
