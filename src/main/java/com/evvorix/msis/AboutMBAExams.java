/*
 * Shows a static information screen about several MBA entrance exams and links each exam's
 * read-more text to a page opened inside the app. All the setup happens in onCreate: it builds a
 * custom-coloured action bar, applies fonts and link colours, fills the about and link texts from
 * HTML string resources, linkifies the description paragraphs and attaches click listeners. Each
 * listener starts WebViewActivity with a page address and a title passed as intent extras. Usage
 * tracking follows the lifecycle: the tracker is set up on create and resume, and open and close
 * events are logged from onResume and onPause.
 */
package com.evvorix.msis;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.evvorix.msis.utils.AppUsageTrackAPI;
import com.evvorix.msis.utils.Typefaces;

public class AboutMBAExams extends ActionBarActivity {
	/**
	 * Screen name passed to both trackScreenView calls, so open and close events for this screen
	 * share it.
	 */
	private static final String TAG = "AboutMBAExams";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets up the tracker before trackAppScreenUsage runs at the end of this method; onResume
		// makes the same call, so on a fresh start it runs twice in a row.
		AppUsageTrackAPI.initTracker(this);
		setContentView(R.layout.activity_about);
		// These two calls make the action bar's home control clickable and show the up caret; a
		// tap on it reaches onOptionsItemSelected as android.R.id.home.
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		// Turning the custom view on and the built-in title off lets the inflated layout below
		// take the title's place.
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		  // Inflated with no parent, so it stays detached until setCustomView hands it to the
		  // action bar; both lookups of actionBarTitle below reach the same TextView in it.
		  View v = LayoutInflater.from(this).inflate(R.layout.action_bar_layout, null);
		  ((TextView) v.findViewById(R.id.actionBarTitle)).setText("About MBA Exams");
		  ((TextView) v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces
					.get(this, "Roboto-Regular"));
		  // The same colour literal is used again below for the whole action bar background, so
		  // changing one without the other shows two different shades.
		  v.findViewById(R.id.actionBarBackground)
				.setBackgroundDrawable(new ColorDrawable(
						Color.parseColor("#2196f3")));
		  getSupportActionBar().setCustomView(v);
		  getSupportActionBar().setBackgroundDrawable(new ColorDrawable(
				  Color.parseColor("#2196f3")));
		  ((TextView) findViewById(R.id.aboutHeading))
					.setTypeface(Typefaces.get(this, "Roboto-Bold"));
		  ((TextView) findViewById(R.id.aboutDescription))
			.setTypeface(Typefaces.get(this, "Roboto-Regular"));
		  ((TextView) findViewById(R.id.aboutDescription))
			.setMovementMethod(LinkMovementMethod.getInstance());
		  ((TextView) findViewById(R.id.aboutDescription))
		    .setLinkTextColor(getResources().getColor(R.color.link_text));
		  ((TextView) findViewById(R.id.cat_title))
	      	.setTypeface(Typefaces.get(this, "Roboto-Bold"));
		  ((TextView) findViewById(R.id.catDescription))
		    .setTypeface(Typefaces.get(this, "Roboto-Regular"));	
		  ((TextView) findViewById(R.id.catPatternHeading))
	      	.setTypeface(Typefaces.get(this, "Roboto-Bold"));
		  ((TextView) findViewById(R.id.catLink))
		    .setTypeface(Typefaces.get(this, "Roboto-Regular"));
		  ((TextView) findViewById(R.id.catLink))
		    .setLinkTextColor(getResources().getColor(R.color.link_text));
		  ((TextView) findViewById(R.id.xat_title))
	    	.setTypeface(Typefaces.get(this, "Roboto-Bold"));
		  ((TextView) findViewById(R.id.xatDescription))
		    .setTypeface(Typefaces.get(this, "Roboto-Regular"));
		  ((TextView) findViewById(R.id.xatPatternHeading))
	      	.setTypeface(Typefaces.get(this, "Roboto-Bold"));
		  ((TextView) findViewById(R.id.xatLink))
		    .setTypeface(Typefaces.get(this, "Roboto-Regular"));
		  ((TextView) findViewById(R.id.xatLink))
		  	.setLinkTextColor(getResources().getColor(R.color.link_text));
		  ((TextView) findViewById(R.id.iift_title))
	    	.setTypeface(Typefaces.get(this, "Roboto-Bold"));
		  ((TextView) findViewById(R.id.iiftDescription))
		    .setTypeface(Typefaces.get(this, "Roboto-Regular"));
		  ((TextView) findViewById(R.id.iiftPatternHeading))
	      	.setTypeface(Typefaces.get(this, "Roboto-Bold"));
		  ((TextView) findViewById(R.id.iiftLink))
		    .setTypeface(Typefaces.get(this, "Roboto-Regular"));
		  ((TextView) findViewById(R.id.iiftLink))
		  	.setLinkTextColor(getResources().getColor(R.color.link_text));
		  ((TextView) findViewById(R.id.snap_title))
	    	.setTypeface(Typefaces.get(this, "Roboto-Bold"));
		  ((TextView) findViewById(R.id.snapDescription))
		    .setTypeface(Typefaces.get(this, "Roboto-Regular"));
		  ((TextView) findViewById(R.id.snapPatternHeading))
	      	.setTypeface(Typefaces.get(this, "Roboto-Bold"));
		  ((TextView) findViewById(R.id.snapLink))
		    .setTypeface(Typefaces.get(this, "Roboto-Regular"));
		  ((TextView) findViewById(R.id.snapLink))
		  	.setLinkTextColor(getResources().getColor(R.color.link_text));


		  ((TextView) findViewById(R.id.mbaLink))
		    .setTypeface(Typefaces.get(this, "Roboto-Regular"));
		  ((TextView) findViewById(R.id.mbaLink))
		  	.setLinkTextColor(getResources().getColor(R.color.link_text));
		  
		  ((TextView) findViewById(R.id.aboutDescription)).setText(Html.fromHtml(getResources().getString(R.string.about_text)));
		  
		  ((TextView) findViewById(R.id.xatLink)).setText(Html.fromHtml(getResources().getString(R.string.xat_read_more)));
		  ((TextView) findViewById(R.id.catLink)).setText(Html.fromHtml(getResources().getString(R.string.cat_read_more)));
		  ((TextView) findViewById(R.id.iiftLink)).setText(Html.fromHtml(getResources().getString(R.string.iift_read_more)));
		  ((TextView) findViewById(R.id.snapLink)).setText(Html.fromHtml(getResources().getString(R.string.snap_read_more)));
		  ((TextView) findViewById(R.id.mbaLink)).setText(Html.fromHtml(getResources().getString(R.string.mba_link)));
		  
		  // Turns plain web addresses in the four description texts into URL spans; when Linkify
		  // adds links it also gives the view a link movement method, so those links respond to
		  // taps without a listener.
		  Linkify.addLinks(((TextView) findViewById(R.id.catDescription)), Linkify.WEB_URLS);
		  Linkify.addLinks(((TextView) findViewById(R.id.xatDescription)), Linkify.WEB_URLS);
		  Linkify.addLinks(((TextView) findViewById(R.id.iiftDescription)), Linkify.WEB_URLS);
		  Linkify.addLinks(((TextView) findViewById(R.id.snapDescription)), Linkify.WEB_URLS);
		  
	      // The listener is on the whole view, so a tap anywhere on it opens the page set below,
	      // not only a tap on its text.
	      findViewById(R.id.catLink).setOnClickListener(new View.OnClickListener() {
	    	  @Override
	    	  public void onClick(View v) {
	    		  // The page address and the title travel as the WEBVIEW_URL and WEBVIEW_TITLE
	    		  // string extras; all five listeners use these same two keys, so renaming one
	    		  // means changing every listener.
	    		  Intent gotoCareerLauncher = new Intent(AboutMBAExams.this, WebViewActivity.class);
	    		  // Each listener hard-codes its own address here, separately from the HTML text
	    		  // shown in the view.
	    		  gotoCareerLauncher.putExtra("WEBVIEW_URL", "http://www.mbaprep.example/cat-mba/exams/cat.html");
	    		  gotoCareerLauncher.putExtra("WEBVIEW_TITLE", "CAT");
	    		  startActivity(gotoCareerLauncher);
	    	  }
	      });
	      
	      findViewById(R.id.xatLink).setOnClickListener(new View.OnClickListener() {
	    	  @Override
	    	  public void onClick(View v) {
	    		  Intent gotoCareerLauncher = new Intent(AboutMBAExams.this, WebViewActivity.class);
	    		  gotoCareerLauncher.putExtra("WEBVIEW_URL", "http://www.mbaprep.example/xat/index.jsp");
	    		  gotoCareerLauncher.putExtra("WEBVIEW_TITLE", "XAT");
	    		  startActivity(gotoCareerLauncher);
	    	  }
	      });
	      
	      findViewById(R.id.iiftLink).setOnClickListener(new View.OnClickListener() {
	    	  @Override
	    	  public void onClick(View v) {
	    		  Intent gotoCareerLauncher = new Intent(AboutMBAExams.this, WebViewActivity.class);
	    		  gotoCareerLauncher.putExtra("WEBVIEW_URL", "http://www.mbaprep.example/iift/index.jsp");
	    		  gotoCareerLauncher.putExtra("WEBVIEW_TITLE", "IIFT");
	    		  startActivity(gotoCareerLauncher);
	    	  }
	      });
	      
	      findViewById(R.id.snapLink).setOnClickListener(new View.OnClickListener() {
	    	  @Override
	    	  public void onClick(View v) {
	    		  Intent gotoCareerLauncher = new Intent(AboutMBAExams.this, WebViewActivity.class);
	    		  gotoCareerLauncher.putExtra("WEBVIEW_URL", "http://www.mbaprep.example/snap");
	    		  gotoCareerLauncher.putExtra("WEBVIEW_TITLE", "SNAP");
	    		  startActivity(gotoCareerLauncher);
	    	  }
	      });
	      
	      // Same pattern as the four exam links, but for the general page, with a longer title
	      // than the exam names.
	      findViewById(R.id.mbaLink).setOnClickListener(new View.OnClickListener() {
	    	  @Override
	    	  public void onClick(View v) {
	    		  Intent gotoCareerLauncher = new Intent(AboutMBAExams.this, WebViewActivity.class);
	    		  gotoCareerLauncher.putExtra("WEBVIEW_URL", "http://www.mbaprep.example/cat-mba/");
	    		  gotoCareerLauncher.putExtra("WEBVIEW_TITLE", "MBA Prep Partner");
	    		  startActivity(gotoCareerLauncher);
	    	  }
	      });
	      
	      // Logs one event per creation of the screen under the fixed key ABOUT_MBA, unlike the
	      // open and close events, which repeat on every resume and pause.
	      AppUsageTrackAPI.trackAppScreenUsage("ABOUT_MBA");
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_about, menu);
		// Returning true displays the items inflated from the activity_about menu resource.
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts as false, but both branches of the switch overwrite it before it is returned.
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Moves to the parent activity declared for this one in the manifest; NavUtils throws
			// if no parent is declared.
			NavUtils.navigateUpFromSameTask(AboutMBAExams.this);
			result = true;
			break;
		default:
			// Any other item is left to the base class, and its answer is returned unchanged.
			result = super.onOptionsItemSelected(item);	
		}
		return result;		
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		// Close event keyed by TAG and this instance's hash code as a string, stamped with the
		// current time in milliseconds; onResume sends the same identifier, which ties each open
		// and close pair to one instance.
		AppUsageTrackAPI.trackScreenView(TAG, hashCode()+"", System.currentTimeMillis(), "closeScreen");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set up again on every resume, so tracking still has a context when the activity comes
		// back without passing through onCreate.
		AppUsageTrackAPI.initTracker(this);
		// Mirrors the close event in onPause; if a configuration change recreates the activity,
		// the new instance has a new hash code, so its events carry a different identifier.
		AppUsageTrackAPI.trackScreenView(TAG, hashCode()+"", System.currentTimeMillis(), "openScreen");
	}
}
