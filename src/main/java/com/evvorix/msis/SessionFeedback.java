/*
 * Collects four ratings for one session and posts them, with that session's identifiers, to a
 * feedback server. onCreate takes the session, faculty and batch ids and start date from the
 * launching intent's extras, or sends the user to Home when there are none. The accept menu item
 * reads a number from the checked button of each of four radio groups and passes them to
 * submitSessionFeedback. That method builds a form-encoded Volley POST and queues it only when a
 * network is available. It closes the screen only when the JSON reply has errorcode 0; every other
 * outcome shows a toast and leaves the form open.
 */
package com.evvorix.msis;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvorix.msis.utils.AppUsageTrackAPI;
import com.evvorix.msis.utils.Preferences;
import com.evvorix.msis.utils.Typefaces;
import com.evvorix.msis.utils.Utils;
import com.evvorix.msis.utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionFeedback extends ActionBarActivity {
	private static final String TAG = "SessionFeedback";

	/**
	 * Filled from intent extras in onCreate and read later inside getParams when Volley encodes
	 * the body; Bundle.getInt gives 0 for a missing key.
	 */
	private int sessionId;
	private int facultyId;
	private int batchId;
	private String date;
	/**
	 * Kept as fields so the accept handler can read each group's checked button after onCreate has
	 * returned.
	 */
	private RadioGroup questionOne,questionTwo,questionThree,questionFour;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUsageTrackAPI.initTracker(this);
		setContentView(R.layout.sessionfeedback);

		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// The custom bar view is inflated with no parent and then attached through setCustomView;
		// the default title is hidden just above so only this view's title shows.
		View v = LayoutInflater.from(this).inflate(
				R.layout.action_bar_layout, null);
		((TextView) v.findViewById(R.id.actionBarTitle)).setText("Session Feedback");
		((TextView) v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
		v.findViewById(R.id.actionBarBackground).setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#009688")));
		getSupportActionBar().setCustomView(v);

		
		// The same colour is applied both to the custom view's background and to the action bar
		// itself.
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#009688")));
		// Without extras there are no ids to submit, so the screen redirects to Home and returns
		// early, skipping all view lookups below.
		if(getIntent() != null && getIntent().getExtras() != null) {
			sessionId = getIntent().getExtras().getInt("SESSION_ID");
			facultyId = getIntent().getExtras().getInt("FACULTY_ID");
			batchId = getIntent().getExtras().getInt("BATCH_ID");
			date = getIntent().getExtras().getString("START_DATE");
		} else {
			Intent i = new Intent(getApplicationContext(),
					Home.class);
			startActivity(i);
			finish();
			return;
		}
		
		// The typeface calls that follow only style the question labels and the six options of
		// each group; they do not change any selection state.
		questionOne =(RadioGroup) findViewById(R.id.feedbackRadioGroup1);
		questionTwo =(RadioGroup) findViewById(R.id.feedbackRadioGroup2);
		questionThree =(RadioGroup) findViewById(R.id.feedbackRadioGroup3);
		questionFour =(RadioGroup) findViewById(R.id.feedbackRadioGroup4);
		((TextView) findViewById(R.id.question1)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
		((TextView) findViewById(R.id.question2)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
		((TextView) findViewById(R.id.question3)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
		((TextView) findViewById(R.id.question)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
		
        ((RadioButton) findViewById(R.id.questionOneOption1)).setTypeface(Typefaces.get(this, "Roboto-Light"));
        ((RadioButton) findViewById(R.id.questionOneOption2)).setTypeface(Typefaces.get(this, "Roboto-Light"));
        ((RadioButton) findViewById(R.id.questionOneOption3)).setTypeface(Typefaces.get(this, "Roboto-Light"));
        ((RadioButton) findViewById(R.id.questionOneOption4)).setTypeface(Typefaces.get(this, "Roboto-Light"));
        ((RadioButton) findViewById(R.id.questionOneOption5)).setTypeface(Typefaces.get(this, "Roboto-Light"));
        ((RadioButton) findViewById(R.id.questionOneOption6)).setTypeface(Typefaces.get(this, "Roboto-Light"));

        ((RadioButton) findViewById(R.id.questionTwoOption1)).setTypeface(Typefaces.get(this, "Roboto-Light"));
        ((RadioButton) findViewById(R.id.questionTwoOption2)).setTypeface(Typefaces.get(this, "Roboto-Light"));
        ((RadioButton) findViewById(R.id.questionTwoOption3)).setTypeface(Typefaces.get(this, "Roboto-Light"));
        ((RadioButton) findViewById(R.id.questionTwoOption4)).setTypeface(Typefaces.get(this, "Roboto-Light"));
        ((RadioButton) findViewById(R.id.questionTwoOption5)).setTypeface(Typefaces.get(this, "Roboto-Light"));
        ((RadioButton) findViewById(R.id.questionTwoOption6)).setTypeface(Typefaces.get(this, "Roboto-Light"));
		
        ((RadioButton) findViewById(R.id.questionThreeOption1)).setTypeface(Typefaces.get(this, "Roboto-Light"));
        ((RadioButton) findViewById(R.id.questionThreeOption2)).setTypeface(Typefaces.get(this, "Roboto-Light"));
        ((RadioButton) findViewById(R.id.questionThreeOption3)).setTypeface(Typefaces.get(this, "Roboto-Light"));
        ((RadioButton) findViewById(R.id.questionThreeOption4)).setTypeface(Typefaces.get(this, "Roboto-Light"));
        ((RadioButton) findViewById(R.id.questionThreeOption5)).setTypeface(Typefaces.get(this, "Roboto-Light"));
        ((RadioButton) findViewById(R.id.questionThreeOption6)).setTypeface(Typefaces.get(this, "Roboto-Light"));
	
        ((RadioButton) findViewById(R.id.questionFourOption1)).setTypeface(Typefaces.get(this, "Roboto-Light"));
        ((RadioButton) findViewById(R.id.questionFourOption2)).setTypeface(Typefaces.get(this, "Roboto-Light"));
        ((RadioButton) findViewById(R.id.questionFourOption3)).setTypeface(Typefaces.get(this, "Roboto-Light"));
        ((RadioButton) findViewById(R.id.questionFourOption4)).setTypeface(Typefaces.get(this, "Roboto-Light"));
        ((RadioButton) findViewById(R.id.questionFourOption5)).setTypeface(Typefaces.get(this, "Roboto-Light"));
        ((RadioButton) findViewById(R.id.questionFourOption6)).setTypeface(Typefaces.get(this, "Roboto-Light"));
	}

	/**
	 * The inflated menu supplies the accept and cancel items handled in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sessionfeedback, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_menu_accept_feedback:
			// Each rating comes from the chosen button's tag, not its id or position, so every
			// option's tag must hold integer text for parseInt. For example, a tag "4" gives
			// ques1Feedback = 4.
			int ques1Feedback = Integer.parseInt(findViewById(questionOne.getCheckedRadioButtonId()).getTag().toString());
			int ques2Feedback = Integer.parseInt(findViewById(questionTwo.getCheckedRadioButtonId()).getTag().toString());
			int ques3Feedback = Integer.parseInt(findViewById(questionThree.getCheckedRadioButtonId()).getTag().toString());
			int ques4Feedback = Integer.parseInt(findViewById(questionFour.getCheckedRadioButtonId()).getTag().toString());
			submitSessionFeedback (ques1Feedback,ques2Feedback,ques3Feedback,ques4Feedback);
			break;
		// Cancel closes the screen without sending anything.
		case R.id.action_menu_cancel_feedback:
			finish();
			break;
		}
		// Returns true for every item, so no item is passed on to the superclass handler.
		return true;
	}





	protected void submitSessionFeedback(final int ques1Feedback, final int ques2Feedback, final int ques3Feedback, final int ques4Feedback) {
		Preferences.getInstance().load(this);
		RequestQueue queue = VolleySingleton.getInstance(this)
				.getRequestQueue();

		// Request a string response from the provided URL.
		String url =  "http://www.feedback-host.example/mapp/app/SubmitFeedback.jsp";
		// An anonymous StringRequest subclass supplies the POST body through getParams and the
		// content type through getHeaders; both listeners run on the main thread.
		StringRequest requestObject = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject responseObject = new JSONObject(response);
					System.out.println(responseObject.toString());
					// Success needs the key to be present and equal to 0. A reply with no
					// errorcode goes to the else branch, where getString throws JSONException if
					// errorMessage is also missing, and that lands in the catch below.
					if (responseObject.has("errorcode")
							&& responseObject.getInt("errorcode") == 0) {
						Utils.showToastOnUI(SessionFeedback.this,
								"Thanks for submitting your valuable feedback!");
						// The screen finishes only on success, so after any failure the chosen
						// answers stay on screen for another try.
						finish();
					} else {
						AppUsageTrackAPI.trackErrorEvent("error",
								"submitFeedback",
								"SessionFeedback submitSessionFeedback",
								System.currentTimeMillis(), null,
								"ErrorCode != 0");
						Utils.showToastOnUI(SessionFeedback.this,
								responseObject.getString("errorMessage"));
					}
				} catch (JSONException e) {
					// Reached when the body is not valid JSON or an expected key is missing; the
					// user sees a generic retry message.
					AppUsageTrackAPI.trackErrorEvent("error", "submitFeedback",
							"SessionFeedback submitSessionFeedback",
							System.currentTimeMillis(), e.getMessage(),
							"JSONEception");
					e.printStackTrace();
					Utils.showToastOnUI(
							SessionFeedback.this,
							"Error submitting request! Please try after sometime.");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Volley reports timeouts, connection failures and error HTTP statuses here, after
				// the retry policy has been used up.
				AppUsageTrackAPI.trackErrorEvent("error", "submitFeedback",
						"SessionFeedback submitSessionFeedback",
						System.currentTimeMillis(), error.getMessage(),
						"VolleyError");
				Utils.showToastOnUI(
						SessionFeedback.this,
						"Error submitting request! Please try after sometime.");
			}
		}) {
			@Override
			protected Map<String, String> getParams()
					throws com.android.volley.AuthFailureError {
				// Preferences are loaded again when the body is built, so username is read as
				// stored at send time.
				Preferences.getInstance().load(SessionFeedback.this);
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", Preferences.getInstance().userName);
				params.put("userType", "STUDENT");
				// All values are sent as strings; the ids come from the intent extras and the four
				// ratings from the selected tags.
				params.put("facId", Integer.toString(facultyId));
				params.put("sessionPlanId", Integer.toString(sessionId));
				params.put("stDate", date);
				params.put("batchId", Integer.toString(batchId));
				params.put("ques_1", Integer.toString(ques1Feedback));
				params.put("ques_2", Integer.toString(ques2Feedback));
				params.put("ques_3", Integer.toString(ques3Feedback));
				params.put("ques_4", Integer.toString(ques4Feedback));
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Declares the same form encoding that Volley uses for the map returned by
				// getParams.
				params.put("Content-Type",
						"application/x-www-form-urlencoded");
				return params;
			}
		};
		// Each attempt may wait 25000 ms before timing out; the retry count and the growth of the
		// timeout use Volley's defaults.
		requestObject.setRetryPolicy(new DefaultRetryPolicy(
				25000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Add the request to the RequestQueue.
		if (Utils.isNetworkAvailable(SessionFeedback.this))
			queue.add(requestObject);
		else {
			// When offline the request is never queued: the failure is logged to the tracker and a
			// toast asks the user to turn on internet access.
			AppUsageTrackAPI.trackErrorEvent("error", "submitFeedback",
					"SessionFeedback submitSessionFeedback",
					System.currentTimeMillis(), null,
					"Internet connection not available.");
			Utils.showToastOnUI(SessionFeedback.this,
					"Unable to fetch data, kindly enable internet settings!");
		}

	
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Using hashCode as the screen id lets the open and close events of one activity instance
		// be matched up.
		AppUsageTrackAPI.trackScreenView("SessionFeedback",
				this.hashCode() + "", System.currentTimeMillis(), "closeScreen");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The tracker is set up again on every resume, not only in onCreate, before the open event
		// is recorded.
		AppUsageTrackAPI.initTracker(this);
		AppUsageTrackAPI.trackScreenView("SessionFeedback",
				this.hashCode() + "", System.currentTimeMillis(), "openScreen");

	}

}
