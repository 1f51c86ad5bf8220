/*
 * Shows instructions for putting Dash into setup mode. The user may continue only when the phone
 * has a connected network that is not the Rio access point. The continue button runs
 * isConnected(): a pass logs and pushes RioSetupConnectFragment, and a failure opens a dialog.
 * Creation, start and resume each set the step count to 1.
 */
package com.lanronex.amazonfresh.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.lanronex.amazonfresh.activities.RioSetupFragment;
import com.lanronex.amazonfresh.logging.DashSetupLogStep;
import com.lanronex.amazonfresh.logging.DashSetupStepTag;
import com.lanronex.freshclient.R;

/**
 * First step in setup. Instructs the user to put the device in "AP mode".
 */
public class RioSetupModeFragment extends RioSetupFragment {
    /**
     * Created in onActivityCreated under the AP-mode prompt tag. The click handler and
     * isConnected() log through it, so both rely on creation having run first.
     */
    private DashSetupLogStep setupLogStep;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle(getResources().getString(R.string.rio_wifi_setup_title_setup_mode));
        setTextBlock(Html.fromHtml(getResources().getString(R.string.rio_setup_mode_instructions)));
        setSlideImage(R.drawable.rio_wifi_indicator);
        showBottomButton(getResources().getString(R.string.rio_wifi_setup_button_continue), getActionListener());
        setStepCount(1);

        setupLogStep = new DashSetupLogStep(getLogSession(), DashSetupStepTag.AP_MODE_PROMPT);
    }

    public View.OnClickListener getActionListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isConnected()) {
                    setupLogStep.info("Customer continued");
                    pushFragment(new RioSetupConnectFragment(), true);
                } else {
                    openNotConnectedDialog();
                }
            }
        };
    }

    public void openNotConnectedDialog() {
        AlertDialog.Builder noInternetConnectionDialog = new AlertDialog.Builder(getActivity());
        noInternetConnectionDialog.setMessage(R.string.rio_wifi_setup_not_connected);
        noInternetConnectionDialog.setPositiveButton("OK", null);
        noInternetConnectionDialog.setCancelable(true);
        noInternetConnectionDialog.create().show();
    }

    /**
     * Returns true only if Wi-Fi info exists and the active network is connected. The SSID, after
     * trimming and cleaning, must also differ from RIO_WIFI_SSID, ignoring case. A phone already
     * on the Dash network gets false and sees the not-connected dialog.
     */
    public boolean isConnected(){
        boolean connected = false;
        ConnectivityManager connectivityManager;
        connectivityManager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = connectivityManager.getActiveNetworkInfo();
        WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = wifiManager.getConnectionInfo();
        if (wInfo != null // check if on wi-fi
                && nInfo != null // active network
                && nInfo.getState() == NetworkInfo.State.CONNECTED) // connected
        {

            // Being on the Rio network here counts as not connected, because the connect screen
            // pushed next is the one that joins that network.
            if (RioWifiManager.cleanSSID(wInfo.getSSID().trim()).equalsIgnoreCase(RioWifiManager.RIO_WIFI_SSID)) {
                setupLogStep.info("Customer connected to Amazon ConfigureMe too early");
            } else {
                connected = true;
            }
        }
        else {
            setupLogStep.info("Client is not connected to any Wi-Fi network");
        }
        return connected;
    }

    @Override
    protected boolean onBackPressed() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on start and resume, as on creation, so returning to this screen restores step
        // 1.
        setStepCount(1);
    }

    @Override
    public void onStart() {
        super.onStart();
        setStepCount(1);
    }
}
