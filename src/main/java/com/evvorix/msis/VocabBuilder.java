/*
 * Lets the user pick a word order and which words to study, then opens WordFlashCard with those
 * choices as extras; a second button opens ShowSummary. onCreate sets up the action bar, finds the
 * controls, and on Jelly Bean alone widens their left padding. The flash-card click handler turns
 * the radio group and the two check boxes into FLASH_CARD_MODE ("AZ" or "RANDOM") and
 * WORD_SELECTION ("ALL", "MASTERED" or "UNMASTERED"), and launches nothing when no box is ticked.
 * Screen usage is recorded once per creation, and screen open and close are recorded on resume and
 * pause.
 */
package com.evvorix.msis;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evvorix.msis.utils.AppUsageTrackAPI;
import com.evvorix.msis.utils.Typefaces;
import com.evvorix.msis.utils.Utils;

/**
 * Activity used to hold "Vocab Builder" functionality
 * 
 * Provides means for setting options for "Word Viewer" and 
 * button for navigating to "Word Viewer" and "Usage Summary" activity
 * 
 */
public class VocabBuilder extends ActionBarActivity {
	private RadioGroup typeRadioGroup;
	private CheckBox mastered;
	private CheckBox unmastered;
	/**
	 * Both are reassigned on every flash-card click and only read within that click.
	 */
	private String mode, wordSelection;
	private Button showFlashCard, showSummary;
	private static final String TAG = "VocabBuilder";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUsageTrackAPI.initTracker(this);
		setContentView(R.layout.activity_vocab_builder);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		View v = LayoutInflater.from(this).inflate(R.layout.action_bar_layout, null);
		((TextView) v.findViewById(R.id.actionBarTitle)).setText("Vocab Builder");
		((TextView) v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
		v.findViewById(R.id.actionBarBackground).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f44336")));
		getSupportActionBar().setCustomView(v);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f44336")));
		typeRadioGroup = (RadioGroup) findViewById(R.id.wordModeRadioGroup);
		mastered = (CheckBox) findViewById(R.id.masteredWorkCheckBox);
		unmastered = (CheckBox) findViewById(R.id.unMasteredWorkCheckBox);
		showFlashCard = (Button) findViewById(R.id.showFlashCard);
		showSummary = (Button) findViewById(R.id.usageSummary);

		int sdk = Build.VERSION.SDK_INT;
		// The check is for API level 16 exactly, and dp values become pixels rounded to nearest:
		// at density 1.5, 20 dp gives (int)(30 + 0.5) = 30 px added to each check box.
		if(sdk==Build.VERSION_CODES.JELLY_BEAN) {    
    		float scale = getResources().getDisplayMetrics().density;
    		mastered.setPadding(mastered.getPaddingLeft() + (int)(20 * scale + 0.5f), mastered.getPaddingTop(), mastered.getPaddingRight(), mastered.getPaddingBottom());
    		unmastered.setPadding(unmastered.getPaddingLeft() + (int)(20 * scale + 0.5f), unmastered.getPaddingTop(), unmastered.getPaddingRight(), unmastered.getPaddingBottom());
    		findViewById(R.id.azRadioButton).setPadding(unmastered.getPaddingLeft() + (int)(12 * scale + 0.5f), unmastered.getPaddingTop(), unmastered.getPaddingRight(), unmastered.getPaddingBottom());
    		findViewById(R.id.randomRadioButton).setPadding(unmastered.getPaddingLeft() + (int)(12 * scale + 0.5f), unmastered.getPaddingTop(), unmastered.getPaddingRight(), unmastered.getPaddingBottom());
        }  
		
		// A-Z starts checked, so the radio group has a selection before the first click.
		typeRadioGroup.check(R.id.azRadioButton);
		showFlashCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {	
				Intent intent = new Intent(VocabBuilder.this, WordFlashCard.class);
				// Any checked id other than the A-Z button gives "RANDOM".
				if(typeRadioGroup.getCheckedRadioButtonId() == R.id.azRadioButton) 
					mode = "AZ";
				else 
					mode = "RANDOM";
				// Both boxes must be tested first, otherwise the mastered-only branch would catch
				// the case where both are ticked and "ALL" could never be sent.
				if(mastered.isChecked() && unmastered.isChecked()) {
					wordSelection = "ALL";
					intent.putExtra("FLASH_CARD_MODE", mode);
					intent.putExtra("WORD_SELECTION", wordSelection);
					startActivity(intent);
				} 
				else if(mastered.isChecked()) {
					wordSelection = "MASTERED";
					intent.putExtra("FLASH_CARD_MODE", mode);
					intent.putExtra("WORD_SELECTION", wordSelection);
					startActivity(intent);
				} 
				else if(unmastered.isChecked()) {
					wordSelection = "UNMASTERED";
					intent.putExtra("FLASH_CARD_MODE", mode);
					intent.putExtra("WORD_SELECTION", wordSelection);
					startActivity(intent);
				} else {
					// With neither box ticked the user gets a toast and no activity is started.
					Utils.showToastOnUI(VocabBuilder.this, "Please provide a word selection");
				}
			}
		});

		showSummary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {	
				Intent intent = new Intent(VocabBuilder.this, ShowSummary.class);
				startActivity(intent);
			}
		});
		// This runs once per onCreate, so it counts screen creations rather than resumes.
		AppUsageTrackAPI.trackAppScreenUsage("VOCAB_BUILDER");
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up navigation goes to the parent activity declared for this one in the manifest and
			// returns true to mark the item as handled.
			NavUtils.navigateUpFromSameTask(this);
			return true;

		default:
			// Items this screen does not handle go to the superclass.
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_vocab_builder, menu);
		// Returning true lets the inflated menu appear.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The hashCode pairs this close event with the open event sent from onResume for the same
		// instance.
		AppUsageTrackAPI.trackScreenView(TAG, ""+hashCode(), System.currentTimeMillis(), "closeScreen");
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The tracker is initialised again on every resume as well as in onCreate, before the open
		// event is reported.
		AppUsageTrackAPI.initTracker(this);
		AppUsageTrackAPI.trackScreenView(TAG, ""+hashCode(), System.currentTimeMillis(), "openScreen");
	}
}
