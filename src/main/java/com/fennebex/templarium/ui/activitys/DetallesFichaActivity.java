/*
 * Shows the detail screen for one record (a "ficha") whose id arrives in the "ficha" intent extra,
 * and wires every action the record supports. onCreate reads the extras, binds the views and sets
 * up scrolling, header colours and font-size buttons. On each resume, onResume calls setLocale,
 * which rebuilds the screen only when the stored language differs from the current one: it reloads
 * the record into a DatosFicha, fills title, address and schedule, adds header and bottom-bar
 * buttons, logs a visit and starts a media sync. When a record was found, onResume then calls
 * anadirFichasDetalle to rebuild the type-specific buttons and loads the header image. Fields such
 * as ficha, encontrado and tieneComerciosCercanos carry results from setLocale to the later steps,
 * so that order matters.
 */
package com.fennebex.templarium.ui.activitys;

import static android.util.TypedValue.COMPLEX_UNIT_PX;
import static android.util.TypedValue.COMPLEX_UNIT_SP;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennebex.templarium.Config;
import com.fennebex.templarium.R;
import com.fennebex.templarium.provider.TemplariumContract;
import com.fennebex.templarium.provider.TemplariumContract.Favoritos;
import com.fennebex.templarium.provider.TemplariumContract.Fichas;
import com.fennebex.templarium.provider.TemplariumContract.FichasDetalles;
import com.fennebex.templarium.provider.TemplariumContract.FichasRutas;
import com.fennebex.templarium.provider.TemplariumContract.Galerias;
import com.fennebex.templarium.provider.TemplariumContract.Media;
import com.fennebex.templarium.services.SyncEndListener;
import com.fennebex.templarium.services.SyncService;
import com.fennebex.templarium.ui.botonera_pantalla_ficha.BotoneraPantallaFicha;
import com.fennebex.templarium.ui.menu_base.MultipleSlidingPaneLayout;
import com.fennebex.templarium.util.BarraInicializer;
import com.fennebex.templarium.util.ComunicacionesWS;
import com.fennebex.templarium.util.DatosFicha;
import com.fennebex.templarium.util.Estadistica;
import com.fennebex.templarium.util.Lang;
import com.fennebex.templarium.util.MediaManager;
import com.fennebex.templarium.util.Medidas;
import com.fennebex.templarium.util.MenuInicializer;
import com.fennebex.templarium.util.ScrollWithListener;
import com.fennebex.templarium.util.ScrollWithListener.OnScrollListener;
import com.fennebex.templarium.util.Typefaces;
import com.fennebex.templarium.util.Util;
import com.fennebex.templarium.util.WIFIInternetConnectionDetector;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Activity for one record; it implements TieneIdioma, whose setLocale is both the language-refresh
 * hook and the main loading routine that onResume calls before anything else.
 */
public class DetallesFichaActivity extends Activity implements TieneIdioma {

	private MultipleSlidingPaneLayout menu;
	private LinearLayout barra;
	private TextView titulo;
	private TextView tituloScroll;
	private TextView tituloHorarioFicha;
	private View separadorBotonesTitulo;
	private View separadorBotonesTituloScroll;
	private LinearLayout botonQr;
	private TextView botonQrTexto;
	private LinearLayout botonVotacion;
	private TextView botonVotacionTexto;
	private BotoneraPantallaFicha botonera;
	/**
	 * Mirrors whether a favourites row exists for this record; set from a query in
	 * insertarBotonFav and flipped before each insert or delete.
	 */
	private boolean favoritoActivo;
	/**
	 * Filled only by setLocale when the record query returns a row; anadirFichasDetalle and every
	 * button listener read it, which is why onResume calls them only while encontrado is true.
	 */
	private DatosFicha ficha;
	private TextView tituloDireccionFicha;
	private LinearLayout bloqueDireccion;
	private TextView textoDireccionFicha;
	private ScrollWithListener scroll;
	private LinearLayout contenedorTitulo;
	private LinearLayout contenedorTituloScroll;
	private ImageView botonLlamarTitulo;
	private ImageView botonLlamarTituloScroll;
	private ImageView botonLLevameTitulo;
	private ImageView botonLLevameTituloScroll;
	private TextView textoHorarioFicha;
	private LinearLayout bloqueHorario;
	private ImageView imagenFondo;
	private LinearLayout contenedorImagenFondo;
	private TextView descripcion;
	/**
	 * Scroll distance in pixels at which the header is fully collapsed; computed in initViews as
	 * 360/640 of the screen width, the same ratio used for the header image height.
	 */
	private int ofsetMaxCab;
	/**
	 * Header colours blended by onScroll: the "arriba" colour at zero scroll and the "abajo"
	 * colour at full collapse.
	 */
	private int colorArribaCab;
	private int colorAbajoCab;

	/**
	 * Set to true by insertarBotonComerciosCercanos when nearby businesses exist;
	 * anadirFichasDetalle reads it to add the extra map button, so the setLocale call must run
	 * first.
	 */
	private boolean tieneComerciosCercanos;

	/**
	 * Purchase-button views created once by the "promocionbolsa" branch and kept across calls, so
	 * a later refresh only updates the price text and its colour instead of building them again.
	 */
	TextView textView;
	TextView txtPrecio;
	LinearLayout linearComprar;
	
	/**
	 * Record whether the directions and call header buttons are visible, so the separator between
	 * them appears only when both are; whichever insert method runs second shows it.
	 */
	private boolean mostrandoLLevame;
	private boolean mostrandoLLamame;
	
	/**
	 * Current text-size step for the description, kept within -3..3 by the two font buttons; 0
	 * maps to the default size dimension.
	 */
	private int tamanoLetraActual = 0;
	private TextView cmdAumentarTamanoLetra;
	private TextView cmdDisminuirTamanoLetra;
	private LinearLayout linearBotonesAuxiliares;
	private LinearLayout linearSinc;
	private TextView txtSinc;

	/**
	 * Id of the record to show, read from the "ficha" extra with -1 when absent; every
	 * content-provider query on this screen is keyed by it.
	 */
	private int idFicha;
	/**
	 * Back-navigation context read from the extras in cargarBundle, with -1, null or false when
	 * the key is absent.
	 */
	private int idCategoriaPadreAtras;
	private String filtroAtras;
	private boolean favoritosAtras;
	private boolean concursosAtras;
	private boolean encuestasAtras;
	private boolean promocionesCercanasaAtras;
	
	/**
	 * Extra keys that cargarBundle reads; callers put values under these names when launching this
	 * activity.
	 */
	public static final String CATEGORIA_PADRE_PADRE_TAG = "categoria_padre_padre";
	public static final String CATEGORIA_PADRE_FILTRO_TAG = "categoria_padre_filtro";
	public static final String CATEGORIA_PADRE_FAVORITOS_TAG = "categoria_padre_favoritos";
	public static final String CATEGORIA_PADRE_CONCURSOS_TAG = "categoria_padre_concursos";
	public static final String CATEGORIA_PADRE_ENCUESTAS_TAG = "categoria_padre_encuestas";
	public static final String CATEGORIA_PADRE_PROMOCIONES_CERCANAS_TAG = "categoria_padre_promociones_cercanas";
	public static final String CATEGORIA_PADRE_PROMOCIONES_TAG = "categoria_padre_promociones";
	public static final String MAPA_TAG = "mapa";
	
	private boolean mapaAtras;
	private int idPromocionesAtras;
	
	//Cadena que contendrá los detalles a mostrar al comprar.
	private String textoBolsa = "";
	
	/**
	 * Rebuilds the dynamic button area below the description according to the record type: a
	 * purchase block for "promocionbolsa", a purchase summary for "miscompras", and for events and
	 * every other type one button per related record plus a call button per "reserva" detail. It
	 * then adds the nearby-businesses button when the flag is set. onResume calls it on each
	 * resume and the purchase flow calls it again after a sync, which is why it first clears the
	 * container.
	 */
	private void anadirFichasDetalle()
	{
		//eliminamos todos los botones que hubiesen anteriormente
		linearBotonesAuxiliares.removeAllViews();
		
		// Reused for each dynamically built button; each iteration assigns a fresh LinearLayout
		// before adding it to linearBotonesAuxiliares.
		LinearLayout linearLayout;
		
		//<editor-fold defaultstate="collapsed" desc="Promoción BOLSA">
		if(ficha.getTipo().equalsIgnoreCase("promocionbolsa"))
		{
			// Starts the purchase text from the record's own text; the detail rows below append
			// labelled price and stock lines.
			textoBolsa = ficha.getTexto() + "\n\n";		
			//<editor-fold defaultstate="collapsed" desc="Rellenado de variables">
			//Rellenado de variables
			String preciomax = null;
			// These detail values start as null or empty, so a record lacking a given row leaves
			// the matching variable unset and the later parsing falls into the exception handler.
			String preciomin = null;
			
			// Holds "label: value" while the loop runs; the label is stripped after the loop so
			// only the number is shown on the price tag.
			String actual = "";
			
			// Limit and remaining stock, also kept as "label: value" and stripped after the loop;
			// their ratio picks the price tag colour.
			String unidadesLimite = "";
			String unidadesRestantes = "";

			// Detail rows for this record in the current language; in this projection index 1 is
			// the detail name and index 2 its text value.
			Cursor c = getContentResolver().query(FichasDetalles.buildFichasDetallesDeFichaIdioma(idFicha, Lang.getLanguage(this)),							
					new String[] {"ficha_detalle_id", "nombre", "texto", "tipo"}, null, null, null);
							
			if (c.moveToFirst())
			{
				do
				{
					c.getString(1);
					c.getString(2);
					
					// Each row is matched by its name; rows with any other name are ignored, and
					// if two rows share a name the later one wins.
					if(c.getString(1).equals("preciomaximo"))
					{
						preciomax = c.getString(2);
						textoBolsa += getResources().getString(R.string.precio_maximo)+": "+ preciomax + "\n";
					}
					else if(c.getString(1).equals("preciominimo"))
					{
						preciomin = c.getString(2);
						textoBolsa += getResources().getString(R.string.precio_minimo)+": "+ preciomin+ "\n";
					}
					else if(c.getString(1).equals("actual"))
					{
						actual = getResources().getString(R.string.actual)+": "+ c.getString(2);
					}
					else if(c.getString(1).equals("unidadeslimite"))
					{
						textoBolsa += getResources().getString(R.string.unidades_limite)+": "+ c.getString(2) + "\n";
						unidadesLimite = getResources().getString(R.string.unidades_limite)+": "+ c.getString(2);
					}
					else if(c.getString(1).equals("unidadesrestantes"))
					{
						// Stored with the unidades_limite label, but the label is removed after
						// the loop, so only the number after the colon is used.
						unidadesRestantes = getResources().getString(R.string.unidades_limite)+": "+ c.getString(2);
					}
					else if(c.getString(1).equals("pvp"))
					{
						String pvp = getResources().getString(R.string.pvp)+": "+ c.getString(2);
					}
				}while(c.moveToNext());
				//</editor-fold>
						
				//<editor-fold defaultstate="collapsed" desc="Texto">
				textoBolsa = ficha.getTexto();

				// Strips the label by splitting on ":" and taking the second part, so "Label:
				// 12.5" becomes "12.5"; empty values are left untouched and are not split.
				if(!actual.trim().equals(""))
					actual = actual.split(":")[1].trim();

				if(!unidadesLimite.trim().equals(""))
					unidadesLimite = unidadesLimite.split(":")[1].trim();

				if(!unidadesRestantes.trim().equals(""))
					unidadesRestantes = unidadesRestantes.split(":")[1].trim();

				// The purchase button is built only on the first call; later calls, such as the
				// refresh after a purchase sync, go to the else branch and only update price and
				// colour.
				if(linearComprar==null)
				{
					linearComprar = new LinearLayout(this);
					linearComprar.setClickable(true);

					// Full-width button with the standard detail-button height and margins,
					// matching the other buttons this method builds.
					LinearLayout.LayoutParams texto = new LinearLayout.LayoutParams(	LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.alto_boton_ficha));
					texto.leftMargin = (int) getResources().getDimension(R.dimen.margen_boton_ficha);
					texto.rightMargin = (int) getResources().getDimension(R.dimen.margen_boton_ficha);
					texto.topMargin = (int) getResources().getDimension(R.dimen.margen_boton_superior_ficha);
					texto.bottomMargin = (int) getResources().getDimension(R.dimen.margen_boton_superior_ficha);
					linearComprar.setLayoutParams( texto );

					// setBackground exists from API 16; older devices use the deprecated
					// setBackgroundDrawable with the same selector drawable.
					if(Build.VERSION.SDK_INT>=16)
						linearComprar.setBackground(getResources().getDrawable(R.drawable.selector_boton_detalle));
					else
						linearComprar.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_boton_detalle));

					linearComprar.setGravity(Gravity.CENTER);
					linearComprar.setOrientation(LinearLayout.HORIZONTAL);

					textView = new TextView(this);
					// Zero width with weight 1 lets the "buy" label take all the width left over
					// after the price tag, which wraps its content.
					LinearLayout.LayoutParams textoG = new LinearLayout.LayoutParams(	0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
					textoG.leftMargin = (int) getResources().getDimension(R.dimen.margen_titulo_ficha);

					textView.setLayoutParams( textoG );
					textView.setTextColor(getResources().getColor(R.color.blanco));
					textView.setTextSize (COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.alto_texto_boton_ficha));
					textView.setText(getString(R.string.comprar));
					textView.setTypeface(Typefaces.getNormalTypeface());
					textView.setGravity(Gravity.CENTER);

					txtPrecio = new TextView(this);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.alto_boton_ficha));
					txtPrecio.setLayoutParams(lp);
					txtPrecio.setMinimumWidth((int) getResources().getDimension(R.dimen.alto_text_preciobolsa));
					txtPrecio.setPadding(10, 0, 10, 0);
					txtPrecio.setGravity(Gravity.CENTER);

					txtPrecio.setTextColor(getResources().getColor(R.color.blanco));

					//CUADRO INFORMATIVO CON PRECIO BONITO
					try {
						// Remaining stock as a percentage of the limit picks the tag colour: 10 of
						// 40 gives 25 (red), 20 of 40 gives 50 (orange), 30 of 40 gives 75
						// (green). A missing or non-numeric value throws, is swallowed, and leaves
						// the tag without a colour.
						double porcentaje = (Double.parseDouble(unidadesRestantes) * 100) / Double.parseDouble(unidadesLimite);
						if (porcentaje < 34) {
							//ROJO
							txtPrecio.setBackgroundColor(getResources().getColor(R.color.rojo_precio));
						}
						else if (porcentaje < 67) {
							//NARANJA
							txtPrecio.setBackgroundColor(getResources().getColor(R.color.naranje_precio));
						}
						else {
							//VERDE
							txtPrecio.setBackgroundColor(getResources().getColor(R.color.verde_precio));
						}
					} catch (Exception e) { }

					// Price tag shows the stripped "actual" value followed by the euro sign.
					txtPrecio.setText(actual + "€");
					txtPrecio.setTextSize (COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tamano_letra_precio_bolsa));

					linearComprar.addView(textView);
					linearComprar.addView(txtPrecio);
						
				}
				else
				{
					// Same colour thresholds as above, applied to the existing tag so its colour
					// follows the stock after a refresh.
					try {
						double porcentaje = (Double.parseDouble(unidadesRestantes) * 100) / Double.parseDouble(unidadesLimite);
						if (porcentaje < 34) {
							//ROJO
							txtPrecio.setBackgroundColor(getResources().getColor(R.color.rojo_precio));
						}
						else if (porcentaje < 67) {
							//NARANJA
							txtPrecio.setBackgroundColor(getResources().getColor(R.color.naranje_precio));
						}
						else {
							//VERDE
							txtPrecio.setBackgroundColor(getResources().getColor(R.color.verde_precio));
						}
					} catch (Exception e) { }

					txtPrecio.setText(actual + "€");		
				}
				
				// The chart page takes a numeric language flag: "0" when the app language is "es",
				// "1" for every other language.
				String useridioma;
				if(Lang.getLanguage(this).equals("es"))
					useridioma = "0";
				else
					useridioma = "1";
				
				// Web view showing the price chart for this record; JavaScript is enabled and a
				// plain WebViewClient keeps navigation inside the view. The page address carries
				// the record id, the language flag and a device identifier from Util.
				WebView graficaWebView = (WebView) findViewById(R.id.web_grafica);
				
				graficaWebView.setWebViewClient(new WebViewClient());
				graficaWebView.getSettings().setJavaScriptEnabled(true);
				((LinearLayout)findViewById(R.id.linear_web_view)).setVisibility(View.VISIBLE);
				((WebView)findViewById(R.id.web_grafica)).loadUrl("https://www.grafica-app.example/bolsagrafica/index.php?idficha="+ficha.getId()+"&idioma="+useridioma+"&idterminal="+Util.getDireccionMac(this));

				// Adding the button back is needed because removeAllViews at the top of the method
				// detached it, even when it was reused.
				linearBotonesAuxiliares.addView(linearComprar);
				
				//</editor-fold>
				
				linearComprar.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Dialogs use Config.actividadActual as their context; onResume sets it to
						// this activity.
						AlertDialog.Builder llamada = new AlertDialog.Builder(Config.actividadActual);
						String mensaje = Config.actividadActual.getString(R.string.desea_comprar);
						
						llamada.setMessage(mensaje);  
		
						llamada.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener()
						{  
							public void onClick(DialogInterface dialog, int which)
							{  
								dialog.dismiss();
								
								// The record id is placed in a static SyncService field before the
								// purchase call runs.
								SyncService.ID_Compra = ficha.getId();
								final ProgressDialog progressDialog = new ProgressDialog(Config.actividadActual);
								progressDialog.setMessage(getString(R.string.comprando));
								progressDialog.setTitle(null);
								progressDialog.setCancelable(false);
								progressDialog.setCanceledOnTouchOutside(false);
								progressDialog.show();
								
								// The purchase request runs on a background thread; every dialog
								// change goes back through runOnUiThread because views may only be
								// touched on the UI thread.
								new Thread(new Runnable()
								{
									@Override
									public void run()
									{
										final String i = ComunicacionesWS.comprar(Config.actividadActual);
										// Any response containing "OK" counts as a successful
										// purchase; anything else is treated as an error message.
										if(i.trim().contains("OK"))
										{
											runOnUiThread(new Runnable()
											{
												
												@Override
												public void run()
												{
													progressDialog.dismiss();
													
													AlertDialog.Builder llamada = new AlertDialog.Builder(Config.actividadActual);
													String mensaje = Config.actividadActual.getString(R.string.compra_con_exito);
													
													llamada.setMessage(mensaje);  
									
													llamada.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener()
													{  
														public void onClick(DialogInterface dialog, int which)
														{  				
															dialog.dismiss();
															
															final ProgressDialog progressDialog = new ProgressDialog(Config.actividadActual);
															progressDialog.setMessage(getString(R.string.actualizando));
															progressDialog.setTitle(null);
															progressDialog.setCancelable(false);
															progressDialog.setCanceledOnTouchOutside(false);
															progressDialog.show();
															
															// After the success dialog, a sync of type 1 runs
															// with a progress dialog; when it ends the listener
															// closes the dialog and rebuilds this button area so
															// the new price and stock appear.
															Intent i = new Intent(Config.actividadActual, SyncService.class);
															Bundle bundle = new Bundle();
															bundle.putInt("tipo", 1);
															SyncService.setSyncEndListener(new SyncEndListener() {
																
																@Override
																public void onSyncEnd(boolean hayCambios)
																{
																	progressDialog.dismiss();
																	anadirFichasDetalle();
																}
															});
															i.putExtras(bundle);
															startService(i);
															
														}
													});  
									
													llamada.show();
												}
											});
											
										}
										else
										{
											// Error responses carry the message after the first
											// ";" with its quotes removed, so X;"message" shows
											// message. A response with no ";" would throw here on
											// the background thread.
											final String mensaje = i.split(";")[1].replace("\"", "");
											runOnUiThread(new Runnable()
											{
												
												@Override
												public void run()
												{
													progressDialog.dismiss();
													
													AlertDialog.Builder llamada = new AlertDialog.Builder(Config.actividadActual);
													
													llamada.setMessage(mensaje);  
									
													llamada.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener()
													{  
														public void onClick(DialogInterface dialog, int which)
														{  				
															dialog.dismiss();
														}
													});  
									
													llamada.show();
												}
											});
											
										}
									}
								}).start();
								
								
							}
						});  
		
						llamada.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener()
						{  
							public void onClick(DialogInterface dialog, int which)
							{  
								dialog.dismiss();
							}
						});  
		
						llamada.show();
					}
				});
			}
			
			// Description shows textoBolsa as HTML; when there are no detail rows this is the
			// record text followed by two line breaks.
			setTextViewHTML(descripcion, textoBolsa);
		}
		//</editor-fold>
		
		//<editor-fold defaultstate="collapsed" desc="MISCOMPRAS">
		else if(ficha.getTipo().equalsIgnoreCase("miscompras"))
		{
			
			// Purchase summary: reads the code, price and purchase date from the detail rows and
			// shows them in a bordered box, with the bottom bar hidden.
			textoBolsa = ficha.getTexto() + "\n\n";		
			
			String codigo = "";
			String precio = "";
			String fechacompra = "";
			Cursor c = getContentResolver().query(FichasDetalles.buildFichasDetallesDeFichaIdioma(idFicha, Lang.getLanguage(this)),							
					new String[] {"ficha_detalle_id", "nombre", "texto", "tipo"}, null, null, null);
							
			if (c.moveToFirst())
			{
				do
				{					
					// Only these three names are used; missing rows leave their strings empty, so
					// the labels show with no value.
					if(c.getString(1).equals("codigo"))
					{
						codigo = c.getString(2);
					}
					else if(c.getString(1).equals("precio"))
					{
						precio = c.getString(2);
					}
					else if(c.getString(1).equals("fechacompra"))
					{
						fechacompra = c.getString(2);
					}
				}while(c.moveToNext());
						
				textoBolsa = ficha.getTexto() + "\n\n";
				
				// Outer box with a grey background and 1 px padding, which shows as a thin grey
				// border around the white inner area.
				LinearLayout linearLayout2 = new LinearLayout(this);
				linearLayout2.setClickable(true);
				
				LinearLayout.LayoutParams texto = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.alto_base_botonera_ficha));			
				texto.leftMargin = (int) getResources().getDimension(R.dimen.margen_boton_ficha);
				texto.rightMargin = (int) getResources().getDimension(R.dimen.margen_boton_ficha);
				texto.topMargin = (int) getResources().getDimension(R.dimen.margen_boton_superior_ficha);
				texto.bottomMargin = (int) getResources().getDimension(R.dimen.margen_boton_superior_ficha);
				
				linearLayout2.setPadding(1, 1, 1, 1);
				linearLayout2.setLayoutParams( texto );

				linearLayout2.setBackgroundColor(getResources().getColor(R.color.gris_borde_codigo));

				linearLayout2.setGravity(Gravity.CENTER);
				linearLayout2.setOrientation(LinearLayout.HORIZONTAL);

				
				// White inner area that holds the two stacked code text views.
				RelativeLayout linearLayoutBlanco = new RelativeLayout(this);
				LinearLayout.LayoutParams linearLayoutBlancoParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				linearLayoutBlanco.setLayoutParams(linearLayoutBlancoParams);
				linearLayoutBlanco.setClickable(true);
				linearLayoutBlanco.setBackgroundColor(getResources().getColor(R.color.blanco));
				linearLayoutBlanco.setPadding(1, 1, 1, 1);
				linearLayoutBlanco.setGravity(Gravity.CENTER);
				linearLayout2.addView(linearLayoutBlanco);
				
				// Two text views with the same code sit in the same RelativeLayout cell: this one
				// draws white text on a grey background shifted down 3 px by its top padding, and
				// the one added next draws black text on a transparent background over it.
				TextView textViewBlanco = new TextView(this);
				RelativeLayout.LayoutParams textoGBlanco = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				textViewBlanco.setLayoutParams( textoGBlanco );
				textViewBlanco.setTextColor(getResources().getColor(R.color.blanco));
				textViewBlanco.setTextSize (COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tamano_titulo_ficha_mapa));
				textViewBlanco.setText(codigo);
				textViewBlanco.setPadding(0, 3, 0, 0);
				textViewBlanco.setBackgroundColor(getResources().getColor(R.color.gris_onpressed_lista));
				textViewBlanco.setTypeface(Typefaces.getCourierTypeface());
				textViewBlanco.setGravity(Gravity.CENTER);
				
				linearLayoutBlanco.addView(textViewBlanco);
				
				TextView textView2 = new TextView(this);
				RelativeLayout.LayoutParams textoG = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				textView2.setLayoutParams( textoG );
				textView2.setTextColor(getResources().getColor(R.color.negro));
				textView2.setTextSize (COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tamano_titulo_ficha_mapa));
				textView2.setText(codigo);
				textView2.setBackgroundColor(getResources().getColor(R.color.transparente));
				textView2.setTypeface(Typefaces.getCourierTypeface());
				textView2.setGravity(Gravity.CENTER);
				
				linearLayoutBlanco.addView(textView2);
				
				// Price and date lines use the standard button side margins so they line up with
				// the code box added after them.
				TextView txtPrecioDeCompra = new TextView(this);
				LinearLayout.LayoutParams paramsPrecioDeCompra = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				paramsPrecioDeCompra.leftMargin = (int) getResources().getDimension(R.dimen.margen_boton_ficha);
				paramsPrecioDeCompra.rightMargin = (int) getResources().getDimension(R.dimen.margen_boton_ficha);
				paramsPrecioDeCompra.topMargin = (int) getResources().getDimension(R.dimen.margen_boton_superior_ficha);
				paramsPrecioDeCompra.bottomMargin = (int) getResources().getDimension(R.dimen.margen_boton_superior_ficha);
				txtPrecioDeCompra.setLayoutParams(paramsPrecioDeCompra);
				txtPrecioDeCompra.setTextColor(getResources().getColor(R.color.morado_claro));
				txtPrecioDeCompra.setText(getString(R.string.precio) + ": " + precio + " €");
				txtPrecioDeCompra.setTypeface(Typefaces.getNormalTypeface());
				txtPrecioDeCompra.setTextSize(getResources().getDimension(R.dimen.precio_fecha));

				linearBotonesAuxiliares.addView(txtPrecioDeCompra);
				
				TextView txtFechaDeCompra = new TextView(this);
				LinearLayout.LayoutParams paramstxtFechaDeCompra = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				paramstxtFechaDeCompra.leftMargin = (int) getResources().getDimension(R.dimen.margen_boton_ficha);
				paramstxtFechaDeCompra.rightMargin = (int) getResources().getDimension(R.dimen.margen_boton_ficha);
				paramstxtFechaDeCompra.topMargin = (int) getResources().getDimension(R.dimen.margen_boton_superior_ficha);
				paramstxtFechaDeCompra.bottomMargin = (int) getResources().getDimension(R.dimen.margen_boton_superior_ficha);
				txtFechaDeCompra.setLayoutParams(paramstxtFechaDeCompra);
				txtFechaDeCompra.setTextColor(getResources().getColor(R.color.morado_claro));
				txtFechaDeCompra.setText(getString(R.string.fecha) + ": " + fechacompra);
				txtFechaDeCompra.setTypeface(Typefaces.getNormalTypeface());
				txtFechaDeCompra.setTextSize(getResources().getDimension(R.dimen.precio_fecha));

				linearBotonesAuxiliares.addView(txtFechaDeCompra);
				
				// Added last, so the order in the container is price, date, then the code box.
				linearBotonesAuxiliares.addView(linearLayout2);
			}
					
			// Purchase summaries show no bottom action bar.
			botonera.setVisibility(View.GONE);
			setTextViewHTML(descripcion, textoBolsa);
			
		}
		//</editor-fold>
		
		//<editor-fold defaultstate="collapsed" desc="EventoS">
		else if(ficha.getTipo().toLowerCase().equalsIgnoreCase(getString(R.string.evento).toLowerCase()))
		{
			
			// Hides the bottom bar for "basico" records; the branch itself is chosen by matching
			// the type against the localized "evento" string.
			if(ficha.getTipo().toLowerCase().equals("basico"))
			{
				botonera.setVisibility(View.GONE);
			}

			// Related records for this record; each row becomes a button labelled with its name
			// (index 1) that opens this same activity for that record's id (index 0).
			Cursor c = getContentResolver().query(Fichas.buildFichaDetalle(""+idFicha, Lang.getLanguage(this)),
					new String[] {"ficha_id", "nombre", "fichas.tipo"}, null, null, null);			
			
			if (c.moveToFirst())
			{
				do
				{
					linearLayout = new LinearLayout(this);
					linearLayout.setClickable(true);
					
					
					LinearLayout.LayoutParams texto = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.alto_boton_ficha));			
					texto.leftMargin = (int) getResources().getDimension(R.dimen.margen_boton_ficha);
					texto.rightMargin = (int) getResources().getDimension(R.dimen.margen_boton_ficha);
					texto.topMargin = (int) getResources().getDimension(R.dimen.margen_boton_superior_ficha);
					texto.bottomMargin = (int) getResources().getDimension(R.dimen.margen_boton_superior_ficha);
					linearLayout.setLayoutParams( texto );

					// Parses the API level from Build.VERSION.SDK for the same API-16 background
					// choice as in the purchase branch.
					if(Integer.valueOf( Build.VERSION.SDK) >= 16)
						linearLayout.setBackground(getResources().getDrawable(R.drawable.selector_boton_detalle));
					else{
						linearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_boton_detalle));
					}

					linearLayout.setGravity(Gravity.CENTER);

					TextView textView = new TextView(this);
					LinearLayout.LayoutParams textoG = new LinearLayout.LayoutParams(	LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					textoG.leftMargin = (int) getResources().getDimension(R.dimen.margen_titulo_ficha);

					textView.setLayoutParams( textoG );
					textView.setTextColor(getResources().getColor(R.color.blanco));
					textView.setTextSize (COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.alto_texto_boton_ficha));
					textView.setText(c.getString(1));
					textView.setTypeface(Typefaces.getNormalTypeface());
					textView.setGravity(Gravity.CENTER);

					linearLayout.addView( textView );
					linearBotonesAuxiliares.addView(linearLayout);

					// Copied into a final local so the click listener keeps this row's id after
					// the cursor moves on.
					final int idF = c.getInt(0);
					
					linearLayout.setOnClickListener(new View.OnClickListener()
					{
						
						@Override
						public void onClick(View v)
						{
							// Opens a new instance of this activity for the related record; only
							// the "ficha" extra is set, so the back-navigation fields take their
							// defaults.
							Intent i = new Intent(DetallesFichaActivity.this, DetallesFichaActivity.class );
							Bundle b = new Bundle();
							b.putInt("ficha", idF);
							i.putExtras(b);
							DetallesFichaActivity.this.startActivity(i);			
						}
					});
				}while(c.moveToNext());
			}

			// Second query over the detail rows; in this projection index 2 is the detail type,
			// which is what the "reserva" check reads.
			c = getContentResolver().query(FichasDetalles.buildFichasDetallesDeFichaIdioma(idFicha, Lang.getLanguage(this)),							
					new String[] {"ficha_detalle_id", "nombre", "tipo", "texto"}, null, null, null);
					
			
			if (c.moveToFirst())
			{
				do
				{
					// Each detail of type "reserva" adds a "reserve" button that offers to dial
					// the record's phone; the detail's own text is not used.
					if (c.getString(2).equalsIgnoreCase("reserva"))
					{
						linearLayout = new LinearLayout(this);
						linearLayout.setClickable(true);
						
						
						LinearLayout.LayoutParams texto = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.alto_boton_ficha));			
						texto.leftMargin = (int) getResources().getDimension(R.dimen.margen_boton_ficha);
						texto.rightMargin = (int) getResources().getDimension(R.dimen.margen_boton_ficha);
						texto.topMargin = (int) getResources().getDimension(R.dimen.margen_boton_superior_ficha);
						texto.bottomMargin = (int) getResources().getDimension(R.dimen.margen_boton_superior_ficha);
						linearLayout.setLayoutParams( texto );
						
						if(Integer.valueOf( Build.VERSION.SDK) >= 16)
							linearLayout.setBackground(getResources().getDrawable(R.drawable.selector_boton_detalle));
						else
							linearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_boton_detalle));
						linearLayout.setGravity(Gravity.CENTER);

						TextView textView = new TextView(this);
						LinearLayout.LayoutParams textoG = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
						textoG.leftMargin = (int) getResources().getDimension(R.dimen.margen_titulo_ficha);

						textView.setLayoutParams( textoG );
						textView.setTextColor(getResources().getColor(R.color.blanco));
						textView.setTextSize (COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.alto_texto_boton_ficha));
						textView.setText(getString(R.string.reservar));
						textView.setTypeface(Typefaces.getNormalTypeface());
						textView.setGravity(Gravity.CENTER);

						linearLayout.addView( textView );
						linearBotonesAuxiliares.addView(linearLayout);

						c.getInt(0);
						
						linearLayout.setOnClickListener(new View.OnClickListener()
						{
							
							@Override
							public void onClick(View v)
							{
								
								AlertDialog.Builder llamada = new AlertDialog.Builder(Config.actividadActual);  
								// The confirmation text appends the record's phone number and a
								// question mark to the localized prompt.
								String mensaje = Config.actividadActual.getString(R.string.mensaje_dialogo_llamada)+" "+ ficha.getTelefono() + " ?";

								llamada.setMessage(mensaje);  

								llamada.setPositiveButton(getString(R.string.llamar), new DialogInterface.OnClickListener()
								{  
									public void onClick(DialogInterface dialog, int which)
									{  
										dialog.dismiss();
										// ACTION_DIAL opens the dialer with the number filled in;
										// the user still has to start the call, so no call
										// permission is needed.
										Intent callIntent = new Intent(Intent.ACTION_DIAL);
										callIntent.setData(Uri.parse("tel:"+ficha.getTelefono()));
										DetallesFichaActivity.this.startActivity(callIntent);
									}
								});  

								llamada.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener()
								{  
									public void onClick(DialogInterface dialog, int which)
									{  
										dialog.dismiss();
									}
								});  

								llamada.show();
							}
						});
							
					}		
				}while(c.moveToNext());
			}
		}
		//</editor-fold>
	
		//<editor-fold defaultstate="collapsed" desc="RESTO">
		else
		{
			// Every type not handled above: clears textoBolsa and builds the same related-record
			// and "reserva" buttons as the event branch.
			textoBolsa = "";
			
			if(ficha.getTipo().toLowerCase().equals("basico"))
			{
				botonera.setVisibility(View.GONE);
			}

			Cursor c = getContentResolver().query(Fichas.buildFichaDetalle(""+idFicha, Lang.getLanguage(this)),
					new String[] {"ficha_id", "nombre", "fichas.tipo"}, null, null, null);			
			
			if (c.moveToFirst())
			{
				do
				{
					linearLayout = new LinearLayout(this);
					linearLayout.setClickable(true);
					
					
					LinearLayout.LayoutParams texto = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.alto_boton_ficha));			
					texto.leftMargin = (int) getResources().getDimension(R.dimen.margen_boton_ficha);
					texto.rightMargin = (int) getResources().getDimension(R.dimen.margen_boton_ficha);
					texto.topMargin = (int) getResources().getDimension(R.dimen.margen_boton_superior_ficha);
					texto.bottomMargin = (int) getResources().getDimension(R.dimen.margen_boton_superior_ficha);
					linearLayout.setLayoutParams( texto );
					
					if(Integer.valueOf( Build.VERSION.SDK) >= 16)
						linearLayout.setBackground(getResources().getDrawable(R.drawable.selector_boton_detalle));
					else{
						linearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_boton_detalle));
					}
					linearLayout.setGravity(Gravity.CENTER);

					TextView textView = new TextView(this);
					LinearLayout.LayoutParams textoG = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					textoG.leftMargin = (int) getResources().getDimension(R.dimen.margen_titulo_ficha);

					textView.setLayoutParams( textoG );
					textView.setTextColor(getResources().getColor(R.color.blanco));
					textView.setTextSize (COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.alto_texto_boton_ficha));
					textView.setText(c.getString(1));
					textView.setTypeface(Typefaces.getNormalTypeface());
					textView.setGravity(Gravity.CENTER);

					linearLayout.addView( textView );
					linearBotonesAuxiliares.addView(linearLayout);

					// Captured by the listener below so each button opens its own related record.
					int idF = c.getInt(0);
					
					linearLayout.setOnClickListener(new View.OnClickListener()
					{
						
						@Override
						public void onClick(View v)
						{
							Intent i = new Intent(DetallesFichaActivity.this, DetallesFichaActivity.class );
							Bundle b = new Bundle();
							b.putInt("ficha", idF);
							i.putExtras(b);
							DetallesFichaActivity.this.startActivity(i);			
						}
					});
				}while(c.moveToNext());
			}

			// Same detail query with the detail language added at index 4; only index 2, the type,
			// is read.
			c = getContentResolver().query(FichasDetalles.buildFichasDetallesDeFichaIdioma(idFicha, Lang.getLanguage(this)),							
					new String[] {"ficha_detalle_id", "nombre", "tipo", "texto", "idioma_detalle"}, null, null, null);
					
			
			if (c.moveToFirst())
			{
				do
				{
					if (c.getString(2).equalsIgnoreCase("reserva"))
					{
						linearLayout = new LinearLayout(this);
						linearLayout.setClickable(true);
						
						
						LinearLayout.LayoutParams texto = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.alto_boton_ficha));			
						texto.leftMargin = (int) getResources().getDimension(R.dimen.margen_boton_ficha);
						texto.rightMargin = (int) getResources().getDimension(R.dimen.margen_boton_ficha);
						texto.topMargin = (int) getResources().getDimension(R.dimen.margen_boton_superior_ficha);
						texto.bottomMargin = (int) getResources().getDimension(R.dimen.margen_boton_superior_ficha);
						linearLayout.setLayoutParams( texto );

						if(Integer.valueOf( Build.VERSION.SDK) >= 16)
							linearLayout.setBackground(getResources().getDrawable(R.drawable.selector_boton_detalle));
						else
							linearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_boton_detalle));
						
						linearLayout.setGravity(Gravity.CENTER);

						TextView textView = new TextView(this);
						LinearLayout.LayoutParams textoG = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
						textoG.leftMargin = (int) getResources().getDimension(R.dimen.margen_titulo_ficha);

						textView.setLayoutParams( textoG );
						textView.setTextColor(getResources().getColor(R.color.blanco));
						textView.setTextSize (COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.alto_texto_boton_ficha));
						textView.setText(getString(R.string.reservar));
						textView.setTypeface(Typefaces.getNormalTypeface());
						textView.setGravity(Gravity.CENTER);

						linearLayout.addView( textView );
						linearBotonesAuxiliares.addView(linearLayout);

						c.getInt(0);
						
						linearLayout.setOnClickListener(new View.OnClickListener()
						{
							
							@Override
							public void onClick(View v)
							{
								
								AlertDialog.Builder llamada = new AlertDialog.Builder(Config.actividadActual);  
								String mensaje = Config.actividadActual.getString(R.string.mensaje_dialogo_llamada)+" "+ ficha.getTelefono() + " ?";

								llamada.setMessage(mensaje);  

								llamada.setPositiveButton(getString(R.string.llamar), new DialogInterface.OnClickListener()
								{  
									public void onClick(DialogInterface dialog, int which)
									{  
										dialog.dismiss();
										Intent callIntent = new Intent(Intent.ACTION_DIAL);
										callIntent.setData(Uri.parse("tel:"+ficha.getTelefono()));
										DetallesFichaActivity.this.startActivity(callIntent);
									}
								});  

								llamada.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener()
								{  
									public void onClick(DialogInterface dialog, int which)
									{  
										dialog.dismiss();
									}
								});  

								llamada.show();
							}
						});
							
					}		
				}while(c.moveToNext());
			}
		}
		//</editor-fold>
		
		//Boton "ME INTERESA"
		if(tieneComerciosCercanos)
		{
			
			// Extra map button shown only when insertarBotonComerciosCercanos found nearby
			// businesses during setLocale, which onResume runs before this method.
			linearLayout = new LinearLayout(this);
			linearLayout.setClickable(true);			
			
			LinearLayout.LayoutParams texto = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.alto_boton_ficha));			
			texto.leftMargin = (int) getResources().getDimension(R.dimen.margen_boton_ficha);
			texto.rightMargin = (int) getResources().getDimension(R.dimen.margen_boton_ficha);
			texto.topMargin = (int) getResources().getDimension(R.dimen.margen_boton_superior_ficha);
			texto.bottomMargin = (int) getResources().getDimension(R.dimen.margen_boton_superior_ficha);
			linearLayout.setLayoutParams( texto );

			if(Integer.valueOf(Build.VERSION.SDK) >= 16)
				linearLayout.setBackground(getResources().getDrawable(R.drawable.selector_boton_detalle));
			else
				linearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_boton_detalle));

			linearLayout.setGravity(Gravity.CENTER);

			TextView textView = new TextView(this);
			LinearLayout.LayoutParams textoG = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			textoG.leftMargin = (int) getResources().getDimension(R.dimen.margen_titulo_ficha);

			textView.setLayoutParams( textoG );
			textView.setTextColor(getResources().getColor(R.color.blanco));
			textView.setTextSize (COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.alto_texto_boton_ficha));
			textView.setText(getString(R.string.me_interesa));
			textView.setTypeface(Typefaces.getNormalTypeface());
			textView.setGravity(Gravity.CENTER);

			linearLayout.addView( textView );
			linearBotonesAuxiliares.addView(linearLayout);

			linearLayout.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// Opens the map with the same extras as bottom-bar slot 5: type 1 and this
					// record's id as both target and back target.
					Intent intent = new Intent(DetallesFichaActivity.this, MapaActivity.class );
					Bundle bundle = new Bundle();			
					bundle.putInt("tipo", 1);
					bundle.putInt("id", ficha.getId());
					bundle.putInt("tipo_atras", 1);
					bundle.putInt("id_atras", ficha.getId());
					intent.putExtras(bundle);
					DetallesFichaActivity.this.startActivity(intent);
				}
			});
		}
		
	}
	
	/**
	 * Binding order matters: cargarBundle sets idFicha before initViews queries the record type,
	 * and cargarViews must bind the views before initViews attaches listeners to them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		try
		{	
			MediaManager.liberarEspacio(Long.MAX_VALUE);
		
			setContentView(R.layout.activity_ficha);
		}
		catch(Exception e)
		{
			onBackPressed();
		}
		cargarBundle();
		cargarViews();
		initViews();
	}


	/**
	 * Attaches the scroll handler, builds the side menu and action bar, shows the QR or voting
	 * button according to the record type, prepares the header colours and collapse distance, and
	 * wires the font-size buttons.
	 */
	@SuppressWarnings("deprecation")
	private void initViews()
	{
		scroll.setOnScrollListener(new OnScrollListener()
		{

			@Override
			public void onScroll(int yOffset)
			{
				DetallesFichaActivity.this.onScroll(yOffset);
			}
		});

		MenuInicializer.initMenu(menu, this);
		BarraInicializer.initBarra(barra, menu, " ", this, null);

		// Reads only the record type, in the current language, to decide which of the two optional
		// top buttons to show.
		Cursor c = getContentResolver().query(TemplariumContract.Fichas.buildFichaUriIdiomaId(""+idFicha, Lang.getLanguage(this)), new String[]{"tipo"}, null, null, null);

		if (c.moveToFirst())
		{
			String tipo = c.getString(0);

			// Contest records show the QR button, which opens the scanner with the record id, type
			// 0 and back type 1.
			if (tipo.compareToIgnoreCase("concurso") == 0)
			{
				botonQr.setVisibility(View.VISIBLE);

				botonQr.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(DetallesFichaActivity.this, QrZxingActivity.class );
						Bundle bundle = new Bundle();			
						bundle.putInt("id", idFicha);
						bundle.putInt("tipo", 0);
						bundle.putInt("tipo_atras", 1);
						intent.putExtras(bundle);
						DetallesFichaActivity.this.startActivity(intent);					
					}
				});
			}
			else if (tipo.compareToIgnoreCase("encuesta") == 0)
			{
				// Poll records show the voting button, which opens the web view screen with the
				// record id, type 1 and back type 1.
				botonVotacion.setVisibility(View.VISIBLE);

				botonVotacion.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(DetallesFichaActivity.this, WebViewActivity.class );
						Bundle bundle = new Bundle();			
						bundle.putInt("id", idFicha);
						bundle.putInt("tipo", 1);
						bundle.putInt("tipo_atras", 1);
						intent.putExtras(bundle);
						DetallesFichaActivity.this.startActivity(intent);
					}
				});

			}
		}
		colorAbajoCab = getResources().getColor(R.color.cabecera_ficha_abajo);
		colorArribaCab = getResources().getColor(R.color.cabecera_ficha_arriba);

		// For a 1080 px wide screen this gives round(1080 * 360 / 640.0) = round(607.5) = 608 px
		// of scroll before the header is fully collapsed.
		ofsetMaxCab = Math.round(Medidas.screenWidth(this)* 360/640.0F);

		cmdAumentarTamanoLetra.setTypeface(Typefaces.getNormalTypeface());
		cmdAumentarTamanoLetra.setOnClickListener(new OnClickListener()
		{

			@SuppressWarnings({ "deprecation", "deprecation" })
			public void onClick (View v)
			{
				// Steps up by one but never past 3; pressing at 3 keeps the value and reapplies
				// the largest size.
				if(tamanoLetraActual<3)
				{
					tamanoLetraActual ++;
				}
				// Each step maps to its own dimension resource; the pixel value is converted to sp
				// before being applied with COMPLEX_UNIT_SP.
				switch (tamanoLetraActual)
				{
					case -3:
						descripcion.setTextSize( COMPLEX_UNIT_SP, Util.pixelToSp(getResources().getDimension(R.dimen.tamano_texto_ficha_m3), DetallesFichaActivity.this));
						break;
					case -2:
						descripcion.setTextSize( COMPLEX_UNIT_SP, Util.pixelToSp(getResources().getDimension(R.dimen.tamano_texto_ficha_m2), DetallesFichaActivity.this));
						break;
					case -1:
						descripcion.setTextSize( COMPLEX_UNIT_SP, Util.pixelToSp(getResources().getDimension(R.dimen.tamano_texto_ficha_m1), DetallesFichaActivity.this));
						break;

					case 0:
						descripcion.setTextSize( COMPLEX_UNIT_SP, Util.pixelToSp(getResources().getDimension(R.dimen.tamano_texto_ficha), DetallesFichaActivity.this));
						break;

					case 1:
						descripcion.setTextSize( COMPLEX_UNIT_SP, Util.pixelToSp(getResources().getDimension(R.dimen.tamano_texto_ficha_1), DetallesFichaActivity.this));
						break;

					case 2:
						descripcion.setTextSize( COMPLEX_UNIT_SP, Util.pixelToSp(getResources().getDimension(R.dimen.tamano_texto_ficha_2), DetallesFichaActivity.this));
						break;

					case 3:
						descripcion.setTextSize( COMPLEX_UNIT_SP, Util.pixelToSp(getResources().getDimension(R.dimen.tamano_texto_ficha_3), DetallesFichaActivity.this));
						break;

					default:
						break;
				}

			}
		});

		cmdDisminuirTamanoLetra.setTypeface(Typefaces.getNormalTypeface());
		cmdDisminuirTamanoLetra.setOnClickListener(new OnClickListener()
		{

			@SuppressWarnings({ "deprecation", "deprecation" })
			public void onClick (View v)
			{
				// Steps down by one but never below -3; the switch below is the same mapping as in
				// the increase button.
				if(tamanoLetraActual>-3)
				{
					tamanoLetraActual --;
				}
				switch (tamanoLetraActual)
				{
					case -3:
						descripcion.setTextSize( COMPLEX_UNIT_SP, Util.pixelToSp(getResources().getDimension(R.dimen.tamano_texto_ficha_m3), DetallesFichaActivity.this));
						break;

					case -2:
						descripcion.setTextSize( COMPLEX_UNIT_SP, Util.pixelToSp(getResources().getDimension(R.dimen.tamano_texto_ficha_m2), DetallesFichaActivity.this));
						break;

					case -1:
						descripcion.setTextSize( COMPLEX_UNIT_SP, Util.pixelToSp(getResources().getDimension(R.dimen.tamano_texto_ficha_m1), DetallesFichaActivity.this));
						break;

					case 0:
						descripcion.setTextSize( COMPLEX_UNIT_SP, Util.pixelToSp(getResources().getDimension(R.dimen.tamano_texto_ficha), DetallesFichaActivity.this));
						break;

					case 1:
						descripcion.setTextSize( COMPLEX_UNIT_SP, Util.pixelToSp(getResources().getDimension(R.dimen.tamano_texto_ficha_1), DetallesFichaActivity.this));
						break;

					case 2:
						descripcion.setTextSize( COMPLEX_UNIT_SP, Util.pixelToSp(getResources().getDimension(R.dimen.tamano_texto_ficha_2), DetallesFichaActivity.this));
						break;
					case 3:
						descripcion.setTextSize( COMPLEX_UNIT_SP, Util.pixelToSp(getResources().getDimension(R.dimen.tamano_texto_ficha_3), DetallesFichaActivity.this));
						break;

					default:
						break;
				}
			}
		});
	}

	/**
	 * Binds the layout views to fields, applies the normal typeface to the text views, and sizes
	 * the header image and the scroll content padding from the screen width.
	 */
	private void cargarViews()
	{
		linearBotonesAuxiliares = (LinearLayout)findViewById(R.id.linear_botones_auxiliares);
		contenedorTitulo = (LinearLayout) findViewById(R.id.contenedor_titulo);
		contenedorTituloScroll = (LinearLayout) findViewById(R.id.contenedor_titulo_scroll);
		botonLlamarTitulo = (ImageView) findViewById(R.id.boton_telefono_titulo);
		botonLLevameTitulo = (ImageView) findViewById(R.id.boton_llevame_titulo);
		botonLlamarTituloScroll = (ImageView) findViewById(R.id.boton_telefono_titulo_scroll);
		botonLLevameTituloScroll = (ImageView) findViewById(R.id.boton_llevame_titulo_scroll);

		titulo = (TextView) findViewById(R.id.titulo_ficha);
		titulo.setTypeface(Typefaces.getNormalTypeface());
		
		tituloScroll = (TextView) findViewById(R.id.titulo_ficha_scroll);
		tituloScroll.setTypeface(Typefaces.getNormalTypeface());

		separadorBotonesTitulo = findViewById(R.id.separador_botones_titulo);
		separadorBotonesTituloScroll = findViewById(R.id.separador_botones_titulo_scroll);


		botonQr = (LinearLayout) findViewById(R.id.boton_qr_ficha);		
		botonQrTexto = (TextView) findViewById(R.id.texto_boton_qr_ficha);
		botonQrTexto.setTypeface(Typefaces.getNormalTypeface());

		botonVotacion = (LinearLayout) findViewById(R.id.boton_votacion_ficha);
		botonVotacionTexto = (TextView) findViewById(R.id.texto_boton_votacion_ficha);
		botonVotacionTexto.setTypeface(Typefaces.getNormalTypeface());

		botonera = (BotoneraPantallaFicha) findViewById(R.id.botonera_pantalla_ficha);

		LinearLayout linearScroll = (LinearLayout)findViewById(R.id.linear_del_scroll);
		
		imagenFondo = (ImageView) findViewById(R.id.fondo_ficha);		
		
		// Header image height is width * 360 / 640 in integer maths, so a 720 px screen gives 405
		// px and a 1080 px screen 607 px.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imagenFondo.getLayoutParams();
		
		params.height =  Medidas.screenWidth(this)* 360 / 640;
		params.width =  Medidas.screenWidth(this);
		
		imagenFondo.setLayoutParams(params);
		
		// Top padding puts the scrolling content just below the header image, less the height of
		// the font-size bar, so that bar overlaps the bottom edge of the image.
		linearScroll.setPadding(0, (int) (Medidas.screenWidth(this) * 360/640-getResources().getDimension(R.dimen.alto_letras_tamano))
				, 0, 0);
		
		contenedorImagenFondo = (LinearLayout) findViewById(R.id.contenedor_imagen);
		descripcion = (TextView) findViewById(R.id.texto_pantalla_ficha);
		descripcion.setTypeface(Typefaces.getNormalTypeface());

		menu = (MultipleSlidingPaneLayout) findViewById(R.id.sliding_panels);
		barra = (LinearLayout) findViewById(R.id.action_bar);

		scroll = (ScrollWithListener) findViewById(R.id.scroll);

		cmdAumentarTamanoLetra = (TextView) findViewById(R.id.cmd_aumentar_tamano_letra);
		cmdDisminuirTamanoLetra = (TextView) findViewById(R.id.cmd_disminuir_tamano_letra);

		bloqueDireccion =  (LinearLayout) findViewById(R.id.bloque_direccion);
		textoDireccionFicha = (TextView) findViewById(R.id.texto_direccion_ficha);
		textoDireccionFicha.setTypeface(Typefaces.getNormalTypeface());
		
		tituloDireccionFicha = (TextView) findViewById(R.id.titulo_direccion_ficha);
		tituloDireccionFicha.setTypeface(Typefaces.getNormalTypeface());

		bloqueHorario =  (LinearLayout) findViewById(R.id.bloque_horario);
		textoHorarioFicha = (TextView) findViewById(R.id.texto_horario_ficha);

		textoHorarioFicha.setTypeface(Typefaces.getNormalTypeface());
		
		tituloHorarioFicha = (TextView) findViewById(R.id.titulo_horario_ficha);
		tituloHorarioFicha.setTypeface(Typefaces.getNormalTypeface());
	}
	
	/**
	 * Starts a media download for this record through SyncService when the always-download setting
	 * is on or a mobile data connection is available, and hides the "synchronizing" banner when it
	 * finishes.
	 */
	private void descargarMedias()
	{
		
		WIFIInternetConnectionDetector cd = new WIFIInternetConnectionDetector(getApplicationContext());
		
		// The first test alone allows the download; when it is false, a mobile data connection is
		// required.
		if(Util.getContenidoAdicionalSiempre(this) || (!Util.getContenidoAdicionalSiempre(this) && cd.checkMobileInternetConn()))
		{
			linearSinc = (LinearLayout) findViewById(R.id.linear_sincronizando);
			txtSinc = (TextView) findViewById(R.id.txt_sincronizando);
		
			
			txtSinc.setTypeface(Typefaces.getNormalTypeface());
			
			Intent i = new Intent(this, SyncService.class);		
			Bundle bundle = new Bundle();
			bundle.putInt("tipo", 0);
			bundle.putInt("tipo_media", 1);
			bundle.putInt("id", idFicha);
			// Hides the banner when the sync reports its end, whether or not anything changed.
			SyncService.setSyncEndListener(new SyncEndListener()
			{

				@Override
				public void onSyncEnd(boolean hayCambios)
				{
					findViewById(R.id.linear_sincronizando).setVisibility(View.GONE);
				}
			});
			i.putExtras(bundle);
			startService(i);
			
			// When SyncService reports it is not synchronizing, the banner is hidden right away
			// instead of waiting for the end callback.
			if(!SyncService.sincronizando)
				findViewById(R.id.linear_sincronizando).setVisibility(View.GONE);
		}
	}

	/**
	 * Adds bottom-bar slot 9 only when the record has promotions; the button opens the filtered
	 * category list with the promotions flag and this record id under "categoria_padre_padre".
	 */
	private void insertarBotonPromociones()
	{

		Cursor cursor = getContentResolver().query(Fichas.buildFichaPromociones(""+ficha.getId(), Lang.getLanguage(this)), null, null, null, null);
		if (cursor.moveToFirst())
		{
			botonera.setButton(9, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{

					Intent intent = new Intent(DetallesFichaActivity.this,CategoriasFichasFiltroActivity_new.class);
					Bundle b = new Bundle();
					b.putBoolean("promociones", true);
					b.putInt("categoria_padre_padre", ficha.getId());
					intent.putExtras(b);
					DetallesFichaActivity.this.startActivity(intent);			
				}
			});
		}
	}

	/**
	 * Adds bottom-bar slot 8 when the record has routes, opening the map in type 2 on the first
	 * route's origin id and logging a route statistic.
	 */
	private void insertarBotonVerRuta()
	{

		Cursor cursor = getContentResolver().query(FichasRutas.buildFichaRutas(""+ficha.getId()), new String[] {"fichaorigen_id"}, null, null, null);
		
		if (cursor.moveToFirst())
		{
			botonera.setButton(8, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{

					Intent intent = new Intent(DetallesFichaActivity.this, MapaActivity.class );
					Bundle bundle = new Bundle();			
					bundle.putInt("tipo", 2);
					// The cursor is captured by the listener and read at click time; it still
					// points at the first row from the moveToFirst above.
					bundle.putInt("id", cursor.getInt(0));
					bundle.putInt("tipo_atras", 1);
					bundle.putInt("id_atras", ficha.getId());
					intent.putExtras(bundle);

				    //<editor-fold defaultstate="collapsed" desc="estadísticas">
					Intent i = new Intent(Config.actividadActual, SyncService.class);		
				    // Statistics are passed through the static SyncService.estadistica field and
				    // sent by starting the service with type 5; the end listener does nothing.
				    Estadistica e = new Estadistica();
					e.setOrigenTipo(Config.ORIGEN_TIPO);
					e.setIndicador(Config.ESTADISTICAS_RUTAS);
					e.setEntidadId(idFicha);
					e.setEntidadTipo(ficha.getTipo());
				    SyncService.estadistica = e;
				    
			        Calendar c = Calendar.getInstance();
			        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			        String formattedDate = df.format(c.getTime());
			        
				    // The timestamp is set after the object is stored in the static field; because
				    // the field holds the same reference, the date is present when the service
				    // reads it.
				    e.setFechaHora(formattedDate);
				    Bundle bundle2 = new Bundle();
		            bundle2.putInt("tipo", 5);
		            SyncService.setSyncEndListener(new SyncEndListener()
					{
		            	 @Override
		            	 public void onSyncEnd(boolean hayCambios) {}
		            });
		            i.putExtras(bundle2);
		            startService(i);
				    //</editor-fold>
		            
					
					DetallesFichaActivity.this.startActivity(intent);			
				}
			});
		}
		
	}

	/**
	 * Adds bottom-bar slot 5 when nearby businesses exist and records that in
	 * tieneComerciosCercanos for anadirFichasDetalle.
	 */
	private void insertarBotonComerciosCercanos()
	{

		Cursor cursor = getContentResolver().query(Fichas.buildFichaComerciosCercanos(""+ficha.getId(), Lang.getLanguage(this)), null, null, null, null);
		if (cursor.moveToFirst())
		{
			botonera.setButton(5, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{

					Intent intent = new Intent(DetallesFichaActivity.this, MapaActivity.class );
					Bundle bundle = new Bundle();			
					bundle.putInt("tipo", 1);
					bundle.putInt("id", ficha.getId());
					bundle.putInt("tipo_atras", 1);
					bundle.putInt("id_atras", ficha.getId());
					intent.putExtras(bundle);
					DetallesFichaActivity.this.startActivity(intent);			
				}
			});
			// Only ever set to true here; nothing in this class resets it when the record has no
			// nearby businesses.
			tieneComerciosCercanos = true;
		}
	}

	/**
	 * Adds bottom-bar slot 4 when the record has at least one gallery; only the first gallery's id
	 * is passed to the viewer.
	 */
	private void insertarBotonImagenes()
	{

		Cursor cursor = getContentResolver().query(Galerias.buildGaleriasDeFicha(ficha.getId(), Lang.getLanguage(this)), new String[] {"galerias.galeria_id"}, null, null, null);
		if (cursor.moveToFirst())
		{
			final int idGaleria = cursor.getInt(0);
			botonera.setButton(4, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{

					Intent intent = new Intent(DetallesFichaActivity.this, GaleriaJHS.class );
					Bundle bundle = new Bundle();	
					// The gallery title is handed over through a static field on GaleriaJHS rather
					// than through the extras.
					GaleriaJHS.nombreGaleria = ficha.getTitulo();
					bundle.putInt("id_ficha_atras", idFicha);
					bundle.putInt("id_galeria", idGaleria);
					intent.putExtras(bundle);
					DetallesFichaActivity.this.startActivity(intent);			
				}
			});
		}
		
	}

	/**
	 * Adds bottom-bar slot 7 when a video exists, opening the player with media type 1 and the
	 * first video's id.
	 */
	private void insertarBotonVideo()
	{

		Cursor cursor = getContentResolver().query(Media.buildMediaFichaVideoUri(""+ficha.getId(), Lang.getLanguage(this)), new String[] {"media.media_id"}, null, null, null);
		if (cursor.moveToFirst())
		{
			final int idMedia = cursor.getInt(0);
			botonera.setButton(7, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent i = new Intent(DetallesFichaActivity.this,MediaPlayerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("tipo_media", 1);
					bundle.putInt("id_media", idMedia);
					bundle.putInt("id_ficha", idFicha);
					i.putExtras(bundle);
					DetallesFichaActivity.this.startActivity(i);
				}
			});
		}
	}

	/**
	 * Adds bottom-bar slot 6 when the record has audio, opening the player with media type 0.
	 */
	private void insertarBotonAudio()
	{
		String[] projection = new String[] {"Media.media_id", "Media.url"};

		Cursor cursor = getContentResolver().query(Media.CONTENT_URI, projection, null, null, null);
		if (cursor.moveToFirst())
		{
			while(cursor.moveToNext());
		}
		// Audio items for this record in the current language; only the first row's media id is
		// used.
		cursor = getContentResolver().query(Media.buildMediaFichaAudioUri(""+ficha.getId(), Lang.getLanguage(this)), projection, null, null, null);
		
		
		if (cursor.moveToFirst())
		{
			
			final int idMedia = cursor.getInt(0);
			botonera.setButton(6, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent i = new Intent(DetallesFichaActivity.this,MediaPlayerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("tipo_media", 0);
					bundle.putInt("id_media", idMedia);
					bundle.putInt("id_ficha", idFicha);
					i.putExtras(bundle);
					DetallesFichaActivity.this.startActivity(i);
				}
			});
		}
	}

	/**
	 * Shows both call buttons (header and collapsed header) when the record has a non-empty phone
	 * number; they share one listener that confirms and then opens the dialer.
	 */
	private void insertarBotonLlamame()
	{
		if(ficha.getTelefono()!=null && ficha.getTelefono().length()>0)
		{
			View.OnClickListener clickLlamame = new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					AlertDialog.Builder llamada = new AlertDialog.Builder(Config.actividadActual);  
					String mensaje = Config.actividadActual.getString(R.string.mensaje_dialogo_llamada)+" "+ ficha.getTelefono() + " ?";
					llamada.setMessage(mensaje);  

					llamada.setPositiveButton(getString(R.string.llamar), new DialogInterface.OnClickListener()
					{  
						public void onClick(DialogInterface dialog, int which)
						{  
							dialog.dismiss();
							Intent callIntent = new Intent(Intent.ACTION_DIAL);
							callIntent.setData(Uri.parse("tel:"+ficha.getTelefono()));
							DetallesFichaActivity.this.startActivity(callIntent);

						}
					});  

					llamada.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener()
					{  
						public void onClick(DialogInterface dialog, int which)
						{  
							dialog.dismiss();
						}
					});  

					llamada.show();
				}
			};
			
			botonLlamarTitulo.setOnClickListener(clickLlamame);			
			botonLlamarTituloScroll.setOnClickListener(clickLlamame);
			
			botonLlamarTitulo.setVisibility(View.VISIBLE);
			botonLlamarTituloScroll.setVisibility(View.VISIBLE);
			
			mostrandoLLamame = true;
			// The separator is shown only if the directions button is already visible; setLocale
			// calls insertarBotonLlevame first, so this is where it appears when both exist.
			if(mostrandoLLevame)
			{
				separadorBotonesTitulo.setVisibility(View.VISIBLE);
				separadorBotonesTituloScroll.setVisibility(View.VISIBLE);
			}
			
		}
	}

	/**
	 * Shows both directions buttons only when latitude and longitude are both non-empty; they open
	 * the map in type 0 on this record.
	 */
	private void insertarBotonLlevame()
	{
		if(ficha.getLatitud()!=null&&ficha.getLatitud().length()>0)
		{
			if(ficha.getLongitud()!=null&&ficha.getLongitud().length()>0)
			{
				View.OnClickListener clickLlevame = new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(DetallesFichaActivity.this, MapaActivity.class );
						Bundle bundle = new Bundle();			
						bundle.putInt("tipo", 0);
						bundle.putInt("id", ficha.getId());
						bundle.putInt("tipo_atras", 1);
						bundle.putInt("id_atras", ficha.getId());
						intent.putExtras(bundle);
						DetallesFichaActivity.this.startActivity(intent);
					}
				};
				
				botonLLevameTitulo.setOnClickListener(clickLlevame);				
				botonLLevameTituloScroll.setOnClickListener(clickLlevame);
				
				botonLLevameTitulo.setVisibility(View.VISIBLE);
				botonLLevameTituloScroll.setVisibility(View.VISIBLE);
				
				
				mostrandoLLevame = true;
				if(mostrandoLLamame)
				{
					separadorBotonesTitulo.setVisibility(View.VISIBLE);
					separadorBotonesTituloScroll.setVisibility(View.VISIBLE);
				}
				
			}			
		}
	}

	/**
	 * Adds bottom-bar slot 10 only when the record has an email and some installed app can handle
	 * the send intent.
	 */
	private void insertarBotonCorreo()
	{
		final Intent i=new Intent(android.content.Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { ficha.geteMail() });
		// resolveActivity returns null when no app accepts the intent, which keeps a button from
		// being shown that would fail when tapped.
		boolean isIntentSafe = getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY) != null;
		
		if(ficha.geteMail()!=null && ficha.geteMail().length()>0&&isIntentSafe)
		{
			botonera.setButton(10, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					DetallesFichaActivity.this.startActivity(i);
				}
			});
		}
	}

	/**
	 * Adds bottom-bar slot 3, which shares plain text taken from the record's "urlandroid" detail
	 * in the current language and logs a share statistic before opening the chooser.
	 */
	private void insertarBotonCompartir()
	{
		botonera.setButton(3, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String s =ficha.getTitulo()+"\n"+ficha.getTexto();
				Intent share = new Intent(android.content.Intent.ACTION_SEND);
				share.setType("text/plain");
				String messageCom = "";
				
				Cursor cursorCompartir = getContentResolver().query(FichasDetalles.buildFichasDetallesDeFichaIdioma(ficha.getId(), Lang.getLanguage(getApplicationContext())),
						new String[]{"ficha_detalle_id", "nombre", "texto", "tipo", "idioma_detalle"}, null, null, null);
				
				String idi = "";
				
				if(cursorCompartir.moveToFirst())
				{
					do
					{
						// Only "urlandroid" rows whose detail language (index 4) matches the
						// current language are used; if several match the last one wins, and if
						// none match the shared text is empty.
						if(cursorCompartir.getString(1).equals("urlandroid"))
						{
							idi = cursorCompartir.getString(4);
							if(idi.equals(Lang.getLanguage(Config.actividadActual)))
							{
								messageCom = cursorCompartir.getString(2);
							}
						}
					}while(cursorCompartir.moveToNext());
				}
				
				share.putExtra(android.content.Intent.EXTRA_TEXT, messageCom);
				
				//<editor-fold defaultstate="collapsed" desc="estadísticas">
				Intent i = new Intent(Config.actividadActual, SyncService.class);		
			    Estadistica e = new Estadistica();
				e.setOrigenTipo(Config.ORIGEN_TIPO);
				e.setIndicador(Config.ESTADISTICAS_COMPARTIR);
				e.setEntidadId(idFicha);
				e.setEntidadTipo(ficha.getTipo());
			    SyncService.estadistica = e;
			    
		        Calendar c = Calendar.getInstance();
		        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		        String formattedDate = df.format(c.getTime());
		        
			    e.setFechaHora(formattedDate);
			    Bundle bundle = new Bundle();
	            bundle.putInt("tipo", 5);
	            SyncService.setSyncEndListener(new SyncEndListener()
				{
	            	 @Override
	            	 public void onSyncEnd(boolean hayCambios) {}
	            });
	            i.putExtras(bundle);
	            startService(i);
			    //</editor-fold>
	            
				
				startActivity(share);
			}
		});

	}

	/**
	 * Adds bottom-bar slot 2 as a favourite toggle whose initial state comes from whether a
	 * favourites row exists for this record.
	 */
	private void insertarBotonFav()
	{
		// Looks up the favourite with category -1, the same form used for deletion below.
		Cursor cursor = getContentResolver().query(Favoritos.buildFavoritoPorIdCategoriaFicha(-1, ficha.getId()), null, null, null, null);
		favoritoActivo = cursor.moveToFirst();
		botonera.setFavoritoActivo(favoritoActivo);
		
		botonera.setButton(2, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{	
				// The state and the bar icon change first, then the provider is updated to match
				// the new state.
				favoritoActivo=!favoritoActivo;
				botonera.setFavoritoActivo(favoritoActivo);
				
				if (favoritoActivo)
				{

					ContentValues values = new ContentValues();
					// New favourites are inserted with category 0 and this record's id.
					values.put("categoria_id", 0);
					values.put("FICHA_ID", ficha.getId());
					getContentResolver().insert(TemplariumContract.Favoritos.CONTENT_URI,values);
				}
				else
				{

					// Removing deletes through the same category -1 URI that the initial lookup
					// uses.
					Uri uri = TemplariumContract.Favoritos.buildFavoritoPorIdCategoriaFicha(-1,ficha.getId());
					getContentResolver().delete(uri,null, null);
				}
			}
		});
	}
	
	
	/**
	 * Reads the record id and the back-navigation context from the launching intent's extras;
	 * setLocale calls it again so a reload uses the same values.
	 */
	private void cargarBundle()
	{
		Bundle bundle = getIntent().getExtras();
		idFicha = bundle.getInt("ficha", -1);
		
		idCategoriaPadreAtras = bundle.getInt(CATEGORIA_PADRE_PADRE_TAG, -1);
		filtroAtras = bundle.getString(CATEGORIA_PADRE_FILTRO_TAG);
		favoritosAtras = bundle.getBoolean(CATEGORIA_PADRE_FAVORITOS_TAG, false);
		concursosAtras = bundle.getBoolean(CATEGORIA_PADRE_CONCURSOS_TAG, false);
		encuestasAtras= bundle.getBoolean(CATEGORIA_PADRE_ENCUESTAS_TAG, false);
		promocionesCercanasaAtras = bundle.getBoolean(CATEGORIA_PADRE_PROMOCIONES_CERCANAS_TAG, false);
		idPromocionesAtras = bundle.getInt(CATEGORIA_PADRE_PROMOCIONES_TAG, -1);
		mapaAtras = bundle.getBoolean(MAPA_TAG, false);
	}

	/**
	 * Language the screen was last built in; set only at the end of a successful load, so a failed
	 * lookup leaves it unchanged and the next resume tries again.
	 */
	private String idiomaActualActivity = "";
	
	
	/**
	 * Renders the string as HTML and enables link taps in the text view.
	 */
	@SuppressWarnings("deprecation")
	private void setTextViewHTML(TextView text, String html)
	{
		text.setText(Html.fromHtml(html));  
		text.setMovementMethod(LinkMovementMethod.getInstance());      
	}
	
	/**
	 * Marks this as the current activity, closes the side menu, reloads if the language changed,
	 * and then rebuilds the type-specific buttons and header image on each resume when a record is
	 * loaded.
	 */
	@Override
	protected void onResume()
	{
		// Must come first: the dialogs and statistics intents on this screen use
		// Config.actividadActual as their context.
		Config.actividadActual = this;
		MenuInicializer.cerrarTodaLaConfiguracion(menu);
		setLocale();
		// When the record was not found, nothing that reads ficha runs.
		if (encontrado)
		{
			anadirFichasDetalle();
			if (ficha.getImagen()!=null)
			{
				// The header image is loaded from the app's external files directory plus
				// MediaManager.URL_MEDIA and the image name, with a placeholder while it loads and
				// the same image on error.
				Picasso.with(this).load("file://" + getExternalFilesDir(null) + MediaManager.URL_MEDIA + ficha.getImagen()).placeholder(R.drawable.no_image)
				.into(imagenFondo, new Callback()
				{

					@Override
					public void onSuccess()
					{
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onError()
					{
						imagenFondo.setImageDrawable(getResources().getDrawable(R.drawable.no_image));
					}
				});		
			}
			else
			{
				imagenFondo.setImageDrawable(getResources().getDrawable(R.drawable.no_image));
			}
		}

		super.onResume();
	}

	/**
	 * Set by setLocale to whether the record query returned a row; onResume uses it to decide
	 * whether to build the record-dependent parts.
	 */
	boolean encontrado;

	/**
	 * Main loading routine: when the language changed it reloads the record, logs a visit, and
	 * fills the title, address, schedule and every button; if the record is missing it shows a
	 * dialog that leads back to the category screen.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void setLocale() {
		if(idiomaActualActivity!=Lang.getLanguage(this))
		{
			// Re-reads the extras so idFicha is set even when this runs before or without
			// initViews.
			cargarBundle();
			
			MenuInicializer.setLocale(menu);
			
			String botonAtras = getString(R.string.atras);

			// Projection order fixes the cursor indices read below: 0 id through 9 type, 10 and 11
			// start and end dates, 12 and 13 hours, 14 place.
			String[] projection = new String[] {"ficha_id", "nombre", "descripcion", "imagen_url", "latitud",
					"longitud", "direccion", "email", "telefono", "tipo",
					"fechainicio", "fechafin", "horainicio", "horafin", "lugar"};

			Cursor cursor = getContentResolver().query(TemplariumContract.Fichas.buildFichaUriIdiomaId(""+idFicha, Lang.getLanguage(this)), projection, null, null, null);


			encontrado=false;
			if (cursor.moveToFirst())
			{


				ficha = new DatosFicha();
				ficha.setId(cursor.getInt(0));					
				ficha.setTitulo(cursor.getString(1));
				ficha.setTexto(cursor.getString(2));
				ficha.setImagen(cursor.getString(3));
				ficha.setLatitud(cursor.getString(4));
				ficha.setLongitud(cursor.getString(5));
				ficha.setDireccion(cursor.getString(6));
				ficha.seteMail(cursor.getString(7));
				ficha.setTelefono(cursor.getString(8));
				ficha.setTipo(cursor.getString(9));

				// Calendar months are zero-based, the stored dates are "yyyy-MM-dd"
				String[] fecha = cursor.getString(10).split("-");
				// The day and year are read back through Calendar, so leading zeros are dropped: a
				// day part "07" becomes "7".
				Calendar cale = Calendar.getInstance();
				cale.set(Calendar.YEAR, Integer.parseInt(fecha[0]));
				cale.set(Calendar.MONTH, Integer.parseInt(fecha[1]) - 1);
				cale.set(Calendar.DAY_OF_MONTH, Integer.parseInt(fecha[2]));

				// Concatenating the year, month and day parts (4, 2 and 2 digits) gives an 8-digit
				// yyyyMMdd integer; the schedule text later reads the month back with
				// substring(4,6).
				ficha.setFechaCompletaIni(Integer.parseInt(fecha[0]+fecha[1]+fecha[2]));
				ficha.setAnioIni(""+cale.get(Calendar.YEAR));
				// Month name is taken from the 1-based month number, not from the Calendar's
				// 0-based month.
				ficha.setMesIni(Util.getMesEnTexto(this, Integer.parseInt(fecha[1])));
				ficha.setDiaIni(""+cale.get(Calendar.DAY_OF_MONTH));

				// The same Calendar is reused for the end date; all three fields are set again, so
				// nothing from the start date remains.
				fecha = cursor.getString(11).split("-");
				cale.set(Calendar.YEAR, Integer.parseInt(fecha[0]));
				cale.set(Calendar.MONTH, Integer.parseInt(fecha[1]) - 1);
				cale.set(Calendar.DAY_OF_MONTH, Integer.parseInt(fecha[2]));

				ficha.setFechaCompletaFin(Integer.parseInt(fecha[0]+fecha[1]+fecha[2]));
				ficha.setAnioFin(""+cale.get(Calendar.YEAR));
				ficha.setMesFin(Util.getMesEnTexto(this, Integer.parseInt(fecha[1])));
				ficha.setDiaFin(""+cale.get(Calendar.DAY_OF_MONTH));

				ficha.setHoraIni(cursor.getString(12));
				ficha.setHoraFin(cursor.getString(13));
				ficha.setLugar(cursor.getString(14));
				
				encontrado=true;
				
				//<editor-fold defaultstate="collapsed" desc="estadísticas">
				Intent i = new Intent(Config.actividadActual, SyncService.class);		
			    // Visit statistic, sent like the share and route statistics through the static
			    // field and a type-5 service start.
			    Estadistica e = new Estadistica();
				e.setOrigenTipo(Config.ORIGEN_TIPO);
				e.setIndicador(Config.ESTADISTICAS_VISITAS);
				e.setEntidadId(idFicha);
				e.setEntidadTipo(ficha.getTipo());
			    SyncService.estadistica = e;
			    
		        Calendar c = Calendar.getInstance();
		        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		        String formattedDate = df.format(c.getTime());
		        
			    e.setFechaHora(formattedDate);
			    Bundle bundle = new Bundle();
	            bundle.putInt("tipo", 5);
	            SyncService.setSyncEndListener(new SyncEndListener()
				{
	            	 @Override
	            	 public void onSyncEnd(boolean hayCambios) {}
	            });
	            i.putExtras(bundle);
	            startService(i);
			    //</editor-fold>
				
			}
			
			// Missing record: the dialog's only button opens the top category screen.
			if(!encontrado)
			{
				new AlertDialog.Builder(this)
				.setTitle(getString(R.string.atencion))
				.setMessage(getString(R.string.ficha_no_encontrada))
				.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) { 
				    	dialog.dismiss();
				    	Intent i = new Intent(Config.actividadActual, CategoriasPadreActivity.class);
						DetallesFichaActivity.this.startActivity(i);
				    }
				 })
				.show();
			}
			else
			{
				// Action bar shows the back label and the record title.
				BarraInicializer.setLocale(barra, botonAtras,ficha.getTitulo());

				titulo.setText(ficha.getTitulo());



				tituloScroll.setText(ficha.getTitulo());
				
				// Posted so it runs after layout: a one-line title keeps the top buttons next to
				// it, a longer title stacks them vertically.
				tituloScroll.post(new Runnable()
				{

					@Override
					public void run()
					{
						if(tituloScroll.getLineCount()==1)
							((LinearLayout)findViewById(R.id.contenedor_botones_arriba)).setOrientation(LinearLayout.HORIZONTAL);
						else
							((LinearLayout)findViewById(R.id.contenedor_botones_arriba)).setOrientation(LinearLayout.VERTICAL);
					}
				});
				// A background thread waits until the scroll title has been laid out (line count
				// above zero), then on the UI thread copies its height to the fixed title and
				// picks the orientation of the collapsed-header buttons the same way.
				new Thread(new Runnable()
				{

					@Override
					public void run()
					{
						while(tituloScroll.getLineCount()==0);
						runOnUiThread(new Runnable()
						{
							
							@Override
							public void run()
							{
								titulo.setHeight(tituloScroll.getHeight());
								if(tituloScroll.getLineCount()==1)
									((LinearLayout)findViewById(R.id.contenedor_botones_scroll)).setOrientation(LinearLayout.HORIZONTAL);
								else
									((LinearLayout)findViewById(R.id.contenedor_botones_scroll)).setOrientation(LinearLayout.VERTICAL);
							}
						});		
					}
				}).start();
				
				
				// Purchase records take their address from a linked business record: the business
				// id comes from an "idcomercio" detail of type "datobolsa" or "datocompra".
				if(ficha.getTipo().equals("promocionbolsa")||ficha.getTipo().equals("miscompras"))
				{
					String direccion = "";
					String idComercio = "";
					Cursor c = getContentResolver().query(FichasDetalles.buildFichasDetallesDeFichaIdioma(idFicha, Lang.getLanguage(getApplicationContext())),
							new String[] {"ficha_detalle_id", "nombre", "texto", "tipo"}, null, null, null);

					if (c.moveToFirst())
					{
						do
						{					
							// Index 3 is the detail type and index 1 its name; null or empty
							// business ids are skipped, and a later match overrides an earlier
							// one.
							if(c.getString(3).equals("datobolsa"))
							{	
								if(c.getString(1).equals("idcomercio")&&c.getString(2)!=null)
								{
									if(!c.getString(2).equals(""))
									{
										idComercio = c.getString(2);
									}
								}
							}
							else
							{
								if(c.getString(3).equals("datocompra"))
								{
									if(c.getString(1).equals("idcomercio")&&c.getString(2)!=null)
									{
										if(!c.getString(2).equals(""))
										{
											idComercio = c.getString(2);
										}
									}
								}
							}
						}while(c.moveToNext());
					}

					// The business record supplies name then address, joined as "name, address"
					// when an address exists; if several rows come back the last one wins.
					if(!idComercio.trim().equals(""))
					{
						Cursor ccc = getContentResolver().query(Fichas.buildFichaUriId(idComercio),new String[]{"ficha_id", "direccion", "nombre"}, null, null, null);
						
						if(ccc.moveToFirst())
						{
							do
							{					
								direccion = ccc.getString(2);

								if(ccc.getString(1)!=null &&!ccc.getString(1).equals(""))
								{
									direccion+= ", "+ccc.getString(1);
								}
							}while(ccc.moveToNext());
						}
					}

					if(!direccion.trim().equals(""))
					{
						bloqueDireccion.setVisibility(View.VISIBLE);
						textoDireccionFicha.setText(Html.fromHtml(direccion));
						setTextViewHTML(descripcion,ficha.getTexto());
					}
					else
					{
						bloqueDireccion.setVisibility(View.GONE);
						setTextViewHTML(descripcion,ficha.getTexto());
					}
					// Purchase records also start a sync of type 2 and show the "synchronizing"
					// banner while SyncService reports it is running.
					Intent i = new Intent(this, SyncService.class);		
					Bundle bundle = new Bundle();
					bundle.putInt("tipo", 2);
					SyncService.setSyncEndListener(new SyncEndListener()
					{

						@Override
						public void onSyncEnd(boolean hayCambios)
						{
							findViewById(R.id.linear_sincronizando).setVisibility(View.GONE);
						}
					});
					i.putExtras(bundle);
					startService(i);

					if(SyncService.sincronizando)
						findViewById(R.id.linear_sincronizando).setVisibility(View.VISIBLE);
					else
						findViewById(R.id.linear_sincronizando).setVisibility(View.GONE);
				}
				else
				{
					// Other records use their own address; a null or blank address hides the
					// address block, and the description is set in every case.
					if(ficha.getDireccion()!=null)
					{
						if(ficha.getDireccion().trim().equals(""))
						{
							bloqueDireccion.setVisibility(View.GONE);
							setTextViewHTML(descripcion,ficha.getTexto());
						}
						else
						{
							bloqueDireccion.setVisibility(View.VISIBLE);
							textoDireccionFicha.setText(Html.fromHtml(ficha.getDireccion()));
							setTextViewHTML(descripcion,ficha.getTexto());
						}
					}
					else
					{
						bloqueDireccion.setVisibility(View.GONE);
						setTextViewHTML(descripcion,ficha.getTexto());
					}
				}

				// The schedule block is shown only when neither date equals the fixed value
				// 19000101 and a non-blank place is set.
				if(ficha.getFechaCompletaFin()!=19000101 && ficha.getFechaCompletaIni()!=19000101 && ficha.getLugar()!=null)
				{
					if(ficha.getLugar().trim().equals(""))
						bloqueHorario.setVisibility(View.GONE);
					else
					{
						bloqueHorario.setVisibility(View.VISIBLE);
						String textoHorario = "";
						// Different start and end dates give "from d/MM/yyyy to d/MM/yyyy"; the
						// month comes from the yyyyMMdd integer, so it keeps its leading zero
						// while the day does not.
						if(ficha.getFechaCompletaFin()!=ficha.getFechaCompletaIni())
						{
							textoHorario = getString(R.string.desde)+" "+ ficha.getDiaIni()+"/"+(""+ ficha.getFechaCompletaIni()).substring(4,6)+"/"+ficha.getAnioIni()+
									" "+ getString(R.string.hasta)+" "+ ficha.getDiaFin()+"/"+(""+ ficha.getFechaCompletaFin()).substring(4,6)+"/"+ficha.getAnioFin();
						}
						else
						{
							// Same day: a "from ... to ..." hour range when the hours differ,
							// otherwise a single time.
							if(!ficha.getHoraIni().equals(ficha.getHoraFin()))
							{
								textoHorario = getString(R.string.fecha)+" "+ ficha.getDiaIni()+"/"+(""+ ficha.getFechaCompletaIni()).substring(4,6)+"/"+ficha.getAnioIni()+
										" "+ getString(R.string.desde)+" "+ ficha.getHoraIni() + " " + getString(R.string.hasta)+" "+ficha.getHoraFin();
							}
							else
							{
								textoHorario = getString(R.string.fecha)+" "+ ficha.getDiaIni()+"/"+(""+ ficha.getFechaCompletaIni()).substring(4,6)+"/"+ficha.getAnioIni()+
										" "+ getString(R.string.hora)+" "+ ficha.getHoraIni();
							}
						}

						// The place goes on a new line after the date text.
						textoHorarioFicha.setText(textoHorario+" \n "+ficha.getLugar());
					}
				}
				else
					bloqueHorario.setVisibility(View.GONE);

				  botonQrTexto.setText(getText(R.string.lector_qr));
			        
		        botonVotacionTexto.setText(getText(R.string.votacion));
				
				// insertarBotonLlevame runs before insertarBotonLlamame, and
				// insertarBotonComerciosCercanos runs here before onResume calls
				// anadirFichasDetalle, so the separator and the extra map button depend on this
				// order.
				insertarBotonLlevame();
				insertarBotonLlamame();
				insertarBotonFav();
				insertarBotonCompartir();
				insertarBotonImagenes();
				insertarBotonComerciosCercanos();
				insertarBotonAudio();
				insertarBotonVideo();
				insertarBotonVerRuta();
				insertarBotonPromociones();
				insertarBotonCorreo();
				// The media download starts only after the record and its buttons are set up,
				// since it uses idFicha.
				descargarMedias();
				// Recording the language last means a reload happens again only after a language
				// change.
				idiomaActualActivity = Lang.getLanguage(this);	
			}
		}
	}

	/**
	 * Back first closes an open side panel; only when cerrarPanel reports nothing was closed does
	 * the activity go back. With no menu bound, back does nothing.
	 */
	@Override
	public void onBackPressed()
	{
		if(menu!=null)
		{

			if(!menu.cerrarPanel())
			{
				super.onBackPressed();		
			}
		}
	}

	/**
	 * Collapses the header as the content scrolls: blends its colour, swaps which title container
	 * is visible, and moves the header image up at half the scroll rate.
	 */
	private void onScroll(int yOffset)
	{
		// Fraction of the collapse distance, clamped to 0..1: with ofsetMaxCab 608, a 304 px
		// scroll gives 0.5 and anything past 608 gives 1.
		float porcentaje = ((float)yOffset)/ofsetMaxCab ;

		
		if(porcentaje>1)
			porcentaje = 1;

		if(porcentaje<0)
			porcentaje = 0;
		
		contenedorTituloScroll.setBackgroundColor(Util.fusionarColores(colorArribaCab, colorAbajoCab, porcentaje));

		
		// Once fully scrolled, the fixed title container replaces the scrolling one; INVISIBLE
		// keeps the scrolling one's space in the layout while hiding it.
		if(yOffset>=ofsetMaxCab)
		{
			contenedorTitulo.setVisibility(View.VISIBLE);
			contenedorTituloScroll.setVisibility(View.INVISIBLE);
		}
		else
		{
			contenedorTitulo.setVisibility(View.GONE);
			contenedorTituloScroll.setVisibility(View.VISIBLE);
		}

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contenedorImagenFondo.getLayoutParams();
		
		  // The image container shifts up by height * fraction / 2: with a 600 px layout height
		  // and fraction 0.5, the top margin becomes round(-150) = -150 px.
		  params.topMargin = Math.round(-params.height * (porcentaje/2));
		  contenedorImagenFondo.setLayoutParams(params);
	}

}
