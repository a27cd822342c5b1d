/*
 * Robolectric tests that start the app to its home screen with the ServidorGuia server set up,
 * then drive the QR reader, the web page screens and the credits screen by clicking views and
 * building each started activity from the intent Robolectric recorded. The tests that open a ficha
 * call sincronizar first, so that the synced data is in the database before the detail screen
 * reads it. abrir turns a recorded intent into a set-up activity, and cargada opens a web screen
 * and returns the URL its WebView loaded. codigoQr draws a text as a QR camera frame for
 * CameraManager.
 */
package com.fennebex.templarium;

import static com.fennebex.templarium.Arranque.DISPOSITIVO;
import static com.fennebex.templarium.Arranque.arrancarServicio;
import static com.fennebex.templarium.Arranque.esperar;
import static com.fennebex.templarium.Arranque.siguiente;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.fennebex.templarium.services.SyncService;
import com.fennebex.templarium.ui.activitys.CategoriasPadreActivity;
import com.fennebex.templarium.ui.activitys.CreditosActivity;
import com.fennebex.templarium.ui.activitys.DetallesFichaActivity;
import com.fennebex.templarium.ui.activitys.QrZxingActivity;
import com.fennebex.templarium.ui.activitys.WebViewActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.shyyko.zxing.quick.camera.CameraManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import servidor.ServidorGuia;

/** The QR reader, the web pages and the credits, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class QrWebCreditosTest {
	/**
	 * Marker wrapped around both ends of the query text before it is Base64-encoded; the
	 * assertions expect the app to keep it at both ends of the query it sends.
	 */
	static final String CONTROL = "uhHJk2s";
	Application app;
	CategoriasPadreActivity inicio;
	/**
	 * Set by the SyncService end listener that sincronizar installs, and polled until the sync has
	 * ended.
	 */
	boolean sincronizado;

	@Before
	public void arrancar() throws Exception {
		// The server is set up before the app starts, because the Application asks for a sync at
		// start.
		ServidorGuia.iniciar().recargar();
		inicio = Arranque.iniciarHastaInicio();
		app = inicio.getApplication();
	}

	@Test
	public void elLectorQrDeUnConcursoAbreSuPaginaConElTerminal() throws Exception {
		// Ficha 1016 must be in the database before its detail screen opens.
		sincronizar();
		Activity ficha = abrir(fichaIntent(1016, "concursos"));
		ficha.findViewById(R.id.boton_qr_ficha).performClick();
		ActivityController<QrZxingActivity> lector = Robolectric.buildActivity(QrZxingActivity.class, siguiente()).setup();

		// A white frame with no code, fed before the real one, so the reader must pass over a
		// frame that decodes to nothing and still read the next.
		Bitmap vacio = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		vacio.eraseColor(Color.WHITE);
		CameraManager.feedFrame(vacio);
		// The code's query holds only the marked idficha; the app is expected to add the terminal
		// id itself, as the final assertion shows.
		CameraManager.feedFrame(codigoQr("http://www.servidor-guia.example/concursos/participar.php?"
				+ base64(CONTROL + "idficha=1016" + CONTROL)));
		// Runs the work the frames queued on the main looper, so the web screen's intent is
		// recorded before siguiente reads it.
		shadowOf(Looper.getMainLooper()).idle();
		Intent web = siguiente();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The default of -1 makes a missing extra fail the check instead of passing as 0.
		assertEquals(0, web.getIntExtra("tipo", -1));
		assertEquals(1, web.getIntExtra("tipo_atras", -1));
		// The reader finishes itself once it has read a code.
		assertTrue(lector.get().isFinishing());
		// finish alone does not destroy an activity under Robolectric, so the controller is taken
		// through the rest of its lifecycle.
		lector.pause().stop().destroy();

		String url = cargada(web);
		String prefijo = "http://www.servidor-guia.example/concursos/participar.php?";
		assertTrue(url, url.startsWith(prefijo));
		// Worked case: the code carried CONTROL + "idficha=1016" + CONTROL, and the loaded URL
		// decodes to CONTROL + "idficha=1016&idterminal=" + DISPOSITIVO + CONTROL, so the device
		// id went in before the closing marker.
		assertEquals(CONTROL + "idficha=1016&idterminal=" + DISPOSITIVO + CONTROL,
				new String(Base64.decode(url.substring(prefijo.length()), Base64.DEFAULT), "UTF-8"));
	}

	@Test
	public void lasPaginasDeVotacionTiempoYNotificaciones() throws Exception {
		sincronizar();
		Activity encuesta = abrir(fichaIntent(1017, "encuestas"));
		encuesta.findViewById(R.id.boton_votacion_ficha).performClick();
		String votar = cargada(siguiente());
		assertTrue(votar, votar.startsWith("http://www.servidor-guia.example/encuestas/votar.php?"));
		// For the vote page only the end of the decoded query is checked.
		assertTrue(new String(Base64.decode(votar.substring(votar.indexOf('?') + 1), Base64.DEFAULT), "UTF-8")
				.endsWith("idficha=1017&idterminal=" + DISPOSITIVO + CONTROL));

		inicio.findViewById(R.id.meteo_menu).performClick();
		// The language is read with the same Lang call the app uses, so the expected URL holds
		// whatever language the device has.
		assertEquals("http://tiempo.example/weather?idioma=" + com.fennebex.templarium.util.Lang.getLanguage(app) + "&idciudad=9",
				cargada(siguiente()));
		inicio.findViewById(R.id.notificaciones_menu).performClick();
		assertEquals(Config.URL_NOTIFICACIONES + DISPOSITIVO, cargada(siguiente()));
	}

	@Test
	public void unaEncuestaSinEnlaceValidoCierraLaPagina() throws Exception {
		// Ficha 1017's informaciondestacada is replaced with plain text before the sync, so the
		// survey has no valid link to open.
		ServidorGuia.iniciar().cambiar("fichas", "ficha_id", 1017, "informaciondestacada", "Vota en la oficina de turismo");
		sincronizar();
		abrir(fichaIntent(1017, "encuestas")).findViewById(R.id.boton_votacion_ficha).performClick();
		// The web screen started from that survey must finish during its own setup.
		assertTrue(abrir(siguiente()).isFinishing());
	}

	@Test
	public void losCreditosMuestranSusTextos() throws Exception {
		inicio.findViewById(R.id.creditos_menu_secun).performClick();
		Activity creditos = abrir(siguiente());
		assertTrue(creditos instanceof CreditosActivity);
		// Texts are gathered from the whole window, so the check does not depend on which view
		// holds each string.
		List<String> textos = Arranque.textos(creditos.getWindow().getDecorView());
		assertTrue(textos.toString(), textos.contains(app.getString(R.string.financiado_por)));
		assertTrue(textos.toString(), textos.contains(app.getString(R.string.Disenado_y_programado_por)));
		assertTrue(textos.toString(), textos.contains(app.getString(R.string.creditos)));
	}

	/** Tapping the QR reader in the menu while the reader is open starts no second one; back goes home. */
	@Test
	public void elLectorAbiertoNoSeAbreOtraVezYAtrasVuelveAlInicio() throws Exception {
		inicio.findViewById(R.id.qr_menu).performClick();
		ActivityController<QrZxingActivity> lector = Robolectric.buildActivity(QrZxingActivity.class, siguiente()).setup();
		lector.get().findViewById(R.id.qr_menu).performClick();
		// A second tap while the reader is open must record no new activity start.
		assertNull(shadowOf(app).getNextStartedActivity());

		lector.get().onBackPressed();
		Intent atras = siguiente();
		assertEquals(CategoriasPadreActivity.class.getName(), atras.getComponent().getClassName());
		// Going back also clears the flag that marks the reader as open.
		assertFalse(Config.lector_qr_activo);
		lector.pause().stop().destroy();
	}

	/** Runs the sync the Application asked for at start, as Android would run the service. */
	void sincronizar() throws Exception {
		// The listener is installed before the service runs, so the end of the sync cannot be
		// missed.
		SyncService.setSyncEndListener(hayCambios -> sincronizado = true);
		arrancarServicio();
		esperar(() -> sincronizado);
	}

	/** The intent the contests / surveys list starts a ficha with. */
	Intent fichaIntent(int id, String lista) {
		// The ficha id goes in the "ficha" extra and the list's name as a true boolean extra.
		return new Intent(app, DetallesFichaActivity.class).putExtra("ficha", id).putExtra(lista, true);
	}

	Activity abrir(Intent intent) throws Exception {
		// The class comes from the intent's component, so an intent without a component, or one
		// naming a class that is not an Activity, fails here.
		Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup takes the activity through create, start and resume, so its views and first loads
		// exist on return.
		return Robolectric.buildActivity(clase, intent).setup().get();
	}

	/** The URL the web page screen started with this intent loads. */
	String cargada(Intent intent) throws Exception {
		Activity web = abrir(intent);
		// A web screen that closed itself fails here rather than returning whatever URL it loaded
		// last.
		assertFalse(web.isFinishing());
		return shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
	}

	static String base64(String texto) throws Exception {
		// NO_WRAP keeps line breaks out of the encoded query, and Base64.DEFAULT still decodes it
		// in the assertions.
		return Base64.encodeToString(texto.getBytes("UTF-8"), Base64.NO_WRAP);
	}

	/** A camera frame showing a QR code of that text. */
	static Bitmap codigoQr(String texto) throws Exception {
		// A quiet zone of 8 modules around the code, in a matrix of the same 400 by 400 size as
		// the bitmap, so each bit maps to one pixel.
		BitMatrix matriz = new QRCodeWriter().encode(texto, BarcodeFormat.QR_CODE, 400, 400, Map.of(EncodeHintType.MARGIN, 8));
		Bitmap imagen = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 400; y++) {
			for (int x = 0; x < 400; x++) {
				// Set bits are drawn black and all the others white, as a printed code would look
				// to the camera.
				imagen.setPixel(x, y, matriz.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		return imagen;
	}
}
