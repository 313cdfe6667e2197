package com.evvorix.msis;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.evvorix.msis.services.AppUsageSyncService;

/**
 * The application object. It keeps the application context for the classes that work without an
 * activity at hand (trackers, singletons, services), and starts the upload of usage events once per
 * process.
 */
public class MBAApplication extends Application {
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		startService(new Intent(this, AppUsageSyncService.class));
	}

	public static Context getContext() {
		return context;
	}
}
