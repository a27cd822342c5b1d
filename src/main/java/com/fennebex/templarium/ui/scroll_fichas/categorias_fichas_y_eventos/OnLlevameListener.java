/*
 * Abstract callback: a subclass implements onLlevame to act on the given CategoriasYFichas item.
 */
package com.fennebex.templarium.ui.scroll_fichas.categorias_fichas_y_eventos;

public abstract class OnLlevameListener
{
	public abstract void onLlevame(CategoriasYFichas ficha);
}
