/*
 * Fetches the about text on a worker thread and, on success, renders it as HTML in aboutText, with
 * its links clickable.
 */
package com.lanronex.amazonfresh.activities;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.lanronex.amazonfresh.AFBaseActivity;
import com.lanronex.amazonfresh.AsyncRequest;
import com.lanronex.freshclient.FreshNetworkingRunnable;
import com.lanronex.freshclient.R;

/**
 * Shows the server's about text, which is HTML.
 */
public class AboutActivity extends AFBaseActivity {

    private String about;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        loadActionBar(getString(R.string.about));

        AsyncRequest.buildRequest(this, getHandler(), new FreshNetworkingRunnable() {
            @Override
            public void run() {
                // Written on the worker thread and read only in the success action, which the
                // request posts to the handler after this run has returned.
                about = getAbout();
            }
        }).setSuccessAction(new Runnable() {
            @Override
            public void run() {
                TextView aboutText = (TextView) findViewById(R.id.aboutText);
                aboutText.setText(Html.fromHtml(about));
                aboutText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }).setWaitMessage(getString(R.string.loading)).execute();
    }
}
