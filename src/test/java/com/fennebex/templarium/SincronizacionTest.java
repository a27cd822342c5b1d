/*
 * Robolectric tests of SyncService against the ServidorGuia server, each starting from a device
 * whose startup sync has already ended. Further syncs are started with startService and run with
 * arrancarServicio; the tests then wait either for the end-listener count finales to reach its
 * next value or for SyncService.sincronizando to clear. After that they check content-provider
 * rows, saved image files, the requests the server recorded, purchases and statistics. The
 * expected counts are totals of the server's reloaded data.
 */
package com.fennebex.templarium;

import static com.fennebex.templarium.Arranque.dispositivo;
import static com.fennebex.templarium.Arranque.DISPOSITIVO;
import static com.fennebex.templarium.Arranque.arrancarServicio;
import static com.fennebex.templarium.Arranque.contar;
import static com.fennebex.templarium.Arranque.esperar;
import static com.fennebex.templarium.Arranque.leer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;

import com.fennebex.templarium.provider.TemplariumContract;
import com.fennebex.templarium.services.SyncService;
import com.fennebex.templarium.ui.activitys.CategoriasFichasFiltroActivity_new;
import com.fennebex.templarium.ui.activitys.CategoriasPadreActivity;
import com.fennebex.templarium.ui.activitys.DetallesFichaActivity;
import com.fennebex.templarium.util.ComunicacionesWS;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import servidor.ServidorGuia;

/** SyncService's jobs against the content server stand-in, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SincronizacionTest {
	Application app;
	ServidorGuia servidor;
	/**
	 * Calls to the end listener; after preparar it is 1, and each further sync in a test is
	 * awaited as the next value.
	 */
	int finales;

	@Before
	public void preparar() throws Exception {
		servidor = ServidorGuia.iniciar();
		servidor.recargar();
		app = dispositivo();
		// Installed before the service runs, so the end of the startup sync is counted.
		SyncService.setSyncEndListener(hayCambios -> finales++);
		// The tipo 1 sync the Application asked for at start.
		arrancarServicio();
		esperar(() -> finales == 1);
	}

	void sincronizar() {
		// Under Robolectric, startService only records the intent; arrancarServicio is what runs
		// it.
		app.startService(new Intent(app, SyncService.class).putExtra(SyncService.TAG_TIPO, SyncService.TOTAL));
		arrancarServicio();
	}

	@Test
	public void sincronizacionCompleta() throws Exception {
		assertEquals(38, contar(TemplariumContract.Fichas.CONTENT_URI));
		assertEquals(16 + 14, contar(TemplariumContract.Categorias.CONTENT_URI));
		assertEquals(40, contar(TemplariumContract.FichasDetalles.CONTENT_URI));
		assertEquals(27, contar(TemplariumContract.Items.CONTENT_URI));
		assertEquals(1, contar(TemplariumContract.Galerias.buildGaleriasDeFicha(1003, "en")));
		// The sync also sets Config values; TIEMPO_GRABACION is in milliseconds, 5 × 60 × 1000 =
		// 300000, which is five minutes.
		assertEquals(500, Config.DISTANCIA_PROMOCIONES_CERCANAS);
		assertEquals(5 * 60 * 1000, Config.TIEMPO_GRABACION);

		sincronizar();
		esperar(() -> finales == 2);
		// A second full sync with nothing changed on the server gets zero rows back.
		assertEquals(0, servidor.filasUltimaSincronizacion());

		// One rename and three deletions on the server, which the next full sync must apply to the
		// local tables.
		servidor.cambiar("fichas", "ficha_id", 1005, "nombre", "Hotel Nuevo");
		servidor.borrar("fichas", "ficha_id", 1007);
		servidor.borrar("fichas_detalles", "ficha_detalle_id", 16);
		servidor.borrar("fichas_rutas", "ficha_id", 1003);
		sincronizar();
		esperar(() -> finales == 3);
		assertEquals(36, contar(TemplariumContract.Fichas.CONTENT_URI));
		assertEquals("Hotel Nuevo", leer(TemplariumContract.Fichas.buildFichaUriIdiomaId("1005", "en"), "nombre"));
		assertEquals(38, contar(TemplariumContract.FichasDetalles.CONTENT_URI));
		assertEquals(1, contar(TemplariumContract.FichasRutas.CONTENT_URI));
		// No end beyond the three syncs was reported.
		assertEquals(3, finales);
	}

	@Test
	public void imagenesDeLaLista() throws Exception {
		Intent lista = new Intent(app, CategoriasFichasFiltroActivity_new.class).putExtra("categoria_padre", -12);
		Robolectric.buildActivity(CategoriasFichasFiltroActivity_new.class, lista).setup();
		// Picasso fails the rows' missing files only after its retry (500 ms) and batch (200 ms) delays;
		// let them pass before the download, or the reload joins those failing loads.
		long fallidas = SystemClock.uptimeMillis() + 1000;
		// Waits on the clock rather than on a condition of the app: 1000 ms covers the 500 ms and
		// 200 ms delays, 700 ms in total.
		esperar(() -> SystemClock.uptimeMillis() > fallidas);
		// Runs the image download that opening the list started.
		arrancarServicio();
		esperar(() -> !SyncService.sincronizando);
		assertTrue(new File(app.getExternalFilesDir(null), "Media/imagenes/imagen_101.png").length() > 0);
		assertTrue(new File(app.getExternalFilesDir(null), "Media/imagenes/imagen_102.png").length() > 0);
		Uri media = TemplariumContract.Media.buildMediaIdIdiomaUri("101", "en", "image");
		// Once the file is saved, the media row's version and version_interna are expected to be
		// equal.
		assertEquals(leer(media, "version"), leer(media, "version_interna"));
		// One contenido_media request for each of the two images.
		assertEquals(2, imagenesPedidas());

		// Fetched once: the list opened again asks for nothing, the end is still reported, and the
		// list shows the saved images (320 px wide) instead of their placeholder.
		Activity pantalla = Robolectric.buildActivity(CategoriasFichasFiltroActivity_new.class, lista).setup().get();
		arrancarServicio();
		esperar(() -> !SyncService.sincronizando);
		assertEquals(2, imagenesPedidas());
		// Image loading is asynchronous, so the test waits until a 320 px wide bitmap appears in
		// the list.
		esperar(() -> anchoDeImagenes(pantalla.findViewById(R.id.scroll)).contains(320));
	}

	/**
	 * Depth-first walk that collects the bitmap width of every ImageView that shows a
	 * BitmapDrawable; the loop condition stops at views that are not ViewGroups.
	 */
	java.util.List<Integer> anchoDeImagenes(android.view.View vista) {
		java.util.List<Integer> anchos = new java.util.ArrayList<>();
		if (vista instanceof android.widget.ImageView && ((android.widget.ImageView) vista).getDrawable() instanceof android.graphics.drawable.BitmapDrawable) {
			anchos.add(((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) vista).getDrawable()).getBitmap().getWidth());
		}
		for (int i = 0; vista instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) vista).getChildCount(); i++) {
			anchos.addAll(anchoDeImagenes(((android.view.ViewGroup) vista).getChildAt(i)));
		}
		return anchos;
	}

	long imagenesPedidas() {
		// Counts each recorded request that contains "contenido_media", repeats included.
		return servidor.peticiones().stream().filter(p -> p.contains("contenido_media")).count();
	}

	@Test
	public void misCompras() throws Exception {
		SyncService.ID_Compra = 1012;
		// Before the payment is marked, the purchase answers with "KO;".
		assertTrue(ComunicacionesWS.comprar(app).startsWith("KO;"));
		servidor.marcarPagado(1012, DISPOSITIVO);
		String compra = ComunicacionesWS.comprar(app);
		assertTrue(compra.startsWith("OK"));

		// A running activity is put in Config.actividadActual before the BOLSA sync starts.
		Config.actividadActual = Robolectric.buildActivity(Activity.class).setup().get();
		app.startService(new Intent(app, SyncService.class).putExtra(SyncService.TAG_TIPO, SyncService.BOLSA));
		arrancarServicio();
		// 2 because preparar has already counted the startup sync.
		esperar(() -> finales == 2);
		try (Cursor c = app.getContentResolver().query(TemplariumContract.Fichas.buildFichaMiBolsa("en"), new String[]{"ficha_id", "nombre"}, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("Templar sword replica", c.getString(1));
			// The second ";"-separated field of the purchase answer, such as "X" from "OK;X", must
			// be stored as the detail text of the bought ficha.
			assertEquals(compra.split(";")[1], leer(TemplariumContract.FichasDetalles.buildFichasDetallesDeFichaIdioma(c.getInt(0), "en"), "texto"));
		}
	}

	@Test
	public void estadisticas() throws Exception {
		Intent ficha = new Intent(app, DetallesFichaActivity.class).putExtra("ficha", 1001);
		Robolectric.buildActivity(DetallesFichaActivity.class, ficha).setup();
		arrancarServicio();
		esperar(() -> !SyncService.sincronizando);
		// Opening ficha 1001 stores one visit row.
		assertEquals(1, contar(TemplariumContract.Estadisticas.CONTENT_URI));

		Robolectric.buildActivity(CategoriasPadreActivity.class).setup();
		arrancarServicio();
		// Opening the home screen sends the stored rows; the table emptying shows the send is
		// done.
		esperar(() -> contar(TemplariumContract.Estadisticas.CONTENT_URI) == 0);
		JSONObject enviada = servidor.estadisticas().getJSONObject(0);
		assertEquals(Config.ESTADISTICAS_VISITAS, enviada.getString("idIndicador"));
		assertEquals("1001", enviada.getString("entidad_id"));
		assertEquals(DISPOSITIVO, enviada.getString("dispositivo"));
	}

	@Test
	public void servidorSinResponder() throws Exception {
		// With the server stopped, the sync must still report its end and leave the 38 local
		// fichas in place.
		ServidorGuia.detener();
		sincronizar();
		esperar(() -> finales == 2);
		assertEquals(38, contar(TemplariumContract.Fichas.CONTENT_URI));
		ServidorGuia.iniciar();
	}
}
