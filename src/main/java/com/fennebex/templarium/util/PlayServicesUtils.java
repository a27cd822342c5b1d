/*
 * Checks whether Google Play Services can be used on the device, and logs the status code when
 * they cannot.
 */
package com.fennebex.templarium.util;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class PlayServicesUtils {

    /**
     * True cuando los Google Play Services están disponibles en el dispositivo.
     */
    public static boolean checkGooglePlaySevices(Context context) {
        int resultado = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // Any result other than SUCCESS counts as unavailable; the specific code is only logged,
        // not returned.
        if (resultado != ConnectionResult.SUCCESS) {
            Log.w("PlayServicesUtils", "Google Play Services no disponibles: " + resultado);
            return false;
        }
        return true;
    }
}
