package com.fennebex.templarium.ui.list_horizontal_galeria;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Horizontal list: one row per adapter item, side by side from left to right, scrolled by
 * dragging or with scrollTo. Every row is built when the adapter is set or its data changes, so
 * child i is row i and rows can be found by the id the adapter gives them. A tap on a row goes to
 * the OnItemClickListener.
 */
public class ListViewHorizontal extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private int toqueMinimo;
	private float inicioX;
	private float ultimoX;
	private boolean arrastrando;

	private DataSetObserver observador = new DataSetObserver() {
		@Override
		public void onChanged() {
			crearFilas();
		}

		@Override
		public void onInvalidated() {
			crearFilas();
		}
	};

	public ListViewHorizontal(Context context) {
		super(context);
		toqueMinimo = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public ListViewHorizontal(Context context, AttributeSet attrs) {
		super(context, attrs);
		toqueMinimo = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observador);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observador);
		super.scrollTo(0, 0);
		crearFilas();
	}

	private void crearFilas() {
		removeAllViewsInLayout();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				View fila = adapter.getView(i, null, this);
				LayoutParams params = fila.getLayoutParams();
				if (params == null)
					params = generateDefaultLayoutParams();
				addViewInLayout(fila, -1, params, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount())
			scrollTo(getChildAt(position).getLeft() - getPaddingLeft());
	}

	/**
	 * Horizontal scroll offset in pixels.
	 */
	public int getScroll() {
		return getScrollX();
	}

	/**
	 * Scrolls to x, kept between 0 and the width the rows go past the view.
	 */
	public void scrollTo(int x) {
		int anchoFilas = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getRight() + getPaddingRight() : 0;
		int maximo = Math.max(0, anchoFilas - getWidth());
		super.scrollTo(Math.max(0, Math.min(maximo, x)), 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int alto = 0;
		int ancho = getPaddingLeft() + getPaddingRight();
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View fila = getChildAt(i);
			LayoutParams params = fila.getLayoutParams();
			// Rows keep their own width: a fixed one as given, any other as wide as their content.
			int specAncho = params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			fila.measure(specAncho, getChildMeasureSpec(heightMeasureSpec, verticalPadding, params.height));
			ancho += fila.getMeasuredWidth();
			alto = Math.max(alto, fila.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(ancho, widthMeasureSpec), resolveSize(alto + verticalPadding, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View fila = getChildAt(i);
			fila.layout(x, getPaddingTop(), x + fila.getMeasuredWidth(), getPaddingTop() + fila.getMeasuredHeight());
			x += fila.getMeasuredWidth();
		}
		// Keeps the offset valid when the rows or the view changed size.
		scrollTo(getScrollX());
	}

	/**
	 * Notes where a touch starts and when it becomes a horizontal drag; true while it is one.
	 */
	private boolean seguirArrastre(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			inicioX = ev.getX();
			ultimoX = ev.getX();
			arrastrando = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !arrastrando
				&& Math.abs(ev.getX() - inicioX) > toqueMinimo) {
			arrastrando = true;
			ultimoX = ev.getX();
		}
		return arrastrando;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Takes the gesture from a clickable row once it becomes a horizontal drag.
		return seguirArrastre(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		seguirArrastre(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (arrastrando) {
				scrollTo(getScrollX() + Math.round(ultimoX - ev.getX()));
				ultimoX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!arrastrando) {
				int x = Math.round(ev.getX()) + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View fila = getChildAt(i);
					if (x >= fila.getLeft() && x < fila.getRight()) {
						performItemClick(fila, i, adapter.getItemId(i));
						break;
					}
				}
			}
			arrastrando = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			arrastrando = false;
			break;
		}
		return true;
	}
}
