/*
 * Robolectric tests drive the vocabulary screens of the app by clicks, swipes and menu items, then
 * check the visible text, the local DAO and the requests recorded by a stub backend. Each test
 * starts from a fresh Harness session that is logged in, opens a section from the home list and
 * follows the screen that click opens. Helpers build the flash-card session from the mode and
 * boxes, read every card by pressing the next arrow, and toggle the active network. Tests that
 * wait on background work poll with Harness.idleUntil instead of assuming a fixed delay.
 */
package com.evvorix.msis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvorix.msis.dao.DAO;
import com.evvorix.msis.services.DBSyncService;
import com.evvorix.msis.vo.WordVO;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

/** Vocab Builder, flash cards, usage summary, vocabulary sync, word of the day and GK of the day. */
@RunWith(RobolectricTestRunner.class)
public class VocabularyTest {
	/**
	 * Seven words the seeded account starts with as unmastered, in A–Z order; with the four
	 * mastered ones this gives the eleven words the tests expect when both boxes are ticked.
	 */
	private static final List<String> UNMASTERED = Arrays.asList("Abate", "Candid", "Eloquent", "Frugal", "Meticulous",
			"Pragmatic", "Zealous");
	/**
	 * Four words seeded as mastered, in A–Z order; usage summary expects exactly 4 mastered
	 * against 7 unmastered in its pie.
	 */
	private static final List<String> MASTERED = Arrays.asList("Benevolent", "Cogent", "Diligent", "Gregarious");
	/**
	 * Stub server returned by Harness.start, replaced before every test; tests read its recorded
	 * calls and stored word statuses.
	 */
	private Backend backend;

	/**
	 * Stops the harness after each test so the next setUp starts from a new backend.
	 */
	@After
	public void tearDown() throws Exception {
		Harness.stop();
	}

	@Before
	public void setUp() throws Exception {
		// The backend must be running before the login, which is why start comes first.
		backend = Harness.start();
		Harness.logIn("asha.rao", "1001");
	}

	/**
	 * Clicks the home list row at position index, passing the position as the id too, and returns
	 * the screen it opens; the tests use 3 for Vocab Builder, 4 for word of the day and 5 for GK
	 * of the day.
	 */
	private static Activity section(int index) {
		Activity home = Harness.home();
		((ListView) home.findViewById(R.id.sections)).performItemClick(null, index, index);
		return Harness.next(home);
	}

	/** Home → Vocab Builder → flash cards, with the given mode and boxes. */
	private static Activity cards(boolean random, boolean mastered, boolean unmastered) {
		// The boxes start unticked, so each click here ticks one; ticking neither makes
		// showFlashCard refuse with a toast, as the first test shows.
		Activity builder = section(3);
		if (random) {
			builder.findViewById(R.id.randomRadioButton).performClick();
		}
		if (mastered) {
			builder.findViewById(R.id.masteredWorkCheckBox).performClick();
		}
		if (unmastered) {
			builder.findViewById(R.id.unMasteredWorkCheckBox).performClick();
		}
		builder.findViewById(R.id.showFlashCard).performClick();
		return Harness.next(builder);
	}

	/**
	 * Reads a TextView's current text as a plain String so it compares with assertEquals.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The words of the session, from the first card on by the next arrow. */
	private static List<String> allWords(Activity cards) {
		// Advances the screen as a side effect, so call it on a fresh session or after a jump; it
		// stops when the next arrow is no longer VISIBLE, which happens on the last card.
		List<String> words = new ArrayList<String>();
		words.add(text(cards, R.id.wordCard));
		while (cards.findViewById(R.id.showNextWord).getVisibility() == View.VISIBLE) {
			cards.findViewById(R.id.showNextWord).performClick();
			words.add(text(cards, R.id.wordCard));
		}
		return words;
	}

	/**
	 * Sends a down, a mid-point move and an up at the same height; from 300 to 20 the move lands
	 * at 160 and the gesture goes leftward, which the tests show moves to the next card, while 20
	 * to 300 moves back.
	 */
	private static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 10, 0));
	}

	private static void animate() {
		// Advances the main looper by 600 ms so the card flip animations and any posted layout
		// work finish before alpha and rotation are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	private static void tapLetter(Activity cards, int index) {
		RecyclerView strip = (RecyclerView) cards.findViewById(R.id.wordscrollindex);
		// Needs the strip's view holder at that position to exist, which is why the letter test
		// idles before its first tap.
		strip.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.wii_text).performClick();
	}

	private static DAO dao() {
		// The same DAO the app uses, so tests see the rows the screens write.
		return DAO.getInstance(RuntimeEnvironment.getApplication());
	}

	private static List<String> words(List<WordVO> list) {
		List<String> words = new ArrayList<String>();
		for (WordVO word : list) {
			words.add(word.getWord());
		}
		return words;
	}

	/**
	 * Passing null leaves the app with no active network, so word changes stay only in the local
	 * table.
	 */
	private static void setOnline(NetworkInfo network) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(network);
	}

	/**
	 * Captured before going offline so the test can put the same network back.
	 */
	private static NetworkInfo network() {
		return ((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	// ---- Vocab Builder and flash cards ----

	@Test
	public void vocabBuilderOpensTheSelectedWordsInAZOrder() {
		// Opening cards with no box ticked must show the toast and start nothing.
		Activity builder = section(3);
		builder.findViewById(R.id.showFlashCard).performClick();
		assertEquals("Please provide a word selection", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(builder).getNextStartedActivity());

		// A–Z mode with only unmastered ticked shows the letter strip and exactly the seven
		// unmastered words in order.
		Activity cards = cards(false, false, true);
		assertEquals(View.VISIBLE, cards.findViewById(R.id.wordscrollindex).getVisibility());
		assertEquals(UNMASTERED, allWords(cards));
	}

	@Test
	public void randomModeFiltersBySelectionWithoutStrip() {
		// Random order is not fixed, so only the set of words is compared; 4 mastered plus 7
		// unmastered makes 11 distinct words with both boxes.
		Activity cards = cards(true, true, false);
		assertEquals(View.GONE, cards.findViewById(R.id.wordscrollindex).getVisibility());
		assertEquals(new HashSet<String>(MASTERED), new HashSet<String>(allWords(cards)));
		assertEquals(11, new HashSet<String>(allWords(cards(true, true, true))).size());
	}

	@Test
	public void emptySelectionClosesFlashCards() {
		Activity cards = cards(false, true, false);
		// Clicking the status box on each mastered card unmarks it, then moves on, so after four
		// rounds no word is left as mastered.
		for (int i = 0; i < MASTERED.size(); i++) {
			cards.findViewById(R.id.wordStatusCheckBox).performClick();
			cards.findViewById(R.id.showNextWord).performClick();
		}
		assertTrue(dao().getWordListAZMode("('M')").isEmpty());
		// Reopening with only mastered ticked now has an empty selection, so the screen finishes
		// itself and shows its toast.
		cards = cards(false, true, false);
		assertTrue(cards.isFinishing());
		assertEquals("No words available in the selection!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void flashCardsMoveBySwipeAndButtonsAndFlip() {
		Activity cards = cards(false, true, true);
		View card = cards.findViewById(R.id.wordCardLayout);
		View meaning = cards.findViewById(R.id.meaningLayout);
		assertEquals("Abate", text(cards, R.id.wordCard));
		// The first card has nothing before it, so the previous arrow is INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, cards.findViewById(R.id.showPrevWord).getVisibility());
		cards.findViewById(R.id.showNextWord).performClick();
		assertEquals("Benevolent", text(cards, R.id.wordCard));
		swipe(card, 300, 20);
		assertEquals("Candid", text(cards, R.id.wordCard));
		swipe(card, 20, 300);
		assertEquals("Benevolent", text(cards, R.id.wordCard));
		cards.findViewById(R.id.showPrevWord).performClick();
		assertEquals("Abate", text(cards, R.id.wordCard));

		// After the flip the meaning side is fully shown and unrotated while the word side is
		// hidden at alpha 0; the way back reverses this.
		cards.findViewById(R.id.showWordMeaning).performClick();
		animate();
		assertEquals(1f, meaning.getAlpha(), 0f);
		assertEquals(0f, meaning.getRotationY(), 0f);
		assertEquals(0f, card.getAlpha(), 0f);
		assertEquals("Abate", text(cards, R.id.wordTitle));
		assertEquals("To become less strong or intense.", text(cards, R.id.wordMeaning));
		assertEquals("verb", text(cards, R.id.wordPartOfSpeech));
		assertEquals("Subside", text(cards, R.id.wordSynonym));
		cards.findViewById(R.id.showWordBack).performClick();
		animate();
		assertEquals(1f, card.getAlpha(), 0f);
		assertEquals(0f, card.getRotationY(), 0f);
		assertEquals(0f, meaning.getAlpha(), 0f);
	}

	@Test
	public void letterJumpAndEndsOfTheList() {
		Activity cards = cards(false, true, true);
		animate();
		// Index 2 lands on Candid, the first word with that initial; index 7 has no word, so a
		// toast appears and the card stays put.
		tapLetter(cards, 2);
		assertEquals("Candid", text(cards, R.id.wordCard));
		tapLetter(cards, 7);
		assertEquals("No Words!", ShadowToast.getTextOfLatestToast());
		assertEquals("Candid", text(cards, R.id.wordCard));
		assertEquals(View.VISIBLE, cards.findViewById(R.id.showPrevWord).getVisibility());
		// Jumping back to index 0 returns to Abate so allWords can walk all eleven words, which
		// must already be sorted.
		tapLetter(cards, 0);
		List<String> all = allWords(cards);
		assertEquals(11, all.size());
		List<String> sorted = new ArrayList<String>(all);
		Collections.sort(sorted);
		assertEquals(sorted, all);
		assertEquals(View.INVISIBLE, cards.findViewById(R.id.showNextWord).getVisibility());
		// A forward swipe on the last card only shows a toast and keeps Zealous.
		swipe(cards.findViewById(R.id.wordCardLayout), 300, 20);
		assertEquals("No more words left!", ShadowToast.getTextOfLatestToast());
		assertEquals("Zealous", text(cards, R.id.wordCard));
	}

	@Test
	public void markingAWordStoresItAndSendsIt() throws Exception {
		Activity cards = cards(false, false, true);
		assertEquals("Abate", text(cards, R.id.wordCard));
		cards.findViewById(R.id.wordStatusCheckBox).performClick();
		// Word id 1 is Abate; the wait needs both the backend status M and an empty unsynced list,
		// so the send has finished before the DAO is read.
		Harness.idleUntil(() -> "M".equals(backend.vocab.status("asha.rao", "1")) && dao().getWordListUnSynced().isEmpty());
		assertTrue(words(dao().getWordListAZMode("('M')")).contains("Abate"));
		cards.findViewById(R.id.wordStatusCheckBox).performClick();
		Harness.idleUntil(() -> "U".equals(backend.vocab.status("asha.rao", "1")) && dao().getWordListUnSynced().isEmpty());
		// Unmarking returns Abate to unmastered, leaving the mastered list as the seeded four.
		assertEquals(MASTERED, words(dao().getWordListAZMode("('M')")));
	}

	@Test
	public void timeSpentIsAddedOnHomeUpAndBack() throws Exception {
		Activity cards = cards(false, true, true);
		// Each session sleeps 50 ms, so every exit path must add at least 50 to the stored total:
		// the home button, the up menu item and the back key.
		Thread.sleep(50);
		cards.findViewById(R.id.goToVocabHome).performClick();
		assertTrue(cards.isFinishing());
		long afterHome = Long.parseLong(dao().getTotalTimerVocabBuilder());
		assertTrue(afterHome >= 50);

		cards = cards(false, true, true);
		Thread.sleep(50);
		shadowOf(cards).clickMenuItem(android.R.id.home);
		long afterUp = Long.parseLong(dao().getTotalTimerVocabBuilder());
		assertTrue(afterUp >= afterHome + 50);

		cards = cards(false, true, true);
		Thread.sleep(50);
		cards.onBackPressed();
		assertTrue(Long.parseLong(dao().getTotalTimerVocabBuilder()) >= afterUp + 50);
	}

	@Test
	public void usageSummaryShowsTimeAndMasteredPie() {
		// 125000 ms is 125 seconds, which the summary shows as 2 mins 5 secs.
		dao().updateVocabBuilderTotalTime("125000");
		Activity builder = section(3);
		builder.findViewById(R.id.usageSummary).performClick();
		Activity summary = Harness.next(builder);
		assertEquals("2 mins 5 secs", text(summary, R.id.timeSpent));
		PieData pie = ((PieChart) summary.findViewById(R.id.wordPie)).getData();
		assertEquals(Arrays.asList("Mastered", "Unmastered"), pie.getXVals());
		// The first slice holds the 4 mastered words and the second the 7 unmastered.
		assertEquals(4f, pie.getDataSet().getYVals().get(0).getVal(), 0f);
		assertEquals(7f, pie.getDataSet().getYVals().get(1).getVal(), 0f);
	}

	@Test
	public void statusChangedOfflineIsSentByTheSyncFromHome() throws Exception {
		NetworkInfo online = network();
		Activity cards = cards(false, false, true);
		// Offline, the status change is kept as unsynced word 1 and no UpdUserVocab.jsp request is
		// made.
		setOnline(null);
		cards.findViewById(R.id.wordStatusCheckBox).performClick();
		assertEquals("1", dao().getWordListUnSynced().get(0).getId());
		assertTrue(backend.calls("UpdUserVocab.jsp").isEmpty());

		setOnline(online);
		// Cleared so the next started service is the one the home screen starts after the network
		// is back.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		Harness.home();
		Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DBSyncService.class.getName(), sync.getComponent().getClassName());
		// The service is built and started by hand with the intent the home screen sent, since the
		// test runner does not run started services on its own.
		Robolectric.buildService(DBSyncService.class, sync).create().startCommand(0, 1);
		// The service's thread shares the app's DAO: read it only once the word is sent.
		Harness.idleUntil(() -> "M".equals(backend.vocab.status("asha.rao", "1")));
		Harness.idleUntil(() -> dao().getWordListUnSynced().isEmpty());
		// Exactly one update request proves the sync sent the word once.
		assertEquals(1, backend.calls("UpdUserVocab.jsp").size());
	}

	// ---- Word of the day and GK of the day ----

	private static List<String> headings(LinearLayout content) {
		// Each child of the content layout carries a headingLabel, read in layout order.
		List<String> headings = new ArrayList<String>();
		for (int i = 0; i < content.getChildCount(); i++) {
			headings.add(((TextView) content.getChildAt(i).findViewById(R.id.headingLabel)).getText().toString());
		}
		return headings;
	}

	@Test
	public void wordOfDayShowsTodayThenEarlierDaysToTheFirst() throws Exception {
		final Activity wod = section(4);
		// The newest day is shown first with the next arrow INVISIBLE; two presses of previous
		// reach the earliest day, where previous becomes INVISIBLE.
		Harness.idleUntil(() -> text(wod, R.id.wordName).equals("Resilient"));
		assertEquals("03-03-2016", text(wod, R.id.wordDate));
		assertEquals(Arrays.asList("DESCRIPTION", "SPEECH", "SYNONYMS", "ANTONYM", "EXAMPLE"),
				headings((LinearLayout) wod.findViewById(R.id.wordContentLayout)));
		assertEquals(View.INVISIBLE, wod.findViewById(R.id.wordNext).getVisibility());
		wod.findViewById(R.id.wordPrevious).performClick();
		Harness.idleUntil(() -> text(wod, R.id.wordName).equals("Lucid"));
		assertEquals(View.VISIBLE, wod.findViewById(R.id.wordNext).getVisibility());
		wod.findViewById(R.id.wordPrevious).performClick();
		Harness.idleUntil(() -> text(wod, R.id.wordName).equals("Ephemeral"));
		assertEquals(View.INVISIBLE, wod.findViewById(R.id.wordPrevious).getVisibility());
		wod.findViewById(R.id.wordNext).performClick();
		Harness.idleUntil(() -> text(wod, R.id.wordName).equals("Lucid"));
	}

	@Test
	public void wordOfDayLikeThenDislikeCounts() throws Exception {
		final Activity wod = section(4);
		Harness.idleUntil(() -> text(wod, R.id.wordName).equals("Resilient"));
		// Liking raises 120 to 121; disliking then drops the like and adds a dislike, giving 119,
		// and clears the like icon's colour filter.
		assertEquals("120", text(wod, R.id.likecountwod));
		wod.findViewById(R.id.likewod).performClick();
		assertEquals("121", text(wod, R.id.likecountwod));
		assertNotNull(((ImageView) wod.findViewById(R.id.likewod)).getColorFilter());
		wod.findViewById(R.id.dislikewod).performClick();
		assertEquals("119", text(wod, R.id.likecountwod));
		assertNull(((ImageView) wod.findViewById(R.id.likewod)).getColorFilter());
		Harness.idleUntil(() -> backend.calls("LikeObject.jsp").size() == 2);
		// The second like request carries the day shown as its id.
		assertEquals("03-03-2016", backend.calls("LikeObject.jsp").get(1).param("id"));

		final Activity again = section(4);
		Harness.idleUntil(() -> text(again, R.id.wordName).equals("Resilient"));
		// Reopening keeps the dislike: the count is 119 and the dislike icon is tinted, so
		// pressing it again removes it and gives 120.
		assertEquals("119", text(again, R.id.likecountwod));
		assertNotNull(((ImageView) again.findViewById(R.id.dislikewod)).getColorFilter());
		again.findViewById(R.id.dislikewod).performClick();
		assertEquals("120", text(again, R.id.likecountwod));
	}

	@Test
	public void gkOfDayShowsTheDayAndKeepsALike() throws Exception {
		final Activity gk = section(5);
		Harness.idleUntil(() -> text(gk, R.id.gkDate).equals("03-03-2016"));
		LinearLayout content = (LinearLayout) gk.findViewById(R.id.gkContentLayout);
		assertEquals("A made-up fact: the city held its first book fair on this day.",
				((TextView) content.getChildAt(0).findViewById(R.id.descriptionLabel)).getText().toString());
		assertEquals(View.INVISIBLE, gk.findViewById(R.id.gkNext).getVisibility());
		// The like raises 101 to 102 and is sent once; moving to the day before and back must show
		// 102 again with the like icon still tinted.
		assertEquals("101", text(gk, R.id.likecountgkod));
		gk.findViewById(R.id.likegkod).performClick();
		assertEquals("102", text(gk, R.id.likecountgkod));
		Harness.idleUntil(() -> backend.calls("LikeObject.jsp").size() == 1);

		gk.findViewById(R.id.gkPrevious).performClick();
		Harness.idleUntil(() -> text(gk, R.id.gkDate).equals("02-03-2016"));
		assertEquals("30", text(gk, R.id.likecountgkod));
		gk.findViewById(R.id.gkNext).performClick();
		Harness.idleUntil(() -> text(gk, R.id.gkDate).equals("03-03-2016"));
		assertEquals("102", text(gk, R.id.likecountgkod));
		assertNotNull(((ImageView) gk.findViewById(R.id.likegkod)).getColorFilter());
	}
}
