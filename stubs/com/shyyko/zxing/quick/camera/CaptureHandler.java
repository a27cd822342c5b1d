// Stand-in for the zxing quick-start camera's CaptureHandler: passes decoded texts to the
// OnDecodedCallback on the main thread.
package com.shyyko.zxing.quick.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class CaptureHandler extends Handler {
	static final int DECODED = 1;

	public interface OnDecodedCallback {
		void onDecoded(String decodedData);
	}

	private final OnDecodedCallback onDecodedCallback;

	public CaptureHandler(CameraManager cameraManager, Context context, OnDecodedCallback onDecodedCallback) {
		super(context.getMainLooper());
		this.onDecodedCallback = onDecodedCallback;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == DECODED) {
			onDecodedCallback.onDecoded((String) msg.obj);
		}
	}
}
