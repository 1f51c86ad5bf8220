/*
 * Exercises the shopping screens end to end against a signed-in server, one server per test. Each
 * test sets up server state through api(), which goes through the app's own client proxy, then
 * launches a screen, drives it with clicks, item clicks and flings, and checks both the shown text
 * and the server state read back through api(). loaded and shownDialog wait for asynchronous loads
 * to finish, and row builds a row view straight from the list's adapter so its buttons can be
 * clicked. Each test's server is started in setUp and stopped in tearDown.
 */
package com.lanronex.amazonfresh;

import static com.lanronex.amazonfresh.AppTestSupport.app;
import static com.lanronex.amazonfresh.AppTestSupport.follow;
import static com.lanronex.amazonfresh.AppTestSupport.launch;
import static com.lanronex.amazonfresh.AppTestSupport.texts;
import static com.lanronex.amazonfresh.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanronex.amazonfresh.activities.CartActivity;
import com.lanronex.amazonfresh.activities.DisplayOrdersActivity;
import com.lanronex.amazonfresh.activities.GatewayMenuActivity;
import com.lanronex.amazonfresh.activities.HybridPageActivity;
import com.lanronex.amazonfresh.activities.QuicklistActivity;
import com.lanronex.amazonfresh.activities.QuicklistResultsActivity;
import com.lanronex.amazonfresh.activities.SearchResultsActivity;
import com.lanronex.amazonfresh.activities.SelectSlotActivity;
import com.lanronex.amazonfresh.activities.ViewOrderActivity;
import com.lanronex.amazonfresh.util.PrimeUtils;
import com.lanronex.amazonfresh.util.StringUtils;
import com.lanronex.freshclient.DisplayItem;
import com.lanronex.freshclient.PrimeStatus;
import com.lanronex.freshclient.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.FreshServer;

/** Open orders, cart and checkout, delivery slot, search, quicklist, membership pages. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingTest {

    private FreshServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServerSignedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A call to the server stand-in through the app's client, for set-up and for reading its state. */
    static JSONObject api(String method, String path, String... args) {
        // Arguments are read as key/value pairs: ("asin", "X", "quantity", "3") gives {asin=X,
        // quantity=3}. An odd count makes args[i + 1] throw, and a repeated key keeps its last
        // value.
        final Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < args.length; i += 2) {
            map.put(args[i], args[i + 1]);
        }
        return AFApplication.getProxy().request(path, method, map, false);
    }

    static void addToServerCart(String asin, int quantity) {
        // The quantity is sent as its decimal string; every cart adjustment made by these tests
        // passes "0" as the queryId.
        api("POST", "/cartItem/adjustQuantity", "asin", asin, "quantity", String.valueOf(quantity), "queryId", "0");
    }

    /** The delivery windows the server offers the cart's address, in order. */
    static List<JSONObject> windows() throws Exception {
        final List<JSONObject> out = new ArrayList<JSONObject>();
        // Days and their windows are flattened in the server's order, so two days of three windows
        // give six entries, with index 0 the first window of the first day.
        final JSONArray days = api("GET", "/slot/available").getJSONArray("slotDays");
        for (int d = 0; d < days.length(); d++) {
            final JSONArray ws = days.getJSONObject(d).getJSONArray("deliveryTimeWindows");
            for (int i = 0; i < ws.length(); i++) {
                out.add(ws.getJSONObject(i));
            }
        }
        return out;
    }

    static List<String> cartAsins() throws Exception {
        final List<String> out = new ArrayList<String>();
        final JSONArray lines = api("GET", "/cart/items").getJSONArray("list");
        for (int i = 0; i < lines.length(); i++) {
            // Each line becomes asin + "x" + quantity, e.g. "B0MILK0001x2", so a whole cart can be
            // compared through its toString() as "[B0MILK0001x2]".
            out.add(lines.getJSONObject(i).getString("asin") + "x" + lines.getJSONObject(i).getInt("quantity"));
        }
        return out;
    }

    static View row(ListView list, int position) {
        // With no view to reuse, the adapter builds a new row, not the one on screen; a click on
        // it runs that row's own listeners.
        return list.getAdapter().getView(position, null, list);
    }

    static ListView loaded(Activity screen, int listId) {
        final ListView list = (ListView) screen.findViewById(listId);
        // Waits until the adapter is set and has at least one row, so a list that stays empty
        // never satisfies the wait.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** The latest shown dialog that is not a loading bar. */
    static AlertDialog shownDialog() {
        // A one-element array, because the lambda can't assign a local variable but can fill an
        // array slot.
        final Dialog[] found = new Dialog[1];
        waitFor(() -> {
            found[0] = ShadowAlertDialog.getLatestDialog();
            // ProgressDialog is a subclass of AlertDialog, so without this check a loading bar
            // shown on top would be taken for the dialog.
            return found[0] != null && found[0].isShowing() && !(found[0] instanceof ProgressDialog);
        });
        return (AlertDialog) found[0];
    }

    /** A horizontal fling across the view, as a finger would make it. */
    static void fling(View view, float fromX, float toX) {
        // Three events at t, t + 10 and t + 20 along y = 50; fling(view, 600, 100) goes down at x
        // 600, moves through x 350 and lifts at x 100, so it covers 500 px to the left in 20 ms.
        final long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 50, 0));
    }

    @Test
    public void openOrdersViewOneAndEditOneIntoTheCartAfterTheConflictWarning() throws Exception {
        // A strawberry line already in the cart is what the edit warning must name; after the
        // edit, that line is gone from the cart.
        addToServerCart("B0STRW0001", 1);
        final DisplayOrdersActivity orders = launch(DisplayOrdersActivity.class);
        final ViewGroup rows = (ViewGroup) orders.findViewById(R.id.next_delivery_container);
        waitFor(() -> rows.getChildCount() == 1);
        assertTrue(texts(orders).contains("Open orders (1)"));

        rows.getChildAt(0).findViewById(R.id.next_delivery_subtitle).performClick();
        final Activity view = follow(orders);
        assertTrue(view instanceof ViewOrderActivity);
        waitFor(() -> ((TextView) view.findViewById(R.id.orderTotal)).length() > 0);
        final String shown = texts(view);
        assertTrue(shown, shown.contains("$60.93") && shown.contains("Delivery fee: ") && shown.contains("$2.00")
                && shown.contains("$78.71") && shown.contains("100 Pine St"));

        rows.getChildAt(0).findViewById(R.id.next_delivery_button).performClick();
        final AlertDialog warning = shownDialog();
        assertTrue(shadowOf(warning).getMessage().toString().contains("Strawberries, Organic, 1 lb"));
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The cart is started only after the server answers the edit, so the test waits for the
        // intent before following it.
        waitFor(() -> shadowOf(orders).peekNextStartedActivity() != null);
        final Activity cart = follow(orders);
        assertTrue(cart instanceof CartActivity);
        final ListView lines = loaded(cart, R.id.cartItems);
        assertEquals(5, lines.getAdapter().getCount());
        assertEquals("2 × Organic Whole Milk, 1 gal", lines.getAdapter().getItem(0));
        // The cart now carries the id of the order being edited.
        assertEquals("111-0000001", api("GET", "/cart").getString("orderId"));
        assertFalse(cartAsins().toString(), cartAsins().contains("B0STRW0001x1"));
    }

    @Test
    public void cartShowsSlotAddressAndTotalsAndPlacingTheOrderGoesHome() throws Exception {
        addToServerCart("B0SALM0001", 3);
        final JSONObject window = windows().get(0);
        // Reserving the first offered window before launch lets the cart show that window's date.
        api("POST", "/slot/reserve", "slotId", window.getString("slotId"));

        final CartActivity cart = launch(CartActivity.class);
        final ListView lines = loaded(cart, R.id.cartItems);
        assertEquals("3 × Atlantic Salmon Fillet, 1 lb", lines.getAdapter().getItem(0));
        final String shown = texts(cart);
        // "EEEE, MMMM d" turns startTime into a date such as "Tuesday, March 4", which must appear
        // among the cart's texts.
        assertTrue(shown, shown.contains("$35.97") && shown.contains("100 Pine St")
                && shown.contains(DateFormat.format("EEEE, MMMM d", window.getLong("startTime"))));
        // The shown total must equal the preview's total after the same StringUtils.price
        // formatting.
        assertEquals(StringUtils.price(api("GET", "/cart/orderPreview").getDouble("total")),
                ((TextView) cart.findViewById(R.id.orderTotal)).getText().toString());
        assertTrue(cart.findViewById(R.id.placeOrderButton).isEnabled());

        cart.findViewById(R.id.placeOrderButton).performClick();
        waitFor(cart::isFinishing);
        final Intent home = shadowOf(cart).getNextStartedActivity();
        assertEquals(GatewayMenuActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("orderComplete", false));
        // Two editable orders: the open order the orders test lists, plus the one just placed; the
        // cart is then empty.
        assertEquals(2, api("GET", "/order/editable").getJSONArray("list").length());
        assertTrue(cartAsins().isEmpty());
    }

    @Test
    public void selectSlotListsTheAddressSlotsAndReservesTheChosenOne() throws Exception {
        final List<JSONObject> offered = windows();
        final SelectSlotActivity screen = launch(SelectSlotActivity.class);
        final ListView slots = loaded(screen, R.id.slotList);
        assertEquals(offered.size(), slots.getAdapter().getCount());
        // The last window is chosen, so a screen that reserved its first row by default would fail
        // the check below.
        final JSONObject chosen = offered.get(offered.size() - 1);
        assertTrue(slots.getAdapter().getItem(offered.size() - 1).toString()
                .startsWith(DateFormat.format("EEEE, MMMM d", chosen.getLong("startTime")).toString()));

        // The position and the id passed are both the last index.
        slots.performItemClick(row(slots, offered.size() - 1), offered.size() - 1, offered.size() - 1);
        waitFor(screen::isFinishing);
        assertEquals(chosen.getString("slotId"), api("GET", "/slot/selected").getString("slotId"));
        assertEquals(CartActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchPagesBySwipeAddsToTheCartAndPicksAVariation() throws Exception {
        // The query "oz" gives ten results on the first page and three on the second.
        final SearchResultsActivity first = launch(SearchResultsActivity.class, SearchResultsActivity.createIntent(app(), "oz"));
        final ListView page1 = loaded(first, android.R.id.list);
        assertEquals(10, page1.getAdapter().getCount());
        // A leftward fling on the first page opens the next page as a new activity.
        fling(page1, 600, 100);
        final Activity second = follow(first);
        final ListView page2 = loaded(second, android.R.id.list);
        assertEquals(3, page2.getAdapter().getCount());
        final DisplayItem item = (DisplayItem) page2.getAdapter().getItem(0);

        row(page2, 0).findViewById(R.id.display_item_add_to_cart).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(item.getTitle() + " was added to your cart.", ShadowToast.getTextOfLatestToast());
        assertEquals("[" + item.getAsin() + "x1]", cartAsins().toString());
        // a second add puts one more in the cart
        row(page2, 0).findViewById(R.id.display_item_add_to_cart).performClick();
        // The second toast shows the second add has finished, so the cart must now read x2.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("[" + item.getAsin() + "x2]", cartAsins().toString());

        final SearchResultsActivity produce = launch(SearchResultsActivity.class,
                SearchResultsActivity.createMerchSearchIntent(app(), server.baseUrl() + "merch/produce", "Fresh produce"));
        final ListView results = loaded(produce, android.R.id.list);
        assertTrue(texts(produce).startsWith("Fresh produce\n"));
        assertEquals(7, results.getAdapter().getCount());
        row(results, 0).findViewById(R.id.display_item_add_to_cart).performClick();
        final PopupWindow picker = shadowOf(app()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        // Three variations, of which the third is disabled; choosing the second must add
        // B0BANA0002.
        final ViewGroup choices = (ViewGroup) picker.getContentView().findViewById(R.id.variationList);
        assertEquals(3, choices.getChildCount());
        assertFalse(choices.getChildAt(2).isEnabled());
        choices.getChildAt(1).performClick();
        picker.getContentView().findViewById(R.id.addVariationToCart).performClick();
        waitFor(() -> !picker.isShowing());
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Organic Bananas, 3 lb bag"));
        assertTrue(cartAsins().contains("B0BANA0002x1"));
    }

    @Test
    public void quicklistTermsRemoveOneAndStepThroughEachToTheCart() {
        final QuicklistActivity quicklist = launch(QuicklistActivity.class);
        final ListView terms = loaded(quicklist, R.id.quicklistList);
        assertEquals(5, terms.getAdapter().getCount());
        row(terms, 1).findViewById(R.id.quicklist_remove).performClick();
        // Removing row 1 takes the count from 5 to 4, and "bread" moves up from index 2 to index
        // 1.
        assertEquals(4, terms.getAdapter().getCount());
        assertEquals("bread", terms.getAdapter().getItem(1));

        quicklist.findViewById(R.id.quicklistStart).performClick();
        Activity screen = follow(quicklist);
        final String[] walk = {"milk", "bread", "bananas", "coffee"};
        // The walk follows the list's order with the header counting "i + 1 of 4", e.g. "bananas
        // (3 of 4)"; the top result's title must hold the term's first four letters, such as
        // "bana", so every term must be at least four letters long.
        for (int i = 0; i < walk.length; i++) {
            assertTrue(screen instanceof QuicklistResultsActivity);
            final ListView results = loaded(screen, android.R.id.list);
            assertTrue(texts(screen).contains(walk[i] + " (" + (i + 1) + " of 4)"));
            assertTrue(((DisplayItem) results.getAdapter().getItem(0)).getTitle().toLowerCase().contains(walk[i].substring(0, 4)));
            // The right-hand control moves on to the next term; after the last term it opens the
            // cart.
            screen.findViewById(R.id.search_quicklist_text_right).performClick();
            screen = follow(screen);
        }
        assertTrue(screen instanceof CartActivity);
    }

    @Test
    public void membershipBroadcastOpensTheServerPageWithTheAppBridge() throws Exception {
        // The STANDARD membership and a cart line are set first, so the status read below and the
        // host screen reflect them.
        api("POST", "/customer/joinMembership", "level", "STANDARD");
        addToServerCart("B0MILK0001", 1);
        final CartActivity host = launch(CartActivity.class);
        loaded(host, R.id.cartItems);
        final PrimeStatus status = new PrimeStatus();
        status.loadFromJSON(api("GET", "/customer/membershipStatus"));
        // The check must open the membership page from the host screen; idle() lets that start be
        // recorded before follow.
        PrimeUtils.checkPrimeStatus(status, host, false);
        AppTestSupport.idle();
        final Activity page = follow(host);
        assertTrue(page instanceof HybridPageActivity);

        // The page's WebView is the first child of the activity's content view.
        final WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        final ShadowWebView shadow = shadowOf(web);
        waitFor(() -> shadow.getLastLoadDataWithBaseURL() != null);
        // The page is loaded with the server's base URL, so its relative links resolve against the
        // server.
        assertEquals(server.baseUrl(), shadow.getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains("<h1>Fresh membership</h1>"));
        // an alert of the page's script is answered, so the script goes on
        final boolean[] answered = {false};
        // Returning true means the chrome client handled the alert; the JsResult listener firing
        // shows the client answered it, so the page's script is not left waiting.
        assertTrue(shadow.getWebChromeClient().onJsAlert(web, server.baseUrl(), "Saved", new JsResult(result -> answered[0] = true)));
        assertTrue(answered[0]);

        final Object bridge = shadow.getJavascriptInterface("app");
        assertNotNull(bridge);
        // The bridge's class is reached only through reflection, so setAccessible lets its methods
        // be invoked here.
        final java.lang.reflect.Method call = bridge.getClass().getMethod("call", String.class, String.class, String.class);
        call.setAccessible(true);
        // call(method, path, JSON body) goes to the server; asking for level FRESH must make
        // isFreshMember true.
        call.invoke(bridge, "POST", "/customer/joinMembership", "{\"level\":\"FRESH\"}");
        assertTrue(api("GET", "/customer/membershipStatus").getBoolean("isFreshMember"));
        final java.lang.reflect.Method forward = bridge.getClass().getMethod("forward");
        forward.setAccessible(true);
        // forward() must finish the page with RESULT_FIRST_USER as its result code.
        forward.invoke(bridge);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(page).getResultCode());
    }
}
