/*
 * Shows a server-hosted deprecation message in a WebView and turns links in that page into app
 * navigation. onCreate injects the configs, reads the message URL from the launching intent,
 * appends the application ID and JSON forms of the device and app configs as query parameters,
 * loads the page, then sends a local "kill" broadcast. The WebViewClient maps each clicked link's
 * "app-action" parameter through AppAction to the address book, a launch of the mShop package, or
 * an ACTION_VIEW of the link's "url" parameter.
 */
package com.lanronex.amazonfresh.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanronex.amazonfresh.AFApplication;
import com.lanronex.amazonfresh.AppConfig;
import com.lanronex.amazonfresh.DeviceConfig;
import com.lanronex.freshclient.R;

import javax.inject.Inject;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class DeprecationActivity extends Activity {

    public static final String TAG = DeprecationActivity.class.getSimpleName();
    private String messageUrl;

    @Inject DeviceConfig deviceConfig;
    @Inject AppConfig appConfig;

    public static final String ACTION = DeprecationActivity.class.getName();

    public static final String BLOCKING_KEY = "blocking";
    public static final String MESSAGE_URL_KEY = "messageURL";

    @SuppressWarnings("rawtypes")
    public final static Class[] whiteListedActivities = {AboutActivity.class, AddressBookActivity.class,
        AddressConfirmationActivity.class, NewAddressActivity.class, BuildingTypeActivity.class,
        CreditCardActivity.class, DeliveryInstructionsActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection has to come before the URL is built below, since that step reads deviceConfig
        // and appConfig.
        AFApplication.inject(this);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // The launching intent must carry extras with a message URL under MESSAGE_URL_KEY.
        String url = bundle.getString(MESSAGE_URL_KEY);

        setContentView(R.layout.deprecation);
        this.messageUrl = Uri.parse(url).buildUpon()
                .appendQueryParameter("applicationId", this.getResources().getString(R.string.applicationId))
                .appendQueryParameter("deviceConfig", this.deviceConfig.toJSON().toString())
                .appendQueryParameter("appConfig", this.appConfig.toJSON().toString())
                .toString();

        WebView webView = (WebView) findViewById(R.id.webView);

        WebViewClient webClient = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean consumesEvent;

                Uri uri = Uri.parse(url);

                // A missing or unknown "app-action" maps to GO_TO_FRESH_WEBSITE, so such links
                // take the default branch and need a "url" parameter.
                AppAction appAction = AppAction.appActionFromString(uri.getQueryParameter("app-action"));

                if (ArrayUtils.contains(AppAction.values(), appAction)) {
                    Intent intent;
                    String targetUrl;
                    switch (appAction) {
                        case SHOW_ADDRESS_BOOK:
                            intent = new Intent(view.getContext(), AddressBookActivity.class);
                            // REORDER_TO_FRONT brings an existing address book forward instead of
                            // stacking a new one, and the "deprecation" extra marks this launch.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtra("deprecation", true);
                            break;
                        case GO_TO_MSHOP:
                            // For this action the "url" parameter carries a package name, not a
                            // web address.
                            String mShopPackage = uri.getQueryParameter("url");

                            PackageManager pm = getPackageManager();

                            try {
                                // A missing package throws NameNotFoundException and leads to the
                                // dialog; on success the break leads to startActivity below.
                                pm.getPackageInfo(mShopPackage, PackageManager.GET_ACTIVITIES);
                                intent = pm.getLaunchIntentForPackage(mShopPackage);
                                break;
                            } catch(PackageManager.NameNotFoundException e) {
                                Log.w(TAG, String.format("mShop not found for %s: %s", appAction, mShopPackage));

                                AlertDialog.Builder alertBuilder =
                                        new AlertDialog.Builder(DeprecationActivity.this);
                                alertBuilder.setMessage(R.string.mShop_App_Alert);
                                alertBuilder.setCancelable(true);
                                alertBuilder.setPositiveButton(DeprecationActivity.this.getString(R.string.OK),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });

                                AlertDialog alertDialog = alertBuilder.create();
                                alertDialog.show();

                                // Returning true stops the WebView from loading the link, even
                                // though nothing was launched.
                                return true;
                            }
                        // DOWNLOAD_MSHOP and GO_TO_FRESH_WEBSITE both arrive here and open the
                        // "url" parameter with ACTION_VIEW.
                        default:
                            targetUrl = uri.getQueryParameter("url");
                            if (StringUtils.isNotEmpty(targetUrl)) {
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
                            } else {
                                Log.w(TAG, String.format("non-empty url was expected for app-action=%s, url=%s",
                                        appAction, targetUrl));
                                // Returning false lets the WebView load the clicked link itself.
                                return false;
                            }
                    }
                    view.getContext().startActivity(intent);
                    DeprecationActivity.this.overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
                    consumesEvent = true;
                } else {
                    consumesEvent = false;
                }
                return consumesEvent;
            }
        };

        WebSettings webSettings = webView.getSettings();
        // The message page runs with JavaScript enabled.
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(webClient);
        webView.loadUrl(messageUrl);

        // LocalBroadcastManager delivers the "kill" action only to receivers registered in this
        // app's process.
        Intent intentToKill = new Intent("kill");
        LocalBroadcastManager.getInstance(this).

                sendBroadcast(intentToKill);
    }

    /**
     * Plays the same push-down animation as launches from the page.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each constant holds the string used in the "app-action" parameter, and toString returns it,
     * so the log messages show that form.
     */
    private enum AppAction {
        DOWNLOAD_MSHOP("downloadMShop"),
        GO_TO_MSHOP("goToMShop"),
        SHOW_ADDRESS_BOOK("showAddressBook"),
        GO_TO_FRESH_WEBSITE("goToFreshWebsite");

        private final String action;

        private AppAction(final String action) {
            this.action = action;
        }

        @Override
        public String toString() {
            return this.action;
        }

        /**
         * For example, "showAddressBook" gives SHOW_ADDRESS_BOOK, while null or "foo" gives
         * GO_TO_FRESH_WEBSITE. Calling equals on the constant's string means a null action does
         * not throw.
         */
        public static AppAction appActionFromString(final String action) {
            return (DOWNLOAD_MSHOP.action.equals(action)) ? DOWNLOAD_MSHOP :
                    (GO_TO_MSHOP.action.equals(action)) ? GO_TO_MSHOP :
                    (SHOW_ADDRESS_BOOK.action.equals(action)) ? SHOW_ADDRESS_BOOK :
                            GO_TO_FRESH_WEBSITE;
        }
    }
}
