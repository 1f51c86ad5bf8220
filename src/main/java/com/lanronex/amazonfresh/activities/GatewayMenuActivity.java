/*
 * Home screen. On the first resume it loads the gateway panes quietly and shows them in a carousel
 * that loops. Each resume it refreshes the deliveries widget and requests the item count, which
 * arrives by broadcast to a receiver held from onStart to onStop and updates the dash menu item.
 * Menu taps open the matching screen, and About for any other id. An "orderComplete" extra shows
 * the completion message once, when the screen is created.
 */
package com.lanronex.amazonfresh.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.lanronex.amazonfresh.AFBaseActivity;
import com.lanronex.amazonfresh.AsyncRequest;
import com.lanronex.amazonfresh.LocalStickyBroadcasts;
import com.lanronex.amazonfresh.ui.DisplayOrdersWidget;
import com.lanronex.amazonfresh.ui.GatewayMenuItem;
import com.lanronex.amazonfresh.ui.PageIndicators;
import com.lanronex.amazonfresh.ui.ScreenSlidePagerAdapter;
import com.lanronex.freshclient.FreshNetworkingRunnable;
import com.lanronex.freshclient.GatewayContent;
import com.lanronex.freshclient.GatewayPane;
import com.lanronex.freshclient.R;
import com.lanronex.freshclient.RioCustomerInfo;

import java.util.List;

/**
 * Home screen: the carousel of gateway panes, the upcoming deliveries and the menu.
 */
public class GatewayMenuActivity extends AFBaseActivity {

    /**
     * Built in the field initializer with this activity, before onCreate runs.
     */
    private DisplayOrdersWidget displayOrdersWidget = new DisplayOrdersWidget(this);

    private GatewayContent gatewayContent;

    private final BroadcastReceiver rioItemCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects the RioCustomerInfo that broadcastRioItemCount puts under "response".
            RioCustomerInfo rioCustomerInfo = (RioCustomerInfo) intent.getSerializableExtra("response");
            ((GatewayMenuItem) findViewById(R.id.gateway_menu_dash)).setItemCount(rioCustomerInfo.getItemCount());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gateway_menu);
        loadActionBar(getString(R.string.app_name));

        // Read from the creating intent only, so the message is not shown again on resume.
        if (getIntent().getBooleanExtra("orderComplete", false)) {
            showMessage(getString(R.string.order_complete));
        }
    }

    private void loadGatewayContent() {
        AsyncRequest.buildRequest(this, getHandler(), new FreshNetworkingRunnable() {
            @Override
            public void run() {
                gatewayContent = getGatewayContent();
            }
        }).setNoLoadingBar().setSuccessAction(new Runnable() {
            @Override
            public void run() {
                showPanes(gatewayContent.getPanes());
            }
        }).execute();
    }

    /**
     * The adapter repeats the panes three times; the carousel starts on the middle copy so it can
     * be swiped either way.
     */
    private void showPanes(final List<GatewayPane> panes) {
        // With no panes the carousel stays hidden and no indicators are built.
        if (panes == null || panes.isEmpty()) {
            return;
        }
        final PageIndicators pageIndicators = new PageIndicators(
                (LinearLayout) findViewById(R.id.gateway_page_indicators), getLayoutInflater(), panes.size());
        ViewPager pager = (ViewPager) findViewById(R.id.gateway_pager);
        pager.setAdapter(new ScreenSlidePagerAdapter(getSupportFragmentManager(), panes));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The adapter repeats the panes, so the position is reduced modulo their count:
                // with 4 panes, position 9 selects indicator 1.
                pageIndicators.setSelected(position % panes.size());
            }
        });
        // With 4 panes this starts on item 4, the first pane of the middle copy, so a swipe works
        // in either direction.
        pager.setCurrentItem(panes.size());
        // The carousel becomes visible only once panes exist.
        findViewById(R.id.gateway_carousel).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered through the sticky broadcasts, so a count sent while this screen was stopped
        // can still arrive when it starts.
        LocalStickyBroadcasts.getInstance()
                .registerReceiver(this, rioItemCountReceiver, new IntentFilter(RioCustomerInfo.class.getName()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loaded here rather than in onCreate, which runs before the sign-in check in onStart.
        if (gatewayContent == null) {
            loadGatewayContent();
        }
        // Refreshed on every resume, so deliveries placed elsewhere appear on return.
        displayOrdersWidget.display();
        // The answer comes back through rioItemCountReceiver, not through a success action.
        broadcastRioItemCount();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(rioItemCountReceiver);
    }

    public void onGatewayMenuItemClick(View v) {
        Class<?> screen;
        switch (v.getId()) {
            case R.id.gateway_menu_dash:
                screen = RioListActivity.class;
                break;
            case R.id.gateway_menu_quicklist:
                screen = QuicklistActivity.class;
                break;
            case R.id.gateway_menu_cart:
                screen = CartActivity.class;
                break;
            case R.id.gateway_menu_orders:
                screen = DisplayOrdersActivity.class;
                break;
            case R.id.gateway_menu_addresses:
                screen = AddressBookActivity.class;
                break;
            default:
                // Any id not listed above, including the about item, opens the about screen.
                screen = AboutActivity.class;
        }
        startActivity(new Intent(this, screen));
    }
}
