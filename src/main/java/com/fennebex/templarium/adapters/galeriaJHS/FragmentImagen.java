/*
 * Shows one image in a zoomable SubsamplingScaleImageView. The path and a Context arrive through
 * the two-argument constructor. The path is also saved in the instance state and read back in
 * onCreateView when the system recreates the fragment. Picasso loads into imageLoadTarget, whose
 * callbacks put the placeholder, the bitmap or the no_image fallback into the view, at least 100
 * ms apart on the main thread. setZoom and setId act on the view once it exists.
 */
package com.fennebex.templarium.adapters.galeriaJHS;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.fennebex.templarium.R;
import com.fennebex.templarium.util.ZoomImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class FragmentImagen extends Fragment {

	private Context context;

	private int id;
	private SubsamplingScaleImageView imagen;
	private OnZoomListener onZoomListener;

	private static final String PATH_TAG = "imagen_path";

	public FragmentImagen() {
		super();
	}

	private String imagePath;

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		// onCreateView has already run and restored imagePath and context, so this load uses the
		// saved values.
		if (savedInstanceState != null) {
			Picasso.with(context).load(imagePath).noFade()
					.into(imageLoadTarget);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Fragments rebuilt by the system go through the no-argument constructor, so the path
		// survives only through this Bundle.
		outState.putString(PATH_TAG, imagePath);
		super.onSaveInstanceState(outState);
	}

	@SuppressLint("ValidFragment")
	public FragmentImagen(String imagePath, Context c) {
		super();
		this.imagePath = imagePath;
		this.context = c;
	}

	/**
	 * 
	 * Create a suitable view to display the image.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		imagen = new SubsamplingScaleImageView(getActivity());
		imagen.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
		// On recreation the constructor arguments are gone, so the path comes from the Bundle and
		// the context from the host activity.
		if (savedInstanceState != null) {
			imagePath = savedInstanceState.getString(PATH_TAG);
			context = getActivity();
		}
		cargarImagen(imagePath, getActivity(), imagen);
		// Applies an id given through setId before the view existed.
		imagen.setId(this.id);

		return imagen;
	}

	/**
	 * 
	 * Receives the loaded image and leaves at least a short delay between
	 * successive updates of the view.
	 */
	private Target imageLoadTarget = new Target() {

		// Time of the last applied update; starting at 0 lets the first update run at once.
		long lastLoadImageTime = 0;
		Handler mainHandler = new Handler(Looper.getMainLooper());

		@Override
		public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
			waitBetweenLoads(100, new Runnable() {
				@Override
				public void run() {
					imagen.setImage(ImageSource.bitmap(bitmap));
				}
			});
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			waitBetweenLoads(100, new Runnable() {
				@Override
				public void run() {
					imagen.setImage(ImageSource.resource(R.drawable.no_image));
				}
			});

		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
			waitBetweenLoads(100, new Runnable() {
				@Override
				public void run() {
					imagen.setImage(ImageSource.resource(R.drawable.no_image));
				}
			});

		}

		private void waitBetweenLoads(int waitTime, final Runnable action) {
			long tiempoDesdeUltimaCarga = System.currentTimeMillis()
					- lastLoadImageTime;

			// For example, an update 30 ms after the last one is posted with a 70 ms delay, while
			// one arriving 100 ms or more later runs immediately.
			if (tiempoDesdeUltimaCarga < waitTime) {
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						waitEnd(action);
					}
				}, waitTime - tiempoDesdeUltimaCarga);
			} else {
				waitEnd(action);
			}

		}

		private void waitEnd(final Runnable action) {
			action.run();
			// The timestamp is taken after the update, so the gap counts from when the view last
			// changed.
			lastLoadImageTime = System.currentTimeMillis();
		}
	};

	public void cargarImagen(final String imagePath, final Activity activity,
			SubsamplingScaleImageView imagen) {
		try {
			// Loads with the context field, so the constructor or onCreateView must have set it
			// first.
			Picasso.with(context).load(imagePath).noFade()
					.into(imageLoadTarget);
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError the request is retried on the main thread up to 5 times, 500 ms
			// apart. Retrying stops after the first call that does not throw.
			final Handler retryHandler = new Handler(Looper.getMainLooper());
			retryHandler.post(new Runnable() {
				int n = 0;

				@Override
				public void run() {
					try {
						Picasso.with(context).load(imagePath).noFade()
								.into(imageLoadTarget);
					} catch (OutOfMemoryError e) {
						n++;
						if (n < 5) {
							retryHandler.postDelayed(this, 500);
						}
					}
				}
			});
		}
	}

	public interface OnZoomListener {
		void onZoom(ZoomImageView imagen);
	}

	public void setOnZoomListener(OnZoomListener onZoomListener) {
		this.onZoomListener = onZoomListener;
	}

	public void setZoom(float zoom) {
		if (imagen != null) {
			// Passes the requested zoom divided by the current scale and keeps the current center;
			// asking for 1 at a current scale of 2 passes 0.5.
			imagen.setScaleAndCenter(zoom / imagen.getScale(),
					imagen.getCenter());
		}
	}

	public void setId(int id) {

		if (imagen != null) {
			imagen.setId(id);
		}
		// Kept so onCreateView can apply it to a view created later.
		this.id = id;
	}

	public void setDragEnabled(boolean dragEnabled) {

	}

	public boolean isDragEnabled() {
		return true;
	}
}
