/*
 * Holds an item's variation data: a dimension label, the default variation's ASIN, a choice
 * message and the list of ItemVariations, each with a plain getter and setter.
 * VariationButtonHelper reads the list and the default ASIN, and VariationPopup shows the choice
 * message.
 */
package com.lanronex.amazonfresh.variations;

import com.lanronex.freshclient.FreshAPICall;
import com.lanronex.freshclient.ItemVariation;

import java.util.List;

public class VariationInfo extends FreshAPICall {

	String dimensionLabel;
	/**
	 * Compared case-insensitively with each variation's product ASIN to choose the starting
	 * selection.
	 */
	String defaultVariationASIN;
	String variationChoiceMessage;
	List<ItemVariation> variations;

	public String getDimensionLabel() {
		return dimensionLabel;
	}

	public void setDimensionLabel(String dimensionLabel) {
		this.dimensionLabel = dimensionLabel;
	}

	public String getDefaultVariationASIN() {
		return defaultVariationASIN;
	}

	public void setDefaultVariationASIN(String defaultVariationASIN) {
		this.defaultVariationASIN = defaultVariationASIN;
	}

	public String getVariationChoiceMessage() {
		return variationChoiceMessage;
	}

	public void setVariationChoiceMessage(String variationChoiceMessage) {
		this.variationChoiceMessage = variationChoiceMessage;
	}

	public List<ItemVariation> getVariations() {
		return variations;
	}

	public void setVariations(List<ItemVariation> variations) {
		this.variations = variations;
	}

}
