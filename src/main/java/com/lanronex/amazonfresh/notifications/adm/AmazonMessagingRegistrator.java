/*
 * Decides whether push registration can use ADM on this device and obtains a registration ID for
 * the callback. register returns false if the ADM class is absent or ADM reports no support.
 * Otherwise it starts ADMMessageHandler and then takes one of two paths. With a stored ID it
 * reports that ID at once. Without one it installs a one-shot broadcast receiver and asks ADM to
 * register, and the handler's result broadcast later completes the callback.
 */
package com.lanronex.amazonfresh.notifications.adm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.lanronex.amazonfresh.notifications.PushMessagingRegistrator;

public class AmazonMessagingRegistrator implements PushMessagingRegistrator {

    private static final String TAG = AmazonMessagingRegistrator.class.getSimpleName();
    private final Context context;

    public AmazonMessagingRegistrator(Context context) {
        this.context = context;
    }

    @Override
    public boolean register(final PushMessagingRegistrator.Callback callback) {
        boolean supported = false;
        ADM adm;
        try {
            adm = new ADM(context);
        } catch (NoClassDefFoundError e) {
            Log.d(TAG, "ADM class not found. Will not use ADM.", e);
            return false;
        }
        if (adm.isSupported()) {
            supported = true;
            context.startService(new Intent(context, ADMMessageHandler.class));
            String registrationId = adm.getRegistrationId();
            Log.i(TAG, "Existing ADM token: " + registrationId);
            // A null ID means the device has no registration yet. A non-null ID reaches onSuccess
            // synchronously, before register returns.
            if (registrationId == null) {
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        ADMMessageHandler.ADMRegistrationResult result = (ADMMessageHandler.ADMRegistrationResult) intent.getSerializableExtra("result");
                        if (result.getRegistrationId() != null) {
                            callback.onSuccess(result.getRegistrationId());
                        } else {
                            callback.onFailure(result.getErrorMessage());
                        }
                        // The receiver removes itself after handling one result.
                        context.unregisterReceiver(this);
                    }
                };
                // The receiver is registered before startRegister so an early result broadcast is
                // not missed.
                context.registerReceiver(receiver, new IntentFilter(ADMMessageHandler.ADMRegistrationResult.class.getName()));
                adm.startRegister();
            } else {
                callback.onSuccess(adm.getRegistrationId());
            }
        }
        // Returns true whenever ADM is supported, even if registration later fails. A failure
        // reaches the callback instead.
        return supported;
    }
}
