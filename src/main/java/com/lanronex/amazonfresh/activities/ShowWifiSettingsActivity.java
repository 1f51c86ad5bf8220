package com.lanronex.amazonfresh.activities;

import android.content.Context;
import android.content.Intent;

import com.lanronex.amazonfresh.AFBaseActivity;
import com.lanronex.amazonfresh.util.RioWifiSetupHelper;

public class ShowWifiSettingsActivity extends AFBaseActivity {

    @Override
    protected void onResume() {
        super.onResume();
        // The "Smart network switch" option lives on the main Wi-Fi screen; otherwise open advanced Wi-Fi settings
        if ("Smart network switch".equalsIgnoreCase(RioWifiSetupHelper.getAutoNetworkSwitchKey(this))) {
            showWifiSettingsIfAvailable(this);
        } else {
            showAdvancedWifiIfAvailable(this);
        }
        // Closes on every resume, even when no settings screen opened, so this activity never
        // stays visible.
        finish();
    }

    private static boolean activityExists(Context context, Intent intent) {
        // 65536 is PackageManager.MATCH_DEFAULT_ONLY, so only screens reachable by a plain
        // startActivity count; skipping this check would let startActivity throw on devices
        // lacking that screen.
        return context.getPackageManager().resolveActivity(intent, 65536) != null;
    }

    private static void showAdvancedWifiIfAvailable(Context context) {
        Intent intent = new Intent("android.settings.WIFI_IP_SETTINGS");
        if (activityExists(context, intent)) {
            context.startActivity(intent);
        }
    }

    private static void showWifiSettingsIfAvailable(Context context) {
        Intent intent = new Intent("android.settings.WIFI_SETTINGS");
        if (activityExists(context, intent)) {
            context.startActivity(intent);
        }
    }
}
