package com.fennebex.templarium.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 
 * @brief Class representing a sheet sheet
 *
 */
public class FichaFichas extends Ficha {

    /**
     * The padding overrides below are empty, so the colocarPaddingCabeza call in setIcono does
     * nothing for this type.
     */
    public FichaFichas(Context contexto, AttributeSet atributos) {
        super(contexto, atributos);
    }

    /**
     * Place padding header
     */
    @Override
    public void colocarPaddingCabeza() {

    }

    /**
     * Place padding header with value
     * 
     * @param valor
     *            Padding value
     */
    @Override
    public void colocarPaddingCabezaValorIzq(float valor) {

    }

    /**
     * Place padding header with value
     * 
     * @param valor
     *            Padding value
     */
    @Override
    public void colocarPaddingCabezaValorDer(float valor) {

    }

}
