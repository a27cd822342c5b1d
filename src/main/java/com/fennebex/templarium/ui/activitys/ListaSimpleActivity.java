/*
 * Shows one of two lists, chosen by boolean extras in the launching Intent: other apps, each with
 * an Android link, or the entries in "Mi bolsa", each with a price and a code. onCreate sets up
 * the menu and bar, reads the flags, starts SyncService and registers a sync-end listener that
 * rebuilds the list and hides the syncing banner. setLocale does the loading: it queries the
 * fichas in the current language, then queries each ficha's detail rows, builds the items and
 * either binds an adapter or shows the empty-list text. The list is rebuilt on every onResume and
 * every time a sync ends.
 */
package com.fennebex.templarium.ui.activitys;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.templarium.Config;
import com.fennebex.templarium.R;
import com.fennebex.templarium.gcm.GMCUtils;
import com.fennebex.templarium.provider.TemplariumContract;
import com.fennebex.templarium.services.SyncEndListener;
import com.fennebex.templarium.services.SyncService;
import com.fennebex.templarium.ui.lista_simple.AdapterAplicaciones;
import com.fennebex.templarium.ui.lista_simple.AdapterMisCompras;
import com.fennebex.templarium.ui.lista_simple.MiCompra;
import com.fennebex.templarium.ui.lista_simple.OtraApp;
import com.fennebex.templarium.ui.menu_base.MultipleSlidingPaneLayout;
import com.fennebex.templarium.util.BarraInicializer;
import com.fennebex.templarium.util.Lang;
import com.fennebex.templarium.util.MediaManager;
import com.fennebex.templarium.util.MenuInicializer;
import com.fennebex.templarium.util.Typefaces;

import java.util.ArrayList;

public class ListaSimpleActivity extends Activity implements TieneIdioma {

	/**
	 * Extra keys that procesarIntent reads to choose which list setLocale builds.
	 */
	public final static String BOLSA_TAG = "opcionBolsa";
	public final static String APP_TAG = "opcionAPP";
	private boolean bolsa; //Lista de productos en "Mi bolsa"?
	private boolean apps; //Lista de otras aplicaciones?
	private String idiomaActualActivity = "";

	ListView lista;//Repositorio de elementos

    private MultipleSlidingPaneLayout menu;
    private LinearLayout barra;
	
	private LinearLayout linearSinc;
	private TextView txtSinc;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        GMCUtils.Register(this);
        MediaManager.liberarEspacio(Long.MAX_VALUE);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_lista_simple);

        barra = (LinearLayout)findViewById(R.id.action_bar);
        menu = (MultipleSlidingPaneLayout)findViewById(R.id.sliding_panels);
        MenuInicializer.initMenu(menu, this);
        BarraInicializer.initBarra(barra, menu, null, this, null);

		// Must run before setLocale, which can first run from onResume or the sync listener, so
		// that apps and bolsa are set by then.
		procesarIntent();

		linearSinc = (LinearLayout)findViewById(R.id.linear_sincronizando);
		txtSinc = (TextView)findViewById(R.id.txt_sincronizando);
		txtSinc.setTypeface(Typefaces.getNormalTypeface());
		
		SyncService.setSyncEndListener(new SyncEndListener() {

			@Override
			public void onSyncEnd(boolean hayCambios) {
				setLocale();
				linearSinc.setVisibility(View.GONE);
			}
		});
		
		lista = (ListView)findViewById(R.id.listSimple);
		// Publishes this activity through a static field in Config that other code can reach.
		Config.actividadActual = ListaSimpleActivity.this;

		lista = (ListView)findViewById(R.id.listSimple);
		Config.actividadActual = this;
		
		// Asks SyncService for a sync with "tipo" 2 each time the activity is created.
		Intent i = new Intent(this, SyncService.class);			
		Bundle bundle = new Bundle();
		bundle.putInt("tipo", 2);
		i.putExtras(bundle);		
		startService(i);

		
		SyncService.setSyncEndListener(new SyncEndListener() {
			
			@Override
			public void onSyncEnd(boolean hayCambios) {
				setLocale();
				linearSinc.setVisibility(View.GONE);
			}
		});
                
        // The banner only reflects the static flag at this moment; afterwards the sync-end
        // listener is what hides it.
        if(SyncService.sincronizando){
        	linearSinc.setVisibility(View.VISIBLE);
        }else{
        	linearSinc.setVisibility(View.GONE);
        }

	}
	
	/**
	 * Procesa los parametros del Intent
	 */
	private void procesarIntent(){
		Bundle b = getIntent().getExtras();
		// Both flags default to false; if neither is set, setLocale builds nothing and leaves the
		// list as it is. If both are set, apps wins.
		apps = b.getBoolean(APP_TAG, false);
		bolsa = b.getBoolean(BOLSA_TAG, false);
	}
	
	
	@Override
	protected void onResume()
	{
		// Rebuilding here lets a language change made elsewhere show up when the user returns to
		// this screen.
		setLocale();
        MenuInicializer.cerrarTodaLaConfiguracion(menu);
		super.onResume();
	}


    @Override
    public void onBackPressed()
    {
        // Back first tries to close a menu panel, and falls through to the default behaviour only
        // when cerrarPanel returns false.
        if(!menu.cerrarPanel())
            super.onBackPressed();

    }

	
	/**
	 * Builds the list in the current language. The outer cursor gives ficha_id, nombre and
	 * descripcion (plus telefono and imagen_url for the bag), ordered by prioridad; each row then
	 * gets its own details query.
	 */
	@Override
	public void setLocale() {
		//Comprobamos que tipo de lista se ha pedido mostrar
		if (apps){
			String[] projection = {
					"ficha_id",
					"nombre",
					"descripcion",
			};
			Cursor c = getContentResolver().query(
					TemplariumContract.Fichas.buildFichaOtrasApp(Lang.getLanguage(ListaSimpleActivity.this)),
					projection,
					null,
					null,
					"prioridad");
			
			//Recorremos el resultado de otras apps, para obtener la url para cada entrada
			String[] columnstmp = {
					"ficha_id",
					"nombre",
					"texto"
			};
			ArrayList<OtraApp> listaDeItems = new ArrayList<OtraApp>();
			if (c.moveToFirst()){
				do {									
					Cursor c2 = getContentResolver().query(
							TemplariumContract.FichasDetalles.buildFichasDetallesDeFichaIdioma(c.getInt(0), Lang.getLanguage(getApplicationContext())),
							columnstmp, 
							null, 
							null, 
							null);					
					
					if (c2.moveToFirst()){
						do {
							// An app is listed only for a detail row named "urlandroid". A ficha
							// without one is skipped, and a ficha with two such rows appears
							// twice.
							if (c2.getString(1).equals("urlandroid")){
								if (c.getInt(0) == c2.getInt(0)){
									// Takes id, name and description from the outer row and the
									// link from the detail row's texto column.
									OtraApp mc = new OtraApp(c.getInt(0), c.getString(1), c.getString(2), c2.getString(2));
									listaDeItems.add(mc);
								}
							}
						} while (c2.moveToNext());
					}
					c2.close();
					
				} while (c.moveToNext());
			}
			if ((c!=null) && (!c.isClosed())){
				c.close();
			}
			
			//Iniciamos los elementos de la app
			MenuInicializer.setLocale(menu);
			BarraInicializer.setLocale(barra, getString(R.string.atras), null);
			
			//Si no se ha cargado ningun elemento mostramos un mensaje de "no hay elementos"
			if (listaDeItems.size()>0){
				findViewById(R.id.txt_no_hay_elementos).setVisibility(View.GONE);
				lista.setAdapter(new AdapterAplicaciones(ListaSimpleActivity.this, 0, listaDeItems));
				lista.setOnItemClickListener(new OnItemClickListener() {
	
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						try{
							// Opens the item's link with ACTION_VIEW, so the system picks
							// whichever app handles that URL.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(((OtraApp)lista.getAdapter().getItem(position)).getUrl())));	
						}catch(ActivityNotFoundException e){
							// Ninguna aplicacion del dispositivo puede abrir el enlace.
						}
					}
				});
			}else{
				// An empty result shows the "no hay elementos" text and clears the adapter.
				lista.setAdapter(null);
				findViewById(R.id.txt_no_hay_elementos).setVisibility(View.VISIBLE);
			}
		}else if (bolsa){
			String[] projection = {
					"ficha_id",
					"nombre",
					"descripcion",
					"telefono",
					"imagen_url",
			};
			Cursor c = getContentResolver().query(
					TemplariumContract.Fichas.buildFichaMiBolsa(Lang.getLanguage(ListaSimpleActivity.this)),
					projection,
					null,
					null,
					"prioridad");
			
			String[] columnstmp = {
					"ficha_id",
					"nombre",
					"texto"
			};
			ArrayList<MiCompra> listaDeItems = new ArrayList<MiCompra>();
			if (c.moveToFirst()){
				do {
					// Every bag ficha gets an entry, even without detail rows; price and code then
					// stay unset.
					MiCompra m = new MiCompra(c.getInt(0));
					m.setDescripcion(c.getString(2));
					m.setNombre(c.getString(1));
					m.setUrlimagen(c.getString(4));					
					Cursor c2 = getContentResolver().query(
							TemplariumContract.FichasDetalles.buildFichasDetallesDeFichaIdioma(c.getInt(0), Lang.getLanguage(getApplicationContext())),
							columnstmp,
							null,
							null,
							null);
					
					if (c2.moveToFirst()){
						do {
							// For example, detail rows (5, "precio", "12,00") and (5, "codigo",
							// "A1") set the price and code of item 5. If a name repeats, the last
							// row wins.
							if (c2.getString(1).equals("precio")){								
								m.setPrecio(c2.getString(2));								
							}else if (c2.getString(1).equals("codigo")){								
								m.setCodigo(c2.getString(2));								
							}
						} while (c2.moveToNext());
					}
					c2.close();
				listaDeItems.add(m);
				} while (c.moveToNext());
			}
			if ((c!=null) && (!c.isClosed())){
				c.close();
			}
			
			//Iniciamos los elementos de la app
			MenuInicializer.setLocale(menu);
			BarraInicializer.setLocale(barra, getString(R.string.atras), null);
			
			//Si no se ha cargado ningun elemento mostramos un mensaje de "no hay elementos"
			if (listaDeItems.size()>0){
				findViewById(R.id.txt_no_hay_elementos).setVisibility(View.GONE);
				lista.setAdapter(new AdapterMisCompras(ListaSimpleActivity.this, 0, listaDeItems));
				
				lista.setOnItemClickListener(new OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						Intent intent = new Intent(ListaSimpleActivity.this, DetallesFichaActivity.class);						
						Bundle b = new Bundle();
						// The position maps straight into listaDeItems because the adapter was
						// built from that same list. The ficha id goes to DetallesFichaActivity
						// under "ficha".
						b.putInt("ficha", listaDeItems.get(position).getIdFicha());
						intent.putExtras(b);						
						startActivity(intent);						
					}
				});
			}else{
				lista.setAdapter(null);
				findViewById(R.id.txt_no_hay_elementos).setVisibility(View.VISIBLE);
			}			
		}
		// Records which language the current list was built in.
		idiomaActualActivity = Lang.getLanguage(ListaSimpleActivity.this);
	}

}
