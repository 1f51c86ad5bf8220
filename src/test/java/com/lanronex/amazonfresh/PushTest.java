/*
 * Exercises push handling end to end by delivering messages the way the system would: each message
 * is a broadcast addressed to the app's package with "type" and "contents" extras. A GCM message
 * only needs the broadcast plus an idle main looper, while an ADM message also needs the
 * ADMMessageHandler service that its receiver starts to be run by hand. Results are read back from
 * the Robolectric notification manager by group tag and id 0, or from the stub server's
 * registration map after pending services run. Some tests start a signed-in server and some run
 * without one, so tearDown stops it only when present.
 */
package com.lanronex.amazonfresh;

import static com.lanronex.amazonfresh.AppTestSupport.app;
import static com.lanronex.amazonfresh.AppTestSupport.idle;
import static com.lanronex.amazonfresh.AppTestSupport.launch;
import static com.lanronex.amazonfresh.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.amazon.device.messaging.ADM;
import com.lanronex.amazonfresh.activities.CartActivity;
import com.lanronex.amazonfresh.activities.RioListActivity;
import com.lanronex.amazonfresh.notifications.DashItemWorkflowEventNotification;
import com.lanronex.amazonfresh.notifications.NotificationAggregator;
import com.lanronex.amazonfresh.notifications.NotificationRegistrationService;
import com.lanronex.amazonfresh.notifications.adm.ADMMessageHandler;
import com.lanronex.freshclient.APIArgs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.FreshServer;

/**
 * Push messages (GCM and ADM) through the dispatcher to the open list and the grouped system
 * notifications, and push registration with the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The only two message types the tests expect the dispatcher to act on; any other type must be
     * ignored, as unknownOrBrokenMessagesAreIgnored checks.
     */
    private static final String LIST_ADDED = "AFRioListItemAddedNotification";
    private static final String WORKFLOW = "AFRioProductUpdateNotification";

    /**
     * Stays null in tests that never start a server, so tearDown must check it before stopping.
     */
    private FreshServer server;

    @After
    public void tearDown() throws Exception {
        AppTestSupport.finishPrefetches();
        // ADM support is set through a static call, so it is turned off after every test;
        // otherwise admIsPreferredWhereSupported would leave ADM on for the tests that follow.
        ADM.setSupported(false);
        if (server != null) {
            server.stop();
        }
    }

    private static Intent push(String action, String type, String contents) {
        // Carries the app's package name as category; contents may be null, as the list-added
        // message is sent without any.
        return new Intent(action).addCategory(app().getPackageName()).putExtra("type", type).putExtra("contents", contents);
    }

    /** A GCM message as the system delivers it to the app's manifest receiver. */
    private static void gcm(String type, String contents) {
        app().sendBroadcast(push("com.google.android.c2dm.intent.RECEIVE", type, contents));
        // Idling runs the receiver and anything it posts to the main looper before the caller
        // asserts.
        idle();
    }

    /** Runs the next start of this service the app asked the system for, as the system would. */
    private static void runStartedService(Class<? extends Service> expected) {
        Intent started;
        // Pulls started-service intents in order and drops any for other classes unrun; if the
        // queue empties before the expected class appears, the assertion fails with that class's
        // name.
        do {
            started = shadowOf(app()).getNextStartedService();
            assertNotNull(expected.getSimpleName() + " not started", started);
        } while (!expected.getName().equals(started.getComponent().getClassName()));
        // Builds the service from the very intent the app started it with, then runs create and
        // one start command with flags 0 and start id 1.
        Robolectric.buildService(expected, started).create().startCommand(0, 1);
    }

    /** Runs every service the app has asked the system to start, as the system would. */
    private static void runStartedServices() {
        // Keeps pulling until the queue is empty, so a service started by one that runs here is
        // also run in the same call.
        for (Intent started; (started = shadowOf(app()).getNextStartedService()) != null; ) {
            try {
                Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class),
                        started).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                // A started component that cannot be loaded fails the test instead of being
                // skipped.
                throw new AssertionError(e);
            }
        }
    }

    private static String registeredToken(FreshServer server) {
        // Pending services run first so a registration service gets its chance to report a token;
        // the first value of the server's registrations is returned, or null when none has
        // arrived.
        runStartedServices();
        return server.registrations().isEmpty() ? null : server.registrations().values().iterator().next();
    }

    /** An ADM message: the broadcast to the app's ADM receiver, then the handler service it starts. */
    private static void adm(String type, String contents) throws Exception {
        app().sendBroadcast(push("com.amazon.device.messaging.intent.RECEIVE", type, contents));
        idle();
        // Unlike GCM, the ADM receiver hands the work to ADMMessageHandler, so nothing is posted
        // until that service runs.
        runStartedService(ADMMessageHandler.class);
    }

    private static String event(String itemId, String text, String action) throws Exception {
        return new JSONObject().put("itemId", itemId).put("text", text).put("action", action).toString();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification posted(String group) {
        // The app posts each group under its name as tag with id 0; this returns null when that
        // group has nothing posted.
        return shadowOf(notifications()).getNotification(group, 0);
    }

    private static String title(Notification n) {
        // String.valueOf turns a missing title into the text "null", so the assertion fails with a
        // readable value instead of throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String[] lines(Notification n) {
        final CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        // A notification without inbox lines yields an empty array, which is how a single-event
        // group shows up.
        final String[] out = new String[lines == null ? 0 : lines.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = lines[i].toString();
        }
        return out;
    }

    private static String summary(Notification n) {
        final CharSequence s = n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT);
        return s == null ? null : s.toString();
    }

    private static int rows(Activity list) {
        final ListView view = (ListView) list.findViewById(android.R.id.list);
        // Returns -1 while the adapter is not yet set, so waitFor(rows > 0) keeps waiting instead
        // of throwing.
        return view.getAdapter() == null ? -1 : view.getAdapter().getCount();
    }

    @Test
    public void listItemAddedMessageRefreshesTheOpenList() throws Exception {
        server = AppTestSupport.startServerSignedIn();
        final RioListActivity list = launch(RioListActivity.class);
        waitFor(() -> rows(list) > 0);
        final int before = rows(list);
        // The server's list changes elsewhere (another client removes an item).
        AFApplication.getProxy().post("/delete", new APIArgs("itemId", "L1", "reason", "clickX"), true);
        idle();
        assertEquals(before, rows(list));

        gcm(LIST_ADDED, null);
        // The list-added message, sent with no contents, makes the open list reload: 6 rows become
        // 5 after the one delete.
        waitFor(() -> rows(list) == before - 1);
    }

    @Test
    public void workflowEventsBecomeOneNotificationPerGroupWhoseTapOpensCartOrList() throws Exception {
        server = AppTestSupport.startServerSignedIn();
        gcm(WORKFLOW, event("L1", "Milk added to your cart", "addToCart"));
        // The same group fills from both transports: one GCM and one ADM event both land in the
        // cart group.
        adm(WORKFLOW, event("L2", "Bananas added to your cart", "addToCart"));
        // Waits for the ADM path to finish, which is done once one notification holds two lines.
        waitFor(() -> shadowOf(notifications()).size() == 1 && lines(posted("DashAddToCart")).length == 2);
        gcm(WORKFLOW, event("L3", "Eggs added to your list", "addToRioList"));
        // An event with a different action goes to its own group, so the count rises to 2 instead
        // of adding a third line.
        assertEquals(2, shadowOf(notifications()).size());

        final Notification cart = posted("DashAddToCart");
        assertEquals("Items added to your cart", title(cart));
        assertEquals("Tap to open your cart", String.valueOf(cart.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // Lines are newest first: Bananas (ADM, second) comes before Milk.
        assertArrayEquals(new String[] {"Bananas added to your cart", "Milk added to your cart"}, lines(cart));
        final Notification list = posted("DashAddToList");
        assertEquals("Eggs added to your list", title(list));
        // A group with a single event uses that event's text as its title and has no inbox lines.
        assertEquals(0, lines(list).length);

        // The saved intents of the content PendingIntents show which screen a tap opens: the cart
        // for cart events, the list for list events.
        final Intent toCart = shadowOf(cart.contentIntent).getSavedIntent();
        assertEquals(CartActivity.class.getName(), toCart.getComponent().getClassName());
        final Intent toList = shadowOf(list.contentIntent).getSavedIntent();
        assertEquals(RioListActivity.class.getName(), toList.getComponent().getClassName());

        // The list the tap opens clears its group: the next list event stands alone again.
        gcm(WORKFLOW, event("L4", "Tea added to your list", "addToRioList"));
        // A second list event turns the title into the generic grouped one.
        assertEquals("Items added to your Dash list", title(posted("DashAddToList")));
        // Launching the list with the tap's intent is what clears the list group, so L5 below is
        // shown alone with its own text.
        final Activity opened = launch(RioListActivity.class, toList);
        assertFalse(opened.isFinishing());
        gcm(WORKFLOW, event("L5", "Jam added to your list", "addToRioList"));
        assertEquals("Jam added to your list", title(posted("DashAddToList")));
    }

    @Test
    public void groupShowsItsLimitThenDotsAndACountOfTheRest() throws Exception {
        final String[] texts = {"one", "two", "three", "four", "five"};
        // Runs without a server; the aggregator alone builds the notification.
        for (int i = 0; i < 3; i++) {
            gcm(WORKFLOW, event("L" + i, texts[i], "addToRioList"));
        }
        Notification n = posted("DashAddToList");
        // With three events all are shown, newest first, and there is no summary.
        assertArrayEquals(new String[] {"three", "two", "one"}, lines(n));
        assertNull(summary(n));

        gcm(WORKFLOW, event("L3", texts[3], "addToRioList"));
        gcm(WORKFLOW, event("L4", texts[4], "addToRioList"));
        n = posted("DashAddToList");
        assertArrayEquals(new String[] {"five", "four", "three", "..."}, lines(n));
        // With five events only the three newest are listed, followed by "..." and a summary
        // counting the rest: 5 − 3 = 2.
        assertEquals("+2 more", summary(n));
    }

    @Test
    public void unknownOrBrokenMessagesAreIgnored() throws Exception {
        // An unknown type, a workflow event missing text and action, and contents that are not
        // JSON must all post nothing.
        gcm("SomethingElse", event("L1", "text", "addToCart"));
        gcm(WORKFLOW, "{\"itemId\":\"L1\"}");
        gcm(WORKFLOW, "not json");
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void historySurvivesARestart() throws Exception {
        gcm(WORKFLOW, event("L1", "Milk added to your cart", "addToCart"));
        // A new process reads the saved history back from its file.
        final NotificationAggregator restarted = new NotificationAggregator();
        restarted.addNotification(new DashItemWorkflowEventNotification(
                "L2", "Tea added to your cart", "addToCart"));
        final Notification n = posted("DashAddToCart");
        assertEquals("Items added to your cart", title(n));
        // Both events are in one group, the restored Milk after the new Tea.
        assertArrayEquals(new String[] {"Tea added to your cart", "Milk added to your cart"}, lines(n));
    }

    @Test
    public void appRegistersItsGcmTokenWithTheServer() throws Exception {
        server = AppTestSupport.startServerSignedIn();
        // The registration service is run explicitly, and the token it obtains must reach the
        // server.
        runStartedService(NotificationRegistrationService.class);
        waitFor(() -> registeredToken(server) != null);
        // The token the server received is also cached in preferences under gcmRegistrationID.
        assertEquals(registeredToken(server), AFApplication.getSharedPreferences(app()).getString("gcmRegistrationID", null));
    }

    @Test
    public void admIsPreferredWhereSupported() throws Exception {
        server = AppTestSupport.startServerSignedIn();
        ADM.setSupported(true);
        // With ADM supported, the ADM registration id is what gets sent, and no GCM id is cached.
        waitFor(() -> registeredToken(server) != null);
        assertEquals(new ADM(app()).getRegistrationId(), registeredToken(server));
        assertNull(AFApplication.getSharedPreferences(app()).getString("gcmRegistrationID", null));
    }

    @Test
    public void cachedGcmIdIsUsedOnlyByTheAppVersionThatGotIt() throws Exception {
        server = AppTestSupport.startServerSignedIn();
        final int version = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionCode;
        // A cached id tagged with the current versionCode is sent as is, without asking for a new
        // one.
        AFApplication.getSharedPreferences(app()).edit().putString("gcmRegistrationID", "cached")
                .putInt("gcmRegistrationAppVersion", version).commit();
        waitFor(() -> "cached".equals(registeredToken(server)));

        // Marking the cached id as coming from an older version (version − 1) makes the next
        // service run fetch a fresh token and record the current version.
        AFApplication.getSharedPreferences(app()).edit().putInt("gcmRegistrationAppVersion", version - 1).commit();
        app().startService(new Intent(app(), NotificationRegistrationService.class));
        waitFor(() -> !"cached".equals(registeredToken(server)));
        assertEquals(version, AFApplication.getSharedPreferences(app()).getInt("gcmRegistrationAppVersion", 0));
    }
}
