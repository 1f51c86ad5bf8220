/*
 * Pages a ViewPager through a caller-supplied list of intro fragments, one page per entry, with
 * the list's size as the page count. Position lookups read that list by reference, so its contents
 * and order set what each page shows.
 */
package com.lanronex.amazonfresh.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lanronex.amazonfresh.fragments.RioIntroductionFragment;

import java.util.ArrayList;
import java.util.List;

public class DashIntroSlidePagerAdapter extends FragmentStatePagerAdapter {

    private List<RioIntroductionFragment> fragments = new ArrayList<RioIntroductionFragment>();

    public DashIntroSlidePagerAdapter(FragmentManager fm, List<RioIntroductionFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // An out-of-range position is caught and logged, and null is returned instead of throwing.
        try {
            fragment = fragments.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
