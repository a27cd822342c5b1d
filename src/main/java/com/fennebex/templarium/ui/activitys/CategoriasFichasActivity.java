package com.fennebex.templarium.ui.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennebex.templarium.Config;
import com.fennebex.templarium.R;
import com.fennebex.templarium.gcm.GMCUtils;
import com.fennebex.templarium.provider.TemplariumContract;
import com.fennebex.templarium.services.SyncEndListener;
import com.fennebex.templarium.services.SyncService;
import com.fennebex.templarium.ui.filtro.Filtro;
import com.fennebex.templarium.ui.filtro.onFilterListener;
import com.fennebex.templarium.ui.lista_categorias_fichas.AdapterCategoriasFichas;
import com.fennebex.templarium.ui.lista_categorias_fichas.CategoriasYFichas;
import com.fennebex.templarium.ui.lista_categorias_fichas.LlevameFichasCategoriasListener;
import com.fennebex.templarium.ui.lista_simple.AdapterTelefonosInteres;
import com.fennebex.templarium.ui.lista_simple.TelefonoDeInteres;
import com.fennebex.templarium.ui.menu_base.MultipleSlidingPaneLayout;
import com.fennebex.templarium.ui.scroll_fichas.categorias_padre.CategoriaPadre;
import com.fennebex.templarium.util.BarraInicializer;
import com.fennebex.templarium.util.Ficha;
import com.fennebex.templarium.util.Lang;
import com.fennebex.templarium.util.MediaManager;
import com.fennebex.templarium.util.Medidas;
import com.fennebex.templarium.util.MenuInicializer;
import com.fennebex.templarium.util.PlayServicesUtils;
import com.fennebex.templarium.util.Typefaces;
import com.fennebex.templarium.util.Util;
import com.fennebex.templarium.util.WIFIInternetConnectionDetector;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * Scrollable list of categories and fichas for one source chosen by the intent extras: parent
 * category, text filter, favorites, contests, surveys, promotions, phone numbers or bolsa. A
 * header image and a filter bar move with the list as it scrolls.
 */
@SuppressWarnings("deprecation")
public class CategoriasFichasActivity extends FragmentActivity implements TieneIdioma {
	public static final String ID_PADRE_TAG = "categoria_padre";
	public static final String FAVORITOS_TAG = "favoritos";
	public static final String CONCURSOS_TAG = "concursos";
	public static final String ENCUESTAS_TAG = "encuestas";
	public static final String PROMOCIONES_CERCANAS_TAG = "promociones_cercanas";
	public static final String PROMOCIONES_TAG = "promociones";
	public static final String FILTRO_TAG = "filtro";
	public static final String ID_PADRE_PADRE_TAG = "categoria_padre_padre";
	public static final String CATEGORIA_PADRE_FILTRO_TAG = "categoria_padre_filtro";

	public static final String TELEFONOS_TAG = "telefonos";
	public static final String BOLSA_TAG = "opcionBolsa";
	public static final String CATEGORIA_PADRE_FAVORITOS_TAG = "categoria_padre_favoritos";

	int altoFalso;
	private Location ultimaLocalizacion;

	private Context context;
	private CategoriaPadre categoriaPadre;

	private MultipleSlidingPaneLayout menu;
	private ImageView imagenCategoriaPadre;
	private LinearLayout contenedorImagen;
	private LinearLayout barra;
	private ListView visorCategoriasFichas;
	private Filtro filtros;
	private TextView textNoHayelementos;
	private boolean favoritos;
	private boolean concursos;
	private boolean encustas;
	private boolean promociones;
	private boolean promocionesCercanas;
	private boolean telefonos;
	private boolean bolsa;
	private int idPadre;
	private String filtro;
	private boolean primera = true;
	private String idiomaActualActivity = "";
	private int colorFiltro;
	private Cursor cursor;

	// Datos padre padre
	private int idPadreDelPadre;
	private String filtroDelPadre;
	private boolean favoritosDelPadre;

	private ArrayList<CategoriasYFichas> listaItems;
	private ArrayList<String> listaFiltros;
	private ArrayList<Ficha> listaCompras;
	private ArrayList<TelefonoDeInteres> listaTelefonos;

	ProgressDialog progressDialog;
	boolean seguir = true;
	private LocationListener locListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		seguir = true;
		Config.puedeClick = true;
		try {
			MediaManager.liberarEspacio(Long.MAX_VALUE);
			setContentView(R.layout.activity_fichas_categorias);
		} catch (Exception e) {
			// If freeing media space or inflating the layout throws, nothing else is set up and
			// the activity leaves at once through onBackPressed. onResume then also takes the back
			// path, because seguir is false.
			seguir = false;
		}

		if (seguir) {
			context = this;

			// Registramos el GMC
			if (PlayServicesUtils.checkGooglePlaySevices(this)) {
				GMCUtils.Register(this);
			}

			Config.actividadActual = this;

			// Obtenemos los argumentos
			procesarIntent();

			imagenCategoriaPadre = (ImageView) findViewById(R.id.fondo_fichas_categorias);
			contenedorImagen = (LinearLayout) findViewById(R.id.contenedor_imagen);

			// Lists without a parent category collapse the header container to height 0, except
			// contests, surveys and phone numbers. The scroll and layout math later reads this
			// height.
			if (idPadre == -1 && !concursos && !encustas && !telefonos) {
				ViewGroup.LayoutParams params = contenedorImagen.getLayoutParams();
				params.height = 0;
				contenedorImagen.setLayoutParams(params);
			}

			menu = (MultipleSlidingPaneLayout) findViewById(R.id.sliding_panels);
			// cargar menu desplegable
			if (menu != null)
				MenuInicializer.initMenu(menu, this);

			// cargar barra
			barra = (LinearLayout) findViewById(R.id.action_bar);
			if (barra != null && menu != null)
				BarraInicializer.initBarra(barra, menu, " ", this, null);

			filtros = (Filtro) findViewById(R.id.filtro_fichas_categorias);
			colorFiltro = getResources().getColor(R.color.filtro);

			visorCategoriasFichas = (ListView) findViewById(R.id.scroll);
			visorCategoriasFichas.requestDisallowInterceptTouchEvent(true);
			textNoHayelementos = (TextView) findViewById(R.id.txt_no_hay_elementos);
			textNoHayelementos.setTypeface(Typefaces.getNormalTypeface());

			// Configuración del ListView
			visorCategoriasFichas.setVerticalScrollBarEnabled(false);
			// Every scroll event moves the filter and the header image. setLocale also calls
			// procesarOnScroll once, so both start in place before any scroll.
			visorCategoriasFichas.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
					procesarOnScroll();
				}
			});

			// Only the bolsa list shows the legend.
			if (bolsa)
				crearLeyenda();
		} else
			onBackPressed();
	}

	private void procesarIntent() {
		Bundle b = getIntent().getExtras();
		idPadre = b.getInt(ID_PADRE_TAG, -1);
		filtro = b.getString(FILTRO_TAG);
		favoritos = b.getBoolean(FAVORITOS_TAG, false);
		concursos = b.getBoolean(CONCURSOS_TAG, false);
		encustas = b.getBoolean(ENCUESTAS_TAG, false);
		telefonos = b.getBoolean(TELEFONOS_TAG, false);
		bolsa = b.getBoolean(BOLSA_TAG, false);
		promocionesCercanas = b.getBoolean(PROMOCIONES_CERCANAS_TAG, false);
		promociones = b.getBoolean(PROMOCIONES_TAG, false);
		idPadreDelPadre = b.getInt(ID_PADRE_PADRE_TAG, -1);
		filtroDelPadre = b.getString(CATEGORIA_PADRE_FILTRO_TAG);
		favoritosDelPadre = b.getBoolean(CATEGORIA_PADRE_FAVORITOS_TAG, false);

		// Actualizamos el badge si venimos de concursos o encuestas
		if (concursos) {
			// Badges are cleared for both "es" and "en", so the counter disappears whatever
			// language is active.
			getContentResolver().delete(TemplariumContract.Badge.buildConcursosBadge("es"), null, null);
			getContentResolver().delete(TemplariumContract.Badge.buildConcursosBadge("en"), null, null);
		}
		if (encustas) {
			getContentResolver().delete(TemplariumContract.Badge.buildEncuestasBadge("es"), null, null);
			getContentResolver().delete(TemplariumContract.Badge.buildEncuestasBadge("en"), null, null);
		}
	}

	// Método para decargarse medias
	private void descargarMedias(int num) {
		WIFIInternetConnectionDetector cd = new WIFIInternetConnectionDetector(getApplicationContext());

		// Media are downloaded when the always-download setting is on. With it off, they are
		// downloaded only when checkMobileInternetConn reports a connection.
		if ((Util.getContenidoAdicionalSiempre(this))
				|| (!Util.getContenidoAdicionalSiempre(this) && cd.checkMobileInternetConn())) {
			// Without a parent category the category media for num are requested (tipo_media 1).
			// Otherwise the fichas media of idPadre are requested (tipo_media 0).
			if (idPadre == -1) {
				Intent i = new Intent(this, SyncService.class);
				Bundle bundle = new Bundle();
				bundle.putInt("tipo", 0);
				bundle.putInt("tipo_media", 1); // Medias de las categorias
				bundle.putInt("id", num);

				SyncService.setSyncEndListener(new SyncEndListener() {
					@Override
					public void onSyncEnd(final boolean hayCambios) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (hayCambios)
									recargarImagenes();
							}
						});

					}
				});

				i.putExtras(bundle);
				startService(i);
			} else {
				Intent i = new Intent(this, SyncService.class);
				Bundle bundle = new Bundle();
				bundle.putInt("tipo", 0);
				bundle.putInt("tipo_media", 0); // Fichas de las categorias
				bundle.putInt("id", idPadre);

				SyncService.setSyncEndListener(new SyncEndListener() {
					@Override
					public void onSyncEnd(final boolean hayCambios) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (hayCambios)
									recargarImagenes();
							}
						});

					}
				});
				i.putExtras(bundle);
				startService(i);
			}
		}
	}

	// Método para recargar las imágenes de la actividad
	private void recargarImagenes() {
		MediaManager.liberarEspacio(Long.MAX_VALUE);
		// Reajustamos la imagen del padre
		if (telefonos) {
			imagenCategoriaPadre.setImageResource(R.drawable.telefonos_interes);
			if (visorCategoriasFichas != null && listaTelefonos != null) {
				if (listaTelefonos.size() > 0) {
					visorCategoriasFichas.setAdapter(new AdapterTelefonosInteres(this, 0, altoFalso, listaTelefonos));
				} else {
					textNoHayelementos.setVisibility(View.VISIBLE);
				}
			}
		}

		if (bolsa) {
			if (visorCategoriasFichas != null)
				try {
					((AdapterCategoriasFichas) visorCategoriasFichas.getAdapter()).recargar();
				} catch (Exception e) {
				}
		} else {
			try {
				if (visorCategoriasFichas != null)
					((AdapterCategoriasFichas) visorCategoriasFichas.getAdapter()).recargar();
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onResume() {
		MenuInicializer.cerrarTodaLaConfiguracion(menu);
		Config.puedeClick = true;
		MediaManager.liberarEspacio(Long.MAX_VALUE);
		// Obtenemos el cursor con todos los elementos de este padre y le cargamos el
		// idioma
		if (seguir)
			setLocale();
		else {
			if (categoriaPadre != null)
				super.onBackPressed();
			else {
				Intent intent = new Intent(this, CategoriasPadreActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}

		// Ponemos la imagen de la cabecera: si el id es negativo, imagen local;
		// si no, por Picasso
		if (categoriaPadre != null) {
			// A negative parent id loads its image at once through MediaManager. Other ids go
			// through Picasso, resized to the screen width and the header height, with no_image as
			// both placeholder and error fallback.
			if (categoriaPadre.getId() < 0) {
				imagenCategoriaPadre.setImageBitmap(MediaManager.getImage(categoriaPadre.getImagenFondo(), this));
			} else {
				try {
					AssetManager assetManager = getAssets();
					if (categoriaPadre.getImagenFondo() != null) {
						// The asset name is the last path segment of the image URL. A missing
						// asset raises IOException, which is handled below.
						assetManager.open("imagenes/mini/" + categoriaPadre.getImagenFondo()
								.split("/")[categoriaPadre.getImagenFondo().split("/").length - 1]).close();
						Picasso.with(this).load(categoriaPadre.getImagenFondo())
								.resize(Medidas.screenWidth(this),
										Math.round(getResources()
												.getDimension(R.dimen.alto_imagen_actividad_ficha)))
								.noFade().placeholder(R.drawable.no_image)
								.into(imagenCategoriaPadre, new com.squareup.picasso.Callback() {

									@Override
									public void onSuccess() {
									}

									@Override
									public void onError() {
										imagenCategoriaPadre.setImageDrawable(
												context.getResources().getDrawable(R.drawable.no_image));
									}

								});
					} else {
						Picasso.with(this).load(R.drawable.no_image)
								.resize(Medidas.screenWidth(this),
										Math.round(getResources()
												.getDimension(R.dimen.alto_imagen_actividad_ficha)))
								.noFade().placeholder(R.drawable.no_image).into(imagenCategoriaPadre);
					}
				} catch (IOException e) {
					Picasso.with(this).load(categoriaPadre.getImagenFondo())
							.resize(Medidas.screenWidth(this),
									Math.round(getResources().getDimension(R.dimen.alto_imagen_actividad_ficha)))
							.noFade().placeholder(R.drawable.no_image)
							.into(imagenCategoriaPadre, new com.squareup.picasso.Callback() {

								@Override
								public void onSuccess() {
								}

								@Override
								public void onError() {
									imagenCategoriaPadre
											.setImageDrawable(context.getResources().getDrawable(R.drawable.no_image));
								}

							});
				}
			}
		}
		super.onResume();
	}

	/**
	 * Besides returning the items, this loads categoriaPadre, which onResume and onBackPressed
	 * later use. If no category row exists it stays null, and going back restarts
	 * CategoriasPadreActivity.
	 */
	private Cursor getCursorIDPadre(int idCategoriaPadre) {
		String[] projection = { "categoria_id", "nombre", "descripcion", "imagenicono_url", "imagenportada_url" };
		Cursor cursor = getContentResolver().query(
				TemplariumContract.Categorias.buildCategoriaIdIdiomaUri(Lang.getLanguage(this), idCategoriaPadre),
				projection, null, null, null);
		if (cursor.moveToFirst()) {
			// The parent category color is fixed to opaque black.
			int colorFicha = 0xFF000000;

			categoriaPadre = new CategoriaPadre(cursor.getInt(0), cursor.getString(1), colorFicha, cursor.getString(3),
					cursor.getString(2), cursor.getString(4));

			// Cargamos la imagen de telefonos si es el caso
			if (telefonos)
				imagenCategoriaPadre.setImageResource(R.drawable.telefonos_interes);
			else if (bolsa)
				imagenCategoriaPadre.setImageResource(R.drawable.fondo_bolsa);
			else
				try {
					imagenCategoriaPadre.setImageBitmap(MediaManager.getImage(categoriaPadre.getImagenFondo(), this));
				} catch (Exception e) {
				}
		}
		cursor.close();

		recargarImagenes();

		// Luego obtenemos el cursor con todas las fichas de esa categoria padre
		return getContentResolver()
				.query(TemplariumContract.Items.buildItemsConPadreUri(Lang.getLanguage(this),
						String.valueOf(idCategoriaPadre), Util.getFechaActualEnString()), null, null, null,
						"prioridad DESC,nombre ASC");
	}

	/**
	 * Item queries take the current language and today's date string, and sort by prioridad
	 * descending, then nombre ascending.
	 */
	private Cursor getCursorFiltro(String filtro) {
		Cursor cursor = getContentResolver().query(TemplariumContract.Items.buildItemsFiltroUri(Lang.getLanguage(this),
				filtro, Util.getFechaActualEnString()), null, null, null, "prioridad DESC,nombre ASC");
		return cursor;
	}

	private Cursor getCursorFavoritos() {
		Cursor cursor = getContentResolver().query(
				TemplariumContract.Items.buildItemsFavoritosUri(Lang.getLanguage(this), Util.getFechaActualEnString()),
				null, null, null, "prioridad DESC,nombre ASC");
		return cursor;
	}

	private Cursor getCursorConcursos() {
		// Filtramos por concurso y devolvemos resultados
		Cursor cursor = getContentResolver().query(
				TemplariumContract.Items.buildItemsConcursosUri(Lang.getLanguage(this), Util.getFechaActualEnString()),
				null, null, null, "prioridad DESC,nombre ASC");
		return cursor;
	}

	private Cursor getCursorEncuestas() {
		// Filtramos por encuesta y devolvemos resultados
		Cursor cursor = getContentResolver().query(
				TemplariumContract.Items.buildItemsEncuestasUri(Lang.getLanguage(this), Util.getFechaActualEnString()),
				null, null, null, "prioridad DESC,nombre ASC");
		return cursor;
	}

	private Cursor getCursorPromocionesCercanas() {
		// Filtramos por promociones y devolvemos resultados
		Cursor cursor = getContentResolver().query(
				TemplariumContract.Items.buildItemsPromocionesUri(Lang.getLanguage(this),
						Util.getFechaActualEnString()),
				null, null, null, "prioridad DESC,nombre ASC");
		return cursor;
	}

	/**
	 * Promotions are scoped to the category received as parent of the parent.
	 */
	private Cursor getCursorPromociones() {
		Cursor cursor = getContentResolver()
				.query(TemplariumContract.Items.buildItemsPromocionesFichaUri(Lang.getLanguage(this),
						Util.getFechaActualEnString(), idPadreDelPadre), null, null, null, "prioridad DESC,nombre ASC");
		return cursor;
	}

	/**
	 * The first back press closes an open sliding panel. Otherwise the activity goes back normally
	 * when a parent category was loaded. If not, it brings CategoriasPadreActivity forward with
	 * FLAG_ACTIVITY_CLEAR_TOP, which drops the activities above it when it is already in the task.
	 * puedeClick stays false until onResume sets it again, which blocks item clicks during the
	 * transition.
	 */
	@Override
	public void onBackPressed() {
		MediaManager.liberarEspacio(Long.MAX_VALUE);
		Config.puedeClick = false;
		if (menu != null) {
			if (!menu.cerrarPanel()) {
				if (categoriaPadre != null) {
					super.onBackPressed();
				} else {
					Intent intent = new Intent(this, CategoriasPadreActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		} else {
			if (categoriaPadre != null) {
				super.onBackPressed();
			} else {
				Intent intent = new Intent(this, CategoriasPadreActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (locListener != null)
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locListener);
		super.onDestroy();
	}

	@Override
	public void setLocale() {
		// The list, title and filters are rebuilt only when the stored language differs from the
		// current one. It is stored at the end, so a later onResume in the same language leaves
		// the screen as it is.
		if (idiomaActualActivity != Lang.getLanguage(this)) {
			// Cargamos el cursor con los elementos de este padre
			this.cursor = getCursor();
			listaFiltros = new ArrayList<String>();
			listaFiltros.add(getString(R.string.todos));

			// Procesamos los items para generar la lista
			if (this.cursor != null) {
				// With nearby promotions and no fix yet, building the list waits for the first
				// location update. The listener processes the cursor once and then unregisters
				// itself, so later fixes don't rebuild the list. The dialog is dismissed at the
				// end of the general branch of procesarCursor.
				if (promocionesCercanas && this.ultimaLocalizacion == null) {
					progressDialog = new ProgressDialog(this);
					progressDialog.setTitle(getString(R.string.promociones_cercanas));
					progressDialog.setMessage(getString(R.string.buscando_promociones_cercanas));
					progressDialog.setCanceledOnTouchOutside(false);

					if (primera)
						progressDialog.show();

					// Definimos el criterio de búsqueda de la localización
					Criteria criteria = new Criteria();

					// Obtenemos el administrador de localizaciones
					final LocationManager locationManager = (LocationManager) getSystemService(
							Context.LOCATION_SERVICE);

					// Obtenemos el mejor proveedor para poder obtener nuestra ubicación con
					// dicho servicio
					String bestProvider = locationManager.getBestProvider(criteria, false);

					LocationListener loc_listener = new LocationListener() {
						public void onLocationChanged(Location l) {
							ultimaLocalizacion = l;
							procesarCursor();
							postProcesarCursor();

							// Dejamos de escuchar actualizaciones de localización
							locationManager.removeUpdates(this);
						}

						public void onProviderEnabled(String p) {
							// acciones a realizar cuando el GPS se encuentra activo
						}

						public void onProviderDisabled(String p) {
							// acciones a realizar cuando el GPS se ha detenido
						}

						public void onStatusChanged(String provider, int status, Bundle extras) {
							// Acciones a realizar cuando se modifica alguno de los parámetros del
							// provider
						}
					};

					// A minTime and a minDistance of 0 ask for updates as soon as the provider has
					// them.
					locListener = loc_listener;
					locationManager.requestLocationUpdates(bestProvider, 0, 0, loc_listener);
					Location ultimaConocida = locationManager.getLastKnownLocation(bestProvider);
					if (ultimaConocida != null)
						loc_listener.onLocationChanged(ultimaConocida);
				} else {
					procesarCursor();
					postProcesarCursor();
				}
			}

			// Obtenemos el texto para el botón de volver atrás, que será el nombre del
			// padre
			String botonAtras = null;
			if (idPadreDelPadre != -1) {
				String[] projection = { "categoria_id", "nombre", "descripcion", "imagenicono_url",
						"colorcategoria_id", "imagenportada_url" };
				Cursor cursor = getContentResolver().query(
						TemplariumContract.Categorias.buildCategoriaIdIdiomaUri(Lang.getLanguage(this),
								idPadreDelPadre),
						projection, null, null, null);
				if (cursor.moveToFirst())
					botonAtras = cursor.getString(1);
				cursor.close();
			} else if (favoritosDelPadre)
				botonAtras = getString(R.string.favoritos);
			else
				botonAtras = filtroDelPadre;

			if (botonAtras == null)
				botonAtras = getString(R.string.principal);

			String titulo = null;
			if (idPadre != -1) {
				if (categoriaPadre != null)
					titulo = categoriaPadre.getTitulo();
			} else if (favoritos)
				titulo = getString(R.string.favoritos);
			else if (promocionesCercanas)
				titulo = getString(R.string.promociones_cercanas);
			else if (promociones)
				titulo = getString(R.string.promocionesDe) + botonAtras;
			else if (encustas)
				titulo = getString(R.string.encuestas);
			else if (concursos)
				titulo = getString(R.string.concursos);
			else {
				// For a text filter the title is the filter itself; it stays null when no source
				// applies.
				titulo = filtro;
			}
			botonAtras = getString(R.string.atras);
			// Cargamos el idioma en la barra Superior, en el menú persistente y en los
			// filtros
			if (barra != null)
				BarraInicializer.setLocale(barra, botonAtras, titulo);
			if (menu != null)
				MenuInicializer.setLocale(menu);

			if (filtros != null) {
				filtros.setFilterListener(new onFilterListener() {
					@Override
					// Cuando se produce un filtro se lo pasamos al adaptador que gestiona los
					// datos a mostrar en la lista, y hacemos volver al scroll hasta arriba
					public void onFilter(String filtro) {
						try {
							String s = filtro;
							if (filtro.compareToIgnoreCase(getString(R.string.todos)) == 0)
								s = "";
							((AdapterCategoriasFichas) visorCategoriasFichas.getAdapter()).getFilter().filter(s);
							visorCategoriasFichas.smoothScrollToPosition(0);
						} catch (Exception e) {
						}
					}
				});
			}
			procesarOnScroll();
			idiomaActualActivity = Lang.getLanguage(this);
		}
	}

	/**
	 * The list state is saved before setScrollSource replaces the adapter and restored afterwards,
	 * so the visible position survives a rebuild such as a language change. Any exception, for
	 * example a missing filter view, skips the rest silently.
	 */
	private void postProcesarCursor() {
		int posicionActual = 0;
		try {
			if (visorCategoriasFichas != null)
				posicionActual = visorCategoriasFichas.getScrollY();

			// Ajustamos el scroll
			Parcelable state = visorCategoriasFichas.onSaveInstanceState();

			setScrollSource();

			visorCategoriasFichas.onRestoreInstanceState(state);

			filtros.setFiltros(listaFiltros);

			visorCategoriasFichas.scrollTo(0, posicionActual);
		} catch (Exception e) {
		}
	}

	private void procesarCursor() {
		if (telefonos) {
			listaTelefonos = new ArrayList<TelefonoDeInteres>();
			// Si existe algún elemento, terminamos de procesar el cursor y lo cerramos
			if (cursor.moveToFirst()) {
				// Recorremos todos los elemntos
				do {
					listaTelefonos.add(new TelefonoDeInteres(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
							cursor.getString(3)));
				} while (cursor.moveToNext());

			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

			imagenCategoriaPadre.setImageResource(R.drawable.telefonos_interes);
		} else if (bolsa) {
			listaItems = new ArrayList<CategoriasYFichas>();
			// Si existe algún elemento, terminamos de procesar el cursor y lo cerramos
			if (cursor.moveToFirst()) {
				do {
					CategoriasYFichas dato = new CategoriasYFichas(cursor.getInt(0));
					dato.setDescripcion(cursor.getString(3));
					dato.setTitulo(cursor.getString(1));
					dato.setTipo(cursor.getString(2));
					dato.setIcono(cursor.getString(4));
					// The favorite flag counts as set when the column sorts after "0" as text, so
					// "1" gives true and "0" or an empty string gives false.
					dato.setEsFavorito(cursor.getString(16).compareTo("0") > 0);
					dato.setTelefono(cursor.getString(11));
					dato.setPrioridad(cursor.getInt(12));

					// Controlamos la longitud y latitud para saber si tenemos que añadir el icono
					// del mapa
					if (cursor.getString(9) != null && cursor.getString(10) != null
							&& cursor.getString(9).length() > 0 && cursor.getString(10).length() > 0) {
						dato.setLatitud(cursor.getString(9));
						dato.setLongitud(cursor.getString(10));
					}

					if (idPadre == -11)
						dato.setPadreEventos(true);

					dato.setImagenPath(cursor.getString(15));
					String[] entidades = cursor.getString(13).split("\u2302");

					for (String entidad : entidades) {
						if (!entidad.isEmpty() && !listaFiltros.contains(entidad))
							listaFiltros.add(entidad);
					}

					String[] keywords = new String[0];
					// Keywords use the same separator; a null column leaves an empty array.
					if (cursor.getString(14) != null)
						keywords = cursor.getString(14).split("\u2302");

					for (int i = 0; i < entidades.length; i++) {
						entidades[i] = entidades[i];
					}
					dato.setEntidades(entidades);

					for (int i = 0; i < keywords.length; i++) {
						keywords[i] = keywords[i];
					}
					dato.setKeywords(keywords);

					// Ponemos el día/mes de inicio de ficha de tipo evento si fuera el caso
					if (cursor.getString(5).compareToIgnoreCase("1900-01-01") != 0) {
						// The placeholder date in the comparison above marks an entry without a
						// start date. Only other values, read as yyyy-MM-dd, get a year, a month
						// name and a day.
						String[] fecha = cursor.getString(5).split("-");
						Calendar cale = Calendar.getInstance();
						cale.set(Calendar.YEAR, Integer.parseInt(fecha[0]));
						// Calendar months are zero-based, so month 3 from the string becomes index
						// 2.
						cale.set(Calendar.MONTH, Integer.parseInt(fecha[1]) - 1);
						cale.set(Calendar.DAY_OF_MONTH, Integer.parseInt(fecha[2]));
						dato.setAnioIni(String.valueOf(cale.get(Calendar.YEAR)));
						String mes = "";
						switch (Integer.parseInt(fecha[1])) {
						case 1:
							mes = getString(R.string.enero);
							break;
						case 2:
							mes = getString(R.string.febrero);
							break;
						case 3:
							mes = getString(R.string.marzo);
							break;
						case 4:
							mes = getString(R.string.abril);
							break;
						case 5:
							mes = getString(R.string.mayo);
							break;
						case 6:
							mes = getString(R.string.junio);
							break;
						case 7:
							mes = getString(R.string.julio);
							break;
						case 8:
							mes = getString(R.string.agosto);
							break;
						case 9:
							mes = getString(R.string.septiembre);
							break;
						case 10:
							mes = getString(R.string.octubre);
							break;
						case 11:
							mes = getString(R.string.noviembre);
							break;
						case 12:
							mes = getString(R.string.diciembre);
							break;
						}

						dato.setMesIni(mes);
						String mDia = String.valueOf(cale.get(Calendar.DAY_OF_MONTH));
						// Days below 10 get a leading zero, so day 7 is shown as "07".
						if (Integer.parseInt(mDia) < 10)
							mDia = "0" + mDia;

						dato.setDiaIni(mDia);
					}

					// Si buscamos promociones cercanas, solo añadimos las que tengan alguna
					// localización próxima
					if (promocionesCercanas) {
						// Nearby mode keeps an item only if one of its promotion locations lies
						// within Config.DISTANCIA_PROMOCIONES_CERCANAS metres of
						// ultimaLocalizacion. The first match overwrites the coordinates and the
						// type, and the break keeps the item from being added twice.
						// ultimaLocalizacion is set here because setLocale defers this processing
						// until a location fix arrives.
						String[] projection = { "latitud", "longitud", "nombre" };
						Cursor cursorFichasPromocion = getContentResolver()
								.query(TemplariumContract.FichasFichas.buildPromocionesComercioUri(dato.getId(),
										Lang.getLanguage(this)), projection, null, null, null);
						if (cursorFichasPromocion.moveToFirst()) {
							do {
								// Si estamos dentro de la distancia de promociones cercanas,
								// establecemos unos valores de latitud y longitud para que en el adaptador se
								// muestre el icono del mapa
								double lat = cursorFichasPromocion.getDouble(0);
								double lng = cursorFichasPromocion.getDouble(1);
								float[] distancia = new float[1];
								Location.distanceBetween(lat, lng, ultimaLocalizacion.getLatitude(),
										ultimaLocalizacion.getLongitude(), distancia);
								if (distancia[0] <= Config.DISTANCIA_PROMOCIONES_CERCANAS) {
									dato.setLatitud(lat + "");
									dato.setLongitud(lng + "");
									dato.setTipo("PROMOCION");
									listaItems.add(dato);
									break;
								}
							} while (cursorFichasPromocion.moveToNext());
						}
						cursorFichasPromocion.close();
					} else {
						listaItems.add(dato);
					}

				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

			imagenCategoriaPadre.setImageResource(R.drawable.fondo_bolsa);
		} else {
			listaItems = new ArrayList<CategoriasYFichas>();
			// Si existe algún elemento, terminamos de procesar el cursor y lo cerramos
			if (cursor.moveToFirst()) {
				// Recorremos todos los elemntos
				do {
					// Cargamos en el objeto
					// Excluimos los detalles ya que se cargan otro diferente
					if (!cursor.getString(2).equals("detalle") && !cursor.getString(2).equals("promocionbolsa")) {
						// Rows of type "detalle" and "promocionbolsa" never get here, so they are
						// neither listed nor looked up for details.
						CategoriasYFichas dato = new CategoriasYFichas(cursor.getInt(0));

						// Comprobamos si se es destacada por las fichas_detalle
						String[] projection = { "ficha_detalle_id", "tipo", "nombre" };
						Cursor c = getContentResolver()
								.query(TemplariumContract.FichasDetalles.buildFichasDetallesDeFichaIdioma(
										cursor.getInt(0), Lang.getLanguage(this)), projection, null, null, null);
						// The item is marked featured when one of its details has tipo "destacada"
						// (case and surrounding spaces ignored) and a nombre that parses to the
						// current idPadre. A non-numeric nombre on such a detail throws
						// NumberFormatException.
						if (c.moveToFirst()) {
							do {
								if (c.getString(1).toLowerCase().trim().equals("destacada")
										&& idPadre == Integer.parseInt(c.getString(2))) {
									dato.setDestacado(true);
									break;
								}
							} while (c.moveToNext());
						}
						c.close();

						dato.setDescripcion(cursor.getString(3));
						dato.setTitulo(cursor.getString(1));
						dato.setTipo(cursor.getString(2));
						dato.setIcono(cursor.getString(4));
						dato.setPrioridad(cursor.getInt(12));
						dato.setEsFavorito(cursor.getString(16).compareTo("0") > 0);
						dato.setTelefono(cursor.getString(11));

						// Controlamos la longitud y latitud para saber si tenemos que añadir el icono
						// del mapa
						if (cursor.getString(9) != null && cursor.getString(10) != null
								&& cursor.getString(9).length() > 0 && cursor.getString(10).length() > 0) {
							dato.setLatitud(cursor.getString(9));
							dato.setLongitud(cursor.getString(10));
						}

						if (idPadre == -11)
							dato.setPadreEventos(true);

						dato.setImagenPath(cursor.getString(15));
						// Same entity handling as in the bolsa branch: duplicates and empty pieces
						// never reach listaFiltros.
						String[] entidades = cursor.getString(13).split("\u2302");

						for (String entidad : entidades) {
							if (!entidad.isEmpty() && !listaFiltros.contains(entidad))
								listaFiltros.add(entidad);
						}

						String[] keywords = new String[0];
						if (cursor.getString(14) != null)
							keywords = cursor.getString(14).split("\u2302");

						for (int i = 0; i < entidades.length; i++) {
							entidades[i] = entidades[i];
						}
						dato.setEntidades(entidades);

						for (int i = 0; i < keywords.length; i++) {
							keywords[i] = keywords[i];
						}
						dato.setKeywords(keywords);

						// Ponemos el día/mes de inicio de ficha de tipo evento si fuera el caso
						if (cursor.getString(5).compareToIgnoreCase("1900-01-01") != 0) {
							String[] fecha = cursor.getString(5).split("-");
							Calendar cale = Calendar.getInstance();
							cale.set(Calendar.YEAR, Integer.parseInt(fecha[0]));
							cale.set(Calendar.MONTH, Integer.parseInt(fecha[1]) - 1);
							cale.set(Calendar.DAY_OF_MONTH, Integer.parseInt(fecha[2]));
							// Joining the three zero-padded parts gives a yyyyMMdd integer, so
							// comparing these integers orders entries by date. The events sort
							// below relies on this, and only this branch sets it.
							dato.setFechaCompletaIni(Integer.parseInt(fecha[0] + fecha[1] + fecha[2]));
							dato.setAnioIni(String.valueOf(cale.get(Calendar.YEAR)));
							String mes = "";
							switch (Integer.parseInt(fecha[1])) {
							case 1:
								mes = getString(R.string.enero);
								break;
							case 2:
								mes = getString(R.string.febrero);
								break;
							case 3:
								mes = getString(R.string.marzo);
								break;
							case 4:
								mes = getString(R.string.abril);
								break;
							case 5:
								mes = getString(R.string.mayo);
								break;
							case 6:
								mes = getString(R.string.junio);
								break;
							case 7:
								mes = getString(R.string.julio);
								break;
							case 8:
								mes = getString(R.string.agosto);
								break;
							case 9:
								mes = getString(R.string.septiembre);
								break;
							case 10:
								mes = getString(R.string.octubre);
								break;
							case 11:
								mes = getString(R.string.noviembre);
								break;
							case 12:
								mes = getString(R.string.diciembre);
								break;
							}

							dato.setMesIni(mes);
							String mDia = String.valueOf(cale.get(Calendar.DAY_OF_MONTH));
							if (Integer.parseInt(mDia) < 10)
								mDia = "0" + mDia;
							dato.setDiaIni(mDia);
						}

						// Si buscamos promociones cercanas, solo añadimos las que tengan alguna
						// localización próxima
						if (promocionesCercanas) {
							// Same nearby filter as in the bolsa branch: at most one entry per
							// item, with the coordinates of the first promotion in range.
							String[] projection1 = { "latitud", "longitud", "nombre" };
							Cursor cursorFichasPromocion = getContentResolver().query(
									TemplariumContract.FichasFichas.buildPromocionesComercioUri(dato.getId(),
											Lang.getLanguage(this)),
									projection1, null, null, null);

							if (cursorFichasPromocion.moveToFirst()) {
								do {
									// Si estamos dentro de la distancia de promociones cercanas,
									// establecemos unos valores de latitud y longitud para que en el adaptador se
									// muestre el icono del mapa
									double lat = cursorFichasPromocion.getDouble(0);
									double lng = cursorFichasPromocion.getDouble(1);
									float[] distancia = new float[1];
									Location.distanceBetween(lat, lng, ultimaLocalizacion.getLatitude(),
											ultimaLocalizacion.getLongitude(), distancia);
									if (distancia[0] <= Config.DISTANCIA_PROMOCIONES_CERCANAS) {
										dato.setLatitud(lat + "");
										dato.setLongitud(lng + "");
										dato.setTipo("PROMOCION");
										listaItems.add(dato);
										break;
									}
								} while (cursorFichasPromocion.moveToNext());
							}
							cursorFichasPromocion.close();
						} else {
							listaItems.add(dato);
						}
					}
				} while (cursor.moveToNext());
			}

			// Quitamos el progressDialog en el caso de que sea necesario porque tengamos
			// que generar las coordenadas
			if (progressDialog != null)
				progressDialog.dismiss();

			// Si es la categoría de eventos hay que ordenar el listado por prioridad y fecha
			if (categoriaPadre != null && categoriaPadre.getId() == -11) {
				// Events (parent id -11) are reordered: higher prioridad first, then the earlier
				// start date first. Dates as yyyyMMdd are eight digits, so their difference stays
				// well inside int range.
				Collections.sort(listaItems, new Comparator<CategoriasYFichas>() {
					@Override
					public int compare(CategoriasYFichas emp1, CategoriasYFichas emp2) {
						int c = emp2.getPrioridad() - emp1.getPrioridad();
						if (c == 0)
							c = emp1.getFechaCompletaIni() - emp2.getFechaCompletaIni();
						return c;
					}
				});
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * Only the first matching source is used, in this order: parent category, text filter,
	 * favorites, contests, surveys, nearby promotions, promotions, phone numbers, bolsa. With none
	 * of them the cursor is null, setLocale skips list processing and only the bar is set up
	 * again.
	 */
	private Cursor getCursor() {
		Cursor c = null;
		if (idPadre != -1)
			c = getCursorIDPadre(idPadre);
		else if (filtro != null && filtro.length() > 0)
			c = getCursorFiltro(filtro);
		else if (favoritos)
			c = getCursorFavoritos();
		else if (concursos)
			c = getCursorConcursos();
		else if (encustas)
			c = getCursorEncuestas();
		else if (promocionesCercanas)
			c = getCursorPromocionesCercanas();
		else if (promociones)
			c = getCursorPromociones();
		else if (telefonos)
			c = getCursorTelefonos();
		else if (bolsa)
			c = getCursorMiBolsa();
		else {
			LinearLayout barra = (LinearLayout) findViewById(R.id.action_bar);
			BarraInicializer.initBarra(barra, menu, null, this, null);
		}
		return c;
	}

	/**
	 * Unlike the item queries, phone numbers sort by prioridad ascending only.
	 */
	public Cursor getCursorTelefonos() {
		String[] projection = { "ficha_id", "nombre", "descripcion", "telefono" };

		Cursor cc = getContentResolver().query(
				TemplariumContract.Fichas.buildFichaTelefonosInteres(Lang.getLanguage(this)), projection, null, null,
				"prioridad");

		return cc;
	}

	public Cursor getCursorMiBolsa() {
		// Same column order as the item queries, which the bolsa branch of procesarCursor reads.
		String[] projection = { "ficha_id", "nombre", "tipo", "descripcion", "imagenportada_id", "fechainicio",
				"horainicio", "fechafin", "horafin", "latitud", "longitud", "telefono", "prioridad", "entidades",
				"keywords", "imagen_url", "favorito" };
		Cursor cc = getContentResolver().query(TemplariumContract.Fichas.buildFichaMiBolsa(Lang.getLanguage(this)),
				projection, null, null, "prioridad");
		return cc;
	}

	// Método para configurar la lista que se va a desplazar verticalmente
	private void setScrollSource() {
		// ListView
		int altoFiltros = filtros.getLayoutParams().height;
		// Height handed to the adapters: the part of the header image not covered by the filter.
		// It is 0 when the filter is at least as tall as the image container, as for the lists
		// whose header was collapsed in onCreate.
		altoFalso = contenedorImagen.getLayoutParams().height - altoFiltros;
		if (altoFalso < 0)
			altoFalso = 0;

		if (telefonos) {
			if (listaTelefonos.size() > 0) {
				visorCategoriasFichas.setAdapter(new AdapterTelefonosInteres(this, 0, altoFalso, listaTelefonos));
				setItemClickListener();
			} else {
				textNoHayelementos.setVisibility(View.VISIBLE);
			}
		} else {
			if (listaItems.size() > 0) {
				visorCategoriasFichas.setAdapter(new AdapterCategoriasFichas(this, altoFalso, favoritos, listaItems));
				// Ahora que tenemos el adaptador con la lista cargada, generamos los
				// identificadores

				String[] idsMedias = new String[listaItems.size()];
				// One icon id per list item, in list order, is sent as a single group download
				// (tipo 4). When it reports changes, the images are reloaded on the UI thread.
				for (int i = 0; i < listaItems.size(); i++) {
					idsMedias[i] = listaItems.get(i).getIcono();
				}

				// Descargamos las medias que no esten ya cargadas
				Intent i = new Intent(this, SyncService.class);
				Bundle bundle = new Bundle();
				bundle.putInt("tipo", 4); // Medias de un grupo
				bundle.putStringArray("array_medias", idsMedias);

				SyncService.setSyncEndListener(new SyncEndListener() {
					@Override
					public void onSyncEnd(final boolean hayCambios) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (hayCambios)
									recargarImagenes();
							}
						});

					}
				});

				i.putExtras(bundle);
				startService(i);

				setScrollLlevameListener();
				setItemClickListener();

			} else
				textNoHayelementos.setVisibility(View.VISIBLE);
		}
	}

	// Cuando hacemos scroll vertical desplazamos verticalmente el filtro y la
	// imagen de la cabecera
	private void procesarOnScroll() {
		// Capturamos las características del filtro
		RelativeLayout.LayoutParams paramsFiltro = (RelativeLayout.LayoutParams) filtros.getLayoutParams();
		RelativeLayout.LayoutParams paramsImagen = (RelativeLayout.LayoutParams) contenedorImagen.getLayoutParams();

		float altoImagen = contenedorImagen.getLayoutParams().height;
		float altoFiltros = filtros.getLayoutParams().height;
		// Clamping keeps margenFiltro at zero or above. When onCreate collapsed the header
		// container to height 0, the filter stays at the top and the else branch below paints it
		// opaque gray.
		if (altoImagen < altoFiltros)
			altoImagen = altoFiltros;
		// Le restamos al alto de la imagen dónde se debe pegar el filtro, el alto del
		// propio filtro
		float margenFiltro = altoImagen - altoFiltros;

		// Obtenemos un "View" con la misma dimensión que un item de la lista
		View c = visorCategoriasFichas.getChildAt(0);

		// Obtenemos el scrollY de la lista, para ello debemos obtener el alto de la
		// primera cabecera
		// que se ha quedado atrás para sumar el scrollY de la vista y su margen por
		// debajo
		int scrollY = 0;
		if (c != null) {
			// Debído a que en la lista hay 2 "View" distintas, una para las cabeceras y
			// otra para los items, el scrollY real mide en pixels lo que ha desplazado
			// todo el layout la lista, es decir, cabeceras e items.
			// Como el alto de la imagen es independiente de las vistas de la lista,
			// a la hora de hacer el scroll solo entran en juego los "View" de tipo item,
			// con lo que un primer scrollY grande en la lista solo ha podido estar ocurrido
			// por las
			// cabeceras, que son altas
			int espacioExtraCabezera = 0;
			// The extra header space counts only once row 0 has left the screen. While it is
			// visible, the scroll is just how far its top has moved up.
			if (visorCategoriasFichas.getFirstVisiblePosition() > 0)
				espacioExtraCabezera = Math.round(altoImagen - altoFiltros - c.getHeight());
			// Estimated pixels scrolled, assuming every row after the first has the height of the
			// first visible child. With first visible position 2, child height 100, child top -30,
			// image 400 and filter 50 high: extra = 400 - 50 - 100 = 250, and scrollY = 30 + 200 +
			// 250 = 480.
			scrollY = -c.getTop() + (visorCategoriasFichas.getFirstVisiblePosition() * c.getHeight())
					+ espacioExtraCabezera;
		}

		// Hacemos que el filtro vaya subiendo conforme se haga scroll en vertical
		// hasta quedarse pegado arriba cuando scrollY sea mayor a margenFiltro
		paramsFiltro.topMargin = Math.round(margenFiltro - scrollY);
		// margenFiltro - scrollY makes the filter rise one pixel per scrolled pixel. With 350 and
		// 480 the margin is -130, and this clamp turns it into 0 so the filter stays pinned at the
		// top.
		if (paramsFiltro.topMargin < 0)
			paramsFiltro.topMargin = 0;
		filtros.setLayoutParams(paramsFiltro);

		// Hacemos un movimiento paralelo a al imagen pero a una velocidad menor
		// para que parezca que es la imagen por detrás
		paramsImagen.topMargin = Math.round(-scrollY / 2f);
		// The image moves at half the list speed, so a scrollY of 480 moves it up 240 pixels,
		// which makes it look as if it were behind the list.
		contenedorImagen.setLayoutParams(paramsImagen);

		// Variamos la transparencia del fondo del filtro conforme se vaya desplazando
		// hacia arriba
		int colorFiltroTrasnparente;
		if (altoImagen > altoFiltros) {
			// Only the alpha comes from R.color.filtro; the RGB part is always black. The alpha
			// goes from the base alpha, when the filter sits at its lowest margin, up to 255 once
			// it sticks at the top. With a base alpha of 128 and topMargin at half of the range,
			// porcentajeColor is 0.5 and the alpha is round(127 * 0.5 + 128) = 192.
			float porcentajeColor = 1f - ((float) paramsFiltro.topMargin / (altoImagen - altoFiltros));
			int alphaBase = Color.alpha(colorFiltro);
			colorFiltroTrasnparente = Color.argb(Math.round((255 - alphaBase) * porcentajeColor + alphaBase), 0, 0, 0);
		} else
			colorFiltroTrasnparente = Color.rgb(50, 50, 50);

		filtros.setBackgroundColor(colorFiltroTrasnparente);
	}

	// Método para agregar el click en un "View" de item, y asi lanzar la actividad
	// principal asociada
	// al objeto que representa al elemento en la lista
	private void setItemClickListener() {
		if (telefonos)
			visorCategoriasFichas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// Cuando se hace click en un item
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					// puedeClick lets one tap through at a time, so a quick double tap doesn't
					// open two dialogs or screens. onResume enables it again.
					if (Config.puedeClick) {
						Config.puedeClick = false;
						AlertDialog.Builder llamada = new AlertDialog.Builder(context);

						String mensaje = context.getString(R.string.mensaje_dialogo_llamada) + " "
								+ listaTelefonos.get(position).getNombre() + " ?";
						llamada.setMessage(mensaje);

						llamada.setPositiveButton(getString(R.string.llamar), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// ACTION_DIAL opens the dialer with the number filled in; the user
								// still places the call.
								Intent callIntent = new Intent(Intent.ACTION_DIAL);
								callIntent.setData(Uri.parse("tel:"
										+ ((TelefonoDeInteres) visorCategoriasFichas.getAdapter().getItem(position))
												.getTelefono()));
								startActivity(callIntent);
							}

						});

						llamada.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}

						});
						llamada.show();
					}

				}
			});
		else
			((AdapterCategoriasFichas) visorCategoriasFichas.getAdapter())
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						// Cuando se hace click en un item
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							boolean esCategoria = false;
							if (Config.puedeClick) {
								Config.puedeClick = false;
								AdapterCategoriasFichas adapter = (AdapterCategoriasFichas) visorCategoriasFichas
										.getAdapter();
								CategoriasYFichas elemento = adapter.getItem(position);
								// Comprobamos si el item al que se ha hecho click está
								// relacionado con una categoría. Si es así se abre de nuevo esta activity
								// pasándole por parametro el id de la categoría hija para
								// generar sus propios elementos; si no, se abre el detalle de la ficha.
								if (elemento != null) {
									if (elemento.getTipo().toUpperCase().compareTo("CATEGORIA") == 0) {
										esCategoria = true;
									}
									// A child category opens another instance of this activity.
									// The current parent id, favorites flag and filter go along as
									// the "padre padre" extras that procesarIntent reads.
									if (esCategoria) {
										Intent intent = new Intent(CategoriasFichasActivity.this,
												CategoriasFichasActivity.class);
										Bundle b = new Bundle();
										if (idPadre != -1)
											b.putInt(ID_PADRE_PADRE_TAG, idPadre);
										if (favoritos)
											b.putBoolean(CATEGORIA_PADRE_FAVORITOS_TAG, favoritos);
										if (filtro != null)
											b.putString(CATEGORIA_PADRE_FILTRO_TAG, filtro);
										b.putInt(ID_PADRE_TAG, elemento.getId());

										intent.putExtras(b);
										startActivity(intent);
									} else {
										Intent intent = new Intent(CategoriasFichasActivity.this,
												DetallesFichaActivity.class);
										Bundle b = new Bundle();
										b.putInt("ficha", elemento.getId());
										// Only the first matching origin reaches the detail
										// screen, with the same precedence as getCursor except
										// that the filter comes last.
										if (idPadre != -1)
											b.putInt(CategoriasFichasActivity.ID_PADRE_PADRE_TAG, idPadre);
										else if (favoritos)
											b.putBoolean(CategoriasFichasActivity.CATEGORIA_PADRE_FAVORITOS_TAG,
													favoritos);
										else if (concursos)
											b.putBoolean("categoria_padre_concursos", concursos);
										else if (encustas)
											b.putBoolean("categoria_padre_encuestas", encustas);
										else if (promocionesCercanas)
											b.putBoolean("categoria_padre_promociones_cercanas", promocionesCercanas);
										else if (promociones)
											b.putInt("categoria_padre_promociones", idPadreDelPadre);
										else if (filtro != null)
											b.putString(CategoriasFichasActivity.CATEGORIA_PADRE_FILTRO_TAG, filtro);

										intent.putExtras(b);

										startActivity(intent);
									}
								}
							}
						}
					});

	}

	// Método para agregar el click en "Llévame" en la lista de categorías y fichas
	private void setScrollLlevameListener() {
		((AdapterCategoriasFichas) visorCategoriasFichas.getAdapter())
				.setOnLlevameListener(new LlevameFichasCategoriasListener() {
					@Override
					public void onDetallesClick(CategoriasYFichas datosFicha) {
						Intent intent = new Intent(CategoriasFichasActivity.this, MapaActivity.class);
						// Le pasamos el tipo y el id
						Bundle bundle = new Bundle();
						if (datosFicha.getTipo().compareToIgnoreCase("PROMOCION") == 0)
							bundle.putInt("tipo", 4);
						else if (datosFicha.getTipo().compareToIgnoreCase("CATEGORIA") != 0)
							bundle.putInt("tipo", 0);
						else
							bundle.putInt("tipo", 3);
						bundle.putInt("id", datosFicha.getId());

						// Indicamos de dónde se viene para que después al regresar pueda
						// obtenerse la lista de origen
						if (idPadre != -1) {
							// tipo_atras tells MapaActivity which list to rebuild on return: 0
							// parent category, 3 favorites, 6 nearby promotions, 7 promotions of
							// id_atras, 5 surveys, 4 contests, 2 text filter. Reading
							// categoriaPadre.getId() needs the category row to have been found in
							// getCursorIDPadre.
							bundle.putInt("tipo_atras", 0);
							bundle.putInt("id_atras", categoriaPadre.getId());
						} else if (favoritos)
							bundle.putInt("tipo_atras", 3);
						else if (promocionesCercanas)
							bundle.putInt("tipo_atras", 6);
						else if (promociones) {
							bundle.putInt("tipo_atras", 7);
							bundle.putInt("id_atras", idPadreDelPadre);
						} else if (encustas)
							bundle.putInt("tipo_atras", 5);
						else if (concursos)
							bundle.putInt("tipo_atras", 4);
						else {
							bundle.putInt("tipo_atras", 2);
							bundle.putString("filtro_atras", filtro);
						}

						intent.putExtras(bundle);

						startActivity(intent);
					}
				});
	}

	private void crearLeyenda() {
		LinearLayout leyenda = ((LinearLayout) findViewById(R.id.linear_leyenda));
		leyenda.setVisibility(View.VISIBLE);

		// Títulos de las leyendas
		((TextView) findViewById(R.id.txt_leyenda_alza)).setTypeface(Typefaces.getNormalTypeface());
		((TextView) findViewById(R.id.txt_leyenda_alza)).setTextColor(getResources().getColor(R.color.gris_claro));
		((TextView) findViewById(R.id.txt_leyenda_estable)).setTypeface(Typefaces.getNormalTypeface());
		((TextView) findViewById(R.id.txt_leyenda_estable)).setTextColor(getResources().getColor(R.color.gris_claro));
		((TextView) findViewById(R.id.txt_leyenda_baja)).setTypeface(Typefaces.getNormalTypeface());
		((TextView) findViewById(R.id.txt_leyenda_baja)).setTextColor(getResources().getColor(R.color.gris_claro));

		((TextView) findViewById(R.id.txt_leyenda_rojo)).setTypeface(Typefaces.getNormalTypeface());
		((TextView) findViewById(R.id.txt_leyenda_rojo)).setTextColor(getResources().getColor(R.color.gris_claro));
		((TextView) findViewById(R.id.txt_leyenda_naranja)).setTypeface(Typefaces.getNormalTypeface());
		((TextView) findViewById(R.id.txt_leyenda_naranja)).setTextColor(getResources().getColor(R.color.gris_claro));
		((TextView) findViewById(R.id.txt_leyenda_verde)).setTypeface(Typefaces.getNormalTypeface());
		((TextView) findViewById(R.id.txt_leyenda_verde)).setTextColor(getResources().getColor(R.color.gris_claro));

	}
}
