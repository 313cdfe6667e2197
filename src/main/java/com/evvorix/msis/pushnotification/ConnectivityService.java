/*
 * Runs on each alarm tick from BootBroadcastReceiver and retries GCM registration once a user is
 * logged in and the device is online. When connected it cancels the repeating alarm, then
 * registers, logging the registrar's error string on failure; while offline the alarm stays and
 * the next tick tries again. For a logged-out user it cancels the alarm and stops the service.
 */
package com.evvorix.msis.pushnotification;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;
import android.util.Log;

import com.evvorix.msis.singletons.GCMRegistrar;
import com.evvorix.msis.utils.Preferences;

public class ConnectivityService extends IntentService {

	private static final String TAG = "ConnectivityService";

	public ConnectivityService() {
		super("ConnectivityService");
	}

	@Override
	protected void onHandleIntent(@Nullable Intent intent) {

		Log.i(TAG, "onHandleIntent: " + intent.getAction());
		Preferences.getInstance().load(this);
		if (Preferences.getInstance().isLoggedIn) {
			if (isConnected()) {
				Log.i(TAG, "onHandleIntent: Connected to internet");
				cancelAlarm();
				if (!GCMRegistrar.getInstance(getApplicationContext()).registerForGCM()) {
					Log.d(TAG, "onHandleIntent: gcm error=" + GCMRegistrar.getInstance(getApplicationContext()).merrorString);
				}
			}
		}
		else {
			cancelAlarm();
			stopSelf();
		}
	}
		
	/**
	 * Rebuilds the PendingIntent from BootBroadcastReceiver, same request code 1 and same target,
	 * so AlarmManager.cancel matches the scheduled alarm.
	 */
	private void cancelAlarm() {
		PendingIntent pendIntAlarm = PendingIntent
				.getService(this, 1, new Intent(this, ConnectivityService.class),
						PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendIntAlarm);
	}

	private boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as connected.
		return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
	}
}
