// Stand-in for the sign-in SDK's Callback, written for this project from the app's calls.
package com.amazon.identity.auth.device.api;

import android.os.Bundle;

public interface Callback {
    void onSuccess(Bundle result);

    void onError(Bundle result);
}
