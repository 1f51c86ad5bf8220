/*
 * Checks, under Robolectric, how FreshAPICall models are filled from JSON and how AmazonFreshBase
 * turns the replies of the local FreshServer into exceptions. The load helper passes a JSON text
 * to a model's loadFromJSON and returns that model, so the loader tests build models straight from
 * literal JSON. Only the proxy test starts a server. It keeps it in the server field so that
 * tearDown can stop it even when an assertion fails first.
 */
package com.lanronex.freshclient;

import static com.lanronex.amazonfresh.AppTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanronex.amazonfresh.AFApplication;
import com.lanronex.amazonfresh.AppTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;

import stubs.FreshServer;

/**
 * The JSON loader's rules and the proxy's mapping of the server's answers to exceptions.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientTest {
    /**
     * Set only by the proxy test. It is left null after that test stops the server itself, so
     * tearDown never stops a server twice.
     */
    private FreshServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Fills the model in place and returns the same object under its own type, so callers can read
     * subclass fields without a cast. The texts below use org.json's lenient forms, with unquoted
     * keys and single-quoted strings.
     */
    private static <T extends FreshAPICall> T load(T model, String json) throws Exception {
        model.loadFromJSON(new JSONObject(json));
        return model;
    }

    @Test
    public void loaderFillsEachFieldKindFromItsKey() throws Exception {
        // One Order text covers strings, a whole number, a boolean, a nested object, a list of
        // objects and a time given as epoch milliseconds.
        final Order order = load(new Order(), "{orderId: 'O1', subtotal: 12, isTippingEnabled: true,"
                + " address: {addressId: 'A1', isDeliverable: true, availablePaymentInstruments: [{tail: '1111'}, {tail: '2222'}]},"
                + " selectedSlot: {slotId: 'S1', startTime: 1500000000000},"
                + " fees: [{label: 'Bag fee', amount: 0.5}]}");
        assertEquals("O1", order.orderId);
        // The JSON gives 12 with no fraction, and it must still land in a double field as 12.0.
        assertEquals(12.0, order.subtotal, 0);
        assertTrue(order.isTippingEnabled);
        assertEquals("A1", order.address.addressId);
        assertTrue(order.address.isDeliverable);
        assertEquals("2222", order.address.availablePaymentInstruments.get(1).tail);
        // The epoch-millisecond number must become a Date of exactly that instant.
        assertEquals(new Date(1500000000000L), order.selectedSlot.startTime);
        assertEquals("Bag fee", order.fees.get(0).label);
        assertEquals(0.5, order.fees.get(0).amount, 0);

        // Fields up the class chain: CartItem -> OrderItem (int) -> DisplayItem (long, Integer) -> Item.
        final CartItemList cart = load(new CartItemList(),
                "{list: [{asin: 'B1', price: 2.5, quantity: 3, searchQueryId: 9876543210, searchRank: 4}]}");
        final CartItem line = cart.list.get(0);
        assertEquals("B1", line.asin);
        assertEquals(2.5, line.price, 0);
        assertEquals(3, line.quantity);
        // 9876543210 is above the int maximum of 2147483647, so the inherited long field must be
        // read as a long and not narrowed.
        assertEquals(9876543210L, line.searchQueryId);
        assertEquals(Integer.valueOf(4), line.searchRank);

        // A JSON array of strings must load into a list field in the same order.
        final NutritionInfo info = load(new NutritionInfo(), "{name: 'Fat', values: ['1g', '2%']}");
        assertEquals(Arrays.asList("1g", "2%"), info.getValues());
    }

    @Test
    public void absentKeysKeepInitialValuesAndNullClears() throws Exception {
        // The JSON tries to set quantity to null and to give serialVersionUID, callUrl and
        // callMethod new values. The assertions require all of them to keep what the constructor
        // gave, so a null does not clear a primitive and those fields are not taken from the JSON.
        final AvailableForAdd check = load(new AvailableForAdd("B7", 4),
                "{available: true, quantity: null, serialVersionUID: 1, callUrl: '/elsewhere', callMethod: 'POST'}");
        assertTrue(check.isAvailable());
        assertEquals("B7", check.getAsin());
        assertEquals(4, check.getQuantity());
        assertEquals("/cartItem/availableForAdd/B7", check.getCallUrl());
        assertEquals("GET", check.getCallMethod());

        final Order order = load(new Order(), "{orderId: 'O1', selectedSlot: {slotId: 'S1'}}");
        // A second load on the same model must clear selectedSlot on an explicit null while
        // keeping orderId, which the second text leaves out.
        load(order, "{selectedSlot: null}");
        assertFalse(order.hasSelectedSlot());
        assertEquals("O1", order.orderId);
    }

    @Test
    public void jsonThatDoesNotFitFailsWithAPICallException() throws Exception {
        // Each text puts the wrong JSON kind in a field: a string for a number, a string for an
        // object, or an object for a list. Only APICallException is caught, so any other exception
        // type fails the test.
        for (String json : new String[] {"{subtotal: 'lots'}", "{address: 'nowhere'}", "{fees: {label: 'x'}}"}) {
            try {
                load(new Order(), json);
                fail("loaded " + json);
            } catch (APICallException expected) {
                // the model's own error
            }
        }
    }

    @Test
    public void proxyMapsServerAnswersToExceptions() throws Exception {
        server = AppTestSupport.startServer();
        final AmazonFreshBase base = new AmazonFreshBase(app());
        try {
            // No account is stored yet, so the server answers 401 and the proxy must raise the
            // login-specific exception carrying that code.
            base.getCart();
            fail("signed out");
        } catch (FreshAPILoginException expected) {
            assertEquals(401, expected.getErrorCode());
        }

        // Storing an account in the app's shared preferences is what the next call needs to get
        // past the sign-in check.
        AFApplication.getSharedPreferences(app()).edit().putString("account", "test-customer").commit();
        try {
            base.getOrder("missing");
            fail("no such order");
        } catch (FreshAPIException expected) {
            assertFalse(expected instanceof FreshAPILoginException);
            assertEquals(8, expected.getErrorCode());
            assertEquals("No such order missing", expected.getReason());
        }

        // With the port closed the call cannot connect, and that must also surface as
        // APICallException.
        server.stop();
        try {
            base.getCart();
            fail("no server");
        } catch (APICallException expected) {
            // the closed port
        } finally {
            server = null;
        }
    }
}
