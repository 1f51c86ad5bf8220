/*
 * One variation of a product: the DisplayItem it points to, the value along the variation
 * dimension, and the noun that names that dimension. Unlike the read-only models nearby, all three
 * fields have setters, so callers can change them after loading.
 */
package com.lanronex.freshclient;

public class ItemVariation extends FreshAPICall {
    DisplayItem product;
    String dimensionValue;
    String variationNoun;

    public DisplayItem getProduct() {
        return product;
    }

    public void setProduct(DisplayItem product) {
        this.product = product;
    }

    public String getDimensionValue() {
        return dimensionValue;
    }

    public void setDimensionValue(String dimensionValue) {
        this.dimensionValue = dimensionValue;
    }

    public String getVariationNoun() {
        return variationNoun;
    }

    public void setVariationNoun(String variationNoun) {
        this.variationNoun = variationNoun;
    }
}
