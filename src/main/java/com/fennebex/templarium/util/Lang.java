/*
 * Keeps the chosen UI language in the private preferences file "language" under LanguageToLoad.
 * setLanguage applies it to a context's resources and stores it; getLanguage reads it back.
 */
package com.fennebex.templarium.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

public class Lang {
    public static final String INGLES = "en";
    public static final String ESPANOL = "es";

    public static String getLanguage(Context c){
        SharedPreferences lang = c.getApplicationContext().getSharedPreferences("language", Context.MODE_PRIVATE);
        String languageToLoad = lang.getString("LanguageToLoad", "");
        // An empty stored value means no choice yet, so the configuration's current language is
        // returned, such as "es" on a Spanish device.
        if (languageToLoad.isEmpty())    languageToLoad = c.getResources().getConfiguration().locale.getLanguage();
        return languageToLoad;
    }

    public static void setLanguage(Context c, String nuevoIdioma){
        Resources res = c.getResources();
        // Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // The locale gets the lowercased code, but the code is stored as passed.
        conf.locale = new Locale(nuevoIdioma.toLowerCase());
        res.updateConfiguration(conf, dm);

        SharedPreferences languagepref = c.getSharedPreferences("language", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = languagepref.edit();
        editor.putString("LanguageToLoad", nuevoIdioma);
        editor.commit();
    }
}
