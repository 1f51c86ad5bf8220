/*
 * Shows the user's open orders: after the base setup in onCreate it loads the display_orders
 * layout and action bar title, and on each resume it asks its widget to fetch the orders again and
 * redraw them.
 */
package com.lanronex.amazonfresh.activities;

import android.os.Bundle;

import com.lanronex.amazonfresh.AFApplication;
import com.lanronex.amazonfresh.AFBaseActivity;
import com.lanronex.amazonfresh.ui.DisplayOrdersWidget;
import com.lanronex.freshclient.R;

public class DisplayOrdersActivity extends AFBaseActivity {
    public static final String TAG = DisplayOrdersActivity.class.getSimpleName();

    /**
     * Built while the activity is being constructed, without animation, so its rows stay visible
     * and no expand/collapse toggle is installed. It only touches views from display(), which runs
     * after setContentView.
     */
    private DisplayOrdersWidget displayOrdersWidget = new DisplayOrdersWidget(this, false);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AFApplication.inject(this);

        setContentView(R.layout.display_orders);
        loadActionBar(getString(R.string.your_open_orders));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the list refreshes when the user returns from another screen.
        displayOrdersWidget.display();
    }
}
