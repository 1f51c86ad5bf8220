/*
 * Builds the welcome slide of the introduction slide show in the same order as the other slides:
 * inflate the shared layout into rootView, set the title at the full title size, set the image,
 * then fill the end block. Unlike the other slide, it uses all three end block lines: a bold
 * headline followed by two regular lines.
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
 * Welcome slide in the introductory slide show
 *
 */
public class RioIntroWelcomeFragment extends RioIntroductionFragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        rootView = (LinearLayout) inflater.inflate(R.layout.rio_introduction_fragment, container, false);
        // This slide uses the largest title dimension, where the other slides use smaller ones.
        setTitle(getResources().getString(R.string.rio_intro_welcome_title), getTextSize(R.dimen.rio_intro_title));
        setSlideImage(R.drawable.welcome_feature);
        setEndContent();
        return rootView;
    }

    public void setEndContent() {
        // Each line gets the same four steps: HTML-rendered text, typeface, size and color. Only
        // the first line differs, with a bold typeface and the bold text color.
        RioCardEndBlock endBlock = (RioCardEndBlock) rootView.findViewById(R.id.introCardEndBlock);

        endBlock.getFirstLine().setText(Html.fromHtml(getResources().getString(R.string.rio_intro_welcome_head)));

        // Use Roboto-Bold font
        endBlock.getFirstLine().setTextTypeface(FontUtils.getFont(getActivity(), FontUtils.CustomFont.ROBOTO_BOLD));
        // The headline uses the full text block size, while the second and third lines below use
        // the medium size.
        endBlock.getFirstLine().setTextSize(getTextSize(R.dimen.rio_intro_textblock));
        endBlock.getFirstLine().setTextColor(getResources().getColor(R.color.rio_intro_text_bold));

        endBlock.getSecondLine().setText(Html.fromHtml(getResources().getString(R.string.rio_intro_welcome_body)));
        endBlock.getSecondLine().setTextTypeface(FontUtils.getFont(getActivity(), FontUtils.CustomFont.ROBOTO_REGULAR));
        endBlock.getSecondLine().setTextSize(getTextSize(R.dimen.rio_intro_textblock_medium));
        endBlock.getSecondLine().setTextColor(getResources().getColor(R.color.rio_intro_text_regular));

        // The third line is filled here, so it shows text on this slide; the other slide leaves it
        // untouched.
        endBlock.getThirdLine().setText(Html.fromHtml(getResources().getString(R.string.rio_intro_welcome_tail)));
        endBlock.getThirdLine().setTextTypeface(FontUtils.getFont(getActivity(), FontUtils.CustomFont.ROBOTO_REGULAR));
        endBlock.getThirdLine().setTextSize(getTextSize(R.dimen.rio_intro_textblock_medium));
        endBlock.getThirdLine().setTextColor(getResources().getColor(R.color.rio_intro_text_regular));
        makeSeparatorInvisible();
        alighEndBlock();
    }
}
