/*
 * Shows a web page inside the app's sliding-menu layout, taking the address from the launching
 * intent's extras. cargarIntent reads the type, the id and an encoded address, and for a ficha
 * with no address falls back to the ficha's stored informaciondestacada value. procesarUrl then
 * decodes that address, checks through the content provider that the ficha exists, and re-encodes
 * it with the device's MAC address before onCreate loads it. Each onResume closes the menu
 * configuration and, when the language changed, retitles the bar with the ficha's name.
 */
package com.fennebex.templarium.ui.activitys;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.fennebex.templarium.Config;
import com.fennebex.templarium.R;
import com.fennebex.templarium.provider.TemplariumContract;
import com.fennebex.templarium.ui.menu_base.MultipleSlidingPaneLayout;
import com.fennebex.templarium.util.BarraInicializer;
import com.fennebex.templarium.util.Lang;
import com.fennebex.templarium.util.MediaManager;
import com.fennebex.templarium.util.MenuInicializer;
import com.fennebex.templarium.util.Util;

import java.io.UnsupportedEncodingException;

public class WebViewActivity extends Activity implements TieneIdioma {

	/**
	 * Extra keys read by cargarIntent; the launching intent must use these names.
	 */
	public static final String TAG_URL = "url";
	public static final String TAG_TIPO = "tipo";
    public static final String TAG_TIPO_ATRAS = "tipo_atras";
	public static final String TAG_ID = "id";
	
	/**
	 * Type codes compared against the TAG_TIPO extra; CONCURSO and INICIO are both 0 and ENCUESTA
	 * and FICHA are both 1, so within each pair tipo cannot tell them apart.
	 */
	public static final int CONCURSO = 0;
    public static final int ENCUESTA = 1;
	public static final int FICHA = 1 ;
	public static final int TIEMPO = 2;
	public static final int NOTIFICACIONES= 3;
	public static final int INICIO = 0;

	private MultipleSlidingPaneLayout menu;
	private LinearLayout barra;
	private WebView webView;

    private int tipo;
    private int tipoAtras;
	private int id;
	private String urlEncriptada;
	private String urlDesencriptada;
	private String urlEncriptadaFinal;
	
	/**
	 * Language last applied by setLocale; it stays empty until setLocale first runs.
	 */
	private String idiomaActualActivity = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        //Liberamos el espacio de la cache de imagenes
        MediaManager.liberarEspacio(Long.MAX_VALUE);
		setContentView(R.layout.activity_web_view);

		// Order matters: procesarUrl needs urlEncriptada and id from the intent, and initViews
		// needs the views found by cargarViews.
		cargarIntent();
		cargarViews();
		initViews();
		
		// A valid ficha address wins. Otherwise INICIO launches load nothing, TIEMPO and
		// NOTIFICACIONES load fixed pages, and any other type, including a ficha whose address
		// failed, closes the screen.
		if(procesarUrl()){
	    	webView.loadUrl(urlEncriptadaFinal.replace("leondecerca", "templariumapp"));
		}
		else if(tipo!=INICIO){
			if(tipo==TIEMPO){
				webView.loadUrl("http://tiempo.example/weather?idioma="+Lang.getLanguage(this)+"&idciudad=9");	
			}
			else if(tipo==NOTIFICACIONES){
				webView.loadUrl(Config.URL_NOTIFICACIONES+Util.getDireccionMac(this));
			}
			else{
				finish();
			}
		}
        Config.actividadActual = this;
    }
	
	/*
	 * Genera la direccion codificada de la ficha
	 * Devuelve true si la ficha existe en la bbdd
	 */
	private boolean procesarUrl(){
		// Example: for "p?XYZ" the prefix "p?" is kept as plain text, with the '?' included, and
		// only "XYZ" is Base64-decoded. Any decode, charset or parse failure returns false.
		String url = urlEncriptada;
		
		if(url != null && url.contains("?")){
			String urlSinEncriptar = url.substring(0, url.indexOf("?")+1);		
			String urlEncriptada = url.substring(url.indexOf("?")+1);
			
			byte[] datosDecodificados = null;
			
			try {
				datosDecodificados = Base64.decode(urlEncriptada, Base64.DEFAULT);
			} catch (IllegalArgumentException e) {
	            return false;
			}
			
			String datosDecodificadosString = null;
			try {
				datosDecodificadosString = new String(datosDecodificados, "UTF-8");
			} catch (UnsupportedEncodingException e) {
	            return false;
			}
	
			String cadenaDeControl = "uhHJk2s";
			
			// The control string is removed wherever it appears. When no id came from the intent,
			// the rest must end in a number after its last '=', so "ficha=42" gives id 42.
			String datosDesencriptados = datosDecodificadosString.replace(cadenaDeControl, "");
			urlDesencriptada = urlSinEncriptar + "?" + datosDesencriptados + "&idciudad=9";
			
			if(id==0){
				try{
					id = Integer.parseInt(datosDesencriptados.substring(datosDesencriptados.lastIndexOf("=")+1));
				}
				catch(NumberFormatException e){
		            return false;
				}
			}
			
			// A ficha missing from the local database is rejected even if its address decoded
			// correctly.
			Cursor c = getContentResolver().query(TemplariumContract.Fichas.buildFichaUriId(id+""), null, null, null, null);
			boolean existe = c.moveToFirst();
			c.close();
			if(existe){
				// The payload is rebuilt with the control string at both ends and the MAC appended
				// as idterminal, then Base64-encoded and joined back to the plain prefix.
				datosDesencriptados = cadenaDeControl + datosDesencriptados + "&idterminal=" + Util.getDireccionMac(this) + cadenaDeControl;
			
				byte[] datos = null;
				try {
					datos = datosDesencriptados.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
		            return false;
				}
				datosDesencriptados = Base64.encodeToString(datos, Base64.DEFAULT);
			
				urlEncriptadaFinal = urlSinEncriptar + datosDesencriptados;
				
				return true;
		
			}else {
				return false;
			}
		}
		else {
		    return false;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        MenuInicializer.cerrarTodaLaConfiguracion(menu);
		setLocale();
	}

	private void initViews() {
		MenuInicializer.initMenu(menu, this);
		// The title starts blank; setLocale fills in the ficha's name.
		BarraInicializer.initBarra(barra, menu, " ", this, null);
		
		// A plain WebViewClient keeps followed links inside this WebView instead of passing them
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
	}

	private void cargarViews() {
		menu = (MultipleSlidingPaneLayout) findViewById(R.id.sliding_panels);
		barra = (LinearLayout) findViewById(R.id.action_bar);
		webView = (WebView) findViewById(R.id.web_view);
	}

	private void cargarIntent() {
		Bundle b = getIntent().getExtras();
		
		tipo = b.getInt(TAG_TIPO);
		tipoAtras = b.getInt(TAG_TIPO_ATRAS);
		
		if(tipo==FICHA){
			id = b.getInt(TAG_ID);	
			
			urlEncriptada = b.getString(TAG_URL);	

			if(urlEncriptada==null || urlEncriptada.length()==0){
				// If this row is missing, urlEncriptada stays null and procesarUrl returns false.
				Cursor c = getContentResolver().query(TemplariumContract.Fichas.buildFichaUriId(id+""), new String[]{"informaciondestacada"}, null, null, null);
				if(c.moveToFirst()){
					urlEncriptada = c.getString(0);
					
				}
				c.close();
			}
		}else{
			urlEncriptada = b.getString(TAG_URL);	
		}
	}
	
/********************
 *  Locales          *
 ********************/

	@Override
	public void setLocale() {
        // The screen is translated again only when the current language differs from the last one
        // applied, so most resumes skip the query below.
        if (idiomaActualActivity != Lang.getLanguage(this)) {

            MenuInicializer.setLocale(menu);

            String nombre = null;

            // The ficha's name in the current language becomes the bar title; with no matching row
            // the title stays null.
            Cursor c = getContentResolver().query(TemplariumContract.Fichas.buildFichaUriIdiomaId("" + id, Lang.getLanguage(WebViewActivity.this)), new String[]{"nombre"}, null, null, null);
            if (c.moveToFirst()) {
                nombre = c.getString(0);
            }
            c.close();

            String atras = getString(R.string.atras);

            BarraInicializer.setLocale(barra, atras, nombre);

            idiomaActualActivity = Lang.getLanguage(this);
        }
	}

/********************
 *    Menus y barras            *
 ********************/
	
	@Override
	public void onBackPressed() {
		// Back first closes an open sliding panel and leaves the activity only when no panel was
		// closed.
		if(!menu.cerrarPanel()){
			super.onBackPressed();
		}
	}
}
