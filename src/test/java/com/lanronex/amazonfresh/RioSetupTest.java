/*
 * Runs the device's Wi-Fi set-up flow under Robolectric against a local server and a device
 * listener, with the test acting as the phone's radio. setUp stores the device's address in the
 * app's shared preferences, and tearDown stops both listeners. scanResults, scanFinds and
 * wifiState push scan results and network-state broadcasts into the shadow WifiManager. listening
 * and scans let a test wait until the screen has reached a step: listening checks which receivers
 * are registered, and scans counts "Scanning networks" log lines. Further tests cover the intro
 * slides, a session log that is saved when it can't be posted and sent later, and the registration
 * reminder as a dialog and as a notification.
 */
package com.lanronex.amazonfresh;

import static com.lanronex.amazonfresh.AppTestSupport.app;
import static com.lanronex.amazonfresh.AppTestSupport.follow;
import static com.lanronex.amazonfresh.AppTestSupport.idle;
import static com.lanronex.amazonfresh.AppTestSupport.launch;
import static com.lanronex.amazonfresh.AppTestSupport.startServerSignedIn;
import static com.lanronex.amazonfresh.AppTestSupport.texts;
import static com.lanronex.amazonfresh.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lanronex.amazonfresh.activities.RioIntroductionActivity;
import com.lanronex.amazonfresh.activities.RioListActivity;
import com.lanronex.amazonfresh.activities.RioWifiSetupActivity;
import com.lanronex.freshclient.APIArgs;
import com.lanronex.freshclient.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.FreshServer;
import stubs.RioDeviceStub;

/**
 * Device set-up against the device and server stand-ins, the intro slides,
 * the set-up log and the registration reminder. The phone's Wi-Fi is the host's: the test feeds
 * the scan results and network-state broadcasts a phone would send.
 */
@RunWith(RobolectricTestRunner.class)
public class RioSetupTest {
    /**
     * The name the set-up screen must find in a scan and then join; the first test checks that the
     * network the screen enabled carries exactly this SSID.
     */
    private static final String RIO_SSID = "Amazon ConfigureMe";

    private FreshServer server;
    private RioDeviceStub device;

    @Before
    public void setUp() {
        server = startServerSignedIn();
        // The preference on the next line is built from getPort(), so no test depends on a fixed
        // port number.
        device = RioDeviceStub.start(0, server);
        // commit() writes synchronously, so the address is in place before any activity launched
        // by a test reads it.
        AFApplication.getSharedPreferences(app()).edit().putString("rioAddress", "127.0.0.1:" + device.getPort()).commit();
    }

    @After
    public void tearDown() throws Exception {
        // Prefetches are finished while the server still answers; only then are the device and the
        // server stopped, in that order.
        AppTestSupport.finishPrefetches();
        device.stop();
        server.stop();
    }

    private static WifiManager wifi(Activity activity) {
        return (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
    }

    /** What the phone's next scans find. */
    private static void scanResults(Activity activity, String... ssids) {
        final List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids) {
            // Every result shares one BSSID, empty capabilities, -50 dBm and 2412 MHz; only the
            // SSID differs, so the screen can tell the networks apart by name alone.
            results.add(ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", "", -50, 2412));
        }
        // Setting results sends no broadcast; the screen sees them on its next scan-results event,
        // which scanFinds sends itself.
        shadowOf(wifi(activity)).setScanResults(results);
    }

    private static long scans() {
        // Only exact matches of "Scanning networks" under tag "Rio" count, so the number equals
        // the search rounds started in this test.
        return ShadowLog.getLogsForTag("Rio").stream().filter(log -> "Scanning networks".equals(log.msg)).count();
    }

    private static void scanFinds(Activity activity, String... ssids) {
        scanResults(activity, ssids);
        activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Running the main looper lets the screen's receiver handle the broadcast before the
        // helper returns.
        idle();
    }

    /** The phone's Wi-Fi reports a state; when connected, the network it is on. */
    private static void wifiState(Activity activity, NetworkInfo.State state, String ssid) {
        final WifiInfo info = ShadowWifiInfo.newInstance();
        if (ssid != null) {
            // WifiInfo reports a named SSID inside double quotes, so the quotes are added here and
            // stripped again wherever a test reads an SSID back.
            shadowOf(info).setSSID("\"" + ssid + "\"");
        }
        shadowOf(wifi(activity)).setConnectionInfo(info);
        // Only CONNECTED maps to a connected detail; DISCONNECTED and every other state report a
        // disconnected detail.
        final NetworkInfo.DetailedState detail = state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        // Connection info is set before the broadcast, so a receiver that reads
        // getConnectionInfo() on this event already sees the new SSID.
        activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, true, state)));
        idle();
    }

    private static boolean listening(String action) {
        // True once some receiver for the action is registered with the application and false
        // after it is unregistered; waitFor uses this to tell when the screen has moved to a step.
        return !shadowOf(app()).getReceiversForIntent(new Intent(action)).isEmpty();
    }

    private static void bottomButton(Activity activity) {
        // The click goes to the button's parent view, the one that carries the listener.
        activity.findViewById(R.id.actionButtonParent).performClick();
        idle();
    }

    /** Welcome and mode pages, then the search for the device's network starts. */
    private static RioWifiSetupActivity openSetupAndSearch(Activity from) {
        // The activity the caller just started must be the set-up screen, or the cast fails.
        final RioWifiSetupActivity setup = (RioWifiSetupActivity) follow(from);
        assertTrue(texts(setup).contains("Start setup"));
        // The first press leaves the welcome page and the second leaves the mode page; the search
        // has begun once the screen registers for scan results.
        bottomButton(setup);
        bottomButton(setup);
        waitFor(() -> listening(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        return setup;
    }

    private static boolean logged(FreshServer server, String text) {
        // A substring match over every debug log the server has received, so a single log that
        // contains the text is enough.
        for (String log : server.debugLogs()) {
            if (log.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void setupFromTheListReachesSuccessWithTheDeviceRegistered() throws Exception {
        final RioListActivity list = launch(RioListActivity.class);
        // the list's set-up action (second in its action bar): the button under its word
        ((android.view.ViewGroup) ((android.view.ViewGroup) list.findViewById(R.id.actionbar_actions)).getChildAt(1)).getChildAt(0).performClick();
        final RioWifiSetupActivity setup = openSetupAndSearch(list);

        scanFinds(setup, "Home Wi-Fi", RIO_SSID);
        // The disconnect that follows the switch away from the home network; by now the screen has
        // enabled a network, and the next line reads its id from the shadow.
        wifiState(setup, NetworkInfo.State.DISCONNECTED, null);
        assertEquals(RIO_SSID, configuredSsid(wifi(setup), shadowOf(wifi(setup)).getLastEnabledNetwork().first));
        // Once the phone reports the device's network as connected, the screen can reach the
        // device at the address stored in setUp.
        wifiState(setup, NetworkInfo.State.CONNECTED, RIO_SSID);

        // the networks the device sees
        waitFor(() -> ((ListView) setup.findViewById(R.id.network_list)).getAdapter() != null);
        final ListView networks = (ListView) setup.findViewById(R.id.network_list);
        // 50 ms of looper time lets the list lay out its rows before their text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        final String shown = texts(setup);
        // Each network shows its name, then its security on a second line when it has any, with an
        // "Other.." entry at the end.
        assertTrue(shown, shown.contains("Home Wi-Fi\nSecured with WPA2\n") && shown.contains("Cafe Guest\n")
                && shown.contains("Neighbour\nSecured with WEP\n") && shown.contains("Other..\n"));

        final View home = networks.getChildAt(0);
        // Clicking the first row, the home network, opens its password field, so the text is set
        // only after the click.
        networks.performItemClick(home, 0, 0);
        ((EditText) home.findViewById(R.id.passwordText)).setText("s3cret pass");
        home.findViewById(R.id.connectButton).performClick();
        // the device took the token and joined the home network; the phone falls back to it
        waitFor(() -> listening(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        wifiState(setup, NetworkInfo.State.CONNECTED, "Home Wi-Fi");

        waitFor(() -> texts(setup).contains("Dash is ready\n"));
        assertTrue(texts(setup).contains("Your Dash is set up and registered to your account.\n"));
        // Reads the count back from the server through the app's own client to prove the
        // registration reached the account.
        assertEquals(2, AFApplication.getProxy().request("/customerInfo", "GET", new APIArgs("keys", "registeredDeviceCount"), true)
                .getInt("registeredDeviceCount"));

        // the session's log reaches the server, without the network's name or password
        waitFor(() -> logged(server, "token is claimed. Setup complete."));
        // Every log that reports completion must hold the flow's milestones and must leave out
        // both the SSID and the password typed above.
        for (String log : server.debugLogs()) {
            if (log.contains("Setup complete.")) {
                assertTrue(log.contains("WELCOME BEGIN] Dash setup flow started"));
                assertTrue(log.contains("SEND_TOKEN SUCCESS]"));
                assertTrue(log.contains("SEND_NETWORK INFO] Network information:"));
                assertFalse(log.contains("Home Wi-Fi"));
                assertFalse(log.contains("s3cret"));
            }
        }

        bottomButton(setup);
        // The success page's button leads to the intro slides.
        assertEquals(RioIntroductionActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
    }

    private static String configuredSsid(WifiManager wifi, int networkId) {
        // WifiConfiguration stores the SSID in quotes; removing them lets the value compare equal
        // to RIO_SSID.
        return shadowOf(wifi).getWifiConfiguration(networkId).SSID.replace("\"", "");
    }

    @Test
    public void failurePageWhenTheDeviceNetworkIsNotFound() throws Exception {
        final RioListActivity list = launch(RioListActivity.class);
        // The same entry point as the first test, reached through the menu item's id rather than
        // through the action bar view.
        list.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_rio_setup));
        final RioWifiSetupActivity setup = openSetupAndSearch(list);
        // the first scan and three more, two seconds apart
        for (int scan = 0; scan < 4; scan++) {
            scanFinds(setup, "Home Wi-Fi");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        final String shown = texts(setup);
        assertTrue(shown, shown.contains("Setup failed\n")
                && shown.contains("Could not connect to your Dash. Make sure it is in setup mode and try again.\n")
                && shown.contains("Try again\n"));
        waitFor(() -> logged(server, "CONNECT_TO_AMAZON_CONFIGURE_ME FAIL] Could not find Amazon ConfigureMe network"));
    }

    @Test
    public void failurePageWhenTheTokenCannotBeFetched() {
        // With the server stopped before launch, fetching the token fails right after the mode
        // page, before any scan runs.
        server.stop();
        final RioWifiSetupActivity setup = launch(RioWifiSetupActivity.class);
        bottomButton(setup);
        bottomButton(setup);
        waitFor(() -> texts(setup).contains("Setup failed\n"));
    }

    @Test
    public void leavingTheSetupScreenEndsItsSearchAndPutsThePhoneBackOnItsNetwork() throws Exception {
        // A controller, unlike launch, lets the test pause and resume this same instance.
        final ActivityController<RioWifiSetupActivity> controller = Robolectric.buildActivity(RioWifiSetupActivity.class).setup();
        final RioWifiSetupActivity setup = controller.get();
        // the phone's own saved network
        final WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"Home Wi-Fi\"";
        // Adding the phone's own network gives the final checks a baseline of one configured
        // network.
        wifi(setup).addNetwork(saved);
        bottomButton(setup);
        bottomButton(setup);
        waitFor(() -> scans() == 1);
        // a scan that ends while the screen is paused connects to nothing
        controller.pause();
        scanFinds(setup, RIO_SSID);
        assertFalse(listening(WifiManager.NETWORK_STATE_CHANGED_ACTION));

        // paused and back within the wait before a next scan: one search goes on
        scanResults(setup, "Cafe Guest");
        controller.resume();
        waitFor(() -> scans() == 2);
        controller.pause().resume();
        waitFor(() -> scans() == 3);
        scanResults(setup, RIO_SSID);
        // In 2 s of looper time the count must reach exactly 5, and only one network-state
        // receiver may exist, so a single search reached the connect step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(5, scans());
        assertEquals(1, shadowOf(app()).getReceiversForIntent(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)).size());

        wifiState(setup, NetworkInfo.State.DISCONNECTED, null);
        wifiState(setup, NetworkInfo.State.CONNECTED, RIO_SSID);
        // Pausing while on the device's network removes its configuration (one configured network
        // left) and puts the phone back on the home network.
        controller.pause();
        assertEquals(1, wifi(setup).getConfiguredNetworks().size());
        assertEquals("Home Wi-Fi", wifi(setup).getConnectionInfo().getSSID().replace("\"", ""));
    }

    @Test
    public void introSlides() {
        final RioIntroductionActivity intro = launch(RioIntroductionActivity.class);
        final ViewPager pager = (ViewPager) intro.findViewById(R.id.rio_intro_pager);
        // Two slides are expected; idleFor below lets the page change settle before the second
        // slide's text is read.
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(texts(intro).contains("Welcome to Dash\n"));
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(texts(intro).contains("Your list, everywhere\n"));
    }

    @Test
    public void aLogThatFailedToPostIsSavedAndSentWithTheNextSetup() {
        server.stop();
        // With the server down, the session's log can't be posted when the screen is left; it must
        // be written to the file checked below.
        final ActivityController<RioWifiSetupActivity> first = Robolectric.buildActivity(RioWifiSetupActivity.class).setup();
        first.get().onBackPressed();
        first.pause().stop().destroy();
        final File saved = app().getFileStreamPath("FailedFreshClientLogs");
        waitFor(saved::exists);

        // Reassigned so that tearDown stops this new server; the first one was already stopped
        // above.
        server = startServerSignedIn();
        launch(RioWifiSetupActivity.class);
        waitFor(() -> logged(server, "WELCOME BEGIN] Dash setup flow started"));
        // The file is deleted only after the saved log has been sent; a waitFor that never sees
        // this would time out.
        waitFor(() -> !saved.exists());
    }

    private static void reminderPush() {
        // A push in the shape the app receives: the receive action, the package as category and a
        // type extra naming the reminder.
        app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName())
                .putExtra("type", "AFRioRegistrationNotification"));
        idle();
    }

    @Test
    public void reminderDialogOpensSetupAndItsDismissalIsLogged() {
        final ActivityController<RioListActivity> controller = Robolectric.buildActivity(RioListActivity.class).setup();
        // Waits for the list to load, so the push reaches a screen that is already fully set up.
        waitFor(() -> ((ListView) controller.get().findViewById(android.R.id.list)).getAdapter() != null);
        reminderPush();
        // the shown reminder outlives the screen's recreation
        controller.recreate();
        final RioListActivity screen = controller.get();
        // Looked up again by tag on the recreated instance's fragment manager, so the dialog shown
        // after recreate() comes from the restored fragment.
        AlertDialog reminder = (AlertDialog) ((DialogFragment) screen.getFragmentManager()
                .findFragmentByTag("RioRegistrationReminderDialog")).getDialog();
        assertEquals("Set up your Dash", shadowOf(reminder).getTitle().toString());
        // The negative button dismisses the reminder, and that dismissal is what must show up in
        // the server's logs.
        reminder.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> logged(server, "WELCOME DISMISS_DIALOG]"));

        reminderPush();
        reminder = ShadowAlertDialog.getLatestAlertDialog();
        reminder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // peek reads the started intent without removing it from the queue, so it is still there
        // for follow(screen) below.
        final Intent opened = shadowOf(screen).peekNextStartedActivity();
        assertTrue(opened.getBooleanExtra("RIO_DIALOG_TAPPED", false));
        assertTrue(texts(follow(screen)).contains("Start setup\n"));
    }

    @Test
    public void reminderInTheBackgroundIsANotificationWhoseTapOpensSetup() throws Exception {
        // A paused and stopped list screen has the push posted as a notification rather than shown
        // as a dialog.
        Robolectric.buildActivity(RioListActivity.class).setup().pause().stop();
        reminderPush();
        final NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        final List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Tap to set up your Dash", String.valueOf(posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
        // Sending the content intent starts the activity, which the application shadow records as
        // the next started one.
        posted.get(0).contentIntent.send();
        idle();
        final Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(RioWifiSetupActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("RIO_NOTIFICATION_TAPPED", false));
        assertTrue(texts(launch(RioWifiSetupActivity.class, opened)).contains("Start setup\n"));
    }
}
