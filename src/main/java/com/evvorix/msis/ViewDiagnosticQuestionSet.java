/*
 * Shows a finished question set for review. It posts the user id and set id to a remote service,
 * receives a JSON array with one object per question, and walks through it one question at a time.
 * showTest renders the question at index counter into HTML web views: the instruction goes in
 * container slot 0, the question text in slot 1, and each non-empty option at child index 2 of its
 * own row. The row of the marked option is tinted red and the row of the correct option green. The
 * Next and Previous listeners move counter within 0..len-1 and rebuild the same slots for the new
 * index, and the solution button hands the current question's text to ViewGASolution. The shared
 * state is questionArray, counter and len, and failures at each step are reported through
 * AppUsageTrackAPI instead of being thrown.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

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

/**
 * Activity whose views are reused across questions. Only the content of the shared web views and
 * option rows changes as counter moves, so every step that shows a question must reset whatever
 * the previous question changed.
 */
public class ViewDiagnosticQuestionSet extends ActionBarActivity {
	/**
	 * Prefixed to every tracked error location in this class and used as the screen name for open
	 * and close tracking.
	 */
	private static final String TAG = "ViewDiagnosticQuestionSet";
	/**
	 * Base URL passed to every loadDataWithBaseURL call, so relative paths inside the question
	 * HTML resolve against the app's bundled assets folder.
	 */
	private String imageBaseURL;
	/**
	 * Questions from the server, one JSON object each, read through the keys instruction,
	 * questionDesc, option1 to option5, optionMarked, correctOption and solution. It is replaced
	 * on every successful response.
	 */
	private JSONArray questionArray;
	private String questionSetId;
	/**
	 * Radio buttons for options 1 to 5 in display order. Code only sets them: each is checked to
	 * show the user's marked answer and cleared before the next question is drawn.
	 */
	private RadioButton opt1,opt2,opt3,opt4,opt5;
	private Button prevNavigation,nextNavigation,viewSolution;
	/**
	 * counter is the zero-based index of the question on screen and len is the number of
	 * questions. showTest resets both, and afterwards only the navigation listeners change
	 * counter.
	 */
	private int counter,len;
	/**
	 * Current instruction and question views, plus the option view created most recently.
	 * Navigation swaps in new WebView instances rather than reloading the existing ones.
	 */
	private WebView iWebView, qWebView,oWebView;
	private TextView testTitle;
	private String testName;
	/**
	 * tgtesttype comes from the TEST_TYPE extra and is forwarded to the solution screen together
	 * with moduleName and productId.
	 */
	private String tgtesttype,moduleName,productId;
	
	/**
	 * Reads the set id, test name and test type from the launching intent, builds the custom
	 * action bar, binds the option, navigation and title views, and then starts the fetch. The
	 * views are bound before the fetch because the response handler and showTest use them
	 * directly.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUsageTrackAPI.initTracker(this);
		// Android accepts this window feature only before setContentView. The indicator it enables
		// is switched on and off in fetchQuestionAttempt.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_view_gaquestion_set);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// Loads stored preferences so the user id is available. The request's parameter builder
		// loads them again just before sending.
		Preferences.getInstance().load(this);
        
		// QSET_ID, TEST_NAME and TEST_TYPE are expected as string extras. Bundle.getString returns
		// null for any that is absent.
		if(getIntent()!=null && getIntent().getExtras()!=null){
			questionSetId=getIntent().getExtras().getString("QSET_ID");
			testName=getIntent().getExtras().getString("TEST_NAME");
			tgtesttype = getIntent().getExtras().getString("TEST_TYPE");
		}
		else{
			// Without extras there is no set id to request, so the module list screen is opened.
			Intent i= new Intent(getApplicationContext(),DiagnosticTestModules.class);
			startActivity(i);
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Custom title view inflated without a parent. It gets a fixed title, the Roboto-Regular
        // face and the same background colour that is applied to the bar itself below.
        View v = LayoutInflater.from(this).inflate(R.layout.action_bar_layout, null);
        ((TextView)v.findViewById(R.id.actionBarTitle)).setText("My Scores");
        ((TextView)v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
        v.findViewById(R.id.actionBarBackground).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E04006")));
        getSupportActionBar().setCustomView(v);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E04006")));
		
        // Each option button is bound by its own id. The ids are separate from the resultNLayout
        // rows whose backgrounds are tinted later.
        opt1 = (RadioButton)findViewById(R.id.resultopt1);
		opt2 = (RadioButton)findViewById(R.id.resultopt2);
		opt3 = (RadioButton)findViewById(R.id.resultopt3);
		opt4 = (RadioButton)findViewById(R.id.resultopt4);
		opt5 = (RadioButton)findViewById(R.id.resultopt5);
		
		prevNavigation = (Button)findViewById(R.id.resultPrevious);
		nextNavigation = (Button)findViewById(R.id.resultNext);
		testTitle=(TextView)findViewById(R.id.scoreTestName);
		// Shows the bare test name until showTest adds the question position after the data
		// arrives.
		testTitle.setText(testName);
		viewSolution = (Button)findViewById(R.id.viewSolution);
		
		testTitle.setTypeface(Typefaces.get(this, "Roboto-Regular"));
		prevNavigation.setTypeface(Typefaces.get(this, "Roboto-Light"));
		nextNavigation.setTypeface(Typefaces.get(this, "Roboto-Light"));
		viewSolution.setTypeface(Typefaces.get(this, "Roboto-Light"));
		
		
		// Set before the fetch starts, so it is ready when the response handler loads the first
		// question.
		imageBaseURL="file:///android_asset/";
		getQuestionSetDetails();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Start rendering the question set for attempt
	 */
	protected void getQuestionSetDetails() {
		//Load question set from API
		fetchQuestionAttempt(questionSetId);
	}
	
	/**
	 * Fetch question set and student's attempt from the server
	 */
	protected void fetchQuestionAttempt(final String qsetId) {
		// Preferences are loaded here and again in getParams. The userId sent is whatever is
		// stored at the moment Volley builds the request body.
		Preferences.getInstance().load(this);
		// The indicator stays on until the response handler, the error listener or the offline
		// branch below turns it off.
		setSupportProgressBarIndeterminateVisibility(true);
		
		// Shared Volley queue. Volley delivers both listeners on the main thread by default, which
		// is why they can update views directly.
		RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
		String url = "http://203.0.113.10:8081/mSISServer/rest/service/getClZoneAttendanceStudentQuestionAttempt";
		// Form-encoded POST whose body comes from the getParams override below. The success and
		// error listeners are the two anonymous classes passed here.
		StringRequest requestObject = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println(response);
						try {
							debugLog();
							// On success the reply carries errorCode 0 with the question array
							// under responseObject. Any other errorCode is treated as a failure
							// reported through errorMessage.
							JSONObject responseObject = new JSONObject(response);
							// has() guards the lookup, so a reply with no errorCode goes to the
							// failure branch instead of throwing.
							if(responseObject.has("errorCode") && responseObject.getInt("errorCode") == 0) {
								// Re-parsing the array's text gives questionArray its own copy,
								// separate from the parsed responseObject.
								questionArray = new JSONArray(responseObject.getJSONArray("responseObject").toString());
								
								// showTest starts by reading element 0, so it runs only when at
								// least one question came back. An empty set leaves the screen
								// unchanged apart from clearing the progress indicator.
								if(questionArray.length() > 0){
									showTest();
								}
							} else {
								AppUsageTrackAPI.trackErrorEvent("error","viewPage",TAG+" fetchQuestionAttempt",System.currentTimeMillis(),null,"ErrorCode != 0");
								// If errorMessage is missing, getString throws and the catch below
								// shows the generic message instead.
								Utils.showToastOnUI(ViewDiagnosticQuestionSet.this, responseObject.getString("errorMessage"));
							}
							// Runs after showTest returns, so the indicator stays on while the
							// first question is being laid out.
							setSupportProgressBarIndeterminateVisibility(false);
						} catch (JSONException e) {
							// Only parsing and the lookups inside this handler reach this catch,
							// because showTest handles its own JSONExceptions.
							AppUsageTrackAPI.trackErrorEvent("error","viewPage",TAG+" fetchQuestionAttempt",System.currentTimeMillis(),e.getMessage(),"JSONEception");
							setSupportProgressBarIndeterminateVisibility(false);
							e.printStackTrace();
							Utils.showToastOnUI(ViewDiagnosticQuestionSet.this, "Unable to load test, please try after some time!");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Volley calls this after the retry policy below is exhausted, for
						// timeouts, HTTP error statuses and connection failures.
						AppUsageTrackAPI.trackErrorEvent("error","viewPage",TAG+" fetchQuestionAttempt",System.currentTimeMillis(),error.getMessage(),"VolleyError");
						setSupportProgressBarIndeterminateVisibility(false);
						Utils.showToastOnUI(ViewDiagnosticQuestionSet.this, "Unable to load test, please try after some time!");
					}
				}) {
			/**
			 * Passing the request parameters
			 * */

			@Override
			protected Map<String, String> getParams() {
				// Volley calls getParams when it builds the POST body, so preferences are reloaded
				// here to read the current userId.
				Preferences.getInstance().load(ViewDiagnosticQuestionSet.this);
				Map<String, String> params = new HashMap<String, String>();
				// Two form fields are sent: userId from preferences, and the set id captured from
				// this method's argument.
				params.put("userId",Preferences.getInstance().userId);
				params.put("qsetId",qsetId);
				return params;
			}
		};
		// Each attempt waits up to 25000 ms, using Volley's default retry count and backoff
		// multiplier.
		requestObject.setRetryPolicy(new DefaultRetryPolicy(25000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// When offline the request is never queued. The failure is tracked and the indicator
		// cleared, but nothing is shown to the user.
		if(Utils.isNetworkAvailable(this))
			queue.add(requestObject);
		else{
			AppUsageTrackAPI.trackErrorEvent("error","viewPage",TAG+" fetchQuestionAttempt",System.currentTimeMillis(),null,"Internet connection not available.");
			setSupportProgressBarIndeterminateVisibility(false);
		}
	}
	
	private void debugLog(){
		System.out.println("abc");
	}
	
	/**
	 * Lays out question 0 and installs the Next, Previous and solution listeners, which close over
	 * questionContainer and share counter. It adds the instruction and question views at container
	 * slots 0 and 1, and the first option view at index 2 of each row, without removing any
	 * existing children. The listeners later replace exactly those slots, so the slot layout set
	 * up here is what they depend on. A JSONException anywhere in the first-question code skips
	 * every later step, including installing the listeners.
	 */
	public void showTest() {

		final LinearLayout questionContainer = (LinearLayout)findViewById(R.id.questionResultContainer);
		// Always starts at the first question. len is read once, so the listeners work against a
		// fixed count.
		counter=0;
		len=questionArray.length();
		// The title shows the one-based position. For example, test name "Maths" with counter 0
		// and len 10 gives "Maths  Ques. 1/10".
		testTitle.setText(testName+"  "+"Ques. "+(counter+1)+"/"+len);
		iWebView = getInstructionWebView();
		qWebView = getQuestionWebView();
		try {
			// org.json's getString returns the text "null" for a JSON null, so a blank value and
			// "null" both mean there is no instruction. The view is still added, just hidden, so
			// that the question view lands in slot 1.
			if(questionArray.getJSONObject(counter).getString("instruction").trim().equals("") || questionArray.getJSONObject(counter).getString("instruction").equals("null") || questionArray.getJSONObject(counter).getString("instruction") == null){
				iWebView.loadDataWithBaseURL(imageBaseURL,questionArray.getJSONObject(counter).getString("instruction"),"text/html", "UTF-8",null);
				iWebView.setVisibility(View.GONE);
				questionContainer.addView(iWebView,0);
				// Each hidden section is also reported as an error event that carries the question
				// JSON and counter.
				AppUsageTrackAPI.trackErrorEvent("error","viewPage",TAG+" showTest",System.currentTimeMillis(),"QuestionJO="+questionArray.getJSONObject(counter)+" Counter="+counter,"Question instruction visibility gone");
			}else{
				iWebView.loadDataWithBaseURL(imageBaseURL,questionArray.getJSONObject(counter).getString("instruction"),"text/html", "UTF-8",null);
				questionContainer.addView(iWebView,0);
			}
			
			// Same rule for the question text. The view fills slot 1 even when hidden, because
			// navigation removes and re-adds exactly slot 1.
			if(questionArray.getJSONObject(counter).getString("questionDesc").trim().equals("") || questionArray.getJSONObject(counter).getString("questionDesc").equals("null")){
				qWebView.loadDataWithBaseURL(imageBaseURL,questionArray.getJSONObject(counter).getString("questionDesc"),"text/html",
						"UTF-8",null);
				qWebView.setVisibility(View.GONE);
				questionContainer.addView(qWebView,1);
				AppUsageTrackAPI.trackErrorEvent("error","viewPage",TAG+" showTest",System.currentTimeMillis(),"QuestionJO="+questionArray.getJSONObject(counter)+" Counter="+counter,"Quetion description visibility gone");
			}else{
				qWebView.loadDataWithBaseURL(imageBaseURL,questionArray.getJSONObject(counter).getString("questionDesc"),"text/html",
						"UTF-8",null);
				questionContainer.addView(qWebView,1);
			}
			
			// The marked option is highlighted red, the correct option green
			if(questionArray.getJSONObject(counter).getString("option1").trim().equals("") || questionArray.getJSONObject(counter).getString("option1").equals("null")){
				findViewById(R.id.result1Layout).setVisibility(View.GONE);
				AppUsageTrackAPI.trackErrorEvent("error","viewPage",TAG+" showTest",System.currentTimeMillis(),"QuestionJO="+questionArray.getJSONObject(counter)+" Counter="+counter,"Result1 visibility gone");
			}else{
				findViewById(R.id.result1Layout).setBackgroundColor(Color.TRANSPARENT);
				// Red is applied first and green second, so a row that is both marked and correct
				// ends up green. For example, optionMarked "2" with correctOption "b" turns row 2
				// red and then green, while marked "1" with correct "3" leaves row 1 red and row 3
				// green.
				if(questionArray.getJSONObject(counter).getString("optionMarked").equals("1") || questionArray.getJSONObject(counter).getString("optionMarked").equals("a")){
					findViewById(R.id.result1Layout).setBackgroundResource(R.drawable.red);
					opt1.setChecked(true);
				}
				if(questionArray.getJSONObject(counter).getString("correctOption").equals("1") || questionArray.getJSONObject(counter).getString("correctOption").equals("a")){
					findViewById(R.id.result1Layout).setBackgroundResource(R.drawable.green);
				}
				// A new option view is inserted at child index 2 of the row. addView throws unless
				// the row already holds at least two children, and navigation later looks for this
				// view at index 2.
				oWebView = getOptionWebView();
				oWebView.loadDataWithBaseURL(imageBaseURL,questionArray.getJSONObject(counter).getString("option1"),"text/html",
						"UTF-8",null);
				((LinearLayout)findViewById(R.id.result1Layout)).addView(oWebView,2);
			}
			
			// Option 2 follows the same steps as option 1, matched by digit 2 or letter b.
			if(questionArray.getJSONObject(counter).getString("option2").trim().equals("") || questionArray.getJSONObject(counter).getString("option2").equals("null")){
				findViewById(R.id.result2Layout).setVisibility(View.GONE);
				AppUsageTrackAPI.trackErrorEvent("error","viewPage",TAG+" showTest",System.currentTimeMillis(),"QuestionJO="+questionArray.getJSONObject(counter)+" Counter="+counter,"Result2 visibility gone");
			}else{
				findViewById(R.id.result2Layout).setBackgroundColor(Color.TRANSPARENT);
				if(questionArray.getJSONObject(counter).getString("optionMarked").equals("2") || questionArray.getJSONObject(counter).getString("optionMarked").equals("b")){
					findViewById(R.id.result2Layout).setBackgroundResource(R.drawable.red);
					opt2.setChecked(true);
				}
				if(questionArray.getJSONObject(counter).getString("correctOption").equals("2") || questionArray.getJSONObject(counter).getString("correctOption").equals("b")){
					findViewById(R.id.result2Layout).setBackgroundResource(R.drawable.green);
				}
				oWebView = getOptionWebView();
				oWebView.loadDataWithBaseURL(imageBaseURL,questionArray.getJSONObject(counter).getString("option2"),"text/html",
						"UTF-8",null);
				((LinearLayout)findViewById(R.id.result2Layout)).addView(oWebView,2);
			}
			
			// Option 3 follows the same steps, matched by digit 3 or letter c.
			if(questionArray.getJSONObject(counter).getString("option3").trim().equals("") || questionArray.getJSONObject(counter).getString("option3").equals("null")){
				findViewById(R.id.result3Layout).setVisibility(View.GONE);
				AppUsageTrackAPI.trackErrorEvent("error","viewPage",TAG+" showTest",System.currentTimeMillis(),"QuestionJO="+questionArray.getJSONObject(counter)+" Counter="+counter,"Result3 visibility gone");
			}else{
				findViewById(R.id.result3Layout).setBackgroundColor(Color.TRANSPARENT);
				if(questionArray.getJSONObject(counter).getString("optionMarked").equals("3") || questionArray.getJSONObject(counter).getString("optionMarked").equals("c")){
					findViewById(R.id.result3Layout).setBackgroundResource(R.drawable.red);
					opt3.setChecked(true);
				}
				if(questionArray.getJSONObject(counter).getString("correctOption").equals("3") || questionArray.getJSONObject(counter).getString("correctOption").equals("c")){
					findViewById(R.id.result3Layout).setBackgroundResource(R.drawable.green);
				}
				oWebView = getOptionWebView();
				oWebView.loadDataWithBaseURL(imageBaseURL,questionArray.getJSONObject(counter).getString("option3"),"text/html",
						"UTF-8",null);
				((LinearLayout)findViewById(R.id.result3Layout)).addView(oWebView,2);
			}
			
			// Option 4 follows the same steps, matched by digit 4 or letter d.
			if(questionArray.getJSONObject(counter).getString("option4").trim().equals("") || questionArray.getJSONObject(counter).getString("option4").equals("null")){
				findViewById(R.id.result4Layout).setVisibility(View.GONE);
				AppUsageTrackAPI.trackErrorEvent("error","viewPage",TAG+" showTest",System.currentTimeMillis(),"QuestionJO="+questionArray.getJSONObject(counter)+" Counter="+counter,"Result4 visibility gone");
			}else{
				findViewById(R.id.result4Layout).setBackgroundColor(Color.TRANSPARENT);
				if(questionArray.getJSONObject(counter).getString("optionMarked").equals("4") || questionArray.getJSONObject(counter).getString("optionMarked").equals("d")){
					findViewById(R.id.result4Layout).setBackgroundResource(R.drawable.red);
					opt4.setChecked(true);
				}
				if(questionArray.getJSONObject(counter).getString("correctOption").equals("4") || questionArray.getJSONObject(counter).getString("correctOption").equals("d")){
					findViewById(R.id.result4Layout).setBackgroundResource(R.drawable.green);
				}
				oWebView = getOptionWebView();
				oWebView.loadDataWithBaseURL(imageBaseURL,questionArray.getJSONObject(counter).getString("option4"),"text/html",
						"UTF-8",null);
				((LinearLayout)findViewById(R.id.result4Layout)).addView(oWebView,2);
			}
			
			// Option 5 follows the same steps, matched by digit 5 or letter e.
			if(questionArray.getJSONObject(counter).getString("option5").trim().equals("") || questionArray.getJSONObject(counter).getString("option5").equals("null")){
				findViewById(R.id.result5Layout).setVisibility(View.GONE);
				AppUsageTrackAPI.trackErrorEvent("error","viewPage",TAG+" showTest",System.currentTimeMillis(),"QuestionJO="+questionArray.getJSONObject(counter)+" Counter="+counter,"Result5 visibility gone");
			}else{
				findViewById(R.id.result5Layout).setBackgroundColor(Color.TRANSPARENT);
				if(questionArray.getJSONObject(counter).getString("optionMarked").equals("5") || questionArray.getJSONObject(counter).getString("optionMarked").equals("e")){
					findViewById(R.id.result5Layout).setBackgroundResource(R.drawable.red);
					opt5.setChecked(true);
				}
				if(questionArray.getJSONObject(counter).getString("correctOption").equals("5") || questionArray.getJSONObject(counter).getString("correctOption").equals("e")){
					findViewById(R.id.result5Layout).setBackgroundResource(R.drawable.green);
				}
				oWebView = getOptionWebView();
				oWebView.loadDataWithBaseURL(imageBaseURL,questionArray.getJSONObject(counter).getString("option5"),"text/html",
						"UTF-8",null);
				((LinearLayout)findViewById(R.id.result5Layout)).addView(oWebView,2);
			}
			
			// This visibility is set again from the solution field after the listeners are
			// installed, and that later setting is what the first question finally shows.
			if(questionArray.getJSONObject(counter).getString("questionDesc") != null && !questionArray.getJSONObject(counter).getString("questionDesc").equals("null") && !questionArray.getJSONObject(counter).getString("questionDesc").equals("")){
				viewSolution.setVisibility(View.VISIBLE);
			}else{
				viewSolution.setVisibility(View.INVISIBLE);
				AppUsageTrackAPI.trackErrorEvent("error","viewPage",TAG+" showTest",System.currentTimeMillis(),"QuestionJO="+questionArray.getJSONObject(counter)+" Counter="+counter,"Quetion description visibility gone");
			}
			
			// Advances one question while counter < len-1 and rebuilds every section for the new
			// index. With len 3: at counter 0 a tap shows Previous and moves to 1, at counter 1 a
			// tap moves to 2 and hides Next, and further taps do nothing.
			nextNavigation.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						
						if(counter < len-1){
							if(counter == 0){
								prevNavigation.setVisibility(View.VISIBLE);
							}
							counter++;
							testTitle.setText(testName+"  "+"Ques. "+(counter+1)+"/"+len);
							// Slot 0 is replaced with a new instruction view in both branches. The
							// view is hidden when the text is empty or "null", so slot 1 still
							// holds the question view.
							if(!questionArray.getJSONObject(counter).getString("instruction").equals("") && !questionArray.getJSONObject(counter).getString("instruction").equals("null")){
								questionContainer.removeViewAt(0);
								iWebView = null;
								iWebView = getInstructionWebView();
								questionContainer.addView(iWebView,0);
								iWebView.loadDataWithBaseURL(imageBaseURL,questionArray.getJSONObject(counter).getString("instruction"),"text/html", "utf-8",null);
							}else{
								questionContainer.removeViewAt(0);
								iWebView = null;
								iWebView = getInstructionWebView();
								questionContainer.addView(iWebView,0);
								iWebView.loadDataWithBaseURL(imageBaseURL,questionArray.getJSONObject(counter).getString("instruction"),"text/html", "utf-8",null);
								iWebView.setVisibility(View.GONE);
								AppUsageTrackAPI.trackErrorEvent("error","viewPage",TAG+" showTest",System.currentTimeMillis(),"QuestionJO="+questionArray.getJSONObject(counter)+" Counter="+counter,"Next question instruction visibility gone");
							}
							
							// Removing index 1 is correct here only because slot 0 was just
							// removed and re-added, which leaves the question view at index 1.
							if(!questionArray.getJSONObject(counter).getString("questionDesc").equals("") && !questionArray.getJSONObject(counter).getString("questionDesc").equals("null")){
								questionContainer.removeViewAt(1);
								qWebView = null;
								qWebView = getQuestionWebView();
								questionContainer.addView(qWebView,1);
								qWebView.loadDataWithBaseURL(imageBaseURL,questionArray.getJSONObject(counter).getString("questionDesc"),"text/html", "utf-8",null);
							}else{
								questionContainer.removeViewAt(1);
								qWebView = null;
								qWebView = getQuestionWebView();
								questionContainer.addView(qWebView,1);
								qWebView.loadDataWithBaseURL(imageBaseURL,questionArray.getJSONObject(counter).getString("questionDesc"),"text/html", "utf-8",null);
								qWebView.setVisibility(View.GONE);
								AppUsageTrackAPI.trackErrorEvent("error","viewPage",TAG+" showTest",System.currentTimeMillis(),"QuestionJO="+questionArray.getJSONObject(counter)+" Counter="+counter,"Next quetion description visibility gone");
							}
							
							// Unchecks all five buttons before marking, so the previous question's
							// answer does not stay checked.
							clearRadioGroup();
							
							// Each option row is rebuilt in turn: hidden when empty, or otherwise
							// retinted, given a new option view and made visible again, since an
							// earlier question may have hidden it.
							if(questionArray.getJSONObject(counter).getString("option1").trim().equals("") || questionArray.getJSONObject(counter).getString("option1").equals("null")){
								findViewById(R.id.result1Layout).setVisibility(View.GONE);
								AppUsageTrackAPI.trackErrorEvent("error","viewPage",TAG+" showTest",System.currentTimeMillis(),"QuestionJO="+questionArray.getJSONObject(counter)+" Counter="+counter,"Next Result1 visibility gone");
							}else{
								findViewById(R.id.result1Layout).setBackgroundColor(Color.TRANSPARENT);
								if(questionArray.getJSONObject(counter).getString("optionMarked").equals("1") || questionArray.getJSONObject(counter).getString("optionMarked").equals("a")){
									findViewById(R.id.result1Layout).setBackgroundResource(R.drawable.red);
									opt1.setChecked(true);
								}
								if(questionArray.getJSONObject(counter).getString("correctOption").equals("1") || questionArray.getJSONObject(counter).getString("correctOption").equals("a")){
									findViewById(R.id.result1Layout).setBackgroundResource(R.drawable.green);
								}
								
								// Three children means an option view from an earlier question
								// sits at index 2, and it is removed so the row does not grow. A
								// row that was hidden for every earlier question still has only
								// its two own children, so nothing is removed from it.
								if(((LinearLayout)findViewById(R.id.result1Layout)).getChildCount() == 3){
									((LinearLayout)findViewById(R.id.result1Layout)).removeViewAt(2);
								}
								oWebView = getOptionWebView();
								oWebView.loadDataWithBaseURL(imageBaseURL,questionArray.getJSONObject(counter).getString("option1"),"text/html",
										"UTF-8",null);
								((LinearLayout)findViewById(R.id.result1Layout)).addView(oWebView,2);
								findViewById(R.id.result1Layout).setVisibility(View.VISIBLE);
							}
							
							// Option 2 row, rebuilt with the same steps as option 1, using digit 2
							// or letter b.
							if(questionArray.getJSONObject(counter).getString("option2").trim().equals("") || questionArray.getJSONObject(counter).getString("option2").equals("null")){
								findViewById(R.id.result2Layout).setVisibility(View.GONE);
								AppUsageTrackAPI.trackErrorEvent("error","viewPage",TAG+" showTest",System.currentTimeMillis(),"QuestionJO="+questionArray.getJSONObject(counter)+" Counter="+counter,"Next Result2 visibility gone");
							}else{
								findViewById(R.id.result2Layout).setBackgroundColor(Color.TRANSPARENT);
								if(questionArray.getJSONObject(counter).getString("optionMarked").equals("2") || questionArray.getJSONObject(counter).getString("optionMarked").equals("b")){
									findViewById(R.id.result2Layout).setBackgroundResource(R.drawable.red);
									opt2.setChecked(true);
								}
								if(questionArray.getJSONObject(counter).getString("correctOption").equals("2") || questionArray.getJSONObject(counter).getString("correctOption").equals("b")){
									findViewById(R.id.result2Layout).setBackgroundResource(R.drawable.green);
								}
								
								if(((LinearLayout)findViewById(R.id.result2Layout)).getChildCount() == 3){
									((LinearLayout)findViewById(R.id.result2Layout)).removeViewAt(2);
								}
								oWebView = getOptionWebView();
								oWebView.loadDataWithBaseURL(imageBaseURL,questionArray.getJSONObject(counter).getString("option2"),"text/html",
										"UTF-8",null);
								((LinearLayout)findViewById(R.id.result2Layout)).addView(oWebView,2);
								findViewById(R.id.result2Layout).setVisibility(View.VISIBLE);
							}
							
							// Option 3 row, rebuilt with the same steps, using digit 3 or letter
							// c.
							if(questionArray.getJSONObject(counter).getString("option3").trim().equals("") || questionArray.getJSONObject(counter).getString("option3").equals("null")){
								findViewById(R.id.result3Layout).setVisibility(View.GONE);
								AppUsageTrackAPI.trackErrorEvent("error","viewPage",TAG+" showTest",System.currentTimeMillis(),"QuestionJO="+questionArray.getJSONObject(counter)+" Counter="+counter,"Next Result3 visibility gone");
							}else{
								findViewById(R.id.result3Layout).setBackgroundColor(Color.TRANSPARENT);
								if(questionArray.getJSONObject(counter).getString("optionMarked").equals("3") || questionArray.getJSONObject(counter).getString("optionMarked").equals("c")){
									findViewById(R.id.result3Layout).setBackgroundResource(R.drawable.red);
									opt3.setChecked(true);
								}
								if(questionArray.getJSONObject(counter).getString("correctOption").equals("3") || questionArray.getJSONObject(counter).getString("correctOption").equals("c")){
									findViewById(R.id.result3Layout).setBackgroundResource(R.drawable.green);
								}
								
								if(((LinearLayout)findViewById(R.id.result3Layout)).getChildCount() == 3){
									((LinearLayout)findViewById(R.id.result3Layout)).removeViewAt(2);
								}
								oWebView = getOptionWebView();
								oWebView.loadDataWithBaseURL(imageBaseURL,questionArray.getJSONObject(counter).getString("option3"),"text/html",
										"UTF-8",null);
								((LinearLayout)findViewById(R.id.result3Layout)).addView(oWebView,2);
								findViewById(R.id.result3Layout).setVisibility(View.VISIBLE);
							}
							
							// Option 4 row, rebuilt with the same steps, using digit 4 or letter
							// d.
							if(questionArray.getJSONObject(counter).getString("option4").trim().equals("") || questionArray.getJSONObject(counter).getString("option4").equals("null")){
								findViewById(R.id.result4Layout).setVisibility(View.GONE);
								AppUsageTrackAPI.trackErrorEvent("error","viewPage",TAG+" showTest",System.currentTimeMillis(),"QuestionJO="+questionArray.getJSONObject(counter)+" Counter="+counter,"Next Result4 visibility gone");
							}else{
								findViewById(R.id.result4Layout).setBackgroundColor(Color.TRANSPARENT);
								if(questionArray.getJSONObject(counter).getString("optionMarked").equals("4") || questionArray.getJSONObject(counter).getString("optionMarked").equals("d")){
									findViewById(R.id.result4Layout).setBackgroundResource(R.drawable.red);
									opt4.setChecked(true);
								}
								if(questionArray.getJSONObject(counter).getString("correctOption").equals("4") || questionArray.getJSONObject(counter).getString("correctOption").equals("d")){
									findViewById(R.id.result4Layout).setBackgroundResource(R.drawable.green);
								}
								
								if(((LinearLayout)findViewById(R.id.result4Layout)).getChildCount() == 3){
									((LinearLayout)findViewById(R.id.result4Layout)).removeViewAt(2);
								}
								oWebView = getOptionWebView();	
								oWebView.loadDataWithBaseURL(imageBaseURL,questionArray.getJSONObject(counter).getString("option4"),"text/html",
										"UTF-8",null);
								((LinearLayout)findViewById(R.id.result4Layout)).addView(oWebView,2);
								findViewById(R.id.result4Layout).setVisibility(View.VISIBLE);
							}
							
							// Option 5 row, rebuilt with the same steps, using digit 5 or letter
							// e.
							if(questionArray.getJSONObject(counter).getString("option5").trim().equals("") || questionArray.getJSONObject(counter).getString("option5").equals("null")){
								findViewById(R.id.result5Layout).setVisibility(View.GONE);
								AppUsageTrackAPI.trackErrorEvent("error","viewPage",TAG+" showTest",System.currentTimeMillis(),"QuestionJO="+questionArray.getJSONObject(counter)+" Counter="+counter,"Next Result5 visibility gone");
							}else{
								findViewById(R.id.result5Layout).setBackgroundColor(Color.TRANSPARENT);
								if(questionArray.getJSONObject(counter).getString("optionMarked").equals("5") || questionArray.getJSONObject(counter).getString("optionMarked").equals("e")){
									findViewById(R.id.result5Layout).setBackgroundResource(R.drawable.red);
									opt5.setChecked(true);
								}
								if(questionArray.getJSONObject(counter).getString("correctOption").equals("5") || questionArray.getJSONObject(counter).getString("correctOption").equals("e")){
									findViewById(R.id.result5Layout).setBackgroundResource(R.drawable.green);
								}
								
								if(((LinearLayout)findViewById(R.id.result5Layout)).getChildCount() == 3){
									((LinearLayout)findViewById(R.id.result5Layout)).removeViewAt(2);
								}
								oWebView = getOptionWebView();
								oWebView.loadDataWithBaseURL(imageBaseURL,questionArray.getJSONObject(counter).getString("option5"),"text/html",
										"UTF-8",null);
								((LinearLayout)findViewById(R.id.result5Layout)).addView(oWebView,2);
								findViewById(R.id.result5Layout).setVisibility(View.VISIBLE);
							}
							
							// The solution button is shown only when the solution field is
							// present, non-empty and not "null".
							if(questionArray.getJSONObject(counter).getString("solution") != null && !questionArray.getJSONObject(counter).getString("solution").equals("null") && !questionArray.getJSONObject(counter).getString("solution").equals("")){
								viewSolution.setVisibility(View.VISIBLE);
							}else{
								viewSolution.setVisibility(View.INVISIBLE);
								AppUsageTrackAPI.trackErrorEvent("error","viewPage",TAG+" showTest",System.currentTimeMillis(),"QuestionJO="+questionArray.getJSONObject(counter)+" Counter="+counter,"Solution next visibility gone");
							}
							
							// Hides Next on the last question. The Previous listener makes it
							// visible again.
							if(counter == len-1){
								nextNavigation.setVisibility(View.INVISIBLE);
							}
						}
						
					} catch (JSONException e) {
						// A missing key stops the rebuild partway through. By then counter has
						// already advanced and the title has been updated.
						AppUsageTrackAPI.trackErrorEvent("error","viewPage",TAG+" showTest",System.currentTimeMillis(),e.getMessage(),"JSONEception");
						e.printStackTrace();
					}
					
				}
			});
			// Mirror of Next: moves back while counter > 0, shows Next, and hides Previous when
			// leaving index 1. With len 3 and counter 2, one tap shows Next and moves to 1, and a
			// second tap hides Previous and moves to 0.
			prevNavigation.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						if(counter > 0){
							nextNavigation.setVisibility(View.VISIBLE);
							if(counter==1){
								prevNavigation.setVisibility(View.INVISIBLE);
							}
							counter--;
							testTitle.setText(testName+"  "+"Ques. "+(counter+1)+"/"+len);
							// Slot 0 is replaced exactly as in the Next listener, including hiding
							// it for an empty or "null" instruction.
							if(!questionArray.getJSONObject(counter).getString("instruction").equals("") && !questionArray.getJSONObject(counter).getString("instruction").equals("null")){
								questionContainer.removeViewAt(0);
								iWebView = null;
								iWebView = getInstructionWebView();
								questionContainer.addView(iWebView,0);
								iWebView.loadDataWithBaseURL(imageBaseURL,questionArray.getJSONObject(counter).getString("instruction"),"text/html", "utf-8",null);
							}else{
								questionContainer.removeViewAt(0);
								iWebView = null;
								iWebView = getInstructionWebView();
								questionContainer.addView(iWebView,0);
								iWebView.loadDataWithBaseURL(imageBaseURL,questionArray.getJSONObject(counter).getString("instruction"),"text/html", "utf-8",null);
								iWebView.setVisibility(View.GONE);
								AppUsageTrackAPI.trackErrorEvent("error","viewPage",TAG+" showTest",System.currentTimeMillis(),"QuestionJO="+questionArray.getJSONObject(counter)+" Counter="+counter,"Prev question instruction visibility gone");
							}
							
							// Slot 1 is replaced after slot 0 has been re-added, so index 1 again
							// refers to the question view.
							if(!questionArray.getJSONObject(counter).getString("questionDesc").equals("") && !questionArray.getJSONObject(counter).getString("questionDesc").equals("null")){
								questionContainer.removeViewAt(1);
								qWebView = null;
								qWebView = getQuestionWebView();
								questionContainer.addView(qWebView,1);
								qWebView.loadDataWithBaseURL(imageBaseURL,questionArray.getJSONObject(counter).getString("questionDesc"),"text/html","utf-8",null);
							}else{
								questionContainer.removeViewAt(1);
								qWebView = null;
								qWebView = getQuestionWebView();
								questionContainer.addView(qWebView,1);
								qWebView.loadDataWithBaseURL(imageBaseURL,questionArray.getJSONObject(counter).getString("questionDesc"),"text/html", "utf-8",null);
								qWebView.setVisibility(View.GONE);
								AppUsageTrackAPI.trackErrorEvent("error","viewPage",TAG+" showTest",System.currentTimeMillis(),"QuestionJO="+questionArray.getJSONObject(counter)+" Counter="+counter,"Prev quetion description visibility gone");
							}
							
							// Cleared before the marked option for the earlier question is
							// checked.
							clearRadioGroup();
							
							// Option rows are rebuilt with the same hide, tint, replace and
							// re-show steps as in the Next listener.
							if(questionArray.getJSONObject(counter).getString("option1").trim().equals("") || questionArray.getJSONObject(counter).getString("option1").equals("null")){
								findViewById(R.id.result1Layout).setVisibility(View.GONE);
								AppUsageTrackAPI.trackErrorEvent("error","viewPage",TAG+" showTest",System.currentTimeMillis(),"QuestionJO="+questionArray.getJSONObject(counter)+" Counter="+counter,"Previous Result1 visibility gone");
							}else{
								findViewById(R.id.result1Layout).setBackgroundColor(Color.TRANSPARENT);
								if(questionArray.getJSONObject(counter).getString("optionMarked").equals("1") || questionArray.getJSONObject(counter).getString("optionMarked").equals("a")){
									findViewById(R.id.result1Layout).setBackgroundResource(R.drawable.red);
									opt1.setChecked(true);
								}
								if(questionArray.getJSONObject(counter).getString("correctOption").equals("1") || questionArray.getJSONObject(counter).getString("correctOption").equals("a")){
									findViewById(R.id.result1Layout).setBackgroundResource(R.drawable.green);
								}
								
								// Drops the option view left at index 2 by a previously shown
								// question before adding the new one.
								if(((LinearLayout)findViewById(R.id.result1Layout)).getChildCount() == 3){
									((LinearLayout)findViewById(R.id.result1Layout)).removeViewAt(2);
								}
								oWebView = getOptionWebView();
								oWebView.loadDataWithBaseURL(imageBaseURL,questionArray.getJSONObject(counter).getString("option1"),"text/html",
										"UTF-8",null);
								((LinearLayout)findViewById(R.id.result1Layout)).addView(oWebView,2);
								findViewById(R.id.result1Layout).setVisibility(View.VISIBLE);
							}
							
							if(questionArray.getJSONObject(counter).getString("option2").trim().equals("") || questionArray.getJSONObject(counter).getString("option2").equals("null")){
								findViewById(R.id.result2Layout).setVisibility(View.GONE);
								AppUsageTrackAPI.trackErrorEvent("error","viewPage",TAG+" showTest",System.currentTimeMillis(),"QuestionJO="+questionArray.getJSONObject(counter)+" Counter="+counter,"Previous Result2 visibility gone");
							}else{
								findViewById(R.id.result2Layout).setBackgroundColor(Color.TRANSPARENT);
								if(questionArray.getJSONObject(counter).getString("optionMarked").equals("2") || questionArray.getJSONObject(counter).getString("optionMarked").equals("b")){
									findViewById(R.id.result2Layout).setBackgroundResource(R.drawable.red);
									opt2.setChecked(true);
								}
								if(questionArray.getJSONObject(counter).getString("correctOption").equals("2") || questionArray.getJSONObject(counter).getString("correctOption").equals("b")){
									findViewById(R.id.result2Layout).setBackgroundResource(R.drawable.green);
								}
								
								if(((LinearLayout)findViewById(R.id.result2Layout)).getChildCount() == 3){
									((LinearLayout)findViewById(R.id.result2Layout)).removeViewAt(2);
								}
								oWebView = getOptionWebView();
								oWebView.loadDataWithBaseURL(imageBaseURL,questionArray.getJSONObject(counter).getString("option2"),"text/html",
										"UTF-8",null);
								((LinearLayout)findViewById(R.id.result2Layout)).addView(oWebView,2);
								findViewById(R.id.result2Layout).setVisibility(View.VISIBLE);
							}
							
							if(questionArray.getJSONObject(counter).getString("option3").trim().equals("") || questionArray.getJSONObject(counter).getString("option3").equals("null")){
								findViewById(R.id.result3Layout).setVisibility(View.GONE);
								AppUsageTrackAPI.trackErrorEvent("error","viewPage",TAG+" showTest",System.currentTimeMillis(),"QuestionJO="+questionArray.getJSONObject(counter)+" Counter="+counter,"Previous Result3 visibility gone");
							}else{
								findViewById(R.id.result3Layout).setBackgroundColor(Color.TRANSPARENT);
								if(questionArray.getJSONObject(counter).getString("optionMarked").equals("3") || questionArray.getJSONObject(counter).getString("optionMarked").equals("c")){
									findViewById(R.id.result3Layout).setBackgroundResource(R.drawable.red);
									opt3.setChecked(true);
								}
								if(questionArray.getJSONObject(counter).getString("correctOption").equals("3") || questionArray.getJSONObject(counter).getString("correctOption").equals("c")){
									findViewById(R.id.result3Layout).setBackgroundResource(R.drawable.green);
								}
								
								if(((LinearLayout)findViewById(R.id.result3Layout)).getChildCount() == 3){
									((LinearLayout)findViewById(R.id.result3Layout)).removeViewAt(2);
								}
								oWebView = getOptionWebView();
								oWebView.loadDataWithBaseURL(imageBaseURL,questionArray.getJSONObject(counter).getString("option3"),"text/html",
										"UTF-8",null);
								((LinearLayout)findViewById(R.id.result3Layout)).addView(oWebView,2);
								findViewById(R.id.result3Layout).setVisibility(View.VISIBLE);
							}
							
							if(questionArray.getJSONObject(counter).getString("option4").trim().equals("") || questionArray.getJSONObject(counter).getString("option4").equals("null")){
								findViewById(R.id.result4Layout).setVisibility(View.GONE);
								AppUsageTrackAPI.trackErrorEvent("error","viewPage",TAG+" showTest",System.currentTimeMillis(),"QuestionJO="+questionArray.getJSONObject(counter)+" Counter="+counter,"Previous Result4 visibility gone");
							}else{
								findViewById(R.id.result4Layout).setBackgroundColor(Color.TRANSPARENT);
								if(questionArray.getJSONObject(counter).getString("optionMarked").equals("4") || questionArray.getJSONObject(counter).getString("optionMarked").equals("d")){
									findViewById(R.id.result4Layout).setBackgroundResource(R.drawable.red);
									opt4.setChecked(true);
								}
								if(questionArray.getJSONObject(counter).getString("correctOption").equals("4") || questionArray.getJSONObject(counter).getString("correctOption").equals("d")){
									findViewById(R.id.result4Layout).setBackgroundResource(R.drawable.green);
								}
								
								if(((LinearLayout)findViewById(R.id.result4Layout)).getChildCount() == 3){
									((LinearLayout)findViewById(R.id.result4Layout)).removeViewAt(2);
								}
								oWebView = getOptionWebView();
								oWebView.loadDataWithBaseURL(imageBaseURL,questionArray.getJSONObject(counter).getString("option4"),"text/html",
										"UTF-8",null);
								((LinearLayout)findViewById(R.id.result4Layout)).addView(oWebView,2);
								findViewById(R.id.result4Layout).setVisibility(View.VISIBLE);
							}

							if(questionArray.getJSONObject(counter).getString("option5").trim().equals("") || questionArray.getJSONObject(counter).getString("option5").equals("null")){
								findViewById(R.id.result5Layout).setVisibility(View.GONE);
								AppUsageTrackAPI.trackErrorEvent("error","viewPage",TAG+" showTest",System.currentTimeMillis(),"QuestionJO="+questionArray.getJSONObject(counter)+" Counter="+counter,"Previous Result5 visibility gone");
							}else{
								findViewById(R.id.result5Layout).setBackgroundColor(Color.TRANSPARENT);
								if(questionArray.getJSONObject(counter).getString("optionMarked").equals("5") || questionArray.getJSONObject(counter).getString("optionMarked").equals("e")){
									findViewById(R.id.result5Layout).setBackgroundResource(R.drawable.red);
									opt5.setChecked(true);
								}
								if(questionArray.getJSONObject(counter).getString("correctOption").equals("5") || questionArray.getJSONObject(counter).getString("correctOption").equals("e")){
									findViewById(R.id.result5Layout).setBackgroundResource(R.drawable.green);
								}
								
								if(((LinearLayout)findViewById(R.id.result5Layout)).getChildCount() == 3){
									((LinearLayout)findViewById(R.id.result5Layout)).removeViewAt(2);
								}
								oWebView = getOptionWebView();
								oWebView.loadDataWithBaseURL(imageBaseURL,questionArray.getJSONObject(counter).getString("option5"),"text/html",
										"UTF-8",null);
								((LinearLayout)findViewById(R.id.result5Layout)).addView(oWebView,2);
								findViewById(R.id.result5Layout).setVisibility(View.VISIBLE);
							}
							
							// Solution button visibility for the question moved back to, using the
							// same non-empty, non-"null" test.
							if(questionArray.getJSONObject(counter).getString("solution") != null && !questionArray.getJSONObject(counter).getString("solution").equals("null") && !questionArray.getJSONObject(counter).getString("solution").equals("")){
								viewSolution.setVisibility(View.VISIBLE);
							}else{
								viewSolution.setVisibility(View.INVISIBLE);
								AppUsageTrackAPI.trackErrorEvent("error","viewPage",TAG+" showTest",System.currentTimeMillis(),"QuestionJO="+questionArray.getJSONObject(counter)+" Counter="+counter,"Solution previous visibility gone");
							}

							if(counter == len-1){
								nextNavigation.setText("Submit");
							}
						}	
					} catch (JSONException e) {
						AppUsageTrackAPI.trackErrorEvent("error","viewPage",TAG+" showTest",System.currentTimeMillis(),e.getMessage(),"JSONEception");
						e.printStackTrace();
					}
				}
			});
			
			// Final visibility for the first question, decided by the solution field. It overrides
			// the questionDesc-based setting above.
			if(questionArray.getJSONObject(counter).getString("solution") != null && !questionArray.getJSONObject(counter).getString("solution").equals("null") && !questionArray.getJSONObject(counter).getString("solution").equals("")){
				viewSolution.setVisibility(View.VISIBLE);
			}else{
				viewSolution.setVisibility(View.INVISIBLE);
				AppUsageTrackAPI.trackErrorEvent("error","viewPage",TAG+" showTest",System.currentTimeMillis(),"QuestionJO="+questionArray.getJSONObject(counter)+" Counter="+counter,"Solution previous visibility gone");
			}
			// Reads counter at tap time, so it always sends the question currently on screen.
			viewSolution.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						// ViewGASolution receives the instruction, question and solution HTML as
						// string extras, along with the test type, product id and module name
						// fields.
						Intent intent=new Intent(ViewDiagnosticQuestionSet.this, ViewGASolution.class);
						intent.putExtra("QUESTION_INSTRUCTION", questionArray.getJSONObject(counter).getString("instruction"));
						intent.putExtra("QUESTION_QUESTION", questionArray.getJSONObject(counter).getString("questionDesc"));
						intent.putExtra("QUESTION_SOLUTION", questionArray.getJSONObject(counter).getString("solution"));
						intent.putExtra("TEST_TYPE", tgtesttype);
						intent.putExtra("PRODUCT_ID", productId);
						intent.putExtra("MODULE_NAME", moduleName);
						startActivity(intent);
					} catch (JSONException e) {
						AppUsageTrackAPI.trackErrorEvent("error","viewPage",TAG+" showTest",System.currentTimeMillis(),e.getMessage(),"JSONEception");
						e.printStackTrace();
					}
				}
			});
		} catch (JSONException e) {
			// Also reached when a key is missing on the first question. In that case any listener
			// not installed before the failure stays unset.
			AppUsageTrackAPI.trackErrorEvent("error","viewPage",TAG+" showTest",System.currentTimeMillis(),e.getMessage(),"JSONEception");
			e.printStackTrace();
		}
	}
	
	/**
	 * Unchecks all five option buttons. Both navigation listeners call this before marking the new
	 * question.
	 */
	private void clearRadioGroup(){
		opt1.setChecked(false);
		opt2.setChecked(false);
		opt3.setChecked(false);
		opt4.setChecked(false);
		opt5.setChecked(false);
	}
	
	/**
	 * Full-width, content-height view for question HTML, with a 20 pixel bottom margin. Caching is
	 * turned off for every load. Load errors are tracked together with the current counter.
	 */
	private WebView getQuestionWebView(){
		WebView webview = new WebView(ViewDiagnosticQuestionSet.this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 20);
		webview.setLayoutParams(params);
		webview.setHorizontalScrollBarEnabled(true);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
				AppUsageTrackAPI.trackErrorEvent("error","viewDiagnosticSolution",TAG+" getQuestionWebView",System.currentTimeMillis(),"failingUrl="+failingUrl+" description="+description+" errorCode="+errorCode+" counter="+counter,"Webview errors");
			}
		});
		return webview;
	}
	
	/**
	 * Option views wrap their content and have a transparent background, so the row's red or green
	 * tint shows through behind the option text.
	 */
	private WebView getOptionWebView(){
		WebView webview = new WebView(ViewDiagnosticQuestionSet.this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		webview.setLayoutParams(params);
		webview.setBackgroundColor(Color.TRANSPARENT);
		// Consume move events so the option text cannot be scrolled
		webview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down, up and every other action return false, so taps still reach the WebView's
				// own handling.
				return (event.getAction() == MotionEvent.ACTION_MOVE);
			}
		});
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
				AppUsageTrackAPI.trackErrorEvent("error","viewDiagnosticSolution",TAG+" getOptionWebView",System.currentTimeMillis(),"failingUrl="+failingUrl+" description="+description+" errorCode="+errorCode+" counter="+counter,"Webview errors");
			}
		});
		return webview;

	}
	
	/**
	 * Same layout, cache mode and error tracking as the question view, reported under its own
	 * method name.
	 */
	private WebView getInstructionWebView(){
		WebView webview = new WebView(ViewDiagnosticQuestionSet.this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 20);
		webview.setLayoutParams(params);
		webview.setHorizontalScrollBarEnabled(true);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
				AppUsageTrackAPI.trackErrorEvent("error","viewDiagnosticSolution",TAG+" getInstructionWebView",System.currentTimeMillis(),"failingUrl="+failingUrl+" description="+description+" errorCode="+errorCode+" counter="+counter,"Webview errors");
			}
		});
		return webview;
	}

	/**
	 * Removes every carriage return, newline and tab, then trims surrounding whitespace. No HTML
	 * characters are escaped. A null argument throws NullPointerException at the first replaceAll.
	 */
	public String escapeHTML(String json) {
		json = json.replaceAll("\r", "");
		json = json.replaceAll("\n", "");
		json = json.replaceAll("\t", "");
		json = json.trim();
		return json;
	}
	
	/**
	 * The Up button calls finish, which returns to the previous activity in the task.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The closeScreen event and the openScreen event in onResume both carry this instance's
	 * hashCode, so each open and close can be paired per activity instance.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		AppUsageTrackAPI.trackScreenView(TAG,""+hashCode(), System.currentTimeMillis() , "closeScreen");
	}

	@Override
	protected void onResume() {
		// The tracker is initialised again on each resume, before the openScreen event is sent.
		super.onResume();
		AppUsageTrackAPI.initTracker(this);
		AppUsageTrackAPI.trackScreenView(TAG,""+hashCode(), System.currentTimeMillis() , "openScreen");
	}
}
