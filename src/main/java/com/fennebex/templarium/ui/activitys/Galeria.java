/*
 * Shows one gallery as a ViewPager of full images alongside a horizontal thumbnail strip, both
 * built from the same list of image URLs read in "orden" order for the gallery id in the intent.
 * onCreate runs getViews, getDatosBundle and initViews in that order, because initViews needs both
 * the views and idGaleria. Tapping a thumbnail moves the pager to that image, and selecting a page
 * scrolls the strip so its thumbnail is centered. On each resume, setLocale reads the gallery's
 * name for the current language and sets it as the bar title, then records that language.
 */
package com.fennebex.templarium.ui.activitys;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.fennebex.templarium.Config;
import com.fennebex.templarium.R;
import com.fennebex.templarium.provider.TemplariumContract;
import com.fennebex.templarium.ui.list_horizontal_galeria.AdapterListaGaleria;
import com.fennebex.templarium.ui.list_horizontal_galeria.ListViewHorizontal;
import com.fennebex.templarium.ui.menu_base.MultipleSlidingPaneLayout;
import com.fennebex.templarium.ui.view_pager_galeria.PageAdapter;
import com.fennebex.templarium.util.BarraInicializer;
import com.fennebex.templarium.util.Lang;
import com.fennebex.templarium.util.MediaManager;
import com.fennebex.templarium.util.MenuInicializer;

import java.util.ArrayList;

public class Galeria extends FragmentActivity implements TieneIdioma {

	public static final String ID_GALERIA_TAG = "id_galeria";
    public static final String ID_FICHA_ATRAS_TAG = "id_ficha_atras";

    private MultipleSlidingPaneLayout menu;
    private LinearLayout barra;

    private ViewPager imagenes;
    private ListViewHorizontal imagenesMini;

    /**
     * The same list instance goes to both the thumbnail adapter and the page adapter, so position
     * n refers to the same image in each.
     */
    ArrayList<String> objetosLista;
    int idGaleria;
    private int idFichaAtras;

    /**
     * Holds the language setLocale last applied; it starts empty, and setLocale compares it with
     * Lang.getLanguage before querying again.
     */
    private String idiomaActualActivity = "";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


        MediaManager.liberarEspacio(Long.MAX_VALUE);

		setContentView(R.layout.galeria);

        objetosLista = new ArrayList<String>();
		
		getViews();
		
		getDatosBundle();
		
		initViews();
		
		Config.actividadActual = this;
	}
    
    @Override
    protected void onResume() {      
    	super.onResume();
    	
    	MenuInicializer.cerrarTodaLaConfiguracion(menu);
    	setLocale();
    }
	
    private void getViews () {
        imagenesMini = (ListViewHorizontal) findViewById(R.id.lista_horizontal_galeria);
        imagenes = (ViewPager) findViewById(R.id.view_pager_galeria);
        menu = (MultipleSlidingPaneLayout) findViewById(R.id.sliding_panels);
        barra = (LinearLayout) findViewById(R.id.action_bar);
    }
	
	private void initViews () {
		
		//Rellenamos la lista con las urls de las imagenes de la galeria
		Cursor c = getContentResolver().query(TemplariumContract.Media.buildMediaGaleriaImagenUri(idGaleria + ""), new String[]{"url"}, null, null, "orden");
	        
	    // If the gallery has no images, the list stays empty and both the pager and the strip show
	    // nothing.
	    if(c.moveToFirst()) {
	        do {
	            objetosLista.add(c.getString(0));
	        } while(c.moveToNext());
	    }
	    
	    c.close();
		
		//Viewpager y lista de imagenes
		imagenesMini.setAdapter(new AdapterListaGaleria(this, 0, objetosLista));
		imagenesMini.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				imagenes.setCurrentItem(position, true);
			}
			
		});
		
		imagenes.setAdapter(new PageAdapter (getSupportFragmentManager(), objetosLista));
		imagenes.setOnPageChangeListener(new ViewPager.OnPageChangeListener () {

			@Override
			public void onPageScrollStateChanged(int state) {}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				
				//Centra la miniatura seleccionada en la lista horizontal
				float tamanoImgMini = getResources().getDimension(R.dimen.tamano_imagen_mini_galeria);
				// Worked example: position 3, 100 px thumbnails and a 480 px strip give 300 - 240
				// + 50 = 110, so the thumbnail spanning 300 to 400 has its center at 110 + 240 =
				// 350, the middle of the strip. getWidth() / 2 is integer division and is done
				// before the float math.
				float  tamanoTotalDeLaViewMini = position * tamanoImgMini;
				tamanoTotalDeLaViewMini -= imagenesMini.getWidth() / 2;
				tamanoTotalDeLaViewMini += tamanoImgMini / 2;
				
				imagenesMini.scrollTo(Math.round(tamanoTotalDeLaViewMini));
			}
			
		});
		
		MenuInicializer.initMenu(menu, this);
		BarraInicializer.initBarra(barra, menu, " ", this, " "); 
		
	}
	
	private void getDatosBundle () {
		Bundle ficha = getIntent().getExtras();
        // Both ids default to -1 when the extras lack them; the extras bundle itself must be
        // present.
        idGaleria = ficha.getInt(ID_GALERIA_TAG, -1);
        idFichaAtras = ficha.getInt(ID_FICHA_ATRAS_TAG, -1);
	}


	@Override
	public void setLocale() {
		
		if(idiomaActualActivity != Lang.getLanguage(this)) {
			
			//Titulo de la galeria
			String tituloFicha = null;
			// If no name exists for the current language, tituloFicha stays null and is passed to
			// the bar as it is.
			Cursor c = getContentResolver().query(TemplariumContract.Galerias.buildGaleriaPorIdIdioma (idGaleria, Lang.getLanguage(this)), new String[]{"nombre"}, null, null, null);
			
			if(c.moveToFirst()) {
				tituloFicha = c.getString(0);
			}
			
			c.close();
			
			//Barra superior
			String fichaAtras = getString(R.string.atras);
			BarraInicializer.setLocale(barra, fichaAtras, tituloFicha); 
			MenuInicializer.setLocale(menu);
			
			// Recording the language lets later resumes compare against it before running the
			// query again.
			idiomaActualActivity = Lang.getLanguage(this);
		}
	}

	@Override
	public void onBackPressed() {
		// As in the other screens, back first closes an open menu panel and only leaves the
		// activity when no panel was open.
		if (!menu.cerrarPanel()){
	    	super.onBackPressed();    	
	    }
	}
	
}
