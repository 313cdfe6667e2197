/*
 * Drives the class schedule, session feedback, quick class ratings, notices, push messages, the
 * rate-the-app prompt and usage uploads through their real screens and services, with a fresh
 * backend and a logged-in student before every test. Helpers find pages and rows, inflate a row's
 * view to read its text, answer rating dialogs by touch and deliver push broadcasts into
 * GcmIntentService. Each test acts, waits with Harness.idleUntil until the backend or the screen
 * shows the outcome, then checks what was sent, shown or persisted. Going offline is simulated by
 * clearing the active network, and those tests check that screens then show cached data.
 */
package com.evvorix.msis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evvorix.msis.dao.AppUsageDao;
import com.evvorix.msis.fragments.PastClassFragment;
import com.evvorix.msis.fragments.RateClassFragment;
import com.evvorix.msis.fragments.UpcomingClassFragment;
import com.evvorix.msis.pushnotification.ConnectivityService;
import com.evvorix.msis.pushnotification.GcmIntentService;
import com.evvorix.msis.services.AppUsageSyncService;
import com.evvorix.msis.singletons.UserFeedbackSingleton;
import com.evvorix.msis.utils.Preferences;
import com.evvorix.msis.utils.Typefaces;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;

import stub.backend.Backend;

/** My classes, session feedback and class ratings, notices, push, the rate-the-app campaign and usage analytics. */
@RunWith(RobolectricTestRunner.class)
public class ClassesAndNoticesTest {
	/**
	 * The backend for the current test, giving recorded calls, per-endpoint routes and the classes
	 * data it has received.
	 */
	private Backend backend;
	/**
	 * The Robolectric application, used to send broadcasts and to reach shared preferences, system
	 * services and the record of started services.
	 */
	private Application app;

	@After
	public void tearDown() throws Exception {
		Harness.stop();
	}

	@Before
	public void setUp() throws Exception {
		// Each test logs in the seeded student with user id 1001, which the uploads below are
		// checked against.
		backend = Harness.start();
		Harness.logIn("asha.rao", "1001");
		app = RuntimeEnvironment.getApplication();
	}

	// ---- helpers

	private Activity openSection(int position) {
		// Each call opens a new Home; clicking row 7 opens My Classes and row 8 opens notices, and
		// Harness.next returns the activity Home started.
		Activity home = Harness.home();
		((ListView) home.findViewById(R.id.sections)).performItemClick(null, position, position);
		return Harness.next(home);
	}

	private MyClasses openMyClasses() {
		return (MyClasses) openSection(7);
	}

	/**
	 * Finds the first fragment of the given type and returns its dataList; the AssertionError
	 * names the missing page, so a test fails with a clear message instead of a
	 * NullPointerException.
	 */
	private static ListView page(FragmentActivity activity, Class<? extends Fragment> type) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return (ListView) fragment.getView().findViewById(R.id.dataList);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static int rows(ListView list) {
		// A list with no adapter yet counts as zero rows, so idleUntil can poll before the data
		// has arrived.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private static String text(ListView list, int row, int id) {
		// Asks the adapter for a new view of the row, so rows that were never laid out or are off
		// screen can still be read.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** A class date as the schedule gives it: days from today, India time. */
	private static String day(int offset, String pattern) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Kolkata"));
		calendar.add(Calendar.DATE, offset);
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
		format.setTimeZone(calendar.getTimeZone());
		return format.format(calendar.getTime());
	}

	private static List<RateClassFragment> ratingDialogs(FragmentActivity activity) {
		List<RateClassFragment> dialogs = new ArrayList<RateClassFragment>();
		List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
		// getFragments() can be null when no fragment was ever added, so null is treated as an
		// empty list; the dialogs keep the manager's order.
		for (Fragment fragment : fragments == null ? new ArrayList<Fragment>() : fragments) {
			if (fragment instanceof RateClassFragment) {
				dialogs.add((RateClassFragment) fragment);
			}
		}
		return dialogs;
	}

	private static View question(RateClassFragment dialog) {
		// Idling first lets the dialog's list lay out, since getChildAt returns only views already
		// attached.
		shadowOf(Looper.getMainLooper()).idle();
		return ((ListView) dialog.getDialog().findViewById(R.id.dataList)).getChildAt(0);
	}

	/** Answers the dialog's questions, always the top one, by pressing and releasing each icon in turn. */
	private static void rate(RateClassFragment dialog, int... icons) {
		for (int icon : icons) {
			View image = question(dialog).findViewById(icon);
			image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent lastStartedService(Class<?> type) {
		Intent found = null;
		// The last match wins, so a service started several times yields the intent of its newest
		// start.
		for (Intent intent : shadowOf(app).getAllStartedServices()) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
				found = intent;
			}
		}
		assertNotNull(type.getSimpleName() + " not started", found);
		return found;
	}

	/** Delivers a message the way GCM does, lets GcmIntentService handle it, and gives the notifications shown. */
	private List<Notification> push(String message, String key) {
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.setPackage(app.getPackageName()).putExtra("message", message).putExtra("key", key));
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildIntentService(GcmIntentService.class, lastStartedService(GcmIntentService.class)).create().handleIntent();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static String extra(Notification notification, String name) {
		// Throws a NullPointerException if the notification lacks the extra, which fails the test.
		return notification.extras.getCharSequence(name).toString();
	}

	private void offline() {
		// With no active network info, the app's connectivity checks see the device as offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	// ---- my classes and feedback

	@Test
	public void myClassesShowsUpcomingAndPastSessionsAndRefreshes() throws Exception {
		MyClasses classes = openMyClasses();
		final ListView upcoming = page(classes, UpcomingClassFragment.class);
		final ListView past = page(classes, PastClassFragment.class);
		// The schedule has 3 upcoming and 4 past sessions; both pages load separately, so the wait
		// covers both counts.
		Harness.idleUntil(() -> rows(upcoming) == 3 && rows(past) == 4);
		assertEquals("Reading Comprehension: Inference", text(upcoming, 0, R.id.topic));
		assertEquals("Faculty: Arjun Nair", text(upcoming, 0, R.id.faculty));
		assertEquals(day(1, "dd-MM-yyyy"), text(upcoming, 0, R.id.date));
		// For upcoming rows the monthyear field holds the time range, while the date field holds
		// the full date.
		assertEquals("10:00 AM - 1:00 PM", text(upcoming, 0, R.id.monthyear));
		assertEquals("Quantitative Aptitude: Percentages", text(past, 0, R.id.topic));
		// Past rows split the date: the day of the month in the date field, and month and year in
		// the monthyear field.
		assertEquals(day(-2, "d"), text(past, 0, R.id.date));
		assertEquals(day(-2, "MMM, yyyy"), text(past, 0, R.id.monthyear));
		assertEquals("asha.rao", backend.calls("NextSessions.jsp").get(0).param("username"));

		shadowOf(classes).clickMenuItem(R.id.action_menu_refresh);
		// The refresh item fetches the upcoming sessions again, giving a second call to the same
		// endpoint.
		Harness.idleUntil(() -> backend.calls("NextSessions.jsp").size() == 2);
		// the screen's use goes straight to the usage service
		Harness.idleUntil(() -> !backend.classes.screenUsage.isEmpty());
		// The usage record names the MY_CLASSES module and the logged-in user's id.
		assertEquals("MY_CLASSES", backend.classes.screenUsage.get(0).get("moduleName").getAsString());
		assertEquals("1001", backend.classes.screenUsage.get(0).get("userId").getAsString());
		assertTrue(backend.calls("InsMappUses.jsp").get(0).url.isHttps());
	}

	/** Whether a spinner shows anywhere on the screen, the action bar's refresh item included. */
	private static boolean spinning(View view) {
		if (view instanceof ProgressBar) {
			return view.isShown();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (spinning(((ViewGroup) view).getChildAt(i))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void failedRefreshOfPastClassesStopsTheSpinner() throws Exception {
		final MyClasses classes = openMyClasses();
		Harness.idleUntil(() -> rows(page(classes, PastClassFragment.class)) == 4);
		// Tab 1 is the past classes page, so the refresh below targets the past sessions endpoint,
		// which is then set to fail with 503.
		classes.getSupportActionBar().setSelectedNavigationItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		backend.route("PrevSessions.jsp", call -> new MockResponse().setResponseCode(503));
		shadowOf(classes).clickMenuItem(R.id.action_menu_refresh);
		// Checked right after the click, before idling, while the request is still pending.
		assertTrue(spinning(classes.getWindow().getDecorView()));
		Harness.idleUntil(() -> "Error fetching information! Please try after sometime.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(spinning(classes.getWindow().getDecorView()));
	}

	@Test
	public void upcomingClassesEmptiedByTheServerAreClearedAlsoFromTheCache() throws Exception {
		final MyClasses classes = openMyClasses();
		Harness.idleUntil(() -> rows(page(classes, UpcomingClassFragment.class)) == 3);
		// the term's last classes are over: the schedule has none left
		backend.route("NextSessions.jsp", call -> new MockResponse().setBody("{\"errorcode\":0,\"UpcomingSession\":[],\"errorMessage\":\"\"}"));
		shadowOf(classes).clickMenuItem(R.id.action_menu_refresh);
		Harness.idleUntil(() -> rows(page(classes, UpcomingClassFragment.class)) == 0);
		// Going offline forces the next screen to read the cache, which must now be empty too,
		// showing that it was overwritten and not left with the old three rows.
		offline();
		assertEquals(0, rows(page(openMyClasses(), UpcomingClassFragment.class)));
	}

	private SessionFeedback openFeedbackForm(MyClasses classes, int pastRow) throws Exception {
		// Waits for all four past rows, then clicks the feedback button on a freshly inflated view
		// of the chosen row.
		final ListView past = page(classes, PastClassFragment.class);
		Harness.idleUntil(() -> rows(past) == 4);
		past.getAdapter().getView(pastRow, null, past).findViewById(R.id.feedback).performClick();
		return (SessionFeedback) Harness.next(classes);
	}

	private static void answer(Activity form, int... options) {
		for (int option : options) {
			((RadioButton) form.findViewById(option)).performClick();
		}
	}

	@Test
	public void feedbackFormSendsFourAnswersAndClassListsAsGiven() throws Exception {
		MyClasses classes = openMyClasses();
		final SessionFeedback form = openFeedbackForm(classes, 2);
		// question three's options wear the same face as the others'
		assertSame(Typefaces.get(form, "Roboto-Light"), ((RadioButton) form.findViewById(R.id.questionThreeOption4)).getTypeface());
		// Options 5, 4, 6 and 3 of questions one to four are sent as ques_1 to ques_4, so their
		// concatenation is "5463".
		answer(form, R.id.questionOneOption5, R.id.questionTwoOption4, R.id.questionThreeOption6, R.id.questionFourOption3);
		shadowOf(form).clickMenuItem(R.id.action_menu_accept_feedback);
		Harness.idleUntil(() -> form.isFinishing());
		assertEquals("Thanks for submitting your valuable feedback!", ShadowToast.getTextOfLatestToast());
		JsonObject sent = backend.classes.feedback.get(0);
		assertEquals("7102", sent.get("sessionPlanId").getAsString());
		assertEquals("42", sent.get("facId").getAsString());
		assertEquals("301", sent.get("batchId").getAsString());
		// Past row 2 is the class held twelve days ago.
		assertEquals(day(-12, "dd-MM-yyyy"), sent.get("stDate").getAsString());
		assertEquals("5463", sent.get("ques_1").getAsString() + sent.get("ques_2").getAsString()
				+ sent.get("ques_3").getAsString() + sent.get("ques_4").getAsString());

		classes.getSupportActionBar().setSelectedNavigationItem(1);
		shadowOf(classes).clickMenuItem(R.id.action_menu_refresh);
		final ListView past = page(classes, PastClassFragment.class);
		// After a refresh of the past page, row 2's feedback_marked flag must come back as "Y".
		Harness.idleUntil(() -> "Y".equals(((PastClassFragment.PastClassListViewAdapter) past.getAdapter()).classList
				.getJSONObject(2).getString("feedback_marked")));
	}

	@Test
	public void feedbackFormSendsTheFirstOptionOfAnUntouchedQuestionAndSecondFeedbackIsRefused() throws Exception {
		MyClasses classes = openMyClasses();
		// the oldest class, whose feedback was given before
		SessionFeedback form = openFeedbackForm(classes, 3);
		// Question four is left untouched, so its first option is sent as "1"; the server then
		// refuses because this class already has feedback.
		answer(form, R.id.questionOneOption2, R.id.questionTwoOption2, R.id.questionThreeOption2);
		shadowOf(form).clickMenuItem(R.id.action_menu_accept_feedback);
		Harness.idleUntil(() -> "Feedback for this class has already been submitted.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", backend.calls("SubmitFeedback.jsp").get(0).param("ques_4"));
		assertFalse(form.isFinishing());
		// The refused submission must not be stored by the backend, and the form stays open.
		assertTrue(backend.classes.feedback.isEmpty());
	}

	@Test
	public void feedbackFormWithoutAClassOpensHomeAndCloses() {
		// Started with no class in its intent, the form opens Home and finishes.
		Activity form = Harness.start(new Intent(app, SessionFeedback.class));
		assertTrue(form.isFinishing());
		assertEquals(Home.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void recentClassesWithoutFeedbackAreOfferedForQuickRating() throws Exception {
		final MyClasses classes = openMyClasses();
		Harness.idleUntil(() -> ratingDialogs(classes).size() == 2);
		// the two classes of the last week without feedback, not the older one
		RateClassFragment latest = ratingDialogs(classes).get(0);
		// The first dialog is for the most recent class, session 7104.
		assertEquals("7104", latest.getArguments().getString("sessionId"));
		assertEquals("7103", ratingDialogs(classes).get(1).getArguments().getString("sessionId"));

		View first = question(latest);
		assertEquals("How would you rate the class on Quantitative Aptitude: Percentages?",
				((TextView) first.findViewById(R.id.rateclassques)).getText().toString());
		ImageView excellent = (ImageView) first.findViewById(R.id.rateclassexcellent);
		// Only the down event is sent here, so the pressed tint can be checked before the release
		// answers the question.
		excellent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// a pressed icon is tinted red
		assertEquals(new PorterDuffColorFilter(classes.getResources().getColor(R.color.rating_red_tint), PorterDuff.Mode.SRC_ATOP),
				excellent.getColorFilter());
		excellent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Releasing the icon answers the first question and brings the next one to the top; it
		// names the class's date, two days ago.
		assertEquals("Was the pace of the class on " + day(-2, "dd-MM-yyyy") + " right for you?",
				((TextView) question(latest).findViewById(R.id.rateclassques)).getText().toString());
		rate(latest, R.id.rateclassgood, R.id.rateclasspoor);
		assertEquals("Thanks for giving feedback.", ShadowToast.getTextOfLatestToast());

		// One rating per question: excellent, good and poor are sent as 6, 5 and 2 for questions
		// 31, 32 and 33, all for session 7104 and faculty 41.
		Harness.idleUntil(() -> backend.classes.ratings.size() == 3);
		String[] questions = {"31", "32", "33"};
		String[] scores = {"6", "5", "2"};
		for (int i = 0; i < 3; i++) {
			JsonObject rating = backend.classes.ratings.get(i);
			assertEquals(questions[i], rating.get("quesID").getAsString());
			assertEquals(scores[i], rating.get("optSel").getAsString());
			assertEquals("7104", rating.get("sessionID").getAsString());
			assertEquals("41", rating.get("facultyID").getAsString());
			assertEquals("1001", rating.get("userID").getAsString());
		}
		// The answered dialog closes, leaving only the one for the other class.
		assertEquals(1, ratingDialogs(classes).size());
	}

	@Test
	public void leavingMyClassesBeforeTheRatingPopupsArriveShowsNone() throws Exception {
		Activity home = Harness.home();
		((ListView) home.findViewById(R.id.sections)).performItemClick(null, 7, 7);
		// My Classes is built and destroyed at once, before any reply arrives.
		MyClasses classes = Robolectric.buildActivity(MyClasses.class, shadowOf(home).getNextStartedActivity()).setup().pause().stop().destroy().get();
		// the past classes and then the questions still arrive; no popup may be shown on the closed screen
		Harness.idleUntil(() -> UserFeedbackSingleton.getInstance(app).getFeedbackQues() != null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ratingDialogs(classes).isEmpty());
		assertNull(classes.getSupportFragmentManager().findFragmentByTag("rateclassdialog"));
	}

	@Test
	public void feedbackPushOpensRatingOfLastClassesUntilNoneIsLeft() throws Exception {
		// A message with key classFeedback posts two notifications, one of them a group summary.
		List<Notification> shown = push("How was your class today?", "classFeedback");
		assertEquals(2, shown.size());
		// The posting order of summary and child is not relied on: whichever one lacks the summary
		// flag is taken as the child.
		Notification child = (shown.get(0).flags & Notification.FLAG_GROUP_SUMMARY) != 0 ? shown.get(1) : shown.get(0);
		assertEquals("How was your class today?", extra(child, Notification.EXTRA_TITLE));
		assertEquals("Please click here to share your feedback.", extra(child, Notification.EXTRA_TEXT));
		Intent open = shadowOf(child.contentIntent).getSavedIntent();
		assertEquals(UserFeedbackActivity.class.getName(), open.getComponent().getClassName());

		// Opening the notification's saved intent starts the rating screen, which fetches the last
		// classes and offers a dialog for each.
		final UserFeedbackActivity rating = (UserFeedbackActivity) Harness.start(open);
		Harness.idleUntil(() -> ratingDialogs(rating).size() == 2);
		assertTrue(backend.calls("GetLastClassForFeedback.jsp").get(0).url.isHttps());
		// Three answers per dialog, so two dialogs give six ratings; the screen finishes once none
		// is left.
		for (RateClassFragment dialog : ratingDialogs(rating)) {
			rate(dialog, R.id.rateclassnice, R.id.rateclassaverage, R.id.rateclassverypoor);
		}
		Harness.idleUntil(() -> rating.isFinishing() && backend.classes.ratings.size() == 6);
		assertEquals("7104", backend.classes.ratings.get(0).get("sessionID").getAsString());
		// Ratings 0 to 2 belong to session 7104 and 3 to 5 to 7103, so index 3 is the first rating
		// of the class five days ago.
		assertEquals("7103", backend.classes.ratings.get(3).get("sessionID").getAsString());
		assertEquals(day(-5, "dd-MM-yyyy"), backend.classes.ratings.get(3).get("sessionDate").getAsString());

		// Reopening after both classes are rated finds nothing left, so the screen reports that
		// and finishes.
		final Activity again = Harness.start(open);
		Harness.idleUntil(() -> again.isFinishing());
		assertEquals("All feedbacks given!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ratingOfLastClassesLeftAndResumedKeepsItsDialogs() throws Exception {
		ActivityController<UserFeedbackActivity> controller = Robolectric.buildActivity(UserFeedbackActivity.class,
				new Intent(app, UserFeedbackActivity.class)).setup();
		final UserFeedbackActivity rating = controller.get();
		Harness.idleUntil(() -> ratingDialogs(rating).size() == 2);
		// the student switches to another app and back
		controller.pause().saveInstanceState(new Bundle()).stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		for (RateClassFragment dialog : ratingDialogs(rating)) {
			rate(dialog, R.id.rateclassnice, R.id.rateclassaverage, R.id.rateclassverypoor);
		}
		Harness.idleUntil(() -> rating.isFinishing() && backend.classes.ratings.size() == 6);
		assertEquals(1, backend.calls("GetLastClassForFeedback.jsp").size());
	}

	@Test
	public void ratingOfLastClassesReportsAServerErrorAndCloses() throws Exception {
		// A 500 reply with an HTML body, which is not JSON, must lead to an error toast and the
		// screen closing.
		backend.route("GetLastClassForFeedback.jsp", call -> new MockResponse().setResponseCode(500)
				.setBody("<html><body>Internal Server Error</body></html>"));
		final Activity rating = Harness.start(new Intent(app, UserFeedbackActivity.class));
		Harness.idleUntil(() -> rating.isFinishing());
		assertEquals("Error fetching data, please try after sometime!", ShadowToast.getTextOfLatestToast());
	}

	// ---- notices

	@Test
	public void noticesShowHtmlWithLinks() throws Exception {
		Activity notices = openSection(8);
		final ListView list = (ListView) notices.findViewById(R.id.dataList);
		Harness.idleUntil(() -> rows(list) == 3);
		assertEquals("Mock test this Sunday", text(list, 0, R.id.title));
		assertEquals("Batch 301: class moved", text(list, 2, R.id.title));
		TextView content = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.description);
		assertTrue(content.getText().toString().startsWith("The full-length mock test starts"));
		// The description is rendered from HTML, so its link becomes a URLSpan with the target
		// address.
		URLSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), URLSpan.class);
		assertEquals("http://www.exam-portal.example/mocks", links[0].getURL());
	}

	@Test
	public void offlineClassesAndNoticesComeFromCache() throws Exception {
		MyClasses classes = openMyClasses();
		final ListView upcoming = page(classes, UpcomingClassFragment.class);
		final ListView past = page(classes, PastClassFragment.class);
		Activity notices = openSection(8);
		final ListView noticeList = (ListView) notices.findViewById(R.id.dataList);
		Harness.idleUntil(() -> rows(upcoming) == 3 && rows(past) == 4 && rows(noticeList) == 3);
		// The number of calls made so far; it must not change once offline, proving that the data
		// below comes only from the cache.
		int calls = backend.received.size();

		offline();
		MyClasses cached = openMyClasses();
		// Opening a screen offline shows this toast and then fills the lists from the cache.
		assertEquals("Unable to fetch data, kindly enable internet settings!", ShadowToast.getTextOfLatestToast());
		assertEquals("Reading Comprehension: Inference", text(page(cached, UpcomingClassFragment.class), 0, R.id.topic));
		assertEquals("Data Interpretation: Bar Graphs", text(page(cached, PastClassFragment.class), 3, R.id.topic));
		ListView cachedNotices = (ListView) openSection(8).findViewById(R.id.dataList);
		assertEquals("Library hours extended", text(cachedNotices, 1, R.id.title));
		assertEquals(calls, backend.received.size());
	}

	// ---- push

	@Test
	public void noticePushOpensNoticesOrLoginWhenLoggedOut() throws Exception {
		List<Notification> shown = push("Mock test moved to 10 AM", "notice");
		// A notice push posts a single notification with the app's fixed title and the message as
		// its text.
		assertEquals(1, shown.size());
		assertEquals("MBA App Notification", extra(shown.get(0), Notification.EXTRA_TITLE));
		assertEquals("Mock test moved to 10 AM", extra(shown.get(0), Notification.EXTRA_TEXT));
		final ListView list = (ListView) Harness.start(shadowOf(shown.get(0).contentIntent).getSavedIntent()).findViewById(R.id.dataList);
		Harness.idleUntil(() -> rows(list) == 3);

		// Marking the user logged out and saving it makes the next notice notification open Login
		// instead of the notices.
		Preferences.getInstance().isLoggedIn = false;
		Preferences.getInstance().save(app);
		shown = push("Mock test moved to 11 AM", "notice");
		assertEquals(1, shown.size());
		assertEquals("Mock test moved to 11 AM", extra(shown.get(0), Notification.EXTRA_TEXT));
		assertEquals(Login.class.getName(), shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void homeRegistersTheDeviceForPush() throws Exception {
		Harness.home();
		shadowOf(Looper.getMainLooper()).idle();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Home schedules an alarm for push registration; firing it starts ConnectivityService,
		// which is then handled by hand.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertNotNull(alarm);
		shadowOf(alarms).fireAlarm(alarm);
		Robolectric.buildIntentService(ConnectivityService.class, lastStartedService(ConnectivityService.class)).create().handleIntent();

		// Waits until the backend holds the device id for the student and the id is stored in the
		// Home shared preferences.
		Harness.idleUntil(() -> backend.classes.devices.containsKey("asha.rao")
				&& !app.getSharedPreferences("Home", Context.MODE_PRIVATE).getString("registration_id", "").isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		String id = backend.classes.devices.get("asha.rao").get(0);
		// The registration id starts with the prefix the test's registration hands out, and is
		// sent to the backend with OS type Android.
		assertTrue(id.startsWith("standin-"));
		assertEquals("Android", backend.calls("SaveUserDeviceV1.jsp").get(0).param("deviceOSType"));
		assertEquals(id, app.getSharedPreferences("Home", Context.MODE_PRIVATE).getString("registration_id", ""));
		Preferences.getInstance().load(app);
		// The same id is also kept in Preferences, and no alarm is left scheduled afterwards.
		assertEquals(id, Preferences.getInstance().gcmRegistrationId);
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}

	// ---- rate-the-app campaign

	private Activity openHome() {
		// Each call starts a new Home and idles, which counts as one opening for the rating
		// prompt.
		Activity home = Harness.home();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	@Test
	public void fifthOpenShowsRatingCampaignAndSureOpensTheStore() throws Exception {
		// The prompt stays hidden for the first four openings and appears on the fifth.
		for (int i = 0; i < 4; i++) {
			assertEquals(View.GONE, openHome().findViewById(R.id.ratingdialog).getVisibility());
		}
		Activity home = openHome();
		assertEquals(View.VISIBLE, home.findViewById(R.id.ratingdialog).getVisibility());
		home.findViewById(R.id.rdb_sure).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.ratingdialog).getVisibility());
		Preferences.getInstance().load(app);
		assertEquals("SURE", Preferences.getInstance().feedbackChoice);
		// Runs the pending fragment transaction so the thank-you fragment tagged prerating can be
		// found.
		home.getFragmentManager().executePendingTransactions();
		assertNotNull(home.getFragmentManager().findFragmentByTag("prerating"));
		// its looping animation never lets the looper idle: run it task by task until it hands on to the store
		for (int i = 0; i < 2000 && shadowOf(home).peekNextStartedActivity() == null; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store link names the app's own package.
		assertEquals("market://details?id=com.evvorix.msis", store.getDataString());
	}

	@Test
	public void homeClosedBySystemWhileThankingForRatingOpensNoStore() throws Exception {
		for (int i = 0; i < 4; i++) {
			openHome();
		}
		ActivityController<Home> controller = Robolectric.buildActivity(Home.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		Activity home = controller.get();
		home.findViewById(R.id.rdb_sure).performClick();
		home.getFragmentManager().executePendingTransactions();
		// the system closes the screen (as on turning it) before the thank-you's two seconds are up
		controller.pause().stop().destroy();
		for (int i = 0; i < 2000; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void ratingCampaignReturnsAfterLaterButNotAfterNever() throws Exception {
		String[] answers = {"LATER", "NEVER"};
		int[] buttons = {R.id.rdb_later, R.id.rdb_never};
		// Round 0 answers LATER and round 1 NEVER. Each round needs five openings, so the prompt
		// returns five openings after LATER.
		for (int round = 0; round < 2; round++) {
			for (int i = 0; i < 4; i++) {
				openHome();
			}
			Activity home = openHome();
			assertEquals(View.VISIBLE, home.findViewById(R.id.ratingdialog).getVisibility());
			home.findViewById(buttons[round]).performClick();
			assertEquals(View.GONE, home.findViewById(R.id.ratingdialog).getVisibility());
			Preferences.getInstance().load(app);
			assertEquals(answers[round], Preferences.getInstance().feedbackChoice);
		}
		// After NEVER, five more openings never show the prompt again.
		for (int i = 0; i < 5; i++) {
			assertEquals(View.GONE, openHome().findViewById(R.id.ratingdialog).getVisibility());
		}
	}

	// ---- usage analytics

	@Test
	public void usageEventsAreUploadedAndDeletedAndKeptWhileTheServiceIsDown() throws Exception {
		// appusage.db lives on external storage, which Robolectric's device has not mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// While this flag is set, the backend refuses uploads and counts each refusal.
		backend.classes.usageDown = true;
		openMyClasses();
		// a payment that fails (the stand-in answers unpaid), started as the order summary starts it
		final Activity payment = Harness.start(new Intent(app, PaymentActivity.class).putExtra("MODULE_NAME", "Percentages")
				.putExtra("DIFFICULTY_LEVEL", "ALL").putExtra("PRODUCT_ID", "2861").putExtra("PRODUCT_NAME", "Percentages - All Levels")
				.putExtra("PRODUCT_PRICE", "499").putExtra("PRODUCT_EXPIRY", "31-12-2027").putExtra("PRODUCT_URL", "").putExtra("PRODUCT_TYPE", ""));
		Harness.idleUntil(() -> payment.isFinishing());
		// The sync service's start was only recorded, so it is built from that intent and sent one
		// start command.
		Robolectric.buildService(AppUsageSyncService.class, lastStartedService(AppUsageSyncService.class)).create().startCommand(0, 1);
		try {
			// The first argument raises the wait limit, since the upload runs on the service's own
			// thread.
			Harness.idleUntil(30, () -> backend.classes.refusedUploads.get() == 1);
			backend.classes.usageDown = false;
			Harness.idleUntil(30, () -> !backend.classes.events.isEmpty());
			// Events are removed from the local store only after an accepted upload, so the store
			// empties once the service is back up.
			Harness.idleUntil(10, () -> AppUsageDao.getInstance(app).getMoreEvents().isEmpty());
		} finally {
			// the service's thread never ends: leave it without a network
			offline();
		}
		// Exactly two upload calls: the refused one and the accepted one.
		assertEquals(2, backend.calls("InsMappUsesv1.jsp").size());
		boolean screen = false;
		JsonObject purchase = null;
		for (JsonObject event : backend.classes.events) {
			assertEquals("1001", event.get("userid").getAsString());
			// Among the uploaded events there must be a screen view of My Classes, and each event
			// must carry user id 1001.
			screen |= event.get("event_type").getAsString().equals("ScreenView") && event.get("sv_name").getAsString().equals("MyClasses");
			if (event.get("event_type").getAsString().equals("EcommTransaction")) {
				purchase = event;
			}
		}
		assertTrue(screen);
		// The failed payment is still recorded as a transaction event, with currency INR, the
		// gateway as affiliation and the product id as its item.
		assertEquals("INR", purchase.get("ec_currency").getAsString());
		assertEquals("PaytmGateway", purchase.get("ec_affiliation").getAsString());
		assertEquals("2861", purchase.get("eci_itemid").getAsString());
	}
}
