/*
 * Callback for when a card at a given position is selected.
 */
package com.fennebex.templarium.ui.scroll_fichas_base;

public abstract class FichaClickListener {
    public abstract void fichaSeleccionada(int posicion, FichaBase v);
}
