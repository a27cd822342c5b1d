package com.fennebex.templarium;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennebex.templarium.services.SyncService;
import com.fennebex.templarium.ui.activitys.CategoriasPadreActivity;
import com.fennebex.templarium.ui.activitys.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import servidor.ServidorGuia;

/**
 * Starts the app as Android would, under Robolectric: the content server stand-in, the Application
 * from the manifest, the launcher activity Splash and, after its timer, the home screen. Each screen
 * reached is written as a PNG under target/pantallas and its texts are printed.
 * Run with: mvn test -Dtest=Arranque
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

	@Test
	public void arrancar() throws Exception {
		Activity inicio = iniciarHastaInicio();
		mostrar(inicio, "2-inicio");
	}

	/** The phone's device id, which the host gives the app. */
	public static final String DISPOSITIVO = "358240051111110";

	/**
	 * The host's part: a new process, the manifest's permissions, which the installer grants at
	 * target 22, and the phone's device id. Robolectric keeps the app's static fields from one test
	 * to the next, so SyncService's count of pending work and the home screen's location tracker,
	 * which a new process starts at 0 and null, are set back: what a previous test left is not
	 * delivered here.
	 */
	public static Application dispositivo() throws Exception {
		java.lang.reflect.Field pendientes = SyncService.class.getDeclaredField("startedQueues");
		pendientes.setAccessible(true);
		((java.util.concurrent.atomic.AtomicInteger) pendientes.get(null)).set(0);
		java.lang.reflect.Field seguimiento = CategoriasPadreActivity.class.getDeclaredField("fetchCordinates");
		seguimiento.setAccessible(true);
		seguimiento.set(null, null);
		SyncService.sincronizando = false;
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(DISPOSITIVO);
		return app;
	}

	/** Readies the device, runs Splash and opens the screen it starts. */
	public static CategoriasPadreActivity iniciarHastaInicio() throws Exception {
		ServidorGuia.iniciar();
		Application app = dispositivo();
		Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
		mostrar(splash, "1-splash");
		Intent siguiente = esperarActividad(app, 10000);
		return Robolectric.buildActivity(CategoriasPadreActivity.class, siguiente).setup().get();
	}

	/** Runs the main looper until an activity is started, as the host would on a real device. */
	public static Intent esperarActividad(Application app, long milisegundos) throws InterruptedException {
		long fin = System.currentTimeMillis() + milisegundos;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < fin) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return intent;
	}

	/**
	 * Writes the screen to target/pantallas/NAME.png and prints the texts it shows; a dialog open
	 * over it goes to NAME-dialogo.png.
	 */
	public static void mostrar(Activity actividad, String nombre) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		dibujar(actividad.getWindow().getDecorView().getRootView(), nombre, actividad.getClass().getSimpleName());
		android.app.Dialog dialogo = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (dialogo != null && dialogo.isShowing() && dialogo.getOwnerActivity() == actividad) {
			dibujar(dialogo.getWindow().getDecorView(), nombre + "-dialogo", "diálogo");
		}
	}

	static void dibujar(View raiz, String nombre, String que) throws Exception {
		if (raiz.getWidth() > 0 && raiz.getHeight() > 0) {
			Bitmap imagen = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
			raiz.draw(new android.graphics.Canvas(imagen));
			File carpeta = new File("target/pantallas");
			carpeta.mkdirs();
			try (FileOutputStream salida = new FileOutputStream(new File(carpeta, nombre + ".png"))) {
				imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
			}
		}
		System.out.println("== " + nombre + " (" + que + "): " + textos(raiz));
	}

	/** The texts of the visible TextViews under a view, in layout order. */
	public static List<String> textos(View vista) {
		List<String> lista = new ArrayList<>();
		if (vista.getVisibility() != View.VISIBLE) return lista;
		if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
			lista.add(((TextView) vista).getText().toString());
		}
		if (vista instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
				lista.addAll(textos(((ViewGroup) vista).getChildAt(i)));
			}
		}
		return lista;
	}

	/** The SyncService of the Application it was started for. */
	static Application aplicacion;
	static ServiceController<SyncService> servicio;

	/** Hands the SyncService starts the app asked for to the service, as Android would: one service per Application. */
	public static void arrancarServicio() {
		Application app = RuntimeEnvironment.getApplication();
		if (app != aplicacion) {
			aplicacion = app;
			servicio = null;
		}
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (!i.getComponent().getClassName().equals(SyncService.class.getName())) continue;
			if (servicio == null) servicio = Robolectric.buildService(SyncService.class, i).create();
			servicio.withIntent(i).startCommand(0, 1);
		}
	}

	public interface Condicion {
		boolean cumple() throws Exception;
	}

	/** Runs the main looper, and Picasso's delays with its clock, until the condition holds, then a little more. */
	public static void esperar(Condicion condicion) throws Exception {
		long fin = System.currentTimeMillis() + 60000;
		do {
			pasar(20);
			Thread.sleep(20);
		} while (!condicion.cumple() && System.currentTimeMillis() < fin);
		assertTrue("no llegó", condicion.cumple());
		for (int i = 0; i < 10; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Lets the clock run, so animations and delayed taps finish. */
	public static void pasar(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The next activity the app started, once the main looper is idle. */
	public static Intent siguiente() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	public static int contar(Uri uri) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
			return c.getCount();
		}
	}

	public static String leer(Uri uri, String columna) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{columna}, null, null, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}
}
