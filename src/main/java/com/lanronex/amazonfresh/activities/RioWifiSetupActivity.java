package com.lanronex.amazonfresh.activities;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.lanronex.amazonfresh.AFApplication;
import com.lanronex.amazonfresh.AFBaseActivity;
import com.lanronex.amazonfresh.AppConfig;
import com.lanronex.amazonfresh.fragments.MockRioWifiManager;
import com.lanronex.amazonfresh.fragments.RioServerClient;
import com.lanronex.amazonfresh.fragments.RioSetupWelcomeFragment;
import com.lanronex.amazonfresh.fragments.RioWifiManager;
import com.lanronex.amazonfresh.logging.DashSetupLogSession;
import com.lanronex.amazonfresh.logging.DashSetupLogger;
import com.lanronex.amazonfresh.ui.PageIndicators;
import com.lanronex.freshclient.R;

import javax.inject.Inject;

/**
 * Host for the Fragments that manage the Rio setup process.
 *
 * It hosts the setup Fragments and handles persistent data
 * that is shared amongst all Fragments.
 */
public class RioWifiSetupActivity extends AFBaseActivity {
    public static final int TOTAL_SLIDE_COUNT = 4;
    private static final String KEY_LOG_SESSION = DashSetupLogSession.class.getSimpleName();

    private RioServerClient client;
    @Inject AppConfig appConfig;
    @Inject DashSetupLogger dashSetupLogger;
    private PageIndicators pageIndicators;
    private RioWifiManager wifi;
    private DashSetupLogSession logSession;
    private RioSetupFragment activeFragment = null;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Injection must happen before appConfig and dashSetupLogger are read below. Otherwise
        // both are still null.
        AFApplication.inject(this);
        setContentView(R.layout.rio_wifi_setup);
        WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout pageIndicatorLayout = (LinearLayout) findViewById(R.id.pagerIndicators);
        pageIndicators = new PageIndicators(pageIndicatorLayout, inflater, TOTAL_SLIDE_COUNT, R.drawable.green_dot, R.drawable.gray_dot);

        // The mock manager is used only when both hold: a debug build and a build fingerprint
        // starting with "generic".
        if (appConfig.isDebug() && Build.FINGERPRINT.startsWith("generic")) {
            // this is a test harness
            wifi = new MockRioWifiManager(this, wifiManager);
        } else {
            wifi = new RioWifiManager(this, wifiManager, getAFApplication().getRioNetworkName());
        }

        // This sends logs persisted by earlier sessions, which endLogSession stores.
        dashSetupLogger.sendSavedLogs();

        if (bundle != null) {
            // A recreated activity continues the session saved in onSaveInstanceState, re-bound to
            // the newly injected logger.
            logSession = (DashSetupLogSession) bundle.getParcelable(KEY_LOG_SESSION);
            logSession.bind(dashSetupLogger);
        } else {
            logSession = new DashSetupLogSession(dashSetupLogger.newSession());
        }

        client = new RioServerClient(getAFApplication().getRioAddress());

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        // This runs on every onCreate, including recreation from a saved bundle, so a recreated
        // activity always restarts at the welcome slide.
        trans.replace(R.id.rio_wifi_slide_container, new RioSetupWelcomeFragment()).commit();
    }

    /**
     * When the back button is pressed, delete the Amazon Configure-me "profile"
     * created while connecting to the Rio Wifi network.
     *
     * Without this step, the phone keeps trying to auto-switch back to the Rio Wifi
     * network unless the user forgets the network, then connects to it.
     */
    @Override
    public void onBackPressed() {
        boolean reallyGoBack = true;

        // Make sure any navigation done in the UI thread has completed
        if (activeFragment != null) {
            // true means the fragment wants the default back behaviour, and false means it handled
            // the press itself.
            reallyGoBack = activeFragment.onBackPressed();
            activeFragment.getFragmentManager().executePendingTransactions();
        }

        // The currently active fragment is responsible for determining if we should go back
        if (reallyGoBack) {
            // The configure-me profile is removed only when the activity itself is actually going
            // back.
            wifi.removeAmazonConfigureMe();
            super.onBackPressed();
        }
    }

    /**
     * Allow the fragments in this pager to image the selected step in the bottom
     * highlight.
     */
    public void setStepCount(int selectedPage) {
        pageIndicators.setSelected(selectedPage);
    }

    /**
     * Prevent the Wi-Fi receiver from running when activity in background.
     */
    @Override
    public void onPause() {
        super.onPause();
        wifi.onPause();
    }

    /**
     * When the activity is stopped, end the session in case any logs were never sent to the server
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Every stop ends the current session and opens a new one. A later start therefore logs
        // into a fresh session.
        endLogSession();
    }

    /**
     * Allow the Wi-Fi receiver begin running when activity is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        wifi.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The session is saved so that onCreate can restore the same session after recreation.
        bundle.putParcelable(KEY_LOG_SESSION, logSession);
    }

    public DashSetupLogSession getLogSession() {
        return logSession;
    }

    /**
     * Ends the current log session and persists it.  Also starts a new session.
     */
    public void endLogSession() {
        logSession.end(dashSetupLogger);
        logSession = new DashSetupLogSession(dashSetupLogger.newSession());
    }

    /**
     * Get the current API server client.
     */
    public RioServerClient getRioClient() {
        return client;
    }

    /**
     * Get the current WiFi manager.
     */
    public RioWifiManager getWifiManager() {
        return wifi;
    }

    public void setActiveFragment(RioSetupFragment newActiveFragment) {
        // Only the most recently registered fragment is kept. It is never cleared here.
        this.activeFragment = newActiveFragment;
    }

    // Do any special processing for when you no longer are on the RIO network.
    public void disconnectedFromRioWifi(boolean autoSwitchedBack) {
        // Wi-Fi loss is ignored until some fragment has registered itself.
        if (activeFragment != null) {
            activeFragment.disconnectedFromRioWifi(autoSwitchedBack);
        }
    }
}
