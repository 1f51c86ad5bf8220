/*
 * Dagger 1 module that provides one singleton NotificationAggregator and marks five classes for
 * members injection.
 */
package com.lanronex.amazonfresh;

import com.lanronex.amazonfresh.activities.CartActivity;
import com.lanronex.amazonfresh.activities.RioListActivity;
import com.lanronex.amazonfresh.notifications.NotificationAggregator;
import com.lanronex.amazonfresh.notifications.PushNotificationDispatcher;
import com.lanronex.amazonfresh.notifications.gcm.GoogleMessagingRegistrator;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module(
        complete = false,
        injects = {
                PushNotificationDispatcher.class,
                NotificationAggregator.class,
                RioListActivity.class,
                CartActivity.class,
                GoogleMessagingRegistrator.class
        }
)
public class AFNotificationsModule {

    @Provides
    @Singleton
    public NotificationAggregator provideNotificationAggregator() {
        // Plain construction with no arguments; the @Singleton scope, not this method, limits it
        // to one instance per graph.
        return new NotificationAggregator();
    }
}
