/*
 * Holds the failure callback that AsyncRequest accepts.
 */
package com.lanronex.amazonfresh;

/**
 * Callbacks of an AsyncRequest.
 */
public interface Async {

    interface OnExceptionAction {
        /**
         * @return false when the failure is handled, true to pass it on to the request, which
         * shows it
         */
        boolean onException(Exception e);
    }
}
