/*
 * Draws one sized button per item variation, labelled with its dimension value.
 * initializeVariationBasedAttributes picks the in-stock or oos look from product availability.
 * selectVariation and unselectVariation then switch to and from the selected drawable, keeping
 * isVariationSelected and the view's selected state in step.
 */
package com.lanronex.amazonfresh.variations;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanronex.amazonfresh.util.SizeUtils;
import com.lanronex.freshclient.ItemVariation;
import com.lanronex.freshclient.R;

public class VariationButton extends Button {

	private static final int instockVariationDrawable = R.drawable.rio_variation_button;
	private static final int oosVariationDrawable = R.drawable.rio_variation_button_oos;
	private static final int selectedVariationDrawable = R.drawable.rio_variation_button_selected;

	ItemVariation variation;
	boolean isVariationSelected;

	public VariationButton(Context context, ItemVariation itemVariation) {
		super(context);
		variation = itemVariation;
		initialize(context);
	}

	private void initialize(Context context) {
		setText(variation.getDimensionValue());
		setTextSize(SizeUtils.getTextSize(context, R.dimen.variations_button_text_size));

		// Width, height and left and top margins come from dimension resources as float pixels
		// cast to int, and the params assume a LinearLayout parent.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.variations_button_width), (int) context.getResources()
				.getDimension(R.dimen.variations_button_height));
		layoutParams.setMargins((int) context.getResources().getDimension(R.dimen.variations_button_margin_left), (int) context.getResources().getDimension(R.dimen.variations_button_margin_top), 0,
				0);

		setLayoutParams(layoutParams);
		initializeVariationBasedAttributes();
	}

	public ItemVariation getVariation() {
		return variation;
	}

	public boolean isVariationSelected() {
		return isVariationSelected;
	}

	public void setVariationSelected(boolean isVariationSelected) {
		this.isVariationSelected = isVariationSelected;
		// Mirrors the flag into View.setSelected, so the view's selected state matches the field.
		setSelected(isVariationSelected);
	}

	public void initializeVariationBasedAttributes() {
		if (variation.getProduct().isAvailable()) {
			setBackgroundResource(instockVariationDrawable);
		}
		else {
			// Out-of-stock buttons are also disabled so they can't be tapped.
			setEnabled(false);
			setBackgroundResource(oosVariationDrawable);
		}
	}

	public void selectVariation() {
		setVariationSelected(true);
		setBackgroundResource(selectedVariationDrawable);
	}

	public void unselectVariation() {
		setVariationSelected(false);
		// Restores the in-stock drawable whatever the product's availability; only
		// initializeVariationBasedAttributes applies the oos look.
		setBackgroundResource(instockVariationDrawable);
	}

}
