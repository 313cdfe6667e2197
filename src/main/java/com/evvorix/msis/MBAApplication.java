package com.evvorix.msis;

import android.app.Application;
import android.content.Context;

/**
 * The application object. It keeps the application context for the classes that work without an
 * activity at hand (trackers, singletons, services).
 */
public class MBAApplication extends Application {
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
