/*
 * Shows one question's instruction, question text and solution as HTML in three WebViews, taking
 * all three strings from the launching intent's extras. onCreate sets up the action bar and reads
 * the extras, or sends the user to Home if there are none. It then settles which product folder
 * and which base URL relative resources resolve against, and calls showSolution, which loads each
 * non-empty piece and hides the rest. onResume and onPause report the screen opening and closing,
 * with the activity's hashCode as the instance id.
 */
package com.evvorix.msis;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvorix.msis.dao.DAO;
import com.evvorix.msis.utils.AppUsageTrackAPI;
import com.evvorix.msis.utils.Preferences;
import com.evvorix.msis.utils.Typefaces;

public class ViewSolution extends ActionBarActivity {

	private WebView instructionWebView;
	private WebView questionWebView;
	private WebView solutionWebView;
	private String instruction;
	private String question;
	private String solution;
	private String moduleName;
	private String productId;
	private String testtype;
	/**
	 * Free tests resolve relative references against the bundled assets; other tests resolve them
	 * against a folder per product under the download directory.
	 */
	private String imageBaseURL;
	private static final String TAG = "ViewSolution";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUsageTrackAPI.initTracker(this);
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.testgymsolution);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		View v = LayoutInflater.from(this).inflate(R.layout.action_bar_layout, null);
		((TextView) v.findViewById(R.id.actionBarTitle)).setText("Solution");
		((TextView) v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
		v.findViewById(R.id.actionBarBackground).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9C27B0")));
		getSupportActionBar().setCustomView(v);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9C27B0")));
		// Without extras there is nothing to show, so the user goes to Home and the activity
		// finishes; the return stops onCreate from reaching the code below with null fields.
		if(getIntent()!=null && getIntent().getExtras()!=null) {
			instruction = getIntent().getExtras().getString("QUESTION_INSTRUCTION");
			question = getIntent().getExtras().getString("QUESTION_QUESTION");
			solution = getIntent().getExtras().getString("QUESTION_SOLUTION");
			moduleName = getIntent().getExtras().getString("MODULE_NAME");
			productId = getIntent().getExtras().getString("PRODUCT_ID");
			testtype = getIntent().getExtras().getString("TEST_TYPE");
		} else {
			Intent intent = new Intent(getApplicationContext(), Home.class);
			startActivity(intent);
			finish();
			return;
		}
		// MODULE_NAME and TEST_TYPE are required extras, since both strings are dereferenced below
		// without a null check.
		DAO dao = DAO.getInstance(this);
		// When the DAO reports every product of a module as bought, the module-wide product id
		// replaces the one passed in, so files are read from that product's folder; the "General
		// Awareness" module always keeps the passed id.
		if(!moduleName.equals("General Awareness") && dao.checkIfModuleAllProductPurchased(moduleName))
			productId = dao.getProductIdForAllModule(moduleName);
		if(testtype.equals("FREE")) {
			imageBaseURL = "file:///android_asset/";
		} else {
			imageBaseURL = "file://" + Preferences.getInstance().downloadDirectoryPath + "MBA_Guide/" + productId +"/";			
		}
		showSolution();

	}

	public void showSolution() {
		LinearLayout questionContainer = (LinearLayout) findViewById(R.id.questionSolutionContainer);
		
		instructionWebView = (WebView) questionContainer.findViewById(R.id.solutionInstruction);
		questionWebView = (WebView) questionContainer.findViewById(R.id.solutionQuestion);
		solutionWebView = (WebView) questionContainer.findViewById(R.id.solution);


		// Here and for the question and the solution, the text "null" also counts as absent.
		if(instruction!=null && !instruction.equals("null") && !instruction.equals("")) {
			// The base URL lets relative sources in the HTML resolve, so an img src of "a.png"
			// loads imageBaseURL + "a.png".
			instructionWebView.loadDataWithBaseURL(imageBaseURL, instruction, "text/html", "UTF-8", null);	
		} else  {
			instructionWebView.setVisibility(View.GONE);
			// A hidden part is also logged as an error event carrying the value it had, which is
			// null, "" or "null".
			AppUsageTrackAPI.trackErrorEvent("error", "viewSolution", "ViewSolution showSolution", System.currentTimeMillis(),  "instruction=" + instruction, "Question instruction visibility gone");
		}
		if(question!=null && !question.equals("") && !question.equals("null")) {
			questionWebView.loadDataWithBaseURL(imageBaseURL, question, "text/html", "UTF-8", null);
		} else {
			AppUsageTrackAPI.trackErrorEvent("error", "viewSolution", "ViewSolution showSolution", System.currentTimeMillis(),  "question=" + question, "Question visibility gone");
			questionWebView.setVisibility(View.GONE);
		}
		if(solution!=null && (!solution.equals("")) && !solution.equals("null")) {
			solutionWebView.loadDataWithBaseURL(imageBaseURL, solution, "text/html", "UTF-8", null);
		} else {
			AppUsageTrackAPI.trackErrorEvent("error", "viewSolution", "ViewSolution showSolution", System.currentTimeMillis(),  "solution=" + solution, "Solution visibility gone");
			solutionWebView.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The hashCode pairs this close event with the open event sent from onResume for the same
		// instance.
		AppUsageTrackAPI.trackScreenView(TAG, ""+hashCode(), System.currentTimeMillis(), "closeScreen");
	}
	@Override
	protected void onResume() {
		super.onResume();
		AppUsageTrackAPI.initTracker(this);
		AppUsageTrackAPI.trackScreenView(TAG, ""+hashCode(), System.currentTimeMillis(), "openScreen");
	}
}
