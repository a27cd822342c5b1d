package com.fennebex.templarium.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Process-wide bitmap cache. Keys are absolute paths, with size or ratio suffixes for derived
 * images. cacheSize is a running estimate in KB; past tamanoMaximoCache, the least recently used
 * entries are recycled and dropped.
 */
public class MediaManager {
    public static final int SCALE_TO_FIT_HORIZONTAL = 1;
    public static final int SCALE_TO_FIT_VERTICAL = 2;
    public static final int FILL = 3;
    public static final int FIT = 4;
    public static final int FIT_XY = 4;
    public static final String IMAGEN = "imagen_";
    public static final String URL_MEDIA = "/Media/imagenes/";

    public static final String CACHE_TAG = "Media manager cache";
    private static long cacheSize; //in kbytes
    public static long tamanoMaximoCache; //in kbytes
    private static final Object lock = new Object();
    static {
        // The limit is the heap in KB divided by 3.5. A 256 MB heap gives 262144 KB, so the limit
        // is 74898 KB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024); // Pass in kb from byte
        // Main cache, 1/3.5 of maxMemory for images cache
        final int cacheSize = (int) (maxMemory /3.5);
        tamanoMaximoCache = cacheSize;
    }

    //Cache
    private static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
    private static ArrayList<String> keysOrdenadas = new ArrayList<String>();

    /**
     * Caches the specified image
     * @param nombre name of the file in /Media/imagenes directory
     * @param context context
     */
    public static void cacheImage(String nombre, Context context){
        // Uses the same absolute-path key as getImage(nombre, context), so a later read hits the
        // cache. A missing or undecodable file gives null, and nothing is stored.
        File fich = new File(context.getExternalFilesDir(null) + URL_MEDIA + nombre);
        // If the image is not cached yet
        synchronized (lock) {
            if (!cache.containsKey(fich.getAbsolutePath())){
                Bitmap imagen = BitmapFactory.decodeFile(fich.getAbsolutePath());
                insertImageToCache(fich.getAbsolutePath(), imagen);
            }
        }
    }

    /**
     * Insert specified bitmap in the cache
     * @param key key to identify
     * @param bmp Bitmap
     */
    public static void insertImageToCache(String key, Bitmap bmp){
        // lock covers cache, keysOrdenadas and cacheSize together; they must change as one unit.
        synchronized (lock) {
            if (bmp != null && key != null) {

                //Cálculo tamaño
                long tamanoImagen = ((long) bmp.getRowBytes()) * bmp.getHeight() / 1024;
                // The size is counted before eviction, so room is made for this image. Its key is
                // not in the list yet, so it cannot evict itself. Inserting an existing key adds
                // its size again and appends a second list entry.
                cacheSize += tamanoImagen;
                //Liberado espacio
                liberarEspacio();
                //Gen cache
                cache.put(key, bmp);
                keysOrdenadas.add(key);
            }
        }
    }

    //Libera espacio si es preciso para añadir el imagen: no lo tiene en cuenta.
    //Es decir, si quisieramos cachear una imagen que implique 12mb y solo nos qeudan 5mb, liberariamos 7mb.
        //Puede haber imagenes que ocupen más memoria que el tamaño máximo de la cache.
    public static void liberarEspacio(){
        //Compruebo si el tamaño máximo es superado
        if (cacheSize > tamanoMaximoCache){
            //Elimino el primer objeto de la cache hasta volver al tamaño máximo
            while (keysOrdenadas.size() > 0 && cacheSize > tamanoMaximoCache){
                // Index 0 is the least recently used key, because every read moves its key to the
                // end. Not locked here; the public callers in this class already hold lock.
                String bmpName = keysOrdenadas.get(0);
                Bitmap bitmap = cache.get(bmpName);
                cacheSize -= (long) (bitmap.getRowBytes() * bitmap.getHeight() / 1024);
                // Recycling frees the pixels. Any holder of this bitmap now has an unusable
                // object, which is why the readers check isRecycled.
                bitmap.recycle();
                System.gc();
                cache.remove(bmpName);
                // remove(Object) drops only the first occurrence of the key.
                keysOrdenadas.remove(bmpName);
            }
        }
    }

    //Libera espacio como si se fuera a añadir una imagen del tamaño indicado, sin contarla después.
        //Parámetro de entrada es el tamaño en kilobytes.
    public static void liberarEspacio(long espacio){
        // Counts the incoming image only while evicting, then takes it back out.
        // insertImageToCache counts it for real.
        cacheSize+= espacio;
        liberarEspacio();
        cacheSize-=espacio;
    }

    /**
     * Saves an image en la session storage directory
     * @param imagen Bitmap
     * @param nombre name of the file with extension (i.e: image.jpg, image.png)
     * @param c context
     */
    public static void guardarImagen(Bitmap imagen, String nombre, Context c) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // A name ending in png is saved as PNG, anything else as JPEG. PNG ignores the quality
        // value.
        imagen.compress((nombre.toLowerCase().endsWith("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG), 100, stream);
        guardarImagen(stream.toByteArray(), nombre, c);
    }

    /**
     * Saves an image in the sesion storage in a specified width and height
     * @param imagen Bitmap
     * @param nombre name of the file with extension (i.e: image.jpg, image.png)
     * @param scaleType MediaManager.SCALE_TO_FIT_HORIZONTAL | MediaManager.SCALE_TO_FIT_VERTICAL
     * @param c context

     * @return returns the bitmap scaled
     */
    public static Bitmap guardarImagen(Bitmap imagen, String nombre, int scaleType, Context c) {
        // SCALE_TO_FIT_HORIZONTAL fits the screen width and SCALE_TO_FIT_VERTICAL the screen
        // height, keeping the aspect ratio. Any other value keeps the original size.
        int width;
        int height;

        //tomo las medidas de pantalla
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        //tamaño ventana
        switch(scaleType){
            case SCALE_TO_FIT_HORIZONTAL:
                //ancho:
                if (android.os.Build.VERSION.SDK_INT >= 13){
                    Point size = new Point();
                    display.getSize(size);
                    width= size.x;
                }else {
                    width = display.getWidth();
                }
                //alto
                height = Math.round((float)imagen.getHeight()/imagen.getWidth() * width);
                break;
            case SCALE_TO_FIT_VERTICAL:
                if (android.os.Build.VERSION.SDK_INT >= 13){
                    Point size = new Point();
                    display.getSize(size);
                    height = size.y;
                }else {
                    height = display.getHeight();
                }
                //ancho
                width = Math.round((float)imagen.getWidth()/imagen.getHeight() * height);
                break;
            default:
                width = imagen.getWidth();
                height = imagen.getHeight();
        }

        //No reescala si es menor
        if (width > imagen.getWidth()) width = imagen.getWidth();
        if (height > imagen.getHeight()) height = imagen.getHeight();

        //Reescala
        Bitmap bitmapResult = Bitmap.createScaledBitmap(imagen, width, height, false);

        //Comprime y guarda
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmapResult.compress((nombre.toLowerCase().endsWith("png")?Bitmap.CompressFormat.PNG:Bitmap.CompressFormat.JPEG), 90, stream);
        guardarImagen(stream.toByteArray(), nombre, c);
        return bitmapResult;
    }



    /**
     * Saves a image in the Media/imagenes directory. If not exists, the Media/imagenes directory is created
     * @param imagen Bytes of an image
     * @param nombre name of the file with extension (i.e: image.jpg, image.png)
     * @param c context
     */
    public static void guardarImagen(byte[] imagen, String nombre, Context c) {
        // Creates Media/imagenes if missing and overwrites any file with the same name. An
        // IOException while writing is ignored, so the file may be partial or absent with no
        // signal.
        File fichero = new File(c.getExternalFilesDir(null) + URL_MEDIA);
        if (!fichero.exists()) fichero.mkdirs();
        // prepare the file in session storage
        File archivo = new File(fichero, nombre);
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(archivo));
            bos.write(imagen);
            bos.flush();
        } catch (IOException e) {
        } finally {
            if (bos != null) {
                try {
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns an image without scaling if storage or in cache
     * @param nombre name of the file with extension (i.e: image.jpg, image.png)
     * @param context context
     * @return an image without scaling if storage or in cache, null if OOM or not exists
     */
    public static Bitmap getImage(String nombre, Context context){
        synchronized (lock) {
            //Identificación imagen
            File fich = new File(context.getExternalFilesDir(null) + URL_MEDIA + nombre);

            //Cargo imagen en memoria
            Bitmap imagen;
            // A hit moves the key to the end, marking it most recently used. A recycled entry is
            // dropped and the file is decoded again.
            if (cache.containsKey(fich.getAbsolutePath())) {
                //Aumento peso imagen
                keysOrdenadas.remove(fich.getAbsolutePath());
                keysOrdenadas.add(fich.getAbsolutePath());

                imagen = cache.get(fich.getAbsolutePath());
                if (!imagen.isRecycled()) return imagen;
                else {
                    cacheSize -= ((long) imagen.getRowBytes()) * imagen.getHeight() / 1024;
                    keysOrdenadas.remove(fich.getAbsolutePath());
                    cache.remove(fich.getAbsolutePath());
                }
            }

            //Si la imagen existe en almacenamiento interno
            imagen = null;
            if (fich.exists()) {
                //Dimensiones
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Reads only the dimensions, without allocating pixels. They drive eviction at 4
                // bytes per pixel; 1000x800 frees room for 3125 KB.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(fich.getAbsolutePath(), options);

                //Memoria disponible
                liberarEspacio(options.outHeight * 4 * options.outWidth / 1024);
                try {
                    //Genero imagen
                    imagen = BitmapFactory.decodeFile(fich.getAbsolutePath());
                    insertImageToCache(fich.getAbsolutePath(), imagen);
                } catch (OutOfMemoryError e) {
                    imagen = null;
                }
            }
            return imagen;
        }
    }

    /**
     * Returns an image without scaling if cached
     * @param key cache key of the image
     * @return the cached image, null if it is not cached
     */
    public static Bitmap getImage(String key){
        synchronized (lock) {
            //Cargo imagen en memoria
            Bitmap imagen = null;
            if (cache.containsKey(key)) {
                //Aumento peso imagen
                keysOrdenadas.remove(key);
                keysOrdenadas.add(key);
                imagen = cache.get(key);
            }
            return imagen;
        }
    }

    /**
     * Returns an image from storage with the specified width and height scaling
     * @param nombre name of the file with extension (i.e: image.jpg, image.png)
     * @param context context
     * @param ancho width you want
     * @param alto height you want
     * @param scaleType MediaManager.SCALE_TO_FIT_HORIZONTAL | MediaManager.SCALE_TO_FIT_VERTICAL | MediaManager.FILL
     * @return an image scaled, null if OOM or not exists
     */
    public static Bitmap getImage(String nombre, Context context, int ancho, int alto, int scaleType){
        synchronized (lock){
            //Identificación imagen
            File fich = new File(context.getExternalFilesDir(null) + URL_MEDIA + nombre);
            // Requested size and scaleType are part of the key, so each size of one file is cached
            // separately. scaleType has no other effect in this method.
            String key = fich.getAbsolutePath()+"["+ancho+"|"+alto+">"+scaleType;

            //Cargo imagen en memoria
            Bitmap imagen;

            if (cache.containsKey(key)) {
                //Aumento peso imagen
                keysOrdenadas.remove(key);
                keysOrdenadas.add(key);

                imagen = cache.get(key);
                if (!imagen.isRecycled()) return imagen;
                else {
                    keysOrdenadas.remove(key);
                    cache.remove(key);
                }
            }

            //Dimensiones
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fich.getAbsolutePath(), options);

            //Factor de reducción (inSampleSize), como mínimo 1
            int columnas = options.outHeight/alto;
            columnas = Math.min(columnas, options.outWidth/ancho);
            columnas = Math.max(columnas, 1);

            options.inSampleSize = columnas;
            options.inJustDecodeBounds=false;
            try{
                imagen = BitmapFactory.decodeFile(fich.getAbsolutePath(), options);
                insertImageToCache(key, imagen);
            }catch (OutOfMemoryError e){
                imagen = null;
            }
            return imagen;
        }
    }


    /**
     * Returns the image cropped around its centre to the specified width and height ratio
     * @param nombre name of the file with extension (i.e: image.jpg, image.png)
     * @param context context
     * @param ratioAncho width part of the target aspect ratio
     * @param ratioAlto height part of the target aspect ratio
     * @return the cropped image from storage or cache, null if it does not exist
     */
    public static Bitmap getImageSinEscala(String nombre, Context context, int ratioAncho, int ratioAlto){
        synchronized (lock){
            //Identificación imagen
            File fich = new File(context.getExternalFilesDir(null) + URL_MEDIA + nombre);
            String key = fich.getAbsolutePath()+"["+ratioAncho+"|"+ratioAlto;

            //Cargo imagen en memoria
            Bitmap imagen;

            if (cache.containsKey(key)) {
                //Aumento peso imagen
                keysOrdenadas.remove(key);
                keysOrdenadas.add(key);

                imagen = cache.get(key);
                if (!imagen.isRecycled()) return imagen;
                else {
                    keysOrdenadas.remove(key);
                    cache.remove(key);
                }
            }

            //Dimensiones
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fich.getAbsolutePath(), options);

            //Memoria disponible
            liberarEspacio(options.outHeight * 4 * options.outWidth / 1024);


            //Genero imagen
            imagen = BitmapFactory.decodeFile(fich.getAbsolutePath());
            // A blank name counts as missing: any decoded bitmap is recycled and null is returned.
            if (imagen!=null && nombre.trim().length()>0){
                //Forzar tamaño
                Bitmap original = imagen;
                int altoImagen = original.getHeight();
                int anchoImagen = original.getWidth();
                float imgAspectWH = (float)anchoImagen / altoImagen;
                float imgToAspectWH = (float) ratioAncho / ratioAlto;
                float altoFinal;
                float anchoFinal;

                // Centre crop to ratioAncho:ratioAlto. 1200x800 at 1:1 keeps 800x800 at x offset
                // 200. 800x1200 at 16:9 keeps 800x450 at y offset 375.
                if (imgAspectWH > imgToAspectWH) {
                    altoFinal = altoImagen;
                    anchoFinal = altoFinal / ratioAlto * ratioAncho;
                } else {
                    anchoFinal = anchoImagen;
                    altoFinal = anchoFinal / ratioAncho * ratioAlto;
                }

                //Lo recorto
                Bitmap recortada = Bitmap.createBitmap(original,
                        Math.round((anchoImagen-anchoFinal)/2f),
                        Math.round((altoImagen-altoFinal)/2f),
                        Math.round(anchoFinal), Math.round(altoFinal));
                // createBitmap can return the source itself when the crop covers all of it.
                // Recycling only when the sizes differ keeps the returned bitmap usable.
                if (!imgEquals(original,recortada)) {
                    original.recycle();
                    System.gc();
                    Log.e(CACHE_TAG, "recicled");
                }

                insertImageToCache(key, recortada);
                imagen = recortada;
            }else{
                //No existe la imagen o se devuelve como vacía
                if (imagen!=null && !imagen.isRecycled()){
                    imagen.recycle();
                    System.gc();
                    Log.e(CACHE_TAG, "recicled");
                }
                imagen = null;
            }

            return imagen;
        }
    }


    /**
     * Compares dimensions only, not pixels.
     */
    public static boolean imgEquals(Bitmap b1, Bitmap b2){
        return b1.getWidth() == b2.getWidth() && b1.getHeight() == b2.getHeight();
    }

    /**
     * Copy the assets media to session storage
     */
    public static void copiarImagenesDeAssets(Context context) {
        // Copies assets/imagenes into Media/imagenes when the folder is missing or the stored
        // version is below 20. It then records 20, so raising both values together forces a new
        // copy. A file that fails to copy is skipped; the rest go on and the version is still
        // recorded.
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        File imagesFolder = new File(context.getExternalFilesDir(null) + "/Media/imagenes/");
        SharedPreferences sp = context.getSharedPreferences("imagenes", Context.MODE_PRIVATE);
        int appVersion = sp.getInt("version", 0);
        if (!imagesFolder.exists() || appVersion < 20) {
            imagesFolder.mkdirs();
            try {
                files = assetManager.list("imagenes");
            } catch (IOException e) { }

            for (String filename : files) {
                // These helpers look under the imagenesJHS folder of external storage. The copy
                // below overwrites the target in imagesFolder either way.
                if (existeArchivo(filename)) borrarArchivo(filename);
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = assetManager.open("imagenes/" + filename);
                    File outFile = new File(imagesFolder, filename);
                    out = new FileOutputStream(outFile);
                    copyFile(in, out);
                } catch (IOException e) {

                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (out != null) {
                        try {
                            out.flush();
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            sp.edit().putInt("version", 20).commit();
        }
    }

    private static void borrarArchivo(String nombre) {
        File archivo = new File(Environment.getExternalStorageDirectory()+"/imagenesJHS/" + nombre);
        archivo.delete();
    }

    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1 KB blocks until read returns -1. The caller owns and closes both streams.
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    private static boolean existeArchivo(String nombre) {
        File archivo = new File(Environment.getExternalStorageDirectory()+"/imagenesJHS/" + nombre);
        return archivo.exists();
    }
}
