// Stand-in for the zxing quick-start camera's BoundingView: draws the camera's scanning box, the
// part of each frame that is decoded.
package com.shyyko.zxing.quick.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.shyyko.zxing.quick.camera.CameraManager;

public class BoundingView extends View {
	private final Paint paint = new Paint();
	private CameraManager cameraManager;

	public BoundingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GREEN);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (cameraManager != null) {
			canvas.drawRect(cameraManager.getBoundingRect(getWidth(), getHeight()), paint);
		}
	}
}
