package com.fennebex.templarium.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Tamaños de la pantalla en píxeles.
 */
public class Medidas {

    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenHeigtht(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Alto de la barra de estado del sistema; 0 si el sistema no lo define.
     */
    public static int statusBarHeigtht(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
