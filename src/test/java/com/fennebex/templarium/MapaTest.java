/*
 * Drives MapaActivity under Robolectric after a sync with ServidorGuia, and checks the markers,
 * polylines, list rows, info windows and action bar for each map mode. A test opens the map from a
 * screen that launches it (the side menu or a ficha's detail panel) or from a hand-built intent.
 * Every path reaches the activity through abrirMapa, then reads the GoogleMap from its fragment
 * with mapa. Only fijar supplies a user position, as a simulated GPS fix, so anything worked out
 * from the position can only be checked after that call.
 */
package com.fennebex.templarium;

import static com.fennebex.templarium.Arranque.arrancarServicio;
import static com.fennebex.templarium.Arranque.esperar;
import static com.fennebex.templarium.DetalleFichaTest.anchos;
import static com.fennebex.templarium.DetalleFichaTest.pulsar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.templarium.provider.TemplariumContract;
import com.fennebex.templarium.services.SyncService;
import com.fennebex.templarium.ui.activitys.CategoriasPadreActivity;
import com.fennebex.templarium.ui.activitys.DetallesFichaActivity;
import com.fennebex.templarium.ui.activitys.MapaActivity;
import com.fennebex.templarium.ui.lista_mapa.AdapterListaMapa;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import servidor.ServidorGuia;

/** The map screen in its modes, its markers and list, and the walking directions. */
@RunWith(RobolectricTestRunner.class)
public class MapaTest {
	Application app;
	CategoriasPadreActivity inicio;
	/**
	 * Set by the sync-end listener. preparar waits on it, so every test starts from the synced
	 * database.
	 */
	boolean sincronizado;

	/** The app started and synced with the server stand-in, where ficha 1003 has its phone written with spaces. */
	@Before
	public void preparar() throws Exception {
		ServidorGuia servidor = ServidorGuia.iniciar();
		servidor.recargar();
		// Done before the app syncs, so the synced ficha 1003 carries its phone with spaces, which
		// the info-window checks expect to see unchanged.
		servidor.cambiar("fichas", "ficha_id", 1003, "telefono", "987 000 003");
		inicio = Arranque.iniciarHastaInicio();
		// The listener is set before arrancarServicio, so the end of that sync cannot be missed.
		SyncService.setSyncEndListener(hayCambios -> sincronizado = true);
		app = RuntimeEnvironment.getApplication();
		arrancarServicio();
		esperar(() -> sincronizado);
		// Startup queues activity intents of its own. Clearing them makes each test's
		// getNextStartedActivity return the intent that test triggered.
		shadowOf(app).clearNextStartedActivities();
	}

	// ---- the modes ----

	@Test
	public void modos() throws Exception {
		// 5, everything: from the side menu's map button; no list, the map takes the whole height.
		inicio.findViewById(R.id.mapa_menu).performClick();
		// The menu click only queues an intent. abrirMapa checks that it targets MapaActivity and
		// builds the activity from it.
		MapaActivity todo = abrirMapa(shadowOf(app).getNextStartedActivity());
		assertEquals(View.GONE, todo.findViewById(R.id.lista_mapa).getVisibility());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, todo.findViewById(R.id.mapa_mapa).getLayoutParams().height);
		assertEquals(12, mapa(todo).getMarkers().size());
		assertTrue(Arranque.textos(todo.findViewById(R.id.action_bar)).contains("Mapa"));

		// 1, nearby shops, and 2, route: from the castle's side panel.
		DetallesFichaActivity castillo = Robolectric.buildActivity(DetallesFichaActivity.class,
				new Intent(app, DetallesFichaActivity.class).putExtra("ficha", 1001)).setup().get();
		pulsar(castillo.getWindow().getDecorView(), "Comercios cercanos");
		MapaActivity comercios = abrirMapa(shadowOf(app).getNextStartedActivity());
		// From ficha 1001, nearby shops gives one shop, both as a marker and as the single list
		// row.
		assertEquals(List.of("La Cruz Crafts"), titulos(mapa(comercios)));
		assertEquals(1, ((ListView) comercios.findViewById(R.id.lista_mapa)).getCount());

		pulsar(castillo.getWindow().getDecorView(), "Ver ruta");
		MapaActivity ruta = abrirMapa(shadowOf(app).getNextStartedActivity());
		assertEquals(List.of("Templar Castle", "St Mary's Church", "Temple Museum"), titulos(mapa(ruta)));
		// The route line has five points. Its first and fifth longitudes fix both ends, so a
		// reordered or shortened point list fails.
		PolylineOptions linea = mapa(ruta).getPolylines().get(0);
		assertEquals(Color.RED, linea.getColor());
		assertEquals(-6.5968, linea.getPoints().get(0).longitude, 1e-9);
		assertEquals(-6.5931, linea.getPoints().get(4).longitude, 1e-9);
		assertEquals(5, linea.getPoints().size());
		assertTrue(Arranque.textos(ruta.findViewById(R.id.action_bar)).contains("Templar route"));

		// 3, a category, and 4, the shops of a promotion: with the extras the list builds.
		MapaActivity categoria = abrirMapa(intentMapa(MapaActivity.TIPO_CATEGORIA, 5));
		// intentMapa sends category 5 as the id, and its two shops come back as markers in this
		// order.
		assertEquals(List.of("La Cruz Crafts", "Parchment Bookshop"), titulos(mapa(categoria)));
		assertTrue(Arranque.textos(categoria.findViewById(R.id.action_bar)).contains("Crafts"));
		// Promotion 1010 yields a single shop marker.
		MapaActivity promocion = abrirMapa(intentMapa(MapaActivity.TIPO_PROMOCION, 1010));
		assertEquals(List.of("La Cruz Crafts"), titulos(mapa(promocion)));
		assertTrue(Arranque.textos(promocion.findViewById(R.id.action_bar)).contains("2-for-1 crafts"));
	}

	// ---- markers, info windows, list rows, map tap and my-location button ----

	@Test
	public void marcadoresYVentanas() throws Exception {
		// Saved before the map opens, so the museum's info window finds the file when its marker
		// is clicked.
		guardarImagen("imagen_207.png"); // the museum's

		// Route 1 puts its markers in the order castle, church, museum, so indexes 0 and 2 are the
		// castle and the museum.
		MapaActivity ruta = abrirMapa(intentMapa(MapaActivity.TIPO_RUTA, 1));
		GoogleMap mapa = mapa(ruta);
		Marker castillo = mapa.getMarkers().get(0), museo = mapa.getMarkers().get(2);
		// The museum gets the highlighted icon and the castle the plain one.
		assertEquals(R.drawable.tienda_location, castillo.getIcon().getResourceId());
		assertEquals(R.drawable.tienda_location_destacado, museo.getIcon().getResourceId());

		mapa.clickMarker(museo);
		View ventana = mapa.getInfoWindow();
		assertEquals("Temple Museum", texto(ventana, R.id.txt_info_window));
		// The phone appears with the spaces set in preparar.
		assertEquals("987 000 003", texto(ventana, R.id.txt_telefono_info_window));
		assertNotNull(((ImageView) ventana.findViewById(R.id.img_info_window)).getDrawable());
		mapa.clickMarker(castillo);
		assertEquals("Templar Castle", texto(mapa.getInfoWindow(), R.id.txt_info_window));
		// The castle's window hides the phone line instead of showing it empty.
		assertEquals(View.GONE, mapa.getInfoWindow().findViewById(R.id.txt_telefono_info_window).getVisibility());

		// A click on the window opens the ficha of the marker clicked last, here 1001, in
		// DetallesFichaActivity.
		mapa.getInfoWindow().performClick();
		Intent detalle = shadowOf(app).getNextStartedActivity();
		assertEquals(DetallesFichaActivity.class.getName(), detalle.getComponent().getClassName());
		assertEquals(1001, detalle.getIntExtra("ficha", 0));

		// A tap on the map toggles full screen.
		View vistaMapa = ruta.findViewById(R.id.mapa_mapa);
		// The height before the first tap. The second tap must bring it back to exactly this
		// value.
		int alto = vistaMapa.getLayoutParams().height;
		mapa.clickMap(new LatLng(42.545, -6.595));
		assertTrue(vistaMapa.getLayoutParams().height > alto);
		mapa.clickMap(new LatLng(42.545, -6.595));
		assertEquals(alto, vistaMapa.getLayoutParams().height);

		// With the GPS off, the my-location button offers the location settings.
		shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		mapa.clickMyLocationButton();
		AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.active_gps_mapa), shadowOf(dialogo).getMessage().toString());
		// The positive button should open the location-source settings, checked after the looper
		// runs.
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void filasDeLaLista() throws Exception {
		// Saved before the list is built, so the shop's row can load it.
		guardarImagen("imagen_204.png"); // the shop's

		MapaActivity comercios = abrirMapa(intentMapa(MapaActivity.TIPO_COMERCIOS, 1001));
		// The row's distance is measured from this fix, giving 495 m to the shop.
		fijar(42.5440, -6.5900);
		View fila = ((ListView) comercios.findViewById(R.id.lista_mapa)).getChildAt(0);
		List<String> textos = Arranque.textos(fila);
		assertTrue(textos.toString(), textos.contains("La Cruz Crafts"));
		assertTrue(textos.toString(), textos.contains("Distancia: 495 m"));
		// The row shows it, cropped to the row's square, instead of its placeholder.
		int lado = app.getResources().getDimensionPixelSize(R.dimen.tamano_imagen_fila_lista_mapa);
		esperar(() -> anchos(fila).contains(lado));

		pulsar(fila, "Llamar");
		Intent llamada = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, llamada.getAction());
		// The dial URI holds the phone as digits only.
		assertEquals("tel:987000006", llamada.getDataString());

		pulsar(fila, "Detalles");
		// The first row is ficha 1006, the shop.
		assertEquals(1006, shadowOf(app).getNextStartedActivity().getIntExtra("ficha", 0));

		pulsar(fila, "Favorito");
		// A favorite lookup with category -1 and ficha 1006 must find exactly one row after the
		// click.
		try (Cursor c = app.getContentResolver().query(TemplariumContract.Favoritos.buildFavoritoPorIdCategoriaFicha(-1, 1006), null, null, null, null)) {
			assertEquals(1, c.getCount());
		}

		// Take me: the map goes full screen and shows the walking route to the shop.
		int alto = comercios.findViewById(R.id.mapa_mapa).getLayoutParams().height;
		// This depends on the fix set above. The route arrives later, so the test waits for a
		// polyline before checking it.
		pulsar(fila, "Llévame");
		esperar(() -> !mapa(comercios).getPolylines().isEmpty());
		assertTrue(comercios.findViewById(R.id.mapa_mapa).getLayoutParams().height > alto);
		List<LatLng> puntos = mapa(comercios).getPolylines().get(0).getPoints();
		// The walk starts at the fix's longitude and ends at -6.5958.
		assertEquals(-6.5900, puntos.get(0).longitude, 1e-9);
		assertEquals(-6.5958, puntos.get(puntos.size() - 1).longitude, 1e-9);

		// The church is a basic ficha: its row has no buttons, also when the list gives it the
		// castle's row back after the castle leaves the list.
		ListView lista = abrirMapa(intentMapa(MapaActivity.TIPO_RUTA, 1)).findViewById(R.id.lista_mapa);
		// The church row shows just two texts, its name and distance, with no Llamar, Detalles,
		// Favorito or Llévame labels.
		assertEquals(List.of("St Mary's Church", "Distancia: 0 m"), Arranque.textos(lista.getChildAt(1)));
		AdapterListaMapa filas = (AdapterListaMapa) lista.getAdapter();
		// Removing the castle lets the ListView reuse the castle's row view for the church. The
		// layout call rebinds the visible rows, so child 0 is then the church.
		filas.remove(filas.getItem(0));
		shadowOf(Looper.getMainLooper()).idle();
		lista.layout(lista.getLeft(), lista.getTop(), lista.getRight(), lista.getBottom());
		assertEquals(List.of("St Mary's Church", "Distancia: 0 m"), Arranque.textos(lista.getChildAt(0)));
	}

	// ---- mode 0, take me, with the walking directions the server stand-in answers ----

	@Test
	public void llevameConIndicacionesAPie() throws Exception {
		DetallesFichaActivity museo = Robolectric.buildActivity(DetallesFichaActivity.class,
				new Intent(app, DetallesFichaActivity.class).putExtra("ficha", 1003)).setup().get();
		museo.findViewById(R.id.boton_llevame_titulo).performClick();
		// Take-me mode starts with only the destination marker, until a fix arrives.
		MapaActivity llevame = abrirMapa(shadowOf(app).getNextStartedActivity());
		GoogleMap mapa = mapa(llevame);
		assertEquals(List.of("Temple Museum"), titulos(mapa));

		// After the fix the activity asks for the walking route, then adds a mi_posicion marker
		// and a blue line.
		fijar(42.5440, -6.5900);
		esperar(() -> !mapa.getPolylines().isEmpty());
		assertEquals(List.of("Temple Museum", app.getString(R.string.mi_posicion)), titulos(mapa));
		PolylineOptions ruta = mapa.getPolylines().get(0);
		assertEquals(Color.BLUE, ruta.getColor());
		// Three points, from the fix at index 0 to longitude -6.5931 at index 2.
		assertEquals(3, ruta.getPoints().size());
		assertEquals(42.5440, ruta.getPoints().get(0).latitude, 1e-9);
		assertEquals(-6.5931, ruta.getPoints().get(2).longitude, 1e-9);
		// The camera fits a box whose southwest latitude and northeast longitude both come from
		// the fix, which makes it the southern and eastern edge.
		LatLngBounds caja = mapa.getCameraUpdate().getBounds();
		assertEquals(42.5440, caja.southwest.latitude, 1e-9);
		assertEquals(-6.5900, caja.northeast.longitude, 1e-9);

		// The destination's info window, featured: its name and its phone as written.
		mapa.clickMarker(mapa.getMarkers().get(0));
		assertEquals("Temple Museum", texto(mapa.getInfoWindow(), R.id.txt_info_window));
		assertEquals("987 000 003", texto(mapa.getInfoWindow(), R.id.txt_telefono_info_window));
		mapa.getInfoWindow().performClick();
		assertEquals(1003, shadowOf(app).getNextStartedActivity().getIntExtra("ficha", 0));

		// 20 m on, the route stays; 100 m on, it is asked again from there.
		fijar(42.5440, -6.59025);
		assertEquals(42.5440, mapa.getPolylines().get(0).getPoints().get(0).latitude, 1e-9);
		assertEquals(-6.5900, mapa.getPolylines().get(0).getPoints().get(0).longitude, 1e-9);
		// 0.0009° of latitude is about 100 m, enough for a new request that starts the line at the
		// new fix.
		fijar(42.5449, -6.5900);
		esperar(() -> !mapa.getPolylines().isEmpty());
		assertEquals(42.5449, mapa.getPolylines().get(0).getPoints().get(0).latitude, 1e-9);
		// The destination marker is still there after the redraw.
		assertTrue(mapa.getMarkers().stream().anyMatch(m -> m.getTitle().equals("Temple Museum")));
	}

	// ---- a harmless mistake: take me pressed before the first location fix ----

	@Test
	public void llevameSinPosicionNoHaceNada() throws Exception {
		// No fix is given in this test, so the activity has no position when Llévame is pressed.
		MapaActivity comercios = abrirMapa(intentMapa(MapaActivity.TIPO_COMERCIOS, 1001));
		int alto = comercios.findViewById(R.id.mapa_mapa).getLayoutParams().height;
		pulsar(((ListView) comercios.findViewById(R.id.lista_mapa)).getChildAt(0), "Llévame");
		esperar(() -> true);
		// Without a position, neither the polyline nor the map height changes.
		assertTrue(mapa(comercios).getPolylines().isEmpty());
		assertEquals(alto, comercios.findViewById(R.id.mapa_mapa).getLayoutParams().height);
	}

	// ---- helpers ----

	Intent intentMapa(int tipo, int id) {
		// Only tipo and id vary. Every map opened here gets the same back target, category 5.
		return new Intent(app, MapaActivity.class).putExtra(MapaActivity.TIPO_TAG, tipo).putExtra(MapaActivity.ID_TAG, id)
				.putExtra(MapaActivity.TIPO_ATRAS, MapaActivity.TIPO_ATRAS_CATEGORIA).putExtra(MapaActivity.ID_ATRAS, 5);
	}

	MapaActivity abrirMapa(Intent intent) {
		assertEquals(MapaActivity.class.getName(), intent.getComponent().getClassName());
		MapaActivity actividad = Robolectric.buildActivity(MapaActivity.class, intent).setup().get();
		// Draining the main looper lets posted map and list work run before any marker or row is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return actividad;
	}

	static GoogleMap mapa(MapaActivity actividad) {
		// The map fragment is found by the same id as the map view that the tests resize.
		return ((SupportMapFragment) actividad.getSupportFragmentManager().findFragmentById(R.id.mapa_mapa)).getMap();
	}

	static List<String> titulos(GoogleMap mapa) {
		List<String> titulos = new ArrayList<>();
		// Kept in getMarkers order, since the tests compare against ordered lists.
		for (Marker m : mapa.getMarkers()) titulos.add(m.getTitle());
		return titulos;
	}

	static String texto(View vista, int id) {
		return ((TextView) vista.findViewById(id)).getText().toString();
	}

	LocationManager gps() {
		return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	/** A GPS fix at that point. */
	void fijar(double latitud, double longitud) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitud);
		l.setLongitude(longitud);
		l.setTime(System.currentTimeMillis());
		shadowOf(gps()).simulateLocation(l);
		// Runs the main looper so the activity's location handling is done before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An image of the store, as the sync's media download leaves it. */
	void guardarImagen(String imagen) throws Exception {
		File imagenes = new File(app.getExternalFilesDir(null), "Media/imagenes");
		imagenes.mkdirs();
		// The file is copied from the stubs folder into Media/imagenes under the external files
		// dir. Files.copy without REPLACE_EXISTING throws if the target exists, so each image can
		// be saved only once per test.
		Files.copy(new File("stubs/servidor/media/" + imagen).toPath(), new File(imagenes, imagen).toPath());
	}
}
