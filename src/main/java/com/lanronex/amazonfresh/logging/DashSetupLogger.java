/*
 * An application-wide singleton logger whose postLog sends a session's status and text through
 * FreshNetworkingRunnable's rioPostLog.
 */
package com.lanronex.amazonfresh.logging;

import android.content.Context;

import com.lanronex.amazonfresh.util.ForApplication;
import com.lanronex.freshclient.FreshNetworkingRunnable;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DashSetupLogger extends ClientLogger {

    @Inject
    public DashSetupLogger(@ForApplication Context context) {
        super(context);
    }

    @Override
    protected void postLog(final String aggregateStatus, final String contents) {
        // run is called directly, so the post happens on the caller's thread, which ClientLogger
        // always starts as a new background thread.
        new FreshNetworkingRunnable() {
            @Override
            public void run() {
                rioPostLog(aggregateStatus, contents);
            }
        }.run();
    }
}
