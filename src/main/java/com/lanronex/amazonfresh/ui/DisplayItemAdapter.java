/*
 * Binds each result row and drives adding items to the cart. getView fills a new or recycled row
 * and gives its button a listener bound to that row's item. A click either adds the item directly
 * or opens the variation popup. The popup and the item it was opened for are kept in fields.
 * addVariationToCart uses them to dismiss the popup and copy that item's referrer and search rank
 * onto the chosen variation before the same add. The add reads the cart in a background request
 * and sets the product's quantity to one more than the cart holds.
 */
package com.lanronex.amazonfresh.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanronex.amazonfresh.AFBaseActivity;
import com.lanronex.amazonfresh.AsyncRequest;
import com.lanronex.amazonfresh.util.StringUtils;
import com.lanronex.amazonfresh.variations.VariationPopup;
import com.lanronex.freshclient.CartItem;
import com.lanronex.freshclient.DisplayItem;
import com.lanronex.freshclient.FreshNetworkingRunnable;
import com.lanronex.freshclient.R;

import java.util.List;

/**
 * Result rows with title, price, availability and an add-to-cart button. An item with variations
 * opens the variation picker instead, which adds the chosen variation through addVariationToCart.
 */
public class DisplayItemAdapter extends ArrayAdapter<DisplayItem> {

    final LayoutInflater inflater;
    final AFBaseActivity activity;
    /**
     * Only the latest popup is kept; opening another replaces this field and variationItem
     * together.
     */
    private VariationPopup variationPopup;
    /**
     * Read by addVariationToCart, so that method works only after a popup has been shown through
     * showVariationPopup.
     */
    private DisplayItem variationItem;

    /**
     * The context must be an AFBaseActivity, or the cast throws.
     */
    public DisplayItemAdapter(Context context, int textViewResourceId, List<DisplayItem> objects) {
        super(context, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        activity = (AFBaseActivity) context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; every view in it is set again below, so nothing from its
        // previous item is left.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.display_item_row, parent, false);
        }
        final DisplayItem item = getItem(position);
        // Captured for the click listener, which hands it to the popup as the product detail view.
        final LinearLayout productDetails = (LinearLayout) convertView.findViewById(R.id.display_item_details);

        ((TextView) convertView.findViewById(R.id.display_item_title)).setText(item.getTitle());
        setItemPrice(productDetails, item);

        TextView availability = (TextView) convertView.findViewById(R.id.display_item_availability);
        // Null or empty hides the line, and the text is set only when shown, so a recycled row
        // never keeps an old message.
        if (TextUtils.isEmpty(item.getAvailabilityMessage())) {
            availability.setVisibility(View.GONE);
        } else {
            availability.setText(item.getAvailabilityMessage());
            availability.setVisibility(View.VISIBLE);
        }

        Button addToCart = (Button) convertView.findViewById(R.id.display_item_add_to_cart);
        // Items with variations stay clickable even when unavailable, so their picker can still
        // open.
        addToCart.setEnabled(item.isAvailable() || item.getVariationInfo() != null);
        // Set again on every bind so a recycled row never acts on the item it showed before.
        addToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getVariationInfo() != null) {
                    showVariationPopup(v, item, productDetails);
                } else {
                    addToCart(item);
                }
            }
        });
        return convertView;
    }

    public void setItemPrice(LinearLayout productDetails, DisplayItem item) {
        ((TextView) productDetails.findViewById(R.id.display_item_price)).setText(StringUtils.price(item.getPrice()));
    }

    /**
     * Called by the variation picker with the chosen variation's product, which is added with the
     * shown item's referrer and search rank.
     */
    public void addVariationToCart(DisplayItem item) {
        // Null when no popup has been opened by this adapter.
        if (variationPopup != null) {
            variationPopup.dismiss();
        }
        item.setReferrer(variationItem.getReferrer());
        item.setSearchRank(variationItem.getSearchRank());
        addToCart(item);
    }

    private void showVariationPopup(View anchor, DisplayItem item, LinearLayout productDetails) {
        variationItem = item;
        // Inflated with no parent, so the layout's root size is ignored; width and height are set
        // on the popup next.
        variationPopup = new VariationPopup(activity, inflater.inflate(R.layout.display_item_variations, null), item, this);
        variationPopup.setProductDetailView(productDetails);
        variationPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        variationPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        variationPopup.setFocusable(true);
        variationPopup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    private void addToCart(final DisplayItem item) {
        AsyncRequest.buildRequest(activity, activity.getHandler(), new FreshNetworkingRunnable() {
            @Override
            public void run() {
                // The new quantity is one more than the cart already holds of this product.
                int quantity = 1;
                // Example: a cart holding 2 of this product gives 3; if several lines equal the
                // item, all their quantities are summed.
                for (CartItem line : getCartItems().getItems()) {
                    if (line.equals(item)) {
                        quantity += line.getQuantity();
                    }
                }
                // The summed total goes to itemAdjustQuantity together with the item's query id,
                // referrer and search rank.
                itemAdjustQuantity(item, quantity, item.getSearchQueryId(), item.getReferrer(), item.getSearchRank());
            }
        }).setSuccessAction(new Runnable() {
            @Override
            public void run() {
                activity.showToast(activity.getString(R.string.added_to_cart, item.getTitle()), Toast.LENGTH_SHORT);
            }
        }).setWaitMessage(activity.getString(R.string.adding_to_cart)).execute();
    }
}
