/*
 * Shows a scrollable list of fichas and categories, or of phone numbers, read through the app's
 * content provider in one mode chosen by the launching intent: parent category, text filter,
 * favorites, concursos, encustas, nearby promotions, promotions, telefonos or bolsa. onCreate
 * reads the extras and builds the views. onResume calls setLocale, which picks a cursor in
 * getCursor, turns it into rows in procesarCursor and binds an adapter in postProcesarCursor and
 * setScrollSource. Spinner listeners then refilter, sort or date-filter the adapter's lists, and
 * procesarOnScroll moves the header image with the scroll. Config.actividadActual and
 * Config.puedeClick are shared with other screens.
 */
package com.fennebex.templarium.ui.activitys;

import android.annotation.SuppressLint;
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
 * Implements TieneIdioma through setLocale, which onResume calls. Most of the loading happens
 * there rather than in onCreate, and it reloads when Lang.getLanguage differs from the code it
 * stored last time.
 */
public class CategoriasFichasFiltroActivity extends FragmentActivity implements TieneIdioma
{
	//Variables
	private boolean primera = true;
	/**
	 * Set to this in onCreate once the layout has loaded. Listeners and dialog builders use it, so
	 * it stays null when onCreate backs out early.
	 */
	private Context context;
	
	/**
	 * Category id from ID_PADRE_TAG, -1 when the extra is absent. Any other value makes getCursor
	 * load that category's items; the value -11 also adds the sticky header, the two header rows
	 * and the any-date text on the second button.
	 */
	private int idPadre;
	/**
	 * Text filter from FILTRO_TAG. A non-empty value selects getCursorFiltro and, when no other
	 * mode flag is set, becomes the bar title.
	 */
	private String filtro;
	/**
	 * Mode flags read from the extras, each false by default. getCursor checks idPadre, filtro,
	 * favoritos, concursos, encustas, promocionesCercanas, promociones, telefonos and bolsa in
	 * that order, and the first match picks the query.
	 */
	private boolean favoritos;
	private boolean promociones;
	/**
	 * When true, setLocale waits for a location before procesarCursor, because each row is kept
	 * only if a related ficha lies within Config.DISTANCIA_PROMOCIONES_CERCANAS metres of
	 * ultimaLocalizacion.
	 */
	private boolean promocionesCercanas;
	/**
	 * Switches the screen to TelefonoDeInteres rows shown by AdapterTelefonosInteres. The spinner
	 * listeners are not installed, and a click offers to dial the number.
	 */
	private boolean telefonos;
	/**
	 * Bolsa mode reads getCursorMiBolsa, shows the legend from crearLeyenda and the fondo_bolsa
	 * background, and turns the date filter off.
	 */
	private boolean bolsa;
	/**
	 * Opening either of these two modes deletes its badge rows for both "es" and "en" in
	 * procesarIntent.
	 */
	private boolean concursos;
	private boolean encustas;
	private int colorFiltro;

	/**
	 * Extra keys read in procesarIntent. The CATEGORIA_PADRE_* keys and ID_PADRE_PADRE_TAG
	 * describe the screen that launched this one; setItemClickListener fills them when it opens
	 * this activity for a child category.
	 */
	public static final String CATEGORIA_PADRE_FILTRO_TAG = "categoria_padre_filtro";
	public static final String CATEGORIA_PADRE_FAVORITOS_TAG = "categoria_padre_favoritos";
	public static final String ID_PADRE_PADRE_TAG = "categoria_padre_padre";
	public static final String ID_PADRE_TAG = "categoria_padre";
	public static final String FAVORITOS_TAG = "favoritos";
	public static final String FILTRO_TAG = "filtro";
	public static final String PROMOCIONES_CERCANAS_TAG = "promociones_cercanas";
	public static final String PROMOCIONES_TAG = "promociones";
	public static final String CONCURSOS_TAG = "concursos";
	public static final String ENCUESTAS_TAG = "encuestas";
	public static final String TELEFONOS_TAG = "telefonos";
	public static final String BOLSA_TAG = "opcionBolsa";

	/**
	 * Category id of the launching screen, -1 when absent. setLocale reads its name for the back
	 * label, and getCursorPromociones and setScrollLlevameListener pass it on.
	 */
	private int idPadreDelPadre;
	/**
	 * Fallback back-label sources, used by setLocale when idPadreDelPadre is -1: favoritosDelPadre
	 * picks the favorites string, otherwise filtroDelPadre is used.
	 */
	private String filtroDelPadre;
	private boolean favoritosDelPadre = false;

	//Componentes de la vista.
	private ImageView imagenCategoriaPadre;
	/**
	 * Height of the image container in pixels, set by setScrollSource and passed to both adapters.
	 * Negative layout heights are clamped to 0.
	 */
	int altoFalso;

	/**
	 * Item cursor from getCursor. procesarCursor reads it and closes it, so it holds no live rows
	 * after loading.
	 */
	private Cursor cursor;
	private ArrayList<Ficha> listaCompras;
	private ArrayList<String> listaFiltros;

	private ArrayList<TelefonoDeInteres> listaTelefonos;

	/**
	 * Filter bar whose first button filters by entity and whose second button sorts or picks
	 * dates. Its view is added to relativeFicha in onCreate.
	 */
	Custom_spinner_filtro filtroSpinner;
	/**
	 * Sticky header, created only when idPadre is -11, so any code that touches it runs only in
	 * that mode.
	 */
	TextView cabeceraNoTePierdas;
	/**
	 * Indexes of the "no te pierdas" and "eventos de interes" header rows (id -1) in the list on
	 * screen, -1 when a header is absent. procesarOnScroll recomputes them on each scroll.
	 */
	int[] posicionesCabeceras;

	/**
	 * Language code stored at the end of setLocale. setLocale reloads everything when
	 * Lang.getLanguage returns a different value.
	 */
	private String idiomaActualActivity = "";

	//*** Nos permite saber al crear el activity desde arriba si la animación de la imagen debe ser o no descripción normal.
	public static boolean descripcionNormal = true;
	
	/**
	 * Becomes false when onCreate fails to inflate the layout. onCreate then calls onBackPressed,
	 * and onResume leaves the screen instead of loading.
	 */
	boolean seguir = true;
	
	private LinearLayout barra;
	private ListView visorCategoriasFichas;
	/**
	 * Header image container. Its layout height drives altoFalso, and its top margin drives the
	 * parallax in procesarOnScroll.
	 */
	private LinearLayout contenedorImagen;
	/**
	 * Sliding menu panel. It may be absent from the layout, so every use checks it for null.
	 */
	private MultipleSlidingPaneLayout menu;
	/**
	 * Empty-state text, made visible by setScrollSource and recargarImagenes when there are no
	 * rows.
	 */
	private TextView textNoHayelementos;
	
	/**
	 * Rows built by procesarCursor for every mode except telefonos. The adapter gets this list,
	 * and the second filter falls back to it to restore the full set.
	 */
	private ArrayList<CategoriasYFichas> listaItems;
	/**
	 * Set only by getCursorIDPadre when the category row exists. Null sends the back button to
	 * CategoriasPadreActivity and skips the header image in onResume.
	 */
	private CategoriaPadre categoriaPadre;
	private String primerFiltro = "";
	
	/**
	 * Dates picked in the dialogs, formatted dd/MM/yy. The clear and any-date options reset both
	 * to empty.
	 */
	String fechaDesde = "";
	String fechaHasta = "";

	/**
	 * Container into which onCreate adds the spinner view and, in mode -11, the sticky header.
	 */
	RelativeLayout relativeFicha;
	
	//Posicion en la que se encuentra el primer elemento del array.
	private int posicionPrimero = 0;

	/**
	 * Shared between the nearby-promotions search and the distance sort. procesarCursor and the
	 * distance listener dismiss it.
	 */
	ProgressDialog progressDialog;
	/**
	 * Last location received, written by both location listeners and read when distances are
	 * computed.
	 */
	private Location ultimaLocalizacion;
	/**
	 * Listener of the nearby-promotions search, kept so that onDestroy can unregister it if no
	 * location ever arrived.
	 */
	private LocationListener listenerCercanas;

	/**
	 * Builds the views around the list and reads the extras; the data itself is loaded later by
	 * onResume through setLocale. An exception while inflating marks the activity as failed
	 * instead of crashing it.
	 */
	@SuppressLint("Recycle")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		
		// Reset on each creation. Config.puedeClick goes back to true so that item clicks work
		// again after onBackPressed or a click set it false.
		seguir = true;
		Config.puedeClick = true;
		
		try
		{
			// Placed inside the try so that a failure here, or in setContentView, also sets seguir
			// to false.
			MediaManager.liberarEspacio(Long.MAX_VALUE);
			setContentView(R.layout.activity_fichas_categorias_filtro);
			
			
			// Only the distance sort sets this to false; each new screen starts with it true.
			descripcionNormal = true;
		}
		catch(Exception e)
		{
			seguir = false;
		}
		
		// Default entity label, the same string that heads listaFiltros.
		primerFiltro = getString(R.string.todos);
		
		// When the layout failed, the else branch calls onBackPressed with menu and categoriaPadre
		// still null, so it starts CategoriasPadreActivity with FLAG_ACTIVITY_CLEAR_TOP.
		if(seguir)
		{
			context = this;

			//GCM
			if (PlayServicesUtils.checkGooglePlaySevices(this))
				GMCUtils.Register(this);

			// Dialogs built later in the listeners use Config.actividadActual as their context, so
			// it must point at this screen.
			Config.actividadActual = this;
			// Must be found before procesarIntent, which changes this list's top margin.
			visorCategoriasFichas = (ListView)findViewById(R.id.scroll);

			procesarIntent();

			imagenCategoriaPadre = (ImageView)findViewById(R.id.fondo_fichas_categorias);

			contenedorImagen = (LinearLayout)findViewById(R.id.contenedor_imagen);

			// With no category and none of these three modes, the header image is collapsed to
			// height 0. setScrollSource later reads that height as altoFalso, so the list spacer
			// becomes 0 too.
			if(idPadre == -1 && !concursos && !encustas && !telefonos)
			{
				ViewGroup.LayoutParams params = contenedorImagen.getLayoutParams();

				params.height = 0;

				contenedorImagen.setLayoutParams(params);
			}

			//Abrimos y setteamos el menú
			menu = (MultipleSlidingPaneLayout)findViewById(R.id.sliding_panels);
			if(menu != null)
				MenuInicializer.initMenu(menu, this);

			//Abrimos y setteamos la barra
			barra = (LinearLayout)findViewById(R.id.action_bar);
			// The bar starts with a blank title; setLocale sets the real back label and title
			// after loading.
			if(barra != null && menu != null)
				BarraInicializer.initBarra(barra, menu, " " ,this, null);

			relativeFicha = (RelativeLayout)findViewById(R.id.relative_ficha);

			colorFiltro = getResources().getColor(R.color.filtro);

			// Asks the list's parents not to intercept its touch events.
			visorCategoriasFichas.requestDisallowInterceptTouchEvent(true);

			textNoHayelementos = (TextView)findViewById(R.id.txt_no_hay_elementos);

			filtroSpinner = new Custom_spinner_filtro(CategoriasFichasFiltroActivity.this, null);

			// Mode -11 gets a sticky black header under the filter row, hidden until
			// procesarOnScroll shows it.
			if(idPadre == -11)
			{
				cabeceraNoTePierdas = new TextView(this);

				RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Math.round(this.getResources().getDimension(R.dimen.alto_cabecera_lista_mapa)));

				cabeceraNoTePierdas.setBackgroundColor(this.getResources().getColor(R.color.negro));

				cabeceraNoTePierdas.setTextColor(this.getResources().getColor(R.color.blanco));
		        cabeceraNoTePierdas.setTypeface(Typefaces.getNormalTypeface(), Typeface.BOLD);
		        cabeceraNoTePierdas.setGravity(Gravity.CENTER_VERTICAL);

		        cabeceraNoTePierdas.setPadding(25, 0, 0, 0);

		        cabeceraNoTePierdas.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.tamano_letra_titulo_barra));

		        cabeceraNoTePierdas.setText(this.getString(R.string.no_te_pierdas));

		        // The top margin is the bar height plus one filter row plus 1 pixel, so the header
		        // sits just below the spinner.
		        para.setMargins(0, (int) (this.getResources().getDimension(R.dimen.alto_barra) + this.getResources().getDimension(R.dimen.alto_fila_lista_filtro))+1, 0, 0);

				cabeceraNoTePierdas.setLayoutParams(para);

				cabeceraNoTePierdas.setVisibility(View.GONE);

				relativeFicha.addView(cabeceraNoTePierdas);
			}

			// The spinner view must already carry RelativeLayout params. A top margin of one bar
			// height puts it directly under the action bar.
			RelativeLayout.LayoutParams paramsFiltrado = (RelativeLayout.LayoutParams)filtroSpinner.getView().getLayoutParams();
			paramsFiltrado.topMargin = (int) (this.getResources().getDimension(R.dimen.alto_barra));

			filtroSpinner.getView().setLayoutParams(paramsFiltrado);

			relativeFicha.addView(filtroSpinner.getView());

			// Label of the second button: the order option normally, the any-date option in mode
			// -11. setLocale sets it again after each load.
			if(idPadre != -11)
				filtroSpinner.setTextoBoton2(context.getString(R.string.ordenar_filtro));
			else
				filtroSpinner.setTextoBoton2(context.getString(R.string.cualquier_fecha));

			//Establecemos tipografía del text view.
			textNoHayelementos.setTypeface(Typefaces.getNormalTypeface());

			visorCategoriasFichas.setVerticalScrollBarEnabled(false);

			//Añadimos el listener para poder scrollear el título.
			visorCategoriasFichas.setOnScrollListener(new AbsListView.OnScrollListener()
			{
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState){}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,	int totalItemCount)
				{
					// Every scroll event recomputes the parallax offset of the header image and,
					// in mode -11, the sticky header text.
					procesarOnScroll();
				}
			});

			//**** CREAMOS LA LEYENDA ********************************
			if(bolsa)
				crearLeyenda();
		}
		else
			onBackPressed();
	}

	/**
	 * Copies the intent extras into fields and adjusts the layout and badges before any data
	 * loads. It requires the starting intent to carry an extras bundle.
	 */
	private void procesarIntent()
	{
		//Obtenemos el Bundle del intent y los parámetros que contiene.
		Bundle b = getIntent().getExtras();

		//Leemos el id de la categoría padre para obtener el cursor.
		idPadre = b.getInt(ID_PADRE_TAG, -1);

		promocionesCercanas = b.getBoolean(PROMOCIONES_CERCANAS_TAG, false);

		//Leemos el filtro con el que se accede al activity.
		filtro = b.getString(FILTRO_TAG);

		promociones = b.getBoolean(PROMOCIONES_TAG, false);

		favoritos = b.getBoolean(FAVORITOS_TAG, false);

		// These four modes show a filter row above the list, so the list is pushed down by the bar
		// height plus one filter row.
		if(promocionesCercanas || filtro != null || promociones || favoritos)
		{
			RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)visorCategoriasFichas.getLayoutParams();
			relativeParams.topMargin = (int) (this.getResources().getDimension(R.dimen.alto_barra)+ this.getResources().getDimension(R.dimen.alto_fila_lista_filtro));
			visorCategoriasFichas.setLayoutParams(relativeParams);
		}

		concursos = b.getBoolean(CONCURSOS_TAG, false);
		encustas = b.getBoolean(ENCUESTAS_TAG, false);

		telefonos = b.getBoolean(TELEFONOS_TAG, false);

		bolsa = b.getBoolean(BOLSA_TAG, false);

		// Description of the launching screen. setLocale uses it for the back label, and the click
		// listeners pass it on.
		idPadreDelPadre =  b.getInt(ID_PADRE_PADRE_TAG, -1);
		filtroDelPadre = b.getString(CATEGORIA_PADRE_FILTRO_TAG);
		favoritosDelPadre = b.getBoolean(CATEGORIA_PADRE_FAVORITOS_TAG, false);

		//Se modifica el flag de las notificaciones.
		if(concursos)
		{
			// Both language variants are deleted, so the badge clears whatever language is active.
			this.getContentResolver().delete(
				TemplariumContract.Badge.buildConcursosBadge("es"), null, null);
			this.getContentResolver().delete(
				TemplariumContract.Badge.buildConcursosBadge("en"), null, null);
		}

		if(encustas)
		{
			this.getContentResolver().delete(
				TemplariumContract.Badge.buildEncuestasBadge("es"), null, null);
			this.getContentResolver().delete(
				TemplariumContract.Badge.buildEncuestasBadge("en"), null, null);
		}
	}

	/**
	 * Starts SyncService to download media. It sends tipo 0 with tipo_media 1 and num when there
	 * is no category, or tipo_media 0 with idPadre otherwise. Each branch registers an end
	 * listener before starting the service, and a sync that reports changes reloads the images.
	 */
	private void descargarMedias(int num)
	{
		WIFIInternetConnectionDetector cd = new WIFIInternetConnectionDetector(getApplicationContext());

		// Equivalent to getContenidoAdicionalSiempre || checkMobileInternetConn. With the setting
		// on, no connection check is made; with it off, the download happens only when
		// checkMobileInternetConn is true.
		if (Util.getContenidoAdicionalSiempre(this) || (!Util.getContenidoAdicionalSiempre(this) && cd
				.checkMobileInternetConn()))
		{
			if (idPadre == -1)
			{
				Intent i = new Intent(this, SyncService.class);
				Bundle bundle = new Bundle();
				bundle.putInt("tipo", 0);
				bundle.putInt("tipo_media", 1);
				bundle.putInt("id", num);

				SyncService.setSyncEndListener(new SyncEndListener()
				{
					@Override
					public void onSyncEnd(final boolean hayCambios)
					{
						// recargarImagenes touches views, so it is posted to the UI thread.
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								if (hayCambios)
								{
									recargarImagenes();
								}
							}
						});
					}
				});

				i.putExtras(bundle);
				startService(i);
			}
			else
			{
				Intent i = new Intent(this, SyncService.class);
				Bundle bundle2 = new Bundle();
				bundle2.putInt("tipo", 0);
				bundle2.putInt("tipo_media", 0);
				bundle2.putInt("id", idPadre);

				SyncService.setSyncEndListener(new SyncEndListener()
				{
					@Override
					public void onSyncEnd(final boolean hayCambios)
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								if (hayCambios)
								{
									recargarImagenes();
								}
							}
						});
					}
				});

				i.putExtras(bundle2);
				startService(i);
			}
		}
	}

	/**
	 * Refreshes the list after a media sync. In phone mode it rebuilds the phone adapter or shows
	 * the empty text; for an AdapterCategoriasFichas it asks the adapter to reload.
	 */
	private void recargarImagenes()
	{
		MediaManager.liberarEspacio(Long.MAX_VALUE);

		if (telefonos)
		{
			imagenCategoriaPadre.setImageResource(R.drawable.telefonos_interes);

			// listaTelefonos stays null until procesarCursor has run its phone branch.
			if (visorCategoriasFichas != null && listaTelefonos != null)
			{
				if (listaTelefonos.size() > 0)
				{
					visorCategoriasFichas.setAdapter(new AdapterTelefonosInteres(
						CategoriasFichasFiltroActivity.this, 0, altoFalso, listaTelefonos));
				}
				else
					textNoHayelementos.setVisibility(View.VISIBLE);
			}
		}

		if (bolsa)
		{
			// The cast throws with the phone adapter, and getAdapter returns null before
			// setScrollSource binds an adapter; the catch ignores both.
			if (visorCategoriasFichas != null)
				try
				{
					((AdapterCategoriasFichas) visorCategoriasFichas.getAdapter()).recargar();
				}
				catch (Exception e)
				{
				}
		}
		else
		{
			// The same reload, for every mode other than bolsa.
			try
			{
				if (visorCategoriasFichas != null)
					((AdapterCategoriasFichas) visorCategoriasFichas
						.getAdapter()).recargar();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Resets menus and clicks, runs setLocale to load the data, then sets the header image from
	 * categoriaPadre.
	 */
	@Override
	protected void onResume()
	{
		MenuInicializer.cerrarTodaLaConfiguracion(menu);
		
		// Clicks are re-enabled here because the click handlers and onBackPressed set
		// Config.puedeClick to false before leaving.
		Config.puedeClick = true;
		MediaManager.liberarEspacio(Long.MAX_VALUE);
		
		//Seteamos el locale.
		if(seguir)
			setLocale();		
		else
		{
			// After a failed creation, leave through the normal back path when a category was
			// loaded, otherwise go to CategoriasPadreActivity.
			if(categoriaPadre != null)
				super.onBackPressed();
			else
			{
				Intent intent = new Intent(this, CategoriasPadreActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}

		// Runs after setLocale, which fills categoriaPadre through getCursorIDPadre; on the first
		// resume it would otherwise still be null.
		if(categoriaPadre != null)
		{
			//Si la id es negativa especial levanta la imagen propia de la aplicación, en otro caso carga en memoria si está cargado.
			if(categoriaPadre.getId() < 0)
				imagenCategoriaPadre.setImageBitmap(MediaManager.getImage(categoriaPadre.getImagenFondo(), this));
			else
			{
				// The asset lookup uses only the last path segment of the image address: an
				// address ending in fotos/b.jpg is looked up as imagenes/mini/b.jpg.
				try 
				{
					AssetManager assetManager;
					
					assetManager = this.getAssets();

					if(categoriaPadre.getImagenFondo() != null)
					{
						// open().close() only checks that the asset exists. An absent file throws
						// IOException and sends control to the catch below.
						assetManager.open("imagenes/mini/"+categoriaPadre.getImagenFondo().split("/")[categoriaPadre.getImagenFondo().split("/").length - 1]).close();

						// Picasso resizes to the screen width by alto_imagen_actividad_ficha,
						// shows no_image while loading and replaces the image with no_image if the
						// load fails.
						Picasso.with(this).load(categoriaPadre.getImagenFondo()).resize(Medidas.screenWidth(this), Math.round(getResources().getDimension(R.dimen.alto_imagen_actividad_ficha))).noFade().placeholder(R.drawable.no_image).into(imagenCategoriaPadre, new com.squareup.picasso.Callback(){
							@Override
							public void onSuccess(){}
							@Override
							public void onError() {
								imagenCategoriaPadre.setImageDrawable(context.getResources().getDrawable(R.drawable.no_image));
							}
						});
					}
					else
					{
						// With no image path, the no_image drawable is loaded at the same size.
						Picasso.with(this).load(R.drawable.no_image).resize(Medidas.screenWidth(this), Math.round(getResources().getDimension(R.dimen.alto_imagen_actividad_ficha))).noFade().placeholder(R.drawable.no_image).into(imagenCategoriaPadre);
					}						
				} 
				catch(IOException e) 
				{
					// The asset is absent, so the image is loaded through Picasso from
					// getImagenFondo, with the same size and fallback.
					Picasso.with(this).load(categoriaPadre.getImagenFondo()).resize(Medidas.screenWidth(this), Math.round(getResources().getDimension(R.dimen.alto_imagen_actividad_ficha))).noFade().placeholder(R.drawable.no_image).into(imagenCategoriaPadre, new com.squareup.picasso.Callback(){
						@Override
						public void onSuccess(){}

						@Override
						public void onError() {
							imagenCategoriaPadre.setImageDrawable(context.getResources().getDrawable(R.drawable.no_image));
						}
					});
				}
			}
		}
		
		// super.onResume comes last, after the data and the image are set.
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		// Unregisters the nearby-promotions listener in case it is still waiting for a location;
		// the listener also removes itself after its first location.
		if(listenerCercanas != null)
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(listenerCercanas);

		super.onDestroy();
	}

	/**
	 * Loads the category row into categoriaPadre and sets the header image. It then returns the
	 * items under that category, with the language and Util.getFechaActualEnString in the URI,
	 * sorted by prioridad descending then nombre ascending.
	 */
	private Cursor getCursorIDPadre(int idCategoriaPadre)
	{
		//Proyección de la consulta, los campos que queremos.
		String[] projection = new String[]
				{
				"categoria_id",
				"nombre",
				"descripcion",
				"imagenicono_url",
				"imagenportada_url"
				};

		//Obtenemos el cursor con los datos a mostrar.
		Cursor cursor = this.getContentResolver().query(TemplariumContract.Categorias.buildCategoriaIdIdiomaUri(Lang.getLanguage(this), idCategoriaPadre), projection, null, null,
				null);

		// With no row, categoriaPadre stays null. Back navigation then goes to
		// CategoriasPadreActivity, and the title stays null.
		if(cursor.moveToFirst())
		{
			//Fijamos la siguiente información de la categoría padre.
			int colorFicha = Color.BLACK;
			// Column indexes follow the projection above: 0 id, 1 nombre, 2 descripcion, 3 icon
			// address, 4 cover address. The constructor takes them in the order 0, 1, 3, 2, 4,
			// with a black color.
			categoriaPadre = new CategoriaPadre(cursor.getInt(0), cursor.getString(1),colorFicha,cursor.getString(3),cursor.getString(2),cursor.getString(4));

			// Phones and bolsa use fixed drawables. Other modes load the category image through
			// MediaManager, and a failure keeps the current image.
			if(telefonos)
				imagenCategoriaPadre.setImageResource(R.drawable.telefonos_interes);			
			else if(bolsa)
				imagenCategoriaPadre.setImageResource(R.drawable.fondo_bolsa);
			else
			{
				try 
				{
					imagenCategoriaPadre.setImageBitmap(MediaManager.getImage(categoriaPadre.getImagenFondo(), this));
				} 
				catch(Exception e) {	}
			}
		}
		
		// On the first load no adapter is bound yet, so the list part of this reload does nothing.
		recargarImagenes();

		// Closed before the items query, so only the returned cursor stays open.
		cursor.close();

		return this.getContentResolver().query(TemplariumContract.Items.buildItemsConPadreUri(Lang.getLanguage(this), String.valueOf(idCategoriaPadre),Util.getFechaActualEnString()), null, null, null,
				"prioridad DESC,nombre ASC");
	}

	/**
	 * Each item query below puts the current language and today's date string in the URI and sorts
	 * by prioridad descending, then nombre ascending.
	 */
	private Cursor getCursorFiltro(String filtro)
	{
		Cursor cursor = this.getContentResolver().query(TemplariumContract.Items.buildItemsFiltroUri(Lang.getLanguage(this),filtro,Util.getFechaActualEnString()), null,	null, null,
				"prioridad DESC,nombre ASC");	
		return cursor;
	}

	private Cursor getCursorFavoritos()
	{
		Cursor cursor = this.getContentResolver().query(TemplariumContract.Items.buildItemsFavoritosUri(Lang.getLanguage(this),Util.getFechaActualEnString()), null,	null, null,
				"prioridad DESC,nombre ASC");	
		return cursor;
	}

	private Cursor getCursorConcursos()
	{
		Cursor cursor = this.getContentResolver().query(TemplariumContract.Items.buildItemsConcursosUri(Lang.getLanguage(this),Util.getFechaActualEnString()), null,	null, null,
				"prioridad DESC,nombre ASC");	
		return cursor;
	}

	private Cursor getCursorEncuestas()
	{
		Cursor cursor = this.getContentResolver().query(TemplariumContract.Items.buildItemsEncuestasUri(Lang.getLanguage(this),Util.getFechaActualEnString()), null,	null, null,
				"prioridad DESC,nombre ASC");	
		return cursor;
	}
	
	private Cursor getCursorPromocionesCercanas()
	{
		Cursor cursor = this.getContentResolver().query(TemplariumContract.Items.buildItemsPromocionesUri(Lang.getLanguage(this),Util.getFechaActualEnString()), null,	null, null,
				"prioridad DESC,nombre ASC");	
		return cursor;
	}
	
	private Cursor getCursorPromociones()
	{		
		// Uses idPadreDelPadre, the category of the launching screen.
		Cursor cursor = this.getContentResolver().query(TemplariumContract.Items.buildItemsPromocionesFichaUri(Lang.getLanguage(this),Util.getFechaActualEnString(), idPadreDelPadre), null,	null, null,
				"prioridad DESC,nombre ASC");	

		return cursor;
	}

	/**
	 * Order of checks: close an open menu panel first. Otherwise, with a category loaded, close
	 * any open spinner dropdown or go back; without a category, start CategoriasPadreActivity with
	 * CLEAR_TOP. Non-category modes have no categoriaPadre, so in those modes back always returns
	 * to that activity.
	 */
	@Override
	public void onBackPressed() 
	{
		MediaManager.liberarEspacio(Long.MAX_VALUE);
		
		// Blocks clicks while leaving; onCreate and onResume turn them back on.
		Config.puedeClick = false;
		
		if(menu != null)
		{
			//Si el menú no está abierto.
			if(!menu.cerrarPanel())
			{
				//Si tenemos ya una categoría padre seleccionada volvemos al flujo normal.
				if(categoriaPadre != null)
				{
					// With a dropdown open, the press only closes the filters.
					if(!filtroSpinner.isClickPrimero() && !filtroSpinner.isClickSegundo())
						super.onBackPressed();
					else
						filtroSpinner.cerrarFiltros();
				}
				else
				{
					Intent intent = new Intent(this, CategoriasPadreActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		}
		else if(categoriaPadre != null)
		{
			if(!filtroSpinner.isClickPrimero() && !filtroSpinner.isClickSegundo())
				super.onBackPressed();
			else
				filtroSpinner.cerrarFiltros();
		}
		else
		{
			Intent intent = new Intent(this, CategoriasPadreActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	/**
	 * Central loading step, called from onResume. It reloads the rows, rebuilds the filter values,
	 * sets the back label and title, installs the two spinner listeners and sends the event dates
	 * to the spinner.
	 */
	@Override
	public void setLocale()
	{
		Config.actividadActual = this;
		
		if(idiomaActualActivity != Lang.getLanguage(this))
		{
			//Actualizamos el idioma del filtro.
			if(filtroSpinner != null)
				filtroSpinner.setLocale();
			
			//Cargamos el cursor, lo procesamos y lo mostramos.
			cursor = this.getCursor();

			// Rebuilt before procesarCursor, which appends entities to it.
			listaFiltros = new ArrayList<String>();
			listaFiltros.add(getString(R.string.todos));

			// getCursor returns null when no mode matches. No rows then load, and the list stays
			// empty.
			if(cursor != null)
			{
				// Nearby promotions need a location first, so loading moves into the location
				// listener. Once ultimaLocalizacion is set, later reloads go straight to
				// procesarCursor.
				if(promocionesCercanas && ultimaLocalizacion == null)
				{
					progressDialog = new ProgressDialog(this);

					progressDialog.setTitle(getString(R.string.promociones_cercanas));

					progressDialog.setMessage(getString(R.string.buscando_promociones_cercanas));
					progressDialog.setCanceledOnTouchOutside(false);

					if(primera)
						progressDialog.show();

					Criteria criteria = new Criteria();
					final LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
					// With enabledOnly set to false, getBestProvider can return a provider that is
					// switched off.
					String bestProvider = locationManager.getBestProvider(criteria, false);

					LocationListener loc_listener = new LocationListener()
					{
						public void onLocationChanged(Location l)
						{
							ultimaLocalizacion = l;

							procesarCursor();
							postProcesarCursor();

							locationManager.removeUpdates(this);
						}

						public void onProviderEnabled(String p){}
						public void onProviderDisabled(String p){}
						public void onStatusChanged(String p, int status, Bundle extras){}
					};

					// A minimum time and distance of 0 ask for updates as often as the provider
					// gives them; the listener unregisters after the first location.
					locationManager.requestLocationUpdates(
							bestProvider,
							0,
							0,
							loc_listener);

					listenerCercanas = loc_listener;

					// With a cached location the list is built at once. Without one, the progress
					// dialog stays up until the provider reports a location.
					Location ultimaConocida = locationManager.getLastKnownLocation(bestProvider);
					if(ultimaConocida != null)
						loc_listener.onLocationChanged(ultimaConocida);
				}
				else
				{
					procesarCursor();
					postProcesarCursor();
				}
			}

			String botonAtras = null;
			// Back label: the parent category's name when one was passed, else the favorites
			// string or the parent filter, else the principal string.
			if(idPadreDelPadre != -1)
			{
				//Proyección de la consulta, los campos que queremos.
				String []projection = new String[]{
						"categoria_id",
						"nombre",
						"descripcion",
						"imagenicono_url",
						"colorcategoria_id",
						"imagenportada_url"
				};

				//Obtenemos el cursor con los datos a mostrar.
				Cursor cursor = this.getContentResolver().query(TemplariumContract.Categorias.buildCategoriaIdIdiomaUri(Lang.getLanguage(this),idPadreDelPadre), projection, null,	null, null);

				// Column 1 of the projection is nombre.
				if(cursor.moveToFirst())
					botonAtras = cursor.getString(1);

				cursor.close();
			}
			else
			{
				if(favoritosDelPadre)
					botonAtras = getString(R.string.favoritos);
				else
					botonAtras = filtroDelPadre;
			}

			if(botonAtras == null)
				botonAtras = getString(R.string.principal);

			// The button itself always shows the atras string. The parent's name is kept for the
			// promotions title, which becomes promocionesDe followed by that name.
			String nombreAtras = botonAtras;
			botonAtras = getString(R.string.atras);

			String titulo = null;
			// With a category, the title is its name, or null if the row was absent. Otherwise the
			// first true flag in this order picks the title, and the filter text is the last
			// choice.
			if(idPadre != -1)
			{
				if(categoriaPadre != null)
					titulo = categoriaPadre.getTitulo();
			}
			else
			{
				if(favoritos)
					titulo = getString(R.string.favoritos);
				else if(promocionesCercanas)
				    titulo = getString(R.string.promociones_cercanas);
				else if(promociones)
				    titulo = getString(R.string.promocionesDe)+nombreAtras;
				else if(encustas)
				    titulo = getString(R.string.encuestas);
				else if(concursos)
				    titulo = getString(R.string.concursos);
				else
					titulo = filtro;
			}

			if(barra != null)
				BarraInicializer.setLocale(barra, botonAtras, titulo);

			if(menu != null)
				MenuInicializer.setLocale(menu);

			// Phone mode gets no spinner listeners.
			if(filtroSpinner != null && !telefonos)
			{
				//**** PRIMER FILTRO ********************************************************
				filtroSpinner.setFilterListener(new onFilterListener(){
					@SuppressLint("DefaultLocale") 
					@Override
					public void onFilter(String filtro)
					{
						// Entity filter of the first button. Errors, such as no adapter or the
						// phone adapter, are ignored.
						try
						{
							descripcionNormal = true;

							primerFiltro = filtro;

							if(filtro.compareToIgnoreCase(getString(R.string.todos)) == 0)
								filtro = "";

							//***** ORDENAR POR TIPO DE CATEGORIA ***************
							((AdapterCategoriasFichas)visorCategoriasFichas.getAdapter()).getFilter().filter(filtro);
							visorCategoriasFichas.smoothScrollToPosition(0);
						}
						catch(Exception e)
						{
						}						
					}				
				});
				//**** SEGUNDO FILTRO ********************************************************
				filtroSpinner.setFilterOrderListener(new onFilterOrderListener(){
					// Second button. It starts from a copy of the adapter's filtered list when
					// there is one, else a copy of its full list, then handles the chosen label.
					// Branches that leave listaFinal null hand that copy back to the adapter at
					// the end.
					@SuppressLint("DefaultLocale")
					@Override
					public void onFilter(String filtro)
					{
						descripcionNormal = true;
						ArrayList<CategoriasYFichas> filtrado;

						if(((AdapterCategoriasFichas)visorCategoriasFichas.getAdapter()).listaItemsFilter != null)
							filtrado = new ArrayList<CategoriasYFichas>(((AdapterCategoriasFichas)visorCategoriasFichas.getAdapter()).listaItemsFilter);
						else
							filtrado = new ArrayList<CategoriasYFichas>(((AdapterCategoriasFichas)visorCategoriasFichas.getAdapter()).getListaItems());

						ArrayList<CategoriasYFichas> listaFinal = null;

						// Sorts by prioridad ascending, then by title. Prioridad 0 comes before 1,
						// and two items with prioridad 1 titled B and A come out as A, B.
						if(filtro.compareToIgnoreCase(getString(R.string.nombre_filtro)) == 0)//Ordenar por nombre.
						{
							Collections.sort(filtrado, new Comparator<CategoriasYFichas>()
							{
								@Override						
								public int compare(CategoriasYFichas emp1, CategoriasYFichas emp2)
								{						
									int c = emp1.getPrioridad() - emp2.getPrioridad();
									if ( c == 0)
									{
										c = emp1.getTitulo().compareTo(emp2.getTitulo());
									}
									return c; 	
								}
							});                  							
						}
						else if(filtro.compareToIgnoreCase(getString(R.string.distancia_filtro)) == 0)//Ordenar por distancia.
						{
							//Obtenemos la referencia al locationManager y al listener.
							LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

							// Without GPS, a dialog offers the location settings. listaFinal stays
							// null, so the unsorted copy is applied.
							final boolean gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
							
							if (!gpsEnabled) 
							{
								AlertDialog.Builder localizacion = new AlertDialog.Builder(Config.actividadActual);

								String mensaje = Config.actividadActual.getString(R.string.gps_desactivado_ordenar);

								localizacion.setMessage(mensaje);
								localizacion.setPositiveButton(getString(R.string.activar),
										new DialogInterface.OnClickListener() 
								{
									public void onClick(final DialogInterface dialog,
											final int id)
									{
										dialog.dismiss();
										Intent callGPSSettingIntent = new Intent(
												android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
										startActivity(callGPSSettingIntent);
									}
								});
								localizacion.setNegativeButton(getString(R.string.cancelar),
										new DialogInterface.OnClickListener() 
								{
									public void onClick(final DialogInterface dialog,
											final int id) 
									{
										dialog.dismiss();
									}
								});
								localizacion.show();
							}
							else 
							{
								//Componemos el cirterio de búsqueda.
								Criteria criteria = new Criteria();
								final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
								String bestProvider = locationManager.getBestProvider(criteria, false);
								// A one-element array, because Location.distanceBetween writes the
								// distance into results[0].
								final float[] distancia = new float[1];

								// The dialog stays up until the first location arrives and the
								// listener dismisses it.
								progressDialog = new ProgressDialog(Config.actividadActual);
								progressDialog.setTitle(getString(R.string.localizacion));
								progressDialog.setMessage(getString(R.string.esperar_por_gps_ordenar));
								progressDialog.setCanceledOnTouchOutside(false);
								progressDialog.show();

								// The unsorted copy is applied at once at the end of this
								// listener; the sorted list replaces it when a location comes.
								final ArrayList<CategoriasYFichas> list = filtrado;

								LocationListener loc_listener = new LocationListener()
								{
									public void onLocationChanged(Location l)
									{
										ultimaLocalizacion = l;

										// Items without coordinates are removed from the list. i
										// is decremented so that the element moved into slot i is
										// not skipped.
										for(int i = 0; i < list.size(); i++)
										{
											if(list.get(i).getLatitud() != null && list.get(i).getLongitud() != null)
											{
												// Coordinates are stored as strings and parsed here.
												// Each item's distance is measured from the received
												// location.
												Location.distanceBetween(Double.parseDouble(list.get(i).getLatitud()), Double.parseDouble(list.get(i).getLongitud()), ultimaLocalizacion.getLatitude(), ultimaLocalizacion.getLongitude(), distancia);

												list.get(i).setDistancia(distancia[0]);
											}
											else
											{
												list.remove(i);
												i--;
											}
										}

										Collections.sort(list, new Comparator<CategoriasYFichas>()
										{ 
											@Override
											public int compare(CategoriasYFichas lhs, CategoriasYFichas rhs) 
											{ 
												// Compares the distances in metres.
												int diferencia = Double.compare(lhs.getDistancia(), rhs.getDistancia());

												return diferencia;
											} 
										});  

										// One location is enough, so the listener unregisters
										// before it updates the adapter.
										locationManager.removeUpdates(this);

										//***** ORDENAR POR DISTANCIA ***************
										((AdapterCategoriasFichas)visorCategoriasFichas.getAdapter()).setListaItemsOrden(list);
										((AdapterCategoriasFichas)visorCategoriasFichas.getAdapter()).getFilterOrden().filter("");
										visorCategoriasFichas.smoothScrollToPosition(0);
										// Set false only after a distance sort; every other option
										// sets it true.
										descripcionNormal = false;

										progressDialog.dismiss();
									}

									public void onProviderEnabled(String p){}
									public void onProviderDisabled(String p){}
									public void onStatusChanged(String p, int status, Bundle extras){}
								};

								locationManager.requestLocationUpdates(
										bestProvider,
										0,
										0,
										loc_listener);

								locationManager.getLastKnownLocation(bestProvider);
							}
						}
						else if(filtro.contains(getString(R.string.fecha_desde))) //Ordenar por fecha desde.
						{
							CategoriasFichasFiltroActivity.this.runOnUiThread(new Runnable() 
							{
								@Override
								public void run()
								{
									DatePickerDialog dialog;
									dialog = new DatePickerDialog(Config.actividadActual, 
											new DatePickerDialog.OnDateSetListener() 
									{								
										@Override
										public void onDateSet(DatePicker view, int year, int monthOfYear,
												int dayOfMonth) 
										{					
											// Formats the picked date as dd/MM/yy. A day of 5
											// gives "05/", monthOfYear is zero-based so 2 gives
											// "03/", and only the last two digits of the year are
											// kept.
											fechaDesde = "";

											if(dayOfMonth <10)
												fechaDesde = "0"+dayOfMonth+"/";
											else
												fechaDesde = dayOfMonth+"/";

											if((monthOfYear+1)<10)
												fechaDesde += "0"+(monthOfYear+1)+"/";
											else
												fechaDesde += (monthOfYear+1)+"/";

											String y = ""+year;
											fechaDesde += y.substring(2);

											// The label ends up as the desde-hasta range when a
											// hasta date exists, else as the desde string before
											// the date. This first call is overwritten.
											filtroSpinner.setTextoBoton2(fechaDesde);

											if(!fechaHasta.trim().equals(""))
											{
												filtroSpinner.setTextoBoton2(fechaDesde+"-"+fechaHasta);
											}
											else
											{
												filtroSpinner.setTextoBoton2(getString(R.string.desde)+fechaDesde);
											}

											// The spinner also receives the desde date itself.
											filtroSpinner.setFechaDesde(fechaDesde);
										}
									}, Util.getAnioActual(), Util.getMesActual(), Util.getDiaActual());

									dialog.show();
								}
							});
						}
						else if(filtro.contains(getString(R.string.fecha_hasta))) //Ordenar por fecha hasta.
						{							
							DatePickerDialog dialog;
							dialog = new DatePickerDialog(Config.actividadActual, 
									new DatePickerDialog.OnDateSetListener() 
							{								
								@Override
								public void onDateSet(DatePicker view, int year, int monthOfYear,
										int dayOfMonth) 
								{					
									// Same dd/MM/yy formatting as the desde picker.
									fechaHasta = "";

									if(dayOfMonth <10)
										fechaHasta = "0"+dayOfMonth+"/";
									else
										fechaHasta = dayOfMonth+"/";

									if((monthOfYear+1)<10)
										fechaHasta += "0"+(monthOfYear+1)+"/";
									else
										fechaHasta += (monthOfYear+1)+"/";

									String y = ""+year;
									fechaHasta += y.substring(2);

									// The label shows the range when a desde date exists, else the
									// hasta string before the date.
									if(!fechaDesde.trim().equals(""))
									{									
										filtroSpinner.setTextoBoton2(fechaDesde+"-"+fechaHasta);
									}
									else
									{
										filtroSpinner.setTextoBoton2(getString(R.string.hasta)+fechaHasta);
									}
								}
							}, Util.getAnioActual(), Util.getMesActual(), Util.getDiaActual());

							dialog.show();
						}
						else if(filtro.contains(getString(R.string.limpiar_filtros))) //Ordenar por prioridad de inicio (recuperar conjunto primitivo de eventos).
						{					
							// Clear-filters: the copy is applied as it is, the first button gets
							// the full entity list back, and both dates are cleared.
							listaFinal = new ArrayList<CategoriasYFichas>(filtrado);		

							filtroSpinner.setItemsUnoSin(listaFiltros);

							fechaDesde = "";
							fechaHasta = "";
						}		
						else if(filtro.contains(getString(R.string.cualquier_fecha))) //Cualquier fecha (recuperar conjunto primitivo de eventos con cabeceras).
						{	
							// Any-date: the full entity list comes back, the adapter date is reset
							// to 0, and both dates are cleared.
							filtroSpinner.setItemsUnoSin(listaFiltros);

							((AdapterCategoriasFichas)visorCategoriasFichas.getAdapter()).setFecha(0);

							listaFinal = new ArrayList<CategoriasYFichas>(filtrado);									

							// Two header rows (id -1) at the top mean the first header has no
							// items under it, so it is dropped: [header, header, event] becomes
							// [header, event].
							if(listaFinal.size() > 1)
								if(listaFinal.get(0).getId() == -1 && listaFinal.get(1).getId() == -1)
									listaFinal.remove(0);

							fechaDesde = "";
							fechaHasta = "";
						}
						else if(filtro.contains("-"))
						{
							// A label containing "-" is a day from setListaDiasDeEventos in
							// dd-MM-yyyy form, and it becomes an int yyMMdd. Day 07, month 04 and
							// a year ending in 25 give 250407.
							String mDia = filtro.split("-")[0];
							String mMes = filtro.split("-")[1];
							String mAno = filtro.split("-")[2].substring(2);

							int fecha = Integer.parseInt(mAno+mMes+mDia);

							//Damos la fecha al adaptador.
							((AdapterCategoriasFichas)visorCategoriasFichas.getAdapter()).setFecha(fecha);

							ArrayList<CategoriasYFichas> filtradoMio;

							if(((AdapterCategoriasFichas)visorCategoriasFichas.getAdapter()).listaItemsFilter != null)
								filtradoMio = new ArrayList<CategoriasYFichas>(((AdapterCategoriasFichas)visorCategoriasFichas.getAdapter()).listaItemsFilter);
							else
								filtradoMio = new ArrayList<CategoriasYFichas>(((AdapterCategoriasFichas)visorCategoriasFichas.getAdapter()).getListaItems());

							final ArrayList<String> listafiltrosfecha = new ArrayList<String>();
							listafiltrosfecha.add(context.getString(R.string.todos));

							// Keeps header rows and items whose start is on or before the day and
							// whose end is on or after it. The others are removed, with i
							// decremented after each removal.
							for(int i = 0; i < filtradoMio.size(); i++)
							{
								if(filtradoMio.get(i).getId() != -1)
								{
									// The month is taken from characters 4 to 6 of the yyyyMMdd
									// int, so 20250407 yields "04".
									String anioINI = filtradoMio.get(i).getAnioIni().substring(2);
									String mesINI = (filtradoMio.get(i).getFechaCompletaIni()+"").substring(4, 6);
									String diaINI = filtradoMio.get(i).getDiaIni();

									int fechaInicial = Integer.parseInt(anioINI+mesINI+diaINI);

									String anioFIN = filtradoMio.get(i).getAnioFin().substring(2);
									String mesFIN = (filtradoMio.get(i).getFechaCompletaFin()+"").substring(4, 6);
									String diaFIN = filtradoMio.get(i).getDiaFin();

									int fechaFinal = Integer.parseInt(anioFIN+mesFIN+diaFIN);

									if(fechaInicial > fecha || fechaFinal < fecha)
									{
										filtradoMio.remove(i);
										i--;
									}
								}
							}					

							// Builds the entity list for this day from the adapter's full list.
							// Only items whose start is before the day and whose end is after it
							// count; both comparisons are strict.
							for(int i=0; i<((AdapterCategoriasFichas)visorCategoriasFichas.getAdapter()).getListaItems().size(); i++)
							{
								if(((AdapterCategoriasFichas)visorCategoriasFichas.getAdapter()).getListaItems().get(i).getId() != -1)
								{
									String anioINI = ((AdapterCategoriasFichas)visorCategoriasFichas.getAdapter()).getListaItems().get(i).getAnioIni().substring(2);
									String mesINI = (((AdapterCategoriasFichas)visorCategoriasFichas.getAdapter()).getListaItems().get(i).getFechaCompletaIni()+"").substring(4, 6);
									String diaINI = ((AdapterCategoriasFichas)visorCategoriasFichas.getAdapter()).getListaItems().get(i).getDiaIni();

									int fechaInicial = Integer.parseInt(anioINI+mesINI+diaINI);

									String anioFIN = ((AdapterCategoriasFichas)visorCategoriasFichas.getAdapter()).getListaItems().get(i).getAnioFin().substring(2);
									String mesFIN = (((AdapterCategoriasFichas)visorCategoriasFichas.getAdapter()).getListaItems().get(i).getFechaCompletaFin()+"").substring(4, 6);
									String diaFIN = ((AdapterCategoriasFichas)visorCategoriasFichas.getAdapter()).getListaItems().get(i).getDiaFin();						

									int fechaFinal = Integer.parseInt(anioFIN+mesFIN+diaFIN);					

									if(fechaInicial < fecha && fechaFinal > fecha)
									{
										String [] entidades = ((AdapterCategoriasFichas)visorCategoriasFichas.getAdapter()).getListaItems().get(i).getEntidades();

										for(String entidad : entidades)
											if(!entidad.equals("") && !listafiltrosfecha.contains(entidad))
												listafiltrosfecha.add(entidad);
									}
								}
							}

							// Drops the first header that is directly followed by another header;
							// the break stops the loop after one removal.
							for(int i=0; i<filtradoMio.size()-1; i++)
							{
								CategoriasYFichas dato =  filtradoMio.get(i);
								CategoriasYFichas datoSiguiente = filtradoMio.get(i+1);

								if(dato.getId() == -1 && datoSiguiente.getId() == -1)
								{
									filtradoMio.remove(i);
									i--;
									break;
								}
							}

							listaFinal = new ArrayList<CategoriasYFichas>(filtradoMio);
							// The first button now offers only the entities found for that day.
							filtroSpinner.setItemsUnoSin(listafiltrosfecha);
						}
						//Seleccionar una fecha desde.
						else if(filtro.toLowerCase().contains(context.getString(R.string.desde).toLowerCase()))
						{
							// The label must contain ':' followed by a dd/MM/yy date, which
							// becomes yyMMdd, so "05/03/24" gives 240305. Items that start earlier
							// are removed.
							String miFechaDesde = filtro.split(":")[1];

							int fechaIni = Integer.parseInt(miFechaDesde.split("/")[2] + miFechaDesde.split("/")[1] + miFechaDesde.split("/")[0]);

							for(int i = 0; i < filtrado.size(); i++)
							{
								String anio = filtrado.get(i).getAnioIni().substring(2);
								String mes = (filtrado.get(i).getFechaCompletaIni()+"").substring(4, 6);
								String dia = filtrado.get(i).getDiaIni();

								int fechafinal = Integer.parseInt(anio+mes+dia);

								if(fechafinal < fechaIni)
								{
									filtrado.remove(i);
									i--;
								}
							}
						}
						//Seleccionar una fecha hasta.
						else if(filtro.toLowerCase().contains(context.getString(R.string.hasta).toLowerCase()))
						{
							// Same parsing for the hasta label; items whose start is after the
							// date are removed. Both date options compare start dates only.
							String miFechaHasta = filtro.split(":")[1];

							int fechaFin = Integer.parseInt(miFechaHasta.split("/")[2] + miFechaHasta.split("/")[1] + miFechaHasta.split("/")[0]);

							for(int i = 0; i < filtrado.size(); i++)
							{
								String anio = filtrado.get(i).getAnioIni().substring(2);
								String mes = (filtrado.get(i).getFechaCompletaIni()+"").substring(4, 6);
								String dia = filtrado.get(i).getDiaIni();

								int fechafinal = Integer.parseInt(anio+mes+dia);

								if(fechafinal > fechaFin)
								{
									filtrado.remove(i);
									i--;
								}
							}
						}
						else
						{
							// Any other label restores the whole listaItems, dropping both the
							// first-button filter and any earlier sort.
							listaFinal = new ArrayList<CategoriasYFichas>(listaItems);
						}

						// Branches that only changed filtrado, or left it as copied, apply it
						// here.
						if(listaFinal == null)
							listaFinal = new ArrayList<CategoriasYFichas>(filtrado);

						//***** ORDENAR POR ORDEN ALFABÉTICO / DISTANCIA ***************
						((AdapterCategoriasFichas)visorCategoriasFichas.getAdapter()).setListaItemsOrden(listaFinal);
						((AdapterCategoriasFichas)visorCategoriasFichas.getAdapter()).getFilterOrden().filter("");
						visorCategoriasFichas.smoothScrollToPosition(0);

						// The click listener is set again after the list swap.
						setItemClickListener();
					}				
				});
			}

			// Positions the image and sticky header for the new content before the user scrolls.
			procesarOnScroll();
			
			//Guardamos el idioma actual.
			idiomaActualActivity = Lang.getLanguage(this);

			// Builds a dd-MM-yyyy string for each row from its day, month name and year, matching
			// the month name against the localized names; this reverses procesarCursor, so "abril"
			// gives 04. A name that matches none keeps the previous row's month, since mes is
			// declared outside the loop.
			if(listaItems != null)
			{
				String [] fechas = new String[listaItems.size()];
				String mes = "";
				for(int i = 0; i < listaItems.size(); i++)
				{
					if(listaItems.get(i).getMesIni().toLowerCase().equals(getString(R.string.enero).toLowerCase()))
						mes = ""+"01";
					else if(listaItems.get(i).getMesIni().toLowerCase().equals(getString(R.string.febrero).toLowerCase()))
						mes = ""+"02";
					else if(listaItems.get(i).getMesIni().toLowerCase().equals(getString(R.string.marzo).toLowerCase()))
						mes = ""+"03";
					else if(listaItems.get(i).getMesIni().toLowerCase().equals(getString(R.string.abril).toLowerCase()))
						mes = ""+"04";
					else if(listaItems.get(i).getMesIni().toLowerCase().equals(getString(R.string.mayo).toLowerCase()))
						mes = ""+"05";
					else if(listaItems.get(i).getMesIni().toLowerCase().equals(getString(R.string.junio).toLowerCase()))
						mes = ""+"06";
					else if(listaItems.get(i).getMesIni().toLowerCase().equals(getString(R.string.julio).toLowerCase()))
						mes = ""+"07";
					else if(listaItems.get(i).getMesIni().toLowerCase().equals(getString(R.string.agosto).toLowerCase()))
						mes = ""+"08";
					else if(listaItems.get(i).getMesIni().toLowerCase().equals(getString(R.string.septiembre).toLowerCase()))
						mes = ""+"09";
					else if(listaItems.get(i).getMesIni().toLowerCase().equals(getString(R.string.octubre).toLowerCase()))
						mes = ""+"10";
					else if(listaItems.get(i).getMesIni().toLowerCase().equals(getString(R.string.noviembre).toLowerCase()))
						mes = ""+"11";
					else if(listaItems.get(i).getMesIni().toLowerCase().equals(getString(R.string.diciembre).toLowerCase()))
						mes = ""+"12";

					fechas[i] = listaItems.get(i).getDiaIni()+"-"+mes+"-"+listaItems.get(i).getAnioIni();
				}		
				
				filtroSpinner.setListaDiasDeEventos(fechas);
			}
			
			// Resets the second button's label after a reload.
			if(filtroSpinner != null)
			{
				//Gestión del texto mostrado.
				if(idPadre != -11)
					filtroSpinner.setTextoBoton2(context.getString(R.string.ordenar_filtro));
				else
					filtroSpinner.setTextoBoton2(context.getString(R.string.cualquier_fecha));
			}
		}
	}	

	/**
	 * Binds the adapter built from the new rows while keeping the list's scroll. It is called from
	 * setLocale directly, or from the location listener once a location arrives. Any exception is
	 * ignored.
	 */
	private void postProcesarCursor()
	{
		try
		{
			int posicionActual = 0;
			if(visorCategoriasFichas != null)
				posicionActual = visorCategoriasFichas.getScrollY();

			// The list state is saved before setScrollSource replaces the adapter, then the state
			// and scroll offset are restored.
			Parcelable state = visorCategoriasFichas.onSaveInstanceState();
			setScrollSource();
			visorCategoriasFichas.onRestoreInstanceState(state);

			if(listaFiltros.size() > 1)
			{
				filtroSpinner.setItemsUno(listaFiltros);
				filtroSpinner.getView().setVisibility(View.VISIBLE);
			}
			else
				filtroSpinner.getView().setVisibility(View.GONE);

			
			visorCategoriasFichas.scrollTo(0, posicionActual);
		}
		catch(Exception e){}
	}

	/**
	 * Turns the item cursor into rows. Phone mode fills listaTelefonos; bolsa and all other modes
	 * fill listaItems and collect entities into listaFiltros. Each branch closes the cursor.
	 */
	private void procesarCursor()
	{
		if(telefonos)
		{
			listaTelefonos = new ArrayList<TelefonoDeInteres>();

			if (cursor.moveToFirst()) 
			{
				//Por cada vez que encontramos una tupla.
				do
				{
					// Phone rows follow the projection of getCursorTelefonos: id, name,
					// description, and the phone column read as text.
					listaTelefonos.add(new TelefonoDeInteres(cursor.getInt(0),cursor.getString(1), cursor.getString(2), cursor.getString(3)));
				}while (cursor.moveToNext());
			}

			if(cursor != null && !cursor.isClosed())
				cursor.close();

			imagenCategoriaPadre.setImageResource(R.drawable.telefonos_interes);
		}
		else if(bolsa)
		{
			listaItems = new ArrayList<CategoriasYFichas>();

			// Columns follow the getCursorMiBolsa projection: 0 ficha_id, 1 nombre, 2 tipo, 3
			// descripcion, 4 imagenportada_id, 5 fechainicio, 9 latitud, 10 longitud, 11 telefono,
			// 12 prioridad, 13 entidades, 14 keywords, 15 imagen_url, 16 favorito.
			if (cursor.moveToFirst()) 
			{
				//Por cada vez que encontramos una tupla.
				do
				{
					CategoriasYFichas dato = new CategoriasYFichas(cursor.getInt(0));
					dato.setDescripcion(cursor.getString(3));
					dato.setTitulo(cursor.getString(1));
					dato.setTipo(cursor.getString(2));
					dato.setIcono(cursor.getString(4));
					// String comparison: "1" is greater than "0", so it counts as a favorite,
					// while "0" does not.
					dato.setEsFavorito(cursor.getString(16).compareTo("0") > 0);

					dato.setTelefono(cursor.getString(11));

					dato.setPrioridad(cursor.getInt(12));	

					// Coordinates are kept only when both are non-empty. Rows without them are the
					// ones the distance sort removes.
					if(cursor.getString(9) != null && cursor.getString(10) != null && cursor.getString(9).length() > 0 && cursor.getString(10).length() > 0)
					{
						dato.setLatitud(cursor.getString(9));
						dato.setLongitud(cursor.getString(10));
					}

					if(idPadre == -11)
						dato.setPadreEventos(true);

					dato.setImagenPath(cursor.getString(15));

					String entidadesSinParsear = cursor.getString(13);

					String keywordsSinParsear = null;

					if(cursor.getString(14) != null)
						keywordsSinParsear = cursor.getString(14);

					String [] entidades = entidadesSinParsear.split("\u2302");

					// Each new non-empty entity is appended once to listaFiltros, keeping
					// first-seen order.
					for(String entidad : entidades)
						if(!entidad.equals("") && !listaFiltros.contains(entidad))
							listaFiltros.add(entidad);

					String [] keywords = new String[0];

					if(keywordsSinParsear != null)
						keywords = keywordsSinParsear.split("\u2302");

					for(int i = 0; i < entidades.length; i++)
						entidades[i] = entidades[i];

					dato.setEntidades(entidades);

					for(int i = 0; i < keywords.length; i++)
						keywords[i] = keywords[i];

					dato.setKeywords(keywords);

					// The value "1900-01-01" marks a row with no start date; the date fields then
					// stay unset.
					if(cursor.getString(5).compareToIgnoreCase("1900-01-01") != 0)
					{
						String[] fecha = cursor.getString(5).split("-");

						// The Calendar reads back the year and day as numbers; a day of "07" comes
						// back as 7 and is padded to "07" below.
						Calendar cale = Calendar.getInstance();
						cale.set(Calendar.YEAR, Integer.parseInt(fecha[0]));
						cale.set(Calendar.MONTH, Integer.parseInt(fecha[1]) - 1);
						cale.set(Calendar.DAY_OF_MONTH, Integer.parseInt(fecha[2]));

						//Lo mostramos con un formato de fecha.
						dato.setAnioIni(String.valueOf(cale.get(Calendar.YEAR)));

						String mes = "";

						switch(Integer.parseInt(fecha[1]))
						{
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

						if(Integer.parseInt(mDia)<10)
							mDia = "0"+mDia;

						dato.setDiaIni(mDia);
					}

					// The item is kept only when a related ficha lies within
					// Config.DISTANCIA_PROMOCIONES_CERCANAS metres of ultimaLocalizacion. It then
					// takes that ficha's coordinates and the tipo PROMOCION, and the search stops
					// at the first match. setLocale sets ultimaLocalizacion before this runs.
					if(promocionesCercanas)
					{
						//Obtenemos los campos de la ficha.
						final String[] projection = new String[]
								{
								"latitud",
								"longitud",
								"nombre"
								};

						Cursor cursorFichasPromocion = getContentResolver().query(TemplariumContract.FichasFichas.buildPromocionesComercioUri(dato.getId(),Lang.getLanguage(this)), projection, null, null, null);  

						if(cursorFichasPromocion.moveToFirst())
						{
							do
							{
								//Calculamos la distancia entre estos puntos.
								double lat = cursorFichasPromocion.getDouble(0);
								double lng = cursorFichasPromocion.getDouble(1);

								float[] distancia = new float[1];
								Location.distanceBetween(lat, lng, ultimaLocalizacion.getLatitude(), ultimaLocalizacion.getLongitude(), distancia);

								if(distancia[0] <= Config.DISTANCIA_PROMOCIONES_CERCANAS)
								{
									dato.setLatitud(cursorFichasPromocion.getDouble(0) + "");
									dato.setLongitud(cursorFichasPromocion.getDouble(1) + "");			
									dato.setTipo("PROMOCION");

									// Adjacent rows with the same id are added once: the item is
									// skipped when it matches the last one added.
									if(listaItems.size() > 0)
									{
										if(listaItems.get(listaItems.size()-1).getId() != dato.getId())
										{
											listaItems.add(dato);
										}
										break;
									}
									else
									{
										listaItems.add(dato);
										break;
									}									
								}
							}
							while(cursorFichasPromocion.moveToNext());
						}
						
						cursorFichasPromocion.close();
					}
					else
					{
						if(listaItems.size() > 0)
						{
							if(listaItems.get(listaItems.size()-1).getId() != dato.getId())
								listaItems.add(dato);
						}
						else
							listaItems.add(dato);
					}
				}while (cursor.moveToNext());
			}

			if(cursor != null && !cursor.isClosed())
				cursor.close();

			imagenCategoriaPadre.setImageResource(R.drawable.fondo_bolsa);
			
			//***** NO MOSTRAMOS EL FILTRO DE FECHAS ********************************************************************************************************************************
			filtroSpinner.setEventos(false);
		}
		else
		{
			listaItems = new ArrayList<CategoriasYFichas>();

			String[] projectionPrueba = new String[3];

			projectionPrueba[0] = "_id";
			projectionPrueba[1] = "categoria_id";
			projectionPrueba[2] = "FICHA_ID";

			Cursor cursorPrueba = this.getContentResolver().query(TemplariumContract.CategoriasFichas.buildIdUri("512",idPadre+""), projectionPrueba, null, null, null); 			

			if(cursorPrueba.moveToNext())
			{
				while(cursorPrueba.moveToNext())
				{			
				}
			}

			cursorPrueba.close();

			if (cursor.moveToFirst()) 
			{
				//Por cada vez que encontramos una tupla.
				do              
				{
					// Rows of tipo "detalle" are not listed.
					if(!cursor.getString(2).equals("detalle"))
					{
						CategoriasYFichas dato = new CategoriasYFichas(cursor.getInt(0));

						String []projection =new String []
								{
								"ficha_detalle_id",
								"tipo",
								"nombre"
								};

						// Marks the item destacado when one of its detail rows has tipo
						// "destacada" (trimmed, any case) and a nombre equal to idPadre. With
						// idPadre 12, a detail row ("destacada", "12") sets it.
						Cursor c = this.getContentResolver().query(TemplariumContract.FichasDetalles.buildFichasDetallesDeFichaIdioma(cursor.getInt(0),Lang.getLanguage(this)), projection,	null, null, null);

						if (c.moveToFirst()) 
						{
							do 
							{
								if(c.getString(1).toLowerCase().trim().equals("destacada") && idPadre == Integer.parseInt(c.getString(2)))
								{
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
						// Columns 6 and 8 hold the start and end hours; the header sort compares
						// horaIni.
						dato.setHoraIni(cursor.getString(6));
						dato.setHoraFin(cursor.getString(8));

						if(cursor.getString(9) != null && cursor.getString(10) != null && cursor.getString(9).length() > 0 && cursor.getString(10).length() > 0)
						{
							dato.setLatitud(cursor.getString(9));
							dato.setLongitud(cursor.getString(10));
						}

						if(idPadre == -11)
							dato.setPadreEventos(true);

						dato.setImagenPath(cursor.getString(15));

						String entidadesSinParsear = cursor.getString(13);

						String keywordsSinParsear = null;

						if(cursor.getString(14) != null)
							keywordsSinParsear = cursor.getString(14);

						String [] entidades = entidadesSinParsear.split("\u2302");

						for(String entidad : entidades)
							if(!entidad.equals("") && !listaFiltros.contains(entidad))
								listaFiltros.add(entidad);

						String [] keywords = new String[0];

						if(keywordsSinParsear != null)
							keywords = keywordsSinParsear.split("\u2302");

						for(int i = 0; i < entidades.length; i++)
							entidades[i] = entidades[i];

						dato.setEntidades(entidades);

						for(int i = 0; i < keywords.length; i++)
							keywords[i] = keywords[i];

						dato.setKeywords(keywords);

						// Besides the text fields, the start date is stored as an int yyyyMMdd by
						// joining its parts, so "2025", "04" and "07" give 20250407. The date
						// filters read it back.
						if(cursor.getString(5).compareToIgnoreCase("1900-01-01") != 0)
						{
							String[] fecha = cursor.getString(5).split("-");

							Calendar cale = Calendar.getInstance();
							cale.set(Calendar.YEAR, Integer.parseInt(fecha[0]));
							cale.set(Calendar.MONTH, Integer.parseInt(fecha[1]) - 1);
							cale.set(Calendar.DAY_OF_MONTH, Integer.parseInt(fecha[2]));

							//Lo mostramos con un formato de fecha.
							dato.setFechaCompletaIni(Integer.parseInt(fecha[0]+fecha[1]+fecha[2]));
							dato.setAnioIni(String.valueOf(cale.get(Calendar.YEAR)));

							dato.setMesIni(Util.getMesEnTexto(this, Integer.parseInt(fecha[1])));								

							String mDia = String.valueOf(cale.get(Calendar.DAY_OF_MONTH));

							if(Integer.parseInt(mDia)<10)
								mDia = "0"+mDia;

							dato.setDiaIni(mDia);
						}

						// The end date is parsed the same way, and "1900-01-01" again means none.
						if(cursor.getString(7).compareToIgnoreCase("1900-01-01") != 0)
						{
							String[] fecha = cursor.getString(7).split("-");

							Calendar cale = Calendar.getInstance();
							cale.set(Calendar.YEAR, Integer.parseInt(fecha[0]));
							cale.set(Calendar.MONTH, Integer.parseInt(fecha[1]) - 1);
							cale.set(Calendar.DAY_OF_MONTH, Integer.parseInt(fecha[2]));

							//Lo mostramos con un formato de fecha.
							dato.setFechaCompletaFin(Integer.parseInt(fecha[0]+fecha[1]+fecha[2]));
							dato.setAnioFin(String.valueOf(cale.get(Calendar.YEAR)));								

							dato.setMesFin(Util.getMesEnTexto(this, Integer.parseInt(fecha[1])));

							dato.setDiaFin((cale.get(Calendar.DAY_OF_MONTH) < 10 ? "0" : "") + cale.get(Calendar.DAY_OF_MONTH));
						}

						// Event rows, or every row in mode -11, get a group for the header sort:
						// group 1 when the start and end dates match, group 3 otherwise. The
						// headers use 0 and 2, so one-day items fall under the first header and
						// longer ones under the second.
						if(dato.getTipo() != null && categoriaPadre != null)
						{
							if(dato.getTipo().toLowerCase().equals(getString(R.string.evento).toLowerCase()) || categoriaPadre.getId() == -11)
							{
								if(dato.getFechaCompletaFin() != dato.getFechaCompletaIni())
									dato.setOrdenacionEnLista(3);
								else
									dato.setOrdenacionEnLista(1);
							}
						}

						if(promocionesCercanas)
						{
							//Obtenemos los campos de la ficha.
							final String[] projection1 = new String[]
									{
									"latitud",
									"longitud",
									"nombre"
									};

							// The same nearby check as in the bolsa branch.
							Cursor cursorFichasPromocion = getContentResolver().query(TemplariumContract.FichasFichas.buildPromocionesComercioUri(dato.getId(),Lang.getLanguage(this)), projection1, null, null, null);  

							if(cursorFichasPromocion.moveToFirst())
							{
								do
								{
									//Calculamos la distancia entre estos puntos.
									double lat = cursorFichasPromocion.getDouble(0);
									double lng = cursorFichasPromocion.getDouble(1);

									float[] distancia = new float[1];
									Location.distanceBetween(lat, lng, ultimaLocalizacion.getLatitude(), ultimaLocalizacion.getLongitude(), distancia);

									if(distancia[0] <= Config.DISTANCIA_PROMOCIONES_CERCANAS)
									{
										dato.setLatitud(cursorFichasPromocion.getDouble(0) + "");
										dato.setLongitud(cursorFichasPromocion.getDouble(1) + "");			
										dato.setTipo("PROMOCION");

										if(listaItems.size() > 0)
										{
											if(listaItems.get(listaItems.size()-1).getId() != dato.getId())
											{
												listaItems.add(dato);
											}
											break;
										}
										else
										{
											listaItems.add(dato);
											break;
										}									
									}
								}
								while(cursorFichasPromocion.moveToNext());
							}
							
							cursorFichasPromocion.close();
						}
						else
						{
							if(listaItems.size() > 0)
							{
								if(listaItems.get(listaItems.size()-1).getId() != dato.getId())
									listaItems.add(dato);
							}
							else
								listaItems.add(dato);
						}
					}	                          					
				}while (cursor.moveToNext());
			}

			// Ends the nearby-promotions wait started in setLocale.
			if(progressDialog != null)
				progressDialog.dismiss();

			// With a category loaded, headers are added in mode -11 or when every row has tipo
			// evento; one non-event row elsewhere turns the date filter off instead. An empty list
			// counts as all events, so it gets the two header rows.
			if(categoriaPadre != null)
			{
				//Evaluamos si todos son eventos para saber si tenemos que añadir la cabecera "No te pierdas".
				Boolean eventos = true;
				for(int i = 0; i < listaItems.size(); i++)
					if(!listaItems.get(i).getTipo().toLowerCase().equals(getString(R.string.evento).toLowerCase()))
						eventos = false;

				if(categoriaPadre.getId() != -11 && !eventos)
					filtroSpinner.setEventos(false);
				else
				{
					//Si es evento introducimos las cabeceras.
					//Creamos una cabecera para posicionarla primera.
					CategoriasYFichas cabeceraUno = new CategoriasYFichas(-1);
					// Header rows have id -1, which the filters and procesarOnScroll use to
					// recognise them.
					cabeceraUno.setDescripcion(context.getString(R.string.no_te_pierdas));
					cabeceraUno.setOrdenacionEnLista(0);
					listaItems.add(cabeceraUno);

					//Creamos una cabecera para posicionarla segunda.
					CategoriasYFichas cabeceraDos = new CategoriasYFichas(-1);
					cabeceraDos.setDescripcion(context.getString(R.string.eventos_de_interes));
					cabeceraDos.setOrdenacionEnLista(2);
					listaItems.add(cabeceraDos);

					filtroSpinner.setEventos(true);

					//Ponemos todos los eventos destacados al principio y los ordenados por fecha.
					Collections.sort(listaItems, new Comparator<CategoriasYFichas>()
							{
						@Override						
						public int compare(CategoriasYFichas emp1, CategoriasYFichas emp2)
						{													
							// Orders by ordenacionEnLista ascending, then prioridad descending,
							// then start date as yyyyMMdd ascending, then start hour. A missing
							// horaIni or one without ':' counts as 0.
							// "09:30:00" becomes the int 930, and seconds are ignored.
							int c = emp1.getOrdenacionEnLista() - emp2.getOrdenacionEnLista();

							if ( c == 0)
							{
								// Example: of two items in the same group with prioridad 2 and 5,
								// the one with 5 comes first.
								c = emp2.getPrioridad() - emp1.getPrioridad();

								if ( c == 0)
								{
									c = emp1.getFechaCompletaIni() - emp2.getFechaCompletaIni();

									if ( c == 0)
									{
										//Sacamos la hora de Inicio descartando los segundos.
										int horaUno = CategoriasFichasFiltroActivity_new.horaEnEntero(emp1.getHoraIni());
										int horaDos = CategoriasFichasFiltroActivity_new.horaEnEntero(emp2.getHoraIni());

										c = horaUno - horaDos;
									}
								}
							}

							return c; 	
						}
							});  	

					if(cursor != null && !cursor.isClosed())
						cursor.close();
				}
			}
			else
				filtroSpinner.setEventos(false);

			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}
	}

	/**
	 * Picks the query of the first matching mode. When none matches, it reinitialises the bar with
	 * a null title and returns null.
	 */
	private Cursor getCursor()
	{
		Cursor c = null;

		if(idPadre != -1)
			c = this.getCursorIDPadre(idPadre);
		else if(filtro != null && filtro.length() > 0)
			c = this.getCursorFiltro(filtro);
		else if(favoritos)
			c = this.getCursorFavoritos();
		else if(concursos)
			c = this.getCursorConcursos();
		else if(encustas)
			c = this.getCursorEncuestas();
		else if(promocionesCercanas)
		    c = this.getCursorPromocionesCercanas();
		else if(promociones)
			c = this.getCursorPromociones();
		else if(telefonos)
			c = this.getCursorTelefonos();
		else if(bolsa)
			c = this.getCursorMiBolsa();
		else
		{
			LinearLayout barra = (LinearLayout)findViewById(R.id.action_bar);
			BarraInicializer.initBarra(barra, menu, null ,this, null);
		}

		return c;
	}

	/**
	 * Phone numbers sorted by prioridad; procesarCursor reads the four columns in this order.
	 */
	public Cursor getCursorTelefonos()
	{
		//Proyección de la consulta, los campos que queremos.
		String []projection = new String[]{
				"ficha_id",
				"nombre",
				"descripcion",	                
				"telefono",					
		};

		Cursor cc = this.getContentResolver().query(TemplariumContract.Fichas.buildFichaTelefonosInteres(Lang.getLanguage(this)), projection, null, null,
				"prioridad");
		return cc;
	}

	public Cursor getCursorMiBolsa()
	{
		//Proyección de la consulta, los campos que queremos, en el orden de las consultas de items
		//que lee la rama bolsa de procesarCursor.
		String []projection = new String[]{
				"ficha_id",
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
				"favorito",
		};

		Cursor cc = this.getContentResolver().query(TemplariumContract.Fichas.buildFichaMiBolsa(Lang.getLanguage(this)), projection, null, null,
				"prioridad");
		return cc;
	}
	
	/**
	 * Binds the adapter for the loaded rows and requests their icons. The spacer height comes from
	 * the image container; MATCH_PARENT and WRAP_CONTENT are negative values and become 0.
	 */
	private void setScrollSource()
	{
		altoFalso = contenedorImagen.getLayoutParams().height;

		if(altoFalso < 0)
			altoFalso = 0;

		// In mode -11 the list starts below the bar and filter row, and the spacer shrinks by the
		// same amount so the content is not pushed down twice.
		if(idPadre == -11)
		{
			RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)visorCategoriasFichas.getLayoutParams();
			relativeParams.topMargin = (int) (this.getResources().getDimension(R.dimen.alto_barra)+ this.getResources().getDimension(R.dimen.alto_fila_lista_filtro));
			altoFalso = altoFalso - (int) (this.getResources().getDimension(R.dimen.alto_barra)+ this.getResources().getDimension(R.dimen.alto_fila_lista_filtro));
			visorCategoriasFichas.setLayoutParams(relativeParams);
		}
		
		if(telefonos)
		{
			if(listaTelefonos.size() > 0)
			{
				visorCategoriasFichas.setAdapter(new AdapterTelefonosInteres(CategoriasFichasFiltroActivity.this, 0, altoFalso, listaTelefonos));

				setItemClickListener();
			}
			else
				textNoHayelementos.setVisibility(View.VISIBLE);
		}
		else
		{
			// With no rows, the empty-state text is shown and no icon sync starts.
			if(listaItems.size() > 0)
			{
				//Añadimos el adaptador.
				visorCategoriasFichas.setAdapter(new AdapterCategoriasFichas(CategoriasFichasFiltroActivity.this, altoFalso, favoritos, listaItems));

				// Icon ids of every row are sent to SyncService with tipo 4. When the sync reports
				// changes, the images are reloaded on the UI thread.
				String [] idsMedias = new String[listaItems.size()];
				
				// Both header positions start at -1; procesarOnScroll fills them in from the list.
				if(idPadre == -11)
				{
					posicionesCabeceras = new int[2];
					posicionesCabeceras[0] = -1;
					posicionesCabeceras[1] = -1;
				}

				for(int i = 0; i < listaItems.size(); i++)
				{
					idsMedias[i] = listaItems.get(i).getIcono();

					if(idPadre == -11)
					{
						if(listaItems.get(i).getId() == -1)
						{
							if(posicionesCabeceras[0] != -1)
								posicionesCabeceras[0] = i;
							else
								posicionesCabeceras[1] = i;
						}
					}
				}

				Intent i = new Intent(this, SyncService.class);
				Bundle bundle2 = new Bundle();
				bundle2.putInt("tipo", 4);
				bundle2.putStringArray("array_medias", idsMedias);

				SyncService.setSyncEndListener(new SyncEndListener()
				{
					@Override
					public void onSyncEnd(final boolean hayCambios)
					{
						runOnUiThread(new Runnable() 
						{
							@Override
							public void run()
							{
								if(hayCambios)
								{
									recargarImagenes();
								}

							}
						});
					}
				});

				i.putExtras(bundle2);
				startService(i);

				// The map and click listeners belong to the adapter, so they are set again on each
				// new adapter.
				setScrollLlevameListener();
				setItemClickListener();
			}
			else
				textNoHayelementos.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Moves the header image at half the scroll speed and, in mode -11, manages the sticky header.
	 * The scroll offset is estimated from the first visible child: rows are taken to be as tall as
	 * that child, plus a correction once the first row is off screen.
	 */
	private void procesarOnScroll()
	{
		RelativeLayout.LayoutParams paramsImagen = (RelativeLayout.LayoutParams)contenedorImagen.getLayoutParams();

		float altoImagen = contenedorImagen.getLayoutParams().height;
		float altoFiltros = this.getResources().getDimension(R.dimen.alto_filtro);

		// The image height never counts as less than one filter row, so a collapsed container
		// still gives a positive value.
		if(altoImagen < altoFiltros)
			altoImagen = altoFiltros;

		int scrollY = 0;

		View c = visorCategoriasFichas.getChildAt(0);

		if (c != null) 
		{		
			int espacioExtraCabecera = 0;

			// Example: image 400, filters 100, child height 150, first visible position 2 and
			// child top -30 give an extra of 400-100-150=150 and a scrollY of 30+300+150=480, so
			// the image's top margin becomes -240.
			if(visorCategoriasFichas.getFirstVisiblePosition() > 0)
				espacioExtraCabecera = Math.round(altoImagen - altoFiltros - c.getHeight());

			scrollY = -c.getTop() + (visorCategoriasFichas.getFirstVisiblePosition() * c.getHeight())+ espacioExtraCabecera;
		}

		if(idPadre == -11)
		{
			//En caso de que el dato no sea vacío.
			if((AdapterCategoriasFichas)visorCategoriasFichas.getAdapter() != null)
			{
				//Lista de los objetos del adaptador para trabajar (evitar conflictos).
				ArrayList<CategoriasYFichas> listaMia;

				// Uses the filtered list when the adapter has one, so the header positions match
				// what is on screen.
				if(((AdapterCategoriasFichas)visorCategoriasFichas.getAdapter()).listaItemsFilter != null)
					listaMia = new ArrayList<CategoriasYFichas>(((AdapterCategoriasFichas)visorCategoriasFichas.getAdapter()).listaItemsFilter);
				else
					listaMia = new ArrayList<CategoriasYFichas>(listaItems);

				boolean encontrado = false;
				boolean encontradoDos = false;

				//Buscamos las posiciones de las cabeceras (primera siempre es fija, segunda es variable).
				for(int i = 0; i < listaMia.size(); i++)
				{
					// Headers are told apart by their text. The loop stops once both are found,
					// and a header that is not found is set to -1.
					if(listaMia.get(i).getId() == -1 && listaMia.get(i).getDescripcion().equals(getString(R.string.eventos_de_interes)))
					{
						//La segunda es variable, habrá más eventos destacados o menos.
						posicionesCabeceras[1] = i;
						encontrado = true;
						
						if(encontradoDos) break;
					}
					else if(listaMia.get(i).getId() == -1 && listaMia.get(i).getDescripcion().equals(getString(R.string.no_te_pierdas)))
					{
						//La primera siempre está la primera.
						posicionesCabeceras[0] = i;
						encontradoDos = true;
						
						if(encontrado) break;
					}					
				}

				if(!encontrado)
					posicionesCabeceras[1] = -1;
				
				if(!encontradoDos)
					posicionesCabeceras[0] = -1;

				// With a first visible position above 1, the sticky header is shown. Its text is
				// the second header's once the first visible position minus 1 reaches that
				// header's index, and the first row's text before that.
				if(visorCategoriasFichas.getFirstVisiblePosition() > 1)
				{
					cabeceraNoTePierdas.setVisibility(View.VISIBLE);
					
					//¿Ha pasado la imagen del primer evento interesante? De ser así estamos viendo ya los eventos interesantes.
					if((visorCategoriasFichas.getFirstVisiblePosition()-1) >= posicionesCabeceras[1])
					{
						if(posicionesCabeceras[1] != -1)
						{
							if(listaMia != null)
								cabeceraNoTePierdas.setText(listaMia.get(posicionesCabeceras[1]).getDescripcion());
							else
								cabeceraNoTePierdas.setText(listaMia.get(posicionesCabeceras[1]).getDescripcion());
						}
					}
					else
						cabeceraNoTePierdas.setText(listaMia.get(0).getDescripcion());
				}
				else if(visorCategoriasFichas.getFirstVisiblePosition() == 1)
				{
					int y = visorCategoriasFichas.getFirstVisiblePosition();
					
					if(y <= (int) (this.getResources().getDimension(R.dimen.alto_barra)+ this.getResources().getDimension(R.dimen.alto_fila_lista_filtro)))
					{						
						cabeceraNoTePierdas.setVisibility(View.VISIBLE);
						
						//¿Ha pasado la imagen del primer evento interesante? De ser así estamos viendo ya los eventos interesantes.
						if((visorCategoriasFichas.getFirstVisiblePosition()-1) >= posicionesCabeceras[1])
						{
							if(posicionesCabeceras[1] != -1)
							{
								if(listaMia != null)
									cabeceraNoTePierdas.setText(listaMia.get(posicionesCabeceras[1]).getDescripcion());
								else
									cabeceraNoTePierdas.setText(listaMia.get(posicionesCabeceras[1]).getDescripcion());
							}
						}
						else
							cabeceraNoTePierdas.setText(listaMia.get(0).getDescripcion());
					}
					else
					{
						cabeceraNoTePierdas.setVisibility(View.GONE);
						// While the sticky header is hidden, the image scrolls as it does in the
						// other modes.
						paramsImagen.topMargin = Math.round(-scrollY/2.0f);
					}					
				}
				else
				{
					cabeceraNoTePierdas.setVisibility(View.GONE);
					paramsImagen.topMargin = Math.round(-scrollY/2.0f);
				}
			}
		}
		else
			paramsImagen.topMargin = Math.round(-scrollY/2.0f);

		contenedorImagen.setLayoutParams(paramsImagen);
	}
	
	/**
	 * Installs the click behaviour: phone rows ask before dialling, and other rows open a child
	 * category in this activity or a ficha in DetallesFichaActivity. Config.puedeClick blocks a
	 * second click until onCreate or onResume sets it to true again.
	 */
	private void setItemClickListener()
	{
		if(telefonos)
		{
			visorCategoriasFichas.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,final int position, long id)
				{
					if(Config.puedeClick)
					{
						Config.puedeClick = false;

						AlertDialog.Builder llamada = new AlertDialog.Builder(context);

						// The name comes from listaTelefonos, and the number from the adapter item
						// at the same position.
						String mensaje = context.getString(R.string.mensaje_dialogo_llamada)+" "+listaTelefonos.get(position).getNombre()+" ?";

						llamada.setMessage(mensaje);
						llamada.setPositiveButton(getString(R.string.llamar),
								new DialogInterface.OnClickListener() {
									public void onClick(final DialogInterface dialog, final int id)
									{
										dialog.dismiss();

										// ACTION_DIAL opens the dialer with the number filled in;
										// it does not place the call.
										Intent callIntent = new Intent(Intent.ACTION_DIAL);

										callIntent.setData(Uri.parse("tel:"+((TelefonoDeInteres)visorCategoriasFichas.getAdapter().getItem(position)).getTelefono()));

										startActivity(callIntent);
									}
								});
						llamada.setNegativeButton(
								R.string.cancelar,
								new DialogInterface.OnClickListener() {
									public void onClick(final DialogInterface dialog, final int id)  {
										dialog.dismiss();
									}
								});
						llamada.show();
					}							
				}			
			});
		}
		else
		{
			((AdapterCategoriasFichas)visorCategoriasFichas.getAdapter()).setOnItemClickListener(new AdapterView.OnItemClickListener()
			{				
				@Override
				public void onItemClick(AdapterView<?> parent, final View view, final int position, long id)
				{			
					if(Config.puedeClick)
					{
						Config.puedeClick = false;

						AdapterCategoriasFichas adapter = (AdapterCategoriasFichas) visorCategoriasFichas.getAdapter();

						CategoriasYFichas elemento = adapter.getItem(position);

						if(elemento!= null)
						{
							//Averiguamos por el tipo del elemento si es una ficha o una categoría para saber a que activity ir.
							boolean esCategoria = false;

							// Rows whose tipo, upper-cased, is CATEGORIA open this activity again;
							// all others open the ficha details.
							if(elemento.getTipo().toUpperCase().compareTo("CATEGORIA") == 0)
								esCategoria = true;
							
							//Si es categoria.
							if(esCategoria == true)
							{
								//Se construye el Intent
								Intent intent = new Intent(CategoriasFichasFiltroActivity.this, CategoriasFichasFiltroActivity.class);

								//Creamos el bundle.
								Bundle b = new Bundle();

								// The child screen receives this screen's category, favorites flag
								// and filter as its parent description, which it uses for its back
								// label.
								if(idPadre != -1)
									b.putInt(ID_PADRE_PADRE_TAG,idPadre);
								
								if(favoritos)
									b.putBoolean(CATEGORIA_PADRE_FAVORITOS_TAG, favoritos);

								if(filtro != null)
									b.putString(CATEGORIA_PADRE_FILTRO_TAG, filtro);

								b.putInt(ID_PADRE_TAG, elemento.getId());

								//Incluimos el bundle en el intent.
								intent.putExtras(b);

								//Inciamos la actividad.
								startActivity(intent);
							}
							//Si es ficha.
							else
							{
								//Se construye el Intent
								Intent intent = new Intent(CategoriasFichasFiltroActivity.this, DetallesFichaActivity.class);

								//Creamos el bundle.
								Bundle b = new Bundle();

								// Only one back-context extra is added, chosen in this order, and
								// the filter is the fallback.
								b.putInt("ficha",elemento.getId());

								if(idPadre != -1)//viene de listado categorias padre por categoría padre normal
								{
									b.putInt(ID_PADRE_PADRE_TAG, idPadre);
								}
								else if(favoritos)
								{
									b.putBoolean(CATEGORIA_PADRE_FAVORITOS_TAG,favoritos);
								}
								else if(concursos)
								{
									b.putBoolean("categoria_padre_concursos",concursos);
								}
								else if(encustas)
								{
									b.putBoolean("categoria_padre_encuestas",encustas);
								}
								else if(promocionesCercanas)
								{
									b.putBoolean("categoria_padre_promociones_cercanas",promocionesCercanas);
								}
								else if(promociones)
								{
									b.putInt("categoria_padre_promociones",idPadreDelPadre);
								}
								else//viene de filtro
								{
									if(filtro != null)
										b.putString(CATEGORIA_PADRE_FILTRO_TAG, filtro);
								}

								//Incluimos el bundle en el intent.
								intent.putExtras(b);

								//Inciamos la actividad.
								startActivity(intent);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Sets the adapter's map listener. It opens MapaActivity with the row's kind and id, a
	 * tipo_atras code describing this screen, and id_atras or filtro_atras where the code needs
	 * one.
	 */
	private void setScrollLlevameListener()
	{
		((AdapterCategoriasFichas)visorCategoriasFichas.getAdapter()).setOnLlevameListener(new LlevameFichasCategoriasListener()
		{
			@Override
			public void onDetallesClick(CategoriasYFichas datosFicha)
			{
				Intent intent = new Intent(CategoriasFichasFiltroActivity.this, MapaActivity.class);

				Bundle bundle = new Bundle();

				// tipo is 4 for promotions, 0 for anything else that is not a category and 3 for categories.
				if(datosFicha.getTipo().compareToIgnoreCase("CATEGORIA") != 0 && datosFicha.getTipo().compareToIgnoreCase("PROMOCION") != 0)
					bundle.putInt("tipo", 0);
				else
				    if(datosFicha.getTipo().compareToIgnoreCase("PROMOCION") == 0)
					    bundle.putInt("tipo", 4);
					else
					    bundle.putInt("tipo", 3);

				bundle.putInt("id", datosFicha.getId());

				// tipo_atras codes used here: 0 category, 3 favorites, 6 nearby promotions, 7
				// promotions, 5 encustas, 4 concursos, 2 filter. The category case reads
				// categoriaPadre, so the category row must have loaded.
				if(idPadre != -1)
				{
					bundle.putInt("tipo_atras", 0);
					bundle.putInt("id_atras", categoriaPadre.getId());
				}
				else if(favoritos)
					bundle.putInt("tipo_atras", 3);				
				else if(promocionesCercanas)
				    bundle.putInt("tipo_atras", 6);
				else if(promociones)
				{
					bundle.putInt("tipo_atras", 7);
					bundle.putInt("id_atras", idPadreDelPadre);
				}
				else if(encustas)
					bundle.putInt("tipo_atras", 5);
				else
					if(concursos)
						bundle.putInt("tipo_atras", 4);
					else//Si el conjunto atrás result FILTRO.
					{
						bundle.putInt("tipo_atras", 2);
						bundle.putString("filtro_atras", filtro);
					}

				intent.putExtras(bundle);

				startActivity(intent);
			}			
		});
	}
	
	/**
	 * Shows the bolsa legend and gives its six labels the normal typeface and the gris_claro
	 * color; the views come from the activity layout.
	 */
	private void crearLeyenda()
	{
		LinearLayout leyenda = (LinearLayout)findViewById(R.id.linear_leyenda);
		leyenda.setVisibility(View.VISIBLE);

		TextView textAlza = (TextView)findViewById(R.id.txt_leyenda_alza);
		textAlza.setTypeface(Typefaces.getNormalTypeface());
		textAlza.setTextColor(getResources().getColor(R.color.gris_claro));

		TextView textEstable = (TextView)findViewById(R.id.txt_leyenda_estable);
		textEstable.setTypeface(Typefaces.getNormalTypeface());
		textEstable.setTextColor(getResources().getColor(R.color.gris_claro));

		TextView textBaja = (TextView)findViewById(R.id.txt_leyenda_baja);
		textBaja.setTypeface(Typefaces.getNormalTypeface());
		textBaja.setTextColor(getResources().getColor(R.color.gris_claro));

		TextView textRojo = (TextView)findViewById(R.id.txt_leyenda_rojo);
		textRojo.setTypeface(Typefaces.getNormalTypeface());
		textRojo.setTextColor(getResources().getColor(R.color.gris_claro));

		TextView textNaranja = (TextView)findViewById(R.id.txt_leyenda_naranja);
		textNaranja.setTypeface(Typefaces.getNormalTypeface());
		textNaranja.setTextColor(getResources().getColor(R.color.gris_claro));

		TextView textVerde = (TextView)findViewById(R.id.txt_leyenda_verde);		
		textVerde.setTypeface(Typefaces.getNormalTypeface());
		textVerde.setTextColor(getResources().getColor(R.color.gris_claro));		
	}
}
