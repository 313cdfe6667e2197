/*
 * Opens a page named in the launching intent inside an in-app WebView with JavaScript enabled,
 * under a custom action bar that shows the title, and reports visits to AppUsageTrackAPI. onCreate
 * reads the extras before building the bar, since the title feeds it. onResume and onPause send
 * openScreen and closeScreen events keyed by TAG and this instance's hash code.
 */
package com.evvorix.msis;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evvorix.msis.utils.AppUsageTrackAPI;
import com.evvorix.msis.utils.Typefaces;

/**
 * Shows the web page at WEBVIEW_URL inside the app. The title comes from WEBVIEW_TITLE, or from
 * AD_WEBVIEW_NAME when the page is opened from an ad banner.
 */
public class WebViewActivity extends ActionBarActivity {
	private static final String TAG = "WebViewActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUsageTrackAPI.initTracker(this);
		setContentView(R.layout.activity_web_view);

		// url and title stay null without extras, and a null url means nothing is loaded.
		String url = null;
		String title = null;
		if (getIntent() != null && getIntent().getExtras() != null) {
			url = getIntent().getExtras().getString("WEBVIEW_URL");
			title = getIntent().getExtras().getString("WEBVIEW_TITLE");
			// Only a missing WEBVIEW_TITLE falls back to AD_WEBVIEW_NAME, so an empty
			// WEBVIEW_TITLE is kept as the title.
			if (title == null) {
				title = getIntent().getExtras().getString("AD_WEBVIEW_NAME");
			}
		}

		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		View v = LayoutInflater.from(this).inflate(R.layout.action_bar_layout, null);
		((TextView) v.findViewById(R.id.actionBarTitle)).setText(title);
		((TextView) v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
		v.findViewById(R.id.actionBarBackground).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
		getSupportActionBar().setCustomView(v);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

		WebView webView = (WebView) findViewById(R.id.webView);
		// Links on the page open in this view rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		// Scripts run on whatever page the url names, including pages reached from it through the
		// client set above.
		webView.getSettings().setJavaScriptEnabled(true);
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// hashCode()+"" yields the same id string as the openScreen event in onResume, which pairs
		// the two events of one visit.
		AppUsageTrackAPI.trackScreenView(TAG, hashCode()+"", System.currentTimeMillis(), "closeScreen");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUsageTrackAPI.initTracker(this);
		AppUsageTrackAPI.trackScreenView(TAG, hashCode()+"", System.currentTimeMillis(), "openScreen");
	}
}
