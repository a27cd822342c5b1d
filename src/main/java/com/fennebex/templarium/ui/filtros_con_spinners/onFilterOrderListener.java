package com.fennebex.templarium.ui.filtros_con_spinners;

/**
 * Receives an order option, a dd-MM-yyyy date or the any-date label.
 */
public abstract class onFilterOrderListener {

	/**
	 * Listener called when an option of the second filter is chosen.
	 * 
	 * @param valor
	 *            the chosen option or date text.
	 */
	public abstract void onFilter(String valor);

}
