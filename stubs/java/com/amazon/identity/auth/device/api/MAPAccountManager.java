// Stand-in for the sign-in SDK's MAPAccountManager, written for this project from the app's calls:
// keeps one registered account on the device; registering makes a new account for a fixed user name.
package com.amazon.identity.auth.device.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class MAPAccountManager {

    static final String PREFS = "map_accounts";
    static final String KEY_ACCOUNT = "account";
    static final String KEY_USER_NAME = "com.amazon.dcp.sso.property.username";
    static final String USER_NAME = "Test Customer";

    public enum RegistrationError {
        ACCOUNT_ALREADY_EXISTS(1);

        private final int value;

        RegistrationError(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    private final SharedPreferences prefs;

    public MAPAccountManager(Context context) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getAccount() {
        return prefs.getString(KEY_ACCOUNT, null);
    }

    /**
     * Registers a new account unless one is already on the device, and answers on the UI thread
     * as a sign-in page would once it closes.
     */
    public void registerAccountWithUI(Activity activity, SigninOption option, Bundle options,
            final Callback callback) {
        // The activity, option and options are never read and no page appears, whereas the SDK
        // shows its sign-in page and registers whichever account the user signs in with.
        final Bundle result = new Bundle();
        final String existing = getAccount();
        if (existing != null) {
            result.putString("com.amazon.dcp.sso.property.account.acctId", existing);
            result.putInt("com.amazon.dcp.sso.ErrorCode", RegistrationError.ACCOUNT_ALREADY_EXISTS.value());
            result.putString("com.amazon.dcp.sso.ErrorMessage", "Account already exists");
        } else {
            String account = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ACCOUNT, account).putString(KEY_USER_NAME, USER_NAME).commit();
            result.putString("com.amazon.dcp.sso.property.account.acctId", account);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (existing != null) {
                    callback.onError(result);
                } else {
                    callback.onSuccess(result);
                }
            }
        });
    }
}
