/*
 * Shows one unpacked e-book section from local storage in a WebView, under a custom action bar
 * titled with the book's name, and reports visits to AppUsageTrackAPI. onCreate reads both extras,
 * builds the bar, then loads the section as a file URL. onResume sends an openScreen event and
 * onPause a closeScreen event, both keyed by TAG and this instance's hash code, so the two events
 * of one visit carry the same id.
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
 * Shows one section of a downloaded e-book. SECTION_URL is the path of the section's file in the
 * unpacked e-book followed by its #fragment, without a scheme; FILE_NAME is the book's name.
 */
public class ContentViewActivity extends ActionBarActivity {
    /**
     * Screen name sent with every tracking event of this activity.
     */
    private static final String TAG = "ContentViewActivity";

    /**
     * Both stay null when the intent has no extras, and a null sectionUrl skips loading.
     */
    private String filename, sectionUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUsageTrackAPI.initTracker(this);
        setContentView(R.layout.activity_content_view);

        getSupportActionBar().setIcon(R.drawable.top_bar_icon);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // getExtras() is null when the intent carries no extras, hence the second check.
        if (getIntent() != null && getIntent().getExtras() != null) {
            filename = getIntent().getExtras().getString("FILE_NAME");
            sectionUrl = getIntent().getExtras().getString("SECTION_URL");
        }

        View v = LayoutInflater.from(this).inflate(R.layout.action_bar_layout, null);
        ((TextView) v.findViewById(R.id.actionBarTitle)).setText(filename);
        ((TextView) v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
        v.findViewById(R.id.actionBarBackground).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#34495e")));
        getSupportActionBar().setCustomView(v);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#34495e")));

        WebView content = (WebView) findViewById(R.id.contentWebView);
        // Links between the book's pages stay in this view; the pages are local files.
        content.setWebViewClient(new WebViewClient());
        content.getSettings().setAllowFileAccess(true);
        if (sectionUrl != null) {
            content.loadUrl("file://" + sectionUrl);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUsageTrackAPI.trackScreenView(TAG, "" + this.hashCode(), System.currentTimeMillis(), "closeScreen");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUsageTrackAPI.initTracker(this);
        AppUsageTrackAPI.trackScreenView(TAG, "" + this.hashCode(), System.currentTimeMillis(), "openScreen");
    }
}
