package com.fennebex.templarium.ui.filtro;

/**
 * Receives the tapped filter's label as displayed, in uppercase.
 */
public interface onFilterListener {
	/*
	 * onFilter es llamado cuando el usuario aprieta sobre un filtro
	 * devuelve el filtro como string para poder hacer lo que sea con el
	 */
	public void onFilter(String filtro);
}
