// Stand-in for Google Maps' com.google.android.gms.maps.SupportMapFragment: a support Fragment whose
// view is a plain FrameLayout (no map tiles) and whose GoogleMap keeps markers, lines and camera.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		map = new GoogleMap(view);
		return view;
	}

	@Override
	public void onDestroyView() {
		// Stops the location updates the map listens to.
		map.setMyLocationEnabled(false);
		super.onDestroyView();
	}

	/** Null until the fragment's view exists, as with the real fragment. */
	public GoogleMap getMap() {
		return map;
	}
}
