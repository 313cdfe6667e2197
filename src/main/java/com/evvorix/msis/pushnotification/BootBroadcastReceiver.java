/*
 * Sets a repeating wall-clock alarm that starts ConnectivityService, first
 * AppConstants.BootAlarmTime milliseconds from now and then every BootAlarmTime milliseconds,
 * whenever this receiver gets a broadcast.
 */
package com.evvorix.msis.pushnotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.evvorix.msis.utils.AppConstants;

public class BootBroadcastReceiver extends WakefulBroadcastReceiver {

	private static final String TAG = "BootBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.i(TAG, "onReceive: " + intent.getAction());

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Request code 1 and this target must match what ConnectivityService.cancelAlarm builds,
		// or its cancel would not find this alarm.
		PendingIntent pendIntAlarm = PendingIntent.getService(context, 1, new Intent(context, ConnectivityService.class),
				PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis()+AppConstants.BootAlarmTime, AppConstants.BootAlarmTime, pendIntAlarm);

	}
}
