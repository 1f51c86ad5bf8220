/*
 * Form for entering a new address, used in two modes set by intent extras. Coming from the credit
 * card screen it asks for a billing address and hides the default option. Otherwise the default
 * box can start checked. newAddressContinue trims and checks the fields in order, shows the first
 * failure, and posts the address in a background request. On success it returns the address to
 * CreditCardActivity as a result, warns when the address is outside the delivery area, or passes
 * it to BuildingTypeActivity with the default-address flags.
 */
package com.lanronex.amazonfresh.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanronex.amazonfresh.AFBaseActivity;
import com.lanronex.amazonfresh.Async;
import com.lanronex.amazonfresh.AsyncRequest;
import com.lanronex.freshclient.Address;
import com.lanronex.freshclient.FreshAPIException;
import com.lanronex.freshclient.FreshNetworkingRunnable;
import com.lanronex.freshclient.R;

import java.io.Serializable;

public class NewAddressActivity extends AFBaseActivity implements Serializable {

	private static final long serialVersionUID = -5749315571081315408L;
    /**
     * Set by the request runnable and read by the success action; it holds the address returned by
     * postNewAddress.
     */
    Address newAddress;
    /**
     * Read from the intent in onCreate and checked again when the request succeeds, to choose
     * where the address goes.
     */
    private boolean comingFromCreditCard = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_address);

		loadActionBar(getString(R.string.abar_new_address));

		comingFromCreditCard = getIntent().getBooleanExtra(
				"comingFromCreditCard", false);
		// In billing mode the header is replaced and the default checkbox hidden, so a billing
		// address is never offered as the default.
		if (comingFromCreditCard)
		{   
		    TextView tv_header = (TextView) findViewById(R.id.newAddressHeader);
		    tv_header.setText("Enter a new billing address");
		    TextView tv_default = (TextView) findViewById(R.id.new_address_make_default);
		    tv_default.setVisibility(View.GONE);
		}

		else {
			boolean makeDefault = getIntent().getBooleanExtra(
					"needsDefaultAddress",
					false);
			// The box only starts checked; the user can still uncheck it before continuing.
			if (makeDefault) {
				CheckBox defaultBox = (CheckBox) findViewById(R.id.new_address_make_default);
				defaultBox.setChecked(true);
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
			TextView text = (TextView) findViewById(R.id.newAddressZip);
			// The raw input type brings up a number keypad for the zip field.
			text.setRawInputType(InputType.TYPE_CLASS_NUMBER);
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
	 * Takes a View so it can serve as a click handler.
	 */
	public void newAddressContinue(View v) {
		String nameTmp = ((TextView) findViewById(R.id.newAddressFullName))
				.getText().toString();
		String addressOneTmp = ((TextView) findViewById(R.id.newAddressAddress1))
				.getText().toString();
		String addressTwoTmp = ((TextView) findViewById(R.id.newAddressAddress2))
				.getText().toString();
		String cityTmp = ((TextView) findViewById(R.id.newAddressCity))
				.getText().toString();

		Spinner stateSpinner = (Spinner) findViewById(R.id.newAddressStateSpinner);
		String stateTmp = stateSpinner.getSelectedItem().toString();

		String zipTmp = ((TextView) findViewById(R.id.newAddressZip)).getText()
				.toString();
		String phoneTmp = ((TextView) findViewById(R.id.newAddressPhone))
				.getText().toString();

		
		final String name = nameTmp.trim();
		final String addressOne = addressOneTmp.trim();
		final String addressTwo = addressTwoTmp.trim();
		final String city = cityTmp.trim();
		final String state = stateTmp.trim();
		final String zip = zipTmp.trim();
		final String phone = phoneTmp.trim();

		// The checks run in order and stop at the first failure, so one message shows at a time.
		// Address line two is never checked and may be empty. The state fails when it is blank or
		// the "-Select State-" entry in any case. Zip and phone are only length-checked, 1 to 10
		// characters after trimming: "98101-1234" (10) passes, while "555-123-4567" (12) fails the
		// phone check.
		if (name.length() == 0) {
			showMessage(getResources().getString(R.string.bad_fullName));
		} else if (addressOne.length() == 0) {
			showMessage(getResources().getString(R.string.bad_addressOne));
		} else if (city.length() == 0) {
			showMessage(getResources().getString(R.string.bad_city));
		} else if (state.length() == 0
				|| state.equalsIgnoreCase("-Select State-")) {
			showMessage(getResources().getString(R.string.bad_state));
		} else if (zip.length() == 0 || zip.length() > 10) {
			showMessage(getResources().getString(R.string.bad_zip));
		} else if (phone.length() == 0 || phone.length() > 10) {
			showMessage(getResources().getString(R.string.bad_phone));
		} else {
			
		// The runnable does the network call off the UI thread. The success or failure action
		// follows, and the wait message shows meanwhile.
		AsyncRequest.buildRequest(this, getHandler(),
                new FreshNetworkingRunnable() {
                    @Override
                    public void run() {
                        newAddress = this.postNewAddress(name, addressOne, addressTwo, city, state, zip, phone);
                    }
                }).setSuccessAction(new Runnable() {
            @Override
            public void run() {
                // In billing mode the address goes back to the caller as the result data of this
                // finish, marked by newAddressEntered, instead of starting a screen.
                if (comingFromCreditCard) {
                    Intent i = new Intent(NewAddressActivity.this, CreditCardActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("newAddressEntered", true);
                    i.putExtra("newAddress", newAddress);
                    setResult(RESULT_OK, i);
                    NewAddressActivity.this.finish();

                }
                else {
                // The first button does nothing, so the dialog just closes and the filled form
                // stays. The second button opens AddressBookActivity, clearing the activities
                // above it.
                if (!newAddress.isDeliverable()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            NewAddressActivity.this);
                    builder.setMessage("Your address is not in our delivery area.");
                    builder.setPositiveButton(
                            "Try Another Address",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                }
                            });
                    builder.setNegativeButton(
                            "Return to Address Book",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    Intent i = new Intent(
                                            NewAddressActivity.this,
                                            AddressBookActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                }
                            });
                    builder.show();
                } else {
                    Intent i = new Intent(
                            NewAddressActivity.this,
                            BuildingTypeActivity.class);
                    // The caller's needsDefaultAddress and deprecation flags pass through
                    // unchanged, and updateDefaultAddress is added only when the box is checked.
                    i.putExtra("newAddress",
                            newAddress);
                    i.putExtra(
                            "needsDefaultAddress",
                            getIntent()
                                    .getBooleanExtra(
                                            "needsDefaultAddress",
                                            false));
                    i.putExtra(
                            "deprecation",
                            getIntent()
                                    .getBooleanExtra(
                                            "deprecation",
                                            false));
                    CheckBox defaultBox = (CheckBox) findViewById(R.id.new_address_make_default);
                    if (defaultBox.isChecked()) { // tell the next
                        // screen to update the
                        // address
                        i.putExtra(
                                "updateDefaultAddress",
                                true);
                    }
                    startActivity(i);
                }
                }
            }
        }).setFailureAction(new Async.OnExceptionAction() {
                    @Override
                    public boolean onException(Exception e) {
                        String message;
                        // A FreshAPIException shows the reason the server gave; any other
                        // exception shows the generic no-network message.
                        if (e instanceof FreshAPIException) {
                            FreshAPIException apiException = (FreshAPIException) e;
                            message = apiException.getReason();
                        } else {
                            message = getResources().getString(R.string.no_network_error);
                        }

                        showMessage(message);
                        return false;
                    }
                }).setWaitMessage(getString(R.string.loading)).execute();
		}
	}
}
