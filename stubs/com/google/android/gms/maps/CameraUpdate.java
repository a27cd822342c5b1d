// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate: where to move the camera, either
// a box to fit (with padding in px) or a point to centre on.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
	private final LatLngBounds bounds;
	private final int padding;
	private final LatLng target;

	CameraUpdate(LatLngBounds bounds, int padding, LatLng target) {
		this.bounds = bounds;
		this.padding = padding;
		this.target = target;
	}

	public LatLngBounds getBounds() {
		return bounds;
	}

	public int getPadding() {
		return padding;
	}

	/** The centre: the given point, or the middle of the box. */
	public LatLng getTarget() {
		if (target != null) {
			return target;
		}
		return new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
				(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
	}
}
