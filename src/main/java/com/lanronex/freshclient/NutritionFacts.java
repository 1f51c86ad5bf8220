/*
 * Nutrition panel for a product: serving size, variant names, and two lists of NutritionInfo rows,
 * one for nutrients and one for extra attributes. The fields are private, and there are no setters
 * or constructor here.
 */
package com.lanronex.freshclient;

import java.util.List;

public class NutritionFacts extends FreshAPICall {

    private static final long serialVersionUID = 7061511807046505995L;
    private String servingSize;
    private List<String> variants;
    private List<NutritionInfo> nutrients;
    private List<NutritionInfo> extraAttributes;

    public String getServingSize() {
        return servingSize;
    }

    public List<String> getVariants() {
        return variants;
    }

    public List<NutritionInfo> getNutrients() {
        return nutrients;
    }

    public List<NutritionInfo> getExtraAttributes() {
        return extraAttributes;
    }
}
