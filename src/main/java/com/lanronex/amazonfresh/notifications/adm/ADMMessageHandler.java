/*
 * Receives Amazon Device Messaging callbacks in a service. Incoming message intents go to a
 * PushNotificationDispatcher. Registration outcomes are logged and rebroadcast as an
 * ADMRegistrationResult extra, which AmazonMessagingRegistrator listens for. The nested receiver
 * routes ADM's intents to this handler class.
 */
package com.lanronex.amazonfresh.notifications.adm;

import android.content.Intent;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.lanronex.amazonfresh.notifications.PushNotificationDispatcher;

import java.io.Serializable;

public class ADMMessageHandler extends ADMMessageHandlerBase {

    private static final String TAG = ADMMessageHandler.class.getSimpleName();

    private final PushNotificationDispatcher dispatcher = new PushNotificationDispatcher();

    public ADMMessageHandler() {
        super(ADMMessageHandler.class.getName());
    }

    @Override
    protected void onMessage(Intent intent) {
        // The service itself is the Context handed to the dispatcher.
        this.dispatcher.dispatch(this, intent);
    }

    @Override
    protected void onRegistered(String registrationId) {
        Log.i(TAG, "Registered with ADM, registration ID: " + registrationId);
        // A non-null ID with a null error marks success, and the registrator's listener tests the
        // ID first.
        sendResultBroadcast(new ADMRegistrationResult(registrationId, null));
    }

    @Override
    protected void onRegistrationError(String errorId) {
        Log.e(TAG, "Failed to register with ADM: " + errorId);
        // On failure the ID is null and the error ID is carried instead.
        sendResultBroadcast(new ADMRegistrationResult(null, errorId));
    }

    @Override
    protected void onUnregistered(String registrationId) {
        // Unregistration is only logged, so no listener hears about it.
        Log.i(TAG, "Unregistered with ADM, registration ID: " + registrationId);
    }

    private void sendResultBroadcast(ADMRegistrationResult result) {
        // The action is the result class's full name, matching the IntentFilter in
        // AmazonMessagingRegistrator. Changing either breaks delivery.
        Intent intent = new Intent(ADMRegistrationResult.class.getName());
        intent.putExtra("result", result);
        sendBroadcast(intent);
    }

    /**
     * Binds ADM's system receiver to ADMMessageHandler so incoming ADM intents are passed to that
     * service.
     */
    public static class MessageAlertReceiver extends ADMMessageReceiver {
        public MessageAlertReceiver() {
            super(ADMMessageHandler.class);
        }
    }

    /**
     * Serializable so it can travel as the "result" intent extra.
     */
    public static class ADMRegistrationResult implements Serializable {
        private static final long serialVersionUID = -8487532826752241320L;
        private final String registrationId;
        private final String errorMessage;

        public ADMRegistrationResult(String registrationId, String errorMessage) {
            this.registrationId = registrationId;
            this.errorMessage = errorMessage;
        }

        public String getRegistrationId() {
            return registrationId;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }
}
