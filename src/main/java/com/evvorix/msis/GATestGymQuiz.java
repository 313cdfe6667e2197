/*
 * Runs a timed multiple-choice quiz over one question set read from the local DAO, drawing each
 * question's instruction, description and up to five options as HTML in WebViews. onCreate reads
 * the launch extras, builds the action bar and makes the five radio buttons behave as one choice.
 * getTestQuestions then picks the time limit from the question count and calls conductTest, which
 * draws question 0, starts the countdown and installs the Next/Submit handler. Each press scores
 * the choice into evaluate, appends the question id, answer digit and seconds spent to three
 * comma-separated strings, and moves on. The last press, or timer expiry, saves the attempt
 * through the DAO, posts the strings with Volley and opens QuizResult.
 */
package com.evvorix.msis;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import com.evvorix.msis.dao.DAO;
import com.evvorix.msis.fragments.ReportErrorFragment;
import com.evvorix.msis.utils.AppUsageTrackAPI;
import com.evvorix.msis.utils.Preferences;
import com.evvorix.msis.utils.Typefaces;
import com.evvorix.msis.utils.Utils;
import com.evvorix.msis.utils.VolleySingleton;
import com.evvorix.msis.vo.QuestionResponse;
import com.evvorix.msis.vo.QuestionVO;
import com.evvorix.msis.vo.TestEvaluate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen per quiz attempt. counter, len, timerLeft, timerBase, evaluate and the three submit
 * strings are shared by the click handler, the report-error menu item and the inner countdown
 * timer, so all of them must stay in step when a question is answered.
 */
public class GATestGymQuiz extends ActionBarActivity {
	
	private static final String TAG = "GATestGymQuiz";
    /**
     * Taken from the MODULE_NAME, DIFFICULTY_LEVEL, QSET_ID and TEST_NAME extras in onCreate, then
     * passed on to the report-error dialog, the submit request and QuizResult; qSetId also selects
     * which questions the DAO returns.
     */
    private String moduleName;
    private String testType;
    private String qSetId;
    private String testName;
    private TextView timer;
    private TextView quizTitle;
    /**
     * Advances to the next question; its text is switched to "Submit" once the last question is on
     * screen.
     */
    private Button questionNavigation;
    
    /**
     * Tick period of one second, so the timer label and timerLeft are refreshed once per second.
     */
    private final long interval = 1 * 1000;
    private MyCountDownTimer countDownTimer;
    
    /**
     * One entry per question in quiz order, separated by commas, with no comma after the final
     * entry; for example ids "101,102,103", answers "3,1,x" and times "28,40,0".
     */
    private String testSubmitQuestionIds;
    private String testSubmitAnswersMarked;
    private String testSubmitTimePerQuestion;
    
    /**
     * Remaining-time mark at which the current question was first shown. Time spent on a question
     * is (timerBase - timerLeft) / 1000 seconds, after which timerBase moves to timerLeft for the
     * next question.
     */
    private long timerBase = 20 * 60 * 1000;
    /**
     * Milliseconds left as last reported by onTick; it stays 0 until the first tick arrives.
     */
    private long timerLeft = 0;
    /**
     * Full countdown length. The 20 minute value stands only for sets of more than 50 questions,
     * because getTestQuestions replaces it for smaller sets.
     */
    private long startTime = 20 * 60 * 1000 ;
    
    /**
     * The instruction view always sits at child index 0 and the question view at index 1 of the
     * question container; the answer handler replaces them by those indexes.
     */
    private WebView iWebView;
    private WebView qWebView;
    /**
     * Holds the most recently built option WebView. Each option row keeps its own WebView at child
     * index 2, so this field only matters while that row is being filled.
     */
    private WebView oWebView;
    
    /**
     * Option rows and their WebViews select an answer through this group with clearCheck and then
     * check.
     */
    private RadioGroup optionGroup;
    
    /**
     * Option index 0 to 4 maps to answer text "1" to "5", or to "a" to "e" when the question's
     * correct option is a letter.
     */
    private RadioButton opt1;
    private RadioButton opt2;
    private RadioButton opt3;
    private RadioButton opt4;
    private RadioButton opt5;
    
    /**
     * Loaded once per attempt; the handler writes the marked option and time taken into each item,
     * and the DAO later saves them. len caches its size.
     */
    private List <QuestionVO> questionList;
	private int len;
	
	/**
	 * Index of the question on screen. The answer handler increments it; the timer's onFinish also
	 * walks it to len while filling in unanswered entries.
	 */
	private int counter;
	
	/**
	 * Running count of correct and incorrect answers plus a QuestionResponse per answered
	 * question; its counts go to the DAO and to QuizResult.
	 */
	private TestEvaluate evaluate;
	/**
	 * Base URL for loadDataWithBaseURL, so relative image paths in question HTML resolve against
	 * the app's bundled assets.
	 */
	private String imageBaseURL ;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The tracker is set up before anything else so that the error events logged while drawing
		// the first question have somewhere to go.
		AppUsageTrackAPI.initTracker(this);
        // Window features must be requested before setContentView; this one lets submitTestGymTest
        // show and hide the spinner in the action bar.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_gatest_gym_quiz);
    	// Without extras there is no question set to load, so the screen sends the user to GAHome
    	// and returns early, leaving every view, listener and the timer unset.
    	if(getIntent() != null && getIntent().getExtras()!= null){
    		moduleName = getIntent().getExtras().getString("MODULE_NAME");
    		testType = getIntent().getExtras().getString("DIFFICULTY_LEVEL");
    		qSetId = getIntent().getExtras().getString("QSET_ID");
    		testName = getIntent().getExtras().getString("TEST_NAME");
    	}else{
    		Intent i = new Intent(getApplicationContext(), GAHome.class);
    		startActivity(i);
    		finish();
    		return;
    	}
    	
    	// Up navigation plus a custom title view that shows "module - test" on a solid colored
    	// bar.
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
      	LayoutInflater inflator = LayoutInflater.from(this);
      	View v = inflator.inflate(R.layout.action_bar_layout, null);
    	((TextView) v.findViewById(R.id.actionBarTitle)).setText(moduleName + " - " + testName );
    	((TextView) v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
    	// The same color is applied to the custom view and to the bar itself so both fill the same
    	// color.
    	v.findViewById(R.id.actionBarBackground).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E04006")));
    	getSupportActionBar().setCustomView(v);
    	getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E04006")));
		
    	// Starting empty lets the first append produce "101," with no leading separator.
    	testSubmitQuestionIds = "";
        testSubmitAnswersMarked = "";
        testSubmitTimePerQuestion = "";
    	
        opt1 = (RadioButton) findViewById(R.id.opt1);
        opt2 = (RadioButton) findViewById(R.id.opt2);
        opt3 = (RadioButton) findViewById(R.id.opt3);
        opt4 = (RadioButton) findViewById(R.id.opt4);
        opt5 = (RadioButton) findViewById(R.id.opt5);
    
        // Each option button's click unchecks the other four by hand, so exactly one of the five
        // stays checked whichever way the user tapped it.
        opt1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				opt1.setChecked(true);
				opt2.setChecked(false);
				opt3.setChecked(false);
				opt4.setChecked(false);
				opt5.setChecked(false);
			}
		});
        opt2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				opt1.setChecked(false);
				opt2.setChecked(true);
				opt3.setChecked(false);
				opt4.setChecked(false);
				opt5.setChecked(false);
			}
		});
        opt3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				opt1.setChecked(false);
				opt2.setChecked(false);
				opt3.setChecked(true);
				opt4.setChecked(false);
				opt5.setChecked(false);
			}
		});
        opt4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				opt1.setChecked(false);
				opt2.setChecked(false);
				opt3.setChecked(false);
				opt4.setChecked(true);
				opt5.setChecked(false);
			}
		});
        opt5.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				opt1.setChecked(false);
				opt2.setChecked(false);
				opt3.setChecked(false);
				opt4.setChecked(false);
				opt5.setChecked(true);
			}
		});
        
	    // These lookups must come before getTestQuestions, because conductTest sets the title text
	    // and the button listener straight away.
	    questionNavigation = (Button) findViewById(R.id.nextSubmit);
        timer = (TextView) findViewById(R.id.timer);
        
        optionGroup = (RadioGroup) findViewById(R.id.optionRadioGroup);
        quizTitle = (TextView) findViewById(R.id.quizTitle);
        
        questionNavigation.setTypeface(Typefaces.get(this, "Roboto-Light"));
        timer.setTypeface(Typefaces.get(this, "Roboto-Light"));
        quizTitle.setTypeface(Typefaces.get(this, "Roboto-Regular"));

        imageBaseURL = "file:///android_asset/";
        // Loads the questions, sets the time limit, draws question 0 and starts the timer in one
        // synchronous call.
        getTestQuestions();
        // evaluate is only read inside the button handler, which cannot run before onCreate
        // returns, so creating it after conductTest still works.
        evaluate = new TestEvaluate();
    }
	
	/**
	 * Leaving by Back also stops the countdown so onFinish cannot save and submit an attempt for a
	 * screen that is gone.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		countDownTimer.cancel();
	}
	
	/**
	 * Returns the view id of the first checked button, or 0 when none is checked; the handler
	 * treats 0 as "nothing selected", since generated view ids are nonzero.
	 */
	private int getSelectedRadioButtonId(){
		int cur_pos = 0;
		
		if(opt1.isChecked())
			cur_pos = opt1.getId();
		else if(opt2.isChecked())
			cur_pos = opt2.getId();
		else if(opt3.isChecked())
			cur_pos = opt3.getId();
		else if(opt4.isChecked())
			cur_pos = opt4.getId();
		else if(opt5.isChecked())
			cur_pos = opt5.getId();
		
		return cur_pos;
	}

	
	/**
	 * Position of the checked button, 0 to 4; for example opt3 gives 2, which the handler turns
	 * into "3" or "c". It also returns 0 when nothing is checked, so callers test
	 * getSelectedRadioButtonId first.
	 */
	private int getSelectedRadioButtonIndex(){
		int cur_pos = 0;
		
		if(opt1.isChecked())
			cur_pos = 0;
		else if(opt2.isChecked())
			cur_pos = 1;
		else if(opt3.isChecked())
			cur_pos = 2;
		else if(opt4.isChecked())
			cur_pos = 3;
		else if(opt5.isChecked())
			cur_pos = 4;
		
		
		
		return cur_pos;
	}
	
	 /**
	  * Up stops the countdown before leaving so it cannot fire later; report-error opens a dialog
	  * about the question on screen.
	  */
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
			boolean retVal = true;
	        switch (item.getItemId()) {
	        	case android.R.id.home:
	            	countDownTimer.cancel();
	            	NavUtils.navigateUpFromSameTask(this);
	            	break;
	      	    case R.id.ga_menu_report_error:
				DialogFragment report_error = new ReportErrorFragment();
				Bundle args = new Bundle();
				args.putString("MODULE_NAME", moduleName);
	    		args.putString("TEST_NAME", testName);
	    		args.putString("TEST_TYPE", testType);
	    		args.putString("QSET_ID", qSetId);
				// QUES_NUMBER is the zero-based counter, so "0" is sent while the title reads
				// question 1.
				args.putString("QUES_NUMBER", String.valueOf(counter));
				args.putString("QUESTIONID", questionList.get(counter).getQuestionId());
				report_error.setArguments(args);
				
				report_error.show(getFragmentManager(),"report_error");
			    break;
	       
	        default:
	            // Any other item is left to the default handling, whose result is returned.
	            retVal = super.onOptionsItemSelected(item);
				break;
			}
	        return retVal;
		}
		
		@Override
		public boolean onPrepareOptionsMenu(Menu menu) {
			
			return super.onPrepareOptionsMenu(menu);
		}
	 
	    /**
	     * Chooses the time limit from the set size: up to 10 questions get 6 minutes, up to 20 get
	     * 12, up to 50 get 30, and larger sets keep the 20 minute default. For 15 questions both
	     * values become 12*60*1000 = 720000 ms.
	     */
	    protected void getTestQuestions()
	    {
	    	DAO dao = DAO.getInstance(GATestGymQuiz.this);
	    	questionList = dao.getQuestionsForGAQSet(qSetId);
	    	
	    	if(questionList.size()<= 10){
	    		startTime =  6*60*1000 ;
	    		// timerBase starts equal to startTime so the first question's time is measured
	    		// from the full limit.
	    		timerBase =  6*60*1000 ;
	    	}
	    	else if(questionList.size()<= 20){
	    		startTime =  12*60*1000 ;
	    		timerBase =  12*60*1000 ;
	    	}
	    	else if(questionList.size()<= 50){
	    		startTime =  30*60*1000 ;
	    		timerBase =  30*60*1000 ;
	    	}	
	    	
	    	conductTest();
	    }
	    
	    
	    /**
	     * Draws the first question, starts the countdown and installs the handler that does all
	     * later scoring and redrawing; it is meant to run once per attempt, as it resets counter
	     * to 0.
	     */
	    public void conductTest(){
	    	
	    	// Final because the button handler below captures it to swap the instruction and
	    	// question views.
	    	final LinearLayout questionContainer = (LinearLayout) findViewById(R.id.questionContainer);
	    	
	    	counter = 0;
	    	len = questionList.size();

    		iWebView = getInstructionWebView();
    		qWebView = getQuestionWebView();
    			
    	    // The first title uses "Ques No. 1/N"; the handler switches to "Question No. 2 out of
    	    // N" from the second question on.
    	    quizTitle.setText("Ques No. " + (counter+1) + "/" + len);
    	    
    	    // Instruction text that is blank or the literal "null" is hidden, but the view is
    	    // still inserted at index 0 so the question view always lands at index 1 for the
    	    // handler's removeViewAt calls.
    	    if(!(questionList.get(counter).getInstruction().trim().equals("") || questionList.get(counter).getInstruction().equals("null") || questionList.get(counter).getInstruction() == null)){
		    	iWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getInstruction(), "text/html", "UTF-8", null);
		    	questionContainer.addView(iWebView,0);
	    	}else{
	    		iWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getInstruction(), "text/html", "UTF-8", null);
	    		iWebView.setVisibility(View.GONE);
		    	questionContainer.addView(iWebView,0);
		    	// A hidden instruction is logged as a tracking error event with the question
		    	// index.
		    	AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "GATestGymQuiz conductTest", System.currentTimeMillis(), "Counter="+counter, "Question instruction visibility gone");
	    	}
	    	// Same rule for the description at index 1: shown unless blank or "null", inserted
	    	// either way.
	    	if(!(questionList.get(counter).getDescription().trim().equals("") || questionList.get(counter).getDescription().equals("null"))){
	    		qWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getDescription(), "text/html", "UTF-8", null);
		    	questionContainer.addView(qWebView,1);
	    	}else{
	    		qWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getDescription(), "text/html", "UTF-8", null);
	    		qWebView.setVisibility(View.GONE);
		    	questionContainer.addView(qWebView,1);
		    	AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "GATestGymQuiz conductTest", System.currentTimeMillis(), "Counter="+counter, "Quetion description visibility gone");
	    	}
    		
    		// An option is drawn only when it is not null, empty or the literal "null"; otherwise
    		// its whole row is hidden. Its WebView goes in at child index 2 of the row, and both
    		// the row and the WebView check the matching radio button.
    		if(!(questionList.get(counter).getOption1() == null || questionList.get(counter).getOption1().equals("") || questionList.get(counter).getOption1().equals("null"))){
	    		// The row background is made transparent so the option WebView's own background
	    		// shows.
	    		findViewById(R.id.test1Layout).setBackgroundColor(Color.TRANSPARENT);
	    		oWebView = getOptionWebView();
	    		oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption1(), "text/html", "UTF-8", null);
	    		((LinearLayout) findViewById(R.id.test1Layout)).addView(oWebView,2);
	    		findViewById(R.id.test1Layout).setOnClickListener(new OnClickListener() {
	    			
	    			@Override
	    			public void onClick(View arg0) {
	    				optionGroup.clearCheck();
	    				optionGroup.check(R.id.opt1);
	    			}
	    		});
	    		// Returning false lets the WebView still handle the touch. A View keeps one touch
	    		// listener, so this replaces the one installed in getOptionWebView.
	    		oWebView.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						optionGroup.clearCheck();
	    				optionGroup.check(R.id.opt1);
						return false;
					}

				});
    		}else{
    			// With the row gone the user cannot pick this option for this question.
    			findViewById(R.id.test1Layout).setVisibility(View.GONE);
    			AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "GATestGymQuiz conductTest", System.currentTimeMillis(), "Counter="+counter, "Option1 visibility gone");
	    	}
    		
    		// Options 2 to 5 repeat the option 1 pattern, each bound to its own row and radio
    		// button.
    		if(!(questionList.get(counter).getOption2() == null || questionList.get(counter).getOption2().equals("") || questionList.get(counter).getOption2().equals("null"))){
	    		findViewById(R.id.test2Layout).setBackgroundColor(Color.TRANSPARENT); 
	    		oWebView = getOptionWebView();
	    		oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption2(), "text/html", "UTF-8", null);
	    		((LinearLayout) findViewById(R.id.test2Layout)).addView(oWebView,2);
	    		findViewById(R.id.test2Layout).setOnClickListener(new OnClickListener() {
	    			
	    			@Override
	    			public void onClick(View arg0) {
	    				optionGroup.clearCheck();
	    				optionGroup.check(R.id.opt2);
	    			}
	    		});
	    		oWebView.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						optionGroup.clearCheck();
	    				optionGroup.check(R.id.opt2);
						return false;
					}

				});
    		}else{
    			findViewById(R.id.test2Layout).setVisibility(View.GONE);
    			AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "GATestGymQuiz conductTest", System.currentTimeMillis(), "Counter="+counter, "Option2 visibility gone");
	    	}
    		
    		if(!(questionList.get(counter).getOption3() == null || questionList.get(counter).getOption3().equals("") || questionList.get(counter).getOption3().equals("null"))){
	    		findViewById(R.id.test3Layout).setBackgroundColor(Color.TRANSPARENT);
	    		oWebView = getOptionWebView();
	    		oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption3(), "text/html", "UTF-8", null);
	    		((LinearLayout) findViewById(R.id.test3Layout)).addView(oWebView,2);
	    		findViewById(R.id.test3Layout).setOnClickListener(new OnClickListener() {
	    			
	    			@Override
	    			public void onClick(View arg0) {
	    				optionGroup.clearCheck();
	    				optionGroup.check(R.id.opt3);
	    			}
	    		});
	    		oWebView.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						optionGroup.clearCheck();
	    				optionGroup.check(R.id.opt3);
						return false;
					}

				});
    		}else{
    			findViewById(R.id.test3Layout).setVisibility(View.GONE);
    			AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "GATestGymQuiz conductTest", System.currentTimeMillis(), "Counter="+counter, "Option3 visibility gone");
	    	}
    		
    		if(!(questionList.get(counter).getOption4() == null || questionList.get(counter).getOption4().equals("") || questionList.get(counter).getOption4().equals("null"))){
    			findViewById(R.id.test4Layout).setBackgroundColor(Color.TRANSPARENT);
	    		oWebView = getOptionWebView();
	    		oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption4(), "text/html", "UTF-8", null);
	    		((LinearLayout) findViewById(R.id.test4Layout)).addView(oWebView,2);
	    		findViewById(R.id.test4Layout).setOnClickListener(new OnClickListener() {
	    			
	    			@Override
	    			public void onClick(View arg0) {
	    				optionGroup.clearCheck();
	    				optionGroup.check(R.id.opt4);
	    			}
	    		});
	    		oWebView.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						optionGroup.clearCheck();
	    				optionGroup.check(R.id.opt4);
						return false;
					}

				});
    		}else{
    			findViewById(R.id.test4Layout).setVisibility(View.GONE);
    			AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "GATestGymQuiz conductTest", System.currentTimeMillis(), "Counter="+counter, "Option4 visibility gone");
	    	}
    		
    		if(!(questionList.get(counter).getOption5() == null || questionList.get(counter).getOption5().equals("") || questionList.get(counter).getOption5().equals("null"))){
    			findViewById(R.id.test5Layout).setBackgroundColor(Color.TRANSPARENT);
	    		oWebView = getOptionWebView();
	    		oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption5(), "text/html", "UTF-8", null);
	    		((LinearLayout) findViewById(R.id.test5Layout)).addView(oWebView,2);
	    		findViewById(R.id.test5Layout).setOnClickListener(new OnClickListener() {
	    			
	    			@Override
	    			public void onClick(View arg0) {
	    				optionGroup.clearCheck();
	    				optionGroup.check(R.id.opt5);
	    			}
	    		});
	    		oWebView.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						optionGroup.clearCheck();
	    				optionGroup.check(R.id.opt5);
						return false;
					}

				});
    		}else{
    			findViewById(R.id.test5Layout).setVisibility(View.GONE);
    			AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "GATestGymQuiz conductTest", System.currentTimeMillis(), "Counter="+counter, "Option5 visibility gone");
	    	}
    				
   			// The countdown starts only after the first question is drawn and runs for the limit
   			// picked in getTestQuestions.
   			countDownTimer = new MyCountDownTimer(startTime, interval);
   			countDownTimer.start(); 		

   			// On each press an answer must be selected; the counter then decides between recording
   			// and advancing, or recording the final answer and submitting.
   			questionNavigation.setOnClickListener(new OnClickListener() {
   								
   				@Override
   				public void onClick(View view) {
   					// Check if something selected if nothing is selected show a Toast
	   				if(getSelectedRadioButtonId() != 0){
	     					// Any question before the last one takes this branch. With a
	     					// single-question set len - 1 is 0, so the very first press goes
	     					// straight to the submit branch.
	     					if(counter<len-1){
	     						// Prints the elapsed milliseconds for this question to standard
	     						// output.
	     						System.out.println(timerBase-timerLeft);
	     						QuestionResponse q = new QuestionResponse();
	     						// The response stores a 1-based question number here.
	     						q.setQuestionNumber(counter+1);
	     						q.setCorrectOption(questionList.get(counter).getCorrectOption());
	     						// Integer division drops the fraction: with timerBase 360000 and
	     						// timerLeft 331500 the question took 28 seconds, and timerBase
	     						// becomes 331500.
	     						long timeConsumed = (timerBase-timerLeft)/1000;
	     						timerBase = timerLeft;
	     						q.setTimeTaken(Long.toString(timeConsumed));
	     						// The selected option is encoded in the same style as the correct
	     						// one: a digit correct option gives "1" to "5", anything else
	     						// gives "a" to "e". With index 1 and correct option "b", 'a'+1
	     						// gives "b", which matches.
	     						if(Character.isDigit(q.getCorrectOption().charAt(0)))
	     							q.setSelectedOption(Character.toString((char)(getSelectedRadioButtonIndex()+'0'+1)));
	     						else
	     							q.setSelectedOption(Character.toString((char)(getSelectedRadioButtonIndex()+'a')));
	     						// The match is an exact string compare, so only a correct option
	     						// written as a single lowercase letter or a digit can count as
	     						// right.
	     						if(q.getSelectedOption().equals(q.getCorrectOption())){
	     							evaluate.setNoOfCorrectAnswers(evaluate.getNoOfCorrectAnswers()+1);
	     						}
	     						else{
	     							evaluate.setNoOfIncorrectAnswers(evaluate.getNoOfIncorrectAnswers()+1);
	     						}	
	     						evaluate.getQuestionResponse().add(q);
	     						
	     						// The submit strings use digits for the answer whatever style the
	     						// correct option uses, each entry followed by a comma.
	     						testSubmitQuestionIds = testSubmitQuestionIds + questionList.get(counter).getQuestionId() + ","; 
		     					testSubmitAnswersMarked = testSubmitAnswersMarked + Character.toString((char)(getSelectedRadioButtonIndex()+'0'+1)) + ","; 
		     					testSubmitTimePerQuestion = testSubmitTimePerQuestion + timeConsumed + ",";
		     					
		     					// Saved on the question object so updateGAQuestionsAttempted can
		     					// store the marked option and time with the question.
		     					questionList.get(counter).setOptionMarked(Character.toString((char)(getSelectedRadioButtonIndex()+'0'+1)));
		     					questionList.get(counter).setTimeTaken(Long.toString(timeConsumed));
		     					
		     					// Selection is cleared before the next question draws so no choice
		     					// carries over.
		     					optionGroup.clearCheck();
	
		     					// counter now points at the question about to be drawn; the title
		     					// shows it 1-based.
		     					counter++;
		     					quizTitle.setText("Question No. " + (counter+1) + " out of " + len);
		     					
		     					// Both branches drop the old child at index 0 and insert a new
		     					// instruction WebView there; the else branch also hides it,
		     					// keeping the question view at index 1.
		     					if(!(questionList.get(counter).getInstruction().trim().equals("") || questionList.get(counter).getInstruction().equals("null"))){
		     						questionContainer.removeViewAt(0);
		     						iWebView = null;
		     						iWebView = getInstructionWebView();
			     			    	questionContainer.addView(iWebView,0);
			     			    	iWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getInstruction(), "text/html", "utf-8", null);
			     		        }else{
			     		        	questionContainer.removeViewAt(0);
			     		        	iWebView = null;
		     						iWebView = getInstructionWebView();
			     			    	questionContainer.addView(iWebView,0);
			     			    	iWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getInstruction(), "text/html", "utf-8", null);
			     					iWebView.setVisibility(View.GONE);
			     					AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "GATestGymQuiz conductTest", System.currentTimeMillis(), "Counter="+counter, "Next question instruction visibility gone");
			     		        }
		     			    	
		     		        	// Same swap for the description at index 1, hidden when blank or
		     		        	// "null".
		     		        	if(!(questionList.get(counter).getDescription().trim().equals("") || questionList.get(counter).getDescription().equals("null"))){
		     		        		questionContainer.removeViewAt(1);
		     		        		qWebView = null;
		     		        		qWebView = getQuestionWebView();
			     			    	questionContainer.addView(qWebView,1);
			     			    	qWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getDescription(), "text/html", "utf-8", null);
			     		        }else{
			     		        	questionContainer.removeViewAt(1);
			     		        	qWebView = null;
		     		        		qWebView = getQuestionWebView();
			     			    	questionContainer.addView(qWebView,1);
			     			    	qWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getDescription(), "text/html", "utf-8", null);
			     			    	qWebView.setVisibility(View.GONE);
			     			    	AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "GATestGymQuiz conductTest", System.currentTimeMillis(), "Counter="+counter, "Next quetion description visibility gone");
			     		        }
		     					
		     			    							        
		     			    	// Unchecks each button directly as well as through the group.
		     			    	clearRadioGroup();
		     		    		
		     		    		if(!(questionList.get(counter).getOption1() == null || questionList.get(counter).getOption1().equals("") || questionList.get(counter).getOption1().equals("null"))){
		     		    			findViewById(R.id.test1Layout).setBackgroundColor(Color.TRANSPARENT);
		     		    			// A row hidden for an earlier question is made visible again
		     		    			// when this question has the option.
		     		    			findViewById(R.id.test1Layout).setVisibility(View.VISIBLE);
		     		    			oWebView = getOptionWebView();
		     		   	    		oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption1(), "text/html", "UTF-8", null);
		     		   	    		// A child count of 3 is taken to mean an option WebView from
		     		   	    		// an earlier question sits at index 2, which is then removed
		     		   	    		// before the new one goes in.
		     		   	    		if(((LinearLayout) findViewById(R.id.test1Layout)).getChildCount() == 3)
		     		   	    			((LinearLayout) findViewById(R.id.test1Layout)).removeViewAt(2);
		     		   	    		((LinearLayout) findViewById(R.id.test1Layout)).addView(oWebView,2);
			     		   	    	// setOnClickListener replaces the row's previous listener, so
			     		   	    	// each row holds one listener at a time.
			     		   	    	findViewById(R.id.test1Layout).setOnClickListener(new OnClickListener() {
				     		    			
				     		    			@Override
				     		    			public void onClick(View arg0) {
				     		    				optionGroup.clearCheck();
				     		    				optionGroup.check(R.id.opt1);
				     		    			}
			     		   	    	});
			     		   	    	oWebView.setOnTouchListener(new OnTouchListener() {
			     							
			     							@Override
			     							public boolean onTouch(View arg0, MotionEvent arg1) {
			     								optionGroup.clearCheck();
			     			    				optionGroup.check(R.id.opt1);
			     								return false;
			     							}

			     						});
		     		    		}else{
		     		    			findViewById(R.id.test1Layout).setVisibility(View.GONE);
		     		    			AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "GATestGymQuiz conductTest", System.currentTimeMillis(), "Counter="+counter, "Next option1 visibility gone");
			     		    	 }
		     		    		
		     		    		if(!(questionList.get(counter).getOption2() == null || questionList.get(counter).getOption2().equals("") || questionList.get(counter).getOption2().equals("null"))){
		     		    			findViewById(R.id.test2Layout).setBackgroundColor(Color.TRANSPARENT);
		     		    			findViewById(R.id.test2Layout).setVisibility(View.VISIBLE);
		     		    			oWebView = getOptionWebView();
		     		   	    		oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption2(), "text/html", "UTF-8", null);
		     		   	    		if(((LinearLayout) findViewById(R.id.test2Layout)).getChildCount() == 3)
		     		   	    			((LinearLayout) findViewById(R.id.test2Layout)).removeViewAt(2);
		     		   	    		((LinearLayout) findViewById(R.id.test2Layout)).addView(oWebView,2);
			     		   	    	findViewById(R.id.test2Layout).setOnClickListener(new OnClickListener() {
				     		    			
				     		    			@Override
				     		    			public void onClick(View arg0) {
				     		    				optionGroup.clearCheck();
				     		    				optionGroup.check(R.id.opt2);
				     		    			}
			     		   	    	});
			     		   	    	oWebView.setOnTouchListener(new OnTouchListener() {
			     							
			     							@Override
			     							public boolean onTouch(View arg0, MotionEvent arg1) {
			     								optionGroup.clearCheck();
			     			    				optionGroup.check(R.id.opt2);
			     								return false;
			     							}

			     						});
		     		    		}else{
		     		    			findViewById(R.id.test2Layout).setVisibility(View.GONE);
		     		    			AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "GATestGymQuiz conductTest", System.currentTimeMillis(), "Counter="+counter, "Next option2 visibility gone");
			     		    	 }
		     		    		
		     		    		if(!(questionList.get(counter).getOption3() == null || questionList.get(counter).getOption3().equals("") || questionList.get(counter).getOption3().equals("null"))){
		     		    			findViewById(R.id.test3Layout).setBackgroundColor(Color.TRANSPARENT);
		     		    			findViewById(R.id.test3Layout).setVisibility(View.VISIBLE);
		     		    			oWebView = getOptionWebView();
		     		   	    		oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption3(), "text/html", "UTF-8", null);
		     		   	    		if(((LinearLayout) findViewById(R.id.test3Layout)).getChildCount() == 3)
		     		   	    			((LinearLayout) findViewById(R.id.test3Layout)).removeViewAt(2);
		     		   	    		((LinearLayout) findViewById(R.id.test3Layout)).addView(oWebView,2);
			     		   	    	findViewById(R.id.test3Layout).setOnClickListener(new OnClickListener() {
				     		    			
				     		    			@Override
				     		    			public void onClick(View arg0) {
				     		    				optionGroup.clearCheck();
				     		    				optionGroup.check(R.id.opt3);
				     		    			}
			     		   	    	});
			     		   	    	oWebView.setOnTouchListener(new OnTouchListener() {
			     							
			     							@Override
			     							public boolean onTouch(View arg0, MotionEvent arg1) {
			     								optionGroup.clearCheck();
			     			    				optionGroup.check(R.id.opt3);
			     								return false;
			     							}

			     						});
		     		    		}else{
		     		    			findViewById(R.id.test3Layout).setVisibility(View.GONE);
		     		    			AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "GATestGymQuiz conductTest", System.currentTimeMillis(), "Counter="+counter, "Next option3 visibility gone");
			     		    	 }
		     		    		
		     		    		if(!(questionList.get(counter).getOption4() == null || questionList.get(counter).getOption4().equals("") || questionList.get(counter).getOption4().equals("null"))){
		     		    			findViewById(R.id.test4Layout).setBackgroundColor(Color.TRANSPARENT);
		     		    			findViewById(R.id.test4Layout).setVisibility(View.VISIBLE);
		     		    			oWebView = getOptionWebView();
		     		   	    		oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption4(), "text/html", "UTF-8", null);
		     		   	    		if(((LinearLayout) findViewById(R.id.test4Layout)).getChildCount() == 3)
		     		   	    			((LinearLayout) findViewById(R.id.test4Layout)).removeViewAt(2);
		     		   	    		((LinearLayout) findViewById(R.id.test4Layout)).addView(oWebView,2);
			     		   	    	findViewById(R.id.test4Layout).setOnClickListener(new OnClickListener() {
				     		    			
				     		    			@Override
				     		    			public void onClick(View arg0) {
				     		    				optionGroup.clearCheck();
				     		    				optionGroup.check(R.id.opt4);
				     		    			}
			     		   	    	});
			     		   	    	oWebView.setOnTouchListener(new OnTouchListener() {
			     							
			     							@Override
			     							public boolean onTouch(View arg0, MotionEvent arg1) {
			     								optionGroup.clearCheck();
			     			    				optionGroup.check(R.id.opt4);
			     								return false;
			     							}

			     						});
		     		    		}else{
		     		    			findViewById(R.id.test4Layout).setVisibility(View.GONE);
		     		    			AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "GATestGymQuiz conductTest", System.currentTimeMillis(), "Counter="+counter, "Next option4 visibility gone");
			     		    	 }
		     		    		
		     		    		if(!(questionList.get(counter).getOption5() == null || questionList.get(counter).getOption5().equals("") || questionList.get(counter).getOption5().equals("null"))){
		     		    			findViewById(R.id.test5Layout).setBackgroundColor(Color.TRANSPARENT);
		     		    			findViewById(R.id.test5Layout).setVisibility(View.VISIBLE);
		     		    			oWebView = getOptionWebView();
		     		   	    		oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption5(), "text/html", "UTF-8", null);
		     		   	    		// Each row checks its child count before removing. A row
		     		   	    		// whose earlier questions had no such option gets its
		     		   	    		// WebView added without a removal.
		     		   	    		if(((LinearLayout) findViewById(R.id.test5Layout)).getChildCount() == 3)
		     		   	    			((LinearLayout) findViewById(R.id.test5Layout)).removeViewAt(2);
		     		   	    		((LinearLayout) findViewById(R.id.test5Layout)).addView(oWebView,2);
			     		   	    	findViewById(R.id.test5Layout).setOnClickListener(new OnClickListener() {
				     		    			
				     		    			@Override
				     		    			public void onClick(View arg0) {
				     		    				optionGroup.clearCheck();
				     		    				optionGroup.check(R.id.opt5);
				     		    			}
			     		   	    	});
			     		   	    	oWebView.setOnTouchListener(new OnTouchListener() {
			     							
			     							@Override
			     							public boolean onTouch(View arg0, MotionEvent arg1) {
			     								optionGroup.clearCheck();
			     			    				optionGroup.check(R.id.opt5);
			     								return false;
			     							}

			     						});
		     		    		}else{
		     		    			findViewById(R.id.test5Layout).setVisibility(View.GONE);
		     		    			AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "GATestGymQuiz conductTest", System.currentTimeMillis(), "Counter="+counter, "Next option5 visibility gone");
			     		    	 }
		     		    		
	     						// When the question just drawn is the last, the button now reads
	     						// "Submit" and the next press takes the branch below.
	     						if(counter == len-1){
	     							questionNavigation.setText("Submit");
	     						}
	     					}
							else if(counter == len-1){
								// Scores the last answer the same way as the earlier branch, then
								// ends the attempt.
								quizTitle.setText("Question No. " + (counter+1) + " out of " + len);
								QuestionResponse q = new QuestionResponse();
								q.setQuestionNumber(counter);
								q.setCorrectOption(questionList.get(counter).getCorrectOption());
								
								
								if(Character.isDigit(q.getCorrectOption().charAt(0)))
	     							q.setSelectedOption(Character.toString((char)(getSelectedRadioButtonIndex()+'0'+1)));
	     						else
	     							q.setSelectedOption(Character.toString((char)(getSelectedRadioButtonIndex()+'a')));
	     						if(q.getSelectedOption().equals(q.getCorrectOption())){
	     							evaluate.setNoOfCorrectAnswers(evaluate.getNoOfCorrectAnswers()+1);
	     						}
	     						else{
	     							evaluate.setNoOfIncorrectAnswers(evaluate.getNoOfIncorrectAnswers()+1);
	     						}
	     						// Time for the last question uses the same formula, measured from
	     						// the mark set when it was shown.
	     						long timeConsumed = (timerBase-timerLeft)/1000;
	     						timerBase = timerLeft;
								q.setTimeTaken(Long.toString(timeConsumed));
								
								// The final entries are appended without a trailing comma, closing
								// the strings as "101,102,103".
								testSubmitQuestionIds = testSubmitQuestionIds + questionList.get(counter).getQuestionId(); 
		     					testSubmitAnswersMarked = testSubmitAnswersMarked + Character.toString((char)(getSelectedRadioButtonIndex()+'0'+1)); 
		     					testSubmitTimePerQuestion = testSubmitTimePerQuestion + timeConsumed;
								
								questionList.get(counter).setOptionMarked(Character.toString((char)(getSelectedRadioButtonIndex()+'0'+1)));
	     						questionList.get(counter).setTimeTaken(Long.toString(timeConsumed));
	     						
	     						System.out.println(testSubmitTimePerQuestion);
	     						
	     						// The attempt is saved locally with 0 unattempted before the
	     						// request is sent; the request runs asynchronously, and its
	     						// callbacks may arrive after this screen has finished.
	     						DAO dao= DAO.getInstance(GATestGymQuiz.this);
			     				dao.updateGAQsetAttempt(qSetId, evaluate.getNoOfCorrectAnswers(), evaluate.getNoOfIncorrectAnswers(),0);
								dao.updateGAQuestionsAttempted(questionList);
								submitTestGymTest(testSubmitQuestionIds, testSubmitAnswersMarked, testSubmitTimePerQuestion);
								
								evaluate.getQuestionResponse().add(q);
								
								// Stopping the timer here keeps onFinish from saving and
								// submitting the same attempt a second time.
								countDownTimer.cancel();
								// QuizResult gets the counts and names; UNATTEMPTED_ANS is 0
								// because this path is reached only after every question was
								// answered.
								Intent intent = new Intent(GATestGymQuiz.this,QuizResult.class);
								intent.putExtra("MODULE_NAME", moduleName);
								intent.putExtra("CORRECT_ANS", evaluate.getNoOfCorrectAnswers());
								intent.putExtra("INCORRECT_ANS", evaluate.getNoOfIncorrectAnswers());
								intent.putExtra("UNATTEMPTED_ANS", 0);
								intent.putExtra("TEST_NAME", testName);
								intent.putExtra("TEST_TYPE", testType);
			    	    	    startActivity(intent);
			    	    	    GATestGymQuiz.this.finish();
		     			    	
							}
     						
   				}else
   					Utils.showToastOnUI(GATestGymQuiz.this, "Select atleast one option");
   				}
   			});
	    }
    
    	/*
    	 * Clear the radio button group
    	 */
    	private void clearRadioGroup(){
	    	// Unchecks each button one by one.
	    	opt1.setChecked(false);
	        opt2.setChecked(false);
	        opt3.setChecked(false);
	        opt4.setChecked(false);
	        opt5.setChecked(false);
    	}
    	
	    /**
		 * Return the WebView for option
		 */
		private WebView getOptionWebView() {
			// Width wraps the content so the option sits beside its radio button within the row.
			WebView webview = new WebView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    webview.setLayoutParams(params);
		    // Returns true only for ACTION_MOVE, consuming drag events so the option cannot be
		    // scrolled; conductTest later replaces this listener.
		    webview.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return (event.getAction() == MotionEvent.ACTION_MOVE);
				}
			});
		    // LOAD_NO_CACHE makes the view skip the HTTP cache when loading resources.
		    webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		    webview.setBackgroundResource(R.drawable.box2);
		    // Load failures are sent as tracking error events along with the URL, error code and
		    // the current question index.
		    webview.setWebViewClient(new WebViewClient(){
		    	
		    	@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
		            AppUsageTrackAPI.trackErrorEvent("error", "takeGeneralAwarenessTest", "GATestGymQuiz getOptionWebView", System.currentTimeMillis(), "failingUrl=" + failingUrl + " description=" + description + " errorCode=" + errorCode  + " counter=" + counter, "Webview errors");
				}
		    });
		    return webview;
		}
		
		/**
		 * Return the WebView for question
		 */
		private WebView getQuestionWebView() {
			// Full-width view with a 20 pixel bottom margin that separates it from the next block.
			WebView webview = new WebView(this);
		    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    params.setMargins(0, 0, 0, 20);
		    webview.setLayoutParams(params);
		    webview.setHorizontalScrollBarEnabled(true);
		    webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		    webview.setBackgroundResource(R.drawable.box2);
		    webview.setWebViewClient(new WebViewClient(){
		    	
		    	@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
		            AppUsageTrackAPI.trackErrorEvent("error", "takeGeneralAwarenessTest", "GATestGymQuiz getQuestionWebView", System.currentTimeMillis(), "failingUrl=" + failingUrl + " description=" + description + " errorCode=" + errorCode  + " counter=" + counter, "Webview errors");
				}
		    	
		    });
		    return webview;
		}

		/**
		 * Return the WebView for instruction
		 */
		private WebView getInstructionWebView() {
			// Same setup as getQuestionWebView; only the label in its error event differs.
			WebView webview = new WebView(this);
		    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    params.setMargins(0, 0, 0, 20);
		    webview.setLayoutParams(params);
		    webview.setHorizontalScrollBarEnabled(true);
		    webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		    webview.setBackgroundResource(R.drawable.box2);
		    webview.setWebViewClient(new WebViewClient(){
		    	
		    	@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		    		super.onReceivedError(view, errorCode, description, failingUrl);
		            AppUsageTrackAPI.trackErrorEvent("error", "takeGeneralAwarenessTest", "GATestGymQuiz getInstructionWebView", System.currentTimeMillis(), "failingUrl=" + failingUrl + " description=" + description + " errorCode=" + errorCode + " counter=" + counter, "Webview errors");
				}
		    	
		    });
		    return webview;
		}

		/**
		 * Removes every carriage return, line feed and tab and trims the ends before JSON parsing;
		 * a body of "{\n\"errorcode\":0\n}" becomes "{\"errorcode\":0}".
		 */
		public String escapeHTML(String json) {
	  		return json.replaceAll("\r", "").replaceAll("\n", "").replaceAll("\t", "").trim();
	  	}
		
		/**
		 * Posts the attempt as form fields and reports the outcome with toasts. It is called after
		 * the local save, and while the request runs the action-bar spinner is shown.
		 */
		protected void submitTestGymTest(final String questionIds, final String submittedAns, final String timePerQuestion){
			
			Preferences.getInstance().load(this);
			setSupportProgressBarIndeterminateVisibility(true);
			// The request goes on the app-wide Volley queue so it is not tied to this screen's
			// lifetime.
			RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
			// Endpoint for the attempt submission POST.
			String url = "https://www.quizportal.example/mapp/api/SubmitTestGymApi.jsp";
			StringRequest requestObject = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					// An errorcode of 0 shows the server's errorMessage; a missing or nonzero
					// errorcode logs an event and shows errorMessage too. If errorMessage itself
					// is missing, getString throws and the catch block shows a generic message.
					try{
						printDebugMessage();
						String subRes = escapeHTML(response);
						JSONObject responseObject = new JSONObject(subRes);
						System.out.println(responseObject.toString());
						if(responseObject.has("errorcode") && responseObject.getInt("errorcode")==0){
							Utils.showToastOnUI(GATestGymQuiz.this, responseObject.getString("errorMessage"));
						}else{
							AppUsageTrackAPI.trackErrorEvent("error", "submitTest", "GATestGymQuiz submitTestGymTest", System.currentTimeMillis(), null, "ErrorCode != 0");
							printDebugMessage();
							Utils.showToastOnUI(GATestGymQuiz.this, responseObject.getString("errorMessage"));
						}
						// The spinner is hidden on both success and error paths.
						GATestGymQuiz.this.setSupportProgressBarIndeterminateVisibility(false);
					}catch(JSONException e){
						AppUsageTrackAPI.trackErrorEvent("error", "submitTest", "GATestGymQuiz submitTestGymTest", System.currentTimeMillis(), e.getMessage(), "JSONEception");
    					printDebugMessage();
    					GATestGymQuiz.this.setSupportProgressBarIndeterminateVisibility(false);
    					e.printStackTrace();
    					Utils.showToastOnUI(GATestGymQuiz.this, "Error submitting test, please try after some time!");
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// Network or server failures are logged, reported by toast and end the screen;
					// on the submit paths the screen has already been finished.
					AppUsageTrackAPI.trackErrorEvent("error", "submitTest", "GATestGymQuiz submitTestGymTest", System.currentTimeMillis(), error.getMessage(), "VolleyError");
					printDebugMessage();
					Utils.showToastOnUI(GATestGymQuiz.this, "Error submitting test, please try after some time!");
					GATestGymQuiz.this.setSupportProgressBarIndeterminateVisibility(false);
					GATestGymQuiz.this.finish();
				}

			}) {
				
				// Volley calls this when it builds the body, so preferences are reloaded to pick
				// up the current userId. queslevel carries the difficulty extra; the three strings
				// are sent as built.
				@Override
				protected Map<String, String> getParams() {
					Preferences.getInstance().load(GATestGymQuiz.this);
					Map<String, String> params = new HashMap<String, String>();
					params.put("userId", Preferences.getInstance().userId);
					params.put("queslevel", testType);
					params.put("quesIds", questionIds);
					params.put("ansStr", submittedAns);
					params.put("time", timePerQuestion);
					params.put("qSetId", qSetId);
					params.put("moduleName", moduleName);
					return params;
				}
				
				// Sends the form content type explicitly as a request header.
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError
				{
	 				Map<String, String> params = new HashMap<String, String>();
	 				params.put("Content-Type","application/x-www-form-urlencoded");
	 				return params;
 				}
			};

			// Each attempt waits up to 25000 ms, with Volley's default retry count and backoff
			// multiplier.
			requestObject.setRetryPolicy(new DefaultRetryPolicy(
					25000,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
					)); 
			// The request is queued only when a network is available. Otherwise it is dropped
			// after a toast, and the only record of the attempt is the DAO update made before this
			// call.
			if (Utils.isNetworkAvailable(this)) {
				queue.add(requestObject);
			} else {
				AppUsageTrackAPI.trackErrorEvent("error", "submitTest", "GATestGymQuiz submitTestGymTest", System.currentTimeMillis(), null, "Internet connection not available.");
				Utils.showToastOnUI(GATestGymQuiz.this, "Unable to fetch data, kindly enable internet settings!");
				setSupportProgressBarIndeterminateVisibility(false);
			}
		}
		
		/**
		 * Writes a fixed marker to standard output.
		 */
		private void printDebugMessage(){
    		System.out.println("aaa");
    	}
    	
		@Override
		protected void onPause() {
			super.onPause();
			// Open and close events carry the same hashCode so a tracker can pair them for one
			// screen instance.
			AppUsageTrackAPI.trackScreenView("GATestGymQuiz", hashCode()+"", System.currentTimeMillis(), "closeScreen");
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			// The tracker is set up again on every resume, before the open event is sent.
			AppUsageTrackAPI.initTracker(this);
			AppUsageTrackAPI.trackScreenView("GATestGymQuiz", hashCode()+"", System.currentTimeMillis(), "openScreen");
		}
		
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Returning true lets the inflated menu, with its report-error item, appear.
	        getMenuInflater().inflate(R.menu.gatest_gym_quiz, menu);
	        return true;
	    }
	    
	   	/**
	   	 * Inner, non-static class so onTick and onFinish can read and change the activity's
	   	 * counter, timer and submit fields directly.
	   	 */
	   	public class MyCountDownTimer extends CountDownTimer {
		    public MyCountDownTimer(long startTime, long interval) {
		        super(startTime, interval);
		    }

		    @Override
		    public void onFinish() {
		    	// count is the number of questions still unanswered, the one on screen included:
		    	// with len 10 and counter 7 it is 3, covering indexes 7, 8 and 9.
		    	int count = len - counter ;
		    	while(counter < len){
		    		// Every unanswered question gets answer "x" and time 0; all but the last get a
		    		// trailing comma, so 10 questions with 3 left yield answers ending in
		    		// ",x,x,x".
		    		if(counter != len-1){
		    			testSubmitAnswersMarked = testSubmitAnswersMarked + "x,";
		    			testSubmitTimePerQuestion = testSubmitTimePerQuestion + "0,";
		    			testSubmitQuestionIds = testSubmitQuestionIds + questionList.get(counter).getQuestionId() + ","; 
		    		}else{
		    			testSubmitAnswersMarked = testSubmitAnswersMarked + "x";
		    			testSubmitTimePerQuestion = testSubmitTimePerQuestion + "0";
		    			testSubmitQuestionIds = testSubmitQuestionIds + questionList.get(counter).getQuestionId(); 
		    		}
		    		
		    		counter++;

		    	}
		    	DAO dao= DAO.getInstance(GATestGymQuiz.this);
	    		// The unanswered count is saved as unattempted, next to the scores from questions
	    		// answered before time ran out.
	    		dao.updateGAQsetAttempt(qSetId, evaluate.getNoOfCorrectAnswers(),evaluate.getNoOfIncorrectAnswers() ,count);
	    		dao.updateGAQuestionsAttempted(questionList);
	    		submitTestGymTest(testSubmitQuestionIds, testSubmitAnswersMarked, testSubmitTimePerQuestion);
		        
		    	// Results show the same counts that were saved, with count as UNATTEMPTED_ANS.
		    	Intent intent = new Intent(GATestGymQuiz.this,QuizResult.class);
		    	intent.putExtra("CORRECT_ANS", evaluate.getNoOfCorrectAnswers());
		    	intent.putExtra("MODULE_NAME", moduleName);
		    	intent.putExtra("INCORRECT_ANS", evaluate.getNoOfIncorrectAnswers());
		    	intent.putExtra("UNATTEMPTED_ANS", count);
		    	intent.putExtra("TEST_NAME", testName);
		    	intent.putExtra("TEST_TYPE", testType);
		    	startActivity(intent);
		    	Utils.showToastOnUI(GATestGymQuiz.this, "Test timed out! Submitting your attempt!");
		    	GATestGymQuiz.this.finish();
		    }

		    @Override
		    public void onTick(long millisUntilFinished) {
		    	// timerLeft feeds the per-question time used by the answer handler.
		    	timerLeft = millisUntilFinished;
		    	// Shows minutes and seconds: 725400 ms is 725 s, giving 725 % 3600 / 60 = 12 and
		    	// 725 % 60 = 5, so "12:05"; a 30 minute limit starts near "30:00".
		    	timer.setText(String.format("%02d:%02d",( ( millisUntilFinished / 1000 ) % 3600 ) / 60 , ( millisUntilFinished / 1000 ) % 60  ));
		    }
		}

}
