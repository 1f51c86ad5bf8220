/*
 * Runs the connect screen of Dash Wi-Fi setup as a chain of asynchronous steps, and each resume
 * restarts the chain. A search step fetches a registration token from the server. It then scans
 * for the Rio network and rescans after a delay until the network appears or attempts run out. A
 * connect step joins that network and polls on a timer thread until Dash answers. An AsyncTask
 * then reads Dash's Wi-Fi list and pushes the network selection screen with that list, the network
 * id and the token. All steps share the paused flag and resume counter, and each failure ends on
 * the error page.
 */
package com.lanronex.amazonfresh.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.lanronex.amazonfresh.Async;
import com.lanronex.amazonfresh.AsyncRequest;
import com.lanronex.amazonfresh.activities.RioSetupFragment;
import com.lanronex.amazonfresh.activities.RioWifiSetupActivity;
import com.lanronex.amazonfresh.logging.DashSetupLogStep;
import com.lanronex.amazonfresh.logging.DashSetupStepTag;
import com.lanronex.freshclient.FreshNetworkingRunnable;
import com.lanronex.freshclient.R;
import com.lanronex.freshclient.RioRegistrationToken;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Searches for the Rio network, and attempts to connect to it after it's found.
 */
public class RioSetupConnectFragment extends RioSetupFragment {

    /**
     * Time limit for each reachability probe. With the wait and attempt counts below, polling can
     * last up to about 2 s + 5 × (5 s + 2 s) = 37 s before the error page.
     */
    private final int RIO_REACHABILITY_TIMEOUT_MS = 5000;
    /**
     * Delay before the first probe after joining the network, and between failed probes.
     */
    private final int RIO_REACHABILITY_WAIT_MS = 2000;
    /**
     * Probes run while the count is 5, 4, 3, 2 and 1, and a call with 0 shows the error page, so
     * Dash gets five probes in all.
     */
    private final int RIO_REACHABILITY_ATTEMPTS = 5;

    /**
     * The first scan passes 3 and each rescan passes one less. The scan with 0 left still runs, so
     * up to four scans happen before the error page.
     */
    private final int RIO_SEARCH_ATTEMPTS = 3;
    /**
     * Pause between a scan that misses the Rio network and the next scan.
     */
    private final int RIO_SEARCH_WAIT_MS = 2000;

    /**
     * Created once in onActivityCreated and handed to every step, so all of them update the same
     * status line.
     */
    private StatusMessageHandle statusMessageHandle;


    // Read from scan callbacks and timer threads, so it is volatile.
    //
    // Checking this field stops further retries once the fragment has been paused.
    private volatile boolean paused = false;
    // Counts resumes, so a step chain started before a pause ends even if the fragment resumed.
    private volatile int resumes = 0;

    //The registration token fetched from the server, passed on to the network selection step
    private RioRegistrationToken token;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle(getResources().getString(R.string.rio_wifi_setup_title_connecting_wifi));
        showProgressSpinner();
        setStepCount(2);

        statusMessageHandle = newStatusMessage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on each resume, as in onActivityCreated, so the count is 2 whenever this
        // screen comes back.
        setStepCount(2);

        paused = false;
        // Bumping the count before building the new step matters. The step records this value, so
        // only steps built before this resume report isStopped() as true.
        resumes++;
        // Each resume starts over from the token fetch and the search rather than continuing a
        // chain that was paused.
        new RioSearchStep(statusMessageHandle).start();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void disconnectedFromRioWifi(boolean autoSwitchedBack) {
        super.disconnectedFromRioWifi(autoSwitchedBack);
        // Chooses one of two error texts by whether the phone switched back on its own.
        int errorMsgResId = autoSwitchedBack ? R.string.rio_setup_problem_interrupted
                : R.string.rio_setup_problem_lost_dash_ap;
        goToErrorPage(getResources().getString(errorMsgResId));
    }

    /**
     * Attempts to connect phone to the Rio network, expecting it to be in range. This is only
     * called once the Rio network has been located in range by the RioSearchStep.
     */
    private void connectToRio(final StatusMessageHandle message) {
        // Built only after onNetworkFound has passed its isStopped() check. The new step records
        // the resume count at that moment for its own later checks.
        final RioConnectStep connectStep = new RioConnectStep(message);
        connectStep.start();
    }

    @Override
    protected boolean onBackPressed() {
        ((RioWifiSetupActivity) getActivity()).showToastOnUIThread(getResources().getString(R.string.rio_setup_connect_status_wait), Toast.LENGTH_LONG);
        // Shows a toast asking the user to wait. It returns false, while RioSetupModeFragment and
        // RioSetupNetworkSelectionFragment return true.
        return false;
    }

    /**
     * Step for actions related to finding the Rio network.
     */
    private class RioSearchStep extends RioStep {
        /**
         * Starts as a continuation of the AP-mode prompt log. It is replaced with a connect-step
         * log once the token arrives, so scan misses are logged under that tag.
         */
        private DashSetupLogStep setupStepLog = DashSetupLogStep.continuation(getLogSession(), DashSetupStepTag.AP_MODE_PROMPT);


        public RioSearchStep(StatusMessageHandle message) {
            super(message);
        }

        /**
         * Only the token request's success action starts the first scan, passing
         * RIO_SEARCH_ATTEMPTS as the attempts left.
         */
        public void start() {
            // display "searching for your Dash" message

            message.setNeutral(getResources().getString(R.string.rio_setup_status_searching));
            // fetch the registration token first, then scan for the Rio network
            AsyncRequest.buildRequest(getActivity(), new Handler(), new FreshNetworkingRunnable() {
                @Override
                public void run() {
                    setupStepLog.info("Getting token from server");
                    // Writes the fragment's token field, which GetWifiNetworkListAsyncTask later
                    // hands to the selection screen.
                    token = getRioRegistrationToken();
                }
            })
                    .setNoLoadingBar()
                    .setSuccessAction(new Runnable() {
                        @Override
                        public void run() {
                            setupStepLog.success("Received token from server");
                            setupStepLog = new DashSetupLogStep(getLogSession(), DashSetupStepTag.CONNECT_TO_AMAZON_CONFIGURE_ME);
                            // Scanning starts only here, so `token` is always set before it is
                            // passed on to network selection. A failed fetch logs, shows the
                            // error page and passes the failure on to be shown.
                            getWifiManager().scan(getOnScanCompleteListener(RIO_SEARCH_ATTEMPTS));
                        }
                    })
                    .setFailureAction(new Async.OnExceptionAction() {
                        @Override
                        public boolean onException(Exception e) {
                            setupStepLog.failure("Failed to get token from server");
                            goToErrorPage();
                            return true;
                        }
                    })
                    .execute();
        }

        /**
         * Each listener carries its own attempt count. A retry builds a new listener with one
         * fewer attempt instead of sharing a counter.
         */
        private RioWifiManager.OnScanCompleteListener getOnScanCompleteListener(final int attemptsLeft) {
            return new RioWifiManager.OnScanCompleteListener() {
                @Override
                public void onScanComplete(final List<String> results) {
                    // Compares each scanned name exactly with the Rio network name and stops at
                    // the first match. An empty result list counts as not found.
                    for(String result : results) {
                        if(result.equals(getWifiManager().getRioNetworkName())) {
                            onNetworkFound();
                            return;
                        }
                    }
                    onNetworkNotFound(attemptsLeft);
                }
            };
        }

        private void onNetworkNotFound(final int attemptsLeft) {
            // A stopped step neither logs, retries nor shows the error page, so a chain left over
            // from before a pause just ends.
            if (!isStopped()) {
                setupStepLog.info("Could not find Dash network, " + attemptsLeft + " attempts left");
                // With 3 attempts the scans run at 3, 2, 1 and 0, and only a miss at 0 shows the
                // error page.
                if (attemptsLeft <= 0) {
                    setupStepLog.failure("Could not find Amazon ConfigureMe network");
                    goToErrorPage();
                }
                else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getWifiManager().scan(getOnScanCompleteListener(attemptsLeft - 1));
                        }
                    }, RIO_SEARCH_WAIT_MS);
                }
            }
        }

        private void onNetworkFound() {
            // Checked before the status message changes or a connection starts, so a stale chain
            // never joins the Rio network.
            if (isStopped()) {
                return;
            }
            setupStepLog.info("Found Amazon ConfigureMe network");
            message.setSuccess(getResources().getString(R.string.rio_setup_status_found));
            connectToRio(message);
        }
    }

    /**
     * Abstract base class for action steps in this screen.
     */
    private abstract class RioStep {
        protected final StatusMessageHandle message;
        /**
         * Captures the fragment's resume count when the step is built, for comparison in
         * isStopped().
         */
        private final int resume = resumes;

        protected RioStep(final StatusMessageHandle message) {
            this.message = message;
        }

        // True once the fragment has paused since this step's chain started.
        protected boolean isStopped() {
            // Example: a step built when resumes is 1 stays stopped after a pause and a resume
            // raise resumes to 2, even though paused is false again.
            return paused || resume != resumes;
        }
    }

    /**
     * Associates the phone with the Rio network, then waits until Dash is reachable.
     */
    private class RioConnectStep extends RioStep implements RioWifiManager.OnConnectionListener {
        private DashSetupLogStep setupStepLog = DashSetupLogStep.continuation(getLogSession(), DashSetupStepTag.CONNECT_TO_AMAZON_CONFIGURE_ME);


        protected RioConnectStep(final StatusMessageHandle message) {
            super(message);
        }

        /**
         * The wifi manager reports back through this step's onConnectionSuccess or
         * onConnectionFailure.
         */
        public void start() {
            setupStepLog.info("Connecting to Amazon ConfigureMe network");
            message.setNeutral(getResources().getString(R.string.rio_setup_we_are_connecting));

            getWifiManager().connect(getWifiManager().getRioNetworkName(), this, setupStepLog);
        }

        @Override
        public void onConnectionFailure() {
            setupStepLog.failure("Client failed to connect to Amazon ConfigureMe");
            goToErrorPage();
        }

        private void waitForReachability(final int rioNetworkId, final int attempts) {
            // Logged before the stop check, so a stopped chain still writes one last attempt line.
            setupStepLog.info("Getting networks and info from Dash (" + attempts + " attempts left)");

            // This method runs on a Timer thread, so the stop check comes before the blocking
            // probe below.
            if (isStopped()) {
                setupStepLog.info("Activity is paused");
                return;
            }
            // if all attempts have been exhausted, go to error page
            if (attempts <= 0) {
                setupStepLog.failure("Connection to Dash failed all attempts");

                // The step can outlive its activity. The error page is posted to the UI thread
                // only while an activity is attached, because this code runs on a Timer thread.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            goToErrorPage();
                        }
                    });
                }
                return;
            }

            // Blocks this Timer thread for up to RIO_REACHABILITY_TIMEOUT_MS, which is why polling
            // stays off the UI thread.
            final boolean isDashReachable = getRioClient().isReachable(RIO_REACHABILITY_TIMEOUT_MS);
            // The list fetch needs both a reachable Dash and an attached fragment. Otherwise a
            // retry is scheduled, and the retry task checks isAdded() before probing again.
            if (isAdded() && isDashReachable) {
                setupStepLog.info("Dash is reachable");
                new GetWifiNetworkListAsyncTask(rioNetworkId).execute();
            }
            else {
                // wait a bit and try again
                setupStepLog.info("Connection to Dash failed: Dash is not yet reachable");
                // Each retry uses a new Timer and counts the attempts down by one.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            waitForReachability(rioNetworkId, attempts - 1);
                        }
                    }
                }, RIO_REACHABILITY_WAIT_MS);
            }
        }

        @Override
        public void onConnectionSuccess(final int rioNetworkId) {
            setupStepLog.success("Client has connected to Amazon ConfigureMe");
            // Reachability and network-list logs that follow go under the info-and-networks tag.
            setupStepLog = new DashSetupLogStep(getLogSession(), DashSetupStepTag.GET_INFO_AND_NETWORKS);

            // Waits RIO_REACHABILITY_WAIT_MS before the first probe, and moves the polling onto a
            // Timer thread.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    waitForReachability(rioNetworkId, RIO_REACHABILITY_ATTEMPTS);
                }
            }, RIO_REACHABILITY_WAIT_MS);
        }
    }

    /**
     * Fetches Dash's Wi-Fi network list in the background. On success the list, the Rio network id
     * and the fragment's token go to the selection screen; otherwise the error page is shown.
     */
    private class GetWifiNetworkListAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private final DashSetupLogStep setupStepLog;
        private final int rioNetworkId;
        private List<RioNetworkInfo> networkNames;

        public GetWifiNetworkListAsyncTask(int networkId) {
            rioNetworkId = networkId;
            setupStepLog = DashSetupLogStep.continuation(getLogSession(), DashSetupStepTag.GET_INFO_AND_NETWORKS);
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            try {
                // networkNames is set only when this call returns, and onPostExecute reads it only
                // when the result is true.
                networkNames = getRioClient().getWifiNetworks(setupStepLog);
                return true;
            } catch (Exception e) {
                setupStepLog.failure("Failed to get network list: " + e.getMessage());
                Log.e("Rio", "Error getting network list", e);
                // Before returning false, the failure path passes the Rio network id to the wifi
                // manager's remove-and-fall-back call, so the error page follows that call.
                getWifiManager().removeNetworkAndFallBack(setupStepLog, rioNetworkId, null);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean succeed) {
            if (succeed) {
                // network list received, move on to network selection
                pushFragment(RioSetupNetworkSelectionFragment.create(networkNames, rioNetworkId, token), false);
            }
            else {
                goToErrorPage();
            }
        }
    }
}
