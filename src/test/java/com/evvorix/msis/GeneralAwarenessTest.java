/*
 * Robolectric tests that take General Awareness and diagnostic tests from Home the way a user
 * would. They check the quiz screens, what the app stores, what the Backend server receives, and
 * the result and review screens. Each test starts a fresh Backend and logs in as user 1001. The
 * helpers chain clicks: section opens a Home item, clickButtonRow and clickRow open list rows, and
 * answer lets time pass, picks an option and presses Next or Submit. unlock and diagnosticQuiz
 * type a code into the unlock dialog before a diagnostic test opens. Quiz timers follow the main
 * looper's clock, which pass moves forward.
 */
package com.evvorix.msis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evvorix.msis.dao.DAO;
import com.evvorix.msis.utils.Preferences;
import com.evvorix.msis.vo.QuestionVO;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;
import stub.backend.Catalog;

/** General Awareness tests and diagnostic tests, each from Home. */
@RunWith(RobolectricTestRunner.class)
public class GeneralAwarenessTest {
	/**
	 * Option radio buttons in order, so answer(quiz, n, ...) clicks OPTIONS[n - 1]. For example,
	 * option 3 is R.id.opt3.
	 */
	private static final int[] OPTIONS = {R.id.opt1, R.id.opt2, R.id.opt3, R.id.opt4, R.id.opt5};
	private Backend backend;

	@After
	public void tearDown() throws Exception {
		Harness.stop();
	}

	@Before
	public void setUp() throws Exception {
		// A fresh Backend and a login as user 1001 for every test.
		backend = Harness.start();
		Harness.logIn("asha.rao", "1001");
	}

	// ---- helpers: the user's clicks from Home ----

	private static Activity section(int position) {
		Activity home = Harness.home();
		((ListView) home.findViewById(R.id.sections)).performItemClick(null, position, position);
		return Harness.next(home);
	}

	/** Clicks the button of a row in a list whose rows are test_gym_module_item buttons. */
	private static Activity clickButtonRow(Activity screen, int listId, int position) {
		ListView list = (ListView) screen.findViewById(listId);
		// Builds the row's view from the adapter instead of reading a drawn child, so the position
		// need not be on screen. It then clicks the row's button, not the row itself.
		list.getAdapter().getView(position, null, list).findViewById(R.id.testTopic).performClick();
		return Harness.next(screen);
	}

	private static View row(Activity screen, int listId, int position) {
		ListView list = (ListView) screen.findViewById(listId);
		// A new view from the adapter for that position, with no recycled view passed in.
		return list.getAdapter().getView(position, null, list);
	}

	private static Activity clickRow(Activity screen, int listId, int position) {
		ListView list = (ListView) screen.findViewById(listId);
		// Fires the list's item click with that view, as a tap on the row does.
		list.performItemClick(row(screen, listId, position), position, position);
		return Harness.next(screen);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		// Searches the whole window, so views in the action bar are found too.
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String html(View webView) {
		// Questions and options are loaded with loadDataWithBaseURL. This returns the HTML of the
		// last such load.
		return shadowOf((WebView) webView).getLastLoadDataWithBaseURL().data;
	}

	private static void pass(int seconds) {
		// Moves the main looper's clock forward and runs whatever falls due. This drives the quiz
		// timers and the time recorded for each question.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Home → General Awareness → topic → its test at position. */
	private static Activity gaTest(int topic, int position) {
		// Home position 1 is General Awareness. The topic row opens the module, and the test row
		// opens the quiz, or the review once the test has been attempted.
		Activity module = clickButtonRow(section(1), R.id.gaTopicList, topic);
		return clickRow(module, R.id.gaModuleTestList, position);
	}

	/** Spends some seconds on the question, picks option (1-5, 0 for none) and clicks Next/Submit. */
	private static void answer(Activity quiz, int option, int seconds) {
		// Time passes before the choice, so the recorded time for the question is the given
		// seconds. For example, 15 shows up as 15 in the sent time list.
		pass(seconds);
		// Option 0 leaves the question unanswered.
		if (option > 0) {
			quiz.findViewById(OPTIONS[option - 1]).performClick();
		}
		quiz.findViewById(R.id.nextSubmit).performClick();
	}

	/** Home → Diagnostic Tests → module at position, with its tests loaded. */
	private static Activity diagnosticList(int module) throws Exception {
		// Home position 2 is Diagnostic Tests.
		final Activity list = clickButtonRow(section(2), R.id.diagnosticModules, module);
		// The test list arrives asynchronously, so the wait is for its adapter to be set.
		Harness.idleUntil(() -> ((ListView) list.findViewById(R.id.testList)).getAdapter() != null);
		return list;
	}

	/** Taps a test that is not given and types the code into the unlock dialog. */
	private static void unlock(Activity list, int position, String code) {
		ListView tests = (ListView) list.findViewById(R.id.testList);
		// A test not yet given asks for a code: first a toast, then an AlertDialog whose view is
		// an EditText.
		tests.performItemClick(row(list, R.id.testList, position), position, position);
		assertEquals("You need to enter code to unlock the test!", ShadowToast.getTextOfLatestToast());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(code);
		// Pressing the positive button and draining the looper runs the dialog's handler.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Activity diagnosticQuiz(Activity list, int position, String code) throws Exception {
		unlock(list, position, code);
		// The quiz opens only after the Backend accepts the code.
		Harness.idleUntil(() -> "Test unlocked successfully!".equals(ShadowToast.getTextOfLatestToast()));
		return Harness.next(list);
	}

	private static int drawableOf(View view) {
		return drawableOf(view.getBackground());
	}

	private static void assertResult(Activity result, String correct, String incorrect, String unattempted) {
		assertEquals(correct, text(result, R.id.correctOptions));
		assertEquals(incorrect, text(result, R.id.incorrectOptions));
		// A null unattempted value means that line must be hidden.
		if (unattempted == null) {
			assertEquals(View.GONE, result.findViewById(R.id.unattemptedOptions).getVisibility());
		} else {
			assertEquals(unattempted, text(result, R.id.unattemptedOptions));
		}
	}

	private static List<QuestionVO> stored(String qsetId) {
		// Reads the GA questions stored on the device for a question set, each with its marked
		// option and bookmark flag.
		return DAO.getInstance(RuntimeEnvironment.getApplication()).getQuestionsForGAQSet(qsetId);
	}

	// ---- General Awareness ----

	@Test
	public void gaTopicsShowTheProductToBuy() throws Exception {
		final Activity ga = section(1);
		ListView topics = (ListView) ga.findViewById(R.id.gaTopicList);
		// Three topics are listed.
		assertEquals(3, topics.getCount());
		assertEquals("Current Business Awareness", text(row(ga, R.id.gaTopicList, 2), R.id.testTopic));
		// Product details arrive asynchronously, so a non-empty price shows they have loaded.
		Harness.idleUntil(() -> text(ga, R.id.productPrice).length() > 0);
		assertEquals("SNAP and XAT Specific GA", text(ga, R.id.productTitle));
		assertEquals("Static, current and business awareness tests for SNAP and XAT.", text(ga, R.id.productDesc));
		assertEquals("Rs. 99", text(ga, R.id.productPrice));
		// The buy panel shows because user 1001 does not own product 3462 here.
		assertEquals(View.VISIBLE, ga.findViewById(R.id.buyGATestsProductLayout).getVisibility());
		assertEquals("1001", backend.calls("getMBAProductsInModuleWithDifficulty").get(0).param("userId"));

		ga.findViewById(R.id.buyGATestsProductLayout).performClick();
		Intent buy = shadowOf(ga).getNextStartedActivity();
		assertEquals(ViewProduct.class.getName(), buy.getComponent().getClassName());
		assertEquals("3462", buy.getStringExtra("PRODUCT_ID"));
	}

	@Test
	public void paidTestsAreHiddenUntilTheProductIsOwned() throws Exception {
		Activity module = clickButtonRow(section(1), R.id.gaTopicList, 0);
		ListView tests = (ListView) module.findViewById(R.id.gaModuleTestList);
		// Without the product, the topic lists only its first, free test.
		assertEquals(1, tests.getCount());
		assertEquals("(Free)", text(row(module, R.id.gaModuleTestList, 0), R.id.testType));

		// Once 3462 is owned, the next visit to GA records the purchase in Preferences and hides
		// the buy panel. The topic then lists three tests, the third of them paid.
		backend.catalog.settle("1001", "3462");
		final Activity ga = section(1);
		Harness.idleUntil(() -> ga.findViewById(R.id.buyGATestsProductLayout).getVisibility() == View.GONE);
		assertTrue(Preferences.getInstance().isXATSNAP_GAPurchased);
		module = clickButtonRow(ga, R.id.gaTopicList, 0);
		assertEquals(View.GONE, module.findViewById(R.id.buyGATestsProductLayout).getVisibility());
		assertEquals(3, ((ListView) module.findViewById(R.id.gaModuleTestList)).getCount());
		View paid = row(module, R.id.gaModuleTestList, 2);
		assertEquals("Topic Test 3", text(paid, R.id.testName));
		assertEquals("(Paid)", text(paid, R.id.testType));
		// The paid test opens with question set 1801972.
		assertEquals("1801972", clickRow(module, R.id.gaModuleTestList, 2).getIntent().getStringExtra("QSET_ID"));
	}

	@Test
	public void takeGaTestStoresAndSubmitsTheAttempt() throws Exception {
		Activity module = clickButtonRow(section(1), R.id.gaTopicList, 0);
		View free = row(module, R.id.gaModuleTestList, 0);
		assertEquals("Topic Test 1", text(free, R.id.testName));
		assertEquals("Take Test", text(free, R.id.testAction));
		assertEquals(View.INVISIBLE, free.findViewById(R.id.testScoreLayout).getVisibility());
		Activity quiz = clickRow(module, R.id.gaModuleTestList, 0);
		assertTrue(quiz instanceof GATestGymQuiz);
		assertEquals("1801970", quiz.getIntent().getStringExtra("QSET_ID"));
		assertEquals("Static General Awareness", quiz.getIntent().getStringExtra("MODULE_NAME"));
		ViewGroup question = (ViewGroup) quiz.findViewById(R.id.questionContainer);
		assertEquals("<p>Which planet is called the Red Planet?</p>", html(question.getChildAt(1)));
		// Pressing Next with no option chosen toasts and stays on question 1.
		quiz.findViewById(R.id.nextSubmit).performClick();
		assertEquals("Select atleast one option", ShadowToast.getTextOfLatestToast());

		// Answers 2, 4 and 1 after 15, 20 and 5 seconds. Submit after the third answer finishes
		// the quiz.
		answer(quiz, 2, 15);
		assertEquals("Question No. 2 out of 3", text(quiz, R.id.quizTitle));
		assertEquals("<p>How many sides does a hexagon have?</p>", html(question.getChildAt(1)));
		answer(quiz, 4, 20);
		assertEquals("Submit", text(quiz, R.id.nextSubmit));
		answer(quiz, 1, 5);
		assertTrue(quiz.isFinishing());

		// The attempt is sent in the background, so the wait is until the Backend holds one
		// attempt for user 1001.
		Harness.idleUntil(() -> backend.attempts.of("1001").size() == 1);
		JsonObject sent = backend.attempts.of("1001").get(0);
		assertEquals("1801970", sent.get("qSetId").getAsString());
		// Question ids, answers and times are each comma-joined in question order.
		assertEquals("7001,7002,7003", sent.get("quesIds").getAsString());
		assertEquals("2,4,1", sent.get("ansStr").getAsString());
		assertEquals("15,20,5", sent.get("time").getAsString());
		assertEquals("Static General Awareness", sent.get("moduleName").getAsString());
		// Two of the three answers were correct.
		assertResult(Harness.next(quiz), "Correct: 2", "InCorrect: 1", null);
		// The answers are stored on the device too: question 2's marked option is 4.
		assertEquals("4", stored("1801970").get(1).getOptionMarked());

		// Back in the topic, the attempted test shows View Attempt and a score of 2/3.
		module = clickButtonRow(section(1), R.id.gaTopicList, 0);
		View attempted = row(module, R.id.gaModuleTestList, 0);
		assertEquals("View Attempt", text(attempted, R.id.testAction));
		assertEquals("2/3", text(attempted, R.id.testScore));
		assertEquals(View.VISIBLE, attempted.findViewById(R.id.testScoreLayout).getVisibility());
	}

	@Test
	public void gaAnswersInLetterFormAreScoredAndSentAsDigits() throws Exception {
		Activity quiz = gaTest(1, 0);
		answer(quiz, 2, 3);
		answer(quiz, 4, 3);
		answer(quiz, 5, 3);
		Harness.idleUntil(() -> backend.attempts.of("1001").size() == 1);
		// The chosen options are sent as the digits 2,4,5, and two of them count as correct.
		assertEquals("2,4,5", backend.attempts.of("1001").get(0).get("ansStr").getAsString());
		assertResult(Harness.next(quiz), "Correct: 2", "InCorrect: 1", null);
	}

	@Test
	public void gaOptionsMissingFromOneQuestionAreShownForTheNext() throws Exception {
		// The first question has three options.
		TestGymTest.store("update ga_questions set option_4 = '', option_5 = '' where question_id = 7001");
		Activity quiz = gaTest(0, 0);
		LinearLayout fourth = (LinearLayout) quiz.findViewById(R.id.test4Layout);
		// With options 4 and 5 blank, the fourth option's row is hidden.
		assertEquals(View.GONE, fourth.getVisibility());
		answer(quiz, 2, 15);
		// The second question has all five options, so the row hidden for the first question must
		// be shown again with its own text.
		assertEquals(View.VISIBLE, fourth.getVisibility());
		assertEquals("<p>7</p>", html(fourth.getChildAt(2)));
	}

	@Test
	public void gaTimeOutSubmitsTheRestAsUnattempted() throws Exception {
		Activity quiz = gaTest(0, 0);
		answer(quiz, 2, 30);
		// Six more minutes run past the test's time limit, which submits what has been answered.
		pass(6 * 60);
		assertTrue(quiz.isFinishing());
		assertTrue(ShadowToast.showedToast("Test timed out! Submitting your attempt!"));
		Harness.idleUntil(() -> backend.attempts.of("1001").size() == 1);
		JsonObject sent = backend.attempts.of("1001").get(0);
		assertEquals("7001,7002,7003", sent.get("quesIds").getAsString());
		// Unanswered questions are sent as x, with time 0.
		assertEquals("2,x,x", sent.get("ansStr").getAsString());
		assertEquals("30,0,0", sent.get("time").getAsString());
		assertResult(Harness.next(quiz), "Correct: 1", "InCorrect: 0", "UnAttempted: 2");
		// The answer given before the time ran out is kept for the review.
		assertEquals("2", stored("1801970").get(0).getOptionMarked());
		// The topic row's score counts the one correct answer out of three.
		assertEquals("1/3", text(row(clickButtonRow(section(1), R.id.gaTopicList, 0), R.id.gaModuleTestList, 0), R.id.testScore));
	}

	@Test
	public void upLeavesGaAndDiagnosticTestsUnsubmitted() throws Exception {
		Activity ga = gaTest(0, 0);
		answer(ga, 2, 30);
		// Up leaves the GA quiz part-way through.
		shadowOf(ga).clickMenuItem(android.R.id.home);
		// Opens the first test of diagnostic module 1 with code 2648.
		Activity diagnostic = diagnosticQuiz(diagnosticList(1), 0, "2648");
		answer(diagnostic, 2, 10);
		shadowOf(diagnostic).clickMenuItem(android.R.id.home);
		// Seven minutes pass, beyond both quizzes' time limits. Neither quiz may submit or start a
		// result screen.
		pass(7 * 60);
		for (Activity quiz : new Activity[] {ga, diagnostic}) {
			// Reads every activity each quiz started and checks that none is QuizResult.
			for (Intent started; (started = shadowOf(quiz).getNextStartedActivity()) != null; ) {
				assertFalse(started.getComponent().getClassName().equals(QuizResult.class.getName()));
			}
		}
		assertTrue(backend.attempts.of("1001").isEmpty());
		assertTrue(backend.calls("SubmitClassDiagonasticTest.jsp").isEmpty());
	}

	@Test
	public void quizzesAndTestListStartedWithoutExtrasOpenTheirSectionAndClose() throws Exception {
		// Each pair is a screen and the section it starts when opened without its extras.
		Class<?>[][] screens = {{GATestGymQuiz.class, GAHome.class}, {DiagnosticTestList.class, DiagnosticTestModules.class},
				{DiagnosticTestGymQuiz.class, DiagnosticTestModules.class}};
		for (Class<?>[] screen : screens) {
			// Restored or launched directly. Android runs no more of a screen that finishes in onCreate.
			Activity started = Robolectric.buildActivity(screen[0].asSubclass(Activity.class), new Intent(RuntimeEnvironment.getApplication(), screen[0]))
					.create().get();
			// Finishing is not enough: the screen must also start its section.
			assertTrue(screen[0].getSimpleName(), started.isFinishing());
			assertEquals(screen[1].getName(), shadowOf(started).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void reviewGaTestBookmarksAndShowsSolution() throws Exception {
		Activity quiz = gaTest(0, 0);
		// Answers 1, 3 and 1. The review then marks the first answer red next to the green correct
		// option 2, and the second answer green.
		answer(quiz, 1, 3);
		answer(quiz, 3, 3);
		answer(quiz, 1, 3);

		// Opening the same test again gives the review screen, because it has been attempted.
		Activity review = gaTest(0, 0);
		assertTrue(review instanceof ViewGAQuestionSet);
		// Idling lets the review draw its first question.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Topic Test 1  Ques. 1/3", text(review, R.id.scoreTestName));
		assertTrue(((RadioButton) review.findViewById(R.id.resultopt1)).isChecked());
		assertEquals(R.drawable.red, drawableOf(review.findViewById(R.id.result1Layout)));
		assertEquals(R.drawable.green, drawableOf(review.findViewById(R.id.result2Layout)));
		// The first question has no Previous button.
		assertEquals(View.INVISIBLE, review.findViewById(R.id.resultPrevious).getVisibility());

		review.findViewById(R.id.resultNext).performClick();
		assertEquals("Topic Test 1  Ques. 2/3", text(review, R.id.scoreTestName));
		assertTrue(((RadioButton) review.findViewById(R.id.resultopt3)).isChecked());
		assertEquals(R.drawable.green, drawableOf(review.findViewById(R.id.result3Layout)));

		// Bookmark toggles the stored flag between T and F. After two taps the menu icon is the
		// plain bookmark again.
		shadowOf(review).clickMenuItem(R.id.action_menu_bookmark);
		assertEquals("T", stored("1801970").get(1).getIsBookmarked());
		shadowOf(review).clickMenuItem(R.id.action_menu_bookmark);
		assertEquals("F", stored("1801970").get(1).getIsBookmarked());
		assertEquals(R.drawable.bookmark, drawableOf(menu(review.getWindow().getDecorView()).findItem(R.id.action_menu_bookmark).getIcon()));

		// The solution screen shows the second question and its solution.
		review.findViewById(R.id.viewSolution).performClick();
		Activity solution = Harness.next(review);
		assertTrue(solution instanceof ViewGASolution);
		assertEquals("<p>Hexa means six.</p>", html(solution.findViewById(R.id.solution)));
		assertEquals("<p>How many sides does a hexagon have?</p>", html(solution.findViewById(R.id.solutionQuestion)));
	}

	@Test
	public void reviewGaTestShowsTheOptionsOfEachQuestion() throws Exception {
		Activity quiz = gaTest(0, 0);
		answer(quiz, 1, 3);
		answer(quiz, 3, 3);
		answer(quiz, 1, 3);
		// The second question has four options.
		TestGymTest.store("update ga_questions set option_5 = '' where question_id = 7002");
		Activity review = gaTest(0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		TestGymTest.assertFiveFourFive(review);
	}

	/** The menu that the action bar shows. */
	private static Menu menu(View view) {
		// Depth-first search for the first Toolbar, whose menu holds the action items. Returns
		// null if there is none.
		if (view instanceof Toolbar) {
			return ((Toolbar) view).getMenu();
		}
		// A view that is not a ViewGroup ends the loop at once and yields null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Menu menu = menu(((ViewGroup) view).getChildAt(i));
			if (menu != null) {
				return menu;
			}
		}
		return null;
	}

	private static int drawableOf(Drawable icon) {
		// Icons are compared by the resource id their bitmap was created from.
		return shadowOf(((BitmapDrawable) icon).getBitmap()).getCreatedFromResId();
	}

	// ---- Diagnostic tests ----

	@Test
	public void diagnosticTestsListByModuleWithScores() throws Exception {
		Activity list = diagnosticList(0);
		// Module 0 is QA.
		assertEquals("QA", list.getIntent().getStringExtra("DIAGNOSTIC_TEST_MODULE_NAME"));
		assertEquals(2, ((ListView) list.findViewById(R.id.testList)).getCount());
		View notGiven = row(list, R.id.testList, 0);
		assertEquals("Test Name: QA Diagnostic Test 1", text(notGiven, R.id.testName));
		// A test not yet given shows no score.
		assertEquals(View.INVISIBLE, notGiven.findViewById(R.id.testScoreLayout).getVisibility());
		View given = row(list, R.id.testList, 1);
		assertEquals("Test Id: 5102", text(given, R.id.testId));
		// The given test shows its score of 2/9.
		assertEquals("2/9", text(given, R.id.testScore));
		assertEquals("1001", backend.calls("getClZoneAttendanceStudentDiagnosticTestList").get(0).param("userId"));

		// Module 3 holds a single test.
		Activity others = diagnosticList(3);
		assertEquals(1, ((ListView) others.findViewById(R.id.testList)).getCount());
		assertEquals("Test Name: GK Diagnostic Test 1", text(row(others, R.id.testList, 0), R.id.testName));
	}

	@Test
	public void unlockRefusesWrongCodeAndCatchesBlankOne() throws Exception {
		final Activity list = diagnosticList(0);
		// A code of only spaces is refused on the device, without asking the Backend.
		unlock(list, 0, "  ");
		assertEquals("Please enter a valid code!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, backend.calls("getClZoneAttendanceStudentValidateDiagnosticTestCode").size());

		// A wrong code is checked by the Backend for question set 5101 and refused, and no quiz
		// starts.
		unlock(list, 0, "1111");
		Harness.idleUntil(() -> "Invalid code, please check with your faculty.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("5101", backend.calls("getClZoneAttendanceStudentValidateDiagnosticTestCode").get(0).param("qsetId"));
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void takeDiagnosticTestSubmitsAnswersAndListsItAsGiven() throws Exception {
		Activity quiz = diagnosticQuiz(diagnosticList(0), 0, "4821");
		assertTrue(quiz instanceof DiagnosticTestGymQuiz);
		ViewGroup question = (ViewGroup) quiz.findViewById(R.id.questionContainer);
		assertEquals("<p>What is 15% of 200?</p>", html(question.getChildAt(1)));
		// The first question has no Previous button.
		assertEquals(View.INVISIBLE, quiz.findViewById(R.id.prevQues).getVisibility());

		// Answers option 3, then option 1 on question 2. It goes back, clears that choice from the
		// action bar, leaves question 2 unanswered, and answers option 4 on question 3.
		answer(quiz, 3, 5);
		answer(quiz, 1, 5);
		quiz.findViewById(R.id.prevQues).performClick();
		assertEquals("Question No. 2 out of 3", text(quiz, R.id.quizTitle));
		assertTrue(((RadioButton) quiz.findViewById(R.id.opt1)).isChecked());
		((ActionBarActivity) quiz).getSupportActionBar().getCustomView().findViewById(R.id.clearOptions).performClick();
		assertFalse(((RadioButton) quiz.findViewById(R.id.opt1)).isChecked());
		answer(quiz, 0, 5);
		answer(quiz, 4, 5);
		assertTrue(quiz.isFinishing());

		Harness.idleUntil(() -> "Your test has been submitted.".equals(ShadowToast.getTextOfLatestToast()));
		Backend.Call sent = backend.calls("SubmitClassDiagonasticTest.jsp").get(0);
		// This attempt goes out in letters: option 3 as c, none as x, option 4 as d.
		assertEquals("c,x,d", sent.param("ansStr"));
		assertEquals("5101", sent.param("qSetId"));
		assertResult(Harness.next(quiz), "Correct: 2", "InCorrect: 0", "UnAttempted: 1");
		// The result screen requests an ad over HTTPS.
		Harness.idleUntil(() -> !backend.calls("getAds").isEmpty());
		assertTrue(backend.calls("getAds").get(0).url.isHttps());

		// Listed again, the test now shows as given, with a score of 6/9.
		View given = row(diagnosticList(0), R.id.testList, 0);
		assertEquals(View.VISIBLE, given.findViewById(R.id.testScoreLayout).getVisibility());
		assertEquals("6/9", text(given, R.id.testScore));
	}

	/** A diagnostic question with only its first options. */
	private static JsonObject question(String id, int options) {
		// Builds a diagnostic question whose first options hold text and whose others are empty.
		// For example, options = 3 leaves option4 and option5 as empty strings. The correct option
		// is always a.
		JsonObject question = new JsonObject();
		question.addProperty("questionId", id);
		question.addProperty("instruction", "");
		question.addProperty("questionDesc", "<p>Question " + id + "</p>");
		for (int i = 1; i <= 5; i++) {
			question.addProperty("option" + i, i <= options ? "<p>Option " + i + "</p>" : "");
		}
		question.addProperty("correctOption", "a");
		return question;
	}

	@Test
	public void diagnosticOptionsMissingFromOneQuestionAreShownForAnother() throws Exception {
		final JsonArray questions = new JsonArray();
		questions.add(question("1", 3));
		questions.add(question("2", 5));
		questions.add(question("3", 3));
		// The code check returns these three questions, with 3, 5 and 3 options, in place of the
		// test's own.
		backend.route("getClZoneAttendanceStudentValidateDiagnosticTestCode", call -> Backend.json(Catalog.envelope(questions)));
		Activity quiz = diagnosticQuiz(diagnosticList(0), 0, "4821");
		LinearLayout fourth = (LinearLayout) quiz.findViewById(R.id.test4Layout);
		// The first question has three options, so the fourth row starts hidden.
		assertEquals(View.GONE, fourth.getVisibility());
		answer(quiz, 1, 5);
		assertEquals(View.VISIBLE, fourth.getVisibility());
		assertEquals("<p>Option 4</p>", html(fourth.getChildAt(2)));
		answer(quiz, 1, 5);
		// The third question hides the fourth row again, and going back to the second question
		// shows it again, so the row follows each question.
		assertEquals(View.GONE, fourth.getVisibility());
		quiz.findViewById(R.id.prevQues).performClick();
		assertEquals(View.VISIBLE, fourth.getVisibility());
	}

	@Test
	public void diagnosticTimeOutKeepsUnansweredQuestionsUnattempted() throws Exception {
		// Opens the first test of module 1, unlocked with 2648.
		Activity quiz = diagnosticQuiz(diagnosticList(1), 0, "2648");
		answer(quiz, 2, 10);
		// Question 2 is skipped, with 10 seconds spent on each question.
		answer(quiz, 0, 10);
		// Answered on the last question, then back twice: the answer given in digit form is shown again.
		quiz.findViewById(R.id.opt2).performClick();
		quiz.findViewById(R.id.prevQues).performClick();
		assertEquals("Next", text(quiz, R.id.nextSubmit));
		quiz.findViewById(R.id.prevQues).performClick();
		assertTrue(((RadioButton) quiz.findViewById(R.id.opt2)).isChecked());
		// The timeout submits the attempt. Question 3's choice counts even though Next was never
		// pressed.
		pass(6 * 60);
		assertTrue(quiz.isFinishing());
		assertTrue(ShadowToast.showedToast("Test timed out! Submitting your attempt!"));
		assertResult(Harness.next(quiz), "Correct: 2", "InCorrect: 0", "UnAttempted: 1");
		Harness.idleUntil(() -> backend.calls("SubmitClassDiagonasticTest.jsp").size() == 1);
		// This module's attempt is sent as digits: 2,x,2.
		assertEquals("2,x,2", backend.calls("SubmitClassDiagonasticTest.jsp").get(0).param("ansStr"));
	}

	@Test
	public void leavingTheDiagnosticResultClosesItsAd() throws Exception {
		// Starts the result screen directly, with the counts a quiz would pass to it.
		Intent finished = new Intent(RuntimeEnvironment.getApplication(), DiagnosticQuizResult.class).putExtra("MODULE_NAME", "QA")
				.putExtra("CORRECT_ANS", 2).putExtra("INCORRECT_ANS", 0).putExtra("UNATTEMPTED_ANS", 1).putExtra("TEST_NAME", "QA Diagnostic Test 1");
		// setup() runs create, start and resume, after which the ad appears in a dialog.
		ActivityController<DiagnosticQuizResult> result = Robolectric.buildActivity(DiagnosticQuizResult.class, finished).setup();
		Harness.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		// Up followed by the rest of the lifecycle must close the ad dialog.
		shadowOf(result.get()).clickMenuItem(android.R.id.home);
		result.pause().stop().destroy();
		assertFalse(ad.isShowing());
	}

	@Test
	public void diagnosticReviewShowsTheOptionsOfEachQuestion() throws Exception {
		final Activity review = clickRow(diagnosticList(0), R.id.testList, 1);
		// The review is drawn once the result container has two children.
		Harness.idleUntil(() -> ((LinearLayout) review.findViewById(R.id.questionResultContainer)).getChildCount() == 2);
		TestGymTest.assertFiveFourFive(review);
	}

	@Test
	public void reviewGivenDiagnosticTestWithSolutions() throws Exception {
		final Activity review = clickRow(diagnosticList(0), R.id.testList, 1);
		assertTrue(review instanceof ViewDiagnosticQuestionSet);
		Harness.idleUntil(() -> ((LinearLayout) review.findViewById(R.id.questionResultContainer)).getChildCount() == 2);
		assertEquals("QA Diagnostic Test 2  Ques. 1/3", text(review, R.id.scoreTestName));
		// The given test's first answer was option 2, which was correct.
		assertTrue(((RadioButton) review.findViewById(R.id.resultopt2)).isChecked());
		assertEquals(R.drawable.green, drawableOf(review.findViewById(R.id.result2Layout)));

		review.findViewById(R.id.resultNext).performClick();
		// The second answer, option 1, was wrong; option 2 was the correct one.
		assertTrue(((RadioButton) review.findViewById(R.id.resultopt1)).isChecked());
		assertEquals(R.drawable.red, drawableOf(review.findViewById(R.id.result1Layout)));
		assertEquals(R.drawable.green, drawableOf(review.findViewById(R.id.result2Layout)));

		review.findViewById(R.id.viewSolution).performClick();
		Activity solution = Harness.next(review);
		assertEquals("<p>(4 + 6 + 8) / 3 = 6.</p>", html(solution.findViewById(R.id.solution)));
		// The attempt was fetched for question set 5102.
		assertEquals("5102", backend.calls("getClZoneAttendanceStudentQuestionAttempt").get(0).param("qsetId"));
	}
}
