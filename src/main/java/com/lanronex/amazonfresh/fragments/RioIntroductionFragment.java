/*
 * Provides the shared helpers that each introduction slide uses to style the common intro layout.
 * A subclass inflates that layout into rootView in its own onCreateView and then calls these
 * helpers. Each helper looks up its target view (title, image or end block) through rootView on
 * every call, so all of them need rootView to be set first. Sizes come from dimension resources
 * through getTextSize, and centering is done by adding a RelativeLayout rule to the view's
 * existing layout params.
 */
package com.lanronex.amazonfresh.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanronex.amazonfresh.ui.RioCardEndBlock;
import com.lanronex.amazonfresh.util.FontUtils;
import com.lanronex.amazonfresh.util.SizeUtils;
import com.lanronex.freshclient.R;

public abstract class RioIntroductionFragment extends Fragment {

    /**
     * Holds the inflated slide layout. Subclasses assign it in onCreateView, and every helper
     * below dereferences it.
     */
    protected LinearLayout rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout without assigning rootView, so a subclass that kept this version and
        // then called a helper would hit a null rootView.
        return inflater.inflate(R.layout.rio_introduction_fragment, container, false);
    }

    /**
     * Sets the title text, the Roboto Light typeface, the size and the green color, then centers
     * the title horizontally. The size is passed to TextView.setTextSize, which reads it as scaled
     * pixels.
     */
    public void setTitle(String titleText, float textSize) {
        TextView title = (TextView) rootView.findViewById(R.id.introSlideTitle);
        title.setText(titleText);
        title.setTypeface(FontUtils.getFont(getActivity(), FontUtils.CustomFont.ROBOTO_LIGHT));
        title.setTextSize(textSize);
        title.setTextColor(getResources().getColor(R.color.fresh_green));
        // The cast only succeeds because the title's parent in this layout is a RelativeLayout;
        // addRule changes the existing params, and setLayoutParams is called again so the view
        // applies the new rule.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        title.setLayoutParams(layoutParams);
    }

    /**
     * Shortcut that applies the small title dimension.
     */
    public void setTitle(String titleText) {
        setTitle(titleText, getTextSize(R.dimen.rio_intro_title_small));
    }

    public void setSlideImage(int imageId) {
        ImageView introSlideImage = (ImageView) rootView.findViewById(R.id.introSlideImage);
        introSlideImage.setBackgroundResource(imageId);
    }

    /**
     * Converts a dimension resource id to a float size through SizeUtils with the hosting
     * activity. The result is used both as a text size and, after a cast, as a margin in pixels.
     */
    public float getTextSize(int dimensionId) {
        return SizeUtils.getTextSize(getActivity(), dimensionId);
    }

    /**
     * Sets equal top and bottom margins around the second separator. The (int) cast truncates, so
     * a value of 12.7 becomes a 12 pixel margin.
     */
    public void increaseLowerLineSpacing(int separatorSpacingId) {
        RioCardEndBlock endBlock = (RioCardEndBlock) rootView.findViewById(R.id.introCardEndBlock);
        LinearLayout.LayoutParams separatorParamsSecond = (LinearLayout.LayoutParams) endBlock.getSecondSeparator().getLayoutParams();
        separatorParamsSecond.bottomMargin = (int) getTextSize(separatorSpacingId);
        separatorParamsSecond.topMargin = (int) getTextSize(separatorSpacingId);
        endBlock.getSecondSeparator().setLayoutParams(separatorParamsSecond);
    }

    /**
     * Does the same as the method above, but for the first separator.
     */
    public void increaseUpperLineSpacing(int separatorSpacingId) {
        RioCardEndBlock endBlock = (RioCardEndBlock) rootView.findViewById(R.id.introCardEndBlock);
        LinearLayout.LayoutParams separatorParamsFirst = (LinearLayout.LayoutParams) endBlock.getFirstSeparator().getLayoutParams();
        separatorParamsFirst.bottomMargin = (int) getTextSize(separatorSpacingId);
        separatorParamsFirst.topMargin = (int) getTextSize(separatorSpacingId);
        endBlock.getFirstSeparator().setLayoutParams(separatorParamsFirst);
    }

    public void increaseUpperLineSpacing() {
        increaseUpperLineSpacing(R.dimen.rio_intro_endblock_complete_shopping_separator_spacing);
    }

    public void increaseLowerLineSpacing() {
        increaseLowerLineSpacing(R.dimen.rio_intro_endblock_complete_shopping_separator_spacing);
    }

    /**
     * INVISIBLE hides the separators but keeps their space in the layout, so the line spacing
     * stays the same; makeSeparatorVisible reverses this.
     */
    public void makeSeparatorInvisible() {
        RioCardEndBlock endBlock = (RioCardEndBlock) rootView.findViewById(R.id.introCardEndBlock);
        endBlock.getFirstSeparator().setVisibility(View.INVISIBLE);
        endBlock.getSecondSeparator().setVisibility(View.INVISIBLE);
    }

    public void makeSeparatorVisible() {
        RioCardEndBlock endBlock = (RioCardEndBlock) rootView.findViewById(R.id.introCardEndBlock);
        endBlock.getFirstSeparator().setVisibility(View.VISIBLE);
        endBlock.getSecondSeparator().setVisibility(View.VISIBLE);
    }

    /**
     * Centers the whole end block inside its RelativeLayout parent, the same way setTitle centers
     * the title.
     */
    public void alighEndBlock() {
        RioCardEndBlock endBlock = (RioCardEndBlock) rootView.findViewById(R.id.introCardEndBlock);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) endBlock.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        endBlock.setLayoutParams(layoutParams);
    }

}
