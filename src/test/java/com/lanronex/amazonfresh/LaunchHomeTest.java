/*
 * Robolectric tests of the app's entry flow against a FreshServer. The launcher's first screen
 * hands off to GatewayMenuActivity, TestConfigActivity saves the server URL, weblabs and
 * membership and then opens home, and LandingActivity signs in. Home fills its carousel, open
 * orders, list count and search from server data. Each test starts its own server, follow() moves
 * from screen to screen by the intent the app queued, and waitFor covers what loads on worker
 * threads.
 */
package com.lanronex.amazonfresh;

import static com.lanronex.amazonfresh.AppTestSupport.app;
import static com.lanronex.amazonfresh.AppTestSupport.follow;
import static com.lanronex.amazonfresh.AppTestSupport.idle;
import static com.lanronex.amazonfresh.AppTestSupport.launch;
import static com.lanronex.amazonfresh.AppTestSupport.startServer;
import static com.lanronex.amazonfresh.AppTestSupport.startServerSignedIn;
import static com.lanronex.amazonfresh.AppTestSupport.texts;
import static com.lanronex.amazonfresh.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.lanronex.amazonfresh.activities.AboutActivity;
import com.lanronex.amazonfresh.activities.GatewayMenuActivity;
import com.lanronex.amazonfresh.activities.LandingActivity;
import com.lanronex.amazonfresh.activities.RioListActivity;
import com.lanronex.amazonfresh.activities.SearchResultsActivity;
import com.lanronex.amazonfresh.activities.TestConfigActivity;
import com.lanronex.amazonfresh.util.MobilelabLaunchId;
import com.lanronex.amazonfresh.util.UserLaunchFlag;
import com.lanronex.freshclient.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.FreshServer;

/** Launch, test configuration, sign-in, home and about. */
@RunWith(RobolectricTestRunner.class)
public class LaunchHomeTest {

    private FreshServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Waits for the pager to get an adapter, which happens once the panes have loaded.
     */
    private static void waitForCarousel(Activity home) {
        final ViewPager pager = (ViewPager) home.findViewById(R.id.gateway_pager);
        waitFor(() -> pager.getAdapter() != null);
    }

    @Test
    public void launcherIntentOpensHomeFilledFromServer() throws Exception {
        server = startServerSignedIn();
        final Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The launcher activity is resolved through the package manager, and it finishes at once
        // to hand off.
        final Activity first = launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class),
                launcher);
        assertTrue(first.isFinishing());

        final Activity home = follow(first);
        assertTrue(home instanceof GatewayMenuActivity);
        waitForCarousel(home);
        // three server panes, repeated three times by the carousel, starting on the middle copy
        final ViewPager pager = (ViewPager) home.findViewById(R.id.gateway_pager);
        // 3 panes × 3 copies = 9 items. Item 3 is the first pane of the middle copy, so the user
        // can swipe either way.
        assertEquals(9, pager.getAdapter().getCount());
        assertEquals(3, pager.getCurrentItem());
        assertTrue(home.findViewById(R.id.gateway_carousel).isShown());
    }

    @Test
    public void testConfigurationBuildsTheProxyHomeUses() {
        // Started directly rather than through startServer, so apiUrl is not written here; the
        // config screen writes it below.
        server = FreshServer.start(0);
        AFApplication.getSharedPreferences(app()).edit().putString("account", "test-customer").commit();
        final TestConfigActivity empty = launch(TestConfigActivity.class);
        ((EditText) empty.findViewById(R.id.hostnameText)).setText("");
        empty.findViewById(R.id.testButton).performClick();
        assertTrue(empty.isFinishing());

        final TestConfigActivity config = launch(TestConfigActivity.class);
        assertFalse(config.isFinishing());

        // The hostname is the base URL without its last character; the saved apiUrl checked below
        // equals the full base URL again.
        final String host = server.baseUrl().substring(0, server.baseUrl().length() - 1);
        ((EditText) config.findViewById(R.id.hostnameText)).setText(host);
        ((EditText) config.findViewById(R.id.weblabText)).setText("LAB_1");
        ((Spinner) config.findViewById(R.id.membershipSpinner)).setSelection(2);
        // Child 1 of the mobilelab list is the NEW_LANDING row: a label, then a checkbox.
        final LinearLayout row = (LinearLayout) ((LinearLayout) config.findViewById(R.id.test_mobilelabs)).getChildAt(1);
        assertEquals(MobilelabLaunchId.NEW_LANDING.toString(), ((TextView) row.getChildAt(0)).getText().toString());
        ((CheckBox) row.getChildAt(1)).setChecked(true);
        config.findViewById(R.id.testButton).performClick();

        assertTrue(config.isFinishing());
        // Only the checked launch id is enabled; A9_BARCODE stays off.
        assertTrue(UserLaunchFlag.isWeblabEnabled(MobilelabLaunchId.NEW_LANDING));
        assertFalse(UserLaunchFlag.isWeblabEnabled(MobilelabLaunchId.A9_BARCODE));
        final SharedPreferences settings = AFApplication.getSharedPreferences(app());
        assertEquals(server.baseUrl(), settings.getString("apiUrl", null));
        assertEquals("LAB_1", settings.getString("weblabs", null));
        assertEquals("STANDARD", settings.getString("membership", null));

        final Activity home = follow(config);
        assertTrue(home instanceof GatewayMenuActivity);
        waitForCarousel(home);
    }

    @Test
    public void signInRegistersAccountGreetsAndOpensHome() {
        server = startServer();
        // Launched signed out: the landing screen registers an account through MAPAccountManager,
        // greets the user and finishes towards home.
        final LandingActivity landing = launch(LandingActivity.class);

        final String account = new MAPAccountManager(app()).getAccount();
        assertNotNull(account);
        assertTrue(texts(landing).contains("Welcome back, Test!"));
        assertTrue(landing.isFinishing());
        // The app reports the same account the manager holds.
        assertEquals(account, app().getAccount());

        final Activity home = follow(landing);
        assertTrue(home instanceof GatewayMenuActivity);
        assertFalse(home.isFinishing());
    }

    @Test
    public void homeShowsPanesDeliveriesListCountAndOrderComplete() {
        server = startServerSignedIn();
        final GatewayMenuActivity home = launch(GatewayMenuActivity.class,
                new Intent(app(), GatewayMenuActivity.class).putExtra("orderComplete", true));
        assertEquals("Thank you, your order has been placed.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // the seed's Rio list holds six items
        final TextView dashCount = (TextView) home.findViewById(R.id.gateway_menu_dash)
                .findViewById(R.id.gateway_menu_item_dash_counter_text);
        // The count loads in the background; waiting on both visibility and text avoids passing on
        // an empty or stale value.
        waitFor(() -> dashCount.isShown() && "6".equals(dashCount.getText().toString()));

        // the seed's one open order, its row shown on a tap of the title
        final TextView deliveries = (TextView) home.findViewById(R.id.next_delivery_title);
        waitFor(() -> deliveries.isShown());
        assertEquals("Open orders (1)", deliveries.getText().toString());
        // Tapping the title expands the row that shows the slot.
        deliveries.performClick();
        final TextView slot = (TextView) home.findViewById(R.id.next_delivery_subtitle);
        assertTrue(slot.isShown());
        // the seed's slot window starts at 13:00 for two hours
        assertTrue(slot.getText().toString(), slot.getText().toString().matches(".+, 1:00\\W+PM - 3:00\\W+PM"));

        waitForCarousel(home);
        final ViewPager pager = (ViewPager) home.findViewById(R.id.gateway_pager);
        // Lets the pager's fragments attach before the current pane is read.
        idle();
        final Fragment pane = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        // Tapping the pane's image shows its toast and asks for a search limited to that pane.
        pane.getView().findViewById(R.id.imageSlider).performClick();
        idle();
        assertEquals("Everything for a cookout", ShadowToast.getTextOfLatestToast());
        final Activity search = follow(home);
        assertTrue(search instanceof SearchResultsActivity);
        waitFor(() -> texts(search).contains("Chicken Breast, Boneless, 1 lb"));
        // An item outside the pane's search is absent.
        assertFalse(texts(search).contains("Large Brown Eggs, 12 ct"));

        home.findViewById(R.id.gateway_menu_dash).performClick();
        assertEquals(RioListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void openOrdersShowOnTheResumeAfterHomeHadNone() throws Exception {
        server = startServerSignedIn();
        // FreshServer keeps its orders in a private map, reached by reflection. The map is emptied
        // before home first loads and refilled afterwards.
        final java.lang.reflect.Field field = FreshServer.class.getDeclaredField("orders");
        field.setAccessible(true);
        final java.util.Map<Object, Object> orders = (java.util.Map<Object, Object>) field.get(server);
        final java.util.Map<Object, Object> open = new java.util.LinkedHashMap<>(orders);
        orders.clear();
        // setup() runs create through resume and visible.
        final ActivityController<GatewayMenuActivity> controller = Robolectric.buildActivity(GatewayMenuActivity.class).setup();
        // With no orders, the upcoming deliveries section is hidden.
        waitFor(() -> controller.get().findViewById(R.id.upcomingDeliveriesParent).getVisibility() == View.GONE);

        orders.putAll(open);
        // Pause then resume makes home fetch orders again; the title showing proves the resume
        // reloads them rather than keeping the empty result.
        controller.pause().resume();
        waitFor(() -> controller.get().findViewById(R.id.next_delivery_title).isShown());
    }

    @Test
    public void aboutShowsServerText() {
        server = startServerSignedIn();
        final AboutActivity about = launch(AboutActivity.class);
        // The text comes from the server, so the test waits for it instead of reading it right
        // after launch.
        waitFor(() -> texts(about).contains("Fresh groceries delivered to your door."));
    }
}
