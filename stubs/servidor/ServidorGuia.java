/*
 * Stand-in for the guide's content server at www.servidor-guia.example
 * (comunicaciones/comunicaciones.php and comunicaciones/notificaciones.php), for Google's
 * directions web service (maps.googleapis.com/maps/api/directions/json) and for the watch page of
 * the guide's YouTube video (www.youtube.com/watch, read by YoutubeStreamProcess). It listens on port 80
 * of 127.0.0.1; the hosts file stubs/hosts (JVM setting -Djdk.net.hosts.file) points the code's
 * host names there. Requests are dispatched by their Host header.
 * Every answer is computed from the store (stubs/servidor/datos.json, images in
 * stubs/servidor/media) and from the request.
 * Alone: java -cp target/classes:<android-all jar, for org.json> servidor.ServidorGuia
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServidorGuia {

    /** Table order of the version list the app sends (SyncService.getVersiones). */
    static final String[] TABLAS = {"categorias", "fichas", "categorias_fichas", "media", "rutas",
            "rutas_puntos", "galerias", "galerias_media", "fichas_galerias", "fichas_fichas",
            "rutas_fichas", "fichas_rutas", "fichas_media", "fichas_detalles"};
    private static final DateTimeFormatter FORMATO_VERSION = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String PROPIEDAD = "servidor.guia";
    private static ServidorGuia instancia;

    private final File dir;
    private final Map<String, Manejador> hosts = new ConcurrentHashMap<>();
    private HttpServer http;

    private final Map<String, JSONArray> tablas = new HashMap<>();
    private JSONArray configuracion;
    private String ultimaVersion;
    private int filasUltimaSincronizacion;
    private final Set<String> pagadas = new HashSet<>();
    private final JSONArray compras = new JSONArray();
    private final JSONArray estadisticas = new JSONArray();
    private final JSONArray posiciones = new JSONArray();
    private final JSONArray dispositivos = new JSONArray();
    private final List<String> peticiones = new ArrayList<>();

    /** Answers the requests to one host name. */
    private interface Manejador {
        void handle(HttpExchange t) throws Exception;
    }

    private ServidorGuia(File dir) throws IOException {
        this.dir = dir;
        recargar();
        hosts.put("www.servidor-guia.example", this::guia);
        hosts.put("maps.googleapis.com", this::direcciones);
        hosts.put("www.youtube.com", this::youtube);
    }

    /**
     * Starts the server once and returns it. One started by this class under another class
     * loader of the same JVM (another Robolectric sandbox) is stopped and replaced.
     */
    public static synchronized ServidorGuia iniciar() throws IOException {
        if (instancia == null || System.getProperties().get(PROPIEDAD) != instancia.http) {
            Object otro = System.getProperties().get(PROPIEDAD);
            if (otro instanceof HttpServer) ((HttpServer) otro).stop(0);
            ServidorGuia s = new ServidorGuia(new File(System.getProperty("servidor.guia.dir", "stubs/servidor")));
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
            s.http.createContext("/", s::atender);
            s.http.start();
            System.getProperties().put(PROPIEDAD, s.http);
            instancia = s;
        }
        return instancia;
    }

    /** Stops the server: the app's calls then find nothing listening. iniciar starts it again. */
    public static synchronized void detener() {
        if (instancia != null) {
            instancia.http.stop(0);
            System.getProperties().remove(PROPIEDAD);
            instancia = null;
        }
    }

    public static void main(String[] args) throws IOException {
        iniciar();
        System.out.println("ServidorGuia: escuchando en 127.0.0.1:80");
    }

    /** Reloads the store from datos.json and forgets purchases, payments and kept records. */
    public synchronized void recargar() throws IOException {
        try {
            cargar();
        } catch (JSONException e) {
            throw new IOException("datos.json: " + e.getMessage(), e);
        }
    }

    private void cargar() throws IOException, JSONException {
        JSONObject datos = new JSONObject(new String(Files.readAllBytes(new File(dir, "datos.json").toPath()), StandardCharsets.UTF_8));
        JSONObject columnas = datos.getJSONObject("columnas");
        ultimaVersion = "0";
        for (String tabla : TABLAS) {
            JSONArray filas = datos.getJSONObject("tablas").getJSONArray(tabla);
            JSONObject porDefecto = columnas.optJSONObject(tabla);
            for (int i = 0; i < filas.length(); i++) {
                JSONObject fila = filas.getJSONObject(i);
                completar(fila, porDefecto != null ? porDefecto : columnas.getJSONObject("*"));
                if (fila.getString("version").compareTo(ultimaVersion) > 0) ultimaVersion = fila.getString("version");
            }
            tablas.put(tabla, filas);
        }
        configuracion = datos.getJSONArray("configuracion");
        pagadas.clear();
        for (JSONArray a : new JSONArray[]{compras, estadisticas, posiciones, dispositivos})
            while (a.length() > 0) a.remove(0);
        peticiones.clear();
    }

    /** Fills the missing columns and turns "@+N" / "@-N" into today plus N days. */
    private static void completar(JSONObject fila, JSONObject porDefecto) throws JSONException {
        for (Iterator<String> k = porDefecto.keys(); k.hasNext(); ) {
            String c = k.next();
            if (!fila.has(c)) fila.put(c, porDefecto.get(c));
        }
        for (Iterator<String> k = fila.keys(); k.hasNext(); ) {
            String c = k.next();
            Object v = fila.get(c);
            if (v instanceof String && ((String) v).matches("@[+-]\\d+"))
                fila.put(c, LocalDate.now().plusDays(Integer.parseInt(((String) v).substring(1).replace("+", ""))).toString());
        }
    }

    // ---- calls for tests ----

    /** Marks the next purchase of that ficha by that device as paid. */
    public synchronized void marcarPagado(int fichaId, String dispositivo) {
        pagadas.add(fichaId + "/" + dispositivo);
    }

    /** Marks the rows of a table whose column equals valor as deleted, with a new version. */
    public synchronized int borrar(String tabla, String columna, Object valor) throws JSONException {
        return cambiar(tabla, columna, valor, "delete", 1);
    }

    /** Sets a column of the rows of a table whose column equals valor, with a new version. */
    public synchronized int cambiar(String tabla, String columna, Object valor, String columnaNueva, Object nuevo) throws JSONException {
        String version = nuevaVersion();
        int n = 0;
        for (JSONObject fila : filas(tabla, columna, valor)) {
            fila.put(columnaNueva, nuevo);
            fila.put("version", version);
            n++;
        }
        return n;
    }

    /** The rows of a table (store rows, not copies). */
    private synchronized List<JSONObject> filas(String tabla, String columna, Object valor) throws JSONException {
        List<JSONObject> r = new ArrayList<>();
        JSONArray filas = tablas.get(tabla);
        for (int i = 0; i < filas.length(); i++)
            if (String.valueOf(filas.getJSONObject(i).opt(columna)).equals(String.valueOf(valor)))
                r.add(filas.getJSONObject(i));
        return r;
    }

    public synchronized JSONArray estadisticas() throws JSONException { return new JSONArray(estadisticas.toString()); }

    public synchronized JSONArray posiciones() throws JSONException { return new JSONArray(posiciones.toString()); }

    public synchronized JSONArray dispositivos() throws JSONException { return new JSONArray(dispositivos.toString()); }


    /** Method and path of every request received, in order. */
    public synchronized List<String> peticiones() { return new ArrayList<>(peticiones); }

    /** Table rows in the last sync/all answer. */
    public synchronized int filasUltimaSincronizacion() { return filasUltimaSincronizacion; }

    // ---- HTTP ----

    private void atender(HttpExchange t) throws IOException {
        String host = String.valueOf(t.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
        Manejador h = hosts.get(host);
        try {
            if (h != null) h.handle(t);
            else responder(t, 404, "text/plain", "host desconocido: " + host);
        } catch (Exception e) {
            responder(t, 500, "text/plain", String.valueOf(e));
        }
    }

    private static void responder(HttpExchange t, int codigo, String tipo, String cuerpo) throws IOException {
        responder(t, codigo, tipo, cuerpo.getBytes(StandardCharsets.UTF_8));
    }

    private static void responder(HttpExchange t, int codigo, String tipo, byte[] cuerpo) throws IOException {
        t.getResponseHeaders().set("Content-Type", tipo);
        t.sendResponseHeaders(codigo, cuerpo.length);
        try (OutputStream o = t.getResponseBody()) {
            o.write(cuerpo);
        }
    }

    /** www.servidor-guia.example: .../comunicaciones.php/sync/..., .../notificaciones.php/sync/..., /media/<file>. */
    private void guia(HttpExchange t) throws IOException, JSONException {
        String ruta = t.getRequestURI().getPath();
        byte[] cuerpo = t.getRequestBody().readAllBytes();
        synchronized (this) {
            peticiones.add(t.getRequestMethod() + " " + ruta);
        }
        if (ruta.startsWith("/media/") && !ruta.contains("..")) {
            File f = new File(dir, ruta.substring(1));
            if (f.isFile()) responder(t, 200, ruta.endsWith(".wav") ? "audio/wav" : "image/png", Files.readAllBytes(f.toPath()));
            else responder(t, 404, "text/plain", "no existe");
            return;
        }
        int php = ruta.indexOf(".php/sync/");
        if (php < 0) {
            responder(t, 404, "text/plain", "no existe");
            return;
        }
        String script = ruta.substring(ruta.lastIndexOf('/', php) + 1, php);
        String[] p = ruta.substring(php + ".php/sync/".length()).split("/");
        String r = null;
        if (script.equals("comunicaciones")) {
            switch (p[0]) {
                case "all": if (p.length > 1) r = sincronizar(p[1]); break;
                case "contenido_media": if (p.length > 2) r = contenidoMedia(p[1], p[2]); break;
                case "mis_compras": if (p.length > 1) r = misCompras(p[1]); break;
                case "comprar_producto": if (p.length > 2) r = comprar(Integer.parseInt(p[1]), p[2]); break;
                case "estadisticas": r = guardarEstadisticas(new String(cuerpo, StandardCharsets.UTF_8)); break;
                case "posiciones": if (p.length > 3) r = guardarPosicion(p[1], p[2], p[3]); break;
                default: break;
            }
        } else if (script.equals("notificaciones") && p[0].equals("dispositivos") && p.length > 7) {
            r = registrarDispositivo(p);
        }
        if (r == null) responder(t, 404, "text/plain", "no existe");
        else responder(t, 200, r.startsWith("{") || r.startsWith("[") ? "application/json" : "text/plain", r);
    }

    /** sync/all/<versions joined by $>/<app>: the rows newer than each table's version, and configuracion. */
    private synchronized String sincronizar(String versiones) throws JSONException {
        String[] v = versiones.split("\\$");
        JSONObject r = new JSONObject();
        int n = 0;
        for (int k = 0; k < TABLAS.length; k++) {
            String desde = k < v.length ? v[k] : "0";
            JSONArray filas = tablas.get(TABLAS[k]);
            JSONArray nuevas = new JSONArray();
            for (int i = 0; i < filas.length(); i++)
                if (filas.getJSONObject(i).getString("version").compareTo(desde) > 0) nuevas.put(filas.getJSONObject(i));
            n += nuevas.length();
            r.put(TABLAS[k], nuevas);
        }
        r.put("configuracion", configuracion);
        filasUltimaSincronizacion = n;
        return r.toString();
    }

    /** sync/contenido_media/<media_id>/<0 es|1 en>: the media file in base64. */
    private synchronized String contenidoMedia(String mediaId, String idioma) throws IOException, JSONException {
        String lengua = idioma.equals("1") ? "en" : "es";
        for (JSONObject m : filas("media", "media_id", mediaId)) {
            File f = new File(dir, "media/" + m.getString("url"));
            if (m.getInt("delete") == 0 && (m.getString("idioma").isEmpty() || m.getString("idioma").equals(lengua)) && f.isFile())
                return new JSONArray().put(new JSONObject().put("contenido_imagen",
                        Base64.getEncoder().encodeToString(Files.readAllBytes(f.toPath())))).toString();
        }
        return null;
    }

    /** sync/mis_compras/<device>: the fichas and fichas_detalles of the device's purchases. */
    private synchronized String misCompras(String dispositivo) throws JSONException {
        JSONObject r = new JSONObject().put("fichas", new JSONArray()).put("fichas_detalles", new JSONArray());
        for (int i = 0; i < compras.length(); i++) {
            JSONObject c = compras.getJSONObject(i);
            if (!c.getString("dispositivo").equals(dispositivo)) continue;
            for (String tabla : new String[]{"fichas", "fichas_detalles"}) {
                JSONArray filas = c.getJSONArray(tabla);
                for (int j = 0; j < filas.length(); j++) r.getJSONArray(tabla).put(filas.get(j));
            }
        }
        return r.toString();
    }

    /**
     * sync/comprar_producto/<ficha>/<device>: unpaid ("KO;...") unless marcarPagado marked it;
     * then one unit fewer, a purchase code, and the purchase in mis_compras.
     */
    private synchronized String comprar(int fichaId, String dispositivo) throws JSONException {
        if (!pagadas.remove(fichaId + "/" + dispositivo)) return "KO;\"El pago no se ha realizado\"";
        List<JSONObject> restantes = new ArrayList<>();
        for (JSONObject d : filas("fichas_detalles", "ficha_id", fichaId))
            if (d.getString("nombre").equals("unidadesrestantes") && d.getInt("delete") == 0) restantes.add(d);
        if (restantes.isEmpty() || restantes.get(0).getInt("texto") <= 0) return "KO;\"No quedan unidades\"";
        String version = nuevaVersion();
        for (JSONObject d : restantes) {
            d.put("texto", String.valueOf(d.getInt("texto") - 1));
            d.put("version", version);
        }
        int n = compras.length() + 1;
        int id = 9000 + n;
        String codigo = "TPL-" + fichaId + "-" + n;
        JSONArray fichas = new JSONArray();
        JSONArray detalles = new JSONArray();
        for (JSONObject f : filas("fichas", "ficha_id", fichaId)) {
            String idioma = f.getString("idioma");
            fichas.put(new JSONObject(f.toString()).put("ficha_id", id).put("tipo", "miscompras").put("version", version));
            String precio = "", comercio = "";
            for (JSONObject d : filas("fichas_detalles", "ficha_id", fichaId)) {
                if (!d.getString("idioma").equals(idioma)) continue;
                if (d.getString("nombre").equals("actual")) precio = d.getString("texto");
                if (d.getString("nombre").equals("idcomercio")) comercio = d.getString("texto");
            }
            String[][] valores = {{"codigo", codigo}, {"precio", precio}, {"fechacompra", LocalDate.now().toString()}, {"idcomercio", comercio}};
            for (int k = 0; k < valores.length; k++)
                detalles.put(new JSONObject().put("ficha_detalle_id", id * 10 + k).put("ficha_id", id).put("idioma", idioma)
                        .put("tipo", "datocompra").put("nombre", valores[k][0]).put("texto", valores[k][1])
                        .put("version", version).put("delete", 0));
        }
        compras.put(new JSONObject().put("dispositivo", dispositivo).put("ficha_id", fichaId).put("codigo", codigo)
                .put("fichas", fichas).put("fichas_detalles", detalles));
        return "OK;" + codigo;
    }

    /** POST sync/estadisticas: a JSON array of statistics rows. */
    private synchronized String guardarEstadisticas(String cuerpo) throws JSONException {
        JSONArray filas;
        try {
            filas = new JSONArray(cuerpo);
        } catch (JSONException e) {
            return "KO";
        }
        for (int i = 0; i < filas.length(); i++) estadisticas.put(filas.get(i));
        return "OK";
    }

    /** sync/posiciones/<lat>/<lon>/<device>. */
    private synchronized String guardarPosicion(String lat, String lon, String dispositivo) throws JSONException {
        posiciones.put(new JSONObject().put("latitud", Double.parseDouble(lat)).put("longitud", Double.parseDouble(lon))
                .put("dispositivo", dispositivo).put("fecha", LocalDateTime.now().format(FORMATO_VERSION)));
        return "OK";
    }

    /** notificaciones.php/sync/dispositivos/<platform>/<token>/<app>/<language>/<device>/<model>/<G>. */
    private synchronized String registrarDispositivo(String[] p) throws JSONException {
        String[] c = {"plataforma", "token", "aplicacion", "idioma", "dispositivo", "modelo", "servicio"};
        JSONObject d = new JSONObject();
        for (int i = 0; i < c.length; i++) d.put(c[i], p[i + 1]);
        for (int i = dispositivos.length() - 1; i >= 0; i--)
            if (dispositivos.getJSONObject(i).getString("dispositivo").equals(d.getString("dispositivo"))) dispositivos.remove(i);
        dispositivos.put(d);
        return "OK";
    }

    /** A version later than every one in the store, in the store's format. */
    private String nuevaVersion() {
        LocalDateTime v = LocalDateTime.now().withNano(0);
        LocalDateTime ultima = ultimaVersion.length() == 19 ? LocalDateTime.parse(ultimaVersion, FORMATO_VERSION) : null;
        if (ultima != null && !v.isAfter(ultima)) v = ultima.plusSeconds(1);
        ultimaVersion = v.format(FORMATO_VERSION);
        return ultimaVersion;
    }

    // ---- maps.googleapis.com ----

    /** /maps/api/directions/json?origin=lat,lng&destination=lat,lng: a walking route along two streets. */
    private void direcciones(HttpExchange t) throws IOException, JSONException {
        Map<String, String> q = new HashMap<>();
        String consulta = t.getRequestURI().getRawQuery();
        for (String par : (consulta == null ? "" : consulta).split("&")) {
            int i = par.indexOf('=');
            if (i > 0) q.put(par.substring(0, i), URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
        }
        if (!t.getRequestURI().getPath().equals("/maps/api/directions/json") || !q.containsKey("origin") || !q.containsKey("destination")) {
            responder(t, 404, "text/plain", "no existe");
            return;
        }
        // Origin and destination must each be two comma-separated numbers here. Google's service
        // also takes addresses or place names. Those make the split or Double.parseDouble throw,
        // and atender then answers 500.
        String[] o = q.get("origin").split(","), d = q.get("destination").split(",");
        // The route is always three points: origin, then a corner at the origin's latitude and the
        // destination's longitude, then destination. It ignores any mode parameter and the streets
        // in between, whereas Google's service follows the road network for the requested travel
        // mode.
        double[][] puntos = {
                {Double.parseDouble(o[0]), Double.parseDouble(o[1])},
                {Double.parseDouble(o[0]), Double.parseDouble(d[1])},
                {Double.parseDouble(d[0]), Double.parseDouble(d[1])}};
        // Every answer has status OK and one route carrying only overview_polyline and bounds.
        // Google's routes also carry legs with steps, distances and durations, and its answers can
        // have other statuses such as ZERO_RESULTS. Bounds come from the two end points, which
        // also enclose the corner.
        JSONObject ruta = new JSONObject()
                .put("overview_polyline", new JSONObject().put("points", codificar(puntos)))
                .put("bounds", new JSONObject()
                        .put("northeast", new JSONObject().put("lat", Math.max(puntos[0][0], puntos[2][0])).put("lng", Math.max(puntos[0][1], puntos[2][1])))
                        .put("southwest", new JSONObject().put("lat", Math.min(puntos[0][0], puntos[2][0])).put("lng", Math.min(puntos[0][1], puntos[2][1]))));
        responder(t, 200, "application/json", new JSONObject().put("status", "OK").put("routes", new JSONArray().put(ruta)).toString());
    }

    /** Google's encoded polyline: deltas in 1e-5 degrees, 5-bit chunks plus 63. */
    private static String codificar(double[][] puntos) {
        StringBuilder s = new StringBuilder();
        long lat = 0, lng = 0;
        for (double[] p : puntos) {
            long la = Math.round(p[0] * 1e5), ln = Math.round(p[1] * 1e5);
            for (long d : new long[]{la - lat, ln - lng}) {
                long v = d < 0 ? ~(d << 1) : d << 1;
                while (v >= 0x20) {
                    s.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                s.append((char) (v + 63));
            }
            lat = la;
            lng = ln;
        }
        return s.toString();
    }

    // ---- www.youtube.com ----

    /**
     * /watch?v=<id>: a watch page whose "url_encoded_fmt_stream_map" lists two streams of this
     * server's media <id>: <id>.webm (hd720), then <id>.mp4 (medium), each url-encoded.
     */
    private void youtube(HttpExchange t) throws IOException {
        String consulta = t.getRequestURI().getRawQuery();
        // v is read only when the query starts with it, so watch?feature=x&v=id gets a 404 here.
        // YouTube takes v anywhere in the query.
        String v = consulta != null && consulta.startsWith("v=") ? consulta.substring(2).split("&")[0] : "";
        if (!t.getRequestURI().getPath().equals("/watch") || !v.matches("[\\w-]+")) {
            responder(t, 404, "text/plain", "no existe");
            return;
        }
        String url = java.net.URLEncoder.encode("http://www.servidor-guia.example/media/" + v, StandardCharsets.UTF_8);
        // Both streams point at this server's /media files, and the page is built for any id of
        // word characters and hyphens whether or not those files exist. This is unlike YouTube,
        // which lists streams only for a video that exists. A missing file shows up only later, as
        // a 404 from guia.
        String mapa = "url=" + url + ".webm\\u0026quality=hd720\\u0026type=video%2Fwebm%3B+codecs%3D%22vp8.0%2C+vorbis%22,"
                + "url=" + url + ".mp4\\u0026quality=medium\\u0026type=video%2Fmp4%3B+codecs%3D%22avc1.42001E%2C+mp4a.40.2%22";
        responder(t, 200, "text/html", "<html><script>var ytplayer = {\"args\": {\"url_encoded_fmt_stream_map\":\"" + mapa + "\"}};</script></html>");
    }
}
