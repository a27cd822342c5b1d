/*
 * Wires up the app's sliding side menu and its localization: initMenu looks up the menu's views,
 * applies typefaces, restores saved preferences, and attaches click, search, switch and
 * pane-change listeners. Most list entries either start another activity with flags in a Bundle or
 * show one of four containers in the second pane through abrirPanel. The configuration dropdowns
 * behave as an accordion: animarMenuConfiguracion opens at most one section and records it in the
 * static ABIERTO, and cerrarTodaLaConfiguracion resets it. setLocale reloads every label from
 * string resources and refreshes the contest and survey badge counts from the content provider, so
 * it can be called again after a language change.
 */
package com.fennebex.templarium.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.fennebex.templarium.Config;
import com.fennebex.templarium.R;
import com.fennebex.templarium.animaciones.AnimacionMenuConfiguracion;
import com.fennebex.templarium.provider.TemplariumContract;
import com.fennebex.templarium.ui.activitys.CategoriasFichasFiltroActivity_new;
import com.fennebex.templarium.ui.activitys.CategoriasPadreActivity;
import com.fennebex.templarium.ui.activitys.CreditosActivity;
import com.fennebex.templarium.ui.activitys.MapaActivity;
import com.fennebex.templarium.ui.activitys.MosaicoActivity;
import com.fennebex.templarium.ui.activitys.QrZxingActivity;
import com.fennebex.templarium.ui.activitys.TieneIdioma;
import com.fennebex.templarium.ui.activitys.WebViewActivity;
import com.fennebex.templarium.ui.menu_base.MultipleSlidingPaneLayout;
import com.fennebex.templarium.ui.menu_base.OnPaneChangedListener;

/**
 * Holds only static helpers; all state lives in the menu's views, in Util preferences, and in
 * ABIERTO, which is shared by every menu this class sets up.
 */
public class MenuInicializer {
	
	//numero para cada tipo de selector
	private static int ABIERTO=-1; 
	/**
	 * Selector codes for the collapsible configuration sections. Only their distinctness matters,
	 * since they are compared against ABIERTO, whose value -1 means no section is expanded.
	 */
	private static final int IDIOMA=0, NOTIFICACIONES=1, VACIAR_FAVORITOS=2, CONTENIDO_ADICIONAL=4, PROMOCIONES=3;
	
	/**
	 * Must run after the menu's layout is inflated, because every lookup here casts the result of
	 * findViewById to a concrete widget type. Listeners capture menu and activity, so they act on
	 * this menu and this activity for as long as the views live.
	 */
	public static void initMenu(final MultipleSlidingPaneLayout menu,final Activity activity){
		//poner el tamaño correcto el espacio por la izquierda
		menu.setEspacioIzquierda(Math.round(Medidas.screenWidth(activity)/7.0f)); 
		
		menu.setNumPanelesDeslizables(0);
		
		//cargar estado "Sólo wifi" o "Siempre"
		if(Util.getContenidoAdicionalSiempre(menu.getContext())){
			((ImageView)menu.findViewById(R.id.check_wifi)).setImageResource(R.drawable.check_off);
			((ImageView)menu.findViewById(R.id.check_siempre)).setImageResource(R.drawable.check_on);
		}
		else{
			((ImageView)menu.findViewById(R.id.check_wifi)).setImageResource(R.drawable.check_on);
			((ImageView)menu.findViewById(R.id.check_siempre)).setImageResource(R.drawable.check_off);
		}
		//cargar estado de promociones cercanas
		((Switch) menu.findViewById(R.id.switch1)).setChecked(Util.getComprobarPromocionesCercanas(menu.getContext()));
		((Switch) menu.findViewById(R.id.switch1)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
	        
	        // Fires on every toggle of the nearby-promotions switch, including one made by the
	        // user, and saves the new state before touching the service.
	        @Override  
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
	        	// When turned on, the preference is stored first and any exception from starting
	        	// the service is ignored, so the saved setting stays on even if the start fails.
	        	if(isChecked){   
	        		Util.setComprobarPromocionesCercanas(menu.getContext(), true);
		        	try{
		        		CategoriasPadreActivity.startService();
		        	}catch(Exception e){}
	        	}  
	        	else{
	        		// When turned off, the preference is cleared and the stop call is wrapped the
	        		// same way, so a failing stop does not undo the saved choice.
	        		Util.setComprobarPromocionesCercanas(menu.getContext(), false);
		        	try{
		        		CategoriasPadreActivity.stopService();
		        	}catch(Exception e){}
	        	}
	        }  
	    });
		
		((Switch) menu.findViewById(R.id.switch1)).setTypeface(Typefaces.getNormalTypeface());
		
		
		//poner tipografia del texto
		TextView tituloMenu = ((TextView) menu.findViewById(R.id.texto_titulo_menu));
		// Section titles use the title typeface and list entries use the normal one; the same
		// split holds for every setTypeface call below.
		tituloMenu.setTypeface(Typefaces.getTitleTypeface());
		
		TextView tituloConfig = ((TextView) menu.findViewById(R.id.texto_titulo_configuracion));
		tituloConfig.setTypeface(Typefaces.getTitleTypeface());
		
		//poner tipografia de cada texto de menu secundario
		TextView textoBotonConfig = ((TextView) menu.findViewById(R.id.texto_configuracion_menu));
		// Typefaces for the main list entries; these views are only styled here, and their text is
		// set in setLocale.
		textoBotonConfig.setTypeface(Typefaces.getNormalTypeface());
		TextView textoBotonFavoritos = ((TextView) menu.findViewById(R.id.texto_favoritos_menu));
		textoBotonFavoritos.setTypeface(Typefaces.getNormalTypeface());
		TextView textoBotonConcursos = ((TextView) menu.findViewById(R.id.texto_concursos_menu));
		textoBotonConcursos.setTypeface(Typefaces.getNormalTypeface());
		TextView texto_contenido_adicional_menu_siempre = ((TextView) menu.findViewById(R.id.texto_contenido_adicional_menu_siempre));
		texto_contenido_adicional_menu_siempre.setTypeface(Typefaces.getNormalTypeface());
		TextView texto_contenido_adicional_menu_wifi = ((TextView) menu.findViewById(R.id.texto_contenido_adicional_menu_wifi));
		texto_contenido_adicional_menu_wifi.setTypeface(Typefaces.getNormalTypeface());
		TextView textoBotonEncuestas = ((TextView) menu.findViewById(R.id.texto_encuesta_menu));
		textoBotonEncuestas.setTypeface(Typefaces.getNormalTypeface());
		TextView textoBotonLectorQR = ((TextView) menu.findViewById(R.id.texto_qr_menu));
		textoBotonLectorQR.setTypeface(Typefaces.getNormalTypeface());
		TextView textoBotonPromocionesCercanas = ((TextView) menu.findViewById(R.id.texto_promociones_cercanas_menu));
		textoBotonPromocionesCercanas.setTypeface(Typefaces.getNormalTypeface());		
		TextView textoBotonRedesSociales = ((TextView) menu.findViewById(R.id.texto_redes_sociales_menu));
		textoBotonRedesSociales.setTypeface(Typefaces.getNormalTypeface());
		TextView textoBotonMapaCercanas = ((TextView) menu.findViewById(R.id.texto_mapa_menu));
		textoBotonMapaCercanas.setTypeface(Typefaces.getNormalTypeface());
		TextView textoBotonVaciarFav = ((TextView) menu.findViewById(R.id.texto_borrar_favoritos_menu));
		textoBotonVaciarFav.setTypeface(Typefaces.getNormalTypeface());
		TextView texto_descripcion_contenido_adicional = ((TextView) menu.findViewById(R.id.texto_descripcion_contenido_adicional));
		texto_descripcion_contenido_adicional.setTypeface(Typefaces.getNormalTypeface());
		
		//poner tipografia de cada texto de configuracion
		TextView textoPromocionesMenuConfig = ((TextView) menu.findViewById(R.id.texto_encuestas_concursos_menu));
		// Body text of the configuration section uses the normal face.
		textoPromocionesMenuConfig.setTypeface(Typefaces.getNormalTypeface());
		
		//poner tipografia de cada texto de redes sociales
		TextView textoRedesSociales = ((TextView) menu.findViewById(R.id.texto_redes_configuracion));
		// Social networks section labels.
		textoRedesSociales.setTypeface(Typefaces.getNormalTypeface());
		TextView textoFacebook = ((TextView) menu.findViewById(R.id.facebook_configuracion));
		textoFacebook.setTypeface(Typefaces.getNormalTypeface());
		
		//poner tipografia de cada texto de nuevos botones
		TextView textoTelefonosInteres = ((TextView) menu.findViewById(R.id.texto_telefonos_interes_menu));
		// Labels for the telephone, weather and mosaic entries.
		textoTelefonosInteres.setTypeface(Typefaces.getNormalTypeface());
		TextView textoMeteo = ((TextView) menu.findViewById(R.id.texto_meteo_menu));
		textoMeteo.setTypeface(Typefaces.getNormalTypeface());
		TextView textoMosaico = ((TextView) menu.findViewById(R.id.texto_mosaico_menu));
		textoMosaico.setTypeface(Typefaces.getNormalTypeface());
		
		TextView textoInformacionLocal = ((TextView) menu.findViewById(R.id.texto_informacion_local_menu));
		textoInformacionLocal.setTypeface(Typefaces.getNormalTypeface());
		
		TextView textoNotificaciones = ((TextView) menu.findViewById(R.id.texto_notificaciones_menu));
		textoNotificaciones.setTypeface(Typefaces.getNormalTypeface());
		
		TextView textoCreditosSecun = ((TextView) menu.findViewById(R.id.texto_creditos_menu_secun));
		textoCreditosSecun.setTypeface(Typefaces.getNormalTypeface());
		
		
		// Headers of the two secondary-pane sections use the title face.
		TextView textoTitInfoLocal = ((TextView) menu.findViewById(R.id.texto_titulo_informacion_local));
		textoTitInfoLocal.setTypeface(Typefaces.getTitleTypeface());
		
		TextView textoTitEncuestasConcursos = ((TextView) menu.findViewById(R.id.texto_titulo_encuestas_concursos));
		textoTitEncuestasConcursos.setTypeface(Typefaces.getTitleTypeface());
		
		
		//poner tipografia de cada texto de dropdowns
		TextView textoContenidoAdicional = ((TextView) menu.findViewById(R.id.texto_contenido_adicional));
		// Each dropdown header is made clickable and toggles its own section through
		// animarMenuConfiguracion; the other three headers below follow the same pattern with
		// their own selector code.
		textoContenidoAdicional.setTypeface(Typefaces.getTitleTypeface());
		textoContenidoAdicional.setClickable(true);
		textoContenidoAdicional.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes CONTENIDO_ADICIONAL so the accordion either collapses this section, if it
				// is already the open one, or opens it and collapses the rest.
				animarMenuConfiguracion(CONTENIDO_ADICIONAL, menu);			
			}
		});
		TextView textoPromocionesCercanas = ((TextView) menu.findViewById(R.id.texto_promociones_cercanas));
		textoPromocionesCercanas.setTypeface(Typefaces.getTitleTypeface());
		textoPromocionesCercanas.setClickable(true);
		textoPromocionesCercanas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the nearby-promotions dropdown.
				animarMenuConfiguracion(PROMOCIONES, menu);				
			}
		});
		TextView texto_notificaciones = ((TextView) menu.findViewById(R.id.texto_notificaciones));
		texto_notificaciones.setTypeface(Typefaces.getTitleTypeface());
		texto_notificaciones.setClickable(true);
		texto_notificaciones.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the notifications dropdown.
				animarMenuConfiguracion(NOTIFICACIONES, menu);				
			}
		});
		TextView texto_notificaciones_confi = ((TextView) menu.findViewById(R.id.texto_notificaciones_configuracion));
		// Explanatory text inside the notifications dropdown is not clickable and only gets a
		// typeface.
		texto_notificaciones_confi.setTypeface(Typefaces.getNormalTypeface());
		
		TextView textoFavoritos = ((TextView) menu.findViewById(R.id.texto_favoritos));
		textoFavoritos.setTypeface(Typefaces.getTitleTypeface());
		textoFavoritos.setClickable(true);
		textoFavoritos.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the favourites dropdown that holds the empty-favourites action.
				animarMenuConfiguracion(VACIAR_FAVORITOS, menu);
				
			}
		});
		TextView textoFavoritosConf = ((TextView) menu.findViewById(R.id.texto_favoritos_configuracion));
		textoFavoritosConf.setTypeface(Typefaces.getNormalTypeface());
		
		TextView textoLocalInfo = ((TextView) menu.findViewById(R.id.texto_local_info));
		textoLocalInfo.setTypeface(Typefaces.getTitleTypeface());
		
		TextView textoLocalInformacion = ((TextView) menu.findViewById(R.id.texto_local_informacion));
		// Local information body text.
		textoLocalInformacion.setTypeface(Typefaces.getNormalTypeface());
		
		
		TextView texto_encuestas_concursos = ((TextView) menu.findViewById(R.id.texto_encuestas_concursos));
		texto_encuestas_concursos.setTypeface(Typefaces.getTitleTypeface());
		TextView texto_encuestas_concursos_exp = ((TextView) menu.findViewById(R.id.texto_encuestas_concursos_exp));
		texto_encuestas_concursos_exp.setTypeface(Typefaces.getNormalTypeface());
		
		TextView texto_promociones_configuracion = ((TextView) menu.findViewById(R.id.texto_promociones_configuracion));
		texto_promociones_configuracion.setTypeface(Typefaces.getNormalTypeface());
		
		// Declared final because the editor listener, the search button and the pane listener all
		// read this field.
		final EditText textoBuscar = (EditText) menu.findViewById(R.id.texto_busqueda_menu);
		textoBuscar.setTypeface(Typefaces.getNormalTypeface());
		// Search starts only on the keyboard's search action with non-empty text; in that case the
		// panel closes, the filter activity starts with the text under "filtro", and true is
		// returned to consume the action. Any other action, or empty text, returns false so the
		// editor keeps its default handling.
		textoBuscar.setOnEditorActionListener( new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	            	String texto = textoBuscar.getText().toString();
					if(texto!=null&&texto.length()>0){
						Intent intent = new Intent(menu.getContext(),CategoriasFichasFiltroActivity_new.class);
						Bundle bundle = new Bundle();
						bundle.putString("filtro",texto);
						intent.putExtras(bundle);
						
						menu.cerrarPanel();
						menu.getContext().startActivity(intent);
						return true;
					}
	            }
	            return false;
	        }
	    });
		// Whenever the layout moves to a pane other than index 1, the soft keyboard tied to the
		// search field's window is hidden, so it does not stay on screen over the other pane.
		menu.setOnPaneChangedListener(new OnPaneChangedListener() {
			@Override
			public void OnPaneChangedListener(int indiceNuevoPanel, View nuevoPanel) {
				if(indiceNuevoPanel != 1){
					//Ocultar teclado
					InputMethodManager imm = (InputMethodManager)menu.getContext().getSystemService(
						    Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(textoBuscar.getWindowToken(), 0);
				}
			}
		});
		// The search button does the same thing as the keyboard search action: empty text does
		// nothing; otherwise the panel closes and the filter activity opens with the "filtro"
		// extra.
		ImageButton botonBuscar = (ImageButton)menu.findViewById(R.id.boton_busqueda_menu);
		botonBuscar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String texto = textoBuscar.getText().toString();
				if(texto!=null&&texto.length()>0){
					Intent intent = new Intent(menu.getContext(),CategoriasFichasFiltroActivity_new.class);
					Bundle bundle = new Bundle();
					bundle.putString("filtro",texto);
					intent.putExtras(bundle);
					
					menu.cerrarPanel();
					menu.getContext().startActivity(intent);
				}
			}
		});
		
		// Opens the notification settings page in WebViewActivity using the configured URL and the
		// type code 3 that WebViewActivity reads. The menu panel is left as it is.
		RelativeLayout botonNotificaciones = (RelativeLayout)menu.findViewById(R.id.notificaciones_menu);
		botonNotificaciones.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, WebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", Config.URL_NOTIFICACIONES);
				bundle.putInt("tipo", 3);
				intent.putExtras(bundle);

				activity.startActivity(intent);
						
				
			}
			
		});
		
		//listeners de contenido adicional
		RelativeLayout contenido_adicional_menu_siempre = (RelativeLayout)menu.findViewById(R.id.contenido_adicional_menu_siempre);
		// Selecting "always" saves true and swaps the check images, keeping the same one-on,
		// one-off pair that initMenu restored.
		contenido_adicional_menu_siempre.setClickable(true);
		contenido_adicional_menu_siempre.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Util.setContenidoAdicionalSiempre(menu.getContext(), true);
				
				((ImageView)menu.findViewById(R.id.check_wifi)).setImageResource(R.drawable.check_off);
				((ImageView)menu.findViewById(R.id.check_siempre)).setImageResource(R.drawable.check_on);
			}
			
		});
		
		RelativeLayout contenido_adicional_menu_wifi = (RelativeLayout)menu.findViewById(R.id.contenido_adicional_menu_wifi);
		contenido_adicional_menu_wifi.setClickable(true);
		// Selecting "Wi-Fi only" saves false and swaps the checks back.
		contenido_adicional_menu_wifi.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Util.setContenidoAdicionalSiempre(menu.getContext(), false);
				
				((ImageView)menu.findViewById(R.id.check_wifi)).setImageResource(R.drawable.check_on);
				((ImageView)menu.findViewById(R.id.check_siempre)).setImageResource(R.drawable.check_off);
			}
			
		});
		
		
		//Configuración
		RelativeLayout botonConfig = (RelativeLayout)menu.findViewById(R.id.configuracion_menu);
		// Opens the secondary pane and shows only the configuration container. Each of the four
		// section buttons sets one of the four containers VISIBLE and the other three GONE, so
		// exactly one shows at a time.
		botonConfig.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				menu.abrirPanel();
				menu.findViewById(R.id.linear_redes_sociales).setVisibility(View.GONE);
				menu.findViewById(R.id.configuracion).setVisibility(View.VISIBLE);
				menu.findViewById(R.id.linear_encuestas_concursos).setVisibility(View.GONE);
				menu.findViewById(R.id.linear_informacion_local).setVisibility(View.GONE);

			}
			
		});
		//Favoritos
		RelativeLayout botonFav = (RelativeLayout)menu.findViewById(R.id.favoritos_menu);
		// Opens the filter activity in favourites mode through a boolean extra. The panel is
		// closed before startActivity so the menu is not left open underneath.
		botonFav.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(menu.getContext(),CategoriasFichasFiltroActivity_new.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("favoritos", true);
				intent.putExtras(bundle);
				
				menu.cerrarPanel();
				menu.getContext().startActivity(intent);
			}
			
		});
		//Concursos
		RelativeLayout botonConcursos = (RelativeLayout)menu.findViewById(R.id.concursos_menu);
		// Same launch pattern as favourites, with the "concursos" flag.
		botonConcursos.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(menu.getContext(),CategoriasFichasFiltroActivity_new.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("concursos", true);
				intent.putExtras(bundle);
				
				menu.cerrarPanel();
				menu.getContext().startActivity(intent);
			}
			
		});
		//Encuesta
		RelativeLayout botonEncuestas = (RelativeLayout)menu.findViewById(R.id.encuesta_menu);
		// Same launch pattern, with the "encuestas" flag.
		botonEncuestas.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(menu.getContext(),CategoriasFichasFiltroActivity_new.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("encuestas", true);
				intent.putExtras(bundle);
				
				menu.cerrarPanel();
				menu.getContext().startActivity(intent);
				
			}
			
		});
		//Lector Qr
		RelativeLayout botonQr = (RelativeLayout)menu.findViewById(R.id.qr_menu);
		// Starts the QR reader only while Config.lector_qr_activo is false; the extra "tipo_atras"
		// with value 0 is read by QrZxingActivity.
		botonQr.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(!Config.lector_qr_activo){
					Intent intent = new Intent(menu.getContext(),QrZxingActivity.class);
					Bundle bundle= new Bundle();
					bundle.putInt("tipo_atras",0);
					intent.putExtras(bundle);
					menu.getContext().startActivity(intent);
				}
				// Calls cerrarPanel twice whether or not the reader started, and ignores any
				// exception from either call.
				try{
					menu.cerrarPanel();
					menu.cerrarPanel();
				}
				catch(Exception e){
					
				}
			}
			
		});
		//promociones cercanas
		RelativeLayout botonPromocionesCercanas = (RelativeLayout)menu.findViewById(R.id.promociones_cercanas_menu);
		// Same launch pattern, with the "promociones_cercanas" flag.
		botonPromocionesCercanas.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(menu.getContext(),CategoriasFichasFiltroActivity_new.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("promociones_cercanas", true);
				intent.putExtras(bundle);
				
				menu.cerrarPanel();
				menu.getContext().startActivity(intent);
			}
			
		});
		//Redes Sociales
		RelativeLayout botonRedesSociales = (RelativeLayout)menu.findViewById(R.id.redes_sociales_menu);
		// Shows only the social networks container in the secondary pane.
		botonRedesSociales.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				menu.abrirPanel();
				menu.findViewById(R.id.linear_redes_sociales).setVisibility(View.VISIBLE);
				menu.findViewById(R.id.configuracion).setVisibility(View.GONE);
				menu.findViewById(R.id.linear_encuestas_concursos).setVisibility(View.GONE);
				menu.findViewById(R.id.linear_informacion_local).setVisibility(View.GONE);
				
			}
			
		});
		RelativeLayout botonMapa = (RelativeLayout)menu.findViewById(R.id.mapa_menu);
		// Opens the map with type code 5. The panel is not closed here.
		botonMapa.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(menu.getContext(),MapaActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("tipo", 5);
				intent.putExtras(bundle);
				menu.getContext().startActivity(intent);
			}
			
		});
		RelativeLayout botonFacebook = (RelativeLayout)menu.findViewById(R.id.facebook_menu);
		// Hands the social page address to whatever app handles ACTION_VIEW, then closes the panel
		// twice, as the QR entry does.
		botonFacebook.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage")));
				menu.cerrarPanel();
				menu.cerrarPanel();
			}
			
		});
		RelativeLayout botonBorrarFavoritos = (RelativeLayout)menu.findViewById(R.id.borrar_favoritos_menu);
		// Asks for confirmation before removing every favourite; Cancel only dismisses the dialog.
		botonBorrarFavoritos.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				final AlertDialog.Builder dialogoBorrarFavoritos = new AlertDialog.Builder(menu.getContext());
				 
				// The message comes from Config.actividadActual, while the button labels come from
				// the menu's own context.
				String mensaje = Config.actividadActual.getString(R.string.mensaje_dialogo_borrar_favoritos);
				
				dialogoBorrarFavoritos.setMessage(mensaje);
				 
				dialogoBorrarFavoritos.setPositiveButton(menu.getContext().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
				    @Override
					public void onClick(DialogInterface dialog, int which) {
				    	dialog.dismiss();
				    	// A delete with null selection and null arguments targets every row under
				    	// the favourites URI. Afterwards, an activity that implements TieneIdioma
				    	// has setLocale called so it can redraw its texts.
				    	activity.getContentResolver().delete(TemplariumContract.Favoritos.CONTENT_URI, null, null);
						 if(activity instanceof TieneIdioma){
				    		((TieneIdioma)activity).setLocale();
				    	}
				    }
				});
				
				dialogoBorrarFavoritos.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				 
				dialogoBorrarFavoritos.show();
				
			}
			
		});
		
		//Telefonos de interes
		RelativeLayout botonTelInteres = (RelativeLayout)menu.findViewById(R.id.telefonos_interes_menu);
		// Opens the filter activity in telephones mode using the activity as context. Unlike the
		// other filter entries, it does not close the panel.
		botonTelInteres.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, CategoriasFichasFiltroActivity_new.class);
				Bundle b = new Bundle();
				b.putBoolean("telefonos", true);
				intent.putExtras(b);
				activity.startActivity(intent);
			}
				
		});
		
		//Meteo
		RelativeLayout botonMeteo = (RelativeLayout)menu.findViewById(R.id.meteo_menu);
		// Opens the weather page in WebViewActivity with type code 2.
		botonMeteo.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,WebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", "http://meteo.example/weather?idioma=");
				bundle.putInt("tipo", 2);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
				
		});
		
		//Mosaico
		RelativeLayout botonMosaico = (RelativeLayout)menu.findViewById(R.id.mosaico_menu);
		// Opens the mosaic gallery with no extras.
		botonMosaico.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,MosaicoActivity.class);
				activity.startActivity(intent);
			}
				
		});
		
		//creditos
		RelativeLayout botonCreditosMenu = (RelativeLayout)menu.findViewById(R.id.creditos_menu_secun);
		// Opens the credits screen with no extras.
		botonCreditosMenu.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,CreditosActivity.class);
				activity.startActivity(intent);
			}
				
		});
		
		//Boton encuestas y concursos
		RelativeLayout botonEncuestasConcursos = (RelativeLayout)menu.findViewById(R.id.encuestas_concursos_menu);
		// Shows only the contests and surveys container in the secondary pane.
		botonEncuestasConcursos.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				menu.abrirPanel();
				menu.findViewById(R.id.linear_redes_sociales).setVisibility(View.GONE);
				menu.findViewById(R.id.configuracion).setVisibility(View.GONE);
				menu.findViewById(R.id.linear_encuestas_concursos).setVisibility(View.VISIBLE);
				menu.findViewById(R.id.linear_informacion_local).setVisibility(View.GONE);
				
			}
			
		});
		
		//Boton InformacionLocal
		RelativeLayout botonInformacionLocal = (RelativeLayout)menu.findViewById(R.id.informacion_local_menu);
		// Shows only the local information container in the secondary pane.
		botonInformacionLocal.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				menu.abrirPanel();
				menu.findViewById(R.id.linear_redes_sociales).setVisibility(View.GONE);
				menu.findViewById(R.id.configuracion).setVisibility(View.GONE);
				menu.findViewById(R.id.linear_encuestas_concursos).setVisibility(View.GONE);
				menu.findViewById(R.id.linear_informacion_local).setVisibility(View.VISIBLE);
				
			}
			
		});
		
	}
	
	/**
	 * Collapses all four dropdowns to height 0 and resets ABIERTO so that the next header tap
	 * opens its section instead of toggling it closed.
	 */
	public static void cerrarTodaLaConfiguracion(MultipleSlidingPaneLayout menu){
		ABIERTO = -1;
		
		animarCerrarLayout((LinearLayout) menu.findViewById(R.id.linear_notificaciones_animacion), (TextView)menu.findViewById(R.id.texto_notificaciones));
		animarCerrarLayout((LinearLayout) menu.findViewById(R.id.linear_favoritos_animacion), (TextView)menu.findViewById(R.id.texto_favoritos));
		animarCerrarLayout((LinearLayout) menu.findViewById(R.id.linear_promociones_animacion), (TextView)menu.findViewById(R.id.texto_promociones_cercanas));
		animarCerrarLayout((LinearLayout) menu.findViewById(R.id.linear_contenido_adicional), (TextView)menu.findViewById(R.id.texto_contenido_adicional));
	}
	
	/**
	 * Accordion toggle. Tapping the header that is already open collapses it and sets ABIERTO to
	 * -1; any other tap opens that section, collapses the other three, and records it. Example:
	 * with ABIERTO at NOTIFICACIONES (1), a tap on favourites (2) opens favourites, closes the
	 * rest, and sets ABIERTO to 2; a second tap closes favourites and resets ABIERTO to -1.
	 */
	private static void animarMenuConfiguracion(int tipo,MultipleSlidingPaneLayout menu){
		
		// Any pending animation on the headers is cleared first, so a new toggle does not run
		// alongside a half-finished one.
		borrarTodasLasAnimaciones(menu);
		switch (tipo) {
		case NOTIFICACIONES:
			if(ABIERTO == NOTIFICACIONES){
				animarCerrarLayout((LinearLayout) menu.findViewById(R.id.linear_notificaciones_animacion), (TextView)menu.findViewById(R.id.texto_notificaciones));
				ABIERTO = -1;
			}
			else{
				animarAbrirLayout((LinearLayout) menu.findViewById(R.id.linear_notificaciones_animacion), (TextView)menu.findViewById(R.id.texto_notificaciones));
				animarCerrarLayout((LinearLayout) menu.findViewById(R.id.linear_favoritos_animacion), (TextView)menu.findViewById(R.id.texto_favoritos));
				animarCerrarLayout((LinearLayout) menu.findViewById(R.id.linear_promociones_animacion), (TextView)menu.findViewById(R.id.texto_promociones_cercanas));
				animarCerrarLayout((LinearLayout) menu.findViewById(R.id.linear_contenido_adicional), (TextView)menu.findViewById(R.id.texto_contenido_adicional));
				ABIERTO = NOTIFICACIONES ;
			}
			break;
		case VACIAR_FAVORITOS:
			if(ABIERTO == VACIAR_FAVORITOS){
				animarCerrarLayout((LinearLayout) menu.findViewById(R.id.linear_favoritos_animacion), (TextView)menu.findViewById(R.id.texto_favoritos));
				ABIERTO = -1;
			}
			else{
				animarCerrarLayout((LinearLayout) menu.findViewById(R.id.linear_notificaciones_animacion), (TextView)menu.findViewById(R.id.texto_notificaciones));
				animarAbrirLayout((LinearLayout) menu.findViewById(R.id.linear_favoritos_animacion), (TextView)menu.findViewById(R.id.texto_favoritos));
				animarCerrarLayout((LinearLayout) menu.findViewById(R.id.linear_promociones_animacion), (TextView)menu.findViewById(R.id.texto_promociones_cercanas));
				animarCerrarLayout((LinearLayout) menu.findViewById(R.id.linear_contenido_adicional), (TextView)menu.findViewById(R.id.texto_contenido_adicional));
				ABIERTO = VACIAR_FAVORITOS;
			}
			break;
		case PROMOCIONES:
			if(ABIERTO == PROMOCIONES){
				animarCerrarLayout((LinearLayout) menu.findViewById(R.id.linear_promociones_animacion), (TextView)menu.findViewById(R.id.texto_promociones_cercanas));
				ABIERTO = -1;
			}
			else{
				animarCerrarLayout((LinearLayout) menu.findViewById(R.id.linear_notificaciones_animacion), (TextView)menu.findViewById(R.id.texto_notificaciones));
				animarCerrarLayout((LinearLayout) menu.findViewById(R.id.linear_favoritos_animacion), (TextView)menu.findViewById(R.id.texto_favoritos));
				animarAbrirLayout((LinearLayout) menu.findViewById(R.id.linear_promociones_animacion), (TextView)menu.findViewById(R.id.texto_promociones_cercanas));
				animarCerrarLayout((LinearLayout) menu.findViewById(R.id.linear_contenido_adicional), (TextView)menu.findViewById(R.id.texto_contenido_adicional));
				ABIERTO = PROMOCIONES;
			}
			break;
		case CONTENIDO_ADICIONAL:
			if(ABIERTO == CONTENIDO_ADICIONAL){
				animarCerrarLayout((LinearLayout) menu.findViewById(R.id.linear_contenido_adicional), (TextView)menu.findViewById(R.id.texto_contenido_adicional));
				ABIERTO = -1;
			}
			else{
				animarCerrarLayout((LinearLayout) menu.findViewById(R.id.linear_notificaciones_animacion), (TextView)menu.findViewById(R.id.texto_notificaciones));
				animarCerrarLayout((LinearLayout) menu.findViewById(R.id.linear_favoritos_animacion), (TextView)menu.findViewById(R.id.texto_favoritos));
				animarCerrarLayout((LinearLayout) menu.findViewById(R.id.linear_promociones_animacion), (TextView)menu.findViewById(R.id.texto_promociones_cercanas));
				animarAbrirLayout((LinearLayout) menu.findViewById(R.id.linear_contenido_adicional), (TextView)menu.findViewById(R.id.texto_contenido_adicional));
				ABIERTO = CONTENIDO_ADICIONAL;
			}
			break;
		// An unknown code only clears the animations and leaves ABIERTO unchanged.
		default:
			break;
		}
	}
	
	/**
	 * Animations are started on the header TextViews, not on the containers, so clearing these
	 * four stops any expand or collapse that is still running.
	 */
	private static void borrarTodasLasAnimaciones(MultipleSlidingPaneLayout menu){
		menu.findViewById(R.id.texto_notificaciones).clearAnimation();
		menu.findViewById(R.id.texto_favoritos).clearAnimation();
		menu.findViewById(R.id.texto_promociones_cercanas).clearAnimation();
		menu.findViewById(R.id.texto_contenido_adicional).clearAnimation();
	}
	/**
	 * The target height is the sum of each child's current height plus its top and bottom margins.
	 * Example: children 40 and 60 high with 5 px margins top and bottom give 40+5+5+60+5+5 = 120.
	 * getHeight is 0 for views not yet laid out, so the result depends on the children having been
	 * measured.
	 */
	private static void animarAbrirLayout(LinearLayout linear,TextView textView) {
		double altoFinal = 0;
		for(int i=0; i < linear.getChildCount(); i++){
			altoFinal+=linear.getChildAt(i).getHeight();
			// The cast is valid because the children's parent is a LinearLayout, so their params
			// are LinearLayout.LayoutParams.
			altoFinal+=((LinearLayout.LayoutParams)linear.getChildAt(i).getLayoutParams()).bottomMargin; // cogemos el margen inferior
			altoFinal+=((LinearLayout.LayoutParams)linear.getChildAt(i).getLayoutParams()).topMargin;
		}
		// The animation receives the container and the target height, and it is run on the header
		// TextView.
		AnimacionMenuConfiguracion animacionMenuConfiguracion = new AnimacionMenuConfiguracion(linear.getContext(), linear, altoFinal);
		textView.startAnimation(animacionMenuConfiguracion);
		
	}
	
	private static void animarCerrarLayout(LinearLayout linear,TextView textView) {
		// Collapsing uses the same animation with a target height of 0.
		AnimacionMenuConfiguracion animacionMenuConfiguracion = new AnimacionMenuConfiguracion(linear.getContext(), linear, 0.0);
		textView.startAnimation(animacionMenuConfiguracion);
	}
	
	/**
	 * Pone los textos en el idioma correspondiente.
	 */
	public static void setLocale(MultipleSlidingPaneLayout menu){
		// Clears header animations, then reloads every label and hint from resources so they
		// follow the current locale. The badge counts are re-queried at the end.
		borrarTodasLasAnimaciones(menu);
		
		((TextView) menu.findViewById(R.id.texto_busqueda_menu)).setHint(R.string.buscar);
		((TextView) menu.findViewById(R.id.texto_favoritos_menu)).setText(R.string.favoritos);
		((TextView) menu.findViewById(R.id.texto_promociones_cercanas)).setText(R.string.promociones_cercanas);
		((TextView) menu.findViewById(R.id.texto_configuracion_menu)).setText(R.string.configuracion);
		((TextView) menu.findViewById(R.id.texto_informacion_local_menu)).setText(R.string.informacion_local);
		((TextView) menu.findViewById(R.id.texto_mosaico_menu)).setText(R.string.galeria_mosaico_nombre);
		((TextView) menu.findViewById(R.id.texto_contenido_adicional)).setText(R.string.contenido_adicional);
		((TextView) menu.findViewById(R.id.texto_contenido_adicional_menu_wifi)).setText(R.string.solo_wifi);
		((TextView) menu.findViewById(R.id.texto_promociones_configuracion)).setText(R.string.texto_promociones_descripcion);
		((TextView) menu.findViewById(R.id.texto_encuestas_concursos_menu)).setText(R.string.promociones_cercanas);
		((TextView)menu.findViewById(R.id.texto_titulo_configuracion)).setText(R.string.configuracion);
		((TextView)menu.findViewById(R.id.texto_notificaciones)).setText(R.string.notificaciones);
		((TextView)menu.findViewById(R.id.texto_notificaciones_configuracion)).setText(R.string.texto_not_explicacion);
		((TextView)menu.findViewById(R.id.texto_notificaciones_menu)).setText(R.string.configuracion);
		((TextView)menu.findViewById(R.id.texto_favoritos)).setText(R.string.favoritos);
		((TextView)menu.findViewById(R.id.texto_favoritos_configuracion)).setText(R.string.texto_fav_explicacion);
		((TextView)menu.findViewById(R.id.texto_borrar_favoritos_menu)).setText(R.string.vaciar_favoritos);
		((TextView)menu.findViewById(R.id.texto_titulo_encuestas_concursos)).setText(R.string.concursos_y_encuestas);
		((TextView)menu.findViewById(R.id.texto_encuestas_concursos)).setText(R.string.concursos_y_encuestas);
		((TextView)menu.findViewById(R.id.texto_encuestas_concursos_exp)).setText(R.string.texto_encuestas_concursos_text);
		((TextView)menu.findViewById(R.id.texto_titulo_informacion_local)).setText(R.string.informacion_local);
		((TextView)menu.findViewById(R.id.texto_local_info)).setText(R.string.informacion_local);
		((TextView)menu.findViewById(R.id.texto_local_informacion)).setText(R.string.texto_seleccion_info_local);
		((TextView)menu.findViewById(R.id.texto_telefonos_interes_menu)).setText(R.string.telefonos_de_interes);
		((TextView)menu.findViewById(R.id.texto_meteo_menu)).setText(R.string.info_meteo);
		((TextView)menu.findViewById(R.id.texto_mapa_menu)).setText(R.string.mapa);
		
		((TextView) menu.findViewById(R.id.texto_mapa_menu)).setText(R.string.mapa);
		((TextView) menu.findViewById(R.id.texto_concursos_menu)).setText(R.string.concursos);
		((TextView) menu.findViewById(R.id.texto_encuesta_menu)).setText(R.string.encuestas);
		((TextView) menu.findViewById(R.id.texto_qr_menu)).setText(R.string.lector_qr);
		((TextView) menu.findViewById(R.id.texto_promociones_cercanas_menu)).setText(R.string.promociones_cercanas);
		((TextView) menu.findViewById(R.id.texto_redes_sociales_menu)).setText(R.string.redes_sociales);
		((TextView) menu.findViewById(R.id.texto_mapa_menu)).setText(R.string.mapa);
		((TextView) menu.findViewById(R.id.texto_creditos_menu_secun)).setText(R.string.creditos);
		((TextView) menu.findViewById(R.id.texto_borrar_favoritos_menu)).setText(R.string.vaciar_favoritos);
		
		((TextView) menu.findViewById(R.id.texto_contenido_adicional_menu_siempre)).setText(R.string.siempre);
		((TextView) menu.findViewById(R.id.texto_descripcion_contenido_adicional)).setText(R.string.descripcion_contenido_adicional);
		((TextView) menu.findViewById(R.id.texto_redes_configuracion)).setText(R.string.texto_redes_sociales);
		((TextView) menu.findViewById(R.id.facebook_configuracion)).setText(R.string.facebook);
		
		 // Each badge counts the rows the provider returns for the current language.
		 Context context=menu.getContext();
		TextView badgeConcursos = (TextView)menu.findViewById(R.id.badge_concursos);
		// Walks the cursor to count rows. Example: three rows make the badge visible with text
		// "3". With no rows, the badge's visibility and text are left as they were.
		Cursor c = context.getContentResolver().query(TemplariumContract.Badge.buildConcursosBadge(Lang.getLanguage(context)), null, null, null, null);
		// Both counters start at zero and are only incremented inside the do-while loops that run
		// when moveToFirst succeeds.
		int numConcursosBadge = 0, numEncustasBadge = 0;
		if(c.moveToFirst()){
			badgeConcursos.setVisibility(View.VISIBLE);
			do{
				numConcursosBadge++;
			}while(c.moveToNext()); 
			badgeConcursos.setText(""+numConcursosBadge);
		} 
		// Closes the cursor before the same variable is reused for the survey query.
		c.close();
		
		TextView badgeEncuestas = (TextView)menu.findViewById(R.id.badge_encuestas);
		// Survey badge, counted the same way from its own language-specific URI.
		c = context.getContentResolver().query(TemplariumContract.Badge.buildEncuestasBadge(Lang.getLanguage(context)), null, null, null, null);
		if(c.moveToFirst()){
			
			badgeEncuestas.setVisibility(View.VISIBLE);
			do{
				numEncustasBadge++;
			}while(c.moveToNext()); 
			badgeEncuestas.setText(""+numEncustasBadge);
		}
		// Closes the second cursor.
		c.close();
	}
	
	

}
