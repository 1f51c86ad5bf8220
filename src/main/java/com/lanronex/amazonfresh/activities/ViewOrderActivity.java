/*
 * Loads the order named by the "orderId" extra in the background. When it succeeds, the order goes
 * to the inherited displayOrderInfo with null as the second argument.
 */
package com.lanronex.amazonfresh.activities;

import android.os.Bundle;

import com.lanronex.amazonfresh.AsyncRequest;
import com.lanronex.freshclient.FreshNetworkingRunnable;
import com.lanronex.freshclient.Order;
import com.lanronex.freshclient.R;

/**
 * Shows one placed order, given by the "orderId" extra.
 */
public class ViewOrderActivity extends CompleteOrderActivity {

	private Order order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_order);
		loadActionBar(getString(R.string.abar_view_order));

		final String orderId = getIntent().getStringExtra("orderId");
		AsyncRequest.buildRequest(this, getHandler(), new FreshNetworkingRunnable() {
			@Override
			public void run() {
				// A missing extra passes null as the id.
				order = getOrder(orderId);
			}
		}).setSuccessAction(new Runnable() {
			public void run() {
				displayOrderInfo(order, null);
			}
		}).setWaitMessage(getString(R.string.loading)).execute();
	}
}
