/*
 * Sets up process-wide helpers when the app starts and holds a seeding routine for bundled
 * content. On creation it initializes MyVolley and Typefaces, then asks SyncService to start with
 * the extra "tipo" set to 1. The seeding routine, InsertCategoriasPadre, runs only while the
 * "version" value in the "db" preferences is below 20. It inserts seven top-level categories, each
 * in a Spanish and an English row, plus one cover and one icon media row per category, all through
 * the content resolver. For each media row it also writes the matching drawable bitmap to storage
 * through MediaManager under the file name stored in that row's "url" column.
 */
package com.fennebex.templarium.app;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import com.fennebex.templarium.R;
import com.fennebex.templarium.provider.TemplariumContract;
import com.fennebex.templarium.services.SyncService;
import com.fennebex.templarium.util.MediaManager;
import com.fennebex.templarium.util.MyVolley;
import com.fennebex.templarium.util.Typefaces;

/**
 * As an Application subclass, one instance exists per process, and its onCreate runs before any
 * activity, service or receiver of the app is created.
 */
public class Templarium extends Application {
	
	@Override
	public void onCreate() {
		// The framework requires the superclass call before any setup of our own.
		super.onCreate();
		
		init();
	}
	
	private void init() {
		// Both helpers are initialized before startService is called. The service's own lifecycle
		// callbacks run later on the main thread, after this onCreate returns, so both helpers are
		// ready by then.
		MyVolley.init(this);
		// getApplicationContext() and the "this" passed above both refer to the same process-wide
		// context. Neither helper is handed a short-lived activity context.
		Typefaces.init(getApplicationContext());
		
		//Inicia el servicio de sincronizacion
		Intent i = new Intent(this, SyncService.class);
		// The extra travels in a Bundle under the key "tipo" with the int 1. SyncService must read
		// the same key and type, or it will see its default value instead.
		Bundle bundle = new Bundle();
		bundle.putInt("tipo", 1);
		i.putExtras(bundle);
		// startService returns at once. The service is created and handles the intent
		// asynchronously, so nothing here waits for the sync to finish.
		startService(i);
		
	}

	/**
	 * Seeds the provider with the bundled parent categories and their images. Each block puts two
	 * category rows (idioma "es" and "en") sharing one categoria_id, then a cover media row and an
	 * icon media row. The negative media_id of each media row must equal the imagenportada_id or
	 * imagenicono_id placed in the category rows. The method itself never writes the "version"
	 * preference, so each call made while the stored value is below 20 inserts every row again.
	 */
	private void InsertCategoriasPadre() {
		
		// Mode 0 is Context.MODE_PRIVATE, so the "db" preferences file is visible only to this
		// app.
		SharedPreferences db = getSharedPreferences("db", 0);
		// A missing key yields 0, so a first run with no stored version always passes the check
		// below.
		int version_bd = db.getInt("version", 0);
		
		// Every insert and every image write in the method sits inside this one branch. When
		// version is 20 or more, the method does nothing.
		if (version_bd < 20) {
			// Turismo is category -12. Its cover is media -6 and its icon is media -7, matching
			// the two media rows inserted after the category rows.
			ContentValues TurismoES = new ContentValues();
			TurismoES.put("categoria_id", -12);
			TurismoES.put("categoriapadre_id", 0);
			TurismoES.put("nombre", "Turismo");
			TurismoES.put("descripcion", "Lorem ipsum dolor sit amet, consectetur adipisicing elit, sed do eiusmod tempor.");
			// colorcategoria_id carries a hex colour string, not a numeric id. The same style is
			// used by every category block.
			TurismoES.put("colorcategoria_id", "#FF2A20");
			TurismoES.put("idioma", "es");
			TurismoES.put("fechadesdepublicacion", 4);
			TurismoES.put("fechahastapublicacion", 7);
			TurismoES.put("imagenportada_id", -6);
			TurismoES.put("imagenicono_id", -7);
			TurismoES.put("version", 1);
			// The prioridad values across the seven categories are 1 to 7, each used once:
			// Hostelería 1, Gastronomia 2, Eventos 3, Turismo 4, Comercio 5, Bolsa 6, Promociones
			// 7.
			TurismoES.put("prioridad", 4);
			// The insert goes through the ContentResolver, so the provider registered for
			// Categorias.CONTENT_URI decides how the row is stored.
			getContentResolver().insert(TemplariumContract.Categorias.CONTENT_URI, TurismoES);
			
			// The English row repeats every value of the Spanish one except nombre and idioma.
			// Both rows therefore point at the same two media rows.
			ContentValues TurismoEN = new ContentValues();
			TurismoEN.put("categoria_id", -12);
			TurismoEN.put("categoriapadre_id", 0);
			TurismoEN.put("nombre", "Turism");
			TurismoEN.put("descripcion", "Lorem ipsum dolor sit amet, consectetur adipisicing elit, sed do eiusmod tempor.");
			TurismoEN.put("colorcategoria_id", "#FF2A20");
			TurismoEN.put("idioma", "en");
			TurismoEN.put("fechadesdepublicacion", 4);
			TurismoEN.put("fechahastapublicacion", 7);
			TurismoEN.put("imagenportada_id", -6);
			TurismoEN.put("imagenicono_id", -7);
			TurismoEN.put("version", 1);
			TurismoEN.put("prioridad", 4);
			getContentResolver().insert(TemplariumContract.Categorias.CONTENT_URI, TurismoEN);
			
			ContentValues FondoTurismo = new ContentValues();
			// This media_id must equal the imagenportada_id (-6) given to both Turismo rows above.
			FondoTurismo.put("media_id", -6);
			FondoTurismo.put("tipo", "imagen");
			FondoTurismo.put("extension", "jpg");
			FondoTurismo.put("idioma", "");
			// The url is built from the row's own values, so for this row it becomes "imagen_" +
			// -6 + "." + "jpg" = "imagen_-6.jpg". The same pattern gives every media row a
			// distinct name, because the fourteen media_ids (-2 to -15) are all different.
			FondoTurismo.put("url", "imagen_" + FondoTurismo.getAsInteger("media_id")+"."+FondoTurismo.getAsString("extension"));
			FondoTurismo.put("version", 1);
			getContentResolver().insert(TemplariumContract.Media.CONTENT_URI, FondoTurismo);
			
			// The file written to storage takes its name from the url column just inserted. That
			// keeps the row and the saved file in step.
			String nombreCompletoFich = FondoTurismo.getAsString("url");
			// The resource must decode to a bitmap. An XML drawable such as a vector or shape
			// would give no bitmap here and abort the rest of the seeding.
			BitmapDrawable bitmapTurismoFondo = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.fondo_turismo));
			// getBitmap hands back the bitmap decoded from the resource. It is passed straight to
			// MediaManager without being drawn.
			Bitmap bitmapFondoTurismo = bitmapTurismoFondo.getBitmap();
			
			// Cover images use the four-argument guardarImagen, and its returned bitmap replaces
			// the local reference. Icon images below use the three-argument overload and ignore
			// any result.
			bitmapFondoTurismo = MediaManager.guardarImagen(bitmapFondoTurismo, nombreCompletoFich,  1, getApplicationContext());
			// Both the returned bitmap and the bitmap held by the drawable are recycled. This
			// frees their pixel memory before the next resource is decoded, since the method
			// decodes fourteen images back to back.
			bitmapFondoTurismo.recycle();
			bitmapTurismoFondo.getBitmap().recycle();
			
			ContentValues IconoTurismo = new ContentValues();
			// media_id -7 is the icon id referenced by both Turismo category rows. Its url becomes
			// "imagen_-7.png".
			IconoTurismo.put("media_id", -7);
			IconoTurismo.put("tipo", "imagen");
			IconoTurismo.put("extension", "png");
			IconoTurismo.put("idioma", "");
			IconoTurismo.put("url", "imagen_" + IconoTurismo.getAsInteger("media_id")+"."+IconoTurismo.getAsString("extension"));
			IconoTurismo.put("version", 1);
			getContentResolver().insert(TemplariumContract.Media.CONTENT_URI, IconoTurismo);
			
			nombreCompletoFich = IconoTurismo.getAsString("url");
			// The Turismo icon is taken from the icono_historia drawable.
			BitmapDrawable bitmapTurismoIcono = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.icono_historia));
			Bitmap bitmapIconoTurismo = bitmapTurismoIcono.getBitmap();
			// The icon is saved under "imagen_-7.png" with this Application as the context. No
			// returned bitmap is kept.
			MediaManager.guardarImagen(bitmapIconoTurismo, nombreCompletoFich, this);
			// After recycling, the bitmap must not be drawn or saved again. Each block therefore
			// decodes its own fresh bitmap.
			bitmapTurismoIcono.getBitmap().recycle();
			
			
			
			//GASTRONOMIA
			ContentValues GastroES = new ContentValues();
			// Gastronomia is category -13. Its cover is media -4 and its icon is media -5.
			GastroES.put("categoria_id", -13);
			GastroES.put("categoriapadre_id", 0);
			GastroES.put("nombre", "Gastronomia");
			GastroES.put("descripcion", "Lorem ipsum dolor sit amet, consectetur adipisicing elit, sed do eiusmod tempor.");
			GastroES.put("idioma", "es");
			GastroES.put("fechadesdepublicacion", 4);
			GastroES.put("fechahastapublicacion", 7);
			GastroES.put("colorcategoria_id", "#18C0FF");
			GastroES.put("imagenportada_id", -4);
			GastroES.put("imagenicono_id", -5);
			GastroES.put("version", 1);
			GastroES.put("prioridad", 2);
			getContentResolver().insert(TemplariumContract.Categorias.CONTENT_URI, GastroES);
			
			ContentValues GastroEN = new ContentValues();
			GastroEN.put("categoria_id", -13);
			GastroEN.put("categoriapadre_id", 0);
			GastroEN.put("nombre", "Gastronomy");
			GastroEN.put("descripcion", "Lorem ipsum dolor sit amet, consectetur adipisicing elit, sed do eiusmod tempor.");
			GastroEN.put("idioma", "en");
			GastroEN.put("fechadesdepublicacion", 4);
			GastroEN.put("fechahastapublicacion", 7);
			GastroEN.put("colorcategoria_id", "#18C0FF");
			GastroEN.put("imagenportada_id", -4);
			GastroEN.put("imagenicono_id", -5);
			GastroEN.put("version", 1);
			GastroEN.put("prioridad", 2);
			getContentResolver().insert(TemplariumContract.Categorias.CONTENT_URI, GastroEN);
			
			ContentValues FondoGastro = new ContentValues();
			FondoGastro.put("media_id", -4);
			FondoGastro.put("tipo", "imagen");
			FondoGastro.put("extension", "jpg");
			FondoGastro.put("idioma", "");
			// For media -4 with extension "jpg", the url becomes "imagen_-4.jpg", the file name
			// used for the cover written below.
			FondoGastro.put("url", "imagen_" + FondoGastro.getAsInteger("media_id")+"."+FondoGastro.getAsString("extension"));
			FondoGastro.put("version", 1);
			getContentResolver().insert(TemplariumContract.Media.CONTENT_URI, FondoGastro);
			
			nombreCompletoFich = FondoGastro.getAsString("url");
			BitmapDrawable bitmapGastroFondo = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.fondo_gastronomia));
			Bitmap bitmapFondoGastro = bitmapGastroFondo.getBitmap();
			// The same four-argument save and double recycle as the Turismo cover. The decoded
			// bitmap is released before the icon is decoded.
			bitmapFondoGastro = MediaManager.guardarImagen(bitmapFondoGastro, nombreCompletoFich,  1, getApplicationContext());
			bitmapFondoGastro.recycle();
			bitmapGastroFondo.getBitmap().recycle();
			
			ContentValues IconoGastro = new ContentValues();
			IconoGastro.put("media_id", -5);
			IconoGastro.put("tipo", "imagen");
			IconoGastro.put("extension", "png");
			IconoGastro.put("idioma", "");
			// For media -5 the url becomes "imagen_-5.png".
			IconoGastro.put("url", "imagen_" + IconoGastro.getAsInteger("media_id")+"."+IconoGastro.getAsString("extension"));
			IconoGastro.put("version", 1);
			getContentResolver().insert(TemplariumContract.Media.CONTENT_URI, IconoGastro);
			
			nombreCompletoFich = IconoGastro.getAsString("url");
			BitmapDrawable bitmapGastroIcono = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.icono_gastronomia));
			Bitmap bitmapIconoGastro = bitmapGastroIcono.getBitmap();
			MediaManager.guardarImagen(bitmapIconoGastro, nombreCompletoFich, this);
			bitmapGastroIcono.getBitmap().recycle();
			
			
			
			//PROMOCIONES
			ContentValues PromoES = new ContentValues();
			// Promociones is category -14. Its cover is media -10 and its icon is media -11.
			PromoES.put("categoria_id", -14);
			PromoES.put("categoriapadre_id", 0);
			PromoES.put("nombre", "Promociones");
			PromoES.put("descripcion", "Lorem ipsum dolor sit amet, consectetur adipisicing elit, sed do eiusmod tempor.");
			PromoES.put("idioma", "es");
			PromoES.put("colorcategoria_id", "#50FF3A");
			PromoES.put("fechadesdepublicacion", 4);
			PromoES.put("fechahastapublicacion", 7);
			PromoES.put("imagenportada_id", -10);
			PromoES.put("imagenicono_id", -11);
			PromoES.put("version", 1);
			PromoES.put("prioridad", 7);
			getContentResolver().insert(TemplariumContract.Categorias.CONTENT_URI, PromoES);
			
			ContentValues PromoEN = new ContentValues();
			PromoEN.put("categoria_id", -14);
			PromoEN.put("categoriapadre_id", 0);
			PromoEN.put("nombre", "Promotion");
			PromoEN.put("descripcion", "Lorem ipsum dolor sit amet, consectetur adipisicing elit, sed do eiusmod tempor.");
			PromoEN.put("idioma", "en");
			PromoEN.put("colorcategoria_id", "#50FF3A");
			PromoEN.put("fechadesdepublicacion", 4);
			PromoEN.put("fechahastapublicacion", 7);
			PromoEN.put("imagenportada_id", -10);
			PromoEN.put("imagenicono_id", -11);
			PromoEN.put("version", 1);
			PromoEN.put("prioridad", 7);
			getContentResolver().insert(TemplariumContract.Categorias.CONTENT_URI, PromoEN);
			
			ContentValues FondoPromo = new ContentValues();
			FondoPromo.put("media_id", -10);
			FondoPromo.put("tipo", "imagen");
			FondoPromo.put("extension", "jpg");
			FondoPromo.put("idioma", "");
			// For media -10 the url becomes "imagen_-10.jpg". The minus sign of the id is kept in
			// the file name.
			FondoPromo.put("url", "imagen_" + FondoPromo.getAsInteger("media_id")+"."+FondoPromo.getAsString("extension"));
			FondoPromo.put("version", 1);
			getContentResolver().insert(TemplariumContract.Media.CONTENT_URI, FondoPromo);
			
			nombreCompletoFich = FondoPromo.getAsString("url");
			BitmapDrawable bitmapPromoFondo = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.promociones));
			Bitmap bitmapFondoPromo = bitmapPromoFondo.getBitmap();
			// The cover comes from the promociones drawable and is saved and recycled like the
			// other covers.
			bitmapFondoPromo = MediaManager.guardarImagen(bitmapFondoPromo, nombreCompletoFich,  1, getApplicationContext());
			bitmapFondoPromo.recycle();
			bitmapPromoFondo.getBitmap().recycle();
			
			ContentValues IconoPromo = new ContentValues();
			IconoPromo.put("media_id", -11);
			IconoPromo.put("tipo", "imagen");
			IconoPromo.put("extension", "png");
			IconoPromo.put("idioma", "");
			IconoPromo.put("url", "imagen_" + IconoPromo.getAsInteger("media_id")+"."+IconoPromo.getAsString("extension"));
			IconoPromo.put("version", 1);
			getContentResolver().insert(TemplariumContract.Media.CONTENT_URI, IconoPromo);
			
			nombreCompletoFich = IconoPromo.getAsString("url");
			// The Promociones icon is taken from the icono5 drawable and stored as
			// "imagen_-11.png".
			BitmapDrawable bitmapPromoIcono = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.icono5));
			Bitmap bitmapIconoPromo = bitmapPromoIcono.getBitmap();
			MediaManager.guardarImagen(bitmapIconoPromo, nombreCompletoFich, this);
			bitmapPromoIcono.getBitmap().recycle();
			
			
			
			//COMERCIO
			ContentValues ComercioES = new ContentValues();
			// Comercio is category -10. That id lives in the Categorias table, while media -10
			// (the Promociones cover) lives in the Media table, so the two never meet. The cover
			// is media -2 and the icon is media -3.
			ComercioES.put("categoria_id", -10);
			ComercioES.put("categoriapadre_id", 0);
			ComercioES.put("nombre", "Comercio");
			ComercioES.put("descripcion", "Lorem ipsum dolor sit amet, consectetur adipisicing elit, sed do eiusmod tempor.");
			ComercioES.put("idioma", "es");
			ComercioES.put("fechadesdepublicacion", 4);
			ComercioES.put("fechahastapublicacion", 7);
			ComercioES.put("imagenportada_id", -2);
			ComercioES.put("imagenicono_id", -3);
			ComercioES.put("colorcategoria_id", "#F4FF37");
			ComercioES.put("version", 1);
			ComercioES.put("prioridad", 5);
			getContentResolver().insert(TemplariumContract.Categorias.CONTENT_URI, ComercioES);
			
			ContentValues ComercioEN = new ContentValues();
			ComercioEN.put("categoria_id", -10);
			ComercioEN.put("categoriapadre_id", 0);
			ComercioEN.put("nombre", "Shops");
			ComercioEN.put("descripcion", "Lorem ipsum dolor sit amet, consectetur adipisicing elit, sed do eiusmod tempor.");
			ComercioEN.put("idioma", "en");
			ComercioEN.put("fechadesdepublicacion", 4);
			ComercioEN.put("fechahastapublicacion", 7);
			ComercioEN.put("imagenportada_id", -2);
			ComercioEN.put("imagenicono_id", -3);
			ComercioEN.put("colorcategoria_id", "#F4FF37");
			ComercioEN.put("version", 1);
			ComercioEN.put("prioridad", 5);
			getContentResolver().insert(TemplariumContract.Categorias.CONTENT_URI, ComercioEN);
			
			ContentValues FondoComercio = new ContentValues();
			FondoComercio.put("media_id", -2);
			FondoComercio.put("tipo", "imagen");
			FondoComercio.put("extension", "jpg");
			FondoComercio.put("idioma", "");
			// For media -2 the url becomes "imagen_-2.jpg".
			FondoComercio.put("url", "imagen_" + FondoComercio.getAsInteger("media_id")+"."+FondoComercio.getAsString("extension"));
			FondoComercio.put("version", 1);
			getContentResolver().insert(TemplariumContract.Media.CONTENT_URI, FondoComercio);
			
			nombreCompletoFich = FondoComercio.getAsString("url");
			BitmapDrawable bitmapComercioFondo = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.fondo_comercio));
			Bitmap bitmapFondoComercio = bitmapComercioFondo.getBitmap();
			bitmapFondoComercio = MediaManager.guardarImagen(bitmapFondoComercio, nombreCompletoFich,  1, getApplicationContext());
			bitmapFondoComercio.recycle();
			bitmapComercioFondo.getBitmap().recycle();
			
			ContentValues IconoComercio = new ContentValues();
			IconoComercio.put("media_id", -3);
			IconoComercio.put("tipo", "imagen");
			IconoComercio.put("extension", "png");
			IconoComercio.put("idioma", "");
			// For media -3 the url becomes "imagen_-3.png".
			IconoComercio.put("url", "imagen_" + IconoComercio.getAsInteger("media_id")+"."+IconoComercio.getAsString("extension"));
			IconoComercio.put("version", 1);
			getContentResolver().insert(TemplariumContract.Media.CONTENT_URI, IconoComercio);
			
			nombreCompletoFich = IconoComercio.getAsString("url");
			BitmapDrawable bitmapComercioIcono = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.icono_comercio));
			Bitmap bitmapIconoComercio = bitmapComercioIcono.getBitmap();
			MediaManager.guardarImagen(bitmapIconoComercio, nombreCompletoFich, this);
			bitmapComercioIcono.getBitmap().recycle();
			
			
			
			//EVENTOS
			ContentValues EventosES = new ContentValues();
			// Eventos is category -11. Its cover is media -8 and its icon is media -9.
			EventosES.put("categoria_id", -11);
			EventosES.put("categoriapadre_id", 0);
			EventosES.put("nombre", "Eventos");
			EventosES.put("descripcion", "Lorem ipsum dolor sit amet, consectetur adipisicing elit, sed do eiusmod tempor.");
			EventosES.put("idioma", "es");
			EventosES.put("colorcategoria_id", "#50FF3A");
			EventosES.put("fechadesdepublicacion", 4);
			EventosES.put("fechahastapublicacion", 7);
			EventosES.put("imagenportada_id", -8);
			EventosES.put("imagenicono_id", -9);
			EventosES.put("version", 1);
			EventosES.put("prioridad", 3);
			getContentResolver().insert(TemplariumContract.Categorias.CONTENT_URI, EventosES);
			
			ContentValues EventosEN = new ContentValues();
			EventosEN.put("categoria_id", -11);
			EventosEN.put("categoriapadre_id", 0);
			EventosEN.put("nombre", "Events");
			EventosEN.put("descripcion", "Lorem ipsum dolor sit amet, consectetur adipisicing elit, sed do eiusmod tempor.");
			EventosEN.put("idioma", "en");
			EventosEN.put("colorcategoria_id", "#50FF3A");
			EventosEN.put("fechadesdepublicacion", 4);
			EventosEN.put("fechahastapublicacion", 7);
			EventosEN.put("imagenportada_id", -8);
			EventosEN.put("imagenicono_id", -9);
			EventosEN.put("version", 1);
			EventosEN.put("prioridad", 3);
			getContentResolver().insert(TemplariumContract.Categorias.CONTENT_URI, EventosEN);
			
			ContentValues FondoEventos = new ContentValues();
			FondoEventos.put("media_id", -8);
			FondoEventos.put("tipo", "imagen");
			FondoEventos.put("extension", "jpg");
			FondoEventos.put("idioma", "");
			// For media -8 the url becomes "imagen_-8.jpg".
			FondoEventos.put("url", "imagen_" + FondoEventos.getAsInteger("media_id")+"."+FondoEventos.getAsString("extension"));
			FondoEventos.put("version", 1);
			getContentResolver().insert(TemplariumContract.Media.CONTENT_URI, FondoEventos);
			
			nombreCompletoFich = FondoEventos.getAsString("url");
			BitmapDrawable bitmapEventosFondo = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.fondo_eventos));
			Bitmap bitmapFondoEventos = bitmapEventosFondo.getBitmap();
			bitmapFondoEventos = MediaManager.guardarImagen(bitmapFondoEventos, nombreCompletoFich,  1, getApplicationContext());
			bitmapFondoEventos.recycle();
			bitmapEventosFondo.getBitmap().recycle();
			
			ContentValues IconoEventos = new ContentValues();
			IconoEventos.put("media_id", -9);
			IconoEventos.put("tipo", "imagen");
			IconoEventos.put("extension", "png");
			IconoEventos.put("idioma", "");
			// For media -9 the url becomes "imagen_-9.png".
			IconoEventos.put("url", "imagen_" + IconoEventos.getAsInteger("media_id")+"."+IconoEventos.getAsString("extension"));
			IconoEventos.put("version", 1);
			getContentResolver().insert(TemplariumContract.Media.CONTENT_URI, IconoEventos);
			
			nombreCompletoFich = IconoEventos.getAsString("url");
			BitmapDrawable bitmapEventosIcono = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.icono_eventos));
			Bitmap bitmapIconoEventos = bitmapEventosIcono.getBitmap();
			MediaManager.guardarImagen(bitmapIconoEventos, nombreCompletoFich, this);
			bitmapEventosIcono.getBitmap().recycle();
			
			
	
			//BOLSA
			ContentValues BolsaES = new ContentValues();
			// Bolsa is category -15. Its cover is media -12 and its icon is media -13. These media
			// ids coincide only numerically with categories -12 and -13, which sit in the other
			// table.
			BolsaES.put("categoria_id", -15);
			BolsaES.put("categoriapadre_id", 0);
			BolsaES.put("nombre", "Bolsa");
			BolsaES.put("descripcion", "Lorem ipsum dolor sit amet, consectetur adipisicing elit, sed do eiusmod tempor.");
			BolsaES.put("idioma", "es");
			BolsaES.put("fechadesdepublicacion", 4);
			BolsaES.put("fechahastapublicacion", 7);
			BolsaES.put("imagenportada_id", -12);
			BolsaES.put("imagenicono_id", -13);
			BolsaES.put("colorcategoria_id", "#F4FF37");
			BolsaES.put("version", 1);
			BolsaES.put("prioridad", 6);
			getContentResolver().insert(TemplariumContract.Categorias.CONTENT_URI, BolsaES);
			
			ContentValues BolsaEN = new ContentValues();
			BolsaEN.put("categoria_id", -15);
			BolsaEN.put("categoriapadre_id", 0);
			BolsaEN.put("nombre", "Shops");
			BolsaEN.put("descripcion", "Lorem ipsum dolor sit amet, consectetur adipisicing elit, sed do eiusmod tempor.");
			BolsaEN.put("idioma", "en");
			BolsaEN.put("fechadesdepublicacion", 4);
			BolsaEN.put("fechahastapublicacion", 7);
			BolsaEN.put("imagenportada_id", -12);
			BolsaEN.put("imagenicono_id", -13);
			BolsaEN.put("colorcategoria_id", "#F4FF37");
			BolsaEN.put("version", 1);
			BolsaEN.put("prioridad", 6);
			getContentResolver().insert(TemplariumContract.Categorias.CONTENT_URI, BolsaEN);
			
			ContentValues FondoBolsa = new ContentValues();
			FondoBolsa.put("media_id", -12);
			FondoBolsa.put("tipo", "imagen");
			// Unlike the first five covers, this cover is recorded with extension "png". Its url
			// therefore becomes "imagen_-12.png", and the file is saved under that name.
			FondoBolsa.put("extension", "png");
			FondoBolsa.put("idioma", "");
			FondoBolsa.put("url", "imagen_" + FondoBolsa.getAsInteger("media_id")+"."+FondoBolsa.getAsString("extension"));
			FondoBolsa.put("version", 1);
			getContentResolver().insert(TemplariumContract.Media.CONTENT_URI, FondoBolsa);
			
			nombreCompletoFich = FondoBolsa.getAsString("url");
			BitmapDrawable bitmapBolsaFondo = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.fondo_bolsa));
			Bitmap bitmapFondoBolsa = bitmapBolsaFondo.getBitmap();
			// The same four-argument save and double recycle applies whatever the extension,
			// because the url string is passed unchanged as the file name.
			bitmapFondoBolsa = MediaManager.guardarImagen(bitmapFondoBolsa, nombreCompletoFich,  1, getApplicationContext());
			bitmapFondoBolsa.recycle();
			bitmapBolsaFondo.getBitmap().recycle();
			
			ContentValues IconoBolsa = new ContentValues();
			IconoBolsa.put("media_id", -13);
			IconoBolsa.put("tipo", "imagen");
			IconoBolsa.put("extension", "png");
			IconoBolsa.put("idioma", "");
			IconoBolsa.put("url", "imagen_" + IconoBolsa.getAsInteger("media_id")+"."+IconoBolsa.getAsString("extension"));
			IconoBolsa.put("version", 1);
			getContentResolver().insert(TemplariumContract.Media.CONTENT_URI, IconoBolsa);
			
			nombreCompletoFich = IconoBolsa.getAsString("url");
			// The Bolsa icon is taken from the icono6 drawable and stored as "imagen_-13.png".
			BitmapDrawable bitmapBolsaIcono = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.icono6));
			Bitmap bitmapIconoBolsa = bitmapBolsaIcono.getBitmap();
			MediaManager.guardarImagen(bitmapIconoBolsa, nombreCompletoFich, this);
			bitmapBolsaIcono.getBitmap().recycle();
			
			
			
			//HOSTELERIA
			ContentValues HosteleriaES = new ContentValues();
			// Hostelería is category -16, the last of the seven, and has prioridad 1. Its cover is
			// media -14 and its icon is media -15.
			HosteleriaES.put("categoria_id", -16);
			HosteleriaES.put("categoriapadre_id", 0);
			HosteleriaES.put("nombre", "Hostelería");
			HosteleriaES.put("descripcion", "Lorem ipsum dolor sit amet, consectetur adipisicing elit, sed do eiusmod tempor.");
			HosteleriaES.put("idioma", "es");
			HosteleriaES.put("fechadesdepublicacion", 4);
			HosteleriaES.put("fechahastapublicacion", 7);
			HosteleriaES.put("imagenportada_id", -14);
			HosteleriaES.put("imagenicono_id", -15);
			HosteleriaES.put("colorcategoria_id", "#8CAF5A");
			HosteleriaES.put("version", 1);
			HosteleriaES.put("prioridad", 1);
			getContentResolver().insert(TemplariumContract.Categorias.CONTENT_URI, HosteleriaES);
			
			ContentValues HosteleriaEN = new ContentValues();
			HosteleriaEN.put("categoria_id", -16);
			HosteleriaEN.put("categoriapadre_id", 0);
			HosteleriaEN.put("nombre", "Contract");
			HosteleriaEN.put("descripcion", "Lorem ipsum dolor sit amet, consectetur adipisicing elit, sed do eiusmod tempor.");
			HosteleriaEN.put("idioma", "en");
			HosteleriaEN.put("fechadesdepublicacion", 4);
			HosteleriaEN.put("fechahastapublicacion", 7);
			HosteleriaEN.put("imagenportada_id", -14);
			HosteleriaEN.put("imagenicono_id", -15);
			HosteleriaEN.put("colorcategoria_id", "#8CAF5A");
			HosteleriaEN.put("version", 1);
			HosteleriaEN.put("prioridad", 1);
			getContentResolver().insert(TemplariumContract.Categorias.CONTENT_URI, HosteleriaEN);
			
			ContentValues FondoHosteleria = new ContentValues();
			FondoHosteleria.put("media_id", -14);
			FondoHosteleria.put("tipo", "imagen");
			// This cover is also recorded as "png", giving the url "imagen_-14.png".
			FondoHosteleria.put("extension", "png");
			FondoHosteleria.put("idioma", "");
			FondoHosteleria.put("url", "imagen_" + FondoHosteleria.getAsInteger("media_id")+"."+FondoHosteleria.getAsString("extension"));
			FondoHosteleria.put("version", 1);
			getContentResolver().insert(TemplariumContract.Media.CONTENT_URI, FondoHosteleria);
			
			nombreCompletoFich = FondoHosteleria.getAsString("url");
			BitmapDrawable bitmapHosteleriaFondo = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.fondo_hosteleria));
			Bitmap bitmapFondoHosteleria = bitmapHosteleriaFondo.getBitmap();
			bitmapFondoHosteleria = MediaManager.guardarImagen(bitmapFondoHosteleria, nombreCompletoFich,  1, getApplicationContext());
			bitmapFondoHosteleria.recycle();
			bitmapHosteleriaFondo.getBitmap().recycle();
			
			ContentValues IconoHosteleria = new ContentValues();
			IconoHosteleria.put("media_id", -15);
			IconoHosteleria.put("tipo", "imagen");
			IconoHosteleria.put("extension", "png");
			IconoHosteleria.put("idioma", "");
			// For media -15 the url becomes "imagen_-15.png", the last of the fourteen media
			// files.
			IconoHosteleria.put("url", "imagen_" + IconoHosteleria.getAsInteger("media_id")+"."+IconoHosteleria.getAsString("extension"));
			IconoHosteleria.put("version", 1);
			getContentResolver().insert(TemplariumContract.Media.CONTENT_URI, IconoHosteleria);
			
			nombreCompletoFich = IconoHosteleria.getAsString("url");
			BitmapDrawable bitmapHosteleriaIcono = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.icono7));
			Bitmap bitmapIconoHosteleria = bitmapHosteleriaIcono.getBitmap();
			MediaManager.guardarImagen(bitmapIconoHosteleria, nombreCompletoFich, this);
			// This recycle frees the last decoded bitmap. The method then returns with no value
			// and no status, so callers cannot tell whether any insert or save succeeded.
			bitmapHosteleriaIcono.getBitmap().recycle();
			
			
		}
		
	}
}
