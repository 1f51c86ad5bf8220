/*
 * Shows a popup for choosing among an item's variations and adding the chosen one to the cart. The
 * constructor uses the given view as content, looks up its child views and sizes the add-to-cart
 * button. It then builds a VariationButtonHelper whose overridden hook refreshes the availability
 * text, the price in the optional product detail view and the add-to-cart click target on each
 * selection change. Prices are skipped while productDetails is null, which is still true during
 * the constructor's own default selection.
 */
package com.lanronex.amazonfresh.variations;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanronex.amazonfresh.ui.DisplayItemAdapter;
import com.lanronex.amazonfresh.util.SizeUtils;
import com.lanronex.freshclient.DisplayItem;
import com.lanronex.freshclient.R;

import org.apache.commons.lang.StringUtils;

public class VariationPopup extends PopupWindow {

	View inflatedLayout;
	Activity activity;
	Button addVariationToCart;
	TextView variationLabel;
	LinearLayout variationList;
	TextView variationAvailability;
	LinearLayout closeVariationPopupParent;
	VariationButtonHelper helper;
	DisplayItemAdapter adapter;
	DisplayItem item;
	LinearLayout productDetails;

	public VariationPopup(Activity parent, View view, DisplayItem item, DisplayItemAdapter adapter) {
		super(parent);
		activity = parent;
		inflatedLayout = view;
		this.item = item;
		this.adapter = adapter;
		setContentView(view);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		initialize(parent);
		setAnimationStyle(R.style.Animations_VariationPopup);
	}

	public String getSelectedVariationAsin() {
		return helper != null && helper.getSelectedVariationItem() != null ? helper.getSelectedVariationItem().getAsin() : null;
	}

	public void setProductDetailView(LinearLayout productDetails) {
		this.productDetails = productDetails;
	}

	public void initialize(Activity parent) {
		// The view lookups must come first, because the label, the button sizing and the helper's
		// hook all use these fields.
		initializeMembers();
		variationLabel.setText(item.getVariationInfo().getVariationChoiceMessage());

		int finalWidth = SizeUtils.getScaledPixelWidth(parent, SizeUtils.getScreenWidthPixels(parent), R.dimen.variations_addtocart_margin_leftright, R.dimen.variations_addtocart_margin_leftright);
		float aspectRatio = SizeUtils.getAspectRatioForImageDrawableResource(parent, R.drawable.add_to_cart_with_cart);
		// The height keeps the cart image's proportions: a width of 601 px with an aspect ratio of
		// 4.0 gives 601 / 4.0 = 150.25, truncated to 150.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(finalWidth, (int) (finalWidth / aspectRatio));
		addVariationToCart.setLayoutParams(params);

		closeVariationPopupParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// The hook already runs inside the helper's constructor, so variationAvailability and
		// addVariationToCart must be set before this line.
		helper = new VariationButtonHelper(parent, variationList, item.getVariationInfo()) {

			@Override
			protected void updateSelectedVariationUI() {
				// update availability Text
				variationAvailability.setVisibility(View.GONE);
				// The text is hidden first, so a selection without an availability message, or no
				// selection at all, shows no stale text.
				if (selectedVariation != null) {
					if (StringUtils.isNotEmpty(selectedVariation.getVariation().getProduct().getAvailabilityMessage())) {
						variationAvailability.setVisibility(View.VISIBLE);
						variationAvailability.setText("*" + selectedVariation.getVariation().getProduct().getAvailabilityMessage());
					}

					// update prices
					if (productDetails != null) {
						adapter.setItemPrice(productDetails, selectedVariation.getVariation().getProduct());
					}

					// The listener reads selectedVariation when clicked, so it adds whichever
					// variation is selected at that moment.
					addVariationToCart.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							adapter.addVariationToCart(selectedVariation.getVariation().getProduct());
						}
					});
				}
			}

		};
	}

	private void initializeMembers() {
		closeVariationPopupParent = (LinearLayout) inflatedLayout.findViewById(R.id.closeVariationPopupParent);
		variationList = (LinearLayout) inflatedLayout.findViewById(R.id.variationList);
		variationAvailability = (TextView) inflatedLayout.findViewById(R.id.variationAvailability);
		variationLabel = (TextView) inflatedLayout.findViewById(R.id.variationLabel);
		addVariationToCart = (Button) inflatedLayout.findViewById(R.id.addVariationToCart);
	}

}
