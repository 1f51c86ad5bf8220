/*
 * Sign-in screen shown before the rest of the app. It picks a layout by whether MAPAccountManager
 * already has an account, and on every start it either moves straight on or wires the sign-in
 * buttons. showLoginScreen starts the web sign-in flow, and RegisterCallback turns its outcome
 * into setAccount. setAccount stores the account on the application, opens GatewayMenuActivity and
 * finishes this screen. While started, a local broadcast receiver shows messages sent under the
 * login message action.
 */
package com.lanronex.amazonfresh.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.SigninOption;
import com.lanronex.amazonfresh.AFApplication;
import com.lanronex.amazonfresh.AFBaseActivity;
import com.lanronex.amazonfresh.DeviceConfig;
import com.lanronex.freshclient.R;

/**
 * The Activity for the landing screen where a user signs in before entering the application.
 */
public class LandingActivity extends AFBaseActivity {

    private static String TAG = "LandingActivity";
    public static String NAME_KEY = "name_key";
    public static final String MESSAGE = "MESSAGE";
    /**
     * Created in onCreate and queried again at each later step, so the account state is always
     * read fresh rather than cached.
     */
    private MAPAccountManager manager;
    // the login screen is shown automatically only on the first start
    private boolean isFirstTime = true;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the base class's requiresLogin flag for this screen, the one where sign-in takes
        // place.
        super.requiresLogin = false;
        manager = new MAPAccountManager(this);

        // The layout is picked once per creation, by whether an account existed at that moment.
        if (manager.getAccount() == null) {
            setContentView(R.layout.landing_without_account);
        } else {
            setContentView(R.layout.landing_with_account);
        }

        TextView legal_notice = (TextView)findViewById(R.id.login_legal_notice);
        // LinkMovementMethod makes the links in the legal notice text clickable.
        legal_notice.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onStart(){
        super.onStart();

        // Mark that a login is in progress
        loggingIn = true;

        // Display messages from the registration process
        LocalBroadcastManager.getInstance(this).registerReceiver(msgReceiver,
                new IntentFilter("com.lanronex.freshclient.LoginActivity.Msg"));

        // Show the login screen once if no account is registered yet. The receiver is
        // registered above before any change to the login status can happen.
        if (isFirstTime && manager.getAccount() == null) {
            isFirstTime = false;
            showLoginScreen();
        }
        // On a first-party device that already has an account, setAccount leaves at once without
        // showing buttons. Otherwise the buttons are set up to match the current account state.
        if (DeviceConfig.isFirstPartyDevice() && manager.getAccount() != null) {
            setAccount(manager.getAccount());
        } else {
            updateRegisteredUser();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stop listening for registration messages
        LocalBroadcastManager.getInstance(this).unregisterReceiver(msgReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // Displays applications login screen
    private void showLoginScreen() {
        // Try to make a registration with the application.
        Bundle intentExtras = new Bundle();
        // These extras are sent with the registration request to MAPAccountManager.
        intentExtras.putBoolean("com.amazon.dcp.sso.AddAccount.options.AddAsSecondary", true);
        intentExtras.putString("com.amazon.identity.ap.assoc_handle", "YOUR_ASSOC_HANDLE");
        intentExtras.putString("com.amazon.identity.ap.pageid", "amazonfresh");

        // Register with UI component and wait for response
        manager.registerAccountWithUI(LandingActivity.this, SigninOption.WebviewSignin,
                intentExtras,
                new RegisterCallback());
    }

    /**
     * If a user has already been registered, this sets up the sign-in buttons for that
     * account and loads the user's name; otherwise the sign-in button opens the login screen.
     */
    private void updateRegisteredUser() {
        // Read once to choose the button setup; the primary button's click reads the account again
        // when it is tapped.
        final String account = manager.getAccount();

        Button signin = (Button) findViewById(R.id.signinButton);
        if(account != null) {
            signin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setAccount(manager.getAccount());
                }
            });

            CustomerAttributeStore store = CustomerAttributeStore.getInstance(this);
            // addUserName posts its work to the UI thread, so this callback can update the header
            // whatever thread it arrives on.
            store.getAttribute(account, "com.amazon.dcp.sso.property.username",
                    new com.amazon.identity.auth.device.api.Callback() {
                @Override
                public void onSuccess(Bundle result) {
                    String user_name = result.getString("value_key");
                    user_name = (user_name != null ? user_name : "");
                    // Only the first space-separated word is shown, so "First Last" becomes
                    // "First". A missing name becomes "", and the welcome text then shows no name.
                    String first_name = user_name.split(" ")[0];
                    addUserName(first_name);
                }

                @Override
                public void onError(Bundle result) {
                    Log.d(TAG, "Error accessing the name");
                }
            });

            Button signInWithOther = (Button) findViewById(R.id.signinWithOtherButton);
            // Lets a signed-in user go through the same login flow to register a different
            // account.
            signInWithOther.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoginScreen();
                }
            });
        } else {
            // With no account, the primary button is relabelled and opens the login flow instead
            // of selecting an account.
            signin.setText(getResources().getString(R.string.landing_signin));
            signin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoginScreen();
                }
            });
        }
    }

    // After we have a non null account this will update the user interface
    public void addUserName(final String first_name) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tv_name = (TextView) findViewById(R.id.login_header);
                // The first name fills the format argument of the login_welcome string.
                String text = String.format(getResources().getString(R.string.login_welcome), first_name);
                tv_name.setText(text);

            }
        });
    }


    private void setAccount(final String account) {
        // Must run on UI thread
        runOnUiThread(new Runnable() {
            public void run() {
                // Set the current account
                ((AFApplication)getApplication()).setAccount(account);

                // And finish
                Intent gatewayIntent = new Intent(LandingActivity.this, GatewayMenuActivity.class);
                // The account is stored before GatewayMenuActivity starts, so the next screen can
                // read it. CLEAR_TOP with NEW_TASK and the finish below keep this screen off the
                // back stack.
                gatewayIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                gatewayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(gatewayIntent);
                finish();
            }
        });
    }

    /**
     * Basic implementation of the Callback class to process responses to register with webui.
     * On success, or if the account already exists, the home screen is started; other errors
     * are logged and shown to the user.
     */
    public class RegisterCallback implements com.amazon.identity.auth.device.api.Callback {
        private String TAG = LandingActivity.class.getName();
        // Handle the results of the onSuccess from registerWithWebUI.
        public void onSuccess(final Bundle result) {
            Log.i(TAG, "Register with webui was a success");
            setAccount(result.getString("com.amazon.dcp.sso.property.account.acctId"));
        }

        public void onError(final Bundle result) {
            Log.e(TAG, "Register with webui was a failure");
            final int errorCode = result.getInt("com.amazon.dcp.sso.ErrorCode");
            // An already-existing account counts as success, using the account id sent in the
            // error bundle.
            if (errorCode == MAPAccountManager.RegistrationError.ACCOUNT_ALREADY_EXISTS.value()) {
                // Proceed to home screen
                setAccount(result.getString("com.amazon.dcp.sso.property.account.acctId"));
            } else if (result.containsKey("com.amazon.dcp.sso.ErrorCode")) {
                // show error and message to the user
                final String errorMessage = result.getString("com.amazon.dcp.sso.ErrorMessage");
                Log.e(TAG, String.format("ERROR %s: %s", errorCode, errorMessage));
                // display a toast on the ui thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(LandingActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    // Our handler
    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get incoming message
            final String msg = intent.getStringExtra(MESSAGE);
            // Broadcasts without the MESSAGE extra are ignored.
            if (msg != null) {
                showMessage(msg);
            }
        }
    };
}
