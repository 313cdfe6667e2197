package com.evvorix.msis;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.evvorix.msis.utils.AppUsageTrackAPI;
import com.evvorix.msis.utils.Typefaces;

public class MBAProducts extends ActionBarActivity {


	private static final String TAG = "MBAProducts";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUsageTrackAPI.initTracker(this);
		setContentView(R.layout.activity_mba_products);
		// Turns on the Up arrow, which onOptionsItemSelected handles through android.R.id.home.
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		// The default title is hidden because the inflated custom view below carries the title.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = LayoutInflater.from(this);
		// Inflated with a null parent because the action bar takes it through setCustomView.
		View v = inflator.inflate(R.layout.action_bar_layout, null);
		((TextView) v.findViewById(R.id.actionBarTitle)).setText("Our MBA Products");
		((TextView) v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
		// The same color is set on the custom view and on the bar itself, so the two match.
		v.findViewById(R.id.actionBarBackground).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F4A13E")));
		getSupportActionBar().setCustomView(v);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F4A13E")));
		((TextView) findViewById(R.id.aboutGKPHeading)).setTypeface(Typefaces.get(this, "Roboto-Bold"));
		((TextView) findViewById(R.id.aboutGKPDescription)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
		((TextView) findViewById(R.id.aboutCLHeading)).setTypeface(Typefaces.get(this, "Roboto-Bold"));
		((TextView) findViewById(R.id.aboutCLDescription)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
		((TextView) findViewById(R.id.gkpWebLink)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
		((TextView) findViewById(R.id.gkpWebLink)).setLinkTextColor(getResources().getColor(R.color.link_text));		
		((TextView) findViewById(R.id.gkpMBALink)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
		((TextView) findViewById(R.id.gkpMBALink)).setLinkTextColor(getResources().getColor(R.color.link_text));
		((TextView) findViewById(R.id.aboutIIMProfilizer)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
		((TextView) findViewById(R.id.iimProfilizerLink)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
		((TextView) findViewById(R.id.iimProfilizerLink)).setLinkTextColor(getResources().getColor(R.color.link_text));		
		((TextView) findViewById(R.id.bookHeading)).setTypeface(Typefaces.get(this, "Roboto-Bold"));
			
		((TextView) findViewById(R.id.gkpWebLink)).setText(Html.fromHtml(getResources().getString(R.string.buy_gkp_books)));
		((TextView) findViewById(R.id.gkpMBALink)).setText(Html.fromHtml(getResources().getString(R.string.access_gkp_mba_books)));
		((TextView) findViewById(R.id.iimProfilizerLink)).setText(Html.fromHtml(getResources().getString(R.string.iim_profilizer_link)));
		
		// The span offsets below depend on these literals: "CL MBA Product Info: " has 21
		// characters and "For More Info: " has 15, so editing either label means changing its
		// offset.
		String mbaString  = "For More Info: www.exam-portal.example/cat-mba";
		String catString = "CL MBA Product Info: www.exam-portal.example/cl-online/mba.jsp";
		
		((TextView) findViewById(R.id.catLink)).setMovementMethod(LinkMovementMethod.getInstance());
		((TextView) findViewById(R.id.catLink)).setLinkTextColor(getResources().getColor(R.color.link_text));		
		((TextView) findViewById(R.id.mbaLink)).setMovementMethod(LinkMovementMethod.getInstance());
		((TextView) findViewById(R.id.mbaLink)).setLinkTextColor(getResources().getColor(R.color.link_text));
		
		((TextView) findViewById(R.id.catLink)).setText(catString, TextView.BufferType.SPANNABLE);
		((TextView) findViewById(R.id.mbaLink)).setText(mbaString, TextView.BufferType.SPANNABLE);
		
		// This cast works only because the text was set with BufferType.SPANNABLE; with a plain
		// buffer, getText would not return a Spannable.
		Spannable catSpannable = (Spannable)((TextView) findViewById(R.id.catLink)).getText();  
		Spannable mbaSpannable = (Spannable)((TextView) findViewById(R.id.mbaLink)).getText();  
		
		// LinkMovementMethod, set on both views above, is what routes taps to this span's onClick.
		ClickableSpan mbaClickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				final String url = "http://www.exam-portal.example/cat-mba";
				Intent i = new Intent(MBAProducts.this, WebViewActivity.class);
				i.putExtra("WEBVIEW_URL", url);
				i.putExtra("WEBVIEW_TITLE", "MBA Products");
				startActivity(i);
			}
		};
		
		ClickableSpan catClickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				final String url = "http://www.exam-portal.example/cl-online/mba.jsp";
				Intent i = new Intent(MBAProducts.this, WebViewActivity.class);
				i.putExtra("WEBVIEW_URL", url);
				i.putExtra("WEBVIEW_TITLE", "CL MBA Products");
				startActivity(i);
			}
		};
		
		// The clickable part starts right after the "label: " prefix
		catSpannable.setSpan(catClickableSpan,21,catString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The range runs from 15 to the end of the string, which covers only the address part of
		// "For More Info: ...".
		mbaSpannable.setSpan(mbaClickableSpan,15,mbaString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// Linkify adds web URL spans on top of the HTML text; the view also gets a click listener
		// further down.
		Linkify.addLinks(((TextView) findViewById(R.id.gkpWebLink)), Linkify.WEB_URLS);		
		
		// Opens a different host from the shared IIM Profilizer listener further down.
		findViewById(R.id.iimProfilizerLink).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MBAProducts.this, WebViewActivity.class);
				i.putExtra("WEBVIEW_URL", "http://www.exam-tests.example/clsisnew/mbasis/profilizer/");
				i.putExtra("WEBVIEW_TITLE", "IIM Profilizer");
				startActivity(i);
			}
		});
		
		findViewById(R.id.gkpMBALink).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MBAProducts.this, WebViewActivity.class);
				i.putExtra("WEBVIEW_URL", "http://www.book-store.example/index.php?route=product/category&path=150_188");
				i.putExtra("WEBVIEW_TITLE", "Access GKP MBA Books");
				startActivity(i);
			} 
		});
		
		findViewById(R.id.gkpWebLink).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String url = "http://www.book-store.example";
				Intent i = new Intent(MBAProducts.this, WebViewActivity.class);
				i.putExtra("WEBVIEW_URL", url);
				i.putExtra("WEBVIEW_TITLE", "G.K Publication");
				startActivity(i);
			}
		});
		
		// One listener instance serves both views in a pair, so their taps behave the same.
		View.OnClickListener bokmatlistener = new View.OnClickListener() {
			public void onClick (View v) {
				Log.i(TAG, "Books and Materials clicked.");
				Intent i = new Intent(MBAProducts.this, WebViewActivity.class);
				i.putExtra("WEBVIEW_URL", "http://www.exam-portal.example/cat-mba/books-materials");
				i.putExtra("WEBVIEW_TITLE", "Books and Materials");
				startActivity(i);
			}
		};
		findViewById(R.id.ppBoksnMatI).setOnClickListener(bokmatlistener);
		findViewById(R.id.ppBoksnMatT).setOnClickListener(bokmatlistener);
		
		View.OnClickListener iimprflistener = new View.OnClickListener() {
			public void onClick (View v) {
				Log.i(TAG, "IIM Profilizer clicked.");
				Intent i = new Intent(MBAProducts.this, WebViewActivity.class);
				i.putExtra("WEBVIEW_URL", "http://www.exam-portal.example/clsisnew/mbasis/profilizer/");
				i.putExtra("WEBVIEW_TITLE", "IIM Profilizer");
				startActivity(i);
			}
		};
		findViewById(R.id.ppIIMProfI).setOnClickListener(iimprflistener);
		findViewById(R.id.ppIIMProfT).setOnClickListener(iimprflistener);
		
		View.OnClickListener tstgymlistener = new View.OnClickListener() {
			public void onClick (View v) {
				Log.i(TAG, "Test Gym clicked.");
				Intent i = new Intent(MBAProducts.this, WebViewActivity.class);
				i.putExtra("WEBVIEW_URL", "http://www.exam-portal.example/cat-mba/practise");
				i.putExtra("WEBVIEW_TITLE", "Test Gym");
				startActivity(i);
			}
		};
		findViewById(R.id.ppTesGymI).setOnClickListener(tstgymlistener);
		findViewById(R.id.ppTesGymT).setOnClickListener(tstgymlistener);
		
		View.OnClickListener tstserlistener = new View.OnClickListener() {
			public void onClick (View v) {
				Log.i(TAG, "Test Series clicked.");
				Intent i = new Intent(MBAProducts.this, WebViewActivity.class);
				i.putExtra("WEBVIEW_URL", "http://www.exam-portal.example/cat-mba/testseries");
				i.putExtra("WEBVIEW_TITLE", "Test Series");
				startActivity(i);
			}
		};
		findViewById(R.id.ppTesSerI).setOnClickListener(tstserlistener);
		findViewById(R.id.ppTesSerT).setOnClickListener(tstserlistener);
		
		View.OnClickListener nigclalistener = new View.OnClickListener() {
			public void onClick (View v) {
				Log.i(TAG, "Night Classes clicked.");
				Intent i = new Intent(MBAProducts.this, WebViewActivity.class);
				i.putExtra("WEBVIEW_URL", "http://www.exam-portal.example/cat-mba/night-classes/");
				i.putExtra("WEBVIEW_TITLE", "Night Classes");
				startActivity(i);
			}
		};
		findViewById(R.id.ppNigClsI).setOnClickListener(nigclalistener);
		findViewById(R.id.ppNigClsT).setOnClickListener(nigclalistener);
		
		View.OnClickListener smtcatckrlistener = new View.OnClickListener() {
			public void onClick (View v) {
				Log.i(TAG, "Smart Cat Cracker clicked.");
				Intent i = new Intent(MBAProducts.this, WebViewActivity.class);
				i.putExtra("WEBVIEW_URL", "http://www.exam-portal.example/cat-mba/elearning");
				i.putExtra("WEBVIEW_TITLE", "Smart Cat Cracker");
				startActivity(i);
			}
		};
		findViewById(R.id.ppSmtCatCkrI).setOnClickListener(smtcatckrlistener);
		findViewById(R.id.ppSmtCatCkrT).setOnClickListener(smtcatckrlistener);
		
		// Sent once per creation, unlike the open and close events, which repeat on every resume
		// and pause.
		AppUsageTrackAPI.trackAppScreenUsage("MBA_PRODUCTS");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_about, menu);
		return true;
	}

	/**
	 * The home case uses NavUtils, which needs a parent activity declared for this activity; any
	 * other item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Uses the same hashCode as the open event in onResume, so both events name the same
		// screen instance.
		AppUsageTrackAPI.trackScreenView("MBAProducts", "" + hashCode(), System.currentTimeMillis(), "closeScreen");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUsageTrackAPI.initTracker(this);
		// initTracker is called first, before the open event is recorded.
		AppUsageTrackAPI.trackScreenView("MBAProducts", "" + hashCode(), System.currentTimeMillis(), "openScreen");
	}
}
