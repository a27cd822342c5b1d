/*
 * Turns an alarm broadcast for an event into a status-bar notification titled with the event name.
 * The event id and name come from the broadcast extras. The id also yields the notification id,
 * which is both the PendingIntent request code and the key passed to notify, so each event has its
 * own notification and a later alarm for the same event replaces it. Tapping the notification
 * opens the filter activity with every original extra copied over.
 */
package com.fennebex.templarium.recivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.fennebex.templarium.R;
import com.fennebex.templarium.ui.activitys.CategoriasFichasFiltroActivity_new;

public class ReciverAlarmEvento extends BroadcastReceiver {
	/**
	 * Appended as a decimal digit after the event id to form the notification id.
	 */
	public static final int NOTIFICATION_EVENTO_SUFIJO = 1;
	public static final String ID_EVENTO_TAG = "id_evento";
	public static final String NOMBRE_EVENTO_TAG = "nombre_evento";
	

	@Override
	public void onReceive(Context context, Intent intent) {

		int idEvento = intent.getExtras().getInt(ID_EVENTO_TAG, -1);
		String nombreEvento = intent.getExtras().getString(NOMBRE_EVENTO_TAG);
		// This is string concatenation, not arithmetic: event id 7 gives "71" and so 71, while a
		// missing id (default -1) gives -11.
		int idNotificacion = Integer.parseInt(idEvento+""+NOTIFICATION_EVENTO_SUFIJO);
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setSmallIcon(R.drawable.icono_app);
		mBuilder.setContentTitle(nombreEvento);
		mBuilder.setVibrate(new long[] {200, 200, 200, 200});
		mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		mBuilder.setTicker(nombreEvento);
		mBuilder.setAutoCancel(true);
		
		// Creates an Intent for the Activity
	    Intent intentFinal = new Intent(context, CategoriasFichasFiltroActivity_new.class);
	 // Save param intent
	 	intentFinal.putExtras(intent.getExtras());
	 	// The request code is the notification id, so each event keeps its own PendingIntent and
	 	// extras.
	 	intentFinal.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    
	  // Creates the PendingIntent
	    PendingIntent intencionPendiente =
	            PendingIntent.getActivity(
	            		context,
	                    idNotificacion,
	                    intentFinal,
	                    PendingIntent.FLAG_UPDATE_CURRENT
	            );

	    // Puts the PendingIntent into the notification builder
	    mBuilder.setContentIntent(intencionPendiente);
		
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(idNotificacion, mBuilder.build());
	}
}
