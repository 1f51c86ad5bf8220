/*
 * Collects card details and a billing address, creates a payment method in the background, and
 * then opens address confirmation. The billing choices come from the address book passed in the
 * intent. An address entered in NewAddressActivity comes back through request code 1 and is put at
 * the top. Before that screen opens, saveData copies the typed card fields into an in-memory
 * bundle, and restoreData writes them back when it returns.
 */
package com.lanronex.amazonfresh.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanronex.amazonfresh.AFBaseActivity;
import com.lanronex.amazonfresh.Async;
import com.lanronex.amazonfresh.AsyncRequest;
import com.lanronex.freshclient.Address;
import com.lanronex.freshclient.FreshAPIException;
import com.lanronex.freshclient.FreshNetworkingRunnable;
import com.lanronex.freshclient.PaymentInstrument;
import com.lanronex.freshclient.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CreditCardActivity extends AFBaseActivity implements Serializable {

	private static final long serialVersionUID = 1254815083773139035L;

	/**
	 * Holds the typed card fields in memory while NewAddressActivity is open. In onCreate, the
	 * parameter of the same name shadows this field.
	 */
	Bundle savedInstanceState = new Bundle();
	
	/**
	 * Set on the worker thread by creditCardContinue and read later by its success action.
	 */
	PaymentInstrument paymentInstrument;
	
	List<Address> addressBook;
	Address billingAddress;
	Address shippingAddress;
	
	Address newAddress;
	
	private boolean updateDefaultAddress = false;
	private boolean newAddressEntered = false;
	
	String creditCardNumberTmp;
	String cardholderNameTmp;
	String expMonthTmp;
	String expYearTmp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credit_card);
		loadActionBar(getString(R.string.abar_credit_card));

		// The address book extra must be present. Unless a new address is entered, it must also be
		// non-empty, since the spinner selects its first entry.
		updateDefaultAddress = getIntent().getBooleanExtra("updateDefaultAddress", false);
		shippingAddress = (Address)getIntent().getSerializableExtra("address");
		addressBook = (List<Address>)getIntent().getSerializableExtra("addressBook");
		createBillingAddressSpinner();
	}

	/**
	 * After starting, has become visible.
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * After stopping. Not called until called onStart at least once after the
	 * last onStop.
	 */
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Request code 1 matches creditCardEnterNewAddress. A result other than RESULT_OK leaves the
	 * form as it is.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
							 Intent data) {

		if (requestCode == 1) {
			if (resultCode != RESULT_OK)
				return;
			restoreData(data);
		}
	}

	public void saveData(){
		initializeTextFieldVariables();
		// The framework writes the activity's view state into this same bundle before the four
		// card fields are added to it.
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("creditCardNumber", creditCardNumberTmp);
		savedInstanceState.putString("cardholderName", cardholderNameTmp);
		savedInstanceState.putString("expMonth", expMonthTmp);
		savedInstanceState.putString("expYear", expYearTmp);
	}
	
	public void restoreData(Intent resultIntent){
		newAddressEntered = resultIntent.getBooleanExtra("newAddressEntered", false);
		// Only a flagged new address rebuilds the spinner, which puts that address first and makes
		// it the billing address. The card fields are refilled either way from the bundle that
		// saveData filled.
		if(newAddressEntered){
			newAddress = (Address)resultIntent.getSerializableExtra("newAddress");
			createBillingAddressSpinner();
		}
		((TextView) this.findViewById(R.id.creditCardNumber)).setText(savedInstanceState.getString("creditCardNumber"));
		((TextView) this.findViewById(R.id.creditCardName)).setText(savedInstanceState.getString("cardholderName"));
		((TextView) this.findViewById(R.id.creditCardExpMonth)).setText(savedInstanceState.getString("expMonth"));
		((TextView) this.findViewById(R.id.creditCardExpYear)).setText(savedInstanceState.getString("expYear"));
	}
	
	public void initializeTextFieldVariables(){
		creditCardNumberTmp= ((TextView) this.findViewById(R.id.creditCardNumber)).getText().toString();
		cardholderNameTmp= ((TextView) this.findViewById(R.id.creditCardName)).getText().toString();
		expMonthTmp= ((TextView) this.findViewById(R.id.creditCardExpMonth)).getText().toString();
		expYearTmp= ((TextView) this.findViewById(R.id.creditCardExpYear)).getText().toString();
	}
	
	private void createBillingAddressSpinner()
	{		
		// Copying keeps the prepend from changing addressBook, so a rebuild never stacks earlier
		// new addresses.
		final ArrayList<Address> addresses = new ArrayList<Address>(addressBook);
		Spinner addressSpinner = (Spinner) this.findViewById(R.id.creditCardAddress);
		
		if(newAddressEntered) addresses.add(0, newAddress);
		// The first entry is the billing address until the user picks another, and get(0) throws
		// on an empty list.
		billingAddress = addresses.get(0);
		
		ArrayAdapter adapter = new ArrayAdapter(this, R.layout.text_view, addresses);
		addressSpinner.setAdapter(adapter);
		
		addressSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    
			public void onItemSelected(AdapterView<?> parent,
		            View view, int position, long id) {
				CreditCardActivity.this.billingAddress = addresses.get(position);		
		    }

		    public void onNothingSelected(AdapterView<?> parent) {
		    }
		});
	}
	
	/**
	 * Fields are checked in order and only the first empty one is reported. A whitespace-only
	 * field counts as empty because of the trim.
	 */
	public void creditCardContinue(View v) {
		initializeTextFieldVariables();
		final String creditCardNumber = creditCardNumberTmp.trim();
		final String cardholderName = cardholderNameTmp.trim();
		final String expMonth = expMonthTmp.trim();
		final String expYear = expYearTmp.trim();

		if (creditCardNumber.length() == 0) {
			showMessage(getResources().getString(R.string.bad_credt_card_number));
		} else if (cardholderName.length() == 0) {
			showMessage(getResources().getString(R.string.bad_credt_card_name));
		} else if (expMonth.length() == 0) {
			showMessage(getResources().getString(R.string.bad_credt_card_exp_month));
		} else if (expYear.length() == 0) {
			showMessage(getResources().getString(R.string.bad_credt_card_exp_year));
		} else {
			AsyncRequest
					.buildRequest(this, this.getHandler(),
							new FreshNetworkingRunnable() {
								@Override
								public void run() {
									// The card is created with the billing and shipping address
									// ids. The default address and cart address are then updated
									// only when the intent asked for it, and an exception at any
									// step skips the steps after it.
									paymentInstrument = newPaymentMethod(billingAddress.getAddressId(), shippingAddress.getAddressId(), 
																			cardholderName, creditCardNumber, expMonth, expYear);
									if(updateDefaultAddress)
									{
										updateDefaultAddressId(shippingAddress.getAddressId());
									}
									if(getIntent().getBooleanExtra("updateShippingAddress", false))
									{
										setCartAddress(shippingAddress);
									}
								}								
							})
					.setSuccessAction(new Runnable() { 
						public void run() {
									Intent i = new Intent(CreditCardActivity.this, AddressConfirmationActivity.class);
									i.putExtra("paymentInstrument", paymentInstrument);
									i.putExtra("updatedAddress", shippingAddress);
									i.putExtra("billingAddress", billingAddress);
									i.putExtra("comingFromCart", getIntent().getBooleanExtra("comingFromCart", false));
									i.putExtra("comingFromCreditCard", true);
									i.putExtra("deprecation", getIntent().getBooleanExtra("deprecation", false));
									startActivity(i);	
								}
					}).setFailureAction(new Async.OnExceptionAction() {						
								public boolean onException(Exception ex) {
											String text;
											// API errors show the server's reason, and any other
											// exception shows the no-network text.
											if (ex instanceof FreshAPIException) {
												FreshAPIException apiEx = (FreshAPIException) ex;
												text = apiEx.getReason();
											}else{
												text = getResources().getString(
														R.string.no_network_error);
											}
											showMessage(text);
											return false;
										}
					})
					.setWaitMessage(getString(R.string.loading)).execute();
		}
	}
	
	public void creditCardEnterNewAddress(View v) {
		// The typed fields are saved first because restoreData refills them from that bundle when
		// the address screen returns.
		saveData();
		Intent i = new Intent(this, NewAddressActivity.class);
		i.putExtra("comingFromCreditCard", true);
	    startActivityForResult(i, 1);
	}
	
}
