/*
 * Talks to the backend over plain HTTP using URLs built from Config constants. Most calls go
 * through enviarMensajePHP, a blocking GET that returns the body as one string. Failures are
 * rethrown as RuntimeException, and each caller turns them into a fallback value.
 * enviarEstadisticas instead posts all locally stored statistics rows as a JSON array. It clears
 * them only after an OK reply, and it relies on Config.actividadActual being set. None of these
 * calls manage threads themselves.
 */
package com.fennebex.templarium.util;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import com.fennebex.templarium.Config;
import com.fennebex.templarium.R;
import com.fennebex.templarium.provider.TemplariumContract;
import com.fennebex.templarium.services.SyncService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class ComunicacionesWS {

	/**
	 * The purchase URL is base + purchase id + "/" + device MAC. Any failure yields "KO;" followed
	 * by a localised error text, so callers can split on ";".
	 */
	public static String comprar(Context c){
		String respuesta=null;
		try{
			respuesta=enviarMensajePHP(Config.SYNC_CONTENIDO_COMPRAR+SyncService.ID_Compra+"/"+Util.getDireccionMac(c));
		}catch (Exception e) {
			respuesta="KO;"+c.getString(R.string.compra_con_fallo);
		}
		return respuesta;
	}
	
	public static String mandarPosicionesPromos(Context context,Location location){
		String respuesta="KO";
		try{
			// Path segments are latitude/longitude/MAC; the default "KO" is returned when the
			// request fails.
			respuesta=enviarMensajePHP(Config.SYNC_POSICION_PROMOCIONES_CERCANAS+location.getLatitude()+"/"+location.getLongitude()+"/"+Util.getDireccionMac(context));
		}catch (Exception e) {}
		return respuesta;
	}
	public static String registroPush(String url){
		String respuesta="KO";
		try{
			respuesta=enviarMensajePHP(url);
		}catch (Exception e) {}
		return respuesta;
	}
	/**
	 * Each call creates a new client. Lines of the body are joined without separators, e.g.
	 * "OK\nfoo" becomes "OKfoo".
	 */
	public static String enviarMensajePHP(String Mensaje){
		String respuesta=null;
		try{
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(Mensaje);
			HttpResponse response = httpclient.execute(httpget);
			BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuilder sb = new StringBuilder("");

			String linea = "";
			while ((linea = in.readLine()) != null) {
				sb.append(linea);
			}
			in.close();

			respuesta = sb.toString();
			return respuesta;
		}catch (Exception e) {
			// Wrapping as unchecked lets callers catch it generically; checked exceptions never
			// reach them.
			throw new RuntimeException(e);
		}
	}
	
	public static String enviarEstadisticas(){
		try{
			
			ArrayList<JSONObject> lista = new ArrayList<JSONObject>();
			
			String[] projection = new String[] {"_id",
					"entidad_id",
					"entidad_tipo",
					"fecha_hora",
					"dispositivo",
					"indicador_id",
					"origen_tipo"};
			Cursor cursor = Config.actividadActual.getContentResolver().query(TemplariumContract.Estadisticas.CONTENT_URI,
					projection, null, null, null);
			// Columns are read by projection index: 1 entidad_id, 2 entidad_tipo, 3 fecha_hora, 4
			// dispositivo, 5 indicador_id, 6 origen_tipo.
			if(cursor.moveToFirst()){
				do{
					JSONObject data = new JSONObject();
					data.accumulate("idIndicador", cursor.getString(5));
					data.accumulate("fecha_hora", cursor.getString(3));
					data.accumulate("origen_tipo", ""+cursor.getInt(6));
					data.accumulate("dispositivo", cursor.getString(4));
					data.accumulate("entidad_tipo", cursor.getString(2));
					data.accumulate("entidad_id", cursor.getString(1));
					
					lista.add(data);
				}while(cursor.moveToNext());
			}
			// An empty table sends nothing, so no request is made.
			if(lista.size()>0){
				JSONArray l = new JSONArray(lista);
				
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(Config.SYNC_ESTADISTICAS);
				httppost.setEntity(new StringEntity(l.toString()));
				HttpResponse response = httpclient.execute(httppost);
				BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
								
				StringBuilder sb = new StringBuilder("");
				String linea = "";
				while ((linea = in.readLine()) != null) {
					sb.append(linea);
				}
				in.close();
				String result = sb.toString();
				//Solo se borran las estadisticas enviadas si el servidor responde OK
				if(result.contains("OK")){
					// Runs only after an OK reply, so on network errors or other replies the rows
					// stay for a later attempt.
					Config.actividadActual.getContentResolver().delete(TemplariumContract.Estadisticas.CONTENT_URI, "", null);
				}
			}
		}catch (Exception e) {}
		// Always null; the outcome is visible only through whether the rows were deleted.
		return null;
	}
	public static boolean comprobarPermisosNotificacion(Context c){
		boolean permiso=false;
		try {
			String respuesta=enviarMensajePHP(Config.URL_PERMISOS_NOTIFICACIONES+Util.getDireccionMac(c));
			//el php devuelve OK/KO. Sin permiso si KO
			if(!respuesta.contains("KO")){
				permiso=true;
			}
		} catch (Exception e) {}
		return permiso;
	}
}
