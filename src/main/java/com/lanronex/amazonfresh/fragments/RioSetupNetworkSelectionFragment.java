/*
 * Shows the Wi-Fi networks that Dash reported so the user can pick one. The connect screen builds
 * it through create(), which stores the network list, the Rio network id and the registration
 * token as arguments. onActivityCreated reads the list back under the same "networks" key. It then
 * hands the list to showNetworkList along with a selection-step log.
 */
package com.lanronex.amazonfresh.fragments;

import android.os.Bundle;

import com.lanronex.amazonfresh.activities.RioSetupFragment;
import com.lanronex.amazonfresh.logging.DashSetupLogStep;
import com.lanronex.amazonfresh.logging.DashSetupStepTag;
import com.lanronex.freshclient.R;
import com.lanronex.freshclient.RioRegistrationToken;

import java.io.Serializable;
import java.util.List;

public class RioSetupNetworkSelectionFragment extends RioSetupFragment {
    private DashSetupLogStep setupStepLog;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle(getResources().getString(R.string.rio_setup_network_select_title));
        setStepCount(2);

        setupStepLog = new DashSetupLogStep(getLogSession(), DashSetupStepTag.SELECT_WIFI_NETWORK);

        @SuppressWarnings("unchecked")
        final List<RioNetworkInfo> networks = (List<RioNetworkInfo>) getArguments().getSerializable("networks");

        showNetworkList(setupStepLog, networks);
    }

    /**
     * Builds a Bundle that can be used as arguments in the creation of the fragment using its
     * create() method
     *
     * @return a populated Bundle
     */
    public static Bundle buildArguments(final List<RioNetworkInfo> networks, final int rioNetworkId, RioRegistrationToken token) {
        final Bundle args = new Bundle();
        // This cast throws ClassCastException at run time if the list's actual class does not
        // implement Serializable.
        args.putSerializable("networks", (Serializable) networks);
        args.putInt("rioNetworkId", rioNetworkId);
        // putSerializable takes a Serializable, so this line compiles only because
        // RioRegistrationToken is Serializable.
        args.putSerializable("token", token);
        return args;
    }

    @Override
    public void onResume() {
        super.onResume();
        setStepCount(2);
    }

    @Override
    public void onStart() {
        super.onStart();
        setStepCount(2);
    }

    @Override
    protected boolean onBackPressed() {
        return true;
    }

    @Override
    public void disconnectedFromRioWifi(boolean autoSwitchedBack) {
        super.disconnectedFromRioWifi(autoSwitchedBack);
        int errorMsgResId = autoSwitchedBack ? R.string.rio_setup_problem_interrupted
                : R.string.rio_setup_problem_lost_dash_ap;
        goToErrorPage(getResources().getString(errorMsgResId));
    }

    /**
     * Fragments made here carry the keys that onActivityCreated reads, which a bare constructor
     * call would not supply.
     */
    public static RioSetupNetworkSelectionFragment create(List<RioNetworkInfo> networkNames, int rioNetworkId, RioRegistrationToken token) {
        final RioSetupNetworkSelectionFragment fragment = new RioSetupNetworkSelectionFragment();
        fragment.setArguments(buildArguments(networkNames, rioNetworkId, token));
        return fragment;
    }
}
