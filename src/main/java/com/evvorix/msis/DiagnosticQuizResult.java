/*
 * Shows the outcome of a diagnostic quiz and then tries to show one server-provided ad in a modal
 * dialog. The correct, incorrect and unattempted counts come from the launching intent's extras.
 * Without extras, the activity sends the user to DiagnosticTestModules and finishes before any
 * view or network work. The ad request is tagged with the activity so onDestroy can cancel it. The
 * adDialog field is shared by the response callback, its click listeners and onDestroy. Resume and
 * pause report screen open and close events to AppUsageTrackAPI.
 */
package com.evvorix.msis;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvorix.msis.utils.AppUsageTrackAPI;
import com.evvorix.msis.utils.Typefaces;
import com.evvorix.msis.utils.Utils;
import com.evvorix.msis.utils.VolleySingleton;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiagnosticQuizResult extends ActionBarActivity {

	private static final String TAG = "DiagnosticQuizResult";
	/**
	 * Set only when a successful ad response holds at least one entry and null until then, which
	 * is why every use checks it for null first.
	 */
	private Dialog adDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUsageTrackAPI.initTracker(this);
		setContentView(R.layout.activity_quiz_result);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = LayoutInflater.from(this);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		View v = inflator.inflate(R.layout.action_bar_layout,null);
		((TextView)v.findViewById(R.id.actionBarTitle)).setText("Test Result");
		((TextView)v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this,"Roboto-Regular"));
		v.findViewById(R.id.actionBarBackground).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9C27B0")));
		getSupportActionBar().setCustomView(v);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9C27B0")));
		// These zero defaults are never shown, because the else branch returns. A bundle that
		// lacks a key still yields 0 from getInt.
		int correct=0,incorrect=0,unattempted=0;
		if(getIntent() != null && getIntent().getExtras() != null){
			correct = getIntent().getExtras().getInt("CORRECT_ANS");
			incorrect = getIntent().getExtras().getInt("INCORRECT_ANS");
			unattempted = (getIntent().getExtras().getInt("UNATTEMPTED_ANS"));
		}
		else {
			// With no extras there are no counts to show, so the user goes back to the module list
			// and this screen closes. The return skips the rest of setup and the ad request.
			Intent intent = new Intent(getApplicationContext(), DiagnosticTestModules.class);
			startActivity(intent);
			finish();
			return;
		}
		((TextView)findViewById(R.id.correctOptions)).setText("Correct: " + correct);
		((TextView)findViewById(R.id.incorrectOptions)).setText("InCorrect: " + incorrect);
		// For example, 3 unattempted shows "UnAttempted: 3", while 0 hides the view with GONE so
		// it takes no space in the layout.
		if(unattempted != 0)((TextView)findViewById(R.id.unattemptedOptions)).setText("UnAttempted: " + unattempted);
		else if(unattempted == 0)findViewById(R.id.unattemptedOptions).setVisibility(View.GONE);
		// Runs last, so any ad dialog appears over results that are already filled in.
		getAndShowAds();
	}

	private void getAndShowAds() {
		RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
		String url = "https://203.0.113.10:8081/mSISServer/rest/service/getAds";
		StringRequest requestObject = new StringRequest(Request.Method.POST,url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject responseObject = new JSONObject(response);
							// Only a present errorCode equal to 0 counts as success; any other
							// reply leaves the screen without a dialog.
							if(responseObject.has("errorCode") && responseObject.getInt("errorCode")==0){
								final JSONArray adArray = responseObject.getJSONArray("responseObject");
								// Only the first ad in the array is used, and an empty array shows
								// nothing.
								if(adArray.length() > 0){
										adDialog = new Dialog(DiagnosticQuizResult.this);
										// requestFeature has to come before setContentView on the
										// dialog's window, or Android throws.
										adDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
										adDialog.setContentView(getLayoutInflater().inflate(R.layout.addialog_layout, null));
										// The dialog cannot be cancelled, so back presses and
										// outside taps do not close it. The closeDialog view and
										// onDestroy are the only ways it gets dismissed.
										adDialog.setCancelable(false);
										// Picasso shows the logo drawable while loading and also
										// if the ad image fails to load.
										Picasso.with(DiagnosticQuizResult.this).load(adArray.getJSONObject(0).getString("adURL")).placeholder(R.drawable.logo).error(R.drawable.logo).into(((ImageView)adDialog.findViewById(R.id.adImage)));
										adDialog.findViewById(R.id.closeDialog).setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												if(adDialog != null && adDialog.isShowing()){
													adDialog.dismiss();
												}
											}
										});
										adDialog.findViewById(R.id.adImage).setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(DiagnosticQuizResult.this,WebViewActivity.class);
												try {
													// If adTitle or action is missing, the error is
													// logged and the activity is still started, carrying
													// only the extras put before the failure.
													intent.putExtra("AD_WEBVIEW_NAME",adArray.getJSONObject(0).getString("adTitle"));
													intent.putExtra("WEBVIEW_URL",adArray.getJSONObject(0).getString("action"));
												} catch (JSONException e) {
													AppUsageTrackAPI.trackErrorEvent("error","viewTestResults","DiagnosticQuizResult getAndShowAds",System.currentTimeMillis(),e.getMessage(),"JSONEception");
													e.printStackTrace();
												}
												startActivity(intent);
											}
										});
										adDialog.show();
								}
							}
						} catch (JSONException e) {
							// A malformed ad response is only logged, and the results screen stays
							// as it is.
							AppUsageTrackAPI.trackErrorEvent("error","viewPage","DiagnosticQuizResult getAndShowAds",System.currentTimeMillis(),e.getMessage(),
									"JSONEception");
							e.printStackTrace();
						}
					}
				},
				// Here comes the error listener
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or server failures are logged only, and the user sees no
						// message.
						AppUsageTrackAPI.trackErrorEvent("error","viewPage","DiagnosticQuizResult getAndShowAds",System.currentTimeMillis(),error.getMessage(),
								"VolleyError");
					}
				}
		) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("appScreen", "TGYMSCORE");
				params.put("examCategory", "MBA");
				params.put("appName", "MBA Exam Guide");
				return params;
			}
		};
		// The first attempt gets a 15-second timeout; the retry count and backoff multiplier are
		// Volley's defaults.
		requestObject.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// The tag lets onDestroy cancel this request with cancelAll(this).
		requestObject.setTag(this);
		if(Utils.isNetworkAvailable(this)){
			queue.add(requestObject);
		}
		else {
			// When offline, the ad request is never queued; the failure is only recorded with a
			// null message.
			AppUsageTrackAPI.trackErrorEvent("error","viewPage","DiagnosticQuizResult getAndShowAds",System.currentTimeMillis(),null,"Internet connection not available.");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // The home/up button simply closes the screen.
	        case android.R.id.home:
	            finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_quiz_result, menu);
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// hashCode identifies this activity instance, so closeScreen events can be paired with the
		// matching openScreen event from onResume.
		AppUsageTrackAPI.trackScreenView("DiagnosticQuizResult",""+hashCode(),System.currentTimeMillis(),"closeScreen");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The tracker is initialised again here, as well as in onCreate, so that tracking works
		// each time the screen returns to the front.
		AppUsageTrackAPI.initTracker(this);
		AppUsageTrackAPI.trackScreenView("DiagnosticQuizResult",""+hashCode(),System.currentTimeMillis(),"openScreen");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling pending requests stops a late response from building a dialog on a destroyed
		// activity. Dismissing an open dialog keeps its window from outliving the activity.
		VolleySingleton.getInstance(this).getRequestQueue().cancelAll(this);
		if(adDialog != null && adDialog.isShowing()){
			adDialog.dismiss();
		}
	}
}
