/*
 * Drives the Test Gym screens under Robolectric against the Backend that Harness.start returns,
 * which setUp gets fresh for each test and tearDown stops. Package-visible static helpers walk the
 * navigation chain (sign in, Home, Test Gym, a module page, its topic list, one test), each
 * waiting with Harness.idleUntil for its screen's asynchronous loads, so every helper builds on
 * the screen the one before it returns. Tests seed state either on the backend (settled purchases,
 * attempts from elsewhere, bookmarks) or in the app's SQLite files through store. They then check
 * what screens show, which calls the backend recorded and which rows query reads back.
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvorix.msis.dao.DAO;
import com.evvorix.msis.services.QSetSyncService;
import com.evvorix.msis.utils.Preferences;
import com.evvorix.msis.utils.VolleySingleton;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;
import stub.backend.Catalog;

/** Test Gym practice: browse, module page, topic tests, the timed test, result, review, bookmarks, sync. */
@RunWith(RobolectricTestRunner.class)
public class TestGymTest {
	/**
	 * Set anew in setUp; tests seed its catalog, attempts and practice bookmarks and read the
	 * calls it recorded.
	 */
	private Backend backend;

	/**
	 * JUnit runs this after every test, pass or fail, so the next setUp never finds the Harness
	 * still running.
	 */
	@After
	public void tearDown() throws Exception {
		Harness.stop();
	}

	/**
	 * Runs before each test; every test and the instance helpers reach the backend through the
	 * field set here.
	 */
	@Before
	public void setUp() throws Exception {
		backend = Harness.start();
	}

	/**
	 * Builds the row straight from the adapter rather than from the ListView's laid-out children,
	 * so any position can be read or clicked even if the list was never measured; a null
	 * convertView makes the adapter create a new view.
	 */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Home → Test Gym, once its modules and promo cards are loaded. */
	static Activity testGym(String user, String userId) throws Exception {
		// The classroom-student branch below relies on this sign-in already being in Preferences,
		// since it changes and saves that same instance.
		Harness.logIn(user, userId);
		// Only user 1001 is made a classroom student ("CR"), and it is saved to the application so
		// screens opened afterwards read it; the tests that expect only e-learning products depend
		// on this.
		if (user.equals("asha.rao")) {
			// As Login stores it for a classroom student.
			Preferences.getInstance().studentType = "CR";
			Preferences.getInstance().save(RuntimeEnvironment.getApplication());
		}
		// Row 0 of Home's sections is Test Gym; performItemClick with a null view and id 0 still
		// fires the list's item-click listener for position 0.
		Activity home = Harness.home();
		((ListView) home.findViewById(R.id.sections)).performItemClick(null, 0, 0);
		final Activity testGym = Harness.next(home);
		// Both adapters stay null until their data arrives, and callers read the module list and
		// the promo pager right away, so the wait covers both.
		Harness.idleUntil(() -> ((ListView) testGym.findViewById(R.id.testSubjectList)).getAdapter() != null
				&& ((ViewPager) testGym.findViewById(R.id.pager)).getAdapter() != null);
		return testGym;
	}

	/** Test Gym → a module's page, once it has started its sync (or download) by itself. */
	static Activity module(String user, String userId, int position) throws Exception {
		// Each call signs in again and opens a fresh Home, so a test may call it twice, as the
		// module-sync test does.
		Activity testGym = testGym(user, userId);
		ListView modules = (ListView) testGym.findViewById(R.id.testSubjectList);
		row(modules, position).findViewById(R.id.testTopic).performClick();
		final Activity module = Harness.next(testGym);
		// The module page starts another activity by itself (a sync or a download); waiting until
		// one is queued lets callers take it with getNextStartedActivity or Harness.next.
		Harness.idleUntil(() -> shadowOf(module).peekNextStartedActivity() != null);
		return module;
	}

	/** The module page's difficulty button → its topic tests. */
	static Activity topics(Activity module, int level) {
		// level counts difficulty rows from 0; for Percentages row 0 is Basic and row 1 is
		// Advanced.
		ListView levels = (ListView) module.findViewById(R.id.subjectDifficultyList);
		row(levels, level).findViewById(R.id.testTopic).performClick();
		return Harness.next(module);
	}

	/**
	 * Which screen opens depends on the test's state: an unattempted test opens the quiz, an
	 * attempted one its review, as the review helper relies on.
	 */
	static Activity open(Activity topics, int position) {
		ListView tests = (ListView) topics.findViewById(R.id.testList);
		// The position doubles as the item id; the row view is built so the click listener
		// receives a real view.
		tests.performItemClick(row(tests, position), position, position);
		return Harness.next(topics);
	}

	/** Picks each option (1-5) in turn and presses Next, the last time Submit. */
	static void answer(Activity quiz, int... options) {
		// Options count from 1: option 3 clicks ids[2], R.id.opt3, and 0 or 6 would throw
		// ArrayIndexOutOfBoundsException. Each value answers one question, so answer(quiz, 3, 1,
		// 3) walks a three-question test to Submit, while fewer values leave the quiz on a later
		// question.
		int[] ids = {R.id.opt1, R.id.opt2, R.id.opt3, R.id.opt4, R.id.opt5};
		for (int option : options) {
			quiz.findViewById(ids[option - 1]).performClick();
			quiz.findViewById(R.id.nextSubmit).performClick();
		}
	}

	/**
	 * Buttons such as nextSubmit are TextViews too, so this reads their labels as well.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The first column of each row of a query on the app's database (or of appusage.db). */
	static List<String> query(String database, String sql, String... args) {
		// The usage events are kept on external storage.
		File file = database.equals("appusage.db") ? new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), database)
				: RuntimeEnvironment.getApplication().getDatabasePath(database);
		// A database not created yet reads as no rows instead of throwing, so tests can poll with
		// idleUntil until rows appear.
		if (!file.exists()) {
			return new ArrayList<String>();
		}
		// Opened read-only and closed again on every call, so repeated polling leaves no
		// connection behind and cannot change the data being checked.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		List<String> values = new ArrayList<String>();
		// args bind to the ? placeholders in order; only column 0 of each row is kept, which is
		// why qset joins its columns into one.
		Cursor cursor = db.rawQuery(sql, args);
		while (cursor.moveToNext()) {
			values.add(cursor.getString(0));
		}
		cursor.close();
		db.close();
		return values;
	}

	/** Changes rows of the app's database (mba.db) as content with such rows would have it. */
	static void store(String sql, Object... args) {
		// The app's DAO opens mba.db before the raw connection does, so the update is made to the
		// database as the app has set it up.
		DAO.getInstance(RuntimeEnvironment.getApplication()).open();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("mba.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		// args bind to the ? placeholders, as in review and bookmarks where one question id is
		// passed at a time.
		db.execSQL(sql, args);
		db.close();
	}

	/** Sets the device's network (null: offline) and gives back the one it had. */
	static NetworkInfo network(NetworkInfo info) {
		// Goes through Robolectric's shadow of ConnectivityManager; with null,
		// getActiveNetworkInfo returns null. The previous value is returned so the caller can
		// restore it, as the offline test does with network(wifi).
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo had = manager.getActiveNetworkInfo();
		shadowOf(manager).setActiveNetworkInfo(info);
		return had;
	}

	/** The titles of the promo cards. */
	static List<String> cards(Activity testGym) {
		ViewPager pager = (ViewPager) testGym.findViewById(R.id.pager);
		List<String> cards = new ArrayList<String>();
		// instantiateItem is called for every page, not only those the pager has shown, so
		// off-screen cards are read too; each returned object is cast to View to find its title.
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			cards.add(((TextView) ((View) pager.getAdapter().instantiateItem(pager, i)).findViewById(R.id.productTitle)).getText().toString());
		}
		return cards;
	}

	@Test
	public void browseTestGymListsModulesAndUnboughtProducts() throws Exception {
		// Settling product 2861 (Percentages - All Levels, per the module test) for user 1002
		// counts it as bought, so its card is left out of the 11 while the all-modules card stays.
		backend.catalog.settle("1002", "2861");
		Activity testGym = testGym("vikram.s", "1002");
		ListView modules = (ListView) testGym.findViewById(R.id.testSubjectList);
		assertEquals(3, modules.getAdapter().getCount());
		List<String> cards = cards(testGym);
		assertEquals(11, cards.size());
		assertFalse(cards.contains("Percentages - All Levels"));
		assertTrue(cards.contains("MBA Test Gym - All Modules"));

		Button percentages = (Button) row(modules, 0).findViewById(R.id.testTopic);
		assertEquals("Percentages", percentages.getText().toString());
		// Percentages has two difficulties, so it opens its module page rather than the topic
		// tests directly.
		percentages.performClick();
		Intent module = shadowOf(testGym).getNextStartedActivity();
		assertEquals(TestGymModules.class.getName(), module.getComponent().getClassName());
		assertEquals("Percentages", module.getStringExtra("MODULE_NAME"));
		// General Awareness has one difficulty: it opens its topic tests directly.
		row(modules, 2).findViewById(R.id.testTopic).performClick();
		Activity gaTests = Harness.next(testGym);
		assertTrue(gaTests instanceof TestGymModuleDetail);
		assertEquals(3, ((ListView) gaTests.findViewById(R.id.testList)).getAdapter().getCount());
		// Of General Awareness's three topic tests, row 2 is the free one.
		assertEquals("(Free)", ((TextView) row((ListView) gaTests.findViewById(R.id.testList), 2).findViewById(R.id.testType)).getText());
	}

	@Test
	public void anOlderInstalledDatabaseGetsEveryLaterStep() throws Exception {
		// The database of an install at version 5.
		File file = RuntimeEnvironment.getApplication().getDatabasePath("mba.db");
		// The databases directory may not exist yet in a fresh test, and REPLACE_EXISTING lets the
		// copy overwrite any file already there.
		file.getParentFile().mkdirs();
		InputStream asset = RuntimeEnvironment.getApplication().getAssets().open("databases/mba.db");
		Files.copy(asset, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		asset.close();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// setVersion writes 5 into SQLite's user_version field of the copied file, so the app
		// finds an older install when it next opens mba.db.
		db.setVersion(5);
		db.close();

		// Reaching Test Gym is enough for the app to open mba.db and bring it up to date before
		// the rows are checked.
		testGym("vikram.s", "1002");
		// Version 6's free Test Gym questions came in too.
		assertEquals(Arrays.asList("9300001"), query("mba.db", "select question_id from questions where qsetid = 1208161"));
	}

	@Test
	public void boughtExtrasAreNotOfferedAgain() throws Exception {
		// A classroom student is offered only the e-learning products, less those already bought.
		backend.catalog.settle("1001", "4101");
		backend.catalog.settle("1001", "4102");
		Activity testGym = testGym("asha.rao", "1001");
		// The two settled purchases leave exactly these two cards, in this order.
		assertEquals(Arrays.asList("MBA Test Gym - All Modules", "Geometry Video Lessons"), cards(testGym));
		row((ListView) testGym.findViewById(R.id.testSubjectList), 0).findViewById(R.id.testTopic).performClick();
		final Activity module = Harness.next(testGym);
		// Waiting for a non-null adapter and then finding it empty shows the extras were loaded
		// and all of them filtered out, not merely still loading.
		Harness.idleUntil(() -> ((ListView) module.findViewById(R.id.productList)).getAdapter() != null);
		assertEquals(0, ((ListView) module.findViewById(R.id.productList)).getAdapter().getCount());
	}

	@Test
	public void modulePageListsDifficultiesAndOffersProducts() throws Exception {
		Activity module = module("vikram.s", "1002", 0);
		// Each visit syncs the module's product with the server.
		Intent sync = shadowOf(module).getNextStartedActivity();
		assertEquals(SyncProductWithServer.class.getName(), sync.getComponent().getClassName());
		// The product id matches the one settled in the browse test, where Percentages - All
		// Levels then disappears.
		assertEquals("2861", sync.getStringExtra("PRODUCT_ID"));
		ListView levels = (ListView) module.findViewById(R.id.subjectDifficultyList);
		assertEquals(2, levels.getAdapter().getCount());
		assertEquals("Advanced", ((Button) row(levels, 1).findViewById(R.id.testTopic)).getText().toString());
		assertEquals("Percentages - All Levels", text(module, R.id.productTitle));
		assertEquals("Rs. 499", text(module, R.id.productPrice));
		ListView extras = (ListView) module.findViewById(R.id.productList);
		assertEquals(2, extras.getAdapter().getCount());
		assertEquals("Percentages Shortcut Cards", ((TextView) row(extras, 1).findViewById(R.id.productTitle)).getText().toString());

		// Difficulty row 1 is Advanced; the topic screen receives its name and its id 2863 as
		// extras.
		Activity topics = topics(module, 1);
		assertTrue(topics instanceof TestGymModuleDetail);
		assertEquals("Advanced", topics.getIntent().getStringExtra("TEST_TYPE"));
		assertEquals("2863", topics.getIntent().getStringExtra("TEST_GYM_TEST_TYPE_ID"));
	}

	@Test
	public void topicTestsAreMarkedFreeOrPaidAndShowScores() throws Exception {
		// The server keeps an attempt of paid topic test 5102 made on another device.
		attemptElsewhere(backend, "1001", "5102", "510201,510202", "b,c", "40,30");
		Activity module = module("asha.rao", "1001", 0);
		// A classroom student gets the module's tests without buying: the page downloads them.
		final Activity download = Harness.next(module);
		assertTrue(download instanceof GetTestsInProduct);
		Harness.idleUntil(() -> download.isFinishing());
		// The download asks over https for user 1001's attempts, which is how the attempt of test
		// 5102 made on another device gets to this device.
		assertEquals("1001", backend.calls("QsetAttemptData.jsp").get(0).param("userid"));
		assertTrue(backend.calls("QsetAttemptData.jsp").get(0).url.isHttps());

		ListView tests = (ListView) topics(module, 0).findViewById(R.id.testList);
		assertEquals(3, tests.getAdapter().getCount());
		// Name, free or paid tag, action and score of each row; only attempted test 2 shows a
		// score and "View Attempt".
		String[][] shown = new String[3][];
		for (int i = 0; i < 3; i++) {
			View row = row(tests, i);
			shown[i] = new String[] {((TextView) row.findViewById(R.id.testName)).getText().toString(),
					((TextView) row.findViewById(R.id.testType)).getText().toString(),
					((TextView) row.findViewById(R.id.testAction)).getText().toString(),
					((TextView) row.findViewById(R.id.testScore)).getText().toString()};
		}
		assertEquals(Arrays.asList("Topic Test 1", "(Free)", "Take Test", ""), Arrays.asList(shown[0]));
		// One right (+3) and one wrong (-1) of two questions.
		assertEquals(Arrays.asList("Topic Test 2", "(Paid)", "View Attempt", "2/6"), Arrays.asList(shown[1]));
		assertEquals(Arrays.asList("Topic Test 3", "(Paid)", "Take Test", ""), Arrays.asList(shown[2]));
	}

	@Test
	public void screensStartedWithoutExtrasOpenTheirSectionAndClose() throws Exception {
		// Each pair is a screen and the screen it hands over to when started with no extras.
		Class<?>[][] screens = {{TestGymModuleDetail.class, TestGym.class}, {TestGymQuiz.class, TestGym.class}, {QuizResult.class, Home.class}};
		for (Class<?>[] screen : screens) {
			// Restored or launched directly. Android runs no more of a screen that finishes in onCreate.
			Activity started = Robolectric.buildActivity(screen[0].asSubclass(Activity.class), new Intent(RuntimeEnvironment.getApplication(), screen[0]))
					.create().get();
			// The screen's name is the assertion message, so a failure tells which screen stayed
			// open.
			assertTrue(screen[0].getSimpleName(), started.isFinishing());
			assertEquals(screen[1].getName(), shadowOf(started).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** The free first topic test of a module's first difficulty, opened from its topic list. */
	private Activity freeTest(int module) throws Exception {
		// The page's automatic sync is taken off the queue so open's Harness.next reaches the
		// quiz; difficulty 0, test 0 is the free test, 5101 (Percentages) for module 0 and 5301
		// (Geometry) for module 1.
		Activity page = module("vikram.s", "1002", module);
		shadowOf(page).getNextStartedActivity();
		return open(topics(page, 0), 0);
	}

	/** An attempt of a Basic Percentages test that the server keeps from another device. */
	static void attemptElsewhere(Backend backend, String userId, String qSetId, String quesIds, String ansStr, String time) {
		// quesIds, ansStr and time are comma lists in step: the nth answer and the nth seconds go
		// with the nth question. Module and level are fixed to Percentages Basic, so it fits only
		// tests of that difficulty.
		JsonObject attempt = new JsonObject();
		attempt.addProperty("userId", userId);
		attempt.addProperty("qSetId", qSetId);
		attempt.addProperty("moduleName", "Percentages");
		attempt.addProperty("queslevel", "Basic");
		attempt.addProperty("quesIds", quesIds);
		attempt.addProperty("ansStr", ansStr);
		attempt.addProperty("time", time);
		// Added straight to the backend's received attempts, as if another device had submitted
		// it.
		backend.attempts.received.add(attempt);
	}

	/**
	 * Joins five columns with commas because query keeps only column 0; "Y,2,1,0,Y" is attempted,
	 * 2 correct, 1 incorrect, 0 unattempted, with the last field F while an attempt waits unsent
	 * and Y once sent. A missing qset gives "".
	 */
	static String qset(String qsetId) {
		List<String> rows = TestGymTest.query("mba.db", "select is_attempted||','||correct_count||','||incorrect_count||','||unattempted_count||','||is_synced"
				+ " from qsets where qsetid = ?", qsetId);
		return rows.isEmpty() ? "" : rows.get(0);
	}

	private JsonObject submitted(String userId) throws Exception {
		// Waits until exactly one attempt from this user has reached the backend; a second
		// submission would make the size 2 and the condition would never hold.
		Harness.idleUntil(() -> backend.attempts.of(userId).size() == 1);
		return backend.attempts.of(userId).get(0);
	}

	@Test
	public void takingATestStoresAndSubmitsTheAttempt() throws Exception {
		Activity quiz = freeTest(0);
		// The free Percentages test has three questions.
		assertEquals("Ques No. 1/3", text(quiz, R.id.quizTitle));
		WebView question = (WebView) ((LinearLayout) quiz.findViewById(R.id.questionContainer)).getChildAt(1);
		assertTrue(shadowOf(question).getLastLoadDataWithBaseURL().data.contains("What is 20% of 150?"));
		// A free test's pictures are shipped with the app.
		assertEquals("file:///android_asset/", shadowOf(question).getLastLoadDataWithBaseURL().baseUrl);
		// open throws if the picture is not among the app's assets, so this checks the picture the
		// question points to is shipped.
		quiz.getAssets().open("qsImg/5101/1.png").close();
		// Next with nothing picked is refused with a toast and the quiz stays on question 1.
		quiz.findViewById(R.id.nextSubmit).performClick();
		assertEquals("Select atleast one option", ShadowToast.getTextOfLatestToast());
		assertEquals("Ques No. 1/3", text(quiz, R.id.quizTitle));
		answer(quiz, 3, 1);
		assertEquals("Submit", text(quiz, R.id.nextSubmit));
		// Answering question 3 presses the button now labelled Submit, which ends the quiz.
		answer(quiz, 3);

		Activity result = Harness.next(quiz);
		assertTrue(quiz.isFinishing());
		assertTrue(result instanceof QuizResult);
		// The answers were c, a, c; two were right and one wrong.
		assertEquals(2, result.getIntent().getIntExtra("CORRECT_ANS", -1));
		assertEquals(1, result.getIntent().getIntExtra("INCORRECT_ANS", -1));
		JsonObject sent = submitted("1002");
		assertEquals("5101", sent.get("qSetId").getAsString());
		assertEquals("Percentages", sent.get("moduleName").getAsString());
		assertEquals("Basic", sent.get("queslevel").getAsString());
		assertEquals("510101,510102,510103", sent.get("quesIds").getAsString());
		// The server gets letters while the database stores option numbers, 3, 1, 3.
		assertEquals("c,a,c", sent.get("ansStr").getAsString());
		Harness.idleUntil(() -> qset("5101").equals("Y,2,1,0,Y"));
		assertEquals(Arrays.asList("3", "1", "3"), query("mba.db", "select option_marked from questions where qsetid = 5101 order by question_id"));
	}

	@Test
	public void goingBackKeepsTheAnswerAndOneEntryPerQuestion() throws Exception {
		Activity quiz = freeTest(0);
		answer(quiz, 3, 1);
		// After two answers the quiz is on question 3; going back shows question 2 with its
		// earlier pick still checked, under a differently worded title.
		quiz.findViewById(R.id.prevQues).performClick();
		assertEquals("Question No. 2 out of 3", text(quiz, R.id.quizTitle));
		assertTrue(((RadioButton) quiz.findViewById(R.id.opt1)).isChecked());
		assertEquals("Next", text(quiz, R.id.nextSubmit));
		// Question 2 is answered again with b, then question 3 with c; the sent lists keep three
		// entries, the second replaced rather than appended.
		answer(quiz, 2, 3);
		JsonObject sent = submitted("1002");
		assertEquals("510101,510102,510103", sent.get("quesIds").getAsString());
		assertEquals("c,b,c", sent.get("ansStr").getAsString());
		assertEquals(3, sent.get("time").getAsString().split(",").length);
	}

	@Test
	public void aFifthOptionMissingFromOneQuestionIsShownForAnother() throws Exception {
		// The first and the last question have four options.
		store("update questions set option_5 = '' where question_id in (510101, 510103)");
		Activity quiz = freeTest(0);
		LinearLayout fifth = (LinearLayout) quiz.findViewById(R.id.test5Layout);
		// The fifth row follows each question: hidden on question 1, shown with "50%" on question
		// 2, hidden on 3 and shown again on going back, so its visibility is set anew every time.
		assertEquals(View.GONE, fifth.getVisibility());
		answer(quiz, 3);
		assertEquals(View.VISIBLE, fifth.getVisibility());
		assertEquals("50%", shadowOf((WebView) fifth.getChildAt(2)).getLastLoadDataWithBaseURL().data);
		answer(quiz, 1);
		assertEquals(View.GONE, fifth.getVisibility());
		quiz.findViewById(R.id.prevQues).performClick();
		assertEquals(View.VISIBLE, fifth.getVisibility());
	}

	@Test
	public void runningOutOfTimeLeavesTheRestUnansweredAndSubmits() throws Exception {
		Activity quiz = freeTest(0);
		// Question 1 is answered and confirmed with c, a right answer.
		answer(quiz, 3);
		// Picked but not confirmed with Next when the time runs out.
		quiz.findViewById(R.id.opt2).performClick();
		// Three questions get six minutes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(355));
		// Five seconds short of the six minutes the quiz has not ended; the next five seconds
		// reach the limit.
		assertFalse(quiz.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(quiz.isFinishing());
		assertTrue(ShadowToast.showedToast("Test timed out! Submitting your attempt!"));

		Activity result = Harness.next(quiz);
		// Only the confirmed answer counts: 1 right at 3 points, none wrong, and both the
		// picked-but-unconfirmed question and the unseen one unattempted, giving 3 of 9.
		assertEquals("Correct: 1", text(result, R.id.correctOptions));
		assertEquals("InCorrect: 0", text(result, R.id.incorrectOptions));
		assertEquals("UnAttempted: 2", text(result, R.id.unattemptedOptions));
		assertEquals("Score: 3/9", text(result, R.id.score));
		JsonObject sent = submitted("1002");
		assertEquals("510101,510102,510103", sent.get("quesIds").getAsString());
		// Unanswered questions are sent as empty entries.
		assertEquals("c,,", sent.get("ansStr").getAsString());
		Harness.idleUntil(() -> qset("5101").equals("Y,1,0,2,Y"));
	}

	@Test
	public void resultShowsTheScoreSharesItAndShowsTheAd() throws Exception {
		Harness.logIn("vikram.s", "1002");
		// As TestGymQuiz sends it.
		Intent finished = new Intent(RuntimeEnvironment.getApplication(), QuizResult.class).putExtra("MODULE_NAME", "Percentages")
				.putExtra("CORRECT_ANS", 2).putExtra("INCORRECT_ANS", 1).putExtra("PRODUCT_ID", "2862")
				.putExtra("DIFFICULTY_LEVEL", "Basic").putExtra("UNATTEMPTED_ANS", 0).putExtra("TEST_NAME", "Topic Test 1")
				.putExtra("TEST_TYPE", "Basic");
		// Started directly with the extras of a finished quiz, so the result screen is checked on
		// its own.
		Activity result = Harness.start(finished);
		assertEquals("Correct: 2", text(result, R.id.correctOptions));
		assertEquals("InCorrect: 1", text(result, R.id.incorrectOptions));
		// With UNATTEMPTED_ANS 0 the unattempted line is hidden.
		assertEquals(View.GONE, result.findViewById(R.id.unattemptedOptions).getVisibility());
		// 2 right at +3 and 1 wrong at -1 give 5; three questions at 3 each give 9.
		assertEquals("Score: 5/9", text(result, R.id.score));
		String shared = "Yes! I scored 5/9 in Test Gym - Percentages - Basic - Topic Test 1 with 2 Correct, 1 Incorrect, 0 Unattempted."
				+ " https://play.google.com/store/apps/details?id=com.evvorix.msis";
		// The first share button targets one app's package directly; the second goes through the
		// system chooser, both with the same text.
		result.findViewById(R.id.shareQuizResWa).performClick();
		Intent whatsApp = shadowOf(result).getNextStartedActivity();
		assertEquals("com.whatsapp", whatsApp.getPackage());
		assertEquals(shared, whatsApp.getStringExtra(Intent.EXTRA_TEXT));
		result.findViewById(R.id.shareQuizResAa).performClick();
		Intent chooser = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(shared, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		// The ad is fetched with a getAds call for screen TGYMSCORE over https and shown as a
		// dialog once it arrives.
		Harness.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("TGYMSCORE", backend.calls("getAds").get(0).param("appScreen"));
		assertTrue(backend.calls("getAds").get(0).url.isHttps());
		Dialog ad = ShadowDialog.getLatestDialog();
		// The ad picture is waited for before the click, so the click acts on a fully loaded ad.
		Harness.idleUntilFetched((ImageView) ad.findViewById(R.id.adImage));
		ad.findViewById(R.id.adImage).performClick();
		Intent page = shadowOf(result).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("CAT Mock Test Series", page.getStringExtra("AD_WEBVIEW_NAME"));
		assertEquals("http://www.mbaprep.example/cat-mba/mocks", page.getStringExtra("WEBVIEW_URL"));
		ad.findViewById(R.id.closeDialog).performClick();
		assertFalse(ad.isShowing());

		// The third share button opens a score card with the user's name; its positive button
		// shares the card as a single photo.
		result.findViewById(R.id.shareQuizResFb1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog card = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Score: 5/9", ((TextView) card.findViewById(R.id.score)).getText().toString());
		assertEquals("vikram.s", ((TextView) card.findViewById(R.id.quizresstudentid)).getText().toString());
		// Cleared so the check sees only the share made by this click.
		ShareDialog.lastShown = null;
		card.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShareDialog.lastShown.getPhotos().size());
	}

	@Test
	public void leavingTheResultBeforeItsAdArrivesShowsNoAd() throws Exception {
		// The server answers only once the user has left.
		final CountDownLatch left = new CountDownLatch(1);
		// The route holds the backend's reply on the latch for up to 10 seconds, so the ad answer
		// can only arrive after the screen is gone.
		backend.route("getAds", call -> {
			left.await(10, TimeUnit.SECONDS);
			return Backend.json(Catalog.envelope(Backend.data("ads.json").getAsJsonObject().get("TGYMSCORE")));
		});
		final AtomicBoolean answered = new AtomicBoolean();
		// Volley calls this listener when any request finishes, so the test knows the late ad
		// answer has been delivered before checking.
		VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().addRequestFinishedListener(request -> answered.set(true));
		Intent finished = new Intent(RuntimeEnvironment.getApplication(), QuizResult.class).putExtra("MODULE_NAME", "Percentages")
				.putExtra("CORRECT_ANS", 2).putExtra("INCORRECT_ANS", 1).putExtra("PRODUCT_ID", "2862")
				.putExtra("DIFFICULTY_LEVEL", "Basic").putExtra("UNATTEMPTED_ANS", 0).putExtra("TEST_NAME", "Topic Test 1")
				.putExtra("TEST_TYPE", "Basic");
		// setup runs create, start and resume, so the ad request is under way.
		ActivityController<QuizResult> result = Robolectric.buildActivity(QuizResult.class, finished).setup();
		shadowOf(result.get()).clickMenuItem(android.R.id.home);
		// The lifecycle is then driven to destroyed, as when the user has left.
		result.pause().stop().destroy();
		left.countDown();
		Harness.idleUntil(() -> answered.get());
		// The answer arrived after the screen was destroyed, and no dialog was shown for it.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void reportingAQuestionErrorIsTracked() throws Exception {
		// The usage tracker keeps its events on external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity quiz = freeTest(0);
		answer(quiz, 3);
		// After one answer the quiz is on question 2, so the report is about question 510102.
		shadowOf(quiz).clickMenuItem(R.id.menuitem_report_error);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
		Spinner types = (Spinner) report.findViewById(R.id.spinner_error_reports);
		EditText detail = (EditText) report.findViewById(R.id.edittext_report_error);
		assertEquals(View.GONE, detail.getVisibility());
		// Item 2 of the error types reveals the detail field; the idle lets the spinner's
		// selection listener run.
		types.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, detail.getVisibility());
		detail.setText("Option b repeats option d");
		report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Error Reported", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
		String event = "select se_property from events where se_label = 'ReportErrorFragment'";
		// The tracker writes its event asynchronously, so the test waits for a row before reading
		// it.
		Harness.idleUntil(() -> !query("appusage.db", event).isEmpty());
		assertEquals("Percentages,Topic Test 1,Basic,5101,1,Option b repeats option d,Other (describe below) questionID=510102",
				query("appusage.db", event).get(0));
	}

	/**
	 * Takes the free Percentages Basic test (right, wrong, right) and opens its review from the topic
	 * list, once the given questions are stored with four options.
	 */
	private Activity review(String... fourOptions) throws Exception {
		Activity page = module("vikram.s", "1002", 0);
		// The page's automatic sync is consumed so Harness.next after the click reaches the quiz.
		shadowOf(page).getNextStartedActivity();
		Activity topics = topics(page, 0);
		// Answers 3, 1, 3 are right, wrong, right and submit the test.
		answer(open(topics, 0), 3, 1, 3);
		// Anything the topic list started on returning is consumed so the next open's Harness.next
		// reaches the review.
		shadowOf(topics).getNextStartedActivity();
		// Questions are changed only after the attempt, so the quiz still had five options and
		// only the review reads the four-option rows.
		for (String question : fourOptions) {
			store("update questions set option_5 = '' where question_id = ?", question);
		}
		final Activity review = open(topics, 0);
		// The review's title gains "Ques." once its questions are loaded.
		Harness.idleUntil(() -> text(review, R.id.scoreTestName).contains("Ques."));
		return review;
	}

	private static int background(Activity activity, int id) {
		// Drawables are compared by the resource id Robolectric records for them, since Drawable
		// has no equality of its own.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void reviewShowsMarkedAndCorrectOptionsAndBookmarksAQuestion() throws Exception {
		Activity review = review();
		assertTrue(review instanceof ViewQuestionSet);
		assertEquals("Topic Test 1  Ques. 1/3", text(review, R.id.scoreTestName));
		// Marked and right: only green.
		assertEquals(R.drawable.green, background(review, R.id.result3Layout));
		assertTrue(((RadioButton) review.findViewById(R.id.resultopt3)).isChecked());
		review.findViewById(R.id.resultNext).performClick();
		assertEquals("Topic Test 1  Ques. 2/3", text(review, R.id.scoreTestName));
		// Question 2 was answered a, a wrong answer: the marked option is red, and the right
		// option b is green and unchecked.
		assertEquals(R.drawable.red, background(review, R.id.result1Layout));
		assertTrue(((RadioButton) review.findViewById(R.id.resultopt1)).isChecked());
		assertEquals(R.drawable.green, background(review, R.id.result2Layout));
		assertFalse(((RadioButton) review.findViewById(R.id.resultopt2)).isChecked());

		shadowOf(review).clickMenuItem(R.id.action_menu_bookmark);
		Harness.idleUntil(() -> "Bookmarked!".equals(ShadowToast.getTextOfLatestToast()));
		// The server was asked to set the bookmark (setunset 1) and now holds only question 510102
		// for user 1002.
		assertEquals("1", backend.calls("AddTGymBookmarkNoComment.jsp").get(0).param("setunset"));
		assertEquals(Arrays.asList("510102"), new ArrayList<String>(backend.practice.bookmarks.get("1002")));
	}

	@Test
	public void reviewShowsTheOptionsOfEachQuestion() throws Exception {
		assertFiveFourFive(review("510102"));
	}

	/** Steps from the first question to the third and back, the second having four options. */
	static void assertFiveFourFive(Activity review) {
		// Going to question 2, which has four options, hides the fifth row; questions 1 and 3 show
		// it, whichever way the review steps.
		View fifth = review.findViewById(R.id.result5Layout);
		review.findViewById(R.id.resultNext).performClick();
		assertEquals(View.GONE, fifth.getVisibility());
		review.findViewById(R.id.resultNext).performClick();
		assertEquals(View.VISIBLE, fifth.getVisibility());
		review.findViewById(R.id.resultPrevious).performClick();
		assertEquals(View.GONE, fifth.getVisibility());
		review.findViewById(R.id.resultPrevious).performClick();
		assertEquals(View.VISIBLE, fifth.getVisibility());
	}

	@Test
	public void solutionOfAReviewedQuestion() throws Exception {
		Activity review = review();
		// Question 2 is shown, so the solution opened is that question's.
		review.findViewById(R.id.resultNext).performClick();
		review.findViewById(R.id.viewSolution).performClick();
		Activity solution = Harness.next(review);
		assertTrue(solution instanceof ViewSolution);
		WebView shown = (WebView) solution.findViewById(R.id.solution);
		assertEquals("<p>The rise is 50 on 200, that is 25%.</p>", shadowOf(shown).getLastLoadDataWithBaseURL().data);
		assertTrue(shadowOf((WebView) solution.findViewById(R.id.solutionQuestion)).getLastLoadDataWithBaseURL().data
				.contains("A price rises from 200 to 250."));
		// This question has no instruction, so that part of the solution screen stays hidden.
		assertEquals(View.GONE, solution.findViewById(R.id.solutionInstruction).getVisibility());
	}

	@Test
	public void reviewScreensStartedWithoutExtrasGoHome() throws Exception {
		// Each of the review screens goes home when it has no extras.
		for (Class<? extends Activity> screen : Arrays.asList(ViewQuestionSet.class, ViewSolution.class, ViewBookmarks.class)) {
			// An activity that finishes in onCreate is neither started nor resumed.
			Activity started = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).create().get();
			assertTrue(started.isFinishing());
			assertEquals(Home.class.getName(), shadowOf(started).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** The topic list's bookmark menu → My Bookmarks, the given questions stored without a solution. */
	private Activity bookmarks(String user, String userId, String... withoutSolution) throws Exception {
		Activity page = module(user, userId, 0);
		for (String question : withoutSolution) {
			store("update questions set solution = '' where question_id = ?", question);
		}
		// The page's started activity is consumed before moving on to the topic list, whose
		// bookmark menu opens My Bookmarks.
		shadowOf(page).getNextStartedActivity();
		Activity topics = topics(page, 0);
		shadowOf(topics).clickMenuItem(R.id.action_menu_bookmark);
		return Harness.next(topics);
	}

	@Test
	public void myBookmarksShowsTheServersListAndRemovesOne() throws Exception {
		// Bookmarked earlier: two Basic questions and one Advanced.
		backend.practice.bookmarks.put("1002", new java.util.concurrent.CopyOnWriteArraySet<String>(Arrays.asList("510102", "510103", "520101")));
		final Activity bookmarks = bookmarks("vikram.s", "1002");
		assertTrue(bookmarks instanceof ViewBookmarks);
		Harness.idleUntil(() -> text(bookmarks, R.id.scoreTestName).startsWith("Ques."));
		// Questions are requested for the Basic difficulty, so only the two Basic bookmarks are
		// shown, giving "Ques. 1/2".
		assertEquals("Basic", backend.calls("GetTgymQuestionsV1.jsp").get(0).param("tgymdiff"));
		assertEquals("Ques. 1/2", text(bookmarks, R.id.scoreTestName));
		WebView question = (WebView) ((LinearLayout) bookmarks.findViewById(R.id.questionResultContainer)).getChildAt(1);
		assertTrue(shadowOf(question).getLastLoadDataWithBaseURL().data.contains("A price rises from 200 to 250."));
		// Question 510102's right option b is shown green.
		assertEquals(R.drawable.green, background(bookmarks, R.id.result2Layout));
		// A free test's question: its solution's pictures are shipped with the app.
		bookmarks.findViewById(R.id.viewSolution).performClick();
		WebView solution = (WebView) Harness.next(bookmarks).findViewById(R.id.solution);
		assertEquals("file:///android_asset/", shadowOf(solution).getLastLoadDataWithBaseURL().baseUrl);

		// The same menu item on a bookmarked question removes it; two of the three bookmarks
		// remain on the server.
		shadowOf(bookmarks).clickMenuItem(R.id.action_menu_bookmark);
		Harness.idleUntil(() -> "Bookmark removed.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(backend.practice.bookmarks.get("1002").contains("510102"));
		assertEquals(2, backend.practice.bookmarks.get("1002").size());
	}

	@Test
	public void myBookmarksOffersTheSolutionOfQuestionsThatHaveOne() throws Exception {
		backend.practice.bookmarks.put("1002", new java.util.concurrent.CopyOnWriteArraySet<String>(Arrays.asList("510102", "510103")));
		final Activity bookmarks = bookmarks("vikram.s", "1002", "510103");
		Harness.idleUntil(() -> text(bookmarks, R.id.scoreTestName).startsWith("Ques."));
		// 510102 has a solution and shows the button; 510103's was blanked, so the button turns
		// INVISIBLE, keeping its space, and comes back on going back.
		assertEquals(View.VISIBLE, bookmarks.findViewById(R.id.viewSolution).getVisibility());
		bookmarks.findViewById(R.id.resultNext).performClick();
		assertEquals(View.INVISIBLE, bookmarks.findViewById(R.id.viewSolution).getVisibility());
		bookmarks.findViewById(R.id.resultPrevious).performClick();
		assertEquals(View.VISIBLE, bookmarks.findViewById(R.id.viewSolution).getVisibility());
	}

	@Test
	public void myBookmarksClosesWhenThereAreNoneOrTheServerRefuses() throws Exception {
		// No bookmarks were seeded for user 1002 in this test.
		final Activity none = bookmarks("vikram.s", "1002");
		Harness.idleUntil(() -> none.isFinishing());
		assertEquals("No Bookmarks", ShadowToast.getTextOfLatestToast());

		// A signed-in account the server no longer knows.
		final Activity refused = bookmarks("old.account", "7007");
		Harness.idleUntil(() -> refused.isFinishing());
		assertEquals("Server Error", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void attemptMadeOfflineIsSentByTheSyncServiceAtTheNextStart() throws Exception {
		Activity quiz = freeTest(1);
		// The device goes offline after the quiz has opened; the old network is kept to be
		// restored after the attempt is stored.
		NetworkInfo wifi = network(null);
		// Questions 1 and 2 are answered 3 (right) and 1 (wrong); question 3 is left unanswered.
		answer(quiz, 3, 1);
		// The time runs out on the last question.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(360));
		assertTrue(quiz.isFinishing());
		// Nothing reached the server while offline, and the attempt is stored as unsent.
		assertTrue(backend.calls("SubmitTestGymApi.jsp").isEmpty());
		assertEquals("Y,1,1,1,F", qset("5301"));
		network(wifi);

		Activity home = Harness.home();
		Intent started = null;
		// Home may start several services; the loop keeps the last one started, which is checked
		// to be the sync service.
		for (Intent intent; (intent = shadowOf(home).getNextStartedService()) != null; ) {
			started = intent;
		}
		assertEquals(QSetSyncService.class.getName(), started.getComponent().getClassName());
		// Runs the sync service's work in the test thread with the intent Home used.
		Robolectric.buildIntentService(QSetSyncService.class, started).create().handleIntent();
		JsonObject sent = submitted("1002");
		assertEquals("5301", sent.get("qSetId").getAsString());
		assertEquals("Geometry", sent.get("moduleName").getAsString());
		// The sync service sends a different format from the live submit: option numbers instead
		// of letters, NA for the unanswered question, a trailing comma after every list, and 0
		// seconds for the question the time ran out on.
		assertEquals("530101,530102,530103,", sent.get("quesIds").getAsString());
		assertEquals("3,1,NA,", sent.get("ansStr").getAsString());
		assertTrue(sent.get("time").getAsString().endsWith(",0,"));
		Harness.idleUntil(() -> qset("5301").equals("Y,1,1,1,Y"));
	}

	@Test
	public void moduleSyncChecksForUpdatesAndBringsBackAttempts() throws Exception {
		Activity page = module("asha.rao", "1001", 0);
		final Activity download = Harness.next(page);
		Harness.idleUntil(() -> download.isFinishing());
		// Meanwhile topic test 5103 was taken on another device.
		attemptElsewhere(backend, "1001", "5103", "510301,510302", "b,NA", "25,0");

		// The next visit of the module page syncs the module's product.
		Activity again = module("asha.rao", "1001", 0);
		// On this second visit the page syncs the product instead of downloading it.
		final Activity sync = Harness.next(again);
		assertTrue(sync instanceof SyncProductWithServer);
		Harness.idleUntil(() -> sync.isFinishing());
		Backend.Call check = backend.calls("CheckForQsetUpdates.jsp").get(0);
		assertEquals("Percentages", check.param("modName"));
		// The update check covers the whole module ("ALL") over https, not a single difficulty.
		assertEquals("ALL", check.param("difficulty"));
		assertTrue(check.url.isHttps());
		// Nothing new was published: only the first download fetched tests.
		assertEquals(1, backend.calls("getQuestionsInModule").size());
		assertEquals("Synced test attempts from server.", ShadowToast.getTextOfLatestToast());
		// The attempt made elsewhere is now stored on the device: one answered b, one NA, counted
		// as 1 correct and 1 unattempted and marked synced.
		assertEquals("Y,1,0,1,Y", qset("5103"));
		assertEquals(Arrays.asList("b", "NA"), query("mba.db", "select option_marked from questions where qsetid = 5103 order by question_id"));
	}
}
