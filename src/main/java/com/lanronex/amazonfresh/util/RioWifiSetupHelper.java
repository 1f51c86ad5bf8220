/*
 * Reads Wi-Fi settings and string resources of the system settings package to judge whether the
 * phone may switch away from a network it considers poor. isProblematicPhone logs build and
 * setting details, then requires three things: a listed brand, the settings package defining the
 * connectivity-check string, and poor network avoidance being enabled. External strings are found
 * by resolving that package's resources through the PackageManager, and a missing package or
 * resource gives null.
 */
package com.lanronex.amazonfresh.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;

import com.lanronex.amazonfresh.logging.DashSetupLogStep;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RioWifiSetupHelper {

    public static boolean isProblematicPhone(Context context, DashSetupLogStep logger) {

        String wifiWatchdogConnectivityCheck =
                getExternalString(context, "com.android.settings",
                        "wifi_watchdog_connectivity_check");
        String wifiPoorNetworkDetection =
                getExternalString(context, "com.android.settings",
                        "wifi_poor_network_detection");

        // TreeMap, so the logged lines come out sorted by key.
        Map<String, Object> debugInfo = new TreeMap<String, Object>();

        debugInfo.put("Brand", Build.BRAND);
        debugInfo.put("Manufacturer", Build.MANUFACTURER);
        debugInfo.put("Model", Build.MODEL);
        debugInfo.put("SDK", Build.VERSION.SDK_INT);
        debugInfo.put("wifi_watchdog_connectivity_check", wifiWatchdogConnectivityCheck);
        debugInfo.put("wifi_poor_network_detection", wifiPoorNetworkDetection);

        logger.info("Getting phone information to check for incompatable wifi settings");

        for (Map.Entry entry : debugInfo.entrySet()) {
            logger.info("Phone information: " + entry.getKey() + ": " + entry.getValue());
        }
        // && short-circuits from left to right, so the avoidance setting is read only after the
        // brand and resource checks pass.
        boolean isProblematic =
                ((isProblematicDeviceManufacturer()) && (wifiWatchdogConnectivityCheck != null) && (isPoorNetworkAvoidanceEnabled
                        (context)));
        logger.info("is problematic: " + isProblematic);
        return isProblematic;
    }

    public static String getAutoNetworkSwitchKey(Context context) {
        // Returns null when the settings package or this string resource is absent.
        return getExternalString(context, "com.android.settings", "wifi_watchdog_connectivity_check");
    }

    private static List<String> problematicDeviceManufacturers = Arrays.asList("samsung");

    public static boolean isProblematicDeviceManufacturer() {
        // Lowercases the brand, so any capitalization matches the single listed entry.
        return problematicDeviceManufacturers.contains(Build.BRAND.toLowerCase());
    }

    public static boolean isAutoNetworkSwitchProblemDetectableOnThisDevice() {
        // True from API 16 upward.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    @SuppressLint("NewApi")
    public static boolean isPoorNetworkAvoidanceEnabled(Context context) {
        // Obtain the stored value preference first
        ContentResolver resolver = context.getContentResolver();

        // -1 marks the setting as unset; getInt returns this default when no value is stored.
        int storedValue = -1;
        // The setting is read from Settings.Global on API 17 and above and from Settings.Secure on
        // API 15 and 16; below 15 the method returns false without reading.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            storedValue = Settings.Global.getInt(resolver,
                    "wifi_watchdog_poor_network_test_enabled", -1);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            storedValue = Settings.Secure.getInt(resolver,
                    "wifi_watchdog_poor_network_test_enabled", -1);
        } else {
            // No knowledge about pre-ICS implementation at the moment
            return false;
        }

        // If value has been set by the user, use it, otherwise try to pull the default
        // one from WifiWatchdogStateMachine class.
        boolean enabled = true;
        if (storedValue != -1) {
            // User-set value
            enabled = storedValue == 1;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                // Reads the platform's default through reflection; if the class or field is absent
                // or cannot be read, the catch treats avoidance as disabled.
                Class<?> wifiWatchdogStateMachineClass = Class.forName(
                        "android.net.wifi.WifiWatchdogStateMachine");
                Field declaredField = wifiWatchdogStateMachineClass.
                        getField("DEFAULT_POOR_NETWORK_AVOIDANCE_ENABLED");
                if (!declaredField.isAccessible()) {
                    declaredField.setAccessible(true);
                }
                // The target is null because the field is static.
                enabled = declaredField.getBoolean(null);
            } catch (Exception e) {
                enabled = false;
            }
        } else {
            // Pre-JBMR1: the default value cannot be read, so assume it is enabled.
            enabled = true;
        }

        return enabled;
    }

    private static Resources getExternalResources(Context context, String namespace) {
        Resources resources = null;
        PackageManager pm = context.getPackageManager();
        if (null != pm) {
            try {
                // A NameNotFoundException leaves resources null, which callers treat as not found.
                resources = pm.getResourcesForApplication(namespace);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return resources;
    }

    /**
     * Returns 0 when the package cannot be resolved, and getIdentifier also returns 0 for an
     * unknown name, so callers treat 0 as not found.
     */
    private static int getExternalIdentifier(Context context, String namespace, String identifier, String type) {
        Resources namedPkgResources = getExternalResources(context, namespace);
        if (null == namedPkgResources) {
            return 0;
        } else {
            return namedPkgResources.getIdentifier(identifier, type, namespace);
        }
    }

    private static String getExternalString(Context context, String namespace, String identifier) {
        String name = null;
        int id = getExternalIdentifier(context, namespace, identifier, "string");
        if (id != 0) {
            // A non-zero id means the package resolved, so this second lookup returns resources
            // rather than null.
            Resources namedPkgResources = getExternalResources(context, namespace);
            name = namedPkgResources.getString(id);
        }

        return name;
    }


}
