/*
 * Runs a camera QR scanner. On a successful decode it opens the decoded text in WebViewActivity
 * and closes itself. The intent extras say whether it was opened from a record (FICHA) or from the
 * start screen, and that choice decides the back navigation and is passed on to the web view.
 * initQR sets up the camera manager, decode handler and preview, and the shared flag
 * Config.lector_qr_activo marks the scanner as active between onCreate/onResume and back or
 * destroy.
 */
package com.fennebex.templarium.ui.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fennebex.templarium.Config;
import com.fennebex.templarium.R;
import com.fennebex.templarium.ui.menu_base.MultipleSlidingPaneLayout;
import com.fennebex.templarium.util.BarraInicializer;
import com.fennebex.templarium.util.Lang;
import com.fennebex.templarium.util.MediaManager;
import com.fennebex.templarium.util.MenuInicializer;
import com.shyyko.zxing.quick.camera.CameraManager;
import com.shyyko.zxing.quick.camera.CaptureHandler;
import com.shyyko.zxing.quick.camera.PreviewCallback;
import com.shyyko.zxing.quick.camera.view.BoundingView;
import com.shyyko.zxing.quick.camera.view.CameraPreviewView;

public class QrZxingActivity extends Activity implements TieneIdioma {

	public static final int FICHA = 1;
	public static final int INICIO = 0;
	public static final String TAG_TIPO_ATRAS = "tipo_atras";
	public static final String TAG_ID = "id";
	
	private LinearLayout barra;
	private MultipleSlidingPaneLayout menu;
	private CameraManager cameraManager;
	private Handler captureHandler;
	private CameraPreviewView cameraPreview;
	private BoundingView boundary;
	private int tipoAtras;
	private int id;
	private String idiomaActualActivity = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MediaManager.liberarEspacio(Long.MAX_VALUE);
		setContentView(R.layout.activity_qr);
		// The flag is set again in onResume and cleared in onBackPressed and onDestroy.
		Config.lector_qr_activo = true;
		// cargarIntent assumes the intent has extras; without them getExtras returns null and the
		// reads fail.
		cargarIntent();
		initQR();
		getViews();
		initViews();
		Config.actividadActual = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Config.lector_qr_activo = true;
		MenuInicializer.cerrarTodaLaConfiguracion(menu);
		setLocale();
	}

	/**
	 * Obtiene los views
	 */
	private void getViews() {
		menu = (MultipleSlidingPaneLayout) findViewById(R.id.sliding_panels);
		barra = (LinearLayout) findViewById(R.id.action_bar);
	}

	/**
	 * Inicia los views
	 */
	private void initViews() {
		MenuInicializer.initMenu(menu, this);
		BarraInicializer.initBarra(barra, menu, " ", this,null);
	}

	/**
	 * Inicia el lector QR
	 */
	private void initQR() {
		cameraManager = new CameraManager();
		captureHandler = new CaptureHandler(cameraManager, this,new OnDecoded());
		// Asks for the first preview frame; decoded results come back through OnDecoded.
		cameraManager.requestNextFrame(new PreviewCallback(captureHandler, cameraManager));

		cameraPreview = (CameraPreviewView) findViewById(R.id.camera_preview);
		cameraPreview.setClickable(true);
		cameraPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cameraManager.focus();
			}
		});
		cameraPreview.setCameraManager(cameraManager);
		
		boundary = (BoundingView) findViewById(R.id.bounding_view);
		boundary.setCameraManager(cameraManager);
		// Posted so that the view has been measured before its size is read.
		cameraPreview.post(new Runnable() {
			@Override
			public void run() {
				float previewAspectRatio = cameraPreview.getMeasuredHeight()/(float) cameraPreview.getMeasuredWidth();
				float defaultAspectRatio = 4f / 3f;
				// The preview is stretched along one side to a 4:3 height-to-width ratio. For
				// example, 1080x1920 gives 1.78, which is above 1.33, so the width becomes
				// round(1920/1.333) = 1440. 1080x1200 gives 1.11, so the height becomes
				// round(1080*4/3) = 1440.
				if (previewAspectRatio != defaultAspectRatio) {
					ViewGroup.LayoutParams layoutParams = cameraPreview.getLayoutParams();
					if (previewAspectRatio < defaultAspectRatio) {
						layoutParams.height = Math.round((float) cameraPreview.getMeasuredWidth() * defaultAspectRatio);
					} else {
						layoutParams.width = Math.round((float) cameraPreview.getMeasuredHeight() / defaultAspectRatio);
					}
					cameraPreview.setLayoutParams(layoutParams);
				}
			}
		});
	}

	/**
	 * Recoge los datos del bundle
	 */
	private void cargarIntent() {
		Bundle extras = getIntent().getExtras();
		tipoAtras = extras.getInt(TAG_TIPO_ATRAS);
		id = extras.getInt(TAG_ID);
	}
	
	@Override
	public void setLocale() {
		if(idiomaActualActivity != Lang.getLanguage(this)){
			MenuInicializer.setLocale(menu);
			String nombre = getString(R.string.lector_qr);
			String atras = getString(R.string.atras);		
			 BarraInicializer.setLocale(barra, atras, nombre);
			idiomaActualActivity = Lang.getLanguage(this);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open sliding panel. Only when no panel was closed does it navigate
		// back, to the record or to the category screen with the activities above it cleared.
		if(menu.cerrarPanel()==false){
			if(tipoAtras==FICHA){
				super.onBackPressed();
			}
			else{
				Intent intent = new Intent(this, CategoriasPadreActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
		// Cleared even when back only closed a panel.
		Config.lector_qr_activo = false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the camera when the activity is destroyed.
		cameraManager.release();
		Config.lector_qr_activo = false;
	}
	
	private class OnDecoded implements CaptureHandler.OnDecodedCallback {
	    @Override
	    public void onDecoded(String decodedData) {
	    	Intent intent = new Intent(QrZxingActivity.this, WebViewActivity.class);
			Bundle extras = new Bundle();
            extras.putString("url", decodedData);
            // The tipo_atras value mirrors this screen's own origin, so the web view can return to
            // the same place.
            extras.putInt("tipo", 0);
            if(tipoAtras == FICHA)
            	extras.putInt("tipo_atras", 1);
            else
				extras.putInt("tipo_atras", 0);
			intent.putExtras(extras);
            // A negative request code makes this act like startActivity, so no result comes back,
            // and finish removes the scanner.
            startActivityForResult(intent, -1);
            finish();
	    }
	}
}
