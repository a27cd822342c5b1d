// Stand-in for the zxing quick-start camera's CameraPreviewView: shows the frames of the stand-in
// camera, stretched over the whole view.
package com.shyyko.zxing.quick.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.shyyko.zxing.quick.camera.CameraManager;

public class CameraPreviewView extends ImageView {
	public CameraPreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_XY);
	}

	public void setCameraManager(CameraManager cameraManager) {
		cameraManager.setPreviewDisplay(this);
	}
}
