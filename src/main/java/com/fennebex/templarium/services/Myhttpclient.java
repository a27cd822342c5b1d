package com.fennebex.templarium.services;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Cliente HTTP sencillo. Bloquea: no llamar desde el hilo principal.
 */
public class Myhttpclient {

    /**
     * GET a url; devuelve el cuerpo de la respuesta como texto UTF-8. Una respuesta de error
     * (4xx/5xx) lanza IOException.
     */
    public String run(String url) throws IOException {
        HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = conexion.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int leidos;
            while ((leidos = in.read(buffer)) != -1) {
                out.write(buffer, 0, leidos);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            conexion.disconnect();
        }
    }
}
