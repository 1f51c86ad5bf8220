/*
 * Shared helpers for the Robolectric tests. startServer clears the sticky broadcasts, starts a
 * FreshServer and writes its base URL into the app's apiUrl preference, so tests call it before
 * launching any screen. launch and follow take activities through the lifecycle steps the system
 * would, then drain the main looper; follow starts whatever intent a screen queued. idle, waitFor
 * and finishPrefetches let main-looper callbacks and worker threads finish before assertions, and
 * texts flattens visible text views into lines for string matching.
 */
package com.lanronex.amazonfresh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanronex.amazonfresh.util.RioMatchResultsCache;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import stubs.FreshServer;

/**
 * Test side of the host: the server stand-in on 127.0.0.1, the app's settings pointed at it,
 * activities started and followed as the system would, and waits for the app's worker threads.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static AFApplication app() {
        return (AFApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Starts a fresh server stand-in and points the app's apiUrl setting at it. The sticky
     * broadcasts live in a static, which a new app process would not have kept from a former test.
     */
    public static FreshServer startServer() {
        LocalStickyBroadcasts.getInstance().clear();
        // The URL stored below is read back from the server, so the app uses whatever address the
        // server bound to.
        final FreshServer server = FreshServer.start(0);
        // commit() writes synchronously, so the setting is in place before the first screen reads
        // it.
        AFApplication.getSharedPreferences(app()).edit().putString("apiUrl", server.baseUrl()).commit();
        // Resets the app-wide proxy to null so a proxy set by an earlier test does not carry over.
        AFApplication.setProxy(null);
        return server;
    }

    /** Starts the server stand-in with a signed-in customer. */
    public static FreshServer startServerSignedIn() {
        final FreshServer server = startServer();
        // The account preference is what the sign-in gate checks; without it, screens such as
        // AboutActivity finish towards LandingActivity.
        AFApplication.getSharedPreferences(app()).edit().putString("account", "test-customer").commit();
        return server;
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // If onCreate or onStart already called finish(), as a screen redirected by the sign-in
        // gate does, it is not resumed or shown. The looper is drained either way so posted work
        // runs before the caller asserts.
        final ActivityController<T> controller = Robolectric.buildActivity(cls, intent).create().start();
        if (!controller.get().isFinishing()) {
            controller.postCreate(null).resume().visible();
        }
        idle();
        return controller.get();
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(app(), cls));
    }

    /** Starts the activity that the app asked the system for next; null when it asked for none. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each intent is followed once;
        // an intent with no component counts as none.
        final Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        try {
            // The class is loaded from the component name so the screen runs with the very intent
            // the app sent, extras included.
            return launch((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the Dash list's match prefetches still queued on their worker and handles what
     * they post, so that none of it lands in the next test's main looper.
     */
    public static void finishPrefetches() throws Exception {
        // EXECUTOR is a private static of RioMatchResultsCache, reached by reflection.
        final Field executor = RioMatchResultsCache.class.getDeclaredField("EXECUTOR");
        executor.setAccessible(true);
        ((ExecutorService) executor.get(null)).submit(() -> { }).get();
        // Blocks until an empty task submitted now has run on that executor, then advances the
        // main looper by one second so posts from the workers, delayed ones within that span
        // included, are handled now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs the main looper until the condition holds, while worker threads talk to the stand-ins. */
    public static void waitFor(BooleanSupplier condition) {
        // A 15-second deadline on wall-clock time, because worker threads run in real time while
        // the main looper moves only when idled.
        final long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            try {
                // The short sleep gives worker threads time between looper drains instead of
                // spinning.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the shown views, one line each. */
    public static String texts(View view) {
        final StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * Walks depth-first in child order. A view that is not VISIBLE is skipped with its whole
     * subtree, and an empty text view adds no line.
     */
    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
