package com.lanronex.amazonfresh.activities;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.lanronex.amazonfresh.AFApplication;
import com.lanronex.amazonfresh.AppConfig;
import com.lanronex.amazonfresh.notifications.PushNotificationDispatcher;
import com.lanronex.freshclient.FreshClientProxy;
import com.lanronex.freshclient.RioListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.fakes.RoboMenuItem;

import stubs.FreshServer;

@RunWith(RobolectricTestRunner.class)
public class ZzScratchRioSmokeTest {
    FreshServer server;

    @Before public void setUp() {
        server = FreshServer.start(0);
        AFApplication app = (AFApplication) RuntimeEnvironment.getApplication();
        app.setAccount("test");
        AFApplication.setProxy(new FreshClientProxy(app, "app", new AppConfig(true, app), server.baseUrl(), null,
                FreshClientProxy.MembershipOverride.NONE));
    }
    @After public void tearDown() { server.stop(); }

    void settle() throws Exception {
        for (int i = 0; i < 30; i++) { Thread.sleep(100); ShadowLooper.idleMainLooper(); }
    }

    @Test public void listMatchesIntro() throws Exception {
        ActivityController<RioListActivity> c = Robolectric.buildActivity(RioListActivity.class).setup();
        RioListActivity a = c.get();
        settle();
        ListView list = (ListView) a.findViewById(android.R.id.list);
        assertNotNull(list.getAdapter());
        int n = list.getAdapter().getCount();
        System.out.println("items " + n);
        // menu refresh via fragment
        assertTrue(a.onOptionsItemSelected(new RoboMenuItem(com.lanronex.freshclient.R.id.menu_rio_refresh)));
        settle();
        assertTrue(a.onOptionsItemSelected(new RoboMenuItem(com.lanronex.freshclient.R.id.menu_rio_setup)));
        Intent setup = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(RioWifiSetupActivity.class.getName(), setup.getComponent().getClassName());
        // push
        Intent push = new Intent(); push.putExtra("type", "AFRioListItemAddedNotification");
        new PushNotificationDispatcher().dispatch(a, push);
        ShadowLooper.idleMainLooper();
        // tap a shoppable item
        int pos = -1;
        for (int i = 0; i < n; i++) { RioListItem it = (RioListItem) list.getAdapter().getItem(i); if (it.hasResults() && !it.isDone()) { pos = i; break; } }
        assertTrue(pos >= 0);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        Intent matches = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(RioMatchResultsActivity.class.getName(), matches.getComponent().getClassName());
        RioMatchResultsActivity m = Robolectric.buildActivity(RioMatchResultsActivity.class, matches).setup().get();
        settle();
        ListView ml = (ListView) m.findViewById(android.R.id.list);
        System.out.println("matches " + (ml.getAdapter() == null ? "none" : ml.getAdapter().getCount()) + " empty vis " + m.findViewById(android.R.id.empty).getVisibility());
        m.moveNextResultSet();
        Intent next = Shadows.shadowOf(m).getNextStartedActivity();
        System.out.println("next " + next + " finishing " + m.isFinishing());
        if (next != null) {
            RioMatchResultsActivity m2 = Robolectric.buildActivity(RioMatchResultsActivity.class, next).setup().get();
            settle();
            m2.movePreviousResultSet();
            Intent back = Shadows.shadowOf(m2).getNextStartedActivity();
            System.out.println("back pos " + back.getIntExtra("LIST_POSITION", -9) + " list " + back.getParcelableArrayExtra("rioIntentList").length);
        }
        RioIntroductionActivity intro = Robolectric.buildActivity(RioIntroductionActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager p = (ViewPager) intro.findViewById(com.lanronex.freshclient.R.id.rio_intro_pager);
        assertEquals(2, p.getAdapter().getCount());
        p.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        System.out.println("intro ok " + p.getCurrentItem());
    }
}
