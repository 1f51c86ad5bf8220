/*
 * Records which Wi-Fi connection stages have been seen since the last reset and reports whether
 * only poor-link verification appeared, which is treated as an automatic network switch. Flags
 * only turn on, until resetStates clears them all.
 */
package com.lanronex.amazonfresh.util;

import android.annotation.SuppressLint;
import android.net.NetworkInfo;

public class RioWifiSetupConnectionState {

    private boolean verifyPoorLinkStepDetectedForRioNetwork = false;
    private boolean connectedStepDetectedForRioNetwork = false;
    private boolean failedStepDetectedForRioNetwork = false;
    private boolean captivePortalStepDetectedForRioNetwork = false;

    @SuppressLint("NewApi")
    public void setDetectedState(NetworkInfo.DetailedState detectedState) {
        // Other detailed states, such as CONNECTING, are ignored.
        switch (detectedState) {
            case VERIFYING_POOR_LINK:
                verifyPoorLinkStepDetectedForRioNetwork = true;
                break;
            case CONNECTED:
                connectedStepDetectedForRioNetwork = true;
                break;
            case FAILED:
                failedStepDetectedForRioNetwork = true;
                break;
            case CAPTIVE_PORTAL_CHECK:
                captivePortalStepDetectedForRioNetwork = true;
                break;
        }

    }

    /**
     * E.g. VERIFYING_POOR_LINK followed by CONNECTED gives false, while VERIFYING_POOR_LINK alone
     * gives true; the order of arrival does not matter.
     */
    public boolean isDeviceInAutoNetworkSwitchState() {
        return verifyPoorLinkStepDetectedForRioNetwork && !captivePortalStepDetectedForRioNetwork  &&
                !connectedStepDetectedForRioNetwork && !failedStepDetectedForRioNetwork;
    }

    /**
     * Must run before each new attempt so flags from an earlier attempt do not carry over.
     */
    public void resetStates() {
        verifyPoorLinkStepDetectedForRioNetwork = false;
        connectedStepDetectedForRioNetwork = false;
        failedStepDetectedForRioNetwork = false;
        captivePortalStepDetectedForRioNetwork = false;
    }
}
