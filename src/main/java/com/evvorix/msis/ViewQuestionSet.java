/*
 * Shows a finished question set for review, one question at a time, with the user's marked option
 * and the correct option highlighted. onCreate reads the set, module, test and product details
 * from the launching Intent and picks the base URL that relative image paths inside the question
 * HTML resolve against. Loading does not start there: onCreateOptionsMenu stores the menu and then
 * calls getQuestionSetDetails, which reads the questions from the DAO and hands them to showTest.
 * showTest builds WebViews for the instruction, description and up to five options, and wires Next
 * and Previous listeners that move the shared counter and rebuild those views. The bookmark menu
 * item posts the current question to a server with OkHttp and updates the icon from the
 * asynchronous reply.
 */
package com.evvorix.msis;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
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
import android.widget.TextView;

import com.evvorix.msis.dao.DAO;
import com.evvorix.msis.singletons.Okhttp3Singleton;
import com.evvorix.msis.utils.AppUsageTrackAPI;
import com.evvorix.msis.utils.Preferences;
import com.evvorix.msis.utils.Typefaces;
import com.evvorix.msis.utils.Utils;
import com.evvorix.msis.vo.QuestionVO;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Review screen for one question set; the fields below are shared between the lifecycle methods,
 * showTest and the click listeners it installs.
 */
public class ViewQuestionSet extends ActionBarActivity {

	/**
	 * Product whose downloaded files hold the question images; onCreate may replace it with the
	 * product id of a whole-module purchase before imageBaseURL is built from it.
	 */
	private String productId;
	private String questionSetId;
	private String moduleName;
	private String testName;
	private String testType;
	private TextView testTitle;

	/**
	 * Base URL passed to every loadDataWithBaseURL call, so relative image references in the
	 * stored HTML resolve either to the app assets or to the downloaded product folder.
	 */
	private String imageBaseURL;
	/**
	 * iWebView sits at index 0 and qWebView at index 1 of the question container; oWebView holds
	 * only the option view built most recently.
	 */
	private WebView iWebView, qWebView, oWebView;
	private Button prevNavigation, nextNavigation, viewSolution;

	/**
	 * Filled once by getQuestionSetDetails; every screen update reads questionList.get(counter).
	 */
	private List<QuestionVO> questionList;
	private RadioButton opt1, opt2, opt3, opt4, opt5;

	/**
	 * counter is the zero-based index of the question on screen and len is the list size; the
	 * navigation listeners keep 0 <= counter <= len - 1.
	 */
	private int counter, len;

	private static final String TAG = "ViewQuestionSet";
	/**
	 * Progress dialog for a bookmark request; the lifecycle methods and the network callback all
	 * dismiss it through Utils.dismissDialog.
	 */
	private ProgressDialog mprogressDialog;
	/**
	 * Stays null until onCreateOptionsMenu runs; showTest and the listeners look up the bookmark
	 * item in it, which is why loading starts from the menu callback.
	 */
	private Menu optionsMenu;

	/**
	 * Sets up the action bar, reads the Intent extras and derives imageBaseURL; the question list
	 * itself is loaded later from onCreateOptionsMenu.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUsageTrackAPI.initTracker(this);
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.testgymscores);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		Preferences.getInstance().load(this);
		// All five extras come from one Bundle; moduleName and testType must be non-null, because
		// contains and equals are called on them further down.
		if (getIntent() != null && getIntent().getExtras() != null) {
			questionSetId = getIntent().getExtras().getString("QSET_ID");
			moduleName = getIntent().getExtras().getString("MODULE_NAME");
			testName = getIntent().getExtras().getString("TEST_NAME");
			productId = getIntent().getExtras().getString("PRODUCT_ID");
			testType = getIntent().getExtras().getString("TEST_TYPE");
		} else {
			// Without extras nothing can be shown, so the user is sent to Home and the return
			// keeps the rest of onCreate from running with null fields.
			Intent i = new Intent(getApplicationContext(), Home.class);
			startActivity(i);
			finish();
			return;
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = LayoutInflater.from(this);

		// The custom action bar view carries the title "My Scores > " plus the module name, with
		// the same purple colour used for the bar background.
		View v = inflator.inflate(R.layout.action_bar_layout, null);
		TextView title = ((TextView) v.findViewById(R.id.actionBarTitle));
		title.setText("My Scores > " + moduleName);
		title.setTypeface(Typefaces.get(this, "Roboto-Regular"));
		v.findViewById(R.id.actionBarBackground).setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#9C27B0")));

		getSupportActionBar().setCustomView(v);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#9C27B0")));

		opt1 = (RadioButton) findViewById(R.id.resultopt1);
		opt2 = (RadioButton) findViewById(R.id.resultopt2);
		opt3 = (RadioButton) findViewById(R.id.resultopt3);
		opt4 = (RadioButton) findViewById(R.id.resultopt4);
		opt5 = (RadioButton) findViewById(R.id.resultopt5);

		prevNavigation = (Button) findViewById(R.id.resultPrevious);
		nextNavigation = (Button) findViewById(R.id.resultNext);
		testTitle = (TextView) findViewById(R.id.scoreTestName);
		testTitle.setText(testName);
		viewSolution = (Button) findViewById(R.id.viewSolution);
		testTitle.setTypeface(Typefaces.get(this, "Roboto-Regular"));
		prevNavigation.setTypeface(Typefaces.get(this, "Roboto-Light"));
		nextNavigation.setTypeface(Typefaces.get(this, "Roboto-Light"));
		viewSolution.setTypeface(Typefaces.get(this, "Roboto-Light"));
		final DAO dao = DAO.getInstance(this);

		// When the whole-module product has been bought, images are read from that product's
		// folder instead; modules whose name contains "General Awareness" keep the product id from
		// the Intent.
		if (!moduleName.contains("General Awareness")
				&& dao.checkIfModuleAllProductPurchased(moduleName)) {
			productId = dao.getProductIdForAllModule(moduleName);
		}

		if (testType.equals("FREE"))
			imageBaseURL = "file:///android_asset/";
		else
			imageBaseURL = "file://" + Preferences.getInstance().downloadDirectoryPath + "MBA_Guide/" + productId	+ "/";

		if (moduleName.contains("Verbal Usage")) {
			viewSolution.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Runs the DAO query on the calling thread and renders the first question; it is reached from
	 * onCreateOptionsMenu, so optionsMenu is already set when showTest needs it.
	 */
	protected void getQuestionSetDetails() {
		DAO dao = DAO.getInstance(this);
		questionList = dao.getQuestionsForQSet(questionSetId);
		showTest();
	}

	/**
	 * Renders question 0 and installs the Next, Previous and View Solution listeners. The list
	 * must hold at least one question, because get(0) is read without a check. The instruction and
	 * description views are added at indexes 0 and 1 without removing anything first, so the
	 * container is expected to start without them.
	 */
	public void showTest() {
		final LinearLayout questionContainer = (LinearLayout) findViewById(R.id.questionResultContainer);
		// Resets the position for a fresh render; the listeners below read and change this same
		// field.
		counter = 0;
		len = questionList.size();
		// With ten questions and counter 0, the title reads "<testName>  Ques. 1/10".
		testTitle.setText(testName + "  Ques. " + (counter + 1) + "/" + len);
		
		iWebView = getInstructionWebView();
		qWebView = getQuestionWebView();
		// A null, "F" or empty flag counts as not bookmarked; any other value, such as the "T"
		// written after a successful request, shows the filled icon and disables the item so the
		// question is not sent again.
		if ((questionList.get(counter).getIsBookmarked() != null
				&& !questionList.get(counter).getIsBookmarked().equals("F") && !questionList.get(counter).getIsBookmarked().equals(""))) {
			optionsMenu.findItem(R.id.action_menu_bookmark).setIcon(getResources().getDrawable(R.drawable.bookmark_on));
			optionsMenu.findItem(R.id.action_menu_bookmark).setEnabled(false);
			AppUsageTrackAPI.trackErrorEvent("error", "viewQuesSet", "ViewQuestionSet showTest", System.currentTimeMillis(), "Counter="+counter, "Bookmark visibility gone");
		} else {
			optionsMenu.findItem(R.id.action_menu_bookmark).setIcon(getResources().getDrawable(R.drawable.bookmark));
			optionsMenu.findItem(R.id.action_menu_bookmark).setEnabled(true);
		}
		
		// Empty text and the literal string "null" both count as no instruction; getInstruction
		// must not return null, since equals is called on it.
		if (!questionList.get(counter).getInstruction().equals("") &&
				!questionList.get(counter).getInstruction().equals("null")) {
			iWebView.loadDataWithBaseURL(imageBaseURL,
					questionList.get(counter).getInstruction(),
					"text/html", "UTF-8", null);
			questionContainer.addView(iWebView, 0);
		} else {
			iWebView.loadDataWithBaseURL(imageBaseURL,
					questionList.get(counter).getInstruction(),
					"text/html", "UTF-8", null);
			iWebView.setVisibility(View.GONE);
			// The empty branch still loads and adds the view and only hides it with GONE, so index
			// 0 is always filled and the listeners can removeViewAt(0) and removeViewAt(1) without
			// shifting the description.
			questionContainer.addView(iWebView, 0);
			AppUsageTrackAPI.trackErrorEvent("error", "viewQuesSet", "ViewQuestionSet showTest", System.currentTimeMillis(), "Counter="+counter, "Question instruction visibility gone");
		}

		// Same rule as the instruction: the description view fills index 1 even when hidden,
		// keeping both slots fixed for later replacement.
		if (!questionList.get(counter).getDescription().equals("") &&
				!questionList.get(counter).getDescription().equals("null")) {
			qWebView.loadDataWithBaseURL(imageBaseURL, questionList
					.get(counter).getDescription(), "text/html", "UTF-8",
					null);
			questionContainer.addView(qWebView, 1);
		} else {
			qWebView.loadDataWithBaseURL(imageBaseURL, questionList
					.get(counter).getDescription(), "text/html", "UTF-8",
					null);
			qWebView.setVisibility(View.GONE);
			questionContainer.addView(qWebView, 1);
			AppUsageTrackAPI.trackErrorEvent("error", "viewQuesSet", "ViewQuestionSet showTest", System.currentTimeMillis(), "Counter="+counter, "Quetion description visibility gone");
		}

		// Each option is shown only when its text is neither empty nor "null". Its layout starts
		// transparent, turns red if the user marked it and green if it is correct. Marks may be
		// stored as digits or letters, so "2" and "b" both match option 2.
		if (!questionList.get(counter).getOption1().equals("") &&
				!questionList.get(counter).getOption1().equals("null")) {
			findViewById(R.id.result1Layout).setBackgroundColor(Color.TRANSPARENT);
			
			if(questionList.get(counter).getOptionMarked().equals("1") || questionList.get(counter).getOptionMarked().equals("a")) {
				findViewById(R.id.result1Layout).setBackgroundResource(R.drawable.red);
				opt1.setChecked(true);
			}
			// The green check runs after the red one, so a correctly answered option ends green;
			// e.g. marked "b" and correct "d" leaves option 2 red and option 4 green.
			if(questionList.get(counter).getCorrectOption().equals("1") || questionList.get(counter).getCorrectOption().equals("a")) {
				findViewById(R.id.result1Layout).setBackgroundResource(R.drawable.green);
			}
			
			// The option WebView goes in at index 2, so result1Layout must already hold at least
			// two children, or addView throws IndexOutOfBoundsException.
			oWebView = getOptionWebView();
			oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption1(), "text/html", "UTF-8", null);
			((LinearLayout) findViewById(R.id.result1Layout)).addView(oWebView, 2);
		}else{
			// A missing option hides its whole row; this first render never sets it back to
			// VISIBLE, and the navigation listeners do that when a later question has the option.
			findViewById(R.id.result1Layout).setVisibility(View.GONE);
			AppUsageTrackAPI.trackErrorEvent("error", "viewQuesSet", "ViewQuestionSet showTest", System.currentTimeMillis(), "Counter="+counter, "Result1 visibility gone");
		}
			
		// Options 2 to 5 repeat the option 1 pattern, pairing digits 2 to 5 with letters b to e.
		if (!questionList.get(counter).getOption2().equals("") &&
				!questionList.get(counter).getOption2().equals("null")) {
			findViewById(R.id.result2Layout).setBackgroundColor(Color.TRANSPARENT);
			
			if(questionList.get(counter).getOptionMarked().equals("2") || questionList.get(counter).getOptionMarked().equals("b")) {
				findViewById(R.id.result2Layout).setBackgroundResource(R.drawable.red);
				opt2.setChecked(true);
			}
			if(questionList.get(counter).getCorrectOption().equals("2") || questionList.get(counter).getCorrectOption().equals("b")) {
				findViewById(R.id.result2Layout).setBackgroundResource(R.drawable.green);
			}
			
			oWebView = getOptionWebView();
			oWebView.loadDataWithBaseURL(imageBaseURL, questionList
					.get(counter).getOption2(), "text/html", "UTF-8", null);
			((LinearLayout) findViewById(R.id.result2Layout)).addView(oWebView, 2);
		}else{
			findViewById(R.id.result2Layout).setVisibility(View.GONE);
			AppUsageTrackAPI.trackErrorEvent("error", "viewQuesSet", "ViewQuestionSet showTest", System.currentTimeMillis(), "Counter="+counter, "Result2 visibility gone");
		}
			
		if (!questionList.get(counter).getOption3().equals("") &&
				!questionList.get(counter).getOption3().equals("null")) {
			findViewById(R.id.result3Layout).setBackgroundColor(Color.TRANSPARENT);
			
			if(questionList.get(counter).getOptionMarked().equals("3") || questionList.get(counter).getOptionMarked().equals("c")) {
				findViewById(R.id.result3Layout).setBackgroundResource(R.drawable.red);
				opt3.setChecked(true);
			}
			if(questionList.get(counter).getCorrectOption().equals("3") || questionList.get(counter).getCorrectOption().equals("c")) {
				findViewById(R.id.result3Layout).setBackgroundResource(R.drawable.green);
			}
			
			oWebView = getOptionWebView();
			oWebView.loadDataWithBaseURL(imageBaseURL, questionList
					.get(counter).getOption3(), "text/html", "UTF-8", null);
			((LinearLayout) findViewById(R.id.result3Layout)).addView(oWebView, 2);
		}else{
			findViewById(R.id.result3Layout).setVisibility(View.GONE);
			AppUsageTrackAPI.trackErrorEvent("error", "viewQuesSet", "ViewQuestionSet showTest", System.currentTimeMillis(), "Counter="+counter, "Result3 visibility gone");
		}
			
		if (!questionList.get(counter).getOption4().equals("") && 
				!questionList.get(counter).getOption4().equals("null")) {
			findViewById(R.id.result4Layout).setBackgroundColor(Color.TRANSPARENT);
			
			if(questionList.get(counter).getOptionMarked().equals("4") || questionList.get(counter).getOptionMarked().equals("d")) {
				findViewById(R.id.result4Layout).setBackgroundResource(R.drawable.red);
				opt4.setChecked(true);
			}
			if(questionList.get(counter).getCorrectOption().equals("4") || questionList.get(counter).getCorrectOption().equals("d")) {
				findViewById(R.id.result4Layout).setBackgroundResource(R.drawable.green);
			}
			
			oWebView = getOptionWebView();
			oWebView.loadDataWithBaseURL(imageBaseURL, questionList
					.get(counter).getOption4(), "text/html", "UTF-8", null);
			((LinearLayout) findViewById(R.id.result4Layout)).addView(oWebView, 2);
		}else{
			findViewById(R.id.result4Layout).setVisibility(View.GONE);
			AppUsageTrackAPI.trackErrorEvent("error", "viewQuesSet", "ViewQuestionSet showTest", System.currentTimeMillis(), "Counter="+counter, "Result4 visibility gone");
		}
			
		if (!questionList.get(counter).getOption5().equals("") &&
				!questionList.get(counter).getOption5().equals("null")) {
			findViewById(R.id.result5Layout).setBackgroundColor(Color.TRANSPARENT);
			
			if(questionList.get(counter).getOptionMarked().equals("5") || questionList.get(counter).getOptionMarked().equals("e")) {
				findViewById(R.id.result5Layout).setBackgroundResource(R.drawable.red);
				opt5.setChecked(true);
			}
			if(questionList.get(counter).getCorrectOption().equals("5") || questionList.get(counter).getCorrectOption().equals("e")) {
				findViewById(R.id.result5Layout).setBackgroundResource(R.drawable.green);
			}
			
			oWebView = getOptionWebView();
			oWebView.loadDataWithBaseURL(imageBaseURL, questionList
					.get(counter).getOption5(), "text/html", "UTF-8", null);
			((LinearLayout) findViewById(R.id.result5Layout)).addView(oWebView, 2);
		} else{
			findViewById(R.id.result5Layout).setVisibility(View.GONE);
			AppUsageTrackAPI.trackErrorEvent("error", "viewQuesSet", "ViewQuestionSet showTest", System.currentTimeMillis(), "Counter="+counter, "Result5 visibility gone");
		}
	
		// getSolution is checked for null first, unlike the other fields, so a question without a
		// solution hides the button instead of throwing.
		if(questionList.get(counter).getSolution()!=null 
				&& !questionList.get(counter).getSolution().equals("null") 
				&& !questionList.get(counter).getSolution().equals("")){
			AppUsageTrackAPI.trackErrorEvent("error", "viewQuesSet", "ViewQuestionSet showTest", System.currentTimeMillis(), "Counter="+counter, "Solution visibility gone");
			viewSolution.setVisibility(View.VISIBLE);
		}
		else
			viewSolution.setVisibility(Button.INVISIBLE);

		// Moves forward one question and rebuilds each view from questionList.get(counter); the
		// old views are replaced rather than reloaded.
		nextNavigation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With len 1 the guard fails and the click does nothing; otherwise counter never
				// passes len - 1.
				if (counter < len - 1) {
					// Leaving the first question makes going back possible, so Previous is shown
					// before counter changes.
					if (counter == 0)
						prevNavigation.setVisibility(Button.VISIBLE);

					counter++;
					testTitle.setText(testName + "  Ques. "+ (counter + 1) + "/" + len);
					
					// Refreshes the bookmark icon and enabled state for the new question with the
					// same flag rule as the first render.
					if((questionList.get(counter).getIsBookmarked()!=null && !questionList.get(counter).getIsBookmarked().equals("F") && !questionList.get(counter).getIsBookmarked().equals(""))) {
						optionsMenu.findItem(R.id.action_menu_bookmark).setIcon(getResources().getDrawable(R.drawable.bookmark_on));
						optionsMenu.findItem(R.id.action_menu_bookmark).setEnabled(false);
						AppUsageTrackAPI.trackErrorEvent("error", "viewQuesSet", "ViewQuestionSet showTest", System.currentTimeMillis(), "Counter="+counter, "Bookmark next visibility gone");
					}
					else {
						optionsMenu.findItem(R.id.action_menu_bookmark).setIcon(getResources().getDrawable(R.drawable.bookmark));
						optionsMenu.findItem(R.id.action_menu_bookmark).setEnabled(true);
					}
					
					if (!questionList
							.get(counter).getInstruction().equals("") && !questionList
							.get(counter).getInstruction().equals("null")) {
						
						// Slot 0 is replaced by a freshly built WebView; a new view starts
						// VISIBLE, so an instruction hidden for the previous question shows again
						// unless this question hides it.
						questionContainer.removeViewAt(0);
						iWebView =  null;
						iWebView = getInstructionWebView();
						questionContainer.addView(iWebView, 0);
						iWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getInstruction(), "text/html", "utf-8", null);
					}else{
						questionContainer.removeViewAt(0);
						iWebView =  null;
						iWebView = getInstructionWebView();
						questionContainer.addView(iWebView, 0);
						iWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getInstruction(), "text/html", "utf-8", null);
						// setVisibility is applied after the new view is added, hiding it while it
						// keeps index 0 filled for the next replacement.
						iWebView.setVisibility(View.GONE);
						AppUsageTrackAPI.trackErrorEvent("error", "viewQuesSet", "ViewQuestionSet showTest", System.currentTimeMillis(), "Counter="+counter, "Next question instruction visibility gone");
					}
					
					if (!questionList
							.get(counter).getDescription().equals("") && !questionList
							.get(counter).getDescription().equals("null")) {
						
						// Index 1 is removed only after index 0 has been put back, so the
						// description slot is still at index 1 at this point.
						questionContainer.removeViewAt(1);
						qWebView =  null;
						qWebView = getQuestionWebView();
						questionContainer.addView(qWebView, 1);
						qWebView.loadDataWithBaseURL(imageBaseURL, questionList
								.get(counter).getDescription(), "text/html", "utf-8", null);
					}else{
						questionContainer.removeViewAt(1);
						qWebView =  null;
						qWebView = getQuestionWebView();
						questionContainer.addView(qWebView, 1);
						qWebView.loadDataWithBaseURL(imageBaseURL, questionList
								.get(counter).getDescription(), "text/html", "utf-8", null);
						qWebView.setVisibility(View.GONE);
						AppUsageTrackAPI.trackErrorEvent("error", "viewQuesSet", "ViewQuestionSet showTest", System.currentTimeMillis(), "Counter="+counter, "Next quetion description visibility gone");
					}
					
					// Unchecks all five buttons so the previous question's mark does not stay
					// checked; only the option marked for this question is checked again below.
					clearRadioGroup();
					
					// Options are refreshed in the same order and colour rule as the first render,
					// with the background first reset to transparent to drop the previous
					// question's red or green.
					if (!questionList.get(counter).getOption1().equals("") && 
							!questionList.get(counter).getOption1().equals("null")) {
						findViewById(R.id.result1Layout).setBackgroundColor(Color.TRANSPARENT);
						if(questionList.get(counter).getOptionMarked().equals("1")  || questionList.get(counter).getOptionMarked().equals("a")) {
							findViewById(R.id.result1Layout).setBackgroundResource(R.drawable.red);
							opt1.setChecked(true);
						}
						if(questionList.get(counter).getCorrectOption().equals("1") || questionList.get(counter).getCorrectOption().equals("a")) {
							findViewById(R.id.result1Layout).setBackgroundResource(R.drawable.green);
						}
						// A layout with three children still holds the previous question's option
						// WebView at index 2; removing it first keeps at most one option view per
						// row.
						if(((LinearLayout)findViewById(R.id.result1Layout)).getChildCount() == 3)
							((LinearLayout)findViewById(R.id.result1Layout)).removeViewAt(2);
						oWebView = getOptionWebView();
						oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption1(), "text/html", "UTF-8", null);
						((LinearLayout)findViewById(R.id.result1Layout)).addView(oWebView, 2);
						// An earlier question may have hidden this row with GONE, so it is made
						// visible again whenever the option exists.
						findViewById(R.id.result1Layout).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.result1Layout).setVisibility(View.GONE);
						AppUsageTrackAPI.trackErrorEvent("error", "viewQuesSet", "ViewQuestionSet showTest", System.currentTimeMillis(), "Counter="+counter, "Next Result1 visibility gone");
					}
					
					if (!questionList.get(counter).getOption2().equals("") && 
							!questionList.get(counter).getOption2().equals("null")) {
						findViewById(R.id.result2Layout).setBackgroundColor(Color.TRANSPARENT);
						if(questionList.get(counter).getOptionMarked().equals("2") || questionList.get(counter).getOptionMarked().equals("b")) {
							findViewById(R.id.result2Layout).setBackgroundResource(R.drawable.red);
							opt2.setChecked(true);
						}
						if(questionList.get(counter).getCorrectOption().equals("2") || questionList.get(counter).getCorrectOption().equals("b")) {
							findViewById(R.id.result2Layout).setBackgroundResource(R.drawable.green);
						}
						if(((LinearLayout)findViewById(R.id.result2Layout)).getChildCount() == 3)
							((LinearLayout)findViewById(R.id.result2Layout)).removeViewAt(2);
						oWebView = getOptionWebView();
						oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption2(), "text/html", "UTF-8", null);
						((LinearLayout)findViewById(R.id.result2Layout)).addView(oWebView, 2);
						findViewById(R.id.result2Layout).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.result2Layout).setVisibility(View.GONE);
						AppUsageTrackAPI.trackErrorEvent("error", "viewQuesSet", "ViewQuestionSet showTest", System.currentTimeMillis(), "Counter="+counter, "Next Result2 visibility gone");
					}
					
					if (!questionList.get(counter).getOption3().equals("") && 
							!questionList.get(counter).getOption3().equals("null")) {
						findViewById(R.id.result3Layout).setBackgroundColor(Color.TRANSPARENT);
						if(questionList.get(counter).getOptionMarked().equals("3") || questionList.get(counter).getOptionMarked().equals("c")) {
							findViewById(R.id.result3Layout).setBackgroundResource(R.drawable.red);
							opt3.setChecked(true);
						}
						if(questionList.get(counter).getCorrectOption().equals("3") || questionList.get(counter).getCorrectOption().equals("c")) {
							findViewById(R.id.result3Layout).setBackgroundResource(R.drawable.green);
						}
						if(((LinearLayout)findViewById(R.id.result3Layout)).getChildCount() == 3)
							((LinearLayout)findViewById(R.id.result3Layout)).removeViewAt(2);
						oWebView = getOptionWebView();
						oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption3(), "text/html", "UTF-8", null);
						((LinearLayout)findViewById(R.id.result3Layout)).addView(oWebView, 2);
						findViewById(R.id.result3Layout).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.result3Layout).setVisibility(View.GONE);
						AppUsageTrackAPI.trackErrorEvent("error", "viewQuesSet", "ViewQuestionSet showTest", System.currentTimeMillis(), "Counter="+counter, "Next Result3 visibility gone");
					}
					
					if (!questionList.get(counter).getOption4().equals("") && 
							!questionList.get(counter).getOption4().equals("null")) {
						findViewById(R.id.result4Layout).setBackgroundColor(Color.TRANSPARENT);
						if(questionList.get(counter).getOptionMarked().equals("4") || questionList.get(counter).getOptionMarked().equals("d")) {
							findViewById(R.id.result4Layout).setBackgroundResource(R.drawable.red);
							opt4.setChecked(true);
						}
						if(questionList.get(counter).getCorrectOption().equals("4") || questionList.get(counter).getCorrectOption().equals("d")) {
							findViewById(R.id.result4Layout).setBackgroundResource(R.drawable.green);
						}
						if(((LinearLayout)findViewById(R.id.result4Layout)).getChildCount() == 3)
							((LinearLayout)findViewById(R.id.result4Layout)).removeViewAt(2);
						oWebView = getOptionWebView();
						oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption4(), "text/html", "UTF-8", null);
						((LinearLayout)findViewById(R.id.result4Layout)).addView(oWebView, 2);
						findViewById(R.id.result4Layout).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.result4Layout).setVisibility(View.GONE);
						AppUsageTrackAPI.trackErrorEvent("error", "viewQuesSet", "ViewQuestionSet showTest", System.currentTimeMillis(), "Counter="+counter, "Next Result4 visibility gone");
					}
					
					if (!questionList.get(counter).getOption5().equals("") && 
							!questionList.get(counter).getOption5().equals("null")) {
						findViewById(R.id.result5Layout).setBackgroundColor(Color.TRANSPARENT);
						if(questionList.get(counter).getOptionMarked().equals("5") || questionList.get(counter).getOptionMarked().equals("e")) {
							findViewById(R.id.result5Layout).setBackgroundResource(R.drawable.red);
							opt5.setChecked(true);
						}
						if(questionList.get(counter).getCorrectOption().equals("5") || questionList.get(counter).getCorrectOption().equals("e")) {
							findViewById(R.id.result5Layout).setBackgroundResource(R.drawable.green);
						}
						if(((LinearLayout)findViewById(R.id.result5Layout)).getChildCount() == 3)
							((LinearLayout)findViewById(R.id.result5Layout)).removeViewAt(2);
						oWebView = getOptionWebView();
						oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption5(), "text/html", "UTF-8", null);
						((LinearLayout)findViewById(R.id.result5Layout)).addView(oWebView, 2);						
						findViewById(R.id.result5Layout).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.result5Layout).setVisibility(View.GONE);
						AppUsageTrackAPI.trackErrorEvent("error", "viewQuesSet", "ViewQuestionSet showTest", System.currentTimeMillis(), "Counter="+counter, "Next Result5 visibility gone");
					}
					
					// The solution button follows the current question, so it can appear and
					// disappear while moving through the set.
					if (questionList
							.get(counter).getSolution()!=null && 
							!questionList
							.get(counter).getSolution().equals("null") &&
							!questionList
							.get(counter)
							.getSolution().equals(""))
						viewSolution.setVisibility(View.VISIBLE);
					else{
						viewSolution.setVisibility(View.INVISIBLE);
						AppUsageTrackAPI.trackErrorEvent("error", "viewQuesSet", "ViewQuestionSet showTest", System.currentTimeMillis(), "Counter="+counter, "Solution next visibility gone");
					}
					
					// On reaching the last question, e.g. counter 9 of len 10, Next is hidden
					// because a further click would fail the guard anyway.
					if (counter == len - 1)
						nextNavigation.setVisibility(Button.INVISIBLE);
				}
			}
		});
		// Mirror of the Next listener: steps back one question and rebuilds the same views from
		// questionList.get(counter).
		prevNavigation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Previous always re-shows Next, because moving back leaves at least one question
				// ahead; when counter is 1 the step reaches the first question, so Previous is
				// hidden first.
				if (counter > 0) {
					nextNavigation.setVisibility(Button.VISIBLE);
					if (counter == 1)
						prevNavigation.setVisibility(Button.INVISIBLE);

					counter--;
					testTitle.setText(testName + "  Ques. "+ (counter + 1) + "/" + len);
					
					if((questionList.get(counter).getIsBookmarked()!=null && !questionList.get(counter).getIsBookmarked().equals("F") && !questionList.get(counter).getIsBookmarked().equals(""))) {
						optionsMenu.findItem(R.id.action_menu_bookmark).setIcon(getResources().getDrawable(R.drawable.bookmark_on));
						optionsMenu.findItem(R.id.action_menu_bookmark).setEnabled(false);
						AppUsageTrackAPI.trackErrorEvent("error", "viewQuesSet", "ViewQuestionSet showTest", System.currentTimeMillis(), "Counter="+counter, "Bookmark previous visibility gone");
					}
					else {
						optionsMenu.findItem(R.id.action_menu_bookmark).setIcon(getResources().getDrawable(R.drawable.bookmark));
						optionsMenu.findItem(R.id.action_menu_bookmark).setEnabled(true);
					}
					
					// Same slot replacement as in the Next listener, so indexes 0 and 1 stay
					// filled whichever way the user moves.
					if (!questionList
							.get(counter).getInstruction().equals("") && !questionList
							.get(counter).getInstruction().equals("null")) {
						questionContainer.removeViewAt(0);
						iWebView =  null;
						iWebView = getInstructionWebView();
						questionContainer.addView(iWebView, 0);
						iWebView.loadDataWithBaseURL(imageBaseURL, questionList
								.get(counter).getInstruction(), "text/html",
								"utf-8", null);
					}else{
						questionContainer.removeViewAt(0);
						iWebView =  null;
						iWebView = getInstructionWebView();
						questionContainer.addView(iWebView, 0);
						iWebView.loadDataWithBaseURL(imageBaseURL, questionList
								.get(counter).getInstruction(), "text/html",
								"utf-8", null);
						iWebView.setVisibility(View.GONE);
						AppUsageTrackAPI.trackErrorEvent("error", "viewQuesSet", "ViewQuestionSet showTest", System.currentTimeMillis(), "Counter="+counter, "Prev question instruction visibility gone");
					}

					if (!questionList
							.get(counter).getDescription().equals("") && !questionList
							.get(counter).getDescription().equals("null")) {
						questionContainer.removeViewAt(1);
						qWebView =  null;
						qWebView = getQuestionWebView();
						questionContainer.addView(qWebView, 1);
						qWebView.loadDataWithBaseURL(imageBaseURL, questionList
								.get(counter).getDescription(), "text/html",
								"utf-8", null);
					}else{
						questionContainer.removeViewAt(1);
						qWebView =  null;
						qWebView = getQuestionWebView();
						questionContainer.addView(qWebView, 1);
						qWebView.loadDataWithBaseURL(imageBaseURL, questionList
								.get(counter).getDescription(), "text/html",
								"utf-8", null);
						qWebView.setVisibility(View.GONE);
						AppUsageTrackAPI.trackErrorEvent("error", "viewQuesSet", "ViewQuestionSet showTest", System.currentTimeMillis(), "Counter="+counter, "Prev quetion description visibility gone");
					}
					// Clears the checks before the options for the earlier question are marked
					// again.
					clearRadioGroup();
					if (!questionList.get(counter).getOption1().equals("") && 
							!questionList.get(counter).getOption1().equals("null")) {
						findViewById(R.id.result1Layout).setBackgroundColor(Color.TRANSPARENT);
						if(questionList.get(counter).getOptionMarked().equals("1") || questionList.get(counter).getOptionMarked().equals("a")) {
							findViewById(R.id.result1Layout).setBackgroundResource(R.drawable.red);
							opt1.setChecked(true);
						}
						if(questionList.get(counter).getCorrectOption().equals("1") || questionList.get(counter).getCorrectOption().equals("a")) {
							findViewById(R.id.result1Layout).setBackgroundResource(R.drawable.green);
						}
						if(((LinearLayout)findViewById(R.id.result1Layout)).getChildCount() == 3)
							((LinearLayout)findViewById(R.id.result1Layout)).removeViewAt(2);
						oWebView = getOptionWebView();
						oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption1(), "text/html", "UTF-8", null);
						((LinearLayout)findViewById(R.id.result1Layout)).addView(oWebView, 2);
						findViewById(R.id.result1Layout).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.result1Layout).setVisibility(View.GONE);
						AppUsageTrackAPI.trackErrorEvent("error", "viewQuesSet", "ViewQuestionSet showTest", System.currentTimeMillis(), "Counter="+counter, "Previous Result1 visibility gone");
					}
					if (!questionList.get(counter).getOption2().equals("") &&  
							!questionList.get(counter).getOption2().equals("null")) {
						findViewById(R.id.result2Layout).setBackgroundColor(Color.TRANSPARENT);
						if(questionList.get(counter).getOptionMarked().equals("2") || questionList.get(counter).getOptionMarked().equals("b")) {
							findViewById(R.id.result2Layout).setBackgroundResource(R.drawable.red);
							opt2.setChecked(true);
						}
						if(questionList.get(counter).getCorrectOption().equals("2") || questionList.get(counter).getCorrectOption().equals("b")) {
							findViewById(R.id.result2Layout).setBackgroundResource(R.drawable.green);
						}
						if(((LinearLayout)findViewById(R.id.result2Layout)).getChildCount() == 3)
							((LinearLayout)findViewById(R.id.result2Layout)).removeViewAt(2);
						oWebView = getOptionWebView();
						oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption2(), "text/html", "UTF-8", null);
						((LinearLayout)findViewById(R.id.result2Layout)).addView(oWebView, 2);
						findViewById(R.id.result2Layout).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.result2Layout).setVisibility(View.GONE);
						AppUsageTrackAPI.trackErrorEvent("error", "viewQuesSet", "ViewQuestionSet showTest", System.currentTimeMillis(), "Counter="+counter, "Previous Result2 visibility gone");
					}
					if (!questionList.get(counter).getOption3().equals("") && 
							!questionList.get(counter).getOption3().equals("null")) {
						findViewById(R.id.result3Layout).setBackgroundColor(Color.TRANSPARENT);
						if(questionList.get(counter).getOptionMarked().equals("3") || questionList.get(counter).getOptionMarked().equals("c")) {
							findViewById(R.id.result3Layout).setBackgroundResource(R.drawable.red);
							opt3.setChecked(true);
						}
						if(questionList.get(counter).getCorrectOption().equals("3") || questionList.get(counter).getCorrectOption().equals("c")) {
							findViewById(R.id.result3Layout).setBackgroundResource(R.drawable.green);
						}
						if(((LinearLayout)findViewById(R.id.result3Layout)).getChildCount() == 3)
							((LinearLayout)findViewById(R.id.result3Layout)).removeViewAt(2);
						oWebView = getOptionWebView();
						oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption3(), "text/html", "UTF-8", null);
						((LinearLayout)findViewById(R.id.result3Layout)).addView(oWebView, 2);
						findViewById(R.id.result3Layout).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.result3Layout).setVisibility(View.GONE);
						AppUsageTrackAPI.trackErrorEvent("error", "viewQuesSet", "ViewQuestionSet showTest", System.currentTimeMillis(), "Counter="+counter, "Previous Result3 visibility gone");
					}
					if (!questionList.get(counter).getOption4().equals("") && 
							!questionList.get(counter).getOption4().equals("null")) {
						findViewById(R.id.result4Layout).setBackgroundColor(Color.TRANSPARENT);
						if(questionList.get(counter).getOptionMarked().equals("4") || questionList.get(counter).getOptionMarked().equals("d")) {
							findViewById(R.id.result4Layout).setBackgroundResource(R.drawable.red);
							opt4.setChecked(true);
						}
						if(questionList.get(counter).getCorrectOption().equals("4") || questionList.get(counter).getCorrectOption().equals("d")) {
							findViewById(R.id.result4Layout).setBackgroundResource(R.drawable.green);
						}
						if(((LinearLayout)findViewById(R.id.result4Layout)).getChildCount() == 3)
							((LinearLayout)findViewById(R.id.result4Layout)).removeViewAt(2);
						oWebView = getOptionWebView();
						oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption4(), "text/html", "UTF-8", null);
						((LinearLayout)findViewById(R.id.result4Layout)).addView(oWebView, 2);
						findViewById(R.id.result4Layout).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.result4Layout).setVisibility(View.GONE);
						AppUsageTrackAPI.trackErrorEvent("error", "viewQuesSet", "ViewQuestionSet showTest", System.currentTimeMillis(), "Counter="+counter, "Previous Result4 visibility gone");
					}
					if (!questionList.get(counter).getOption5().equals("") && 
							!questionList.get(counter).getOption5().equals("null")) {
						findViewById(R.id.result5Layout).setBackgroundColor(Color.TRANSPARENT);
						if(questionList.get(counter).getOptionMarked().equals("5") || questionList.get(counter).getOptionMarked().equals("e")) {
							findViewById(R.id.result5Layout).setBackgroundResource(R.drawable.red);
							opt5.setChecked(true);
						}
						if(questionList.get(counter).getCorrectOption().equals("5") || questionList.get(counter).getCorrectOption().equals("e")) {
							findViewById(R.id.result5Layout).setBackgroundResource(R.drawable.green);
						}
						if(((LinearLayout)findViewById(R.id.result5Layout)).getChildCount() == 3)
							((LinearLayout)findViewById(R.id.result5Layout)).removeViewAt(2);
						oWebView = getOptionWebView();
						oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption5(), "text/html", "UTF-8", null);
						((LinearLayout)findViewById(R.id.result5Layout)).addView(oWebView, 2);
						findViewById(R.id.result5Layout).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.result5Layout).setVisibility(View.GONE);
						AppUsageTrackAPI.trackErrorEvent("error", "viewQuesSet", "ViewQuestionSet showTest", System.currentTimeMillis(), "Counter="+counter, "Previous Result5 visibility gone");
					}
					
					if (questionList.get(counter).getSolution()!=null && 
							!questionList.get(counter).getSolution().equals("null") &&
							!questionList.get(counter).getSolution().equals(""))
						viewSolution.setVisibility(View.VISIBLE);
					else{
						viewSolution.setVisibility(View.INVISIBLE);
						AppUsageTrackAPI.trackErrorEvent("error", "viewQuesSet", "ViewQuestionSet showTest", System.currentTimeMillis(), "Counter="+counter, "Solution previous visibility gone");
					}
					if (counter == len - 1)
						nextNavigation.setText("Submit");
				}
			}
		});
		
		// Sets the solution button from question 0 once more before its click listener is
		// attached.
		if (questionList.get(counter)
				.getSolution()!=null && !questionList.get(counter)
				.getSolution().equals("null")
				&&!questionList.get(counter).getSolution().equals(""))
			viewSolution.setVisibility(View.VISIBLE);
		else{
			viewSolution.setVisibility(Button.INVISIBLE);
			AppUsageTrackAPI.trackErrorEvent("error", "viewQuesSet", "ViewQuestionSet showTest", System.currentTimeMillis(), "Counter="+counter, "Solution visibility gone");
		}
		
		// Reads counter at click time, so the solution screen gets whichever question is on
		// screen, along with the test type, product and module already used for the images here.
		viewSolution.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ViewQuestionSet.this, ViewSolution.class);
				intent.putExtra("QUESTION_INSTRUCTION", questionList.get(counter).getInstruction());
				intent.putExtra("QUESTION_QUESTION", questionList.get(counter).getDescription());
				intent.putExtra("QUESTION_SOLUTION", questionList.get(counter).getSolution());
				intent.putExtra("TEST_TYPE",testType);
				intent.putExtra("PRODUCT_ID",productId);
				intent.putExtra("MODULE_NAME",moduleName);
				startActivity(intent);
			}
		});
	}

	/**
	 * Unchecks all five option buttons; the navigation listeners call it before marking the
	 * current question's answer.
	 */
	private void clearRadioGroup() {
		opt1.setChecked(false);
		opt2.setChecked(false);
		opt3.setChecked(false);
		opt4.setChecked(false);
		opt5.setChecked(false);
	}
	
	/**
	 * Builds a full-width, wrap-height WebView for the question description, with no page cache
	 * and load errors reported to the tracker together with the current counter.
	 */
	private WebView getQuestionWebView() {
		WebView webview = new WebView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	           ViewGroup.LayoutParams.MATCH_PARENT,
	           ViewGroup.LayoutParams.WRAP_CONTENT);
		// The 20 pixel bottom margin separates this view from the next one in the container.
		params.setMargins(0, 0, 0, 20);
		webview.setLayoutParams(params);
		webview.setHorizontalScrollBarEnabled(true);
		// LOAD_NO_CACHE makes each load skip the WebView cache.
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Only the error callback is overridden; the rest of the navigation handling is inherited
		// from WebViewClient.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				AppUsageTrackAPI.trackErrorEvent("error", "viewQuesSet", "ViewQuestionSet getQuestionWebView", System.currentTimeMillis(), "failingUrl="+failingUrl+" description="+description+" errorCode="+errorCode+" counter="+counter, "Webview errors");
			}
		});
		return webview;
	}
	
	
	/**
	 * Builds the WebView placed at index 2 of an option row; it wraps its content in both
	 * directions.
	 */
	private WebView getOptionWebView() {
		WebView webview = new WebView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	           ViewGroup.LayoutParams.WRAP_CONTENT,
	           ViewGroup.LayoutParams.WRAP_CONTENT);
		webview.setLayoutParams(params);
		// The transparent background lets the row's red or green drawable show behind the option
		// text.
		webview.setBackgroundColor(Color.TRANSPARENT);
		// Returning true for ACTION_MOVE consumes drag events so the option view does not scroll;
		// taps and every other action return false and pass on.
		webview.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        return (event.getAction() == MotionEvent.ACTION_MOVE);
		    }
		});
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				AppUsageTrackAPI.trackErrorEvent("error", "viewQuesSet", "ViewQuestionSet getOptionWebView", System.currentTimeMillis(), "failingUrl="+failingUrl+" description="+description+" errorCode="+errorCode+" counter="+counter, "Webview errors");
			}
		});
		return webview;
	}
	
	/**
	 * Same set-up as getQuestionWebView, with a separate method name in the error event so
	 * instruction load failures can be told apart.
	 */
	private WebView getInstructionWebView() {
		WebView webview = new WebView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	           ViewGroup.LayoutParams.MATCH_PARENT,
	           ViewGroup.LayoutParams.WRAP_CONTENT);
		
		params.setMargins(0, 0, 0, 20);
		webview.setLayoutParams(params);
		webview.setHorizontalScrollBarEnabled(true);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				AppUsageTrackAPI.trackErrorEvent("error", "viewQuesSet", "ViewQuestionSet getInstructionWebView", System.currentTimeMillis(), "failingUrl="+failingUrl+" description="+description+" errorCode="+errorCode+" counter="+counter, "Webview errors");
			}
		});
		return webview;
	}

	/**
	 * Removes every carriage return, line feed and tab, then trims the ends; for example "\ta\r\nb
	 * " becomes "ab".
	 */
	public String escapeHTML(String json) {
		return json.replaceAll("\r", "").replaceAll("\n", "").replaceAll("\t", "").trim();
	}

	/**
	 * Storing the menu before getQuestionSetDetails matters, because showTest looks up the
	 * bookmark item right away. Returning true makes the menu show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_test_gym_score, menu);
		optionsMenu = menu; 
		getQuestionSetDetails();
		return true;
	}

	/**
	 * Home closes this screen; the bookmark item starts a request for the question on screen and
	 * shows a progress dialog that the request's callbacks dismiss.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			return true;

		case R.id.action_menu_bookmark:
			// The request is queued before the dialog is created and shown, and the callbacks
			// dismiss whatever dialog mprogressDialog holds when they run.
			bookmarkQuestion(questionList.get(counter).getQuestionId());
			mprogressDialog = new ProgressDialog(this);
			mprogressDialog.setMessage("Marking Bookmark..");
			mprogressDialog.show();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Passes true so toogleBookmark sends setunset "1".
	 */
	protected boolean bookmarkQuestion(String questionId) {
		
		return toogleBookmark(true, questionId);
	}
	
	
	
	/**
	 * Posts the module name, user id, question id and set/unset flag as a form, then handles the
	 * reply on OkHttp's callback thread. Success is an "errorcode" of 0 in the JSON body. Every
	 * failure path shows the same retry toast.
	 */
	private boolean toogleBookmark(boolean setunset, String questionId){
		
		// A local captured by the anonymous callback must be effectively final, so the flag is
		// wrapped in a mutable holder the callback can write to.
		final MutableBoolean result = new MutableBoolean();

		String url= "https://www.exam-portal.example/mapp/app/AddTGymBookmarkNoComment.jsp";
		OkHttpClient client = Okhttp3Singleton.getInstance(this).getClient();
		// Reloads preferences so userId reflects what is currently stored before it goes into the
		// form.
		Preferences.getInstance().load(this);

		// The boolean becomes "1" when true and "0" when false.
		FormBody bodyObj = new FormBody.Builder()
				.add("moduleName",moduleName)
				.add("userid",Preferences.getInstance().userId)
				.add("questionId",questionId)
				.add("setunset",setunset?"1":"0")
				.build();

		Request reqObj = new Request.Builder()
				.post(bodyObj)
				.url(url)
				.build();
		// enqueue returns at once and runs the callback on a background thread, so this method
		// does not wait for the server.
		client.newCall(reqObj).enqueue(new okhttp3.Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				Utils.showToastOnUI(ViewQuestionSet.this,"Error while bookmarking. Please try again.");
				Utils.dismissDialog(ViewQuestionSet.this,mprogressDialog);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {

				// The dialog is dismissed first so it closes even if reading or parsing the body
				// fails below.
				Utils.dismissDialog(ViewQuestionSet.this,mprogressDialog);

				if(response!=null){
					// The whole body is read into a string before parsing; a body that is not JSON
					// goes to the JSONException branch.
					String respStr = response.body().string();
					try {
						JSONObject jsonResp = new JSONObject(respStr);
						// A reply without "errorcode", or with any non-zero value, is treated as a
						// failure.
						if(jsonResp.has("errorcode") && jsonResp.getInt("errorcode")==0){
							Log.i(TAG,"onResponse: Bookmark toggled successfully.");
							result.value=true;

							// Menu and list updates must run on the UI thread, so they are posted
							// there from the OkHttp thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Writing "T" makes the question count as bookmarked under the
									// flag rule used during navigation, so returning to it shows
									// the filled, disabled icon.
									questionList.get(counter).setIsBookmarked("T");
									optionsMenu.findItem(R.id.action_menu_bookmark).setIcon(getResources().getDrawable(R.drawable.bookmark_on));
									optionsMenu.findItem(R.id.action_menu_bookmark).setEnabled(false);
									Utils.showToastOnUI(ViewQuestionSet.this,"Bookmarked!");
								}
							});

						}else{
							//Show Error
							Utils.showToastOnUI(ViewQuestionSet.this,"Error while bookmarking. Please try again.");
						}
					} catch (JSONException e) {
						Utils.showToastOnUI(ViewQuestionSet.this,"Error while bookmarking. Please try again.");
					}
				}else{
					//Show Error
					Utils.showToastOnUI(ViewQuestionSet.this,"Error while bookmarking. Please try again.");
				}
			}
		});
		return result.value;
	}

	protected boolean unbookmarkQuestion(String questionId) {
		return false;
	}
	
	/**
	 * Logs the screen as closed under this instance's hashCode and dismisses any bookmark dialog
	 * still showing before the screen goes to the background.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		AppUsageTrackAPI.trackScreenView("ViewQuestionSet", String.valueOf(this.hashCode()), System.currentTimeMillis(), "closeScreen");
		Utils.dismissDialog(ViewQuestionSet.this,mprogressDialog);
	}
	
	/**
	 * Re-initialises the tracker and logs the screen as opened under the same hashCode used by
	 * onPause, so the two events pair up.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		AppUsageTrackAPI.initTracker(this);
		AppUsageTrackAPI.trackScreenView("ViewQuestionSet", String.valueOf(this.hashCode()), System.currentTimeMillis(), "openScreen");
	}	
	
	/**
	 * Dismisses the bookmark dialog if it is still shown when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.dismissDialog(ViewQuestionSet.this,mprogressDialog);
	}

	/**
	 * Holder for one boolean that the asynchronous bookmark callback can set; it starts false.
	 */
	class MutableBoolean {
		boolean value = false;
	}
}
