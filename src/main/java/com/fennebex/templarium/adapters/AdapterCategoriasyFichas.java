/*
 * Builds one FichaFichas view per CategoriasYFichas entry from the item_evento layout, with a
 * white background and the entry's own type. The header height is fixed at 50, half that of
 * AdapterCategorias.
 */
package com.fennebex.templarium.adapters;

import android.app.Activity;

import com.fennebex.templarium.R;
import com.fennebex.templarium.ui.scroll_fichas.categorias_fichas_y_eventos.CategoriasYFichas;
import com.fennebex.templarium.util.FichaFichas;

import java.util.List;

public class AdapterCategoriasyFichas extends AdapterPadreCategorias {

	Activity context;
	List<CategoriasYFichas> datos;
	FichaFichas l;

	public AdapterCategoriasyFichas(Activity context, List<CategoriasYFichas> datos) {
		super();
		this.datos = datos;
		this.context = context;
	}

	@Override
	public FichaFichas getCategoria(int indice) {

		l = (FichaFichas) context.getLayoutInflater().inflate(
				R.layout.item_evento, null);

		l.setID(this.datos.get(indice).getId());
		// 0xFFFFFFFF is ARGB with full alpha, so the background is opaque white rather than a
		// colour taken from the data.
		l.setBackgroundColor(0xFFFFFFFF);
		l.setIcono(datos.get(indice).getIcono());
		l.setTitulo(datos.get(indice).getTitulo());
		l.setDescripcion(datos.get(indice).getDescripcion());
		l.setTipo((datos.get(indice).getTipo()));

		return l;
	}

	@Override
	public int numCategorias() {
		return datos.size();
	}

	@Override
	public float getAltoCabecera() {
		return 50;
	}
}
