/*
 * A started service that holds a partial wake lock while it posts a fixed "sync complete"
 * notification on a background thread. Each start request goes through handleIntent, which
 * acquires the lock and stops at once if the system's background-data setting is off; otherwise it
 * launches PollTask. The task builds and posts the notification off the main thread. When it
 * finishes, it stops the service from onPostExecute, which leads to onDestroy releasing the lock.
 * The lock field is shared across starts and is created lazily on the first one.
 */
package com.fennebex.templarium.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.format.Time;

import com.fennebex.templarium.ui.activitys.MainActivity;

public class NotificationService extends Service {

	private PowerManager.WakeLock mWakeLock;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void handleIntent(Intent intent) {
		// obtain the wake lock
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (mWakeLock == null) {
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"NotificationService");
			// Because the lock is not reference counted, the single release in onDestroy undoes
			// every acquire made by repeated starts.
			mWakeLock.setReferenceCounted(false);
		}
		mWakeLock.acquire();

		// check the global background data setting
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// When background data is off the task never runs, and the lock taken above is freed only
		// once stopSelf leads to onDestroy.
		if (!cm.getBackgroundDataSetting()) {
			stopSelf();
			return;
		}

		// do the actual work, in a separate thread
		new PollTask(getApplicationContext()).execute();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		handleIntent(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleIntent(intent);
		// the system should not restart the service if it gets killed
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mWakeLock.release();
	}

	private class PollTask extends AsyncTask<Void, Void, Void> {

		private Context mContext;

		public PollTask(Context context) {
			mContext = context;
		}

		@Override
		protected Void doInBackground(Void... params) {
			Time t = new Time();
			t.setToNow(); // get system time 
			t.format("HH:mm:ss"); 

		    int YOUR_PI_REQ_CODE = 54;
		    /* Define the type of the intent */
		    Intent notificationIntent = new Intent(mContext, MainActivity.class);

		    PendingIntent contentIntent = PendingIntent.getActivity(
		    		mContext, YOUR_PI_REQ_CODE, notificationIntent,
		        Intent.FLAG_ACTIVITY_NEW_TASK);

		    NotificationManager nm = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
		    mContext.getResources();

		    NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
		    builder.setContentIntent(contentIntent)
		    .setSmallIcon(android.R.drawable.ic_media_play)
			.setWhen(System.currentTimeMillis())
		    .setAutoCancel(true)
		    .setContentTitle("Leon de cerca")
		    .setContentText("Sincronizacion completa");
		    Notification n = builder.build();

		    // This is the same id 8 that NotificationIntentService uses, so their notifications
		    // replace each other.
		    int YOUR_NOTIF_ID = 8;
		    nm.notify(YOUR_NOTIF_ID, n);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// This runs on the main thread after the notification is posted, and stopping here
			// triggers onDestroy and the wake-lock release.
			NotificationService.this.stopSelf();
		}

	}
}
