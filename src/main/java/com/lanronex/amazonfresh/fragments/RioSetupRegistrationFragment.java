package com.lanronex.amazonfresh.fragments;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanronex.amazonfresh.AFBaseActivity;
import com.lanronex.amazonfresh.activities.RioSetupFragment;
import com.lanronex.amazonfresh.activities.RioWifiSetupActivity;
import com.lanronex.amazonfresh.logging.DashSetupLogStep;
import com.lanronex.amazonfresh.logging.DashSetupStepTag;
import com.lanronex.freshclient.APICallException;
import com.lanronex.freshclient.FreshNetworkingRunnable;
import com.lanronex.freshclient.R;
import com.lanronex.freshclient.RioRegistrationStatus;
import com.lanronex.freshclient.RioRegistrationToken;

/**
 * Third setup step. Sends the registration token and Wi-Fi credentials to Dash on a worker thread.
 * It then waits for the phone to get back on the internet and polls the Fresh API until the token
 * is claimed or attempts run out.
 */
public class RioSetupRegistrationFragment extends RioSetupFragment
    implements RioWifiManager.OnConnectionListener {

  /**
   * Counts polls, answered or failed. Interrupted waits retry without using one up.
   */
  private static final int MAX_RETRIES = 18;
  private static final int TIME_BETWEEN_POLL_SECONDS = 5;
  /**
   * 18 polls 5 seconds apart gives 90 seconds of polling.
   */
  private static final int MAX_WAIT_TIME_SECONDS = MAX_RETRIES * TIME_BETWEEN_POLL_SECONDS;
  private DashSetupLogStep setupStepLog;
  private StatusMessageHandle messageHandle = null;
  /**
   * Set by the first poll that gets any answer and never reset. It decides which failure reason is
   * logged when attempts run out.
   */
  private boolean freshApiContacted = false;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Clear out the last screen's status messages
    clearStatusMessages();

    // Page setup
    setTitle(getResources().getString(R.string.rio_setup_registration_title));
    setTextBlock(Html.fromHtml(getResources().getString(R.string.rio_setup_registration_message)));
    showProgressSpinner();
    setStepCount(3);

    // Error message, hidden by default.
    messageHandle = newStatusMessage();
    messageHandle.hide();

    // Send token to Dash and connect it to the Wi-Fi network
    ((AFBaseActivity) getActivity()).getWorkerThread(new Runnable() {

      @Override
      public void run() {
        try {

          // Post token to Dash
          RioRegistrationToken token = (RioRegistrationToken) getArguments().getSerializable("token");
          String network = getArguments().getString("networkName");
          String password = getArguments().getString("networkPassword");
          int rioNetworkId = getArguments().getInt("rioNetworkId");

          // setupStepLog is replaced at each step, so the connection callbacks later close the
          // network fallback step, the last one opened.
          setupStepLog = new DashSetupLogStep(getLogSession(), DashSetupStepTag.SEND_TOKEN, "Sending token key " + token.getKey() + " to Dash");
          try {
            // Key and secret are sent as one string, joined with no separator.
            getRioClient().setToken(token.getKey() + token.getSecret());
          }
          catch (Exception e) {
            setupStepLog.failure("Error sending token " + token.getKey() + " to Dash: " + e.getMessage());
            // Rethrown so the outer catch skips the remaining steps and shows the error page.
            throw e;
          }
          setupStepLog.success("Request made to send token with no errors");

          // Post Wi-Fi credentials to Dash
          setupStepLog = new DashSetupLogStep(getLogSession(), DashSetupStepTag.SEND_NETWORK, "Sending Wi-Fi credentials to Dash");
          try {
            getRioClient().connectToNetwork(setupStepLog, network, password);
          }
          catch (Exception e) {
            setupStepLog.failure("Error posting Wi-Fi credentials: " + e.getMessage());
            throw e;
          }
          setupStepLog.success("Request made to post Wi-Fi credentials with no errors");

          // Instruct the wifi manager that once we connect to the internet, we should come back here and poll the API for responses
          // When the user connects back to the internet, onConnectionSuccess below will trigger
          setupStepLog = new DashSetupLogStep(getLogSession(), DashSetupStepTag.NETWORK_FALLBACK, "Checking if client has connected back to the Internet");
          // Reached only if both sends succeeded. The outcome arrives later through
          // onConnectionSuccess or onConnectionFailure on this fragment.
          getWifiManager().removeNetworkAndFallBack(setupStepLog, rioNetworkId, RioSetupRegistrationFragment.this);

        }
        catch (Exception e) {
          // This runs on the worker thread, so the error page is posted to the UI thread.
          Log.e("DashSetup", "Error posting token and network info to Dash", e);
          ((AFBaseActivity) getActivity()).post(new Runnable() {

            @Override
            public void run() {
              goToErrorPage();
            }
          });
        }
      }
    }).start();
  }

  @Override
  protected void showProgressSpinner() {
    super.showProgressSpinner();
    // Needs the view to exist already. The spinner is placed below the text block.
    ProgressBar spinner = (ProgressBar) getView().findViewById(R.id.spinner);
    RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) spinner.getLayoutParams();
    rl.addRule(RelativeLayout.BELOW, R.id.textBlock);
    spinner.setLayoutParams(rl);
  }

  /**
   * Polls the Fresh API until it sees that the token has been claimed.
   * Goes to the success frame or an error frame depending on the status the server sees for the token.
   * 
   */
  private void checkRegistrationStatus(final int attempts) {

    setupStepLog.info("Checking registration token status (" + attempts + " attempts left)");

    if (attempts <= 0) {
      hideProgressSpinner();
      if (freshApiContacted) {
        setupStepLog.failure("Contacted the Fresh API and token is unclaimed after " + MAX_RETRIES + " tries");
      }
      else {
        setupStepLog.failure("Could not reach the Fresh API (network failure) after " + MAX_RETRIES + " tries");
      }
      goToErrorPage();
      return;
    }

    // Keep trying to check the registration token status with the Fresh API until max attempts has been reached
    new Thread(new FreshNetworkingRunnable() {

      @Override
      public void run() {
        try {

          // Wait five secs in between calls
          Thread.sleep(TIME_BETWEEN_POLL_SECONDS * 1000);

          // Check with server to see if the token is claimed
          RioRegistrationToken token = (RioRegistrationToken) getArguments().getSerializable("token");
          // The wait above comes before every check, including the first, so the first query goes
          // out 5 seconds after polling starts.
          final RioRegistrationStatus status = getRioRegistrationStatus(token.getKey());
          // Written on the worker thread and read on the UI thread once attempts reach zero.
          freshApiContacted = true;

          // Update the UI on the UI thread. Set the setup screen based on the current registration status.
          ((AFBaseActivity) getActivity()).getHandler().post(new Runnable() {

            @Override
            public void run() {
              setTextBlock(Html.fromHtml(getResources().getString(R.string.rio_setup_registration_message)));

              if (status.isRegistered()) {
                setupStepLog.success("Contacted the Fresh API and token is claimed. Setup complete.");
                pushFragment(new RioSetupSuccessFragment(), false);
              }
              else {
                setupStepLog.info("Registration token is not yet claimed");

                // Once only a few attempts are left, prompt the customer to check their internet connection.
                if (attempts <= 6) {
                  setTextBlock(null); // Hide the registration message
                  messageHandle.show();
                  messageHandle.setNeutral(getResources().getString(R.string.rio_setup_registration_poke));
                  messageHandle.setErrorIcon();
                  hideProgressSpinner();
                }

                // Still not registered yet. Run the above code again.
                checkRegistrationStatus(attempts - 1);
              }
            }
          });
        }

        // If an error occurs, let the user know that we couldn't contact the API.
        catch (final APICallException e) {
          ((AFBaseActivity) getActivity()).getHandler().post(new Runnable() {

            @Override
            public void run() {
              setupStepLog.info("Cannot contact the Fresh API: " + e.getMessage());
              messageHandle.hide();
              setTextBlock(Html.fromHtml(getResources().getString(R.string.rio_setup_registration_message_no_net)));
              checkRegistrationStatus(attempts - 1);
            }
          });
        }
        catch (InterruptedException e) {
          // Unlike the API-error path, this retries straight from the worker thread, not through
          // the UI handler.
          checkRegistrationStatus(attempts);
        }
      }
    }).start();
  }

  /**
   * Keys must match those read in onActivityCreated and checkRegistrationStatus.
   */
  public static Bundle buildArguments(int rioNetworkId, String networkName, String networkPassword, RioRegistrationToken token) {
    Bundle args = new Bundle();
    args.putInt("rioNetworkId", rioNetworkId);
    args.putString("networkName", networkName);
    args.putString("networkPassword", networkPassword);
    args.putSerializable("token", token);
    return args;
  }

  public static RioSetupRegistrationFragment create(int rioNetworkId, String networkName, String networkPassword, RioRegistrationToken token) {
    RioSetupRegistrationFragment f = new RioSetupRegistrationFragment();
    f.setArguments(RioSetupRegistrationFragment.buildArguments(rioNetworkId, networkName, networkPassword, token));
    return f;
  }

  @Override
  public void onResume() {
    super.onResume();
    setStepCount(3);
  }

  @Override
  public void onStart() {
    super.onStart();
    setStepCount(3);
  }

  @Override
  public void onConnectionSuccess(int networkId) {

    // Customer is connected to the Wi-Fi again. Begin polling the web api
    setupStepLog.success("Client has connected back to the internet");
    setupStepLog = new DashSetupLogStep(getLogSession(), DashSetupStepTag.CHECK_REGISTRATION);
    checkRegistrationStatus(MAX_RETRIES);
  }

  @Override
  public void onConnectionFailure() {

    // Customer could not be connected to the Wi-Fi. Continue polling the web api anyway
    setupStepLog.info("Client is not connected to the internet");
    setupStepLog = new DashSetupLogStep(getLogSession(), DashSetupStepTag.CHECK_REGISTRATION);
    setTextBlock(Html.fromHtml(getResources().getString(R.string.rio_setup_registration_message_no_net)));
    // Polls with the full count even without internet, since failed API calls do not use up
    // attempts.
    checkRegistrationStatus(MAX_RETRIES);
  }

  @Override
  protected boolean onBackPressed() {
    ((RioWifiSetupActivity) getActivity()).showToastOnUIThread(getResources().getString(R.string.rio_setup_registration_status_wait), Toast.LENGTH_LONG);
    return false;
  }
}
