/*
 * Shows the credits screen with the shared sliding menu and top bar, and sets its texts through
 * the TieneIdioma setLocale method. onCreate calls MediaManager.liberarEspacio, inflates the
 * layout, looks up the views and then initializes the menu and bar, so getViews must run before
 * iniciarViews, which uses the fields it fills. Each resume closes the configuration panels and
 * sets the localized strings again.
 */
package com.fennebex.templarium.ui.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennebex.templarium.Config;
import com.fennebex.templarium.R;
import com.fennebex.templarium.ui.menu_base.MultipleSlidingPaneLayout;
import com.fennebex.templarium.util.BarraInicializer;
import com.fennebex.templarium.util.MediaManager;
import com.fennebex.templarium.util.MenuInicializer;
import com.fennebex.templarium.util.Typefaces;

public class CreditosActivity extends Activity implements TieneIdioma {

	ImageView logoFennebex;
	TextView disenado;
	LinearLayout barra;
    MultipleSlidingPaneLayout menu;
    LinearLayout logos;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        MediaManager.liberarEspacio(Long.MAX_VALUE);
		
		setContentView(R.layout.activity_info);
		getViews();
		iniciarViews();
		
		Config.actividadActual = this;
	}
	
	
    @Override
    protected void onResume() {      
    	super.onResume();
    	// Running setLocale on every resume reloads the strings after a return to this screen, for
    	// example after a language change elsewhere.
    	MenuInicializer.cerrarTodaLaConfiguracion(menu);
    	setLocale();
    }
    
    @Override
	public void onBackPressed() {
	    // Back first closes an open menu panel; the activity only handles back normally when
	    // cerrarPanel returns false.
	    if (!menu.cerrarPanel()){
	    	super.onBackPressed();    	
	    }
	}
    
    private void iniciarViews () {
    	MenuInicializer.initMenu(menu, this);
		// The bar starts with blank " " texts, and setLocale replaces them with the back label and
		// title.
		BarraInicializer.initBarra(barra, menu, " ", this, " ");
		
		disenado.setTypeface(Typefaces.getNormalTypeface());
    }
    
    private void getViews () {
    	disenado = (TextView) findViewById(R.id.disenado_programado);
		logoFennebex = (ImageView) findViewById(R.id.logotipo_fennebex);
		menu = (MultipleSlidingPaneLayout) findViewById(R.id.sliding_panels);
        barra = (LinearLayout) findViewById(R.id.action_bar);
    }


	@Override
	public void setLocale() {
		
		// getString resolves against the current resources, so each call picks up the active
		// language.
		TextView textView = (TextView) findViewById(R.id.text_financiado_por);
		textView.setText(getString(R.string.financiado_por));
		
		disenado.setText(getString(R.string.Disenado_y_programado_por));
		
		String atras = getString(R.string.atras);
		String titulo = getString(R.string.creditos);
		
		MenuInicializer.setLocale(menu);
		BarraInicializer.setLocale(barra, atras, titulo);
	}
	
}
