/*
 * ViewPager whose swipe handling can be switched off through setPageEnabled. Each
 * setCurrentItem(int, boolean) call is passed on to an optional OnPageSetListener after the page
 * changes.
 */
package com.fennebex.templarium.adapters.galeriaJHS;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PagerGaleria extends ViewPager {

	private OnPageSetListener pageSetListener;
	private boolean pageEnabled;

	public PagerGaleria(Context context) {
		super(context);
		pageEnabled = true;
	}

	public PagerGaleria(Context context, AttributeSet attrs) {
		super(context, attrs);
		pageEnabled = true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While disabled, returning false hands touch events to the child views rather than the
		// pager.
		return pageEnabled ? super.onInterceptTouchEvent(ev) : false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return pageEnabled ? super.onTouchEvent(ev) : false;
	}

	public boolean isPageEnabled() {
		return pageEnabled;
	}
	
	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
		if (pageSetListener != null){
			// Notified with the requested index, even if the pager was already on that page.
			pageSetListener.onPageSet(item);
		}
	}

	public void setPageEnabled(boolean pageEnabled) {
		if (this.pageEnabled != pageEnabled) {
		}
		this.pageEnabled = pageEnabled;
	}

	public void setPageSetListener(OnPageSetListener pageSetListener) {
		this.pageSetListener = pageSetListener;
	}
	
	public interface OnPageSetListener{
		void onPageSet(int page);
	}

}
