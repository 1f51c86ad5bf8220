/*
 * Lists the customer's addresses, reloading them on each resume so that entries added in the
 * new-address screens appear. When the list is empty, the make-default box is pre-checked and the
 * new-address screen is told that a default is needed. Each row's notify button asks the server to
 * notify the customer when delivery reaches that address, and confirms with a toast. The
 * "deprecation" flag from the incoming intent is passed on to the new-address screen.
 */
package com.lanronex.amazonfresh.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.lanronex.amazonfresh.AFBaseActivity;
import com.lanronex.amazonfresh.AsyncRequest;
import com.lanronex.amazonfresh.ui.AddressBookAdapter;
import com.lanronex.freshclient.Address;
import com.lanronex.freshclient.FreshNetworkingRunnable;
import com.lanronex.freshclient.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The customer's addresses. Choosing one (AddressBookAdapter) saves it as the cart's address, and
 * as the default when make_address_default is checked, then returns RESULT_OK with its
 * externalAddressId.
 */
public class AddressBookActivity extends AFBaseActivity {

    /**
     * Null until the first load succeeds; replaced on each resume.
     */
    private List<Address> addresses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_book);
        loadActionBar(getString(R.string.abar_address_book));
    }

    /**
     * Reloads on every resume, so addresses added or changed in the new-address screens show.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AsyncRequest.buildRequest(this, getHandler(), new FreshNetworkingRunnable() {
            @Override
            public void run() {
                // An ArrayList, because the adapter hands the list on as a Serializable extra.
                addresses = new ArrayList<Address>(getAddressBook().getAddressBook());
            }
        }).setSuccessAction(new Runnable() {
            @Override
            public void run() {
                showAddressBook();
            }
        }).setWaitMessage(getString(R.string.loading)).execute();
    }

    private void showAddressBook() {
        // Pre-checks the box only; it is never unchecked here.
        if (needsDefaultAddress()) {
            ((CheckBox) findViewById(R.id.make_address_default)).setChecked(true);
        }
        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(new AddressBookAdapter(this, addresses) {
            @Override
            public View getView(int position, View existingView, ViewGroup parent) {
                View row = super.getView(position, existingView, parent);
                // Rows at or past the address count get no notify listener, so the adapter may
                // show more rows than there are addresses.
                if (position < addresses.size()) {
                    final Address address = getItem(position);
                    row.findViewById(R.id.btnNotifyMe).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            notifyMe(address);
                        }
                    });
                }
                return row;
            }
        });
    }

    private void notifyMe(final Address address) {
        AsyncRequest.buildRequest(this, getHandler(), new FreshNetworkingRunnable() {
            @Override
            public void run() {
                // Sends the address's addressId, not its externalAddressId.
                notifyMeWhenInArea(address.getAddressId());
            }
        }).setSuccessAction(new Runnable() {
            @Override
            public void run() {
                showToast(getString(R.string.notify_me_saved), Toast.LENGTH_SHORT);
            }
        }).setWaitMessage(getString(R.string.loading)).execute();
    }

    /**
     * A customer without addresses has no default yet, so the first one becomes it.
     */
    private boolean needsDefaultAddress() {
        // Before the first load the list is null, so this is false; only a loaded, empty book
        // returns true.
        return addresses != null && addresses.isEmpty();
    }

    public void addressBookNewAddress(View v) {
        Intent i = new Intent(this, NewAddressActivity.class);
        // Tells the new-address screen whether the address it creates has to become the default.
        i.putExtra("needsDefaultAddress", needsDefaultAddress());
        i.putExtra("deprecation", getIntent().getBooleanExtra("deprecation", false));
        startActivity(i);
    }
}
