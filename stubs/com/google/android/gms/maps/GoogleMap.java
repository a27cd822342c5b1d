// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap. Nothing is rendered: it keeps the
// markers, polylines, camera and listeners; with my-location enabled it follows the LocationManager's
// fixes; clickMarker / clickMap / clickMyLocationButton and a tap on the info window deliver a user's taps.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap implements LocationListener {

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnMarkerClickListener {
		/** True when the listener consumed the tap; false lets the map show the info window. */
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface OnMyLocationButtonClickListener {
		/** True when consumed; false lets the map centre on the user's location. */
		boolean onMyLocationButtonClick();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final FrameLayout view;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	private CameraUpdate camera;
	private boolean myLocationEnabled;
	private Location myLocation;
	private View infoWindow;

	private OnMapClickListener onMapClickListener;
	private OnMarkerClickListener onMarkerClickListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnMyLocationChangeListener onMyLocationChangeListener;
	private OnMyLocationButtonClickListener onMyLocationButtonClickListener;
	private InfoWindowAdapter infoWindowAdapter;

	GoogleMap(FrameLayout view) {
		this.view = view;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
	}

	/** Removes every marker and line, and the open info window. */
	public void clear() {
		markers.clear();
		polylines.clear();
		hideInfoWindow();
	}

	public void animateCamera(CameraUpdate update) {
		camera = update;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public List<PolylineOptions> getPolylines() {
		return polylines;
	}

	/** The last camera move, null before the first one. */
	public CameraUpdate getCameraUpdate() {
		return camera;
	}

	/**
	 * Listens to every enabled provider but the passive one. The last known fix counts as the first
	 * position; the change listener hears only the fixes that arrive afterwards.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
		if (enabled && !myLocationEnabled) {
			for (String provider : manager.getProviders(true)) {
				if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
					Location last = manager.getLastKnownLocation(provider);
					if (last != null && (myLocation == null || last.getTime() > myLocation.getTime())) {
						myLocation = last;
					}
					manager.requestLocationUpdates(provider, 0, 0, this);
				}
			}
		} else if (!enabled && myLocationEnabled) {
			manager.removeUpdates(this);
		}
		myLocationEnabled = enabled;
	}

	/** The last fix, or null when my-location is off or no fix came yet. */
	public Location getMyLocation() {
		return myLocationEnabled ? myLocation : null;
	}

	@Override
	public void onLocationChanged(Location location) {
		myLocation = location;
		if (onMyLocationChangeListener != null) {
			onMyLocationChangeListener.onMyLocationChange(location);
		}
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		onMyLocationChangeListener = listener;
	}

	public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
		onMyLocationButtonClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/** A tap on a marker: unless the listener consumes it, the camera centres on it and its window opens. */
	public void clickMarker(Marker marker) {
		if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
			camera = new CameraUpdate(null, 0, marker.getPosition());
			marker.showInfoWindow();
		}
	}

	/** A tap on the open info window of marker. */
	private void clickInfoWindow(Marker marker) {
		if (onInfoWindowClickListener != null) {
			onInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}

	/** A tap on the map away from markers closes the info window. */
	public void clickMap(LatLng point) {
		hideInfoWindow();
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(point);
		}
	}

	/** A tap on the my-location button: unless consumed, the camera centres on the last fix. */
	public void clickMyLocationButton() {
		boolean consumed = onMyLocationButtonClickListener != null && onMyLocationButtonClickListener.onMyLocationButtonClick();
		Location location = getMyLocation();
		if (!consumed && location != null) {
			camera = new CameraUpdate(null, 0, new LatLng(location.getLatitude(), location.getLongitude()));
		}
	}

	/**
	 * Shows the adapter's window; when it gives none, its contents (or the title) in a white frame.
	 * The window sits in the middle of the map view and a tap on it is an info-window click.
	 */
	public void showInfoWindow(final Marker marker) {
		hideInfoWindow();
		View window = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
		if (window == null) {
			View contents = infoWindowAdapter != null ? infoWindowAdapter.getInfoContents(marker) : null;
			if (contents == null) {
				TextView title = new TextView(view.getContext());
				title.setText(marker.getTitle());
				contents = title;
			}
			FrameLayout frame = new FrameLayout(view.getContext());
			frame.setBackgroundColor(Color.WHITE);
			frame.addView(contents);
			window = frame;
		}
		window.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickInfoWindow(marker);
			}
		});
		view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		infoWindow = window;
	}

	public View getInfoWindow() {
		return infoWindow;
	}

	private void hideInfoWindow() {
		if (infoWindow != null) {
			view.removeView(infoWindow);
		}
		infoWindow = null;
	}
}
