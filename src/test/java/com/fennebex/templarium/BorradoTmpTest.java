package com.fennebex.templarium;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import com.fennebex.templarium.provider.TemplariumContract;
import org.junit.Test;

public class BorradoTmpTest extends SincronizacionTest {
	@Test
	public void borrados() throws Exception {
		Uri[] uris = {TemplariumContract.Categorias.CONTENT_URI, TemplariumContract.Fichas.CONTENT_URI, TemplariumContract.CategoriasFichas.CONTENT_URI,
			TemplariumContract.Media.CONTENT_URI, TemplariumContract.Rutas.CONTENT_URI, TemplariumContract.RutasPuntos.CONTENT_URI,
			TemplariumContract.Galerias.CONTENT_URI, TemplariumContract.GaleriasMedia.CONTENT_URI, TemplariumContract.FichasGalerias.CONTENT_URI,
			TemplariumContract.FichasFichas.CONTENT_URI, TemplariumContract.RutasFichas.CONTENT_URI, TemplariumContract.FichasRutas.CONTENT_URI,
			TemplariumContract.FichasMedia.CONTENT_URI, TemplariumContract.FichasDetalles.CONTENT_URI};
		int[] antes = new int[uris.length];
		for (int i = 0; i < uris.length; i++) antes[i] = contar(uris[i]);
		int[] menos = {
			servidor.borrar("categorias", "categoria_id", 8), servidor.borrar("fichas", "ficha_id", 1013),
			servidor.borrar("categorias_fichas", "ficha_id", 1007), servidor.borrar("media", "media_id", 303),
			servidor.borrar("rutas", "ruta_id", 1), servidor.borrar("rutas_puntos", "orden", 5),
			servidor.borrar("galerias", "galeria_id", 1), servidor.borrar("galerias_media", "media_id", 302),
			servidor.borrar("fichas_galerias", "ficha_id", 1003), servidor.borrar("fichas_fichas", "fichadestino_id", 1019),
			servidor.borrar("rutas_fichas", "ficha_id", 1002), servidor.borrar("fichas_rutas", "ficha_id", 1003),
			servidor.borrar("fichas_media", "media_id", 402), servidor.borrar("fichas_detalles", "ficha_detalle_id", 6)};
		sincronizar();
		esperar(() -> finales == 2);
		StringBuilder r = new StringBuilder();
		for (int i = 0; i < uris.length; i++) r.append(uris[i].getLastPathSegment()).append(' ').append(antes[i]).append("-").append(menos[i]).append(" -> ").append(contar(uris[i])).append('\n');
		System.out.println(r);
	}
}
