/*
 * Turns incoming GCM push extras into status-bar notifications. onHandleIntent reads "message" and
 * "key", picks a type from login state and key, and posts either a grouped feedback notification
 * or a single notification that opens the notices screen or the login screen. It ends by calling
 * GcmBroadcastReceiver.completeWakefulIntent, which releases the wake lock taken when the intent
 * was started wakefully.
 */
package com.evvorix.msis.pushnotification;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.evvorix.msis.Login;
import com.evvorix.msis.MyNotifications;
import com.evvorix.msis.R;
import com.evvorix.msis.UserFeedbackActivity;
import com.evvorix.msis.utils.Preferences;

public class GcmIntentService extends IntentService {
    /**
     * Every notice or login prompt uses this fixed ID, so a new one replaces the previous one in
     * the status bar.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
	public static final String TAG = "mSIS";
    
	public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        String type;
        String msg = extras.getString("message");
        String key = extras.getString("key");
        
		Preferences.getInstance().load(getApplicationContext());
        Log.i(TAG, "onHandleIntent: message=" + msg + " key=" + key + " action=" + intent.getAction());

		// Logged out gives "login" whatever the key; logged in with key "classFeedback" gives
		// "feedback"; any other key, including none, gives "notice".
		if (Preferences.getInstance().isLoggedIn) {
			if (key != null && key.equals("classFeedback"))
				type = "feedback";
			else
				type = "notice";
		} else
			type = "login";

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
			// For feedback the push text becomes the title and a fixed prompt the body, since
			// sendFeedbackNotification takes the body first.
			if (type.equals("feedback"))
				sendFeedbackNotification("Please click here to share your feedback.", msg);
			else
				sendNotification(msg, type);
        }
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
    
    private void sendNotification(String msg, String alertType) {
        mNotificationManager = (NotificationManager)
                this.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		PendingIntent contentIntent;
		// A time-based request code keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT does
		// not reuse one made for an earlier notification; the cast keeps only the low 32 bits of
		// the millisecond count.
		int requestID = (int) System.currentTimeMillis();
		if (alertType.equals("notice"))
			contentIntent = PendingIntent.getActivity(this, requestID, new Intent(getApplicationContext(), MyNotifications.class), PendingIntent.FLAG_UPDATE_CURRENT);
		else
			contentIntent = PendingIntent.getActivity(this, requestID, new Intent(getApplicationContext(), Login.class), PendingIntent.FLAG_UPDATE_CURRENT);

		// A push without a "message" extra posts nothing.
		if (msg != null) {
			NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle("MBA App Notification")
					.setTicker("MBA App Notification")
					.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
					.setContentText(msg)
					.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
					.setContentIntent(contentIntent).setAutoCancel(true);

			// On Lollipop and later the small icon is swapped for a transparent status-bar
			// version; the later setSmallIcon call wins.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				mBuilder.setSmallIcon(R.drawable.ic_statbar_transparent);

			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		}
    }
	
	/**
	 * Posts a group summary and a child notification in the same group, both opening
	 * UserFeedbackActivity.
	 */
	private void sendFeedbackNotification(String msg, String msg_title) {
        String feedNotifGroup = "com.evvorix.msis.notifications.feedback";
		
		mNotificationManager = (NotificationManager)
				this.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		int requestID = (int) System.currentTimeMillis();
		PendingIntent contentIntent = PendingIntent.getActivity(this, requestID, new Intent(getApplicationContext(), UserFeedbackActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mGroupBuilder =
				new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
				.setContentTitle(msg_title)
				.setTicker("MBA App Notification")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setGroupSummary(true)
				.setContentText(msg)
				.setGroup(feedNotifGroup)
				.setContentIntent(contentIntent)
				.setAutoCancel(true);

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
				.setContentTitle(msg_title)
				.setTicker("MBA App Notification")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg)
				.setGroup(feedNotifGroup)
				.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
				.setContentIntent(contentIntent)
				.setAutoCancel(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mGroupBuilder.setSmallIcon(R.drawable.ic_statbar_transparent);
			mBuilder.setSmallIcon(R.drawable.ic_statbar_transparent);
		}
		// The summary has fixed ID 2 and is replaced each time, while each child gets a time-based
		// ID, so successive feedback requests stack under one summary; only the child sets a
		// sound.
		mNotificationManager.notify(2, mGroupBuilder.build());
		mNotificationManager.notify((int) System.currentTimeMillis(), mBuilder.build());
	}

}
