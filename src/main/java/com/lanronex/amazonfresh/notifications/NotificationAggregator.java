/*
 * Keeps a per-group history of summarizable notifications, saves it to a private app file with
 * Java serialization, and posts one system notification per group that sums up that history.
 * addNotification prepends the entry, saves the whole map and reposts the group's notification;
 * clear drops a group's history so its count restarts. Both run under one lock, so the history and
 * the posted notification change together.
 */
package com.lanronex.amazonfresh.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lanronex.amazonfresh.AFApplication;
import com.lanronex.amazonfresh.util.ForApplication;
import com.lanronex.freshclient.R;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.inject.Inject;

public class NotificationAggregator {
    private static final String HISTORY_FILE_NAME = "notifications";
    private final Object lock;
    @Inject @ForApplication Context context;

    /**
     * Keyed by NotificationGroup name; each list holds that group's entries, newest first.
     */
    private Map<String, List<SummarizableNotification>> notificationMap;

    /**
     * Injection must run before load, because load reads the injected context. If loading fails,
     * the map stays the empty TreeMap created here.
     */
    public NotificationAggregator() {
        AFApplication.inject(this);
        this.lock = new Object[0];
        this.notificationMap = new TreeMap<>();
        load();
    }

    public void addNotification(SummarizableNotification notification) {
        synchronized (lock) {
            final NotificationGroup group = notification.getGroup();
            List<SummarizableNotification> notifications = notificationMap.get(group.getName());
            if (notifications == null) {
                notifications = new LinkedList<>();
                notificationMap.put(group.getName(), notifications);
            }
            // Inserting at index 0 puts the newest entry first, so it heads the inbox lines and
            // becomes the title when it is the only entry.
            notifications.add(0, notification);
            save();

            final String contentTitle = getContentTitle(context, group, notifications);
            final String contentText = group.getContentText(context);
            final NotificationCompat.Style style = getStyle(context, group, notifications);
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setContentTitle(contentTitle)
                    .setContentIntent(notification.getActionIntent(context))
                    .setContentText(contentText)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .setStyle(style);
            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The group's name is the tag and the id is always 0, so this replaces the group's
            // earlier notification instead of adding a second one.
            notificationManager.notify(group.getName(), 0, builder.build());
        }
    }

    private static String getContentTitle(Context context, NotificationGroup group, List<SummarizableNotification> notifications) {
        // A single entry shows its own text as the title; two or more show the group's summary
        // text.
        return notifications.size() == 1 ? notifications.get(0).getText() : group.getSummaryText(context);
    }

    private static NotificationCompat.Style getStyle(Context context, NotificationGroup group, List<SummarizableNotification> notifications) {
        if (notifications.size() > 1) {
            final NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            int count = 0;
            for (SummarizableNotification notification : notifications) {
                // Example with a limit of 3 and five entries: three lines are added, the fourth
                // pass finds count 3, adds "..." and stops, and remaining is 5 - 3 = 2 in the
                // summary. With exactly three entries the loop ends normally, remaining is 0 and
                // no summary is set.
                if (count >= group.getMaximumDisplayedEntries()) {
                    style.addLine("...");
                    break;
                }
                style.addLine(notification.getText());
                count++;
            }
            final int remaining = notifications.size() - count;
            if (remaining > 0) {
                final String summary = context.getString(R.string.notification_count_summary, remaining);
                style.setSummaryText(summary);
            }
            return style;
        } else {
            // A single entry gets no style, which leaves the plain title and content text.
            return null;
        }
    }

    public void clear(NotificationGroup group) {
        synchronized (lock) {
            notificationMap.remove(group.getName());
            save();
        }
    }

    @SuppressWarnings("unchecked")
    private void load() {
        try {
            final File historyFile = context.getFileStreamPath(HISTORY_FILE_NAME);
            if (historyFile != null && historyFile.exists()) {
                final ObjectInputStream objectInputStream = new ObjectInputStream(context.openFileInput(HISTORY_FILE_NAME));
                try {
                    // Replaces the whole map with the saved one; if reading fails, the error is
                    // logged and the existing map is kept.
                    notificationMap = (Map<String, List<SummarizableNotification>>)objectInputStream.readObject();
                } finally {
                    objectInputStream.close();
                }
            }
        } catch (Exception e) {
            Log.e(NotificationAggregator.class.getSimpleName(), "Could not load saved notification history", e);
        }
    }

    private void save() {
        try {
            // MODE_PRIVATE overwrites the file, so each save writes the whole map. Failures are
            // only logged.
            final ObjectOutputStream objectOutputStream = new ObjectOutputStream(context.openFileOutput(HISTORY_FILE_NAME, Context.MODE_PRIVATE));
            try {
                objectOutputStream.writeObject(notificationMap);
            } finally {
                objectOutputStream.close();
            }
        } catch (Exception e) {
            Log.e(NotificationAggregator.class.getSimpleName(), "Could not save notification history", e);
        }
    }
}
