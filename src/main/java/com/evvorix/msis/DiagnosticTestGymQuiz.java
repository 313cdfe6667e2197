/*
 * Runs a timed multiple-choice test from a question set passed in as a JSON array string. onCreate
 * reads the intent extras and parses the array. getTestQuestions sizes the countdown and fills the
 * answer arrays, then conductTest shows the first question and wires the Next/Submit and Previous
 * buttons. Each question is HTML shown in WebViews: the instruction sits at container index 0, the
 * description at index 1, and each option at child index 2 of its row. Navigation saves the
 * checked option into answersMarked and appends question ids and seconds spent to two comma
 * strings. Pressing Submit on the last question, or the countdown running out, posts the saved
 * answers to the server and opens the result screen with counts computed on the device.
 */
package com.evvorix.msis;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.evvorix.msis.fragments.ReportErrorFragment;
import com.evvorix.msis.utils.AppUsageTrackAPI;
import com.evvorix.msis.utils.Preferences;
import com.evvorix.msis.utils.Typefaces;
import com.evvorix.msis.utils.Utils;
import com.evvorix.msis.utils.VolleySingleton;
import com.evvorix.msis.vo.QuestionResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method works on one set of shared fields. counter picks the question shown, answersMarked
 * holds one saved answer per question, and timerBase and timerLeft measure the time spent. The
 * button listeners and the countdown's onFinish all read and change these fields on the UI thread.
 */
public class DiagnosticTestGymQuiz extends ActionBarActivity {

	private static final String TAG = "DiagnosticTestGymQuiz";
	
	/**
	 * Shows the current question's instruction. It lives at index 0 of the question container and
	 * is replaced with a new WebView on each navigation.
	 */
	private WebView iWebView;
	private RadioGroup optionGroup;
	private TextView quizTitle;
	/**
	 * Zero-based index into questionArray of the question on screen. It ranges from 0 to len-1
	 * while the test runs; onFinish pushes it up to len.
	 */
	private int counter;
	/**
	 * The five answer radio buttons. A button's index in this list (0 to 4) is what
	 * getSelectedRadioButtonIndex returns.
	 */
	private RadioButton opt1,opt2,opt3,opt4,opt5;
	/**
	 * Lives in the custom action bar view, not in the activity layout, so it is looked up from
	 * that inflated view.
	 */
	private TextView clearOptionText;
	private Button questionNavigation,prevQues;
	/**
	 * qWebView shows the question description at container index 1. oWebView only ever holds the
	 * most recently built option view; each option row keeps its own option view as child 2.
	 */
	private WebView qWebView,oWebView;
	private TextView timer;
	
	/**
	 * One slot per question. "x" means no saved answer; otherwise the slot holds "1"-"5" or
	 * "a"-"e", matching the form of that question's correctOption. getTestQuestions sets every
	 * slot to a non-null value.
	 */
	private String[] answersMarked;
	/**
	 * Number of questions, copied from questionArray.length() when conductTest starts.
	 */
	private int len;
	private String qSetId;
	
	/**
	 * The countdown ticks once per second, which drives the timer label and timerLeft.
	 */
	private final long interval = 1000;
	
	private MyCountDownTimer countDownTimer;
	/**
	 * timerBase is the countdown value in milliseconds at the last navigation, and timerLeft is
	 * the value at the latest tick. Their difference is the time spent on the current question.
	 * The defaults (1200000 ms, 20 minutes) stay in force only when the test has more than 50
	 * questions.
	 */
	private long timerBase = 1200000, timerLeft = 0;
	/**
	 * Total countdown length in milliseconds, passed to MyCountDownTimer in conductTest.
	 */
	private long startTime = 1200000;
	
	/**
	 * Base URL for every loadDataWithBaseURL call, so relative image paths inside question HTML
	 * resolve against the app's asset folder.
	 */
	private String imageBaseURL;
	private String testName;
	
	/**
	 * Comma-joined question ids and matching per-question seconds, built up as the user moves
	 * between questions. Every entry ends with a comma except the one added on submit or as the
	 * last entry in onFinish.
	 */
	private String testSubmitQuestionIds,testSubmitTimePerQuestion;
	/**
	 * Expected answer for each question, taken from the "correctOption" field. The result counts
	 * compare it by exact string equality with answersMarked.
	 */
	private String[] correctOption;
	
	/**
	 * The parsed question objects. Each is read for instruction, questionDesc, option1 to option5,
	 * correctOption and questionId, and gets an "optionMarked" field written back during
	 * navigation.
	 */
	private JSONArray questionArray;
	/**
	 * Raw JSON text received in the QUIZ_JSON_ARRAY extra and parsed in onCreate.
	 */
	private String quizJsonArrayStr;
	
	private String moduleName;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Analytics must be set up before any of the trackErrorEvent calls below can run.
		AppUsageTrackAPI.initTracker(this);
		
		// A window feature must be requested before setContentView. This one enables the action
		// bar spinner that submitTestGymTest shows while the request is in flight.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_diagnostic_testgym_quiz);
		
		//To fetch intent extras
		if(getIntent()!=null &&
				getIntent().getExtras()!=null){
			// A missing extra yields null here. Only a null intent or an intent with no extras
			// bundle sends the user back to the module list.
			this.qSetId = getIntent().getExtras().getString("QSET_ID");
			this.testName = getIntent().getExtras().getString("TEST_NAME");
			this.quizJsonArrayStr = getIntent().getExtras().getString("QUIZ_JSON_ARRAY");
			this.moduleName = getIntent().getExtras().getString("DIAGNOSTIC_TEST_MODULE_NAME");
		}else{
			// With no extras there is no question set, so the module list opens and this activity
			// closes. The return skips all view setup below.
			Intent intent = new Intent(getApplicationContext(),DiagnosticTestModules.class);
			startActivity(intent);
			finish();
			return;
		}
		
		// Navigation bar formatting
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The home button is handled in onOptionsItemSelected, where it cancels the countdown
		// before leaving.
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		// A custom action bar view shows the test name and the clear-selection control. Its
		// background and the action bar's background are set to the same color so they match.
		View v = LayoutInflater.from(this).inflate(
				R.layout.action_bar_diagnostic_gym_quiz, null);

		// Kept as a field because its click listener, set below, has to reach the radio buttons
		// and counter.
		clearOptionText = (TextView) v.findViewById(R.id.clearOptions);
		
		((TextView) v.findViewById(R.id.actionBarTitle)).setText(testName);

		((TextView) v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces
				.get(this, "Roboto-Regular"));

		v.findViewById(R.id.actionBarBackground).setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#e91e63")));
		getSupportActionBar().setCustomView(v);

		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#e91e63")));
		
		// If the text is not a valid JSON array, the failure is tracked and printed, and
		// questionArray keeps its previous value.
		try {
			this.questionArray = new JSONArray(quizJsonArrayStr);
		} catch (JSONException e) {
			AppUsageTrackAPI.trackErrorEvent("error", "takeDiagnosticTest", TAG+" onCreate", System.currentTimeMillis(), e.getMessage(), "JSONEception");
			e.printStackTrace();
		}
		
		// Both strings grow with += during navigation, so they start empty rather than null;
		// starting from null would put the text "null" in front of the first id.
		testSubmitQuestionIds = "";
		testSubmitTimePerQuestion = "";
		opt1 = (RadioButton) findViewById(R.id.opt1);
		opt2 = (RadioButton) findViewById(R.id.opt2);
		opt3 = (RadioButton) findViewById(R.id.opt3);
		opt4 = (RadioButton) findViewById(R.id.opt4);
		opt5 = (RadioButton) findViewById(R.id.opt5);
		// Clearing unchecks every option and resets the current question's saved answer to "x", so
		// it counts as not attempted unless the user picks again before moving on.
		clearOptionText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				opt1.setChecked(false);
				opt2.setChecked(false);
				opt3.setChecked(false);
				opt4.setChecked(false);
				opt5.setChecked(false);
				
				// Written directly rather than on navigation, so the reset holds even if the user
				// leaves without choosing.
				answersMarked[counter] = "x";
			}
		});
		
		// Each option's click listener checks its own button and unchecks the other four, keeping
		// at most one option checked.
		opt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				opt1.setChecked(true);
				opt2.setChecked(false);
				opt3.setChecked(false);
				opt4.setChecked(false);
				opt5.setChecked(false);
			}
		});
		
		opt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				opt1.setChecked(false);
				opt2.setChecked(true);
				opt3.setChecked(false);
				opt4.setChecked(false);
				opt5.setChecked(false);
			}
		});
		
		opt3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				opt1.setChecked(false);
				opt2.setChecked(false);
				opt3.setChecked(true);
				opt4.setChecked(false);
				opt5.setChecked(false);
			}
		});
		
		opt4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				opt1.setChecked(false);
				opt2.setChecked(false);
				opt3.setChecked(false);
				opt4.setChecked(true);
				opt5.setChecked(false);
			}
		});
		
		opt5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				opt1.setChecked(false);
				opt2.setChecked(false);
				opt3.setChecked(false);
				opt4.setChecked(false);
				opt5.setChecked(true);
			}
		});
		
		questionNavigation = (Button) findViewById(R.id.nextSubmit);
		prevQues = (Button) findViewById(R.id.prevQues);
		timer = (TextView) findViewById(R.id.timer);
		optionGroup = (RadioGroup) findViewById(R.id.optionRadioGroup);
		quizTitle = (TextView) findViewById(R.id.quizTitle);
		
		questionNavigation.setTypeface(Typefaces.get(this, "Roboto-Light"));
		timer.setTypeface(Typefaces.get(this, "Roboto-Light"));
		quizTitle.setTypeface(Typefaces.get(this, "Roboto-Regular"));
		// Points relative paths in the question HTML at the app's bundled assets.
		imageBaseURL="file:///android_asset/";
		
		// Must come after every view lookup above, because it ends in conductTest, which uses
		// these views and starts the countdown.
		getTestQuestions();
		// The test starts at question 0, so there is nothing to go back to yet.
		prevQues.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onBackPressed() 
	{
	    super.onBackPressed();
	    // Stops the countdown so its onFinish does not later submit the test and open the result
	    // screen after the user has left.
	    this.countDownTimer.cancel();
	}
	
	/**
	 * Returns the zero-based position of the first checked option in the order opt1 to opt5, for
	 * example 2 when opt3 is checked. Callers add 49 or 97 to this value to get the digit or
	 * letter form of the answer.
	 */
	private int getSelectedRadioButtonIndex() {
		if (opt1.isChecked()) {
			return 0;
		} else if (opt2.isChecked()) {
			return 1;
		} else if (opt3.isChecked()) {
			return 2;
		} else if (opt4.isChecked()) {
			return 3;
		} else if (opt5.isChecked()) {
			return 4;
		}
		// -1 means no option is checked. Callers test for it before turning the index into an
		// answer character.
		return -1;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Going home cancels the countdown and opens the module list. This activity itself is not
		// finished here.
		case android.R.id.home:
			// Without the cancel, onFinish would still fire on schedule and submit the attempt.
			countDownTimer.cancel();
			Intent i = new Intent(DiagnosticTestGymQuiz.this,DiagnosticTestModules.class);
			startActivity(i);
			return true;
		case R.id.ga_quiz_menu_reporterror:
			
			// The error-report dialog gets the test context and identifies the question on screen
			// by its position and id.
			DialogFragment report_error = new ReportErrorFragment();
			Bundle args = new Bundle();
			args.putString("MODULE_NAME", moduleName);
			args.putString("TEST_NAME", testName);
			args.putString("TEST_TYPE", "Diagnostic");
			args.putString("QSET_ID", qSetId);

			// Sent as the zero-based counter, so the first question is reported as "0".
			args.putString("QUES_NUMBER", String.valueOf(counter));
			// If the current question has no questionId, the failure is tracked and the dialog
			// still opens, just without a QUESTIONID argument.
			try {
				args.putString("QUESTIONID",
						questionArray.getJSONObject(counter).getString("questionId"));

			} catch (JSONException e) {
				e.printStackTrace();
				AppUsageTrackAPI.trackErrorEvent("error", "reportError", TAG+" onOptionsItemSelected", System.currentTimeMillis(), e.getMessage(), "IOException");
			}
			report_error.setArguments(args);
			report_error.show(getFragmentManager(), "report_error");
			
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {      
	      return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Chooses the countdown length from the question count, prepares the answer arrays, then
	 * starts the test.
	 */
	protected void getTestQuestions() {

		// Tiers are checked in order, with an upper bound on each. For example, 8 questions get
		// 360000 ms (6 minutes), 15 get 720000 ms (12 minutes), 40 get 1800000 ms (30 minutes),
		// and 60 keep the field defaults of 20 minutes.
		if (questionArray.length() <= 10) {
			startTime = 360000;
			timerBase = 360000;
		} else if (questionArray.length() <= 20) {
			startTime = 720000;
			timerBase = 720000;
		} else if (questionArray.length() <= 50) {
			startTime = 1800000;
			timerBase = 1800000;
		}

		// Every slot starts as "x", so an unanswered question counts as not attempted, and later
		// string comparisons never see null.
		answersMarked = new String[questionArray.length()];
		for(int k=0 ;k<answersMarked.length;k++){
			answersMarked[k]="x";
		}
		
		// Copies each question's expected answer up front so the result counts need no further
		// JSON access.
		correctOption = new String[questionArray.length()];
		for(int i=0;i<correctOption.length;i++){
			try {
				// A question without a correctOption is tracked, and its slot in correctOption
				// stays null.
				correctOption[i]=questionArray.getJSONObject(i).getString("correctOption");
			} catch (JSONException e) {
				AppUsageTrackAPI.trackErrorEvent("error", "takeDiagnosticTest", TAG+" getTestQuestions", System.currentTimeMillis(), e.getMessage(), "JSONEception");
				e.printStackTrace();
			}
		}
		// Called only after both arrays are sized, because conductTest's handlers index them by
		// counter.
		conductTest();
	}
	
	/**
	 * Renders question 0, starts the countdown, and installs the two navigation listeners. The
	 * listeners re-render the instruction, the description and the five option rows each time
	 * counter changes.
	 */
	public void conductTest(){
		try {
		// The navigation listeners rely on fixed positions in this container: the instruction at
		// index 0 and the description at index 1. Both positions must stay filled so
		// removeViewAt(0) and removeViewAt(1) can replace them.
		final LinearLayout questionContainer = (LinearLayout)findViewById(R.id.questionContainer);
		
			// Conducting quiz
			counter = 0;
			// len is fixed here and bounds every later navigation step.
			len = questionArray.length();
			// Each render builds new WebViews rather than reusing the old ones.
			iWebView = getInstructionWebView();
			qWebView = getQuestionWebView();
			
			// The counter is shown one-based, so question 0 of 12 reads "1/12".
			quizTitle.setText("Ques No. " + (counter + 1) + "/" + len);
			// Android's JSONObject.getString returns the text "null" for a JSON null value, hence
			// the string comparison. A missing key throws instead, which ends the whole setup at
			// the outer catch.
			if (questionArray.getJSONObject(counter).getString("instruction").trim().equals("")
					|| questionArray.getJSONObject(counter).getString("instruction").equals("null")
					|| questionArray.getJSONObject(counter).getString("instruction") == null) {
				// The instruction is loaded and inserted even when it is blank, and then hidden.
				// This keeps index 0 filled for later removeViewAt(0) calls.
				iWebView.loadDataWithBaseURL(imageBaseURL, questionArray
						.getJSONObject(counter).getString("instruction"),
						"text/html", "UTF-8", null);
				// GONE also takes no layout space, so the description moves up.
				iWebView.setVisibility(View.GONE);
				questionContainer.addView(iWebView, 0);
				AppUsageTrackAPI.trackErrorEvent("error", "takeDiagnosticTest", TAG+" conductTest", System.currentTimeMillis(), "Counter="+counter, "Question instruction visibility gone");
			} else {
				iWebView.loadDataWithBaseURL(imageBaseURL, questionArray
						.getJSONObject(counter).getString("instruction"),
						"text/html", "UTF-8", null);
				questionContainer.addView(iWebView, 0);
			}
			
			// Same rule as the instruction: a blank or "null" description is still inserted at
			// index 1 but hidden.
			if (!questionArray.getJSONObject(counter).getString("questionDesc")
					.trim().equals("")
					&& !questionArray.getJSONObject(counter)
							.getString("questionDesc").equals("null")) {
				qWebView.loadDataWithBaseURL(imageBaseURL, questionArray
						.getJSONObject(counter).getString("questionDesc"),
						"text/html", "UTF-8", null);
				questionContainer.addView(qWebView, 1);
			} else {
				// Inserting the hidden view keeps index 1 filled for the navigation handlers.
				qWebView.loadDataWithBaseURL(imageBaseURL, questionArray
						.getJSONObject(counter).getString("questionDesc"),
						"text/html", "UTF-8", null);
				qWebView.setVisibility(View.GONE);
				questionContainer.addView(qWebView, 1);
				AppUsageTrackAPI.trackErrorEvent("error", "takeDiagnosticTest", TAG+" conductTest", System.currentTimeMillis(), "Counter="+counter, "Quetion description visibility gone");
			}
			
			// An option row is shown only when its text is present, not blank and not "null".
			// Otherwise the row is hidden, so a question with three options shows rows 1 to 3.
			if (questionArray.getJSONObject(counter).getString("option1") != null
					&& !questionArray.getJSONObject(counter).getString(
							"option1").trim().equals("")
					&& !questionArray.getJSONObject(counter)
							.getString("option1").equals("null")) {
				// Clears any background the layout gives the row.
				findViewById(R.id.test1Layout).setBackgroundColor(Color.TRANSPARENT);
				// Inserted at child index 2, which requires the row to already hold two children
				// from the layout. The navigation handlers later treat a third child as an option
				// view from an earlier render.
				oWebView = getOptionWebView();
				oWebView.loadDataWithBaseURL(imageBaseURL, questionArray
						.getJSONObject(counter).getString("option1"),
						"text/html", "UTF-8", null);
				((LinearLayout) findViewById(R.id.test1Layout)).addView(
						oWebView, 2);
				// Tapping anywhere in the row selects option 1 through the radio group, in the
				// same way as tapping the radio button itself.
				findViewById(R.id.test1Layout).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								optionGroup.clearCheck();
								optionGroup.check(R.id.opt1);
							}
						});
				
				// Setting this touch listener replaces the move-blocking one from
				// getOptionWebView, since a view holds a single touch listener. Returning false
				// lets the WebView still handle the touch.
				oWebView.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						optionGroup.clearCheck();
						optionGroup.check(R.id.opt1);
						return false;
					}
				});
				
			} else {
				// A hidden row stays hidden until a later question shows it again with
				// setVisibility(VISIBLE).
				findViewById(R.id.test1Layout).setVisibility(View.GONE);
				AppUsageTrackAPI.trackErrorEvent("error", "takeDiagnosticTest", TAG+" conductTest", System.currentTimeMillis(), "Counter="+counter, "Option1 visibility gone");
			}
			
			// Options 2 to 5 follow the same pattern as option 1, each tied to its own row and
			// radio button id.
			if (questionArray.getJSONObject(counter).getString("option2") != null
					&& !questionArray.getJSONObject(counter).getString(
							"option2").trim().equals("")
					&& !questionArray.getJSONObject(counter)
							.getString("option2").equals("null")) {
				findViewById(R.id.test2Layout).setBackgroundColor(Color.TRANSPARENT);
				oWebView = getOptionWebView();
				oWebView.loadDataWithBaseURL(imageBaseURL, questionArray
						.getJSONObject(counter).getString("option2"),
						"text/html", "UTF-8", null);
				((LinearLayout) findViewById(R.id.test2Layout)).addView(
						oWebView, 2);
				findViewById(R.id.test2Layout).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								optionGroup.clearCheck();
								optionGroup.check(R.id.opt2);
							}
						});
				oWebView.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						optionGroup.clearCheck();
						optionGroup.check(R.id.opt2);
						return false;
					}
				});
			} else {
				findViewById(R.id.test2Layout).setVisibility(View.GONE);
				AppUsageTrackAPI.trackErrorEvent("error", "takeDiagnosticTest", TAG+" conductTest", System.currentTimeMillis(), "Counter="+counter, "Option2 visibility gone");
			}
			
			if (questionArray.getJSONObject(counter).getString("option3") != null
					&& !questionArray.getJSONObject(counter).getString(
							"option3").trim().equals("")
					&& !questionArray.getJSONObject(counter)
							.getString("option3").equals("null")) {
				findViewById(R.id.test3Layout).setBackgroundColor(Color.TRANSPARENT);
				oWebView = getOptionWebView();
				oWebView.loadDataWithBaseURL(imageBaseURL, questionArray
						.getJSONObject(counter).getString("option3"),
						"text/html", "UTF-8", null);
				((LinearLayout) findViewById(R.id.test3Layout)).addView(
						oWebView, 2);
				findViewById(R.id.test3Layout).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								optionGroup.clearCheck();
								optionGroup.check(R.id.opt3);
							}
						});
				oWebView.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						optionGroup.clearCheck();
						optionGroup.check(R.id.opt3);
						return false;
					}
				});
			} else {
				findViewById(R.id.test3Layout).setVisibility(View.GONE);
				AppUsageTrackAPI.trackErrorEvent("error", "takeDiagnosticTest", TAG+" conductTest", System.currentTimeMillis(), "Counter="+counter, "Option3 visibility gone");
			}
			
			if (questionArray.getJSONObject(counter).getString("option4") != null
					&& !questionArray.getJSONObject(counter).getString(
							"option4").trim().equals("")
					&& !questionArray.getJSONObject(counter)
							.getString("option4").equals("null")) {
				findViewById(R.id.test4Layout).setBackgroundColor(Color.TRANSPARENT);
				oWebView = getOptionWebView();
				oWebView.loadDataWithBaseURL(imageBaseURL, questionArray
						.getJSONObject(counter).getString("option4"),
						"text/html", "UTF-8", null);
				((LinearLayout) findViewById(R.id.test4Layout)).addView(
						oWebView, 2);
				findViewById(R.id.test4Layout).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								optionGroup.clearCheck();
								optionGroup.check(R.id.opt4);
							}
						});
				oWebView.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						optionGroup.clearCheck();
						optionGroup.check(R.id.opt4);
						return false;
					}
				});
			} else {
				findViewById(R.id.test4Layout).setVisibility(View.GONE);
				AppUsageTrackAPI.trackErrorEvent("error", "takeDiagnosticTest", TAG+" conductTest", System.currentTimeMillis(), "Counter="+counter, "Option4 visibility gone");
			}
			
			if (questionArray.getJSONObject(counter).getString("option5") != null
					&& !questionArray.getJSONObject(counter).getString(
							"option5").trim().equals("")
					&& !questionArray.getJSONObject(counter)
							.getString("option5").equals("null")) {
				findViewById(R.id.test5Layout).setBackgroundColor(Color.TRANSPARENT);
				oWebView = getOptionWebView();
				oWebView.loadDataWithBaseURL(imageBaseURL, questionArray
						.getJSONObject(counter).getString("option5"),
						"text/html", "UTF-8", null);
				((LinearLayout) findViewById(R.id.test5Layout)).addView(
						oWebView, 2);
				findViewById(R.id.test5Layout).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								optionGroup.clearCheck();
								optionGroup.check(R.id.opt5);
							}
						});
				
				oWebView.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						optionGroup.clearCheck();
						optionGroup.check(R.id.opt5);
						return false;
					}
				});
			} else {
				findViewById(R.id.test5Layout).setVisibility(View.GONE);
				AppUsageTrackAPI.trackErrorEvent("error", "takeDiagnosticTest", TAG+" conductTest", System.currentTimeMillis(), "Counter="+counter, "Option5 visibility gone");
			}
			
			// The countdown starts only after the first question is rendered. Its ticks keep
			// timerLeft current for the per-question timing below.
			countDownTimer = new MyCountDownTimer(startTime, interval);
			countDownTimer.start();
			
			// Next saves the current answer and time, then either shows the next question or, on
			// the last question, submits and opens the results.
			questionNavigation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
					// Moving forward: every question except the last.
					if (counter < len-1) {
						prevQues.setVisibility(View.VISIBLE);
						// Prints the milliseconds spent on this question so far.
						System.out.println(timerBase-timerLeft);
							// Gathers this question's number, expected answer, time and chosen
							// option.
							QuestionResponse q = new QuestionResponse();
							q.setQuestionNumber(counter+1);
							q.setCorrectOption(questionArray.getJSONObject(counter).getString("correctOption"));
							
							//calculating time taken per question
							long l = ((timerBase-timerLeft));
							// Integer division truncates. For example, timerBase 360000 and
							// timerLeft 342500 give 17500 ms, which becomes 17 seconds.
							l = l/1000;
							// Moves the baseline to now, so time on the next question is measured
							// from this press.
							timerBase = timerLeft;
							q.setTimeTaken(Long.toString(l));
							
							// With nothing checked, the saved answer is left as it was: "x", or an
							// answer saved on an earlier visit.
							if(getSelectedRadioButtonIndex()!=-1){
								// The saved answer takes the same form as correctOption. If
								// correctOption starts with a digit, index + 49 gives '1' to '5';
								// otherwise index + 97 gives 'a' to 'e'. For example, opt3 (index
								// 2) is saved as "3" or "c".
								if(Character.isDigit(q.getCorrectOption().charAt(0))){
									q.setSelectedOption(Character.toString((char) (getSelectedRadioButtonIndex() + 49)));
									answersMarked[counter] = Character.toString((char) (getSelectedRadioButtonIndex() + 49));
								}
								else {
									q.setSelectedOption(Character.toString((char) (getSelectedRadioButtonIndex() + 97)));
									answersMarked[counter] = Character.toString((char) (getSelectedRadioButtonIndex() + 97));
								}
							}
							// Each departure from a question appends another pair. A question
							// visited and left twice, forward or back, appears twice in both
							// strings.
							testSubmitQuestionIds+=questionArray.getJSONObject(counter).getString("questionId")+",";
							testSubmitTimePerQuestion+=l+",";
							
							// The JSON copy of the answer always uses the letter form, computed
							// from the current index whatever the form of correctOption.
							questionArray.getJSONObject(counter).put("optionMarked", Character.toString((char) (getSelectedRadioButtonIndex() + 97)));
							
							// Unchecks the group before counter moves, so the old choice cannot
							// carry over to the next question.
							optionGroup.clearCheck();
							counter++;
							
							quizTitle.setText("Question No. " + (counter+1) + " out of " +len);
							
							// The old instruction view is removed and a new one inserted at the
							// same index. This keeps the container layout the same from question
							// to question.
							if (!questionArray
									.getJSONObject(counter)
									.getString("instruction")
									.trim()
									.equals("")
									&& !questionArray.getJSONObject(counter)
											.getString("instruction")
											.equals("null")) {
								// Index 0 is filled either way, so this removal always finds the
								// instruction view.
								questionContainer.removeViewAt(0);
								iWebView = null;
								iWebView = getInstructionWebView();
								questionContainer.addView(iWebView, 0);
								iWebView.loadDataWithBaseURL(imageBaseURL,
										questionArray
												.getJSONObject(counter)
												.getString("instruction"),
										"text/html", "utf-8", null);
							} else {
								// The blank case still inserts a view, so the next navigation also
								// finds index 0 filled.
								questionContainer.removeViewAt(0);
								iWebView = null;
								iWebView = getInstructionWebView();
								questionContainer.addView(iWebView, 0);
								iWebView.loadDataWithBaseURL(imageBaseURL,
										questionArray
												.getJSONObject(counter)
												.getString("instruction"),
										"text/html", "utf-8", null);
								// Hidden after loading so a blank instruction takes no space.
								iWebView.setVisibility(View.GONE);
								AppUsageTrackAPI.trackErrorEvent("error", "takeDiagnosticTest", TAG+" conductTest", System.currentTimeMillis(), "Counter="+counter, "Next question instruction visibility gone");
							}
							
							// The description at index 1 is replaced by the same remove-and-insert
							// rule as the instruction.
							if (!questionArray
									.getJSONObject(counter)
									.getString("questionDesc")
									.trim()
									.equals("")
									&& !questionArray.getJSONObject(counter)
											.getString("questionDesc")
											.equals("null")) {
								questionContainer.removeViewAt(1);
								qWebView = null;
								qWebView = getQuestionWebView();
								questionContainer.addView(qWebView, 1);
								qWebView.loadDataWithBaseURL(imageBaseURL,
										questionArray
												.getJSONObject(counter)
												.getString("questionDesc"),
										"text/html", "utf-8", null);
							} else {
								questionContainer.removeViewAt(1);
								qWebView = null;
								qWebView = getQuestionWebView();
								questionContainer.addView(qWebView, 1);
								qWebView.loadDataWithBaseURL(imageBaseURL,
										questionArray
												.getJSONObject(counter)
												.getString("questionDesc"),
										"text/html", "utf-8", null);
								qWebView.setVisibility(View.GONE);
								AppUsageTrackAPI.trackErrorEvent("error", "takeDiagnosticTest", TAG+" conductTest", System.currentTimeMillis(), "Counter="+counter, "Next quetion description visibility gone");
							}
							
							// Clears all five buttons so only the answer restored below is
							// checked.
							clearRadioGroup();
							
							// Builds row 1 for the new question. Rows 2 to 5 below repeat the same
							// steps with their own letter and digit.
							if (questionArray.getJSONObject(counter).getString(
									"option1") != null
									&& !questionArray.getJSONObject(counter)
											.getString("option1").trim()
											.equals("")
									&& !questionArray.getJSONObject(counter)
											.getString("option1").equals("null")) {
								
								findViewById(R.id.test1Layout)
										.setBackgroundColor(Color.TRANSPARENT);
								// Needed because an earlier question with fewer options may have
								// hidden this row.
								findViewById(R.id.test1Layout).setVisibility(View.VISIBLE);
								// The new option view replaces the one at child index 2, if any, which
								// is the same position conductTest filled.
								oWebView = getOptionWebView();
								oWebView.loadDataWithBaseURL(imageBaseURL,
										questionArray
												.getJSONObject(counter)
												.getString("option1"),
										"text/html", "UTF-8", null);
								// A row gets its third child when an option view was inserted on
								// some earlier render. If the row was hidden on every earlier
								// question, it still has two children and nothing is removed.
								if (((LinearLayout) findViewById(R.id.test1Layout)).getChildCount() == 3)
									((LinearLayout) findViewById(R.id.test1Layout))
											.removeViewAt(2);
								((LinearLayout) findViewById(R.id.test1Layout))
										.addView(oWebView, 2);
								// This restores a letter or digit answer saved on an earlier visit to this
								// question.
								if(answersMarked[counter]!=null
										&& (answersMarked[counter].equalsIgnoreCase("a") || answersMarked[counter].equals("1"))){
									optionGroup.check(R.id.opt1);
								}
								// The click and touch handlers are set again for the new option
								// view, so a tap on the new text still selects option 1.
								findViewById(R.id.test1Layout).setOnClickListener(
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												optionGroup.clearCheck();
												optionGroup.check(R.id.opt1);
											}
										});
								
								// Replaces the move-blocking listener from getOptionWebView on
								// this option view.
								oWebView.setOnTouchListener(new View.OnTouchListener() {
									
									@Override
									public boolean onTouch(View v, MotionEvent event) {
										optionGroup.clearCheck();
										optionGroup.check(R.id.opt1);
										return false;
									}
								});
							} else {
								findViewById(R.id.test1Layout).setVisibility(
										View.GONE);
								AppUsageTrackAPI.trackErrorEvent("error", "takeDiagnosticTest", TAG+" conductTest", System.currentTimeMillis(), "Counter="+counter, "Next option1 visibility gone");
							}
							// Option 2 restores "b" or "2"; options 3, 4 and 5 below restore
							// "c"/"3", "d"/"4" and "e"/"5".
							if (questionArray.getJSONObject(counter).getString(
									"option2") != null
									&& !questionArray.getJSONObject(counter)
											.getString("option2").trim()
											.equals("")
									&& !questionArray.getJSONObject(counter)
											.getString("option2").equals("null")) {
								
								findViewById(R.id.test2Layout)
										.setBackgroundColor(Color.TRANSPARENT);
								findViewById(R.id.test2Layout).setVisibility(View.VISIBLE);
								oWebView = getOptionWebView();
								oWebView.loadDataWithBaseURL(imageBaseURL,
										questionArray
												.getJSONObject(counter)
												.getString("option2"),
										"text/html", "UTF-8", null);
								if (((LinearLayout) findViewById(R.id.test2Layout)).getChildCount() == 3)
									((LinearLayout) findViewById(R.id.test2Layout))
											.removeViewAt(2);
								((LinearLayout) findViewById(R.id.test2Layout))
										.addView(oWebView, 2);
								
								if(answersMarked[counter]!=null
										&& (answersMarked[counter].equalsIgnoreCase("b") || answersMarked[counter].equals("2"))){
									optionGroup.check(R.id.opt2);
								}
								
								findViewById(R.id.test2Layout).setOnClickListener(
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												optionGroup.clearCheck();
												optionGroup.check(R.id.opt2);
											}
										});
								
								oWebView.setOnTouchListener(new View.OnTouchListener() {
									
									@Override
									public boolean onTouch(View v, MotionEvent event) {
										optionGroup.clearCheck();
										optionGroup.check(R.id.opt2);
										return false;
									}
								});
							} else {
								findViewById(R.id.test2Layout).setVisibility(
										View.GONE);
								AppUsageTrackAPI.trackErrorEvent("error", "takeDiagnosticTest", TAG+" conductTest", System.currentTimeMillis(), "Counter="+counter, "Next option2 visibility gone");
							}
							if (questionArray.getJSONObject(counter).getString(
									"option3") != null
									&& !questionArray.getJSONObject(counter)
											.getString("option3").trim()
											.equals("")
									&& !questionArray.getJSONObject(counter)
											.getString("option3").equals("null")) {
								
								findViewById(R.id.test3Layout)
										.setBackgroundColor(Color.TRANSPARENT);
								findViewById(R.id.test3Layout).setVisibility(View.VISIBLE);
								oWebView = getOptionWebView();
								oWebView.loadDataWithBaseURL(imageBaseURL,
										questionArray
												.getJSONObject(counter)
												.getString("option3"),
										"text/html", "UTF-8", null);
								if (((LinearLayout) findViewById(R.id.test3Layout)).getChildCount() == 3)
									((LinearLayout) findViewById(R.id.test3Layout))
											.removeViewAt(2);
								((LinearLayout) findViewById(R.id.test3Layout))
										.addView(oWebView, 2);
								
								if(answersMarked[counter]!=null
										&& (answersMarked[counter].equalsIgnoreCase("c") || answersMarked[counter].equals("3"))){
									optionGroup.check(R.id.opt3);
								}
								findViewById(R.id.test3Layout).setOnClickListener(
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												optionGroup.clearCheck();
												optionGroup.check(R.id.opt3);
											}
										});
								
								oWebView.setOnTouchListener(new View.OnTouchListener() {
									
									@Override
									public boolean onTouch(View v, MotionEvent event) {
										optionGroup.clearCheck();
										optionGroup.check(R.id.opt3);
										return false;
									}
								});
							} else {
								findViewById(R.id.test3Layout).setVisibility(
										View.GONE);
								AppUsageTrackAPI.trackErrorEvent("error", "takeDiagnosticTest", TAG+"conductTest", System.currentTimeMillis(), "Counter="+counter, "Next option3 visibility gone");
							}
							if (questionArray.getJSONObject(counter).getString(
									"option4") != null
									&& !questionArray.getJSONObject(counter)
											.getString("option4").trim()
											.equals("")
									&& !questionArray.getJSONObject(counter)
											.getString("option4").equals("null")) {
								
								findViewById(R.id.test4Layout)
										.setBackgroundColor(Color.TRANSPARENT);
								findViewById(R.id.test4Layout).setVisibility(View.VISIBLE);
								oWebView = getOptionWebView();
								oWebView.loadDataWithBaseURL(imageBaseURL,
										questionArray
												.getJSONObject(counter)
												.getString("option4"),
										"text/html", "UTF-8", null);
								if (((LinearLayout) findViewById(R.id.test4Layout)).getChildCount() == 3)
									((LinearLayout) findViewById(R.id.test4Layout))
											.removeViewAt(2);
								((LinearLayout) findViewById(R.id.test4Layout))
										.addView(oWebView, 2);
								
								if(answersMarked[counter]!=null
										&& (answersMarked[counter].equalsIgnoreCase("d") || answersMarked[counter].equals("4"))){
									optionGroup.check(R.id.opt4);
								}
								
								findViewById(R.id.test4Layout).setOnClickListener(
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												optionGroup.clearCheck();
												optionGroup.check(R.id.opt4);
											}
										});
								
								oWebView.setOnTouchListener(new View.OnTouchListener() {
									
									@Override
									public boolean onTouch(View v, MotionEvent event) {
										optionGroup.clearCheck();
										optionGroup.check(R.id.opt4);
										return false;
									}
								});
							} else {
								findViewById(R.id.test4Layout).setVisibility(
										View.GONE);
								AppUsageTrackAPI.trackErrorEvent("error", "takeDiagnosticTest", TAG+" conductTest", System.currentTimeMillis(), "Counter="+counter, "Next option4 visibility gone");
							}
							if (questionArray.getJSONObject(counter).getString(
									"option5") != null
									&& !questionArray.getJSONObject(counter)
											.getString("option5").trim()
											.equals("")
									&& !questionArray.getJSONObject(counter)
											.getString("option5").equals("null")) {
								
								findViewById(R.id.test5Layout)
										.setBackgroundColor(Color.TRANSPARENT);
								findViewById(R.id.test5Layout).setVisibility(View.VISIBLE);
								oWebView = getOptionWebView();
								oWebView.loadDataWithBaseURL(imageBaseURL,
										questionArray
												.getJSONObject(counter)
												.getString("option5"),
										"text/html", "UTF-8", null);
								if (((LinearLayout)findViewById(R.id.test5Layout)).getChildCount() == 3) {
											    ((LinearLayout)findViewById(R.id.test5Layout)).removeViewAt(2);
								}
								((LinearLayout) findViewById(R.id.test5Layout))
										.addView(oWebView, 2);
								
								if(answersMarked[counter]!=null
										&& (answersMarked[counter].equalsIgnoreCase("e") || answersMarked[counter].equals("5"))){
									optionGroup.check(R.id.opt5);
								}
								
								findViewById(R.id.test5Layout).setOnClickListener(
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												optionGroup.clearCheck();
												optionGroup.check(R.id.opt5);
											}
										});
								
								oWebView.setOnTouchListener(new View.OnTouchListener() {
									
									@Override
									public boolean onTouch(View v, MotionEvent event) {
										optionGroup.clearCheck();
										optionGroup.check(R.id.opt5);
										return false;
									}
								});
							} else {
								findViewById(R.id.test5Layout).setVisibility(
										View.GONE);
								AppUsageTrackAPI.trackErrorEvent("error", "takeDiagnosticTest", TAG+" conductTest", System.currentTimeMillis(), "Counter="+counter, "Next option5 visibility gone");
							}
							// Reaching the last index relabels the button. The next press then
							// takes the submit branch.
							if((counter) == (len-1)) {
								questionNavigation.setText("Submit");
							}
					} else if(counter == (len-1)){
							// Submit branch. With a single question it is taken on the first
							// press, while the button still shows its layout label.
							quizTitle.setText("Question No. " + (counter+1) + " out of " +len);
							QuestionResponse q = new QuestionResponse();
							// Here the number is the zero-based counter, while the forward and
							// back paths use counter+1.
							q.setQuestionNumber(counter);
							q.setCorrectOption(questionArray.getJSONObject(counter).getString("correctOption"));
							
							if(getSelectedRadioButtonIndex()!=-1){
								// Same digit-or-letter conversion as the forward path, so the last
								// question's answer is saved before the counts are made.
								if(Character.isDigit(q.getCorrectOption().charAt(0))){
									q.setSelectedOption(Character.toString((char) (getSelectedRadioButtonIndex() + 49)));
									answersMarked[counter] = Character.toString((char) (getSelectedRadioButtonIndex() + 49));
								}
								else {
									q.setSelectedOption(Character.toString((char) (getSelectedRadioButtonIndex() + 97)));
									answersMarked[counter] = Character.toString((char) (getSelectedRadioButtonIndex() + 97));
								}
							}
							
							//calculating time taken per question
							long l = ((timerBase-timerLeft));
							// Converts to whole seconds, truncating as in the forward path.
							l = l/1000;
							timerBase = timerLeft;
							q.setTimeTaken(Long.toString(l));
							// The final entry gets no trailing comma, closing the comma lists.
							testSubmitQuestionIds+=questionArray.getJSONObject(counter).getString("questionId");
							testSubmitTimePerQuestion+=l;
							
							// Records the last answer on the JSON object in letter form, as the
							// other paths do.
							questionArray.getJSONObject(counter).put("optionMarked", Character.toString((char) (getSelectedRadioButtonIndex() + 97)));
							
							System.out.println(testSubmitTimePerQuestion);
							
							// The request runs in the background. The result counts below come
							// from answersMarked, not from the server's reply.
							submitTestGymTest(testSubmitQuestionIds,testSubmitTimePerQuestion);
							// Cancelled after submitting so onFinish cannot submit the same
							// attempt a second time.
							countDownTimer.cancel();
							
							// The result screen gets the correct, incorrect and unattempted
							// counts, which add up to the number of questions.
							Intent intent = new Intent(DiagnosticTestGymQuiz.this,QuizResult.class);
							intent.putExtra("MODULE_NAME", moduleName);
							intent.putExtra("CORRECT_ANS", getTotalCorrectOption());
							intent.putExtra("INCORRECT_ANS", getTotalIncorrectOption());
							intent.putExtra("UNATTEMPTED_ANS", getTotalNotAttempted());
							intent.putExtra("TEST_NAME", testName);
							
							startActivity(intent);
							
							// Finishing removes the test from the back stack, so Back on the
							// result screen does not return to it.
							finish();
						}
					} catch (JSONException e) {
						// A malformed question during navigation is tracked, and counter and the
						// views stay as they were when the exception happened.
						AppUsageTrackAPI.trackErrorEvent("error", "takeDiagnosticTest", TAG+" conductTest", System.currentTimeMillis(), e.getMessage(), "JSONEception");
						e.printStackTrace();
					}
				}
			});
			
			// Previous saves the current answer and time exactly as Next does, then renders
			// question counter-1 and restores its saved answer.
			prevQues.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Does nothing at question 0, apart from making sure the button is hidden.
					if(counter > 0){
						try {
							// Keeps the button visible for the rest of this step; it is hidden
							// again below only if counter reaches 0.
							prevQues.setVisibility(View.VISIBLE);
							System.out.println(timerBase-timerLeft);
								QuestionResponse q = new QuestionResponse();
								// The number, expected answer, time and chosen option are gathered
								// as in the forward path.
								q.setQuestionNumber(counter+1);
								q.setCorrectOption(questionArray.getJSONObject(counter).getString("correctOption"));
								
								//calculating time taken per question
								long l = ((timerBase-timerLeft));
								l = l/1000;
								timerBase = timerLeft;
								q.setTimeTaken(Long.toString(l));
								
								if(getSelectedRadioButtonIndex()!=-1){
									if(Character.isDigit(q.getCorrectOption().charAt(0))){
										q.setSelectedOption(Character.toString((char) (getSelectedRadioButtonIndex() + 49)));
										answersMarked[counter] = Character.toString((char) (getSelectedRadioButtonIndex() + 49));
									}
									else {
										q.setSelectedOption(Character.toString((char) (getSelectedRadioButtonIndex() + 97)));
										answersMarked[counter] = Character.toString((char) (getSelectedRadioButtonIndex() + 97));
									}
								}
								// Appends to the same id and time strings as the forward path, so
								// back-and-forth movement adds repeated entries.
								testSubmitQuestionIds+=questionArray.getJSONObject(counter).getString("questionId")+",";
								testSubmitTimePerQuestion+=l+",";
								
								// Records the answer on the JSON object in letter form, as in the
								// forward path.
								questionArray.getJSONObject(counter).put("optionMarked", Character.toString((char) (getSelectedRadioButtonIndex() + 97)));
								
								optionGroup.clearCheck();
								// Moves counter down only after the answer for the question being
								// left has been saved.
								counter--;
								// Any earlier question is not the last one, so the label goes back
								// to "Next" in case it read "Submit".
								questionNavigation.setText("Next");
								quizTitle.setText("Question No. " + (counter+1) + " out of " +len);
								
								// The instruction and description views are replaced with the same
								// remove-and-insert rule as in the forward path.
								if (!questionArray
										.getJSONObject(counter)
										.getString("instruction")
										.trim()
										.equals("")
										&& !questionArray.getJSONObject(counter)
												.getString("instruction")
												.equals("null")) {
									// Index 0 is always filled, so this removal finds the
									// instruction view.
									questionContainer.removeViewAt(0);
									iWebView = null;
									iWebView = getInstructionWebView();
									questionContainer.addView(iWebView, 0);
									iWebView.loadDataWithBaseURL(imageBaseURL,
											questionArray
													.getJSONObject(counter)
													.getString("instruction"),
											"text/html", "utf-8", null);
								} else {
									questionContainer.removeViewAt(0);
									iWebView = null;
									iWebView = getInstructionWebView();
									questionContainer.addView(iWebView, 0);
									iWebView.loadDataWithBaseURL(imageBaseURL,
											questionArray
													.getJSONObject(counter)
													.getString("instruction"),
											"text/html", "utf-8", null);
									iWebView.setVisibility(View.GONE);
									AppUsageTrackAPI.trackErrorEvent("error", "takeDiagnosticTest", TAG+" conductTest", System.currentTimeMillis(), "Counter="+counter, "Prev question instruction visibility gone");
								}
								
								if (!questionArray
										.getJSONObject(counter)
										.getString("questionDesc")
										.trim()
										.equals("")
										&& !questionArray.getJSONObject(counter)
												.getString("questionDesc")
												.equals("null")) {
									questionContainer.removeViewAt(1);
									qWebView = null;
									qWebView = getQuestionWebView();
									questionContainer.addView(qWebView, 1);
									qWebView.loadDataWithBaseURL(imageBaseURL,
											questionArray
													.getJSONObject(counter)
													.getString("questionDesc"),
											"text/html", "utf-8", null);
								} else {
									questionContainer.removeViewAt(1);
									qWebView = null;
									qWebView = getQuestionWebView();
									questionContainer.addView(qWebView, 1);
									qWebView.loadDataWithBaseURL(imageBaseURL,
											questionArray
													.getJSONObject(counter)
													.getString("questionDesc"),
											"text/html", "utf-8", null);
									qWebView.setVisibility(View.GONE);
									AppUsageTrackAPI.trackErrorEvent("error", "takeDiagnosticTest", TAG+" conductTest", System.currentTimeMillis(), "Counter="+counter, "Prev quetion description visibility gone");
								}
								
								// Clears every button before the saved answer for this question is
								// restored.
								clearRadioGroup();
								if (questionArray.getJSONObject(counter).getString(
										"option1") != null
										&& !questionArray.getJSONObject(counter)
												.getString("option1").trim()
												.equals("")
										&& !questionArray.getJSONObject(counter)
												.getString("option1").equals("null")) {
									
									findViewById(R.id.test1Layout)
											.setBackgroundColor(Color.TRANSPARENT);
									findViewById(R.id.test1Layout).setVisibility(View.VISIBLE);
									// The row's previous option view at index 2 is removed before
									// the new one is inserted, leaving one option view per row.
									oWebView = getOptionWebView();
									oWebView.loadDataWithBaseURL(imageBaseURL,
											questionArray
													.getJSONObject(counter)
													.getString("option1"),
											"text/html", "UTF-8", null);
									((LinearLayout) findViewById(R.id.test1Layout))
											.removeViewAt(2);
									((LinearLayout) findViewById(R.id.test1Layout))
											.addView(oWebView, 2);
									// No null check is needed because every slot holds "x" or a
									// saved answer, never null. Either the letter or the digit
									// form checks the button.
									if(answersMarked[counter].equalsIgnoreCase("a") || answersMarked[counter].equals("1")){
										optionGroup.check(R.id.opt1);
									}
									findViewById(R.id.test1Layout).setOnClickListener(
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													optionGroup.clearCheck();
													optionGroup.check(R.id.opt1);
												}
											});
									
									oWebView.setOnTouchListener(new View.OnTouchListener() {
										
										@Override
										public boolean onTouch(View v, MotionEvent event) {
											optionGroup.clearCheck();
											optionGroup.check(R.id.opt1);
											return false;
										}
									});
								} else {
									findViewById(R.id.test1Layout).setVisibility(
											View.GONE);
									AppUsageTrackAPI.trackErrorEvent("error", "takeDiagnosticTest", TAG+" conductTest", System.currentTimeMillis(), "Counter="+counter, "Prev option1 visibility gone");
								}
								if (questionArray.getJSONObject(counter).getString(
										"option2") != null
										&& !questionArray.getJSONObject(counter)
												.getString("option2").trim()
												.equals("")
										&& !questionArray.getJSONObject(counter)
												.getString("option2").equals("null")) {

									findViewById(R.id.test2Layout)
											.setBackgroundColor(Color.TRANSPARENT);
									findViewById(R.id.test2Layout).setVisibility(View.VISIBLE);
									oWebView = getOptionWebView();
									oWebView.loadDataWithBaseURL(imageBaseURL,
											questionArray
													.getJSONObject(counter)
													.getString("option2"),
											"text/html", "UTF-8", null);
									((LinearLayout) findViewById(R.id.test2Layout))
											.removeViewAt(2);
									((LinearLayout) findViewById(R.id.test2Layout))
											.addView(oWebView, 2);
									if(answersMarked[counter].equalsIgnoreCase("b") || answersMarked[counter].equals("2")){
										optionGroup.check(R.id.opt2);
									}
									findViewById(R.id.test2Layout).setOnClickListener(
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													optionGroup.clearCheck();
													optionGroup.check(R.id.opt2);
												}
											});
									
									oWebView.setOnTouchListener(new View.OnTouchListener() {
										
										@Override
										public boolean onTouch(View v, MotionEvent event) {
											optionGroup.clearCheck();
											optionGroup.check(R.id.opt2);
											return false;
										}
									});
								} else {
									findViewById(R.id.test2Layout).setVisibility(
											View.GONE);
									AppUsageTrackAPI.trackErrorEvent("error", "takeDiagnosticTest", TAG+" conductTest", System.currentTimeMillis(), "Counter="+counter, "Prev option2 visibility gone");
								}
								if (questionArray.getJSONObject(counter).getString(
										"option3") != null
										&& !questionArray.getJSONObject(counter)
												.getString("option3").trim()
												.equals("")
										&& !questionArray.getJSONObject(counter)
												.getString("option3").equals("null")) {
									
									findViewById(R.id.test3Layout)
											.setBackgroundColor(Color.TRANSPARENT);
									findViewById(R.id.test3Layout).setVisibility(View.VISIBLE);
									oWebView = getOptionWebView();
									oWebView.loadDataWithBaseURL(imageBaseURL,
											questionArray
													.getJSONObject(counter)
													.getString("option3"),
											"text/html", "UTF-8", null);
									((LinearLayout) findViewById(R.id.test3Layout))
											.removeViewAt(2);
									((LinearLayout) findViewById(R.id.test3Layout))
											.addView(oWebView, 2);
									if(answersMarked[counter].equalsIgnoreCase("c") || answersMarked[counter].equals("3")){
										optionGroup.check(R.id.opt3);
									}
									findViewById(R.id.test3Layout).setOnClickListener(
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													optionGroup.clearCheck();
													optionGroup.check(R.id.opt3);
												}
											});
									
									oWebView.setOnTouchListener(new View.OnTouchListener() {
										
										@Override
										public boolean onTouch(View v, MotionEvent event) {
											optionGroup.clearCheck();
											optionGroup.check(R.id.opt3);
											return false;
										}
									});
								} else {
									findViewById(R.id.test3Layout).setVisibility(
											View.GONE);
									AppUsageTrackAPI.trackErrorEvent("error", "takeDiagnosticTest", TAG+" conductTest", System.currentTimeMillis(), "Counter="+counter, "Prev option3 visibility gone");
								}
								if (questionArray.getJSONObject(counter).getString(
										"option4") != null
										&& !questionArray.getJSONObject(counter)
												.getString("option4").trim()
												.equals("")
										&& !questionArray.getJSONObject(counter)
												.getString("option4").equals("null")) {
									
									findViewById(R.id.test4Layout)
											.setBackgroundColor(Color.TRANSPARENT);
									findViewById(R.id.test4Layout).setVisibility(View.VISIBLE);
									oWebView = getOptionWebView();
									oWebView.loadDataWithBaseURL(imageBaseURL,
											questionArray
													.getJSONObject(counter)
													.getString("option4"),
											"text/html", "UTF-8", null);
									((LinearLayout) findViewById(R.id.test4Layout))
											.removeViewAt(2);
									((LinearLayout) findViewById(R.id.test4Layout))
											.addView(oWebView, 2);
									
									if(answersMarked[counter].equalsIgnoreCase("d") || answersMarked[counter].equals("4")){
										optionGroup.check(R.id.opt4);
									}
									
									findViewById(R.id.test4Layout).setOnClickListener(
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													optionGroup.clearCheck();
													optionGroup.check(R.id.opt4);
												}
											});
									
									oWebView.setOnTouchListener(new View.OnTouchListener() {
										
										@Override
										public boolean onTouch(View v, MotionEvent event) {
											optionGroup.clearCheck();
											optionGroup.check(R.id.opt4);
											return false;
										}
									});
								} else {
									findViewById(R.id.test4Layout).setVisibility(
											View.GONE);
									AppUsageTrackAPI.trackErrorEvent("error", "takeDiagnosticTest", TAG+" conductTest", System.currentTimeMillis(), "Counter="+counter, "Prev option4 visibility gone");
								}
								if (questionArray.getJSONObject(counter).getString(
										"option5") != null
										&& !questionArray.getJSONObject(counter)
												.getString("option5").trim()
												.equals("")
										&& !questionArray.getJSONObject(counter)
												.getString("option5").equals("null")) {
									
									findViewById(R.id.test5Layout)
											.setBackgroundColor(Color.TRANSPARENT);
									findViewById(R.id.test5Layout).setVisibility(View.VISIBLE);
									oWebView = getOptionWebView();
									oWebView.loadDataWithBaseURL(imageBaseURL,
											questionArray
													.getJSONObject(counter)
													.getString("option5"),
											"text/html", "UTF-8", null);
									// Only row 5 checks the child count on the backward path
									// before removing index 2.
									if (((LinearLayout)findViewById(R.id.test5Layout)).getChildCount() == 3) {
										    ((LinearLayout)findViewById(R.id.test5Layout)).removeViewAt(2);
										}
									((LinearLayout) findViewById(R.id.test5Layout))
											.addView(oWebView, 2);
									if(answersMarked[counter].equalsIgnoreCase("e") || answersMarked[counter].equals("5")){
										optionGroup.check(R.id.opt5);
									}
									findViewById(R.id.test5Layout).setOnClickListener(
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													optionGroup.clearCheck();
													optionGroup.check(R.id.opt5);
												}
											});
									
									oWebView.setOnTouchListener(new View.OnTouchListener() {
										
										@Override
										public boolean onTouch(View v, MotionEvent event) {
											optionGroup.clearCheck();
											optionGroup.check(R.id.opt5);
											return false;
										}
									});
								} else {
									findViewById(R.id.test5Layout).setVisibility(
											View.GONE);
									AppUsageTrackAPI.trackErrorEvent("error", "takeDiagnosticTest", TAG+" conductTest", System.currentTimeMillis(), "Counter="+counter, "Prev option5 visibility gone");
								}
							// Back at the first question, the button is hidden again, as in
							// onCreate.
							if(counter == 0){
								prevQues.setVisibility(View.INVISIBLE);
								
							}
						} catch (JSONException e) {
							AppUsageTrackAPI.trackErrorEvent("error", "takeDiagnosticTest", TAG+" getTestQuestions", System.currentTimeMillis(), e.getMessage(), "JSONEception");
							e.printStackTrace();
						}
					} else if(counter == 0){
						// Keeps the button hidden if it is somehow pressed at question 0.
						prevQues.setVisibility(View.INVISIBLE);
					}
				}
			});
			
		} catch (JSONException e) {
			// The countdown and both navigation listeners are set up inside this try. A JSON error
			// while rendering question 0 skips all of them.
			AppUsageTrackAPI.trackErrorEvent("error", "takeDiagnosticTest", TAG+" getTestQuestions", System.currentTimeMillis(), e.getMessage(), "JSONEception");
			e.printStackTrace();
		}
	}
	
	/**
	 * Unchecks the five buttons one by one, without changing answersMarked.
	 */
	private void clearRadioGroup(){
		opt1.setChecked(false);
		opt2.setChecked(false);
		opt3.setChecked(false);
		opt4.setChecked(false);
		opt5.setChecked(false);
	}
	
	/**
	 * Builds a WebView for one option's HTML, sized to its content, so it can sit next to the
	 * radio button in its row.
	 */
	private WebView getOptionWebView(){
		WebView webview = new WebView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		webview.setLayoutParams(params);

		// Consuming ACTION_MOVE stops the option from scrolling when dragged. conductTest's own
		// touch listener replaces this one once the view is in a row.
		webview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		});

		// Content is loaded fresh each time rather than from the WebView cache.
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.setBackgroundResource(R.drawable.box2);
		// Load failures, such as a missing image asset, are tracked together with the question
		// index at the time of the error.
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				AppUsageTrackAPI.trackErrorEvent("error", "takeDiagnosticTest", TAG+" getOptionWebView", System.currentTimeMillis(), "failingUrl="+failingUrl+" description="+description+" errorCode="+errorCode+" counter="+counter, "Webview errors");
				
			}
		
		});
		return webview;
	}
	
	/**
	 * Full-width view for the question description. The 20-pixel bottom margin separates it from
	 * the options below.
	 */
	private WebView getQuestionWebView(){
		WebView webview = new WebView(this);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// setMargins takes pixels, not density-independent units.
		params2.setMargins(0, 0, 0, 20);
		webview.setLayoutParams(params2);
		webview.setHorizontalScrollBarEnabled(true);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.setBackgroundResource(R.drawable.box2);
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				AppUsageTrackAPI.trackErrorEvent("error", "takeDiagnosticTest", TAG+" getQuestionWebView", System.currentTimeMillis(), "failingUrl="+failingUrl+" description="+description+" errorCode="+errorCode+" counter="+counter, "Webview errors");
				
			}
		});
		return webview;
	}
	
	/**
	 * Same setup as the question view, used for the instruction at container index 0.
	 */
	private WebView getInstructionWebView(){
		WebView webview = new WebView(this);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params2.setMargins(0, 0, 0, 20);
		webview.setLayoutParams(params2);
		webview.setHorizontalScrollBarEnabled(true);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.setBackgroundResource(R.drawable.box2);
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				AppUsageTrackAPI.trackErrorEvent("error", "takeDiagnosticTest", TAG+" getInstructionWebView", System.currentTimeMillis(), "failingUrl="+failingUrl+" description="+description+" errorCode="+errorCode+" counter="+counter, "Webview errors");
				
			}
		});
		return webview;
	}
	
	/**
	 * Removes carriage returns, line feeds and tabs, then trims the ends. For example,
	 * "\n{\"a\":1}\t" becomes "{\"a\":1}". Despite the name, no HTML characters are changed.
	 */
	public String escapeHTML(String json) {
		json = json.replaceAll("\r", "").replaceAll("\n", "")
				.replaceAll("\t", "").trim();
		return json;
	}
	
	/**
	 * Posts the saved answers to the submit endpoint through the shared Volley queue and reports
	 * the outcome with a toast. The result screen is opened by the caller, not here.
	 */
	protected void submitTestGymTest(String questionIds,String timePerQuestion) {
		
		// Loads saved preferences so the user id is available; getParams reloads them when the
		// request body is built.
		Preferences.getInstance().load(this);
		
		// Shows the action bar spinner requested in onCreate. Every outcome below turns it off
		// again.
		setSupportProgressBarIndeterminateVisibility(true);
		RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
		final String url = "https://www.testprep.example/mapp/SubmitClassDiagonasticTest.jsp";
		// Form-encoded POST. Volley delivers both listeners on the main thread.
		StringRequest requestObject = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							debugLog();
							// Line breaks and tabs are stripped before parsing the reply as a JSON
							// object.
							String s = escapeHTML(response);
							JSONObject responseObject;
							responseObject = new JSONObject(s);
							System.out.println(responseObject.toString());
							// An errorcode of 0 counts as success; the server's errorMessage text
							// is shown in both cases.
							if (responseObject.has("errorcode")
									&& responseObject.getInt("errorcode") == 0) {
	
								Utils.showToastOnUI(
										DiagnosticTestGymQuiz.this,
										responseObject.getString("errorMessage"));
							} else {
								debugLog();
								
								Utils.showToastOnUI(
										DiagnosticTestGymQuiz.this,
										responseObject.getString("errorMessage"));
								// Any other errorcode, or a reply without one, is tracked as a
								// failed submit.
								AppUsageTrackAPI.trackErrorEvent("error", "takeDiagnosticTest", TAG+" submitTestGymTest", System.currentTimeMillis(), null, "ErrorCode != 0");
							}
							setSupportProgressBarIndeterminateVisibility(false);
						} catch (JSONException e) {
							// A reply that is not valid JSON, or lacks errorMessage, ends here
							// with a generic toast.
							AppUsageTrackAPI.trackErrorEvent("error", "takeDiagnosticTest", TAG+" submitTestGymTest", System.currentTimeMillis(), e.getMessage(), "JSONEception");
							debugLog();
							setSupportProgressBarIndeterminateVisibility(false);
							e.printStackTrace();
							Utils.showToastOnUI(DiagnosticTestGymQuiz.this,
									"Error submitting test, please try after some time!");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or HTTP failures are tracked and the user sees a generic retry
						// message.
						AppUsageTrackAPI.trackErrorEvent("error", "takeDiagnosticTest", TAG+" submitTestGymTest", System.currentTimeMillis(), error.getMessage(), "VolleyError");
						debugLog();
						Utils.showToastOnUI(DiagnosticTestGymQuiz.this, "Error submitting test, please try after some time!");
						setSupportProgressBarIndeterminateVisibility(false);
						// Closes this activity if it is still open; the normal submit paths have
						// usually finished it already.
						finish();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				
				// Reloads preferences so the user id reflects the latest saved login when the body
				// is built.
				Preferences.getInstance().load(DiagnosticTestGymQuiz.this);
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", Preferences.getInstance().userId);
				// The answers are sent as one comma string built by getAnswersMarked, in question
				// order.
				params.put("ansStr", getAnswersMarked());
				params.put("qSetId", qSetId);
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				 // Declares the form encoding that the body from getParams uses.
				 Map<String, String> params = new HashMap<String, String>();
				 params.put("Content-Type","application/x-www-form-urlencoded");
				 return params;
			}
		};
		// Each attempt waits up to 25 seconds, with Volley's default retry count and backoff
		// multiplier.
		requestObject
				.setRetryPolicy(new DefaultRetryPolicy(25000,
						DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// Without a connection the request is never queued, so neither listener runs and the
		// spinner is turned off here instead.
		if (Utils.isNetworkAvailable(this)) {
			queue.add(requestObject);
		} else {
			// Tracks the missing connection before telling the user.
			AppUsageTrackAPI.trackErrorEvent("error", "takeDiagnosticTest", TAG+" submitTestGymTest", System.currentTimeMillis(), null, "Internet connection not available.");
			Utils.showToastOnUI(this,
					"Unable to fetch data, kindly enable internet settings!");
			setSupportProgressBarIndeterminateVisibility(false);
		}

	}
	
	/**
	 * Prints a fixed marker to standard output at each point where the submit reply is handled.
	 */
	private void debugLog() {
		System.out.println("aaa");
	}
	
	/**
	 * Joins answersMarked with commas and no trailing comma. For example, ["a","x","c"] becomes
	 * "a,x,c".
	 */
	private String getAnswersMarked() {
		String ansString = "";
		int i = 0;
		// Stops one short of the end so the last entry can be added without a comma.
		for (i = 0; i < answersMarked.length - 1; i++) {
			ansString += answersMarked[i] + ",";
		}
		// After the loop i equals length-1. With an empty array, i is 0 and this read throws
		// ArrayIndexOutOfBoundsException, so at least one question is required.
		ansString += answersMarked[i];
		return ansString;
	}
	
	/**
	 * Counts slots where the saved answer exactly equals the expected answer. For example,
	 * expected ["a","b","c"] and saved ["a","x","d"] gives 1.
	 */
	public int getTotalCorrectOption(){
		int correctCounter = 0;
		for(int i=0;i<correctOption.length;i++){
			// The comparison is case-sensitive and needs every correctOption entry to be non-null.
			// Saved letters are always lower case.
			if(correctOption[i].equals(answersMarked[i])){
				correctCounter++;
			}
		}
		return correctCounter;
	}
	
	/**
	 * Counts answered slots that differ from the expected answer; with the example above this
	 * gives 1 (the "d").
	 */
	public int getTotalIncorrectOption(){
		int inCorrectCounter = 0;
		for(int i=0;i<correctOption.length;i++){
			// Saved answers are never empty strings, so only "x" is actually skipped here. The
			// correct, incorrect and unattempted counts therefore add up to the question count.
			if(!answersMarked[i].equals("") && !answersMarked[i].equals("x")){
				if(!correctOption[i].equals(answersMarked[i])){
					inCorrectCounter++;
				}
			}
		}
		return inCorrectCounter;
	}
	
	/**
	 * Counts slots still marked "x"; with the example above this gives 1.
	 */
	public int getTotalNotAttempted(){
		int notAttempted=0;
		for(int i=0;i<answersMarked.length;i++){
			// Safe to call equals on each slot because every slot is filled when the arrays are
			// set up.
			if(answersMarked[i].equals("x")){
				notAttempted++;
			}
		}
		return notAttempted;
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		// Logs the screen as closed, using the instance hash code as the key that pairs it with
		// the matching openScreen event.
		AppUsageTrackAPI.trackScreenView(TAG, hashCode()+"", System.currentTimeMillis(), "closeScreen");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sets the tracker up again on every resume, before the openScreen event is sent.
		AppUsageTrackAPI.initTracker(this);
		AppUsageTrackAPI.trackScreenView(TAG, hashCode()+"", System.currentTimeMillis(), "openScreen");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The inflated menu holds the report-error item handled in onOptionsItemSelected.
		getMenuInflater()
				.inflate(R.menu.activity_diagnostic_quiz, menu);
		return true;
	}
	
	/**
	 * A non-static inner class, so its callbacks read and change the activity's counter, timing
	 * fields and answer arrays directly.
	 */
	public class MyCountDownTimer extends CountDownTimer {
		private static final String TAG = "MyCountDownTimer";

		public MyCountDownTimer(long startTime, long interval) {
			// Both values are in milliseconds: the total duration and the tick interval.
			super(startTime, interval);
		}

		@Override
		public void onFinish() {

			// Fills in every question from the current one to the end with a time of 0. Only
			// answers already saved by navigation are in answersMarked at this point.
			while(counter<len){
				// For example, with len 5 and counter 3, this appends "id3," and then "id4", and
				// the time string gets "0," and then "0".
				if ((counter) != (len-1)) {
					testSubmitTimePerQuestion += "0,";
					try {
						testSubmitQuestionIds += questionArray.getJSONObject(
								counter).getString("questionId")
								+ ",";
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// The last question gets no trailing comma, ending both lists in the same way
					// as a normal submit.
					testSubmitTimePerQuestion += "0";
					try {
						testSubmitQuestionIds += questionArray.getJSONObject(
								counter).getString("questionId");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				counter++;
			}
			
			// Submits as on the last question, followed by the same result screen and counts.
			submitTestGymTest(testSubmitQuestionIds,testSubmitTimePerQuestion);
			// The extras match those sent by the Submit button, so the result screen works the
			// same way after a timeout.
			Intent intent = new Intent(DiagnosticTestGymQuiz.this,QuizResult.class);
			intent.putExtra("CORRECT_ANS", getTotalCorrectOption());
			intent.putExtra("MODULE_NAME", moduleName);
			intent.putExtra("INCORRECT_ANS", getTotalIncorrectOption());
			intent.putExtra("UNATTEMPTED_ANS", getTotalNotAttempted());
			intent.putExtra("TEST_NAME", testName);
			startActivity(intent);
			// Tells the user the test ended because time ran out.
			Utils.showToastOnUI(DiagnosticTestGymQuiz.this, "Test timed out! Submitting your attempt!");
			finish();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Stores the remaining time for the per-question timing used by the navigation
			// handlers.
			timerLeft = millisUntilFinished;
			// Shows minutes and seconds. For example, 725000 ms is 725 s, which displays as
			// "12:05"; any whole hours are dropped by the % 3600.
			timer.setText(String.format(
					"%02d:%02d",
					(millisUntilFinished / 1000) % 3600 / 60,
					(millisUntilFinished / 1000) % 60));

		}
	}
	
}
