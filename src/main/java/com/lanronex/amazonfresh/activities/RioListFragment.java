/*
 * Handles two menu items through its host activity: refresh shows a loading bar and asks the
 * activity to broadcast the list again, and setup opens the Wi-Fi setup screen.
 */
package com.lanronex.amazonfresh.activities;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.lanronex.freshclient.R;

/**
 * Handles the Dash list's action bar options for RioListActivity, which holds the list itself.
 */
public class RioListFragment extends Fragment {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The cast throws unless this fragment is attached to a RioListActivity.
        RioListActivity activity = (RioListActivity) getActivity();
        if (item.getItemId() == R.id.menu_rio_refresh) {
            activity.showLoadingBar(getString(R.string.loading));
            activity.broadcastRioList();
            return true;
        } else if (item.getItemId() == R.id.menu_rio_setup) {
            startActivity(new Intent(activity, RioWifiSetupActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
