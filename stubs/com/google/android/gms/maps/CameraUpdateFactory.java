// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		// Needs no map initialization here, unlike Google Maps, whose factory throws until maps
		// are initialized.
		return new CameraUpdate(bounds, padding, null);
	}
}
