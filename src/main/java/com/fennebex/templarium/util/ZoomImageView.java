package com.fennebex.templarium.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image in the view and lets it be zoomed with a pinch or a double tap
 * and panned while zoomed. Zoom 1 is the fitted image.
 */
public class ZoomImageView extends ImageView {

	private static final float ZOOM_MAX = 4f;
	private static final float ZOOM_DOBLE_TOQUE = 2f;

	private Matrix matriz;
	private float zoomActual = 1f;
	private ScaleGestureDetector detectorEscala;
	private GestureDetector detectorGestos;

	public ZoomImageView(Context context) {
		super(context);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		matriz = new Matrix();
		setScaleType(ScaleType.MATRIX);
		detectorEscala = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(zoomActual * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		detectorGestos = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanciaX, float distanciaY) {
				if (zoomActual > 1f) {
					matriz.postTranslate(-distanciaX, -distanciaY);
					limitar();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Zoomed in goes back to the fitted image; fitted zooms in at the tapped point.
				if (zoomActual > 1f)
					ajustar();
				else
					zoom(ZOOM_DOBLE_TOQUE, e.getX(), e.getY());
				return true;
			}
		});
	}

	public float getCurrentZoom() {
		return zoomActual;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The super constructor may set a drawable before init has run.
		if (matriz != null)
			ajustar();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		ajustar();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detectorEscala.onTouchEvent(event);
		if (!detectorEscala.isInProgress())
			detectorGestos.onTouchEvent(event);
		return true;
	}

	/**
	 * Fits the whole image centred in the view and sets the zoom back to 1.
	 */
	private void ajustar() {
		Drawable d = getDrawable();
		zoomActual = 1f;
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0 || getHeight() == 0)
			return;
		matriz.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(matriz);
	}

	/**
	 * Scales to the zoom given (kept between 1 and ZOOM_MAX) around the point x, y of the view.
	 */
	private void zoom(float zoomNuevo, float x, float y) {
		zoomNuevo = Math.max(1f, Math.min(ZOOM_MAX, zoomNuevo));
		float factor = zoomNuevo / zoomActual;
		zoomActual = zoomNuevo;
		matriz.postScale(factor, factor, x, y);
		limitar();
	}

	/**
	 * Keeps the image over the view: centred on an axis where it is smaller than the view, and
	 * with no gap at the edges where it is larger.
	 */
	private void limitar() {
		Drawable d = getDrawable();
		if (d == null)
			return;
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matriz.mapRect(rect);
		float dx = desplazamiento(rect.left, rect.right, getWidth());
		float dy = desplazamiento(rect.top, rect.bottom, getHeight());
		matriz.postTranslate(dx, dy);
		setImageMatrix(matriz);
	}

	private static float desplazamiento(float inicio, float fin, float tamanoVista) {
		if (fin - inicio <= tamanoVista)
			return (tamanoVista - (fin - inicio)) / 2 - inicio;
		if (inicio > 0)
			return -inicio;
		if (fin < tamanoVista)
			return tamanoVista - fin;
		return 0;
	}
}
