/*
 * Builds event cards from item_evento, showing the day and the month/year next to the title and
 * description on a white background. Buttons are wired as in the category list: share text, map
 * callback, dialer, and a favourite toggle backed by the content provider, whose flag is read once
 * when the card is built. Map and call button visibility depends on the stored position, on a
 * provider query for non-record items, and on the phone field.
 */
package com.fennebex.templarium.ui.scroll_fichas.categorias_fichas_y_eventos;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennebex.templarium.R;
import com.fennebex.templarium.provider.TemplariumContract;
import com.fennebex.templarium.ui.scroll_fichas_base.FichaBase;
import com.fennebex.templarium.util.Lang;

import java.util.ArrayList;

/**
 * Reuses the base list and listener handling; only the layout, the date fields and the colour
 * handling differ from the category adapter.
 */
public class AdapterEventos extends AdapterSegundaPantallaBase {	
	public AdapterEventos(ArrayList<CategoriasYFichas> datos, Context c) {
		super(datos, c);
	}
	
	@Override
	public FichaBase getFicha(int indice, final Context c) {
		final CategoriasYFichas dato = getDatos().get(indice);
		final FichaCategoriasYFichas ficha = (FichaCategoriasYFichas) LayoutInflater
				.from(c).inflate(R.layout.item_evento, null);
		
		if(dato.getTipo().compareToIgnoreCase("CATEGORIA") == 0){
			((TextView)ficha.findViewById(R.id.texto_llevame_ficha)).setText(R.string.mapa);
		}
		
		// Asignamos el titulo y la descripcion de la ficha
		ficha.setTitulo(dato.getTitulo());
		ficha.setDescripcion(dato.getDescripcion());
		
		ficha.setDiaEvento(dato.getDia());
		// Month above year, separated by a newline; a null part shows as the text "null" through
		// string concatenation.
		ficha.setFechaEvento(dato.getMes() + "\n" + dato.getAnio());
		
		// Fixed white background; unlike the other two adapters, no colour here depends on tipo or
		// dates.
		ficha.setBackgroundColor(Color.WHITE);
		
		ficha.setCompartirClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = ficha.getTitulo() + "\n" + ficha.getDescripcion();
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, message);
				getContext().startActivity(share);
			}
		});
		
		ficha.setLlevameClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delegates to the listener registered through setLlevameListener, if any.
				if(llevameListener != null) llevameListener.onLlevame(dato);
			}
		});
		
		ficha.setLlamameClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:" + dato.getTelefono()));
				getContext().startActivity(callIntent);
			}
		});
		
		ficha.setFavoritoClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Deletes the provider row when the card is marked favourite, otherwise inserts
				// one with 0 in the unused id column.
				if (ficha.getEsFavorito()){
					Uri uri;
					if(dato.getTipo().compareToIgnoreCase("FICHA") == 0)
						uri = TemplariumContract.Favoritos.buildFavoritoPorIdCategoriaFicha(-1, dato.getId());
					else
						uri = TemplariumContract.Favoritos.buildFavoritoPorIdCategoriaFicha(dato.getId(), -1);
					
					c.getContentResolver().delete(uri, null, null);
				}else{
					ContentValues values = new ContentValues();
					
					if(dato.getTipo().compareToIgnoreCase("FICHA") == 0){
						values.put("categoria_id", 0);
						values.put("FICHA_ID", dato.getId());
					}
					else{
						values.put("categoria_id", dato.getId());
						values.put("FICHA_ID", 0);
					}
		
					c.getContentResolver().insert(TemplariumContract.Favoritos.CONTENT_URI, values);
				}
				// Flips the card's flag after the provider call in both branches.
				ficha.setEsFavorito(!ficha.getEsFavorito() ? true : false);
			}
		});
		
		String[] projectionHijos = {"_id"};
		
		Uri uri;
		if(dato.getTipo().compareToIgnoreCase("FICHA") == 0)
			uri = TemplariumContract.Favoritos.buildFavoritoPorIdCategoriaFicha(-1, dato.getId());
		else
			uri = TemplariumContract.Favoritos.buildFavoritoPorIdCategoriaFicha(dato.getId(), -1);
		
		//Comprobamos si es favorito
		final Cursor cursor_hijos = c.getContentResolver().query(uri, projectionHijos, null, null, null);
		
		// Favourite if the lookup by ficha or category id returns any row.
		ficha.setEsFavorito(cursor_hijos.moveToFirst());
		cursor_hijos.close();
		
		// GPS, TELEFONO
		if (dato.getTipo().compareToIgnoreCase("ficha") == 0) {
			if ((dato.getPosicionGPS() != null) && (dato.getPosicionGPS().compareToIgnoreCase(":") != 0)) {
				ficha.findViewById(R.id.llevame_ficha).setVisibility(View.VISIBLE);
			}
		} else {
			Uri uriCategoriaFicha = TemplariumContract.CategoriasFichas.buildCategoriasFichasConGPS(
					Lang.getLanguage(c), dato.getId());
			// Shows the map button when at least one row matches this id in the current language.
			Cursor cursorFichasGps = c.getContentResolver().query(uriCategoriaFicha, null, null, null, null);
			if (cursorFichasGps.moveToFirst())
				ficha.findViewById(R.id.llevame_ficha).setVisibility(View.VISIBLE);
			cursorFichasGps.close();		
		}

		// A null or empty phone leaves the call button as the layout defines it.
		if ((dato.getTelefono() != null) && (dato.getTelefono().compareToIgnoreCase("") != 0)) {
			ficha.findViewById(R.id.llamar_ficha).setVisibility(View.VISIBLE);
		}

		return ficha;
	}
	
}
