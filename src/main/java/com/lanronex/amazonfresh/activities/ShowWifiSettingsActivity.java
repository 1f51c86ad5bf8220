package com.lanronex.amazonfresh.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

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
        // MATCH_DEFAULT_ONLY means only screens reachable by a plain startActivity count;
        // skipping this check would let startActivity throw on devices lacking that screen.
        return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    private static void showAdvancedWifiIfAvailable(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIFI_IP_SETTINGS);
        if (activityExists(context, intent)) {
            context.startActivity(intent);
        }
    }

    private static void showWifiSettingsIfAvailable(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        if (activityExists(context, intent)) {
            context.startActivity(intent);
        }
    }
}
