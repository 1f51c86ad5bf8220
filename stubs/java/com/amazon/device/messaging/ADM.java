// Stand-in for the device-messaging SDK's ADM, written for this project from the app's calls:
// unsupported unless setSupported(true); registering makes a token on the device and hands it to
// the app's ADMMessageReceiver as a registration broadcast.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class ADM {

    private static final String PREFS = "adm";
    private static final String KEY_REGISTRATION_ID = "registrationId";
    private static boolean supported = false;

    private final Context context;

    public ADM(Context context) {
        this.context = context;
    }

    public static void setSupported(boolean isSupported) {
        supported = isSupported;
    }

    public boolean isSupported() {
        return supported;
    }

    public String getRegistrationId() {
        return prefs().getString(KEY_REGISTRATION_ID, null);
    }

    /**
     * The id is made and stored here before this returns. The SDK instead gets it from the ADM
     * service later.
     */
    public void startRegister() {
        String registrationId = UUID.randomUUID().toString();
        prefs().edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
        Intent intent = new Intent(ADMMessageHandlerBase.ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(ADMMessageHandlerBase.EXTRA_REGISTRATION_ID, registrationId);
        context.sendBroadcast(intent);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
