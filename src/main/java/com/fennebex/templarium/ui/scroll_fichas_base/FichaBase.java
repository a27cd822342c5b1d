package com.fennebex.templarium.ui.scroll_fichas_base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/***
 * Clase base a partir de la cual se tiene que extender las fichas
 */
public class FichaBase extends RelativeLayout {
    protected float altoTotal; // a rellenar por el programador

    public FichaBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public FichaBase(Context context) {
        super(context);
    }


    public void animacionMostrar(float porcentage) {
            /*0: ficha invisible
             * 1: ficha totalmente visible y en el centro
             */

    }
    public void animacionMovimiento(float porcentage)
    {
        /*Permite realizar animaciones de movimiento
         * con un porcentage del 0% (de invisible a visible) al 100% (de visible a invisible)
         */
    }

    public float getAltoTotal(){
        return  altoTotal;
    }

    public void setAltoTotal(float altoTotal)
    {
        this.altoTotal=altoTotal;
    }


}
