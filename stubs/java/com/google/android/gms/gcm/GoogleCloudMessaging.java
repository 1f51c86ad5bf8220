// Stand-in for Google Play services' GoogleCloudMessaging, written for this project from the app's
// calls: registration hands back a token made on the device.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private GoogleCloudMessaging() {
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public String register(String senderId) throws IOException {
        // This ignores senderId and makes no network call, unlike GCM.
        return UUID.randomUUID().toString();
    }
}
