/*
 * Robolectric tests of app-wide behaviour. They cover the sign-in gate that redirects screens
 * needing an account and the local "kill" broadcast that finishes screens not on
 * DeprecationActivity's whitelist. They also check AsyncRequest's order of loading dialog, work on
 * a worker and success on the main thread, with how failures are reported, and StringUtils
 * formatting. Tests that need a server start one through AppTestSupport; the AsyncRequest tests
 * drive requests with local Runnables instead.
 */
package com.lanronex.amazonfresh;

import static com.lanronex.amazonfresh.AppTestSupport.app;
import static com.lanronex.amazonfresh.AppTestSupport.idle;
import static com.lanronex.amazonfresh.AppTestSupport.launch;
import static com.lanronex.amazonfresh.AppTestSupport.startServer;
import static com.lanronex.amazonfresh.AppTestSupport.startServerSignedIn;
import static com.lanronex.amazonfresh.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.lanronex.amazonfresh.activities.AboutActivity;
import com.lanronex.amazonfresh.activities.DeprecationActivity;
import com.lanronex.amazonfresh.activities.LandingActivity;
import com.lanronex.amazonfresh.activities.TestConfigActivity;
import com.lanronex.amazonfresh.util.StringUtils;
import com.lanronex.freshclient.Address;
import com.lanronex.freshclient.DeliveryWindow;
import com.lanronex.freshclient.FreshAPIException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import stubs.FreshServer;

/** The app core's rules: sign-in gate, kill broadcast, AsyncRequest outcomes, StringUtils texts. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    private FreshServer server;

    /**
     * The null check is needed because the AsyncRequest and StringUtils tests start no server.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void signInGateSendsScreensThatNeedAnAccountToLanding() {
        // Signed out: no account preference is written.
        server = startServer();
        final AboutActivity about = launch(AboutActivity.class);
        // AboutActivity needs an account, so it finishes during create and asks for
        // LandingActivity.
        assertTrue(about.isFinishing());
        assertEquals(LandingActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());

        final TestConfigActivity config = launch(TestConfigActivity.class);
        // TestConfigActivity is exempt from the gate and stays open with nothing started.
        assertFalse(config.isFinishing());
        assertNull(shadowOf(config).getNextStartedActivity());
    }

    @Test
    public void killBroadcastClosesScreensOutsideTheWhitelist() {
        server = startServerSignedIn();
        // Checks the premise: AboutActivity must be whitelisted for the survival asserted below to
        // mean anything.
        assertTrue(Arrays.asList(DeprecationActivity.whiteListedActivities).contains(AboutActivity.class));
        final AboutActivity about = launch(AboutActivity.class);
        final TestConfigActivity config = launch(TestConfigActivity.class);

        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("kill"));
        // The local broadcast reaches its receivers through the main looper, so idle delivers it.
        idle();

        assertFalse(about.isFinishing());
        assertTrue(config.isFinishing());
    }

    @Test
    public void asyncRequestRunsSuccessOnHandlerAfterWorkWithLoadingBar() throws Exception {
        final TestConfigActivity screen = launch(TestConfigActivity.class);
        final CountDownLatch release = new CountDownLatch(1);
        final AtomicReference<String> done = new AtomicReference<String>();
        AsyncRequest.buildRequest(screen, screen.getHandler(), () -> {
            try {
                // The worker blocks on the latch, which keeps the work pending while the test
                // checks the loading dialog.
                release.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            done.set("work");
        }).setWaitMessage("Waiting").setSuccessAction(() -> {
            // Success runs on the main looper, through the handler passed in, not on the worker.
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            done.set(done.get() + "+success");
        }).execute();

        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Waiting", shadowOf((android.app.ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        // Neither the work nor the success action has run yet.
        assertNull(done.get());
        release.countDown();
        // "work+success" proves success ran after the work; the loading dialog is gone once it
        // has.
        waitFor(() -> "work+success".equals(done.get()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void asyncRequestFailureIsShownUnlessTheActionHandlesIt() {
        final TestConfigActivity screen = launch(TestConfigActivity.class);
        final AtomicReference<Exception> seen = new AtomicReference<Exception>();
        // FreshAPIException carries a code and the server's reason, and that reason is the text
        // shown when the failure is passed on.
        final Runnable apiFailure = () -> {
            throw new FreshAPIException(7, "Slot is gone");
        };

        // handled: no message
        AsyncRequest.buildRequest(screen, screen.getHandler(), apiFailure).setNoLoadingBar().setFailureAction(e -> {
            seen.set(e);
            return false;
        }).execute();
        waitFor(() -> seen.get() != null);
        assertEquals("Slot is gone", ((FreshAPIException) seen.get()).getReason());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // passed on: the server's reason shown
        seen.set(null);
        // Returning true passes the failure on after the action has seen it, so the reason is
        // shown.
        AsyncRequest.buildRequest(screen, screen.getHandler(), apiFailure).setNoLoadingBar().setFailureAction(e -> {
            seen.set(e);
            return true;
        }).execute();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(seen.get() instanceof FreshAPIException);
        assertEquals("Slot is gone", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // no action, not a server error: the no-network message
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Without a failure action, an exception that is not a FreshAPIException shows the
        // no_network_error string.
        AsyncRequest.buildRequest(screen, screen.getHandler(), () -> {
            throw new IllegalStateException("offline");
        }).setNoLoadingBar().execute();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        assertEquals(screen.getString(com.lanronex.freshclient.R.string.no_network_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void stringUtilsFormatsPricesSlotsAndAddresses() throws Exception {
        assertEquals("$1,234.50", StringUtils.price(1234.5));
        // Two decimals with grouping; 0.989 rounds up to $0.99.
        assertEquals("$0.99", StringUtils.price(0.989));

        final Calendar start = Calendar.getInstance();
        // clear() zeroes every field, seconds and milliseconds included, so only the fields set
        // here count.
        start.clear();
        start.set(2030, Calendar.MARCH, 5, 6, 0);
        final Calendar end = (Calendar) start.clone();
        // The end is the same day, three hours later.
        end.set(Calendar.HOUR_OF_DAY, 9);
        final DeliveryWindow window = new DeliveryWindow();
        window.loadFromJSON(new JSONObject().put("startTime", start.getTimeInMillis()).put("endTime", end.getTimeInMillis()));
        final String slot = StringUtils.slot(window, app());
        // \W+ accepts any non-word separator between the time and AM, such as a plain or narrow
        // no-break space, which differs between locale data.
        assertTrue(slot, slot.matches("Tuesday, March 5, 6:00\\W+AM - 9:00\\W+AM"));
        final String summary = StringUtils.slotForOrderSummary(window, app());
        // The summary wraps the date part in bold tags before the same time range.
        assertTrue(summary, summary.matches("<b>Tuesday, March 5</b> 6:00\\W+AM - 9:00\\W+AM"));

        final Address home = new Address();
        home.loadFromJSON(new JSONObject().put("addressName", "Pat & Co").put("address1", "100 Pine St")
                .put("address2", "Apt 4").put("city", "Seattle").put("state", "WA").put("zipcode", "98101"));
        // With both flags true, the name is HTML-escaped, address2 is kept and parts are joined by
        // line breaks; with both false, the name is left out and parts are joined by commas.
        assertEquals("Pat &amp; Co<br />100 Pine St<br />Apt 4<br />Seattle, WA 98101",
                StringUtils.getAddressHtml(home, true, true));
        final Address work = new Address();
        work.loadFromJSON(new JSONObject().put("addressName", "Work").put("address1", "2 Union Sq")
                .put("city", "Seattle").put("state", "WA").put("zipcode", "98109"));
        assertEquals("2 Union Sq, Seattle, WA 98109", StringUtils.getAddressHtml(work, false, false));
        // A null address gives an empty string.
        assertEquals("", StringUtils.getAddressHtml(null, true, true));
    }
}
