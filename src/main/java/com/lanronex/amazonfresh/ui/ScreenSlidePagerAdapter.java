/*
 * Builds every page fragment up front from the gateway panes and serves them by position to a
 * ViewPager, with the whole pane sequence repeated three times.
 */
package com.lanronex.amazonfresh.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.lanronex.freshclient.GatewayPane;

import java.util.ArrayList;
import java.util.List;

public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
	
	private List<GatewayPane>	panes;
	private List<ScreenSlidePageFragment> fragments = new ArrayList<ScreenSlidePageFragment>();


	public ScreenSlidePagerAdapter(FragmentManager fm, List<GatewayPane> panes) {
		super(fm);

		this.panes = panes;
		initialize();
	}

	@Override
	public Fragment getItem(int position) {
		
		ScreenSlidePageFragment fragment = null;
		
		try {
			// With 4 panes there are 12 fragments, and position 5 returns the second pane's page.
			// An out-of-range position is logged and yields null.
			fragment = fragments.get(position);		
		} catch (Exception e) {
			fragment = null;
			Log.e("ScreenSlidePagerAdapter", "Illegal slide requested", e);
		}
			
		return fragment;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	/**
	 * Appends to the existing list, so a second call adds three more copies. Null panes leave zero
	 * pages.
	 */
	public void initialize() {
		if (panes != null) {
			// the panes are repeated three times
			for (int i = 0; i < 3; i++) {
				for (GatewayPane item : panes) {
					fragments.add(ScreenSlidePageFragment.newInstance(item));
				}
			}
		}
	}	
}
