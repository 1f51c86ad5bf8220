/*
 * One named row of nutrition data with its list of value strings. A flag marks whether the name
 * should be highlighted, and it stays false unless set otherwise.
 */
package com.lanronex.freshclient;

import java.util.List;

public class NutritionInfo extends FreshAPICall {

    private static final long serialVersionUID = 8809955474890204020L;
    private String name;
    private boolean shouldHighlightName = false;
    private List<String> values;

    public String getName() {
        return name;
    }

    public boolean isShouldHighlightName() {
        return shouldHighlightName;
    }

    public List<String> getValues() {
        return values;
    }

}
