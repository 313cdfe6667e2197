package com.evvorix.msis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.evvorix.msis.singletons.Okhttp3Singleton;
import com.evvorix.msis.utils.Preferences;
import com.evvorix.msis.utils.VolleySingleton;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.KeyStore;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.MockWebServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.backend.Backend;

/**
 * Starts the backend stand-in once per JVM and points the JVM's proxies and trust at it, so the
 * app's URLs stay as written. Each test calls start() for a fresh backend state and fresh app
 * singletons.
 */
public final class Harness {
	private static Backend backend;

	private static final String[] SINGLETONS = {"com.evvorix.msis.dao.DAO", "com.evvorix.msis.dao.AppUsageDao",
			"com.evvorix.msis.utils.AppUsageTrackAPI", "com.evvorix.msis.utils.Preferences",
			"com.evvorix.msis.utils.BookmarkManager", "com.evvorix.msis.utils.LocalCacheManager",
			"com.evvorix.msis.utils.VolleySingleton", "com.evvorix.msis.singletons.Okhttp3Singleton",
			"com.evvorix.msis.singletons.FacebookSingleton", "com.evvorix.msis.singletons.UserFeedbackSingleton",
			"com.evvorix.msis.singletons.GCMRegistrar", "com.squareup.picasso.Picasso"};

	private Harness() {
	}

	public static synchronized Backend start() throws Exception {
		if (backend == null) {
			Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
			backend = new Backend();
			backend.start();
			KeyStore trust = KeyStore.getInstance("PKCS12");
			trust.load(null, null);
			trust.setCertificateEntry("backend", backend.certificate().certificate());
			File file = File.createTempFile("backend-trust", ".p12");
			file.deleteOnExit();
			FileOutputStream out = new FileOutputStream(file);
			trust.store(out, "backend".toCharArray());
			out.close();
			System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
			System.setProperty("javax.net.ssl.trustStorePassword", "backend");
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(backend.httpPort()));
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", String.valueOf(backend.httpsPort()));
			System.setProperty("http.nonProxyHosts", "");
		}
		backend.reset();
		resetApp();
		return backend;
	}

	/** Cancels the app's requests still in flight, so that no reply reaches the next test. */
	public static void stop() throws Exception {
		Field volley = VolleySingleton.class.getDeclaredField("instance");
		volley.setAccessible(true);
		if (volley.get(null) != null) {
			RequestQueue queue = ((VolleySingleton) volley.get(null)).getRequestQueue();
			queue.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
			queue.stop();
		}
		Field okhttp = Okhttp3Singleton.class.getDeclaredField("mInstance");
		okhttp.setAccessible(true);
		if (okhttp.get(null) != null) {
			((Okhttp3Singleton) okhttp.get(null)).getClient().dispatcher().cancelAll();
		}
		// Background tasks still running hand their results to the main looper: let them do so
		// before the test ends, which clears what waits there.
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 5000;
		while ((tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
	}

	/**
	 * Forgets the app's static singletons, which would otherwise outlive the test's application;
	 * Picasso's too, so that no picture still in flight from one test is shared with the next.
	 */
	static void resetApp() throws Exception {
		for (String name : SINGLETONS) {
			Class<?> type;
			try {
				type = Class.forName(name);
			} catch (ClassNotFoundException e) {
				continue;
			}
			for (Field field : type.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()
						&& field.getType() != String.class) {
					field.setAccessible(true);
					Object value = field.get(null);
					if (value instanceof VolleySingleton) {
						((VolleySingleton) value).getRequestQueue().stop();
					}
					field.set(null, null);
				}
			}
		}
	}

	/** Stores a logged-in user the way Login does. */
	public static void logIn(String username, String userId) {
		Preferences preferences = Preferences.getInstance();
		preferences.load(RuntimeEnvironment.getApplication());
		preferences.userName = username;
		preferences.userId = userId;
		preferences.isLoggedIn = true;
		preferences.save(RuntimeEnvironment.getApplication());
	}

	/** Starts the app as Android does: the manifest's MAIN/LAUNCHER activity. */
	public static Activity home() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		String launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
		return start(main.setClassName(RuntimeEnvironment.getApplication(), launcher));
	}

	/**
	 * Starts, created and resumed, the activity that the given one started next, waiting for it
	 * where a server's reply comes first.
	 */
	public static Activity next(final Activity from) {
		if (shadowOf(from).peekNextStartedActivity() == null) {
			try {
				idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
			} catch (Exception e) {
				throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
			}
		}
		return start(shadowOf(from).getNextStartedActivity());
	}

	/** Starts the activity the intent names, created and resumed. */
	public static Activity start(Intent intent) {
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		idleUntil(10, condition);
	}

	/**
	 * Runs the main looper, its clock going on (Picasso hands its results over every 200 ms), until
	 * the view shows a picture fetched from the network rather than one of the app's drawables.
	 */
	public static void idleUntilFetched(final ImageView view) throws Exception {
		idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return view.getDrawable() instanceof BitmapDrawable
					&& shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId() == -1;
		});
	}

	/** Runs the main looper until the condition holds, for at most the given seconds. */
	public static void idleUntil(int seconds, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in time");
			}
			Thread.sleep(20);
		}
	}
}
