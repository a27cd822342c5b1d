/*
 * Builds the card for one category, record or event in the second-level list from
 * item_categorias_fichas and wires its share, map, dial and favourite buttons to the matching
 * CategoriasYFichas. The favourite flag is read from the content provider when the card is built,
 * then kept on the card and flipped after each insert or delete. The map and call buttons are made
 * visible only when the item has a position or a phone. The card's colours tell categories,
 * records and dated events apart.
 */
package com.fennebex.templarium.ui.scroll_fichas.categorias_fichas_y_eventos;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
 * Only getFicha is overridden; list storage, filtering and the map callback come from
 * AdapterSegundaPantallaBase.
 */
public class AdapterCategoriasYFichas extends AdapterSegundaPantallaBase {

	public AdapterCategoriasYFichas(ArrayList<CategoriasYFichas> datos,
			Context c) {
		super(datos, c);
	}

	@Override
	public FichaBase getFicha(int indice, final Context c) {
		// The index addresses the filtered list from getDatos, so after filtrarEntidades the same
		// index can point at a different item.
		final CategoriasYFichas dato = getDatos().get(indice);
		final FichaCategoriasYFichas ficha = (FichaCategoriasYFichas) LayoutInflater
				.from(c).inflate(R.layout.item_categorias_fichas, null);
		
		// Tipo is matched case-insensitively, so "Categoria" and "CATEGORIA" both relabel the map
		// button with R.string.mapa.
		if(dato.getTipo().compareToIgnoreCase("CATEGORIA") == 0){
			((TextView)ficha.findViewById(R.id.texto_llevame_ficha)).setText(R.string.mapa);
		}
		
		// Asignamos el titulo y la descripcion de la ficha
		ficha.setTitulo(dato.getTitulo());
		ficha.setDescripcion(dato.getDescripcion());
		
		ficha.setCompartirClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares the text as shown on the card, with the title and description separated
				// by a newline, through any app that accepts plain text.
				String message = ficha.getTitulo() + "\n" + ficha.getDescripcion();
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, message);
				// Started through the adapter's stored context rather than the c passed to
				// getFicha.
				getContext().startActivity(share);
			}
		});
		
		ficha.setLlevameClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Navigation is left to whoever registered through setLlevameListener; without one
				// the tap does nothing.
				if(llevameListener != null) llevameListener.onLlevame(dato);
			}
		});
		
		ficha.setLlamameClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:" + dato.getTelefono()));
				getContext().startActivity(callIntent);
			}
		});
		
		ficha.setFavoritoClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Toggle: a card marked favourite deletes its provider row, otherwise one is
				// inserted; the card's flag is flipped afterwards in both cases.
				if (ficha.getEsFavorito()){
					Uri uri;
					// A record is addressed by its ficha id with -1 in the category slot; any
					// other tipo by its category id with -1 in the ficha slot.
					if(dato.getTipo().compareToIgnoreCase("FICHA") == 0)
						uri = TemplariumContract.Favoritos.buildFavoritoPorIdCategoriaFicha(-1, dato.getId());
					else
						uri = TemplariumContract.Favoritos.buildFavoritoPorIdCategoriaFicha(dato.getId(), -1);
					
					c.getContentResolver().delete(uri, null, null);
				}else{
					ContentValues values = new ContentValues();
					
					// The inserted row stores 0 in whichever id column does not apply to this
					// tipo.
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
				// Same as negating the flag.
				ficha.setEsFavorito(!ficha.getEsFavorito() ? true : false);
			}
		});
		
		String[] projectionHijos = {"_id"};
		
		Uri uri;
		// Same id choice as the delete path, so the initial state and later deletes address the
		// same row.
		if(dato.getTipo().compareToIgnoreCase("FICHA") == 0)
			uri = TemplariumContract.Favoritos.buildFavoritoPorIdCategoriaFicha(-1, dato.getId());
		else
			uri = TemplariumContract.Favoritos.buildFavoritoPorIdCategoriaFicha(dato.getId(), -1);
		
		//Comprobamos si es favorito
		final Cursor cursor_hijos = c.getContentResolver().query(uri, projectionHijos, null, null, null);
		
		// Any row in the result marks the card as favourite; only emptiness matters, so the cursor
		// is closed at once.
		ficha.setEsFavorito(cursor_hijos.moveToFirst());
		cursor_hijos.close();
		
		// GPS, TELEFONO
		if (dato.getTipo().compareToIgnoreCase("CATEGORIA") != 0) {
			// Anything that is not a category counts as a record here: the map button shows when
			// the position is neither null nor the bare ":" value.
			if ((dato.getPosicionGPS() != null) && (dato.getPosicionGPS().compareToIgnoreCase(":") != 0)) {
				ficha.findViewById(R.id.llevame_ficha).setVisibility(View.VISIBLE);
			}
		} else {
			// For a category, the map button shows when the provider returns at least one row for
			// that category id in the current language.
			Uri uriCategoriaFicha = TemplariumContract.CategoriasFichas.buildCategoriasFichasConGPS(
					Lang.getLanguage(c), dato.getId());
			Cursor cursorFichasGps = c.getContentResolver().query(uriCategoriaFicha, null, null, null, null);
			if (cursorFichasGps.moveToFirst())
				ficha.findViewById(R.id.llevame_ficha).setVisibility(View.VISIBLE);
			cursorFichasGps.close();		
		}

		// The call button appears only for a phone that is not null and not empty.
		if ((dato.getTelefono() != null) && (dato.getTelefono().compareToIgnoreCase("") != 0)) {
			ficha.findViewById(R.id.llamar_ficha).setVisibility(View.VISIBLE);
		}

		// Cambiar color de los elementos según si se trata de un evento o una ficha
		if ("".equals(dato.getDia()) && "".equals(dato.getMes()) && "".equals(dato.getAnio())) {
			// Non-event cards split by tipo: categories get their own background and bar/title
			// colour, everything else gets the record colours. A null day, month or year fails
			// "".equals and is coloured as an event.
			if(dato.getTipo().compareToIgnoreCase("categoria") == 0){
				ficha.setBackgroundColor(c.getResources().getColor(R.color.fondo_categoria));
				ficha.findViewById(R.id.barra_ficha).setBackgroundColor(c.getResources().getColor(R.color.barra_texto_categoria));
				((TextView)ficha.findViewById(R.id.titulo_ficha)).setTextColor(c.getResources().getColor(R.color.barra_texto_categoria));
			}
			else{
				ficha.setBackgroundColor(c.getResources().getColor(R.color.fondo_ficha));
				ficha.findViewById(R.id.barra_ficha).setBackgroundColor(c.getResources().getColor(R.color.morado_claro));
				((TextView)ficha.findViewById(R.id.titulo_ficha)).setTextColor(c.getResources().getColor(R.color.morado_claro));
			}
		} else {
			// Color especial de evento
			ficha.setBackgroundColor(c.getResources().getColor(R.color.fondo_evento));
			ficha.findViewById(R.id.barra_ficha).setBackgroundColor(c.getResources().getColor(R.color.verde_barra));
			((TextView)ficha.findViewById(R.id.titulo_ficha)).setTextColor(c.getResources().getColor(R.color.verde_barra));
		}

		return ficha;
	}
}
