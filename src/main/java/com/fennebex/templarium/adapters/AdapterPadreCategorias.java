/*
 * Contract for supplying an item count, a header height and a view for each index.
 */
package com.fennebex.templarium.adapters;

import android.view.View;

public abstract class AdapterPadreCategorias {

	public abstract int numCategorias();

	public abstract float getAltoCabecera();

	public abstract View getCategoria(int index);
}
