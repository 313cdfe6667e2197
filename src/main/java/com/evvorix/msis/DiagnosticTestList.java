/*
 * Lists the diagnostic tests for one subject module. Taken tests open their question set, and
 * ungiven tests can be unlocked with a code. getTestList posts the user id and keeps the full
 * reply in testArray. getFilteredTestList narrows it to the subject, and TestListAdapter's
 * constructor stores the result in filteredArray, which both the rows and the click listener index
 * by position. Clicking a "NOT GIVEN" test asks for a code that validateTestCode sends to the
 * server. On success, the returned quiz array is passed to DiagnosticTestGymQuiz. The list is
 * fetched in onCreate and again in every onResume, so the first launch sends two list requests.
 */
package com.evvorix.msis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiagnosticTestList extends ActionBarActivity{

	private static final String TAG = "DiagnosticTestList";
	private ListView testList;
	private TestListAdapter mAdapter;
	/**
	 * Holds the full, unfiltered list from the last successful fetch; only getFilteredTestList
	 * reads it.
	 */
	private JSONArray testArray;
	/**
	 * The module short code taken from the extras; the value "OTHR" selects tests that match no
	 * known module.
	 */
	private String subject;
	/**
	 * Assigned by the adapter constructor. Rows exist to click only after an adapter is set, which
	 * is also when this field gets its value.
	 */
	private JSONArray filteredArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUsageTrackAPI.initTracker(this);
		// The indeterminate progress feature must be requested before setContentView. It enables
		// the setSupportProgressBarIndeterminateVisibility calls used around each request.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_diagnostic_testlist);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = LayoutInflater.from(this);
		View v = inflator.inflate(R.layout.action_bar_layout,null);
		((TextView)v.findViewById(R.id.actionBarTitle)).setText("Diagnostic Tests");
		((TextView)v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this,"Roboto-Regular"));
		v.findViewById(R.id.actionBarBackground).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#e91e63")));
		getSupportActionBar().setCustomView(v);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#e91e63")));

		testList = (ListView)findViewById(R.id.testList);
		// Without the module name there is nothing to filter by, so the user is sent back to the
		// module list.
		if(getIntent() != null && getIntent().getExtras() != null){
			subject = getIntent().getExtras().getString("DIAGNOSTIC_TEST_MODULE_NAME");
		}
		else {
			Intent intent = new Intent(getApplicationContext(), DiagnosticTestModules.class);
			startActivity(intent);
			finish();
			return;
		}
		getTestList();
		testList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				try {
					// Any status other than "NOT GIVEN" is treated as a taken test, which opens
					// read-only with its name and id.
					if(!filteredArray.getJSONObject(position).getString("status").equals("NOT GIVEN")){
						Intent intent = new Intent(DiagnosticTestList.this,ViewDiagnosticQuestionSet.class);
						intent.putExtra("TEST_NAME",filteredArray.getJSONObject(position).getString("testName"));
						intent.putExtra("QSET_ID",filteredArray.getJSONObject(position).getString("testId"));
						startActivity(intent);
					}
					else {
						// An ungiven test is locked: a toast explains this and a dialog asks for
						// the unlock code.
						Utils.showToastOnUI(DiagnosticTestList.this,"You need to enter code to unlock the test!");
						AlertDialog.Builder alert = new AlertDialog.Builder(DiagnosticTestList.this);
						alert.setTitle("Unlock Test");
						alert.setMessage("Enter code below to unlock test! (Code will be provided by Faculty in Class)");
						final EditText input = new EditText(DiagnosticTestList.this);
						// The phone input type brings up a numeric, phone-style keypad for the
						// code.
						input.setInputType(InputType.TYPE_CLASS_PHONE);
						alert.setView(input);
						alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								String srt = input.getEditableText().toString();
								// Blank or whitespace-only input is rejected locally. Otherwise
								// srt is sent untrimmed, so " 12 " goes out with its spaces.
								if(srt.trim().equals("")){
									Utils.showToastOnUI(DiagnosticTestList.this,"Please enter a valid code!");
								}
								else {
									try {
										// The position captured when the row was clicked picks the
										// same row's id and name when OK is pressed.
										validateTestCode(filteredArray.getJSONObject(position).getString("testId"),filteredArray.getJSONObject(position).getString("testName"),srt);
									} catch (JSONException e) {
										AppUsageTrackAPI.trackErrorEvent("error","viewListofDiagnosticTest","DiagnosticTestList onCreate",System.currentTimeMillis(),e.getMessage(),"JSONEception");
										e.printStackTrace();
									}
								}
							}
						});

						alert.setNegativeButton("CANCEL",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.cancel();
									}
								});
						AlertDialog alertDialog = alert.create();
						alertDialog.show();
					}
				} catch (JSONException e) {
					AppUsageTrackAPI.trackErrorEvent("error","viewListofDiagnosticTest","DiagnosticTestList onCreate",System.currentTimeMillis(),e.getMessage(),"JSONEception");
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Posts the user id, test id and entered code. On errorCode 0 it opens the quiz with the
	 * questions from the response. Each branch, including being offline, hides the progress
	 * indicator again.
	 */
	protected void validateTestCode(final String qsetId,final String testName,final String testCode) {
		// getParams loads preferences again when the request body is built.
		Preferences.getInstance().load(DiagnosticTestList.this);
		setSupportProgressBarIndeterminateVisibility(true);
		RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
		String url = "http://203.0.113.10:8081/mSISServer/rest/service/getClZoneAttendanceStudentValidateDiagnosticTestCode";
		StringRequest requestObject = new StringRequest(Request.Method.POST,url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The raw server reply is written to standard output before parsing.
						System.out.println(response);
						try {
							printDebugMessage();
							JSONObject responseObject = new JSONObject(response);
							// On success the server returns the quiz questions inline. They are
							// serialised to a string because an intent extra cannot hold a
							// JSONArray directly.
							if(responseObject.has("errorCode") && responseObject.getInt("errorCode")==0){
								Utils.showToastOnUI(DiagnosticTestList.this,"Test unlocked successfully!");
								Intent intent = new Intent(DiagnosticTestList.this,DiagnosticTestGymQuiz.class);
								intent.putExtra("QSET_ID",qsetId);
								intent.putExtra("TEST_NAME", testName);
								intent.putExtra("DIAGNOSTIC_TEST_MODULE_NAME",subject);
								intent.putExtra("QUIZ_JSON_ARRAY", responseObject.getJSONArray("responseObject").toString());
								startActivity(intent);
							}
							else {
								// If errorMessage is also missing, getString throws and the catch
								// below shows the generic failure toast instead.
								Utils.showToastOnUI(DiagnosticTestList.this,responseObject.getString("errorMessage"));
								AppUsageTrackAPI.trackErrorEvent("error", "viewListofDiagnosticTest", "DiagnosticTestList validateTestCode", System.currentTimeMillis(),null,
										"ErrorCode != 0");
							}
							setSupportProgressBarIndeterminateVisibility(false);
						} catch (JSONException e) {
							AppUsageTrackAPI.trackErrorEvent("error","viewListofDiagnosticTest","DiagnosticTestList validateTestCode",System.currentTimeMillis(),e.getMessage(),
									"JSONEception");
							setSupportProgressBarIndeterminateVisibility(false);
							e.printStackTrace();
							Utils.showToastOnUI(DiagnosticTestList.this,"Unable to verify code, please try after some time!");
						}
					}
				},
				// Here comes the error listener
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AppUsageTrackAPI.trackErrorEvent("error","viewListofDiagnosticTest","DiagnosticTestList validateTestCode",System.currentTimeMillis(),error.getMessage(),
								"VolleyError");
						setSupportProgressBarIndeterminateVisibility(false);
						Utils.showToastOnUI(DiagnosticTestList.this,"Unable to verify code, please try after some time!");
					}
				}
		) {
			@Override
			protected Map<String, String> getParams() {
				// Parameters are built when Volley prepares the body, reading userId from freshly
				// loaded preferences.
				Preferences.getInstance().load(DiagnosticTestList.this);
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", Preferences.getInstance().userId);
				params.put("qsetId", qsetId);
				params.put("code", testCode);
				params.put("appName","MBA Exams Guide");
				return params;
			}
		};
		// Validation gets a longer first timeout, 25 seconds, than the 15 used for ads on the
		// results screen.
		requestObject.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		if(Utils.isNetworkAvailable(this)){
			queue.add(requestObject);
		}
		else {
			// Offline, the failure is logged and the spinner hidden, but the user gets no toast
			// here, unlike in getTestList.
			AppUsageTrackAPI.trackErrorEvent("error","viewListofDiagnosticTest","DiagnosticTestList validateTestCode",System.currentTimeMillis(),null,"Internet connection not available.");
			setSupportProgressBarIndeterminateVisibility(false);
		}
	}

	/**
	 * Writes a fixed marker to standard output; both response listeners call it before parsing.
	 */
	private void printDebugMessage() {
		System.out.println("abc");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUsageTrackAPI.initTracker(this);
		// Fetching again on each resume refreshes statuses and scores after the user returns from
		// a quiz.
		getTestList();
		AppUsageTrackAPI.trackScreenView("DiagnosticTestList",""+hashCode(),System.currentTimeMillis(),"openScreen");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Home closes the screen, and the bookmark item is consumed without any action; both paths
	    // reach return true.
	    switch (item.getItemId()) {
	        case android.R.id.home:
                finish();
                break;
	        case R.id.action_menu_bookmark:
	            break;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	/**
	 * Fetches the user's whole diagnostic test list. On errorCode 0 it replaces testArray and
	 * installs a new adapter built from the subject-filtered list. The spinner is turned off on
	 * every outcome.
	 */
	private void getTestList() {
		setSupportProgressBarIndeterminateVisibility(true);
		RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
		StringRequest requestObject = new StringRequest(Request.Method.POST,"http://203.0.113.10:8081/mSISServer/rest/service/getClZoneAttendanceStudentDiagnosticTestList",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							printDebugMessage();
							JSONObject responseObject = new JSONObject(response);
							if(responseObject.has("errorCode") && responseObject.getInt("errorCode")==0){
								testArray = responseObject.getJSONArray("responseObject");
								// A new adapter is created on each fetch; its constructor also
								// updates filteredArray.
								mAdapter = new TestListAdapter(DiagnosticTestList.this, getFilteredTestList(subject));
								testList.setAdapter(mAdapter);
							}
							else {
								// A non-zero errorCode shows the server's message, and the current
								// list is left unchanged.
								Utils.showToastOnUI(DiagnosticTestList.this,responseObject.getString("errorMessage"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Utils.showToastOnUI(DiagnosticTestList.this,"Unable to fetch tests, please try after some time!");
						}
						// Runs after both the success branch and the JSON error branch.
						setSupportProgressBarIndeterminateVisibility(false);
					}
				},
				// Here comes the error listener
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Every Volley failure, including timeouts and server errors, is reported
						// to the user as "No internet connection".
						Toast.makeText(DiagnosticTestList.this,"No internet connection",Toast.LENGTH_SHORT).show();
						setSupportProgressBarIndeterminateVisibility(false);
					}
				}
		) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Preferences.getInstance().load(DiagnosticTestList.this);
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", Preferences.getInstance().userId);
				return params;
			}
		};
		// When offline, the request is not queued; the spinner is hidden and the user is asked to
		// enable internet.
		if(Utils.isNetworkAvailable(this)){
			queue.add(requestObject);
		}
		else {
			setSupportProgressBarIndeterminateVisibility(false);
			Utils.showToastOnUI(this,"Enable Internet");
		}

	}
	/**
	 * Keeps tests whose testName contains the subject code. For example, subject "X" keeps "X Test
	 * 1" and drops "Y Test 1". For "OTHR" it keeps only names containing none of the module short
	 * codes. Matching is by substring, so a name can match more than one code. Entries without a
	 * testName are skipped, and the loop continues.
	 */
	private JSONArray getFilteredTestList(String subject){
		JSONArray testFilteredArray = new JSONArray();
		int i,j,counter=0;
		// The same short codes that name the modules define which tests count as "other".
		String[] modules = getResources().getStringArray(R.array.diagnostic_tests_shotCodes);
		for(i=0;i<testArray.length();i++){
			String testName;
			try {
				testName = testArray.getJSONObject(i).getString("testName");
				if(subject.equals("OTHR")){
					boolean found = false;
					// There is no early exit; found only ever changes from false to true.
					for(j=0;j<modules.length;j++){
						if(testName.contains(modules[j])){
							found = true;
						}
					}

					if(!found){
						// counter always equals the current length, so put(counter, …) appends in
						// server order.
						testFilteredArray.put(counter,testArray.getJSONObject(i));
						counter++;
					}
				}
				else {
					if(testArray.getJSONObject(i).getString("testName").contains(subject)){
						testFilteredArray.put(counter,testArray.getJSONObject(i));
						counter++;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return testFilteredArray;
	}
	@Override
	protected void onPause() {
		super.onPause();
		AppUsageTrackAPI.trackScreenView("DiagnosticTestList",""+hashCode(),System.currentTimeMillis(),"closeScreen");
	}

	/**
	 * Caches a row's view lookups so recycled rows skip findViewById.
	 */
	private class Holder{
		public TextView testId,testName,testScore;
		private LinearLayout testScoreLayout;
	}

	private class TestListAdapter extends BaseAdapter{
		private Context context;
		private JSONArray testArray;
		private LayoutInflater inflater;

		public TestListAdapter(Context c,JSONArray array) {
			super();
			context = c;
			testArray = array;
			// Writes the outer filteredArray so that row rendering and click handling use the same
			// array as this adapter.
			filteredArray = array;
			inflater = ((Activity)context).getLayoutInflater();
		}

		@Override
		public int getCount() {
			return testArray.length();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId are placeholders; the click listener reads filteredArray by
			// position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Holder h;
			// A new row is inflated only when no recycled view is offered; otherwise its cached
			// Holder is reused.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.test_list_item, null);
				h = new Holder();
				h.testId = ((TextView)convertView.findViewById(R.id.testId));
				h.testName = ((TextView)convertView.findViewById(R.id.testName));
				h.testScoreLayout = ((LinearLayout)convertView.findViewById(R.id.testScoreLayout));
				h.testScore = ((TextView)convertView.findViewById(R.id.testScore));
				convertView.setTag(h);
			}
			else {
				h = (Holder) convertView.getTag();
			}
			try {
				// Html.fromHtml renders the label in bold before the plain value.
				h.testId.setText(Html.fromHtml("<b>Test Id: </b>" + testArray.getJSONObject(position).getString("testId")));
				h.testName.setText(Html.fromHtml("<b>Test Name: </b>" + testArray.getJSONObject(position).getString("testName")));
				// The score is shown only for taken tests. INVISIBLE rather than GONE keeps every
				// row the same height.
				if(!filteredArray.getJSONObject(position).getString("status").equals("NOT GIVEN")){
					h.testScoreLayout.setVisibility(View.VISIBLE);
					// The maximum score is three times totalQuestions. For example, totalScore
					// "12" and totalQuestions "10" show "12/30".
					h.testScore.setText(filteredArray.getJSONObject(position).getString("totalScore") + "/" + Integer.toString((Integer.parseInt(filteredArray.getJSONObject(position).getString("totalQuestions")) * 3)));
				}
				else {
					h.testScoreLayout.setVisibility(View.INVISIBLE);
				}
			} catch (JSONException e) {
				// If a field is missing, the row is returned with only the texts set before the
				// failure.
				e.printStackTrace();
			}
			return convertView;
		}
	}
}
