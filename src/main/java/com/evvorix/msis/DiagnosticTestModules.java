/*
 * Shows the diagnostic test modules as a list of buttons and opens DiagnosticTestList for the one
 * tapped. The labels come from a string array resource, and one extra "Others" entry is added at
 * the end. onCreate styles the action bar, builds the label array, binds it to the adapter and
 * loads Preferences. Each button's click maps its visible label to a short module code, which is
 * passed as an intent extra. Open and close screen-view events are sent from onResume and onPause,
 * keyed by this activity's hash code.
 */
package com.evvorix.msis;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evvorix.msis.utils.AppUsageTrackAPI;
import com.evvorix.msis.utils.Preferences;
import com.evvorix.msis.utils.Typefaces;

import java.util.Arrays;

public class DiagnosticTestModules extends ActionBarActivity {

	private static final String TAG = "DiagnosticTestModules";
	private ListView diagnosticModules;
	private String[] modules = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The tracker is set up before trackAppScreenUsage is called at the end of onCreate.
		AppUsageTrackAPI.initTracker(DiagnosticTestModules.this);
		setContentView(R.layout.activity_diagnostic_modules);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// Customizing Action Bar
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		// The inflated custom view carries the title text, so the default title display is turned
		// off.
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = LayoutInflater
				.from(DiagnosticTestModules.this);
		View v = inflator.inflate(R.layout.action_bar_layout, null);
		((TextView) v.findViewById(R.id.actionBarTitle))
				.setText("Diagnostic Test Modules");
		((TextView) v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces
				.get(DiagnosticTestModules.this, "Roboto-Regular"));

		View bg = v.findViewById(R.id.actionBarBackground);
		bg.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#e91e63")));
		getSupportActionBar().setCustomView(v);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#e91e63")));
		// The module list from resources, plus an extra "Others" entry
		modules = getResources().getStringArray(R.array.diagnostic_tests_modules);
		// copyOf makes the array one slot longer, and the new slot is null until the next line
		// fills it. For example, 3 resource labels become 4, with "Others" at index 3.
		modules = Arrays.copyOf(modules, modules.length+1);
		modules[modules.length-1] = "Others";
		diagnosticModules = (ListView) findViewById(R.id.diagnosticModules);
		DiagnosticModuleListViewAdapter adapter = new DiagnosticModuleListViewAdapter(
				DiagnosticTestModules.this, modules);
		diagnosticModules.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		Preferences.getInstance().load(DiagnosticTestModules.this);
		AppUsageTrackAPI.trackAppScreenUsage("DIAGNOSTIC_TEST");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.compendium_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// The Up button (android.R.id.home) finishes this activity. Every other item falls through
		// to the superclass, and its result is returned.
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	public class DiagnosticModuleListViewAdapter extends BaseAdapter {

		public Context context;
		public String[] menuItems;
		private LayoutInflater mInflater;

		public DiagnosticModuleListViewAdapter(Context context,
				String[] menuItems) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
			this.menuItems = menuItems;
		}

		@Override
		public Object getItem(int position) {
			// This returns the boxed position, not the label; the text is only available through
			// menuItems[position].
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return menuItems.length;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				// A newly inflated row stores its button in a ViewHolder kept in the view's tag,
				// and recycled rows read it back. As a result, findViewById runs once per inflated
				// row.
				view = mInflater.inflate(R.layout.test_gym_module_item, null);
				holder = new ViewHolder();
				holder.gridItem = (Button) view.findViewById(R.id.testTopic);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.gridItem.setText(menuItems[position]);
			holder.gridItem.setTypeface(Typefaces.get(DiagnosticTestModules.this, "Roboto-Regular"));
			final ViewHolder clickHolder = holder;
			// The listener is set again on every bind because a recycled row may now show a
			// different label. clickHolder is a final copy so the anonymous class can capture it.
			holder.gridItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View clickedView) {
					// Map the module title to the module code expected by the test list
					Intent intent = new Intent(DiagnosticTestModules.this,DiagnosticTestList.class);
					// The match is on the button's displayed text, so resource labels must equal
					// these strings exactly. A label that matches none of them starts
					// DiagnosticTestList without the DIAGNOSTIC_TEST_MODULE_NAME extra.
					if(clickHolder.gridItem.getText().toString().equals("Quantitative Ability")) {
						intent.putExtra("DIAGNOSTIC_TEST_MODULE_NAME", "QA");
					} else if(clickHolder.gridItem.getText().toString().equals("Verbal Ability")) {
						intent.putExtra("DIAGNOSTIC_TEST_MODULE_NAME", "VA");
					} else if(clickHolder.gridItem.getText().toString().equals("Logical Reasoning & Data Interpretation")) {
						intent.putExtra("DIAGNOSTIC_TEST_MODULE_NAME", "LRDI");
					} else if(clickHolder.gridItem.getText().toString().equals("Others")) {
						intent.putExtra("DIAGNOSTIC_TEST_MODULE_NAME", "OTHR");
					}
					startActivity(intent);
				}
			});
			return view;
		}

	}

	/**
	 * Being a static nested class, the holder keeps no reference to the enclosing activity.
	 */
	static class ViewHolder {
		Button gridItem;
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The hash code string identifies this activity instance, so this closeScreen event pairs
		// with the openScreen event sent from onResume.
		AppUsageTrackAPI.trackScreenView("DiagnosticTestModules", hashCode() + "", System.currentTimeMillis(), "closeScreen");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The tracker is initialised again on every resume, before the openScreen event is sent.
		AppUsageTrackAPI.initTracker(DiagnosticTestModules.this);
		AppUsageTrackAPI.trackScreenView("DiagnosticTestModules", hashCode() + "", System.currentTimeMillis(), "openScreen");
	}

}
