/*
 * Final screen shown when joining Wi-Fi during setup fails: on activity creation it clears earlier
 * status messages, shows an error, which is the message set through setMessage if any and a
 * default string otherwise, offers a try-again button, marks step 3 and ends the setup log
 * session.
 */
package com.lanronex.amazonfresh.fragments;

import android.os.Bundle;

import com.lanronex.amazonfresh.activities.RioSetupFragment;
import com.lanronex.amazonfresh.activities.RioWifiSetupActivity;
import com.lanronex.freshclient.R;

public class RioWifiSetupFailureFragment extends RioSetupFragment {

    /**
     * Read only in onActivityCreated, so setMessage must be called before the activity is created
     * for the message to show.
     */
    String overridenMessage = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        clearStatusMessages();
        setTitle(getResources().getString(R.string.rio_wifi_setup_title_connection_failed));
        if (overridenMessage == null) {
            newStatusMessage().setError(getResources().getString(R.string.rio_setup_problem_connecting));
        } else {
            newStatusMessage().setError(overridenMessage);
        }

        showBottomButton(getResources().getString(R.string.rio_wifi_setup_button_try_again), getTryAgainListener());
        // The step count is set here and again in onResume; the host must be a
        // RioWifiSetupActivity, because the log session is ended through a cast that throws
        // otherwise.
        setStepCount(3);
        ((RioWifiSetupActivity) getActivity()).endLogSession();
    }

    @Override
    public void onResume() {
        super.onResume();
        setStepCount(3);
    }

    public void setMessage(String message) {
        this.overridenMessage = message;
    }

    @Override
    protected boolean onBackPressed() {
        return true;
    }
}
