/*
 * Robolectric tests of the checkout, slot and quicklist screens against a FreshServer. Each case
 * changes server state through ShoppingTest.api after a screen has loaded, then checks which
 * screen the app asks for next or which refusal it shows. readyCart builds a fresh server with a
 * placeable cart and is called once per error code, so the cases in one test share no server
 * state. placeOrder and placeOrderRefused cover the two outcomes of the place-order button. The
 * quicklist test walks the terms by fling and by the back and next texts.
 */
package com.lanronex.amazonfresh;

import static com.lanronex.amazonfresh.AppTestSupport.app;
import static com.lanronex.amazonfresh.AppTestSupport.follow;
import static com.lanronex.amazonfresh.AppTestSupport.launch;
import static com.lanronex.amazonfresh.AppTestSupport.texts;
import static com.lanronex.amazonfresh.AppTestSupport.waitFor;
import static com.lanronex.amazonfresh.ShoppingTest.addToServerCart;
import static com.lanronex.amazonfresh.ShoppingTest.api;
import static com.lanronex.amazonfresh.ShoppingTest.fling;
import static com.lanronex.amazonfresh.ShoppingTest.loaded;
import static com.lanronex.amazonfresh.ShoppingTest.row;
import static com.lanronex.amazonfresh.ShoppingTest.shownDialog;
import static com.lanronex.amazonfresh.ShoppingTest.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanronex.amazonfresh.activities.CartActivity;
import com.lanronex.amazonfresh.activities.DisplayOrdersActivity;
import com.lanronex.amazonfresh.activities.GatewayMenuActivity;
import com.lanronex.amazonfresh.activities.HybridPageActivity;
import com.lanronex.amazonfresh.activities.LandingActivity;
import com.lanronex.amazonfresh.activities.QuicklistResultsActivity;
import com.lanronex.amazonfresh.activities.SelectSlotActivity;
import com.lanronex.freshclient.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import stubs.FreshServer;

/** The rules the shopping screens rest on: checkout error codes, slot reservation, the quicklist walk. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutRulesTest {

    private FreshServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /** A fresh server with a cart over the minimum and a reserved slot, shown ready to place. */
    private CartActivity readyCart() throws Exception {
        // Only one server runs at a time: the previous one is stopped before a clean signed-in one
        // starts.
        if (server != null) {
            server.stop();
        }
        // Each call pops one queued intent, so the empty loop drains what earlier cases started
        // and later assertions see only what this case starts.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // drop what earlier cases started
        }
        server = AppTestSupport.startServerSignedIn();
        // Three units bring the cart over the order minimum.
        addToServerCart("B0SALM0001", 3);
        // Reserves the first window the server offers, so the cart has a slot.
        api("POST", "/slot/reserve", "slotId", windows().get(0).getString("slotId"));
        final CartActivity cart = launch(CartActivity.class);
        loaded(cart, R.id.cartItems);
        // An enabled button confirms the client saw both the cart and the slot before any case
        // changes the server.
        assertTrue(cart.findViewById(R.id.placeOrderButton).isEnabled());
        return cart;
    }

    private static Intent placeOrder(CartActivity cart) {
        cart.findViewById(R.id.placeOrderButton).performClick();
        // Placing the order runs on a worker. peek leaves the intent queued so the next line can
        // take it.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Places the order, checks the refusal message and accepts it. */
    private static void placeOrderRefused(CartActivity cart, String message) {
        cart.findViewById(R.id.placeOrderButton).performClick();
        final AlertDialog refusal = shownDialog();
        assertEquals(message, shadowOf(refusal).getMessage().toString());
        // Accepting the refusal comes before the callers read the screen started after it.
        refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
    }

    @Test
    public void checkoutErrorCodesEachReachTheirScreen() throws Exception {
        CartActivity cart = readyCart();
        // An emptied cart sends the app home, without the orderComplete extra that a placed order
        // would carry, and the cart screen finishes.
        api("POST", "/cartItem/remove/B0SALM0001");
        Intent next = placeOrder(cart);
        assertOpens(GatewayMenuActivity.class, next);
        assertFalse(next.hasExtra("orderComplete"));
        assertTrue(cart.isFinishing());

        cart = readyCart();
        // Moving the cart to another address after load sends the app home as well.
        api("POST", "/cart/setAddress", "addressId", "A3");
        assertOpens(GatewayMenuActivity.class, placeOrder(cart));
        assertTrue(cart.isFinishing());

        cart = readyCart();
        // Membership level STANDARD makes placing the order open the primeFreshInfo hybrid page.
        api("POST", "/customer/joinMembership", "level", "STANDARD");
        next = placeOrder(cart);
        assertOpens(HybridPageActivity.class, next);
        assertEquals("primeFreshInfo", next.getStringExtra("pageName"));

        cart = readyCart();
        // Clearing the slot after load sends the user back to slot selection.
        api("POST", "/slot/clear");
        assertOpens(SelectSlotActivity.class, placeOrder(cart));
        assertTrue(cart.isFinishing());

        cart = readyCart();
        // A slot reserved for another address (A2) is treated like no slot.
        api("POST", "/slot/reserve", "slotId", windows().get(0).getString("slotId"), "externalAddressId", "A2");
        assertOpens(SelectSlotActivity.class, placeOrder(cart));
        assertTrue(cart.isFinishing());

        cart = readyCart();
        // This change makes the server refuse on the order minimum. The cart stays open, and
        // CartActivity is started again once the dialog is accepted.
        addToServerCart("B0SALM0001", 1);
        placeOrderRefused(cart, "Your order could not be placed. Orders must be at least $35.00");
        assertOpens(CartActivity.class, shadowOf(app()).getNextStartedActivity());
        assertFalse(cart.isFinishing());

        cart = readyCart();
        // Removing the account on the client side leads to the sign-in message and then
        // LandingActivity.
        AFApplication.getSharedPreferences(app()).edit().remove("account").commit();
        placeOrderRefused(cart, "Please sign in again to place your order.");
        assertOpens(LandingActivity.class, shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void aSlotNoLongerOfferedIsRefusedAndNothingIsReserved() throws Exception {
        server = AppTestSupport.startServerSignedIn();
        final SelectSlotActivity screen = launch(SelectSlotActivity.class);
        final ListView slots = loaded(screen, R.id.slotList);
        int unattended = 0;
        // Finds the first window whose isAttended flag is false; the loop relies on one existing.
        while (windows().get(unattended).getBoolean("isAttended")) {
            unattended++;
        }
        // Marking address A1 as an apartment after the list loaded makes the chosen unattended
        // window no longer offered, so the click is refused.
        api("POST", "/customer/updateAddress", "addressId", "A1", "buildingType", "apartment");
        slots.performItemClick(row(slots, unattended), unattended, unattended);
        assertEquals("That delivery window is no longer available.", shadowOf(shownDialog()).getMessage().toString());
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
        // Nothing was reserved: the server's selected slot has no slotId.
        assertFalse(api("GET", "/slot/selected").has("slotId"));
    }

    @Test
    public void editingAnOrderOfAnotherMarketplaceWarnsFirstAndCancelLeavesTheCart() throws Exception {
        server = AppTestSupport.startServerSignedIn();
        // Adds a new address and points the cart at it, so the cart's marketplace differs from the
        // one of the open order edited below.
        final String losAngeles = api("POST", "/customer/newAddress", "addressName", "Pat Doe", "address1", "1 Main St",
                "city", "Los Angeles", "state", "CA", "zipcode", "90001", "phone", "2135550100").getString("addressId");
        api("POST", "/cart/setAddress", "addressId", losAngeles);
        addToServerCart("B0MILK0002", 1);
        final DisplayOrdersActivity orders = launch(DisplayOrdersActivity.class);
        final ViewGroup rows = (ViewGroup) orders.findViewById(R.id.next_delivery_container);
        // Open orders load on a worker; one row is the seed's single order.
        waitFor(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).findViewById(R.id.next_delivery_button).performClick();
        final AlertDialog warning = shownDialog();
        assertEquals("Items or prices in your cart may change due to local availability.", shadowOf(warning).getMessage().toString());
        // Cancel leaves the cart alone: no screen is started, and the server cart's orderId is
        // still "cart", not the order's.
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idle();
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals("cart", api("GET", "/cart").getString("orderId"));
    }

    @Test
    public void quicklistPositionsWrapFromTheStartTermAndEndAtTheCart() {
        server = AppTestSupport.startServerSignedIn();
        final ArrayList<String> terms = new ArrayList<String>(Arrays.asList("milk", "peanut butter creamy", "bread", "coffee"));
        // Opens on "bread", the third of the four terms.
        Activity screen = launch(QuicklistResultsActivity.class, QuicklistResultsActivity.createIntent(app(), "bread", terms, 2, 2));
        // Each row is the title, left text and right text as shown. Starting at index 2, the walk
        // goes 3, then wraps to 0, then 1. The first screen shows "Start of list" because the walk
        // began there, and on index 1, just before the start, the right text becomes "Done". Long
        // terms are cut in the Next label.
        final String[][] expected = {
                {"bread (3 of 4)", "Start of list", "Next: coffee"},
                {"coffee (4 of 4)", "Back: bread", "Next: milk"},
                {"milk (1 of 4)", "Back: coffee", "Next: peanut butte"},
                {"peanut butter creamy (2 of 4)", "Back: milk", "Done: go to cart"}};
        for (String[] shown : expected) {
            assertTrue(screen instanceof QuicklistResultsActivity);
            assertTrue(texts(screen), texts(screen).startsWith(String.join("\n", shown) + "\n"));
            // On the third screen (milk) the left text is tapped first and must open coffee; the
            // right text is then tapped on the same milk screen, and its intent is followed at the
            // bottom of the loop.
            if (shown == expected[2]) {
                screen.findViewById(R.id.search_quicklist_text_left).performClick();
                assertTrue(texts(follow(screen)).startsWith("coffee (4 of 4)\n"));
                screen.findViewById(R.id.search_quicklist_text_right).performClick();
            } else {
                // A fling on the result list moves to the next term.
                fling(loaded(screen, android.R.id.list), 600, 100);
            }
            screen = follow(screen);
        }
        // Done on the last term ends the walk at the cart.
        assertTrue(screen instanceof CartActivity);
    }
}
