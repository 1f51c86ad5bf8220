/*
 * Turns a VariationInfo into VariationButtons inside a LinearLayout and keeps at most one of them
 * selected. The constructor builds the buttons, selects the default ASIN if that product is
 * available, clears the holder and adds the buttons. Each selection change then calls
 * updateSelectedVariationUI, an empty hook that subclasses override to refresh their own views.
 * selectedVariation is the state that getSelectedVariationItem and overrides read.
 */
package com.lanronex.amazonfresh.variations;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.lanronex.freshclient.DisplayItem;
import com.lanronex.freshclient.ItemVariation;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class VariationButtonHelper {
	Context context;
	VariationButton selectedVariation;
	List<VariationButton> variationButtons;

	private void createVariationButtons(Context context, VariationInfo variationInfo) {
		List<ItemVariation> variations = variationInfo.getVariations();
		if (variations != null && !variations.isEmpty()) {
			for (final ItemVariation itemVariation : variations) {
				final VariationButton button = new VariationButton(context, itemVariation);
				// Only available variations get a click listener.
				if (itemVariation.getProduct().isAvailable()) {
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectVariation(button);
						}
					});
				}

				// The default match ignores case, and an unavailable default stays unselected, so
				// the helper can end up with no selection.
				if (itemVariation.getProduct().getAsin().equalsIgnoreCase(variationInfo.getDefaultVariationASIN())) {
					if (itemVariation.getProduct().isAvailable()) {
						selectVariation(button);
					}
				}
				variationButtons.add(button);
			}
		}
	}

	private void addVariationButtonsToView(LinearLayout view, List<VariationButton> variationButtons) {
		view.removeAllViews();
		if (variationButtons != null && !variationButtons.isEmpty()) {
			for (VariationButton variationButton : variationButtons) {
				view.addView(variationButton);
			}
		}
	}

	public VariationButtonHelper(Context context, LinearLayout variationButtonsHolder, VariationInfo variations) {
		this.context = context;
		variationButtons = new ArrayList<VariationButton>();
		createVariationButtons(context, variations);
		addVariationButtonsToView(variationButtonsHolder, variationButtons);

		// If a default was selected, selectVariation has already run the hook; this call covers
		// the no-selection case so overrides still reset once.
		if (selectedVariation == null) {
			updateSelectedVariationUI();
		}
	}

	public Context getContext() {
		return context;
	}

	public DisplayItem getSelectedVariationItem() {
		return selectedVariation != null ? selectedVariation.getVariation().getProduct() : null;
	}

	protected void updateSelectedVariationUI() {
	}

	/**
	 * Unselects the previous button first so only one shows the selected drawable.
	 */
	private void selectVariation(VariationButton newVariationToBeSelected) {
		if (selectedVariation != null) {
			selectedVariation.unselectVariation();
		}

		newVariationToBeSelected.selectVariation();
		selectedVariation = newVariationToBeSelected;
		updateSelectedVariationUI();
	}

	/**
	 * Selects the first button whose product ASIN equals asin, ignoring case; a null or empty
	 * asin, or no match, leaves the selection as it was. Availability is not checked on this path.
	 */
	public void selectVariation(String asin) {
		if (variationButtons != null && !variationButtons.isEmpty() & StringUtils.isNotEmpty(asin)) {
			for (VariationButton variation : variationButtons) {
				if (asin.equalsIgnoreCase(variation.getVariation().getProduct().getAsin())) {
					selectVariation(variation);
					return;
				}
			}
		}
	}
}
