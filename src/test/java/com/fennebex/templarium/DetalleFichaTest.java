/*
 * Robolectric tests for the ficha detail screen and what it opens: its side panel, the bolsa
 * purchase, the media player, the gallery and the mosaic. Before each test, preparar reloads the
 * local ServidorGuia, edits a few of its rows, and waits until the app's first full sync has
 * ended. Each test then builds screens with abrir or Robolectric, works their views, and reads the
 * Intents they start through siguiente. Work done in the background only runs when
 * arrancarServicio, esperar or pasar drive it. The static helpers find shown views by their text,
 * tap the nearest clickable ancestor, answer the last AlertDialog, and measure image widths so a
 * test can tell when downloaded images have replaced placeholders.
 */
package com.fennebex.templarium;

import static com.fennebex.templarium.Arranque.dispositivo;
import static com.fennebex.templarium.Arranque.DISPOSITIVO;
import static com.fennebex.templarium.Arranque.arrancarServicio;
import static com.fennebex.templarium.Arranque.contar;
import static com.fennebex.templarium.Arranque.esperar;
import static com.fennebex.templarium.Arranque.pasar;
import static com.fennebex.templarium.Arranque.siguiente;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.fennebex.templarium.adapters.galeriaJHS.PageAdapter;
import com.fennebex.templarium.adapters.galeriaJHS.PagerGaleria;
import com.fennebex.templarium.provider.TemplariumContract;
import com.fennebex.templarium.services.SyncService;
import com.fennebex.templarium.ui.activitys.CategoriasFichasFiltroActivity_new;
import com.fennebex.templarium.ui.activitys.CategoriasPadreActivity;
import com.fennebex.templarium.ui.activitys.DetallesFichaActivity;
import com.fennebex.templarium.ui.activitys.GaleriaJHS;
import com.fennebex.templarium.ui.activitys.MapaActivity;
import com.fennebex.templarium.ui.activitys.MediaPlayerActivity;
import com.fennebex.templarium.ui.activitys.MosaicoActivity;
import com.fennebex.templarium.ui.activitys.QrZxingActivity;
import com.fennebex.templarium.ui.activitys.WebViewActivity;
import com.fennebex.templarium.ui.botonera_pantalla_ficha.BotoneraPantallaFicha;
import com.fennebex.templarium.ui.list_horizontal_galeria.ListViewHorizontal;
import com.fennebex.templarium.util.Typefaces;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import servidor.ServidorGuia;

/** The detail screen, its side panel, the bolsa purchase, the media player, the gallery and the mosaic. */
@RunWith(RobolectricTestRunner.class)
public class DetalleFichaTest {
	Application app;
	ServidorGuia servidor;
	/**
	 * Counts the sync-end callbacks; preparar waits for the first one, and it is never reset
	 * inside a test.
	 */
	int finales;

	@Before
	public void preparar() throws Exception {
		servidor = ServidorGuia.iniciar();
		// The cambiar edits below come after recargar, so they sit on top of the rows it loads.
		servidor.recargar();
		// Store rows for these tests: a link in the museum's text, 7 of 10 sword replicas left and
		// the museum gallery's first image moved to the end.
		servidor.cambiar("fichas", "ficha_id", 1003, "descripcion", "Armas y maquetas. <a href=\"http://www.servidor-guia.example/museo\">Web</a>");
		servidor.cambiar("fichas_detalles", "ficha_detalle_id", 14, "texto", "7");
		// With orden 4 the first gallery image sorts after the other two, which is why the gallery
		// test expects the order 302, 303, 301.
		servidor.cambiar("galerias_media", "media_id", 301, "orden", 4);
		app = dispositivo();
		// The listener has to be set before the service runs, or the end of the first sync would
		// not be counted and the wait below could not finish.
		SyncService.setSyncEndListener(hayCambios -> finales++);
		// The full sync the Application asked for at start.
		arrancarServicio();
		esperar(() -> finales == 1);
	}

	/**
	 * Builds the detail screen for a ficha id passed in the "ficha" extra and takes it through
	 * setup, so it is created, started and resumed before the test touches its views.
	 */
	DetallesFichaActivity abrir(int ficha) {
		return Robolectric.buildActivity(DetallesFichaActivity.class, new Intent(app, DetallesFichaActivity.class).putExtra("ficha", ficha)).setup().get();
	}

	/** The shown TextView with that text under raiz. */
	static TextView texto(View raiz, String texto) {
		// Depth-first search in child order, so the first match wins. isShown also requires every
		// ancestor to be visible, so text inside a hidden block is skipped. It returns null when
		// nothing matches.
		if (raiz instanceof TextView && raiz.isShown() && texto.equals(((TextView) raiz).getText().toString())) return (TextView) raiz;
		if (raiz instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
				TextView t = texto(((ViewGroup) raiz).getChildAt(i), texto);
				if (t != null) return t;
			}
		return null;
	}

	/** Taps the button that shows that text (the label or the row around it). */
	static void pulsar(View raiz, String etiqueta) {
		View v = texto(raiz, etiqueta);
		// Fails with the label as its message when no shown view carries that text.
		assertNotNull(etiqueta, v);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
		// Click handlers may post work to the main looper; idle runs it so dialogs and started
		// Intents exist before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog dialogo() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void aceptar() {
		// Presses the positive button of the newest AlertDialog, so this only works when a
		// confirmation dialog is the last one shown.
		dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Widths of the images shown under vista: bitmaps in ImageViews and the sources of the zoomable pages. */
	static List<Integer> anchos(View vista) {
		List<Integer> r = new ArrayList<>();
		// An ImageView that still holds a ColorDrawable or some other non-bitmap drawable adds
		// nothing, so the list only has entries once real bitmaps are set.
		if (vista instanceof ImageView && ((ImageView) vista).getDrawable() instanceof BitmapDrawable)
			r.add(((BitmapDrawable) ((ImageView) vista).getDrawable()).getBitmap().getWidth());
		if (vista instanceof SubsamplingScaleImageView) r.add(((SubsamplingScaleImageView) vista).getSWidth());
		// Recurses into every child, so the widths come in depth-first order and repeat when
		// several views show images of the same width.
		for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++) r.addAll(anchos(((ViewGroup) vista).getChildAt(i)));
		return r;
	}

	boolean guardada(String imagen) {
		// File.length is 0 for a missing file, so this is true only when the image exists and has
		// content.
		return new File(app.getExternalFilesDir(null), "Media/imagenes/" + imagen).length() > 0;
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w320dp-h320dp") // short enough for the text to scroll past the header
	public void laFichaMuestraSuContenidoYSusBotonesAbrenSuDestino() throws Exception {
		DetallesFichaActivity ficha = abrir(1003);
		assertEquals("Temple Museum", ((TextView) ficha.findViewById(R.id.titulo_ficha_scroll)).getText().toString());
		TextView descripcion = ficha.findViewById(R.id.texto_pantalla_ficha);
		Spanned html = (Spanned) descripcion.getText();
		// Checks that the description is rendered as HTML, with the link from the edited row as
		// its first URLSpan.
		assertEquals("http://www.servidor-guia.example/museo", html.getSpans(0, html.length(), URLSpan.class)[0].getURL());
		assertTrue(descripcion.getMovementMethod() instanceof LinkMovementMethod);
		assertEquals("Calle del Reloj 5", ((TextView) ficha.findViewById(R.id.texto_direccion_ficha)).getText().toString());
		// The museum has no opening-hours block, so the whole block is hidden.
		assertEquals(View.GONE, ficha.findViewById(R.id.bloque_horario).getVisibility());

		ficha.findViewById(R.id.boton_telefono_titulo_scroll).performClick();
		// The phone button first asks for confirmation; the dial Intent only follows the positive
		// answer.
		aceptar();
		Intent llamada = siguiente();
		assertEquals(Intent.ACTION_DIAL, llamada.getAction());
		assertEquals("tel:987000003", llamada.getDataString());
		ficha.findViewById(R.id.boton_llevame_titulo_scroll).performClick();
		Intent llevame = siguiente();
		assertEquals(MapaActivity.class.getName(), llevame.getComponent().getClassName());
		// tipo 0 with the ficha's id asks the map to show this ficha. The later map Intents use
		// tipo 1 and 2.
		assertEquals(0, llevame.getIntExtra("tipo", -1));
		assertEquals(1003, llevame.getIntExtra("id", -1));

		// A+ four times and A- seven times walk the seven sizes and stop at both ends.
		List<Float> tamanos = new ArrayList<>();
		// The first 4 clicks increase the size and the next 7 decrease it. Starting from 16, the
		// sizes go 18, 20, 22, stay at 22, then go down 20, 18, 16, 14, 12, 10 and stay at 10, in
		// steps of 2.
		for (int i = 0; i < 11; i++) {
			ficha.findViewById(i < 4 ? R.id.cmd_aumentar_tamano_letra : R.id.cmd_disminuir_tamano_letra).performClick();
			tamanos.add(descripcion.getTextSize());
		}
		assertEquals(List.of(18f, 20f, 22f, 22f, 20f, 18f, 16f, 14f, 12f, 10f, 10f), tamanos);

		pulsar(ficha.findViewById(R.id.linear_botones_auxiliares), "Opening hours");
		// The opening-hours button opens another ficha, 1019, instead of showing hours on this
		// screen.
		assertEquals(1019, siguiente().getIntExtra("ficha", -1));
		pulsar(ficha.findViewById(R.id.linear_botones_auxiliares), "Reservar");
		// Reservar asks the same confirmation as the phone button and then dials the same number.
		aceptar();
		assertEquals("tel:987000003", siguiente().getDataString());
		pulsar(ficha.findViewById(R.id.linear_botones_auxiliares), "Me interesa");
		Intent meInteresa = siguiente();
		assertEquals(MapaActivity.class.getName(), meInteresa.getComponent().getClassName());
		// "Me interesa" opens the map with tipo 1, not the tipo 0 of the Llévame button.
		assertEquals(1, meInteresa.getIntExtra("tipo", -1));

		// Once the header has scrolled out, the fixed title bar takes over.
		ScrollView scroll = ficha.findViewById(R.id.scroll);
		// At the top of the scroll the header carries the title, so the fixed title bar stays
		// hidden.
		assertEquals(View.GONE, ficha.findViewById(R.id.contenedor_titulo).getVisibility());
		scroll.scrollTo(0, 10000);
		assertEquals(View.VISIBLE, ficha.findViewById(R.id.contenedor_titulo).getVisibility());

		// The visit is recorded.
		arrancarServicio();
		// The visit is only written when the service runs; esperar polls until exactly one
		// statistics row exists.
		esperar(() -> contar(TemplariumContract.Estadisticas.CONTENT_URI) == 1);
		try (Cursor c = app.getContentResolver().query(TemplariumContract.Estadisticas.CONTENT_URI, new String[]{"indicador_id", "entidad_id"}, null, null, null)) {
			c.moveToFirst();
			assertEquals(Config.ESTADISTICAS_VISITAS, c.getString(0));
			assertEquals(1003, c.getInt(1));
		}

		// Its media sync saves the cover and the covers of its route's fichas (the castle's, 201);
		// once the failed load of the missing file is reported, the ficha opened again shows it
		// (320 px wide) instead of no_image.
		esperar(() -> guardada("imagen_207.png") && guardada("imagen_201.png"));
		// Lets the reported failed load of the missing image be handled before the ficha is opened
		// again.
		pasar(1000);
		View cabecera = abrir(1003).findViewById(R.id.fondo_ficha);
		// The new screen's header shows one bitmap of 320 px, the saved cover, where before it
		// showed no_image.
		esperar(() -> anchos(cabecera).equals(List.of(320)));
	}

	@Test
	public void concursoEncuestaEventoYFichaQueNoEstaSeMuestranSegunSuTipo() throws Exception {
		// Ficha 1016 is a contest, and its QR button opens the scanner with the ficha's id.
		abrir(1016).findViewById(R.id.boton_qr_ficha).performClick();
		Intent qr = siguiente();
		assertEquals(QrZxingActivity.class.getName(), qr.getComponent().getClassName());
		assertEquals(1016, qr.getIntExtra("id", -1));
		abrir(1017).findViewById(R.id.boton_votacion_ficha).performClick();
		Intent voto = siguiente();
		assertEquals(WebViewActivity.class.getName(), voto.getComponent().getClassName());
		assertEquals(1017, voto.getIntExtra("id", -1));
		// Ficha 1017 is a survey; its vote button opens the web view with tipo 1.
		assertEquals(1, voto.getIntExtra("tipo", -1));

		// A one-day event shows its day, hours and place.
		DetallesFichaActivity evento = abrir(1008);
		// The expected date is today plus three days, to match the event date that the server data
		// holds.
		LocalDate dia = LocalDate.now().plusDays(3);
		// The day is not zero-padded but the month is, so day 5 of month 3 prints as 5/03. Runs of
		// whitespace in the shown text are collapsed before comparing.
		assertEquals(String.format("Fecha %d/%02d/%d Desde 20:00 Hasta 22:00 St Mary's Church", dia.getDayOfMonth(), dia.getMonthValue(), dia.getYear()),
				((TextView) evento.findViewById(R.id.texto_horario_ficha)).getText().toString().replaceAll("\\s+", " "));

		// Id 9999 has no row, so the screen shows a not-found dialog instead of content.
		abrir(9999);
		assertEquals("No se ha encontrado la ficha solicitada.", shadowOf(dialogo()).getMessage().toString());
		aceptar();
		// Accepting that dialog leads back to the home screen.
		assertEquals(CategoriasPadreActivity.class.getName(), siguiente().getComponent().getClassName());
	}

	@Test
	public void laBotoneraSeAbrePorSuFlechaOArrastrandoYSeCierraConCerrarYContinuar() {
		BotoneraPantallaFicha botonera = abrir(1003).findViewById(R.id.botonera_pantalla_ficha);
		// The arrow is the first child of the second child of the panel's first child; the test
		// relies on this exact layout.
		View flecha = ((ViewGroup) ((ViewGroup) botonera.getChildAt(0)).getChildAt(1)).getChildAt(0);
		flecha.performClick();
		// Lets the panel's opening animation finish before its state is read.
		pasar(1000);
		assertFalse(botonera.isCerrado());
		pulsar(botonera, "Cerrar y continuar");
		pasar(1000);
		assertTrue(botonera.isCerrado());

		// A drag of 130 px to the right that starts 5 px from the left edge over 150 ms, with both
		// moves on the same row, opens the closed panel without touching the arrow.
		long t = SystemClock.uptimeMillis();
		float x = 5, y = 100;
		botonera.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		botonera.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + 30, y, 0));
		botonera.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + 130, y, 0));
		botonera.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x + 130, y, 0));
		pasar(1000);
		assertFalse(botonera.isCerrado());
	}

	@Test
	public void losBotonesDeLaBotoneraSalenSiLaFichaLosTieneYAbrenSuDestino() {
		BotoneraPantallaFicha botonera = abrir(1003).findViewById(R.id.botonera_pantalla_ficha);
		// Fixes both which buttons ficha 1003 has and their order in the panel.
		assertEquals(List.of("Multimedia", "Imágenes", "Audio", "Vídeo", "Operaciones de la ficha", "Favorito", "Compartir",
				"Comercios cercanos", "Ver ruta", "Cerrar y continuar"), Arranque.textos(botonera));
		pulsar(botonera, "Imágenes");
		Intent galeria = siguiente();
		assertEquals(GaleriaJHS.class.getName(), galeria.getComponent().getClassName());
		// Ficha 1003 has gallery 1; the gallery also gets the ficha id to return to it.
		assertEquals(1, galeria.getIntExtra("id_galeria", -1));
		assertEquals(1003, galeria.getIntExtra(GaleriaJHS.ID_FICHA_TAG, -1));
		pulsar(botonera, "Audio");
		Intent audio = siguiente();
		assertEquals(MediaPlayerActivity.class.getName(), audio.getComponent().getClassName());
		// tipo_media 0 is audio: media 401 of ficha 1003.
		assertEquals(List.of(0, 401, 1003), List.of(audio.getIntExtra("tipo_media", -1), audio.getIntExtra("id_media", -1), audio.getIntExtra("id_ficha", -1)));
		pulsar(botonera, "Vídeo");
		Intent video = siguiente();
		// tipo_media 1 is video, here media 402.
		assertEquals(List.of(1, 402), List.of(video.getIntExtra("tipo_media", -1), video.getIntExtra("id_media", -1)));
		pulsar(botonera, "Comercios cercanos");
		Intent comercios = siguiente();
		assertEquals(MapaActivity.class.getName(), comercios.getComponent().getClassName());
		assertEquals(1, comercios.getIntExtra("tipo", -1));
		pulsar(botonera, "Ver ruta");
		Intent ruta = siguiente();
		assertEquals(MapaActivity.class.getName(), ruta.getComponent().getClassName());
		// The route button opens the map with tipo 2, and nearby shops use tipo 1.
		assertEquals(2, ruta.getIntExtra("tipo", -1));

		pulsar(abrir(1004).findViewById(R.id.botonera_pantalla_ficha), "Promociones");
		Intent promociones = siguiente();
		assertEquals(CategoriasFichasFiltroActivity_new.class.getName(), promociones.getComponent().getClassName());
		assertTrue(promociones.getBooleanExtra("promociones", false));
		// The promotions list is filtered by the ficha's own id, 1004, passed as
		// categoria_padre_padre.
		assertEquals(1004, promociones.getIntExtra("categoria_padre_padre", -1));

		// With a mail app installed, a ficha with an address offers it; share sends its Android link.
		ResolveInfo correo = new ResolveInfo();
		correo.activityInfo = new ActivityInfo();
		correo.activityInfo.packageName = "com.example.correo";
		correo.activityInfo.name = "com.example.correo.Enviar";
		// The fake mail app answers ACTION_SEND with type message/rfc822; without it the E-mail
		// button would not be offered.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("message/rfc822"), correo);
		BotoneraPantallaFicha castillo = abrir(1001).findViewById(R.id.botonera_pantalla_ficha);
		pulsar(castillo, "E-mail");
		// The castle's address is sent as the first entry of EXTRA_EMAIL.
		assertEquals("castillo@servidor-guia.example", siguiente().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		pulsar(castillo, "Compartir");
		Intent compartir = siguiente();
		assertEquals(Intent.ACTION_SEND, compartir.getAction());
		assertEquals("http://www.servidor-guia.example/ficha/1001", compartir.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void elIconoDeFavoritoMuestraLoGuardadoAlAbrirLaFicha() {
		BotoneraPantallaFicha botonera = abrir(1003).findViewById(R.id.botonera_pantalla_ficha);
		// The icon is the first child of the row that holds the "Favorito" label; an enabled icon
		// means the ficha is not a favourite yet.
		View icono = ((ViewGroup) texto(botonera, "Favorito").getParent()).getChildAt(0);
		assertTrue(icono.isEnabled());
		pulsar(botonera, "Favorito");
		assertFalse(icono.isEnabled());
		// The favourite is stored with category -1 and ficha 1003, and exactly one such row exists
		// after one tap.
		assertEquals(1, contar(TemplariumContract.Favoritos.buildFavoritoPorIdCategoriaFicha(-1, 1003)));

		// A fresh screen reads the stored favourite, so its icon starts disabled.
		botonera = abrir(1003).findViewById(R.id.botonera_pantalla_ficha);
		assertFalse(((ViewGroup) texto(botonera, "Favorito").getParent()).getChildAt(0).isEnabled());
	}

	/** Buy, confirm, and wait for the server's answer in a dialog. */
	String comprar(DetallesFichaActivity ficha) throws Exception {
		// Used twice by one test, so it must find the Comprar button each time and assumes no
		// older dialog is still open.
		pulsar(ficha.findViewById(R.id.linear_botones_auxiliares), "Comprar");
		aceptar();
		// While the request runs, the newest dialog is a ProgressDialog; the wait ends when a
		// different dialog, the server's answer, is showing.
		esperar(() -> !(dialogo() instanceof ProgressDialog) && dialogo().isShowing());
		return shadowOf(dialogo()).getMessage().toString();
	}

	int colorDe(TextView vista) {
		// Only works when the view's background is a ColorDrawable; any other background throws
		// ClassCastException.
		return ((ColorDrawable) vista.getBackground()).getColor();
	}

	@Test
	public void laCompraDeBolsaMuestraLaRespuestaDelServidorYLaCompraPagadaSaleEnMisCompras() throws Exception {
		DetallesFichaActivity ficha = abrir(1012);
		arrancarServicio();
		// The sync brings the stock for the price colour; the test waits for it to end before
		// reading the colour.
		esperar(() -> !SyncService.sincronizando);
		View botones = ficha.findViewById(R.id.linear_botones_auxiliares);
		// 7 of 10 units left: green.
		assertEquals(app.getColor(R.color.verde_precio), colorDe(texto(botones, "45€")));

		// The first purchase fails because the server has no payment for this device yet.
		assertEquals("El pago no se ha realizado", comprar(ficha));
		aceptar();
		// Marks ficha 1012 as paid for this device, so the next request succeeds.
		servidor.marcarPagado(1012, DISPOSITIVO);
		assertEquals("La compra se ha realizado con éxito.", comprar(ficha));
		aceptar();
		// The sync after the purchase brings 6 of 10 left, and the price is redrawn in orange.
		arrancarServicio();
		// The price view is searched for again on each poll, since the redraw may replace it; the
		// wait ends only when it is orange.
		esperar(() -> texto(botones, "45€") != null && colorDe(texto(botones, "45€")) == app.getColor(R.color.naranje_precio));

		// The bolsa screen syncs my purchases when it opens; the purchase shows its code in Courier.
		abrir(1012);
		arrancarServicio();
		// Exactly one purchase row is expected for English once the bolsa sync has run.
		esperar(() -> contar(TemplariumContract.Fichas.buildFichaMiBolsa("en")) == 1);
		int idCompra;
		// The purchase is its own ficha; its id is read from the bolsa query and used to open its
		// detail.
		try (Cursor c = app.getContentResolver().query(TemplariumContract.Fichas.buildFichaMiBolsa("en"), new String[]{"ficha_id"}, null, null, null)) {
			c.moveToFirst();
			idCompra = c.getInt(0);
		}
		View compra = abrir(idCompra).findViewById(R.id.linear_botones_auxiliares);
		assertNotNull(texto(compra, "Precio: 45 €"));
		assertNotNull(texto(compra, "Fecha: " + LocalDate.now()));
		// The purchase code for product 1012 is shown with the Courier typeface from Typefaces.
		assertEquals(Typefaces.getCourierTypeface(), texto(compra, "TPL-1012-1").getTypeface());
	}

	@Test
	public void cancelarLaCompraNoLlamaAlServidor() throws Exception {
		pulsar(abrir(1012).findViewById(R.id.linear_botones_auxiliares), "Comprar");
		dialogo().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Lets time pass so any request the negative button might have sent would show up in the
		// server's log.
		pasar(500);
		assertFalse(dialogo().isShowing());
		// No logged request may contain comprar_producto.
		assertTrue(servidor.peticiones().stream().noneMatch(p -> p.contains("comprar_producto")));
	}

	@Test
	public void sinRespuestaDelServidorLaCompraMuestraQueNoSePudoHacer() throws Exception {
		DetallesFichaActivity ficha = abrir(1012);
		// With the server stopped the purchase request cannot get an answer.
		ServidorGuia.detener();
		try {
			assertEquals(app.getString(R.string.compra_con_fallo), comprar(ficha));
		} finally {
			// The server is started again even when the assertion fails.
			ServidorGuia.iniciar();
		}
	}

	/**
	 * The MediaPlayer most recently created by the app, set by the create listener in
	 * abrirReproductor.
	 */
	MediaPlayer reproductor;

	/** Builds the player screen from the Intent the panel button started; the player it creates is kept. */
	ActivityController<MediaPlayerActivity> abrirReproductor(String boton) {
		// Every data source reports 60000 ms of duration and no preparation delay, so players
		// prepare at once.
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Keeps each player the app creates so the test can inspect it through its shadow.
		ShadowMediaPlayer.setCreateListener((mp, sombra) -> reproductor = mp);
		pulsar(abrir(1003).findViewById(R.id.botonera_pantalla_ficha), boton);
		// Builds the player screen from the Intent the panel button started, not from a new
		// Intent.
		return Robolectric.buildActivity(MediaPlayerActivity.class, siguiente()).setup();
	}

	@Test
	public void elAudioSeReproducePausaYVuelveASonarTrasPararse() throws Exception {
		ActivityController<MediaPlayerActivity> pantalla = abrirReproductor("Audio");
		MediaPlayerActivity actividad = pantalla.get();
		// The audio player's source is the server's URL for media 401.
		assertEquals(DataSource.toDataSource(app, Uri.parse("http://www.servidor-guia.example/media/audio_401.wav")), shadowOf(reproductor).getDataSource());
		// From here on the player keeps Android's state rules.
		shadowOf(reproductor).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		View play = actividad.findViewById(R.id.play), pausa = actividad.findViewById(R.id.pause);
		play.performClick();
		assertTrue(reproductor.isPlaying());
		pausa.performClick();
		assertFalse(reproductor.isPlaying());
		// Play after pause resumes the same player.
		play.performClick();
		assertTrue(reproductor.isPlaying());
		// Leaving the screen stops the player; back on it, play sounds again.
		pantalla.pause().resume();
		// Runs the work posted by pause and resume before play is pressed again.
		shadowOf(Looper.getMainLooper()).idle();
		play.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(reproductor.isPlaying());
		pausa.performClick();
		play.performClick();
		assertTrue(reproductor.isPlaying());

		// Turned, the screen plays on with the same player, and its new buttons work it.
		MediaPlayer mismo = reproductor;
		// recreate destroys the screen and builds a new one as a rotation would, and the same
		// player keeps playing.
		pantalla.recreate();
		assertTrue(mismo.isPlaying());
		pantalla.get().findViewById(R.id.pause).performClick();
		assertFalse(mismo.isPlaying());
		// Restored in a new process, where no player is left, the screen builds a new one.
		Field estatico = MediaPlayerActivity.class.getDeclaredField("player");
		estatico.setAccessible(true);
		estatico.set(null, null);
		pantalla.recreate();
		// A new instance must have been created, with the same audio source.
		assertTrue(reproductor != mismo);
		assertEquals(DataSource.toDataSource(app, Uri.parse("http://www.servidor-guia.example/media/audio_401.wav")), shadowOf(reproductor).getDataSource());
	}

	@Test
	public void unEnlaceDeYoutubeSeResuelveDesdeSuPaginaYSuflujoSeReproduce() throws Exception {
		MediaPlayerActivity actividad = abrirReproductor("Vídeo").get();
		// The player only exists after the page has been fetched and its streams read, so the test
		// waits for it.
		esperar(() -> reproductor != null);
		// Of the page's streams (webm hd720, mp4 medium), the mp4 medium one is chosen.
		assertEquals(DataSource.toDataSource(app, Uri.parse("http://www.servidor-guia.example/media/tmplrm00001.mp4")), shadowOf(reproductor).getDataSource());
		actividad.findViewById(R.id.play).performClick();
		assertTrue(reproductor.isPlaying());
	}

	/** A stream that cannot be opened, and a media id with no video row, leave the screen open with nothing to play. */
	@Test
	public void sinVideoQueAbrirLaPantallaSigueAbierta() throws Exception {
		// Setting this URL as a data source throws IOException, so the stream cannot be opened.
		ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse("http://www.servidor-guia.example/media/tmplrm00001.mp4")), new IOException("sin red"));
		MediaPlayerActivity actividad = abrirReproductor("Vídeo").get();
		esperar(() -> reproductor != null);
		assertFalse(actividad.isFinishing());

		// Copies the screen's Intent with id 401, which the comment above calls a media id with no
		// video row.
		Intent audio = new Intent(actividad.getIntent()).putExtra(MediaPlayerActivity.ID_MEDIA, 401);
		assertFalse(Robolectric.buildActivity(MediaPlayerActivity.class, audio).setup().get().isFinishing());
	}

	@Test
	public void laGaleriaPasaSusImagenesEnOrdenConLaTiraAlPasoYUnToqueOcultaYMuestraLaBarra() throws Exception {
		pulsar(abrir(1003).findViewById(R.id.botonera_pantalla_ficha), "Imágenes");
		// The detail's own syncs are left out: the images come from the gallery's.
		shadowOf(app).clearStartedServices();
		GaleriaJHS galeria = Robolectric.buildActivity(GaleriaJHS.class, siguiente()).setup().get();
		PagerGaleria pager = galeria.findViewById(R.id.view_pager_galeria);
		PageAdapter paginas = (PageAdapter) pager.getAdapter();
		// Pages follow the orden column: 301 was moved to orden 4 in preparar and so comes last.
		assertEquals(List.of("imagen_302.png", "imagen_303.png", "imagen_301.png"),
				List.of(new File(paginas.getData(0)).getName(), new File(paginas.getData(1)).getName(), new File(paginas.getData(2)).getName()));
		// Pages are zoomable SubsamplingScaleImageViews, not plain ImageViews.
		assertTrue(pager.getChildAt(0) instanceof SubsamplingScaleImageView);
		ListViewHorizontal tira = galeria.findViewById(R.id.scroll_galeria);
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		// Moving the pager to page 2 marks only the third thumbnail.
		assertEquals(List.of(false, false, true), marcadas(tira));
		// Tapping thumbnail 1 moves the pager to page 1 and moves the mark with it.
		tira.performItemClick(tira.getChildAt(1), 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(List.of(false, true, false), marcadas(tira));

		View barra = galeria.findViewById(R.id.action_bar);
		// A tap on capa_toques_galeria hides both the action bar and the strip; a tap on
		// capa_toques_galeria_entera shows them again.
		tocar(galeria.findViewById(R.id.capa_toques_galeria));
		assertEquals(List.of(View.GONE, View.GONE), List.of(barra.getVisibility(), tira.getVisibility()));
		tocar(galeria.findViewById(R.id.capa_toques_galeria_entera));
		assertEquals(List.of(View.VISIBLE, View.VISIBLE), List.of(barra.getVisibility(), tira.getVisibility()));

		// The gallery's media sync saves its images and reloads: pages and strip show them (320 px wide).
		arrancarServicio();
		// Widths are compared as sets because several views show the same 320 px image.
		esperar(() -> new HashSet<>(anchos(pager)).equals(Set.of(320)) && new HashSet<>(anchos(tira)).equals(Set.of(320)));
	}

	/** Which thumbnails of the strip show the white selection frame. */
	static List<Boolean> marcadas(ListViewHorizontal tira) {
		List<Boolean> r = new ArrayList<>();
		for (int i = 0; i < tira.getChildCount(); i++)
			r.add(((ColorDrawable) ((ViewGroup) tira.getChildAt(i)).getChildAt(0).getBackground()).getColor() == 0xFFFFFFFF);
		return r;
	}

	/** One tap in the middle of a touch layer, then the time for the tap to count and the bars to slide. */
	static void tocar(View capa) {
		long t = SystemClock.uptimeMillis();
		// The tap lands at the horizontal centre and one third of the height.
		float x = capa.getWidth() / 2f, y = capa.getHeight() / 3f;
		capa.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up 50 ms apart at the same point make a tap rather than a drag.
		capa.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		pasar(1000);
	}

	@Test
	public void elMosaicoMuestraLasImagenesDeTurismoYAbreLaGaleriaEnLaPulsada() throws Exception {
		// The button is searched for in the whole window, not only in the side panel.
		pulsar(abrir(1003).getWindow().getDecorView(), "Mosaico de imágenes");
		// Once the failed load of its missing header is reported, the museum's media sync saves its
		// cover, its route's covers and its gallery.
		pasar(1000);
		arrancarServicio();
		esperar(() -> guardada("imagen_207.png") && guardada("imagen_201.png") && guardada("imagen_301.png") && guardada("imagen_302.png") && guardada("imagen_303.png"));
		// The mosaic is built from the Intent the button started.
		MosaicoActivity mosaico = Robolectric.buildActivity(MosaicoActivity.class, siguiente()).setup().get();
		GridView rejilla = mosaico.findViewById(R.id.grid_galeria);
		List<String> imagenes = new ArrayList<>();
		// Each item of the grid's adapter is a file path; only the file name is kept.
		for (int i = 0; i < rejilla.getAdapter().getCount(); i++) imagenes.add(new File((String) rejilla.getAdapter().getItem(i)).getName());
		// A set, because the order of the tiles is not part of the check: the two images 101 and
		// 102 plus the five saved ones.
		assertEquals(Set.of("imagen_101.png", "imagen_102.png", "imagen_201.png", "imagen_207.png", "imagen_301.png", "imagen_302.png", "imagen_303.png"),
				new HashSet<>(imagenes));
		// Their five tiles show them, cropped to the tile, instead of no_image.
		int celda = rejilla.getChildAt(0).getLayoutParams().width;
		// Exactly five bitmaps must have the tile's width, one for each saved image.
		esperar(() -> anchos(rejilla).stream().filter(a -> a == celda).count() == 5);
		int posicion = imagenes.indexOf("imagen_301.png");
		// Tapping the 301 tile opens the gallery at that position.
		rejilla.performItemClick(rejilla.getChildAt(posicion), posicion, 0);
		GaleriaJHS galeria = Robolectric.buildActivity(GaleriaJHS.class, siguiente()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		PagerGaleria pager = galeria.findViewById(R.id.view_pager_galeria);
		assertEquals(posicion, pager.getCurrentItem());
		assertEquals(imagenes.get(posicion), new File(((PageAdapter) pager.getAdapter()).getData(pager.getCurrentItem())).getName());
		// The current page is looked up by an id equal to its position, and it shows the 320 px
		// image.
		esperar(() -> anchos(pager.findViewById(posicion)).equals(List.of(320)));
	}
}
