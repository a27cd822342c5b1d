/*
 * Creates and versions the app's SQLite database through SQLiteOpenHelper. onCreate builds all
 * seventeen tables in one pass. onUpgrade either leaves the schema as it is or drops every table
 * and calls onCreate again. The nested Tables interface holds the table names and the join
 * expressions that queries pass as their FROM clause. The entity tables categorias, fichas, media,
 * galerias and rutas each carry a server id, an idioma column and a version string. Each has a
 * UNIQUE key over id and idioma set to ON CONFLICT REPLACE, so inserting the same id and language
 * again overwrites the row.
 */
package com.fennebex.templarium.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fennebex.templarium.util.LogUtils;

/*
 * Clase para crear la base de datos y las tablas que tendrá.
 */
public class Database extends SQLiteOpenHelper {
    /**
     * Log tag built from the class and used by the onUpgrade messages.
     */
    private static final String TAG = LogUtils.makeLogTag(Database.class);

    /**
     * Versión mas reciente
     */
    private static final int VER_LAUNCH = 1;

    /**
     * Version actual
     */
    private static final int DATABASE_VERSION = VER_LAUNCH;

    /*
     * Nombre de la base de datos
     */
    public static final String DATABASE_NAME = "templarium.db";

    /*
     * Referencia a este contexto
     */
    private final Context mContext;

    /*
     * Interfaz con todos los nombres de las tablas. 
     * A la hora de hacer las consultas así se accede directamente a ese atributo.
     */
    interface Tables {
    	
        String CATEGORIAS = "categorias";
        String CATEGORIAS_FICHAS = "categorias_fichas";
        /**
         * Used as a FROM clause: the INNER JOIN keeps only categories that have a matching row in
         * favoritos and leaves all others out.
         */
        String CATEGORIAS_JOIN_FAVORITOS = "categorias INNER JOIN favoritos ON categorias.categoria_id = favoritos.categoria_id";
        String FICHAS = "fichas";
        /**
         * LEFT OUTER JOIN keeps every ficha even when it has no row in categorias_fichas, giving
         * NULL category columns for it. SQLite matches FICHA_ID and ficha_id alike because column
         * names are case-insensitive.
         */
        String FICHAS_JOIN_CATEGORIAS_FICHAS = "fichas LEFT OUTER JOIN categorias_fichas ON fichas.FICHA_ID = categorias_fichas.FICHA_ID"; 
        String FICHAS_JOIN_FAVORITOS = "fichas INNER JOIN favoritos ON fichas.ficha_id = favoritos.FICHA_ID";
        
        String MEDIA = "media";
        String FICHAS_MEDIA = "fichas_media";
        /**
         * Resolves a ficha's media ids into media rows. A ficha with two links yields two result
         * rows. Because media is unique on (media_id, tipo, idioma), one media_id can also match
         * several media rows.
         */
        String FICHAS_MEDIA_JOIN_MEDIA = "fichas_media INNER JOIN media ON fichas_media.media_id = media.media_id";
        
        String GALERIAS = "galerias";
        String GALERIAS_MEDIA = "galerias_media";
        String FICHAS_GALERIAS = "fichas_galerias";
        /**
         * Turns a ficha's gallery links into gallery rows. A gallery stored in two languages
         * matches twice, once per idioma row.
         */
        String FICHAS_GALERIAS_JOIN_GALERIAS = "fichas_galerias INNER JOIN galerias ON fichas_galerias.galeria_id = galerias.galeria_id";
        /**
         * Gives a gallery's media rows together with their orden column, which a query can sort on
         * to keep the stored positions.
         */
        String GALERIAS_MEDIA_JOIN_MEDIA = "galerias_media INNER JOIN media ON galerias_media.media_id = media.media_id";

        
        String FICHAS_FICHAS = "fichas_fichas";
        /**
         * Matches fichas on the destination end of a fichas_fichas link, so each row is the target
         * ficha. FICHAS_JOIN_FICHAS_FICHAS below matches on fichaorigen_id and yields the source
         * ficha instead.
         */
        String FICHAS_FICHAS_JOIN_FICHAS = "fichas INNER JOIN fichas_fichas ON fichas.ficha_id = fichas_fichas.fichadestino_id";
        String FICHAS_JOIN_FICHAS_FICHAS = "fichas INNER JOIN fichas_fichas ON fichas.ficha_id = fichas_fichas.fichaorigen_id";
        
        String RUTAS = "rutas";
        String RUTAS_FICHAS =  "rutas_fichas";
        String FICHAS_RUTAS = "fichas_rutas";
        String RUTAS_PUNTOS = "rutas_puntos";
        /**
         * Compares fichas_rutas.fichaorigen_id with rutas.RUTA_ID, so in this table the origin
         * column holds a route id.
         */
        String FICHAS_RUTAS_JOIN_RUTAS = "fichas_rutas INNER JOIN rutas ON fichas_rutas.fichaorigen_id = rutas.RUTA_ID";
        /**
         * Matches rutas_fichas.fichadestino_id against fichas.ficha_id, so here the destination
         * column holds a ficha id.
         */
        String RUTAS_FICHAS_JOIN_FICHAS = "rutas_fichas INNER JOIN fichas ON rutas_fichas.fichadestino_id = fichas.ficha_id";
        
        String FAVORITOS =  "favoritos";
        String BADGE =  "badge";
        
        /**
         * The stored table name is fichas_detalle, which differs from the constant's name, so
         * queries must go through the constant.
         */
        String FICHAS_DETALLES =  "fichas_detalle";
        
        String ESTADISTICAS = "estadisticas";
    }
            
    /*
     * Constructor
     */
    public Database(Context context) {
        // Passes no cursor factory, so SQLite's default cursor is used. The version given here is
        // what SQLiteOpenHelper compares with the stored one to choose between onCreate and
        // onUpgrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Execute ALL necessary CREATE TABLE statements to create our db.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every table gets a local autoincrement _id, the column Android cursor adapters expect,
        // apart from the server id. For categorias, a second insert with the same categoria_id and
        // idioma deletes the old row and inserts the new one under a new _id. Unset dates default
        // to '1900-01-01' and unset hours to an empty string.
        db.execSQL("CREATE TABLE " + Tables.CATEGORIAS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                
                + "categoria_id INTEGER NOT NULL,"
                + "nombre TEXT NOT NULL,"
                + "descripcion TEXT NOT NULL,"
                + "categoriapadre_id INTEGER NOT NULL,"
                + "idioma TEXT NOT NULL,"
                + "imagenportada_id INTEGER ,"
                + "fechadesdepublicacion TEXT  DEFAULT '1900-01-01',"
                + "fechahastapublicacion TEXT DEFAULT '1900-01-01',"
                + "fechainicio TEXT DEFAULT '1900-01-01',"
                + "horainicio TEXT DEFAULT '',"
                + "fechafin TEXT DEFAULT '1900-01-01',"
                + "horafin TEXT DEFAULT '',"
                + "imagenicono_id INTEGER," 
                + "colorcategoria_id TEXT,"
                + "entidades TEXT," 
                + "keywords TEXT,"
                + "direccion TEXT," 
                + "prioridad INTEGER,"
                
                + "version TEXT NOT NULL,"
                
                + "UNIQUE (categoria_id,idioma) ON CONFLICT REPLACE)");
        
        // Keyed like categorias on (ficha_id, idioma), so ficha 7 in two languages is two rows.
        // Its date and hour columns have no defaults and stay NULL when not given.
        db.execSQL("CREATE TABLE " + Tables.FICHAS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "ficha_id INTEGER NOT NULL,"
                + "nombre TEXT NOT NULL,"
                + "descripcion TEXT NOT NULL,"
                + "descripcioncorta TEXT NOT NULL,"
                + "idioma TEXT NOT NULL,"
                + "imagenportada_id INTEGER ,"
                + "fechadesdepublicacion TEXT ,"
                + "fechahastapublicacion TEXT,"
                + "fechainicio TEXT,"
                + "horainicio TEXT,"
                + "fechafin TEXT,"
                + "horafin TEXT," 
                + "direccion TEXT," 
                + "email TEXT,"
                + "telefono TEXT,"
                + "latitud REAL,"
                + "longitud REAL,"
                + "entidades TEXT,"
                + "keywords TEXT,"
                + "lugar TEXT," 
                + "prioridad INTEGER,"
                + "tipo TEXT,"
                + "informaciondestacada TEXT,"
                
                + "version TEXT NOT NULL,"
                
                + "UNIQUE (ficha_id,idioma) ON CONFLICT REPLACE)");
        
        // Links categories and fichas with no idioma column, so one link row serves every
        // language. The pair key stops the same link from being stored twice.
        db.execSQL("CREATE TABLE " + Tables.CATEGORIAS_FICHAS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "categoria_id INTEGER NOT NULL,"
                + "FICHA_ID TEXT NOT NULL,"
                
                + "version TEXT NOT NULL,"
                
                + "UNIQUE (categoria_id,FICHA_ID) ON CONFLICT REPLACE)");
        
        // Unique on (media_id, tipo, idioma), so one media id can hold separate rows per tipo and
        // per language. version_interna starts at '0' when not given.
        db.execSQL("CREATE TABLE " + Tables.MEDIA + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "media_id INTEGER NOT NULL,"
                + "tipo TEXT NOT NULL,"
                + "idioma TEXT NOT NULL,"
                + "url TEXT NOT NULL," 
                + "extension TEXT,"
                + "version_interna TEXT DEFAULT '0'," 
                
                + "version TEXT NOT NULL,"
                
                + "UNIQUE (media_id,tipo," 
                	+ "idioma) ON CONFLICT REPLACE)");
        
        // Links fichas to media ids without language. Re-inserting the same pair replaces the row
        // instead of duplicating it.
        db.execSQL("CREATE TABLE " + Tables.FICHAS_MEDIA + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "FICHA_ID INTEGER NOT NULL,"
                + "media_id INTEGER NOT NULL,"
                
                + "version TEXT NOT NULL,"
                
                + "UNIQUE (FICHA_ID,media_id) ON CONFLICT REPLACE)");
        
        // One gallery row per (galeria_id, idioma), replaced when the same pair arrives again.
        db.execSQL("CREATE TABLE " + Tables.GALERIAS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "galeria_id INTEGER NOT NULL,"
                + "idioma TEXT NOT NULL,"
                + "nombre INTEGER NOT NULL,"
                
                + "version TEXT NOT NULL,"
                
                + "UNIQUE (galeria_id,idioma) ON CONFLICT REPLACE)");
        
        // The key includes orden, so the same media can sit in one gallery at two positions.
        // Re-sending the same gallery, media and position replaces that row.
        db.execSQL("CREATE TABLE " + Tables.GALERIAS_MEDIA + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "galeria_id INTEGER NOT NULL,"
                + "media_id INTEGER NOT NULL,"
                + "orden INTEGER NOT NULL,"
                
                + "version TEXT NOT NULL,"
                
                + "UNIQUE (galeria_id,media_id,orden) ON CONFLICT REPLACE)");
        
        // Links fichas to galleries, one row per pair.
        db.execSQL("CREATE TABLE " + Tables.FICHAS_GALERIAS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "FICHA_ID INTEGER NOT NULL,"
                + "galeria_id INTEGER NOT NULL,"
                
                + "version TEXT NOT NULL,"
                
                + "UNIQUE (FICHA_ID,galeria_id) ON CONFLICT REPLACE)");
        
        // Directed links between fichas: the same pair with two tipo values is stored as two rows,
        // and swapping origen and destino gives a different row.
        db.execSQL("CREATE TABLE " + Tables.FICHAS_FICHAS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
               
                + "fichaorigen_id INTEGER NOT NULL,"
                + "fichadestino_id INTEGER NOT NULL,"
                + "tipo TEXT NOT NULL,"
                
                + "version TEXT NOT NULL,"
                
                + "UNIQUE (fichaorigen_id,fichadestino_id,tipo) ON CONFLICT REPLACE)");
        
        // Same shape as rutas_fichas, but FICHAS_RUTAS_JOIN_RUTAS reads fichaorigen_id here as a
        // route id.
        db.execSQL("CREATE TABLE " + Tables.FICHAS_RUTAS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"               
                + "fichaorigen_id INTEGER NOT NULL,"
                + "fichadestino_id INTEGER NOT NULL,"
                
                + "version TEXT NOT NULL,"
                
                + "UNIQUE (fichaorigen_id,fichadestino_id) ON CONFLICT REPLACE)");
        
        // One route row per (RUTA_ID, idioma). nombre and descripcion are required.
        db.execSQL("CREATE TABLE " + Tables.RUTAS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "RUTA_ID INTEGER NOT NULL,"
                + "idioma TEXT NOT NULL,"
                + "nombre TEXT NOT NULL,"
                + "descripcion TEXT NOT NULL,"
                
                + "version TEXT NOT NULL,"
               
                + "UNIQUE (RUTA_ID,idioma) ON CONFLICT REPLACE)");
        
        // Read through RUTAS_FICHAS_JOIN_FICHAS, which takes fichadestino_id as the ficha on the
        // route.
        db.execSQL("CREATE TABLE " + Tables.RUTAS_FICHAS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
               
                + "fichaorigen_id INTEGER NOT NULL,"
                + "fichadestino_id INTEGER NOT NULL,"
                
                + "version TEXT NOT NULL,"
                
                + "UNIQUE (fichaorigen_id,fichadestino_id) ON CONFLICT REPLACE)");
        
        // Points are keyed by (RUTA_ID, orden). Because orden is REAL, a point can go between two
        // others, for example 1.5 between 1 and 2. Re-sending a point at an existing orden
        // replaces it.
        db.execSQL("CREATE TABLE " + Tables.RUTAS_PUNTOS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "RUTA_ID INTEGER NOT NULL,"
                + "orden REAL NOT NULL,"
                + "latitud  REAL NOT NULL,"
                + "longitud  REAL NOT NULL,"
                
                + "version TEXT NOT NULL,"
                
                + "UNIQUE (RUTA_ID,orden) ON CONFLICT REPLACE)");
        
        // favoritos and badge are the only tables without a version column. Both ids here may be
        // NULL, so a row can refer to a category, a ficha or both.
        db.execSQL("CREATE TABLE " + Tables.FAVORITOS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
               
                + "categoria_id INTEGER  NULL,"
                + "FICHA_ID INTEGER  NULL,"
               
                + "UNIQUE (categoria_id,FICHA_ID) ON CONFLICT REPLACE)");
        
        // One row per (idioma, FICHA_ID). tipo is outside the key, so a later insert for the same
        // ficha and language replaces the earlier tipo.
        db.execSQL("CREATE TABLE " + Tables.BADGE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
               
                + "idioma INTEGER  NULL,"
                + "tipo INTEGER  NULL,"
                + "FICHA_ID INTEGER  NULL,"
               
                + "UNIQUE (idioma,FICHA_ID) ON CONFLICT REPLACE)");
        
        // Details point to a ficha through ficha_id but are keyed on (ficha_detalle_id,
        // idioma_detalle). One detail has one row per language, and ficha_id plays no part in
        // replacement.
        db.execSQL("CREATE TABLE " + Tables.FICHAS_DETALLES + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                
                + "ficha_detalle_id INTEGER  NOT NULL,"
               
                + "ficha_id INTEGER  NOT NULL,"
                + "tipo TEXT  NULL,"
                + "nombre TEXT  NULL,"
                
                + "texto TEXT  NULL,"
                + "idioma_detalle TEXT  NULL,"
               
                + "version TEXT NOT NULL,"
               
                + "UNIQUE (ficha_detalle_id, idioma_detalle) ON CONFLICT REPLACE)");
        
        // estadisticas has no UNIQUE constraint, so every insert adds a new row and repeated
        // records are all kept.
        db.execSQL(
                "CREATE TABLE " + Tables.ESTADISTICAS + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "indicador_id TEXT NOT NULL,"
                        + "fecha_hora TEXT NOT NULL,"
                        + "origen_tipo INT NOT NULL,"
                        + "entidad_tipo STRING NOT NULL,"
                        + "entidad_id TEXT NOT NULL,"
                        + "dispositivo TEXT NOT NULL,"
                        + "version TEXT NOT NULL)");
        
        }

    /**
     * Upgrade database from previous version to new version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.LOGD(TAG, "onUpgrade() from " + oldVersion + " to " + newVersion);

        // Starts from the stored version, which the switch can advance. Any version it leaves
        // unequal to DATABASE_VERSION triggers the drop-and-recreate step below.
        int version = oldVersion;

        switch (version) {
            // A database already at VER_LAUNCH has the current layout. version stays 1, equal to
            // DATABASE_VERSION, and no table is touched.
            case VER_LAUNCH:
                // Just the initial structure of the database, nothing needed here
                version = VER_LAUNCH;
                LogUtils.LOGI(TAG, "DB at version " + version);
                break;
            // Any other stored version leaves version unchanged, so the check below drops and
            // rebuilds the whole schema.
            default:
                break;
        }

        LogUtils.LOGD(TAG, "after upgrade logic, at version " + version);
        // All data is lost here, favoritos and estadisticas included. IF EXISTS keeps a partly
        // built schema from making any DROP fail.
        if (version != DATABASE_VERSION) {
            LogUtils.LOGW(TAG, "Destroying old data during upgrade");

            db.execSQL("DROP TABLE IF EXISTS " + Tables.CATEGORIAS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.FICHAS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.CATEGORIAS_FICHAS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.MEDIA);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.FICHAS_MEDIA);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.GALERIAS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.GALERIAS_MEDIA);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.FICHAS_GALERIAS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.FICHAS_FICHAS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.FICHAS_RUTAS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.RUTAS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.RUTAS_FICHAS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.RUTAS_PUNTOS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.FAVORITOS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.BADGE);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.FICHAS_DETALLES);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.ESTADISTICAS);
            
            // Must run after the drops: its CREATE TABLE statements have no IF NOT EXISTS and
            // would fail on a table still present.
            onCreate(db);
        }
    }
    
    /**
     * Deletes the database file by name through the Context. The next time a Database helper opens
     * it, onCreate builds the empty tables again.
     */
    public static void deleteDatabase(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }
}
