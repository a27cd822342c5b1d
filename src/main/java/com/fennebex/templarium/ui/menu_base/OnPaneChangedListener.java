/*
 * Callback told the index and view of the visible panel after a slide.
 */
package com.fennebex.templarium.ui.menu_base;

import android.view.View;

public abstract class OnPaneChangedListener {
	
	public abstract void OnPaneChangedListener(int numeroPanelDesplazado, View panelDesplazado);
		
}
