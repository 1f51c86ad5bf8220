/*
 * Builds the dependency graph from the module a subclass supplies, as early as the process allows,
 * and keeps one lazily built network proxy that every screen reaches through static methods.
 * Account and device settings live in the private "AFSettings" preferences. The graph is ready
 * after attachBaseContext and the instance after onCreate, so getProxy must not run before
 * onCreate. setProxy(null) makes the next getProxy rebuild the proxy from the current preferences.
 * Storing an account writes it and restarts the notification registration service.
 */
package com.lanronex.amazonfresh;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lanronex.amazonfresh.notifications.NotificationRegistrationService;
import com.lanronex.freshclient.FreshClientProxy;
import com.lanronex.freshclient.R;

import dagger.ObjectGraph;

/**
 * Holds the object graph, the settings and the proxy every network call goes through.
 */
public abstract class AFApplication extends Application {

    /**
     * Volatile so that the graph assigned during attach is seen by whichever thread later calls
     * inject.
     */
    private static volatile ObjectGraph graph;
    private static FreshClientProxy proxy;
    private static AFApplication instance;

    /**
     * The graph is built here, before any manifest receiver or provider can ask for injection.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        graph = ObjectGraph.create(createModule());
    }

    /**
     * The default proxy is built from the settings on first use, so settings written before the
     * first call apply.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        setProxy(null);
        startService(new Intent(this, NotificationRegistrationService.class));
    }

    protected abstract Object createModule();

    public static void inject(Object object) {
        graph.inject(object);
    }

    /**
     * Synchronized together with setProxy, so a reset cannot interleave with the lazy build. With
     * no "membership" stored the override is NONE; a stored string that is not an enum constant
     * makes valueOf throw IllegalArgumentException.
     */
    public static synchronized FreshClientProxy getProxy() {
        if (proxy == null) {
            final SharedPreferences prefs = getSharedPreferences(instance);
            proxy = new FreshClientProxy(instance, instance.getString(R.string.applicationId), graph.get(AppConfig.class),
                    prefs.getString("apiUrl", instance.getString(R.string.default_api_url)), prefs.getString("weblabs", null),
                    FreshClientProxy.MembershipOverride.valueOf(prefs.getString("membership", "NONE")));
        }
        return proxy;
    }

    public static synchronized void setProxy(FreshClientProxy newProxy) {
        proxy = newProxy;
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("AFSettings", Context.MODE_PRIVATE);
    }

    /**
     * Stores the signed-in account and registers for push messages on its behalf.
     */
    public void setAccount(String account) {
        // commit returns only after the write is done, so the account is in place before the
        // service is started on the next line.
        getSharedPreferences(this).edit().putString("account", account).commit();
        startService(new Intent(this, NotificationRegistrationService.class));
    }

    public String getAccount() {
        return getSharedPreferences(this).getString("account", null);
    }

    public String getRioNetworkName() {
        return getSharedPreferences(this).getString("rioNetworkName", null);
    }

    public String getRioAddress() {
        return getSharedPreferences(this).getString("rioAddress", null);
    }
}
