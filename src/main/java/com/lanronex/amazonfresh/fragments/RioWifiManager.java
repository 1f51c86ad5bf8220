/*
 * Drives the phone's Wi-Fi through the setup device's open access point: scanning, joining it,
 * noticing when the phone leaves it, and restoring the user's other networks afterwards. Each
 * asynchronous step registers a BroadcastReceiver on the activity before triggering the Wi-Fi
 * action, and the one-shot receivers unregister themselves once they have a final result. connect
 * runs in two stages: it waits for the phone to disconnect, then listens on the target network for
 * CONNECTED or FAILED, with a 15-second recheck on devices where auto network switching can be
 * detected. onResume and onPause bracket networkChangeReceiver, and onPause also removes the setup
 * network. The autoSwitchedBack flag and connectionState are shared between these paths and the
 * activity callbacks.
 */
package com.lanronex.amazonfresh.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.lanronex.amazonfresh.activities.RioWifiSetupActivity;
import com.lanronex.amazonfresh.logging.DashSetupLogStep;
import com.lanronex.amazonfresh.util.RioWifiSetupConnectionState;
import com.lanronex.amazonfresh.util.RioWifiSetupHelper;

import java.util.ArrayList;
import java.util.List;

public class RioWifiManager {
    /**
     * Compared with the cleaned SSID of the current connection to decide whether the phone is on
     * the setup network; networkChangeReceiver and both removal methods use this constant, not
     * rioNetworkName.
     */
    public static final String RIO_WIFI_SSID = "Amazon ConfigureMe";
    private final RioWifiSetupActivity activity;
    private final android.net.wifi.WifiManager wifi;
    private final String rioNetworkName;
    /**
     * Set while the phone is on RIO_WIFI_SSID, so only a transition off that network reports a
     * disconnect, not every unrelated connectivity event.
     */
    private boolean isConnectedToDash = false;
    /**
     * Passed to disconnectedFromRioWifi; removeAmazonConfigureMe sets it to true and nothing in
     * this class clears it, so every disconnect reported after that cleanup carries true.
     */
    boolean autoSwitchedBack = false;
    /**
     * Recreated by each connect call, fed detailed states by the connection listener, and read and
     * reset by the delayed auto-switch check.
     */
    private RioWifiSetupConnectionState connectionState;
    /**
     * Set when the 15-second check is scheduled and never cleared in this class, so at most one
     * check is posted per manager instance.
     */
    private boolean autoNetworkSwitchDetectionHandlerStarted = false;
    private static final int AUTO_NETWORK_SWITCH_DETECTION_WAIT = 15 * 1000; //15sec


    /**
     * A null connection info is handled like being on any other network: it clears the flag and
     * reports a disconnect only if the phone was on the setup network before.
     */
    private BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager.getConnectionInfo() != null) {
                    String ssid = cleanSSID(wifiManager.getConnectionInfo().getSSID());
                    if (RIO_WIFI_SSID.equals(ssid)) {
                        isConnectedToDash = true;
                        return;
                    }
                }
                if (isConnectedToDash) {
                    isConnectedToDash = false;
                    activity.disconnectedFromRioWifi(autoSwitchedBack);
                }
            }
        }
    };

    public RioWifiManager(RioWifiSetupActivity activity, android.net.wifi.WifiManager wifi, String networkName) {
        // If null, default to Rio network name
        if (networkName == null) {
            networkName = RIO_WIFI_SSID;
        }

        this.activity = activity;
        this.wifi = wifi;
        this.rioNetworkName = networkName;
    }

    public void scan(final OnScanCompleteListener listener) {
        Log.d("Rio", "Scanning networks");
        // Registered before startScan so the results broadcast cannot be missed; the receiver
        // unregisters itself before calling the listener, so each scan delivers one list of raw
        // SSIDs, possibly with duplicates.
        activity.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent intent) {
                List<ScanResult> results = wifi.getScanResults();
                List<String> foundNetworks = new ArrayList<>(results.size());
                for (ScanResult scanResult : results) {
                    foundNetworks.add(scanResult.SSID);
                }
                Log.d("Rio", "Found networks: " + foundNetworks);
                activity.unregisterReceiver(this);
                listener.onScanComplete(foundNetworks);
            }

        }, new IntentFilter(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Wi-Fi is switched on first because a scan cannot run with the radio off.
        wifi.setWifiEnabled(true);
        wifi.startScan();
    }

    /**
     * Wi-Fi reports SSIDs wrapped in double quotes; every quote is removed, so "\"Home\"" becomes
     * Home, and null passes through as null.
     */
    public static String cleanSSID(String ssid) {
        if (ssid == null) {
            return null;
        }
        return ssid.replaceAll("\"", "");
    }

    public void connect(final String ssid, final OnConnectionListener listener, final DashSetupLogStep setupLogStep) {
        // Reuses an existing saved configuration whose cleaned SSID matches, taking the first
        // match, so repeated setups do not add duplicate entries.
        List<WifiConfiguration> configuracoes = wifi.getConfiguredNetworks();
        Log.d("Rio", "Connecting to SSID " + ssid);
        Integer existingConfig = null;
        if (configuracoes != null) {
            for (WifiConfiguration existingConfiguration : configuracoes) {
                if (ssid.equals(cleanSSID(existingConfiguration.SSID))) {
                    existingConfig = existingConfiguration.networkId;
                    break;
                }
            }
        }
        int rioNetworkId;
        if (existingConfig != null) {
            rioNetworkId = existingConfig;
        } else {
            // Unknown SSIDs are added as an open network; WifiConfiguration expects the SSID in
            // double quotes, which cleanSSID strips again when comparing.
            WifiConfiguration wifiConfig = new WifiConfiguration();
            wifiConfig.SSID = "\"" + ssid + "\"";
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            rioNetworkId = wifi.addNetwork(wifiConfig);
        }
        connectionState = new RioWifiSetupConnectionState();

        final int connectNetworkId = rioNetworkId;
        // Registered before disconnect() so the DISCONNECTED broadcast is caught; the second-stage
        // listener is registered before enableNetwork(id, true), which disables all other networks
        // so the phone does not fall back to them.
        activity.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                NetworkInfo info = intent.getParcelableExtra(android.net.wifi.WifiManager.EXTRA_NETWORK_INFO);
                if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    rioNetworkConnectionListener(ssid, listener, connectNetworkId, setupLogStep);
                    wifi.enableNetwork(connectNetworkId, true);
                    activity.unregisterReceiver(this);
                }
            }
        }, new IntentFilter(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION));
        wifi.disconnect();
    }

    private void rioNetworkConnectionListener(final String ssid, final OnConnectionListener listener, final int rioNetworkId, final DashSetupLogStep setupLogStep) {
        activity.registerReceiver(new BroadcastReceiver() {
            @SuppressLint("NewApi")
            public void onReceive(Context context, Intent intent) {
                NetworkInfo info = intent.getParcelableExtra(android.net.wifi.WifiManager.EXTRA_NETWORK_INFO);

                // Broadcasts while the phone is on any other SSID, such as the old network
                // dropping, are ignored, and the receiver stays registered.
                String connectedSSID = cleanSSID(wifi.getConnectionInfo().getSSID());

                if (ssid.equals(connectedSSID)) {
                    // Store the connect state to check auto network switching after 15 secs of intent call
                    if (RioWifiSetupHelper.isAutoNetworkSwitchProblemDetectableOnThisDevice() && info != null && info.getDetailedState() != null) {
                        connectionState.setDetectedState(info.getDetailedState());
                    }
                    // CONNECTED reports success and FAILED reports failure and deletes the network
                    // id; both fall through to unregister, while every other state returns and
                    // keeps listening.
                    if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                        listener.onConnectionSuccess(rioNetworkId);
                    } else if (info.getDetailedState().equals(NetworkInfo.DetailedState.FAILED)) {
                        Log.d("Rio", "Connection failed");
                        listener.onConnectionFailure();
                        wifi.removeNetwork(rioNetworkId);
                    } else if (RioWifiSetupHelper.isAutoNetworkSwitchProblemDetectableOnThisDevice()
                            && info.getDetailedState().equals(NetworkInfo.DetailedState.VERIFYING_POOR_LINK)
                            && !autoNetworkSwitchDetectionHandlerStarted) {
                        // On a poor-link verification the receiver stays registered and a check is
                        // posted for 15 seconds later; Handler() binds to the looper of the thread
                        // running onReceive.
                        autoNetworkSwitchDetectionHandlerStarted = true;
                        Handler delayedHandler = new Handler();
                        delayedHandler.postDelayed(getAutoNetworkSwitchDetectionHandler(activity, this, setupLogStep), AUTO_NETWORK_SWITCH_DETECTION_WAIT);
                        return;
                    } else {
                        return;
                    }
                    // Reached only after a success or failure report, so the receiver handles
                    // exactly one final outcome.
                    activity.unregisterReceiver(this);
                }
            }
        }, new IntentFilter(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    // Reports a disconnect when the device has switched away from the Rio network on its own
    private Runnable getAutoNetworkSwitchDetectionHandler(final RioWifiSetupActivity activity, final BroadcastReceiver receiver, final DashSetupLogStep setupLogStep) {
        return new Runnable() {
            @Override
            public void run() {
                // Device on Auto Network Switch state
                if (RioWifiSetupHelper.isAutoNetworkSwitchProblemDetectableOnThisDevice()
                        && connectionState.isDeviceInAutoNetworkSwitchState()
                        && receiver != null && activity != null) {
                    // unregisterReceiver throws if the listener already unregistered itself after
                    // a CONNECTED or FAILED broadcast during the wait; the catch logs that, and
                    // the disconnect report and log line are then skipped while the state reset
                    // has already run.
                    try {
                        // Reset the connect state
                        connectionState.resetStates();
                        activity.unregisterReceiver(receiver);
                        activity.disconnectedFromRioWifi(false);
                        setupLogStep.info("Auto/Smart network switch detected");
                    } catch (Exception e) {
                        Log.d("RioWifiSetup", "Receiver unregistration failed ", e);
                    }
                }
            }
        };
    }

    public void removeAmazonConfigureMe() {
        // Set before the reconnect so the disconnect it causes reaches the activity with
        // autoSwitchedBack true.
        autoSwitchedBack = true;
        List<WifiConfiguration> configuracoes = wifi.getConfiguredNetworks();
        if (configuracoes != null) {
            // Removes every saved configuration named RIO_WIFI_SSID and re-enables each other one
            // without disabling the rest, undoing the disableOthers of connect before reconnect()
            // picks a network.
            for (WifiConfiguration existingConfiguration : configuracoes) {
                if (RIO_WIFI_SSID.equals(cleanSSID(existingConfiguration.SSID))) {
                    wifi.removeNetwork(existingConfiguration.networkId);
                    continue;
                }
                wifi.enableNetwork(existingConfiguration.networkId, false);
            }
        }
        wifi.reconnect();
    }

    public void removeNetworkAndFallBack(DashSetupLogStep logStep, int networkId, final OnConnectionListener listener) {
        logStep.info("Removing Dash network and falling back");
        List<WifiConfiguration> configuracoes = wifi.getConfiguredNetworks();
        for (WifiConfiguration existingConfiguration : configuracoes) {
            // Removes the given id only when it is also the setup SSID, so passing another
            // network's id removes nothing, yet every configuration is still enabled.
            if ((networkId == existingConfiguration.networkId && RIO_WIFI_SSID.equals(cleanSSID(existingConfiguration.SSID)))) {
                wifi.removeNetwork(networkId);
            }
            wifi.enableNetwork(existingConfiguration.networkId, false);
        }

        if (listener != null) {
            // Registered before reconnect() so the resulting state change is seen; like the
            // connect listener it ends on CONNECTED or FAILED and ignores other states.
            activity.registerReceiver(new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    NetworkInfo info = intent.getParcelableExtra(android.net.wifi.WifiManager.EXTRA_NETWORK_INFO);
                    if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                        // Reports whichever network the phone is now on, which may be any of the
                        // re-enabled ones.
                        listener.onConnectionSuccess(wifi.getConnectionInfo().getNetworkId());
                    } else if (info.getDetailedState().equals(NetworkInfo.DetailedState.FAILED)) {
                        listener.onConnectionFailure();
                    } else {
                        return;
                    }
                    activity.unregisterReceiver(this);
                }
            }, new IntentFilter(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION));
        }
        wifi.reconnect();
    }

    public String getRioNetworkName() {
        return rioNetworkName;
    }

    public void onPause() {
        // Must follow onResume, because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        activity.unregisterReceiver(networkChangeReceiver);
        removeAmazonConfigureMe();
    }

    public void onResume() {
        activity.registerReceiver(this.networkChangeReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Receives the SSIDs from one scan, in the order the scan results list them.
     */
    public interface OnScanCompleteListener {
        void onScanComplete(List<String> networks);
    }

    /**
     * The success callback gets a network id: the setup network's id from connect, or the current
     * network's id from removeNetworkAndFallBack.
     */
    public interface OnConnectionListener {
        void onConnectionFailure();

        void onConnectionSuccess(int networkId);
    }
}
