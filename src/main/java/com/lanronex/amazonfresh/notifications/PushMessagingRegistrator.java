/*
 * Contract for one push service; register returns true to stop trying further services.
 */
package com.lanronex.amazonfresh.notifications;

public interface PushMessagingRegistrator {

    public interface Callback {
        public void onSuccess(String registrationId);
        public void onFailure(String error);
    }

    public boolean register(Callback callback);
}
