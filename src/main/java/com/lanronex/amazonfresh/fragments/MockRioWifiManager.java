/*
 * Stands in for RioWifiManager without touching a radio. A scan reports only the expected network
 * name, while connecting and falling back both report success with network id 0. Each result is
 * posted to a main-thread handler rather than called directly, so listeners always run after the
 * calling method has returned.
 */
package com.lanronex.amazonfresh.fragments;

import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.lanronex.amazonfresh.activities.RioWifiSetupActivity;
import com.lanronex.amazonfresh.logging.DashSetupLogStep;

import java.util.Collections;

/**
 * For emulators, which have no Wi-Fi radio: reports the setup network as found and joined, and
 * leaves the phone's own networks alone. Callbacks run on the UI thread, as the receivers' do.
 */
public class MockRioWifiManager extends RioWifiManager {
    /**
     * The id that every reported connection carries.
     */
    private static final int MOCK_NETWORK_ID = 0;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MockRioWifiManager(RioWifiSetupActivity activity, WifiManager wifi) {
        // The expected network name comes from the application, and scan reports it back as the
        // only network found.
        super(activity, wifi, activity.getAFApplication().getRioNetworkName());
    }

    @Override
    public void scan(final OnScanCompleteListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onScanComplete(Collections.singletonList(getRioNetworkName()));
            }
        });
    }

    @Override
    public void connect(String ssid, final OnConnectionListener listener, DashSetupLogStep setupLogStep) {
        // The ssid is ignored, so any network "connects".
        reportConnected(listener);
    }

    @Override
    public void removeAmazonConfigureMe() {
    }

    @Override
    public void removeNetworkAndFallBack(DashSetupLogStep logStep, int networkId, OnConnectionListener listener) {
        logStep.info("Removing Dash network and falling back");
        // With a null listener, falling back only logs.
        if (listener != null) {
            reportConnected(listener);
        }
    }

    private void reportConnected(final OnConnectionListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConnectionSuccess(MOCK_NETWORK_ID);
            }
        });
    }
}
