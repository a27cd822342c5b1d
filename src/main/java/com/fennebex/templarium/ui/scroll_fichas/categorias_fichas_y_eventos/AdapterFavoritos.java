/*
 * Builds cards for the favourites list, where every item is already a favourite, so the favourite
 * button removes the item instead of toggling it. Removal asks for confirmation in a dialog. On
 * yes, it deletes the provider row and drops the item from both adapter lists through remove, so
 * the card leaves the list. Share, map and dial buttons, button visibility and colours follow the
 * same rules as AdapterCategoriasYFichas.
 */
package com.fennebex.templarium.ui.scroll_fichas.categorias_fichas_y_eventos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
 * Items come in through the base constructor, and remove in the base class also edits the list
 * passed in.
 */
public class AdapterFavoritos extends AdapterSegundaPantallaBase {
	public AdapterFavoritos(ArrayList<CategoriasYFichas> datos, Context c) {
		super(datos, c);
	}
	
	@Override
	public FichaBase getFicha(int indice, final Context c) {
		final CategoriasYFichas dato = getDatos().get(indice);
		// Same layout as the category list, so the same view ids and colour targets apply.
		final FichaCategoriasYFichas ficha = (FichaCategoriasYFichas) LayoutInflater.from(c).inflate(R.layout.item_categorias_fichas, null);
		
		if(dato.getTipo().compareToIgnoreCase("CATEGORIA") == 0){
			((TextView)ficha.findViewById(R.id.texto_llevame_ficha)).setText(R.string.mapa);
		}
		
		// Asignamos el titulo y la descripcion de la ficha
		ficha.setTitulo(dato.getTitulo());
		ficha.setDescripcion(dato.getDescripcion());
		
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
				// Opens the dialer with the number filled in, without calling.
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:" + dato.getTelefono()));
				getContext().startActivity(callIntent);
			}
		});
		
		ficha.setFavoritoClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Nothing changes on tap; only the dialog's positive button deletes.
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(c);
				alertBuilder.setTitle(c.getString(R.string.advertencia));
				alertBuilder.setMessage(c.getString(R.string.advertencia_borrado_favorito));
				alertBuilder.setPositiveButton(c.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Uri uri;
						// A record is addressed by ficha id with -1 for the category; any other
						// tipo by category id with -1 for the ficha.
						if(dato.getTipo().compareToIgnoreCase("FICHA") == 0)
							uri = TemplariumContract.Favoritos.buildFavoritoPorIdCategoriaFicha(-1, dato.getId());
						else
							uri = TemplariumContract.Favoritos.buildFavoritoPorIdCategoriaFicha(dato.getId(), -1);
						
						c.getContentResolver().delete(uri, null, null);
						// Runs after the provider delete. ArrayList.remove(Object) drops the first
						// element equal to dato from each list.
						remove(dato);
					}
				});
				// Empty listener: cancelling just closes the dialog and leaves the row and the
				// card untouched.
				alertBuilder.setNegativeButton(c.getString(android.R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				AlertDialog alerta = alertBuilder.create();
				alerta.show();
			}
		});
		
		// En Favoritos obviamente el propio elemento sera tipo favorito
		ficha.setEsFavorito(true);
		
		// GPS, TELEFONO
		if (dato.getTipo().compareToIgnoreCase("ficha") == 0) {
			if ((dato.getPosicionGPS() != null) && (dato.getPosicionGPS().compareToIgnoreCase(":") != 0)) {
				ficha.findViewById(R.id.llevame_ficha).setVisibility(View.VISIBLE);
			}
		} else {
			Uri uriCategoriaFicha = TemplariumContract.CategoriasFichas.buildCategoriasFichasConGPS(
					Lang.getLanguage(c), dato.getId());
			// Any other tipo shows it when the provider returns at least one row for the id in the
			// current language.
			Cursor cursorFichasGps = c.getContentResolver().query(uriCategoriaFicha, null, null, null, null);
			if (cursorFichasGps.moveToFirst())
				ficha.findViewById(R.id.llevame_ficha).setVisibility(View.VISIBLE);
			cursorFichasGps.close();		
		}

		// The call button appears only for a phone that is not null and not empty.
		if ((dato.getTelefono() != null) && (dato.getTelefono().compareToIgnoreCase("") != 0)) {
			ficha.findViewById(R.id.llamar_ficha).setVisibility(View.VISIBLE);
		}
		
		// Blank day, month and year mean a category or record colour scheme; a null field fails
		// "".equals and is coloured as an event.
		if ("".equals(dato.getDia()) && "".equals(dato.getMes()) && "".equals(dato.getAnio())) {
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
