/*
 * Builds a two-slide pager with a row of page dots that follows it. The slides list is both
 * counted for the indicators and handed to the pager adapter, so there are as many dots as pages.
 * A page-change listener then marks the dot of each newly selected page.
 */
package com.lanronex.amazonfresh.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.lanronex.amazonfresh.AFBaseActivity;
import com.lanronex.amazonfresh.fragments.RioIntroViewDashFragment;
import com.lanronex.amazonfresh.fragments.RioIntroWelcomeFragment;
import com.lanronex.amazonfresh.fragments.RioIntroductionFragment;
import com.lanronex.amazonfresh.ui.DashIntroSlidePagerAdapter;
import com.lanronex.amazonfresh.ui.PageIndicators;
import com.lanronex.freshclient.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The introductory slide show opened once Dash setup succeeds.
 */
public class RioIntroductionActivity extends AFBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rio_introduction);

        List<RioIntroductionFragment> slides = new ArrayList<RioIntroductionFragment>();
        slides.add(new RioIntroWelcomeFragment());
        slides.add(new RioIntroViewDashFragment());

        // Created before the pager and declared final so the anonymous listener below can capture
        // it.
        final PageIndicators pageIndicators = new PageIndicators((LinearLayout) findViewById(R.id.pagerIndicators),
                getLayoutInflater(), slides.size(), R.drawable.green_dot, R.drawable.gray_dot);
        ViewPager pager = (ViewPager) findViewById(R.id.rio_intro_pager);
        pager.setAdapter(new DashIntroSlidePagerAdapter(getSupportFragmentManager(), slides));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Position is zero-based and matches the slide's index in slides, e.g. the second
                // slide gives 1.
                pageIndicators.setSelected(position);
            }
        });
    }
}
