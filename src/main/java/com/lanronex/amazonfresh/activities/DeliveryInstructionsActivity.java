/*
 * Takes delivery notes for a newly added address, saves them to it in the background, and then
 * opens address confirmation with the address the server returned. Intent flags decide whether
 * that address also becomes the default and whether it is set on the cart.
 */
package com.lanronex.amazonfresh.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanronex.amazonfresh.AFBaseActivity;
import com.lanronex.amazonfresh.Async;
import com.lanronex.amazonfresh.AsyncRequest;
import com.lanronex.freshclient.Address;
import com.lanronex.freshclient.FreshAPIException;
import com.lanronex.freshclient.FreshNetworkingRunnable;
import com.lanronex.freshclient.R;

import java.io.Serializable;

public class DeliveryInstructionsActivity extends AFBaseActivity implements Serializable{

	private static final long serialVersionUID = 8988535846578106176L;
	
	private String deliveryNotes = "";
	
	Address address;
	Address updatedAddress;
	
	private boolean needsDefaultAddress = false;
	private boolean updateDefaultAddress = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delivery_instructions);
		loadActionBar(getString(R.string.abar_new_address));
		
		needsDefaultAddress = getIntent().getBooleanExtra("needsDefaultAddress", false);
		updateDefaultAddress = getIntent().getBooleanExtra("updateDefaultAddress", false);
		address = (Address)getIntent().getSerializableExtra("newAddress");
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
	
	public void deliveryInstructionsContinue(View v){		
		final String deliveryNotesTmp = ((TextView) this.findViewById(R.id.deliveryInstructionsDeliveryNotes))
				.getText().toString();
		deliveryNotes = deliveryNotesTmp.trim();
		// Whitespace-only notes are rejected too, since the text is trimmed first.
		if (deliveryNotes.equals("")) {
			showMessage(getResources().getString(R.string.bad_delivery_notes));
		} else {
			AsyncRequest
					.buildRequest(this, this.getHandler(),
							new FreshNetworkingRunnable() {
								@Override
								public void run() {
									// The building type is sent as the fixed value
									// "apartmentSpecial" along with the notes. The returned
									// address, not the one passed in, supplies the id for the
									// later default and cart updates.
									updatedAddress = updateBuildingType(address.getAddressId(), "apartmentSpecial", deliveryNotes);
									if(needsDefaultAddress || updateDefaultAddress){
										updateDefaultAddressId(updatedAddress.getAddressId());
									}
									if(getIntent().getBooleanExtra("updateShippingAddress", false))
									{
										setCartAddress(updatedAddress);
									}
								}								
							}).setFailureAction(new Async.OnExceptionAction() {					
						// API errors become a short toast with the server's reason and return
						// false. Any other exception returns true.
						public boolean onException(Exception ex) {	
							boolean unhandled = false;
							if (ex instanceof FreshAPIException) {
								String text;
								FreshAPIException apiEx = (FreshAPIException) ex;
								text = apiEx.getReason();
								showToastOnUIThread(text, Toast.LENGTH_SHORT);
							} else {
								unhandled = true;
							}
							return unhandled;
						}
					}).setSuccessAction(new Runnable(){					
						public void run(){
									Intent i = new Intent(DeliveryInstructionsActivity.this, AddressConfirmationActivity.class);
									i.putExtra("updatedAddress", updatedAddress);
									startActivity(i);
						}
					})
					.setWaitMessage("Loading...").execute();
		}
	}
}
