/*
 * Shows the customer's address book as list rows plus one blank trailing row, binding each row
 * through a cached ViewHolder. Deliverable rows get choose, qualifies-for and payment-method
 * handlers, while non-deliverable rows show only the notify-me control. A choose click either
 * opens a confirmation dialog or the building-type or credit-card screen, or goes straight to
 * setAddressAndDefault, which runs setAddress and then optionally setDefault as background
 * requests. A fully successful request chain finishes the hosting activity with RESULT_OK. The
 * context must be an AFBaseActivity whose layout contains the make_address_default checkbox, and
 * updateShippingAddress is shared state forwarded to the screens this adapter opens.
 */
package com.lanronex.amazonfresh.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanronex.amazonfresh.AFBaseActivity;
import com.lanronex.amazonfresh.Async;
import com.lanronex.amazonfresh.AsyncRequest;
import com.lanronex.amazonfresh.activities.BuildingTypeActivity;
import com.lanronex.amazonfresh.activities.CreditCardActivity;
import com.lanronex.amazonfresh.util.PrimeUtils;
import com.lanronex.amazonfresh.util.StringUtils;
import com.lanronex.freshclient.Address;
import com.lanronex.freshclient.FreshAPIException;
import com.lanronex.freshclient.FreshNetworkingRunnable;
import com.lanronex.freshclient.PaymentInstrument;
import com.lanronex.freshclient.R;

import java.io.Serializable;
import java.util.List;

public class AddressBookAdapter extends ArrayAdapter<Address> implements Serializable {

    private static final long serialVersionUID = 6956973075434814315L;

    /**
     * Starts false and is set to true by any choose-address click; nothing here resets it, so once
     * set it is sent as true to every BuildingTypeActivity or CreditCardActivity opened
     * afterwards.
     */
    boolean updateShippingAddress = false;

    final LayoutInflater inflater;
    final AFBaseActivity activity;
    /**
     * Holds the same list reference handed to the constructor and to ArrayAdapter, so getCount,
     * getItem and the credit-card screen all read the live list.
     */
    final List<Address> addressBook;

    public AddressBookAdapter(Context context, List<Address> objects) {
        super(context, 0, objects);

        inflater = LayoutInflater.from(context);
        // Throws ClassCastException unless the context is an AFBaseActivity, which the request,
        // toast and finish calls below rely on.
        activity = (AFBaseActivity) context;
        addressBook = objects;
    }

    @Override
    public int getCount() {
        // Adds one row past the list for the blank last cell: 3 addresses give 4 rows, and
        // position 3 is drawn by setupLastCell; an empty list still yields one row.
        return addressBook.size() + 1;
    }

    @Override
    public Address getItem(int position) {
        // Must not be called with position == addressBook.size() (the blank row) or it throws
        // IndexOutOfBoundsException; getView checks for that row first.
        return addressBook.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Puts the address id into the activity's own intent, which setResult later returns to the
     * caller; membership-eligible addresses are saved with the checkbox's default choice, and all
     * others go to PrimeUtils.checkPrimeStatus without any request from this adapter.
     */
    public void setAddressAndDefault(final Address address) {
        Intent intent = activity.getIntent();
        intent.putExtra("externalAddressId", address.getAddressId());

        if(address.isCustomerMembershipEligible()) {
            setAddress(address, ((CheckBox) activity.findViewById(R.id.make_address_default)).isChecked());
        } else {
            PrimeUtils.checkPrimeStatus(address, activity);
        }
    }

    /**
     * Only called from setAddress's success action, so the default id is updated after the cart
     * address has been saved, and this request's success is what finishes the activity.
     */
    private void setDefault(final Address address) {
        final String externalAddressId = address.getAddressId();
        AsyncRequest.buildRequest(activity, activity.getHandler(),  new FreshNetworkingRunnable() {
            @Override
            public void run() {
                updateDefaultAddressId(externalAddressId);
            }
        })
                .setFailureAction(new Async.OnExceptionAction() {
                    @Override
                    public boolean onException(Exception ex) {
                        // Only FreshAPIException is handled here by toasting its reason and
                        // returning false; since finish is not called, the activity stays open so
                        // the user can pick again.
                        if (ex instanceof FreshAPIException) {
                            String reason = ((FreshAPIException) ex).getReason();
                            activity.showToastOnUIThread(reason, Toast.LENGTH_SHORT);
                        } else {
                            // kick it up
                            return true;
                        }
                        // done with this one
                        return false;
                    }
                })
                .setSuccessAction(new Runnable() {
                    @Override
                    public void run() {
                        activity.showToastOnUIThread(activity.getString(R.string.updated_default_address), Toast.LENGTH_SHORT);
                        // return
                        activity.setResult(Activity.RESULT_OK, activity.getIntent());
                        activity.finish();
                    }
                })
                .setWaitMessage(activity.getString(R.string.saving_default_address_wait_msg)).execute();
    }

    /**
     * Saves the address on a background request; on success it either chains into setDefault when
     * setDefault is true or finishes the activity immediately with RESULT_OK.
     */
    private void setAddress(final Address address, final boolean setDefault) {
        AsyncRequest.buildRequest(activity, activity.getHandler(), new FreshNetworkingRunnable() {
            @Override
            public void run() {
                setCartAddress(address);
            }
        })
                .setFailureAction(new Async.OnExceptionAction() {
                    @Override
                    public boolean onException(Exception ex) {
                        if (ex instanceof FreshAPIException) {
                            String reason = ((FreshAPIException) ex).getReason();
                            activity.showToastOnUIThread(reason, Toast.LENGTH_SHORT);
                        } else {
                            // kick it up
                            return true;
                        }
                        // done with this one
                        return false;
                    }
                })
                .setSuccessAction(new Runnable() {  // update default/shipping address
                    @Override
                    public void run() {
                        activity.showToastOnUIThread("Address saved", Toast.LENGTH_SHORT);
                        // When a default update is wanted, finishing waits for that second request
                        // so the activity does not close before it runs.
                        if (setDefault) {
                            setDefault(address);
                        } else {
                            // return
                            activity.setResult(Activity.RESULT_OK, activity.getIntent());
                            activity.finish();
                        }
                    }
                })
                .setWaitMessage("Saving address").execute();
    }

    /**
     * Returns the holder cached in the view's tag, inflating a row and tagging a new holder when
     * no view is given.
     */
    private ViewHolder getHolder(View existingView) {
        ViewHolder holder;
        if (existingView == null) {
            existingView = inflater.inflate(R.layout.address_book_item, null);

            holder = new ViewHolder();
            initializeHolder(existingView, holder);

            existingView.setTag(holder);
        } else {
            holder = (ViewHolder) existingView.getTag();
        }
        return holder;
    }

    @Override
    public View getView(int position, View existingView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and looks up child views only once per row view; recycled views reuse the
        // holder stored in their tag.
        if (existingView == null) {
            existingView = inflater.inflate(R.layout.address_book_item, null);

            holder = new ViewHolder();
            initializeHolder(existingView, holder);

            existingView.setTag(holder);
        } else {
            holder = (ViewHolder) existingView.getTag();
        }

        // last cell
        if (position == addressBook.size()) {
            // The position equal to the list size is the extra row added by getCount.
            setupLastCell(holder);
        }
        // address cell
        else {
            // A recycled view may come from the blank last row, which hid these widgets, so they
            // are shown again before binding.
            holder.name.setVisibility(View.VISIBLE);
            holder.address.setVisibility(View.VISIBLE);
            holder.chooseAddress.setVisibility(View.VISIBLE);

            final Address address = getItem(position);
            holder.name.setText(address.getAddressName());
            holder.address.setText(Html.fromHtml(StringUtils.getAddressHtml(address, true, false)));

            if (!address.isDeliverable()) {
                setupNonDeliverableCells(existingView, holder);
            } else {
                setupDeliverableCells(existingView, holder);

                // The first row, if deliverable with a known building type, is drawn as the
                // selected address with larger text. A background worker also calls setCartAddress
                // for it, and this happens on every bind of position 0, for example each time it
                // scrolls back into view.
                if (position == 0 && address.isDeliverable() && address.getBuildingType() != null && addressBook.size() > 0) {
                    holder.name.setTextSize(16);
                    holder.address.setTextSize(16);
                    holder.selectedAddress.setVisibility(View.VISIBLE);
                    holder.chooseAddress.setVisibility(View.GONE);

                    // Set the shipping address as the first address
                    activity.getWorkerThread(new FreshNetworkingRunnable() {
                        @Override
                        public void run() {
                            setCartAddress(address);
                        }
                    }).start();
                } else {
                    // Resets size and selection state because a recycled view may previously have
                    // shown row 0.
                    holder.name.setTextSize(14);
                    holder.address.setTextSize(14);
                    holder.selectedAddress.setVisibility(View.GONE);
                    holder.chooseAddress.setVisibility(View.VISIBLE);
                }

                // Labels and click listeners are set on every bind so a recycled row never keeps
                // the previous address's text or handlers.
                setQualifiesForLabel(holder, address);
                setPaymentMethodsLabel(holder, address);

                chooseAddressClicked(holder, address);
                qualifiesForClicked(holder, address);
                paymentMethodsClicked(holder, address);
            }
        }

        return existingView;
    }

    private void initializeHolder(View v, ViewHolder holder) {
        holder.border = (LinearLayout) v.findViewById(R.id.item_border);
        holder.selectedAddress = ((TextView) v.findViewById(R.id.selectedAddress));
        holder.name = ((TextView) v.findViewById(R.id.name));
        holder.address = ((TextView) v.findViewById(R.id.address));
        holder.chooseAddress = (Button) v.findViewById(R.id.choose_address);
        holder.qualifiesFor = ((TextView) v.findViewById(R.id.qualifiesFor));
        holder.deliveryInstructions = ((TextView) v.findViewById(R.id.deliveryInstructions));
        holder.deliveryNotes = ((TextView) v.findViewById(R.id.deliveryNotes));
        holder.paymentMethods = ((TextView) v.findViewById(R.id.paymentMethods));
        holder.allPaymentMethods = ((TextView) v.findViewById(R.id.allPaymentMethods));
        holder.notifyMe = ((TextView) v.findViewById(R.id.btnNotifyMe));
    }

    /**
     * Hides every child widget so the extra row shows only its border layout.
     */
    private void setupLastCell(ViewHolder holder) {
        holder.selectedAddress.setVisibility(View.GONE);
        holder.name.setVisibility(View.GONE);
        holder.address.setVisibility(View.GONE);
        holder.chooseAddress.setVisibility(View.GONE);
        holder.qualifiesFor.setVisibility(View.GONE);
        holder.deliveryInstructions.setVisibility(View.GONE);
        holder.deliveryNotes.setVisibility(View.GONE);
        holder.paymentMethods.setVisibility(View.GONE);
        holder.allPaymentMethods.setVisibility(View.GONE);
        holder.notifyMe.setVisibility(View.GONE);
    }

    /**
     * Greys the border and leaves only notify-me among the action widgets; name and address stay
     * visible from getView.
     */
    private void setupNonDeliverableCells(View v, ViewHolder holder) {
        holder.border.setBackgroundColor(v.getResources().getColor(R.color.disabled_address_background));
        holder.selectedAddress.setVisibility(View.GONE);
        holder.chooseAddress.setVisibility(View.GONE);
        holder.qualifiesFor.setVisibility(View.GONE);
        holder.deliveryInstructions.setVisibility(View.GONE);
        holder.deliveryNotes.setVisibility(View.GONE);
        holder.paymentMethods.setVisibility(View.GONE);
        holder.allPaymentMethods.setVisibility(View.GONE);
        holder.notifyMe.setVisibility(View.VISIBLE);
    }

    @SuppressWarnings("deprecation")
    private void setupDeliverableCells(View v, ViewHolder holder) {
        // Restores the normal border drawable, replacing any grey background left by a
        // non-deliverable address on a recycled view.
        holder.border.setBackgroundDrawable(v.getResources().getDrawable(R.drawable.address_border));
        holder.chooseAddress.setVisibility(View.VISIBLE);
        holder.qualifiesFor.setVisibility(View.VISIBLE);
        holder.deliveryInstructions.setVisibility(View.VISIBLE);
        holder.deliveryNotes.setVisibility(View.VISIBLE);
        holder.paymentMethods.setVisibility(View.VISIBLE);
        holder.allPaymentMethods.setVisibility(View.VISIBLE);
        holder.notifyMe.setVisibility(View.GONE);
    }

    /**
     * Cases, compared case-insensitively: no building type hides all three labels; "apartment"
     * shows the attended text without notes; "house" with null or empty notes shows the unattended
     * text without notes; any other combination shows the unattended text and the notes. Setting
     * the underline flag with OR is idempotent, so repeated binds do not change it further.
     */
    private void setQualifiesForLabel(ViewHolder holder, final Address address) {
        if (address.getBuildingType() == null) {
            holder.qualifiesFor.setVisibility(View.GONE);
            holder.deliveryInstructions.setVisibility(View.GONE);
            holder.deliveryNotes.setVisibility(View.GONE);
        } else if (address.getBuildingType().equalsIgnoreCase("apartment")) {
            holder.deliveryInstructions.setVisibility(View.GONE);
            holder.deliveryNotes.setVisibility(View.GONE);
            holder.qualifiesFor.setText(getContext().getString(R.string.qualifies_for_attended));
        } else if (address.getBuildingType().equalsIgnoreCase("house") && (address.getDeliveryNotes() == null || address.getDeliveryNotes().equalsIgnoreCase(""))) {
            holder.deliveryInstructions.setVisibility(View.GONE);
            holder.deliveryNotes.setVisibility(View.GONE);
            holder.qualifiesFor.setText(getContext().getString(R.string.qualifies_for_unattended));
        } else {
            holder.qualifiesFor.setText(getContext().getString(R.string.qualifies_for_unattended));
            holder.deliveryNotes.setText(address.getDeliveryNotes());
        }
        holder.qualifiesFor.setPaintFlags(holder.qualifiesFor.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Builds one line per instrument as brand, a masked run and the tail, joined by newlines;
     * brands B1 and B2 with tails 1111 and 2222 give "B1 - ************1111" and "B2 -
     * ************2222" on two lines.
     */
    private void setPaymentMethodsLabel(ViewHolder holder, final Address address) {
        // populate text area w/ cc info
        if (!address.hasPaymentInstrument()) {
            holder.allPaymentMethods.setText("No payment method(s) found.");
        } else {
            // If hasPaymentInstrument is true but the list is empty, the loop never runs and the
            // label is set to an empty string.
            int paymentInstrumentCount = address.getAvailablePaymentInstruments().size();
            String lineItem = "";
            List<PaymentInstrument> ccard = address.getAvailablePaymentInstruments();
            for (int i = 0; i < paymentInstrumentCount; i++) {
                if (i > 0) {
                    lineItem += "\n";
                }
                lineItem += ccard.get(i).getBrand() + " - ************" + ccard.get(i).getTail();
            }
            holder.allPaymentMethods.setText(lineItem);
        }
    }

    @SuppressWarnings("deprecation")
    private void chooseAddressClicked(ViewHolder holder, final Address address) {
        holder.chooseAddress.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Set before branching so any screen opened from this click receives true.
                updateShippingAddress = true;
                
                if (address.isMarketplaceConflict()) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setMessage("You will need to select a new delivery day & time for this address.\n\nItems or prices in your cart may change due to local availability.");
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            setAddressAndDefault(address);
                        }
                    });
                    dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    });
                    dialog.show();
                } else {
                    if (address.getBuildingType() == null) {
                        startBuildingTypeActivity(address);
                    } else if (!address.hasPaymentInstrument()) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                        dialog.setMessage("No payment option found for this address.\nWould you like to set a payment option now?");
                        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startCreditCardActivity(address);
                            }
                        });
                        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                setAddressAndDefault(address);
                            }
                        });
                        dialog.show();
                    } else {
                        setAddressAndDefault(address);
                    }
                }
            }
        });
    }

    /**
     * Opens the card screen for this row's address without setting updateShippingAddress, so it
     * passes whatever value earlier clicks left.
     */
    private void paymentMethodsClicked(ViewHolder holder, final Address address) {
        holder.paymentMethods.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startCreditCardActivity(address);
            }
        });
    }

    /**
     * Lets the user change the building type of this row's address from the qualifies-for label.
     */
    private void qualifiesForClicked(ViewHolder holder, final Address address) {
        holder.qualifiesFor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startBuildingTypeActivity(address);
            }
        });
    }

    /**
     * The default checkbox is read at launch time, and the screen is started with startActivity,
     * so no result comes back to this adapter.
     */
    private void startBuildingTypeActivity(Address address) {
        Intent i = new Intent(getContext(), BuildingTypeActivity.class);
        i.putExtra("newAddress", address);
        i.putExtra("updateShippingAddress", updateShippingAddress);
        i.putExtra("updateDefaultAddress", ((CheckBox) activity.findViewById(R.id.make_address_default)).isChecked());
        getContext().startActivity(i);
    }

    private void startCreditCardActivity(Address address) {
        Intent i = new Intent(getContext(), CreditCardActivity.class);
        i.putExtra("address", address);
        // Throws ClassCastException if the list given to the constructor is not Serializable.
        i.putExtra("addressBook", (Serializable) addressBook);
        i.putExtra("updateShippingAddress", updateShippingAddress);
        i.putExtra("updateDefaultAddress", ((CheckBox) activity.findViewById(R.id.make_address_default)).isChecked());
        getContext().startActivity(i);
    }

    /**
     * Caches one row's widget references in the row view's tag so binding avoids repeated
     * findViewById lookups.
     */
    static class ViewHolder {
        LinearLayout border;
        TextView selectedAddress;
        TextView name;
        TextView deliveryInstructions;
        TextView address;
        Button chooseAddress;
        TextView qualifiesFor;
        TextView deliveryNotes;
        TextView paymentMethods;
        TextView allPaymentMethods;
        TextView notifyMe;
    }

}
