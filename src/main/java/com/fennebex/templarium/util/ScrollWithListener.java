/*
 * Extends ScrollView only to forward the new top offset of each scroll change to one optional
 * listener.
 */
package com.fennebex.templarium.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every change of its vertical scroll offset to an OnScrollListener.
 */
public class ScrollWithListener extends ScrollView {

	private OnScrollListener onScrollListener;

	public interface OnScrollListener {
		void onScroll(int y);
	}

	public ScrollWithListener(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only one listener is held; setting another replaces it, and passing null stops the reports.
	 */
	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With no listener set, scroll changes are simply not reported.
		if (onScrollListener != null)
			onScrollListener.onScroll(t);
	}
}
