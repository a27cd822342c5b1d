/*
 * Shared base for the second-screen card adapters: it holds the caller's item list, a filtered
 * working copy and the map-button listener, and answers the geometry questions asked by
 * AdapterFichasBase. Subclasses only build cards in getFicha and read items through getDatos.
 * filtrarEntidades rebuilds the working copy from the base list, remove edits both lists, and both
 * then call notifiDatasetChange.
 */
package com.fennebex.templarium.ui.scroll_fichas.categorias_fichas_y_eventos;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.fennebex.templarium.R;
import com.fennebex.templarium.ui.scroll_fichas_base.AdapterFichasBase;
import com.fennebex.templarium.ui.scroll_fichas_base.FichaBase;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class AdapterSegundaPantallaBase extends AdapterFichasBase {
	/**
	 * Working list exposed by getCount and getDatos; filtrarEntidades replaces it.
	 */
	private ArrayList<CategoriasYFichas> datos;
	/**
	 * The caller's list, kept by reference as the unfiltered source.
	 */
	private ArrayList<CategoriasYFichas> datos_base;
	private Context context;
	
	/**
	 * -1 means not yet computed; each count is worked out from the screen height on first use and
	 * then reused.
	 */
	private int cabecerasEncima = -1;
	private int cabecerasDebajo = -1;
	
	protected OnLlevameListener llevameListener;
	
	public AdapterSegundaPantallaBase(ArrayList<CategoriasYFichas> datos, Context c) {
		this.datos_base = datos;
		// A copy, so filtering never alters datos_base.
		this.datos = new ArrayList<CategoriasYFichas>(datos_base);
		this.context = c;
	}
	
	@Override
	public boolean getPermitirAnimacionMov(){
		return false;
	}
	
	@Override
	public int getCount() {
		return datos.size();
	}

	@Override
	public boolean getEsInfinito() {
		return false;
	}
	
	@Override
	public float getAltoCabecera() {
		// A header is as tall as a collapsed card.
		float altoReplegado = context.getResources().getDimension(
				R.dimen.tamano_ficha_replegada);
		return altoReplegado;
	}
	
	@Override
	public void detruirFicha( int indice, FichaBase ficha ){
		//No hacemos nada
	}
	
	@Override
	protected int GetCabecerasEncima() {
		if(cabecerasEncima < 0){
			float altoReplegado = context.getResources().getDimension(
					R.dimen.tamano_ficha_replegada);
			float altoDesplegado = context.getResources().getDimension(
					R.dimen.tamano_min_ficha_desplegada);
			float altoTitulo = context.getResources().getDimension(R.dimen.alto_barra);
			
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			int altoPantalla = display.getHeight();
			
			//Cabeceras encima = (AltoPantalla - AltoTitulo - AltoDesplegado) / AltoReplegado / 2, redondeado hacia arriba
			float cabecerasTemp = (altoPantalla - altoTitulo - altoDesplegado) / altoReplegado / 2.0f;
			cabecerasEncima = (int)Math.ceil(cabecerasTemp);
		}
		return cabecerasEncima;
	}

	@Override
	protected int getCabecerasDebajo() {
		if(cabecerasDebajo < 0){
			float altoReplegado = context.getResources().getDimension(
					R.dimen.tamano_ficha_replegada);
			float altoDesplegado = context.getResources().getDimension(
					R.dimen.tamano_min_ficha_desplegada);
			float altoTitulo = context.getResources().getDimension(R.dimen.alto_barra);
			
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			int altoPantalla = display.getHeight();
			
			//Cabeceras debajo = (AltoPantalla - AltoTitulo - AltoDesplegado) / AltoReplegado / 2, truncado
			float cabecerasTemp = (altoPantalla - altoTitulo - altoDesplegado) / altoReplegado / 2.0f;
			// Same formula truncated: 3.05 gives 3 below, so above and below differ by one unless
			// the quotient is whole.
			cabecerasDebajo = (int)cabecerasTemp;
		}
		return cabecerasDebajo;
	}

	public abstract FichaBase getFicha(int indice, Context c);
	
	public ArrayList<CategoriasYFichas> getDatos() {
		return datos;
	}

	/**
	 * The text must not be null. It is lowercased and compared by exact equality with each item's
	 * entity strings, so only lowercase entities can match; items with null entities are skipped,
	 * and an empty text restores the full list.
	 */
	public void filtrarEntidades(String entidades) {
		entidades = entidades.toLowerCase();
		if (entidades.length() > 0) {
			datos = new ArrayList<CategoriasYFichas>();
			for (CategoriasYFichas elemento : datos_base) {
				if (elemento.getEntidades() != null) {
					
					ArrayList<String> entidadeEl = new ArrayList<String>(
							Arrays.asList(elemento.getEntidades()));
	
					if (entidadeEl.contains(entidades))
						datos.add(elemento);
				}
			}
		} else
			datos = new ArrayList<CategoriasYFichas>(datos_base);
		// Runs for both the filtered and the reset case.
		notifiDatasetChange();
	}
	
	public Context getContext(){
		return context;
	}

	/**
	 * Removes the item from the caller's list as well as from the filtered list, so it stays gone
	 * after the next filtrarEntidades.
	 */
	public void remove(CategoriasYFichas objeto) {
		datos_base.remove(objeto);
		datos.remove(objeto);
		notifiDatasetChange();
	}
	
	/**
	 * Passing null makes the map buttons do nothing.
	 */
	public void setLlevameListener(OnLlevameListener llevameListener) {
		this.llevameListener = llevameListener;
	}
}
