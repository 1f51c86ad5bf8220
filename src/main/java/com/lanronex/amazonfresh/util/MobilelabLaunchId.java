/*
 * Two launch identifiers; toString returns the readable label, such as "New Landing", instead of
 * the constant name.
 */
package com.lanronex.amazonfresh.util;

public enum MobilelabLaunchId {

    A9_BARCODE("A9 Barcode"),
    NEW_LANDING("New Landing");

    private final String launchId;

    private MobilelabLaunchId(String launchId) {
        this.launchId = launchId;
    }

    @Override
    public String toString() {
        return launchId;
    }
}
