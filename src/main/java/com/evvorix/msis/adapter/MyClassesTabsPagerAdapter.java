package com.evvorix.msis.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evvorix.msis.fragments.PastClassFragment;
import com.evvorix.msis.fragments.UpcomingClassFragment;

/**
 * Pages of MyClasses: 0 = upcoming classes, 1 = past classes. The order must match the action-bar
 * tabs "Upcoming" and "Past", because MyClasses uses tab positions and page indices
 * interchangeably.
 */
public class MyClassesTabsPagerAdapter extends FragmentPagerAdapter {

	private static final int PAGE_COUNT = 2;

	public MyClassesTabsPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		switch (index) {
		case 0:
			return new UpcomingClassFragment();
		case 1:
			return new PastClassFragment();
		}
		return null;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}
}
