/*
 * Runs background synchronisation in a started service: each start intent carries an int tipo
 * extra that picks one job, namely a full content sync, a BOLSA sync, media image downloads, a
 * statistic insert or upload, or a push registration. Full and BOLSA syncs fetch JSON on an
 * AsyncTask, turn table rows into ContentProviderOperation inserts or deletes, and apply them in
 * one batch. Image downloads compare each media row's version with version_interna and queue
 * Volley requests for the stale ones. A static AtomicInteger counts open units across intents;
 * endQueue closes one and, at zero, calls syncEndListener on the main thread.
 */
package com.fennebex.templarium.services;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.format.Time;
import android.util.Base64;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.fennebex.templarium.Config;
import com.fennebex.templarium.provider.TemplariumContract;
import com.fennebex.templarium.util.ComunicacionesWS;
import com.fennebex.templarium.util.Estadistica;
import com.fennebex.templarium.util.Lang;
import com.fennebex.templarium.util.LogUtils;
import com.fennebex.templarium.util.MediaManager;
import com.fennebex.templarium.util.MyVolley;
import com.fennebex.templarium.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncService extends Service {
    private static final String TAG = LogUtils.makeLogTag(SyncService.class);
    /**
     * Extra key for the job selector. MEDIA and TOTAL are also values of it, and MEDIA equals
     * CATEGORIA (0) while TOTAL equals FICHA (1). So a tipo of 0 runs a media download, and 1 or 3
     * falls through to the full sync.
     */
    public static final String TAG_TIPO = "tipo";
    public static final int CATEGORIA = 0;
    public static final int FICHA = 1;
    public static final int BOLSA = 2;
    public static final int COMPRAR = 3;
    public static final int MEDIAS = 4;
    public static final int ESTADISTICAS = 5;
    public static final int SINCRONIZAR_ESTADISTICAS = 6;
    public static final int PUSH = 7;
    /**
     * Extra key for the id used by a single media download. It is a category id when tipo_media is
     * MEDIA and a ficha id otherwise. An absent key reads as 0, and category 0 downloads nothing.
     */
    public static final String TAG_ID = "id";
    public static final String TAG_TOKEN = "token";
    /**
     * Chooses category or ficha images for a single media download. It defaults to 1, so only an
     * explicit MEDIA (0) selects the category path.
     */
    public static final String TAG_TIPO_MEDIA = "tipo_media";
    /**
     * Extra key for a String array of media ids, read when tipo is MEDIAS. Each non-null entry is
     * parsed with Integer.parseInt.
     */
    public static final String ARRAY_MEDIAS = "array_medias";
    /**
     * Pending units of work: started jobs and queued media requests. Static, so it is shared by
     * every intent, and atomic, because worker threads close units at the same time.
     */
    private static final AtomicInteger startedQueues = new AtomicInteger();
    /**
     * Receives onSyncEnd(hayCambios) on the main thread once the open-unit count drops to 0 or
     * below. It is static, so it outlives the service instance and keeps whichever listener was
     * set last.
     */
    private static SyncEndListener syncEndListener;
    /**
     * Called on the main thread after each single image request that got a response, whether or
     * not its JSON could be processed. Error responses do not call it.
     */
    private static SyncImageEndListener syncImageEndListener;
    /**
     * Set to true on the main thread when a job starts. It goes back to false only in the
     * main-thread runnable that endQueue posts at zero, so it stays true while any unit is open.
     */
    public static boolean sincronizando = false;
    public static final int MEDIA = 0;
    public static final int TOTAL = 1;
    public static int ID_Compra = 0;
    /**
     * Set by each table processor for every row it reads and by each successful image save.
     * endQueue reports it to the end listener and then clears it. It is written from worker
     * threads and read on the main thread.
     */
    private boolean hayCambios;
    /**
     * Read by insertarEstadistica when a tipo ESTADISTICAS intent runs, so callers set it before
     * starting the service. Each such intent writes whatever object is held here at that moment.
     */
    public static Estadistica estadistica;
    /**
     * Partial wake lock that keeps the CPU on while jobs run. It is created and acquired on the
     * first handled intent of this instance and released in onDestroy, so one acquire pairs with
     * one release.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * Gates console(). While this is true, every console message goes to Log.e under the tag
     * console.
     */
    private boolean mostrarConsole = true;

    /**
     * Replaces the single static end listener. Passing null stops the notifications, because
     * endQueue checks for null before calling it.
     */
    public static void setSyncEndListener(SyncEndListener eventListener) {
        syncEndListener = eventListener;
    }

    public static void setSyncImageEndListener(SyncImageEndListener eventListener) {
        syncImageEndListener = eventListener;
    }

    /**
     * Returning null means clients cannot bind. Work arrives only through startService intents and
     * onStartCommand, so state that must survive between intents is kept in static fields.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Dispatches one start intent on the main thread. Each job that starts must call endQueue
     * exactly once for the unit counted here, either directly or from its thread or AsyncTask.
     * Otherwise the count never reaches 0 and the end listener never fires.
     */
    private void handleIntent(Intent intent) {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The null check makes later intents reuse the lock already held instead of acquiring it
        // again, so the single release in onDestroy balances it.
        if (mWakeLock == null) {
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            mWakeLock.acquire();
        }

        // True only for tipo MEDIA (0) or MEDIAS (4). For example, an intent with tipo 4 takes the
        // media branch and reads ARRAY_MEDIAS, while one with tipo 2 falls to the else branch and
        // runs the BOLSA sync.
        boolean tipoDescarga = getTipoDescarga(intent);

        RequestQueue queue = MyVolley.getRequestQueue();

        // Nothing runs without a request queue. sincronizando is set only when a job actually
        // starts, and each started job counts one pending unit that it closes with endQueue.
        if (queue != null && intent != null) {
            sincronizando = true;
            startedQueues.incrementAndGet();
            if (tipoDescarga) {

                // getTipoDescarga returned true only if tipo was 0 or 4. Neither value can come
                // from the default TOTAL, so the extras are present here.
                Bundle bundle = intent.getExtras();
                if (bundle.getInt(TAG_TIPO, TOTAL) == MEDIA) {
                    descargaMedia(intent, queue);
                } else if (bundle.getInt(TAG_TIPO, TOTAL) == MEDIAS) {
                    descargarMediaArray(intent, queue);
                }
            } else {
                // Without extras, tipo reads as TOTAL, so an intent with no extras runs the full
                // sync.
                Bundle bundle = intent.getExtras() != null ? intent.getExtras() : Bundle.EMPTY;
                if (bundle.getInt(TAG_TIPO, TOTAL) == BOLSA) {
                    descargarMiBolsa_new();
                } else if (bundle.getInt(TAG_TIPO, TOTAL) == ESTADISTICAS) {
                    // Any exception from writing the statistic is swallowed here, including one
                    // from a null estadistica.
                    try {
                        insertarEstadistica(queue);
                    } catch (Exception exp) {
                    }
                    // The insert runs synchronously on the main thread, so the unit is closed
                    // right after it, whether it succeeded or threw.
                    endQueue();
                } else if (bundle.getInt(TAG_TIPO, TOTAL) == SINCRONIZAR_ESTADISTICAS) {
                    sincronizarEstadisticas();
                } else if (bundle.getInt(TAG_TIPO, TOTAL) == PUSH) {
                    String tokenPush = bundle.getString(TAG_TOKEN);
                    // Config.actividadActual supplies the Context for the language and device id
                    // in the registration URL. registroPush closes the unit from its own thread
                    // once the call returns.
                    registroPush(tokenPush, Config.actividadActual);
                } else {
                    descargaTotal_new();
                }
            }
        }
    }


    /**
     * Sends the stored statistics on a new thread, off the main thread, and closes the
     * handleIntent unit after ComunicacionesWS.enviarEstadisticas returns.
     */
    private void sincronizarEstadisticas() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ComunicacionesWS.enviarEstadisticas();
                endQueue();
            }
        }).start();
    }

    /**
     * Builds one insert of the current estadistica into the statistics table, with the device
     * column taken from Util.getDireccionMac. It applies the insert as a single-operation batch on
     * the calling thread. RemoteException and OperationApplicationException are printed and not
     * rethrown, so the caller still closes its unit.
     */
    private void insertarEstadistica(RequestQueue queue) {
        ArrayList<ContentProviderOperation> batchOperations = new ArrayList<>();
        ContentValues values = new ContentValues();

        values.put("indicador_id", estadistica.getIndicador());
        values.put("fecha_hora", estadistica.getFechaHora());
        values.put("origen_tipo", estadistica.getOrigenTipo());
        values.put("entidad_tipo", estadistica.getEntidadTipo());
        values.put("entidad_id", estadistica.getEntidadId());
        values.put("dispositivo", Util.getDireccionMac(Config.actividadActual));
        values.put("version", estadistica.getVersion());

        batchOperations.add(ContentProviderOperation.newInsert(TemplariumContract.Estadisticas.CONTENT_URI).withValues(values).build());
        try {
            Log.e("Estadisticas", "añadimos estadistica-> indicador:" + estadistica.getIndicador()
                    + ", fecha_hora:" + estadistica.getFechaHora()
                    + ", origen_tipo:" + estadistica.getOrigenTipo()
                    + ", entidad-tipo:" + estadistica.getEntidadTipo()
                    + ", entidad_id:" + estadistica.getEntidadId()
                    + ", mac:" + Util.getDireccionMac(Config.actividadActual));
            // applyBatch sends every operation in the list to the provider registered under this
            // authority, so the operation URIs are expected to belong to that provider.
            getContentResolver().applyBatch("com.fennebex.templarium", batchOperations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues an image request for each media id in ARRAY_MEDIAS and skips null entries. Each
     * request adds its own unit before it is queued, and the closing endQueue closes only the
     * handleIntent unit, so the end listener waits for the last response. A non-numeric entry
     * makes parseInt throw NumberFormatException.
     */
    private void descargarMediaArray(Intent intent, RequestQueue queue) {
        String[] medias = intent.getStringArrayExtra(ARRAY_MEDIAS);
        for (int i = 0; i < medias.length; i++) {
            if (medias[i] != null)
                descargaMedia(Integer.parseInt(medias[i]), queue);
        }
        // For example, with ids "7", null and "9" where both media are stale, the count goes 1, 2,
        // 3 while queueing. This call brings it to 2, and the two responses bring it to 0, where
        // the listener fires.
        endQueue();
    }


    /**
     * Picks category or ficha images from tipo_media. The actual version check and request for
     * each image happen in descargaMedia(int, RequestQueue).
     */
    private void descargaMedia(Intent intent, RequestQueue queue) {
        boolean tipoDescargaMedia = getTipoDescargaMedia(intent);
        if (tipoDescargaMedia) {
            descargaMediaCategoria(intent, queue);
        } else {

            descargaMediaFicha(intent, queue);
        }
        // Called once after the requests for this intent are queued. With nothing queued, the
        // count goes back to 0 and the end listener fires right away.
        endQueue();

    }

    /**
     * Queues images related to one ficha in a fixed order: the first gallery's media, the nearby
     * comercios' covers, the covers of fichas on this ficha's routes, and then the ficha's own
     * cover. A media id reached through several paths is checked again each time and, while still
     * stale, is queued once per path, each adding its own unit.
     */
    private void descargaMediaFicha(Intent intent, RequestQueue queue) {
        int idFicha = getFichaId(intent);
        descargarGaleriaFicha(idFicha, queue);
        descargarPortadaComercios(idFicha, queue);
        descargarPortadasRutasFichas(idFicha, queue);
        descargarPortadaFicha(idFicha, queue);
    }

    /**
     * Fetches the fichas and fichas_detalles for this device on an AsyncTask and applies them as
     * one batch. The handleIntent unit is closed in onPostExecute.
     */
    private void descargarMiBolsa_new() {

        console("---------------------------");
        console("Inicio descarga mi bolsa...");

        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                Myhttpclient cliente = new Myhttpclient();
                // The device id from Util.getDireccionMac is appended straight to the base URL,
                // with no separator or encoding added here.
                String URL = Config.SYNC_CONTENIDO_MIS_COMPRAS + Util.getDireccionMac(Config.actividadActual);

                try {
                    console("---------------------------");
                    console(URL);
                    String resultado = cliente.run(URL);
                    console(resultado);

                    JSONObject respuesta = null;
                    // A reply that is not a JSON object throws here, doInBackground returns false,
                    // and nothing is written.
                    respuesta = new JSONObject(resultado);
                    console("Respuesta");
                    // A missing fichas or fichas_detalles array is caught by this inner handler.
                    // In that case no batch is applied, but the task still returns true.
                    try {
                        ArrayList<ContentProviderOperation> batchOperations = new ArrayList<>();
                        // Fichas are queued before their details, so inside applyBatch the ficha
                        // rows are written first.
                        ProcesaFichas(respuesta.getJSONArray("fichas"), batchOperations);
                        ProcesaFichasDetalle(respuesta.getJSONArray("fichas_detalles"), batchOperations);
                        try {
                            getContentResolver().applyBatch("com.fennebex.templarium", batchOperations);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } catch (OperationApplicationException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

            // Runs on the main thread, whether or not the reply could be fetched and read.
            protected void onPostExecute(Boolean resultado) {
                endQueue();
            }

        };
        // execute uses AsyncTask's default executor, so on current platforms this task and the
        // full sync task run one after another rather than side by side.
        task.execute();
    }

    /**
     * Queues the cover image named by imagenportada_id for every row the ficha-id query returns.
     * Any exception here is logged, and the remaining steps of descargaMediaFicha still run.
     */
    private void descargarPortadaFicha(int idFicha, RequestQueue queue) {
        try {
            Cursor portadaFicha = getContentResolver().query(TemplariumContract.Fichas.buildFichaUriId(idFicha + ""), new String[]{"imagenportada_id"}, null, null, null);
            if (portadaFicha.moveToFirst()) {
                do {
                    descargaMedia(portadaFicha.getInt(0), queue);
                }
                while (portadaFicha.moveToNext());
            }
            portadaFicha.close();
        } catch (Exception e) {
            Log.e("Error descarga portada", e.getMessage());
        }
    }

    /**
     * For each route linked to this ficha, queues the cover of every ficha listed on that route in
     * the current language. Each inner cursor is closed before the outer cursor moves to the next
     * route.
     */
    private void descargarPortadasRutasFichas(int idFicha, RequestQueue queue) {
        Cursor rutasFicha = getContentResolver().query(TemplariumContract.FichasRutas.buildFichaRutas(idFicha + ""), new String[]{"RUTA_ID"}, null, null, null);
        if (rutasFicha.moveToFirst()) {
            do {
                Cursor fichasEnRuta = getContentResolver().query(TemplariumContract.RutasFichas.buildFichasEnRutaUri(rutasFicha.getInt(0), Lang.getLanguage(getBaseContext())), new String[]{"imagenportada_id"}, null, null, null);
                if (fichasEnRuta.moveToFirst()) {
                    do {
                        descargaMedia(fichasEnRuta.getInt(0), queue);

                    }
                    while (fichasEnRuta.moveToNext());
                }
                fichasEnRuta.close();

            }
            while (rutasFicha.moveToNext());

        }
        rutasFicha.close();
    }

    /**
     * Queues the cover image of each comercio the provider lists near this ficha for the current
     * language. Only the imagenportada_id column is read.
     */
    private void descargarPortadaComercios(int idFicha, RequestQueue queue) {
        Cursor comercios = getContentResolver().query(TemplariumContract.Fichas.buildFichaComerciosCercanos(idFicha + "",
                Lang.getLanguage(getBaseContext())),
                new String[]{"imagenportada_id"},
                null, null, null);
        if (comercios.moveToFirst()) {
            do {
                descargaMedia(comercios.getInt(0), queue);
            }
            while (comercios.moveToNext());
        }
        comercios.close();

    }

    /**
     * Queues every media of the first gallery linked to the ficha. Other galleries of the same
     * ficha are not visited, because the outer cursor is read only at its first row.
     */
    private void descargarGaleriaFicha(int idFicha, RequestQueue queue) {
        Cursor galerias = getContentResolver().query(TemplariumContract.Galerias.buildGaleriasDeFicha(idFicha, Lang.getLanguage(getBaseContext())), new String[]{"galerias.galeria_id"}, null, null, null);
        int idGaleria = 0;
        if (galerias.moveToFirst()) {
            idGaleria = galerias.getInt(0);
            Cursor mediasGaleria = getContentResolver().query(TemplariumContract.Media.buildMediaGaleriaImagenUri(idGaleria + ""), new String[]{"media.media_id"}, null, null, null);
            if (mediasGaleria.moveToFirst()) {
                do {
                    int idMedia = mediasGaleria.getInt(0);
                    descargaMedia(idMedia, queue);
                }
                while (mediasGaleria.moveToNext());
            }
            mediasGaleria.close();
        }
        galerias.close();
    }

    /**
     * Reads TAG_ID from the extras; an absent key gives 0.
     */
    private int getFichaId(Intent intent) {
        Bundle datosIntent = intent.getExtras();
        return datosIntent.getInt(TAG_ID, 0);
    }

    /**
     * For a non-zero category id, queues the media of every item whose parent is that category.
     * The URI also carries the current language and the current date from
     * Util.getFechaActualEnString.
     */
    private void descargaMediaCategoria(Intent intent, RequestQueue queue) {
        int idCategoria = getCategoriaId(intent);
        if (idCategoria != 0) {
            Cursor categoriaPadre = getContentResolver().query(TemplariumContract.Items.buildItemsConPadreUri(Lang.getLanguage(getBaseContext()), idCategoria + "",
                    Util.getFechaActualEnString()), null, null, null, null);

            // On a new cursor, moveToNext behaves like moveToFirst, so the first row is not
            // skipped. Column 4 is read by position because the projection is null, so the result
            // depends on the provider's column order.
            if (categoriaPadre.moveToNext()) {
                do {
                    descargaMedia(categoriaPadre.getInt(4), queue);

                } while (categoriaPadre.moveToNext());
            }
            categoriaPadre.close();
        }
    }

    /**
     * Looks up one image media row in the current language. If its version differs from
     * version_interna, ignoring case, it queues a Volley request for the content. Only the first
     * returned row is used; with no row, nothing is queued and no unit is added.
     */
    private void descargaMedia(int idMedia, RequestQueue queue) {
        String[] projection = {"version",
                "version_interna",
                "url",
                "extension",
                "media_id",
                "tipo",
                "idioma"};

        // The projection order fixes the indices read below: 0 version, 1 version_interna, 2 url,
        // 3 extension, 4 media_id, 5 tipo, 6 idioma.
        Cursor media = getContentResolver().query(TemplariumContract.Media.buildMediaIdIdiomaUri(idMedia + "", Lang.getLanguage(getBaseContext()), "image"), projection, null, null, null);
        if (media.moveToFirst()) {
            // Equal versions mean the stored image is current, so nothing is requested. The
            // success path below writes version into version_interna, so a later run skips this
            // media.
            if (media.getString(0).compareToIgnoreCase(media.getString(1)) != 0) {
                // Language index for the request: es gives 0, en gives 1, and any other value,
                // including null, stays 0.
                int idioma = 0;
                String mLang = media.getString(6);
                if ("es".equals(mLang)) {
                    idioma = 0;
                } else if ("en".equals(mLang)) {
                    idioma = 1;
                }

                // For example, media 42 whose row language is en requests SYNC_CONTENIDO_MEDIA
                // followed by 42/1.
                String URL = Config.SYNC_CONTENIDO_MEDIA + idMedia + "/" + idioma;
                // Row values are copied into finals because the anonymous listener and thread
                // below run after the cursor has been closed.
                final String mediaPath = media.getString(2);
                final String ext = media.getString(3);
                final int mediaId = idMedia;
                final String tipo = media.getString(5);
                final String idiom = mLang;
                final String version = media.getString(0);

                JsonArrayRequest req = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(final JSONArray response) {
                        // Decoding and saving run on a new thread, so the Volley callback returns
                        // at once instead of doing that work on its delivery thread.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    ProcesaMedia(response, mediaPath);

                                    ContentValues values = new ContentValues();
                                    values.put("url", mediaPath);
                                    values.put("extension", ext);
                                    values.put("media_id", mediaId);
                                    values.put("tipo", tipo);
                                    values.put("idioma", idiom);
                                    values.put("version", version);
                                    values.put("version_interna", version);
                                    hayCambios = true;
                                    // Inserting the row again with version_interna equal to
                                    // version marks the image as current for the version check
                                    // above.
                                    getContentResolver().insert(TemplariumContract.Media.CONTENT_URI, values);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } finally {
                                    // This runs in finally, so the unit opened for this request
                                    // closes whether or not ProcesaMedia or the insert threw.
                                    // After that, the image listener is posted to the main thread.
                                    endQueue();

                                    if (syncImageEndListener != null) {
                                        new Handler(getMainLooper()).post(new Runnable() {
                                            public void run() {
                                                syncImageEndListener.onSyncImageEnd();
                                            }
                                        });

                                    }
                                }
                            }
                        }.start();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A Volley error can carry a null or empty message, and logging is skipped
                        // for those. The unit closes either way, and the image listener is not
                        // called on errors.
                        if (error.getMessage() != null && error.getMessage().length() > 0)
                            LogUtils.LOGE("Error: ", error.getMessage());
                        endQueue();
                    }
                });
                // The unit is counted before queue.add, so a callback that closes it cannot run
                // ahead of the increment and drive the count to 0 early.
                startedQueues.incrementAndGet();
                queue.add(req);
            }
        }

        // Closed on every path, including when no row matched or nothing was queued.
        media.close();

    }

    /**
     * Decodes the base64 text in contenido_imagen of each response row and passes the bytes to
     * MediaManager.guardarImagen, with the media url as the name for every row. A row without the
     * field throws JSONException and stops the loop. Text that is not valid base64 makes
     * Base64.decode throw IllegalArgumentException.
     */
    private void ProcesaMedia(final JSONArray response, String imageName) throws JSONException {
        byte[] img;
        for (int i = 0; i < response.length(); i++) {
            JSONObject row = response.getJSONObject(i);
            String imageString = row.getString("contenido_imagen");
            img = Base64.decode(imageString, Base64.DEFAULT);
            MediaManager.guardarImagen(img, imageName, getBaseContext());
        }
    }


    /**
     * Same lookup as getFichaId: TAG_ID, or 0 when absent. descargaMediaCategoria treats 0 as
     * nothing to download.
     */
    private int getCategoriaId(Intent intent) {
        Bundle datosIntent = intent.getExtras();
        return datosIntent.getInt(TAG_ID, 0);
    }


    /**
     * True selects category images. Intents without tipo_media read 1 and take the ficha path.
     */
    private boolean getTipoDescargaMedia(Intent intent) {
        Bundle datosIntent = intent.getExtras();
        int tipoMedia = datosIntent.getInt(TAG_TIPO_MEDIA, 1);
        if (tipoMedia == MEDIA) return true;
        else return false;
    }

    /**
     * Runs the full sync on an AsyncTask. It sends the local version of each table, parses the
     * JSON object reply and hands it to ProcesaTablas. onPostExecute closes the handleIntent unit.
     */
    private void descargaTotal_new() {

        console("---------------------------");
        console("Inicio descarga...");

        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                Myhttpclient cliente = new Myhttpclient();
                // getVersiones queries the content provider, so it runs here in the background.
                // Spaces in any version text become %20; other characters are sent as they are.
                String versiones = getVersiones().replace(" ", "%20");
                // For example, with categories at version 5 and every other table empty, the path
                // is 5 followed by thirteen $0 groups and then /9.
                String URL = Config.SYNC_COMPLETA + versiones + "/9";

                try {
                    console("---------------------------");
                    console(URL);
                    String resultado = cliente.run(URL);
                    console(resultado);
                    // A JSONException from parsing or from ProcesaTablas, or an IOException from
                    // the fetch, returns false before the batch is applied. Direct writes made by
                    // some processors, such as parent categories, gallery deletes and Config
                    // values, have already happened by then.
                    JSONObject respuesta = new JSONObject(resultado);
                    ProcesaTablas(respuesta);

                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }

                return true;
            }

            // Runs on the main thread, whether or not the reply could be fetched, was a JSON
            // object and had every table array.
            protected void onPostExecute(Boolean resultado) {
                endQueue();
            }

        };
        task.execute();
    }


    /**
     * Closes one unit from any thread. Only a decrement that lands at 0 or below posts the end
     * work. For example, 3 open units closed by two responses and one endQueue go to 2, 1 and then
     * 0, and only the last call posts.
     */
    private void endQueue() {
        if (startedQueues.decrementAndGet() <= 0) {

            // Posting to the main looper lets endQueue be called from any thread while
            // sincronizando and the listener are touched only on the main thread. hayCambios is
            // read when the runnable runs and is then cleared for the next sync.
            new Handler(getMainLooper()).post(new Runnable() {
                public void run() {
                    sincronizando = false;
                    if (syncEndListener != null) syncEndListener.onSyncEnd(hayCambios);
                    hayCambios = false;
                }
            });
        }
    }

    private boolean getTipoDescarga(Intent intent) {
        int tipoDescarga = intent.getIntExtra(TAG_TIPO, TOTAL);
        if (tipoDescarga == MEDIA || tipoDescarga == MEDIAS) return true;
        else return false;
    }

    /**
     * Collects the operations for every table into one list, in the order written here, and
     * applies them with a single applyBatch at the end. Categories, fichas and media rows
     * therefore come before the link tables that use their ids. Each processor catches its own row
     * errors, so a bad row ends only that table's loop. A missing table array throws out of this
     * method before anything is applied.
     */
    private void ProcesaTablas(JSONObject tablas) throws JSONException {

        ArrayList<ContentProviderOperation> batchOperations = new ArrayList<>();
        console("------CATEGORIAS------");
        ProcesaCategorias(tablas.getJSONArray("categorias"), batchOperations);
        console("------FICHAS------");
        ProcesaFichas(tablas.getJSONArray("fichas"), batchOperations);
        console("------CATEGORIAS-FICHAS------");
        ProcesaCategoriasFichas(tablas.getJSONArray("categorias_fichas"), batchOperations);
        console("------MEDIAS------");
        ProcesaMedias(tablas.getJSONArray("media"), batchOperations);
        console("------RUTAS------");
        ProcesaRutas(tablas.getJSONArray("rutas"), batchOperations);
        console("------RUTAS-PUNTOS------");
        ProcesaRutasPuntos(tablas.getJSONArray("rutas_puntos"), batchOperations);
        console("------GALERIAS------");
        ProcesaGalerias(tablas.getJSONArray("galerias"), batchOperations);
        console("------GALERIAS-MEDIA------");
        ProcesaGaleriasMedias(tablas.getJSONArray("galerias_media"), batchOperations);
        console("------FICHAS-GALERIAS------");
        ProcesaFichasGalerias(tablas.getJSONArray("fichas_galerias"), batchOperations);
        console("------FICHAS-FICHAS------");
        ProcesaFichasFichas(tablas.getJSONArray("fichas_fichas"), batchOperations);
        console("------RUTAS-FICHAS------");
        ProcesaRutasFichas(tablas.getJSONArray("rutas_fichas"), batchOperations);
        console("------FICHAS-RUTAS------");
        ProcesaFichasRutas(tablas.getJSONArray("fichas_rutas"), batchOperations);
        console("------FICHAS-MEDIA------");
        ProcesaFichasMedias(tablas.getJSONArray("fichas_media"), batchOperations);
        console("------FICHAS-DETALLE------");
        ProcesaFichasDetalle(tablas.getJSONArray("fichas_detalles"), batchOperations);
        console("------CONFIGURACION------");
        // Configuracion sets Config fields directly instead of adding operations. Those values
        // change before the batch is applied and stay changed if applyBatch fails.
        ProcesaConfiguracion(tablas.getJSONArray("configuracion"));


        try {
            // Remote and operation failures are only printed, and the calling task still returns
            // true.
            getContentResolver().applyBatch("com.fennebex.templarium", batchOperations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    private void console(String mensage) {
        if (mostrarConsole) {
            Log.e("console", mensage);
        }
    }

    /**
     * Builds a path-style URL from the token, the language and device id of the given context, and
     * the manufacturer and device build names joined by an underscore. It calls
     * ComunicacionesWS.registroPush on a new thread and closes a unit when that returns. It is
     * public, but its endQueue assumes a unit was opened first, as handleIntent does.
     */
    public void registroPush(final String token, Context context) {
        // The token and the other parts are inserted as they are, with no URL encoding. For
        // example, token abc gives the base followed by Android/abc/9/, then the language, the
        // device id, the manufacturer and device names, and /G.
        final String URL = Config.SYNC_NOTIFICACIONES_PUSH
                + "Android" + "/"
                + token + "/"
                + 9 + "/"
                + Lang.getLanguage(context) + "/"
                + Util.getDireccionMac(context) + "/"
                + Build.MANUFACTURER + "_" + Build.DEVICE + "/" + "G";

        new Thread(new Runnable() {
            @Override
            public void run() {
                ComunicacionesWS.registroPush(URL);
                endQueue();
            }
        }).start();
    }

    /**
     * Joins the highest version of each of fourteen tables with $, in this order: categorias,
     * fichas, categorias_fichas, media, rutas, rutas_puntos, galerias, galerias_media,
     * fichas_galerias, fichas_fichas, rutas_fichas, fichas_rutas, fichas_media and
     * fichas_detalles. Reordering, adding or removing a table changes the string the server
     * receives.
     */
    private String getVersiones() {
        String nuevasVersiones;
        String versionCategorias =
                getVersionTabla(TemplariumContract.Categorias.CONTENT_URI);

        nuevasVersiones = versionCategorias;

        String versionFichas =
                getVersionTabla(TemplariumContract.Fichas.CONTENT_URI);
        nuevasVersiones = nuevasVersiones + "$" + versionFichas;

        String versionCategoriasFichas =
                getVersionTabla(TemplariumContract.CategoriasFichas.CONTENT_URI);
        nuevasVersiones = nuevasVersiones + "$" + versionCategoriasFichas;

        String versionMedia =
                getVersionTabla(TemplariumContract.Media.CONTENT_URI);
        nuevasVersiones = nuevasVersiones + "$" + versionMedia;

        String versionRutas =
                getVersionTabla(TemplariumContract.Rutas.CONTENT_URI);
        nuevasVersiones = nuevasVersiones + "$" + versionRutas;

        String versionRutasPuntos =
                getVersionTabla(TemplariumContract.RutasPuntos.CONTENT_URI);
        nuevasVersiones = nuevasVersiones + "$" + versionRutasPuntos;

        String versionGalerias =
                getVersionTabla(TemplariumContract.Galerias.CONTENT_URI);
        nuevasVersiones = nuevasVersiones + "$" + versionGalerias;

        String versionGaleriasMedia =
                getVersionTabla(TemplariumContract.GaleriasMedia.CONTENT_URI);
        nuevasVersiones = nuevasVersiones + "$" + versionGaleriasMedia;

        String versionFichasGalerias =
                getVersionTabla(TemplariumContract.FichasGalerias.CONTENT_URI);
        nuevasVersiones = nuevasVersiones + "$" + versionFichasGalerias;

        String versionFichasFichas =
                getVersionTabla(TemplariumContract.FichasFichas.CONTENT_URI);
        nuevasVersiones = nuevasVersiones + "$" + versionFichasFichas;

        String versionRutasFichas =
                getVersionTabla(TemplariumContract.RutasFichas.CONTENT_URI);
        nuevasVersiones = nuevasVersiones + "$" + versionRutasFichas;

        String versionFichasRutas =
                getVersionTabla(TemplariumContract.FichasRutas.CONTENT_URI);
        nuevasVersiones = nuevasVersiones + "$" + versionFichasRutas;

        String versionFichasMedia =
                getVersionTabla(TemplariumContract.FichasMedia.CONTENT_URI);
        nuevasVersiones = nuevasVersiones + "$" + versionFichasMedia;

        String versionFichasDetalle =
                getVersionTabla(TemplariumContract.FichasDetalles.CONTENT_URI);
        nuevasVersiones = nuevasVersiones + "$" + versionFichasDetalle;

        return nuevasVersiones;
    }

    /**
     * Returns the version of the first row when sorted by version descending, or "0" when the
     * table has no rows. A null version in that row becomes the text null, because it is
     * concatenated to an empty string.
     */
    private String getVersionTabla(Uri direccionABuscarVersion) {
        String version = null;
        Cursor versionTabla = getContentResolver().query(direccionABuscarVersion, new String[]{"version"}, null, null, "version DESC");
        if (versionTabla.moveToFirst()) {
            version = "" + versionTabla.getString(0);
        }
        versionTabla.close();
        if (version == null) version = "0";
        return version;
    }

    /**
     * Splits rows by id. Ids above -10 go to procesaCategoriaHija, and ids of -10 or less go to
     * procesaCategoriaPadre; for example, -9 and 3 are handled as children, while -10 and -12 are
     * handled as parents. A JSONException in any row ends the loop, keeping the operations from
     * earlier rows.
     */
    private void ProcesaCategorias(JSONArray tablaCategoria, ArrayList<ContentProviderOperation> batchOperations) {
        try {
            for (int i = 0; i < tablaCategoria.length(); i++) {
                // Marks a change on every row, as the later tables do.
                hayCambios = true;
                JSONObject rowCategoria = tablaCategoria.getJSONObject(i);
                if (rowCategoria.getInt("categoria_id") > -10)
                    procesaCategoriaHija(rowCategoria, batchOperations);
                else
                    procesaCategoriaPadre(rowCategoria, batchOperations);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites a parent category only if a row with this id and language already exists locally;
     * otherwise the server row is ignored. Name, description, parent and version come from the
     * server. Cover, icon and priority are kept from the existing row at cursor positions 6, 13
     * and 18 of the full column list, and the color is set to empty text. The delete flag is not
     * read here.
     */
    private void procesaCategoriaPadre(JSONObject rowCategoria, ArrayList<ContentProviderOperation> batchOperations) throws JSONException {
        int id = rowCategoria.getInt("categoria_id");
        String idioma = rowCategoria.getString("idioma");
        Cursor cursor = getContentResolver().query(TemplariumContract.Categorias.buildCategoriaIdIdiomaUri(idioma, id),
                null, null, null, null);
        if (cursor.moveToFirst()) {
            ContentValues values = new ContentValues();
            values.put("categoria_id", rowCategoria.getLong("categoria_id"));
            values.put("categoriapadre_id", rowCategoria.getInt("categoriapadre_id"));
            values.put("nombre", rowCategoria.getString("nombre"));
            values.put("descripcion", rowCategoria.getString("descripcion"));
            values.put("idioma", rowCategoria.getString("idioma"));
            values.put("imagenportada_id", cursor.getInt(6));
            values.put("imagenicono_id", cursor.getInt(13));
            values.put("colorcategoria_id", "");
            values.put("prioridad", cursor.getInt(18));
            values.put("version", rowCategoria.getString("version"));

            // The same values are added to the batch and also inserted right away, so this row is
            // written now and written again when the batch is applied.
            batchOperations.add(ContentProviderOperation.newInsert(TemplariumContract.Categorias.CONTENT_URI).withValues(values).build());
            getContentResolver().insert(TemplariumContract.Categorias.CONTENT_URI, values);
        }
        cursor.close();
    }

    /**
     * A delete value of 0 queues a full insert from the server row, with importancia stored as
     * prioridad. Any other value queues a delete of that id in that language.
     */
    private void procesaCategoriaHija(JSONObject rowCategoria, ArrayList<ContentProviderOperation> batchOperations) throws JSONException {
        int delete = rowCategoria.getInt("delete");
        if (delete == 0) {
            ContentValues values = new ContentValues();
            values.put("categoria_id", rowCategoria.getLong("categoria_id"));
            values.put("categoriapadre_id", rowCategoria.getInt("categoriapadre_id"));
            values.put("nombre", rowCategoria.getString("nombre"));
            values.put("descripcion", rowCategoria.getString("descripcion"));
            values.put("idioma", rowCategoria.getString("idioma"));
            values.put("fechadesdepublicacion", rowCategoria.getString("fechadesdepublicacion"));
            values.put("fechahastapublicacion", rowCategoria.getString("fechahastapublicacion"));
            values.put("fechainicio", rowCategoria.getString("fechainicio"));
            values.put("horainicio", rowCategoria.getString("horainicio"));
            values.put("fechafin", rowCategoria.getString("fechafin"));
            values.put("horafin", rowCategoria.getString("horafin"));
            values.put("imagenportada_id", rowCategoria.getString("imagenportada_id"));
            values.put("imagenicono_id", rowCategoria.getString("imagenicono_id"));
            values.put("colorcategoria_id", rowCategoria.getString("colorcategoria_id"));
            values.put("entidades", rowCategoria.getString("entidades"));
            values.put("prioridad", rowCategoria.getString("importancia"));
            values.put("version", rowCategoria.getString("version"));
            batchOperations.add(ContentProviderOperation.newInsert(TemplariumContract.Categorias.CONTENT_URI).withValues(values).build());
            Log.e("Sincronizacion", "Añadimos categoria hija: " + rowCategoria.getInt("categoria_id") + " --> " + rowCategoria.getString("nombre"));

        } else {
            int idCategoriaHijo = rowCategoria.getInt("categoria_id");
            String idiomaHijo = rowCategoria.getString("idioma");
            batchOperations.add(ContentProviderOperation.newDelete(TemplariumContract.Categorias.buildCategoriaIdIdiomaUri(idiomaHijo, idCategoriaHijo)).build());
            Log.e("Sincronizacion", "Borramos categoria hija: " + idCategoriaHijo);
        }
    }


    /**
     * Queues an insert for each ficha row with delete 0, and a delete by id and language
     * otherwise. For concurso or encuesta rows inside their publication window, it also queues a
     * Badge row ahead of the ficha insert. Besides JSONException, RuntimeException from the date
     * parsing is caught too; either one ends the loop and keeps the operations of earlier rows.
     */
    private void ProcesaFichas(JSONArray tablaFicha, ArrayList<ContentProviderOperation> batchOperations) {

        try {
            for (int i = 0; i < tablaFicha.length(); i++) {
                hayCambios = true;
                JSONObject rowFicha = tablaFicha.getJSONObject(i);
                int delete = rowFicha.getInt("delete");
                if (delete == 0) {
                    ContentValues values = new ContentValues();
                    values.put("ficha_id", rowFicha.getLong("ficha_id"));
                    values.put("latitud", rowFicha.getString("latitud"));
                    values.put("longitud", rowFicha.getString("longitud"));
                    values.put("email", rowFicha.getString("email"));
                    values.put("descripcion", rowFicha.getString("descripcion"));
                    values.put("descripcioncorta", rowFicha.getString("descripcioncorta"));
                    values.put("direccion", rowFicha.getString("direccion"));
                    values.put("entidades", rowFicha.getString("entidades"));
                    values.put("fechadesdepublicacion", rowFicha.getString("fechadesdepublicacion"));
                    values.put("fechafin", rowFicha.getString("fechafin"));
                    values.put("fechahastapublicacion", rowFicha.getString("fechahastapublicacion"));
                    values.put("fechainicio", rowFicha.getString("fechainicio"));
                    values.put("horainicio", rowFicha.getString("horainicio"));
                    values.put("horafin", rowFicha.getString("horafin"));
                    values.put("idioma", rowFicha.getString("idioma"));
                    values.put("imagenportada_id", rowFicha.getInt("imagenportada_id"));
                    values.put("keywords", rowFicha.getString("keywords"));
                    values.put("direccion", rowFicha.getString("direccion"));
                    values.put("nombre", rowFicha.getString("nombre"));
                    values.put("prioridad", rowFicha.getString("importancia"));
                    values.put("telefono", rowFicha.getString("telefono"));
                    values.put("tipo", rowFicha.getString("tipo"));
                    // lugar is the only field read with optString, so it may be absent and is then
                    // stored as empty text. Every other missing field throws JSONException.
                    values.put("lugar", rowFicha.optString("lugar", ""));
                    values.put("informaciondestacada", rowFicha.getString("informaciondestacada"));
                    values.put("version", rowFicha.getString("version"));

                    if (rowFicha.getString("tipo").equals("promocion")) {
                        Log.e("Fichas", "Anado promocion: ID: " + rowFicha.getString("ficha_id"));
                    }

                    //Esta parte del codigo sirve para introducir en la tabla Badge los concursos y encuestas
                    String fechainimia = rowFicha.getString("fechadesdepublicacion").split("-")[0].replace(".", "") +
                            rowFicha.getString("fechadesdepublicacion").split("-")[1] +
                            rowFicha.getString("fechadesdepublicacion").split("-")[2];

                    // fechadesdepublicacion is split into three '-' separated parts. Dots are
                    // removed from the first part and the parts are joined, so a yyyy-MM-dd value
                    // becomes the integer yyyyMMdd. Fewer than three parts throws
                    // ArrayIndexOutOfBoundsException and non-digit characters make parseInt throw;
                    // the RuntimeException catch below then ends this table like a JSONException.
                    int fechaIni = Integer.parseInt(fechainimia);

                    String fechafinmia = rowFicha.getString("fechahastapublicacion").split("-")[0].replace(".", "") +
                            rowFicha.getString("fechahastapublicacion").split("-")[1] +
                            rowFicha.getString("fechahastapublicacion").split("-")[2];

                    int fechaFin = Integer.parseInt(fechafinmia);

                    // Today's date is built as the same yyyyMMdd integer. Time.month counts from
                    // 0, hence the +1, and day and month are zero-padded to two digits so the
                    // integers compare in date order.
                    final Time today;
                    today = new Time(Time.getCurrentTimezone());
                    today.setToNow();

                    String dia = today.monthDay + "";
                    if (today.monthDay < 10) {
                        dia = "0" + today.monthDay;
                    }

                    String mes = (today.month + 1) + "";
                    if ((today.month + 1) < 10) {
                        mes = "0" + (today.month + 1);
                    }

                    String ano = today.year + "";

                    int miFecha = Integer.parseInt(ano + mes + dia);

                    // Both tipo checks ignore case, and the window includes its first and last
                    // day. A concurso whose window ended yesterday gets no Badge row but is still
                    // inserted as a ficha.
                    if (rowFicha.getString("tipo").compareToIgnoreCase("concurso") == 0 || rowFicha.getString("tipo").compareToIgnoreCase("encuesta") == 0) {
                        if (miFecha <= fechaFin && miFecha >= fechaIni) {
                            ContentValues values2 = new ContentValues();

                            values2.put("FICHA_ID", rowFicha.getInt("ficha_id"));
                            values2.put("tipo", rowFicha.getString("tipo"));
                            values2.put("idioma", rowFicha.getString("idioma"));

                            batchOperations.add(ContentProviderOperation.newInsert(TemplariumContract.Badge.CONTENT_URI).withValues(values2).build());

                        }
                    }

                    if (rowFicha.getString("tipo").compareToIgnoreCase("telefono") == 0) {
                    }

                    //Hasta aqui el codigo relacionado con los concursos/encuestas


                    batchOperations.add(ContentProviderOperation.newInsert(TemplariumContract.Fichas.CONTENT_URI).withValues(values).build());
                    Log.e("Sincronizacion", "Añadimos ficha: " + rowFicha.getInt("ficha_id") + " --> " + rowFicha.getString("nombre"));

                } else {
                    // The delete URI carries both the ficha id and the row's language.
                    int idFicha = rowFicha.getInt("ficha_id");
                    String idioma = rowFicha.getString("idioma");
                    batchOperations.add(ContentProviderOperation.newDelete(TemplariumContract.Fichas.buildFichaUriIdiomaId(idFicha + "", idioma)).build());
                    if (rowFicha.getString("tipo").equals("promocion")) {
                        Log.e("Fichas", "Borro promocion: ID: " + rowFicha.getLong("ficha_id"));
                    }
                }
            }
        } catch (JSONException e) {
            console("Peta Fichas");
            e.printStackTrace();
        } catch (RuntimeException e) {
            console("Peta Fichas");
            e.printStackTrace();
        }
    }


    /**
     * Queues links between a category and a ficha, with the ficha id under the upper-case key
     * FICHA_ID. Deletes build the URI with the ficha id first and the category id second.
     */
    private void ProcesaCategoriasFichas(JSONArray tablaCategoriaFicha, ArrayList<ContentProviderOperation> batchOperations) {
        try {

            for (int i = 0; i < tablaCategoriaFicha.length(); i++) {
                hayCambios = true;
                JSONObject rowCategoriaFicha = tablaCategoriaFicha.getJSONObject(i);
                int delete = rowCategoriaFicha.getInt("delete");
                if (delete == 0) {
                    ContentValues values = new ContentValues();
                    values.put("categoria_id", rowCategoriaFicha.getLong("categoria_id"));
                    values.put("FICHA_ID", rowCategoriaFicha.getInt("ficha_id"));
                    values.put("version", rowCategoriaFicha.getString("version"));

                    batchOperations.add(ContentProviderOperation.newInsert(TemplariumContract.CategoriasFichas.CONTENT_URI).withValues(values).build());

                    Log.e("Sincronizacion", "Añadimos categoria-ficha: " + rowCategoriaFicha.getInt("categoria_id") + " --> " + rowCategoriaFicha.getInt("ficha_id"));
                } else {
                    int idCategoria = rowCategoriaFicha.getInt("categoria_id");
                    int idFicha = rowCategoriaFicha.getInt("ficha_id");
                    batchOperations.add(ContentProviderOperation.newDelete(TemplariumContract.CategoriasFichas.buildIdUri(idFicha + "", idCategoria + "")).build());
                    Log.e("Sincronizacion", "Borramos categoria-ficha: " + rowCategoriaFicha.getInt("categoria_id") + " --> " + rowCategoriaFicha.getInt("ficha_id"));
                }
            }
        } catch (JSONException e) {
            console("Peta Categorias Fichas");
            e.printStackTrace();
        }
    }

    /**
     * Queues media rows with url, id, tipo, language and version only; extension and
     * version_interna are not set here. A later successful download in descargaMedia writes a row
     * with version_interna. Deletes are keyed by id, language and tipo.
     */
    private void ProcesaMedias(JSONArray tablaMedia, ArrayList<ContentProviderOperation> batchOperations) {
        try {

            for (int i = 0; i < tablaMedia.length(); i++) {
                hayCambios = true;
                JSONObject rowMedia = tablaMedia.getJSONObject(i);
                int delete = rowMedia.getInt("delete");
                if (delete == 0) {
                    ContentValues values = new ContentValues();
                    values.put("url", rowMedia.getString("url"));
                    values.put("media_id", rowMedia.getLong("media_id"));
                    values.put("tipo", rowMedia.getString("tipo"));
                    values.put("idioma", rowMedia.getString("idioma"));
                    values.put("version", rowMedia.getString("version"));
                    batchOperations.add(ContentProviderOperation.newInsert(TemplariumContract.Media.CONTENT_URI).withValues(values).build());

                    // The log reads extension with getString, so a row without it throws
                    // JSONException after its insert is already queued, and that ends this table's
                    // loop.
                    Log.e("Sincronizacion", "Añadimos media: " + rowMedia.getInt("media_id") + " --> " + rowMedia.getString("extension"));
                } else {
                    int idMedia = rowMedia.getInt("media_id");
                    batchOperations.add(ContentProviderOperation.newDelete(TemplariumContract.Media.buildMediaIdIdiomaUri(idMedia + "", rowMedia.getString("idioma"), rowMedia.getString("tipo"))).build());
                    Log.e("Sincronizacion", "Borramos media: " + rowMedia.getInt("media_id"));
                }
            }

        } catch (JSONException e) {
            console("Peta Medias");
            e.printStackTrace();
        }

    }

    /**
     * Queues route rows under the RUTA_ID key. Deletes are keyed by language and route id.
     */
    private void ProcesaRutas(JSONArray tablaRuta, ArrayList<ContentProviderOperation> batchOperations) {


        try {

            for (int i = 0; i < tablaRuta.length(); i++) {
                hayCambios = true;
                JSONObject rowRuta = tablaRuta.getJSONObject(i);
                int delete = rowRuta.getInt("delete");
                if (delete == 0) {

                    ContentValues values = new ContentValues();
                    values.put("RUTA_ID", rowRuta.getLong("ruta_id"));
                    values.put("nombre", rowRuta.getString("nombre"));
                    values.put("descripcion", rowRuta.getString("descripcion"));
                    values.put("idioma", rowRuta.getString("idioma"));
                    values.put("version", rowRuta.getString("version"));
                    batchOperations.add(ContentProviderOperation.newInsert(TemplariumContract.Rutas.CONTENT_URI).withValues(values).build());

                    Log.e("Sincronizacion", "Añadimos ruta: " + rowRuta.getInt("ruta_id") + " --> " + rowRuta.getString("nombre"));
                } else {
                    int idRuta = rowRuta.getInt("ruta_id");
                    String idioma = rowRuta.getString("idioma");
                    batchOperations.add(ContentProviderOperation.newDelete(TemplariumContract.Rutas.buildRutasIdiomaUri(idioma, idRuta)).build());
                    Log.e("Sincronizacion", "Borramos ruta: " + rowRuta.getInt("ruta_id"));
                }

            }

        } catch (JSONException e) {
            console("Peta Rutas");
            e.printStackTrace();
        }

    }

    /**
     * Copies server settings into static Config fields; with several rows, the last one wins.
     * DISTANCIA_GRABACION and DISTANCIA_PROMOCIONES_CERCANAS are both read from
     * distancia_aviso_promociones.
     */
    private void ProcesaConfiguracion(JSONArray tablaConfiguracion) {

        try {

            for (int i = 0; i < tablaConfiguracion.length(); i++) {
                hayCambios = true;
                JSONObject rowRuta = tablaConfiguracion.getJSONObject(i);

                Config.DISTANCIA_GRABACION = Integer.parseInt(rowRuta.getString("distancia_aviso_promociones"));
                Log.e("Sincronizacion", "Añadimos configuracion: distancia_grabacion->" + Config.DISTANCIA_GRABACION);

                // tiempo_avisos is taken as minutes and stored as milliseconds: 5 gives 5 × 60 ×
                // 1000 = 300000. Non-numeric text makes parseInt throw NumberFormatException,
                // which this method's catch does not cover.
                Config.TIEMPO_GRABACION = Integer.parseInt(rowRuta.getString("tiempo_avisos")) * 60 * 1000;
                Log.e("Sincronizacion", "Añadimos configuracion: tiempo_avisos->" + Config.TIEMPO_GRABACION);

                Config.DISTANCIA_PROMOCIONES_CERCANAS = Integer.parseInt(rowRuta.getString("distancia_aviso_promociones"));
                Log.e("Sincronizacion", "Añadimos configuracion: distancia_aviso_promociones->" + Config.DISTANCIA_PROMOCIONES_CERCANAS);
            }

        } catch (JSONException e) {
            console("Peta Configuracion");
            e.printStackTrace();
        }

    }


    /**
     * Queues the ordered points of a route. Deletes are keyed by route id and orden, so that pair
     * identifies one point.
     */
    private void ProcesaRutasPuntos(JSONArray tablaRutaPunto, ArrayList<ContentProviderOperation> batchOperations) {
        try {
            for (int i = 0; i < tablaRutaPunto.length(); i++) {

                hayCambios = true;
                JSONObject rowRutaPunto = tablaRutaPunto.getJSONObject(i);
                int delete = rowRutaPunto.getInt("delete");
                if (delete == 0) {

                    ContentValues values = new ContentValues();
                    values.put("RUTA_ID", rowRutaPunto.getLong("ruta_id"));

                    // Empty coordinate text is stored as Double.MAX_VALUE instead of going through
                    // getDouble, so that value stands for a missing coordinate.
                    if (rowRutaPunto.getString("latitud").length() > 0) {
                        values.put("latitud", rowRutaPunto.getDouble("latitud"));
                    } else {
                        values.put("latitud", Double.MAX_VALUE);
                    }

                    if (rowRutaPunto.getString("longitud").length() > 0) {
                        values.put("longitud", rowRutaPunto.getDouble("longitud"));
                    } else {
                        values.put("longitud", Double.MAX_VALUE);
                    }

                    values.put("orden", rowRutaPunto.getInt("orden"));
                    values.put("version", rowRutaPunto.getString("version"));

                    batchOperations.add(ContentProviderOperation.newInsert(TemplariumContract.RutasPuntos.CONTENT_URI).withValues(values).build());
                    Log.e("Sincronizacion", "Añadimos ruta-punto: " + rowRutaPunto.getInt("ruta_id"));
                } else {

                    int idRuta = rowRutaPunto.getInt("ruta_id");
                    int orden = rowRutaPunto.getInt("orden");
                    Log.e("Sincronizacion", "Borramos ruta-punto: " + rowRutaPunto.getInt("ruta_id"));
                    batchOperations.add(ContentProviderOperation.newDelete(TemplariumContract.RutasPuntos.buildRutaIdOrden(idRuta, orden)).build());
                }
            }
        } catch (JSONException e) {
            console("Peta Rutas Puntos");
            e.printStackTrace();
        }
    }

    /**
     * Galleries are always stored with the literal name "nombre". The id, language and version
     * come from the row.
     */
    private void ProcesaGalerias(JSONArray tablaGaleria, ArrayList<ContentProviderOperation> batchOperations) {

        try {
            for (int i = 0; i < tablaGaleria.length(); i++) {
                hayCambios = true;
                JSONObject rowGaleria = tablaGaleria.getJSONObject(i);
                int delete = rowGaleria.getInt("delete");
                if (delete == 0) {
                    ContentValues values = new ContentValues();
                    values.put("galeria_id", rowGaleria.getLong("galeria_id"));
                    values.put("nombre", "nombre");
                    values.put("idioma", rowGaleria.getString("idioma"));
                    values.put("version", rowGaleria.getString("version"));

                    batchOperations.add(ContentProviderOperation.newInsert(TemplariumContract.Galerias.CONTENT_URI).withValues(values).build());

                    Log.e("Sincronizacion", "Añadimos galeria: " + rowGaleria.getInt("galeria_id") + " -- " + rowGaleria.getInt("galeria_id"));
                } else {
                    int idGaleria = rowGaleria.getInt("galeria_id");
                    String idioma = rowGaleria.getString("idioma");
                    Log.e("Sincronizacion", "Borramos galeria: " + rowGaleria.getInt("galeria_id"));
                    batchOperations.add(ContentProviderOperation.newDelete(TemplariumContract.Galerias.buildGaleriaPorIdIdioma(idGaleria, idioma)).build());
                    // Besides being queued, the delete also runs right away through delete. The
                    // gallery row is removed before the batch runs, and the queued delete then
                    // runs against it again.
                    getContentResolver().delete(TemplariumContract.Galerias.buildGaleriaPorIdIdioma(idGaleria, idioma), null, null);
                }
            }
        } catch (JSONException e) {
            console("Peta Galerias");
            e.printStackTrace();
        }
    }

    /**
     * Queues gallery-to-media links with their orden. Deletes are keyed by gallery id and media
     * id.
     */
    private void ProcesaGaleriasMedias(JSONArray tablaGaleriaMedia, ArrayList<ContentProviderOperation> batchOperations) {

        try {
            for (int i = 0; i < tablaGaleriaMedia.length(); i++) {
                hayCambios = true;
                JSONObject rowGaleriaMedia = tablaGaleriaMedia.getJSONObject(i);
                int delete = rowGaleriaMedia.getInt("delete");
                if (delete == 0) {
                    ContentValues values = new ContentValues();
                    values.put("galeria_id", rowGaleriaMedia.getLong("galeria_id"));
                    values.put("media_id", rowGaleriaMedia.getLong("media_id"));
                    values.put("orden", rowGaleriaMedia.getInt("orden"));
                    values.put("version", rowGaleriaMedia.getString("version"));
                    batchOperations.add(ContentProviderOperation.newInsert(TemplariumContract.GaleriasMedia.CONTENT_URI).withValues(values).build());
                    Log.e("Sincronizacion", "Añadimos galeria-media: " + rowGaleriaMedia.getInt("galeria_id") + " -- " + rowGaleriaMedia.getInt("media_id"));
                } else {
                    int idGaleria = rowGaleriaMedia.getInt("galeria_id");
                    int idMedia = rowGaleriaMedia.getInt("media_id");
                    batchOperations.add(ContentProviderOperation.newDelete(TemplariumContract.GaleriasMedia.buildGaleriasMediaIdUri(idGaleria, idMedia)).build());
                    Log.e("Sincronizacion", "Borramos galeria-media: " + rowGaleriaMedia.getInt("galeria_id") + " -- " + rowGaleriaMedia.getInt("media_id"));
                }
            }
        } catch (JSONException e) {
            console("Peta Galerias Media");
            e.printStackTrace();
        }
    }

    /**
     * Queues ficha-to-gallery links, with the ficha id under FICHA_ID. Deletes pass the ficha id
     * before the gallery id.
     */
    private void ProcesaFichasGalerias(JSONArray tablaFichaGaleria, ArrayList<ContentProviderOperation> batchOperations) {

        try {

            for (int i = 0; i < tablaFichaGaleria.length(); i++) {
                hayCambios = true;
                JSONObject rowFichaGaleria = tablaFichaGaleria.getJSONObject(i);
                int delete = rowFichaGaleria.getInt("delete");
                if (delete == 0) {

                    ContentValues values = new ContentValues();
                    values.put("galeria_id", rowFichaGaleria.getLong("galeria_id"));
                    values.put("FICHA_ID", rowFichaGaleria.getLong("ficha_id"));
                    values.put("version", rowFichaGaleria.getString("version"));
                    batchOperations.add(ContentProviderOperation.newInsert(TemplariumContract.FichasGalerias.CONTENT_URI).withValues(values).build());
                    Log.e("Sincronizacion", "Añadimos fichas-galeria: " + rowFichaGaleria.getInt("galeria_id") + " -- " + rowFichaGaleria.getInt("ficha_id"));
                } else {
                    int idGaleria = rowFichaGaleria.getInt("galeria_id");
                    int idFicha = rowFichaGaleria.getInt("ficha_id");
                    batchOperations.add(ContentProviderOperation.newDelete(TemplariumContract.FichasGalerias.buildFichasGaleriasIdUri(idFicha, idGaleria)).build());
                    Log.e("Sincronizacion", "Borramos fichas-galeria: " + rowFichaGaleria.getInt("galeria_id") + " -- " + rowFichaGaleria.getInt("ficha_id"));
                }
            }
        } catch (JSONException e) {
            console("Peta Fichas Galeria");
            e.printStackTrace();
        }
    }

    /**
     * Queues typed links from an origin ficha to a destination ficha. Deletes are keyed by both
     * ids, not by tipo.
     */
    private void ProcesaFichasFichas(JSONArray tablaFichaFicha, ArrayList<ContentProviderOperation> batchOperations) {
        try {
            for (int i = 0; i < tablaFichaFicha.length(); i++) {
                hayCambios = true;
                JSONObject rowFichaFicha = tablaFichaFicha.getJSONObject(i);
                int delete = rowFichaFicha.getInt("delete");
                if (delete == 0) {
                    ContentValues values = new ContentValues();
                    values.put("fichaorigen_id", rowFichaFicha.getLong("fichaorigen_id"));
                    values.put("fichadestino_id", rowFichaFicha.getLong("fichadestino_id"));
                    values.put("tipo", rowFichaFicha.getString("tipo"));
                    values.put("version", rowFichaFicha.getString("version"));
                    batchOperations.add(ContentProviderOperation.newInsert(TemplariumContract.FichasFichas.CONTENT_URI).withValues(values).build());
                    Log.e("Sincronizacion", "Añadimos fichas-fichas: " + rowFichaFicha.getInt("fichaorigen_id") + " -- " + rowFichaFicha.getInt("fichadestino_id"));
                } else {
                    int idOrigen = rowFichaFicha.getInt("fichaorigen_id");
                    int idDestino = rowFichaFicha.getInt("fichadestino_id");
                    batchOperations.add(ContentProviderOperation.newDelete(TemplariumContract.FichasFichas.buildFichasFichasIdUri(idOrigen, idDestino)).build());
                    Log.e("Sincronizacion", "Borramos fichas-fichas: " + rowFichaFicha.getInt("fichaorigen_id") + " -- " + rowFichaFicha.getInt("fichadestino_id"));
                }
            }
        } catch (JSONException e) {
            console("Peta Fichas Fichas");
            e.printStackTrace();
        }
    }

    /**
     * Route-to-ficha links are stored under the fichaorigen_id and fichadestino_id keys, with the
     * route id as origin and the ficha id as destination. Deletes pass the route id first.
     */
    private void ProcesaRutasFichas(JSONArray tablaRutaFicha, ArrayList<ContentProviderOperation> batchOperations) {
        try {
            for (int i = 0; i < tablaRutaFicha.length(); i++) {
                hayCambios = true;
                JSONObject rowRutaFicha = tablaRutaFicha.getJSONObject(i);
                int delete = rowRutaFicha.getInt("delete");
                if (delete == 0) {
                    ContentValues values = new ContentValues();
                    values.put("fichaorigen_id", rowRutaFicha.getLong("ruta_id"));
                    values.put("fichadestino_id", rowRutaFicha.getLong("ficha_id"));
                    values.put("version", rowRutaFicha.getString("version"));
                    batchOperations.add(ContentProviderOperation.newInsert(TemplariumContract.RutasFichas.CONTENT_URI).withValues(values).build());
                    Log.e("Sincronizacion", "Añadimos rutas-fichas: " + rowRutaFicha.getInt("ruta_id") + " -- " + rowRutaFicha.getInt("ficha_id"));
                } else {
                    int idRuta = rowRutaFicha.getInt("ruta_id");
                    int idFicha = rowRutaFicha.getInt("ficha_id");
                    batchOperations.add(ContentProviderOperation.newDelete(TemplariumContract.RutasFichas.buildFichasRutasIdUri(idRuta, idFicha)).build());
                    Log.e("Sincronizacion", "Borramos rutas-fichas: " + rowRutaFicha.getInt("ruta_id") + " -- " + rowRutaFicha.getInt("ficha_id"));
                }
            }
        } catch (JSONException e) {
            console("Peta Rutas Fichas");
            e.printStackTrace();
        }
    }

    /**
     * Uses the same origin and destination keys as ProcesaRutasFichas, with the route id as
     * origin, but writes through the FichasRutas URI.
     */
    private void ProcesaFichasRutas(JSONArray tablaFichaRuta, ArrayList<ContentProviderOperation> batchOperations) {
        try {

            for (int i = 0; i < tablaFichaRuta.length(); i++) {
                hayCambios = true;
                JSONObject rowFichaRuta = tablaFichaRuta.getJSONObject(i);
                int delete = rowFichaRuta.getInt("delete");
                if (delete == 0) {

                    ContentValues values = new ContentValues();
                    values.put("fichaorigen_id", rowFichaRuta.getLong("ruta_id"));
                    values.put("fichadestino_id", rowFichaRuta.getLong("ficha_id"));
                    values.put("version", rowFichaRuta.getString("version"));
                    batchOperations.add(ContentProviderOperation.newInsert(TemplariumContract.FichasRutas.CONTENT_URI).withValues(values).build());
                    Log.e("Sincronizacion", "Borramos fichas-rutas: " + rowFichaRuta.getInt("ficha_id") + " -- " + rowFichaRuta.getInt("ruta_id"));
                } else {
                    int idRuta = rowFichaRuta.getInt("ruta_id");
                    int idFicha = rowFichaRuta.getInt("ficha_id");
                    batchOperations.add(ContentProviderOperation.newDelete(TemplariumContract.FichasRutas.buildFichasRutasIdUri(idRuta, idFicha)).build());
                    Log.e("Sincronizacion", "Borramos fichas-rutas: " + rowFichaRuta.getInt("ficha_id") + " -- " + rowFichaRuta.getInt("ruta_id"));
                }
            }
        } catch (JSONException e) {
            console("Peta Fichas Rutas");
            e.printStackTrace();
        }
    }

    /**
     * Queues ficha-to-media links. Deletes pass the ficha id first and the media id second.
     */
    private void ProcesaFichasMedias(JSONArray talbaFichaMedia, ArrayList<ContentProviderOperation> batchOperations) {
        try {

            for (int i = 0; i < talbaFichaMedia.length(); i++) {
                hayCambios = true;
                JSONObject rowFichaMedia = talbaFichaMedia.getJSONObject(i);
                int delete = rowFichaMedia.getInt("delete");
                if (delete == 0) {

                    ContentValues values = new ContentValues();
                    values.put("media_id", rowFichaMedia.getLong("media_id"));
                    values.put("FICHA_ID", rowFichaMedia.getLong("ficha_id"));
                    values.put("version", rowFichaMedia.getString("version"));
                    batchOperations.add(ContentProviderOperation.newInsert(TemplariumContract.FichasMedia.CONTENT_URI).withValues(values).build());
                    Log.e("Sincronizacion", "Añadimos fichas-media: " + rowFichaMedia.getInt("media_id") + " -- " + rowFichaMedia.getInt("ficha_id"));
                } else {
                    int idMedia = rowFichaMedia.getInt("media_id");
                    int idFicha = rowFichaMedia.getInt("ficha_id");
                    batchOperations.add(ContentProviderOperation.newDelete(TemplariumContract.FichasMedia.buildFichasMediasIdUri(idFicha, idMedia)).build());
                    Log.e("Sincronizacion", "Borramos fichas-media: " + rowFichaMedia.getInt("media_id") + " -- " + rowFichaMedia.getInt("ficha_id"));
                }
            }
        } catch (JSONException e) {
            console("Peta Fichas Media");
            e.printStackTrace();
        }
    }

    /**
     * Queues ficha detail rows and stores the row's idioma under idioma_detalle. Each delete row
     * has its own catch of every exception, so a delete row missing idioma or ficha_detalle_id is
     * skipped silently and the loop goes on.
     */
    private void ProcesaFichasDetalle(JSONArray talbaFichaDetalle, ArrayList<ContentProviderOperation> batchOperations) {
        try {

            for (int i = 0; i < talbaFichaDetalle.length(); i++) {
                hayCambios = true;
                JSONObject rowFichaDetalle = talbaFichaDetalle.getJSONObject(i);
                int delete = rowFichaDetalle.getInt("delete");
                if (delete == 0) {

                    ContentValues values = new ContentValues();
                    values.put("ficha_detalle_id", rowFichaDetalle.getLong("ficha_detalle_id"));
                    values.put("ficha_id", rowFichaDetalle.getLong("ficha_id"));
                    values.put("tipo", rowFichaDetalle.getString("tipo"));
                    values.put("nombre", rowFichaDetalle.getString("nombre"));
                    values.put("texto", rowFichaDetalle.getString("texto"));
                    values.put("idioma_detalle", rowFichaDetalle.getString("idioma"));

                    values.put("version", rowFichaDetalle.getString("version"));
                    batchOperations.add(ContentProviderOperation.newInsert(TemplariumContract.FichasDetalles.CONTENT_URI).withValues(values).build());
                } else {
                    try {
                        // The value is not kept; reading it only makes a row without idioma throw
                        // and be skipped.
                        rowFichaDetalle.getString("idioma");
                        int idFichaDetalle = rowFichaDetalle.getInt("ficha_detalle_id");
                        // The delete URI is built from the detail id alone.
                        batchOperations.add(ContentProviderOperation.newDelete(TemplariumContract.FichasDetalles.buildFichasDetallesIdIdioma(idFichaDetalle)).build());
                        Log.e("Sincronizacion", "Añadimos fichas-media: " + rowFichaDetalle.getInt("ficha_id"));
                    } catch (Exception er) {

                    }
                }
            }
        } catch (JSONException e) {
            console("Peta Fichas Detalle");
            e.printStackTrace();
        }
    }

    /**
     * Builds a Volley listener that checks every row of the array has id and name and starts
     * NotificationService if they all do. This service stops in finally on every path, including
     * the early return.
     */
    private Response.Listener<JSONArray> JSONArraySucessListener() {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {

                try {
                    try {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject row = jsonArray.getJSONObject(i);
                            // The values are discarded; these calls only make a row missing id or
                            // name throw, which skips the NotificationService start.
                            row.getInt("id");
                            row.getString("name");

                        }
                        Intent intent = new Intent(SyncService.this, NotificationService.class);
                        startService(intent);
                    } catch (JSONException e) {
                        LogUtils.LOGE(TAG, e.getMessage());
                        return;
                    }
                } finally {
                    stopSelf();
                }
            }
        };
    }

    /**
     * Builds a Volley error listener that logs the error message and stops this service.
     */
    private Response.ErrorListener JSONArrayErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.LOGE(TAG, error.getMessage());
                stopSelf();
            }
        };
    }


    /**
     * NotificationService is started before field e is read, so it starts even when e is missing.
     * This service then stops in finally.
     */
    private Response.Listener<JSONObject> createMyReqSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    try {
                        Intent intent = new Intent(SyncService.this, NotificationService.class);
                        startService(intent);
                        LogUtils.LOGE(TAG, response.getString("e"));
                    } catch (JSONException e) {
                        LogUtils.LOGE(TAG, e.getMessage());
                        return;
                    }
                } finally {
                    stopSelf();
                }
            }
        };
    }

    private Response.ErrorListener createMyReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.LOGE(TAG, error.getMessage());
                stopSelf();
            }
        };
    }

    /**
     * Each start runs handleIntent on the main thread. START_NOT_STICKY means the system does not
     * recreate the service after killing it unless new start intents are pending, so a sync that
     * was cut short is not resumed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        return START_NOT_STICKY;
    }

    /**
     * Releases the wake lock taken by the first handled intent. This runs after stopSelf or when
     * the system stops the service.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mWakeLock.release();
    }
}
