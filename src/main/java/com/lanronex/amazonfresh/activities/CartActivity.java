/*
 * Shows the cart's lines, its delivery slot, its address and the totals of the order preview,
 * reloading both on every resume. The slot and address buttons open their own screens, and the
 * reload on return picks up the change. Placing an order checks out with the first payment
 * instrument of the order's address. If the address has none, it loads the address book and sends
 * both to the card screen with "comingFromCart" set. The object graph is injected in onCreate,
 * before onResume uses the notification aggregator.
 */
package com.lanronex.amazonfresh.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanronex.amazonfresh.AFApplication;
import com.lanronex.amazonfresh.AsyncRequest;
import com.lanronex.amazonfresh.notifications.NotificationAggregator;
import com.lanronex.amazonfresh.notifications.NotificationGroup;
import com.lanronex.freshclient.Address;
import com.lanronex.freshclient.CartItem;
import com.lanronex.freshclient.CartItemList;
import com.lanronex.freshclient.FreshNetworkingRunnable;
import com.lanronex.freshclient.Order;
import com.lanronex.freshclient.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The cart's lines with its slot, address and the order preview's totals. Placing the order pays
 * with the address's first card, or first adds a card for it.
 */
public class CartActivity extends CompleteOrderActivity {

	@Inject
	NotificationAggregator notificationAggregator;

	private Order order;
	private CartItemList cartItems;
	private ArrayList<Address> addressBook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before onResume, which uses notificationAggregator.
		AFApplication.inject(this);

		setContentView(R.layout.cart);
		loadActionBar(getString(R.string.abar_cart));
		((ListView) findViewById(R.id.cartItems)).setEmptyView(findViewById(R.id.cartEmpty));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cart notifications are cleared because the user is now looking at the cart.
		notificationAggregator.clear(NotificationGroup.DASH_ADD_TO_CART);
		// Reloads on every resume, so a slot or address chosen meanwhile appears.
		AsyncRequest.buildRequest(this, getHandler(), new FreshNetworkingRunnable() {
			@Override
			public void run() {
				// Both calls run in one request, so the success action sees the preview and the
				// items together.
				order = getOrderPreviewCart();
				cartItems = getCartItems();
			}
		}).setSuccessAction(new Runnable() {
			public void run() {
				// A null item list is shown as empty, which makes the cartEmpty view appear.
				displayCartItems(cartItems.getItems());
				displayOrderInfo(order, null);
			}
		}).setWaitMessage(getString(R.string.loading)).execute();
	}

	private void displayCartItems(List<CartItem> items) {
		List<String> lines = new ArrayList<String>();
		if (items != null) {
			for (CartItem item : items) {
				// Each line is formatted from cart_line with the quantity first and the title
				// second, e.g. 2 and a title.
				lines.add(getString(R.string.cart_line, item.getQuantity(), item.getTitle()));
			}
		}
		((ListView) findViewById(R.id.cartItems)).setAdapter(
				new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
	}

	public void chooseSlot(View v) {
		startActivity(new Intent(this, SelectSlotActivity.class));
	}

	public void changeAddress(View v) {
		startActivity(new Intent(this, AddressBookActivity.class));
	}

	public void placeOrder(View v) {
		// Uses the preview from the last resume, so the address is the one the cart had at that
		// load.
		Address address = order.getAddress();
		if (address.hasPaymentInstrument()) {
			// Always the first of the address's instruments; the user does not choose one here.
			checkout(address.getAvailablePaymentInstruments().get(0).getPaymentInstrumentId());
		} else {
			addPaymentInstrument(address);
		}
	}

	/**
	 * CreditCardActivity hands "comingFromCart" on to AddressConfirmationActivity, whose continue
	 * button then returns here.
	 */
	private void addPaymentInstrument(final Address address) {
		AsyncRequest.buildRequest(this, getHandler(), new FreshNetworkingRunnable() {
			@Override
			public void run() {
				// Copied into an ArrayList because it goes into the intent as a Serializable
				// extra.
				addressBook = new ArrayList<Address>(getAddressBook().getAddressBook());
			}
		}).setSuccessAction(new Runnable() {
			public void run() {
				Intent i = new Intent(CartActivity.this, CreditCardActivity.class);
				i.putExtra("address", address);
				i.putExtra("addressBook", addressBook);
				i.putExtra("comingFromCart", true);
				startActivity(i);
			}
		}).setWaitMessage(getString(R.string.loading)).execute();
	}
}
