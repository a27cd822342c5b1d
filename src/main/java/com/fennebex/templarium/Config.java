/*
 * Holds app-wide static settings shared by the rest of the program. It keeps the current activity,
 * the statistics type codes, the image size and the location update parameters, all as mutable or
 * constant static fields. The server endpoint constants are built once, at class load, by joining
 * a fixed host prefix, the tipoConexion suffix and a per-endpoint path. Any class that reads these
 * fields sees the same shared values, so changes to the non-final ones affect every later reader.
 */
package com.fennebex.templarium;

import android.app.Activity;

public class Config {

	/**
	 * Shared reference to the active screen. It must be set before ComprobarCoordenadas runs,
	 * because its onPreExecute gets the location service from this activity.
	 */
	public static Activity actividadActual;

	// PON AQUI EL ID DE TU PROYECTO
	public final static int ID_APLICACION = 9;

	public static int ORIGEN_TIPO = 1;

	/**
	 * Statistics type codes, kept as strings with the distinct values one to four.
	 */
	public static String ESTADISTICAS_VISITAS = "1";
	public static String ESTADISTICAS_FAVORITOS = "2";
	public static String ESTADISTICAS_COMPARTIR = "3";
	public static String ESTADISTICAS_RUTAS = "4";

	public static boolean lector_qr_activo = false;

	// Version de la BBDD
	public static final int versionBD = 20;
	// Version de las imagenes
	public static final int versionImagenes = 20;
	/**
	 * Target image width and height in pixels. 640 by 360 is a 16:9 ratio, since 640/360 = 16/9.
	 */
	public final static int anchoImagen = 640;
	public final static int altoImagen = 360;

	/**
	 * Domain suffix joined into every endpoint below. It is not final, so the joined strings are
	 * built when the class loads rather than at compile time, and changing it at runtime later
	 * does not change them. It must stay above the constants that use it, because static
	 * initializers run in textual order.
	 */
	private static String tipoConexion = ".example";
	// URLs para sincronización de tablas
	public final static String SYNC_CATEGORIAS = "http://www.servidor-guia"
			+ tipoConexion + "/comunicaciones/comunicaciones.php/sync/table/categorias/";
	/**
	 * Per-table sync endpoints. Each is the shared prefix plus a table name and ends with a slash.
	 */
	public final static String SYNC_FICHAS = "http://www.servidor-guia"
			+ tipoConexion + "/comunicaciones/comunicaciones.php/sync/table/fichas/";
	public final static String SYNC_CATEGORIAS_FICHAS = "http://www.servidor-guia"
			+ tipoConexion + "/comunicaciones/comunicaciones.php/sync/table/categorias_fichas/";

	/**
	 * Endpoint that syncs every table in one call rather than one table at a time.
	 */
	public final static String SYNC_COMPLETA = "http://www.servidor-guia"
			+ tipoConexion
			+ "/comunicaciones/comunicaciones.php/sync/all/";
	public final static String SYNC_MEDIA = "http://www.servidor-guia"
			+ tipoConexion
			+ "/comunicaciones/comunicaciones.php/sync/table/media/";
	public final static String SYNC_RUTAS = "http://www.servidor-guia"
			+ tipoConexion
			+ "/comunicaciones/comunicaciones.php/sync/table/rutas/";
	public final static String SYNC_GALERIAS = "http://www.servidor-guia"
			+ tipoConexion
			+ "/comunicaciones/comunicaciones.php/sync/table/galerias/";

	public final static String SYNC_RUTAS_PUNTOS = "http://www.servidor-guia"
			+ tipoConexion
			+ "/comunicaciones/comunicaciones.php/sync/table/rutas_puntos/";
	public final static String SYNC_FICHAS_MEDIA = "http://www.servidor-guia"
			+ tipoConexion
			+ "/comunicaciones/comunicaciones.php/sync/table/fichas_media/";
	public final static String SYNC_GALERIAS_MEDIA = "http://www.servidor-guia"
			+ tipoConexion
			+ "/comunicaciones/comunicaciones.php/sync/table/galerias_media/";
	public final static String SYNC_FICHAS_FICHAS = "http://www.servidor-guia"
			+ tipoConexion
			+ "/comunicaciones/comunicaciones.php/sync/table/fichas_fichas/";
	public final static String SYNC_FICHAS_GALERIAS = "http://www.servidor-guia"
			+ tipoConexion
			+ "/comunicaciones/comunicaciones.php/sync/table/fichas_galerias/";
	public final static String SYNC_FICHAS_RUTAS = "http://www.servidor-guia"
			+ tipoConexion
			+ "/comunicaciones/comunicaciones.php/sync/table/fichas_rutas/";
	public final static String SYNC_RUTAS_FICHAS = "http://www.servidor-guia"
			+ tipoConexion
			+ "/comunicaciones/comunicaciones.php/sync/table/rutas_fichas/";

	public final static String SYNC_IMAGENES_GALERIA = "http://www.servidor-guia"
			+ tipoConexion
			+ "/comunicaciones/comunicaciones.php/sync/imagenes_galeria/";
	public final static String SYNC_CONTENIDO_MEDIA = "http://www.servidor-guia"
			+ tipoConexion
			+ "/comunicaciones/comunicaciones.php/sync/contenido_media/";
	public final static String SYNC_CONTENIDO_MIS_COMPRAS = "http://www.servidor-guia"
			+ tipoConexion
			+ "/comunicaciones/comunicaciones.php/sync/mis_compras/";
	public final static String SYNC_CONTENIDO_COMPRAR = "http://www.servidor-guia"
			+ tipoConexion
			+ "/comunicaciones/comunicaciones.php/sync/comprar_producto/";

	/**
	 * Statistics endpoint. Unlike its neighbours, this path has no trailing slash.
	 */
	public final static String SYNC_ESTADISTICAS = "http://www.servidor-guia"
			+ tipoConexion
			+ "/comunicaciones/comunicaciones.php/sync/estadisticas";

	public final static String SYNC_POSICION_PROMOCIONES_CERCANAS = "http://www.servidor-guia"
			+ tipoConexion
			+ "/comunicaciones/comunicaciones.php/sync/posiciones/";

	// Notificaciones
	public final static String SYNC_NOTIFICACIONES_PUSH = "http://www.servidor-guia"
			+ tipoConexion
			+ "/comunicaciones/notificaciones.php/sync/dispositivos/";
	/**
	 * Uses a different host prefix from the other endpoints. It ends at the idterminal query
	 * parameter, so a terminal id is meant to be appended directly.
	 */
	public final static String URL_NOTIFICACIONES = "http://www.servidor-avisos"+tipoConexion+"/notificaciones/index.php?idterminal=";
	// Configuracion de notificaciones
	public final static String URL_PERMISOS_NOTIFICACIONES = "http://www.servidor-guia"
			+ tipoConexion
			+ "/comunicaciones/comunicaciones.php/sync/configuracion_notificaciones/";
	
	//Google Play Services
	   /**
     * CAMBIAR POR EL SENDER ID DE SU PROPIO PROYECTO
     */
	public final static String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID_HERE";
   /**
    * URL del servidor de notificaciones push con GCM
    */
	public final static String GCM_SERVER_URL = "https://YOUR_GCM_APP_ID_HERE.appspot.com";

	public final static String GCM_API_KEY = "YOUR_GCM_API_KEY_HERE";



	// Radio de búsqueda de las promociones cercanas
	public static int DISTANCIA_PROMOCIONES_CERCANAS = 0;
	/**
	 * Integer.valueOf(-1) is auto-unboxed to the int -1. ComprobarCoordenadas reads these two
	 * fields as the minimum distance and time in requestLocationUpdates when its onPreExecute
	 * runs, so set them before the task executes.
	 */
	public static int DISTANCIA_GRABACION = Integer.valueOf(-1);
	public static int TIEMPO_GRABACION = Integer.valueOf(-1);

	// URL del servicio del tiempo
	public final static String URL_TIEMPO = "http://tiempo.example/weather?idioma=";

	public static boolean puedeClick = true;

}
