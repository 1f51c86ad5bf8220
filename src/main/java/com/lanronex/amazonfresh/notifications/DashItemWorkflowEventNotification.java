/*
 * Represents a push event about one item added to either the cart or the list, built from a JSON
 * payload or directly from its three strings. Its action decides which notification group it
 * counts under and which screen its tap intent opens. Dispatching hands it to the aggregator,
 * which stores it and posts it.
 */
package com.lanronex.amazonfresh.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lanronex.amazonfresh.activities.CartActivity;
import com.lanronex.amazonfresh.activities.RioListActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class DashItemWorkflowEventNotification extends FreshPushNotification implements SummarizableNotification {
    public static final String TYPE_NAME = "AFRioProductUpdateNotification";
    private static final String KEY_ITEM_ID = "itemId";
    private static final String KEY_TEXT = "text";
    private static final String KEY_ACTION = "action";
    public static final String ACTION_LIST = "addToRioList";
    public static final String ACTION_CART = "addToCart";
    private final String itemId;
    private final String text;
    private final String action;

    public DashItemWorkflowEventNotification(String itemId, String text, String action) {
        this.itemId = itemId;
        this.text = text;
        this.action = action;
    }

    /**
     * getString throws JSONException when itemId, text or action is absent, so a payload missing
     * any of them produces no notification.
     */
    public DashItemWorkflowEventNotification(JSONObject contents) throws JSONException {
        this(contents.getString(KEY_ITEM_ID), contents.getString(KEY_TEXT), contents.getString(KEY_ACTION));
    }

    @Override
    public NotificationGroup getGroup() {
        // Only the exact string "addToCart" selects the cart group; "addToRioList", any other
        // value and null all fall to the list group.
        return ACTION_CART.equals(action) ? NotificationGroup.DASH_ADD_TO_CART : NotificationGroup.DASH_ADD_TO_LIST;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public PendingIntent getActionIntent(Context context) {
        final Intent intent;
        if (ACTION_CART.equals(getAction())) {
            intent = new Intent(context, CartActivity.class);
        } else {
            intent = new Intent(context, RioListActivity.class);
        }
        // Clear-top brings an existing instance of the target activity to the front instead of
        // stacking another copy on top of it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with update-current means a later intent for the same activity reuses and
        // refreshes the earlier PendingIntent.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT, null);
    }

    public String getAction() {
        return action;
    }

    public String getItemId() {
        return itemId;
    }

    @Override
    public void dispatch(Context context, NotificationAggregator notificationAggregator) {
        notificationAggregator.addNotification(this);
    }
}
