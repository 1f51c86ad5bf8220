/*
 * Reads the app's own package info once, at construction, and keeps the version code, version
 * name, package name and a derived User-Agent string as final values. If the package lookup fails,
 * it falls back to fixed defaults instead of throwing, so every getter returns a value. toJSON
 * exposes only the app name.
 */
package com.lanronex.amazonfresh;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {

    private static final String TAG = AppConfig.class.getSimpleName();
    private final boolean debug;
    private final String versionName;
    private final String appName;
    private final int versionCode;
    private final String userAgent;

    public AppConfig(boolean debug, Application application) {
        this.debug = debug;

        final String appNameForPackageInfo = application.getPackageName();
        PackageInfo pi = null;
        try {
            PackageManager packageManager = application.getPackageManager();
            pi = packageManager.getPackageInfo(appNameForPackageInfo, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package is not expected to fail; if it does, pi stays null
            // and the defaults below are used.
            Log.wtf(TAG, appNameForPackageInfo + " could not find " + appNameForPackageInfo + ", this is bad.... very bad");
        }
        if (pi != null) {
            this.versionCode = pi.versionCode;
            this.versionName = pi.versionName;
            this.appName = pi.packageName;
        } else {
            this.versionCode = 1;
            this.versionName = "1.0";
            this.appName = "AmazonFresh";
        }

        // Example: versionCode 1 on Android release 4.4 gives "FreshAndroidApp-1 Android-4.4"; the
        // version name is not part of the string.
        this.userAgent = "FreshAndroidApp-" + this.versionCode + " " + "Android-" + Build.VERSION.RELEASE;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getAppVersion() {
        return versionName;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public int getAppVersionCode() {
        return versionCode;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * Returns a JSON representation of the AppConfig object.
     *
     * @return The app configuration as JSON
     */
    public JSONObject toJSON() {
        try {
            JSONObject json = new JSONObject();
            // Only appName is serialized; on a JSONException an empty object is returned rather
            // than null.
            json.put("appName", getAppName());
            return json;
        } catch (JSONException ex) {
            Log.e("AppConfig", "Couldn't serialize to JSON", ex);
            return new JSONObject();
        }
    }
}
