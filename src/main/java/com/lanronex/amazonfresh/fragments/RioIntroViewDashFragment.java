/*
 * Builds the "view everywhere" slide of the introduction slide show. onCreateView inflates the
 * shared intro layout into the inherited rootView, then calls the base class helpers to set a
 * smaller title, the slide image and the end block text. rootView must be assigned before
 * setTitle, setSlideImage or setEndContent run, because every helper finds its views through it.
 */
package com.lanronex.amazonfresh.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanronex.amazonfresh.ui.RioCardEndBlock;
import com.lanronex.amazonfresh.util.FontUtils;
import com.lanronex.freshclient.R;

/**
 * Introductory slide showing that Dash can be viewed everywhere
 *
 */
public class RioIntroViewDashFragment extends RioIntroductionFragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // The layout is stored in the inherited rootView instead of calling super.onCreateView,
        // because the base version returns its inflated view without storing it and the helpers
        // would then see a null rootView.
        rootView = (LinearLayout) inflater.inflate(R.layout.rio_introduction_fragment, container, false);
        setTitle(getResources().getString(R.string.rio_intro_view_everywhere_title),
                getTextSize(R.dimen.rio_intro_title_smaller));
        setSlideImage(R.drawable.devices_feature);
        setEndContent();
        return rootView;
    }

    /**
     * Fills only the first two lines of the end block, both in Roboto Regular at the smaller text
     * block size and the regular color; the third line keeps whatever the layout gives it.
     * Html.fromHtml renders any markup in the string resources.
     */
    public void setEndContent() {
        RioCardEndBlock endBlock = (RioCardEndBlock) rootView.findViewById(R.id.introCardEndBlock);

        endBlock.getFirstLine().setText(Html.fromHtml(getResources().getString(R.string.rio_intro_view_everywhere_head)));
        endBlock.getFirstLine().setTextTypeface(FontUtils.getFont(getActivity(), FontUtils.CustomFont.ROBOTO_REGULAR));
        endBlock.getFirstLine().setTextSize(getTextSize(R.dimen.rio_intro_textblock_smaller));
        endBlock.getFirstLine().setTextColor(getResources().getColor(R.color.rio_intro_text_regular));
        endBlock.getSecondLine().setText(Html.fromHtml(getResources().getString(R.string.rio_intro_view_everywhere_body)));
        endBlock.getSecondLine().setTextTypeface(FontUtils.getFont(getActivity(), FontUtils.CustomFont.ROBOTO_REGULAR));
        endBlock.getSecondLine().setTextSize(getTextSize(R.dimen.rio_intro_textblock_smaller));
        endBlock.getSecondLine().setTextColor(getResources().getColor(R.color.rio_intro_text_regular));
        // Both separators are hidden and the block is centered after its text is set.
        makeSeparatorInvisible();
        alighEndBlock();
    }

}
