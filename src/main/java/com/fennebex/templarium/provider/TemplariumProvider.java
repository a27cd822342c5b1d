/*
 * Exposes the app's SQLite data as a content provider. A static UriMatcher turns each request URI
 * into an integer code, and query, insert and delete switch on that code to choose a table, the
 * filters and, for the item lists, hand-written UNION SQL. On creation the provider first copies
 * the bundled database out of the app assets when needed, and only then creates the Database
 * helper, so the helper opens the copied file. Reads go through buildExpandedSelection, which can
 * add joins and subquery columns, while deletes go through the narrower buildSimpleSelection.
 * query, insert and delete are synchronized on the provider, and successful inserts and all
 * deletes notify observers of the URI they used.
 */
package com.fennebex.templarium.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import com.fennebex.templarium.util.Lang;
import com.fennebex.templarium.util.LogUtils;
import com.fennebex.templarium.util.SelectionBuilder;
import com.fennebex.templarium.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class TemplariumProvider extends ContentProvider
{
    /**
     * Log tag for the verbose logging in query, insert and delete.
     */
    private static final String TAG = LogUtils.makeLogTag(TemplariumProvider.class);
    /**
     * Open helper for the app database. onCreate sets it after the asset copy, and deleteDatabase
     * closes and replaces it, so callers must read the field each time rather than keep their own
     * reference.
     */
    Database mOpenHelper;

    /**
     * Built once when the class loads. The match codes below are compile-time constants, so
     * buildUriMatcher already sees their values even though this initializer appears first.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    /**
     * Match codes returned by sUriMatcher, grouped by table in blocks of a hundred (100
     * categorias, 200 fichas, and so on). They serve only as switch labels in this class, so each
     * value just has to be distinct.
     */
    private static final int CATEGORIAS = 100;
    private static final int CATEGORIAS_ID = 101;
    private static final int CATEGORIAS_IDIOMA = 102;
    private static final int CATEGORIAS_IDIOMA_ID = 103;
    private static final int FICHAS = 200;
    private static final int FICHAS_ID = 201;
    private static final int FICHAS_IDIOMA = 202;
    private static final int FICHAS_IDIOMA_ID = 203;
    private static final int FICHAS_FICHAS_COMERCIOS = 204;
    private static final int FICHAS_FICHAS_PROMOCIONES = 205;
    private static final int FICHAS_FICHAS_CATEGORIAS = 206;
    private static final int FICHAS_TELEFONO = 207;
    private static final int FICHAS_APLICACIONES = 208;
    private static final int FICHAS_DETALLE = 209;
    private static final int FICHAS_MI_BOLSA = 210;
    private static final int ITEMS = 300;
    private static final int ITEMS_CON_PADRE = 301;
    private static final int ITEMS_FAVORITOS = 302;
    private static final int ITEMS_FILTRO = 303;
    private static final int ITEMS_CONCURSOS = 304;
    private static final int ITEMS_ENCUESTAS = 305;
    private static final int ITEMS_PROMOCIONES = 306;
    private static final int ITEMS_PROMOCIONES_FICHAS = 307;
    private static final int CATEGORIAS_FICHAS = 400;
    private static final int CATEGORIAS_FICHAS_ID = 401;
    private static final int CATEGORIAS_FICHAS_GPS = 402;
    private static final int MEDIA = 500;
    private static final int MEDIA_ID_IDIOMA = 501;
    private static final int MEDIA_VIDEO_FICHA = 502;
    private static final int MEDIA_AUDIO_FICHA = 503;
    private static final int MEDIA_IMAGEN_FICHA = 504;
    private static final int MEDIA_IMAGEN_GALERIA = 505;
    private static final int FAVORITOS = 600;
    private static final int FAVORITOS_CATEGORIA_FICHA = 601;
    private static final int FICHAS_FICHAS = 700;
    private static final int FICHAS_FICHAS_ID = 701;
    private static final int FICHAS_FICHAS_PROMOCIONES_COMERCIOS = 702;
    private static final int FICHAS_MEDIA = 800;
    private static final int FICHAS_MEDIA_ID = 801;
    private static final int RUTAS = 900;
    private static final int RUTA_IDIOMA_ID = 901;
    private static final int RUTAS_FICHAS = 1000;
    private static final int RUTA_ID_FICHAS = 1001;
    private static final int RUTAS_FICHAS_ID = 1002;
    private static final int RUTAS_PUNTOS = 1100;
    private static final int RUTA_ID_PUNTOS = 1101;
    private static final int FICHAS_RUTAS = 1200;
    private static final int FICHA_ID_RUTAS = 1201;
    private static final int FICHAS_RUTAS_ID = 1202;
    /**
     * Sits in the 1100 block with the other rutas_puntos codes although it is declared later; its
     * value only has to stay unique.
     */
    private static final int RUTAS_PUNTOS_ID_ORDEN = 1104;
    private static final int GALERIAS = 1300;
    private static final int GALERIAS_IDIOMA_ID = 1301;
    private static final int GALERIAS_FICHA_IDIOMA_ID = 1302;
    private static final int GALERIAS_MEDIA = 1400;
    private static final int GALERIAS_MEDIA_ID = 1401;
    private static final int FICHAS_GALERIAS = 1500;
    private static final int FICHAS_GALERIAS_ID = 1501;
    private static final int BADGE = 1600;
    private static final int BADGE_TODOS = 1601;
    private static final int BADGE_CONCURSOS = 1602;
    private static final int BADGE_ENCUESTAS = 1603;
    private static final int FICHAS_DETALLES = 1700;
    private static final int FICHAS_DETALLES_IDIOMA = 1701;
    private static final int FICHAS_DETALLES_DE_FICHA_IDIOMA = 1702;
    private static final int FICHAS_DETALLES_ID = 1703;
    private static final int ESTADISTICAS = 1801;
    /**
     * Registers every path under one authority. In these patterns * matches any single segment and
     * # matches only digits. A URI with another authority or an unlisted path yields
     * UriMatcher.NO_MATCH, which is -1, and that code falls to the default branches, which throw.
     */
    private static UriMatcher buildUriMatcher()
    {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Only URIs with exactly this authority can match; any other authority gives NO_MATCH.
        final String authority = "com.fennebex.templarium";
        matcher.addURI(authority, "categorias", CATEGORIAS);
        matcher.addURI(authority, "categorias/id/*", CATEGORIAS_ID);
        matcher.addURI(authority, "categorias/idioma/*", CATEGORIAS_IDIOMA);
        matcher.addURI(authority, "categorias/idioma/*/id/*", CATEGORIAS_IDIOMA_ID);
        matcher.addURI(authority, "fichas", FICHAS);
        matcher.addURI(authority, "fichas/id/*", FICHAS_ID);
        matcher.addURI(authority, "fichas/idioma/*", FICHAS_IDIOMA);
        matcher.addURI(authority, "fichas/idioma/*/id/*", FICHAS_IDIOMA_ID);
        matcher.addURI(authority, "fichas/fichas/comercios/idioma/*/id/*", FICHAS_FICHAS_COMERCIOS);
        matcher.addURI(authority, "fichas/fichas/promociones/idioma/*/id/*", FICHAS_FICHAS_PROMOCIONES);
        matcher.addURI(authority, "fichas/fichas/categorias/idioma/*/id/*", FICHAS_FICHAS_CATEGORIAS);
        matcher.addURI(authority, "fichas/telefono/idioma/*/", FICHAS_TELEFONO);
        matcher.addURI(authority, "fichas/miscompras/idioma/*/", FICHAS_MI_BOLSA);
        matcher.addURI(authority, "fichas/aplicaciones/idioma/*/", FICHAS_APLICACIONES);
        matcher.addURI(authority, "fichas/fichas/detalle/idioma/*/id/*", FICHAS_DETALLE);
        matcher.addURI(authority, "items", ITEMS);
        matcher.addURI(authority, "items/*/padre/*/fecha/*", ITEMS_CON_PADRE);
        matcher.addURI(authority, "items/*/favoritos/fecha/*", ITEMS_FAVORITOS);
        matcher.addURI(authority, "items/*/filtro/*/fecha/*", ITEMS_FILTRO);
        matcher.addURI(authority, "items/*/concursos/fecha/*", ITEMS_CONCURSOS);
        matcher.addURI(authority, "items/*/encuestas/fecha/*", ITEMS_ENCUESTAS);
        matcher.addURI(authority, "items/*/promociones/fecha/*", ITEMS_PROMOCIONES);
        matcher.addURI(authority, "items/*/*/promociones/fecha/*", ITEMS_PROMOCIONES_FICHAS);
        matcher.addURI(authority, "categorias_fichas", CATEGORIAS_FICHAS);
        matcher.addURI(authority, "categorias_fichas/gps/*/*", CATEGORIAS_FICHAS_GPS);
        matcher.addURI(authority, "categorias_fichas/*/*", CATEGORIAS_FICHAS_ID);
        matcher.addURI(authority, "media", MEDIA);
        matcher.addURI(authority, "media/id/*/idioma/*/tipo/*", MEDIA_ID_IDIOMA);
        // Because of #, a ficha id containing anything but digits gives no match for the video,
        // audio and image routes.
        matcher.addURI(authority, "media/video/ficha/id/#/idioma/*", MEDIA_VIDEO_FICHA);
        matcher.addURI(authority, "media/audio/ficha/id/#/idioma/*", MEDIA_AUDIO_FICHA);
        matcher.addURI(authority, "media/imagenes/ficha/id/#/idioma/*", MEDIA_IMAGEN_FICHA);
        matcher.addURI(authority, "media/imagenes/galeria/id/#/", MEDIA_IMAGEN_GALERIA);
        matcher.addURI(authority, "favoritos", FAVORITOS);
        matcher.addURI(authority, "favoritos/*/*", FAVORITOS_CATEGORIA_FICHA);
        matcher.addURI(authority, "fichas_rutas/", FICHAS_RUTAS);
        matcher.addURI(authority, "fichas_rutas/rutas/ficha/*/", FICHA_ID_RUTAS);
        matcher.addURI(authority, "fichas_rutas/ficha/*/ruta/*", FICHAS_RUTAS_ID);
        matcher.addURI(authority, "fichas_fichas", FICHAS_FICHAS);
        matcher.addURI(authority, "fichas_fichas/promocion_comercio/*/*", FICHAS_FICHAS_PROMOCIONES_COMERCIOS);
        matcher.addURI(authority, "fichas_fichas/*/*", FICHAS_FICHAS_ID);
        matcher.addURI(authority, "fichas_media", FICHAS_MEDIA);
        matcher.addURI(authority, "fichas_media/*/*", FICHAS_MEDIA_ID);
        matcher.addURI(authority, "rutas", RUTAS);
        matcher.addURI(authority, "rutas/idioma/*/id/*", RUTA_IDIOMA_ID);
        matcher.addURI(authority, "rutas_fichas", RUTAS_FICHAS);
        matcher.addURI(authority, "rutas_fichas/fichas/ruta/*/idioma/*", RUTA_ID_FICHAS);
        matcher.addURI(authority, "rutas_fichas/ruta/*/ficha/*", RUTAS_FICHAS_ID);
        matcher.addURI(authority, "rutas_puntos", RUTAS_PUNTOS);
        // Also ahead of its wildcard sibling, so rutas_puntos/rutas/... resolves to
        // RUTA_ID_PUNTOS.
        matcher.addURI(authority, "rutas_puntos/rutas/*", RUTA_ID_PUNTOS);
        matcher.addURI(authority, "rutas_puntos/*/*", RUTAS_PUNTOS_ID_ORDEN);
        matcher.addURI(authority, "galerias", GALERIAS);
        matcher.addURI(authority, "galerias/idioma/*/id/*", GALERIAS_IDIOMA_ID);
        matcher.addURI(authority, "galerias/ficha/idioma/*/id/*", GALERIAS_FICHA_IDIOMA_ID);
        matcher.addURI(authority, "galerias_media", GALERIAS_MEDIA);
        matcher.addURI(authority, "galerias_media/*/*", GALERIAS_MEDIA_ID);
        matcher.addURI(authority, "fichas_galerias", FICHAS_GALERIAS);
        matcher.addURI(authority, "fichas_galerias/*/*", FICHAS_GALERIAS_ID);
        matcher.addURI(authority, "fichas_detalles", FICHAS_DETALLES );
        matcher.addURI(authority, "fichas_detalles/idioma/*", FICHAS_DETALLES_IDIOMA );
        matcher.addURI(authority, "fichas_detalles/id/*", FICHAS_DETALLES_ID );
        matcher.addURI(authority, "fichas_detalles/ficha/*/idioma_detalle/*", FICHAS_DETALLES_DE_FICHA_IDIOMA );
        matcher.addURI(authority, "badge", BADGE);
        matcher.addURI(authority, "badge/todo/*", BADGE_TODOS);
        matcher.addURI(authority, "badge/encuestas/*", BADGE_ENCUESTAS);
        matcher.addURI(authority, "badge/concursos/*", BADGE_CONCURSOS);
        // estadisticas has no id route. Inserts add rows to the table, and deletes filter only by
        // the caller's selection.
        matcher.addURI(authority, "estadisticas", ESTADISTICAS);
        return matcher;
    }

    /**
     * Runs the asset copy before constructing Database so that the helper opens the copied file
     * instead of creating its own. Failures inside the copy are printed and do not stop startup,
     * and returning true tells the platform the provider loaded.
     */
    @Override
    public boolean onCreate()
    {
        baseDatosInicial();
        mOpenHelper = new Database(getContext());
        return true;
    }

    /**
     * Copies templarium.db and its journal from the assets into the app's database folder when the
     * file is missing or the version stored in the db preferences is below 20, then records 20.
     * For example, a stored 19 with an existing file still copies and overwrites the local
     * database, while a stored 20 with the file present skips the copy. Any IOException is printed
     * and swallowed. Because the version is written only after both copies succeed, a failed copy
     * is retried on the next start.
     */
    private void baseDatosInicial()
    {
        try
        {
            File dbFile = getContext().getDatabasePath("templarium.db");
            boolean doCopy = true;

            if (!dbFile.exists())
            {
                doCopy = true;
            }else if (getContext().getSharedPreferences("db", 0).getInt("version", 0) < 20)
            {
                doCopy = true;
            } else
            {
                doCopy = false;
            }
            if (doCopy)
            {
                // Both files go into the folder that getDatabasePath points at; copy creates that
                // folder when a fresh install does not have it yet.
                copy("templarium.db", dbFile.getParentFile());
                copy("templarium.db-journal", dbFile.getParentFile());
                // commit writes synchronously, so the new version is stored before onCreate goes
                // on to create the helper.
                getContext().getSharedPreferences("db", 0).edit().putInt("version",20).commit();
            }

            // Removes any templarium.db and journal at the root of external storage. This runs on
            // every start, whether or not a copy happened, and the result of delete is not
            // checked.
            File fpic = new File(Environment.getExternalStorageDirectory(),"templarium.db");
            if (fpic.exists()) fpic.delete();
            fpic = new File(Environment.getExternalStorageDirectory(),"templarium.db-journal");
            if (fpic.exists()) fpic.delete();

        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Copies src to dst byte for byte in 1 KB chunks. FileOutputStream truncates an existing dst
     * first, so dst ends up with exactly the bytes of src. The loop ends when read returns -1 at
     * end of file.
     */
    public void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);
        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Streams the named asset into folder under the same file name, replacing any file already
     * there. mkdir creates only that one directory, not any missing parents.
     */
    private void copy(String file, File folder) throws IOException
    {
        if (!folder.exists())folder.mkdir();

        // AssetManager.open throws IOException when no asset has this name; the exception
        // propagates to the catch in baseDatosInicial.
        InputStream in = getContext().getAssets().open(file);
        OutputStream out = new FileOutputStream(new File(folder,file));

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();

    }

    /**
     * Column names prefixed with their table, for SQL where a join would make the bare name
     * ambiguous.
     */
    private interface Qualified
    {
        String CATEGORIAS_ID = "categorias.categoria_id";
        String FICHAS_ID = "fichas.ficha_id";
        String FICHAS_NOMBRE = "fichas.nombre";
    }
    /**
     * SQL fragments reused by the URI handlers. Some are correlated scalar subqueries that fetch
     * one related value per outer row; the others are the complete statements behind the items
     * routes. Each fragment is evaluated against the outer table it is placed in, so the columns
     * it names (imagenicono_id, imagenportada_id, categorias.categoria_id, fichas.ficha_id) must
     * exist there.
     */
    private interface Subquery
    {
        /**
         * Looks up the url for the outer row's imagenicono_id. It yields NULL when no media row
         * has that id, and when several media rows share the id SQLite uses the first one it
         * finds.
         */
        String CATEGORIAS_MEDIA_ICONO =
                "(SELECT url AS url "
                        + "FROM media "
                        + "WHERE media_id = "
                        + "imagenicono_id)";
        /**
         * Same lookup, using the outer row's imagenportada_id.
         */
        String CATEGORIAS_MEDIA_PORTADA =
                "(SELECT url AS url "
                        + "FROM media "
                        + "WHERE media_id = "
                        + "imagenportada_id)";
        /**
         * Counts the favoritos rows for the outer categoria, so favorito is 0 when the category is
         * not marked and a positive count otherwise. It needs categorias in the outer FROM.
         */
        String FAVORITOS_CATEGORIA =
                "(SELECT count(*) FROM favoritos WHERE favoritos.categoria_id = categorias.categoria_id)";
        /**
         * Ficha counterpart. FICHA_ID and ficha_id name the same column because SQLite column
         * names are case-insensitive.
         */
        String FAVORITOS_FICHA =
                "(SELECT count(*) FROM favoritos WHERE favoritos.FICHA_ID = fichas.ficha_id)";
        /**
         * Same text as CATEGORIAS_MEDIA_PORTADA. It resolves imagenportada_id on whatever row it
         * is mapped onto; in the item queries that row is a ficha.
         */
        String FICHAS_MEDIA_IMAGEN =
                "(SELECT url AS url "
                        + "FROM media "
                        + "WHERE media_id = "
                        + "imagenportada_id)";

        /**
         * Column list for the category half of every UNION. It must keep the same count and order
         * as columnasItemFichas (18 each), because UNION pairs columns by position. Categories
         * have no location or phone, so empty strings fill latitud, longitud and telefono, and
         * tipo is the constant CATEGORIA. A UNION takes its column names from the first SELECT, so
         * in the mixed item queries the first column is named categoria_id even on ficha rows.
         */
        String columnasItemCategoria =
                "categorias.categoria_id,"
                        + "nombre AS nombre" + ", 'CATEGORIA' AS tipo,"
                        + "descripcion AS descripcion,"
                        + "imagenportada_id AS imagen_id,"
                        + "fechainicio,"
                        + "horainicio,"
                        + "fechafin,"
                        + "horafin,"
                        + " '' AS latitud, '' AS longitud, '' AS telefono,"
                        + "prioridad AS prioridad,"
                        + "entidades AS entidades,"
                        + "keywords AS keywords,"
                        + CATEGORIAS_MEDIA_PORTADA + " AS portada_url,"
                        + FAVORITOS_CATEGORIA + " AS favorito,"
                        + quitarTildes("nombre") + " AS NombreSinTildes";

        /**
         * Ficha half of the same layout. The NombreSinTildes alias here and in the category list
         * is what every item query's ORDER BY refers to, so renaming it in either place breaks the
         * sorting.
         */
        String columnasItemFichas =
                "fichas.ficha_id,"
                        + "fichas.nombre AS nombre, " + "fichas.tipo AS tipo,"
                        + "descripcion AS descripcion,"
                        + "imagenportada_id AS imagen_id,"
                        + "fechainicio,"
                        + "horainicio,"
                        + "fechafin,"
                        + "horafin,"
                        + "latitud AS latitud,"
                        + "longitud AS longitud,"
                        + "telefono AS telefono,"
                        + "prioridad AS prioridad,"
                        + "entidades AS entidades,"
                        + "keywords AS keywords,"
                        + FICHAS_MEDIA_IMAGEN + " AS portada_url,"
                        + FAVORITOS_FICHA + " AS favorito,"
                        + quitarTildes("fichas.nombre") + " AS NombreSinTildes";
        /**
         * Children of one parent category: subcategories whose categoriapadre_id matches, plus
         * fichas linked to that category through categorias_fichas. Both halves are limited to one
         * language and to rows whose publication window contains the given date, inclusive at both
         * ends. The eight placeholders are bound in this order: parent id, language, date, date
         * for the categories, then the same four for the fichas. The extra destacada column is 0
         * for categories; for fichas it holds the id of a fichas_detalle row of tipo destacada, or
         * 0 when there is none.
         */
        String ITEMS_PADRE_QUERY = " SELECT "
                + columnasItemCategoria + ", 0 as destacada FROM "
                + "categorias where "
                + "categoriapadre_id = ? AND idioma = ? AND fechadesdepublicacion <= ? AND "
                + "fechahastapublicacion >= ?" + " UNION SELECT "
                + columnasItemFichas
                + " ,ifnull(fd.ficha_detalle_id,0) "
                + " FROM "
                + "fichas"
                + " LEFT OUTER JOIN "
                + "categorias_fichas"
                + " ON "
                + "fichas.FICHA_ID"
                + " = "
                + "categorias_fichas.FICHA_ID"
                + " left join "
                + "fichas_detalle fd "
                + " on fd.ficha_id = fichas.ficha_id"
                + " and fd.tipo = 'destacada'"
                + " where "
                + "categorias_fichas.categoria_id = ? AND idioma = ? AND fechadesdepublicacion <= ? AND "
                + "fechahastapublicacion >= ?"
                + " ORDER BY prioridad DESC, NombreSinTildes ASC";
        /**
         * Every category and ficha of one language inside its publication window. It has six
         * placeholders, language, date and date for each half, and no destacada column, so its
         * cursor has 18 columns. Because it uses UNION rather than UNION ALL, identical result
         * rows are returned once.
         */
        String ITEMS_TODOS_QUERY = " SELECT "
                + columnasItemCategoria + " FROM "
                + "categorias WHERE idioma = ? AND fechadesdepublicacion <= ? AND "
                + "fechahastapublicacion >= ? UNION SELECT "
                + columnasItemFichas
                + " FROM "
                + "fichas"
                + " WHERE idioma = ? AND fechadesdepublicacion <= ? AND "
                + "fechahastapublicacion >= ?"
                + " ORDER BY prioridad DESC, NombreSinTildes ASC";
        /**
         * The inner joins keep only the categories and fichas that have a favoritos row. A row
         * listed twice in favoritos produces identical result rows, which UNION collapses into
         * one. The placeholders are the same as in ITEMS_TODOS_QUERY.
         */
        String ITEMS_FAVORITOS_QUERY = " SELECT "
                + columnasItemCategoria + " FROM "
                + "categorias"
                + " INNER JOIN "
                + "favoritos"
                + " ON "
                + "categorias.categoria_id"
                + " = "
                + "favoritos.categoria_id"
                + " WHERE idioma = ? AND fechadesdepublicacion <= ? AND "
                + "fechahastapublicacion >= ?"
                + " UNION SELECT "
                + columnasItemFichas
                + " FROM "
                + "fichas"
                + " INNER JOIN "
                + "favoritos"
                + " ON "
                + "fichas.ficha_id"
                + " = "
                + "favoritos.FICHA_ID"
                + " WHERE idioma = ? AND fechadesdepublicacion <= ? AND "
                + "fechahastapublicacion >= ? "
                + "ORDER BY prioridad DESC, NombreSinTildes ASC";
        /**
         * Matches the search pattern against nombre, descripcion, entidades and keywords in both
         * tables. The fourteen placeholders are the pattern four times, then language, date and
         * date for the categories, followed by the same seven for the fichas, which is the order
         * query builds. SQLite LIKE ignores case for ASCII letters only, so an accented letter
         * must match its stored case; NombreSinTildes is used only for sorting, not for matching.
         */
        String ITEMS_FILTRO_QUERY = " SELECT " + columnasItemCategoria + " FROM "
                + "categorias WHERE "
                + "(nombre LIKE ? "
                + " OR descripcion LIKE ? "
                + " OR entidades LIKE ? "
                + " OR keywords LIKE ?"
                + ") AND idioma = ? AND fechadesdepublicacion <= ? AND "
                + "fechahastapublicacion >= ?"
                + " UNION SELECT "
                + columnasItemFichas
                + " FROM "
                + "fichas"
                + " WHERE "
                + "(nombre LIKE ? "
                + " OR descripcion LIKE ? "
                + " OR entidades LIKE ? "
                + " OR keywords LIKE ?"
                + ") AND idioma = ? AND fechadesdepublicacion <= ? AND "
                + "fechahastapublicacion >= ?"
                + " ORDER BY prioridad DESC, NombreSinTildes ASC";
        /**
         * Returns only fichas of tipo concurso, with no categories and therefore no UNION. It has
         * three placeholders: language, date, date. The encuesta and promocion statements below
         * differ only in the tipo literal.
         */
        String ITEMS_CONCURSOS_QUERY =

                        "SELECT " + columnasItemFichas + " FROM "
                                + "fichas WHERE "
                                + "tipo = 'concurso' AND "
                                + "idioma = ? AND fechadesdepublicacion <= ? AND fechahastapublicacion >= ?"
                                + " ORDER BY prioridad DESC, NombreSinTildes ASC";

        String ITEMS_ENCUESTAS_QUERY =
                        "SELECT " + columnasItemFichas + " FROM "
                                + "fichas WHERE "
                                + "tipo = 'encuesta' AND "
                                + "idioma = ? AND fechadesdepublicacion <= ? AND fechahastapublicacion >= ?"
                                + " ORDER BY prioridad DESC, NombreSinTildes ASC";

        String ITEMS_PROMOCIONES_QUERY =
                "SELECT " + columnasItemFichas + " FROM "
                        + "fichas WHERE "
                        + "tipo = 'promocion' AND "
                        + "idioma = ? AND fechadesdepublicacion <= ? AND fechahastapublicacion >= ?"
                        + " ORDER BY prioridad DESC, NombreSinTildes ASC";

        /**
         * Promotion fichas reached from one origin ficha through fichas_fichas, where
         * fichadestino_id holds the promotion. The four placeholders are language, origin ficha
         * id, date, date. It filters on the target's own tipo, not on fichas_fichas.tipo.
         */
        String ITEMS_PROMOCIONES_FICHAS_QUERY =
                "SELECT " + columnasItemFichas + " FROM "
                        + "fichas INNER JOIN "
                        + "fichas_fichas ON "
                        + "fichas.ficha_id"
                        +" = "
                        + "fichas_fichas.fichadestino_id"
                        +" WHERE fichas.tipo = 'promocion' AND fichas.idioma = ? AND "
                        + "fichas_fichas.fichaorigen_id = ? AND "
                        + "fechadesdepublicacion <= ? AND fechahastapublicacion >= ?"
                        + " ORDER BY prioridad DESC, NombreSinTildes ASC";
    }

    /**
     * Returns SQL, not a converted string. It wraps the given column expression in twelve nested
     * REPLACE calls that turn the Spanish accented vowels and ñ, in both cases, into plain ASCII,
     * and then applies LOWER. The replacements must come first because SQLite's built-in LOWER
     * folds only ASCII letters. Example: a nombre of Ñandú becomes Nandu after the replacements
     * and nandu after LOWER. The argument is spliced into the SQL text, so it must be a column
     * expression.
     */
    private static String quitarTildes(String parametro)
    {
        StringBuilder consulta = new StringBuilder();
        consulta.append("LOWER(");
        consulta.append(
                "REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(" +
                        "REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(" +
                        "" + parametro + ",'\u00e1','a'), '\u00e9','e')," +
                        "'\u00ed','i'),'\u00f3','o'),'\u00fa','u'),'\u00f1','n'),'\u00c1','A'), '\u00c9','E')," +
                        "'\u00cd','I'),'\u00d3','O'),'\u00da','U'),'\u00d1','N')");
        consulta.append(")");
        return consulta.toString();
    }

    /**
     * Routes on the match code. The items routes run fixed UNION statements through rawQuery with
     * arguments taken from URI segments, so projection, selection, selectionArgs and sortOrder are
     * all ignored for them and the columns come from the Subquery statements. Every other route
     * goes through buildExpandedSelection, and the caller's selection is added to the conditions
     * it already holds; an unmatched URI reaches that default and throws there. Because the method
     * is synchronized on the provider, a query cannot run while delete is replacing mOpenHelper.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder)
    {
        LogUtils.LOGV(TAG, "query(uri=" + uri + ", proj=" + Arrays.toString(projection) + ")");
        // Fetched on every call rather than cached, because delete can close and replace the
        // helper.
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        final int match = sUriMatcher.match(uri);
        Cursor c;
        String customargs[];
        String idioma;
        String CategoriaPadreId;
        String fecha;
        String CategoriaFiltro;
        String FichaId;
        switch (match)
        {
            case ITEMS_CON_PADRE:
                // in this case selection is ignored
                idioma = TemplariumContract.Items.getCategoriaPadreIdioma(uri);
                CategoriaPadreId = TemplariumContract.Items.getCategoriaPadreId(uri);
                fecha = TemplariumContract.Items.getFecha(uri);
                // The order must follow the placeholders of ITEMS_PADRE_QUERY. fecha is repeated
                // because each half compares it against both publication bounds.
                customargs = new String[]{CategoriaPadreId, idioma, fecha, fecha
                            , CategoriaPadreId, idioma,  fecha, fecha};
                c = db.rawQuery(Subquery.ITEMS_PADRE_QUERY, customargs);
                break;
            case ITEMS:
                // in this case selection is ignored. The URI carries no idioma or fecha, so the
                // current ones are used, the same values the other Items URIs are built with.
                idioma = Lang.getLanguage(getContext());
                fecha = Util.getFechaActualEnString();
                // Six arguments: language, date and date for each half of the UNION.
                customargs = new String[]{idioma, fecha, fecha, idioma, fecha, fecha};
                c = db.rawQuery(Subquery.ITEMS_TODOS_QUERY, customargs);
                break;
            case ITEMS_FAVORITOS:
                // in this case selection is ignored
                idioma = TemplariumContract.Items.getCategoriaPadreIdioma(uri);
                fecha = TemplariumContract.Items.getFecha(uri);
                customargs = new String[]{idioma, fecha, fecha, idioma, fecha, fecha};
                c = db.rawQuery(Subquery.ITEMS_FAVORITOS_QUERY, customargs);
                break;
            case ITEMS_FILTRO:
                // in this case selection is ignored
                idioma = TemplariumContract.Items.getCategoriaPadreIdioma(uri);
                CategoriaFiltro = TemplariumContract.Items.getCategoriaFiltro(uri);
                // Wrapping the text in % makes it a substring match: playa becomes %playa% and
                // matches Playa del Sol. Any % or _ in the user's text also acts as a LIKE
                // wildcard.
                CategoriaFiltro = "%"+CategoriaFiltro+"%";
                fecha = TemplariumContract.Items.getFecha(uri);
                // Two identical groups of seven, one for each half of the UNION.
                customargs = new String[]{
                        CategoriaFiltro, CategoriaFiltro, CategoriaFiltro, CategoriaFiltro, idioma, fecha, fecha,
                        CategoriaFiltro, CategoriaFiltro, CategoriaFiltro, CategoriaFiltro, idioma, fecha, fecha};
                c = db.rawQuery(Subquery.ITEMS_FILTRO_QUERY, customargs);
                break;
            case ITEMS_CONCURSOS:
                // in this case selection is ignored
                idioma = TemplariumContract.Items.getCategoriaPadreIdioma(uri);
                fecha = TemplariumContract.Items.getFecha(uri);
                customargs = new String[]{idioma,fecha,fecha};
                c = db.rawQuery(Subquery.ITEMS_CONCURSOS_QUERY, customargs);
                break;
            case ITEMS_ENCUESTAS:
                // in this case selection is ignored
                idioma = TemplariumContract.Items.getCategoriaPadreIdioma(uri);
                fecha = TemplariumContract.Items.getFecha(uri);
                customargs = new String[]{idioma,fecha,fecha};
                c = db.rawQuery(Subquery.ITEMS_ENCUESTAS_QUERY, customargs);
                break;
            case ITEMS_PROMOCIONES:
                 // in this case selection is ignored
                idioma = TemplariumContract.Items.getCategoriaPadreIdioma(uri);
                fecha = TemplariumContract.Items.getFecha(uri);
                customargs = new String[]{idioma,fecha,fecha};
                c = db.rawQuery(Subquery.ITEMS_PROMOCIONES_QUERY, customargs);
                break;
            case ITEMS_PROMOCIONES_FICHAS:
                // in this case selection is ignored
                idioma = TemplariumContract.Items.getCategoriaPadreIdioma(uri);
                fecha = TemplariumContract.Items.getFecha(uri);
                FichaId = TemplariumContract.Items.getFichaId(uri);
                // Changing the placeholder order in ITEMS_PROMOCIONES_FICHAS_QUERY means this
                // array must be reordered to match, since binding is purely positional.
                customargs = new String[]{idioma,FichaId,fecha,fecha};
                c = db.rawQuery(Subquery.ITEMS_PROMOCIONES_FICHAS_QUERY, customargs);
                break;
            default:
                // Most cases are handled with simple SelectionBuilder
                final SelectionBuilder builder2 = buildExpandedSelection(uri, match);
                // The builder already holds the conditions taken from the URI. where adds the
                // caller's selection to them, and query then applies projection and sortOrder.
                c = builder2.where(selection, selectionArgs).query(db, projection, sortOrder);
                break;
        }
        return c;
    }

    /**
     * Reports MIME types for only some routes. Any other code, including the concurso, encuesta
     * and promocion item routes and all rutas, galerias and badge routes, throws
     * UnsupportedOperationException. CATEGORIAS_ID and FICHAS_ID are reported as directory types,
     * while the language-plus-id routes are single items.
     */
    @Override
    public String getType(Uri uri)
    {
        final int match = sUriMatcher.match(uri);
        switch (match)
        {
            case CATEGORIAS:
            case CATEGORIAS_IDIOMA:
            case CATEGORIAS_ID:
                return "vnd.android.cursor.dir/vnd.fennebex.categoria";
            case CATEGORIAS_IDIOMA_ID:
                return "vnd.android.cursor.item/vnd.fennebex.categoria";
            case FICHAS:
            case FICHAS_ID:
            case FICHAS_IDIOMA:
                return "vnd.android.cursor.dir/vnd.fennebex.ficha";
            case FICHAS_IDIOMA_ID:
                return "vnd.android.cursor.item/vnd.fennebex.ficha";
            case CATEGORIAS_FICHAS:
                return "vnd.android.cursor.dir/vnd.fennebex.categorias_ficha";
            case CATEGORIAS_FICHAS_ID:
                return "vnd.android.cursor.item/vnd.fennebex.categorias_ficha";
            case ITEMS:
            case ITEMS_CON_PADRE:
            case ITEMS_FAVORITOS:
            case ITEMS_FILTRO:
                return "vnd.android.cursor.dir/vnd.fennebex.item";
            case MEDIA:
            case MEDIA_VIDEO_FICHA:
            case MEDIA_AUDIO_FICHA:
            case MEDIA_IMAGEN_FICHA:
                return "vnd.android.cursor.dir/vnd.fennebex.media";
            case MEDIA_ID_IDIOMA:
                return "vnd.android.cursor.item/vnd.fennebex.media";
            case FAVORITOS:
                return "vnd.android.cursor.dir/vnd.fennebex.favorito";
            default:
                throw new UnsupportedOperationException("1 Unknown uri: " + uri);
        }
    }

    /**
     * Accepts only bare table URIs. Each case inserts into its table with insertOrThrow, which
     * throws SQLException on a constraint failure, so notifyChange runs only after a successful
     * insert. The returned URI is built from the _id entry in values, not from the row id SQLite
     * assigns; ContentValues.getAsString returns null when values has no _id. Any other URI,
     * including those that carry ids, throws.
     */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values)
    {
        LogUtils.LOGV(TAG, "insert(uri=" + uri + ", values=" + values.toString() + ")");
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        Uri rowUri = null;
        // A URI that carries the caller-is-sync-adapter parameter notifies without requesting a
        // network sync; any other URI requests one.
        final boolean syncToNetwork = !TemplariumContract.hasCallerIsSyncAdapterParameter(uri);
        switch (match)
        {
            case CATEGORIAS:
                db.insertOrThrow("categorias", null, values);
                notifyChange(uri, syncToNetwork);
                rowUri = TemplariumContract.Categorias.buildCategoriaUri(values
                        .getAsString("_id"));
                break;
            case FICHAS:
                db.insertOrThrow("fichas", null, values);
                notifyChange(uri, syncToNetwork);
                rowUri = TemplariumContract.Fichas.buildFichaUri(values
                        .getAsString("_id"));
                break;
            case CATEGORIAS_FICHAS:
                db.insertOrThrow("categorias_fichas", null, values);
                notifyChange(uri, syncToNetwork);
                rowUri = TemplariumContract.Fichas.buildFichaUri(values
                        .getAsString("_id"));
                break;
            case MEDIA:
                db.insertOrThrow("media", null, values);
                notifyChange(uri, syncToNetwork);
                rowUri = TemplariumContract.Media.buildMediaUri(values
                        .getAsString("_id"));
                break;
            case FAVORITOS:
                db.insertOrThrow("favoritos", null, values);
                notifyChange(uri, syncToNetwork);
                rowUri = TemplariumContract.Favoritos.buildFavoritosUri(values
                        .getAsString("_id"));
                break;
            case FICHAS_FICHAS:
                db.insertOrThrow("fichas_fichas", null, values);
                notifyChange(uri, syncToNetwork);
                rowUri = TemplariumContract.FichasFichas.buildFichasFichasUri(values
                        .getAsString("_id"));
                break;
            case FICHAS_MEDIA:
                db.insertOrThrow("fichas_media", null, values);
                notifyChange(uri, syncToNetwork);
                rowUri = TemplariumContract.FichasMedia.buildFichasMedisUri(values
                        .getAsString("_id"));
                break;
            case RUTAS:
                db.insertOrThrow("rutas", null, values);
                notifyChange(uri, syncToNetwork);
                rowUri = TemplariumContract.Rutas.buildRutasUri(values
                        .getAsString("_id"));
                break;
            case RUTAS_FICHAS:
                db.insertOrThrow("rutas_fichas", null, values);
                notifyChange(uri, syncToNetwork);
                rowUri = TemplariumContract.RutasFichas.buildRutasFichasUri(values
                        .getAsString("_id"));
                break;
            case RUTAS_PUNTOS:
                db.insertOrThrow("rutas_puntos", null, values);
                notifyChange(uri, syncToNetwork);
                rowUri = TemplariumContract.RutasPuntos.buildRutasPuntosUri(values
                        .getAsString("_id"));
                break;
            case FICHAS_RUTAS:
                db.insertOrThrow("fichas_rutas", null, values);
                notifyChange(uri, syncToNetwork);
                rowUri = TemplariumContract.FichasRutas.buildFechasRutasUri(values
                        .getAsString("_id"));
                break;
            case GALERIAS:
                db.insertOrThrow("galerias", null, values);
                notifyChange(uri, syncToNetwork);
                rowUri = TemplariumContract.Galerias.buildGaleriasUri(values.getAsString("_id"));
                break;
            case GALERIAS_MEDIA:
                db.insertOrThrow("galerias_media", null, values);
                notifyChange(uri, syncToNetwork);
                rowUri = TemplariumContract.GaleriasMedia.buildGaleriasMediaUri(values.getAsString("_id"));
                break;
            case FICHAS_GALERIAS:
                db.insertOrThrow("fichas_galerias", null, values);
                notifyChange(uri, syncToNetwork);
                rowUri = TemplariumContract.FichasGalerias.buildFichasGaleriasUri(values.getAsString("_id"));
                break;
            case BADGE:
                db.insertOrThrow("badge", null, values);
                notifyChange(uri, syncToNetwork);
                rowUri = TemplariumContract.Badge.buildBadgeUri(values.getAsString("_id"));
                break;
            case FICHAS_DETALLES:
                db.insertOrThrow("fichas_detalle", null, values);
                notifyChange(uri, syncToNetwork);
                rowUri = TemplariumContract.FichasDetalles.buildFichasDetallesUri(values.getAsString("_id"));
                break;
            case ESTADISTICAS:
                db.insertOrThrow("estadisticas", null, values);
                notifyChange(uri, syncToNetwork);
                rowUri = TemplariumContract.Estadisticas.buildEstadisticas(values.getAsString("_id"));
                break;
            default:
                throw new UnsupportedOperationException("2 Unknown uri: " + uri);
        }
        return rowUri;
    }

    /**
     * Closes the helper before Database.deleteDatabase removes the file, then installs a fresh
     * helper for later calls. It does not rerun baseDatosInicial, so the bundled asset copy is not
     * restored here.
     */
    private void deleteDatabase()
    {
        mOpenHelper.close();
        Context context = getContext();
        Database.deleteDatabase(context);
        mOpenHelper = new Database(getContext());
    }

    /**
     * Returns -1 for every URI without touching the database or notifying anyone.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return -1;
    }

    /**
     * The bare base URI wipes the whole database, returns 1 however much was removed, and notifies
     * without a network sync. Any other URI goes through buildSimpleSelection, the caller's
     * selection is added to its conditions, and the number of deleted rows is returned. Observers
     * are notified even when that number is 0. Bare table routes add no condition from the URI, so
     * what they remove depends only on the caller's selection.
     */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs)
    {
        LogUtils.LOGV(TAG, "delete(uri=" + uri + ")");
        // Uri.equals compares the full string form, so the base URI with a trailing slash or query
        // parameters does not take this branch.
        if (TemplariumContract.BASE_CONTENT_URI.equals(uri))
        {
            // Handle whole database deletes
            deleteDatabase();
            notifyChange(uri, false);
            return 1;
        } else
        {
            final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            SelectionBuilder builder = buildSimpleSelection(uri);
            int retVal = builder.where(selection, selectionArgs).delete(db);
            boolean syncToNetwork = !TemplariumContract.hasCallerIsSyncAdapterParameter(uri);
            notifyChange(uri, syncToNetwork);
            return retVal;
        }
    }

    /**
     * Builds the row filter for deletes from the URI alone, without the joins or mapped columns
     * used for reads. Routes that name a row by language and id, or by both ends of a link, get
     * two equality conditions; bare table routes get none. The id-only and language-only category
     * and ficha routes throw, and any unlisted code, such as NO_MATCH (-1), throws with that code
     * in the message.
     */
    private SelectionBuilder buildSimpleSelection(Uri uri)
    {
        final SelectionBuilder builder = new SelectionBuilder();
        final int match = sUriMatcher.match(uri);
        switch (match)
        {
            case CATEGORIAS:
                return builder.table("categorias");
            case CATEGORIAS_ID:
                throw new UnsupportedOperationException(
                        "no se puede borrar/modificar por id");
            case CATEGORIAS_IDIOMA:
                throw new UnsupportedOperationException(
                        "no se puede borrar/modificar por idioma");
            case CATEGORIAS_IDIOMA_ID:
                String _categoria_id = TemplariumContract.Categorias.getCategoriaId(uri);
                String _idioma2 = TemplariumContract.Categorias.getIdiomaId(uri);
                return builder.table("categorias")
                        .where("idioma = ?", _idioma2)
                        .where("categoria_id = ?", _categoria_id);
            case FICHAS:
                return builder.table("fichas");
            case FICHAS_ID:
                throw new UnsupportedOperationException(
                        "no se puede borrar/modificar por id");
            case FICHAS_IDIOMA:
                throw new UnsupportedOperationException(
                        "no se puede borrar/modificar por idioma");
            case FICHAS_IDIOMA_ID:
                String _idioma = TemplariumContract.Fichas.getIdiomaId(uri);
                String _ficha_id = TemplariumContract.Fichas.getFichaId(uri);
                return builder.table("fichas")
                        .where("idioma = ?", _idioma)
                        .where("ficha_id = ?", _ficha_id);
            case CATEGORIAS_FICHAS_ID:
                String categoriaidd = TemplariumContract.CategoriasFichas.getCategoriaId(uri);
                String fichaidd = TemplariumContract.CategoriasFichas.getFichaId(uri);
                return builder.table("categorias_fichas")
                        .where("categoria_id = ?", categoriaidd)
                        .where("FICHA_ID = ?", fichaidd);
            case MEDIA:
                return builder.table("media");
            case MEDIA_ID_IDIOMA:
                String _idMedia = TemplariumContract.Media.getId(uri);
                String _idioma3 = TemplariumContract.Media.getIdioma(uri);
                String _tipo = TemplariumContract.Media.getTipo(uri);
                // When tipo is image, compared without regard to case, the language is replaced by
                // an empty string, so only rows stored with an empty idioma match. The tipo
                // condition still uses the text exactly as written. Example: an id of 7, language
                // es and tipo IMAGE filters on media_id 7, tipo IMAGE and idioma ''.
                if (_tipo.compareToIgnoreCase("image") ==0)
                {
                    _idioma3 = "";
                }
                return builder.table("media")
                        .where("media_id = ?", _idMedia)
                        .where("tipo = ?", _tipo)
                        .where("idioma = ?", _idioma3);
            case FAVORITOS:
                return builder.table("favoritos");
            case FAVORITOS_CATEGORIA_FICHA:
                String _idCategoria = TemplariumContract.Favoritos.getFavoritoCategoria(uri);
                String _idFicha = TemplariumContract.Favoritos.getFavoritoFicha(uri);
                // One OR condition, so favourites matching either id are removed. Example: with
                // category 5 and ficha 9 in the path, rows with categoria_id 5 and rows with
                // FICHA_ID 9 are both deleted in one call.
                return builder.table("favoritos")
                        .where("categoria_id = ? OR FICHA_ID = ?", _idCategoria, _idFicha);
            case FICHAS_FICHAS_ID:
                String _idorigen = TemplariumContract.FichasFichas.getOrigenId(uri);
                String _iddestino = TemplariumContract.FichasFichas.getDestinoId(uri);
                return builder.table("fichas_fichas")
                        .where("fichaorigen_id = ?", _idorigen)
                        .where("fichadestino_id = ?", _iddestino);
            case FICHAS_MEDIA_ID:
                String _idFicha2 = TemplariumContract.FichasMedia.getFichaId(uri);
                String _idMedia2 = TemplariumContract.FichasMedia.getMediaId(uri);
                return builder.table("fichas_media")
                        .where("FICHA_ID = ?", _idFicha2)
                        .where("media_id = ?", _idMedia2);
            case RUTA_IDIOMA_ID:
                String _idioma5 = TemplariumContract.Rutas.getIdiomaId(uri);
                String _id = TemplariumContract.Rutas.getRutaId(uri);
                return builder.table("rutas")
                        .where("RUTA_ID = ?", _id)
                        .where("idioma = ?", _idioma5);
            case RUTAS_FICHAS_ID:
                // rutas_fichas stores the route id in fichaorigen_id and the ficha in
                // fichadestino_id, the same columns that RUTA_ID_FICHAS reads.
                String _fichaorigen = TemplariumContract.RutasFichas.getRutaId(uri);
                String _fichadestino = TemplariumContract.RutasFichas.getFichaId(uri);
                return builder.table("rutas_fichas")
                        .where("fichaorigen_id = ?", _fichaorigen)
                        .where("fichadestino_id = ?", _fichadestino);
            case FICHAS_RUTAS_ID:
                // fichas_rutas uses the same layout, with the route in fichaorigen_id and the
                // ficha in fichadestino_id, matching the join in FICHA_ID_RUTAS.
                String _fichaorigen2 = TemplariumContract.FichasRutas.getRutaId(uri);
                String _fichadestino2 = TemplariumContract.FichasRutas.getFichaId(uri);
                return builder.table("fichas_rutas")
                        .where("fichaorigen_id = ?", _fichaorigen2)
                        .where("fichadestino_id = ?", _fichadestino2);
            // Removes the point of the route at position orden; both values come from the two path
            // segments.
            case RUTAS_PUNTOS_ID_ORDEN:
                String _ruta = TemplariumContract.RutasPuntos.getRutaId(uri);
                String _orden = TemplariumContract.RutasPuntos.getOrden(uri);
                return builder.table("rutas_puntos")
                        .where("RUTA_ID = ?", _ruta)
                        .where("orden = ?", _orden);
            case GALERIAS_IDIOMA_ID:
                String galeria_id = TemplariumContract.Galerias.getGaleriaId(uri);
                String idioma_id = TemplariumContract.Galerias.getGaleriaIdioma(uri);
                return builder.table("galerias")
                        .where("galeria_id = ?", galeria_id)
                        .where("idioma = ?", idioma_id);
            case GALERIAS_MEDIA_ID:
                String _idGaleria2 = TemplariumContract.GaleriasMedia.getGaleriaId(uri);
                String _idMedia3 = TemplariumContract.GaleriasMedia.getMediaId(uri);
                return builder.table("galerias_media")
                        .where("galeria_id = ?", _idGaleria2)
                        .where("media_id = ?", _idMedia3);
            case FICHAS_GALERIAS_ID:
                String _idFicha3 = TemplariumContract.FichasGalerias.getFichaId(uri);
                String _idGaleria3 = TemplariumContract.FichasGalerias.getGaleriaId(uri);
                return builder.table("fichas_galerias")
                        .where("FICHA_ID = ?", _idFicha3)
                        .where("galeria_id = ?", _idGaleria3);
            case BADGE:
                return builder.table("badge");
            // The tipo value is part of the SQL text, so only the language is bound. BADGE_TODOS
            // has no case here, so a delete through it throws.
            case BADGE_CONCURSOS:
                String _idioma6 = TemplariumContract.Badge.getIdioma(uri);
                return builder.table("badge")
                        .where("idioma = ?", _idioma6)
                        .where("tipo = 'concurso'");
            case BADGE_ENCUESTAS:
                String _idioma7 = TemplariumContract.Badge.getIdioma(uri);
                return builder.table("badge")
                        .where("idioma = ?", _idioma7)
                        .where("tipo = 'encuesta'");
            case FICHAS_DETALLES_ID:
                String _id8 = TemplariumContract.FichasDetalles.getId(uri);
                return builder.table("fichas_detalle")
                        .where("ficha_detalle_id = ?", _id8);
            case ESTADISTICAS:
                return builder.table("estadisticas");
            default:
                throw new UnsupportedOperationException("3 Unknown uri for " + match + ": " + uri);
        }
    }

    /**
     * Read-side counterpart of buildSimpleSelection. It takes the code already matched, chooses a
     * table or join, pairs computed column names with Subquery expressions through map, and adds
     * conditions from the URI. The language-plus-id routes recurse into the language route with
     * the same URI and add the id on top, so both conditions apply. Id-only category reads and any
     * unlisted code throw.
     */
    private SelectionBuilder buildExpandedSelection(Uri uri, int match)
    {
        final SelectionBuilder builder = new SelectionBuilder();
        switch (match)
        {
            case CATEGORIAS:
                return builder.table("categorias");
            case CATEGORIAS_ID:
                // An id without a language is rejected here, even though the matcher accepts the
                // path and getType reports a type for it.
                throw new UnsupportedOperationException("Se requiere un idioma para realizar la consulta");
            case CATEGORIAS_IDIOMA:
                String _idioma0 = TemplariumContract.Categorias.getIdiomaId(uri);
                // imagenicono_url and imagenportada_url are mapped to the icon and cover
                // subqueries, so a projection naming them gets a url looked up for each category
                // instead of a stored column.
                return builder.table("categorias")
                        .map("imagenicono_url",
                                Subquery.CATEGORIAS_MEDIA_ICONO)
                        .map("imagenportada_url",
                                Subquery.CATEGORIAS_MEDIA_PORTADA)
                        .where("idioma = ?", _idioma0);
            case CATEGORIAS_IDIOMA_ID:
                String categoria_id = TemplariumContract.Categorias.getCategoriaId(uri);
                // Example: categorias/idioma/es/id/12 first becomes categorias filtered by idioma
                // es, with the two url columns, and then gains categoria_id = 12.
                return buildExpandedSelection(uri, CATEGORIAS_IDIOMA)
                        .where("categoria_id = ?", categoria_id);
            case FICHAS:
                return builder.table("fichas");
            case FICHAS_ID:
                // Unlike CATEGORIAS_ID, fichas can be read by id alone; rows in every language
                // with that id are returned.
                String _idFicha2 = TemplariumContract.Fichas.getFichaId(uri);
                return builder.table("fichas")
                        .map("imagen_url",
                                Subquery.FICHAS_MEDIA_IMAGEN)
                        .where("ficha_id = ?", _idFicha2);
            case FICHAS_IDIOMA:
                _idioma0 = TemplariumContract.Fichas.getIdiomaId(uri);
                return builder.table("fichas")
                        .map("imagen_url",
                                Subquery.FICHAS_MEDIA_IMAGEN)
                        .where("idioma = ?", _idioma0);
            case FICHAS_IDIOMA_ID:
                _idFicha2 = TemplariumContract.Fichas.getFichaId(uri);
                return buildExpandedSelection(uri, FICHAS_IDIOMA).
                        where("ficha_id = ?", _idFicha2);
            case FICHAS_FICHAS_COMERCIOS:
                _idFicha2 = TemplariumContract.Fichas.getFichaId(uri);
                _idioma0 = TemplariumContract.Fichas.getIdiomaId(uri);

                // Follows fichas_fichas links of tipo comercioscercanos from the origin ficha in
                // the URI to their target fichas, keeping only targets in the requested language.
                // The fichas_fichas prefix on tipo is required because fichas has a tipo column
                // too. The promociones and detalle routes use the same join with a different link
                // tipo.
                return builder.table("fichas INNER JOIN fichas_fichas" +
                        " ON fichas.ficha_id = fichas_fichas.fichadestino_id")
                        .map("imagen_url",
                                Subquery.FICHAS_MEDIA_IMAGEN)
                        .where("fichas_fichas.tipo = 'comercioscercanos' AND "
                                +"fichas_fichas.fichaorigen_id = ? AND "
                                +"fichas.idioma = ?", _idFicha2, _idioma0);
            case FICHAS_FICHAS_PROMOCIONES:
                _idFicha2 = TemplariumContract.Fichas.getFichaId(uri);
                _idioma0 = TemplariumContract.Fichas.getIdiomaId(uri);

                return builder.table("fichas INNER JOIN fichas_fichas" +
                        " ON fichas.ficha_id = fichas_fichas.fichadestino_id")
                        .map("imagen_url",
                                Subquery.FICHAS_MEDIA_IMAGEN)
                        .where("fichas_fichas.tipo = 'promociones' AND "
                                +"fichas_fichas.fichaorigen_id = ? AND "
                                +"fichas.idioma = ?", _idFicha2, _idioma0);
            case FICHAS_FICHAS_CATEGORIAS:
                String _idCategoria2 = TemplariumContract.Fichas.getFichaId(uri);
                _idioma0 = TemplariumContract.Fichas.getIdiomaId(uri);

                // The value read by getFichaId is compared with categoria_id, so the id segment of
                // this route holds a category id. Fichas without a categorias_fichas link have a
                // NULL categoria_id and are dropped by that condition.
                return builder.table("fichas LEFT OUTER JOIN categorias_fichas"+
                                " ON fichas.FICHA_ID = categorias_fichas.FICHA_ID")
                                                    .map("imagen_url",
                                                            Subquery.FICHAS_MEDIA_IMAGEN)
                                                    .where("categorias_fichas.categoria_id = ? AND "
                                                            +"fichas.idioma = ?", _idCategoria2, _idioma0);
            case FICHAS_TELEFONO:
                _idioma0 = TemplariumContract.Fichas.getIdiomaId(uri);
                // These single-table routes select fichas by a fixed tipo and the URI's language.
                // Only the miscompras route also maps favorito, so its rows carry the number of
                // favoritos rows for each ficha.
                return builder.table("fichas")
                        .map("imagen_url",
                                Subquery.FICHAS_MEDIA_IMAGEN)
                        .where("fichas.tipo = 'telefono' AND "
                                + "fichas.idioma = ?", _idioma0);
            case FICHAS_MI_BOLSA:
                _idioma0 = TemplariumContract.Fichas.getIdiomaId(uri);
                return builder.table("fichas")
                        .map("imagen_url",
                                Subquery.FICHAS_MEDIA_IMAGEN)
                        .map("favorito", Subquery.FAVORITOS_FICHA)
                        .where("fichas.tipo = 'miscompras' AND "
                                + "fichas.idioma = ?", _idioma0);
            case FICHAS_APLICACIONES:
                _idioma0 = TemplariumContract.Fichas.getIdiomaId(uri);
                return builder.table("fichas")
                        .map("imagen_url",
                                Subquery.FICHAS_MEDIA_IMAGEN)
                        .where("fichas.tipo = 'aplicaciones' AND "
                                + "fichas.idioma = ?", _idioma0);
            case FICHAS_DETALLE:
                String _idFicha23 = TemplariumContract.Fichas.getFichaId(uri);
                _idioma0 = TemplariumContract.Fichas.getIdiomaId(uri);

                return builder.table("fichas INNER JOIN fichas_fichas" +
                        " ON fichas.ficha_id = fichas_fichas.fichadestino_id")
                        .map("imagen_url",
                                Subquery.FICHAS_MEDIA_IMAGEN)
                        .where("fichas_fichas.tipo = 'detalle' AND "
                                +"fichas_fichas.fichaorigen_id = ? AND "
                                +"fichas.idioma = ?", _idFicha23, _idioma0);
            case CATEGORIAS_FICHAS:
                return builder.table("categorias_fichas");
            // The ids in the path are not applied here, so this read returns the whole
            // categorias_fichas table, narrowed only by the caller's selection.
            case CATEGORIAS_FICHAS_ID:
                return builder.table("categorias_fichas");
            case CATEGORIAS_FICHAS_GPS:
                String categoriafichaGPS = TemplariumContract.CategoriasFichas.getCategoriaIdFichasGps(uri);
                String idioma0 = TemplariumContract.CategoriasFichas.getIdioma(uri);
                // Keeps the fichas of the category and language that have both coordinates. A NULL
                // latitud or longitud also fails the <> '' test, because a comparison with NULL is
                // never true.
                return builder.table("fichas"+
                        " LEFT OUTER JOIN categorias_fichas"+
                        " ON fichas.FICHA_ID = categorias_fichas.FICHA_ID")
                        .where("categorias_fichas.categoria_id = ?", categoriafichaGPS)
                        .where("idioma = ?", idioma0)
                        .where("latitud <> ?","")
                        .where("longitud <> ?","");
            case MEDIA:
                return builder.table("media");
            case MEDIA_ID_IDIOMA:
                String _idMedia0 = TemplariumContract.Media.getId(uri);
                String _tipo0 = TemplariumContract.Media.getTipo(uri);
                String _idioma3 = TemplariumContract.Media.getIdioma(uri);
                // Same image rule as in buildSimpleSelection, so a read and a delete through one
                // media URI address the same rows.
                if (_tipo0.compareToIgnoreCase("image") ==0)
                {
                    _idioma3 = "";
                }
                return builder.table("media")
                        .where("media_id = ?", _idMedia0)
                        .where("tipo = ?", _tipo0)
                        .where("idioma = ?", _idioma3);
            case MEDIA_VIDEO_FICHA:
                String _idFicha = TemplariumContract.Media.getId(uri);
                String _idioma = TemplariumContract.Media.getIdioma(uri);
                // The id segment here is a ficha id, read through Media.getId. The join lists the
                // media attached to that ficha with tipo video in the URI's language; the audio
                // and imagen routes below differ only in the tipo literal.
                return builder.table("fichas_media INNER JOIN media ON fichas_media.media_id = media.media_id")
                        .where("idioma = ?", _idioma)
                        .where("media.tipo = 'video' AND FICHA_ID = ?", _idFicha);
            case MEDIA_AUDIO_FICHA:
                String _idFicha0 = TemplariumContract.Media.getId(uri);
                String _idioma0b = TemplariumContract.Media.getIdioma(uri);

                return builder.table("fichas_media INNER JOIN media ON fichas_media.media_id = media.media_id")
                        .where("idioma =? ", _idioma0b)
                        .where("media.tipo = 'audio' AND FICHA_ID = ?", _idFicha0);

            case MEDIA_IMAGEN_FICHA:
                String _idFicha1 = TemplariumContract.Media.getId(uri);
                String _idioma1 = TemplariumContract.Media.getIdioma(uri);
                return builder.table("fichas_media INNER JOIN media ON fichas_media.media_id = media.media_id")
                        .where("idioma = ?", _idioma1)
                        .where("media.tipo = 'imagen' AND FICHA_ID = ?", _idFicha1);
            case MEDIA_IMAGEN_GALERIA:
                String _idgaleria1 = TemplariumContract.Media.getId(uri);
                // Lists the media of one gallery in every language, since no idioma condition is
                // added.
                return builder.table("galerias_media INNER JOIN media ON galerias_media.media_id = media.media_id")
                        .where("galerias_media.galeria_id = ?", _idgaleria1);
            case FAVORITOS:
                return builder.table("favoritos");
            case FAVORITOS_CATEGORIA_FICHA:
                String _idCategoria = TemplariumContract.Favoritos.getFavoritoCategoria(uri);
                String _idFicha6 = TemplariumContract.Favoritos.getFavoritoFicha(uri);
                // Same OR filter as on the delete side, so the cursor holds favourites matching
                // either id.
                return builder.table("favoritos")
                        .where("categoria_id = ? OR FICHA_ID = ?", _idCategoria, _idFicha6);
            case FICHAS_FICHAS:
                return builder.table("fichas_fichas");
            case FICHAS_FICHAS_PROMOCIONES_COMERCIOS:
                _idFicha2 = TemplariumContract.FichasFichas.getPromocionId(uri);
                String _idioma2 = TemplariumContract.FichasFichas.getIdioma(uri);
                // Works in the opposite direction to FICHAS_FICHAS_PROMOCIONES: the join is on
                // fichaorigen_id, so the result is the origin fichas that point to the promotion
                // in the URI through a promociones link. Here the link tipo is bound as an
                // argument rather than written into the SQL.
                return builder.table("fichas INNER JOIN fichas_fichas" +
                        " ON fichas.ficha_id = fichas_fichas.fichaorigen_id")
                        .map("imagen_url",
                                Subquery.FICHAS_MEDIA_IMAGEN)
                        .where("fichadestino_id = ?", _idFicha2)
                        .where("idioma = ?", _idioma2)
                        .where("fichas_fichas.tipo = ?", "promociones");
            case FICHAS_MEDIA:
                return builder.table("fichas_media");
            case RUTAS:
                return builder.table("rutas");
            case RUTA_IDIOMA_ID:
                String _id = TemplariumContract.Rutas.getRutaId(uri);
                String _idioma5 = TemplariumContract.Rutas.getIdiomaId(uri);
                return builder.table("rutas")
                        .where("RUTA_ID = ? AND idioma = ?", _id,
                                _idioma5);
            case RUTAS_FICHAS:
                return builder.table("rutas_fichas");
            case RUTA_ID_FICHAS:
                String _idRuta = TemplariumContract.RutasFichas.getRutaId(uri);
                String _idioma9 = TemplariumContract.RutasFichas.getIdioma(uri);
                // Fichas of one route in one language. rutas_fichas holds the route in
                // fichaorigen_id and the ficha in fichadestino_id, and imagen_url resolves against
                // the joined row's imagenportada_id.
                return  builder.table("rutas_fichas INNER JOIN fichas ON rutas_fichas.fichadestino_id = fichas.ficha_id")
                        .map("imagen_url",
                                Subquery.FICHAS_MEDIA_IMAGEN)
                        .where("fichaorigen_id = ?", _idRuta)
                        .where("idioma = ?", _idioma9);
            case RUTAS_PUNTOS:
                return builder.table("rutas_puntos");
            case RUTA_ID_PUNTOS:
                String _idRuta3 = TemplariumContract.RutasPuntos.getRutaId(uri);
                return builder.table("rutas_puntos").where("RUTA_ID = ?", _idRuta3);
            case FICHAS_RUTAS:
                return builder.table("fichas_rutas");
            case FICHA_ID_RUTAS:
                String _idFicha5 = TemplariumContract.RutasFichas.getFichaId(uri);
                // Reverse lookup: the routes that contain the ficha given in the URI, found
                // through fichas_rutas, which stores the route in fichaorigen_id.
                return  builder.table("fichas_rutas INNER JOIN rutas ON fichas_rutas.fichaorigen_id = rutas.RUTA_ID")
                        .map("imagen_url",
                                Subquery.FICHAS_MEDIA_IMAGEN)
                        .where("fichas_rutas.fichadestino_id = ?", _idFicha5);
            case GALERIAS:
                return builder.table("galerias");
            case GALERIAS_IDIOMA_ID:
                String galeria_id = TemplariumContract.Galerias.getGaleriaId(uri);
                String idioma_id = TemplariumContract.Galerias.getGaleriaIdioma(uri);
                return builder.table("galerias")
                        .where("galeria_id = ? AND idioma = ?", galeria_id,
                                idioma_id);
            case GALERIAS_FICHA_IDIOMA_ID:
                // getGaleriaId supplies the ficha id for this route, and the join returns the
                // galleries linked to that ficha in the requested language.
                String ficha_id = TemplariumContract.Galerias.getGaleriaId(uri);
                String idioma_id2 = TemplariumContract.Galerias.getGaleriaIdioma(uri);
                return builder.table("fichas_galerias INNER JOIN galerias ON fichas_galerias.galeria_id = galerias.galeria_id")
                        .where("FICHA_ID = ? AND idioma = ?", ficha_id,
                                idioma_id2);
            case GALERIAS_MEDIA:
                return builder.table("galerias_media");
            case FICHAS_GALERIAS:
                return builder.table("fichas_galerias");
            // Badge rows of every tipo for the language; the concurso and encuesta routes below
            // add a fixed tipo condition.
            case BADGE_TODOS:
                String _idioma7 = TemplariumContract.Badge.getIdioma(uri);
                return builder.table("badge")
                        .where("idioma = ?", _idioma7);
            case BADGE_CONCURSOS:
                String _idioma8 = TemplariumContract.Badge.getIdioma(uri);
                return builder.table("badge")
                        .where("idioma = ?", _idioma8)
                        .where("tipo = 'concurso'");
            case BADGE_ENCUESTAS:
                String _idioma10 = TemplariumContract.Badge.getIdioma(uri);
                return builder.table("badge")
                        .where("idioma = ?", _idioma10)
                        .where("tipo = 'encuesta'");
            case FICHAS_DETALLES:
                return builder.table("fichas_detalle");
            // Detail rows of one ficha. The language filter is on the idioma_detalle column, not
            // on idioma.
            case FICHAS_DETALLES_DE_FICHA_IDIOMA:
                String idFicha4 = TemplariumContract.FichasDetalles.getIdFicha(uri);
                String idioma = TemplariumContract.FichasDetalles.getIdioma(uri);
                return builder.table("fichas_detalle")
                        .where("ficha_id = ?", idFicha4)
                        .where("idioma_detalle = ?", idioma);
            case ESTADISTICAS:
                return builder.table("estadisticas");
            default:
                throw new UnsupportedOperationException("4 Unknown uri: " + uri);
        }
    }

    /**
     * Tells observers registered on uri, and observers of a parent URI that asked for descendants,
     * that data changed. Passing true for syncToNetwork also asks the sync framework to sync. The
     * observer argument is null, so no observer is left out.
     */
    private void notifyChange(Uri uri, boolean syncToNetwork)
    {
        Context context = getContext();
        context.getContentResolver().notifyChange(uri, null, syncToNetwork);
    }
}
