// Stand-in for Google Cloud Messaging (play-services-gcm GoogleCloudMessaging). There is no GCM
// service here: register gives a token made from the sender ids and the package (the same each time
// for an app), and deliverMessage sends a push to the app as the GCM RECEIVE broadcast.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

	private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	public String register(String... senderIds) throws IOException {
		String id = String.join(",", senderIds) + "/" + context.getPackageName();
		return "APA91" + UUID.nameUUIDFromBytes(id.getBytes("UTF-8")).toString().replace("-", "");
	}

	/** Null for intents that are not a GCM RECEIVE; otherwise the message_type extra, "gcm" when absent. */
	public String getMessageType(Intent intent) {
		if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
			return null;
		}
		String type = intent.getStringExtra("message_type");
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}

	/** Delivers a push with these extras to the app's GCM receiver, as the GCM service would. */
	public static void deliverMessage(Context context, Bundle extras) {
		Intent intent = new Intent(ACTION_RECEIVE);
		intent.addCategory(context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtras(extras);
		context.sendBroadcast(intent);
	}
}
