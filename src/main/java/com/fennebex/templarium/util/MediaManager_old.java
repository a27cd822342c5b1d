package com.fennebex.templarium.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Bitmap cache shared by all callers, plus helpers that save images to the media folder.
 * keysOrdenadas holds insertion order, and a getImage hit moves its key to the end. Eviction
 * always starts from the front, so the least recently requested image goes first.
 */
public class MediaManager_old {

    public final static String URL_MEDIA = "/Media/imagenes/", IMAGEN = "imagen";
    
    private static HashMap<String,Bitmap> cache; //cache de bitmaps anteriormente cargados
    private static ArrayList<String> keysOrdenadas; //Para mantener el orden de los últimos archivos pedidos
    private static long cacheSize = 0; //tamaño en kb
    
    public static long tamanoMaximoCache; //tamaño en kb

    public final static String CACHE_TAG = "Media manager cache";
    static{
    	// Heap limit in KB, with the cache allowed one third of it. For example, a 96 MB heap is
    	// 98304 KB, which gives a 32768 KB cap.
    	int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

    	// Se usa 1/3 de la memoria disponible para el cache
    	int cacheSize = maxMemory / 3;
    	tamanoMaximoCache = cacheSize;
    	Log.i(CACHE_TAG, "Tamaño de cache: " + tamanoMaximoCache);
    	
    	cache = new HashMap<String, Bitmap>();
    	keysOrdenadas = new ArrayList<String>();
    }
    
    public static void cacheImage(String nombre, Context context){
    	File fich = new File(context.getExternalFilesDir(null)+URL_MEDIA+nombre);
    	// The key is the absolute path under getExternalFilesDir(). A hit here does not move the key in
    	// keysOrdenadas.
    	if(!cache.containsKey(fich.getAbsolutePath())){ //comprobar si está cacheada o no
    		Bitmap imagen = BitmapFactory.decodeFile(fich.getAbsolutePath()); //obtenemos la imagen
    		insertImageToCache(fich.getAbsolutePath(), imagen); //insertamos la imagen al cache
    	}
    }
    
    private static void insertImageToCache(String key, Bitmap bmp){
    	// A failed decode gives a null bitmap, which is not cached, so the caller still receives
    	// null.
    	if(bmp != null && key != null){
    		// Size in KB is row stride times height. For example, 4000 bytes per row by 750 rows
    		// is 3,000,000 bytes, or 2929 KB after truncation. Eviction uses the same formula, so
    		// additions and removals balance.
    		long tamanoImagen = (long) ((long)bmp.getRowBytes()*(long)bmp.getHeight())/1024;
    		cacheSize += tamanoImagen;
    		// Eviction runs before the new key is added, so the new image is never evicted. An
    		// image larger than the cap empties the whole cache, is still stored, and leaves
    		// cacheSize above the limit.
    		if(cacheSize > tamanoMaximoCache){ //Hay que borrar valores del cache para hacerle hueco
    			Iterator<String> iterator = keysOrdenadas.iterator();
    			while(iterator.hasNext()){ //Borramos los primeros archivos que se insertaron...
    				String bmpName = iterator.next();
    				Bitmap bmpBorrado = cache.remove(bmpName); //borramos el objeto bitmap
    				cacheSize -= (long) ((long)bmpBorrado.getRowBytes()*(long)bmpBorrado.getHeight())/1024;
    				// An evicted bitmap is recycled, so a caller still holding it from an earlier
    				// get can no longer draw it.
    				synchronized(bmpBorrado){
    					bmpBorrado.recycle(); //borramos de la memoria la imagen
    				}
    				iterator.remove(); //borramos del array ordenado de archivos el archivo
    				if(cacheSize <= tamanoMaximoCache) //solo si el tamaño del cache es el adecuado, paramos de borrar archivos
    					break;
    			}
    		}
    		
    		cache.put(key, bmp); //insertamos la imagen en el objeto cache
    		keysOrdenadas.add(key); //insertamos la imagen en la lista de keys ordenadas manteniendo el orden en el que se introducen
    	}
    }
    
    public static void guardarImagen(Bitmap imagen, String nombre, Context c){
    	ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Any name not ending in "png" (case-insensitive) is written as JPEG at quality 100.
        imagen.compress(nombre.toLowerCase().endsWith("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, stream);
    	guardarImagen(stream.toByteArray(), nombre, c);
    }

    public final static int SCALE_TO_FIT_HORIZONTAL = 1
                          , SCALE_TO_FIT_VERTICAL = 2
                          , FILL = 3
                          , FIT_XY = 4;
    /**
     * Scales to the screen width or height, keeping the aspect ratio, then writes at quality 90
     * and returns the scaled copy. FILL and FIT_XY fall to the default and keep the original size.
     */
    public static Bitmap guardarImagen(Bitmap imagen, String nombre, int scaleType, Context c){
        int anchoFinal, altoFinal;
        int anchoPantalla, altoPantalla;
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // getSize exists only from this API level, so older devices use getWidth/getHeight.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            anchoPantalla = size.x;
            altoPantalla = size.y;
        } 
        else{
            anchoPantalla = display.getWidth();
            altoPantalla = display.getHeight(); 
        }
        
        switch(scaleType){
        case SCALE_TO_FIT_HORIZONTAL:
            anchoFinal = anchoPantalla;
            // For example, a 2000x1000 image on a 720-wide screen becomes 720x360.
            altoFinal = Math.round(((float)imagen.getHeight()/(float)imagen.getWidth())*anchoPantalla);

            break;

        case SCALE_TO_FIT_VERTICAL:
            anchoFinal = Math.round(((float)imagen.getWidth()/(float)imagen.getHeight())*altoPantalla);
            altoFinal = altoPantalla;
            break;

        default:
            anchoFinal = imagen.getWidth();
            altoFinal = imagen.getHeight();
            break;
        }
        
        // Images are never enlarged. Each side is clamped on its own, so clamping only one side
        // changes the aspect ratio.
        if(anchoFinal > imagen.getWidth())
            anchoFinal = imagen.getWidth();
        if(altoFinal > imagen.getHeight())
            altoFinal = imagen.getHeight();

        Bitmap bitmapResult = Bitmap.createScaledBitmap(imagen, anchoFinal, altoFinal, false);
        
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmapResult.compress(nombre.toLowerCase().endsWith("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, stream);
        guardarImagen(stream.toByteArray(), nombre, c);
        return bitmapResult;
    }
    
    /**
     * Writes under getExternalFilesDir()/Media/imagenes/, creating the folder if needed and
     * overwriting any existing file. A write failure is only logged, and the caller is not told.
     */
    public static void guardarImagen(byte[] imagen, String nombre, Context context){
    	File fichero = new File(context.getExternalFilesDir(null) + MediaManager_old.URL_MEDIA);
    	if(!fichero.exists())
    		fichero.mkdirs();
    	
    	File archivo = new File(fichero, nombre);
    	
    	BufferedOutputStream bos = null;
    	try {
			bos = new BufferedOutputStream(new FileOutputStream(archivo));
			bos.write(imagen);
			bos.flush();
		} catch (IOException e) {
			LogUtils.LOGE("MediaManager", "No se ha podido guardar el media: " + nombre);
		}finally{
			if(bos != null)
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
    }
    
    public static Bitmap getImage(String nombre, Context context){
    	Bitmap imagen = null;
    	
    	File fich = new File(context.getExternalFilesDir(null) + MediaManager_old.URL_MEDIA + nombre);
    	if(cache.containsKey(fich.getAbsolutePath())){
    		// The key moves to the end so this image is evicted last.
    		keysOrdenadas.remove(fich.getAbsolutePath()); //La quitamos y la volvemos a insertar al final para que no se borre al vaciar el cache
    		keysOrdenadas.add(fich.getAbsolutePath());
    		imagen = cache.get(fich.getAbsolutePath());
    	}
    	else if(fich.exists()){
    		imagen = BitmapFactory.decodeFile(fich.getAbsolutePath());
    		insertImageToCache(fich.getAbsolutePath(), imagen);
    	}
    	
    	return imagen;
    }
    
    public static Bitmap getImage(String nombre, Context context, int anchoObjetivo, int altoObjetivo, int scaleType){
    	File fich = new File(context.getExternalFilesDir(null) + MediaManager_old.URL_MEDIA + nombre);
    	// The key includes the target size and scale type, so each variant is cached apart from
    	// the plain image and from the other variants.
    	String key = fich.getAbsolutePath() + "[" + anchoObjetivo + "|" + altoObjetivo + ">" + scaleType;
    	Bitmap imagen = null;
    	
    	if(cache.containsKey(key)){ //Ya se cargo anteriormente la imagen
    		keysOrdenadas.remove(key); //Evitamos que el resource se borre al vaciar el cache
    		keysOrdenadas.add(key);
    		imagen =  cache.get(key);
    	}
    	else if(fich.exists()){
    		Bitmap imagenTmp = BitmapFactory.decodeFile(fich.getAbsolutePath());
    		if(imagenTmp == null)
    			return imagen;
    		
        	//obtenemos las dimensiones de la imagen
    		int altoImagen = imagenTmp.getHeight(),
    			anchoImagen = imagenTmp.getWidth();
    		
    		float imagenRatio = (float)anchoImagen/(float)altoImagen;
    		
    		switch(scaleType){
    			case FILL:
    				int altoTmp1 = altoObjetivo,
    					anchoTmp1 = Math.round(altoObjetivo*imagenRatio);
    				
    				int anchoTmp2 = anchoObjetivo,
    					altoTmp2 = Math.round(anchoObjetivo/imagenRatio);
    				
    				//nos quedamos con el escalado de mayor alto para cubrir todo el area objetivo
    				if(altoTmp1 > altoTmp2){
    					altoImagen = altoTmp1;
    					anchoImagen = anchoTmp1;
    				}
    				else{
    					altoImagen = altoTmp2;
    					anchoImagen = anchoTmp2;
    				}
    					
    				break;
    				
    			case SCALE_TO_FIT_HORIZONTAL:
    				anchoImagen = anchoObjetivo;
    				altoImagen = Math.round(anchoObjetivo/imagenRatio);
    				break;
    			
    			case SCALE_TO_FIT_VERTICAL:
    				anchoImagen = Math.round(altoObjetivo*imagenRatio);
    				altoImagen = altoObjetivo;
    				break;
    				
    			default:
    				anchoImagen = anchoObjetivo;
    				altoImagen = altoObjetivo;
    				break;
    		}
    		
    		imagen = Bitmap.createScaledBitmap(imagenTmp, anchoImagen, altoImagen, true);
    		
    		if(imagen != imagenTmp)
    			imagenTmp.recycle(); //marcamos al GC para que borre de la memoria el objeto imagenTmp
    		
    		insertImageToCache(key, imagen);
    	}
    	
    	return imagen;
    }
    
    /**
     * Center-crops to the target aspect ratio without scaling, so the result keeps the source
     * resolution. The key has no ">" suffix, so it never matches a getImage key.
     */
    public static Bitmap getImageSinEscala(String nombre, Context context, int anchoObjetivo, int altoObjetivo){
    	File fich = new File(context.getExternalFilesDir(null) + MediaManager_old.URL_MEDIA + nombre);
    	String key = fich.getAbsolutePath() + "[" + anchoObjetivo + "|" + altoObjetivo;
    	Bitmap cropedBitmap = null;
    	
    	if(cache.containsKey(key)){
    		keysOrdenadas.remove(key); //La quitamos y la volvemos a insertar al final para que no se borre al vaciar el cache
    		keysOrdenadas.add(key);
    		cropedBitmap = cache.get(key);
    	}
    	else if(fich.exists() && nombre.trim().length()>0){
    		Bitmap imagen = BitmapFactory.decodeFile(fich.getAbsolutePath());
    		if(imagen == null)
    			return cropedBitmap;
	    	int altoImagen = imagen.getHeight(),
	    		anchoImagen = imagen.getWidth();
	    	
	    	float imagenRatio = (float)anchoImagen/(float)altoImagen;
	    	float ratioDestino = (float)anchoObjetivo/(float)altoObjetivo;
	    	
	    	float anchoFinal, altoFinal;
	    	
	    	// For example, a 1600x900 image with a 400x400 target is wider, so the crop is 900x900
	    	// starting at x=350.
	    	if(imagenRatio > ratioDestino){
	    		altoFinal = altoImagen;
	    		anchoFinal = (float) ((float)altoFinal/(float)altoObjetivo)*((float)anchoObjetivo);
	    	}
	    	else{
	    		anchoFinal = anchoImagen;
	    		altoFinal = (float) ((float)anchoFinal/(float)anchoObjetivo)*((float)altoObjetivo);
	    	}	    	
	    	
	    	float x_orig = (anchoImagen - anchoFinal)/2;
	    	float y_orig = (altoImagen - altoFinal)/2;
	    	
	    	cropedBitmap = Bitmap.createBitmap(imagen, Math.round(x_orig), Math.round(y_orig), Math.round(anchoFinal), Math.round(altoFinal));
	    	
	    	final Bitmap imgFinal = imagen, cropedFinal = cropedBitmap;
	    	// The source is kept when the crop matches it pixel for pixel, because the cached
	    	// result may share those pixels.
	    	new Thread(){ //La comparacion tarda, asi que se hace en otro thread; si el recorte es distinto del original, se libera el original
	    		public void run(){
	    			synchronized(cropedFinal){
	    				if(cropedFinal.isRecycled() || !imgEquals(imgFinal, cropedFinal))
	    					imgFinal.recycle(); //marcamos al GC para que borre de la memoria el objeto imagen
	    			}
	    		}
	    	}.start();

    		
    		insertImageToCache(key, cropedBitmap);
    	}
    	
    	return cropedBitmap;
    }
    
    /**
     * Compares raw pixel bytes. Bitmaps with different buffer sizes give arrays of different
     * length and compare unequal.
     */
    public static boolean imgEquals(Bitmap bitmap1, Bitmap bitmap2){
    	ByteBuffer buffer1 = ByteBuffer.allocate(bitmap1.getHeight() * bitmap1.getRowBytes());
    	bitmap1.copyPixelsToBuffer(buffer1);
    	

    	ByteBuffer buffer2 = ByteBuffer.allocate(bitmap2.getHeight() * bitmap2.getRowBytes());
    	bitmap2.copyPixelsToBuffer(buffer2);
    	return Arrays.equals(buffer1.array(), buffer2.array());
    }
}
