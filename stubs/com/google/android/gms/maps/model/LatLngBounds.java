// Stand-in for Google Maps' com.google.android.gms.maps.model.LatLngBounds: the box between a
// southwest and a northeast corner, built from the points included in its Builder.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static final class Builder {
		private double sur = Double.POSITIVE_INFINITY, norte = Double.NEGATIVE_INFINITY;
		private double oeste = Double.POSITIVE_INFINITY, este = Double.NEGATIVE_INFINITY;

		public Builder include(LatLng punto) {
			sur = Math.min(sur, punto.latitude);
			norte = Math.max(norte, punto.latitude);
			oeste = Math.min(oeste, punto.longitude);
			este = Math.max(este, punto.longitude);
			return this;
		}

		/** Like the real builder, a box needs at least one point. */
		public LatLngBounds build() {
			if (sur > norte) {
				throw new IllegalStateException("no included points");
			}
			return new LatLngBounds(new LatLng(sur, oeste), new LatLng(norte, este));
		}
	}
}
