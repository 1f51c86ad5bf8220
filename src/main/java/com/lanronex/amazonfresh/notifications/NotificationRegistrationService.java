/*
 * Registers the device for push messages on the IntentService worker thread, trying Amazon
 * messaging first and Google messaging second. The first registrator whose register returns true
 * ends the search; a false result or an exception moves on to the next one, and every error is
 * only logged. A registration id passed to the shared callback goes to registerApplication on a
 * new thread.
 */
package com.lanronex.amazonfresh.notifications;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanronex.amazonfresh.notifications.adm.AmazonMessagingRegistrator;
import com.lanronex.amazonfresh.notifications.gcm.GoogleMessagingRegistrator;
import com.lanronex.freshclient.FreshNetworkingRunnable;

import java.util.Arrays;
import java.util.List;

public class NotificationRegistrationService extends IntentService {
    private static final String TAG = NotificationRegistrationService.class.getName();
    
    public NotificationRegistrationService() {
        super(NotificationRegistrationService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final PushMessagingRegistrator.Callback callback = new PushMessagingRegistrator.Callback() {
            @Override
            public void onSuccess(final String registrationId) {
                // Running on its own thread lets onSuccess return at once whatever thread invoked
                // it; any exception from the call is logged.
                new Thread(new FreshNetworkingRunnable() {
                    public void run() {
                        try {
                            registerApplication(registrationId);
                        } catch (Exception e) {
                            Log.e(TAG, "Caught exception sending notification token to API", e);
                        }
                    }
                }).start();
            }

            @Override
            public void onFailure(String error) {
                Log.e(TAG, error);
            }
        };
        try {
            final Context appContext = getApplicationContext();
            // The list order sets the priority of the attempts.
            final List<PushMessagingRegistrator> registrators = Arrays.asList(
                    new AmazonMessagingRegistrator(appContext),
                    new GoogleMessagingRegistrator(appContext)
            );
            for (PushMessagingRegistrator registrator : registrators) {
                try {
                    if (registrator.register(callback)) {
                        break;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Caught exception registering for notifications with " + registrator.getClass().getSimpleName(), e);
                }
            }
        } catch (Exception e) {
            // Also catches failures while constructing either registrator.
            Log.e(TAG, "Caught exception registering for notifications", e);
        }
    }
}
