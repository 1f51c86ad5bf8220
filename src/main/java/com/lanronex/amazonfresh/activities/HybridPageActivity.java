/*
 * Shows a server-rendered HTML page, named by the "pageName" extra, in a full-screen WebView and
 * lets the page's script drive the app through a bridge object. onCreate checks the name and
 * builds the WebView. It then fetches "/page/<name>" on a worker thread and posts the HTML back to
 * the UI thread for loading. Links without "/api/" leave the WebView as ACTION_VIEW intents.
 * Through the bridge, script can close the activity, report a result, fire GET or POST requests,
 * or open another page in a new instance of this activity.
 */
package com.lanronex.amazonfresh.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanronex.amazonfresh.AFApplication;
import com.lanronex.amazonfresh.AFBaseActivity;
import com.lanronex.freshclient.FreshNetworkingRunnable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class HybridPageActivity extends AFBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bridge keeps this activity so its methods can finish it or start further pages. It
        // is built before the name check but only attached once the check passes.
        final JSInterface jsInterface = new JSInterface(this);

        final String pageName = this.getIntent().getStringExtra("pageName");
        // A null name, or one with a ".." segment, ends the activity here, before any WebView or
        // request exists.
        if (!isPagePath(pageName)) {
            finish();
            return;
        }

        final WebView webview = new WebView(this);
        webview.getSettings().setJavaScriptEnabled(true);
        // Page script reaches the JSInterface methods through a global named "app", for example
        // app.back().
        webview.addJavascriptInterface(jsInterface, "app");
        webview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                System.out.println(description);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean consumed = false;
                if (url != null) {
                    if (!url.contains("/api/")) {
                        Context context = view.getContext();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent);
                        consumed = true;
                    }
                }

                return consumed;
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                System.out.println(message);
                result.confirm();
                return true;
            }
        });

        this.setContentView(webview);

        getWorkerThread(new FreshNetworkingRunnable() {
            @Override
            public void run() {
                // This runs on the worker thread and turns tabs in the response into single
                // spaces. The WebView is only touched through post, never directly from here.
                final String cleaned = getClientProxy().rawRequest("/page/" + pageName, "GET", Collections.<String, String>emptyMap(), false).replaceAll("\t", " ");
                webview.post(new Runnable() {
                    @Override
                    public void run() {
                        // The client's base URL lets relative links and resources in the fetched
                        // HTML resolve against that server.
                        webview.loadDataWithBaseURL(getClientProxy().getFreshUrl(), cleaned, "text/html", "UTF-8", null);
                    }
                });
            }
        }).start();
    }

    private static boolean isPagePath(String pageName) {
        if (pageName == null) {
            return false;
        }
        // The name is percent-decoded first and then split on both "/" and "\". For example,
        // "a%2F..%2Fb" decodes to "a/../b" and is rejected because one segment trims to "..".
        for (String segment : Uri.decode(pageName).split("[/\\\\]")) {
            if ("..".equals(segment.trim())) {
                return false;
            }
        }
        return true;
    }

    private static final class JSInterface {
        private final HybridPageActivity activity;

        public JSInterface(HybridPageActivity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void back() {
            // Finishes without setting a result, so the caller sees the default result, unlike
            // forward.
            activity.finish();
        }

        @JavascriptInterface
        public void forward() {
            // RESULT_FIRST_USER lets the starting activity tell a forward exit apart from back.
            activity.setResult(RESULT_FIRST_USER);
            activity.finish();
        }

        @JavascriptInterface
        public void call(String method, String path, String jsonParameters) {
            try {
                JSONObject params = new JSONObject(jsonParameters);
                Map<String, String> paramsMap = new HashMap<String, String>();
                Iterator<String> keys = params.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    paramsMap.put(key, params.get(key).toString());
                }

                if("GET".equals(method)) {
                    AFApplication.getProxy().get(path, paramsMap);
                } else if("POST".equals(method)) {
                    AFApplication.getProxy().post(path, paramsMap);
                }
            } catch (JSONException e) {
            }

        }

        @JavascriptInterface
        public void page(String pageName) {
            // Each page opens a new HybridPageActivity on top of this one, and isPagePath checks
            // the name again there.
            Intent intent = new Intent(activity, HybridPageActivity.class);
            intent.putExtra("pageName", pageName);
            activity.startActivity(intent);
        }

    }

}
