package com.fennebex.templarium.util;

import org.json.JSONException;
import org.json.JSONTokener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * Resolves a YouTube link to the video streams its watch page lists. The page carries them in
 * "url_encoded_fmt_stream_map": a JSON string of comma-separated entries, each a set of
 * url-encoded key=value pairs (url, quality, type, ...).
 */
public class YoutubeStreamProcess {

	private static final String STREAM_MAP = "\"url_encoded_fmt_stream_map\":";

	/**
	 * One stream: ext is the container from the mime type ("mp4", "3gpp", "webm"...), type the
	 * quality ("hd720", "medium", "small"...) and url the address still url-encoded, as listed.
	 */
	public static class Video {
		public String ext;
		public String type;
		public String url;

		public Video(String ext, String type, String url) {
			this.ext = ext;
			this.type = type;
			this.url = url;
		}
	}

	/**
	 * Fetches the watch page at urlYoutube and returns its streams in page order; empty when the
	 * page lists none.
	 */
	public static ArrayList<Video> getStreamingUrisFromYouTubePage(String urlYoutube) throws IOException, JSONException {
		HttpURLConnection conexion = (HttpURLConnection) new URL(urlYoutube).openConnection();
		StringBuilder pagina = new StringBuilder();
		try {
			BufferedReader lector = new BufferedReader(new InputStreamReader(conexion.getInputStream(), "UTF-8"));
			String linea;
			while ((linea = lector.readLine()) != null)
				pagina.append(linea).append('\n');
			lector.close();
		} finally {
			conexion.disconnect();
		}

		ArrayList<Video> videos = new ArrayList<Video>();
		int inicio = pagina.indexOf(STREAM_MAP);
		if (inicio < 0)
			return videos;
		// The JSON tokenizer reads just the string value and undoes its escapes (\u0026 -> &).
		String mapa = (String) new JSONTokener(pagina.substring(inicio + STREAM_MAP.length())).nextValue();

		for (String entrada : mapa.split(",")) {
			String url = null, calidad = "", tipo = "";
			for (String par : entrada.split("&")) {
				int igual = par.indexOf('=');
				if (igual < 0)
					continue;
				String clave = par.substring(0, igual);
				String valor = par.substring(igual + 1);
				if (clave.equals("url"))
					url = valor;
				else if (clave.equals("quality"))
					calidad = URLDecoder.decode(valor, "UTF-8");
				else if (clave.equals("type"))
					tipo = URLDecoder.decode(valor, "UTF-8");
			}
			if (url == null)
				continue;
			// "video/mp4; codecs=..." -> "mp4"
			String ext = tipo.substring(tipo.indexOf('/') + 1);
			if (ext.indexOf(';') >= 0)
				ext = ext.substring(0, ext.indexOf(';'));
			videos.add(new Video(ext.trim(), calidad, url));
		}
		return videos;
	}
}
