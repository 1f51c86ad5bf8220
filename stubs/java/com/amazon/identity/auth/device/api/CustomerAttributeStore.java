// Stand-in for the sign-in SDK's CustomerAttributeStore, written for this project from the app's
// calls: answers the attributes MAPAccountManager stored for the registered account.
package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

public class CustomerAttributeStore {

    private final SharedPreferences prefs;

    private CustomerAttributeStore(Context context) {
        this.prefs = context.getSharedPreferences(MAPAccountManager.PREFS, Context.MODE_PRIVATE);
    }

    public static CustomerAttributeStore getInstance(Context context) {
        return new CustomerAttributeStore(context);
    }

    /**
     * This calls back on the caller's thread before returning, and it returns nothing. The SDK
     * answers later and returns a future.
     */
    public void getAttribute(String account, String key, Callback callback) {
        Bundle result = new Bundle();
        String value = prefs.getString(key, null);
        if (account != null && account.equals(prefs.getString(MAPAccountManager.KEY_ACCOUNT, null))
                && value != null) {
            result.putString("value_key", value);
            callback.onSuccess(result);
        } else {
            result.putString("com.amazon.dcp.sso.ErrorMessage", "No attribute " + key);
            callback.onError(result);
        }
    }
}
