// Stand-in for Play Services' com.google.android.gms.common.GooglePlayServicesUtil: the stand-ins of
// Play Services are always present, so the check answers SUCCESS.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
