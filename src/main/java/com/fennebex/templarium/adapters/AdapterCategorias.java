/*
 * Builds one category view per CategoriaPadre for a view that consumes AdapterPadreCategorias.
 * Each getCategoria call inflates a new FichaCategorias and copies the entry's id, colour, icon,
 * title, description and background image into it, tagging it with type CATEGORIA. numCategorias
 * gives the list size, and the header height is fixed at 100.
 */
package com.fennebex.templarium.adapters;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennebex.templarium.R;
import com.fennebex.templarium.ui.scroll_fichas.categorias_padre.CategoriaPadre;
import com.fennebex.templarium.util.FichaCategorias;

import java.util.List;

public class AdapterCategorias extends AdapterPadreCategorias {

	Activity context;
	List<CategoriaPadre> datos;
	FichaCategorias l;

	TextView cabecera;
	TextView descripcion;
	ImageView icono;

	public AdapterCategorias(Activity context, List<CategoriaPadre> datos) {
		super();
		this.datos = datos;
		this.context = context;
	}

	@Override
	public FichaCategorias getCategoria(int indice) {

		// Inflates a new view on each call with no parent. The l field holds only the view from
		// the last call.
		l = (FichaCategorias) context.getLayoutInflater().inflate(
				R.layout.item_categorias_padre, null);

		l.setID(datos.get(indice).getId());
		l.setBackgroundColor(datos.get(indice).getColor());
		l.setIcono(datos.get(indice).getIcono());
		l.setTitulo(datos.get(indice).getTitulo());
		l.setDescripcion(datos.get(indice).getDescripcion());
		// The type is always the literal CATEGORIA here, unlike AdapterCategoriasyFichas, which
		// takes the type from each entry.
		l.setTipo("CATEGORIA");
		l.setImagen(datos.get(indice).getImagenFondo());

		return l;
	}

	@Override
	public int numCategorias() {
		return datos.size();
	}

	@Override
	public float getAltoCabecera() {

		return 100;
	}
}
