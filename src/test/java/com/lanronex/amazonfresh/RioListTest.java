/*
 * Runs the Dash list screen and its match screens against a stub server that is started signed in
 * before each test and stopped after, so every test begins from the same six seed items. Helpers
 * find a row by its item-id tag after idling the main looper long enough for layout. They drive
 * touches and swipes with raw MotionEvents and follow the activity each action starts. Server
 * state is read back through the app's proxy to confirm the screen's requests arrived: queries,
 * done flags, deletions and cart contents.
 */
package com.lanronex.amazonfresh;

import static com.lanronex.amazonfresh.AppTestSupport.follow;
import static com.lanronex.amazonfresh.AppTestSupport.launch;
import static com.lanronex.amazonfresh.AppTestSupport.startServerSignedIn;
import static com.lanronex.amazonfresh.AppTestSupport.texts;
import static com.lanronex.amazonfresh.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanronex.amazonfresh.activities.RioListActivity;
import com.lanronex.amazonfresh.activities.RioMatchResultsActivity;
import com.lanronex.amazonfresh.activities.RioWifiSetupActivity;
import com.lanronex.freshclient.APIArgs;
import com.lanronex.freshclient.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.FreshServer;

/**
 * The Dash list from the server (marking, deleting, editing, playback, empty states)
 * and the product matches of its items. Seed list: L1 "milk" (alternates mint, silk), L2 "bananas",
 * L3 barcode of a catalog product, L4 unknown barcode, L5 voice clip without transcription, L6 done.
 */
@RunWith(RobolectricTestRunner.class)
public class RioListTest {
    private FreshServer server;

    @Before
    public void setUp() {
        // A fresh stub per test, so deletions and edits in one test never show up in another.
        server = startServerSignedIn();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.finishPrefetches();
        server.stop();
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /**
     * Waits for an adapter holding exactly this many rows; with 0 it still waits for the adapter
     * to be set, which is how the empty state is detected.
     */
    private static RioListActivity openList(int items) {
        final RioListActivity activity = launch(RioListActivity.class);
        waitFor(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getCount() == items);
        return activity;
    }

    /** The row of a list item, after the frames that lay the rows out. */
    private static View row(Activity activity, String itemId) {
        // Rows exist only once frames have run; 50 ms of main-looper time lets them lay out, and
        // findViewWithTag returns null for a row that isn't laid out yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list(activity).findViewWithTag(itemId);
    }

    private static String rowText(Activity activity, String itemId) {
        return ((TextView) row(activity, itemId).findViewById(R.id.query)).getText().toString();
    }

    private static String idAt(Activity activity, int position) {
        // Reads the adapter's item at a position, which shows the list's order independently of
        // what the rows display.
        return ((com.lanronex.freshclient.RioListItem) list(activity).getAdapter().getItem(position)).getId();
    }

    private static JSONObject serverItem(String itemId) throws Exception {
        // Fetches the whole list and scans it by id; a null result means the server no longer has
        // the item.
        final JSONArray items = AFApplication.getProxy().request("/list", "GET", null, true).getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (itemId.equals(items.getJSONObject(i).getString("id"))) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static void setServerQuery(String itemId, String query) {
        AFApplication.getProxy().post("/setQuery", new APIArgs("itemId", itemId, "customQuery", query), true);
    }

    /** Opens the edit dialog of an item through its row's expand and edit buttons. */
    private static Dialog openEditor(Activity activity, String itemId) {
        final View row = row(activity, itemId);
        // The edit button is reached only after expanding the row.
        row.findViewById(R.id.expandButton).performClick();
        row.findViewById(R.id.editButtonDialog).performClick();
        AppTestSupport.idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void swipe(View view, float dx) {
        // Down, a move halfway, then up at the full offset, 10 ms apart at y = 20; a positive dx
        // moves right and a negative one moves left.
        final long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 160 + dx / 2, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 160 + dx, 20, 0));
    }

    /** A finger on a row's text, dispatched to the list: lifted at once, or held past the long-press timeout. */
    private static void touch(Activity activity, String itemId, boolean hold) {
        final View text = row(activity, itemId).findViewById(R.id.query);
        // The text's rectangle is converted into the list's coordinates so the events go to the
        // list at the text's centre and pass through its own click and long-press handling.
        final Rect at = new Rect();
        text.getDrawingRect(at);
        list(activity).offsetDescendantRectToMyCoords(text, at);
        final long down = SystemClock.uptimeMillis();
        list(activity).dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0));
        // A hold idles past the long-press timeout by 200 ms so the long press fires; a tap lifts
        // after 50 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold ? ViewConfiguration.getLongPressTimeout() + 200 : 50));
        list(activity).dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at.centerX(), at.centerY(), 0));
        // Idling after the up event lets the resulting click, long press or request run before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Waits for the promotion line that the item's matches put on its row. */
    private static void promotionShown(Activity activity, String itemId) {
        // Visible promotion text means the item's matches have loaded; the tests wait for it
        // before touching a row.
        waitFor(() -> row(activity, itemId).findViewById(R.id.dashPromotionText).getVisibility() == View.VISIBLE);
    }

    private static RioMatchResultsActivity openMatches(Activity listScreen, String itemId, int results) {
        // A tap, not a hold, opens the matches; follow returns the activity the list started, or
        // null when none was started.
        touch(listScreen, itemId, false);
        final RioMatchResultsActivity matches = (RioMatchResultsActivity) follow(listScreen);
        assertNotNull("no match screen opened", matches);
        // Waits for exactly the expected number of results, which may be 0.
        waitFor(() -> list(matches).getAdapter() != null && list(matches).getAdapter().getCount() == results);
        return matches;
    }

    @Test
    public void listFromServerWithCountInTitle() {
        final RioListActivity activity = openList(6);
        row(activity, "L1");
        final String shown = texts(activity);
        // The title carries the item count, and each item's display text is followed by a newline
        // in the texts dump.
        assertTrue(shown, shown.startsWith("Dash (6)\n"));
        for (String text : new String[] {"milk", "bananas", "Peanut Butter, Creamy, 16 oz", "[Unknown barcode: 099999999999]",
                "[We couldn't understand this audio clip.]", "paper towels"}) {
            assertTrue(text, shown.contains(text + "\n"));
        }
    }

    @Test
    public void longPressMarksDoneThenUndone() throws Exception {
        final RioListActivity activity = openList(6);
        promotionShown(activity, "L1");
        touch(activity, "L1", true);
        // done items go below the others, the most recent first: L6 (5 min ago) then L1 (90 min)
        waitFor(() -> "L1".equals(idAt(activity, 5)));
        assertTrue(serverItem("L1").getBoolean("isMarkedDone"));

        touch(activity, "L1", true);
        // A second hold unmarks it and moves it back among the undone items at position 4, leaving
        // L6 last.
        waitFor(() -> "L1".equals(idAt(activity, 4)));
        assertFalse(serverItem("L1").getBoolean("isMarkedDone"));
        assertEquals("L6", idAt(activity, 5));
    }

    @Test
    public void deleteSendsItsReasonAndUpdatesTheCount() throws Exception {
        final RioListActivity activity = openList(6);
        final View row = row(activity, "L4");
        row.findViewById(R.id.expandButton).performClick();
        row.findViewById(R.id.deleteButtonDialog).performClick();
        waitFor(() -> list(activity).getAdapter().getCount() == 5 && texts(activity).startsWith("Dash (5)\n"));
        // The delete button sends "clickX" as its reason, which the stub records per item.
        assertEquals("clickX", server.deleteReasons().get("L4"));
        assertNull(serverItem("L4"));
    }

    @Test
    public void editTextAndPickAnAlternateTranscription() throws Exception {
        final RioListActivity activity = openList(6);
        Dialog editor = openEditor(activity, "L1");
        final EditText box = (EditText) editor.findViewById(R.id.textBox);
        assertEquals("milk", box.getText().toString());
        box.setText("almond milk");
        editor.findViewById(R.id.updateButton).performClick();
        waitFor(() -> "almond milk".equals(rowText(activity, "L1")));
        // Updating the text saves it on the server as the item's customQuery.
        assertEquals("almond milk", serverItem("L1").getString("customQuery"));

        editor = openEditor(activity, "L2");
        final ListView alternates = (ListView) editor.findViewById(R.id.alt_transcriptions_list);
        assertEquals(1, alternates.getAdapter().getCount());
        // L2's alternates list has one entry, shown with a bullet prefix; clicking it makes that
        // text the item's query.
        assertEquals("\u2022 bandanas", alternates.getAdapter().getItem(0).toString());
        alternates.performItemClick(null, 0, 0);
        waitFor(() -> "bandanas".equals(rowText(activity, "L2")));
        assertEquals("bandanas", serverItem("L2").getString("customQuery"));
        // the matches are those of the picked text, which the catalog hasn't
        assertTrue(texts(openMatches(activity, "L2", 0)).startsWith("bandanas\n"));
    }

    @Test
    public void playsTheVoiceClipFetchedFromTheServer() throws Exception {
        final List<DataSource> played = new ArrayList<>();
        // Records every source played and gives each a 500 ms duration, so the clip later plays to
        // its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        final RioListActivity activity = openList(6);
        final ImageView icon = (ImageView) row(activity, "L2").findViewById(R.id.listItemIcon);
        icon.performClick();
        // The icon is disabled while the clip loads and plays.
        assertFalse(icon.isEnabled());
        waitFor(() -> !played.isEmpty());
        // The clip is cached under the item id with an .mpeg suffix, and its first four bytes
        // spell RIFF.
        final byte[] clip = Files.readAllBytes(new File(activity.getCacheDir(), "L2.mpeg").toPath());
        assertEquals("RIFF", new String(clip, 0, 4, "US-ASCII"));
        // the clip plays to its end, which enables the icon again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(icon.isEnabled());
        // No toast means no playback error was reported.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void emptyListAndNoDeviceStates() throws Exception {
        for (String id : new String[] {"L1", "L2", "L3", "L4", "L5", "L6"}) {
            // All six seed items are deleted on the server before the screen opens.
            AFApplication.getProxy().post("/delete", new APIArgs("itemId", id, "reason", "clickX"), true);
        }
        final RioListActivity empty = openList(0);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.rio_empty_list_img).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.noDashList).getVisibility());
        // The empty state shows the empty-list image, hides the no-device panel, and drops the
        // count from the title.
        assertTrue(texts(empty).startsWith("Dash\n"));

        // Sets the stub's registeredDevices field to 0 through reflection, so the next screen is
        // told the account has no Dash.
        final java.lang.reflect.Field devices = FreshServer.class.getDeclaredField("registeredDevices");
        devices.setAccessible(true);
        devices.setInt(server, 0);
        final RioListActivity noDevice = launch(RioListActivity.class);
        waitFor(() -> noDevice.findViewById(R.id.noDashList).getVisibility() == View.VISIBLE);
        assertTrue(texts(noDevice).contains("No Dash is registered to your account yet."));
        noDevice.findViewById(R.id.configureButton).performClick();
        // The configure button starts Wi-Fi setup.
        assertEquals(RioWifiSetupActivity.class.getName(), shadowOf(noDevice).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapShowsMatchesAddsWithTheListItemAndMovesToNeighbours() throws Exception {
        final RioListActivity activity = openList(6);
        promotionShown(activity, "L1");
        final RioMatchResultsActivity milk = openMatches(activity, "L1", 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        final String shown = texts(milk);
        assertTrue(shown, shown.startsWith("milk\n") && shown.contains("Organic Whole Milk, 1 gal\n")
                && shown.contains("Almond Milk, Unsweetened, 64 oz\n"));

        list(milk).getChildAt(0).findViewById(R.id.display_item_add_to_cart).performClick();
        // Adding the first result shows a toast with the product title once the server accepts it.
        waitFor(() -> ShadowToast.showedToast("Organic Whole Milk, 1 gal was added to your cart."));
        final JSONArray cart = AFApplication.getProxy().get("/cart/items", null).getJSONArray("list");
        assertEquals(1, cart.length());
        assertEquals("B0MILK0001", cart.getJSONObject(0).getString("asin"));
        // The cart entry records the list item it came from, L1, along with its ASIN.
        assertEquals("L1", cart.getJSONObject(0).getString("listItemId"));

        // milk is the last shoppable item (the list is newest first): a swipe to the right opens
        // the one before it, one to the left comes back
        swipe(list(milk), 150);
        final Activity bananas = follow(milk);
        // Moving to a neighbour finishes the current match screen.
        assertTrue(milk.isFinishing());
        // Bananas has a single result; swiping left returns to milk with its 3 results.
        waitFor(() -> list(bananas).getAdapter() != null && list(bananas).getAdapter().getCount() == 1);
        assertTrue(texts(bananas).startsWith("bananas\n"));
        swipe(list(bananas), -150);
        final Activity back = follow(bananas);
        waitFor(() -> list(back).getAdapter() != null && list(back).getAdapter().getCount() == 3);
        assertTrue(texts(back).startsWith("milk\n"));
    }

    @Test
    public void customQueryIsShownAndSearchedOverTheTranscription() throws Exception {
        // The query is set on the server before the screen opens, so the row shows it from the
        // first load.
        setServerQuery("L1", "almond milk");
        final RioListActivity activity = openList(6);
        assertEquals("almond milk", rowText(activity, "L1"));
        // an item with its own query offers no alternate transcriptions
        final Dialog editor = openEditor(activity, "L1");
        // With a custom query, the alternates list is hidden in the editor.
        assertEquals(View.GONE, editor.findViewById(R.id.alt_transcriptions_list).getVisibility());
        editor.findViewById(R.id.cancelButton).performClick();

        // The search uses the custom query, so only the one almond match is returned instead of
        // milk's three.
        final RioMatchResultsActivity matches = openMatches(activity, "L1", 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(texts(matches).contains("Almond Milk, Unsweetened, 64 oz\n"));
    }

    @Test
    public void barcodeItems() {
        final RioListActivity activity = openList(6);
        // an unknown barcode has no match: it can't be edited and a tap opens nothing
        final View unknown = row(activity, "L4");
        unknown.findViewById(R.id.expandButton).performClick();
        // The unknown barcode has no edit button after expanding, and a click on its row starts no
        // activity.
        assertEquals(View.GONE, unknown.findViewById(R.id.editButtonDialog).getVisibility());
        list(activity).performItemClick(unknown, list(activity).getPositionForView(unknown), 0);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a known barcode shows its product and opens with that product first
        assertEquals("Peanut Butter, Creamy, 16 oz", rowText(activity, "L3"));
        final RioMatchResultsActivity matches = openMatches(activity, "L3", 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(texts(matches).contains("Peanut Butter, Creamy, 16 oz\n"));
    }
}
