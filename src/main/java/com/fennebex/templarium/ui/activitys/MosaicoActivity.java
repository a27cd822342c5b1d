/*
 * Shows every image found under a fixed root item as a grid, in three columns sized to the screen
 * width. onCreate refills the static listaImagenes through recogerMedias, which walks the item
 * tree recursively through the content provider. For each item it collects the item's own image,
 * and for leaf items also every image in their galleries. It then removes duplicate entries. A tap
 * on a cell opens the gallery viewer at that index and closes this screen.
 */
package com.fennebex.templarium.ui.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.fennebex.templarium.Config;
import com.fennebex.templarium.R;
import com.fennebex.templarium.adapters.GaleriaMosaico.AdapterMosaico;
import com.fennebex.templarium.provider.TemplariumContract;
import com.fennebex.templarium.ui.menu_base.MultipleSlidingPaneLayout;
import com.fennebex.templarium.util.BarraInicializer;
import com.fennebex.templarium.util.Lang;
import com.fennebex.templarium.util.MediaManager;
import com.fennebex.templarium.util.Medidas;
import com.fennebex.templarium.util.MenuInicializer;
import com.fennebex.templarium.util.Util;

import java.util.ArrayList;
import java.util.HashSet;

public class MosaicoActivity extends Activity implements TieneIdioma{

	private MultipleSlidingPaneLayout menu;	
	private GridView gridGaleria;
	Context context;
	/**
	 * Public and static, so the list can be read outside this instance; it is replaced on each
	 * onCreate.
	 */
	public static ArrayList<String> listaImagenes;
	private LinearLayout barra;
	private String idiomaActualActivity = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MediaManager.liberarEspacio(Long.MAX_VALUE);
		setContentView(R.layout.activity_mosaico);
        context = this;
        listaImagenes = new ArrayList<String>();
        // The traversal must finish before initViews hands the list to the adapter.
        recogerMedias(-12);
        cargarViews();
        initViews();
        Config.actividadActual = this;
	}

	/**
	 * Recoge las imagenes a partir de la raiz
	 * @param id identificador del item padre
	 */
	private void recogerMedias(int id) {
		// With a null projection all columns are returned, and the code reads them by position: 0
		// is the id, 2 is the type and 15 is the image file.
		Cursor cursor = getContentResolver().query(TemplariumContract.Items.buildItemsConPadreUri(Lang.getLanguage(this), "" + id, Util.getFechaActualEnString()), null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				listaImagenes.add("file://" + getExternalFilesDir(null) + MediaManager.URL_MEDIA + cursor.getString(15));
				String tipo = cursor.getString(2);
				// Items of type categoria are walked recursively as parents; every other item is
				// treated as a record, and its galleries are read.
				if (tipo.toLowerCase().equals("categoria")) {
					recogerMedias(cursor.getInt(0));
				} else {
					final String[] projectionGaleria = { "Galerias._id", "Galerias.galeria_id" };
					final int idFicha = cursor.getInt(0);
					final Cursor cursorGaleria = getContentResolver().query(TemplariumContract.Galerias.buildGaleriasDeFicha(idFicha, Lang.getLanguage(this)), projectionGaleria, null, null, null);
					if (cursorGaleria.moveToFirst()) {
						do {
							final String[] projectionGaleriaItems = { "Media._id", "Media.url", "Media.media_id" };
							final Cursor cursorGaleriaItems = getContentResolver().query(TemplariumContract.Media.buildMediaGaleriaImagenUri("" + cursorGaleria.getInt(1)), projectionGaleriaItems, null, null, null);
							if (cursorGaleriaItems.moveToFirst()) {
								do {
									// Each gallery image becomes a file URL under the app's
									// external files directory plus the media folder.
									listaImagenes.add("file://" + getExternalFilesDir(null) + MediaManager.URL_MEDIA + cursorGaleriaItems.getString(1));
								} while (cursorGaleriaItems.moveToNext());
							}
							cursorGaleriaItems.close();
						} while (cursorGaleria.moveToNext());
					}
					cursorGaleria.close();
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		// Deduplication runs at the end of every recursive call. The list order is then the
		// HashSet iteration order, not the query order.
		HashSet hs = new HashSet();
		hs.addAll(listaImagenes);
		listaImagenes.clear();
		listaImagenes.addAll(hs);
	}

	/**
	 * Inicia los views
	 */
	private void initViews() {
		gridGaleria.setAdapter(new AdapterMosaico(this, listaImagenes));
		gridGaleria.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            Intent intent = new Intent(MosaicoActivity.this,GaleriaJHS.class);
	            Bundle extras = new Bundle();
	            extras.putInt("id_ficha_atras",0);
	            extras.putInt("id_galeria",0);
	            extras.putInt("origen_galeria",1);
	            // The position is the index into listaImagenes, which is the same list the adapter
	            // shows.
	            extras.putInt("id_imagen_inicio",position);
	            intent.putExtras(extras);
	            MosaicoActivity.this.startActivity(intent);
	            finish();
			}
		});
		MenuInicializer.initMenu(menu, this);
		BarraInicializer.initBarra(barra, menu, " ", this, " ");
	}

	/**
	 * Obtiene los views
	 */
	private void cargarViews() {
		gridGaleria = (GridView) findViewById(R.id.grid_galeria);
		// One third of the screen width per column gives three images per row.
		gridGaleria.setColumnWidth(Medidas.screenWidth(this)/3);
	    gridGaleria.setGravity(Gravity.CENTER);
		menu = (MultipleSlidingPaneLayout) findViewById(R.id.sliding_panels);
		barra = (LinearLayout) findViewById(R.id.action_bar);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MenuInicializer.cerrarTodaLaConfiguracion(menu);
        setLocale();
	}
	
	@Override
	public void setLocale() {
		if(idiomaActualActivity != Lang.getLanguage(this)){
			MenuInicializer.setLocale(menu);
			BarraInicializer.setLocale(barra, getResources().getString(R.string.atras), getResources().getString(R.string.galeria_mosaico_nombre));
			// The language is stored, so the menu and bar texts are refreshed only after the
			// language changes.
			idiomaActualActivity = Lang.getLanguage(this);
		}
	}
}
