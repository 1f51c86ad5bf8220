/*
 * Drives the address book, new address, building type, delivery instructions, confirmation,
 * payment card and deprecation screens under Robolectric against a FreshServer stub. Each test
 * checks both what the screens show or start and what the server stored. Server state is read back
 * through ShoppingTest.api and the addresses helper. Screens are driven by their visible text
 * through click and by dialog buttons through press. A screen started by another is fetched with
 * next or follow, and results between screens are handed over by hand.
 */
package com.lanronex.amazonfresh;

import static com.lanronex.amazonfresh.AppTestSupport.app;
import static com.lanronex.amazonfresh.AppTestSupport.follow;
import static com.lanronex.amazonfresh.AppTestSupport.launch;
import static com.lanronex.amazonfresh.AppTestSupport.texts;
import static com.lanronex.amazonfresh.AppTestSupport.waitFor;
import static com.lanronex.amazonfresh.ShoppingTest.api;
import static com.lanronex.amazonfresh.ShoppingTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanronex.amazonfresh.activities.AddressBookActivity;
import com.lanronex.amazonfresh.activities.AddressConfirmationActivity;
import com.lanronex.amazonfresh.activities.BuildingTypeActivity;
import com.lanronex.amazonfresh.activities.CreditCardActivity;
import com.lanronex.amazonfresh.activities.DeliveryInstructionsActivity;
import com.lanronex.amazonfresh.activities.DeprecationActivity;
import com.lanronex.amazonfresh.activities.HybridPageActivity;
import com.lanronex.amazonfresh.activities.NewAddressActivity;
import com.lanronex.amazonfresh.activities.QuicklistActivity;
import com.lanronex.freshclient.Address;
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

import java.util.Arrays;

import stubs.FreshServer;

/** Address book, new address, payment card and deprecation screens; then their rules. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    private FreshServer server;

    @Before
    public void setUp() {
        // Each test gets a newly started signed-in server, which tearDown stops.
        server = AppTestSupport.startServerSignedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void addressBookListsChoosesAsDefaultAndStartsNew() throws Exception {
        // Changes A2's building type on the server before the screen loads, so the row for A2 is
        // built from the changed address.
        api("POST", "/customer/updateAddress", "addressId", "A2", "buildingType", "business");
        final AddressBookActivity book = launch(AddressBookActivity.class);
        final ListView list = book.findViewById(android.R.id.list);
        // The list is filled asynchronously, so the test waits for an adapter before counting
        // rows.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(4, list.getCount());
        // The first row is the selected default address, shown under its heading.
        assertTrue(texts(list).startsWith("Selected address\nPat Doe\n100 Pine St\nApt 4\nSeattle, WA 98101"));
        final View work = row(list, 1);
        assertTrue(texts(work).startsWith("Pat Doe (work)\n2 Union Sq\nSeattle, WA 98109\nDeliver here"));
        assertTrue(texts(work).contains(book.getString(R.string.qualifies_for_unattended)));
        final View cabin = row(list, 2);
        assertEquals("Pat Doe (cabin)\n9 Lake Rd\nBend, OR 97701\nWe do not deliver to this address yet.\n", texts(cabin));
        // Asking to be notified about an undeliverable address is confirmed by a toast and stored
        // on A3 as notifyWhenInArea.
        cabin.findViewById(R.id.btnNotifyMe).performClick();
        waitFor(() -> book.getString(R.string.notify_me_saved).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(address("A3").getBoolean("notifyWhenInArea"));

        click(book, book.getString(R.string.address_book_new_address));
        // getNextStartedActivity also removes the intent it returns, so later checks see only
        // screens started after this point.
        assertEquals(NewAddressActivity.class.getName(), shadowOf(book).getNextStartedActivity().getComponent().getClassName());

        ((CheckBox) book.findViewById(R.id.make_address_default)).setChecked(true);
        // With the default box ticked, choosing A2 and answering the dialog with its negative
        // button makes A2 the server default and moves it first in the book. The screen then
        // finishes with RESULT_OK and returns A2 as externalAddressId.
        work.findViewById(R.id.choose_address).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        waitFor(book::isFinishing);
        assertEquals("A2", server.defaultAddressId());
        assertEquals("A2", addresses().getJSONObject(0).getString("addressId"));
        assertEquals(Activity.RESULT_OK, shadowOf(book).getResultCode());
        assertEquals("A2", shadowOf(book).getResultIntent().getStringExtra("externalAddressId"));
        assertEquals(book.getString(R.string.updated_default_address), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newAddressSavedWithInstructionsConfirmedAndOffersCard() throws Exception {
        // Walks a new Seattle address through the Other building type and delivery instructions,
        // then checks what the server saved.
        final NewAddressActivity form = launch(NewAddressActivity.class);
        fill(form, "Sam Roe", "98102", "2065550142");
        ((CheckBox) form.findViewById(R.id.new_address_make_default)).setChecked(true);
        click(form, "Continue");
        final Activity type = next(form);
        click(type, "Other: give delivery instructions");
        // Choosing Other leads to the instructions screen instead of going straight to
        // confirmation.
        final Activity notes = follow(type);
        assertTrue(notes instanceof DeliveryInstructionsActivity);
        ((TextView) notes.findViewById(R.id.deliveryInstructionsDeliveryNotes)).setText(" Ring twice ");
        click(notes, "Continue");
        final Activity confirm = next(notes);

        // The notes were typed with spaces around them and are stored trimmed. The new address
        // gets the id N1 and, because of the ticked box, becomes the default.
        final JSONObject saved = address("N1");
        assertEquals("apartmentSpecial", saved.getString("buildingType"));
        assertEquals("Ring twice", saved.getString("deliveryNotes"));
        assertEquals("N1", server.defaultAddressId());
        assertTrue(confirm instanceof AddressConfirmationActivity);
        assertTrue(texts(confirm).contains("Delivery instructions:\nRing twice\n12 Elm St\nSeattle, WA 98102"));

        click(confirm, "Continue");
        // Continuing from confirmation asks about payment. The positive answer opens the card
        // screen for N1, whose address spinner has 4 entries.
        assertEquals("Would you like to set up a payment method now?", message());
        press(DialogInterface.BUTTON_POSITIVE);
        final Activity card = next(confirm);
        assertTrue(card instanceof CreditCardActivity);
        assertEquals("N1", ((Address) card.getIntent().getSerializableExtra("address")).getAddressId());
        assertEquals(4, ((Spinner) card.findViewById(R.id.creditCardAddress)).getCount());
    }

    @Test
    public void cardAddedForNewBillingAddressAndConfirmed() throws Exception {
        final AddressBookActivity book = launch(AddressBookActivity.class);
        final ListView list = book.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null);
        // The payment methods button of the first row, A1, opens the card form.
        list.getChildAt(0).findViewById(R.id.paymentMethods).performClick();
        final Activity card = follow(book);
        ((TextView) card.findViewById(R.id.creditCardNumber)).setText("5555555555554444");
        ((TextView) card.findViewById(R.id.creditCardName)).setText("Pat Doe");
        ((TextView) card.findViewById(R.id.creditCardExpMonth)).setText("12");
        ((TextView) card.findViewById(R.id.creditCardExpYear)).setText("2030");

        // Choosing a new billing address opens a second address form; it is filled with a 972 zip
        // so that fill picks Portland and OR.
        click(card, "Use a new billing address");
        final Activity billing = follow(card);
        assertTrue(texts(billing).contains("Enter a new billing address"));
        fill(billing, "Pat Doe", "97201", "5035550100");
        click(billing, "Continue");
        waitFor(billing::isFinishing);
        // The billing screen's result is handed to the card screen by hand through receiveResult,
        // in the form its onActivityResult would receive it.
        shadowOf(card).receiveResult(billing.getIntent(), shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
        // The card number typed earlier survives the round trip, and the new billing address is
        // preselected.
        assertEquals("5555555555554444", ((TextView) card.findViewById(R.id.creditCardNumber)).getText().toString());
        assertEquals("12 Elm St\nPortland, OR 97201",
                ((Spinner) card.findViewById(R.id.creditCardAddress)).getSelectedItem().toString());

        click(card, "Add card");
        final Activity confirm = next(card);
        // The new card is the last instrument on A1, and its billing address is N1, the address
        // just created.
        final JSONArray cards = address("A1").getJSONArray("availablePaymentInstruments");
        final JSONObject added = cards.getJSONObject(cards.length() - 1);
        assertEquals("MasterCard 4444 N1", added.getString("brand") + " " + added.getString("tail") + " "
                + added.getString("billingAddressId"));
        // The confirmation masks every digit of the card number except the last four.
        assertTrue(texts(confirm).contains("Confirm Payment Method\nPat Doe\nMasterCard - ************4444\n12/2030\n"
                + "Billing address:\n12 Elm St\nPortland, OR 97201"));
        click(confirm, "Continue");
        // Continuing from the card confirmation returns to the address book.
        assertTrue(next(confirm) instanceof AddressBookActivity);
    }

    @Test
    public void deprecationLoadsPageWithAppParametersActsAndClosesOtherScreens() throws Exception {
        // Another screen and the address book are both open when the deprecation screen starts.
        final Activity other = launch(QuicklistActivity.class);
        final Activity book = launch(AddressBookActivity.class);
        final String page = server.baseUrl() + "page/deprecation";
        final Activity dep = launch(DeprecationActivity.class,
                new Intent(app(), DeprecationActivity.class).putExtra(DeprecationActivity.MESSAGE_URL_KEY, page));
        // Starting the deprecation screen finishes the other screen but leaves the address book
        // running.
        assertTrue(other.isFinishing());
        assertFalse(book.isFinishing());

        final WebView web = dep.findViewById(R.id.webView);
        final Uri loaded = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // The page is loaded with the app's parameters added as a query: the application id, plus
        // the device and app configuration as JSON.
        assertEquals(page, loaded.buildUpon().clearQuery().toString());
        assertEquals(dep.getString(R.string.applicationId), loaded.getQueryParameter("applicationId"));
        assertTrue(new JSONObject(loaded.getQueryParameter("deviceConfig")).has("operatingSystem"));
        assertEquals(app().getPackageName(), new JSONObject(loaded.getQueryParameter("appConfig")).getString("appName"));

        // A link with an app-action is handled by the app, and shouldOverrideUrlLoading returns
        // true so the WebView does not load it itself.
        final WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, page + "?app-action=showAddressBook"));
        final Intent shown = shadowOf(dep).getNextStartedActivity();
        assertEquals(AddressBookActivity.class.getName(), shown.getComponent().getClassName());
        // The address book opened from here carries the deprecation extra set to true.
        assertTrue(shown.getBooleanExtra("deprecation", false));
        assertTrue(client.shouldOverrideUrlLoading(web, page + "?app-action=goToFreshWebsite&url=https%3A%2F%2Fgrocer.example%2F"));
        final Intent site = shadowOf(dep).getNextStartedActivity();
        // The url parameter is decoded before it is opened with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW + " https://grocer.example/", site.getAction() + " " + site.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, page + "?app-action=goToMShop&url=com.example.noshop"));
        // A shop package that the test never installs produces the mShop_App_Alert dialog.
        assertEquals(dep.getString(R.string.mShop_App_Alert), message());
        // Without a url, goToFreshWebsite is not handled and is left to the WebView.
        assertFalse(client.shouldOverrideUrlLoading(web, page + "?app-action=goToFreshWebsite"));
    }

    @Test
    public void newAddressRefusesEmptyNameBadZipAndBadPhone() throws Exception {
        final NewAddressActivity form = launch(NewAddressActivity.class);
        // Empty name, empty zip and an eleven-digit phone are each refused at once with their own
        // string resource; fill rewrites the whole form each time with one field changed.
        fill(form, "", "98102", "2065550142");
        click(form, "Continue");
        assertEquals(form.getString(R.string.bad_fullName), message());
        fill(form, "Sam Roe", "", "2065550142");
        click(form, "Continue");
        assertEquals(form.getString(R.string.bad_zip), message());
        fill(form, "Sam Roe", "98102", "20655501420");
        click(form, "Continue");
        assertEquals(form.getString(R.string.bad_phone), message());
        // The three-digit phone's message is a literal text that arrives later, so the test waits
        // for it instead of asserting at once.
        fill(form, "Sam Roe", "98102", "555");
        click(form, "Continue");
        waitFor(() -> "Please enter a valid phone number.".equals(message()));
        // The book still holds the starting three addresses, and no screen was started.
        assertEquals(3, addresses().length());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void undeliverableAddressOffersAddressBook() throws Exception {
        final NewAddressActivity form = launch(NewAddressActivity.class);
        // Zip 97702 draws the not-in-delivery-area answer; it arrives later, so the test waits for
        // the message.
        fill(form, "Sam Roe", "97702", "5415550142");
        click(form, "Continue");
        waitFor(() -> "Your address is not in our delivery area.".equals(message()));
        // peekNextStartedActivity checks without removing the intent, showing that nothing was
        // started before the dialog is answered.
        assertNull(shadowOf(form).peekNextStartedActivity());
        // The negative button of this dialog opens the address book.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(AddressBookActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buildingTypeBranchesOfConfirmation() throws Exception {
        final AddressBookActivity book = launch(AddressBookActivity.class);
        final ListView list = book.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null);
        // Choosing A2 opens the building type screen; its intent is kept so that screen can be
        // relaunched for the other branches.
        row(list, 1).findViewById(R.id.choose_address).performClick();
        final Intent chooseA2 = shadowOf(book).peekNextStartedActivity();

        final Activity type = follow(book);
        click(type, "Apartment: someone will be home (attended)");
        // Attended apartment: A2 becomes first in the book, and the confirmation shows only the
        // attended note and the address.
        final Activity apartment = next(type);
        assertEquals("A2", addresses().getJSONObject(0).getString("addressId"));
        assertShown(apartment, R.id.addressConfirmationAttended, R.id.addressConfirmationAddress);
        assertHidden(apartment, R.id.addressConfirmationUnattended, R.id.addressConfirmationDeliveryInstructions,
                R.id.addressConfirmationDeliveryNotes);

        // Relaunching with the same intent tests the house branch, which stores house and shows
        // both the attended and the unattended notes.
        final Activity house = launch(BuildingTypeActivity.class, chooseA2);
        click(house, "House: leave at the door (unattended)");
        final Activity unattended = next(house);
        assertEquals("house", address("A2").getString("buildingType"));
        assertShown(unattended, R.id.addressConfirmationAttended, R.id.addressConfirmationUnattended);
        assertHidden(unattended, R.id.addressConfirmationDeliveryInstructions, R.id.addressConfirmationDeliveryNotes);

        // FreshClientProxy fixes its membership when it is built, so after MINI is saved the
        // stored proxy is cleared with setProxy(null).
        AFApplication.getSharedPreferences(app()).edit().putString("membership", "MINI").commit();
        AFApplication.setProxy(null);
        // For a MINI member, the unattended house choice opens the primeFreshInfo page instead of
        // confirmation, and the default stays A1 even though updateDefaultAddress was asked for.
        final Activity notMember = launch(BuildingTypeActivity.class, new Intent(chooseA2).putExtra("updateDefaultAddress", true));
        click(notMember, "House: leave at the door (unattended)");
        final Activity membership = next(notMember);
        assertTrue(membership instanceof HybridPageActivity);
        assertEquals("primeFreshInfo", membership.getIntent().getStringExtra("pageName"));
        assertEquals("A1", server.defaultAddressId());
    }

    // ---- helpers ----

    private static Activity next(Activity from) {
        // Waits until the screen has started another one, then returns the activity that follow
        // gives for it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return follow(from);
    }

    private static void fill(Activity form, String name, String zip, String phone) {
        // Zips starting with 972 are filled as Portland and OR, all others as Seattle and WA; the
        // street line is always the same. The state is chosen by its position in the us_states
        // array.
        final boolean portland = zip.startsWith("972");
        ((TextView) form.findViewById(R.id.newAddressFullName)).setText(name);
        ((TextView) form.findViewById(R.id.newAddressAddress1)).setText("12 Elm St");
        ((TextView) form.findViewById(R.id.newAddressCity)).setText(portland ? "Portland" : "Seattle");
        ((Spinner) form.findViewById(R.id.newAddressStateSpinner)).setSelection(
                Arrays.asList(form.getResources().getStringArray(R.array.us_states)).indexOf(portland ? "OR" : "WA"));
        ((TextView) form.findViewById(R.id.newAddressZip)).setText(zip);
        ((TextView) form.findViewById(R.id.newAddressPhone)).setText(phone);
    }

    private static void click(Activity activity, String text) {
        final View view = find(activity.getWindow().getDecorView(), text);
        // performClick is false when the view has no click listener, so a label that matches but
        // does nothing also fails the test.
        assertTrue("no view " + text, view != null && view.performClick());
    }

    private static View find(View view, String text) {
        // Searches depth first and returns the first match. Only the matching view's own
        // visibility is checked, and the text must match exactly.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void assertShown(Activity activity, int... ids) {
        for (int id : ids) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    private static void assertHidden(Activity activity, int... ids) {
        for (int id : ids) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
    }

    private static String message() {
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert dialog has been shown yet.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static void press(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Calls AppTestSupport.idle after the click, before the caller's next check.
        AppTestSupport.idle();
    }

    private JSONArray addresses() throws Exception {
        // Reads the address book from the server, not from the screen, so the checks see what was
        // stored.
        return api("GET", "/customer/addressBook").getJSONArray("addresses");
    }

    private JSONObject address(String id) throws Exception {
        final JSONArray all = addresses();
        for (int i = 0; i < all.length(); i++) {
            if (id.equals(all.getJSONObject(i).getString("addressId"))) {
                return all.getJSONObject(i);
            }
        }
        // An unknown id fails the test with that id named in the message.
        throw new AssertionError("no address " + id);
    }
}
