/*
 * Base of every screen. onStart sends a screen without a stored account to the landing screen.
 * Between onCreate and onDestroy it listens for the app-wide "kill" broadcast; while resumed it
 * also listens for the membership-page and registration-reminder broadcasts, so only the visible
 * screen reacts to them. It wraps the content view under an action bar whose actions come from a
 * menu resource. One loading dialog is shared with AsyncRequest, which shows it, hides it and
 * reports failures through showMessage.
 */
package com.lanronex.amazonfresh;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.lanronex.amazonfresh.activities.DeprecationActivity;
import com.lanronex.amazonfresh.activities.HybridPageActivity;
import com.lanronex.amazonfresh.activities.LandingActivity;
import com.lanronex.amazonfresh.activities.dialogs.RioRegistrationReminderDialog;
import com.lanronex.amazonfresh.notifications.DashRegistrationReminderNotification;
import com.lanronex.amazonfresh.util.Keys;
import com.lanronex.amazonfresh.util.PrimeUtils;
import com.lanronex.freshclient.AmazonFreshBase;
import com.lanronex.freshclient.FreshNetworkingRunnable;
import com.lanronex.freshclient.R;
import com.lanronex.freshclient.RioCustomerInfo;
import com.lanronex.freshclient.RioList;
import com.markupartist.android.widget.ActionBar;

import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;

/**
 * Base of the app's screens: sign-in gate, action bar, loading bar, messages and the app-wide
 * local broadcasts (deprecation kill, membership pages, device registration reminder).
 */
public class AFBaseActivity extends FragmentActivity {

    /**
     * The Android resource namespace, used to read android:id and android:icon from the menu XML.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /**
     * One flag for the whole process: set on resume and cleared on pause by whichever screen is
     * current, and read from other threads through isInForeground.
     */
    private static volatile boolean inForeground;

    /**
     * Subclasses that must be reachable without an account set this to false before onStart runs.
     */
    protected boolean requiresLogin = true;
    /**
     * While true, onStart also skips the redirect to the landing screen.
     */
    protected boolean loggingIn;
    /**
     * Bound to the main looper, so everything posted here, including AsyncRequest results, runs on
     * the UI thread.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * what = 1: a sign-in failure, obj = the message to show before the sign-in screen.
     */
    protected final Handler logoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The landing screen opens only when the user taps OK.
                showMessageAndRedirect((String) msg.obj, new Intent(AFBaseActivity.this, LandingActivity.class));
            }
        }
    };

    private ActionBar actionBar;
    private ProgressDialog loadingBar;
    private AmazonFreshBase amazonFreshBase;

    /**
     * Registered from onCreate to onDestroy rather than only while resumed, so every screen in the
     * back stack receives "kill".
     */
    private final BroadcastReceiver killReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The comparison is against the exact runtime class, so a subclass of a whitelisted
            // class still finishes.
            if (!Arrays.asList(DeprecationActivity.whiteListedActivities).contains(AFBaseActivity.this.getClass())) {
                finish();
            }
        }
    };

    private final BroadcastReceiver primeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Opens the hybrid page named by the broadcast's "pageName" extra.
            Intent pageIntent = new Intent(AFBaseActivity.this, HybridPageActivity.class);
            pageIntent.putExtra("pageName", intent.getStringExtra("pageName"));
            startActivity(pageIntent);
        }
    };

    private final BroadcastReceiver registrationReminderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the resumed screen holds this receiver, so a single broadcast shows a single
            // dialog.
            new RioRegistrationReminderDialog(getString(R.string.rio_reminder_title), getString(R.string.rio_reminder_message),
                    getString(R.string.rio_reminder_set_up), getString(R.string.rio_reminder_not_now))
                    .show(getFragmentManager(), RioRegistrationReminderDialog.class.getSimpleName());
        }
    };

    public static boolean isInForeground() {
        return inForeground;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(this).registerReceiver(killReceiver, new IntentFilter("kill"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // All three conditions must hold. Finishing removes this screen, so Back from the landing
        // screen does not return to it.
        if (requiresLogin && !loggingIn && getAFApplication().getAccount() == null) {
            startActivity(new Intent(this, LandingActivity.class));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        inForeground = true;
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(primeReceiver, new IntentFilter(PrimeUtils.CHOOSE_PRIME_ACTION));
        localBroadcastManager.registerReceiver(registrationReminderReceiver,
                new IntentFilter(DashRegistrationReminderNotification.class.getName()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        inForeground = false;
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(primeReceiver);
        localBroadcastManager.unregisterReceiver(registrationReminderReceiver);
    }

    @Override
    protected void onDestroy() {
        // Dismisses any loading dialog before the window goes away.
        hideLoadingBar();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(killReceiver);
        super.onDestroy();
    }

    public Handler getHandler() {
        return handler;
    }

    public Thread getWorkerThread(Runnable runnable) {
        // Returns an unstarted thread; the caller must start it.
        return new Thread(runnable);
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public AFApplication getAFApplication() {
        return (AFApplication) getApplication();
    }

    public AmazonFreshBase getAmazonFreshBase() {
        // Created on first call and then kept, so there is one instance per activity.
        if (amazonFreshBase == null) {
            amazonFreshBase = new AmazonFreshBase(this);
        }
        return amazonFreshBase;
    }

    /**
     * Puts the action bar above the content view set before.
     */
    public void loadActionBar(String title) {
        // Must run after setContentView: the first child of the content frame is the screen's
        // layout.
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        View screen = content.getChildAt(0);
        content.removeView(screen);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        actionBar = new ActionBar(this, null);
        column.addView(actionBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 makes the layout fill whatever space the bar leaves.
        column.addView(screen, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        content.addView(column);
        actionBar.setTitle(title);
    }

    /**
     * As loadActionBar(String), with each item of the menu as an action, its title on it, that
     * goes to onOptionsItemSelected.
     */
    public void loadActionBar(String title, int menuRes) {
        loadActionBar(title);
        // The popup only supplies an empty Menu to inflate into; it is never shown.
        Menu menu = new PopupMenu(this, actionBar).getMenu();
        getMenuInflater().inflate(menuRes, menu);
        try {
            // Inflating gives the items and titles but not their icon resources, so the XML is
            // read again; actions are added in the file's order.
            XmlResourceParser parser = getResources().getXml(menuRes);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    // An item without android:id looks up 0 and gets no MenuItem, so getTitle
                    // throws, which the catch below turns into IllegalStateException. An item
                    // without an icon gets resource 0.
                    final MenuItem item = menu.findItem(parser.getAttributeResourceValue(ANDROID_NS, "id", 0));
                    actionBar.addAction(new ActionBar.AbstractAction(parser.getAttributeResourceValue(ANDROID_NS, "icon", 0)) {
                        @Override
                        public void performAction(View view) {
                            onOptionsItemSelected(item);
                        }
                    }, item.getTitle());
                }
            }
            parser.close();
        } catch (Exception e) {
            // Any parse or lookup failure becomes an unchecked exception naming the menu resource,
            // so a broken menu fails while the screen is being created.
            throw new IllegalStateException("Could not read menu " + menuRes, e);
        }
    }

    public void setActionBarTitle(String title) {
        // A screen without an action bar ignores the title.
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void showLoadingBar(String message) {
        // One dialog per activity: a second call only replaces the text, so overlapping requests
        // share it and a single hideLoadingBar clears it.
        if (loadingBar == null) {
            loadingBar = ProgressDialog.show(this, null, message, true);
        } else {
            loadingBar.setMessage(message);
        }
    }

    /**
     * The action bar's progress indicator, or the loading bar on a screen without an action bar.
     */
    void showTopLoadingBar(String message) {
        if (actionBar != null) {
            actionBar.setProgressBarVisibility(View.VISIBLE);
        } else {
            showLoadingBar(message);
        }
    }

    public void hideLoadingBar() {
        // Clears the reference so the next show creates a new dialog; both indicators are hidden
        // because the caller may have shown either.
        if (loadingBar != null) {
            loadingBar.dismiss();
            loadingBar = null;
        }
        if (actionBar != null) {
            actionBar.setProgressBarVisibility(View.GONE);
        }
    }

    public void showMessage(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public void showMessageAndRedirect(String message, final Intent intent) {
        // Not cancelable, so OK is the only way out; it starts the intent but does not finish this
        // screen.
        new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(intent);
                    }
                }).show();
    }

    public void showToast(String text, int duration) {
        Toast.makeText(this, text, duration).show();
    }

    public void showToastOnUIThread(final String text, final int duration) {
        // For callers on worker threads; a Toast must be made on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(text, duration);
            }
        });
    }

    public void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public String getQuery(Intent intent) {
        return intent.getStringExtra("query");
    }

    /**
     * Loads the Rio list off the UI thread and sends it as a sticky local broadcast (action
     * RioList's class name, extra "response").
     */
    public void broadcastRioList() {
        // Shows no loading bar and has no success action: the worker thread sends the broadcast
        // itself once the list has arrived.
        AsyncRequest.buildRequest(this, handler, new FreshNetworkingRunnable() {
            @Override
            public void run() {
                Intent intent = new Intent(RioList.class.getName());
                intent.putExtra("response", getRioList());
                LocalStickyBroadcasts.getInstance().sendBroadcast(AFBaseActivity.this, intent);
            }
        }).setNoLoadingBar().execute();
    }

    /**
     * As broadcastRioList, for the list's item count (RioCustomerInfo).
     */
    public void broadcastRioItemCount() {
        AsyncRequest.buildRequest(this, handler, new FreshNetworkingRunnable() {
            @Override
            public void run() {
                Intent intent = new Intent(RioCustomerInfo.class.getName());
                // Asks only for the "listItemCount" key; GatewayMenuActivity reads the count from
                // this broadcast.
                intent.putExtra("response", getRioCustomerInfo(new Keys().withKey("listItemCount").getKeys()));
                LocalStickyBroadcasts.getInstance().sendBroadcast(AFBaseActivity.this, intent);
            }
        }).setNoLoadingBar().execute();
    }
}
