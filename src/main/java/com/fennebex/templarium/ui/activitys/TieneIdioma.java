package com.fennebex.templarium.ui.activitys;

/**
 * Screens that re-translate their visible text for the current language.
 */
public interface TieneIdioma {

	/**
	 * Este metodo traduce todo el texto de la pantalla actual
	 */
	public void setLocale();

}
