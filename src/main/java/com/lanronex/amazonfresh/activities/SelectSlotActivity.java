/*
 * Fetches the delivery slots for the cart's address, flattens them into one list of windows with
 * matching labels, and reserves the window the user taps. The windows list and the adapter's
 * labels are filled in the same loop, so a list position picks the same entry in both. Reserving
 * runs a second request and returns to the cart screen on success.
 */
package com.lanronex.amazonfresh.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanronex.amazonfresh.AFBaseActivity;
import com.lanronex.amazonfresh.AsyncRequest;
import com.lanronex.amazonfresh.util.StringUtils;
import com.lanronex.freshclient.AmazonFreshBase;
import com.lanronex.freshclient.DeliverySlots;
import com.lanronex.freshclient.DeliveryWindow;
import com.lanronex.freshclient.FreshNetworkingRunnable;
import com.lanronex.freshclient.R;
import com.lanronex.freshclient.SlotDay;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the delivery windows for the cart's address. Choosing one reserves it for the cart and
 * returns to the cart.
 */
public class SelectSlotActivity extends AFBaseActivity {

	/**
	 * Set by the loading request and read only in its success action.
	 */
	private DeliverySlots slots;
	/**
	 * Kept in the same order as the labels, so the tapped row's position indexes straight into it.
	 */
	private final List<DeliveryWindow> windows = new ArrayList<DeliveryWindow>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_slot);
		loadActionBar(getString(R.string.abar_select_slot));

		final ListView list = (ListView) findViewById(R.id.slotList);
		list.setEmptyView(findViewById(R.id.noSlots));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				reserveSlot(windows.get(position));
			}
		});

		AsyncRequest.buildRequest(this, getHandler(), new FreshNetworkingRunnable() {
			@Override
			public void run() {
				// The current cart's address id selects which slots are returned.
				slots = getAvailableSlotsForCart(getCart().getAddress().getAddressId());
			}
		}).setSuccessAction(new Runnable() {
			public void run() {
				List<String> labels = new ArrayList<String>();
				// Days in the order given, windows in order within each day; e.g. a day with two
				// windows and then a day with one gives positions 0, 1, 2.
				for (SlotDay day : slots.getSlotDays()) {
					for (DeliveryWindow window : day.getDeliveryWindows()) {
						windows.add(window);
						labels.add(StringUtils.slot(window, SelectSlotActivity.this));
					}
				}
				// The adapter is set only after loading, and the empty view shows while the
				// adapter is null or empty, that is during loading and when no windows exist.
				list.setAdapter(new ArrayAdapter<String>(SelectSlotActivity.this,
						android.R.layout.simple_list_item_1, labels));
			}
		}).setWaitMessage(getString(R.string.loading)).execute();
	}

	private void reserveSlot(final DeliveryWindow window) {
		// Fetched on the calling thread before the request starts, then captured by the runnable.
		final AmazonFreshBase base = getAmazonFreshBase();
		AsyncRequest.buildRequest(this, getHandler(), new FreshNetworkingRunnable() {
			@Override
			public void run() {
				setDeliverySlot(window, base);
			}
		}).setSuccessAction(new Runnable() {
			public void run() {
				// Reached from the cart's link or from a checkout error that closed the cart.
				Intent i = new Intent(SelectSlotActivity.this, CartActivity.class);
				// If a CartActivity is already in the task, the screens above it, this one
				// included, are closed and that cart comes to the front.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		}).setWaitMessage(getString(R.string.loading)).execute();
	}
}
