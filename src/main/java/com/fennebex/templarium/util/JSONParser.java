package com.fennebex.templarium.util;

import com.fennebex.templarium.services.Myhttpclient;

import java.io.IOException;

public class JSONParser {

    /**
     * Texto JSON devuelto por un GET a url, o "" si la petición falla.
     */
    public static String getJSONFromUrl(String url) {
        try {
            return new Myhttpclient().run(url);
        } catch (IOException e) {
            LogUtils.LOGE("JSONParser", "Error al descargar " + url + ": " + e);
            return "";
        }
    }
}
