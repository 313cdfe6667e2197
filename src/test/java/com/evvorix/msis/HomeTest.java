/*
 * Checks that each row of the home screen's section list starts the expected screen, and that the
 * screen does not finish itself once created and run. Every test starts from a reset backend and
 * app state with a stored logged-in user.
 */
package com.evvorix.msis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Home's sections, each opening its screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@After
	public void tearDown() throws Exception {
		Harness.stop();
	}

	@Before
	public void setUp() throws Exception {
		// Must come before logIn: start clears the Preferences singleton that logIn then loads and
		// writes into.
		Harness.start();
		Harness.logIn("asha.rao", "1001");
	}

	@Test
	public void eachSectionOpensItsScreen() throws Exception {
		// Ordered by list position: row i must open screens[i], and the count check below makes a
		// missing or extra row fail.
		Class<?>[] screens = {TestGym.class, GAHome.class, DiagnosticTestModules.class, VocabBuilder.class, WordOfDay.class,
				GKOfDay.class, CompendiumMenu.class, MyClasses.class, MyNotifications.class, DigitaldCard.class,
				AboutMBAExams.class, MBAProducts.class};
		Activity home = Harness.home();
		ListView sections = (ListView) home.findViewById(R.id.sections);
		assertEquals(screens.length, sections.getCount());
		for (int i = 0; i < screens.length; i++) {
			// Clicking by position i (id i, no view) starts the row's activity, which is taken
			// next as an Intent instead of being run.
			sections.performItemClick(null, i, i);
			Intent opened = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), opened).setup();
			// Runs what onCreate and onResume posted to the main looper, so a screen that finishes
			// after its first posted work is caught below.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(screens[i].getSimpleName(), !screen.get().isFinishing());
			// Each screen is taken down before the next row is clicked, so the screens do not pile
			// up across the loop.
			screen.pause().stop().destroy();
		}
	}
}
