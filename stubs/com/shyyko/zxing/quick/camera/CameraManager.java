// Stand-in for the zxing quick-start camera's CameraManager. There is no camera device: frames are
// handed in with feedFrame (greyscale or colour Bitmaps), shown on the preview view, and the next
// one goes to the PreviewCallback that asked for it with requestNextFrame.
package com.shyyko.zxing.quick.camera;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.widget.ImageView;

public class CameraManager {
	/** The camera opened last and not yet released, the one feedFrame reaches. */
	private static CameraManager open;

	private PreviewCallback nextFrameCallback;
	private ImageView previewDisplay;

	public CameraManager() {
		open = this;
	}

	/** The next frame goes to callback, once. */
	public void requestNextFrame(PreviewCallback callback) {
		if (open == this) {
			nextFrameCallback = callback;
		}
	}

	/** A frame from the open camera; dropped when nobody asked for one. */
	public static void feedFrame(Bitmap frame) {
		if (open != null) {
			open.onFrame(frame);
		}
	}

	private void onFrame(Bitmap frame) {
		if (previewDisplay != null) {
			previewDisplay.setImageBitmap(frame);
		}
		PreviewCallback callback = nextFrameCallback;
		nextFrameCallback = null;
		if (callback != null) {
			callback.onPreviewFrame(frame);
		}
	}

	public void setPreviewDisplay(ImageView display) {
		previewDisplay = display;
	}

	/** The scanning box, the middle three quarters of each side of a frame or view of this size. */
	public Rect getBoundingRect(int width, int height) {
		return new Rect(width / 8, height / 8, width * 7 / 8, height * 7 / 8);
	}

	/** The stand-in camera has a fixed focus: nothing to do. */
	public void focus() {
	}

	public void release() {
		nextFrameCallback = null;
		previewDisplay = null;
		if (open == this) {
			open = null;
		}
	}
}
