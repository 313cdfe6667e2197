/*
 * Hosts a two-tab screen where the action bar tabs and a ViewPager fed by
 * MyClassesTabsPagerAdapter drive each other. Choosing a tab moves the pager to that tab's
 * position, and swiping the pager selects the tab at the new page index. The action bar gets a
 * custom title view and a fixed background colour. AppUsageTrackAPI records a screen-usage event
 * at creation, plus open and close events on each resume and pause.
 */
package com.evvorix.msis;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.evvorix.msis.adapter.MyClassesTabsPagerAdapter;
import com.evvorix.msis.utils.AppUsageTrackAPI;
import com.evvorix.msis.utils.Typefaces;

public class MyClasses extends ActionBarActivity implements
		ActionBar.TabListener {

	// Declaring our tabs and the corresponding fragments.
	private ActionBar actionBar;
	/**
	 * Tab positions are used directly as this adapter's page indices, so its page order has to
	 * follow the order in which the tabs are added below.
	 */
	private MyClassesTabsPagerAdapter mAdapter;
	private ViewPager viewPager;
	private final static String TAG = "MyClasses";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUsageTrackAPI.initTracker(this);
		setContentView(R.layout.myclasses);

		viewPager = (ViewPager) findViewById(R.id.pager);
		actionBar = getSupportActionBar();
		mAdapter = new MyClassesTabsPagerAdapter(getSupportFragmentManager(),
				MyClasses.this);

		// The pager gets its adapter before any tab is added, because adding or selecting a tab
		// can call onTabSelected, which calls setCurrentItem on this pager.
		viewPager.setAdapter(mAdapter);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		View customView = LayoutInflater.from(this).inflate(
				R.layout.action_bar_layout, null);
		((TextView) customView.findViewById(R.id.actionBarTitle))
				.setText("My Classes");
		((TextView) customView.findViewById(R.id.actionBarTitle))
				.setTypeface(Typefaces.get(this, "Roboto-Regular"));
		customView
				.findViewById(R.id.actionBarBackground)
				.setBackgroundDrawable(
						new ColorDrawable(Color.parseColor("#009688")));
		getSupportActionBar().setCustomView(customView);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#009688")));
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Adding Tabs
		actionBar.addTab(actionBar.newTab().setText("Upcoming")
				.setTabListener(this));
		// Tabs take positions in insertion order: Upcoming is 0 and Past is 1.
		actionBar.addTab(actionBar.newTab().setText("Past")
				.setTabListener(this));

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Keeps the tab strip in step with swipes: a swipe to page 1 selects Past. That
			// selection then reaches onTabSelected, which asks for the page already shown.
			@Override
			public void onPageSelected(int position) {
				// on changing the page
				// make respected tab selected
				actionBar.setSelectedNavigationItem(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		AppUsageTrackAPI.trackAppScreenUsage("MY_CLASSES");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Goes up to the parent activity declared for this screen, within the same task.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Selecting Past (position 1) moves the pager to page 1; together with onPageSelected this
		// keeps both controls on the same index.
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The activity's hashCode acts as the instance id, so this closeScreen event pairs with
		// the openScreen event logged by the same instance in onResume.
		AppUsageTrackAPI
				.trackScreenView("MyClasses", "" + hashCode(),
						System.currentTimeMillis(), "closeScreen");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The tracker is initialised again on every resume, not only in onCreate, before the
		// openScreen event is logged.
		AppUsageTrackAPI.initTracker(this);
		AppUsageTrackAPI
				.trackScreenView("MyClasses", "" + hashCode(),
						System.currentTimeMillis(), "openScreen");
	}
}
