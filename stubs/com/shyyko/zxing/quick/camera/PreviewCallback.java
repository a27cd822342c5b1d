// Stand-in for the zxing quick-start camera's PreviewCallback: decodes the QR code inside the scanning
// box of a preview frame with zxing's QRCodeReader; a decoded text goes to the capture handler, a frame
// without a code asks the camera for the next one.
package com.shyyko.zxing.quick.camera;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class PreviewCallback {
	private final Handler captureHandler;
	private final CameraManager cameraManager;

	public PreviewCallback(Handler captureHandler, CameraManager cameraManager) {
		this.captureHandler = captureHandler;
		this.cameraManager = cameraManager;
	}

	public void onPreviewFrame(Bitmap frame) {
		Rect box = cameraManager.getBoundingRect(frame.getWidth(), frame.getHeight());
		int[] pixels = new int[box.width() * box.height()];
		frame.getPixels(pixels, 0, box.width(), box.left, box.top, box.width(), box.height());
		try {
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(box.width(), box.height(), pixels))));
			captureHandler.obtainMessage(CaptureHandler.DECODED, result.getText()).sendToTarget();
		} catch (ReaderException e) {
			cameraManager.requestNextFrame(this);
		}
	}
}
