/*
 * Each time the service handles an intent it posts a fixed "sync complete" notification, and
 * tapping it opens the main activity.
 */
package com.fennebex.templarium.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.format.Time;

import com.fennebex.templarium.ui.activitys.MainActivity;

public class NotificationIntentService extends IntentService {

	public NotificationIntentService() {
		super("NotificationIntentService");
	}

	public NotificationIntentService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Time t = new Time();
		t.setToNow(); // get system time 
		t.format("HH:mm:ss");
			
	    // With a fixed request code, every call asks for the same PendingIntent slot targeting the
	    // main activity.
	    int YOUR_PI_REQ_CODE = 54;
	    /* Define the type of the intent */
	    Intent notificationIntent = new Intent(this, MainActivity.class);

	    PendingIntent contentIntent = PendingIntent.getActivity(
	        this, YOUR_PI_REQ_CODE, notificationIntent,
	        Intent.FLAG_ACTIVITY_NEW_TASK);

	    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	    getResources();

	    NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
	    builder.setContentIntent(contentIntent)
	    .setSmallIcon(android.R.drawable.ic_media_play)
	    .setWhen(System.currentTimeMillis())
	    .setAutoCancel(true)
	    .setContentTitle("Leon de cerca")
	    .setContentText("Sincronizaci\u00f3n completa");
	    Notification n = builder.build();

	    // NotificationService also uses notification id 8, so a notification from either one
	    // replaces the other's if it is still shown.
	    int YOUR_NOTIF_ID = 8;
	    nm.notify(YOUR_NOTIF_ID, n);
	}

}
