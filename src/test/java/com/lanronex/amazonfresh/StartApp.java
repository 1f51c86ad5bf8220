/*
 * Walks the app from its launcher screen to the home screen against a local server and device
 * listener, printing each screen's texts and saving a picture of the last one. Unlike the other
 * tests, it sets apiUrl itself and uses a server that has not been signed in.
 */
package com.lanronex.amazonfresh;

import static com.lanronex.amazonfresh.AppTestSupport.app;
import static com.lanronex.amazonfresh.AppTestSupport.follow;
import static com.lanronex.amazonfresh.AppTestSupport.launch;
import static com.lanronex.amazonfresh.AppTestSupport.texts;
import static com.lanronex.amazonfresh.AppTestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lanronex.amazonfresh.activities.GatewayMenuActivity;
import com.lanronex.freshclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubs.FreshServer;
import stubs.RioDeviceStub;

/**
 * The start, run on request only: mvn -B test -Dtest=StartApp. Starts the server and device
 * stand-ins on 127.0.0.1, points the app's settings at them, starts the launcher activity that the
 * manifest names and follows each screen the app opens, printing its texts. The last screen is saved to target/start-app.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        final FreshServer server = FreshServer.start(0);
        final RioDeviceStub device = RioDeviceStub.start(0, server);
        AFApplication.getSharedPreferences(app()).edit()
                .putString("apiUrl", server.baseUrl())
                .putString("rioAddress", "127.0.0.1:" + device.getPort())
                .commit();

        // The package manager resolves the launcher activity from the manifest, so the walk begins
        // wherever the app really starts.
        final Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity screen = launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class),
                launcher);
        // follow returns null once a screen has started nothing more, which ends the walk; the
        // last screen must then be the gateway menu with its pager loaded.
        while (true) {
            print(screen);
            final Activity next = follow(screen);
            if (next == null) {
                break;
            }
            screen = next;
        }
        final Activity home = screen;
        waitFor(() -> home instanceof GatewayMenuActivity
                && ((ViewPager) home.findViewById(R.id.gateway_pager)).getAdapter() != null);
        // Half a second of real time lets work on other threads finish; idle() then runs what they
        // posted to the main thread before the final print.
        Thread.sleep(500);
        AppTestSupport.idle();
        print(home);
        save(home.getWindow().getDecorView());
        device.stop();
        server.stop();
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        System.out.print(texts(screen));
    }

    private static void save(View view) throws Exception {
        // The bitmap takes the decor view's laid-out size; a view of width or height 0 makes
        // createBitmap throw.
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-app.png")) {
            // PNG is lossless, so the quality of 100 is ignored; the relative path resolves
            // against the working directory, where target must already exist.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/start-app.png");
    }
}
