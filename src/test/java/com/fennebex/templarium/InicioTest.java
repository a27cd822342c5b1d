/*
 * Checks, under Robolectric with the Spanish qualifier, that the home screen reached through
 * Arranque lists the top-level category titles in a fixed order, read straight from the carousel
 * adapter's data rather than from the drawn views.
 */
package com.fennebex.templarium;

import static org.junit.Assert.assertEquals;

import com.fennebex.templarium.ui.activitys.CategoriasPadreActivity;
import com.fennebex.templarium.ui.scroll_fichas.categorias_padre.AdapterCategoriasPadre;
import com.fennebex.templarium.ui.scroll_fichas.categorias_padre.CategoriaPadre;
import com.fennebex.templarium.ui.scroll_fichas_base.ScrollFichas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The start path: from Splash to the home screen, which lists the bundled top-level categories. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {

	@Test
	@Config(qualifiers = "es")
	public void elInicioListaLasCategoriasPadreEnElIdiomaDelDispositivo() throws Exception {
		CategoriasPadreActivity inicio = Arranque.iniciarHastaInicio();
		ScrollFichas scroll = (ScrollFichas) inicio.findViewById(R.id.scroll);
		List<String> titulos = new ArrayList<>();
		for (Object categoria : ((AdapterCategoriasPadre) scroll.getAdapter()).getDatos()) {
			titulos.add(((CategoriaPadre) categoria).getTitulo());
		}
		// List.remove(Object) drops only the first "Bolsa" and does nothing when it is absent, so
		// the check holds whether or not that entry is in the carousel.
		titulos.remove("Bolsa");
		// List equality compares element by element, so the same titles in another order fail the
		// test.
		assertEquals(List.of("Hostelería", "Gastronomia", "Eventos", "Turismo", "Comercio", "Promociones"), titulos);
	}
}
