/*
 * Shows a full-screen usage summary: total vocabulary-builder time as minutes and seconds, and a
 * pie chart comparing mastered and unmastered word counts. onCreate styles the action bar, sets up
 * the chart and then calls setData once. setData reads the time and both counts from the DAO and
 * builds the labels, entries and colours in matching order. A button and the up action both leave
 * the screen, and screen open and close events are reported to the usage tracker.
 */
package com.evvorix.msis;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Legend;
import com.evvorix.msis.dao.DAO;
import com.evvorix.msis.utils.AppUsageTrackAPI;
import com.evvorix.msis.utils.Typefaces;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class ShowSummary extends ActionBarActivity implements
		SeekBar.OnSeekBarChangeListener, OnChartValueSelectedListener {
	private static final String TAG = "ShowSummary";
	private PieChart mChart;
	private TextView timeSpent;
	private Button home;
	/**
	 * The index into this array is the pie x-index: 0 is mastered and 1 is unmastered.
	 */
	private String types [] = {"Mastered" , "Unmastered"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUsageTrackAPI.initTracker(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_show_summary);
		timeSpent = (TextView)findViewById(R.id.timeSpent);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		View v = LayoutInflater.from(this).inflate(
				R.layout.action_bar_layout, null);
		((TextView) v.findViewById(R.id.actionBarTitle)).setText("Usage Summary");
		((TextView) v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(
				this, "Roboto-Regular"));
		v.findViewById(R.id.actionBarBackground).setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#000000")));
		getSupportActionBar().setCustomView(v);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#000000")));
		mChart = (PieChart) findViewById(R.id.wordPie);
		home = (Button) findViewById(R.id.goHome);
		home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Closing just finishes this activity and returns to whatever screen is beneath it
				// in the back stack.
				ShowSummary.this.finish();
				
			}
		});

		mChart.setUsePercentValues(false);
		mChart.setDescription("");

		mChart.setDrawHoleEnabled(true);


		// The hole and the transparent ring share one radius, so only the solid hole shows.
		mChart.setHoleRadius(15f);
		mChart.setTransparentCircleRadius(15f);

		mChart.setDrawCenterText(true);


		mChart.setRotationAngle(0);

		mChart.setRotationEnabled(true);


		mChart.setOnChartValueSelectedListener(this);

		// Data is set before the legend is configured, because the legend is built from the data's
		// labels and colours.
		setData();

		Legend l = mChart.getLegend();
		l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);

		l.setXEntrySpace(7f);
		l.setYEntrySpace(5f);
		l.setTextSize(12f);

	}

	private void setData() {
		ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		DAO dao = DAO.getInstance(this);
		String time = dao.getTotalTimerVocabBuilder();

		// The stored string is parsed as milliseconds. For example, "125000" gives 2 minutes;
		// 125000 − 120000 = 5000 ms gives 5 seconds, shown as "2 mins 5 secs".
		long minutes = TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(time));
		long seconds = TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(time) - minutes * 60 * 1000);
		timeSpent.setText(minutes + " mins " + seconds +" secs");
		// The second Entry argument is the x-index that ties each count to a label in xVals.
		yVals1.add(new Entry(dao.getMasteredWordCount(), 0));
		yVals1.add(new Entry(dao.getUnMasteredWordCount(), 1));

		ArrayList<String> xVals = new ArrayList<String>();

		// Builds exactly two labels in entry order; the modulo keeps the index inside types.
		for (int i = 0; i < 2; i++)
			xVals.add(types[i % types.length]);

		PieDataSet dataSet = new PieDataSet(yVals1, "");
		dataSet.setSliceSpace(3f);
		dataSet.setSelectionShift(5f);


		ArrayList<Integer> colors = new ArrayList<Integer>();

		// Colours are added in entry order, so slice 0 (mastered) gets the first colour.
		Integer masteredColor=Color.rgb(44, 62, 80);
		Integer unmasteredColor=Color.rgb(231, 76, 60);
		
		colors.add(masteredColor);
		colors.add(unmasteredColor);



		dataSet.setColors(colors);

		PieData data = new PieData(xVals, dataSet);
		mChart.setData(data);

		// Clears any highlighted slice; invalidate then forces the chart to redraw with the new
		// data.
		mChart.highlightValues(null);

		mChart.invalidate();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:

			// Goes to the parent activity declared for this screen in the manifest, not just back.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex) {

	}

	@Override
	public void onNothingSelected() {
		Log.i("PieChart", "nothing selected");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}
	@Override
	protected void onPause() {
		super.onPause();
		AppUsageTrackAPI.trackScreenView("ShowSummary",
				this.hashCode() + "", System.currentTimeMillis(), "closeScreen");
	}


	@Override
	protected void onResume() {
		super.onResume();
		AppUsageTrackAPI.initTracker(this);
		AppUsageTrackAPI.trackScreenView("ShowSummary",
				this.hashCode() + "", System.currentTimeMillis(), "openScreen");

	}
}
