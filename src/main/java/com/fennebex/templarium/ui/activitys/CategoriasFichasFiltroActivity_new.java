/*
 * Shows one list screen whose rows come from the content provider, chosen by the Intent extras: a
 * parent category's children, a text filter, favourites, contests, polls, nearby or per-card
 * promotions, telephones of interest, or the bag. onCreate reads the extras and builds the header
 * picture, bar, menu and filter spinner, and leaves data loading to onResume. onResume calls
 * setLocale, which picks a cursor with getCursor, turns its rows into CategoriasYFichas or
 * TelefonoDeInteres objects in procesarCursor, and installs the adapter through postProcesarCursor
 * and setScrollSource. The spinner's two listeners then narrow, reorder or date-filter the
 * adapter's list in memory, while procesarOnScroll moves the header at half the scroll speed and,
 * for category -11, keeps a floating section title. Taps open a child list, a card detail, the
 * dialler or the map, with extras that tell the next screen where the user came from.
 */
package com.fennebex.templarium.ui.activitys;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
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
import com.fennebex.templarium.ui.filtro.onFilterListener;
import com.fennebex.templarium.ui.filtros_con_spinners.Custom_spinner_filtro;
import com.fennebex.templarium.ui.filtros_con_spinners.onFilterOrderListener;
import com.fennebex.templarium.ui.lista_categorias_fichas.AdapterCategoriasFichas_sin_querys;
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
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class CategoriasFichasFiltroActivity_new extends FragmentActivity implements TieneIdioma {

	/**
	 * Intent extra keys. procesarIntent reads them, and a tapped category writes
	 * ID_PADRE_PADRE_TAG, ID_PADRE_TAG and the two CATEGORIA_PADRE keys when it opens a child
	 * list. Those *_padre values describe the screen the user came from and only feed the back
	 * label, the title and the extras passed onward.
	 */
	public static final String CATEGORIA_PADRE_FAVORITOS_TAG = "categoria_padre_favoritos";
	public static final String CATEGORIA_PADRE_FILTRO_TAG = "categoria_padre_filtro";
	public static final String FAVORITOS_TAG = "favoritos";
	public static final String ENCUESTAS_TAG = "encuestas";
	public static final String CONCURSOS_TAG = "concursos";
	public static final String PROMOCIONES_TAG = "promociones";
	public static final String PROMOCIONES_CERCANAS_TAG = "promociones_cercanas";
	public static final String FILTRO_TAG = "filtro";
	public static final String TELEFONOS_TAG = "telefonos";
	public static final String BOLSA_TAG = "opcionBolsa";
	public static final String ID_PADRE_PADRE_TAG = "categoria_padre_padre";
	public static final String ID_PADRE_TAG = "categoria_padre";
	/**
	 * True when the screen lists telephones of interest. procesarCursor, setScrollSource,
	 * recargarImagenes and setItemClickListener then use listaTelefonos and
	 * AdapterTelefonosInteres instead of the item adapter, and setLocale gives the spinner no
	 * listeners.
	 */
	private boolean telefonos;
	/**
	 * True for the bag list. Its rows come from getCursorMiBolsa, the header shows fondo_bolsa,
	 * and onCreate makes the colour legend visible.
	 */
	private boolean bolsa;
	/**
	 * ID de la categoria padre que nos encontramos
	 */
	private int idPadre;

	/**
	 * ID de la categoria padre que nos a llevado a estar aqui
	 */
	private int idPadreDelPadre;

	/**
	 * Promotions of one card. idPadreDelPadre then holds that card's id, which
	 * getCursorPromociones uses in its query and setLocale uses to look up the title.
	 */
	private boolean promociones;

	/**
	 * Search text from the Intent. When it is non-null, onCreate hides the header picture and
	 * procesarIntent moves the list to the top of its container.
	 */
	private String filtro;
	private boolean concursos;
	private boolean favoritos;

	/**
	 * Filter text of the previous screen, used only as a back-label candidate when idPadreDelPadre
	 * is -1 and the previous screen was not favourites.
	 */
	private String filtroDelPadre;

	private boolean favoritosDelPadre;
	/**
	 * True for the polls list. Opening it also deletes the polls badge rows in procesarIntent.
	 */
	private boolean encustas;
	/**
	 * CategoriaPadre mostrada en la imagen
	 **/
	private CategoriaPadre categoriaPadre;
	/**
	 * Menu superior
	 */
	private LinearLayout barra;
	/**
	 * Menu de los paneles
	 */
	private MultipleSlidingPaneLayout menu;

	/**
	 * Imagen de la cabecera
	 */
	private ImageView imagenCategoriaPadre;

	/**
	 * bool que nos indica si estamos viendo las promociones cercanas.
	 */
	private boolean promocionesCercanas;
	/**
	 * Alto de la parte falsa de la cabecera
	 */
	int altoFalso;
	/**
	 * Lista de categorias y fichas
	 */
	private ListView visorCategoriasFichas;

	/**
	 * Color de fondo del filtro
	 */
	private int colorFiltro;
	/**
	 * Holder of the header picture. procesarOnScroll moves it by writing its top margin on every
	 * scroll event.
	 */
	private LinearLayout contenedorImagen;
	/** Representa si el idioma ha cambiado o no **/
	private String idiomaActualActivity = "";

	/**
	 * Cursor chosen by getCursor in setLocale. procesarCursor reads it from the first row and
	 * closes it, so it is not valid after a load.
	 */
	private Cursor cursor;

	/**
	 * Lista de items que se forman a partir del cursor
	 */
	private ArrayList<CategoriasYFichas> listaItems;
	/**
	 * Lista de los telefonos de interes
	 */
	private ArrayList<TelefonoDeInteres> listaTelefonos;
	private ArrayList<String> listaFiltros;
	private ArrayList<Ficha> listaCompras;

	/**
	 * Shared by the nearby-promotions wait and the distance-sort wait. Each new wait replaces it,
	 * and the item branch of procesarCursor dismisses it when rows are ready.
	 */
	ProgressDialog progressDialog;
	/**
	 * False when the layout could not be set in onCreate. onResume then skips setLocale and leaves
	 * the screen instead of loading data.
	 */
	boolean seguir = true;

	/**
	 * Context en el que estamos
	 */
	private Context context;

	/**
	 * Chosen date bounds as dd/mm/yy text, for example 05/03/24. They are empty when not set, and
	 * the clear and any-date options reset both.
	 */
	String fechaDesde = "";
	String fechaHasta = "";

	private int posicionPrimero = 0;

	/**
	 * Builds the views in a fixed order. procesarIntent must run after visorCategoriasFichas is
	 * found, because it edits the list's layout params. It must also run before the header and
	 * spinner setup, which depend on filtro, idPadre, bolsa and favoritos.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		seguir = true;
		Config.puedeClick = true;

		// Freeing media space and inflating the layout are guarded together. Any exception marks
		// the screen as unusable through seguir instead of crashing.
		try {
			MediaManager.liberarEspacio(Long.MAX_VALUE);
			setContentView(R.layout.activity_fichas_categorias_filtro);
			descripcionNormal = true;

		} catch (Exception e) {
			seguir = false;
		}

		primerFiltro = getString(R.string.todos);

		if (seguir) {

			context = this;
			// Registramos el dispositivo
			if (PlayServicesUtils.checkGooglePlaySevices(this)) {
				GMCUtils.Register(this);
			}
			// Dialogs built later from listeners, such as the GPS question and the date pickers,
			// use Config.actividadActual as their context, so it must point at this screen.
			Config.actividadActual = this;

			visorCategoriasFichas = (ListView) findViewById(R.id.scroll);
			/* Procesamos el Intent */
			procesarIntent();
			imagenCategoriaPadre = (ImageView) findViewById(R.id.fondo_fichas_categorias);

			// A search list has no header picture, so the image view is taken out of the layout.
			if (filtro != null) {
				imagenCategoriaPadre.setVisibility(View.GONE);
			}
			contenedorImagen = (LinearLayout) findViewById(R.id.contenedor_imagen);

			LinearLayout.LayoutParams paramsImagen = (LinearLayout.LayoutParams) imagenCategoriaPadre
					.getLayoutParams();

			// The header keeps a 640:360 ratio to the screen width. With a 1080 px screen the
			// height is 1080*360/640 = 607 after integer division.
			paramsImagen.height = Medidas.screenWidth(this) * 360 / 640;
			paramsImagen.width = Medidas.screenWidth(this);

			imagenCategoriaPadre.setLayoutParams(paramsImagen);

			// Menú vertical
			menu = (MultipleSlidingPaneLayout) findViewById(R.id.sliding_panels);
			// Configuración del menú
			if (menu != null) {
				MenuInicializer.initMenu(menu, this);
			}
			// Inicializar la barra
			barra = (LinearLayout) findViewById(R.id.action_bar);

			if (barra != null && menu != null) {
				// The title is a blank placeholder here. setLocale later sets the localized back
				// label and title.
				BarraInicializer.initBarra(barra, menu, " ", this, null);
			}

			relativeFicha = (RelativeLayout) findViewById(R.id.relative_ficha);

			colorFiltro = getResources().getColor(R.color.filtro);

			// Asks the parents not to intercept touches, so the list keeps its own scroll gestures
			// inside the sliding panels.
			visorCategoriasFichas.requestDisallowInterceptTouchEvent(true);

			textNoHayelementos = (TextView) findViewById(R.id.txt_no_hay_elementos);

			// The spinner is built in code rather than inflated, and is added to relativeFicha
			// below with a top margin equal to the bar height.
			filtroSpinner = new Custom_spinner_filtro(this, null);

			// Only category -11 gets the floating section title. cabeceraNoTePierdas and
			// posicionesCabeceras stay null on other screens, and procesarOnScroll and
			// setScrollSource test the same id before touching them.
			if (idPadre == -11) {
				cabeceraNoTePierdas = new TextView(this);

				RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, (int) Math.round(getResources().getDimension(R.dimen.alto_cabecera_lista_mapa)));

				cabeceraNoTePierdas.setBackgroundColor(getResources().getColor(
						R.color.negro));
				cabeceraNoTePierdas.setTextColor(getResources().getColor(
						R.color.blanco));
				cabeceraNoTePierdas.setTypeface(Typefaces.getNormalTypeface(),
						Typeface.BOLD);

				cabeceraNoTePierdas.setGravity(Gravity.CENTER_VERTICAL);
				cabeceraNoTePierdas.setPadding(25, 0, 0, 0);
				cabeceraNoTePierdas.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimension(R.dimen.tamano_letra_titulo_barra));

				cabeceraNoTePierdas.setText(getString(R.string.no_te_pierdas));
				// Places the title just under the bar and the filter row: alto_barra plus
				// alto_fila_lista_filtro plus one pixel. procesarOnScroll compares the first
				// child's top with that same sum to decide when to show it.
				para.setMargins(
						0,
						(int) (getResources().getDimension(R.dimen.alto_barra) + (getResources()
								.getDimension(R.dimen.alto_fila_lista_filtro))) + 1,
						0, 0);

				cabeceraNoTePierdas.setLayoutParams(para);

				// Hidden until procesarOnScroll finds the list scrolled past its first row.
				cabeceraNoTePierdas.setVisibility(View.GONE);
				relativeFicha.addView(cabeceraNoTePierdas);
			}

			RelativeLayout.LayoutParams paramsFiltrado = (RelativeLayout.LayoutParams) filtroSpinner
					.getView().getLayoutParams();

			paramsFiltrado.topMargin = (int) getResources().getDimension(R.dimen.alto_barra);

			filtroSpinner.getView().setLayoutParams(paramsFiltrado);
			relativeFicha.addView(filtroSpinner.getView());

			// Second button label: an ordering prompt for normal lists, or any-date for category
			// -11, whose second spinner lists event days. setLocale sets the same label again at
			// its end.
			if (idPadre != -11) {
				filtroSpinner.setTextoBoton2(context.getString(R.string.ordenar_filtro));
			} else {
				filtroSpinner.setTextoBoton2(context
						.getString(R.string.cualquier_fecha));
			}

			textNoHayelementos.setTypeface(Typefaces.getNormalTypeface());

			// Ocultamos la scrollBar
			visorCategoriasFichas.setVerticalScrollBarEnabled(false);

			// Each scroll callback recomputes the header margin and the floating title. Scroll
			// state changes need no handling.
			visorCategoriasFichas.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

					procesarOnScroll();
				}
			});

			// Bag screens show the colour legend under the list.
			if (bolsa) {
				crearLeyenda();
			}

			// Favourites show no picture. The header height drops to 1 px, and procesarOnScroll
			// raises the height it works with to alto_filtro.
			if (favoritos) {
				LinearLayout.LayoutParams paramsImagen_favoritos = (LinearLayout.LayoutParams) imagenCategoriaPadre
						.getLayoutParams();
				paramsImagen_favoritos.height = 1;
				paramsImagen_favoritos.width = Medidas.screenWidth(this);

				imagenCategoriaPadre.setLayoutParams(paramsImagen_favoritos);
			}
		} else {
			// Without a layout the screen leaves at once. categoriaPadre is still null here, so
			// onBackPressed starts CategoriasPadreActivity with CLEAR_TOP.
			onBackPressed();
		}

	}

	/**
	 * Procesa el Intent y obtiene los datos necesarios del mismo
	 */
	private void procesarIntent() {

		// Missing keys fall back to -1 or false. A -1 in idPadre means no parent category, which
		// lets getCursor choose one of the other modes.
		Bundle b = getIntent().getExtras();
		idPadre = b.getInt(ID_PADRE_TAG, -1);
		promocionesCercanas = b.getBoolean(PROMOCIONES_CERCANAS_TAG, false);
		filtro = b.getString(FILTRO_TAG);
		promociones = b.getBoolean(PROMOCIONES_TAG, false);
		favoritos = b.getBoolean(FAVORITOS_TAG, false);

		// Lists without a header picture start at the top of their container rather than below the
		// bar.
		if (promocionesCercanas || filtro != null || promociones || favoritos) {

			RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) visorCategoriasFichas
					.getLayoutParams();
			relativeParams.topMargin = 0;
			visorCategoriasFichas.setLayoutParams(relativeParams);
		}

		concursos = b.getBoolean(CONCURSOS_TAG, false);
		encustas = b.getBoolean(ENCUESTAS_TAG, false);
		telefonos = b.getBoolean(TELEFONOS_TAG, false);
		bolsa = b.getBoolean(BOLSA_TAG, false);

		// Origin of the user: the previous category or card id, or -1, plus the previous filter
		// text and favourites flag. setLocale uses them for the back label and the promotions
		// title.
		idPadreDelPadre = b.getInt(ID_PADRE_PADRE_TAG, -1);
		filtroDelPadre = b.getString(CATEGORIA_PADRE_FILTRO_TAG);

		favoritosDelPadre = b.getBoolean(CATEGORIA_PADRE_FAVORITOS_TAG, false);

		// Opening contests or polls deletes their badge rows for both es and en. The marker
		// therefore goes away whatever language is active.
		if (concursos) {
			getContentResolver().delete(TemplariumContract.Badge
					.buildConcursosBadge("es"), null, null);
			getContentResolver().delete(TemplariumContract.Badge
					.buildConcursosBadge("en"), null, null);
		}

		if (encustas) {
			getContentResolver().delete(TemplariumContract.Badge
					.buildEncuestasBadge("es"), null, null);
			getContentResolver().delete(TemplariumContract.Badge
					.buildEncuestasBadge("en"), null, null);
		}

	}
	/** Lanza el servicio de sincronización para descargar las medias. **/
	private void descargarMedias(int num) {

		WIFIInternetConnectionDetector cd = new WIFIInternetConnectionDetector(
				getApplicationContext());
		if (Util.getContenidoAdicionalSiempre(this)
				|| (!Util.getContenidoAdicionalSiempre(this) && cd
						.checkMobileInternetConn())) {

			if (idPadre == -1) {
				Intent i = new Intent(this, SyncService.class);

				Bundle bundle = new Bundle();
				bundle.putInt("tipo", 0);
				bundle.putInt("tipo_media", 1);
				bundle.putInt("id", num);

				SyncService.setSyncEndListener(new SyncEndListener() {

					@Override
					public void onSyncEnd(final boolean hayCambios) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (hayCambios) {
									recargarImagenes();
								}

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
				bundle.putInt("tipo_media", 0);
				bundle.putInt("id", idPadre);

				SyncService.setSyncEndListener(new SyncEndListener() {

					@Override
					public void onSyncEnd(final boolean hayCambios) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (hayCambios) {
									recargarImagenes();
								}

							}
						});

					}
				});

				i.putExtras(bundle);
				startService(i);
			}
		}
	}

	/** Lanza la recarga, una vez se ha descargado las metadias. **/
	private void recargarImagenes() {
		// Called from getCursorIDPadre and from the SyncService callback when new media arrived.
		// It frees media space and makes the current adapter redraw with the new files.
		MediaManager.liberarEspacio(Long.MAX_VALUE);

		if (telefonos) {

			imagenCategoriaPadre.setImageResource(R.drawable.telefonos_interes);
			// Telephones rebuild their adapter, or show the empty text when the list is empty.
			// listaTelefonos is null until procesarCursor has run, so an early call does nothing
			// here.
			if (visorCategoriasFichas != null && listaTelefonos != null) {
				if (listaTelefonos.size() > 0) {
                    visorCategoriasFichas.setAdapter(new AdapterTelefonosInteres(this, 0, altoFalso, listaTelefonos));

				} else {
					textNoHayelementos.setVisibility(View.VISIBLE);
				}
			}
		}
		if (bolsa) {

			if (visorCategoriasFichas != null) {
                // Reloads the item adapter. With no adapter yet, or with the telephone adapter,
                // the call throws NullPointerException or ClassCastException, and both are
                // swallowed so the method simply does nothing.
                try {
                    ((AdapterCategoriasFichas_sin_querys) visorCategoriasFichas
                            .getAdapter()).recargar();
                } catch (Exception e) {
                }

			}

		} else {

            // Same reload as the bag branch, with the null check done before the cast.
            try {
                if (visorCategoriasFichas != null) {
                    ((AdapterCategoriasFichas_sin_querys) visorCategoriasFichas
                            .getAdapter()).recargar();
                }
            } catch (Exception e) {
            }
		}

	}

	@Override
	protected void onResume() {
		// Closes any open menu configuration panels and enables taps again, since onBackPressed
		// and a list tap leave them disabled.
		MenuInicializer.cerrarTodaLaConfiguracion(menu);

		Config.puedeClick = true;
		MediaManager.liberarEspacio(Long.MAX_VALUE);

		// setLocale reloads the data only when the language differs from the one stored at the
		// last load. A failed onCreate instead goes back, or restarts CategoriasPadreActivity when
		// no parent category is known.
		if(seguir)setLocale();
		else { if(categoriaPadre!=null) super.onBackPressed(); else{ Intent intent = new Intent(this,CategoriasPadreActivity.class); intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); startActivity(intent); } }

		if (categoriaPadre != null) {

			// Negative category ids take their picture from MediaManager; other categories load it
			// with Picasso.
			if (categoriaPadre.getId() < 0) {

				imagenCategoriaPadre
						.setImageBitmap(MediaManager.getImage(
								categoriaPadre.getImagenFondo(), this));

			} else {
				try {
					AssetManager assetManager = getAssets();

					if (categoriaPadre.getImagenFondo() != null) {

                        // Opening and closing the asset imagenes/mini/<last path segment> serves
                        // only as an existence check. For example a path a/b/c.jpg probes
                        // imagenes/mini/c.jpg.
                        assetManager.open("imagenes/mini/" + categoriaPadre.getImagenFondo().split("/")[categoriaPadre.getImagenFondo().split("/").length - 1]).close();

						// Loads the picture address with no_image as placeholder, and puts
						// no_image back when the load fails.
						Picasso.with(this)
								.load(categoriaPadre.getImagenFondo())
								.noFade()
								.placeholder(R.drawable.no_image)
								.into(imagenCategoriaPadre, new Callback() {

									@Override
									public void onSuccess() {

									}

									@Override
									public void onError() {
										imagenCategoriaPadre.setImageDrawable(context.getResources().getDrawable(R.drawable.no_image));
									}
								});
					} else {
						// A category without a picture address shows no_image.
						Picasso.with(this)
						.load(R.drawable.no_image)
						.noFade()
						.placeholder(R.drawable.no_image)
						.into(imagenCategoriaPadre);
					}

				} catch (IOException e) {

					Picasso.with(this)
							.load(categoriaPadre.getImagenFondo())
							.noFade()
							.placeholder(R.drawable.no_image)
							.into(imagenCategoriaPadre, new Callback() {

								@Override
								public void onSuccess() {

								}

								@Override
								public void onError() {
									imagenCategoriaPadre.setImageDrawable(context.getResources().getDrawable(R.drawable.no_image));
								}
							});

				}

			}

		}

		// super.onResume runs last, after the list and the header picture are set up.
		super.onResume();
	}

	/**
	 * Obtiene un cursor de fichas que se mostraran, a partir del id de padre
	 * 
	 * @param idCategoriaPadre
	 *            Id de la categoria padre desde donde consultar
	 * @return Cursor de consulta.
	 */
	private Cursor getCursorIDPadre(int idCategoriaPadre) {
		// Reads the parent category row first. That row fills categoriaPadre, which setLocale uses
		// for the title and onBackPressed and the map listener use for navigation.
		String[] projection = { "categoria_id",
				"nombre",
				"descripcion",
				"imagenicono_url",
				"imagenportada_url" };

		Cursor cursor = getContentResolver().query(
				TemplariumContract.Categorias.buildCategoriaIdIdiomaUri(Lang.getLanguage(this),
						idCategoriaPadre), projection, null, null, null);

		if (cursor.moveToFirst()) {
			int colorFicha = Color.BLACK;
			// Columns are passed in the order 0, 1, the fixed black colour, 3, 2 and 4, so columns
			// 2 and 3 do not follow projection order.
			categoriaPadre = new CategoriaPadre(cursor.getInt(0),
					cursor.getString(1), colorFicha, cursor.getString(3),
					cursor.getString(2), cursor.getString(4));

			// Telephones and the bag use fixed drawables. Other categories use the cover from
			// MediaManager, and a failed load leaves the image unchanged.
			if (telefonos) {
				imagenCategoriaPadre
						.setImageResource(R.drawable.telefonos_interes);

			} else if (bolsa) {
				imagenCategoriaPadre.setImageResource(R.drawable.fondo_bolsa);
			} else {

                try {
                    imagenCategoriaPadre.setImageBitmap(MediaManager.getImage(categoriaPadre.getImagenFondo(), this));
                } catch (Exception e) {
                }
            }
		}

		// The category cursor is closed before the item query. The item cursor returned below
		// belongs to the caller, which procesarCursor closes.
		cursor.close();

		// On the first load no adapter or telephone list exists yet, so this reload step does
		// nothing; it matters on later language changes.
		recargarImagenes();
		// Children of the category that are valid on today's date, highest prioridad first and
		// then by name. procesarCursor reads every item cursor by column index, 0 for the id
		// through 16 for the favourite flag, so each item query here must return that column
		// order.
		return getContentResolver().query(
				TemplariumContract.Items.buildItemsConPadreUri(Lang.getLanguage(this),
						String.valueOf(idCategoriaPadre),
						Util.getFechaActualEnString()), null, null, null,
				"prioridad DESC,nombre ASC");

	}

	/**
	 * Obtiene un cursor de fichas que se mostraran, a partir de cadena de
	 * filtro
	 * 
     * @param filtro
	 *            Filtro a aplicar
	 * @return Cursor de consulta.
	 */
	private Cursor getCursorFiltro(String filtro) {

		// Items matching the search text in the current language and valid today, with the same
		// ordering as the other item queries.
		Cursor cursor = getContentResolver()
				.query(TemplariumContract.Items.buildItemsFiltroUri(Lang.getLanguage(this), filtro,
                        Util.getFechaActualEnString()), null, null, null,
						"prioridad DESC,nombre ASC");

		return cursor;

	}

	/**
	 * Obtiene un cursor de fichas que son favoritas del usuario
	 * 
	 * @return Cursor de consulta.
	 */
	private Cursor getCursorFavoritos() {

		// The user's favourite items, valid today, in the same column order and sort.
		Cursor cursor = getContentResolver()
				.query(TemplariumContract.Items.buildItemsFavoritosUri(Lang.getLanguage(this),
                        Util.getFechaActualEnString()), null, null, null,
						"prioridad DESC,nombre ASC");

		return cursor;

	}

	/**
	 * Contest items valid today, in the same column order and sort.
	 */
	private Cursor getCursorConcursos() {
		Cursor cursor = getContentResolver()
				.query(TemplariumContract.Items.buildItemsConcursosUri(Lang.getLanguage(this),
                        Util.getFechaActualEnString()), null, null, null,
						"prioridad DESC,nombre ASC");
		return cursor;

	}

	/**
	 * Poll items valid today, in the same column order and sort.
	 */
	private Cursor getCursorEncuestas() {
		Cursor cursor = getContentResolver()
				.query(TemplariumContract.Items.buildItemsEncuestasUri(Lang.getLanguage(this),
                        Util.getFechaActualEnString()), null, null, null,
						"prioridad DESC,nombre ASC");

		return cursor;

	}

	private Cursor getCursorPromocionesCercanas() {
		// Every promotion valid today. procesarCursor then keeps only those with a commerce within
		// Config.DISTANCIA_PROMOCIONES_CERCANAS metres of the last fix.
		Cursor cursor = getContentResolver()
				.query(TemplariumContract.Items.buildItemsPromocionesUri(Lang.getLanguage(this),
                        Util.getFechaActualEnString()), null, null, null,
						"prioridad DESC,nombre ASC");

		return cursor;

	}

	private Cursor getCursorPromociones() {

		// Promotions linked to the card idPadreDelPadre, valid today.
		Cursor cursor = getContentResolver().query(
				TemplariumContract.Items.buildItemsPromocionesFichaUri(
						Lang.getLanguage(this), Util.getFechaActualEnString(),
						idPadreDelPadre), null, null, null,
						"prioridad DESC,nombre ASC");

		return cursor;

	}

    /**
     * Shown by setScrollSource or recargarImagenes when the list to show has no rows.
     */
    private TextView textNoHayelementos;
    /**
     * Root container to which onCreate adds the spinner and the floating title.
     */
    RelativeLayout relativeFicha;

    /**
     * Back first closes an open sliding panel, then an open spinner, and only then leaves. Without
     * a parent category it starts CategoriasPadreActivity with CLEAR_TOP instead of finishing.
     */
    @Override
	public void onBackPressed() {

		MediaManager.liberarEspacio(Long.MAX_VALUE);
		// Taps stay blocked while leaving. onResume enables them again if the user comes back.
		Config.puedeClick = false;
		if (menu != null) {

			// Only when cerrarPanel returns false does back go on to the spinner and navigation
			// steps.
			if (!menu.cerrarPanel()) {
				if (categoriaPadre != null) {
					if (filtroSpinner.isClickPrimero()
							|| filtroSpinner.isClickSegundo()) {
						filtroSpinner.cerrarFiltros();
					} else {
						super.onBackPressed();
					}
				} else {
					Intent intent = new Intent(this,
							CategoriasPadreActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}

			}

		} else {

			if (categoriaPadre != null) {
				if (filtroSpinner.isClickPrimero()
						|| filtroSpinner.isClickSegundo()) {
					filtroSpinner.cerrarFiltros();
				} else {
					super.onBackPressed();
				}
			} else {
				Intent intent = new Intent(this, CategoriasPadreActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}

	}

	/**
	 * Runs on each onResume while seguir is true, and does the full reload only when
	 * idiomaActualActivity differs from the current language, storing that language at the end. In
	 * order it updates the spinner texts, loads and processes the cursor, sets the back label and
	 * title, installs the two spinner listeners, refreshes the scroll state and, for category -11,
	 * passes the list of event days.
	 */
	@Override
	public void setLocale() {

		Config.actividadActual = this;
		if (idiomaActualActivity != Lang.getLanguage(this)) {

			if (filtroSpinner != null) {
				filtroSpinner.setLocale();

			}
			// Replaces the cursor field. procesarCursor closes it after reading.
			this.cursor = getCursor();

			listaFiltros = new ArrayList<String>();
			listaFiltros.add(getString(R.string.todos));

			if (cursor != null) {

				// Nearby promotions need a location before procesarCursor can measure distances,
				// so processing waits for the first fix instead of running now.
				if (promocionesCercanas && ultimaLocalizacion == null) {
					progressDialog = new ProgressDialog(this);
					progressDialog.setTitle(getString(R.string.promociones_cercanas));
					progressDialog.setMessage(getString(R.string.buscando_promociones_cercanas));
					progressDialog.setCanceledOnTouchOutside(false);

					// Comprobamos que sea la primera vez que entramos, para
					// procesarlo.
					if (primera) {
						progressDialog.show();
					}

					Criteria criteria = new Criteria();
					final LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

					String bestProvider = locationManager.getBestProvider(
							criteria, false);

					LocationListener loc_listener = new LocationListener() {

						// The first fix fills the list and removes this listener, so processing
						// happens once per load.
						@Override
						public void onLocationChanged(Location l) {

							ultimaLocalizacion = l;
							procesarCursor();
							postProcesarCursor();

							locationManager.removeUpdates(this);

						}

						@Override
						public void onProviderEnabled(String p) {
						}

						@Override
						public void onProviderDisabled(String p) {
						}

						@Override
						public void onStatusChanged(String p, int status,
								Bundle extras) {
						}
					};
					// Kept so onDestroy can remove it when no fix ever arrives.
					listenerCercanas = loc_listener;
					locationManager.requestLocationUpdates(bestProvider, 0, 0,
							loc_listener);

					// A cached fix is fed through the same callback at once, so the wait only
					// lasts when no last location exists.
					Location ultimaConocida = locationManager.getLastKnownLocation(bestProvider);
					if (ultimaConocida != null) {
						loc_listener.onLocationChanged(ultimaConocida);
					}

				}

				else {
					// Other modes process the cursor straight away.
					procesarCursor();
					postProcesarCursor();
				}

			}

			// Inicializar la barra
			String botonAtras = null;
			// Back label candidates: the previous category's name, else favourites or the previous
			// filter text, else principal when nothing was found.
			if (idPadreDelPadre != -1) {

				String[] projection = {
						"categoria_id",
						"nombre",
						"descripcion",
						"imagenicono_url",
						"colorcategoria_id",
                        "imagenportada_url" };
				Cursor cursor = getContentResolver()
						.query(TemplariumContract.Categorias
								.buildCategoriaIdIdiomaUri(Lang.getLanguage(this),
										idPadreDelPadre), projection, null,
								null, null);
				if (cursor.moveToFirst()) {
					botonAtras = cursor
							.getString(1);
				}
				cursor.close();
			} else {
				if (favoritosDelPadre) {
					botonAtras = getString(R.string.favoritos);
				} else {

					botonAtras = filtroDelPadre;
				}
			}
			if (botonAtras == null) {
				botonAtras = getString(R.string.principal);
			}

			// Whatever the branches above chose, this assignment makes the bar's back label the
			// atras text.
			botonAtras = getString(R.string.atras);
			String titulo = null;

			// Title: the category name when a parent id exists. Otherwise it is a fixed label for
			// favourites, nearby promotions, polls or contests, the card name for promotions, or
			// the filter text.
			if (idPadre != -1) {
				if (categoriaPadre != null) {
					titulo = categoriaPadre.getTitulo();
				}
			} else {
				if (favoritos) {
					titulo = getString(R.string.favoritos);
				} else if (promocionesCercanas) {
					titulo = getString(R.string.promociones_cercanas);
				} else if (promociones) {

					String nombre = null;

					String[] projectionFicha = { "nombre" };

					// Promotions take the title from the card idPadreDelPadre in the current
					// language. The generic promociones label is used when no such row exists.
					Cursor cursorFicha = getContentResolver().query(
							TemplariumContract.Fichas
									.buildFichaUriIdiomaId("" + idPadreDelPadre,
											Lang.getLanguage(this)),
							projectionFicha, null, null, null);

					if (cursorFicha.moveToFirst()) {
						nombre = cursorFicha.getString(0);
					}

					cursorFicha.close();

					if (nombre == null) {
						titulo = getString(R.string.promociones);
					} else {
						titulo = nombre;
					}
				} else if (encustas) {
					titulo = getString(R.string.encuestas);

				} else if (concursos) {
					titulo = getString(R.string.concursos);

				} else {
					titulo = filtro;
				}

			}

			if (barra != null) {
				BarraInicializer.setLocale(barra, botonAtras, titulo);
			}

			// Configuración del menú
			if (menu != null) {
				MenuInicializer.setLocale(menu);
			}

			if (filtroSpinner != null) {
				// Telephone lists get no filter listeners.
				if (!telefonos) {

					filtroSpinner
							.setFilterListener(new onFilterListener() {

								@Override
								public void onFilter(String filtro) {

									try {
										descripcionNormal = true;

										primerFiltro = filtro;
										
										if (filtro
												.compareToIgnoreCase(getString(R.string.todos)) == 0) {
											filtro = "";
										}
										
										((AdapterCategoriasFichas_sin_querys) visorCategoriasFichas.getAdapter())
												.getFilter().filter(filtro);
										
										visorCategoriasFichas.smoothScrollToPosition(0);
										
									} catch (Exception e) {
									}

								}
							});

					// Order and date listener. Each branch either builds listaFinal or leaves it
					// null, in which case a copy of filtrado is used. The end of the method hands
					// the result to the adapter's order filter.
					filtroSpinner
							.setFilterOrderListener(new onFilterOrderListener() {

								@Override
								public void onFilter(String filtro) {
									descripcionNormal = true;
									ArrayList<CategoriasYFichas> filtrado;

									// Works on a copy of the rows currently shown, which is
									// listaItemsFilter after an entity filter, or otherwise the
									// adapter's full list. Removals below change only this copy.
									if (((AdapterCategoriasFichas_sin_querys) visorCategoriasFichas.getAdapter())
											.listaItemsFilter != null) {
										filtrado = new ArrayList<CategoriasYFichas>(
												((AdapterCategoriasFichas_sin_querys) visorCategoriasFichas.getAdapter())
														.listaItemsFilter);
									} else {
										filtrado = new ArrayList<CategoriasYFichas>(
												((AdapterCategoriasFichas_sin_querys) visorCategoriasFichas.getAdapter())
														.getListaItems());
									}
									
									ArrayList<CategoriasYFichas> listaFinal = null;
									if (filtro
											.compareToIgnoreCase(getString(R.string.nombre_filtro)) == 0) {

										// Name order puts lower prioridad values first, then
										// titles in String.compareTo order, which places
										// upper-case letters before lower-case ones.
										Collections.sort(filtrado,
                                                new Comparator<CategoriasYFichas>() {
                                                            @Override
                                                            public int compare(
                                                                    CategoriasYFichas emp1,
                                                                    CategoriasYFichas emp2) {

                                                                // For example prioridad 1 against 3 gives -2, so the
                                                                // row with 1 comes first. Equal prioridades fall
                                                                // through to the title.
                                                                int c = emp1.getPrioridad() - emp2.getPrioridad();
                                                                if(c==0)
                                                                c = emp1.getTitulo().compareTo(emp2.getTitulo());
                                                                return c;
                                                            }
                                                        });
									} else if (filtro.compareToIgnoreCase(getString(R.string.distancia_filtro)) == 0) {
										final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
										
										// Distance order needs the gps provider. When it is off, a
										// dialog offers the location settings, and the list is
										// reapplied in its current order.
										if (!manager.isProviderEnabled("gps")) {

											AlertDialog.Builder localizacion = new AlertDialog.Builder(
													Config.actividadActual);
											String mensaje = Config.actividadActual
													.getString(R.string.gps_desactivado_ordenar);
											localizacion.setMessage(mensaje);
											localizacion
													.setPositiveButton(
                                                            getString(R.string.activar),
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(
                                                                        DialogInterface dialog,
                                                                        int which) {
                                                                    dialog.dismiss();

                                                                    Intent callGPSSettingIntent = new Intent(
                                                                            android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                                    startActivity(callGPSSettingIntent);

                                                                }
                                                            });
											localizacion
													.setNegativeButton(
                                                            getString(R.string.cancelar),
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(
                                                                        DialogInterface dialog,
                                                                        int which) {
                                                                    dialog.dismiss();
                                                                }
                                                            });

											localizacion.show();

										} else {

											Criteria criteria = new Criteria();
											final LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

											String bestProvider = locationManager
													.getBestProvider(criteria,
                                                            false);

											// distanceBetween writes metres into distancia[0]. One
											// array is reused for every row, and each row copies
											// the value out before the next one.
											final float[] distancia = new float[1];

											progressDialog = new ProgressDialog(
													Config.actividadActual);
											progressDialog
													.setTitle(getString(R.string.localizacion));
											progressDialog
													.setMessage(getString(R.string.esperar_por_gps_ordenar));
											progressDialog
													.setCanceledOnTouchOutside(false);
											// Stays up until the listener has sorted the list.
											progressDialog.show();

											// The listener sorts this list later, in place.
											// onFilter meanwhile applies a separate copy of
											// filtrado, unsorted, at its end, so the sorted order
											// shows only once a fix arrives.
											final ArrayList<CategoriasYFichas> list = filtrado;

											LocationListener loc_listener = new LocationListener() {

												@Override
												public void onLocationChanged(
														Location l) {
													ultimaLocalizacion = l;

													// Rows lacking either coordinate, or whose
													// coordinates do not parse as numbers, are dropped.
													// After a removal, i-- makes the next pass read the
													// row that slid into the freed index; removing index
													// 2 of 5 moves the old index 3 to 2.
													for (int i = 0; i < list
															.size(); i++) {

														try {
															if (list.get(i)
                                                                    .getLatitud() != null
																	&& list.get(
															i)
                                                                    .getLongitud() != null
																	&& !list.get(
															i)
                                                                    .getLatitud()
																	.equals("")
																	&& !list.get(
															i)
                                                                    .getLongitud()
																	.equals("")) {

																Location.distanceBetween(
                                                                        Double.parseDouble(list
                                                                                        .get(i)
                                                                                        .getLatitud().trim()),
                                                                        Double.parseDouble(list
                                                                                        .get(i)
                                                                                        .getLongitud().trim()),
																		ultimaLocalizacion
																				.getLatitude(),
																		ultimaLocalizacion
																				.getLongitude(),
																		distancia);
																list.get(i)
                                                                        .setDistancia(
                                                                                distancia[0]);

															} else {
																list.remove(i);
																i--;
															}
														} catch (Exception e) {

															list.remove(i);
															i--;
														}
													}

													// Nearest first.
													Collections
                                                            .sort(list,
                                                                    new Comparator<CategoriasYFichas>() {
                                                                        @Override
                                                                        public int compare(
                                                                                CategoriasYFichas lhs,
                                                                                CategoriasYFichas rhs) {

                                                                            // Distances are floats in metres and are compared
                                                                            // exactly, so only equal distances keep their
                                                                            // previous order.
                                                                            int diferencia = Double.compare(lhs
                                                                                    .getDistancia(), rhs
                                                                                    .getDistancia());

                                                                            return diferencia;
                                                                        }
                                                                    });

													// One fix is enough. Updates stop, and the sorted
													// list replaces the adapter's order list.
													locationManager
                                                            .removeUpdates(this);
													((AdapterCategoriasFichas_sin_querys) visorCategoriasFichas.getAdapter())
															.setListaItemsOrden(list);

													((AdapterCategoriasFichas_sin_querys) visorCategoriasFichas.getAdapter())
															.getFilterOrden()
															.filter("");
													visorCategoriasFichas
                                                            .smoothScrollToPosition(0);

													// descripcionNormal false marks that the shown order
													// is by distance.
													descripcionNormal = false;
													progressDialog.dismiss();
												}

												@Override
												public void onProviderEnabled(
														String p) {
												}

												@Override
												public void onProviderDisabled(
														String p) {
												}

												@Override
												public void onStatusChanged(
														String p,
														int status,
														Bundle extras) {
												}
											};

											// Only one distance request is pending at a time; an
											// earlier one is cancelled first.
											if (listenerDistancia != null) {
												locationManager.removeUpdates(listenerDistancia);
											}
											// Stored so onDestroy can cancel it.
											listenerDistancia = loc_listener;
											locationManager
                                                    .requestLocationUpdates(
                                                            bestProvider, 0,
                                                            0, loc_listener);

											locationManager
													.getLastKnownLocation(bestProvider);

										}

									}

									else if (filtro
											.contains(getString(R.string.fecha_desde))) {

										// Picks the from-date. The dialog opens on today's date
										// taken from Util.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												DatePickerDialog dialog = new DatePickerDialog(
														Config.actividadActual,
														new DatePickerDialog.OnDateSetListener() {
															@Override
															public void onDateSet(
																	DatePicker view,
																	int year,
																	int monthOfYear,
																	int dayOfMonth) {
																// Builds dd/mm/yy with zero padding; DatePicker
																// months start at 0. For 5 March 2024 this gives
																// 05/03/24.
																fechaDesde = "";
																if (dayOfMonth < 10) {
																	fechaDesde = "0"
																			+ dayOfMonth
																			+ "/";
																} else {
																	fechaDesde = dayOfMonth
																			+ "/";
																}
																if ((monthOfYear + 1) < 10) {
																	fechaDesde += "0"
																			+ (monthOfYear + 1)
																			+ "/";
																} else {

																	fechaDesde += (monthOfYear + 1)
																			+ "/";
																}
																String y = year
																		+ "";

																fechaDesde += y
																		.substring(2);

																filtroSpinner
																		.setTextoBoton2(fechaDesde);

																// The button shows from-to when both dates are set,
																// otherwise the desde text followed by the
																// from-date.
																if (!fechaHasta
																		.trim()
																		.equals("")) {
																	filtroSpinner
																			.setTextoBoton2(fechaDesde
																					+ "-"
																					+ fechaHasta);
																} else {
																	filtroSpinner
																			.setTextoBoton2(
                                                                                    getString(R.string.desde)
																							+ fechaDesde);

																}

																filtroSpinner
																		.setFechaDesde(fechaDesde);

															}
														}, Util.getAnioActual(),
														Util.getMesActual(),
														Util.getDiaActual());
												dialog.show();
											}
										});

									} else if (filtro
											.contains(getString(R.string.fecha_hasta))) {

										// The same steps for the to-date, which is kept in
										// fechaHasta and shown on the button.
										DatePickerDialog dialog = new DatePickerDialog(
												Config.actividadActual,
												new DatePickerDialog.OnDateSetListener() {
													@Override
													public void onDateSet(
															DatePicker view,
															int year,
															int monthOfYear,
															int dayOfMonth) {
														fechaHasta = "";
														if (dayOfMonth < 10) {
															fechaHasta = "0"
																	+ dayOfMonth
																	+ "/";
														} else {
															fechaHasta = dayOfMonth
																	+ "/";
														}
														if ((monthOfYear + 1) < 10) {
															fechaHasta += "0"
																	+ (monthOfYear + 1)
																	+ "/";
														} else {

															fechaHasta += (monthOfYear + 1)
																	+ "/";
														}
														String y = year + "";

														fechaHasta += y
																.substring(2);

														if (!fechaDesde
																.trim()
																.equals("")) {
															filtroSpinner
																	.setTextoBoton2(fechaDesde
																			+ "-"
																			+ fechaHasta);
														} else {
															filtroSpinner
																	.setTextoBoton2(
																			getString(R.string.hasta)
																					+ fechaHasta);

														}
													}
												}, Util.getAnioActual(),
												Util.getMesActual(), Util
														.getDiaActual());
										dialog.show();
									}

									else if (filtro
											.contains(getString(R.string.limpiar_filtros))) {
										// Clear: keeps the current rows, restores the full entity
										// list and forgets both dates.
										listaFinal = new ArrayList<CategoriasYFichas>(
                                                filtrado);
										filtroSpinner.setItemsUnoSin(listaFiltros);
										fechaDesde = "";
										fechaHasta = "";
									}

									else if (filtro
											.contains(getString(R.string.cualquier_fecha))) {
										// Any date: the adapter's day filter is set to 0 and the
										// full entity list comes back.
										filtroSpinner.setItemsUnoSin(listaFiltros);
										((AdapterCategoriasFichas_sin_querys) visorCategoriasFichas
												.getAdapter()).setFecha(0);
										// The whole list again: filtrado still holds the last
										// day's rows.
										listaFinal = new ArrayList<CategoriasYFichas>(
                                                ((AdapterCategoriasFichas_sin_querys) visorCategoriasFichas.getAdapter()).getListaItems());
										// Two header rows (id -1) at the top mean the first one
										// has nothing under it, so it is dropped.
										if (listaFinal.size() > 1) {
											if (listaFinal.get(0).getId() == -1
													&& listaFinal.get(1).getId() == -1) {
												listaFinal.remove(0);

											}
										}
										fechaDesde = "";
										fechaHasta = "";

									}

									else if (filtro.contains("-")) {
										String mDia = filtro.split("-")[0];
										String mMes = filtro.split("-")[1];
										String mAno = filtro.split("-")[2]
												.substring(2);

										int fecha = Integer.parseInt(mAno
												+ mMes + mDia);

										((AdapterCategoriasFichas_sin_querys) visorCategoriasFichas
												.getAdapter()).setFecha(fecha);

										ArrayList<CategoriasYFichas> filtradoMio;

										// Starts from the rows already narrowed by entity, or from
										// the full list.
										if (((AdapterCategoriasFichas_sin_querys) visorCategoriasFichas
												.getAdapter())
												.listaItemsFilter != null) {
											filtradoMio = new ArrayList<CategoriasYFichas>(
													((AdapterCategoriasFichas_sin_querys) visorCategoriasFichas
															.getAdapter())
															.listaItemsFilter);
										} else {

											filtradoMio = new ArrayList<CategoriasYFichas>(
													((AdapterCategoriasFichas_sin_querys) visorCategoriasFichas
															.getAdapter())
															.getListaItems());
										}

										ArrayList<String> listafiltrosfecha = new ArrayList<String>();
										listafiltrosfecha.add(context
												.getString(R.string.todos));

										// An item stays in the date view when its start is on or
										// before the chosen day and its end is on or after it.
										// Header rows (id -1) are never removed here; rows without
										// dates, such as subcategories, are no event on that day.
										for (int i = 0; i < filtradoMio.size(); i++) {
											if (filtradoMio.get(i).getId() != -1 && filtradoMio.get(i).getFechaCompletaIni() == 0) {
												filtradoMio.remove(i);
												i--;
											} else if (filtradoMio.get(i).getId() != -1) {
												// Start date as yymmdd: the year's last two digits,
												// the month from digits 4 and 5 of fechaCompletaIni,
												// and the padded day. 20240315 with day 15 gives
												// 240315.
												String anioINI = filtradoMio
														.get(i).getAnioIni()
														.substring(2);

												String mesINI = ("" + filtradoMio
														.get(i)
														.getFechaCompletaIni())
														.substring(4, 6);

												String diaINI = filtradoMio
														.get(i).getDiaIni();

												int fechaInicial = Integer
														.parseInt(anioINI
																+ mesINI
																+ diaINI);
												// A row without an end date counts as a one-day
												// event.
												int fechaFinal = fechaInicial;
												if (filtradoMio.get(i).getFechaCompletaFin() != 0) {
													String anioFIN = filtradoMio
															.get(i).getAnioFin()
															.substring(2);

													String mesFIN = ("" + filtradoMio
															.get(i)
															.getFechaCompletaFin())
															.substring(4, 6);

													String diaFIN = filtradoMio
															.get(i).getDiaFin();

													fechaFinal = Integer
															.parseInt(anioFIN
																	+ mesFIN
																	+ diaFIN);
												}

												// Outside the range means starting after the day or
												// ending before it. i-- keeps the next row from
												// being skipped.
												if (fechaInicial > fecha
														|| fechaFinal < fecha) {
													filtradoMio.remove(i);
													i--;
												}

											}

										}

										// The entity filter values are taken from the full adapter
										// list, not from the narrowed one. Only items whose range
										// strictly contains the day contribute, so an item that
										// starts or ends on that day adds no entity, nor does a row
										// without dates.
										for (int i = 0; i < ((AdapterCategoriasFichas_sin_querys) visorCategoriasFichas
												.getAdapter())
												.getListaItems().size(); i++) {
											if (((AdapterCategoriasFichas_sin_querys) visorCategoriasFichas
													.getAdapter())
													.getListaItems().get(i)
													.getId() != -1 && ((AdapterCategoriasFichas_sin_querys) visorCategoriasFichas
													.getAdapter()).getListaItems().get(i).getFechaCompletaIni() != 0) {
												String anioINI = ((AdapterCategoriasFichas_sin_querys) visorCategoriasFichas
														.getAdapter())
														.getListaItems()
														.get(i).getAnioIni()
														.substring(2);
												String mesINI = ("" + ((AdapterCategoriasFichas_sin_querys) visorCategoriasFichas
														.getAdapter())
														.getListaItems()
														.get(i)
														.getFechaCompletaIni())
														.substring(4, 6);
												String diaINI = ((AdapterCategoriasFichas_sin_querys) visorCategoriasFichas
														.getAdapter())
														.getListaItems()
														.get(i).getDiaIni();

												int fechaInicial = Integer
														.parseInt(anioINI
																+ mesINI
																+ diaINI);

												int fechaFinal = fechaInicial;
												if (((AdapterCategoriasFichas_sin_querys) visorCategoriasFichas
														.getAdapter()).getListaItems().get(i).getFechaCompletaFin() != 0) {
													String anioFIN = ((AdapterCategoriasFichas_sin_querys) visorCategoriasFichas
															.getAdapter())
															.getListaItems()
															.get(i).getAnioFin()
															.substring(2);
													String mesFIN = ("" + ((AdapterCategoriasFichas_sin_querys) visorCategoriasFichas
															.getAdapter())
															.getListaItems()
															.get(i)
															.getFechaCompletaFin())
															.substring(4, 6);
													String diaFIN = ((AdapterCategoriasFichas_sin_querys) visorCategoriasFichas
															.getAdapter())
															.getListaItems()
															.get(i).getDiaFin();
													fechaFinal = Integer
															.parseInt(anioFIN
																	+ mesFIN
																	+ diaFIN);
												}

												if (fechaInicial < fecha
														&& fechaFinal > fecha) {

													String[] entidades = ((AdapterCategoriasFichas_sin_querys) visorCategoriasFichas
															.getAdapter())
															.getListaItems()
															.get(i)
															.getEntidades();

													for (String entidad : entidades) {
														if (!entidad.equals("") && !listafiltrosfecha
																.contains(entidad)) {
															listafiltrosfecha
																	.add(entidad);
														}
													}
												}
											}

										}
										// Removes only the first pair of adjacent headers, which
										// appears when every row under the first header was
										// filtered out. For example [header, header, event]
										// becomes [header, event].
										for (int i = 0; i < filtradoMio.size() - 1; i++) {

											CategoriasYFichas dato = filtradoMio
                                                    .get(i);
											CategoriasYFichas datoSiguiente = filtradoMio
                                                    .get(i + 1);

											if (dato.getId() == -1) {
												if (datoSiguiente.getId() == -1) {
													filtradoMio.remove(i);
													i--;
													break;
												}
											}

										}

										listaFinal = new ArrayList<CategoriasYFichas>(
                                                filtradoMio);
										// The first spinner now offers only the entities gathered
										// above for that day.
										filtroSpinner
												.setItemsUnoSin(listafiltrosfecha);

									} else if (filtro
											.toLowerCase()
											.contains(
													context.getString(
                                                            R.string.desde)
															.toLowerCase())) {
										// From-date filter: the text after ':' is read as dd/mm/yy
										// and turned into yymmdd, so a value ending in :05/03/24
										// gives 240305.
										String miFechaDesde = filtro
                                                .split(":")[1];
										int fechaIni = Integer
                                                .parseInt(miFechaDesde
                                                        .split("/")[2]
														+ miFechaDesde
                                                        .split("/")[1]
														+ miFechaDesde
                                                        .split("/")[0]);

										// Only the start date is compared. Rows without a start
										// date stay, and rows starting before the bound are
										// removed from filtrado, which is applied at the end.
										for (int i = 0; i < filtrado.size(); i++) {
											if (filtrado.get(i).getFechaCompletaIni() == 0) continue;

											String anio = filtrado.get(i)
                                                    .getAnioIni()
                                                    .substring(2);
											String mes = ("" + filtrado.get(i)
                                                    .getFechaCompletaIni())
                                                    .substring(4, 6);
											String dia = filtrado.get(i)
                                                    .getDiaIni();

											int fechafinal = Integer
                                                    .parseInt(anio + mes
															+ dia);

											if (fechafinal < fechaIni) {
												filtrado.remove(i);
												i--;
											}

										}

									} else if (filtro
											.toLowerCase()
											.contains(
													context.getString(
                                                            R.string.hasta)
															.toLowerCase())) {

										// To-date filter: same parsing. Rows whose start date is
										// after the bound are removed, and rows without a start
										// date stay.
										String miFechaHasta = filtro
                                                .split(":")[1];
										int fechaFin = Integer
                                                .parseInt(miFechaHasta
                                                        .split("/")[2]
														+ miFechaHasta
                                                        .split("/")[1]
														+ miFechaHasta
                                                        .split("/")[0]);

										for (int i = 0; i < filtrado.size(); i++) {
											if (filtrado.get(i).getFechaCompletaIni() == 0) continue;

											String anio = filtrado.get(i)
                                                    .getAnioIni()
                                                    .substring(2);
											String mes = ("" + filtrado.get(i)
                                                    .getFechaCompletaIni())
                                                    .substring(4, 6);
											String dia = filtrado.get(i)
                                                    .getDiaIni();

											int fechafinal = Integer
                                                    .parseInt(anio + mes
															+ dia);

											if (fechafinal > fechaFin) {
												filtrado.remove(i);
												i--;
											}

										}

									}

									else {

										// Any other option restores the full list built by
										// procesarCursor.
										listaFinal = new ArrayList<CategoriasYFichas>(
                                                listaItems);

									}

									// Branches that only changed filtrado, or that opened a
									// dialog, apply a copy of filtrado here.
									if (listaFinal == null) {
										listaFinal = new ArrayList<CategoriasYFichas>(
                                                filtrado);
									}

									((AdapterCategoriasFichas_sin_querys) visorCategoriasFichas
											.getAdapter())
											.setListaItemsOrden(listaFinal);
									((AdapterCategoriasFichas_sin_querys) visorCategoriasFichas
											.getAdapter())
											.getFilterOrden().filter("");

									visorCategoriasFichas
                                            .smoothScrollToPosition(0);

									setItemClickListener();
									
								}
							});
				}
			}

			// Actualizamos el estado del scroll
			this.procesarOnScroll();
			// Marcamos la última vista del idioma
			this.idiomaActualActivity = Lang.getLanguage(this);

			// Category -11: each row's start date is rebuilt as dd-mm-yyyy from its localized
			// month name for the spinner's list of days with events. This is the dash form the day
			// branch above parses.
			if(listaItems!=null){
				if (idPadre == -11) {
					
					String[] fechas = new String[listaItems.size()];
					String mes = "";
					// mes keeps the previous row's value when a month name matches none of the
					// twelve labels.
					for (int i = 0; i < listaItems.size(); i++) {

						if (listaItems.get(i).getMesIni().toLowerCase()
								.equals(getString(R.string.enero).toLowerCase())) {
							mes = "01";
						} else if (listaItems.get(i).getMesIni().toLowerCase()
								.equals(getString(R.string.febrero).toLowerCase())) {
							mes = "02";
						}

						else if (listaItems.get(i).getMesIni().toLowerCase()
								.equals(getString(R.string.marzo).toLowerCase())) {
							mes = "03";
						}

						else if (listaItems.get(i).getMesIni().toLowerCase()
								.equals(getString(R.string.abril).toLowerCase())) {
							mes = "04";
						}
						else if (listaItems.get(i).getMesIni().toLowerCase()
								.equals(getString(R.string.mayo).toLowerCase())) {
							mes = "05";
						}

						else if (listaItems.get(i).getMesIni().toLowerCase()
								.equals(getString(R.string.junio).toLowerCase())) {
							mes = "06";
						}

						else if (listaItems.get(i).getMesIni().toLowerCase()
								.equals(getString(R.string.julio).toLowerCase())) {
							mes = "07";
						}

						else if (listaItems.get(i).getMesIni().toLowerCase()
								.equals(getString(R.string.agosto).toLowerCase())) {
							mes = "08";
						}

						else if (listaItems.get(i).getMesIni().toLowerCase()
								.equals(getString(R.string.septiembre).toLowerCase())) {
							mes = "09";
						}
						else if (listaItems.get(i).getMesIni().toLowerCase()
								.equals(getString(R.string.octubre).toLowerCase())) {
							mes = "10";
						}
						else if (listaItems.get(i).getMesIni().toLowerCase()
								.equals(getString(R.string.noviembre).toLowerCase())) {
							mes = "11";
						}
						else if (listaItems.get(i).getMesIni().toLowerCase()
								.equals(getString(R.string.diciembre).toLowerCase())) {
							mes = "12";
						}

						fechas[i] = listaItems.get(i).getDiaIni() + "-"
								+ mes + "-" + listaItems.get(i).getAnioIni();
					}
					filtroSpinner.setListaDiasDeEventos(fechas);

				}
				
			}
		// Resets the second button label after a reload, as onCreate does.
		if (filtroSpinner != null) {
				if (idPadre != -11) {
					filtroSpinner
							.setTextoBoton2(context.getString(R.string.ordenar_filtro));
				} else {
					filtroSpinner.setTextoBoton2(context
							.getString(R.string.cualquier_fecha));

				}
			}
		}
	}

	/**
	 * Last fix from either location listener. procesarCursor needs it for nearby promotions.
	 */
	private Location ultimaLocalizacion;

	/** Bool que al llegar a TRUE muestra un progress dialog **/
	private boolean primera = true;

	/**
	 * Listeners kept only so onDestroy can remove them.
	 */
	private LocationListener listenerCercanas;
	private LocationListener listenerDistancia;

	/**
	 * Stops location updates from both listeners so that no callback reaches a destroyed screen.
	 */
	@Override
	protected void onDestroy() {
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		if (locationManager != null) {
			if (listenerCercanas != null) {
				locationManager.removeUpdates(listenerCercanas);
			}
			if (listenerDistancia != null) {
				locationManager.removeUpdates(listenerDistancia);
			}
		}
		super.onDestroy();
	}

	/**
	 * Establece el scroll despues de cargar el cursor.
	 */
	private void postProcesarCursor() {

		// Installs the adapter while keeping the list position. The list state is saved,
		// setScrollSource sets a new adapter, the state is restored, and the old vertical offset
		// is applied again. Any exception stops the remaining steps silently.
		int posicionActual = 0;
		try {
			if(visorCategoriasFichas!= null)
			posicionActual = visorCategoriasFichas.getScrollY();
			
			Parcelable state = visorCategoriasFichas.onSaveInstanceState();
			setScrollSource();
			visorCategoriasFichas.onRestoreInstanceState(state);
			if (listaFiltros.size() > 1) {
				filtroSpinner.setItemsUno(listaFiltros);
				filtroSpinner.getView().setVisibility(View.VISIBLE);
			}
			visorCategoriasFichas.scrollTo(0, posicionActual);
		
		} catch (Exception e) {
		}

	}

	/**
	 * Genera un array de CategoriasYFichas, a partir del cursor obtenido
	 * previamente.
	 */
	private void procesarCursor() {

		// Lista de items
		if (telefonos) {
			// Telephones: columns 0 to 3 are id, name, description and telephone, as projected in
			// getCursorTelefonos.
			listaTelefonos = new ArrayList<TelefonoDeInteres>();

			if (cursor.moveToFirst()) {
				do {

					listaTelefonos.add(new TelefonoDeInteres(cursor.getInt(0), cursor.getString(1), cursor
                            .getString(2), cursor.getString(3)));
				} while (cursor.moveToNext());
			}

			// Each branch closes the cursor once it has read it.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

			imagenCategoriaPadre.setImageResource(R.drawable.telefonos_interes);
		} else if (bolsa) {

			// Bag rows: columns follow the getCursorMiBolsa projection, from 0 (id) to 16
			// (favourite).
			listaItems = new ArrayList<CategoriasYFichas>();
			if (cursor.moveToFirst()) {
				do {
					CategoriasYFichas dato = new CategoriasYFichas(cursor.getInt(0));
					dato.setDescripcion(cursor.getString(3));
					dato.setTitulo(cursor.getString(1));
					dato.setTipo(cursor.getString(2));
					dato.setIcono(cursor.getString(4));

					// favorito is true when the text sorts after "0": "1" gives true and "0" gives
					// false.
					boolean favorito = cursor.getString(16)
							.compareTo("0") > 0;
					dato.setEsFavorito(favorito);
					dato.setTelefono(cursor.getString(11));
					dato.setPrioridad(cursor.getInt(12));

					// Coordinates are stored only when both are non-empty. Rows without them are
					// later dropped by the distance sort.
					if (cursor.getString(9) != null
							&& cursor.getString(10) != null) {
						if (cursor.getString(9).length() > 0
								&& cursor.getString(10).length() > 0) {
							dato.setLatitud(cursor.getString(9));
							dato.setLongitud(cursor.getString(10));

						}
					}
					if (idPadre == -11) {
						dato.setPadreEventos(true);
					}
						dato.setImagenPath(cursor.getString(15));
					// Entities and keywords are separated by the ⌂ character. Each distinct
					// non-empty entity is also added to the spinner list.
					String[] entidades = cursor.getString(13).split("⌂");

					for (String entidad : entidades) {
						if (!entidad.equals("") && !listaFiltros.contains(entidad)) {
							listaFiltros.add(entidad);
						}
					}

					String[] keywords = new String[0];
					// Null keywords give an empty array.
					if (cursor.getString(14) != null) {

						keywords = cursor.getString(14).split("⌂");
					}

					for (int i = 0; i < entidades.length; i++) {
						entidades[i] = entidades[i];
					}
					dato.setEntidades(entidades);

					for (int i = 0; i < keywords.length; i++) {
						keywords[i] = keywords[i];
					}
					dato.setKeywords(keywords);

					// 1900-01-01 means no start date, and such rows get no year, month or day
					// text. The bag branch fills only those texts, not fechaCompletaIni.
					if (cursor.getString(5).compareToIgnoreCase("1900-01-01") != 0) {
						String[] fecha = cursor.getString(5).split("-");

						Calendar cale = Calendar.getInstance();
						cale.set(Calendar.YEAR, Integer.parseInt(fecha[0]));
						cale.set(Calendar.MONTH, Integer.parseInt(fecha[1]) - 1);
						cale.set(Calendar.DAY_OF_MONTH,
								Integer.parseInt(fecha[2]));

						String anio = String.valueOf(cale.get(Calendar.YEAR));
						dato.setAnioIni(anio);

						String mes = "";
						// The month number becomes the localized month name, so 03 gives the marzo
						// string. setLocale later maps these names back to numbers.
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

						String mDia = "";

						// The day is zero-padded, so 5 becomes 05, while a value such as 15 is
						// kept as is.
						if (Integer.parseInt(fecha[2]) < 10) {

							mDia = "0" + Integer.parseInt(fecha[2]);

						} else {

							mDia = fecha[2];
						}

						dato.setDiaIni(mDia);

					}

					// Nearby promotions: the row is kept only if one of its commerces lies within
					// Config.DISTANCIA_PROMOCIONES_CERCANAS metres of ultimaLocalizacion. It then
					// takes that commerce's coordinates and the PROMOCION type.
					if (promocionesCercanas) {
						String[] projection = {
								"latitud",
								"longitud",
								"nombre" };

						Cursor cursorFichasPromocion = getContentResolver()
								.query(TemplariumContract.FichasFichas
										.buildPromocionesComercioUri(dato
                                                        .getId(),
												Lang.getLanguage(this)), projection,
										null, null, null);

						if (cursorFichasPromocion.moveToFirst()) {
							do {

								double lat = cursorFichasPromocion.getDouble(0);
								double lng = cursorFichasPromocion.getDouble(1);

								float[] distancia = new float[1];
								Location.distanceBetween(lat, lng,
										ultimaLocalizacion.getLatitude(),
										ultimaLocalizacion.getLongitude(),
										distancia);

								if (distancia[0] <= Config.DISTANCIA_PROMOCIONES_CERCANAS) {

									dato.setLatitud(lat + "");
									dato.setLongitud(lng + "");

									dato.setTipo("PROMOCION");
									if (listaItems.size() > 0) {

										if (listaItems.get(
												listaItems.size() - 1).getId() != dato
                                                .getId()) {
											listaItems.add(dato);
										}

									} else {
										listaItems.add(dato);
									}

									// The first commerce in range is enough.
									break;
								}
							} while (cursorFichasPromocion.moveToNext());
						}
						cursorFichasPromocion.close();

					} else {
						// A row is added only when its id differs from the last added one, so
						// consecutive rows for the same card collapse into one. Equal ids further
						// apart are kept.
						if (listaItems.size() > 0) {
							if (listaItems.get(listaItems.size() - 1).getId() != dato
									.getId()) {
								listaItems.add(dato);
							}
						} else {
							listaItems.add(dato);
						}
					}

				} while (cursor.moveToNext());
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

			imagenCategoriaPadre.setImageResource(R.drawable.fondo_bolsa);
			// Bag lists never use the event layout.
			filtroSpinner.setEventos(false);

		} else {

			// Remaining modes: rows of type detalle are skipped. Every other row gets the bag
			// columns plus hours, end date, full yyyymmdd dates and the featured flag.
			listaItems = new ArrayList<CategoriasYFichas>();

			String[] projectionPrueba = new String[3];
			projectionPrueba[0] = "_id";
			projectionPrueba[1] = "categoria_id";
			projectionPrueba[2] = "FICHA_ID";

			Cursor cursorPrueba = getContentResolver().query(
					TemplariumContract.CategoriasFichas.buildIdUri("512", idPadre + ""),
					projectionPrueba, null, null, null);
			if (cursorPrueba.moveToNext()) {
				while (cursorPrueba.moveToNext()) {

				}
			}
			cursorPrueba.close();

			if (cursor.moveToFirst()) {
				do {

					if (!cursor.getString(2).equals("detalle")) {

						CategoriasYFichas dato = new CategoriasYFichas(
								cursor.getInt(0));

						// A detail of type destacada whose nombre equals idPadre marks the card as
						// featured in this category.
						String[] projection = {
								"ficha_detalle_id",
								"tipo",
								"nombre" };

						Cursor c = getContentResolver().query(
								TemplariumContract.FichasDetalles
										.buildFichasDetallesDeFichaIdioma(
                                                        cursor.getInt(0),
                                                        Lang.getLanguage(this)),
								projection, null, null, null);

						if (c.moveToFirst()) {
							do {
								if (c.getString(1)
										.toLowerCase().trim()
										.equals("destacada")) {
									if (idPadre == Integer.parseInt(c.getString(2))) {
										dato.setDestacado(true);
										break;
									}
								}
							} while (c.moveToNext());
						}
						c.close();

						dato.setDescripcion(cursor.getString(3));
						dato.setTitulo(cursor.getString(1));
						dato.setTipo(cursor.getString(2));
						dato.setIcono(cursor.getString(4));
						dato.setPrioridad(cursor.getInt(12));

						boolean favorito = cursor.getString(16)
								.compareTo("0") > 0;
						dato.setEsFavorito(favorito);
						dato.setTelefono(cursor.getString(11));

						// Start and end hours come from columns 6 and 8 as text. The event sort
						// turns the start hour into a number.
						dato.setHoraIni(cursor.getString(6));

						dato.setHoraFin(cursor.getString(8));

						if (cursor.getString(9) != null
								&& cursor.getString(10) != null) {
							if (cursor.getString(9).length() > 0
									&& cursor.getString(10).length() > 0) {
								dato.setLatitud(cursor.getString(9));
								dato.setLongitud(cursor.getString(10));

							}
						}
						if (idPadre == -11) {
							dato.setPadreEventos(true);
						}
						
						dato.setImagenPath(cursor.getString(15));
						String[] entidades = cursor.getString(13).split("⌂");

						for (String entidad : entidades) {
							if (!entidad.equals("")
									&& !listaFiltros.contains(entidad)) {
								listaFiltros.add(entidad);
							}
						}

						String[] keywords = new String[0];
						if (cursor.getString(14) != null) {

							keywords = cursor.getString(14).split("⌂");
						}

						for (int i = 0; i < entidades.length; i++) {
							entidades[i] = entidades[i];
						}
						dato.setEntidades(entidades);

						for (int i = 0; i < keywords.length; i++) {
							keywords[i] = keywords[i];
						}
						dato.setKeywords(keywords);

						// The start date yyyy-mm-dd also becomes fechaCompletaIni in yyyymmdd
						// form, so 2024-03-05 gives 20240305. The date filters take the month from
						// digits 4 and 5 of that number.
						if (cursor.getString(5).compareToIgnoreCase(
								"1900-01-01") != 0) {
							String[] fecha = cursor.getString(5)
									.split("-");

							Calendar cale = Calendar.getInstance();
							cale.set(Calendar.YEAR,
									Integer.parseInt(fecha[0]));
							cale.set(Calendar.MONTH,
									Integer.parseInt(fecha[1]) - 1);
							cale.set(Calendar.DAY_OF_MONTH,
									Integer.parseInt(fecha[2]));

							dato.setFechaCompletaIni(Integer
									.parseInt(fecha[0] + fecha[1] + fecha[2]));
							String anio = String.valueOf(cale
									.get(Calendar.YEAR));
							dato.setAnioIni(anio);

							String mes = Util.getMesEnTexto(this,
									Integer.parseInt(fecha[1]));

							dato.setMesIni(mes);

							String mDia = String.valueOf(cale
									.get(Calendar.DAY_OF_MONTH));

							if (Integer.parseInt(fecha[2]) < 10) {

								mDia = "0" + Integer.parseInt(fecha[2]);

							} else {

								mDia = fecha[2];
							}

							dato.setDiaIni(mDia);

						}
						// The end date uses the same format. A 1900-01-01 value leaves
						// fechaCompletaFin unset.
						if (cursor.getString(7).compareToIgnoreCase(
								"1900-01-01") != 0) {
							String[] fecha = cursor.getString(7)
									.split("-");

							Calendar cale = Calendar.getInstance();
							cale.set(Calendar.YEAR,
									Integer.parseInt(fecha[0]));
							cale.set(Calendar.MONTH,
									Integer.parseInt(fecha[1]) - 1);
							cale.set(Calendar.DAY_OF_MONTH,
									Integer.parseInt(fecha[2]));

							dato.setFechaCompletaFin(Integer
									.parseInt(fecha[0] + fecha[1] + fecha[2]));

							String anio = String.valueOf(cale
									.get(Calendar.YEAR));
							dato.setAnioFin(anio);

							String mes = Util.getMesEnTexto(this,
									Integer.parseInt(fecha[1]));

							dato.setMesFin(mes);

							String mDia = String.valueOf(cale
									.get(Calendar.DAY_OF_MONTH));

							if (Integer.parseInt(fecha[2]) < 10) {

								mDia = "0" + Integer.parseInt(fecha[2]);

							} else {

								mDia = fecha[2];
							}

							dato.setDiaFin(mDia);

						}

						// When categoriaPadre is known, events, or every row in category -11, get
						// a sort group. Group 1 is used when start and end dates are equal and
						// group 3 when they differ, so one-day events sort under the first header
						// (group 0) and longer ones under the second (group 2).
						if (dato.getTipo() != null
								&& categoriaPadre != null) {
							if (dato.getTipo()
									.toLowerCase()
									.equals(getString(R.string.evento)
											.toLowerCase())
									|| categoriaPadre.getId() == -11) {

								if (dato.getFechaCompletaFin() != dato
										.getFechaCompletaIni()) {
									dato.setOrdenacionEnLista(3);
								} else {
									dato.setOrdenacionEnLista(1);
								}

							}
						}

						// The same nearby-promotion check as in the bag branch.
						if (promocionesCercanas) {
							String[] projection1 = {
									"latitud",
									"longitud",
									"nombre" };

							Cursor cursorFichasPromocion = getContentResolver()
									.query(TemplariumContract.FichasFichas
											.buildPromocionesComercioUri(
                                                            dato.getId(),
                                                            Lang.getLanguage(this)),
											projection1, null, null, null);

							if (cursorFichasPromocion.moveToFirst()) {
								do {

									double lat = cursorFichasPromocion
											.getDouble(0);
									double lng = cursorFichasPromocion
											.getDouble(1);

									float[] distancia = new float[1];
									Location.distanceBetween(lat, lng,
											ultimaLocalizacion.getLatitude(),
											ultimaLocalizacion.getLongitude(),
											distancia);

									if (distancia[0] <= Config.DISTANCIA_PROMOCIONES_CERCANAS) {

										dato.setLatitud(lat + "");
										dato.setLongitud(lng + "");

										dato.setTipo("PROMOCION");
										if (listaItems.size() > 0) {

											if (listaItems.get(
													listaItems.size() - 1)
													.getId() != dato.getId()) {
												listaItems.add(dato);
											}

										} else {
											listaItems.add(dato);
										}

										break;
									}
								} while (cursorFichasPromocion.moveToNext());
							}
							cursorFichasPromocion.close();

						} else {

							if (listaItems.size() > 0) {
								if (listaItems.get(listaItems.size() - 1)
										.getId() != dato.getId()) {
                                    listaItems.add(dato);
                                }
                                } else {
								listaItems.add(dato);
							}
						}
					}

				} while (cursor.moveToNext());
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

			// Closes the nearby-promotion wait once the rows are ready.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			if (categoriaPadre != null) {

				// eventos stays true only if the list is non-empty and every row's type equals the
				// evento text, ignoring case.
				Boolean eventos = true;

				if (listaItems.size() == 0) {
					eventos = false;
				} else {

					for (int i = 0; i < listaItems.size(); i++) {
						if (!listaItems
								.get(i)
								.getTipo()
										.toLowerCase()
								.equals(getString(R.string.evento)
										.toLowerCase())) {

							eventos = false;
						}
					}
				}

				// Category -11, or a list made only of events, gets two section header rows (id
				// -1). It is then sorted by group, higher prioridad, earlier start date and
				// earlier start hour.
				if (categoriaPadre.getId() == -11 || eventos) {
					if (listaItems.size() > 0) {
						CategoriasYFichas cabeceraUno = new CategoriasYFichas(
								-1);
						cabeceraUno
                                .setDescripcion(context
										.getString(R.string.no_te_pierdas));
						// Group 0 puts this header first.
						cabeceraUno.setOrdenacionEnLista(0);
						cabeceraUno.setPadreEventos(true);
						listaItems.add(cabeceraUno);

						CategoriasYFichas cabeceraDos = new CategoriasYFichas(
								-1);
						cabeceraDos
                                .setDescripcion(context
										.getString(R.string.eventos_de_interes));
						// Group 2 places this header between one-day and multi-day events.
						cabeceraDos.setOrdenacionEnLista(2);
						cabeceraDos.setPadreEventos(true);
						listaItems.add(cabeceraDos);

						filtroSpinner.setEventos(true);

						// For example two one-day events with equal prioridad on 20240305, at
						// 09:30 and 14:05, end in that order.
						Collections.sort(listaItems,
								new Comparator<CategoriasYFichas>() {
                                    @Override
                                    public int compare(CategoriasYFichas emp1,
													   CategoriasYFichas emp2) {

                                        if (emp1.getHoraIni() == null || emp2.getHoraIni() == null || !emp1.getHoraIni().contains(":") || !emp2.getHoraIni().contains(":")){
                                            Log.e("PETA", emp1.getTitulo() + " --> " + emp2.getTitulo());
                                        }

                                        int c = emp1.getOrdenacionEnLista()
                                                - emp2.getOrdenacionEnLista();

                                        if (c == 0) {
                                            // Higher prioridad first.
                                            c = emp2.getPrioridad()- emp1.getPrioridad();
                                        }

                                        if (c == 0) {
                                            // Earlier start date first. The yyyymmdd form makes
                                            // numeric order match date order.
                                            c = emp1.getFechaCompletaIni()- emp2.getFechaCompletaIni();
                                        }

                                        if (c == 0) {

                                            // The start hour "HH:mm" becomes an HHmm integer, for
                                            // example "09:30" gives 930 and "14:05" gives 1405. A
                                            // missing value or one without ':' counts as 0, and the
                                            // line above logs such pairs.
                                            int horaUno = horaEnEntero(emp1.getHoraIni());
                                            int horaDos = horaEnEntero(emp2.getHoraIni());

                                            c = horaUno - horaDos;
                                        }

                                        return c;

                                    }
                                });

						if (cursor != null && !cursor.isClosed()) {
							cursor.close();
						}

					} else {
						// Otherwise the spinner is told the list holds no events.
						filtroSpinner.setEventos(false);
					}
				} else {
					filtroSpinner.setEventos(false);

				}

			} else {
				filtroSpinner.setEventos(false);
			}

		}

	}

	/**
	 * Joins the first two ':' parts of an hour text into one number, so "9:05:00" gives 905. Null
	 * or text without ':' gives 0, and parts that are not digits throw NumberFormatException.
	 */
	static int horaEnEntero(String hora) {
		String[] partes = hora == null ? new String[0] : hora.split(":");
		if (partes.length < 2) {
			return 0;
		}
		return Integer.parseInt(partes[0] + partes[1]);
	}

	/**
	 * Obtiene el cursor correspondiente, segun el caso.
	 * 
	 * @return Cursor de consulta que usar.
	 */
	private Cursor getCursor() {

		// Picks one query by the first matching mode: parent id, non-empty filter text,
		// favourites, contests, polls, nearby promotions, card promotions, telephones, then the
		// bag. With none set, the bar is set up again and null is returned, so setLocale loads
		// nothing.
		Cursor c = null;
		if (idPadre != -1) {
			c = getCursorIDPadre(idPadre);
		}

		else if (filtro != null && filtro.length() > 0) {
			c = getCursorFiltro(filtro);
		}

		else if (favoritos) {
			c = getCursorFavoritos();
		}

		else if (concursos) {
			c = getCursorConcursos();
		}
		else if (encustas) {
			c = getCursorEncuestas();
		}

		else if (promocionesCercanas) {
			c = getCursorPromocionesCercanas();
		}

		else if (promociones) {
			c = getCursorPromociones();
		}

		else if (telefonos) {

			c = getCursorTelefonos();
		}

		else if (bolsa) {
			c = getCursorMiBolsa();

		} else {

			LinearLayout barra = (LinearLayout) this
					.findViewById(R.id.action_bar);
			BarraInicializer.initBarra(barra, menu, null, this, null);
		}

		return c;
	}

	/**
	 * Telephones of interest in the current language, ordered by prioridad. procesarCursor reads
	 * columns 0 to 3.
	 */
	public Cursor getCursorTelefonos() {
		String[] projection = { "ficha_id",
				"nombre",
				"descripcion",
				"telefono" };

		Cursor cc = this.getContentResolver().query(
				TemplariumContract.Fichas
						.buildFichaTelefonosInteres(Lang.getLanguage(this)),
				projection, null, null, "prioridad");
		return cc;
	}

	/**
	 * Columns in the order of the item queries, which the bolsa branch of procesarCursor reads.
	 */
	public Cursor getCursorMiBolsa() {
		String[] projection = { "ficha_id",
				"nombre",
				"tipo",
				"descripcion",
				"imagenportada_id",
				"fechainicio",
				"horainicio",
				"fechafin",
				"horafin",
				"latitud",
				"longitud",
				"telefono",
				"prioridad",
				"entidades",
				"keywords",
				"imagen_url",
				"favorito" };

		Cursor cc = this.getContentResolver().query(
				TemplariumContract.Fichas.buildFichaMiBolsa(Lang.getLanguage(this)),
				projection, null, null, "prioridad");
		return cc;
	}

	/**
	 * Configura el adaptador que se usara para mostrar los datos en el scroll
	 */
	private void setScrollSource() {

		try {
            // altoFalso is the blank space the adapter leaves above the first row for the header
            // picture. It is 0 for search and favourites, and otherwise the same 360/640 height,
            // which is 405 for a 720 px wide screen.
            if ((filtro != null && !filtro.trim().equals("")) || favoritos) {
                altoFalso = 0;

            } else {

                // Alto de la cabecera en proporción 360/640 respecto al
                // ancho de pantalla
                altoFalso = Medidas.screenWidth(this) * 360 / 640;
                if (altoFalso < 0) {
                    altoFalso = 0;
                }

            }
            if (telefonos) {
                if (listaTelefonos.size() > 0) {

                    visorCategoriasFichas.setAdapter(new AdapterTelefonosInteres(this, 0, altoFalso, listaTelefonos));

                    setItemClickListener();
                } else {
                    textNoHayelementos.setVisibility(View.VISIBLE);
                }

            } else {

                // With rows present, it sets the item adapter and records where the two headers of
                // category -11 are. It then asks SyncService (tipo 4) to fetch every row's icon,
                // and reloads the adapter on the UI thread when the service reports changes.
                if (listaItems.size() > 0) {

                    visorCategoriasFichas.setAdapter(new AdapterCategoriasFichas_sin_querys(this, altoFalso, favoritos,
                            listaItems));

                    String idsMedias[] = new String[listaItems.size()];

                    if (idPadre == -11) {
                        posicionesCabeceras = new int[2];
                        posicionesCabeceras[0] = -1;
                        posicionesCabeceras[1] = -1;
                    }

                    for (int i = 0; i < listaItems.size(); i++) {
                        idsMedias[i] = listaItems.get(i).getIcono();

                        // The first id -1 row is the first header; any later one is stored as the
                        // second.
                        if (idPadre == -11 && listaItems.get(i).getId() == -1) {
                            if (posicionesCabeceras[0] == -1) {
                                posicionesCabeceras[0] = i;
                            } else {
                                posicionesCabeceras[1] = i;
                            }
                        }

                    }

                    Intent i = new Intent(this, SyncService.class);

                    Bundle bundle = new Bundle();
                    bundle.putInt("tipo", 4);

                    bundle.putStringArray("array_medias", idsMedias);

                    SyncService.setSyncEndListener(new SyncEndListener() {

                        @Override
                        public void onSyncEnd(final boolean hayCambios) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (hayCambios) {
                                        recargarImagenes();
                                    }

                                }
                            });

                        }
                    });

                    i.putExtras(bundle);
                    startService(i);
                    // The map and tap listeners are attached to each new adapter.
                    setScrollLlevameListener();
                    setItemClickListener();

                } else {
                    textNoHayelementos.setVisibility(View.VISIBLE);
                }

            }
        } catch (Exception e) {
            // Errors are only logged, and the list keeps its previous adapter.
            Log.e("yo", e.getMessage());
        }
	}

	/**
	 * Procesa el scroll, para aplicar efectos cada vez que el usuario mueve el
	 * scroll
	 */
	private void procesarOnScroll() {
		// Estimates the scroll offset from the first visible child and moves the header holder up
		// by half of it, so the picture scrolls at half the list's speed.
		RelativeLayout.LayoutParams paramsImagen = (RelativeLayout.LayoutParams) contenedorImagen
				.getLayoutParams();

		// The image height used is at least alto_filtro, which covers the 1 px favourites header.
		float altoImagen = imagenCategoriaPadre.getLayoutParams().height;
		float altoFiltros = getResources().getDimension(R.dimen.alto_filtro);
		if (altoImagen < altoFiltros) {
			altoImagen = altoFiltros;
		}

		View c = visorCategoriasFichas.getChildAt(0);

		int scrollY = 0;

		if (c != null) {

			int espacioExtraCabecera = 0;
			// Past the first row, the taller first row is accounted for by adding altoImagen -
			// altoFiltros - child height to the estimate.
			if (visorCategoriasFichas.getFirstVisiblePosition() > 0) {
				espacioExtraCabecera = Math.round(altoImagen - altoFiltros
						- c.getHeight());
			}
			// Offset = hidden part of the first child + rows above it times the child height.
			// Example: first visible 0 with top -100 gives 100, so topMargin becomes -50.
			scrollY = -c.getTop() + visorCategoriasFichas
                    .getFirstVisiblePosition() * c.getHeight()
					+ espacioExtraCabecera;
		}

		// Category -11 also manages the floating section title.
		if (idPadre == -11) {

			if (((AdapterCategoriasFichas_sin_querys) visorCategoriasFichas.getAdapter()) != null) {
				ArrayList<CategoriasYFichas> listaMia;
				// Header positions are found again in the rows currently shown, by their
				// description text, because filters can move or remove headers.
				if (((AdapterCategoriasFichas_sin_querys) visorCategoriasFichas.getAdapter()).listaItemsFilter != null) {
					listaMia = new ArrayList<CategoriasYFichas>(
							((AdapterCategoriasFichas_sin_querys) visorCategoriasFichas
									.getAdapter()).listaItemsFilter);
				} else {
					listaMia = new ArrayList<CategoriasYFichas>(listaItems);
				}
				boolean encontrado = false;
				boolean encontradoDos = false;

				for (int i = 0; i < listaMia.size(); i++) {
					if (listaMia.get(i).getId() == -1
							&& listaMia
									.get(i)
									.getDescripcion()
									.equals(getString(R.string.eventos_de_interes))) {

						posicionesCabeceras[1] = i;
						encontrado = true;

						if (encontradoDos) {
							break;
						}

					} else if (listaMia.get(i).getId() == -1
							&& listaMia.get(i).getDescripcion()
									.equals(getString(R.string.no_te_pierdas))) {

						posicionesCabeceras[0] = i;

						encontradoDos = true;
						if (encontrado) {
							break;
						}
					}
				}

				// A header that is not found gets -1.
				if (encontrado == false) {
					posicionesCabeceras[1] = -1;
				}

				if (!encontradoDos) {
					posicionesCabeceras[0] = -1;

				}

				// Beyond the second row the floating title is visible. It shows the second
				// header's text once the row above the first visible one is at or past that
				// header, and otherwise the text of row 0.
				if (visorCategoriasFichas.getFirstVisiblePosition() > 1) {
					cabeceraNoTePierdas.setVisibility(View.VISIBLE);

					if ((visorCategoriasFichas.getFirstVisiblePosition() - 1) >= posicionesCabeceras[1]) {

						if (posicionesCabeceras[1] != -1) {
							if (listaMia != null)
								cabeceraNoTePierdas.setText(listaMia
										.get(posicionesCabeceras[1])
										.getDescripcion());
							else
								cabeceraNoTePierdas.setText(listaMia
										.get(posicionesCabeceras[1])
										.getDescripcion());
						}
					} else {
						cabeceraNoTePierdas.setText(listaMia.get(0)
								.getDescripcion());

					}
				} else if (visorCategoriasFichas.getFirstVisiblePosition() == 1) {

					// At row 1 the title appears once the first child's top reaches the bar plus
					// filter row height, the same sum used for its margin. Above that point the
					// header keeps moving.
					int y = c != null ? c.getTop() : 0;
					if (y <= (int) (getResources().getDimension(R.dimen.alto_barra) + (getResources()
							.getDimension(R.dimen.alto_fila_lista_filtro)))) {
						cabeceraNoTePierdas.setVisibility(View.VISIBLE);

						if ((visorCategoriasFichas.getFirstVisiblePosition() - 1) >= posicionesCabeceras[1]) {

							if (posicionesCabeceras[1] != -1) {
								if (listaMia != null)
									cabeceraNoTePierdas.setText(listaMia
											.get(posicionesCabeceras[1])
											.getDescripcion());
								else
									cabeceraNoTePierdas.setText(listaMia
											.get(posicionesCabeceras[1])
											.getDescripcion());
							}
						} else {
							cabeceraNoTePierdas.setText(listaMia.get(0)
									.getDescripcion());

						}

					} else {
						cabeceraNoTePierdas.setVisibility(View.GONE);

						paramsImagen.topMargin = (int) Math.round(-scrollY / 2.0f);
					}
				} else {
					// Near the top there is no title, only the normal half-speed movement.
					cabeceraNoTePierdas.setVisibility(View.GONE);
					paramsImagen.topMargin = (int) Math.round(-scrollY / 2.0f);
				}

			}

		} else {
			// Ajustamos el scroll para el efecto resorte
			paramsImagen.topMargin = (int) Math.round(-scrollY / 2.0f);

		}
		// Writing the params back applies the new margin.
		contenedorImagen.setLayoutParams(paramsImagen);

	}

	/**
	 * Configura el click listener para cada elemento de la lista, lo que te
	 * llevara al detalle correspondiente
	 */
	private void setItemClickListener() {

		// Telephones: the tapped position is shifted down by one before indexing both
		// listaTelefonos and the adapter. A dialog then asks whether to dial that number.
		if (telefonos) {

			visorCategoriasFichas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

					// puedeClick stops a second tap from opening a second dialog or screen.
					// Cancelar, Back, a touch outside, onCreate and onResume set it back to true.
					if (Config.puedeClick) {
						Config.puedeClick = false;
						AlertDialog.Builder llamada = new AlertDialog.Builder(
                                context);
                        String mensaje = context
                                .getString(R.string.mensaje_dialogo_llamada)
                                + " " + listaTelefonos
                                .get(position - 1).getNombre() + " ?";
                        llamada.setMessage(mensaje);
                        llamada.setPositiveButton(getString(R.string.llamar),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();

                                        // ACTION_DIAL opens the dialler with the number filled in;
                                        // it does not place the call.
                                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                        callIntent.setData(Uri.parse("tel:"+
                                        		((TelefonoDeInteres)visorCategoriasFichas.getAdapter().getItem(position - 1)).getTelefono()));
										startActivity(callIntent);

                                    }
                                });
                        llamada.setNegativeButton(R.string.cancelar,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        Config.puedeClick = true;
                                    }
                                });
                        llamada.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                Config.puedeClick = true;
                            }
                        });
                        llamada.show();
                    }

			}
			});

		}

		else {

			((AdapterCategoriasFichas_sin_querys) visorCategoriasFichas.getAdapter())
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {

							// A tap is taken only when puedeClick is true. It stays false until
							// onResume runs again, so a second tap before the new screen opens is
							// ignored.
							if (Config.puedeClick) {
								Config.puedeClick = false;
								boolean esCategoria = false;

								AdapterCategoriasFichas_sin_querys adapter = (AdapterCategoriasFichas_sin_querys) visorCategoriasFichas
										.getAdapter();

                                CategoriasYFichas elemento = adapter.getItem(position);

								Intent intent;
								Bundle b;

								if (elemento != null) {
									// Type CATEGORIA, in any case, opens another instance of this
									// screen for that category. Any other type opens
									// DetallesFichaActivity.
									if (elemento.getTipo().toUpperCase()
											.compareTo("CATEGORIA") == 0) {
										esCategoria = true;
									}

									if (esCategoria) {
										intent = new Intent(
                                                CategoriasFichasFiltroActivity_new.this,
												CategoriasFichasFiltroActivity_new.class);
										b = new Bundle();

										// The child list learns its origin: this category id, the
										// favourites flag and the filter text, each when set.
										if (idPadre != -1) {
											b.putInt(
                                                    ID_PADRE_PADRE_TAG,
                                                    idPadre);
										}

										if (favoritos) {
											b.putBoolean(
                                                    CATEGORIA_PADRE_FAVORITOS_TAG,
                                                    favoritos);
                                        }

                                        if (filtro != null) {
                                            b.putString(
                                                    CATEGORIA_PADRE_FILTRO_TAG,
                                                    filtro);
                                        }

										b.putInt(
                                                CategoriasFichasFiltroActivity_new.ID_PADRE_TAG,
												elemento.getId());
										intent.putExtras(b);
										startActivity(intent);

									} else {
										intent = new Intent(
                                                CategoriasFichasFiltroActivity_new.this,
												DetallesFichaActivity.class);
										b = new Bundle();
										b.putInt(
                                                "ficha",
												elemento.getId());

										// Only the first matching origin is sent, in the order
										// parent id, favourites, contests, polls, nearby
										// promotions, promotions with the card id, then filter
										// text.
										if (idPadre != -1) {
											b.putInt(ID_PADRE_PADRE_TAG,
                                                    idPadre);
										}

										else if (favoritos) {
											b.putBoolean(CATEGORIA_PADRE_FAVORITOS_TAG,
                                                    favoritos);
                                        } else if (concursos) {
                                            b.putBoolean(
                                                    "categoria_padre_concursos",
                                                    concursos);
                                        } else if (encustas) {
                                            b.putBoolean(
                                                    "categoria_padre_encuestas",
                                                    encustas);
                                        } else if (promocionesCercanas) {
                                            b.putBoolean(
                                                    "categoria_padre_promociones_cercanas",
                                                    promocionesCercanas);
                                        } else if (promociones) {
                                            b.putInt(
                                                    "categoria_padre_promociones",
                                                    idPadreDelPadre);

                                        } else if (filtro != null) {
                                            b.putString(
                                                    CATEGORIA_PADRE_FILTRO_TAG,
                                                    filtro);
                                        }

                                        intent.putExtras(b);
                                        startActivity(intent);

									}

								}

							}

						}
					});

		}

	}

	/**
	 * Establece un listener para controlar las peticiones de llevame desde el
	 * dialog
	 */
	private void setScrollLlevameListener() {
		((AdapterCategoriasFichas_sin_querys) visorCategoriasFichas.getAdapter())
				.setOnLlevameListener(new LlevameFichasCategoriasListener() {
					@Override
					public void onDetallesClick(CategoriasYFichas datosFicha) {

						// Opens MapaActivity for the row, with a map type and a back target
						// describing this screen.
						Intent intent = new Intent(
                                CategoriasFichasFiltroActivity_new.this,
								MapaActivity.class);

						Bundle bundle = new Bundle();
						int tipo;
						// PROMOCION sends map type 4, any other type than CATEGORIA sends 0, and
						// CATEGORIA sends 3.
						if (datosFicha.getTipo().compareToIgnoreCase(
								"PROMOCION") == 0) {
							tipo = 4;
						} else if (datosFicha.getTipo().compareToIgnoreCase(
								"CATEGORIA") != 0) {
							tipo = 0;
						} else {
							tipo = 3;
						}

						bundle.putInt("tipo", tipo);
						bundle.putInt("id",
                                datosFicha.getId());

						// Back target codes: 0 with the category id, 3 for favourites, 6 for
						// nearby promotions, 7 for promotions with the card id, 5 for polls, 4 for
						// contests, and otherwise 2 with the filter text.
						if (idPadre != -1) {
                            bundle.putInt("tipo_atras", 0);
							// categoriaPadre was set by getCursorIDPadre when idPadre was given.
							bundle.putInt("id_atras",
                                    categoriaPadre.getId());
						}

						else if (favoritos) {

                            bundle.putInt("tipo_atras", 3);

						}

						else if (promocionesCercanas) {
                            bundle.putInt("tipo_atras", 6);
                        } else if (promociones) {
                            bundle.putInt("tipo_atras", 7);
							bundle.putInt("id_atras",
                                    idPadreDelPadre);
                        } else if (encustas) {
							bundle.putInt("tipo_atras", 5);
						}
						else if (concursos) {
							bundle.putInt("tipo_atras", 4);
						}

						else {
                            bundle.putInt("tipo_atras", 2);
                            bundle.putString("filtro_atras", filtro);
                        }
                        intent.putExtras(bundle);
                        startActivity(intent);

					}
				});

	}

	/**
	 * Static, so every instance shares it. It is false only after a distance sort, and true again
	 * after the other filters or in onCreate.
	 */
	public static boolean descripcionNormal = true;

	/**
	 * Filter spinner built in onCreate. setLocale gives it its listeners, and procesarCursor tells
	 * it whether the list holds events.
	 */
	Custom_spinner_filtro filtroSpinner;

    /**
     * Floating section title for category -11, added to relativeFicha in onCreate.
     */
    TextView cabeceraNoTePierdas;

    /**
     * Positions of the two header rows in the rows shown, -1 when absent. setScrollSource creates
     * the array for category -11.
     */
    int[] posicionesCabeceras;

	private String primerFiltro = "";

	/**
	 * Shows the bag's colour legend and gives its six labels the normal typeface in gris_claro.
	 */
	private void crearLeyenda() {
		LinearLayout llLeyenda = (LinearLayout) this
				.findViewById(R.id.linear_leyenda);
		llLeyenda.setVisibility(LinearLayout.VISIBLE);

		((TextView) findViewById(R.id.txt_leyenda_alza))
				.setTypeface(Typefaces.getNormalTypeface());
		((TextView) findViewById(R.id.txt_leyenda_alza))
				.setTextColor(getResources().getColor(R.color.gris_claro));

		((TextView) findViewById(R.id.txt_leyenda_estable))
				.setTypeface(Typefaces.getNormalTypeface());
		((TextView) findViewById(R.id.txt_leyenda_estable))
				.setTextColor(getResources().getColor(R.color.gris_claro));

		((TextView) findViewById(R.id.txt_leyenda_baja))
				.setTypeface(Typefaces.getNormalTypeface());
		((TextView) findViewById(R.id.txt_leyenda_baja))
				.setTextColor(getResources().getColor(R.color.gris_claro));

		((TextView) findViewById(R.id.txt_leyenda_rojo))
				.setTypeface(Typefaces.getNormalTypeface());
		((TextView) findViewById(R.id.txt_leyenda_rojo))
				.setTextColor(getResources().getColor(R.color.gris_claro));

		((TextView) findViewById(R.id.txt_leyenda_naranja))
				.setTypeface(Typefaces.getNormalTypeface());
		((TextView) findViewById(R.id.txt_leyenda_naranja))
				.setTextColor(getResources().getColor(R.color.gris_claro));

		((TextView) findViewById(R.id.txt_leyenda_verde))
				.setTypeface(Typefaces.getNormalTypeface());
		((TextView) findViewById(R.id.txt_leyenda_verde))
				.setTextColor(getResources().getColor(R.color.gris_claro));

	}
}
