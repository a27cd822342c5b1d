/*
 * Abstract callback whose onDetallesClick receives the chosen CategoriasYFichas entry.
 */
package com.fennebex.templarium.ui.lista_categorias_fichas;

public abstract class LlevameFichasCategoriasListener {
	public abstract void onDetallesClick(CategoriasYFichas dato);
}
