/*
 * Draws a row of page dots inside a given LinearLayout, one inflated child per page, and marks one
 * as selected by swapping background drawables. The constructor builds the dots and then selects
 * page 0, so totalPages must be at least one.
 */
package com.lanronex.amazonfresh.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lanronex.freshclient.R;

public class PageIndicators {

    private int PAGER_INDICATOR_LAYOUT = R.layout.view_pager_indicator;
    private int SELECTED_PAGE_INDICATOR_RESOURCE;
    private int UNSELECTED_PAGE_INDICATOR_RESOURCE;

    private LayoutInflater inflater;
    private LinearLayout pageIndicatorsLayout;
    private int totalPages;
    /**
     * Index of the dot now shown as selected, which setSelected uses to clear the old dot.
     */
    private int selectedPosition = 0;

    public PageIndicators(LinearLayout pageIndicatorLayout, LayoutInflater inflater, int totalPages, int selectedPageDrawable, int unselectedPageDrawable){
        this.pageIndicatorsLayout = pageIndicatorLayout;
        this.inflater = inflater;
        this.totalPages = totalPages;
        this.SELECTED_PAGE_INDICATOR_RESOURCE = selectedPageDrawable;
        this.UNSELECTED_PAGE_INDICATOR_RESOURCE = unselectedPageDrawable;

        constructIndicators();
        setSelected(0);
    }

    public PageIndicators(LinearLayout pageIndicatorLayout, LayoutInflater inflater, int totalPages){
        this(pageIndicatorLayout, inflater, totalPages, R.drawable.green_dot, R.drawable.white_dot);
    }

    public void constructIndicators(){
        // Clearing first lets this run again without stacking dots. Afterwards every dot is
        // unselected while selectedPosition keeps its old value.
        pageIndicatorsLayout.removeAllViews();

        for(int i = 0; i < totalPages; i++){
            View pageIndicatorLayout = inflater.inflate(PAGER_INDICATOR_LAYOUT, pageIndicatorsLayout, false);
            pageIndicatorLayout.setBackgroundResource(UNSELECTED_PAGE_INDICATOR_RESOURCE);
            pageIndicatorsLayout.addView(pageIndicatorLayout);
        }
    }

    public void setSelected(int position) {
        // For example, moving from 0 to 2 resets child 0 and paints child 2. The position must lie
        // within 0 to totalPages minus one.
        pageIndicatorsLayout.getChildAt(selectedPosition).setBackgroundResource(UNSELECTED_PAGE_INDICATOR_RESOURCE);
        pageIndicatorsLayout.getChildAt(position).setBackgroundResource(SELECTED_PAGE_INDICATOR_RESOURCE);
        selectedPosition = position;
    }
}
