/*
 * Drives the category list screen (CategoriasFichasFiltroActivity_new) end to end under
 * Robolectric. preparar builds the home screen and runs a full sync before each test. Each test
 * then opens the list through a carousel tap, a side-menu entry or a hand-built Intent, and checks
 * its rows, filters, row actions and reminders. Robolectric only records started activities and
 * services, so the helpers pull the next Intent from the application shadow and build the activity
 * or SyncService themselves. esperar follows every UI step so the main looper and background work
 * can catch up, and extra data goes straight into the app's content provider.
 */
package com.fennebex.templarium;

import static com.fennebex.templarium.Arranque.contar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fennebex.templarium.provider.TemplariumContract;
import com.fennebex.templarium.recivers.ReciverAlarmEvento;
import com.fennebex.templarium.services.SyncService;
import com.fennebex.templarium.ui.activitys.CategoriasFichasFiltroActivity_new;
import com.fennebex.templarium.ui.activitys.CategoriasPadreActivity;
import com.fennebex.templarium.ui.activitys.DetallesFichaActivity;
import com.fennebex.templarium.ui.activitys.MapaActivity;
import com.fennebex.templarium.ui.lista_categorias_fichas.AdapterCategoriasFichas_sin_querys;
import com.fennebex.templarium.ui.lista_categorias_fichas.CategoriasYFichas;
import com.fennebex.templarium.ui.scroll_fichas.categorias_padre.AdapterCategoriasPadre;
import com.fennebex.templarium.ui.scroll_fichas.categorias_padre.CategoriaPadre;
import com.fennebex.templarium.ui.scroll_fichas_base.FichaClickListener;
import com.fennebex.templarium.ui.scroll_fichas_base.ScrollFichas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The category list in its modes, filter bar, events calendar, row actions and event reminders. */
@RunWith(RobolectricTestRunner.class)
public class ListaCategoriasTest {
	/**
	 * Application whose shadow records started activities and services, and whose content resolver
	 * the tests use to insert and count rows.
	 */
	Application app;
	/**
	 * Home screen built anew before each test; tocarCategoria and menu act on it.
	 */
	CategoriasPadreActivity inicio;

	/** Starts the app and runs the full sync it asks for at start; the home refreshes when it ends. */
	@Before
	public void preparar() throws Exception {
		inicio = Arranque.iniciarHastaInicio();
		app = RuntimeEnvironment.getApplication();
		// Only the queued service starts with tipo TOTAL are run; ejecutarServicios consumes and
		// drops any other start queued at launch.
		ejecutarServicios(SyncService.TOTAL);
		// Waits up to 60 seconds for the static sincronizando flag to clear, pumping the looper
		// between checks. If sync never ends, the assertion fails instead of hanging. The loop
		// after it drains the activity starts left from startup, so a test's siguiente sees only
		// Intents the test itself caused.
		long fin = System.currentTimeMillis() + 60000;
		while (SyncService.sincronizando && System.currentTimeMillis() < fin) esperar();
		assertFalse("sin sincronizar", SyncService.sincronizando);
		while (shadowOf(app).getNextStartedActivity() != null) ;
	}

	/** Hands the SyncService starts of this tipo to the service, as Android would. */
	void ejecutarServicios(int tipo) {
		// Each getNextStartedService call removes that Intent from the queue, so starts of other
		// tipos are discarded, not kept for a later call. A start without TAG_TIPO reads as -1 and
		// never matches a real tipo. Each match gets a fresh service instance that is created and
		// given one startCommand.
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null)
			if (i.getIntExtra(SyncService.TAG_TIPO, -1) == tipo)
				Robolectric.buildService(SyncService.class, i).create().startCommand(0, 1);
	}

	/**
	 * Five rounds of 20 ms real sleep and 60 ms of simulated main-looper time: about 100 ms real
	 * and 300 ms looper time. This lets background threads post their results and lets delayed
	 * main-thread tasks within that span run.
	 */
	static void esperar() throws InterruptedException {
		for (int i = 0; i < 5; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
		}
	}

	/**
	 * Lets pending work run, then returns and consumes the next recorded activity start, or null
	 * when there is none.
	 */
	Intent siguiente() throws InterruptedException {
		esperar();
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Fails unless the Intent targets the list activity. setup() then takes the activity through
	 * create, start, resume and visible with this Intent as its launch Intent, so it reads the
	 * same extras a real launch would.
	 */
	CategoriasFichasFiltroActivity_new abrir(Intent intent) throws InterruptedException {
		assertEquals(CategoriasFichasFiltroActivity_new.class.getName(), intent.getComponent().getClassName());
		CategoriasFichasFiltroActivity_new a = Robolectric.buildActivity(CategoriasFichasFiltroActivity_new.class, intent).setup().get();
		esperar();
		return a;
	}

	/** Taps the home carousel card of a top-level category and returns the Intent it starts. */
	Intent tocarCategoria(int id) throws Exception {
		ScrollFichas scroll = inicio.findViewById(R.id.scroll);
		List<?> datos = ((AdapterCategoriasPadre) scroll.getAdapter()).getDatos();
		// If no card has the id, indice stays -1 and is passed on unchanged; with duplicate ids,
		// the last match wins.
		int indice = -1;
		for (int i = 0; i < datos.size(); i++)
			if (((CategoriaPadre) datos.get(i)).getId() == id) indice = i;
		// The carousel's click listener is a private field, so it is read by reflection and called
		// directly with the position. This skips touch handling, and the view argument is null.
		Field f = ScrollFichas.class.getDeclaredField("fichaClickListener");
		f.setAccessible(true);
		((FichaClickListener) f.get(scroll)).fichaSeleccionada(indice, null);
		return siguiente();
	}

	/** Taps a side-menu entry of the home screen and returns the Intent it starts. */
	Intent menu(int id) throws InterruptedException {
		// performClick runs the entry's listener synchronously; siguiente then collects the
		// activity it started.
		inicio.findViewById(id).performClick();
		return siguiente();
	}

	static AdapterCategoriasFichas_sin_querys adaptador(CategoriasFichasFiltroActivity_new a) {
		// On the list screen R.id.scroll is a ListView, not the home's ScrollFichas. The cast
		// fails if another adapter class is set, and null comes back if no adapter is set.
		return (AdapterCategoriasFichas_sin_querys) ((ListView) a.findViewById(R.id.scroll)).getAdapter();
	}

	/** Titles of the list (headers by their text), without the top spacer. */
	static List<String> titulos(CategoriasFichasFiltroActivity_new a) {
		List<String> r = new ArrayList<>();
		AdapterCategoriasFichas_sin_querys ad = adaptador(a);
		// Stops before the last adapter item, the spacer, so an adapter of 4 items yields 3
		// titles; a null adapter gives an empty list.
		for (int i = 0; ad != null && i < ad.getCount() - 1; i++) {
			CategoriasYFichas e = ad.getItem(i);
			// Items with id -1 are section headers, whose shown text is in descripcion rather than
			// titulo, as with the event headers in eventosYCalendario.
			r.add(e.getId() == -1 ? e.getDescripcion() : e.getTitulo());
		}
		return r;
	}

	/** The row on screen that shows this title. */
	static View fila(CategoriasFichasFiltroActivity_new a, String titulo) {
		// Only children currently laid out in the ListView are searched, so a row scrolled off
		// screen is not found. The first match wins, and a failure lists the texts on screen.
		ListView l = a.findViewById(R.id.scroll);
		for (int i = 0; i < l.getChildCount(); i++) {
			TextView t = l.getChildAt(i).findViewById(R.id.texto_titulo_item_lista);
			if (t != null && t.getText().toString().equals(titulo)) return l.getChildAt(i);
		}
		throw new AssertionError("no hay fila " + titulo + " en " + Arranque.textos(l));
	}

	static String subtitulo(CategoriasFichasFiltroActivity_new a, String titulo) {
		// For the distance sort, this subtitle holds the formatted distance checked in
		// filtrarYOrdenar.
		return ((TextView) fila(a, titulo).findViewById(R.id.texto_subtitulo_item_lista)).getText().toString();
	}

	/** Long-presses a row so it slides open and shows its actions. */
	static View abrirFila(CategoriasFichasFiltroActivity_new a, String titulo) throws InterruptedException {
		View f = fila(a, titulo);
		// The long press goes to the row's inner general layout, while the row root is returned
		// because the action views are looked up from it.
		f.findViewById(R.id.linear_general_item_lista).performLongClick();
		esperar();
		return f;
	}

	/** The first visible view under raiz that is a TextView showing texto. */
	static TextView conTexto(View raiz, String texto) {
		// Depth-first and pre-order, with exact matching on the full text. An invisible view
		// returns before its children are visited, so a hidden subtree is never searched.
		if (raiz.getVisibility() != View.VISIBLE) return null;
		if (raiz instanceof TextView && ((TextView) raiz).getText().toString().equals(texto)) return (TextView) raiz;
		if (raiz instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
				TextView t = conTexto(((ViewGroup) raiz).getChildAt(i), texto);
				if (t != null) return t;
			}
		return null;
	}

	static <T extends View> List<T> vistas(View raiz, Class<T> clase, List<T> r) {
		// Unlike conTexto, an invisible parent's children are still visited, so a visible view
		// under a hidden parent is collected. Results are added to r in tree order, and r itself
		// is returned.
		if (clase.isInstance(raiz) && raiz.getVisibility() == View.VISIBLE) r.add(clase.cast(raiz));
		if (raiz instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) vistas(((ViewGroup) raiz).getChildAt(i), clase, r);
		return r;
	}

	static Button boton(View raiz, String texto) {
		// Takes the first visible Button in tree order whose text equals texto exactly.
		for (Button b : vistas(raiz, Button.class, new ArrayList<>()))
			if (b.getText().toString().equals(texto)) return b;
		throw new AssertionError("no hay botón " + texto);
	}

	/** Taps the filter-bar button showing texto, then the drop-down entry opcion. */
	static void elegir(CategoriasFichasFiltroActivity_new a, String texto, String opcion) throws InterruptedException {
		View raiz = a.getWindow().getDecorView();
		boton(raiz, texto).performClick();
		esperar();
		// Every visible ListView except the main list is treated as the open drop-down. The first
		// item equal to opcion is clicked with the child at the same index, so positions and
		// laid-out children are taken to line up from index 0.
		for (ListView l : vistas(raiz, ListView.class, new ArrayList<>())) {
			if (l.getId() == R.id.scroll) continue;
			for (int i = 0; i < l.getAdapter().getCount(); i++)
				if (l.getAdapter().getItem(i).equals(opcion)) {
					l.performItemClick(l.getChildAt(i), i, i);
					esperar();
					return;
				}
		}
		throw new AssertionError("no hay opción " + opcion);
	}

	static List<String> opciones(CategoriasFichasFiltroActivity_new a, String texto) throws InterruptedException {
		View raiz = a.getWindow().getDecorView();
		// Opens the drop-down under the button that shows texto. It copies every item of the
		// non-main ListViews, then taps the same button again to close it without picking, leaving
		// the filter as it was.
		boton(raiz, texto).performClick();
		esperar();
		List<String> r = new ArrayList<>();
		for (ListView l : vistas(raiz, ListView.class, new ArrayList<>()))
			for (int i = 0; l.getId() != R.id.scroll && i < l.getAdapter().getCount(); i++) r.add((String) l.getAdapter().getItem(i));
		boton(raiz, texto).performClick();
		return r;
	}

	void fijarPosicion(double lat, double lng) throws InterruptedException {
		LocationManager lm = app.getSystemService(LocationManager.class);
		// The fix uses the provider that LocationManager rates best for an empty Criteria, enabled
		// or not (false). It is stamped with the current time, then the shadow delivers it to
		// registered listeners, and esperar lets the screen react.
		Location l = new Location(lm.getBestProvider(new Criteria(), false));
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
		esperar();
	}

	void insertarFicha(int id, String nombre, int categoria, String tipo, String inicio, String hora, String entidades) {
		// Single-day event: the end date is the start date.
		insertarFicha(id, nombre, categoria, tipo, inicio, inicio, hora, entidades);
	}

	void insertarFicha(int id, String nombre, int categoria, String tipo, String inicio, String fin, String hora, String entidades) {
		// Writes an English ficha row whose description and short description repeat the name. Its
		// publication window spans far beyond the test run, and the end time is left empty. It
		// then links the ficha to categoria in CategoriasFichas, where FICHA_ID is stored as text.
		ContentValues v = new ContentValues();
		v.put("ficha_id", id);
		v.put("idioma", "en");
		v.put("nombre", nombre);
		v.put("descripcion", nombre);
		v.put("descripcioncorta", nombre);
		v.put("tipo", tipo);
		v.put("fechadesdepublicacion", "2000-01-01");
		v.put("fechahastapublicacion", "2099-12-31");
		v.put("fechainicio", inicio);
		v.put("fechafin", fin);
		v.put("horainicio", hora);
		v.put("horafin", "");
		v.put("entidades", entidades);
		v.put("prioridad", 0);
		v.put("version", "2024-01-10 10:00:00");
		app.getContentResolver().insert(TemplariumContract.Fichas.CONTENT_URI, v);
		v = new ContentValues();
		v.put("categoria_id", categoria);
		v.put("FICHA_ID", "" + id);
		v.put("version", "2024-01-10 10:00:00");
		app.getContentResolver().insert(TemplariumContract.CategoriasFichas.CONTENT_URI, v);
	}

	/** Category mode: subcategories, then a featured ficha, its detail and back. */
	@Test
	public void categoriaSubcategoriaYFicha() throws Exception {
		// Card -12 opens a list holding only its two subcategories.
		CategoriasFichasFiltroActivity_new turismo = abrir(tocarCategoria(-12));
		assertEquals(Arrays.asList("Monuments", "Museums"), titulos(turismo));

		fila(turismo, "Museums").findViewById(R.id.linear_general_item_lista).performClick();
		Intent i = siguiente();
		// The subcategory tap passes its own id as categoria_padre and the card it came from as
		// categoria_padre_padre.
		assertEquals(2, i.getIntExtra("categoria_padre", 0));
		assertEquals(-12, i.getIntExtra("categoria_padre_padre", 0));
		CategoriasFichasFiltroActivity_new museos = abrir(i);
		assertEquals(Arrays.asList("Temple Museum"), titulos(museos));
		// The ficha row's left stripe is a plain ColorDrawable, compared with the rosa_barra
		// colour resource.
		ColorDrawable franja = (ColorDrawable) fila(museos, "Temple Museum").findViewById(R.id.franja_izquierda_item_lista).getBackground();
		assertEquals(app.getColor(R.color.rosa_barra), franja.getColor());

		fila(museos, "Temple Museum").findViewById(R.id.linear_general_item_lista).performClick();
		i = siguiente();
		assertEquals(DetallesFichaActivity.class.getName(), i.getComponent().getClassName());
		// The detail Intent carries the ficha id under the extra "ficha".
		assertEquals(1003, i.getIntExtra("ficha", 0));
		// Back on this list finishes it rather than starting another screen.
		museos.onBackPressed();
		assertTrue(museos.isFinishing());
	}

	/** Search from the side menu; a favourites list with nothing in it shows its message. */
	@Test
	public void busquedaYListaVacia() throws Exception {
		((TextView) inicio.findViewById(R.id.texto_busqueda_menu)).setText("castle");
		// The search text is set on the home field before the menu button is tapped. The result is
		// checked by presence and absence, not by order.
		CategoriasFichasFiltroActivity_new busqueda = abrir(menu(R.id.boton_busqueda_menu));
		assertTrue(titulos(busqueda).contains("Templar Castle"));
		assertFalse(titulos(busqueda).contains("Temple Museum"));

		CategoriasFichasFiltroActivity_new favoritos = abrir(menu(R.id.favoritos_menu));
		// With no favourites, the txt_no_hay_elementos view is shown.
		assertEquals(View.VISIBLE, favoritos.findViewById(R.id.txt_no_hay_elementos).getVisibility());
	}

	/** Contests and surveys: each lists its fichas and clears its badge rows. */
	@Test
	public void concursosYEncuestasBorranSusAvisos() throws Exception {
		// One badge row per kind, both in English. Opening contests must clear only the contest
		// badge, and opening surveys then clears the survey one.
		for (Object[] badge : new Object[][]{{"concurso", 1016}, {"encuesta", 1017}}) {
			ContentValues v = new ContentValues();
			v.put("idioma", "en");
			v.put("tipo", (String) badge[0]);
			v.put("FICHA_ID", (Integer) badge[1]);
			app.getContentResolver().insert(TemplariumContract.Badge.CONTENT_URI, v);
		}
		CategoriasFichasFiltroActivity_new concursos = abrir(menu(R.id.concursos_menu));
		assertEquals(Arrays.asList("Photo contest"), titulos(concursos));
		assertEquals(0, contar(TemplariumContract.Badge.buildConcursosBadge("en")));
		assertEquals(1, contar(TemplariumContract.Badge.buildEncuestasBadge("en")));

		CategoriasFichasFiltroActivity_new encuestas = abrir(menu(R.id.encuesta_menu));
		assertEquals(Arrays.asList("Visitor survey"), titulos(encuestas));
		assertEquals(0, contar(TemplariumContract.Badge.buildEncuestasBadge("en")));
	}

	/**
	 * Favourites: removing one asks first; kept, it sends no statistic; confirmed, the row,
	 * its favoritos row go and the statistic is sent.
	 */
	@Test
	public void favoritosPreguntaAntesDeQuitar() throws Exception {
		// Marks ficha 1001 as a favourite under category 0 directly in the provider.
		ContentValues v = new ContentValues();
		v.put("categoria_id", 0);
		v.put("FICHA_ID", 1001);
		app.getContentResolver().insert(TemplariumContract.Favoritos.CONTENT_URI, v);
		CategoriasFichasFiltroActivity_new favoritos = abrir(menu(R.id.favoritos_menu));
		assertEquals(Arrays.asList("Templar Castle"), titulos(favoritos));

		// The star in the opened row asks first, with the advertencia_borrado_favorito message.
		View estrella = abrirFila(favoritos, "Templar Castle").findViewById(R.id.linear_favorito_item);
		estrella.performClick();
		AlertDialog pregunta = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.advertencia_borrado_favorito), shadowOf(pregunta).getMessage().toString());
		pregunta.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		esperar();
		// Statistics starts queued by the tap are run before counting, so a zero count means none
		// was recorded, not that none was written yet.
		ejecutarServicios(SyncService.ESTADISTICAS);
		assertEquals(Arrays.asList("Templar Castle"), titulos(favoritos));
		assertEquals(0, contar(TemplariumContract.Estadisticas.CONTENT_URI));

		estrella.performClick();
		// Confirming removes the row from the list and from the table, and writes exactly one
		// statistic.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar();
		ejecutarServicios(SyncService.ESTADISTICAS);
		assertEquals(Arrays.asList(), titulos(favoritos));
		assertEquals(0, contar(TemplariumContract.Favoritos.CONTENT_URI));
		assertEquals(1, contar(TemplariumContract.Estadisticas.CONTENT_URI));
	}

	/** Bolsa from the home carousel: legend, prices coloured by the units left. */
	@Test
	public void bolsaLeyendaYPrecios() throws Exception {
		// Card -15 starts the list with opcionBolsa true.
		Intent i = tocarCategoria(-15);
		assertTrue(i.getBooleanExtra("opcionBolsa", false));
		CategoriasFichasFiltroActivity_new bolsa = abrir(i);
		assertEquals(View.VISIBLE, bolsa.findViewById(R.id.linear_leyenda).getVisibility());
		// Prices show a euro suffix, and their background colour follows the units left: orange
		// for the sword, red for the shield.
		TextView espada = fila(bolsa, "Templar sword replica").findViewById(R.id.precio_item_lista);
		assertEquals("45€", espada.getText().toString());
		assertEquals(app.getColor(R.color.naranja_bolsa), ((ColorDrawable) espada.getBackground()).getColor());
		TextView escudo = fila(bolsa, "Shield of the Order").findViewById(R.id.precio_item_lista);
		assertEquals("80€", escudo.getText().toString());
		assertEquals(app.getColor(R.color.rojo_bolsa), ((ColorDrawable) escudo.getBackground()).getColor());

		// With the bolsa flag alone, the list shows the bought ones.
		insertarFicha(1090, "Bought sword", 0, "miscompras", "1900-01-01", "", "Armoury");
		// Opened with opcionBolsa and no category, the list shows fichas of tipo miscompras, such
		// as the one just inserted under category 0.
		Intent compras = new Intent(app, CategoriasFichasFiltroActivity_new.class).putExtra("opcionBolsa", true);
		assertEquals(Arrays.asList("Bought sword"), titulos(abrir(compras)));
	}

	/** Promotions of a ficha, opened from that ficha's detail screen. */
	@Test
	public void promocionesDeUnaFicha() throws Exception {
		// Opens the detail of ficha 1006 directly, without going through a list.
		DetallesFichaActivity detalle = Robolectric.buildActivity(DetallesFichaActivity.class,
				new Intent(app, DetallesFichaActivity.class).putExtra("ficha", 1006)).setup().get();
		esperar();
		// Finds the visible label equal to the promociones string, then climbs to the first
		// ancestor that has a click listener, since the tappable view wraps the label. A missing
		// label ends in a NullPointerException.
		View boton = conTexto(detalle.getWindow().getDecorView(), app.getString(R.string.promociones));
		while (!boton.hasOnClickListeners()) boton = (View) boton.getParent();
		boton.performClick();
		Intent i = siguiente();
		// The promotions list learns its ficha through categoria_padre_padre.
		assertEquals(1006, i.getIntExtra("categoria_padre_padre", 0));
		CategoriasFichasFiltroActivity_new promociones = abrir(i);
		assertEquals(Arrays.asList("2-for-1 crafts"), titulos(promociones));
	}

	/** Nearby promotions: after a fix, only the promotion whose shop is within the distance; take me opens its promotion map. */
	@Test
	public void promocionesCercanasYLlevame() throws Exception {
		// The list opens before any fix; the fix that follows makes it keep only the promotion
		// within range, not the one a little farther away.
		CategoriasFichasFiltroActivity_new cercanas = abrir(menu(R.id.promociones_cercanas_menu));
		// About 470 m west of Artesanía La Cruz (1010's shop) and 540 m from the Mesón (1011's).
		fijarPosicion(42.5452, -6.60153);
		assertEquals(Arrays.asList("2-for-1 crafts"), titulos(cercanas));

		// Take me opens MapaActivity in promotion mode, with the promotion's id, and returns to
		// the promotions list.
		abrirFila(cercanas, "2-for-1 crafts").findViewById(R.id.linear_llevame_item).performClick();
		Intent i = siguiente();
		assertEquals(MapaActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(MapaActivity.TIPO_PROMOCION, i.getIntExtra("tipo", -1));
		assertEquals(1010, i.getIntExtra("id", -1));
		assertEquals(MapaActivity.TIPO_ATRAS_PROMOCIONES, i.getIntExtra("tipo_atras", -1));
	}

	/** Phones of interest: a tap asks for that entry; after Cancelar another tap dials its number, leading zero kept. */
	@Test
	public void telefonoPulsadoEsElQueSeMarca() throws Exception {
		CategoriasFichasFiltroActivity_new telefonos = abrir(menu(R.id.telefonos_interes_menu));
		ListView lista = telefonos.findViewById(R.id.scroll);
		// Three entries. The taps use positions 2, then 1, each with its matching child view, so
		// the dialog must name the entry tapped now, not an earlier one.
		assertEquals(3, lista.getAdapter().getCount());
		lista.performItemClick(lista.getChildAt(2), 2, 2);
		AlertDialog pregunta = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(pregunta).getMessage().toString().contains("Tourist Office"));
		pregunta.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		esperar();
		lista.performItemClick(lista.getChildAt(1), 1, 1);
		pregunta = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(pregunta).getMessage().toString().contains("Local Police"));
		// Positive dials with ACTION_DIAL; the leading zero in the data shows the number is
		// handled as text, not as an integer.
		pregunta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent i = siguiente();
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		assertEquals("tel:092", i.getDataString());
	}

	/** Entity filter, order by name, order by distance with labels, and the GPS-off dialog. */
	@Test
	public void filtrarYOrdenar() throws Exception {
		// The monuments list, opened by category id 1.
		CategoriasFichasFiltroActivity_new monumentos = abrir(new Intent(app, CategoriasFichasFiltroActivity_new.class).putExtra("categoria_padre", 1));
		String todos = app.getString(R.string.todos);
		assertEquals(Arrays.asList(todos, "Town council", "Diocese"), opciones(monumentos, todos));
		// After a pick the button shows the chosen entity, which is why the next elegir looks for
		// the "Diocese" button.
		elegir(monumentos, todos, "Diocese");
		assertEquals(Arrays.asList("St Mary's Church"), titulos(monumentos));
		elegir(monumentos, "Diocese", todos);
		assertEquals(Arrays.asList("Templar Castle", "St Mary's Church"), titulos(monumentos));

		String ordenar = app.getString(R.string.ordenar_filtro);
		// Sorting by name is alphabetical, so "St Mary's Church" comes before "Templar Castle".
		elegir(monumentos, ordenar, app.getString(R.string.nombre_filtro));
		assertEquals(Arrays.asList("St Mary's Church", "Templar Castle"), titulos(monumentos));
		// The church, a basic ficha, now gets the castle's row back, without the castle's buttons.
		assertEquals(View.GONE, fila(monumentos, "St Mary's Church").findViewById(R.id.linear_favorito_item).getVisibility());

		LocationManager lm = app.getSystemService(LocationManager.class);
		// With GPS off, choosing distance shows the gps_desactivado_ordenar dialog, and its
		// positive button opens the location settings screen.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		String distancia = app.getString(R.string.distancia_filtro);
		elegir(monumentos, app.getString(R.string.nombre_filtro), distancia);
		AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.gps_desactivado_ordenar), shadowOf(gps).getMessage().toString());
		gps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, siguiente().getAction());

		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The button now reads the distance label. Choosing distance again with GPS on waits for a
		// fix, and a fix at the castle gives it 0.00 Km and first place.
		elegir(monumentos, distancia, distancia);
		fijarPosicion(42.5455, -6.5968);
		assertEquals(Arrays.asList("Templar Castle", "St Mary's Church"), titulos(monumentos));
		// String.format uses the default locale, so the expected text has the same decimal
		// separator the device would show. The church, about 0.2 km away, matches either
		// separator.
		assertEquals(String.format("%.2f Km", 0.0), subtitulo(monumentos, "Templar Castle"));
		assertTrue(subtitulo(monumentos, "St Mary's Church").matches("0[.,]2\\d Km"));
	}

	/**
	 * Event headers, the calendar with event days coloured, a picked day (also holding an
	 * event with no end date), and "any date".
	 */
	@Test
	public void eventosYCalendario() throws Exception {
		// The inserted events fall next year, so they stay in the future on whatever day the test
		// runs.
		int anio = Calendar.getInstance().get(Calendar.YEAR) + 1;
		insertarFicha(9001, "Nativity play", -11, "evento", anio + "-12-20", "18:00", "Parish");
		// The second event uses the longer insert with its own end value, the case of an event
		// without an end date; it must still appear under the picked day.
		insertarFicha(9002, "Carol singing", -11, "evento", anio + "-12-20", "1900-01-01", "19:00", "Parish");
		CategoriasFichasFiltroActivity_new eventos = abrir(tocarCategoria(-11));
		String noTePierdas = app.getString(R.string.no_te_pierdas), deInteres = app.getString(R.string.eventos_de_interes);
		// Expected order: the no_te_pierdas header, a sub-header and its events, then the
		// eventos_de_interes header and its events.
		List<String> todos = Arrays.asList(noTePierdas, "Concerts", "Organ concert", "Nativity play", deInteres, "Medieval fair", "Carol singing");
		assertEquals(todos, titulos(eventos));

		View raiz = eventos.getWindow().getDecorView();
		// The date button opens a calendar; the loop taps ">" up to 30 times until the title of
		// the target month is shown.
		boton(raiz, app.getString(R.string.cualquier_fecha)).performClick();
		esperar();
		Calendar diciembre = Calendar.getInstance();
		diciembre.set(anio, Calendar.DECEMBER, 20);
		String mes = new SimpleDateFormat("MMMM yyyy").format(diciembre.getTime());
		for (int i = 0; i < 30 && conTexto(raiz, mes) == null; i++) {
			conTexto(raiz, ">").performClick();
			esperar();
		}
		// Day 20 is searched only inside the month title's grandparent, so a "20" elsewhere on
		// screen is not taken. A day that has events is drawn in verde_bolsa.
		TextView dia = conTexto((View) conTexto(raiz, mes).getParent().getParent(), "20");
		assertEquals(app.getColor(R.color.verde_bolsa), dia.getCurrentTextColor());
		dia.performClick();
		esperar();
		// Picking the day keeps only the events on it, still under both headers.
		assertEquals(Arrays.asList(noTePierdas, "Nativity play", deInteres, "Carol singing"), titulos(eventos));

		// The date button now shows the picked day as day-month-year. Tapping it and choosing
		// cualquier_fecha restores every row.
		boton(raiz, "20-12-" + anio).performClick();
		esperar();
		conTexto(raiz, app.getString(R.string.cualquier_fecha)).performClick();
		esperar();
		assertEquals(todos, titulos(eventos));
	}

	/** The actions of an opened row: call, take me, favourite (with its statistic) and share. */
	@Test
	public void accionesDeFila() throws Exception {
		CategoriasFichasFiltroActivity_new monumentos = abrir(new Intent(app, CategoriasFichasFiltroActivity_new.class).putExtra("categoria_padre", 1));
		View castillo = abrirFila(monumentos, "Templar Castle");

		// Call dials the ficha's phone number with ACTION_DIAL.
		castillo.findViewById(R.id.linear_llamar_item).performClick();
		Intent i = siguiente();
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		assertEquals("tel:987000001", i.getDataString());

		// Take me opens MapaActivity in take-me mode for ficha 1001 and returns to category 1.
		castillo.findViewById(R.id.linear_llevame_item).performClick();
		i = siguiente();
		assertEquals(MapaActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(MapaActivity.TIPO_LLEVAME, i.getIntExtra("tipo", -1));
		assertEquals(1001, i.getIntExtra("id", -1));
		assertEquals(MapaActivity.TIPO_ATRAS_CATEGORIA, i.getIntExtra("tipo_atras", -1));
		assertEquals(1, i.getIntExtra("id_atras", -1));

		// The star toggles: the first tap adds a favourite row for category -1 and ficha 1001, and
		// the second removes it.
		castillo.findViewById(R.id.linear_favorito_item).performClick();
		assertEquals(1, contar(TemplariumContract.Favoritos.buildFavoritoPorIdCategoriaFicha(-1, 1001)));
		castillo.findViewById(R.id.linear_favorito_item).performClick();
		assertEquals(0, contar(TemplariumContract.Favoritos.buildFavoritoPorIdCategoriaFicha(-1, 1001)));
		// Statistics starts are run after each action so their rows exist before the query below.
		ejecutarServicios(SyncService.ESTADISTICAS);
		castillo.findViewById(R.id.linear_compartir_item).performClick();
		ejecutarServicios(SyncService.ESTADISTICAS);
		i = siguiente();
		assertEquals(Intent.ACTION_SEND, i.getAction());
		assertEquals("http://www.servidor-guia.example/ficha/1001", i.getStringExtra(Intent.EXTRA_TEXT));

		List<String> indicadores = new ArrayList<>();
		// Reads ficha 1001's statistics in insert order. Only the favourite add and the share are
		// recorded, not the removal.
		try (Cursor c = app.getContentResolver().query(TemplariumContract.Estadisticas.CONTENT_URI,
				new String[]{"indicador_id"}, "entidad_id = ?", new String[]{"1001"}, "_id")) {
			while (c.moveToNext()) indicadores.add(c.getString(0));
		}
		assertEquals(Arrays.asList(Config.ESTADISTICAS_FAVORITOS, Config.ESTADISTICAS_COMPARTIR), indicadores);
	}

	/**
	 * The bell asks date and time (again after Back), sets the alarm; the notification it
	 * posts reopens the list, also with a reminder from another list in the bar.
	 */
	@Test
	public void avisoDeEvento() throws Exception {
		CategoriasFichasFiltroActivity_new eventos = abrir(tocarCategoria(-11));
		// The first bell tap's date and time dialog is cancelled, as Back would do; the bell must
		// still ask again afterwards.
		fila(eventos, "Organ concert").findViewById(R.id.campana_item_lista).performClick();
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		esperar();
		// Resetting the shadow's record means the next getLatestAlertDialog can only return the
		// dialog from the second tap.
		ShadowAlertDialog.reset();
		fila(eventos, "Organ concert").findViewById(R.id.campana_item_lista).performClick();
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		View vista = dialogo.getWindow().getDecorView();
		// Fills the first DatePicker and TimePicker in the dialog before confirming.
		vistas(vista, DatePicker.class, new ArrayList<>()).get(0).updateDate(2030, Calendar.MAY, 4);
		TimePicker hora = vistas(vista, TimePicker.class, new ArrayList<>()).get(0);
		hora.setHour(19);
		hora.setMinute(30);
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar();
		// Once the reminder is set, that row's bell is hidden.
		assertEquals(View.GONE, fila(eventos, "Organ concert").findViewById(R.id.campana_item_lista).getVisibility());

		ShadowAlarmManager alarmas = shadowOf(app.getSystemService(AlarmManager.class));
		// The trigger time, read back in the default time zone, matches the picked year, hour and
		// minute.
		ShadowAlarmManager.ScheduledAlarm alarma = alarmas.getNextScheduledAlarm();
		Calendar cuando = Calendar.getInstance();
		cuando.setTimeInMillis(alarma.getTriggerAtMs());
		assertEquals(2030, cuando.get(Calendar.YEAR));
		assertEquals(19, cuando.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, cuando.get(Calendar.MINUTE));

		// The alarm's PendingIntent targets ReciverAlarmEvento; broadcasting its saved Intent runs
		// the receiver as the alarm would.
		Intent aviso = shadowOf(alarma.operation).getSavedIntent();
		assertEquals(ReciverAlarmEvento.class.getName(), aviso.getComponent().getClassName());
		app.sendBroadcast(aviso);
		// A second reminder, for category 2 and event 1003, posts its own notification, and the
		// first must still reopen its own list.
		app.sendBroadcast(new Intent(aviso).putExtra("categoria_padre", 2).putExtra("id_evento", 1003));
		esperar();
		// The notification id is the event id with "1" appended as decimal text; for example,
		// id_evento 7 gives 71.
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(Integer.parseInt(aviso.getIntExtra("id_evento", 0) + "1"));
		assertEquals("Organ concert", n.extras.getString(Notification.EXTRA_TITLE));
		// The notification's content Intent reopens the events list, category -11, which still
		// holds the row.
		Intent vuelta = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(-11, vuelta.getIntExtra("categoria_padre", 0));
		assertTrue(titulos(abrir(vuelta)).contains("Organ concert"));
	}

	/** A second tap before the next screen opens is ignored: one detail screen, not two. */
	@Test
	public void dobleToqueAbreUnaSolaFicha() throws Exception {
		CategoriasFichasFiltroActivity_new museos = abrir(new Intent(app, CategoriasFichasFiltroActivity_new.class).putExtra("categoria_padre", 2));
		View fila = fila(museos, "Temple Museum").findViewById(R.id.linear_general_item_lista);
		// Two clicks with no looper time between them: only one detail start is recorded, so the
		// second getNextStartedActivity returns null.
		fila.performClick();
		fila.performClick();
		assertEquals(DetallesFichaActivity.class.getName(), siguiente().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** Rows a test inserts without coordinates or entities: the list shows them, and no blank entity is offered. */
	@Test
	public void filaSinCoordenadasNiEntidades() throws Exception {
		// Adds a ficha to category 2 with empty entities and no coordinates.
		insertarFicha(9002, "Temple Archive", 2, "ficha", "1900-01-01", "", "");
		CategoriasFichasFiltroActivity_new museos = abrir(new Intent(app, CategoriasFichasFiltroActivity_new.class).putExtra("categoria_padre", 2));
		assertEquals(Arrays.asList("Temple Museum", "Temple Archive"), titulos(museos));
		// Without coordinates, the take-me action of the row is hidden.
		assertEquals(View.GONE, fila(museos, "Temple Archive").findViewById(R.id.linear_llevame_item).getVisibility());
		String todos = app.getString(R.string.todos);
		assertEquals(Arrays.asList(todos, "Town council"), opciones(museos, todos));
	}
}
