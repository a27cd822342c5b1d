/*
 * Defines how callers address a content provider under one authority: column names for each table,
 * MIME types, base content URIs, and static helpers that build URIs and read values back out of
 * them. Each nested class pairs a base path under BASE_CONTENT_URI with builders that append
 * segments in a fixed order. Its getters read those same URIs in one of two ways: by position in
 * getPathSegments(), or by finding a marker segment such as "id" or "idioma" and returning the
 * segment after it. A getter only works on URIs shaped like the builder it pairs with, so a
 * builder's segment order and its getters must change together. The column-name interfaces are
 * package-private and reach callers through the public classes that implement them, along with
 * BaseColumns and, for most classes, SyncColumns.
 */
package com.fennebex.templarium.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.text.TextUtils;

/**
 * Holds only static members. Every URI it builds starts with BASE_CONTENT_URI, so segment index 0
 * of any such URI is the table path, and later indexes are whatever each builder appends after it.
 */
public class TemplariumContract {

    /* CONTENT_AUTHORITY es el nombre de todo el contenido del proveedor. Una
     * buena manera de asegurarse de su singularidad es usar el nombre de su paquete. Es decir, si
     * el nombre del paquete es com.fennebex.templarium, ponle es como nombre de autoridad.
     */
    public static final String CONTENT_AUTHORITY = "com.fennebex.templarium";

    /* Base de URI's que pueden utilizarse para acceder al proveedor de contenidos.*/
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /* Nombre de ruta bases pueden ser utilizados para las tablas de cada contenido*/
    private static final String PATH_FICHAS = "fichas";
    /**
     * Each path constant is the first segment after the authority in one nested class's
     * CONTENT_URI, and so decides which table a URI addresses.
     */
    private static final String PATH_ITEMS  = "items";
    /**
     * CategoriasFichas.buildCategoriasFichasConGPS writes this same value as a literal instead of
     * using the constant, so changing it here also means changing that builder.
     */
    private static final String PATH_CATEGORIAS_FICHAS = "categorias_fichas";
    private static final String PATH_MEDIA = "media";
    private static final String PATH_FICHAS_MEDIA = "fichas_media";
    private static final String PATH_FAVORITOS = "favoritos";
    private static final String PATH_CATEGORIAS = "categorias";
    private static final String PATH_FICHAS_FICHAS="fichas_fichas";
    private static final String PATH_RUTAS_FICHAS="rutas_fichas";
    private static final String PATH_RUTAS="rutas";
    private static final String PATH_RUTAS_PUNTOS="rutas_puntos";
    private static final String PATH_GALERIAS="galerias";
    private static final String PATH_GALERIAS_MEDIA="galerias_media";
    private static final String PATH_FICHAS_DETALLES = "fichas_detalles";
    private static final String PATH_FICHAS_RUTAS = "fichas_rutas";
    private static final String PATH_FICHAS_GALERIAS = "fichas_galerias";
    private static final String PATH_BADGE = "badge";
    private static final String PATH_ESTADISTICAS = "estadisticas";


    /**
     * Reports whether the caller marked the request as coming from a sync adapter. The
     * query-parameter name it checks is the one the platform's ContactsContract defines.
     */
    public static boolean hasCallerIsSyncAdapterParameter(Uri uri) {
        // TextUtils.equals is null-safe, so a URI without the parameter yields false. Only the
        // exact lowercase text "true" counts; "TRUE" or "1" also yield false.
        return TextUtils.equals("true", uri.getQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER));
    }

    /**
     * Column names for the badge table. Badge implements this interface with BaseColumns only, so
     * badge rows get no VERSION column name from SyncColumns.
     */
    interface BadgeColumns {
        /**
         * Uppercase "FICHA_ID" is the literal shared by the favoritos, fichas_galerias,
         * fichas_media and categorias_fichas interfaces. FichasColumns and FichasDetallesColumns
         * use lowercase "ficha_id" instead.
         */
        String FICHA_ID = "FICHA_ID";
        String TIPO = "tipo";
        String IDIOMA = "idioma";

    }

    /**
     * Column names for the records Estadisticas exposes. That class also picks up _ID and _COUNT
     * from BaseColumns and VERSION from SyncColumns.
     */
    interface EstadisticasColums {
        String ENTIDAD_ID = "entidad_id";
        String ENTIDAD_TIPO = "entidad_tipo";
        String DISPOSITIVO = "dispositivo";
        String FECHA_HORA = "fecha_hora";
        String INDICADOR_ID = "indicador_id";
        String ORIGEN_TIPO = "origen_tipo";

    }

    /**
     * A favorito row pairs a categoria with a ficha. Favoritos builds its item URIs from these
     * same two ids, categoria first.
     */
    interface FavoritosColumns {

        String CATEGORIA_ID = "categoria_id";
        String FICHA_ID = "FICHA_ID";
    }

    /**
     * IDIOMA here is "idioma_detalle", not the plain "idioma" used by the other interfaces.
     * FichasDetalles appends that literal as a marker segment, and its getIdioma searches for it.
     */
    interface FichasDetallesColumns {
        String TIPO = "tipo";
        String IDIOMA = "idioma_detalle";
        String NOMBRE = "nombre";
        String TEXTO = "texto";
        String FICHA_DETALLE_ID = "ficha_detalle_id"; //v Id del detalle
        String FICHA_ID = "ficha_id";
    }

    /**
     * Columnas de la tabla "rutas_puntos"
     */
    interface RutasPuntosColumns {
        /**
         * ORDEN positions a point within its ruta. RutasPuntos.buildRutaIdOrden puts this order
         * value ahead of the ruta id in the URI path.
         */
        String RUTA_ID = "RUTA_ID";
        String LATITUD = "latitud";
        String LONGITUD = "longitud";
        String ORDEN = "orden";
    }

    /**
     * Columnas de la tabla "rutas"
     */
    interface RutasColumns {
        /**
         * Uppercase "RUTA_ID", like RutasPuntosColumns.RUTA_ID. The route join interfaces below
         * map their RUTA_ID constant to a different column name.
         */
        String RUTA_ID = "RUTA_ID";

        String NOMBRE = "nombre";
        String DESCRIPCION = "descripcion";
        String IDIOMA = "idioma";

    }

    /**
    * Columnas de la tabla "rutas_fichas"/Punto de interes
    */

    interface RutasFichasColumns {
        /**
         * RUTA_ID maps to "fichaorigen_id" and FICHA_ID to "fichadestino_id". These are the same
         * column names FichasFichasColumns uses for origin and destination, and FichasRutasColumns
         * maps them the same way.
         */
        String RUTA_ID = "fichaorigen_id";
        String FICHA_ID = "fichadestino_id";
    }

    /**
     * Columnas de la tabla "fichas_rutas"
     */
    interface FichasRutasColumns {
        /**
         * Same values as RutasFichasColumns, declared in the opposite order; the declaration order
         * has no effect on the strings.
         */
        String FICHA_ID = "fichadestino_id";
        String RUTA_ID = "fichaorigen_id";
    }

    /**
     * Columns for the "Fichas_fichas" table.
     */
    interface FichasFichasColumns {
        String TIPO= "tipo";

        /**
         * A link runs in one direction, from an origin ficha to a destination ficha.
         * FichasFichas.buildFichasFichasIdUri puts the origin id first, at path index 1.
         */
        String FICHAORIGEN_ID = "fichaorigen_id";

        String FICHADESTINO_ID = "fichadestino_id";
    }

    /**
     * Galerias tabla
     **/
    interface GaleriasColumns {
        /**
         * The marker segments Galerias appends are the literals "idioma" and "id". IDIOMA here has
         * the same value, but the builders do not reference it.
         */
        String GALERIA_ID = "galeria_id";
        String NOMBRE = "nombre";
        String IDIOMA = "idioma";
    }
    /**
     * ORDEN places a media item within its galeria. The join URIs in GaleriasMedia carry only the
     * two ids, never the order.
     */
    interface GaleriasMediaColumns {

        String GALERIA_ID = "galeria_id";
        String MEDIA_ID = "media_id";
        String ORDEN = "orden";
    }

    /**
     * Columns for the "Fichas_Galerias" table.
     */

    interface FichasGaleriasColumns {

        /**
         * Join columns pairing a ficha with a galeria. FichasGalerias reads the ficha id from path
         * index 1 and the galeria id from index 2.
         */
        String GALERIA_ID = "galeria_id";
        String FICHA_ID = "FICHA_ID";
    }

    /**
     * Media de las Fichas
     */
    interface MediaColumns {
        /**
         * IDIOMA and TIPO double as marker segments: Media's builders append them and its
         * getIdioma and getTipo search for them. Changing either value changes the URI format too.
         */
        String MEDIA_ID ="media_id";

        // url del fichero
        String URL = "url";
        String IDIOMA = "idioma";
        String TIPO="tipo";

        //Versión interna de Media
        String VERSION_INTERNA = "version_interna";
        String EXTENSION = "extension";
    }

    /**
     * Join columns pairing a ficha with a media item. FichasMedia's item URIs carry the ficha id
     * at segment 1 and the media id at segment 2.
     */
    interface FichasMediaColumns {

        String MEDIA_ID = "media_id";
        String FICHA_ID = "FICHA_ID";
    }

    /**
     * Columnas de la tabla "items"
     */
    interface ItemsColumns {
        String DESCRIPCION = "descripcion";
        String ENTIDADES = "entidades";
        String FAVORITO = "favorito";
        String FECHAFIN = "fechafin";
        String FECHAINICIO = "fechainicio";
        String HORAFIN = "horafin";
        String HORAINICIO = "horainicio";
        /**
         * ID is "item_id", a separate name from the _ID that Items gets from BaseColumns. Items
         * does not implement SyncColumns, so it has no VERSION constant.
         */
        String ID = "item_id";
        String IMAGEN_ID = "imagen_id";
        String KEYWORDS = "keywords";
        String LATITUD = "latitud";
        String LONGITUD = "longitud";
        String NOMBRE = "nombre";
        String PORTADA_URL = "portada_url";
        String PRIORIDAD = "prioridad";
        String TELEFONO = "telefono";
        String TIPO = "tipo";
    }

    /**
     * Columnas de la tabla "categorias_fichas"
     */
    interface CategoriasFichasColumns {
        /**
         * Join columns for categorias_fichas. CategoriasFichas.buildIdUri puts the ficha id before
         * the categoria id in the path, the reverse of the order declared here.
         */
        String CATEGORIA_ID = "categoria_id";
        String FICHA_ID = "FICHA_ID";
    }

    /**
     * Columnas de la tabla "fichas"
     */
    interface FichasColumns {
        String DESCRIPCION = "descripcion";
        String DESCRIPCIONCORTA = "descripcioncorta";
        String DIRECCION = "direccion";
        String EMAIL = "email";
        String ENTIDADES = "entidades";
        String FECHADESDEPUBLICACION = "fechadesdepublicacion";
        String FECHAFIN = "fechafin";
        String FECHAHASTAPUBLICACION = "fechahastapublicacion";
        String FECHAINICIO = "fechainicio";
        /**
         * Lowercase "ficha_id", whereas join-table interfaces such as FichasMediaColumns use
         * uppercase "FICHA_ID". Fichas adds an IMAGEN_URL column name that is not part of this
         * interface.
         */
        String FICHA_ID = "ficha_id";
        String HORAFIN = "horafin";
        String HORAINICIO = "horainicio";
        String IDIOMA = "idioma";
        String IMAGENPORTADA_ID = "imagenportada_id";
        String INFORMACIONDESTACADA = "informaciondestacada";
        String KEYWORDS = "keywords";
        String LATITUD = "latitud";
        String LONGITUD = "longitud";
        String LUGAR = "lugar";
        String NOMBRE = "nombre";
        String PRIORIDAD = "prioridad";
        String TELEFONO = "telefono";
        String TIPO = "tipo";
    }

    /**
     * Columnas de la tabla "categorias"
     */
    interface CategoriasColumns {
        /**
         * CATEGORIAPADRE_ID refers to a parent categoria. Categorias sorts on it by default and
         * offers a ready-made selection on it.
         */
        String CATEGORIAPADRE_ID = "categoriapadre_id";
        String CATEGORIA_ID = "categoria_id";
        String COLORCATEGORIA_ID = "colorcategoria_id";
        String DESCRIPCION = "descripcion";
        String DIRECCION = "direccion";
        String ENTIDADES = "entidades";
        String FECHADESDEPUBLICACION = "fechadesdepublicacion";
        String FECHAFIN = "fechafin";
        String FECHAHASTAPUBLICACION = "fechahastapublicacion";
        String FECHAINICIO = "fechainicio";
        String HORAFIN = "horafin";
        String HORAINICIO = "horainicio";
        String IDIOMA = "idioma";
        String IMAGENICONO_ID = "imagenicono_id";
        String IMAGENPORTADA_ID = "imagenportada_id";
        String KEYWORDS = "keywords";
        String NOMBRE = "nombre";
        String PRIORIDAD = "prioridad";
    }


    /* Media de las fichas y galerías.*/
    public static class Media implements MediaColumns, BaseColumns, SyncColumns {
        /**
         * El tipo MIME del directorio.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.fennebex.media";

        /**
         * El tipo MIME de un solo elemento.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.fennebex.media";

        /**
         * URI de contenido básico para apuntar a los media.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_MEDIA).build();

        /**
         * Un media por su id
         */
        public static Uri buildMediaUri(String _id) {
            // Appends the id straight after the base path with no marker, giving media/<_id>. For
            // such a URI getId, getIdioma and getTipo find no marker and return null.
            return CONTENT_URI.buildUpon()
                    .appendPath(_id)
                    .build();
        }

        /**
         * Builds media/id/<mediaId>/idioma/<idiomaId>/tipo/<tipoId>, the only shape in this class
         * that all three marker getters can read. A null idiomaId throws NullPointerException at
         * the length check.
         */
        public static Uri buildMediaIdIdiomaUri(String mediaId, String idiomaId, String tipoId) {

            // Un segmento vacío no se puede añadir a la ruta
            if(idiomaId.length() <= 0) idiomaId = " ";

            // Worked example: ("7", "", "2") gives segments media, id, 7, idioma, " ", tipo, 2,
            // because the empty idioma is first replaced by one space. getIdioma then returns " "
            // rather than an empty string.
            return CONTENT_URI.buildUpon().appendPath("id")
                    .appendPath(mediaId)
                    .appendPath(IDIOMA)
                    .appendPath(idiomaId)
                    .appendPath(TIPO)
                    .appendPath(tipoId)
                    .build();
        }

        /**
         * Finds the first "idioma" segment and returns the one after it. Returns null when no such
         * segment exists, and throws IndexOutOfBoundsException when "idioma" is the last segment.
         */
        public static String getIdioma(Uri uri) {
            int indice = uri.getPathSegments().indexOf(IDIOMA);
            return indice != -1 ? uri.getPathSegments().get(indice + 1) : null;
        }

        /**
         * Returns the segment after the first "id". For the video, image and audio URIs below,
         * that segment is a ficha or galeria id, not a media id: media/video/ficha/id/12/idioma/x
         * gives "12".
         */
        public static String getId(Uri uri) {
            int indice = uri.getPathSegments().indexOf("id");
            return indice != -1 ? uri.getPathSegments().get(indice + 1) : null;
        }

        /**
         * Only buildMediaIdIdiomaUri appends a "tipo" marker. For the video, image and audio URIs
         * this getter therefore returns null.
         */
        public static String getTipo(Uri uri) {
            int indice = uri.getPathSegments().indexOf(TIPO);
            return indice != -1 ? uri.getPathSegments().get(indice + 1) : null;
        }

        /*VIDEOS*/
        public static Uri buildMediaFichaVideoUri(String fichaId, String idiomaId) {
            // Builds media/video/ficha/id/<fichaId>/idioma/<idiomaId>. The media kind is fixed by
            // the literal at index 1, and getId and getIdioma read back the ficha and the idioma.
            return CONTENT_URI.buildUpon()
                    .appendPath("video")
                    .appendPath("ficha")
                    .appendPath("id")
                    .appendPath(fichaId)
                    .appendPath(IDIOMA)
                    .appendPath(idiomaId)
                    .build();
        }

        /*IMAGENES*/
        public static Uri buildMediaFichaImagenUri(String fichaId, String idiomaId) {
            // Same shape as the video URI with "imagenes" at index 1, so getId yields the ficha id
            // and getIdioma the idioma.
            return CONTENT_URI.buildUpon()
                    .appendPath("imagenes")
                    .appendPath("ficha")
                    .appendPath("id")
                    .appendPath(fichaId)
                    .appendPath(IDIOMA)
                    .appendPath(idiomaId)
                    .build();
        }

        /*IMAGENES GALERIA*/
        public static Uri buildMediaGaleriaImagenUri(String galeriaId) {
            // Shares "imagenes" at index 1 with the ficha image URI; the literal at index 2,
            // "galeria" rather than "ficha", tells the two apart. There is no idioma marker, so
            // getIdioma returns null and getId returns the galeria id.
            return CONTENT_URI.buildUpon()
                    .appendPath("imagenes")
                    .appendPath("galeria")
                    .appendPath("id")
                    .appendPath(galeriaId)
                    .build();
        }

        /*AUDIOS*/
        public static Uri buildMediaFichaAudioUri(String fichaId, String idiomaId) {
            // Same shape as the video URI with "audio" at index 1. Example: ("5", "x") gives
            // media/audio/ficha/id/5/idioma/x.
            return CONTENT_URI.buildUpon()
                    .appendPath("audio")
                    .appendPath("ficha")
                    .appendPath("id")
                    .appendPath(fichaId)
                    .appendPath(IDIOMA)
                    .appendPath(idiomaId)
                    .build();
        }

    }

    /**
     * Estadisticas: registrar Auditorias
     */
    public static class Estadisticas implements EstadisticasColums, BaseColumns, SyncColumns {


        /**
         * Dir and item types share the subtype. CURSOR_DIR_BASE_TYPE is "vnd.android.cursor.dir",
         * so this reads "vnd.android.cursor.dir/vnd.fennebex.estadisticas", and the item type
         * begins with "vnd.android.cursor.item".
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.fennebex.estadisticas";

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.fennebex.estadisticas";

        /**
         * Base content URI for "estadisticas".
         */
        public static final Uri  CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ESTADISTICAS).build();

        /**
         * Builds estadisticas/<estadisticaId> with no marker. Both getters in this class search
         * for "id" or "ficha", so on this shape they return null unless the id text itself equals
         * one of those words.
         */
        public static Uri buildEstadisticas(String estadisticaId) {
            return CONTENT_URI.buildUpon().appendPath(estadisticaId).build();
        }

        /**
         * Returns the segment after "id" in {@code uri}.
         */
        public static String getId(Uri uri) {
            // Marker-based read: null when "id" is absent, IndexOutOfBoundsException when "id" is
            // the final segment.
            int indice = uri.getPathSegments().indexOf("id");
            return indice != -1 ? uri.getPathSegments().get(indice + 1) : null;
        }

        /**
         * Returns the Id of the ficha specified by {@code uri}.
         */
        public static String getIdFicha(Uri uri) {
            // Same pattern with the "ficha" marker. The first matching segment wins, so only the
            // value after the earliest "ficha" is returned.
            int indice = uri.getPathSegments().indexOf("ficha");
            return indice != -1 ? uri.getPathSegments().get(indice + 1) : null;
        }
    }

    /**
     * Fichas_Detalles: ficha detalles
     */
    public static class FichasDetalles implements FichasDetallesColumns, BaseColumns, SyncColumns {


        /**
         * El tipo MIME del directorio.
         */

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.fennebex.fichas_detalles";

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.fennebex.fichas_detalles";

        /**
         * Base content URI for "fichas_detalles".
         */
        public static final Uri  CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FICHAS_DETALLES).build();

        /**
         * Gets un detalle por su id
         */
        public static Uri buildFichasDetallesIdIdioma(int idFichaDetalle) {
            // Takes no idioma and builds only fichas_detalles/id/<idFichaDetalle>. getId returns
            // the number as text, while getIdFicha and getIdioma return null for this shape.
            return CONTENT_URI.buildUpon()
                    .appendPath("id")
                    .appendPath(""+idFichaDetalle)
                    .build();
        }

        /**
         * Plain fichas_detalles/<fichaDetalleId> with no marker. None of the getters below can
         * read the id back from it.
         */
        public static Uri buildFichasDetallesUri(String fichaDetalleId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(fichaDetalleId)
                    .build();
        }

        // Gets Todos los datales de una ficha
        public static Uri buildFichasDetallesDeFichaIdioma(int idFicha, String idiomaId) {
            // Builds fichas_detalles/ficha/<idFicha>/idioma_detalle/<idiomaId>. Example: (3, "x")
            // gives segments fichas_detalles, ficha, 3, idioma_detalle, x. getIdFicha returns "3",
            // getIdioma returns "x", and getId returns null because there is no "id" segment.
            return CONTENT_URI.buildUpon()
                    .appendPath("ficha")
                    .appendPath(""+idFicha)
                    .appendPath("idioma_detalle")
                    .appendPath(idiomaId)
                    .build();
        }


        /**
         * Returns the Id of the detalle specified by {@code uri}.
         */
        public static String getId(Uri uri) {
            // Null when no "id" marker exists, which is the case for
            // buildFichasDetallesDeFichaIdioma and buildFichasDetallesUri URIs.
            int indice = uri.getPathSegments().indexOf("id");
            return indice != -1 ? uri.getPathSegments().get(indice + 1) : null;
        }

        /**
         * Returns the Id of the ficha specified by {@code uri}.
         */
        public static String getIdFicha(Uri uri) {
            int indice = uri.getPathSegments().indexOf("ficha");
            return indice != -1 ? uri.getPathSegments().get(indice + 1) : null;
        }

        /**
         * Returns the idioma specified by {@code uri}.
         */
        public static String getIdioma(Uri uri) {
            // The marker is "idioma_detalle", matching FichasDetallesColumns.IDIOMA, so a URI
            // carrying a plain "idioma" segment returns null here.
            int indice = uri.getPathSegments().indexOf("idioma_detalle");
            return indice != -1 ? uri.getPathSegments().get(indice + 1) : null;
        }
    }


    /**
     * Galerias de las Fichas
     */
    public static class FichasGalerias implements FichasGaleriasColumns, BaseColumns, SyncColumns {

        /**
         * The MIME type of the directory.
         */

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.fennebex.fichas_galerias";

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.fennebex.fichas_galerias";

        /**
         * Base content URI for "fichas_galerias".
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FICHAS_GALERIAS).build();

        /**
         * Single id segment: fichas_galerias/<id>. Because the getters read by position,
         * getFichaId would return that id and getGaleriaId would throw.
         */
        public static Uri buildFichasGaleriasUri(String fichasMediaGaleriasId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(fichasMediaGaleriasId)
                    .build();
        }


        /**
         * Gets the relation of a ficha and a galeria.
         */
        public static Uri buildFichasGaleriasIdUri(int fichaId, int galeriaId) {
            // Puts the ficha id at index 1 and the galeria id at index 2, the fixed positions the
            // getters read. Example: (4, 9) gives fichas_galerias/4/9.
            return CONTENT_URI.buildUpon()
                    .appendPath(""+fichaId)
                    .appendPath(""+galeriaId)
                    .build();
        }

        /**
         * Returns the Id of the ficha specified by {@code uri}.
         */
        public static String getFichaId(Uri uri) {
            // Positional read with no marker check. A URI with fewer than two segments throws
            // IndexOutOfBoundsException.
            return uri.getPathSegments().get(1);
        }

        public static String getGaleriaId(Uri uri) {
            // Index 2 holds the galeria id only in the two-id shape; a single-id URI throws here.
            return uri.getPathSegments().get(2);
        }

    }

    /**
     * Media de las Fichas
     */
    public static class FichasMedia implements FichasMediaColumns, BaseColumns, SyncColumns {

        /**
         * Base content URI for "fichas_media".
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FICHAS_MEDIA).build();

        /**
         * FichasMedia is the only class here that declares no CONTENT_TYPE or CONTENT_ITEM_TYPE.
         * This builder gives fichas_media/<fichasMediaId>.
         */
        public static Uri buildFichasMedisUri(String fichasMediaId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(fichasMediaId)
                    .build();
        }

        /**
         * Gets the relation of a ficha and a media: fichas_media/<fichaId>/<mediaId>.
         */
        public static Uri buildFichasMediasIdUri(int fichaId, int mediaId) {
            // getFichaId and getMediaId read indexes 1 and 2 of this shape. The int ids become
            // text by string concatenation, so a negative id becomes a segment such as "-1".
            return CONTENT_URI.buildUpon()
                    .appendPath(""+fichaId)
                    .appendPath(""+mediaId)
                    .build();
        }

        public static String getFichaId(Uri uri) {
            // Positional. It throws IndexOutOfBoundsException on the bare CONTENT_URI, which has
            // only one segment.
            return uri.getPathSegments().get(1);
        }

        public static String getMediaId(Uri uri) {
            // Index 2 exists only in the two-id URI from buildFichasMediasIdUri.
            return uri.getPathSegments().get(2);
        }
    }


    /**
     * GaleriasMedia
     */
    public static class GaleriasMedia implements GaleriasMediaColumns, BaseColumns, SyncColumns {

        /**
         * The MIME type of the directory.
         */

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.fennebex.galerias_media";

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.fennebex.galerias_media";

        /**
         * Base content URI for "galerias_media".
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_GALERIAS_MEDIA).build();

        /**
         * Single segment galerias_media/<galeriasMediaId>. getGaleriaId would return it, and
         * getMediaId would throw.
         */
        public static Uri buildGaleriasMediaUri(String galeriasMediaId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(galeriasMediaId)
                    .build();
        }


        /**
         * Gets the relation of a galeria and a media.
         */
        public static Uri buildGaleriasMediaIdUri(int idGaleria,  int idMedia) {
            // Galeria id at index 1, media id at index 2. Example: (2, 30) gives
            // galerias_media/2/30, read back as "2" and "30".
            return CONTENT_URI.buildUpon()
                    .appendPath(""+idGaleria)
                    .appendPath(""+idMedia)
                    .build();
        }

        /**
         * Returns the Id of the galeria specified by {@code uri}.
         */
        public static String getGaleriaId(Uri uri) {
            // Positional read; it requires at least two segments.
            return uri.getPathSegments().get(1);
        }

        public static String getMediaId(Uri uri) {
            // Requires the two-id shape; a shorter URI throws IndexOutOfBoundsException.
            return uri.getPathSegments().get(2);
        }
    }


    /**
     * Galerias: Galerias
     */
    public static class Galerias implements GaleriasColumns, BaseColumns, SyncColumns {
        /** The MIME type of the directory. */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.fennebex.galerias";

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.fennebex.galerias";

        /**
         * Base content URI for "galerias".
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_GALERIAS).build();

        /**
         * Reads the segment after the first "idioma". It works for both buildGaleriaPorIdIdioma
         * and buildGaleriasDeFicha URIs, since both carry that marker.
         */
        public static String getGaleriaIdioma(Uri uri) {
            int indice = uri.getPathSegments().indexOf("idioma");
            return indice != -1 ? uri.getPathSegments().get(indice + 1) : null;
        }

        /**
         * For a buildGaleriasDeFicha URI, the segment after "id" is the ficha id, not a galeria
         * id.
         */
        public static String getGaleriaId(Uri uri) {
            int indice = uri.getPathSegments().indexOf("id");
            return indice != -1 ? uri.getPathSegments().get(indice + 1) : null;
        }
        /**
         * Builds galerias/idioma/<idiomaId>/id/<idGaleria>, with the idioma first in the path even
         * though it is the second parameter. Example: (6, "x") gives galerias/idioma/x/id/6.
         */
        public static Uri buildGaleriaPorIdIdioma(int idGaleria, String idiomaId) {
            return CONTENT_URI.buildUpon()
                    .appendPath("idioma")
                    .appendPath(idiomaId)
                    .appendPath("id")
                    .appendPath(""+idGaleria)
                    .build();
        }


        /**
         * Plain galerias/<galeriaId> with no marker, so both getters return null for it.
         */
        public static Uri buildGaleriasUri(String galeriaId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(galeriaId)
                    .build();
        }

        /**
         * Builds galerias/ficha/idioma/<idiomaId>/id/<fichaId>. The bare "ficha" at index 1 is
         * what separates this shape from buildGaleriaPorIdIdioma, whose index 1 is "idioma".
         */
        public static Uri buildGaleriasDeFicha(int fichaId, String idiomaId) {
            return CONTENT_URI.buildUpon()
                    .appendPath("ficha")
                    .appendPath("idioma")
                    .appendPath(idiomaId)
                    .appendPath("id")
                    .appendPath(""+fichaId)
                    .build();
        }

      }


    /**
     * Puntos de Rutas
     */
    public static class RutasPuntos implements RutasPuntosColumns, BaseColumns, SyncColumns {


        /**
         * El tipo MIME del directorio
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.fennebex.rutas_puntos";

        /**
         * The MIME type of a directory item.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.fennebex.rutas_puntos";

        /**
         * Base content URI for "rutas_puntos".
         */
        public static final Uri  CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_RUTAS_PUNTOS).build();
        /**
         * Gets puntos_de_interes_rutas de una Ruta.
         */
        public static Uri buildPuntosEnRutas(int idRuta) {
            // Builds rutas_puntos/rutas/<idRuta>. The ruta id lands at index 2, so getRutaId reads
            // it here just as it does from buildRutaIdOrden URIs.
            return CONTENT_URI.buildUpon()
                    .appendPath("rutas")
                    .appendPath(""+idRuta)
                    .build();
        }

        /**
         * Gets un punto de interes de una ruta.
         */
        public static Uri buildRutaIdOrden(int idRuta, int orden) {
            // The order goes before the ruta even though the parameters come the other way round:
            // (5, 2) gives rutas_puntos/2/5. getOrden then returns "2" and getRutaId returns "5".
            return CONTENT_URI.buildUpon()
                    .appendPath(""+orden)
                    .appendPath(""+idRuta)
                    .build();
        }

        /**
         * Single segment rutas_puntos/<id>. Both positional getters below need more segments than
         * this.
         */
        public static Uri buildRutasPuntosUri(String rutaPuntoIdIdioma) {
            return CONTENT_URI.buildUpon()
                    .appendPath(rutaPuntoIdIdioma)
                    .build();
        }

        /**
         * Returns the Id of the ruta specified by {@code uri}.
         */
        public static String getRutaId(Uri uri) {
            // Index 2 holds the ruta id in both builder shapes above.
            return uri.getPathSegments().get(2);
        }

        public static String getOrden(Uri uri) {
            // For a buildPuntosEnRutas URI, index 1 holds the literal "rutas", so this returns
            // that text rather than an order.
            return uri.getPathSegments().get(1);
        }
    }

        /**
         * Rutas: usuarios crea una Ruta
         */
        public static class Rutas implements RutasColumns, BaseColumns, SyncColumns {

            /**
             * El tipo MIME del directorio
             */
            public static final String CONTENT_TYPE =
                    ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.fennebex.rutas";
            /**
             * The MIME type of a directory item.
             */
            public static final String CONTENT_ITEM_TYPE =
                    ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.fennebex.rutas";
            /**
             * Base content URI for "rutas".
             */
            public static final Uri  CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_RUTAS).build();
        /**
         *
         *Gets Rutas
         */

        public static Uri buildRutasIdiomaUri(String _idIdioma, int id_ruta) {

            // Builds rutas/idioma/<_idIdioma>/id/<id_ruta>, using RutasColumns.IDIOMA ("idioma")
            // as the marker. Example: ("x", 8) gives segments rutas, idioma, x, id, 8. getIdiomaId
            // returns "x" and getRutaId returns "8".
            return CONTENT_URI.buildUpon()
                        .appendPath(IDIOMA).appendPath(_idIdioma)
                        .appendPath("id")
                        .appendPath(String.valueOf(id_ruta))
                        .build();

        }
         /**
          * Marker-based, so it returns null for a plain rutas/<id> URI from buildRutasUri.
          */
         public static String getRutaId(Uri uri) {
             int indice = uri.getPathSegments().indexOf("id");
             return indice != -1 ? uri.getPathSegments().get(indice + 1) : null;
         }

         public static String getIdiomaId(Uri uri) {
             // Positional rather than marker-based: it assumes the buildRutasIdiomaUri shape and
             // throws IndexOutOfBoundsException on a two-segment rutas/<id> URI.
             return uri.getPathSegments().get(2);
         }

            public static Uri buildRutasUri(String rutaId) {

                // Plain rutas/<rutaId> with no markers.
                return CONTENT_URI.buildUpon()
                        .appendPath(rutaId)
                        .build();

            }

        }


    /**
     * Fichas de una Ruta.
     */

    public static class RutasFichas implements RutasFichasColumns, BaseColumns, SyncColumns {
        /**
         * The MIME type of the directory.
         */

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.fennebex.rutas_fichas";

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.fennebex.rutas_fichas";

        /**
         * Base content URI for "rutas_fichas".
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_RUTAS_FICHAS).build();

        /**
         * Returns the fichas content URI of a ruta in an idioma.
         */
        public static Uri buildFichasEnRutaUri(int idRuta, String idiomaId) {
            // Builds rutas_fichas/fichas/ruta/<idRuta>/idioma/<idiomaId>. The segment "fichas" is
            // not the "ficha" marker, so getFichaId returns null for this shape, while getRutaId
            // and getIdioma return the ruta and the idioma.
            return CONTENT_URI.buildUpon()
                    .appendPath("fichas")
                    .appendPath("ruta")
                    .appendPath(""+idRuta)
                    .appendPath("idioma")
                    .appendPath(idiomaId)
                    .build();
        }
        /**
         * Returns the content URI for a given ruta and ficha.
         */
        public static Uri buildFichasRutasIdUri(int idRuta, int idFicha) {
            // Builds rutas_fichas/ruta/<idRuta>/ficha/<idFicha>. There is no idioma segment, so
            // getIdioma returns null. Example: (3, 9) gives ruta "3" and ficha "9".
            return CONTENT_URI.buildUpon()
                    .appendPath("ruta")
                    .appendPath(""+idRuta)
                    .appendPath("ficha")
                    .appendPath(""+idFicha)
                    .build();
        }

        /**
         * Returns the Id of the ruta specified by {@code uri}.
         */
        public static String getRutaId(Uri uri) {
            // Each getter here finds its marker and returns the following segment: null when the
            // marker is missing, IndexOutOfBoundsException when the marker ends the path.
            int indice = uri.getPathSegments().indexOf("ruta");
            return indice != -1 ? uri.getPathSegments().get(indice + 1) : null;
        }

        public static String getFichaId(Uri uri) {
            int indice = uri.getPathSegments().indexOf("ficha");
            return indice != -1 ? uri.getPathSegments().get(indice + 1) : null;
        }

        public static String getIdioma(Uri uri) {
            int indice = uri.getPathSegments().indexOf("idioma");
            return indice != -1 ? uri.getPathSegments().get(indice + 1) : null;
        }

        public static Uri buildRutasFichasUri(String rutasFichasId) {
            // Plain rutas_fichas/<id>; none of the marker getters can read it.
            return CONTENT_URI.buildUpon()
                    .appendPath(rutasFichasId)
                    .build();
        }
    }


    /**
     * Rutas de una Ficha.
     */
    public static class FichasRutas implements FichasRutasColumns, BaseColumns, SyncColumns {
        /**
         * The MIME type of the directory.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.fennebex.fichas_rutas";

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.fennebex.fichas_rutas";

        /**
         * Base content URI for "fichas_rutas".
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FICHAS_RUTAS).build();

        /**
         * Returns the rutas content URI of a ficha.
         */
        public static Uri buildFichaRutas(String fichaId) {
            // Builds fichas_rutas/rutas/ficha/<fichaId>. "rutas" is not the "ruta" marker, so
            // getRutaId returns null here and getFichaId returns the ficha id.
            return CONTENT_URI.buildUpon()
                    .appendPath("rutas")
                    .appendPath("ficha")
                    .appendPath(fichaId)
                    .build();
        }

        public static Uri buildFechasRutasUri(String fichasRutasId) {
            // Plain fichas_rutas/<id> with no markers.
            return CONTENT_URI.buildUpon()
                    .appendPath(fichasRutasId)
                    .build();
        }

        /**
         * Takes the ruta first but puts the ficha first in the path: (2, 6) gives
         * fichas_rutas/ficha/6/ruta/2. The getters find each value by its marker, so the path
         * order does not affect them.
         */
        public static Uri buildFichasRutasIdUri(int idRuta, int idFicha) {
            return CONTENT_URI.buildUpon()
                    .appendPath("ficha")
                    .appendPath(""+idFicha)
                    .appendPath("ruta")
                    .appendPath(""+idRuta)
                    .build();
        }

        public static String getRutaId(Uri uri) {
            int indice = uri.getPathSegments().indexOf("ruta");
            return indice != -1 ? uri.getPathSegments().get(indice + 1) : null;
        }

        public static String getFichaId(Uri uri) {
            int indice = uri.getPathSegments().indexOf("ficha");
            return indice != -1 ? uri.getPathSegments().get(indice + 1) : null;
        }
    }


    /**
     * Columns for the "Fichas_fichas" table.
     */
    public static class FichasFichas implements FichasFichasColumns, BaseColumns, SyncColumns {

        /* El tipo MIME del directorio.
         */

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.fennebex.fichas_fichas";

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.fennebex.fichas_fichas";

        /**
         * Base content URI for "fichas_fichas".
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FICHAS_FICHAS).build();

        /**
         * Single segment fichas_fichas/<id>. getOrigenId returns that id; getDestinoId, getIdioma
         * and getPromocionId read higher indexes and throw.
         */
        public static Uri buildFichasFichasUri(String favoritoId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(favoritoId)
                    .build();
        }


        /**
         * Origin at index 1 and destination at index 2, matching getOrigenId and getDestinoId.
         * Example: (10, 11) gives fichas_fichas/10/11.
         */
        public static Uri buildFichasFichasIdUri(int fichaOrigenId, int fichaDestinoId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(""+fichaOrigenId)
                    .appendPath(""+fichaDestinoId)
                    .build();
        }

        /**
         * Returns the content URI of the promociones of a comercio in an idioma.
         */
        public static Uri buildPromocionesComercioUri(int fichaOrigenId, String idioma) {
            // Builds fichas_fichas/promocion_comercio/<fichaOrigenId>/<idioma> with no marker
            // before the idioma. getPromocionId reads index 2, which holds fichaOrigenId, and
            // getIdioma reads index 3. getOrigenId on this shape returns the literal
            // "promocion_comercio".
            return CONTENT_URI.buildUpon()
                    .appendPath("promocion_comercio")
                    .appendPath(""+fichaOrigenId)
                    .appendPath(idioma)
                    .build();
        }


        /**
         * Returns the Id of the ficha origen specified by {@code uri}.
         */
        public static String getOrigenId(Uri uri) {
            // Positional only; which value index 1 holds depends on the builder that made the URI.
            return uri.getPathSegments().get(1);
        }

        public static String getDestinoId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        public static String getIdioma(Uri uri) {
            // Index 3 exists only in the promocion_comercio shape; the two-id shape throws
            // IndexOutOfBoundsException here.
            return uri.getPathSegments().get(3);
        }
        /**
         * Returns the Id of the promocion specified by {@code uri}.
         */
        public static String getPromocionId(Uri uri) {
            // Reads the same index as getDestinoId. Which meaning applies depends solely on which
            // builder produced the URI.
            return uri.getPathSegments().get(2);
        }
    }

    /**
     * Columns for the "Favoritos" table.
     */
    public static class Favoritos implements FavoritosColumns, BaseColumns, SyncColumns {
        /** The MIME type of the directory. */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.fennebex.favoritos";

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.fennebex.favoritos";

        /**
         * Base content URI for "favoritos".
         */
        public static final Uri  CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FAVORITOS).build();

        /**
         * Returns the URI of a favorito by its id.
         */
        public static Uri buildFavoritosUri(String _id) {
            // Single segment favoritos/<_id>. getFavoritoCategoria would return that id, and
            // getFavoritoFicha would throw.
            return CONTENT_URI.buildUpon()
                    .appendPath(_id)
                    .build();
        }

        public static String getFavoritoCategoria(Uri uri) {
            // Positional; it assumes the categoria/ficha shape built by
            // buildFavoritoPorIdCategoriaFicha.
            return uri.getPathSegments().get(1);
        }

        public static String getFavoritoFicha(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /** Returns a FavoritoUri in the form ("<categoria_id>/<ficha_id>").
         */
        public static Uri buildFavoritoPorIdCategoriaFicha(int categoria_id, int ficha_id) {
            // Example: (3, 15) gives favoritos/3/15. getFavoritoCategoria returns "3" and
            // getFavoritoFicha returns "15".
            return CONTENT_URI.buildUpon().appendPath(""+categoria_id)
                    .appendPath(""+ficha_id)
                    .build();
        }

    }


    /**
     * Implements BadgeColumns and BaseColumns but not SyncColumns, so unlike most classes here it
     * exposes no VERSION constant.
     */
    public static class Badge implements BadgeColumns, BaseColumns {

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.fennebex.badge";

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.fennebex.badge";

        /**
         * Base content URI for "badge".
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_BADGE).build();

        /**
         * Returns the URI of a badge by its id.
         */
        public static Uri buildBadgeUri(String fichaId) {
           // Builds badge/<fichaId>. getIdioma reads index 2 and would throw on this two-segment
           // URI.
           return CONTENT_URI.buildUpon()
                    .appendPath(fichaId)
                    .build();
        }

        /**
         * Returns the URI of all badges in an idioma.
         */
        public static Uri buildBadge(String idiomaId) {

            return CONTENT_URI.buildUpon()
                    .appendPath("todo")
                    .appendPath(idiomaId)
                    .build();
        }
        //Concursos
        public static Uri buildConcursosBadge(String idiomaId) {

            // Same three-segment shape as buildBadge, with "concursos" at index 1.
            return CONTENT_URI.buildUpon()
                    .appendPath("concursos")
                    .appendPath(idiomaId)
                    .build();
        }
        //ENCUESTAS
        public static Uri buildEncuestasBadge(String idiomaId) {

            // Same shape again, with "encuestas" at index 1, so getIdioma works for it too.
            return CONTENT_URI.buildUpon()
                    .appendPath("encuestas")
                    .appendPath(idiomaId)
                    .build();
        }


        /**
         * Returns the idioma specified by {@code uri}.
         */
        public static String getIdioma(Uri uri) {
            return uri.getPathSegments().get(2);
        }

    }


    /**
     * Columns for the "Categorias_fichas" table.
     */
    public static class CategoriasFichas implements CategoriasFichasColumns, BaseColumns, SyncColumns {
        /** El MIME del directorio*/
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.fennebex.categorias_ficha";

        /** The MIME type of a directory item.*/
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.fennebex.categorias_ficha";

        /**
         * Base content URI for "categorias_fichas".
         */
        public static final Uri  CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CATEGORIAS_FICHAS).build();


        /**
         * Builds categorias_fichas/<fichaId>/<categoriaId>, ficha first, matching getFichaId at
         * index 1 and getCategoriaId at index 2.
         */
        public static Uri buildIdUri(String fichaId, String categoriaId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(fichaId)
                    .appendPath(categoriaId)
                    .build();
        }
        /**
         * Starts from BASE_CONTENT_URI and spells out "categorias_fichas", the same value as
         * PATH_CATEGORIAS_FICHAS, so the result still sits under CONTENT_URI.
         */
        public static Uri buildCategoriasFichasConGPS(String idiomaId, int categoriaId) {

            // Example: ("x", 4) gives segments categorias_fichas, gps, x, 4. getIdioma returns "x"
            // from index 2, and getCategoriaIdFichasGps returns "4" from index 3.
            return (TemplariumContract
                    .BASE_CONTENT_URI
                    .buildUpon()
                    .appendPath("categorias_fichas")
                    .appendPath("gps")
                    .appendPath(idiomaId)
                    .appendPath(""+categoriaId).build());
        }

        public static String getFichaId(Uri uri) {
             // On a gps URI, index 1 holds the literal "gps", so this returns that text.
             return uri.getPathSegments().get(1);
        }

        public static String getCategoriaId(Uri uri) {
           return uri.getPathSegments().get(2);
        }

        public static String getIdioma(Uri uri) {
            // Reads the same index as getCategoriaId; which meaning applies depends on the builder
            // that made the URI.
            return uri.getPathSegments().get(2);
        }

        public static String getCategoriaIdFichasGps(Uri uri) {
            // Index 3 exists only in the gps shape; buildIdUri URIs throw
            // IndexOutOfBoundsException here.
            return uri.getPathSegments().get(3);
        }
    }

    /**
     * Mixed into most public classes here so each exposes a VERSION column name. Badge and Items
     * do not implement it.
     */
    interface SyncColumns {
        /**
         * Versión del registro */
        String VERSION = "version";
    }

    /**
     * Columns for the "Items" table.
     */

    public static class Items implements ItemsColumns, BaseColumns {

        /** El MIME del directorio */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.fennebex.item";

        /** The MIME type of a directory item. */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.fennebex.item";

        /** Base de la URI de contenidos para los items. */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ITEMS).build();

        /**
         * Has two placeholders, so a query must pass two selection arguments: one for nombre and
         * one for descripcion. LIKE matches partially only if the caller puts % wildcards in those
         * arguments. Example: args {"%x%", "%x%"} match rows whose nombre or descripcion contains
         * x.
         */
        public static final String FILTRO_SELECTION = NOMBRE + " LIKE ? OR " + DESCRIPCION + " LIKE ?";

        /**
         * Builds items/<idiomaId>/padre/<categoriaPadreId>/fecha/<fechaId>. The idioma sits at
         * index 1 and the parent categoria at index 3, the positions getCategoriaPadreIdioma and
         * getCategoriaPadreId read.
         */
        public static Uri buildItemsConPadreUri(String idiomaId, String categoriaPadreId,  String fechaId) {
            return CONTENT_URI.buildUpon().appendPath(idiomaId)
                    .appendPath("padre")
                    .appendPath(categoriaPadreId)
                    .appendPath("fecha")
                    .appendPath(fechaId)
                    .build();
        }


        /**
         * Builds items/<idiomaId>/favoritos/fecha/<fechaId>. Index 3 holds "fecha" here, so the
         * positional categoria getters return that literal for this shape.
         */
        public static Uri buildItemsFavoritosUri(String idiomaId, String fechaId) {
            return CONTENT_URI.buildUpon().appendPath(idiomaId)
                    .appendPath("favoritos")
                    .appendPath("fecha")
                    .appendPath(fechaId)
                    .build();
        }


        /**
         * The filter text becomes one path segment. appendPath percent-encodes it and
         * getPathSegments decodes it, so spaces or slashes in the filter come back intact as a
         * single segment, which getCategoriaFiltro reads at index 3.
         */
        public static Uri buildItemsFiltroUri(String idiomaId, String filtro, String fechaId) {
            return CONTENT_URI.buildUpon().appendPath(idiomaId)
                    .appendPath("filtro")
                    .appendPath(filtro)
                    .appendPath("fecha")
                    .appendPath(fechaId)
                    .build();
        }

        /**
         * Same shape as the favoritos URI, with "concursos" at index 2.
         */
        public static Uri buildItemsConcursosUri(String idiomaId, String fechaId) {
            return CONTENT_URI.buildUpon().appendPath(idiomaId)
                    .appendPath("concursos")
                    .appendPath("fecha")
                    .appendPath(fechaId)
                    .build();
        }
        /**
         * Same shape, with "encuestas" at index 2.
         */
        public static Uri buildItemsEncuestasUri(String idiomaId, String fechaId) {
            return CONTENT_URI.buildUpon().appendPath(idiomaId)
                    .appendPath("encuestas")
                    .appendPath("fecha")
                    .appendPath(fechaId)
                    .build();
        }

        /**
         * Same shape, with "promociones" at index 2. The per-ficha variant below shifts the
         * literal to index 3.
         */
        public static Uri buildItemsPromocionesUri(String idiomaId, String fechaId) {
            return CONTENT_URI.buildUpon().appendPath(idiomaId)
                    .appendPath("promociones")
                    .appendPath("fecha")
                    .appendPath(fechaId)
                    .build();
        }

        /**
         * Puts the ficha id at index 2, ahead of the "promociones" literal. Example: ("x", "d", 5)
         * gives items/x/5/promociones/fecha/d, and getFichaId reads "5" at index 2.
         */
        public static Uri buildItemsPromocionesFichaUri(String idiomaId, String fechaId, int fichaId) {
            return CONTENT_URI.buildUpon().appendPath(idiomaId)
                    .appendPath(""+fichaId)
                    .appendPath("promociones")
                    .appendPath("fecha")
                    .appendPath(fechaId)
                    .build();
        }

        public static String getCategoriaPadreId (Uri uri) {
            // Index 3 is the parent categoria only in the padre shape. In the favoritos,
            // concursos, encuestas and promociones shapes it holds "fecha".
            return uri.getPathSegments().get(3);
        }

        public static String getCategoriaPadreIdioma (Uri uri) {
            // Index 1 is the idioma in every Items builder, including the per-ficha promociones
            // one.
            return uri.getPathSegments().get(1);
        }

        public static String getCategoriaFiltro (Uri uri) {
            // Index 3 is the filter text only in the filtro shape; in the padre shape it is the
            // parent categoria id.
            return uri.getPathSegments().get(3);
        }

        public static String getFichaId (Uri uri) {
            // Index 2 is the ficha id only in buildItemsPromocionesFichaUri URIs; other shapes
            // hold a literal there.
            return uri.getPathSegments().get(2);
        }

        /**
         * Marker-based, so it works for every Items builder, each of which ends with
         * fecha/<fechaId>.
         */
        public static String getFecha(Uri uri) {
            int indice = uri.getPathSegments().indexOf("fecha");
            return indice != -1 ? uri.getPathSegments().get(indice + 1) : null;
        }
    }

    /**
     * Columns for the "Fichas" table.
     */
    public static class Fichas implements FichasColumns, BaseColumns, SyncColumns {
        /* The MIME type of the directory.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.fennebex.ficha";

        /** The MIME type of a directory item.*/
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.fennebex.ficha";

        /**Base content URI for "fichas".
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FICHAS).build();
        /**
         * Column name that exists only in Fichas, not in FichasColumns.
         */
        public static final String IMAGEN_URL = "imagen_url";

        /**Este método es para obtener información de una ficha con los detalles */
        public static Uri buildFichaUri(String fichaId) {
            // Plain fichas/<fichaId> with no marker. getFichaId searches for "id" and returns null
            // for this shape; buildFichaUriId below is the marked form.
            return CONTENT_URI.buildUpon()
                    .appendPath(fichaId)
                    .build();
        }
        /**Este método es para obtener información de una ficha con los detalles */
        public static Uri buildFichaUriId(String fichaId) {
            // fichas/id/<fichaId>. getFichaId returns the id, and getIdiomaId returns null.
            return CONTENT_URI.buildUpon()
                    .appendPath("id")
                    .appendPath(fichaId)
                    .build();
        }
        /**Este método es para obtener todas las fichas de un idioma*/
        public static Uri buildFichaUriIdioma(String id_idioma) {
            // fichas/idioma/<id_idioma>. getIdiomaId returns the idioma, and getFichaId returns
            // null.
            return CONTENT_URI.buildUpon()
                    .appendPath("idioma")
                    .appendPath(id_idioma)
                    .build();
        }
        /**Este método es para obtener una ficha en un idioma*/
        public static Uri buildFichaUriIdiomaId(String fichaId, String id_idioma) {
            // The idioma comes before the id in the path although fichaId is the first parameter.
            // Both getters find their values by marker, so the order does not matter to them.
            return CONTENT_URI.buildUpon()
                    .appendPath("idioma")
                    .appendPath(id_idioma)
                    .appendPath("id")
                    .appendPath(fichaId)
                    .build();
        }

        /*
        Comercios cercanos a una ficha
         */
        public static Uri buildFichaComerciosCercanos(String fichaId, String id_idioma) {
            // Repeats "fichas" after the base path, giving
            // fichas/fichas/comercios/idioma/<i>/id/<f>. The literal at index 2 selects the query,
            // and the two markers let getIdiomaId and getFichaId read the values.
            return CONTENT_URI.buildUpon()
                    .appendPath("fichas")
                    .appendPath("comercios")
                    .appendPath("idioma")
                    .appendPath(id_idioma)
                    .appendPath("id")
                    .appendPath(fichaId)
                    .build();
        }
        /**Obtener los datos de un detalle de una ficha*/
        public static Uri buildFichaDetalle(String fichaId, String id_idioma) {
            // Same shape as the comercios URI, with "detalle" at index 2.
            return CONTENT_URI.buildUpon()
                    .appendPath("fichas")
                    .appendPath("detalle")
                    .appendPath("idioma")
                    .appendPath(id_idioma)
                    .appendPath("id")
                    .appendPath(fichaId)
                    .build();
        }
        /**Sacar las promociones de la ficha*/
        public static Uri buildFichaPromociones(String fichaId, String id_idioma) {
            // Same shape, with "promociones" at index 2.
            return CONTENT_URI.buildUpon()
                    .appendPath("fichas")
                    .appendPath("promociones")
                    .appendPath("idioma")
                    .appendPath(id_idioma)
                    .appendPath("id")
                    .appendPath(fichaId)
                    .build();
        }
        //Listado de telefonos de interes
        public static Uri buildFichaTelefonosInteres(String id_idioma) {
            // fichas/telefono/idioma/<id_idioma>. There is no id segment, so getFichaId returns
            // null.
            return CONTENT_URI.buildUpon()
                    .appendPath("telefono")
                    .appendPath("idioma")
                    .appendPath(id_idioma)
                    .build();
        }
        //Mis compras
        public static Uri buildFichaMiBolsa(String id_idioma) {
            // fichas/miscompras/idioma/<id_idioma>; the idioma is read by marker.
            return CONTENT_URI.buildUpon()
                    .appendPath("miscompras")
                    .appendPath("idioma")
                    .appendPath(id_idioma)
                    .build();
        }
        //Obtener ventana otras aplicaciones
        public static Uri buildFichaOtrasApp(String id_idioma) {
            // fichas/aplicaciones/idioma/<id_idioma>; same pattern with a different literal at
            // index 1.
            return CONTENT_URI.buildUpon()
                    .appendPath("aplicaciones")
                    .appendPath("idioma")
                    .appendPath(id_idioma)
                    .build();
        }
        //Categorías de una ficha
        public static Uri buildFichaEnCategoria(String id_ficha, String id_idioma) {
            // Same six-literal pattern as comercios, with "categorias" at index 2.
            return CONTENT_URI.buildUpon()
                    .appendPath("fichas")
                    .appendPath("categorias")
                    .appendPath("idioma")
                    .appendPath(id_idioma)
                    .appendPath("id")
                    .appendPath(id_ficha)
                    .build();
        }

        public static String getIdiomaId(Uri uri) {
            int indice = uri.getPathSegments().indexOf("idioma");
            // Marker-based: null for fichas/<id> and fichas/id/<id>, and IndexOutOfBoundsException
            // if "idioma" ends the path.
            return indice != -1 ? uri.getPathSegments().get(indice + 1) : null;
        }

        public static String getFichaId(Uri uri) {
            // The first "id" segment wins. None of the builders here adds "id" twice, so this
            // returns the ficha id wherever one is present.
            int indice = uri.getPathSegments().indexOf("id");
            return indice != -1 ? uri.getPathSegments().get(indice + 1) : null;
        }

    }
    /**
     * Columns for the "Categorias" table.
     */
    public static class Categorias implements CategoriasColumns, BaseColumns, SyncColumns {
        /* MIME directory
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.fennebex.categoria";

        /**
         * The MIME type of a directory item.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.fennebex.categoria";

        /**
         * URI básico para apuntar a las Categorías
         */

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CATEGORIAS).build();
        /**
         * IMAGENICONO_URL and IMAGENPORTADA_URL are column names found only in Categorias,
         * alongside the *_ID columns that CategoriasColumns declares.
         */
        public static final String IMAGENICONO_URL = "imagenicono_url";
        public static final String IMAGENPORTADA_URL = "imagenportada_url";

        /* INDICADOR DE ORDENACIÓN POR DEFECTO*/
        public static final String DEFAULT_ORDER = CATEGORIAPADRE_ID + " ASC";

        /** Expresión para contar las filas en una tabla */
        public static final String NUM_CATEGORIAS = "count(*)";

        /**Este método es para obtener todas las categorías de un idioma*/
        public static Uri buildCategoriaUri(String idioma) {
            // categorias/idioma/<idioma>. The idioma is at index 2 and there is no id, so
            // getCategoriaId returns null.
            return CONTENT_URI.buildUpon()
                    .appendPath("idioma")
                    .appendPath(idioma)
                    .build();
        }
        /**Este método es para obtener una categoría en un determinado idioma*/
        public static Uri buildCategoriaIdIdiomaUri(String idioma, int idCategoria) {
            // Example: ("x", 7) gives categorias/idioma/x/id/7. getIdiomaId reads "x" at index 2,
            // and getCategoriaId reads "7" after "id".
            return CONTENT_URI.buildUpon()
                    .appendPath("idioma")
                    .appendPath(idioma)
                    .appendPath("id")
                    .appendPath(String.valueOf(idCategoria))
                    .build();
        }
        /** Selección por categoría padre. */
        public static final String CATEGORIAPADRE_SELECTION = CATEGORIAPADRE_ID + " = ?";

        /**
         * Marker-based, so it returns null for buildCategoriaUri URIs.
         */
        public static String getCategoriaId(Uri uri) {
            int indice = uri.getPathSegments().indexOf("id");
            return indice != -1 ? uri.getPathSegments().get(indice + 1) : null;
        }

        public static String getIdiomaId(Uri uri) {
            // Positional at index 2, which both builders fill with the idioma. The bare
            // CONTENT_URI throws IndexOutOfBoundsException here.
            return uri.getPathSegments().get(2);
        }

    }

}
