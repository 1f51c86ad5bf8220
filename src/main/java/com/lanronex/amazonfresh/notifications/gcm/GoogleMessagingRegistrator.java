/*
 * Obtains a GCM registration ID when Google Play services are available and caches it in shared
 * preferences together with the app version code. If Play services are unavailable, register
 * returns false without calling the callback. Otherwise it reuses a cached ID whose stored version
 * matches the current one. If there is none, it starts a background task that registers with GCM,
 * stores the new ID and version, and reports the result to the callback. appConfig must be
 * injected before any of this runs, because both the cache check and the store read the version
 * code from it.
 */
package com.lanronex.amazonfresh.notifications.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.lanronex.amazonfresh.AFApplication;
import com.lanronex.amazonfresh.AppConfig;
import com.lanronex.amazonfresh.notifications.PushMessagingRegistrator;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import javax.inject.Inject;

public class GoogleMessagingRegistrator implements PushMessagingRegistrator {

    private static final String TAG = GoogleMessagingRegistrator.class.getSimpleName();

    private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    private static final String PROPERTY_REG_ID = "gcmRegistrationID";
    private static final String PROPERTY_APP_VERSION = "gcmRegistrationAppVersion";

    @Inject
    AppConfig appConfig;

    private final Context context;

    public GoogleMessagingRegistrator(Context context) {
        this.context = context;
        // Fills appConfig, which getRegistrationId and storeRegistrationId dereference.
        AFApplication.inject(this);
    }

    @Override
    public boolean register(final PushMessagingRegistrator.Callback callback) {
        boolean supported = false;
        if (!checkPlayServices()) {
            Log.i(TAG, "Google Play services are not available. Will not use GCM.");
        } else {
            supported = true;
            String regid = getRegistrationId();
            Log.i(TAG, "Regid: " + regid);
            // Null means nothing is cached or the cache is stale. In that case the callback fires
            // later on a worker thread. A cached ID is reported synchronously, before register
            // returns.
            if (regid == null) {
                registerInBackground(callback);
            } else {
                callback.onSuccess(regid);
            }
        }
        return supported;
    }

    private GoogleCloudMessaging getGCM() {
        return GoogleCloudMessaging.getInstance(this.context);
    }

    private boolean checkPlayServices() {
        int resultCode =
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.context);
        // Any result code other than SUCCESS counts as unavailable, including codes the user could
        // resolve.
        return resultCode == ConnectionResult.SUCCESS;
    }

    private String getRegistrationId() {
        String registrationId = null;
        final SharedPreferences prefs = AFApplication.getSharedPreferences(this.context);
        String regid = prefs.getString(PROPERTY_REG_ID, "");
        if (regid.isEmpty()) {
            Log.i(TAG, "Registration ID not found.");
        } else {
            // The default makes an ID stored without a version look stale. For example, stored
            // version 5 against current version 6 also mismatches and returns null, which forces
            // re-registration after an upgrade.
            int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            int currentVersion = this.appConfig.getAppVersionCode();
            if (registeredVersion != currentVersion) {
                Log.i(TAG, "App version changed.");
            } else {
                registrationId = regid;
            }
        }
        return registrationId;
    }

    private void registerInBackground(final PushMessagingRegistrator.Callback callback) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    GoogleCloudMessaging gcm = getGCM();
                    // register performs blocking network I/O, which is why it runs in
                    // doInBackground. Its IOException message becomes the failure reason.
                    String regid = gcm.register(GCM_SENDER_ID);
                    Log.i(TAG, "Got registration ID: " + regid);
                    storeRegistrationId(context, regid);
                    // The callback runs on the AsyncTask worker thread, not the main thread.
                    callback.onSuccess(regid);
                } catch (IOException ex) {
                    Log.e(TAG, "Caught exception: " + ex.getMessage());
                    callback.onFailure(ex.getMessage());
                }
                return null;
            }
        }.execute(null, null, null);
    }

    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = AFApplication.getSharedPreferences(context);
        // Storing the current version code alongside the ID lets getRegistrationId invalidate the
        // ID after an app update.
        int appVersion = this.appConfig.getAppVersionCode();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously, which is acceptable here because this is only called from
        // doInBackground.
        editor.commit();
    }
}
