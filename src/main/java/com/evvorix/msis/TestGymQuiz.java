/*
 * Runs one timed multiple-choice test for a question set. It loads the questions from the DAO,
 * shows one question at a time as HTML in WebViews (an instruction, a description and up to five
 * options), and records the chosen option and the seconds spent on each question. On Submit, or
 * when the countdown ends, it stores the attempt locally, posts it to the server and opens
 * QuizResult. The flow is onCreate, then getTestQuestions, then conductTest, which renders the
 * first question, starts MyCountDownTimer and installs the Next/Submit and Prev handlers. Those
 * handlers and the timer share counter, answersMarked, timerBase/timerLeft and the two
 * comma-separated submit strings, so the three must keep them consistent with one another.
 */
package com.evvorix.msis;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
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
import com.android.volley.Request.Method;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TestGymQuiz extends ActionBarActivity {
	private static final String TAG = "TestGymQuiz";
	/**
	 * The five option buttons. Selection is read from each button's isChecked state rather than
	 * from the group, so opt1..opt5 map to indices 0..4 in every lookup.
	 */
	private RadioButton opt1,opt2,opt3,opt4,opt5;
	private RadioGroup optionGroup;
	private Button questionNavigation, prevQues;
	private List<QuestionVO> questionList;
	/**
	 * counter is the zero-based index of the question on screen and moves by exactly one on Next
	 * and Prev. len is the list size, fixed in conductTest. The timer's onFinish also reads
	 * counter and advances it up to len.
	 */
	private int counter, len;
	/**
	 * correctOption and answersMarked run parallel to questionList, with one slot per question.
	 * answersMarked receives '1'-'5' or 'a'-'e', in the same form as the correct option, so that
	 * equals can compare them. A slot stays null until Next, Prev or a timeout fills it.
	 */
	private String correctOption[], answersMarked[], prodID;
	private TextView timer, quizTitle;
	/**
	 * The countdown ticks once per second, which is also how often the on-screen clock and
	 * timerLeft update.
	 */
	private final long interval = 1 * 1000;
	/**
	 * timerBase is the remaining time in ms when the current question appeared, and timerLeft is
	 * the remaining time at the latest tick. Their difference is the time spent on the current
	 * question. The 1200000 ms (20 minutes) starting value stays only when getTestQuestions
	 * matches none of its rules.
	 */
	private long timerBase = 1200000, timerLeft = 0;
	private MyCountDownTimer countDownTimer;
	/**
	 * oWebView is reassigned for every option row built, so after a render it points at the last
	 * option WebView created.
	 */
	private WebView iWebView,qWebView,oWebView;
	private String imageBaseURL;
	/**
	 * Comma-separated question ids and per-question seconds, appended in answer order and sent as
	 * the quesIds and time parameters of the upload.
	 */
	private String testSubmitQuestionIds, testSubmitTimePerQuestion;
	private DAO dao;
	/**
	 * The countdown length handed to MyCountDownTimer. getTestQuestions always sets it together
	 * with timerBase, so both begin at the full test duration.
	 */
	private long startTime = 1200000;

	/**
	 * Values copied from the launch extras. They are forwarded to ReportErrorFragment, to the
	 * upload parameters and to QuizResult.
	 */
	private String moduleName, testType, qSetId, testName, testGymType;

	/**
	 * Reads the extras, styles the action bar with the module and test name, wires the option
	 * buttons and chooses where question images load from. It then loads and starts the test
	 * through getTestQuestions. Prev starts hidden because the first question has nothing before
	 * it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUsageTrackAPI.initTracker(this);
		// The indeterminate progress feature has to be requested before setContentView.
		// submitTestGymTest later turns this spinner on and off around the upload.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.testgymtest);
		// Every later step reads these extras. Without them TestGym is started and this screen
		// closes.
		if (getIntent() != null && getIntent().getExtras() != null) {
			moduleName = getIntent().getExtras().getString("MODULE_NAME");
			testType = getIntent().getExtras().getString("DIFFICULTY_LEVEL");
			qSetId = getIntent().getExtras().getString("QSET_ID");
			testName = getIntent().getExtras().getString("TEST_NAME");
			prodID = getIntent().getExtras().getString("PRODUCT_ID");
			testGymType = getIntent().getExtras().getString("TEST_TYPE");
		} else {
			Intent i = new Intent(getApplicationContext(), TestGym.class);
			startActivity(i);
			finish();
			return;
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		View v = LayoutInflater.from(this).inflate(R.layout.action_bar_layout, null);
		((TextView) v.findViewById(R.id.actionBarTitle)).setText(moduleName + " - " + testName);
		((TextView) v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
		v.findViewById(R.id.actionBarBackground).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9C27B0")));
		getSupportActionBar().setCustomView(v);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9C27B0")));

		// Both lists only ever grow by appending (Prev trims the tail), so they start empty before
		// any question is answered.
		testSubmitQuestionIds = "";
		testSubmitTimePerQuestion = "";
		opt1 = (RadioButton) findViewById(R.id.opt1);
		opt2 = (RadioButton) findViewById(R.id.opt2);
		opt3 = (RadioButton) findViewById(R.id.opt3);
		opt4 = (RadioButton) findViewById(R.id.opt4);
		opt5 = (RadioButton) findViewById(R.id.opt5);


		// Each option click checks its own button and unchecks the other four. This keeps at most
		// one of opt1..opt5 checked when getSelectedRadioButtonId scans them in order.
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

		questionNavigation = (Button) findViewById(R.id.nextSubmit);
		prevQues = (Button) findViewById(R.id.prevQues);
		timer = (TextView) findViewById(R.id.timer);
		optionGroup = (RadioGroup) findViewById(R.id.optionRadioGroup);
		quizTitle = (TextView) findViewById(R.id.quizTitle);
		questionNavigation.setTypeface(Typefaces.get(this, "Roboto-Light"));
		timer.setTypeface(Typefaces.get(this, "Roboto-Light"));
		quizTitle.setTypeface(Typefaces.get(this, "Roboto-Regular"));


		// Question HTML with relative image paths is resolved against imageBaseURL. When the user
		// owns the all-products purchase for this module, and the module is not General Awareness,
		// the files live under that bundle's product id, which then replaces the id passed in.
		String productId = prodID;
		dao = DAO.getInstance(TestGymQuiz.this);
		if(!moduleName.contains("General Awareness") && dao.checkIfModuleAllProductPurchased(moduleName)) {
			productId = dao.getProductIdForAllModule(moduleName);
		}
		// FREE tests take their images from the app's bundled assets. Other tests take them from
		// the download directory, for example <download path>MBA_Guide/<productId>/.
		if (testGymType.equals("FREE")) {
			imageBaseURL = "file:///android_asset/";
		} else {
			imageBaseURL = "file://" + Preferences.getInstance().downloadDirectoryPath + "MBA_Guide/"+productId+"/";
		}
		// This call must come after imageBaseURL is set, because it runs conductTest, which loads
		// the first question's HTML against that base.
		getTestQuestions();
		prevQues.setVisibility(View.INVISIBLE);
	}

	/**
	 * Cancelling the countdown matters here. Left running, it would later reach onFinish, store
	 * and submit the attempt, and start QuizResult after this screen was already left.
	 */
	@Override
	public void onBackPressed() {

		super.onBackPressed();
		countDownTimer.cancel();

	}

	/**
	 * Returns the view id of the first checked option, scanning opt1 to opt5, or 0 when none is
	 * checked. The Next handler treats 0 as no answer and only shows a toast.
	 */
	private int getSelectedRadioButtonId() {
		return opt1.isChecked() ? opt1.getId() : opt2.isChecked() ? opt2.getId() : opt3.isChecked() ? opt3.getId() : opt4.isChecked() ? opt4.getId() : opt5.isChecked() ? opt5.getId() : 0;
	}

	/**
	 * Zero-based position of the checked option. It also returns 0 when nothing is checked, so the
	 * Next handler first confirms a selection through getSelectedRadioButtonId. Adding this index
	 * to '1' or 'a' gives the answer character; for example opt3 gives '3' or 'c'.
	 */
	private int getSelectedRadioButtonIndex() {
		return opt1.isChecked() ? 0 : opt2.isChecked() ? 1 : opt3.isChecked() ? 2 : opt4.isChecked() ? 3 : opt5.isChecked() ? 4 : 0;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home cancels the countdown before finishing, for the same reason as Back. Report error
		// opens a dialog fragment carrying the test identity and the question on screen.
		// QUES_NUMBER is the zero-based counter, so the first question is sent as "0".
		switch (item.getItemId()) {
			case android.R.id.home:
				countDownTimer.cancel();
				finish();
				return true;
			case R.id.menuitem_report_error:
				DialogFragment report_error = new ReportErrorFragment();
				Bundle args = new Bundle();
				args.putString("MODULE_NAME", moduleName);
				args.putString("TEST_NAME", testName);
				args.putString("TEST_TYPE", testType);
				args.putString("QSET_ID", qSetId);
				args.putString("QUES_NUMBER", String.valueOf(counter));
				args.putString("QUESTIONID", questionList.get(counter).getQuestionId());
				report_error.setArguments(args);
				report_error.show(getFragmentManager(), "report_error");

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.activity_test_gym_quiz, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@SuppressWarnings("deprecation")
	protected void getTestQuestions() {
		DAO dao = DAO.getInstance(this);
		questionList = dao.getQuestionsForQSet(qSetId);
		if (moduleName.contains("DI") || moduleName.contains("RC")) {
			startTime = 15 * 60 * 1000;
			timerBase = 15 * 60 * 1000;
		} else {
			if (questionList.size() <= 10) {
				startTime = 6 * 60 * 1000;
				timerBase = 6 * 60 * 1000;
			} else if (questionList.size() <= 20) {
				startTime = 12 * 60 * 1000;
				timerBase = 12 * 60 * 1000;
			} else if (questionList.size() <= 50) {
				startTime = 30 * 60 * 1000;
				timerBase = 30 * 60 * 1000;
			}
		}

		// Both arrays are sized once from the list. Every later access indexes them by counter,
		// which the handlers keep between 0 and len - 1.
		correctOption = new String[questionList.size()];
		answersMarked = new String[questionList.size()];
		for (int i = 0; i < correctOption.length; i++) {
			correctOption[i] = questionList.get(i).getCorrectOption();
		}
		conductTest();

	}

	/**
	 * Builds the views for the first question, starts the countdown and installs the navigation
	 * handlers. It reads questionList.get(0) without a size check, so the set must hold at least
	 * one question. The container keeps the instruction WebView at index 0 and the question
	 * WebView at index 1, and the handlers later replace exactly those two indices.
	 */
	public void conductTest() {
		final LinearLayout questionContainer = (LinearLayout) findViewById(R.id.questionContainer);
		counter = 0;
		len = questionList.size();

		// Each question gets freshly built WebViews rather than reloading the old ones. The
		// handlers always remove the view at the same index before adding the new one.
		iWebView = getInstructionWebView();
		qWebView = getQuestionWebView();
		quizTitle.setText("Ques No. " + (counter + 1) + "/" + len);

		// Displaying instruction

		if (!questionList.get(counter).getInstruction().trim().equals("") && !questionList.get(counter).getInstruction().equals("null") && questionList.get(counter).getInstruction() != null) {

			// The instruction is shown when it is non-blank and not the literal text "null".
			// Otherwise the WebView is still added but set to GONE, so index 0 stays occupied and
			// the question view can always sit at index 1.
			iWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getInstruction(), "text/html", "UTF-8", null);
			questionContainer.addView(iWebView, 0);
		} else {
			iWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getInstruction(), "text/html", "UTF-8", null);
			iWebView.setVisibility(View.GONE);
			questionContainer.addView(iWebView, 0);
			// Every hidden part is logged to the usage tracker as an error event carrying the
			// question index.
			AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "TestGymQuiz conductTest", System.currentTimeMillis(), "Counter=" + counter, "Question instruction visibility gone");

		}

		// Displaying question
		if (!questionList.get(counter).getDescription().trim().equals("") && !questionList.get(counter).getDescription().equals("null")) {

			// Same rule as the instruction: a blank or "null" description still takes index 1, but
			// hidden.
			qWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getDescription(), "text/html", "UTF-8", null);
			questionContainer.addView(qWebView, 1);
		} else {
			qWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getDescription(), "text/html", "UTF-8", null);
			qWebView.setVisibility(View.GONE);
			questionContainer.addView(qWebView, 1);
			AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "TestGymQuiz conductTest", System.currentTimeMillis(), "Counter=" + counter, "Quetion description visibility gone");

		}


		// Displaying options

		//Setting Option 1
		if (questionList.get(counter).getOption1() != null && !questionList.get(counter).getOption1().equals("")
				&& !questionList.get(counter).getOption1().equals("null")) {
			// An option row is shown only when its text is non-null, non-empty and not "null". Its
			// WebView is inserted at child index 2 of the row. Tapping the row or touching the
			// WebView checks opt1. The touch listener returns false, so the WebView still handles
			// the touch itself.
			findViewById(R.id.test1Layout).setBackgroundColor(Color.TRANSPARENT);
			oWebView = getOptionWebView();
			oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption1(), "text/html", "UTF-8", null);
			((LinearLayout) findViewById(R.id.test1Layout)).addView(oWebView, 2);
			findViewById(R.id.test1Layout).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clearRadioGroup();
					optionGroup.clearCheck();
					optionGroup.check(R.id.opt1);
				}
			});
			oWebView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					optionGroup.clearCheck();
					clearRadioGroup();
					optionGroup.check(R.id.opt1);
					return false;
				};
			});

		} else {
			// Rows without option text are hidden here. The Next and Prev handlers make them
			// visible again when a later question has that option.
			findViewById(R.id.test1Layout).setVisibility(View.GONE);
			AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "TestGymQuiz conductTest", System.currentTimeMillis(), "Counter=" + counter, "Option1 visibility gone");

		}

		//Setting option 2
		if (questionList.get(counter).getOption2() != null && !questionList.get(counter).getOption2().equals("")
				&& !questionList.get(counter).getOption2().equals("null")) {
			findViewById(R.id.test2Layout).setBackgroundColor(Color.TRANSPARENT);
			oWebView = getOptionWebView();
			oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption2(), "text/html", "UTF-8", null);
			((LinearLayout) findViewById(R.id.test2Layout)).addView(oWebView, 2);
			findViewById(R.id.test2Layout).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clearRadioGroup();
					optionGroup.clearCheck();
					optionGroup.check(R.id.opt2);
				}
			});
			oWebView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					clearRadioGroup();
					optionGroup.clearCheck();
					optionGroup.check(R.id.opt2);
					return false;
				};
			});

		} else {
			findViewById(R.id.test2Layout).setVisibility(View.GONE);
			AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "TestGymQuiz conductTest", System.currentTimeMillis(), "Counter=" + counter, "Option2 visibility gone");

		}
		//Setting option 3
		if (questionList.get(counter).getOption3() != null && !questionList.get(counter).getOption3().equals("")
				&& !questionList.get(counter).getOption3().equals("null")) {
			findViewById(R.id.test3Layout).setBackgroundColor(Color.TRANSPARENT);
			oWebView = getOptionWebView();
			oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption3(), "text/html", "UTF-8", null);
			((LinearLayout) findViewById(R.id.test3Layout)).addView(oWebView, 2);
			findViewById(R.id.test3Layout).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					clearRadioGroup();
					optionGroup.clearCheck();
					optionGroup.check(R.id.opt3);
				}
			});
			oWebView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					clearRadioGroup();
					optionGroup.clearCheck();
					optionGroup.check(R.id.opt3);
					return false;
				};
			});

		} else {
			findViewById(R.id.test3Layout).setVisibility(View.GONE);
			AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "TestGymQuiz conductTest", System.currentTimeMillis(), "Counter=" + counter, "Option3 visibility gone");

		}

		//Setting option 4
		if (questionList.get(counter).getOption4() != null && !questionList.get(counter).getOption4().equals("")
				&& !questionList.get(counter).getOption4().equals("null")) {
			findViewById(R.id.test4Layout).setBackgroundColor(Color.TRANSPARENT);
			oWebView = getOptionWebView();
			oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption4(), "text/html", "UTF-8", null);
			((LinearLayout) findViewById(R.id.test4Layout)).addView(oWebView, 2);
			findViewById(R.id.test4Layout).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clearRadioGroup();
					optionGroup.clearCheck();
					optionGroup.check(R.id.opt4);
				}
			});
			oWebView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					clearRadioGroup();
					optionGroup.clearCheck();
					optionGroup.check(R.id.opt4);
					return false;
				};
			});

		} else {
			findViewById(R.id.test4Layout).setVisibility(View.GONE);
			AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "TestGymQuiz conductTest", System.currentTimeMillis(), "Counter=" + counter, "Option4 visibility gone");

		}


		//Setting option 5
		if (questionList.get(counter).getOption5() != null && !questionList.get(counter).getOption5().equals("")
				&& !questionList.get(counter).getOption5().equals("null")) {
			findViewById(R.id.test5Layout).setBackgroundColor(Color.TRANSPARENT);
			oWebView = getOptionWebView();
			oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption5(), "text/html", "UTF-8", null);
			((LinearLayout) findViewById(R.id.test5Layout)).addView(oWebView, 2);
			findViewById(R.id.test5Layout).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					clearRadioGroup();
					optionGroup.clearCheck();
					optionGroup.check(R.id.opt5);

				}
			});
			oWebView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					clearRadioGroup();
					optionGroup.clearCheck();
					optionGroup.check(R.id.opt5);
					return false;
				};
			});


		} else {
			findViewById(R.id.test5Layout).setVisibility(View.GONE);
			AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "TestGymQuiz conductTest", System.currentTimeMillis(), "Counter=" + counter, "Option5 visibility gone");

		}
		// The countdown starts only once the first question is on screen, and it covers the whole
		// test rather than each question. Per-question time is derived from it by the handlers.
		countDownTimer = new MyCountDownTimer(startTime, interval);
		countDownTimer.start();

		questionNavigation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Until an option is checked, Next only shows a toast. Before the last question it
				// records the answer and the time, appends to the submit lists, and rebuilds every
				// view for counter + 1. On the last question the same button acts as Submit.
				if (getSelectedRadioButtonId() != 0) {

					if (counter < len - 1) {
						prevQues.setVisibility(View.VISIBLE);
						System.out.println(timerBase - timerLeft);

						QuestionResponse q = new QuestionResponse();
						q.setQuestionNumber(counter + 1);
						q.setCorrectOption(questionList.get(counter).getCorrectOption());
						// Seconds spent on this question. For example, with timerBase 360000 and
						// timerLeft 335000, l = 25000 / 1000 = 25. timerBase then takes timerLeft,
						// so the next question's time is measured from this moment.
						long l = (timerBase - timerLeft) / 1000;
						timerBase = timerLeft;
						q.setTimeTaken(Long.toString(l));
						// The answer is stored in the same form as the correct option: a
						// digit-first correct option records '1'-'5', anything else records
						// 'a'-'e'. This lets getTotalCorrectOption compare with equals. The
						// question object itself always gets the digit form.
						if (Character.isDigit(q.getCorrectOption().charAt(0))) {
							q.setSelectedOption(Character.toString((char) (49 + getSelectedRadioButtonIndex())));
							answersMarked[counter] = Character.toString((char) (49 + getSelectedRadioButtonIndex()));
						} else {
							q.setSelectedOption(Character.toString((char) (97 + getSelectedRadioButtonIndex())));
							answersMarked[counter] = Character.toString((char) (97 + getSelectedRadioButtonIndex()));
						}
						// IDs and times get a trailing comma here. The last question's entries are
						// appended without one, so a full pass gives lists like "q1,q2,q3".
						testSubmitQuestionIds = testSubmitQuestionIds + questionList.get(counter).getQuestionId() + ",";
						testSubmitTimePerQuestion = testSubmitTimePerQuestion + l + ",";
						questionList.get(counter).setOptionMarked(Character.toString((char) (49 + getSelectedRadioButtonIndex())));
						questionList.get(counter).setTimeTaken(Long.toString(l));
						// The group selection is cleared before counter moves, so the next
						// question opens with nothing checked. clearRadioGroup further down also
						// unchecks each button directly.
						optionGroup.clearCheck();
						counter = counter + 1;
						quizTitle.setText("Question No. " + (counter + 1) + " out of " + len);

						if (!questionList.get(counter).getInstruction().trim().equals("") && !questionList.get(counter).getInstruction().equals("null")) {
							// Index 0 is replaced whether the new instruction is shown or hidden,
							// which keeps the question WebView at index 1 for the step below.
							questionContainer.removeViewAt(0);
							iWebView = null;
							iWebView = getInstructionWebView();
							questionContainer.addView(iWebView, 0);
							iWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getInstruction(), "text/html", "utf-8", null);
						} else {
							questionContainer.removeViewAt(0);
							iWebView = null;
							iWebView = getInstructionWebView();
							questionContainer.addView(iWebView, 0);
							iWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getInstruction(), "text/html", "utf-8", null);
							iWebView.setVisibility(View.GONE);
							AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "TestGymQuiz conductTest", System.currentTimeMillis(), "Counter=" + counter, "Next question instruction visibility gone");
						}

						if (!questionList.get(counter).getDescription().trim().equals("") && !questionList.get(counter).getDescription().equals("null")) {
							questionContainer.removeViewAt(1);
							qWebView = null;
							qWebView = getQuestionWebView();
							questionContainer.addView(qWebView, 1);
							qWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getDescription(), "text/html", "utf-8", null);
						} else {
							questionContainer.removeViewAt(1);
							qWebView = null;
							qWebView = getQuestionWebView();
							questionContainer.addView(qWebView, 1);
							qWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getDescription(), "text/html", "utf-8", null);
							qWebView.setVisibility(View.GONE);
							AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "TestGymQuiz conductTest", System.currentTimeMillis(), "Counter=" + counter, "Next quetion description visibility gone");
						}

						clearRadioGroup();

						//Setting Option 1 on next
						if (questionList.get(counter).getOption1() != null && !questionList.get(counter).getOption1().equals("")
								&& !questionList.get(counter).getOption1().equals("null")) {
							// Rows hidden for an earlier question are made visible again before
							// the new option is loaded.
							findViewById(R.id.test1Layout).setBackgroundColor(Color.TRANSPARENT);
							findViewById(R.id.test1Layout).setVisibility(View.VISIBLE);
							oWebView = getOptionWebView();
							oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption1(), "text/html", "UTF-8", null);
							// A row that already shows an option has three children, and its old
							// WebView at index 2 is removed so that only the new one remains.
							if (((LinearLayout) findViewById(R.id.test1Layout)).getChildCount() == 3)
								((LinearLayout) findViewById(R.id.test1Layout)).removeViewAt(2);
							((LinearLayout) findViewById(R.id.test1Layout)).addView(oWebView, 2);
							findViewById(R.id.test1Layout).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									clearRadioGroup();
									optionGroup.clearCheck();
									optionGroup.check(R.id.opt1);

								}
							});
							oWebView.setOnTouchListener(new OnTouchListener() {

								@Override
								public boolean onTouch(View v, MotionEvent event) {
									clearRadioGroup();
									optionGroup.clearCheck();
									optionGroup.check(R.id.opt1);
									return false;
								};
							});


						} else {
							findViewById(R.id.test1Layout).setVisibility(View.GONE);
							AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "TestGymQuiz conductTest", System.currentTimeMillis(), "Counter=" + counter, "Next option1 visibility gone");
						}

						//Setting Option2 on next

						if (questionList.get(counter).getOption2() != null && !questionList.get(counter).getOption2().equals("")
								&& !questionList.get(counter).getOption2().equals("null")) {
							findViewById(R.id.test2Layout).setBackgroundColor(Color.TRANSPARENT);
							findViewById(R.id.test2Layout).setVisibility(View.VISIBLE);
							oWebView = getOptionWebView();
							oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption2(), "text/html", "UTF-8", null);
							if (((LinearLayout) findViewById(R.id.test2Layout)).getChildCount() == 3)
								((LinearLayout) findViewById(R.id.test2Layout)).removeViewAt(2);
							((LinearLayout) findViewById(R.id.test2Layout)).addView(oWebView, 2);
							findViewById(R.id.test2Layout).setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									clearRadioGroup();
									optionGroup.clearCheck();
									optionGroup.check(R.id.opt2);
								}
							});
							oWebView.setOnTouchListener(new OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									clearRadioGroup();
									optionGroup.clearCheck();
									optionGroup.check(R.id.opt2);
									return false;
								};
							});

						} else {
							findViewById(R.id.test2Layout).setVisibility(View.GONE);
							AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "TestGymQuiz conductTest", System.currentTimeMillis(), "Counter=" + counter, "Next option2 visibility gone");
						}
						//Setting Option 3 on next question
						if (questionList.get(counter).getOption3() != null && !questionList.get(counter).getOption3().equals("")
								&& !questionList.get(counter).getOption3().equals("null")) {
							findViewById(R.id.test3Layout).setBackgroundColor(Color.TRANSPARENT);
							findViewById(R.id.test3Layout).setVisibility(View.VISIBLE);
							oWebView = getOptionWebView();
							oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption3(), "text/html", "UTF-8", null);
							if (((LinearLayout) findViewById(R.id.test3Layout)).getChildCount() == 3)
								((LinearLayout) findViewById(R.id.test3Layout)).removeViewAt(2);
							((LinearLayout) findViewById(R.id.test3Layout)).addView(oWebView, 2);
							findViewById(R.id.test3Layout).setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									clearRadioGroup();
									optionGroup.clearCheck();
									optionGroup.check(R.id.opt3);
								}
							});
							oWebView.setOnTouchListener(new OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									clearRadioGroup();
									optionGroup.clearCheck();
									optionGroup.check(R.id.opt3);
									return false;
								};
							});


						} else {
							findViewById(R.id.test3Layout).setVisibility(View.GONE);
							AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "TestGymQuiz conductTest", System.currentTimeMillis(), "Counter=" + counter, "Next option3 visibility gone");
						}

						//Setting Option 4 on next 

						if (questionList.get(counter).getOption4() != null && !questionList.get(counter).getOption4().equals("")
								&& !questionList.get(counter).getOption4().equals("null")) {
							findViewById(R.id.test4Layout).setBackgroundColor(Color.TRANSPARENT);
							findViewById(R.id.test4Layout).setVisibility(View.VISIBLE);
							oWebView = getOptionWebView();
							oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption4(), "text/html", "UTF-8", null);
							if (((LinearLayout) findViewById(R.id.test4Layout)).getChildCount() == 3)
								((LinearLayout) findViewById(R.id.test4Layout)).removeViewAt(2);
							((LinearLayout) findViewById(R.id.test4Layout)).addView(oWebView, 2);

							findViewById(R.id.test4Layout).setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									clearRadioGroup();
									optionGroup.clearCheck();
									optionGroup.check(R.id.opt4);
								}
							});
							oWebView.setOnTouchListener(new OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									clearRadioGroup();
									optionGroup.clearCheck();
									optionGroup.check(R.id.opt4);
									return false;
								};
							});


						} else {
							findViewById(R.id.test4Layout).setVisibility(View.GONE);
							AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "TestGymQuiz conductTest", System.currentTimeMillis(), "Counter=" + counter, "Next option4 visibility gone");
						}

						//Setting Option 5 on next
						if (questionList.get(counter).getOption5() != null && !questionList.get(counter).getOption5().equals("")
								&& !questionList.get(counter).getOption5().equals("null")) {
							findViewById(R.id.test5Layout).setBackgroundColor(Color.TRANSPARENT);
							findViewById(R.id.test5Layout).setVisibility(View.VISIBLE);
							oWebView = getOptionWebView();
							oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption5(), "text/html", "UTF-8", null);
							// Each row checks for three children before removing, so the removal
							// is skipped when the row has no WebView yet.
							if (((LinearLayout) findViewById(R.id.test5Layout)).getChildCount() == 3)
								((LinearLayout) findViewById(R.id.test5Layout)).removeViewAt(2);
							((LinearLayout) findViewById(R.id.test5Layout)).addView(oWebView, 2);
							findViewById(R.id.test5Layout).setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									clearRadioGroup();
									optionGroup.clearCheck();
									optionGroup.check(R.id.opt5);
								}
							});
							oWebView.setOnTouchListener(new OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									clearRadioGroup();
									optionGroup.clearCheck();
									optionGroup.check(R.id.opt5);
									return false;
								};
							});


						} else {
							findViewById(R.id.test5Layout).setVisibility(View.GONE);
							AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "TestGymQuiz conductTest", System.currentTimeMillis(), "Counter=" + counter, "Next option5 visibility gone");
						}

						// Reaching the final index relabels the button as Submit. The next click
						// then takes the else branch below.
						if (counter == len - 1) {
							questionNavigation.setText("Submit");
						}
					} else if (counter == len - 1) {
						// Submit path. It records the last answer and time without a trailing
						// comma, saves the attempt and each question's marked option and time
						// through the DAO, uploads, then stops the timer and opens QuizResult.
						// Every earlier question was answered through Next, which requires a
						// selection, so 0 is passed as the unattempted count. With a single
						// question, the first click comes straight here.
						quizTitle.setText("Question No. " + (counter + 1) + " out of " + len);
						QuestionResponse q = new QuestionResponse();
						q.setQuestionNumber(counter);
						q.setCorrectOption(questionList.get(counter).getCorrectOption());
						if (Character.isDigit(q.getCorrectOption().charAt(0))) {
							q.setSelectedOption(Character.toString((char) (49 + getSelectedRadioButtonIndex())));
							answersMarked[counter] = Character.toString((char) (49 + getSelectedRadioButtonIndex()));
						} else {
							q.setSelectedOption(Character.toString((char) (97 + getSelectedRadioButtonIndex())));
							answersMarked[counter] = Character.toString((char) (97 + getSelectedRadioButtonIndex()));
						}
						long l = (timerBase - timerLeft) / 1000;
						timerBase = timerLeft;
						q.setTimeTaken(Long.toString(l));
						testSubmitQuestionIds = testSubmitQuestionIds + questionList.get(counter).getQuestionId();
						testSubmitTimePerQuestion = testSubmitTimePerQuestion + l;
						questionList.get(counter).setOptionMarked(Character.toString((char) (49 + getSelectedRadioButtonIndex())));
						questionList.get(counter).setTimeTaken(Long.toString(l));
						System.out.println(testSubmitTimePerQuestion);

						DAO dao = DAO.getInstance(TestGymQuiz.this);

						// Local storage happens before the upload, so the attempt is kept even
						// when submitTestGymTest cannot reach the server.
						dao.updateQsetAttempt(qSetId, getTotalCorrectOption(), getTotalIncorrectOption(), 0);
						dao.updateQuestionsAttempted(questionList);
						submitTestGymTest(testSubmitQuestionIds, testSubmitTimePerQuestion);

						// The countdown is cancelled before finishing, so onFinish cannot run a
						// second store and upload after this one.
						countDownTimer.cancel();
						Intent intent = new Intent(TestGymQuiz.this, QuizResult.class);
						intent.putExtra("MODULE_NAME", moduleName);
						intent.putExtra("CORRECT_ANS", getTotalCorrectOption());
						intent.putExtra("INCORRECT_ANS", getTotalIncorrectOption());
						intent.putExtra("PRODUCT_ID", prodID);
						intent.putExtra("DIFFICULTY_LEVEL", testType);
						intent.putExtra("UNATTEMPTED_ANS", 0);
						intent.putExtra("TEST_NAME", testName);
						intent.putExtra("TEST_TYPE", testType);
						startActivity(intent);
						finish();
					}
				} else {
					Utils.showToastOnUI(TestGymQuiz.this, "Select atleast one option");
				}
			}

		});

		prevQues.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Prev records the current question's answer and time, drops the previous
				// question's entry from the submit lists, moves counter back and rebuilds the
				// views for that question, re-checking its stored answer. At counter 0 it only
				// hides itself.
				if (counter > 0) {
					prevQues.setVisibility(View.VISIBLE);
					System.out.println(timerBase - timerLeft);
					QuestionResponse q = new QuestionResponse();
					q.setQuestionNumber(counter + 1);
					q.setCorrectOption(questionList.get(counter).getCorrectOption());
					// Time on the current question is measured the same way as in Next and
					// restarts from here. It reaches only questionList, not the submit lists,
					// which gain this question's entry when Next is pressed on it.
					long l = (timerBase - timerLeft) / 1000;
					timerBase = timerLeft;
					q.setTimeTaken(Long.toString(l));
					if (Character.isDigit(q.getCorrectOption().charAt(0))) {
						q.setSelectedOption(Character.toString((char) (49 + getSelectedRadioButtonIndex())));
						answersMarked[counter] = Character.toString((char) (49 + getSelectedRadioButtonIndex()));
					} else {
						q.setSelectedOption(Character.toString((char) (97 + getSelectedRadioButtonIndex())));
						answersMarked[counter] = Character.toString((char) (97 + getSelectedRadioButtonIndex()));
					}
					// The previous question leaves the submitted lists; Next adds it again with its new time.
					testSubmitQuestionIds = testSubmitQuestionIds.substring(0, testSubmitQuestionIds.lastIndexOf(',', testSubmitQuestionIds.length() - 2) + 1);
					// Worked example: "q1,q2," has length 6, lastIndexOf(',', 4) is 2, and
					// substring(0, 3) leaves "q1,". With a single entry, "q1,", the search from
					// index 1 finds nothing, so -1 + 1 = 0 and the list becomes empty.
					testSubmitTimePerQuestion = testSubmitTimePerQuestion.substring(0, testSubmitTimePerQuestion.lastIndexOf(',', testSubmitTimePerQuestion.length() - 2) + 1);
					questionList.get(counter).setOptionMarked(Character.toString((char) (97 + getSelectedRadioButtonIndex())));
					questionList.get(counter).setTimeTaken(Long.toString(l));

					optionGroup.clearCheck();
					// counter moves back only after the answer for the question being left has
					// been stored at the old index.
					counter = counter - 1;
					// Going back always leaves at least one question ahead, so the button returns
					// from Submit to Next.
					questionNavigation.setText("Next");
					quizTitle.setText("Question No. " + (counter + 1) + " out of " + len);

					if (!questionList.get(counter).getInstruction().trim().equals("") && !questionList.get(counter).getInstruction().equals("null")) {
						// Index 0 is replaced whether shown or hidden, the same as in Next, so the
						// question view stays at index 1.
						questionContainer.removeViewAt(0);
						iWebView = null;
						iWebView = getInstructionWebView();
						questionContainer.addView(iWebView, 0);
						iWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getInstruction(), "text/html", "utf-8", null);

					} else {
						questionContainer.removeViewAt(0);
						iWebView = null;
						iWebView = getInstructionWebView();
						questionContainer.addView(iWebView, 0);
						iWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getInstruction(), "text/html", "utf-8", null);
						iWebView.setVisibility(View.GONE);
						AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "TestGymQuiz conductTest", System.currentTimeMillis(), "Counter=" + counter, "Prev question instruction visibility gone");
					}

					if (!questionList.get(counter).getDescription().trim().equals("") && !questionList.get(counter).getDescription().equals("null")) {
						questionContainer.removeViewAt(1);
						qWebView = null;
						qWebView = getQuestionWebView();
						questionContainer.addView(qWebView, 1);
						qWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getDescription(), "text/html", "utf-8", null);

					} else {
						questionContainer.removeViewAt(1);
						qWebView = null;
						qWebView = getQuestionWebView();
						questionContainer.addView(qWebView, 1);
						qWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getDescription(), "text/html", "utf-8", null);
						qWebView.setVisibility(View.GONE);
						AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "TestGymQuiz conductTest", System.currentTimeMillis(), "Counter=" + counter, "Prev quetion description visibility gone");
					}
					clearRadioGroup();

					//Setting Option 1 on prev

					if (questionList.get(counter).getOption1() != null && !questionList.get(counter).getOption1().equals("")
							&& !questionList.get(counter).getOption1().equals("null")) {
						findViewById(R.id.test1Layout).setBackgroundColor(Color.TRANSPARENT);
						findViewById(R.id.test1Layout).setVisibility(View.VISIBLE);
						oWebView = getOptionWebView();
						oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption1(), "text/html", "UTF-8", null);
						((LinearLayout) findViewById(R.id.test1Layout)).removeViewAt(2);
						((LinearLayout) findViewById(R.id.test1Layout)).addView(oWebView, 2);
						// The stored answer is restored by letter: "a" checks opt1, "b" opt2, and
						// so on through "e" for opt5, and equalsIgnoreCase also accepts capitals.
						// answersMarked[counter] is set because Next stored it before moving past
						// this question.
						if (answersMarked[counter].equalsIgnoreCase("a")) {
							optionGroup.check(R.id.opt1);
						}
						findViewById(R.id.test1Layout).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								optionGroup.clearCheck();
								optionGroup.check(R.id.opt1);
							}
						});

						oWebView.setOnTouchListener(new OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								optionGroup.clearCheck();
								optionGroup.check(R.id.opt1);
								return false;
							};
						});

					} else {
						findViewById(R.id.test1Layout).setVisibility(View.GONE);
						AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "TestGymQuiz conductTest", System.currentTimeMillis(), "Counter=" + counter, "Prev option1 visibility gone");
					}

					//Setting option2 on prev


					if (questionList.get(counter).getOption2() != null && !questionList.get(counter).getOption2().equals("")
							&& !questionList.get(counter).getOption2().equals("null")) {
						findViewById(R.id.test2Layout).setBackgroundColor(Color.TRANSPARENT);
						findViewById(R.id.test2Layout).setVisibility(View.VISIBLE);
						oWebView = getOptionWebView();
						oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption2(), "text/html", "UTF-8", null);
						((LinearLayout) findViewById(R.id.test2Layout)).removeViewAt(2);
						((LinearLayout) findViewById(R.id.test2Layout)).addView(oWebView, 2);
						if (answersMarked[counter].equalsIgnoreCase("b")) {
							optionGroup.check(R.id.opt2);
						}
						findViewById(R.id.test2Layout).setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								optionGroup.clearCheck();
								optionGroup.check(R.id.opt2);
							}
						});


						oWebView.setOnTouchListener(new OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								optionGroup.clearCheck();
								optionGroup.check(R.id.opt2);
								return false;
							};
						});

					} else {
						findViewById(R.id.test2Layout).setVisibility(View.GONE);
						AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "TestGymQuiz conductTest", System.currentTimeMillis(), "Counter=" + counter, "Prev option2 visibility gone");
					}


					//Setting option3 on prev

					if (questionList.get(counter).getOption3() != null && !questionList.get(counter).getOption3().equals("")
							&& !questionList.get(counter).getOption3().equals("null")) {
						findViewById(R.id.test3Layout).setBackgroundColor(Color.TRANSPARENT);
						findViewById(R.id.test3Layout).setVisibility(View.VISIBLE);
						oWebView = getOptionWebView();
						oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption3(), "text/html", "UTF-8", null);
						((LinearLayout) findViewById(R.id.test3Layout)).removeViewAt(2);
						((LinearLayout) findViewById(R.id.test3Layout)).addView(oWebView, 2);
						if (answersMarked[counter].equalsIgnoreCase("c")) {
							optionGroup.check(R.id.opt3);
						}
						findViewById(R.id.test3Layout).setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								optionGroup.clearCheck();
								optionGroup.check(R.id.opt3);
							}
						});
						oWebView.setOnTouchListener(new OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								optionGroup.clearCheck();
								optionGroup.check(R.id.opt3);
								return false;
							};
						});

					} else {
						findViewById(R.id.test3Layout).setVisibility(View.GONE);
						AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "TestGymQuiz conductTest", System.currentTimeMillis(), "Counter=" + counter, "Prev option3 visibility gone");
					}

					//Setting option 4 on prev

					if (questionList.get(counter).getOption4() != null && !questionList.get(counter).getOption4().equals("")
							&& !questionList.get(counter).getOption4().equals("null")) {
						findViewById(R.id.test4Layout).setBackgroundColor(Color.TRANSPARENT);
						findViewById(R.id.test4Layout).setVisibility(View.VISIBLE);
						oWebView = getOptionWebView();
						oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption4(), "text/html", "UTF-8", null);
						((LinearLayout) findViewById(R.id.test4Layout)).removeViewAt(2);
						((LinearLayout) findViewById(R.id.test4Layout)).addView(oWebView, 2);
						if (answersMarked[counter].equalsIgnoreCase("d")) {
							optionGroup.check(R.id.opt4);
						}
						findViewById(R.id.test4Layout).setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								optionGroup.clearCheck();
								optionGroup.check(R.id.opt4);
							}
						});
						oWebView.setOnTouchListener(new OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								optionGroup.clearCheck();
								optionGroup.check(R.id.opt4);
								return false;
							};
						});

					} else {
						findViewById(R.id.test4Layout).setVisibility(View.GONE);
						AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "TestGymQuiz conductTest", System.currentTimeMillis(), "Counter=" + counter, "Prev option4 visibility gone");
					}

					//setting option5 on prev

					if (questionList.get(counter).getOption5() != null && !questionList.get(counter).getOption5().equals("")
							&& !questionList.get(counter).getOption5().equals("null")) {
						findViewById(R.id.test5Layout).setBackgroundColor(Color.TRANSPARENT);
						findViewById(R.id.test5Layout).setVisibility(View.VISIBLE);
						oWebView = getOptionWebView();
						oWebView.loadDataWithBaseURL(imageBaseURL, questionList.get(counter).getOption5(), "text/html", "UTF-8", null);
						if (((LinearLayout) findViewById(R.id.test5Layout)).getChildCount() == 3)
							((LinearLayout) findViewById(R.id.test5Layout)).removeViewAt(2);
						((LinearLayout) findViewById(R.id.test5Layout)).addView(oWebView, 2);
						if (answersMarked[counter].equalsIgnoreCase("e")) {
							optionGroup.check(R.id.opt5);
						}
						findViewById(R.id.test5Layout).setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								optionGroup.clearCheck();
								optionGroup.check(R.id.opt5);
							}
						});
						oWebView.setOnTouchListener(new OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								optionGroup.clearCheck();
								optionGroup.check(R.id.opt5);
								return false;
							};
						});

					} else {
						findViewById(R.id.test5Layout).setVisibility(View.GONE);
						AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "TestGymQuiz conductTest", System.currentTimeMillis(), "Counter=" + counter, "Prev option5 visibility gone");
					}

					// Back at the first question there is nothing earlier, so Prev hides itself.
					if (counter == 0) {
						prevQues.setVisibility(View.INVISIBLE);
					}

				} else if (counter == 0) {
					prevQues.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Unchecks all five buttons directly, on top of the group's clearCheck, so no button stays
	 * checked from the question before.
	 */
	private void clearRadioGroup() {
		opt1.setChecked(false);
		opt2.setChecked(false);
		opt3.setChecked(false);
		opt4.setChecked(false);
		opt5.setChecked(false);
	}

	/**
	 * Builds a wrap-content WebView for one option. Its cache mode is LOAD_NO_CACHE, so resources
	 * are not served from the WebView cache. Page load errors go to the usage tracker with the
	 * failing URL, the description, the error code and the current counter.
	 */
	private WebView getOptionWebView() {
		WebView wv = new WebView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		wv.setLayoutParams(lp);

		// Swallow move events so option content doesn't scroll
		wv.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for ACTION_MOVE consumes drag events. Every other action returns
				// false and reaches the WebView.
				return event.getAction() == MotionEvent.ACTION_MOVE;
			}
		});
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.setBackgroundResource(R.drawable.box2);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "TestGymQuiz getOptionWebView", System.currentTimeMillis(), "failingUrl=" + failingUrl + " description=" + description + " errorCode=" + errorCode + " counter=" + counter, "Webview errors");
			}

		});
		return wv;
	}

	/**
	 * Full-width WebView with a 20 px bottom margin, used for the question description at
	 * container index 1. It uses the same cache mode and error tracking as the option views.
	 */
	private WebView getQuestionWebView() {
		WebView wv = new WebView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, 20);
		wv.setLayoutParams(lp);
		wv.setHorizontalScrollBarEnabled(true);

		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.setBackgroundResource(R.drawable.box2);

		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "TestGymQuiz getQuestionWebView", System.currentTimeMillis(), "failingUrl=" + failingUrl + " description=" + description + " errorCode=" + errorCode + " counter=" + counter, "Webview errors");
			}
		});

		return wv;
	}

	/**
	 * Same layout and settings as the question view, but placed at container index 0. Its error
	 * events name getInstructionWebView, so they can be told apart from question errors.
	 */
	private WebView getInstructionWebView() {
		WebView wv = new WebView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, 20);
		wv.setLayoutParams(lp);
		wv.setHorizontalScrollBarEnabled(true);

		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.setBackgroundResource(R.drawable.box2);

		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				AppUsageTrackAPI.trackErrorEvent("error", "takeTest", "TestGymQuiz getInstructionWebView", System.currentTimeMillis(), "failingUrl=" + failingUrl + " description=" + description + " errorCode=" + errorCode + " counter=" + counter, "Webview errors");
			}
		});

		return wv;
	}

	/**
	 * Removes carriage returns, newlines and tabs, then trims, so the server reply can be parsed
	 * as JSON. For example, "\n{...}\r\n" becomes "{...}". It does no HTML escaping.
	 */
	public String escapeHTML(String s) {
		String out = "";
		out = s.replaceAll("\r", "");
		out = out.replaceAll("\n", "");
		out = out.replaceAll("\t", "");
		return out.trim();
	}

	/**
	 * Posts the finished attempt as a form to the test-submit endpoint and shows the progress
	 * spinner while the request is pending. A reply with errorcode 0 marks the set as synced
	 * through the DAO. Other replies, unparsable replies and network errors are logged, and the
	 * spinner is turned off on each path.
	 */
	protected void submitTestGymTest(final String questionIds, final String timePerQuestion) {
		Preferences.getInstance().load(TestGymQuiz.this);
		setSupportProgressBarIndeterminateVisibility(true);
		RequestQueue queue = VolleySingleton.getInstance(TestGymQuiz.this).getRequestQueue();
		String url = "http://quiz.example/mapp/app/SubmitTestGymApi.jsp";
		StringRequest requestObject = new StringRequest(Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					printDebugMessage();
					String s = escapeHTML(response);
					JSONObject responseObject = new JSONObject(s);
					System.out.println(responseObject.toString());
					// Only a reply carrying errorcode 0 marks the set as synced. A missing key or
					// any other code leaves updateQsetSyncStatus uncalled and is logged as an
					// error event.
					if (responseObject.has("errorcode") && responseObject.getInt("errorcode") == 0) {
						dao.updateQsetSyncStatus(qSetId);
					} else {
						AppUsageTrackAPI.trackErrorEvent("error", "submitTest", "TestGymQuiz submitTestGymTest", System.currentTimeMillis(), null, "ErrorCode != 0");
						printDebugMessage();
					}
					setSupportProgressBarIndeterminateVisibility(false);
				} catch (JSONException e) {
					AppUsageTrackAPI.trackErrorEvent("error", "submitTest", "TestGymQuiz submitTestGymTest", System.currentTimeMillis(), e.getMessage(), "JSONEception");
					printDebugMessage();
					setSupportProgressBarIndeterminateVisibility(false);
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a Volley failure the error message is logged, the spinner is stopped and the
				// activity is finished.
				AppUsageTrackAPI.trackErrorEvent("error", "submitTest", "TestGymQuiz submitTestGymTest", System.currentTimeMillis(), error.getMessage(), "VolleyError");
				printDebugMessage();
				setSupportProgressBarIndeterminateVisibility(false);
				finish();
			}
		}) {
			// Volley calls getParams when it builds the POST body, so ansStr is read from
			// answersMarked at that moment. Ids and times come from the strings passed in, and
			// userId comes from the freshly loaded preferences.
			@Override
			protected Map<String, String> getParams() {
				Preferences.getInstance().load(TestGymQuiz.this);
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", Preferences.getInstance().userId);
				params.put("queslevel", testType);
				params.put("quesIds", questionIds);
				params.put("ansStr", getAnswersMarked());
				params.put("time", timePerQuestion);
				params.put("qSetId", qSetId);
				params.put("moduleName", moduleName);

				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Content-Type", "application/x-www-form-urlencoded");
				return params;
			}
		};
		// Each attempt waits up to 25000 ms, with Volley's default retry count and backoff
		// multiplier.
		requestObject.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// With no network the request is never queued, so updateQsetSyncStatus is not called for
		// this attempt, while the locally stored result remains.
		if (Utils.isNetworkAvailable(this)) {
			queue.add(requestObject);
		} else {
			AppUsageTrackAPI.trackErrorEvent("error", "submitTest", "TestGymQuiz submitTestGymTest", System.currentTimeMillis(), null, "Internet connection not available.");
			setSupportProgressBarIndeterminateVisibility(false);
		}
	}

	private void printDebugMessage() {
		System.out.println("aaa");

	}

	/**
	 * Joins answersMarked with commas and adds no comma after the last entry. For example, {"a",
	 * "3", ""} gives "a,3,". The loop stops at length - 1, leaving i on the final index for the
	 * return.
	 */
	private String getAnswersMarked() {
		String ansString = "";
		int i = 0;
		for (i = 0; i < answersMarked.length - 1; i++) {
			ansString = ansString + answersMarked[i] + ",";
		}
		return ansString + answersMarked[i];
	}

	/**
	 * Counts the indices where the marked answer equals the correct option exactly. A "" mark
	 * never matches because equals is called on the correct option. For example, correct {"a","c"}
	 * and marked {"a","b"} give 1.
	 */
	public int getTotalCorrectOption() {
		int correctCounter = 0;
		for (int i = 0; i < correctOption.length; i++) {
			if (correctOption[i].equals(answersMarked[i])) {
				correctCounter++;
			}
		}
		return correctCounter;
	}

	/**
	 * Counts answered questions whose mark differs from the correct option, skipping the "" marks
	 * that a timeout writes. It calls equals on the mark, so every slot must be filled first, and
	 * both Submit and onFinish fill every slot before calling it.
	 */
	public int getTotalIncorrectOption() {
		int inCorrectCounter = 0;
		for (int i = 0; i < correctOption.length; i++) {
			if (!answersMarked[i].equals("") && !correctOption[i].equals(answersMarked[i])) {
				inCorrectCounter++;
			}
		}
		return inCorrectCounter;
	}

	/**
	 * Counts the slots holding "". Only onFinish writes "", so the Submit path passes 0 instead of
	 * calling this.
	 */
	public int getTotalNotAttempted() {
		int notAttempted = 0;
		for (int i = 0; i < answersMarked.length; i++) {
			if (answersMarked[i].equals("")) {
				notAttempted++;
			}
		}
		return notAttempted;
	}

	/**
	 * Countdown for the whole test. Each tick publishes the remaining milliseconds to timerLeft
	 * for the per-question timing, and reaching zero ends the test through onFinish.
	 */
	public class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long startTime, long interval) {
			super(startTime, interval);
		}

		/**
		 * On timeout every question from the current one to the end is left unanswered ("") with a
		 * time of "0". For example, with len 10 and counter 7, indices 7, 8 and 9 are filled and
		 * count is 3. The attempt is stored and submitted as on Submit.
		 */
		@Override
		public void onFinish() {
			int count = len - counter;
			while (counter < len) {
				// All but the last question get a trailing comma, which keeps the lists in the
				// same format that Submit produces.
				if (counter != len - 1) {
					answersMarked[counter] = "";
					testSubmitTimePerQuestion = testSubmitTimePerQuestion + "0" + ",";
					testSubmitQuestionIds = testSubmitQuestionIds + questionList.get(counter).getQuestionId() + ",";

				} else {
					answersMarked[counter] = "";
					testSubmitTimePerQuestion = testSubmitTimePerQuestion + "0";
					testSubmitQuestionIds = testSubmitQuestionIds + questionList.get(counter).getQuestionId();
				}
				questionList.get(counter).setTimeTaken("0");
				counter = counter + 1;
			}
			// The stored attempt uses getTotalNotAttempted, which counts the "" slots just
			// written. Since the slots before the old counter were all filled by Next, that total
			// equals count, the figure passed to QuizResult.
			DAO dao = DAO.getInstance(TestGymQuiz.this);
			dao.updateQsetAttempt(qSetId, getTotalCorrectOption(), getTotalIncorrectOption(), getTotalNotAttempted());
			dao.updateQuestionsAttempted(questionList);
			submitTestGymTest(testSubmitQuestionIds, testSubmitTimePerQuestion);
			Intent intent = new Intent(TestGymQuiz.this, QuizResult.class);
			intent.putExtra("CORRECT_ANS", getTotalCorrectOption());
			intent.putExtra("MODULE_NAME", moduleName);
			intent.putExtra("PRODUCT_ID", prodID);
			intent.putExtra("INCORRECT_ANS", getTotalIncorrectOption());
			intent.putExtra("DIFFICULTY_LEVEL", testType);
			intent.putExtra("UNATTEMPTED_ANS", count);
			intent.putExtra("TEST_NAME", testName);
			intent.putExtra("TEST_TYPE", testType);
			startActivity(intent);
			Utils.showToastOnUI(TestGymQuiz.this, "Test timed out! Submitting your attempt!");
			finish();
		}

		@SuppressLint("DefaultLocale")
		@Override
		public void onTick(long millisUntilFinished) {
			// Next and Prev read timerLeft to work out how long the current question took.
			timerLeft = millisUntilFinished;
			// Formats the remaining time as minutes and seconds. For example, 754321 ms gives 754
			// s, so 754 % 3600 / 60 = 12 and 754 % 60 = 34, shown as "12:34".
			timer.setText(String.format("%02d:%02d", millisUntilFinished / 1000 % 3600 / 60, millisUntilFinished / 1000 % 60));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Screen close events use the instance hash code as their id, matching the open event sent
		// from onResume.
		AppUsageTrackAPI.trackScreenView("TestGymQuiz", "" + this.hashCode(), System.currentTimeMillis(), "closeScreen");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The tracker is initialised again on every resume, before the open event is sent, with
		// the same hash-code id that onPause uses.
		AppUsageTrackAPI.initTracker(this);
		AppUsageTrackAPI.trackScreenView("TestGymQuiz", "" + this.hashCode(), System.currentTimeMillis(), "openScreen");
	}
}
