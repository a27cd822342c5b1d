/*
 * Gets a GCM registration id off the main thread and hands it to SyncService as a PUSH request.
 * The background step calls GoogleCloudMessaging.register and turns an IOException into a logged
 * null. The main-thread step starts the service only for a non-null token, passing the type and
 * the token as intent extras.
 */
package com.fennebex.templarium.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.fennebex.templarium.Config;
import com.fennebex.templarium.services.SyncService;
import com.fennebex.templarium.util.LogUtils;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GMCUtils {
    private static final String TAG = LogUtils.makeLogTag(GMCUtils.class);

    /**
     * Pide en segundo plano un registration id al GCM para Config.GCM_SENDER_ID y, si lo obtiene,
     * arranca SyncService con tipo PUSH para registrarlo en el servidor.
     */
    public static void Register(Context context) {
        // The task can outlive this call, so it keeps the application context rather than the
        // caller's, which may be a short-lived activity.
        final Context appContext = context.getApplicationContext();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // register blocks on the network, which is why it runs in doInBackground and
                    // not on the caller's thread.
                    return GoogleCloudMessaging.getInstance(appContext).register(Config.GCM_SENDER_ID);
                } catch (IOException e) {
                    LogUtils.LOGE(TAG, "Error al registrar en GCM: " + e.getMessage());
                    // A null result tells onPostExecute that no token was obtained, so no service
                    // is started.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String token) {
                if (token == null) return;
                Intent i = new Intent(appContext, SyncService.class);
                i.putExtra(SyncService.TAG_TIPO, SyncService.PUSH);
                i.putExtra(SyncService.TAG_TOKEN, token);
                appContext.startService(i);
            }
        }.execute();
    }
}
