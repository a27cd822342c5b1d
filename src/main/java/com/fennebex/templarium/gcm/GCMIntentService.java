/*
 * Handles incoming push messages on the IntentService worker thread and turns each one into a
 * status-bar notification that opens Splash. onHandleIntent reads the message type, and for a
 * regular message it stores the infoAdicional extra in tipo before calling sendNotification.
 * sendNotification reads tipo to pick the extras Splash receives and the ficha id passed to Util.
 */
package com.fennebex.templarium.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fennebex.templarium.R;
import com.fennebex.templarium.ui.activitys.Splash;
import com.fennebex.templarium.util.LogUtils;
import com.fennebex.templarium.util.Util;

/*
 * Recogemos un mensaje del GCM y creamos la notificación.
 */
public class GCMIntentService extends IntentService {
	private static final String TAG = LogUtils.makeLogTag(GCMIntentService.class);
	
	/**
	 * Bundle keys put on the Splash intent: a boolean under the promotions key and an int ficha id
	 * under the ficha key.
	 */
	public static final String TAG_NOTIFICACIONES_PROMOS = "notificacionesPromociones";
	public static final String TAG_NOTIFICACIONES_FICHA = "notificacionesFichas";

	NotificationCompat.Builder builder;
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	/**
	 * Shared by both methods: onHandleIntent sets it only for regular messages, so error and
	 * deleted notifications read whatever value an earlier message left in this instance.
	 */
	String tipo = "";

	public GCMIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		// El getMessageType() determina la capacidad del mensaje.
		String messageType = gcm.getMessageType(intent);

		// A message with no extras produces no notification but still reaches
		// completeWakefulIntent below.
		if (!extras.isEmpty()) { // Si hay algo
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				sendNotification("Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				sendNotification("Deleted messages on server: "
						+ extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {

				LogUtils.LOGI(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
				// Post notification of received message.
				String mensaje = intent.getStringExtra("alert");
				tipo = intent.getStringExtra("infoAdicional");
				sendNotification(mensaje);
				LogUtils.LOGI(TAG, "Received: " + extras.toString());
			}

		}
		// Se libera el broadcast recriver
		GCMBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Pre: msg es el mensaje recibido
	// Post: Se genera una notificación a la barra de tareas
	private void sendNotification(String msg) {
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent app = new Intent(this, Splash.class);

		Bundle bundle = new Bundle();
		
		// El tipo entra a través del gcm 
		if ("promociones".equals(tipo)) {
			bundle.putBoolean(TAG_NOTIFICACIONES_PROMOS, true);
			
			Util.setComprobarFichaId(this, -1);
		} else if (tipo != null && tipo.contains("fichaid")) {
			String[] parts_tipo = tipo.split(":");
			String id = parts_tipo[1];
			
			bundle.putInt(TAG_NOTIFICACIONES_FICHA, Integer.parseInt(id));
			
			Util.setComprobarFichaId(this, Integer.parseInt(id));
		} else {
			// Any other tipo, null included, marks the intent as not a promotion and stores -1, as
			// the promotions branch does.
			bundle.putBoolean(TAG_NOTIFICACIONES_PROMOS, false);	
			Util.setComprobarFichaId(this, -1);
		}
		
		app.putExtras(bundle);
		// SINGLE_TOP with CLEAR_TOP reuses a running Splash instead of stacking a new one, and
		// closes any activities above it.
		app.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent whose extras are
		// overwritten on each call, so tapping an older notification delivers the newest extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, app,PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getBaseContext().getString(R.string.app_name))		//Titulo de la notificación
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg)) 		//Mensaje largo
				.setSound(soundUri)
				.setContentText(msg);												//Mensaje

		mBuilder.setContentIntent(contentIntent);
		Notification not = mBuilder.build();
		
		//La notificacion desaparece cuando se pulsa sobre ella
		not.flags |= Notification.FLAG_AUTO_CANCEL;
		
		// The fixed NOTIFICATION_ID means each call replaces the notification already shown.
		mNotificationManager.notify(NOTIFICATION_ID, not);
	}
}
