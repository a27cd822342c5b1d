package com.fennebex.templarium.ui.scroll_fichas.categorias_fichas_y_eventos;

/**
 * The list item of ui.lista_categorias_fichas, with the date and position accessors the cards
 * of this package read. Day, month and year are those of the start date.
 */
public class CategoriasYFichas extends com.fennebex.templarium.ui.lista_categorias_fichas.CategoriasYFichas {

	public CategoriasYFichas(int id) {
		super(id);
	}

	/**
	 * "latitud:longitud"; a bare ":" when the item has no position.
	 */
	public String getPosicionGPS() {
		return getLatitud() + ":" + getLongitud();
	}

	public String getDia() {
		return getDiaIni();
	}

	public String getMes() {
		return getMesIni();
	}

	public String getAnio() {
		return getAnioIni();
	}
}
