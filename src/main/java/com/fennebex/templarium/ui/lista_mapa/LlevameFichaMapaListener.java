/*
 * Callback that the map list adapter calls with a row's DatosListaMapa when its llevame button is
 * pressed.
 */
package com.fennebex.templarium.ui.lista_mapa;

public abstract class LlevameFichaMapaListener {
	public abstract void onDetallesClick(DatosListaMapa dato);
}
