package com.evvorix.msis;


import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example (README): starts the backend stand-in, starts the app the way Android does
 * (its MAIN/LAUNCHER activity), prints each screen it comes to, and logs in as a seeded user.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		Harness.start();
		Activity screen = follow(Harness.home());

		if (screen instanceof Login) {
			System.out.println("Logging in as asha.rao ...");
			((EditText) screen.findViewById(R.id.username)).setText("asha.rao");
			((EditText) screen.findViewById(R.id.password)).setText("mba2024");
			screen.findViewById(R.id.loginButton).performClick();
			final Activity login = screen;
			Harness.idleUntil(() -> login.isFinishing());
			follow(Harness.next(login));
		}
	}

	/** Prints the screen, then the screens it hands on to while it finishes. */
	private static Activity follow(Activity screen) {
		print(screen);
		return screen.isFinishing() ? follow(Harness.next(screen)) : screen;
	}

	private static void print(Activity screen) {
		System.out.println("=== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finishing)" : "") + ": "
				+ (screen.getTitle() == null ? "" : screen.getTitle()));
		print(screen.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
			System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
		}
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getCount(); i++) {
				System.out.println(indent + "- " + list.getItemAtPosition(i));
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}
}
