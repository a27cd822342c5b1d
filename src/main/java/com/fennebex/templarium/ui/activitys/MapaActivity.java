/*
 * Shows a Google map with markers for records read from the content provider, picked by the map
 * type and id in the launching intent, above a list of the same records with their distance to the
 * user. onCreate reads the extras, finds the views and installs the map listeners. onResume then
 * calls setLocale, which clears the map, rebuilds the list, markers and red route line, and after
 * layout sizes the map and list and centers the camera. The first location update centers the
 * camera or starts a directions route, and later updates go to locationChanged, which refreshes
 * distances and redraws the route after 50 m of movement. In take-me mode the list is hidden and
 * one record is the route's destination. dispatchTouchEvent lets the user drag the list up over
 * the map and back down.
 */
package com.fennebex.templarium.ui.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.fennebex.templarium.Config;
import com.fennebex.templarium.R;
import com.fennebex.templarium.provider.TemplariumContract;
import com.fennebex.templarium.ui.lista_mapa.AdapterListaMapa;
import com.fennebex.templarium.ui.lista_mapa.DatosListaMapa;
import com.fennebex.templarium.ui.lista_mapa.LlevameFichaMapaListener;
import com.fennebex.templarium.ui.menu_base.MultipleSlidingPaneLayout;
import com.fennebex.templarium.util.BarraInicializer;
import com.fennebex.templarium.util.GoogleDirectionForMap;
import com.fennebex.templarium.util.Lang;
import com.fennebex.templarium.util.MediaManager;
import com.fennebex.templarium.util.Medidas;
import com.fennebex.templarium.util.MenuInicializer;

import java.util.ArrayList;

public class MapaActivity extends FragmentActivity implements TieneIdioma {
	/**
	 * Keys of the launching intent's extras, read in getDatosBundle.
	 */
	public static final String TIPO_TAG = "tipo";
	public static final String ID_TAG = "id";
	public static final String TIPO_ATRAS = "tipo_atras";
	public static final String ID_ATRAS = "id_atras";
	public static final String FILTRO_ATRAS = "filtro_atras";

	/**
	 * Values for TIPO_ATRAS, the kind of screen being returned to, mapped to a back label in
	 * getTextoAtras.
	 */
	public static final int TIPO_ATRAS_CATEGORIA = 0;
	public static final int TIPO_ATRAS_FICHA = 1;
	public static final int TIPO_ATRAS_FILTRO = 2;
	public static final int TIPO_ATRAS_FAVORITOS = 3;
	public static final int TIPO_ATRAS_CONCURSOS = 4;
	public static final int TIPO_ATRAS_ENCUESTAS = 5;
	public static final int TIPO_ATRAS_PROMOCIONES = 6;
	public static final int TIPO_ATRAS_PROMOCIONES_FICHAS = 7;

	/**
	 * Map modes for TIPO_TAG, which choose the query in getCursor and the title in getTituloBarra.
	 */
	public static final int TIPO_LLEVAME = 0;
	public static final int TIPO_COMERCIOS = 1;
	public static final int TIPO_RUTA = 2;
	public static final int TIPO_CATEGORIA = 3;
	public static final int TIPO_PROMOCION = 4;
	public static final int TIPO_TODO = 5;

	private ListView listaFichas;
	private FrameLayout mapaLayout;
	private SupportMapFragment mapaFragment;
	private GoogleMap mapa;

	/**
	 * Records that have a non-empty latitude and longitude, in list order; the list adapter is
	 * built on this same list.
	 */
	private ArrayList<DatosListaMapa> datos;
	/**
	 * Markers added by addMarkers in the order of datos, with the user's marker after them, so a
	 * marker's index here is used as its index into datos.
	 */
	private ArrayList<Marker> datosMarker;
	/**
	 * Ordered points of the red route line, loaded only in route mode and included when the camera
	 * is centered.
	 */
	private ArrayList<LatLng> puntosRuta;

	/**
	 * Destination of the take-me route: in take-me mode the record idBase, otherwise the record
	 * whose take-me action was tapped in the list.
	 */
	private DatosListaMapa fichaDestino;
	private Location miLocation;
	/**
	 * End points of the current directions route; the origin moves to the user's position after
	 * every redraw in locationChanged.
	 */
	private LatLng latlongOrigenActual, latlongDestActual;
	
	/**
	 * Pixel sizes computed after layout in setLocale: total list row height, map height, and the
	 * lowest and highest top margin the dragged list may take.
	 */
	private int altoLista;
	private int altoMapa;
	private int posListaMin;
	private int posListaMax;
	
	/**
	 * Flipped by each map tap in ampliarReducirMapa.
	 */
	private boolean mapaFullScreen;

	/**
	 * Drag state for dispatchTouchEvent: whether the list is being moved, whether the current
	 * gesture began on the list, and the raw Y of the last handled touch.
	 */
	private boolean seMueveLaLista;
	private boolean tocandoLista;
	private float posicionToqueAnterior = Integer.MIN_VALUE;

	private MultipleSlidingPaneLayout menu;
	private LinearLayout barra;
	private GoogleMap.OnMapClickListener clickMapa;
	
	/**
	 * Language of the loaded data; setLocale compares against it and stores the new value at its
	 * end.
	 */
	private String idiomaActualActivity = "";
	private int tipoAtras;
	private int idAtras;
	private String filtroAtras;
	private int tipoMapa, idBase;

	/**
	 * Order matters here: the extras come first because inicializateViews branches on tipoMapa,
	 * and getViews must run before it because it uses mapa, menu and barra.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MediaManager.liberarEspacio(Long.MAX_VALUE);
        
		setContentView(R.layout.activity_mapa);
		
		datos = new ArrayList<DatosListaMapa>();
		datosMarker = new ArrayList<Marker>();
		puntosRuta = new ArrayList<LatLng>();
		
		getDatosBundle();
		getViews();
		inicializateViews();
		
		// Dialogs, intents and images elsewhere in this class use this static reference as their
		// context.
		Config.actividadActual = this;
	}
	
	/**
	 * Builds the cursor for the current mode in the current language, with six columns in a fixed
	 * order that procesarCursor reads by position; take-me and unknown modes leave it null.
	 */
	private Cursor getCursor(){
		Cursor c = null;

		final String[] projection = new String[6];
		projection[0] = "fichas.ficha_id";
		projection[1] = "nombre";
		projection[2] = "imagen_url";
		projection[3] = "telefono";
		projection[4] = "latitud";
		projection[5] = "longitud";


		switch (tipoMapa) {
			case TIPO_COMERCIOS:
				c = getContentResolver().query(
						TemplariumContract.Fichas.buildFichaComerciosCercanos("" + idBase, Lang.getLanguage(this)),
						projection, null, null, null);
					break;
			case TIPO_RUTA:
				c = getContentResolver().query(TemplariumContract.RutasFichas.buildFichasEnRutaUri(idBase, Lang.getLanguage(this)), projection, null, null, null);
				break;
			case TIPO_CATEGORIA:
				c = getContentResolver().query(TemplariumContract.Fichas.buildFichaEnCategoria("" + idBase, Lang.getLanguage(this)), projection, null, null, null);
				break;
			case TIPO_PROMOCION:
				c = getContentResolver().query(TemplariumContract.FichasFichas.buildPromocionesComercioUri(idBase, Lang.getLanguage(this)), projection, null, null, null);
				break;
			// Besides querying, whole-map mode hides the list and stretches the map to full
			// height, which ampliarReducirMapa and setLocale then leave untouched.
			case TIPO_TODO:
				c = getContentResolver().query(TemplariumContract.Fichas.buildFichaUriIdioma(Lang.getLanguage(this)), projection, null, null, null);
				listaFichas.setVisibility(ListView.GONE);
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mapaLayout.getLayoutParams();
				param.height = RelativeLayout.LayoutParams.MATCH_PARENT;
				mapaLayout.setLayoutParams(param);
				mapaLayout.requestLayout();
				break;
			default:
				break;
		}
		
		return c;
	}
	
	/**
	 * Closes the sliding menu, then lets setLocale decide from idiomaActualActivity whether the
	 * data must be rebuilt.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		MenuInicializer.cerrarTodaLaConfiguracion(menu);

		setLocale();
	}

	/**
	 * Sets up the menu and bar, loads route points, and installs the my-location, marker-click and
	 * map-click listeners plus a one-shot first-location listener.
	 */
	private void inicializateViews() {
		MenuInicializer.initMenu(menu, this);
		BarraInicializer.initBarra(barra, menu, " ", this, null);
		
		// Route points are read in ascending "orden" so the polyline follows the route's sequence.
		if (tipoMapa == TIPO_RUTA) {
			puntosRuta = new ArrayList<LatLng>();
			
			Cursor c = getContentResolver().query(
					TemplariumContract.RutasPuntos
							.buildPuntosEnRutas(idBase),
					new String[] { "latitud",
							"longitud" }, null,
					null, "orden");
			if (c.moveToFirst()) {
				do {
					puntosRuta.add(new LatLng(c.getDouble(0), c.getDouble(1)));
				} while(c.moveToNext());
			}
			c.close();
		}
		
		mapa.setMyLocationEnabled(true);
		
		// Checks whether GPS is on and whether the best provider has a last known position, and
		// shows a dialog if either is missing; returning false keeps the map's own button
		// behaviour.
		mapa.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
			public boolean onMyLocationButtonClick() {
				LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				boolean statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				
				Criteria  criteria = new Criteria ();
				String bestProvider = manager.getBestProvider(criteria, false);
				Location location = manager.getLastKnownLocation(bestProvider);

				// GPS off: the dialog offers to open the system location settings.
				if (!statusOfGPS) {

					AlertDialog.Builder  localizacion = new AlertDialog.Builder(Config.actividadActual);
					String mensaje; 
					mensaje = Config.actividadActual.getString(R.string.active_gps_mapa);
					localizacion.setMessage(mensaje);
					
					localizacion.setPositiveButton(getString(R.string.activar), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
							startActivity(callGPSSettingIntent);
						}
					});
					localizacion.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					localizacion.show();
				} else if (location == null) {

					AlertDialog.Builder  localizacion = new AlertDialog.Builder(Config.actividadActual);
					String mensaje; 
					mensaje = Config.actividadActual.getString(R.string.situese_en_zona_de_cobertura);
					localizacion.setMessage(mensaje);

					localizacion.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
							startActivity(callGPSSettingIntent);
						}
					});
					localizacion.show();
				} else if (location.getLongitude() == 0 && location.getLatitude() == 0) {
					
					AlertDialog.Builder  localizacion = new AlertDialog.Builder(Config.actividadActual);
					String mensaje; 
					mensaje = Config.actividadActual.getString(R.string.situese_en_zona_de_cobertura);
					localizacion.setMessage(mensaje);

					localizacion.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
							startActivity(callGPSSettingIntent);
						}
					});
					localizacion.show();
				}
				
				return false;
			}
		});
		
		// The info window adapter is installed again on every marker click, then the window is
		// shown; returning false keeps the map's default click handling.
		mapa.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			public boolean onMarkerClick(Marker marker) {
				mapa.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
					// Returning null here makes the map draw its default frame around the view
					// from getInfoContents.
					public View getInfoWindow(Marker arg0) {
						return null;
					}
					public View getInfoContents(Marker marker) {
				        View v = getLayoutInflater().inflate(R.layout.infowindow_layout, null);
				        
				        // Outside take-me mode the clicked marker is found by equality in
				        // datosMarker and its index selects the record in datos.
				        if (tipoMapa != TIPO_LLEVAME) {
							for (int i = 0; i < datosMarker.size(); i++) {
								if (datosMarker.get(i).equals(marker)) {
									
									ImageView img = (ImageView) v.findViewById(R.id.img_info_window);
									TextView txt_telefono = (TextView) v.findViewById(R.id.txt_telefono_info_window);
									
									try {
										// Only featured records show their image and phone; for
										// the rest both views are hidden.
										if (datos.get(i).isDestacado()) {
									        img.setImageBitmap(MediaManager.getImage(datos.get(i).getImagenPath(), Config.actividadActual));
									        txt_telefono.setText(datos.get(i).getTelefono());
										} else {
									        img.setVisibility(ImageView.GONE);
									        txt_telefono.setVisibility(ImageView.GONE);
										}
										
										TextView txt = (TextView) v.findViewById(R.id.txt_info_window);
										txt.setText(datos.get(i).getNombre());
										return v;
									} catch (Exception e) {
								        img.setVisibility(ImageView.GONE);
								        txt_telefono.setVisibility(ImageView.GONE);
								        
								        TextView txt = (TextView) v.findViewById(R.id.txt_info_window);
										txt.setText(getString(R.string.mi_posicion));
										return v;
									}
								}
							}
				        } else {
							ImageView img = (ImageView) v.findViewById(R.id.img_info_window);
							TextView txt_telefono = (TextView) v.findViewById(R.id.txt_telefono_info_window);
							
							if (fichaDestino.isDestacado()) {
						        img.setImageBitmap(MediaManager.getImage(fichaDestino.getImagenPath(), Config.actividadActual));
						        txt_telefono.setText(fichaDestino.getTelefono());
							} else {
						        img.setVisibility(ImageView.GONE);
						        txt_telefono.setVisibility(ImageView.GONE);
							}
							
							TextView txt = (TextView) v.findViewById(R.id.txt_info_window);
							
							if (!marker.getTitle().equals(getString(R.string.mi_posicion))) {
								txt.setText(fichaDestino.getNombre());
							} else {
								txt.setText(getString(R.string.mi_posicion));
							}
				        }
				 
				        return v;
				    }
				});
				marker.showInfoWindow();

				return false;
			}
		});
		
		// Take-me mode gets its own first-location listener that starts a directions route; other
		// modes center the camera, draw the route line and add the user's marker on the first
		// update.
		if (tipoMapa == TIPO_LLEVAME) {
			inicializarMapaLlevame();
		} else {
			mapa.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
				public void onMyLocationChange(Location location) {
					centrarMarkers(location);
					addRuta();
					miLocation = location;

					if (miLocation != null) {
						datosMarker.add(mapa.addMarker(new MarkerOptions()
							.position(new LatLng(miLocation.getLatitude(), miLocation.getLongitude()))
							.title(getResources().getString(R.string.mi_posicion))
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.user_location))));
					}
					((AdapterListaMapa) listaFichas.getAdapter()).refreshDistances(location);
					
					// Replacing the listener makes the first-update work run once; every later
					// update only goes to locationChanged.
					mapa.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
						public void onMyLocationChange(Location location) {
							locationChanged(location);
						}
					});
				}
			});
		}
		
		// A tap on the map toggles it between its normal and full-screen height.
		clickMapa = new GoogleMap.OnMapClickListener() {
			public void onMapClick(LatLng latLng) {
				ampliarReducirMapa();
			}
		};
		mapa.setOnMapClickListener(clickMapa);
	}
	
	/**
	 * Handles each update after the first: stores the position, refreshes list distances, and
	 * redraws the directions route only when one exists and the user has moved far enough.
	 */
	private void locationChanged(Location location) {
		miLocation = location;
		
		if (listaFichas != null && listaFichas.getAdapter() != null) {
			((AdapterListaMapa) listaFichas.getAdapter()).refreshDistances(location);
		}

		if (latlongOrigenActual != null && latlongDestActual != null) {
			double nuevaLat, nuevaLng;
			nuevaLat = location.getLatitude();
			nuevaLng = location.getLongitude();

			float[] distancia = new float[1];
			// distanceBetween writes the distance in meters into distancia[0].
			Location.distanceBetween(latlongOrigenActual.latitude, latlongOrigenActual.longitude, nuevaLat, nuevaLng, distancia);
			// For example, 30 m from the last route origin does nothing, while 60 m rebuilds the
			// map and draws a new route from the current position.
			if (distancia[0] >= 50) {
				// clear removes everything, so markers (in take-me mode the destination too) and the
				// route line are added back before the new directions route.
				mapa.clear();
				addMarkers();
				if (tipoMapa == TIPO_LLEVAME) mapa.addMarker(new MarkerOptions().position(latlongDestActual)
						.title(fichaDestino.getNombre()).icon(BitmapDescriptorFactory.fromResource(R.drawable.tienda_location)));
				addRuta();

				// The new origin becomes the reference point for the next 50 m check.
				latlongOrigenActual = new LatLng(nuevaLat, nuevaLng);
				GoogleDirectionForMap.dibujarRuta(mapa, latlongOrigenActual, latlongDestActual, false);
			}
		}
	}
	
	/**
	 * Draws puntosRuta as a red 3-pixel geodesic line and does nothing when the list is empty; it
	 * has to run again after every mapa.clear.
	 */
	private void addRuta() {
		if (puntosRuta != null && puntosRuta.size() > 0){
			PolylineOptions line = new PolylineOptions();
			for (int i = 0; i < puntosRuta.size(); i++) {
				line.add(puntosRuta.get(i));
			}
			 
			line.width(3).color(Color.RED).geodesic(true);
			mapa.addPolyline(line);
		}
	}
	
	/**
	 * Fits the camera around the route points and every record whose coordinates parse as doubles;
	 * records that fail to parse are skipped.
	 */
	private void centrarMarkers(Location myLocation) {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();

		for (int i = 0; i < puntosRuta.size(); i++) {
			builder.include(puntosRuta.get(i));
		}
		
		for (DatosListaMapa dato : datos) {
			try {
				double latitud = Double.parseDouble(dato.getLatitud());
				double longitud = Double.parseDouble(dato.getLongitud());
				builder.include(new LatLng(latitud, longitud));
			} catch (Exception e) { }
		}
		
		// 20 px of padding around the bounds. With no point included there is nothing to center.
		LatLngBounds bounds;
		try {
			bounds = builder.build();
		} catch (IllegalStateException e) {
			return;
		}
		mapa.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));
	}

	/**
	 * Same bounds as the other overload, but with no route points and no records it centers on the
	 * destination alone, and only while there is no known user position.
	 */
	private void centrarMarkers() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (int i = 0; i < puntosRuta.size(); i++) {
			builder.include(puntosRuta.get(i));
		}
		
		for (DatosListaMapa dato : datos) {
			try {
				double latitud = Double.parseDouble(dato.getLatitud());
				double longitud = Double.parseDouble(dato.getLongitud());
				builder.include(new LatLng(latitud, longitud));
			} catch (Exception e) { }
		}

		// build is only called when at least one list has entries, because LatLngBounds.Builder
		// throws IllegalStateException when nothing was included.
		if (puntosRuta.size() > 0 || datos.size() > 0) {
			mapa.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 20));
		} else {
			if (miLocation == null && fichaDestino != null) {
				builder.include(new LatLng(Double.parseDouble(fichaDestino.getLatitud()), Double.parseDouble(fichaDestino.getLongitud())));
				mapa.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 20));
			}
		}
	}
	
	/**
	 * Toggles full screen: the map takes the screen height minus the bar and the list is pushed
	 * below it by a top margin of that size; e.g. a 1920-pixel screen with a 150-pixel bar gives a
	 * 1770-pixel map and list margin.
	 */
	private void ampliarReducirMapa() {
		if (!mapaFullScreen && tipoMapa != TIPO_TODO) {
			RelativeLayout.LayoutParams paramsMapa = (RelativeLayout.LayoutParams) mapaLayout.getLayoutParams();
			paramsMapa.height = Medidas.screenHeigtht(this) - barra.getHeight();
			paramsMapa.topMargin = 0;
			mapaLayout.setLayoutParams(paramsMapa);
			
			RelativeLayout.LayoutParams paramsLista = (RelativeLayout.LayoutParams) listaFichas.getLayoutParams();
			paramsLista.topMargin = paramsMapa.height;
			listaFichas.setLayoutParams(paramsLista);
		} else if (tipoMapa != TIPO_TODO) {
			RelativeLayout.LayoutParams paramsMapa = (RelativeLayout.LayoutParams) mapaLayout.getLayoutParams();
			paramsMapa.height = altoMapa;
			paramsMapa.topMargin = 0;
			mapaLayout.setLayoutParams(paramsMapa);
			
			RelativeLayout.LayoutParams paramsLista = (RelativeLayout.LayoutParams) listaFichas.getLayoutParams();
			paramsLista.topMargin = altoMapa;
			listaFichas.setLayoutParams(paramsLista);
		}

		// The flag flips in every mode, including whole-map mode where the layout is left as it
		// is.
		mapaFullScreen = !mapaFullScreen;
		listaFichas.setSelection(0);
	}
	
	/**
	 * Hides the list, loads the destination record and arranges for the first location update to
	 * draw a directions route from the user to it.
	 */
	private void inicializarMapaLlevame() {
		listaFichas.setVisibility(ListView.GONE);
		fichaDestino = getDatosFichaLlevame();
		// A final copy is kept for the anonymous listener, which reads the destination as it was
		// at this moment.
		final DatosListaMapa fichaFinal = fichaDestino;
		
		mapa.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
			public void onMyLocationChange(Location location) {
				try {
					double origenLat, origenLng, destLat, destLng;
	
					origenLat = location.getLatitude();
					origenLng = location.getLongitude();
	
					destLat = Double.parseDouble(fichaFinal.getLatitud());
					destLng = Double.parseDouble(fichaFinal.getLongitud());
	
					latlongOrigenActual = new LatLng(origenLat, origenLng);
					latlongDestActual = new LatLng(destLat, destLng);
					miLocation = location;
					
					if (miLocation != null) {
						datosMarker.add(mapa.addMarker(new MarkerOptions()
							.position(new LatLng(miLocation.getLatitude(), miLocation.getLongitude()))
							.title(getResources().getString(R.string.mi_posicion))
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.user_location))));
					}
	
					GoogleDirectionForMap.dibujarRuta(mapa, latlongOrigenActual, latlongDestActual, true);
				} catch (NumberFormatException e) {
				} finally {
					mapa.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
						public void onMyLocationChange(Location location) {
							locationChanged(location);
						}
					});
				}
			}
		});

		// Destination marker with the store icon, added only when both coordinates parse.
		if (fichaDestino != null) {
			try {
				double latitud = Double.parseDouble(fichaDestino.getLatitud());
				double longitud = Double.parseDouble(fichaDestino.getLongitud());

				mapa.addMarker(new MarkerOptions().position(new LatLng(latitud, longitud))
					.title(fichaDestino.getNombre())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.tienda_location)));
			} catch (NumberFormatException e) { }
		}
	}
	
	/**
	 * Loads record idBase in the current language into a DatosListaMapa, reading the six columns
	 * by position; returns null when the query has no row.
	 */
	private DatosListaMapa getDatosFichaLlevame() {
		DatosListaMapa ficha = null;

		String[] projection = new String[6];
		projection[0] = "latitud";
		projection[1] = "longitud";
		projection[2] = "nombre";
		projection[3] = "telefono";
		projection[4] = "imagen_url";
		projection[5] = "ficha_id";
		
		Cursor c = getContentResolver().query(TemplariumContract.Fichas.buildFichaUriIdiomaId("" + idBase, Lang.getLanguage(this)), projection, null, null, null);

		if (c.moveToFirst()){
			ficha = new DatosListaMapa();
			ficha.setLatitud(c.getString(0));
			ficha.setLongitud(c.getString(1));
			ficha.setNombre(c.getString(2));
			ficha.setImagenPath(c.getString(4));
			ficha.setTelefono(c.getString(3));
			ficha.setIdFicha(c.getInt(5));
		}
		c.close();

		// The record is marked featured when any of its detail rows has a type that, trimmed and
		// lowercased, equals "destacada", e.g. " Destacada ".
		if (ficha != null) {
			String[] projectionDetalle = { 
					"ficha_detalle_id", 
					"tipo" };
				
			c = getContentResolver().query(
				TemplariumContract.FichasDetalles.buildFichasDetallesDeFichaIdioma(
					ficha.getIdFicha(), Lang.getLanguage(getApplicationContext())),
					projectionDetalle,
					null,
					null,
					null);
			
			if (c.moveToFirst()) {
				do{
					if (c.getString(1).toLowerCase().trim().equals("destacada")) {
						ficha.setDestacado(true);
						break;
					}
				} while (c.moveToNext());
			}
			c.close();
		}
			
		return ficha;
	}

	/**
	 * Hooks the take-me action of list rows: with a known user position it makes the tapped record
	 * the destination, expands the map, clears it, restores markers and the route line and draws a
	 * directions route to the record.
	 */
	private void addListaLlevameClick() {
		((AdapterListaMapa) listaFichas.getAdapter()).setOnLlevameListener(new LlevameFichaMapaListener(){
			public void onDetallesClick(DatosListaMapa datosFicha) {
				// Without a position from the map's my-location layer the tap does nothing.
				if (mapa.getMyLocation() != null) {
					fichaDestino = datosFicha;
					if (!mapaFullScreen) {
						ampliarReducirMapa();
					}
					mapa.clear();
					addMarkers();
					addRuta();


					double origenLat, origenLng, destLat, destLng;

					origenLat = mapa.getMyLocation().getLatitude();
					origenLng = mapa.getMyLocation().getLongitude();

					destLat = Double.parseDouble(datosFicha.getLatitud());
					destLng = Double.parseDouble(datosFicha.getLongitud());

					latlongOrigenActual = new LatLng(origenLat, origenLng);
					latlongDestActual = new LatLng(destLat, destLng);

					GoogleDirectionForMap.dibujarRuta(mapa, latlongOrigenActual, latlongDestActual, true);
				}
			}
		});
	}
	
	/**
	 * Fills datos from getCursor, one entry per row, then builds the list adapter on it and
	 * attaches the row click handler.
	 */
	private void procesarCursor() {
		Cursor cursorFichas = getCursor();
		
		if (cursorFichas.moveToFirst()) {
			do {
				DatosListaMapa dato = new DatosListaMapa();
				
				dato.setIdFicha(cursorFichas.getInt(0));
				dato.setNombre(cursorFichas.getString(1));
				dato.setImagenPath(cursorFichas.getString(2));
				dato.setTelefono(cursorFichas.getString(3));
				dato.setLatitud(cursorFichas.getString(4));
				dato.setLongitud(cursorFichas.getString(5));

				try {
					// A record is a favorite when this query returns at least one row.
					Cursor cursorFavoritos = getContentResolver().query(
							TemplariumContract.Favoritos.buildFavoritoPorIdCategoriaFicha(-1, dato.getIdFicha()), null,
							null, null, null);
					if (cursorFavoritos.moveToNext()) {
						dato.setEsFavorito(true);
					} else {
						dato.setEsFavorito(false);
					}
					cursorFavoritos.close();

					String[] projection = { 
							"ficha_detalle_id", 
							"tipo" };
					
					Cursor c = getContentResolver().query(
						TemplariumContract.FichasDetalles.buildFichasDetallesDeFichaIdioma(
							cursorFichas.getInt(0), Lang.getLanguage(getApplicationContext())),
							projection,
							null,
							null,
							null);
					
					if (c.moveToFirst()) {
						do{
							// Same featured rule as in getDatosFichaLlevame: any detail type equal
							// to "destacada" after trim and lowercase.
							if (c.getString(1).toLowerCase().trim().equals("destacada")) {
								dato.setDestacado(true);
								break;
							}
						} while (c.moveToNext());
					}
					c.close();

					// Rows with an empty or null latitude or longitude are left out of datos, and
					// any exception in the per-row queries also drops that row.
					if ((dato.getLatitud() != null && dato.getLatitud().length() > 0) && (dato.getLongitud() != null && dato.getLongitud().length() > 0)) {
						datos.add(dato);
					}
				} catch (Exception e) { }
			} while (cursorFichas.moveToNext());
		}
		cursorFichas.close();
		
		listaFichas.setAdapter(new AdapterListaMapa(this, 0, datos));
		setItemClickListener();
	}
	
	/**
	 * Recreates datosMarker from datos, then appends the user's marker, so each record marker's
	 * index matches its record's index in datos as long as every record's coordinates parse.
	 */
	private void addMarkers() {
		datosMarker = new ArrayList<Marker>();
		
		for (DatosListaMapa dato: datos) {
			if (dato.getLatitud() != null && dato.getLatitud().length() > 0 && dato.getLongitud() != null && dato.getLongitud().length() > 0) {
				try {
					double latitud = Double.parseDouble(dato.getLatitud());
					double longitud = Double.parseDouble(dato.getLongitud());
	
					// Featured records get the highlighted icon unless their name is empty or
					// equals the my-position label.
					if(dato.isDestacado() && !dato.getNombre().equals("") && !dato.getNombre().equals(getString(R.string.mi_posicion))){
						datosMarker.add(mapa.addMarker(new MarkerOptions()
							.position(new LatLng(latitud, longitud))
							.title(dato.getNombre())
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.tienda_location_destacado))));
					}else{
						datosMarker.add(mapa.addMarker(new MarkerOptions()
							.position(new LatLng(latitud, longitud))
							.title(dato.getNombre())
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.tienda_location))));
					}
				} catch (Exception e) { }
			}
		}
		
		// The user's marker goes last so it does not shift the indexes of the record markers.
		if (miLocation != null) {
			datosMarker.add(mapa.addMarker(new MarkerOptions()
				.position(new LatLng(miLocation.getLatitude(), miLocation.getLongitude()))
				.title(getResources().getString(R.string.mi_posicion))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.user_location))));
		}
		
		// Tapping an info window opens the record's detail screen with the record id under "ficha"
		// and "mapa" set to true; in take-me mode this is always the destination.
		mapa.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			public void onInfoWindowClick(Marker marker) {
				if (tipoMapa == TIPO_LLEVAME) {
					Intent intent = new Intent(Config.actividadActual,DetallesFichaActivity.class);
					Bundle b = new Bundle();
					b.putInt("ficha", fichaDestino.getIdFicha());
					b.putBoolean("mapa", true);
					intent.putExtras(b);
					Config.actividadActual.startActivity(intent);
				} else {
					try {
						for (int i = 0; i < datosMarker.size(); i++) {
							if (datosMarker.get(i).equals(marker)) {
								Intent intent = new Intent(Config.actividadActual, DetallesFichaActivity.class);
								Bundle b = new Bundle();
								b.putInt("ficha", datos.get(i).getIdFicha());
								b.putBoolean("mapa", true);
								intent.putExtras(b);
								Config.actividadActual.startActivity(intent);
								return;
							}
						}
					} catch (Exception e) { }
				}
			}
		});
	}
	
	/**
	 * Looks up the views; the map layout and the map fragment are both found through
	 * R.id.mapa_mapa.
	 */
	private void getViews() {
		mapaLayout = (FrameLayout) findViewById(R.id.mapa_mapa);
		mapaFragment =  (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapa_mapa);
		
		mapa = mapaFragment.getMap();

		listaFichas = (ListView) findViewById(R.id.lista_mapa);

		menu = (MultipleSlidingPaneLayout) findViewById(R.id.sliding_panels);
		barra = (LinearLayout) findViewById(R.id.action_bar);
	}
	
	/**
	 * Missing int extras default to -1, which matches no map mode and no back type.
	 */
	private void getDatosBundle() {
		Bundle bundle = getIntent().getExtras();

		tipoMapa = bundle.getInt(TIPO_TAG, -1);
		idBase = bundle.getInt(ID_TAG, -1);
		tipoAtras = bundle.getInt(TIPO_ATRAS, -1);
		idAtras = bundle.getInt(ID_ATRAS, -1);
		filtroAtras = bundle.getString(FILTRO_ATRAS);
	}

	/**
	 * Rebuilds everything that depends on the language: clears the map, reloads records and
	 * markers or the take-me destination, redraws routes and the route line, updates the bar texts
	 * and, after layout, sizes the map and list.
	 */
	@Override
	public void setLocale() {
		// Si el idioma no coincide con el actual volvemos a generar y cargar los datos
		if (idiomaActualActivity != Lang.getLanguage(this)) {

			Config.actividadActual = this;
			datos = new ArrayList<DatosListaMapa>();

			mapa.clear();

			// Outside take-me mode the last directions route is drawn again only if the
			// destination is still among the reloaded records.
			if(tipoMapa != TIPO_LLEVAME){
				
				procesarCursor();
				addListaLlevameClick();
				addMarkers();
				if (fichaDestino!=null) {
					for (DatosListaMapa dato: datos) {
						
						if(dato.getIdFicha() == fichaDestino.getIdFicha()){
							pintarUltimaRutaDesdeHasta();
							break;
						}
						
					}
				}
			}else{
				// In take-me mode datos is empty, so addMarkers adds at most the user's marker;
				// the destination marker is added from a fresh query.
				addMarkers();
				DatosListaMapa ficha = getDatosFichaLlevame();
				if(ficha != null){
					try {
						double latitud = Double.parseDouble(ficha.getLatitud());
						double longitud = Double.parseDouble(ficha.getLongitud());

						mapa.addMarker(new MarkerOptions().position(new LatLng(latitud, longitud))
							.title(ficha.getNombre())
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.tienda_location)));
					} catch (NumberFormatException e) { }

					pintarUltimaRutaDesdeHasta();
				}
			}

			addRuta();

			String titulo = getTituloBarra();
			String atras = getString(R.string.atras);
			BarraInicializer.setLocale(barra, atras, titulo);

			// Posted so the sizes are computed after layout, when the list's row count and the
			// bar's layout height are available.
			mapaLayout.post(new Runnable(){
				public void run() {
					// For example, 5 rows of 100 pixels give altoLista 500, and with a 1920-pixel
					// screen and a 150-pixel bar altoMapa is 1270, which is also posListaMin.
					altoLista = (int) (getResources().getDimension(R.dimen.alto_fila_lista_mapa) * listaFichas.getCount());
					altoMapa = Medidas.screenHeigtht(MapaActivity.this) - altoLista - barra.getLayoutParams().height;
					
					posListaMin = altoMapa;
					// With many rows altoMapa goes negative, e.g. 20 rows give 2000 and altoMapa
					// -230, so the list's lowest margin is clamped to 0.
					if (posListaMin < 0) {
						posListaMin = 0;
					}
					
					// The map is never shorter than the minimum image height from resources, and
					// that clamped height becomes the highest list margin.
					int altoMinimo = Math.round(getResources().getDimension(R.dimen.alto_imagen_actividad_ficha));
					if (altoMapa < altoMinimo) {
						altoMapa = altoMinimo;
					}
					
					posListaMax = altoMapa;

					// Whole-map mode keeps the full-height map set in getCursor.
					if (tipoMapa != TIPO_TODO) {
						ViewGroup.LayoutParams lp = mapaLayout.getLayoutParams();
						lp.height = altoMapa;
						mapaLayout.setLayoutParams(lp);
						mapaLayout.requestLayout();
					}
					
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) listaFichas.getLayoutParams(); 
					mlp.topMargin = altoMapa;
					listaFichas.setLayoutParams(mlp);
					listaFichas.requestLayout();
					
					centrarMarkers();
				}
			});
			
			idiomaActualActivity = Lang.getLanguage(this);
		}
	}

	/**
	 * Tapping a row opens its record's detail screen with the same extras as the info-window
	 * click.
	 */
	private void setItemClickListener() {
		((AdapterListaMapa) listaFichas.getAdapter()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AdapterListaMapa adapter = ((AdapterListaMapa) listaFichas.getAdapter());
				DatosListaMapa elemento = adapter.getItem(position);
				
				if (elemento != null) {
					Intent intent = new Intent(MapaActivity.this,DetallesFichaActivity.class);
					Bundle b = new Bundle();
					b.putInt("ficha", elemento.getIdFicha());
					b.putBoolean("mapa", true);
					intent.putExtras(b);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Redraws the directions route between the stored end points; nothing happens before a first
	 * route has set both.
	 */
	private void pintarUltimaRutaDesdeHasta() {
	  	if(latlongDestActual != null && latlongOrigenActual != null){
	  		GoogleDirectionForMap.dibujarRuta(mapa, latlongOrigenActual, latlongDestActual, false);
	  	}
	}

	/**
	 * Chooses the back label from tipoAtras: names of a category or record from the provider in
	 * the current language, the filter text, fixed strings, or the main-screen string for unknown
	 * types.
	 */
	private String getTextoAtras() {
		String atras = " ";

		switch (tipoAtras) {
			case TIPO_ATRAS_CATEGORIA: {
				Cursor cursorCategoria = getContentResolver().query(TemplariumContract.Categorias.buildCategoriaIdIdiomaUri(Lang.getLanguage(this), idAtras),
					new String[] { "nombre" }, null, null, null);
	
				if (cursorCategoria.moveToFirst()) {
					atras = cursorCategoria.getString(0);
				}
				break;
			}
			case TIPO_ATRAS_FICHA: {
				Cursor cursorFicha = getContentResolver().query(TemplariumContract.Fichas.buildFichaUriIdiomaId("" + idAtras, Lang.getLanguage(this)),
					new String[] { "nombre" }, null, null, null);
	
				if (cursorFicha.moveToFirst()) {
					atras = cursorFicha.getString(0);
				}
				break;
			}
			case TIPO_ATRAS_FILTRO: {
				atras = filtroAtras;
				break;
			}
			case TIPO_ATRAS_FAVORITOS: {
				atras = getString(R.string.favoritos);
				break;
			}
			case TIPO_ATRAS_CONCURSOS: {
				atras = getString(R.string.concursos);
				break;
			}
			case TIPO_ATRAS_ENCUESTAS: {
				atras = getString(R.string.encuestas);
				break;
			}
			case TIPO_ATRAS_PROMOCIONES: {
				atras = getString(R.string.promociones_cercanas);
				break;
			}
			case TIPO_ATRAS_PROMOCIONES_FICHAS: {
				Cursor cursorPromocionFicha = getContentResolver().query(
						TemplariumContract.Fichas.buildFichaUriIdiomaId("" + idAtras, Lang.getLanguage(this)),
						new String[] { "nombre" },
						null,
						null,
						null);
				if (cursorPromocionFicha.moveToFirst()) {
					// The promotions label is the prefix string followed directly by the record's
					// name.
					atras = getString(R.string.promocionesDe) + cursorPromocionFicha.getString(0);
				}
				break;
			}
			default: {
				atras = getString(R.string.principal);
				break;
			}
		}

		return atras;
	}

	/**
	 * Chooses the bar title from the map mode: the record's name for take-me and promotion maps,
	 * the route or category name, or fixed strings; unknown modes keep " ".
	 */
	private String getTituloBarra() {
		String titulo = " ";

		Cursor c;

		switch (tipoMapa) {
			case TIPO_LLEVAME:
        case TIPO_PROMOCION:
				c = getContentResolver().query(
					TemplariumContract.Fichas.buildFichaUriIdiomaId("" + idBase, Lang.getLanguage(this)),
					new String[] { "nombre" },
					null,
					null,
					null);
	
				if (c.moveToFirst()) {
					titulo = c.getString(0);
				}
				c.close();
				break;
			case TIPO_COMERCIOS:
				titulo = getString(R.string.comercios_cercanos);
		        break;
			case TIPO_RUTA:
				c = getContentResolver().query(
					TemplariumContract.Rutas.buildRutasIdiomaUri(Lang.getLanguage(this), idBase),
					new String[] { "nombre" },
					null,
					null,
					null);
	
				if (c.moveToFirst()) {
					titulo = c.getString(0);
				}
				c.close();
				break;
			case TIPO_CATEGORIA:
				c = getContentResolver().query(
					TemplariumContract.Categorias.buildCategoriaIdIdiomaUri(Lang.getLanguage(this), idBase), 
					new String[] { "nombre" },
					null,
					null,
					null);
	
				if (c.moveToFirst()){
					titulo = c.getString(0);
				}
				c.close();
				break;
			case TIPO_TODO:
				titulo = getString(R.string.mapa);
				break;
		}

		return titulo;
	}

	/**
	 * While the list is visible, a gesture that starts on the list moves its top margin between
	 * posListaMin and posListaMax and shifts the map by half that movement; other touches are
	 * dispatched normally.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean returnValue;
		
		if (listaFichas.getVisibility() != ListView.GONE) {
			// Un toque sobre la lista permite arrastrarla verticalmente por encima del mapa
			if (((ev.getAction() == MotionEvent.ACTION_DOWN
				&& ev.getRawY() > listaFichas.getTop() + barra.getHeight() + Medidas.statusBarHeigtht(this)) 
				|| this.tocandoLista) 
				&& menu.getPanelesTotalmenteDesplazados() < 1) {
				
			    // Reached for a DOWN whose raw Y lies below the list's top, with the bar and
			    // status bar heights added because raw Y is measured in screen coordinates, or for
			    // any later event of that gesture, while no menu panel is fully slid open.
			    this.tocandoLista = true;
				returnValue = true;

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listaFichas.getLayoutParams();
				
				switch(ev.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						// The DOWN is still dispatched so the list can scroll or register a row
						// tap if no drag follows.
						super.dispatchTouchEvent(ev);
						this.posicionToqueAnterior = ev.getRawY();
						this.seMueveLaLista = false;
						break;
					}
					case MotionEvent.ACTION_MOVE: {
						float posToque = ev.getRawY();

					    View c = listaFichas.getChildAt(0);
					    // Approximate scroll offset of the list, 0 only when its first row is
					    // fully at the top; e.g. first visible position 2, row height 100 and
					    // child top -30 give 230.
					    int posicionScrollFichas = -c.getTop() + listaFichas.getFirstVisiblePosition() * c.getHeight();
					    
						// Dragging down moves the list only while it is scrolled to the top and
						// still above posListaMax, so a scrolled list scrolls back first.
						if (this.posicionToqueAnterior < ev.getRawY() && params.topMargin < this.posListaMax && posicionScrollFichas == 0) {
							// Movement must exceed 30 pixels before a drag starts; after that
							// every step moves the list.
							if (this.seMueveLaLista || (Math.abs(posToque - this.posicionToqueAnterior) > 30)) {
								this.seMueveLaLista = true;
								
								params.topMargin += (posToque - this.posicionToqueAnterior);
								
								if (params.topMargin > this.posListaMax) {
									params.topMargin = Math.round(this.posListaMax);
								}
								listaFichas.setLayoutParams(params);
								
								RelativeLayout.LayoutParams paramsMapa = (RelativeLayout.LayoutParams) mapaLayout.getLayoutParams();
								// The map follows at half the list's movement; e.g. altoMapa 1000
								// and list margin 600 give a map margin of -(500 - 300) = -200.
								paramsMapa.topMargin = -(altoMapa / 2 - params.topMargin / 2 );
								
								mapaLayout.setLayoutParams(paramsMapa);
								
								this.posicionToqueAnterior = posToque;
							}
						} else if (this.posicionToqueAnterior > ev.getRawY() && params.topMargin > this.posListaMin) {
							if (this.seMueveLaLista || (Math.abs(posToque - this.posicionToqueAnterior) > 30)) {
								this.seMueveLaLista = true;
								
								params.topMargin += (posToque - this.posicionToqueAnterior);
								
								if (params.topMargin < this.posListaMin) {
									params.topMargin = this.posListaMin;
								}
								listaFichas.setLayoutParams(params);
								
								RelativeLayout.LayoutParams paramsMapa = (RelativeLayout.LayoutParams) mapaLayout.getLayoutParams();
								paramsMapa.topMargin = -(altoMapa / 2 - params.topMargin / 2);
								
								mapaLayout.setLayoutParams(paramsMapa);
								
								this.posicionToqueAnterior = posToque;
							}
						} else if (this.seMueveLaLista || (Math.abs(posToque - this.posicionToqueAnterior) > 30)) {
							this.posicionToqueAnterior = posToque;
							returnValue = super.dispatchTouchEvent(ev);
						} else {
							returnValue = super.dispatchTouchEvent(ev);
						}

						break;
					}
					case MotionEvent.ACTION_UP: {
						// The UP is passed on only when no drag happened, so a tap still reaches
						// the row; either way the gesture ends here.
						if (!seMueveLaLista) {
							super.dispatchTouchEvent(ev);
						}
						this.tocandoLista = false;
						returnValue = false;
						break;
					}
					case MotionEvent.ACTION_CANCEL: {
						super.dispatchTouchEvent(ev);
						this.tocandoLista = false;
						returnValue = false;
						break;
					}
					// Other actions just record the position and report whether a drag is in
					// progress.
					default: {
						this.posicionToqueAnterior = ev.getRawY();
						returnValue = this.seMueveLaLista;
						break;
					}
				}
			} else {
				returnValue = super.dispatchTouchEvent(ev);
			}
		} else {
			returnValue = super.dispatchTouchEvent(ev);
		}
		
		return returnValue;
	}
	
	/**
	 * Back first tries to close an open menu panel and leaves the activity only when cerrarPanel
	 * returns false.
	 */
	@Override
	public void onBackPressed() {
		if (!menu.cerrarPanel()) {
			super.onBackPressed();
		}
	}
}
