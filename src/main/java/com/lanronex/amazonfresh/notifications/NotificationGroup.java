/*
 * Defines the three groups that push notifications are collected under. Each group has a stable
 * name, a content string, a summary string and the number of entries the inbox view lists before
 * truncating.
 */
package com.lanronex.amazonfresh.notifications;

import android.content.Context;

import com.lanronex.freshclient.R;

public enum NotificationGroup {
    DASH_ADD_TO_LIST("DashAddToList", R.string.rio_notification_open_list, R.string.rio_notification_list_items_added, 3),
    DASH_ADD_TO_CART("DashAddToCart", R.string.rio_notification_open_cart, R.string.rio_notification_cart_items_added, 3),
    DASH_REGISTRATION("DashRegistration", R.string.rio_notification_registration_reminder, R.string.rio_notification_registration_summary, 1);
    private final String name;
    private final int summaryTextId;
    private final int contentTextId;
    private final int maximumDisplayedEntries;

    /**
     * The content text id comes before the summary text id, the reverse of the field order, and
     * the constants above follow this order.
     */
    NotificationGroup(String name, int contentTextId, int summaryTextId, int maximumDisplayedEntries) {
        this.name = name;
        this.summaryTextId = summaryTextId;
        this.contentTextId = contentTextId;
        this.maximumDisplayedEntries = maximumDisplayedEntries;
    }

    /**
     * This string, not the constant's enum name, is both the history map key and the notification
     * tag, so changing it detaches saved history.
     */
    public String getName() {
        return name;
    }

    public String getSummaryText(Context context) {
        return context.getString(summaryTextId);
    }

    public String getContentText(Context context) {
        return context.getString(contentTextId);
    }

    public int getMaximumDisplayedEntries() {
        return maximumDisplayedEntries;
    }
}
