package com.fennebex.templarium.ui.activitys;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.fennebex.templarium.Config;
import com.fennebex.templarium.gcm.GMCUtils;
import com.fennebex.templarium.provider.TemplariumContract;
import com.fennebex.templarium.util.MediaManager;
import com.fennebex.templarium.util.PlayServicesUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Entry screen: copies asset images, waits out the rest of one second, caches category images,
 * then opens CategoriasPadreActivity.
 */
public class Splash extends Activity {

    private String idiomaActualActivity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Config.actividadActual = this;
        // Registramos el dispositivo en GCM

        if (PlayServicesUtils.checkGooglePlaySevices(this)) {
            // Iniciamos el servicio de Google Cloud Messaging y nos registramos
            GMCUtils.Register(this);
        }

        // Calculamos el tiempo de espera
        long tiempo_inicial = System.currentTimeMillis();
        MediaManager.copiarImagenesDeAssets(getBaseContext());
        // Restamos al segundo de espera lo que ha tardado la copia de imagenes
        long espera = 1000 - (System.currentTimeMillis() - tiempo_inicial);
        int tiempo = (int) espera;
        // If copying took 300 ms the wait is 700 ms; if it took 1500 ms espera is -500 and is
        // clamped to 0, so the task runs at once.
        tiempo = Math.max(0, tiempo);

        // Comenzamos el temporizador
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Esta es la unica tarea: el hilo del temporizador termina al acabar
                timer.cancel();
                // Cacheamos las imagenes de portada e icono de las categorias
                String[] projection = {"imagenportada_url", "imagenicono_url"};

                Cursor c = Splash.this.getContentResolver().query(
                        TemplariumContract.Categorias.buildCategoriaUri("es"),
                        projection,
                        "categoriapadre_id = ?",
                        null, //No se necesitan selection args
                        null); //No se necesita ordenar nada
                if (c.moveToFirst()) {
                    do {
                        // Column indexes follow the projection order: 0 is the cover image, 1 the
                        // icon.
                        MediaManager.cacheImage(c.getString(0), Splash.this);
                        MediaManager.cacheImage(c.getString(1), Splash.this);
                    } while (c.moveToNext());
                }
                if (c != null) c.close();

                Intent intent = new Intent(Splash.this, CategoriasPadreActivity.class);
                Bundle bundle = new Bundle();
                // Any exception is swallowed, so launching without extras (getExtras returns null)
                // still opens the next screen with an empty bundle.
                try {
                    Bundle bundleReci = getIntent().getExtras();
                    Log.e("Notificaciones", "" + bundleReci.getInt("notificacionesFichas", -1));
                    bundle.putBoolean("notificacionesPromociones", bundleReci.getBoolean("notificacionesPromociones", false));
                    bundle.putInt("notificacionesFichas", bundleReci.getInt("notificacionesFichas", -1));
                } catch (Exception e) {
                    // Ignoramos la exception
                }
                intent.putExtras(bundle);
                startActivity(intent);
                // Cerramos esta actividad para que no se vuelva a ella
                finish();
            }
        };
        timer.schedule(task, tiempo);
    }
}
