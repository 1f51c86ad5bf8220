/*
 * Lets the user choose how deliveries are received at a newly added address and saves that choice
 * through a networking request. onCreate takes the address and three flags from intent extras. An
 * unattended tap sends "house" and an attended tap sends "apartment" to attendedOrUnattended,
 * which updates the building type, may make the address the default or the cart's shipping
 * address, and then either opens the confirmation screen or broadcasts a Prime page intent. The
 * instructions button instead forwards the address and flags to DeliveryInstructionsActivity.
 */
package com.lanronex.amazonfresh.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.lanronex.amazonfresh.AFBaseActivity;
import com.lanronex.amazonfresh.Async;
import com.lanronex.amazonfresh.AsyncRequest;
import com.lanronex.amazonfresh.util.PrimeUtils;
import com.lanronex.freshclient.Address;
import com.lanronex.freshclient.FreshAPIException;
import com.lanronex.freshclient.FreshNetworkingRunnable;
import com.lanronex.freshclient.R;

import java.io.Serializable;

public class BuildingTypeActivity extends AFBaseActivity implements Serializable {

    private static final long serialVersionUID = 4526027117146703346L;

    private String buildingType = "";
    private boolean needsDefaultAddress = false;
    private boolean updateDefaultAddress = false;
    private boolean updateShippingAddress = false;
    /**
     * Volatile because the networking runnable writes these and the success action reads them, so
     * the writes stay visible if the two run on different threads.
     */
    private volatile String primeLevel;
    private volatile boolean showPrimeSplashPage;
    Address updatedAddress;
    Address address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.building_type);
        loadActionBar(getString(R.string.abar_new_address));

        this.needsDefaultAddress = getIntent().getBooleanExtra("needsDefaultAddress", false);
        this.updateDefaultAddress = getIntent().getBooleanExtra("updateDefaultAddress", false);
        this.updateShippingAddress = getIntent().getBooleanExtra("updateShippingAddress", false);
        // Address to update; its id and existing delivery notes are sent along with the chosen
        // building type.
        this.address = (Address) getIntent().getSerializableExtra("newAddress");

        this.showPrimeSplashPage = false;

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    public void onBuildingTypeUnattended(View v) {
        this.buildingType = "house";
        attendedOrUnattended(buildingType);
    }

    public void onBuildingTypeInstructions(View v) {
        Intent intent = new Intent(this, DeliveryInstructionsActivity.class);
        // Forwards the raw "newAddress" extra from the intent, not the field.
        intent.putExtra("newAddress", getIntent().getSerializableExtra("newAddress"));
        intent.putExtra("deprecation", getIntent().getBooleanExtra("deprecation", false));
        intent.putExtra("updateShippingAddress", updateShippingAddress);
        intent.putExtra("needsDefaultAddress", needsDefaultAddress);
        intent.putExtra("updateDefaultAddress", updateDefaultAddress);
        startActivity(intent);
    }

    public void onBuildingTypeAttended(View v) {
        this.buildingType = "apartment";
        attendedOrUnattended(buildingType);
    }

    /**
     * Builds and executes the request with a "Loading..." wait message; the building type string
     * is the only input that changes between taps.
     */
    public void attendedOrUnattended(final String buildingType) {
        AsyncRequest.buildRequest(this, getHandler(), new FreshNetworkingRunnable() {
            @Override
            public void run() {
                // Existing delivery notes are sent again unchanged, so only the building type
                // changes.
                updatedAddress = updateBuildingType(address.getAddressId(), buildingType, address.getDeliveryNotes());
                primeLevel = updatedAddress.getRequiredPrimeMembershipLevel();

                // When a default is wanted, the address becomes the default only if the customer
                // is eligible for its required membership level; otherwise the default is left as
                // is and the success action shows the Prime page instead.
                if (needsDefaultAddress || updateDefaultAddress) {
                    if (updatedAddress.isCustomerMembershipEligible()) {
                        updateDefaultAddressId(updatedAddress.getAddressId());
                    } else {
                        showPrimeSplashPage = true;
                    }
                }
                // This runs whatever the default check decided, so the cart address is set even
                // when the Prime page will be shown.
                if (updateShippingAddress) {
                    setCartAddress(updatedAddress);
                }
            }

        }).setFailureAction(new Async.OnExceptionAction() {

            @Override
            public boolean onException(Exception e) {
                // Returns true only for exceptions other than FreshAPIException; an API error
                // shows its reason as a short toast and returns false.
                boolean unhandled = false;
                if (e instanceof FreshAPIException) {
                    FreshAPIException exception = (FreshAPIException) e;
                    String reason = exception.getReason();
                    showToastOnUIThread(reason, Toast.LENGTH_SHORT);
                } else {
                    unhandled = true;
                }
                return unhandled;
            }

        }).setSuccessAction(new Runnable() {

            @Override
            public void run() {
                if (!showPrimeSplashPage) {
                    Intent intent = new Intent(BuildingTypeActivity.this, AddressConfirmationActivity.class);
                    intent.putExtra("updatedAddress", updatedAddress);
                    intent.putExtra("deprecation", getIntent().getBooleanExtra("deprecation", false));
                    startActivity(intent);
                } else {
                    // The page intent is chosen by PrimeUtils from the membership level read from
                    // the updated address, then sent as a local broadcast rather than started as
                    // an activity.
                    Intent intent = PrimeUtils.choosePrimePage(primeLevel, BuildingTypeActivity.this);

                    LocalBroadcastManager.getInstance(BuildingTypeActivity.this).sendBroadcast(intent);
                }
            }

        }).setWaitMessage("Loading...").execute();
    }
}
