/*
 * Entry activity with no screen of its own. After its AppConfig is injected, it forwards to
 * TestConfigActivity in debug configs or to GatewayMenuActivity otherwise. It copies over any
 * launch extras and then finishes.
 */
package com.lanronex.amazonfresh.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanronex.amazonfresh.AFApplication;
import com.lanronex.amazonfresh.AppConfig;

import javax.inject.Inject;

public class LauncherActivity extends Activity {

    @Inject
    AppConfig appConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Make sure injection has happened
        AFApplication.inject(this);

        Class<?> activity;
        // appConfig is only set after the inject call above, so this read has to come after it.
        if(appConfig.isDebug()) {
            activity = TestConfigActivity.class;
        } else {
            activity = GatewayMenuActivity.class;
        }

        Intent intent = new Intent(this, activity);
        // CLEAR_TOP with NEW_TASK, together with finish below, keeps the launcher off the back
        // stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        final Bundle extras = getIntent().getExtras();
        // Launch extras are copied so data from the starting intent reaches the chosen screen.
        if (extras != null) {
            intent.putExtras(extras);
        }

        this.startActivity(intent);
        this.finish();
    }
}
