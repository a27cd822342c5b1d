/*
 * Robolectric tests for the home screen, the side menu and the top bar, each starting from the
 * app's launch through Arranque.iniciarHastaInicio. They cover the category carousel, the sync
 * banner, the Bolsa card and badges, the first-run help and its prompts, the flows opened from
 * pushes, and each menu entry with its settings. Touches are built as MotionEvents at x = 100, and
 * animar advances the main looper two seconds so slides and scrolls finish. Tests that need data
 * start ServidorGuia themselves. Started Intents are read in order through siguiente.
 */
package com.fennebex.templarium;

import static com.fennebex.templarium.Arranque.arrancarServicio;
import static com.fennebex.templarium.Arranque.esperar;
import static com.fennebex.templarium.Arranque.siguiente;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.fennebex.templarium.provider.TemplariumContract;
import com.fennebex.templarium.services.SyncService;
import com.fennebex.templarium.ui.activitys.CategoriasFichasFiltroActivity_new;
import com.fennebex.templarium.ui.activitys.CategoriasPadreActivity;
import com.fennebex.templarium.ui.activitys.CreditosActivity;
import com.fennebex.templarium.ui.activitys.DetallesFichaActivity;
import com.fennebex.templarium.ui.activitys.MapaActivity;
import com.fennebex.templarium.ui.activitys.MosaicoActivity;
import com.fennebex.templarium.ui.activitys.QrZxingActivity;
import com.fennebex.templarium.ui.activitys.Splash;
import com.fennebex.templarium.ui.activitys.WebViewActivity;
import com.fennebex.templarium.ui.menu_base.MultipleSlidingPaneLayout;
import com.fennebex.templarium.ui.scroll_fichas.categorias_padre.AdapterCategoriasPadre;
import com.fennebex.templarium.ui.scroll_fichas.categorias_padre.CategoriaPadre;
import com.fennebex.templarium.ui.scroll_fichas.categorias_padre.FichaCategoria;
import com.fennebex.templarium.ui.scroll_fichas_base.ScrollFichas;
import com.fennebex.templarium.util.BarraInicializer;
import com.fennebex.templarium.util.DialogBienvenida;
import com.fennebex.templarium.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import servidor.ServidorGuia;

/** Home screen, side menu and top bar, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class InicioMenuTest {
	Application app;

	@Before
	public void preparar() {
		// Only the Application is fetched here; the server and the first start are left to each
		// test.
		app = RuntimeEnvironment.getApplication();
	}

	static void animar() {
		// Runs every main-looper task that falls due within the next two seconds, enough for the
		// animations these tests wait on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	static void tocar(View vista, int accion, float y) {
		long t = SystemClock.uptimeMillis();
		// The down time and the event time are the same, and x is always 100, so only y and the
		// action vary.
		vista.dispatchTouchEvent(MotionEvent.obtain(t, t, accion, 100, y, 0));
	}

	static void pulsar(View vista, float y) {
		tocar(vista, MotionEvent.ACTION_DOWN, y);
		// A down and an up at the same point with no move between them make a tap.
		tocar(vista, MotionEvent.ACTION_UP, y);
		animar();
	}

	static List<Integer> ids(ScrollFichas scroll) {
		List<Integer> ids = new ArrayList<>();
		// Ids of the home categories in the adapter's order.
		for (CategoriaPadre c : ((AdapterCategoriasPadre) scroll.getAdapter()).getDatos()) ids.add(c.getId());
		return ids;
	}

	boolean hay(Uri uri) {
		try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
			// True when the query returns at least one row; the cursor is closed by
			// try-with-resources.
			return c.moveToFirst();
		}
	}

	/** The button of the AlertDialog shown last. */
	static void responder(int boton) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(boton).performClick();
		// Runs what the button posts, such as the next dialog or a started Intent.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The carousel shows cover, icon, title and description; drag and header taps move it; a tap opens the list. */
	@Test
	public void carruselDeCategorias() throws Exception {
		CategoriasPadreActivity inicio = Arranque.iniciarHastaInicio();
		ScrollFichas scroll = inicio.findViewById(R.id.scroll);
		// Two hidden cards and one header above the centred card (320x470 screen).
		FichaCategoria centrada = (FichaCategoria) scroll.getChildAt(3);
		assertEquals("Contract", centrada.getTitulo());
		assertTrue(centrada.getDescripcion().startsWith("Lorem ipsum"));
		// Both the icon and the cover have loaded bitmaps, not placeholders.
		assertNotNull(((BitmapDrawable) centrada.getIcono().getDrawable()).getBitmap());
		assertNotNull(((BitmapDrawable) centrada.getImagenFondo().getDrawable()).getBitmap());

		tocar(scroll, MotionEvent.ACTION_DOWN, 300);
		// The finger moves up 120 px, from y 300 to 180 in steps of 20 (280, 260, 240, 220, 200,
		// 180), which brings card 1 to the centre.
		for (int y = 280; y >= 180; y -= 20) tocar(scroll, MotionEvent.ACTION_MOVE, y);
		tocar(scroll, MotionEvent.ACTION_UP, 180);
		animar();
		assertEquals(1, scroll.getFichaActual());

		// A tap 10 px above the bottom edge, on the next card's header, moves the carousel one
		// card on, to 2.
		pulsar(scroll, scroll.getHeight() - 10);
		assertEquals(2, scroll.getFichaActual());

		// A tap in the middle, on the centred card, opens its list instead of moving.
		pulsar(scroll, scroll.getHeight() / 2f);
		Intent lista = siguiente();
		assertEquals(CategoriasFichasFiltroActivity_new.class.getName(), lista.getComponent().getClassName());
		// The list gets category -11 without the opcionBolsa extra, and the bar takes the events
		// colour.
		assertEquals(-11, lista.getIntExtra("categoria_padre", 0));
		assertFalse(lista.hasExtra("opcionBolsa"));
		assertEquals(inicio.getResources().getColor(R.color.barra_eventos), BarraInicializer.color);
	}

	/** While a sync runs the banner shows; its end refreshes home: Bolsa (a ficha in date) and the badges. */
	@Test
	public void sincronizacionAvisoBolsaYDistintivos() throws Exception {
		// A device's clock shows today (Robolectric's starts in 1970); the sync dates the badges by it.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		ServidorGuia servidor = ServidorGuia.iniciar();
		servidor.recargar();
		CategoriasPadreActivity inicio = Arranque.iniciarHastaInicio();
		ScrollFichas scroll = inicio.findViewById(R.id.scroll);
		// Before the sync there is no Bolsa card, -15.
		assertFalse(ids(scroll).contains(-15));
		final List<Integer> aviso = new ArrayList<>();
		// The banner as onResume leaves it, before the sync's end can be handled.
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			// Only post-resume is recorded: the banner's visibility right after onResume and
			// before the sync's end is handled.
			public void onActivityPostResumed(Activity a) { aviso.add(a.findViewById(R.id.linear_sincronizando).getVisibility()); }
			public void onActivityCreated(Activity a, Bundle b) {} public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {} public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {} public void onActivityDestroyed(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
		});
		// The Application's start sync is running when the user comes back to home.
		arrancarServicio();
		// A new home instance is built with the same Intent while the sync is running.
		Robolectric.buildActivity(CategoriasPadreActivity.class, inicio.getIntent()).setup();
		// Exactly one screen resumed, and it showed the banner.
		assertEquals(List.of(View.VISIBLE), aviso);
		// The instance just built is read back from Config.actividadActual, because the controller
		// that built it is not kept.
		inicio = (CategoriasPadreActivity) com.fennebex.templarium.Config.actividadActual;
		esperar(() -> !SyncService.sincronizando);
		assertEquals(View.GONE, inicio.findViewById(R.id.linear_sincronizando).getVisibility());

		scroll = inicio.findViewById(R.id.scroll);
		// The end of the sync added the Bolsa card, since a Bolsa ficha is in date.
		assertTrue(ids(scroll).contains(-15));
		assertEquals("1", ((TextView) inicio.findViewById(R.id.badge_concursos)).getText().toString());
		assertEquals("1", ((TextView) inicio.findViewById(R.id.badge_encuestas)).getText().toString());
		assertEquals("2", ((TextView) inicio.findViewById(R.id.badge_barra)).getText().toString());

		// Moves the carousel to the Bolsa card's index before it is tapped.
		scroll.SetFicha(ids(scroll).indexOf(-15), false);
		animar();
		pulsar(scroll, scroll.getHeight() / 2f);
		Intent lista = siguiente();
		assertEquals(-15, lista.getIntExtra("categoria_padre", 0));
		// The Bolsa list gets the opcionBolsa extra, and the bar takes the Bolsa colour.
		assertTrue(lista.getBooleanExtra("opcionBolsa", false));
		assertEquals(inicio.getResources().getColor(R.color.barra_bolsa), BarraInicializer.color);

		// Once no Bolsa ficha is in date, the next sync's end takes the card away.
		servidor.cambiar("fichas", "tipo", "promocionbolsa", "fechafin", "2020-01-01");
		// Queues a TOTAL sync; arrancarServicio then runs it.
		app.startService(new Intent(app, SyncService.class).putExtra(SyncService.TAG_TIPO, SyncService.TOTAL));
		arrancarServicio();
		esperar(() -> !SyncService.sincronizando);
		assertFalse(ids(scroll).contains(-15));
		// Restores the server's rows for the tests that follow.
		servidor.recargar();
	}

	/** First run shows the help pages, then the two prompts, whose answers are stored and shown in the menu; later starts skip them. */
	@Test
	public void primeraVezAyudaYPreguntas() throws Exception {
		Arranque.iniciarHastaInicio();
		// On first run the latest dialog is the help dialog.
		DialogBienvenida ayuda = (DialogBienvenida) ShadowDialog.getLatestDialog();
		ViewPager paginas = ayuda.findViewById(R.id.reviewpager);
		// The help has four pages; index 2 is the third, whose bullet img_3 turns active.
		assertEquals(4, paginas.getAdapter().getCount());
		paginas.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		ImageView vineta = ayuda.findViewById(R.id.img_3);
		assertEquals(R.drawable.active_help_bullet, shadowOf(vineta.getDrawable()).getCreatedFromResId());
		assertTrue(Arranque.textos(ayuda.getWindow().getDecorView()).contains(app.getString(R.string.pagina_3_texto)));

		// Closed with X: the help shows again on the next start.
		ayuda.findViewById(R.id.img_cerrar_dialogo).performClick();
		assertFalse(ayuda.isShowing());
		// Closing the help brings the first prompt, about additional content.
		assertEquals(app.getString(R.string.descripcion_contenido_adicional),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The negative answer is stored as false, and the promotions prompt follows.
		responder(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith(app.getString(R.string.promociones_cercanas)));
		responder(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(Util.getContenidoAdicionalSiempre(app));
		assertFalse(Util.getComprobarPromocionesCercanas(app));
		// Closed with X, the help stays on for the next start.
		assertTrue(Util.getMostrarAyuda(app));

		// Reset so that the null check below only sees dialogs from this second start.
		ShadowAlertDialog.reset();
		CategoriasPadreActivity luego = Robolectric.buildActivity(CategoriasPadreActivity.class, new Intent(app, CategoriasPadreActivity.class)).setup().get();
		// The menu switch shows the stored "no" to nearby promotions.
		assertFalse(((Switch) luego.findViewById(R.id.switch1)).isChecked());
		ayuda = (DialogBienvenida) ShadowDialog.getLatestDialog();
		ayuda.findViewById(R.id.cmd_siguiente).performClick();
		// Finishing the help with cmd_siguiente leads to no prompt, and the help is turned off.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(Util.getMostrarAyuda(app));
	}

	/** Opened from a promotions push, the prompt leads to the nearby-promotions list. */
	@Test
	public void notificacionDePromociones() throws Exception {
		ServidorGuia.iniciar();
		Util.setMostrarAyuda(app, false);
		// With help and first-run prompts off, the only dialog left is the promotions one.
		Util.setPrimeraVez(app, false);
		Intent push = new Intent(app, Splash.class).putExtra("notificacionesPromociones", true);
		Robolectric.buildActivity(Splash.class, push).setup();
		// Waits up to 10000 ms for the Intent that Splash starts next, and builds home from it.
		Intent inicio = Arranque.esperarActividad(app, 10000);
		Robolectric.buildActivity(CategoriasPadreActivity.class, inicio).setup();
		assertEquals(app.getString(R.string.mensaje_dialogo_promociones),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		responder(DialogInterface.BUTTON_POSITIVE);
		Intent lista = siguiente();
		assertEquals(CategoriasFichasFiltroActivity_new.class.getName(), lista.getComponent().getClassName());
		// The positive answer opens the list in nearby-promotions mode.
		assertTrue(lista.getBooleanExtra("promociones_cercanas", false));
	}

	/** A ficha pending from a push is opened after a full sync behind the progress dialog. */
	@Test
	public void fichaPendienteDeUnaNotificacion() throws Exception {
		ServidorGuia.iniciar();
		// A ficha id left pending as if by a push.
		Util.setComprobarFichaId(app, 1003);
		CategoriasPadreActivity inicio = Arranque.iniciarHastaInicio();
		// Home shows a progress dialog while the full sync runs.
		Dialog progreso = ShadowDialog.getLatestDialog();
		assertTrue(progreso.isShowing());
		arrancarServicio();
		// The dialog closes when the sync ends, and then the detail of the pending ficha opens.
		esperar(() -> !progreso.isShowing());
		Intent detalle = siguiente();
		assertEquals(DetallesFichaActivity.class.getName(), detalle.getComponent().getClassName());
		assertEquals(1003, detalle.getIntExtra("ficha", 0));
		// The pending id is cleared to -1, so the ficha is not opened again.
		assertEquals(-1, Util.getComprobarFichaId(app));
		// The ficha's English row is in the local store after the sync.
		assertTrue(hay(TemplariumContract.Fichas.buildFichaUriIdiomaId("1003", "en")));
	}

	/** The bar's menu button opens the menu; each entry opens what its code says. */
	@Test
	public void menuAbreCadaPantalla() throws Exception {
		CategoriasPadreActivity inicio = Arranque.iniciarHastaInicio();
		MultipleSlidingPaneLayout menu = inicio.findViewById(R.id.sliding_panels);
		inicio.findViewById(R.id.menu_barra).performClick();
		animar();
		// One panel fully slid in means the menu is open.
		assertEquals(1, menu.getPanelesTotalmenteDesplazados());

		EditText buscar = inicio.findViewById(R.id.texto_busqueda_menu);
		buscar.setText("castillo");
		inicio.findViewById(R.id.boton_busqueda_menu).performClick();
		assertEquals("castillo", siguiente().getStringExtra("filtro"));
		animar();
		// Sending a search also closes the menu.
		assertEquals(0, menu.getPanelesTotalmenteDesplazados());
		// The keyboard's search action sends the same filter.
		buscar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("castillo", siguiente().getStringExtra("filtro"));

		// Each pair maps a menu view id name to the boolean extra the list is opened with; the
		// view is found with getIdentifier.
		String[][] modos = {{"favoritos_menu", "favoritos"}, {"concursos_menu", "concursos"}, {"encuesta_menu", "encuestas"},
				{"promociones_cercanas_menu", "promociones_cercanas"}, {"telefonos_interes_menu", "telefonos"}};
		for (String[] modo : modos) {
			menu.findViewById(app.getResources().getIdentifier(modo[0], "id", app.getPackageName())).performClick();
			Intent lista = siguiente();
			assertEquals(CategoriasFichasFiltroActivity_new.class.getName(), lista.getComponent().getClassName());
			// The extra's name is the assertion message, so a failure shows which entry broke.
			assertTrue(modo[1], lista.getBooleanExtra(modo[1], false));
		}
		menu.findViewById(R.id.qr_menu).performClick();
		assertEquals(QrZxingActivity.class.getName(), siguiente().getComponent().getClassName());
		menu.findViewById(R.id.mapa_menu).performClick();
		Intent mapa = siguiente();
		assertEquals(MapaActivity.class.getName(), mapa.getComponent().getClassName());
		// The map opens with tipo 5.
		assertEquals(5, mapa.getIntExtra("tipo", 0));
		menu.findViewById(R.id.meteo_menu).performClick();
		// The weather entry opens a screen with tipo 2; its class is not checked.
		assertEquals(2, siguiente().getIntExtra("tipo", 0));
		menu.findViewById(R.id.notificaciones_menu).performClick();
		Intent notificaciones = siguiente();
		assertEquals(WebViewActivity.class.getName(), notificaciones.getComponent().getClassName());
		assertEquals(com.fennebex.templarium.Config.URL_NOTIFICACIONES, notificaciones.getStringExtra("url"));
		assertEquals(3, notificaciones.getIntExtra("tipo", 0));
		menu.findViewById(R.id.mosaico_menu).performClick();
		assertEquals(MosaicoActivity.class.getName(), siguiente().getComponent().getClassName());
		menu.findViewById(R.id.facebook_menu).performClick();
		// The social link opens with ACTION_VIEW.
		assertEquals(Intent.ACTION_VIEW, siguiente().getAction());
		menu.findViewById(R.id.creditos_menu_secun).performClick();
		Intent creditos = siguiente();
		assertEquals(CreditosActivity.class.getName(), creditos.getComponent().getClassName());

		// The credits screen has the menu and bar too: its back button leaves it.
		CreditosActivity pantalla = Robolectric.buildActivity(CreditosActivity.class, creditos).setup().get();
		pantalla.findViewById(R.id.menu_barra).performClick();
		animar();
		assertEquals(1, ((MultipleSlidingPaneLayout) pantalla.findViewById(R.id.sliding_panels)).getPanelesTotalmenteDesplazados());
		// The first back press only closes the open menu, so the screen is not finishing.
		pantalla.findViewById(R.id.atras_barra).performClick();
		animar();
		assertFalse(pantalla.isFinishing());
		pantalla.findViewById(R.id.atras_barra).performClick();
		// The second back press leaves the screen.
		assertTrue(pantalla.isFinishing());
	}

	/** Sub-panels, expandable blocks and the settings they hold. */
	@Test
	public void menuAjustes() throws Exception {
		CategoriasPadreActivity inicio = Arranque.iniciarHastaInicio();
		MultipleSlidingPaneLayout menu = inicio.findViewById(R.id.sliding_panels);
		inicio.findViewById(R.id.menu_barra).performClick();
		animar();
		// Each pair links a menu button to the sub-panel it opens.
		int[][] paneles = {{R.id.configuracion_menu, R.id.configuracion}, {R.id.redes_sociales_menu, R.id.linear_redes_sociales},
				{R.id.encuestas_concursos_menu, R.id.linear_encuestas_concursos}, {R.id.informacion_local_menu, R.id.linear_informacion_local}};
		for (int[] panel : paneles) {
			menu.findViewById(panel[0]).performClick();
			animar();
			assertEquals(2, menu.getPanelesTotalmenteDesplazados());
			// Only the chosen sub-panel is visible; the others stay hidden.
			for (int[] otro : paneles) assertEquals(otro == panel, menu.findViewById(otro[1]).getVisibility() == View.VISIBLE);
			// Back goes up one level, to the main menu, before the next sub-panel is tried.
			inicio.onBackPressed();
			animar();
		}
		menu.findViewById(R.id.configuracion_menu).performClick();
		animar();
		// Each pair links a block's heading to the container that expands under it.
		int[][] bloques = {{R.id.texto_notificaciones, R.id.linear_notificaciones_animacion}, {R.id.texto_favoritos, R.id.linear_favoritos_animacion},
				{R.id.texto_promociones_cercanas, R.id.linear_promociones_animacion}, {R.id.texto_contenido_adicional, R.id.linear_contenido_adicional}};
		for (int[] bloque : bloques) {
			menu.findViewById(bloque[0]).performClick();
			animar();
			// Only the last block tapped has height, so opening one block collapses the others.
			for (int[] otro : bloques) assertEquals(otro == bloque, menu.findViewById(otro[1]).getHeight() > 0);
		}

		// The Wi-Fi option stores false and shows its check as on.
		menu.findViewById(R.id.contenido_adicional_menu_wifi).performClick();
		assertFalse(Util.getContenidoAdicionalSiempre(app));
		ImageView wifi = menu.findViewById(R.id.check_wifi);
		assertEquals(R.drawable.check_on, shadowOf(wifi.getDrawable()).getCreatedFromResId());
		// The "always" option stores true and switches the Wi-Fi check off.
		menu.findViewById(R.id.contenido_adicional_menu_siempre).performClick();
		assertTrue(Util.getContenidoAdicionalSiempre(app));
		assertEquals(R.drawable.check_off, shadowOf(wifi.getDrawable()).getCreatedFromResId());

		LocationManager lm = app.getSystemService(LocationManager.class);
		Switch promociones = menu.findViewById(R.id.switch1);
		promociones.setChecked(false);
		assertFalse(Util.getComprobarPromocionesCercanas(app));
		promociones.setChecked(true);
		assertTrue(Util.getComprobarPromocionesCercanas(app));
		// Turning nearby promotions on registers location listeners; turning them off removes
		// every one of them.
		assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		promociones.setChecked(false);
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());

		ContentValues favorito = new ContentValues();
		favorito.put("FICHA_ID", 1001);
		// The favourite is inserted straight into the provider.
		app.getContentResolver().insert(TemplariumContract.Favoritos.CONTENT_URI, favorito);
		// The home adapter is kept to check below that the home list is rebuilt after the delete.
		Object adaptador = ((ScrollFichas) inicio.findViewById(R.id.scroll)).getAdapter();
		menu.findViewById(R.id.borrar_favoritos_menu).performClick();
		AlertDialog confirmar = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.mensaje_dialogo_borrar_favoritos), shadowOf(confirmar).getMessage().toString());
		// Confirming deletes all favourites, and home gets a new adapter.
		responder(DialogInterface.BUTTON_POSITIVE);
		assertFalse(hay(TemplariumContract.Favoritos.CONTENT_URI));
		assertTrue(adaptador != ((ScrollFichas) inicio.findViewById(R.id.scroll)).getAdapter());
	}

	/** The harmless mistake the menu checks for: an empty search is not sent. */
	@Test
	public void busquedaVaciaNoSeEnvia() throws Exception {
		CategoriasPadreActivity inicio = Arranque.iniciarHastaInicio();
		inicio.findViewById(R.id.menu_barra).performClick();
		animar();
		// Neither the button nor the keyboard action sends a search when the text is empty.
		inicio.findViewById(R.id.boton_busqueda_menu).performClick();
		((EditText) inicio.findViewById(R.id.texto_busqueda_menu)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// siguiente returns null here, so no Intent was started.
		assertNull(siguiente());
	}
}
