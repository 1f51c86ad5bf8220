/*
 * Shows a confirmation screen after an address or payment method has been added, and picks what to
 * display from the intent extras it was started with. onCreate reads the flags and serialized
 * objects, then fills the shared address_confirmation layout as either a payment confirmation or
 * an address confirmation. The continue handler then routes on the same flags: back to the cart,
 * to the credit card screen after loading the address book on a worker thread, or to the address
 * book, asking first when the address has no payment instrument.
 */
package com.lanronex.amazonfresh.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanronex.amazonfresh.AFBaseActivity;
import com.lanronex.freshclient.Address;
import com.lanronex.freshclient.AddressBook;
import com.lanronex.freshclient.FreshNetworkingRunnable;
import com.lanronex.freshclient.PaymentInstrument;
import com.lanronex.freshclient.R;

import java.util.ArrayList;

public class AddressConfirmationActivity extends AFBaseActivity {

	/**
	 * Address passed in as the "updatedAddress" extra; both the address display and the continue
	 * handler's payment-instrument check read it.
	 */
	Address updatedAddress;
	Address billingAddress;
	/**
	 * Set from the intent in onCreate; it selects the payment-method display and skips the payment
	 * prompt on continue.
	 */
	private boolean comingFromCreditCard = false;
	PaymentInstrument paymentInstrument;
	/**
	 * When true, continue goes straight to the cart and no other check runs.
	 */
	private boolean comingFromCart = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_confirmation);
		loadActionBar(getString(R.string.abar_new_address));
		this.updatedAddress = (Address) getIntent().getSerializableExtra("updatedAddress");
		comingFromCreditCard = getIntent().getBooleanExtra("comingFromCreditCard", false);
		comingFromCart = getIntent().getBooleanExtra("comingFromCart", false);

		// Only this branch reads the payment instrument and billing address extras; otherwise
		// those fields stay null.
		if (comingFromCreditCard) {
			// this should display the newly added credit card and ask the
			// user to confirm it, then kick off back to the address book
			paymentInstrument = (PaymentInstrument) getIntent().getSerializableExtra("paymentInstrument");
			billingAddress = (Address) getIntent().getSerializableExtra("billingAddress");
			
			displayCreditCardConfirmationDetails(billingAddress, paymentInstrument);
		} else {

			displayAddressConfirmationDetails(updatedAddress);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	/**
	 * Reuses the address layout for a card: the unattended view holds the card summary, the
	 * instructions view becomes a "Billing address:" label and the address view holds the billing
	 * address.
	 */
	private void displayCreditCardConfirmationDetails(Address billingAddress, PaymentInstrument paymentInstrument) {
		//credit card *ending in 1234* | MasterCard: cardholder name
		//billing address: 
		//address here
		
		TextView tvUnattended = (TextView) findViewById(R.id.addressConfirmationUnattended);
		TextView tvAddress = (TextView) findViewById(R.id.addressConfirmationAddress);
		
		//clear out the fields we won't need
		findViewById(R.id.addressConfirmationAttended).setVisibility(View.GONE);
		findViewById(R.id.addressConfirmationDeliveryNotes).setVisibility(View.GONE);
	
		TextView header = (TextView) findViewById(R.id.addressConfirmationHeader);
		header.setText("Confirm Payment Method");
		
		//populate the text fields
		tvUnattended.setText(paymentInstrument.paymentConfirmationString());
		
		TextView tvInstructions = (TextView) findViewById(R.id.addressConfirmationDeliveryInstructions);
		
		tvInstructions.setText("Billing address:");
		tvAddress.setText(billingAddress.toString());
		
		//tweak the margins
		LinearLayout.LayoutParams unattendedParam = (LinearLayout.LayoutParams) tvUnattended.getLayoutParams();
		// setMargins takes pixels, so these margins do not scale with screen density.
		unattendedParam.setMargins(10, 20, 10, 5);
		tvUnattended.setLayoutParams(unattendedParam);
		
		LinearLayout.LayoutParams addressParam = (LinearLayout.LayoutParams) tvAddress.getLayoutParams();
		addressParam.setMargins(10, 0, 10, 5);
		tvAddress.setLayoutParams(addressParam);
		
	}

	private void displayAddressConfirmationDetails(Address updatedAddress) {
		String buildingType = updatedAddress.getBuildingType();
		String addressString = updatedAddress.toString();

		TextView unattended = (TextView) findViewById(R.id.addressConfirmationUnattended);
		TextView deliveryInstructions = (TextView) findViewById(R.id.addressConfirmationDeliveryInstructions);
		TextView deliveryNotes = (TextView) findViewById(R.id.addressConfirmationDeliveryNotes);
		TextView address = (TextView) findViewById(R.id.addressConfirmationAddress);

		// hide delivery instructions and notes if the address is unattended
		// and we have not provided delivery notes
		if ("house".equalsIgnoreCase(buildingType) && TextUtils.isEmpty(updatedAddress.getDeliveryNotes())) {
			deliveryInstructions.setVisibility(View.GONE);
			deliveryNotes.setVisibility(View.GONE);
		}
		// hide unattended if the address is attended
		else if ("apartment".equalsIgnoreCase(buildingType)) {
			unattended.setVisibility(View.GONE);
			deliveryInstructions.setVisibility(View.GONE);
			deliveryNotes.setVisibility(View.GONE);
		}
		// Notes text is set even when the view was hidden above.
		deliveryNotes.setText(updatedAddress.getDeliveryNotes());
		address.setText(addressString);
	}

	public void addressConfirmationContinue(View v) {

		if (comingFromCart) {
			Intent intent = new Intent(this, CartActivity.class);
			startActivity(intent);
		}
		else {
			// The prompt appears only for an address without a payment instrument that was not
			// reached from the card flow; every other case goes straight to the address book.
			if (!updatedAddress.hasPaymentInstrument() && !comingFromCreditCard) {
	
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Would you like to set up a payment method now?");
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
		
						getWorkerThread(new FreshNetworkingRunnable() {
		
							@Override
							public void run() {
								AddressBook addressBook = getAddressBook();
								// Copied into a final ArrayList so the posted runnable can capture
								// it and pass it to the intent as a Serializable extra.
								final ArrayList<Address> addressList = new ArrayList<Address>(addressBook.getAddressBook());
								// The address book is fetched on the worker thread, and the intent
								// is then built and started through the handler.
								handler.post(new Runnable() {
		
									@Override
									public void run() {
										Intent intent = new Intent(AddressConfirmationActivity.this, CreditCardActivity.class);
										intent.putExtra("address", updatedAddress);
										intent.putExtra("addressBook", addressList);
										// The updateShippingAddress and deprecation flags are
										// forwarded from this activity's own intent.
										intent.putExtra("updateShippingAddress", getIntent().getBooleanExtra("updateShippingAddress", false));
										intent.putExtra("deprecation", getIntent().getBooleanExtra("deprecation", false));
										startActivity(intent);
									}
								});
							}
		
						}).start();
		
					}
				});
				builder.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startAddressBookActivity();
					}
				});
				builder.show();
		
			} else {
				startAddressBookActivity();
			}
		}
	}

	private void startAddressBookActivity() {
		Intent intent = new Intent(AddressConfirmationActivity.this, AddressBookActivity.class);
		// With CLEAR_TOP, if an AddressBookActivity is already in the task, the activities above
		// it, this one included, are finished.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("deprecation", getIntent().getBooleanExtra("deprecation", false));
		startActivity(intent);
	}
}
