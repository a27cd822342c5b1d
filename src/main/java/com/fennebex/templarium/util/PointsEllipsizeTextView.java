package com.fennebex.templarium.util;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Subclass of textview that ellipsizes with points (...) on overflow
 */
public class PointsEllipsizeTextView extends TextView {

	private boolean ellipsizing;
	private Editable baseText;

	public PointsEllipsizeTextView(Context context) {
		super(context);
	}

	public PointsEllipsizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PointsEllipsizeTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	// Keeps the full text and shows the ellipsized version
	public void setText(CharSequence text, BufferType type) {
		synchronized (this) {
			super.setText(text, type);

			// The ellipsizing flag stops recursion. The inner setText only shows the shortened
			// text, while baseText keeps the full text.
			if (ellipsizing == false) {
				baseText = new Editable.Factory().newEditable(text);
				// The width comes from the current bounds, which are 0 before layout. Then the
				// full text stays shown and onLayout runs this again with the real width.
				if (this.getRight() - this.getLeft() > 0) {
					ellipsizing = true;
					setText(Util
							.Ellipsize(getText().toString(), this.getTypeface(),
									this.getTextSize(), Math.round(this.getRight()
											- this.getLeft())));
					ellipsizing = false;
				}
			}
		}
	}

	// lets return real current text
	public CharSequence getText() {
		// Returns the full text, not the shortened text on screen.
		return baseText;
	}

	// Re-ellipsize with the new width
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		ellipsizing = true;
		setText(Util.Ellipsize(getText().toString(), this.getTypeface(),
				this.getTextSize(), Math.round(right - left)));
		ellipsizing = false;
	}
}
