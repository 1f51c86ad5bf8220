/*
 * Extends FreshNetworking with a context used only to reach the app's shared preferences, where
 * four client settings are stored as strings. Each setter writes one key through apply. The new
 * value is in memory at once, but the write to disk happens asynchronously.
 */
package com.lanronex.freshclient;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanronex.amazonfresh.AFApplication;

/**
 * The networking helpers together with the client settings kept in the app's preferences.
 */
public class AmazonFreshBase extends FreshNetworking {
	private final Context context;

	public AmazonFreshBase(Context context) {
		this.context = context;
	}

	@Override
	public FreshClientProxy getClientProxy() {
		return super.getClientProxy();
	}

	public void setDeliveryWindowType(String type) {
		settings().edit().putString("deliveryWindowType", type).apply();
	}

	public void setApiUrl(String apiUrl) {
		settings().edit().putString("apiUrl", apiUrl).apply();
	}

	public void setWeblabs(String weblabs) {
		settings().edit().putString("weblabs", weblabs).apply();
	}

	public void setMembership(FreshClientProxy.MembershipOverride membership) {
		// Stored by enum constant name, so renaming a constant stops earlier stored values from
		// matching it.
		settings().edit().putString("membership", membership.name()).apply();
	}

	private SharedPreferences settings() {
		return AFApplication.getSharedPreferences(context);
	}
}
