/*
 * Shows a finished question set one question at a time for review. Questions come from the DAO
 * only after the options menu exists, because rendering uses the bookmark menu item. Each
 * question's instruction, description and up to five options are drawn as HTML in WebViews, with
 * the marked option red and the correct option green. Next and previous handlers move the shared
 * counter index and redraw the current question. The bookmark action writes through the DAO and
 * updates the in-memory flag, and the solution button opens another screen with the current
 * question's text.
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
import android.view.View.OnTouchListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evvorix.msis.dao.DAO;
import com.evvorix.msis.utils.AppUsageTrackAPI;
import com.evvorix.msis.utils.Preferences;
import com.evvorix.msis.utils.Typefaces;
import com.evvorix.msis.vo.QuestionVO;

import java.util.List;

/**
 * Lifecycle order matters here: onCreate only binds views and reads extras, onCreateOptionsMenu
 * stores the menu and then triggers loading, and every later handler reads the same counter and
 * questionList fields.
 */
public class ViewGAQuestionSet extends ActionBarActivity {
	/**
	 * Filled once by getQuestionSetDetails and indexed by counter; bookmark toggles change entries
	 * in this list in place, so the flag survives moving back and forth within the screen.
	 */
	private List<QuestionVO> questionList;
	private String questionSetId;
	/**
	 * Cached question count set in showTest; the navigation guards compare counter against len -
	 * 1.
	 */
	private int len;
	/**
	 * The five option radio buttons are only used to show which option was marked; they are
	 * cleared and re-checked on every move.
	 */
	private RadioButton opt1;
	private RadioButton opt2;
	private RadioButton opt3;
	private RadioButton opt4;
	private RadioButton opt5;
	/**
	 * Next is hidden on the last question and previous is hidden on the first, so the visible
	 * buttons track the counter.
	 */
	private Button nextNavigation;
	private Button prevNavigation;
	private Button viewSolution;
	private TextView testTitle;
	/**
	 * Zero-based index of the shown question; the title shows counter + 1, so counter 2 with len
	 * 10 reads "Ques. 3/10". Error reports from the WebViews also include it.
	 */
	private int counter;
	/**
	 * The instruction view sits at child index 0 and the description view at child index 1 of the
	 * question container; navigation replaces both by these positions.
	 */
	private WebView qWebView;
	private WebView iWebView;
	/**
	 * Holds whichever option WebView was created last; each option row keeps its own view as a
	 * child, so this field is only a working reference.
	 */
	private WebView oWebView;
	/**
	 * Base URL passed to loadDataWithBaseURL so relative image paths in the question HTML resolve
	 * against the app's asset folder.
	 */
	private String imageBaseURL;
	private String testName;
	private String moduleName;
	private String productId;
	/**
	 * Test type from the launching Intent, passed on unchanged to the solution screen together
	 * with productId and moduleName.
	 */
	private String tgtesttype;
	/**
	 * Assigned in onCreateOptionsMenu; showTest and both navigation handlers dereference it, so
	 * they must not run before the menu is created.
	 */
	private Menu optionsMenu;
	/**
	 * Screen name sent with the open and close tracking events in onResume and onPause.
	 */
	private static final String TAG="ViewGAQuestionSet";

	/**
	 * Sets up the window, action bar and view references. It does not load questions; that happens
	 * once the options menu has been created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tracker is initialised before anything else so later tracking calls in this screen
		// have a context.
		AppUsageTrackAPI.initTracker(this);
		// The indeterminate progress feature has to be requested before setContentView, or the
		// window rejects it.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.activity_view_gaquestion_set);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// Loading preferences.
		Preferences.getInstance().load(this);

		// Get question set id from previous activity.
		if (getIntent() != null && getIntent().getExtras() != null) {
			// Every extra is read with getString, so a missing key leaves its field null; a null
			// moduleName, for example, is shown as the text "null" in the action bar title through
			// string concatenation.
			questionSetId = getIntent().getExtras().getString("QSET_ID");
			moduleName = getIntent().getExtras().getString("MODULE_NAME");
			testName = getIntent().getExtras().getString("TEST_NAME");
			productId = getIntent().getExtras().getString("PRODUCT_ID");
			tgtesttype = getIntent().getExtras().getString("TEST_TYPE");
		} else {
			// Without extras GAHome is started, but this method does not return, so the setup
			// below still runs with null identifiers.
			Intent i = new Intent(getApplicationContext(), GAHome.class);
			startActivity(i);
		}

		// These action bar calls repeat the two above and add the icon and custom title view; the
		// built-in title is turned off so only the custom view's text shows.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// The custom title is inflated without a parent and reads "My Scores > " followed by the
		// module name.
		View v = LayoutInflater.from(this).inflate(R.layout.action_bar_layout,
				null);
		((TextView) v.findViewById(R.id.actionBarTitle)).setText("My Scores"
				+ " > " + moduleName);
		((TextView) v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces
				.get(this, "Roboto-Regular"));
		// The same colour is set on the custom view background and on the action bar itself, so
		// both layers match.
		v.findViewById(R.id.actionBarBackground).setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#E04006")));
		getSupportActionBar().setCustomView(v);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#E04006")));



		// Binds the five option radio buttons that showTest and the navigation handlers check to
		// mark the chosen answer.
		opt1 = (RadioButton) findViewById(R.id.resultopt1);
		opt2 = (RadioButton) findViewById(R.id.resultopt2);
		opt3 = (RadioButton) findViewById(R.id.resultopt3);
		opt4 = (RadioButton) findViewById(R.id.resultopt4);
		opt5 = (RadioButton) findViewById(R.id.resultopt5);

		prevNavigation = (Button) findViewById(R.id.resultPrevious);
		nextNavigation = (Button) findViewById(R.id.resultNext);

		testTitle = (TextView) findViewById(R.id.scoreTestName);
		// The title first shows only the test name; showTest replaces it with the question
		// position once questions are loaded.
		testTitle.setText(testName);
		viewSolution = (Button) findViewById(R.id.viewSolution);

		// The title gets the regular face and the three buttons the light face, both looked up by
		// name through Typefaces.
		testTitle.setTypeface(Typefaces.get(this, "Roboto-Regular"));
		prevNavigation.setTypeface(Typefaces.get(this, "Roboto-Light"));
		nextNavigation.setTypeface(Typefaces.get(this, "Roboto-Light"));
		viewSolution.setTypeface(Typefaces.get(this, "Roboto-Light"));

		//Helper to add full path for image loading
		imageBaseURL = "file:///android_asset/";

	}

	/**
	 * Adds nothing to the menu preparation; the bookmark item's state is set directly by showTest
	 * and the handlers.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Loads the question set identified by questionSetId. If it has at least one question it is
	 * shown; if it has none the activity finishes instead of showing an empty screen.
	 */
	protected void getQuestionSetDetails() {
		DAO dao = DAO.getInstance(this);
		questionList = dao.getQuestionsForGAQSet(questionSetId);

		// A null list from the DAO would throw here; only a non-null, non-empty list reaches
		// showTest.
		if (questionList.size() > 0)
			showTest();
		else
			finish();//Avoid if zero question
	}

	/**
	 * Resets counter to 0, builds the first question's views and installs the next, previous and
	 * solution click handlers. The handlers capture questionContainer and redraw the question at
	 * the new counter.
	 */
	public void showTest() {
		// Declared final so the anonymous click handlers can use it to replace child views 0 and
		// 1.
		final LinearLayout questionContainer = (LinearLayout) findViewById(R.id.questionResultContainer);
		counter = 0;
		len = questionList.size();

		// With 8 questions the first title reads "<test name>  Ques. 1/8".
		testTitle.setText(testName + "  Ques. " + (counter + 1) + "/" + len);

		//Initialize Webview
		iWebView = getInstructionWebView();
		// Each WebView is created in code with its own layout params and error reporting, and is
		// added to the container below.
		qWebView = getQuestionWebView();

		// question is bookmarked or not for bookmark icon on action bar
		if (questionList.get(counter).getIsBookmarked() == null
				|| questionList.get(counter).getIsBookmarked().equals("F")
				|| questionList.get(counter).getIsBookmarked().equals("")) {
			// A flag of null, "F" or "" counts as not bookmarked: the plain icon is shown and the
			// item stays enabled. Any other value, such as "T", shows the filled icon and disables
			// the item.
			optionsMenu.findItem(R.id.action_menu_bookmark)
					.setIcon(getResources().getDrawable(R.drawable.bookmark));
			optionsMenu.findItem(R.id.action_menu_bookmark).setEnabled(true);
		} else {
			optionsMenu.findItem(R.id.action_menu_bookmark)
					.setIcon(
							getResources().getDrawable(R.drawable.bookmark_on));
			optionsMenu.findItem(R.id.action_menu_bookmark).setEnabled(false);
		}

		// Instruction and description are dereferenced without null checks, so both must be
		// non-null strings; the literal text "null" counts as absent. An absent instruction is
		// still added, only hidden, so index 0 is always the instruction and the description
		// always lands at index 1.
		if (!questionList.get(counter).getInstruction().equals("")
				&& !(questionList.get(counter).getInstruction()
						.equals("null"))) {
			iWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter)
					.getInstruction(), "text/html", "UTF-8", null);
			questionContainer.addView(iWebView, 0);
		} else {
			iWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter)
					.getInstruction(), "text/html", "UTF-8", null);
			iWebView.setVisibility(View.GONE);
			questionContainer.addView(iWebView, 0);
		}

		if (!questionList.get(counter).getDescription().equals("")
				&& !questionList.get(counter).getDescription().equals("null")) {
			qWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter)
					.getDescription(), "text/html", "UTF-8", null);
			// Added at index 1 whether visible or not, which is the slot that removeViewAt(1) in
			// the navigation handlers relies on.
			questionContainer.addView(qWebView, 1);
		} else {
			qWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter)
					.getDescription(), "text/html", "UTF-8", null);
			qWebView.setVisibility(View.GONE);
			questionContainer.addView(qWebView, 1);
		}

		// Option 1 handle
		if (!questionList.get(counter).getOption1().equals("")
				&& !questionList.get(counter).getOption1().equals("null")) {

			// The row background is reset first so that only the red and green markers below can
			// colour it.
			findViewById(R.id.result1Layout).setBackgroundColor(
					Color.TRANSPARENT);
			// A marked option matches either its digit or its letter, here "1" or "a". The red
			// background and checked radio button mark the user's answer; getOptionMarked must not
			// be null.
			if (questionList.get(counter).getOptionMarked().equals("1")
					|| questionList.get(counter).getOptionMarked().equals("a")) {
				findViewById(R.id.result1Layout).setBackgroundResource(
						R.drawable.red);
				opt1.setChecked(true);
			}
			// The correct-answer check runs after the marked check, so when the user chose
			// correctly green replaces red. With marked "a" and correct "1" the row ends up green
			// and checked.
			if (questionList.get(counter).getCorrectOption().equals("1")
					|| questionList.get(counter).getCorrectOption().equals("a")) {
				findViewById(R.id.result1Layout).setBackgroundResource(
						R.drawable.green);
			}
			// The option HTML goes in at child index 2 of the row; the navigation handlers treat a
			// row with three children as holding an old option view at that index.
			oWebView = getOptionWebView();
			oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter)
					.getOption1(), "text/html", "UTF-8", null);
			((LinearLayout) findViewById(R.id.result1Layout)).addView(
					oWebView, 2);

		} else {
			// An empty or "null" option hides its row. In this first render a hidden row gets no
			// option view, so it keeps fewer than three children.
			findViewById(R.id.result1Layout).setVisibility(View.GONE);
		}

		// Option 2 handle
		if (!questionList.get(counter).getOption2().equals("")
				&& !questionList.get(counter).getOption2().equals("null")) {

			findViewById(R.id.result2Layout).setBackgroundColor(
					Color.TRANSPARENT);

			// Same rule as option 1, using "2" or "b"; options 3 to 5 follow with "3"/"c", "4"/"d"
			// and "5"/"e".
			if (questionList.get(counter).getOptionMarked().equals("2")
					|| questionList.get(counter).getOptionMarked().equals("b")) {
				findViewById(R.id.result2Layout).setBackgroundResource(
						R.drawable.red);
				opt2.setChecked(true);
			}
			if (questionList.get(counter).getCorrectOption().equals("2")
					|| questionList.get(counter).getCorrectOption().equals("b")) {
				findViewById(R.id.result2Layout).setBackgroundResource(
						R.drawable.green);
			}
			// A fresh WebView is made for every option, so oWebView only ever refers to the latest
			// one.
			oWebView = getOptionWebView();
			oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter)
					.getOption2(), "text/html", "UTF-8", null);
			((LinearLayout) findViewById(R.id.result2Layout)).addView(
					oWebView, 2);

		} else
			findViewById(R.id.result2Layout).setVisibility(View.GONE);

		// Option 3 handle
		if (!questionList.get(counter).getOption3().equals("")
				&& !questionList.get(counter).getOption3().equals("null")) {

			findViewById(R.id.result3Layout).setBackgroundColor(
					Color.TRANSPARENT);

			if (questionList.get(counter).getOptionMarked().equals("3")
					|| questionList.get(counter).getOptionMarked().equals("c")) {
				findViewById(R.id.result3Layout).setBackgroundResource(
						R.drawable.red);
				opt3.setChecked(true);
			}
			if (questionList.get(counter).getCorrectOption().equals("3")
					|| questionList.get(counter).getCorrectOption().equals("c")) {
				findViewById(R.id.result3Layout).setBackgroundResource(
						R.drawable.green);
			}
			oWebView = getOptionWebView();
			oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter)
					.getOption3(), "text/html", "UTF-8", null);
			((LinearLayout) findViewById(R.id.result3Layout)).addView(
					oWebView, 2);
		} else {
			findViewById(R.id.result3Layout).setVisibility(View.GONE);
		}

		// Option 4 handle
		if (!questionList.get(counter).getOption4().equals("")
				&& !questionList.get(counter).getOption4().equals("null")) {

			findViewById(R.id.result4Layout).setBackgroundColor(
					Color.TRANSPARENT);

			if (questionList.get(counter).getOptionMarked().equals("4")
					|| questionList.get(counter).getOptionMarked().equals("d")) {
				findViewById(R.id.result4Layout).setBackgroundResource(
						R.drawable.red);
				opt4.setChecked(true);
			}
			if (questionList.get(counter).getCorrectOption().equals("4")
					|| questionList.get(counter).getCorrectOption().equals("d")) {
				findViewById(R.id.result4Layout).setBackgroundResource(
						R.drawable.green);
			}

			oWebView = getOptionWebView();
			oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter)
					.getOption4(), "text/html", "UTF-8", null);
			((LinearLayout) findViewById(R.id.result4Layout)).addView(
					oWebView, 2);

		} else {
			findViewById(R.id.result4Layout).setVisibility(View.GONE);
		}

		// Option 5 handle
		if (!questionList.get(counter).getOption5().equals("")
				&& !questionList.get(counter).getOption5().equals("null")) {

			findViewById(R.id.result5Layout).setBackgroundColor(
					Color.TRANSPARENT);

			if (questionList.get(counter).getOptionMarked().equals("5")
					|| questionList.get(counter).getOptionMarked().equals("e")) {
				findViewById(R.id.result5Layout).setBackgroundResource(
						R.drawable.red);
				opt5.setChecked(true);
			}
			if (questionList.get(counter).getCorrectOption().equals("5")
					|| questionList.get(counter).getCorrectOption().equals("e")) {
				findViewById(R.id.result5Layout).setBackgroundResource(
						R.drawable.green);
			}
			oWebView = getOptionWebView();
			oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter)
					.getOption5(), "text/html", "UTF-8", null);
			((LinearLayout) findViewById(R.id.result5Layout)).addView(
					oWebView, 2);
		} else {
			findViewById(R.id.result5Layout).setVisibility(View.GONE);
		}

		// Show view solution button for question with solution
		if (questionList.get(counter).getSolution() != null
				&& !questionList.get(counter).getSolution().equals("null")
				&& !questionList.get(counter).getSolution().equals("")) {
			// INVISIBLE rather than GONE keeps the button's space in the layout, so the
			// surrounding controls do not shift between questions with and without a solution.
			viewSolution.setVisibility(View.VISIBLE);
		} else
			viewSolution.setVisibility(View.INVISIBLE);

		// Perform next operation on clicking next.
		nextNavigation.setOnClickListener(new OnClickListener() {
			// Advances to the next question and redraws everything for it in the same order as
			// showTest: bookmark icon, instruction, description, the five options and the solution
			// button.
			@Override
			public void onClick(View arg0) {
				// Moves only while a later question exists; with len 5, counters 0 to 3 advance
				// and a click at 4 does nothing.
				if (counter < len - 1) {
					// Leaving the first question makes the previous button available again.
					if (counter == 0)
						prevNavigation.setVisibility(View.VISIBLE);
					// The counter is increased before any redraw, so every lookup below reads the
					// new question.
					counter++;

					testTitle.setText(testName + "  Ques. " + (counter + 1)
							+ "/" + len);

					// The bookmark icon and enabled state are recomputed for the new question with
					// the same null, "F" and "" rule as showTest.
					if (questionList.get(counter).getIsBookmarked() == null
							|| questionList.get(counter).getIsBookmarked()
									.equals("F")
							|| questionList.get(counter).getIsBookmarked()
									.equals("")) {
						optionsMenu
								.findItem(R.id.action_menu_bookmark)
								.setIcon(
										getResources().getDrawable(
												R.drawable.bookmark));
						optionsMenu.findItem(R.id.action_menu_bookmark)
								.setEnabled(true);
					} else {
						optionsMenu
								.findItem(R.id.action_menu_bookmark)
								.setIcon(
										getResources().getDrawable(
												R.drawable.bookmark_on));
						optionsMenu.findItem(R.id.action_menu_bookmark)
								.setEnabled(false);
					}

					if (!(questionList.get(counter).getInstruction().equals(""))
							&& !(questionList.get(counter).getInstruction()
									.equals("null"))) {
						// The old instruction view at index 0 is removed and a new WebView is
						// inserted at the same index, rather than reloading the existing view.
						questionContainer.removeViewAt(0);
						iWebView = null;
						iWebView = getInstructionWebView();
						questionContainer.addView(iWebView, 0);
						iWebView.loadDataWithBaseURL(imageBaseURL,
								(questionList.get(counter).getInstruction()),
								"text/html", "utf-8", null);
					} else {
						// An absent instruction still gets a hidden view at index 0, so the
						// description stays at index 1 for the next move.
						questionContainer.removeViewAt(0);
						iWebView = null;
						iWebView = getInstructionWebView();
						questionContainer.addView(iWebView, 0);
						iWebView.loadDataWithBaseURL(imageBaseURL,
								questionList.get(counter).getInstruction(),
								"text/html", "utf-8", null);
						iWebView.setVisibility(View.GONE);
					}

					if (!questionList.get(counter).getDescription().equals("")
							&& !questionList.get(counter).getDescription()
									.equals("null")) {
						// The description view at index 1 is replaced in the same way, which
						// depends on the instruction always occupying index 0.
						questionContainer.removeViewAt(1);
						qWebView = null;
						qWebView = getQuestionWebView();
						questionContainer.addView(qWebView, 1);
						qWebView.loadDataWithBaseURL(imageBaseURL,
								questionList.get(counter).getDescription(),
								"text/html", "utf-8", null);
					} else {
						questionContainer.removeViewAt(1);
						qWebView = null;
						qWebView = getQuestionWebView();
						questionContainer.addView(qWebView, 1);
						qWebView.loadDataWithBaseURL(imageBaseURL, questionList
								.get(counter).getDescription(), "text/html",
								"utf-8", null);
						qWebView.setVisibility(View.GONE);
					}

					// Unchecks all options before the marked one is checked again, so a previous
					// question's choice does not stay checked.
					clearRadioGroup();

					if (!questionList.get(counter).getOption1().equals("")
							&& !questionList.get(counter).getOption1()
									.equals("null")) {

						// Each row is reset to transparent first, because the previous question
						// may have left it red or green.
						findViewById(R.id.result1Layout).setBackgroundColor(
								Color.TRANSPARENT);
						if (questionList.get(counter).getOptionMarked()
								.equals("1")
								|| questionList.get(counter).getOptionMarked()
										.equals("a")) {
							findViewById(R.id.result1Layout)
									.setBackgroundResource(R.drawable.red);
							opt1.setChecked(true);
						}
						if (questionList.get(counter).getCorrectOption()
								.equals("1")
								|| questionList.get(counter).getCorrectOption()
										.equals("a")) {
							findViewById(R.id.result1Layout)
									.setBackgroundResource(R.drawable.green);
						}

						// A row that already shows an option has three children; the old option
						// view at index 2 is removed before the new one is added. A row hidden
						// since the first render never got one, so nothing is removed.
						if ((((LinearLayout) findViewById(R.id.result1Layout))
								.getChildCount() == 3)) {
							((LinearLayout) findViewById(R.id.result1Layout))
									.removeViewAt(2);
						}

						oWebView = getOptionWebView();
						oWebView.loadDataWithBaseURL(imageBaseURL,
								questionList.get(counter).getOption1(), 
								"text/html", "UTF-8", null);
						((LinearLayout) findViewById(R.id.result1Layout))
								.addView(oWebView, 2);
						// The row is shown again because an earlier question may have hidden it
						// for an empty option.
						findViewById(R.id.result1Layout).setVisibility(
								View.VISIBLE);

					} else {
						// A missing option hides the row but leaves its old option view in place;
						// that view is removed the next time the row is filled.
						findViewById(R.id.result1Layout).setVisibility(
								View.GONE);
					}
					if (!questionList.get(counter).getOption2().equals("")
							&& !questionList.get(counter).getOption2()
									.equals("null")) {

						findViewById(R.id.result2Layout).setBackgroundColor(
								Color.TRANSPARENT);
						// Marked and correct matching for option 2 is the same as in showTest: "2"
						// or "b", with green applied last.
						if (questionList.get(counter).getOptionMarked()
								.equals("2")
								|| questionList.get(counter).getOptionMarked()
										.equals("b")) {
							findViewById(R.id.result2Layout)
									.setBackgroundResource(R.drawable.red);
							opt2.setChecked(true);
						}
						if (questionList.get(counter).getCorrectOption()
								.equals("2")
								|| questionList.get(counter).getCorrectOption()
										.equals("b")) {
							findViewById(R.id.result2Layout)
									.setBackgroundResource(R.drawable.green);
						}
						if ((((LinearLayout) findViewById(R.id.result2Layout))
								.getChildCount() == 3)) {
							((LinearLayout) findViewById(R.id.result2Layout))
									.removeViewAt(2);
						}
						oWebView = getOptionWebView();
						oWebView.loadDataWithBaseURL(imageBaseURL,
								questionList.get(counter).getOption2(), 
								"text/html", "UTF-8", null);
						((LinearLayout) findViewById(R.id.result2Layout))
								.addView(oWebView, 2);
						findViewById(R.id.result2Layout).setVisibility(
								View.VISIBLE);
					} else {
						findViewById(R.id.result2Layout).setVisibility(
								View.GONE);
					}

					if (!questionList.get(counter).getOption3().equals("")
							&& !questionList.get(counter).getOption3()
									.equals("null")) {

						findViewById(R.id.result3Layout).setBackgroundColor(
								Color.TRANSPARENT);
						if (questionList.get(counter).getOptionMarked()
								.equals("3")
								|| questionList.get(counter).getOptionMarked()
										.equals("c")) {
							findViewById(R.id.result3Layout)
									.setBackgroundResource(R.drawable.red);
							opt3.setChecked(true);
						}
						if (questionList.get(counter).getCorrectOption()
								.equals("3")
								|| questionList.get(counter).getCorrectOption()
										.equals("c")) {
							findViewById(R.id.result3Layout)
									.setBackgroundResource(R.drawable.green);
						}
						if ((((LinearLayout) findViewById(R.id.result3Layout))
								.getChildCount() == 3)) {
							((LinearLayout) findViewById(R.id.result3Layout))
									.removeViewAt(2);
						}
						oWebView = getOptionWebView();
						oWebView.loadDataWithBaseURL(imageBaseURL,
								questionList.get(counter).getOption3(), 
								"text/html", "UTF-8", null);
						((LinearLayout) findViewById(R.id.result3Layout))
								.addView(oWebView, 2);
						findViewById(R.id.result3Layout).setVisibility(
								View.VISIBLE);
					} else {
						findViewById(R.id.result3Layout).setVisibility(
								View.GONE);
					}

					if (!questionList.get(counter).getOption4().equals("")
							&& !questionList.get(counter).getOption4()
									.equals("null")) {

						findViewById(R.id.result4Layout).setBackgroundColor(
								Color.TRANSPARENT);
						if (questionList.get(counter).getOptionMarked()
								.equals("4")
								|| questionList.get(counter).getOptionMarked()
										.equals("d")) {
							findViewById(R.id.result4Layout)
									.setBackgroundResource(R.drawable.red);
							opt4.setChecked(true);
						}
						if (questionList.get(counter).getCorrectOption()
								.equals("4")
								|| questionList.get(counter).getCorrectOption()
										.equals("d")) {
							findViewById(R.id.result4Layout)
									.setBackgroundResource(R.drawable.green);
						}
						// The same three-children rule keeps exactly one option view per row no
						// matter how often the user moves back and forth.
						if ((((LinearLayout) findViewById(R.id.result4Layout))
								.getChildCount() == 3)) {
							((LinearLayout) findViewById(R.id.result4Layout))
									.removeViewAt(2);
						}
						oWebView = getOptionWebView();
						oWebView.loadDataWithBaseURL(imageBaseURL,
								questionList.get(counter).getOption4(), 
								"text/html", "UTF-8", null);
					((LinearLayout) findViewById(R.id.result4Layout))
								.addView(oWebView, 2);
						findViewById(R.id.result4Layout).setVisibility(
								View.VISIBLE);
					} else {
						findViewById(R.id.result4Layout).setVisibility(
								View.GONE);
					}

					if (!questionList.get(counter).getOption5().equals("")
							&& !questionList.get(counter).getOption5()
									.equals("null")) {

						findViewById(R.id.result5Layout).setBackgroundColor(
								Color.TRANSPARENT);
						if (questionList.get(counter).getOptionMarked()
								.equals("5")
								|| questionList.get(counter).getOptionMarked()
										.equals("e")) {
							findViewById(R.id.result5Layout)
									.setBackgroundResource(R.drawable.red);
							opt5.setChecked(true);
						}
						if (questionList.get(counter).getCorrectOption()
								.equals("5")
								|| questionList.get(counter).getCorrectOption()
										.equals("e")) {
							findViewById(R.id.result5Layout)
									.setBackgroundResource(R.drawable.green);
						}
						if ((((LinearLayout) findViewById(R.id.result5Layout))
								.getChildCount() == 3)) {
							((LinearLayout) findViewById(R.id.result5Layout))
									.removeViewAt(2);
						}
						oWebView = getOptionWebView();
						oWebView.loadDataWithBaseURL(imageBaseURL,
								questionList.get(counter).getOption5(), 
								"text/html", "UTF-8", null);
						((LinearLayout) findViewById(R.id.result5Layout))
								.addView(oWebView, 2);
						findViewById(R.id.result5Layout).setVisibility(
								View.VISIBLE);
					} else {
						findViewById(R.id.result5Layout).setVisibility(
								View.GONE);
					}
					// Solution visibility is re-evaluated per question; null, "null" and "" all
					// hide the button without giving up its space.
					if (questionList.get(counter).getSolution() != null
							&& !questionList.get(counter).getSolution()
									.equals("null")
							&& !questionList.get(counter).getSolution()
									.equals(""))
						viewSolution.setVisibility(View.VISIBLE);
					else
						viewSolution.setVisibility(View.INVISIBLE);
					// Reaching the last index hides the next button; with len 5 this happens when
					// counter becomes 4.
					if (counter == len - 1) {
						nextNavigation.setVisibility(View.INVISIBLE);
					}
				}
			}
		});

		// Perform previous operation on clicking previous.
		prevNavigation.setOnClickListener(new OnClickListener() {
			// Moves back one question and redraws it with the same steps as the next handler.
			@Override
			public void onClick(View arg0) {
				// Nothing happens on the first question, so counter never goes below 0.
				if (counter > 0) {
					// Any step back leaves at least one later question, so next is made visible
					// again.
					nextNavigation.setVisibility(View.VISIBLE);
					// Stepping back from index 1 lands on the first question, so the previous
					// button is hidden before the decrement.
					if (counter == 1)
						prevNavigation.setVisibility(View.INVISIBLE);
					// The counter is decreased before the redraw so all lookups below use the
					// earlier question.
					counter--;
					testTitle.setText(testName + "  Ques. " + (counter + 1)
							+ "/" + len);
					// Check if question has bookmarked or not and show icon accordingly.
					if (questionList.get(counter).getIsBookmarked() == null
							|| questionList.get(counter).getIsBookmarked()
									.equals("F")
							|| questionList.get(counter).getIsBookmarked()
									.equals("")) {
						optionsMenu
								.findItem(R.id.action_menu_bookmark)
								.setIcon(
										getResources().getDrawable(
												R.drawable.bookmark));
						optionsMenu.findItem(R.id.action_menu_bookmark)
								.setEnabled(true);
					} else {
						optionsMenu
								.findItem(R.id.action_menu_bookmark)
								.setIcon(
										getResources().getDrawable(
												R.drawable.bookmark_on));
						optionsMenu.findItem(R.id.action_menu_bookmark)
								.setEnabled(false);
					}
					if (!(questionList.get(counter).getInstruction().equals(""))
							&& !(questionList.get(counter).getInstruction()
									.equals("null"))) {
						// The instruction view at index 0 and the description view at index 1 are
						// replaced by position, exactly as in the next handler.
						questionContainer.removeViewAt(0);
						iWebView = null;
						iWebView = getInstructionWebView();
						questionContainer.addView(iWebView, 0);
						iWebView.loadDataWithBaseURL(imageBaseURL,
								(questionList.get(counter).getInstruction()),
								"text/html", "utf-8", null);
					} else {

						questionContainer.removeViewAt(0);
						iWebView = null;
						iWebView = getInstructionWebView();
						questionContainer.addView(iWebView, 0);
						iWebView.loadDataWithBaseURL(imageBaseURL,
								questionList.get(counter).getInstruction(),
								"text/html", "utf-8", null);
						iWebView.setVisibility(View.GONE);
					}
					if (!questionList.get(counter).getDescription().equals("")
							&& !questionList.get(counter).getDescription()
									.equals("null")) {
						questionContainer.removeViewAt(1);
						qWebView = null;
						qWebView = getQuestionWebView();
						questionContainer.addView(qWebView, 1);
						qWebView.loadDataWithBaseURL(imageBaseURL,
								questionList.get(counter).getDescription(),
								"text/html", "utf-8", null);
					} else {
						questionContainer.removeViewAt(1);
						qWebView = null;
						qWebView = getQuestionWebView();
						questionContainer.addView(qWebView, 1);
						qWebView.loadDataWithBaseURL(imageBaseURL,
								questionList.get(counter).getDescription(),
								"text/html", "utf-8", null);
						qWebView.setVisibility(View.GONE);
					}

					// Clears the checks before the earlier question's marked option is applied.
					clearRadioGroup();
					if (!questionList.get(counter).getOption1().equals("")
							&& !questionList.get(counter).getOption1()
									.equals("null")) {

						findViewById(R.id.result1Layout).setBackgroundColor(
								Color.TRANSPARENT);
						if (questionList.get(counter).getOptionMarked()
								.equals("1")
								|| questionList.get(counter).getOptionMarked()
										.equals("a")) {
							findViewById(R.id.result1Layout)
									.setBackgroundResource(R.drawable.red);
							opt1.setChecked(true);
						}
						if (questionList.get(counter).getCorrectOption()
								.equals("1")
								|| questionList.get(counter).getCorrectOption()
										.equals("a")) {
							findViewById(R.id.result1Layout)
									.setBackgroundResource(R.drawable.green);
						}
						// Removes the previous option view at index 2 when present, so each row
						// holds only the current question's option.
						if ((((LinearLayout) findViewById(R.id.result1Layout))
								.getChildCount() == 3)) {
							((LinearLayout) findViewById(R.id.result1Layout))
									.removeViewAt(2);
						}
						oWebView = getOptionWebView();
						oWebView.loadDataWithBaseURL(imageBaseURL,
								questionList.get(counter).getOption1(), 
								"text/html", "UTF-8", null);
						((LinearLayout) findViewById(R.id.result1Layout))
								.addView(oWebView, 2);
						findViewById(R.id.result1Layout).setVisibility(
								View.VISIBLE);
					} else {
						findViewById(R.id.result1Layout).setVisibility(
								View.GONE);
					}

					if (!questionList.get(counter).getOption2().equals("")
							&& !questionList.get(counter).getOption2()
									.equals("null")) {

						findViewById(R.id.result2Layout).setBackgroundColor(
								Color.TRANSPARENT);
						if (questionList.get(counter).getOptionMarked()
								.equals("2")
								|| questionList.get(counter).getOptionMarked()
										.equals("b")) {
							findViewById(R.id.result2Layout)
									.setBackgroundResource(R.drawable.red);
							opt2.setChecked(true);
						}
						if (questionList.get(counter).getCorrectOption()
								.equals("2")
								|| questionList.get(counter).getCorrectOption()
										.equals("b")) {
							findViewById(R.id.result2Layout)
									.setBackgroundResource(R.drawable.green);
						}
						// Row 2 follows the same remove-then-add sequence, keeping its child count
						// at three after each fill.
						if ((((LinearLayout) findViewById(R.id.result2Layout))
								.getChildCount() == 3)) {

							((LinearLayout) findViewById(R.id.result2Layout))
									.removeViewAt(2);

						}

						oWebView = getOptionWebView();
						oWebView.loadDataWithBaseURL(imageBaseURL,
								questionList.get(counter).getOption2(),
								"text/html", "UTF-8", null);
						((LinearLayout) findViewById(R.id.result2Layout))
								.addView(oWebView, 2);
						findViewById(R.id.result2Layout).setVisibility(
								View.VISIBLE);
					} else {
						findViewById(R.id.result2Layout).setVisibility(
								View.GONE);
					}

					if (!questionList.get(counter).getOption3().equals("")
							&& !questionList.get(counter).getOption3()
									.equals("null")) {

						findViewById(R.id.result3Layout).setBackgroundColor(
								Color.TRANSPARENT);
						if (questionList.get(counter).getOptionMarked()
								.equals("3")
								|| questionList.get(counter).getOptionMarked()
										.equals("c")) {
							findViewById(R.id.result3Layout)
									.setBackgroundResource(R.drawable.red);
							opt3.setChecked(true);
						}
						if (questionList.get(counter).getCorrectOption()
								.equals("3")
								|| questionList.get(counter).getCorrectOption()
										.equals("c")) {
							findViewById(R.id.result3Layout)
									.setBackgroundResource(R.drawable.green);
						}
						if ((((LinearLayout) findViewById(R.id.result3Layout))
								.getChildCount() == 3)) {
							((LinearLayout) findViewById(R.id.result3Layout))
									.removeViewAt(2);
						}
						oWebView = getOptionWebView();
						oWebView.loadDataWithBaseURL(imageBaseURL,
								questionList.get(counter).getOption3(), 
								"text/html", "UTF-8", null);
						((LinearLayout) findViewById(R.id.result3Layout))
								.addView(oWebView, 2);
						findViewById(R.id.result3Layout).setVisibility(
								View.VISIBLE);
					} else {
						findViewById(R.id.result3Layout).setVisibility(
								View.GONE);
					}

					if (!questionList.get(counter).getOption4().equals("")
							&& !questionList.get(counter).getOption4()
									.equals("null")) {

						findViewById(R.id.result4Layout).setBackgroundColor(
								Color.TRANSPARENT);
						if (questionList.get(counter).getOptionMarked()
								.equals("4")
								|| questionList.get(counter).getOptionMarked()
										.equals("d")) {
							findViewById(R.id.result4Layout)
									.setBackgroundResource(R.drawable.red);
							opt4.setChecked(true);
						}
						if (questionList.get(counter).getCorrectOption()
								.equals("4")
								|| questionList.get(counter).getCorrectOption()
										.equals("d")) {
							findViewById(R.id.result4Layout)
									.setBackgroundResource(R.drawable.green);
						}
						if ((((LinearLayout) findViewById(R.id.result4Layout))
								.getChildCount() == 3)) {
							((LinearLayout) findViewById(R.id.result4Layout))
									.removeViewAt(2);
						}
						oWebView = getOptionWebView();
						oWebView.loadDataWithBaseURL(imageBaseURL,
								questionList.get(counter).getOption4(),
								"text/html", "UTF-8", null);
						((LinearLayout) findViewById(R.id.result4Layout))
								.addView(oWebView, 2);
						findViewById(R.id.result4Layout).setVisibility(
								View.VISIBLE);
					} else {
						findViewById(R.id.result4Layout).setVisibility(
								View.GONE);
					}

					if (!questionList.get(counter).getOption5().equals("")
							&& !questionList.get(counter).getOption5()
									.equals("null")) {

						findViewById(R.id.result5Layout).setBackgroundColor(
								Color.TRANSPARENT);
						if (questionList.get(counter).getOptionMarked()
								.equals("5")
								|| questionList.get(counter).getOptionMarked()
										.equals("e")) {
							findViewById(R.id.result5Layout)
									.setBackgroundResource(R.drawable.red);
							opt5.setChecked(true);
						}
						if (questionList.get(counter).getCorrectOption()
								.equals("5")
								|| questionList.get(counter).getCorrectOption()
										.equals("e")) {
							findViewById(R.id.result5Layout)
									.setBackgroundResource(R.drawable.green);
						}
						if ((((LinearLayout) findViewById(R.id.result5Layout))
								.getChildCount() == 3)) {
							((LinearLayout) findViewById(R.id.result5Layout))
									.removeViewAt(2);
						}
						oWebView = getOptionWebView();
						oWebView.loadDataWithBaseURL(imageBaseURL,
								questionList.get(counter).getOption5(), 
								"text/html", "UTF-8", null);
						((LinearLayout) findViewById(R.id.result5Layout))
								.addView(oWebView, 2);
						findViewById(R.id.result5Layout).setVisibility(
								View.VISIBLE);
					} else {
						findViewById(R.id.result5Layout).setVisibility(
								View.GONE);
					}

					// The solution button follows the current question's solution text, as in the
					// next handler.
					if (questionList.get(counter).getSolution() != null
							&& !questionList.get(counter).getSolution()
									.equals("null")
							&& !questionList.get(counter).getSolution()
									.equals(""))
						viewSolution.setVisibility(View.VISIBLE);
					else
						viewSolution.setVisibility(View.INVISIBLE);
					if (counter == len - 1)
						nextNavigation.setText("Submit");
				}
			}
		});

		// Show view solution button only when the question has a solution.
		if (questionList.get(counter).getSolution() != null
				&& !questionList.get(counter).getSolution().equals("null")
				&& !questionList.get(counter).getSolution().equals(""))
			viewSolution.setVisibility(View.VISIBLE);
		else
			viewSolution.setVisibility(View.INVISIBLE);

		// Handle view solution action.
		viewSolution.setOnClickListener(new OnClickListener() {
			// Opens the solution screen for the current question, passing its instruction,
			// description and solution HTML plus the test type, product id and module name.
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ViewGAQuestionSet.this,
						ViewGASolution.class);
				intent.putExtra("QUESTION_INSTRUCTION", questionList
						.get(counter).getInstruction());
				intent.putExtra("QUESTION_QUESTION", questionList
						.get(counter).getDescription());
				intent.putExtra("QUESTION_SOLUTION", questionList
						.get(counter).getSolution());
				intent.putExtra("TEST_TYPE",tgtesttype);
				intent.putExtra("PRODUCT_ID",productId);
				intent.putExtra("MODULE_NAME",moduleName);
				startActivity(intent);
			}
		});
	}

	/**
	 * Unchecks all five option radio buttons; both navigation handlers call it before re-checking
	 * the marked option.
	 */
	private void clearRadioGroup() {
		opt1.setChecked(false);
		opt2.setChecked(false);
		opt3.setChecked(false); 
		opt4.setChecked(false);
		opt5.setChecked(false);
	}

	/**
	 * Builds the view for the question text: full width, height wrapping its content, and a
	 * 20-pixel bottom margin separating it from the options.
	 */
	private WebView getQuestionWebView(){
		final WebView webview = new WebView(this);	
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 20);
		webview.setLayoutParams(params);
		webview.setHorizontalScrollBarEnabled(true);

		// Caching is turned off for the HTML loaded into this view.
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// The client only adds error reporting on top of the default WebViewClient behaviour.
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// The base handler runs first, and then the failure is sent to tracking with its
				// URL, description, code and the current question index.
				super.onReceivedError(view, errorCode, description, failingUrl);
				AppUsageTrackAPI.trackErrorEvent("error", "viewGASolution", "ViewGAQuestionSet getQuestionWebView", System.currentTimeMillis(),
						"failingUrl=" + failingUrl + " description=" +description +" errorCode="+ errorCode +" counter=" + counter, "Webview errors");
			}

		});

		return webview;
	}

	/**
	 * Builds the view for one option's HTML, sized to its content, with a transparent background
	 * so the red or green row colour shows behind it.
	 */
	private WebView getOptionWebView(){

		final WebView webview = new WebView(this);	
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		webview.setLayoutParams(params);

		webview.setBackgroundColor(Color.TRANSPARENT);

		// Consume move events so the option cannot be scrolled.
		webview.setOnTouchListener(new OnTouchListener() {
			// Move events are consumed by returning true, so dragging cannot scroll the option
			// content; every other event returns false and is handled normally.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		});

		// Like the other two views, the option view does not use the cache.
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		webview.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Option load failures are reported with their own label, so they can be told
				// apart from question and instruction failures.
				AppUsageTrackAPI.trackErrorEvent("error", "viewGASolution", "ViewGAQuestionSet getOptionWebView", System.currentTimeMillis(),
						"failingUrl="+failingUrl+" description=" +description +" errorCode="+ errorCode +" counter=" + counter, "Webview errors");
			}

		});

		return webview;
	}

	/**
	 * Returns the DAO's success flag unchanged; the bookmark handler updates the in-memory flag
	 * and icon only when it is true.
	 */
	protected boolean bookmarkQuestion(String questionId) {
		DAO dao = DAO.getInstance(this);		
		return dao.addGAQuestionBookmark(questionId);
	}

	/**
	 * Returns the DAO result for removing the bookmark; a false result leaves the question marked
	 * in memory.
	 */
	protected boolean unbookmarkQuestion(String questionId) {
		DAO dao = DAO.getInstance(this);		
		return dao.removeGAQuestionBookmark(questionId);
	}

	/**
	 * Built the same way as the question view: full width, wrapped height, 20-pixel bottom margin
	 * and no cache, with errors reported under the instruction label.
	 */
	private WebView getInstructionWebView(){
		final WebView webview = new WebView(this);	
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 20);
		webview.setLayoutParams(params);
		webview.setHorizontalScrollBarEnabled(true);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		webview.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				AppUsageTrackAPI.trackErrorEvent("error", "viewGASolution", "ViewGAQuestionSet getInstructionWebView", System.currentTimeMillis(),
						"failingUrl=" + failingUrl + " description=" +description+" errorCode="+ errorCode+" counter=" + counter, "Webview errors");
			}
		});

		return webview;
	}

	/**
	 * Removes carriage returns, line feeds and tabs, then trims the string.
	 * 
	 * @param json string to be cleaned
	 * @return cleaned string
	 */
	public String escapeHTML(String json){
		// All carriage returns, line feeds and tabs are removed wherever they occur, not only at
		// the ends; for example " a\n\tb " becomes " ab " and then "ab" after trimming. A null
		// argument throws.
		return json.replaceAll("\r", "").replaceAll("\n", "").replaceAll("\t", "").trim();
	}

	/**
	 * Besides inflating the menu, this is where questions are loaded, because showTest needs
	 * optionsMenu to set the bookmark item.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_test_gym_score, menu);
		// The menu has to be stored before getQuestionSetDetails runs, since showTest reads it
		// right away.
		optionsMenu = menu;
		getQuestionSetDetails();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Holds whether the selection was handled; the home and bookmark cases set it to true and
		// the default case uses the superclass answer.
		boolean r = false;
		switch (item.getItemId()) {
		// The action bar up button simply closes this screen.
		case android.R.id.home:
			finish();
			r = true;
			break;
		case R.id.action_menu_bookmark:
			// A question flagged null, "F" or "" is bookmarked through the DAO. Only on success is
			// the flag set to "T" and the filled icon shown, and the item stays enabled so the
			// same button can undo it.
			if (questionList.get(counter).getIsBookmarked() == null
					|| questionList.get(counter).getIsBookmarked().equals("F")
					|| questionList.get(counter).getIsBookmarked().equals("")) {
				if (bookmarkQuestion(questionList.get(counter).getQuestionId())) {
					questionList.get(counter).setIsBookmarked("T");
					optionsMenu
							.findItem(R.id.action_menu_bookmark)
							.setIcon(
									getResources().getDrawable(
											R.drawable.bookmark_on));
					optionsMenu.findItem(R.id.action_menu_bookmark)
							.setEnabled(true);
				}
			} else {
				// Only the exact value "T" is unbookmarked; any other non-empty flag leaves the
				// question and icon as they are.
				if (questionList.get(counter).getIsBookmarked().equals("T")) {
					if (unbookmarkQuestion(questionList.get(counter)
							.getQuestionId())) {
						// After a successful removal the in-memory flag becomes "F", so moving
						// away and back shows the plain icon.
						questionList.get(counter).setIsBookmarked("F");
						optionsMenu
								.findItem(R.id.action_menu_bookmark)
								.setIcon(
										getResources().getDrawable(
												R.drawable.bookmark));
						optionsMenu.findItem(R.id.action_menu_bookmark)
								.setEnabled(true);
					}
				}
			}
			// The bookmark click counts as handled even if the DAO call failed, so it is not
			// passed on to the superclass.
			r = true;
			break;
		default:
			r = super.onOptionsItemSelected(item);
			break;
		}
		return r;
	}

	@Override
	protected void onPause(){
		super.onPause();
		
		// hashCode() turned into a string identifies this activity instance, so the closeScreen
		// event can be paired with the openScreen event sent from onResume.
		AppUsageTrackAPI.trackScreenView(TAG, hashCode()+"",
				System.currentTimeMillis(), "closeScreen");
	}

	@Override
	protected void onResume(){
		super.onResume();

		// The tracker is initialised again on every resume before the openScreen event, in case
		// the screen returns without passing through onCreate.
		AppUsageTrackAPI.initTracker(this);
		AppUsageTrackAPI.trackScreenView(TAG, hashCode()+"",
				System.currentTimeMillis(), "openScreen");
	}
}
