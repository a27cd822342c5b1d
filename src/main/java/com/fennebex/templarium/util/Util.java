/*
 * Static helpers shared across the app: the current date and time turned into strings or numbers,
 * month names from string resources, text measurement and truncation with a trailing ellipsis,
 * point distance, aspect-ratio sizing of a video surface, unit conversion, colour blending, and
 * boolean and int settings kept in the private "global" SharedPreferences file. The only state is
 * one public static list. The myDate/myHour/myFecha helpers all format the current moment through
 * myDateTime as "dd/MM/yyyy HH:mm:ss" and then split that text on space, slash and colon to pick
 * out fields.
 */
package com.fennebex.templarium.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennebex.templarium.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Util {

	/**
	 * Maps a 1-based month (1 to 12) to its string resource; any other value, including 0, returns
	 * an empty string, so a value from getMesActual needs 1 added first.
	 */
	public static String getMesEnTexto(Context c, int mes) {
		String sMes = "";

		switch (mes) {
		case 1:
			sMes = c.getString(R.string.enero);
			break;
		case 2:
			sMes = c.getString(R.string.febrero);
			break;
		case 3:
			sMes = c.getString(R.string.marzo);
			break;
		case 4:
			sMes = c.getString(R.string.abril);
			break;
		case 5:
			sMes = c.getString(R.string.mayo);
			break;
		case 6:
			sMes = c.getString(R.string.junio);
			break;
		case 7:
			sMes = c.getString(R.string.julio);
			break;
		case 8:
			sMes = c.getString(R.string.agosto);
			break;
		case 9:
			sMes = c.getString(R.string.septiembre);
			break;
		case 10:
			sMes = c.getString(R.string.octubre);
			break;
		case 11:
			sMes = c.getString(R.string.noviembre);
			break;
		case 12:
			sMes = c.getString(R.string.diciembre);
			break;
		}

		return sMes;
	}

	/**
	 * Public shared list with no initializer, so it is null until some caller assigns it.
	 */
	public static ArrayList<String> listaFichaBolsa;
	/**
	 * Returns whatever TelephonyManager.getDeviceId reports for this device.
	 */
	public static String getDireccionMac(Context c) {
	    final TelephonyManager tManager = (TelephonyManager) c
	              .getSystemService(Context.TELEPHONY_SERVICE);
	    final String uuid = tManager.getDeviceId();
		return uuid;
	}
	
	public static String getFechaActualEnString() {
		String fechaActual = "";
		
		// The 1$ index feeds the same Calendar to all three fields, giving a four-digit year,
		// zero-padded month and zero-padded day joined by hyphens.
		fechaActual = String.format("%1$TY-%1$Tm-%1$Td", Calendar.getInstance());
		
		return fechaActual;
	}
	
	public static int getAnioActual() {
		int anio = 0;
		Calendar c = Calendar.getInstance();
		System.out.println("Current time => " + c.getTime());

		SimpleDateFormat df = new SimpleDateFormat("yyyy");
		String formattedDate = df.format(c.getTime());
		anio = Integer.parseInt(formattedDate);
		return anio;
	}

	
	public static int getMesActual() {
		int mes = 0;
		Calendar c = Calendar.getInstance();
		System.out.println("Current time => " + c.getTime());

		SimpleDateFormat df = new SimpleDateFormat("MM");
		String formattedDate = df.format(c.getTime());
		// Subtracting 1 makes the result 0-based, so March yields 2, matching Calendar month
		// numbering rather than what getMesEnTexto expects.
		mes = Integer.parseInt(formattedDate) - 1;
		return mes;
	}
	
	public static int getDiaActual() {
		int dia = 0;
		Calendar c = Calendar.getInstance();
		System.out.println("Current time => " + c.getTime());

		SimpleDateFormat df = new SimpleDateFormat("dd");
		String formattedDate = df.format(c.getTime());
		dia = Integer.parseInt(formattedDate);
		return dia;
	}

	/**
	 * Shortens input until it plus "..." fits maxWidth pixels in the given font and size; text
	 * that already fits comes back unchanged with no ellipsis.
	 */
	public static String Ellipsize(String input, Typeface font, float fontSize,
			int maxWidth) {
		String output = input;
		boolean editado = false;
		String elipsis = "...";
		float anchoElipsis = anchoTexto(elipsis, font, fontSize);
		float anchoActual = anchoTexto(input, font, fontSize);
		// Only truncate when the text alone does not fit
		if (anchoActual > maxWidth) {
			// Drops one trailing character per pass and re-measures. Example: text 120 px,
			// ellipsis 15 px, limit 100 px keeps trimming until the text is at most 85 px.
			while (anchoActual + anchoElipsis > maxWidth) {
				editado = true;
				String recortado = output.substring(0, output.length() - 1);
				output = recortado;
				anchoActual = anchoTexto(output, font, fontSize);
				// Stops once nothing is left, so the result is then just the ellipsis.
				if (output.length() < 1)
					break;
			}
		}
		return output + (editado ? elipsis : "");
	}
	
	public static double distanciaEntrePuntos(Point origen, Point destino) {
		// Euclidean distance, e.g. (0,0) to (3,4) gives 5; a null point yields 0 instead of
		// throwing.
		if (origen!=null && destino!=null) {
			return Math.sqrt(Math.pow((destino.x - origen.x), 2)+Math.pow((destino.y - origen.y), 2));
		} else {
			return 0.;
		}
		
	}

	public static float anchoTexto(String s, Typeface font, float fontSize) {
		// A fresh Paint per call keeps measurements independent; fontSize is in pixels.
		Paint p = new Paint();
		p.setTypeface(font);
		p.setTextSize(fontSize);
		return p.measureText(s);
	}

	public static float anchoTexto(TextView tv) {
		CharSequence cs = tv.getText();
		// getTextSize is already in pixels, so it passes straight to the Paint-based overload.
		return anchoTexto(cs.toString(), tv.getTypeface(), tv.getTextSize());
	}

	/**
	 * Resizes the surface so the whole video fits inside its current bounds at the video's aspect
	 * ratio; nothing happens when the player is null.
	 */
	public static void setVideoFitToFillAspectRatio(MediaPlayer playerReal,
			int videoWidth, int videoHeight, Activity context,
			SurfaceView playerSurface) {
		if (playerReal != null) {
			int surfaceWidth = playerSurface.getWidth();
			int surfaceHeight = playerSurface.getHeight();

			float screenProportion = (float) surfaceWidth
					/ (float) surfaceHeight;

			float videoProportion = (float) videoWidth / (float) videoHeight;
			ViewGroup.LayoutParams lp = playerSurface.getLayoutParams();

			// When the surface is relatively narrower than the video, its width is kept and height
			// shrinks. Example: surface 1080x1920 (0.5625) with video 1920x1080 (1.78) gives 1080
			// wide and round(1080*1080/1920) = 608 high. Otherwise height is kept and width
			// shrinks.
			if (screenProportion < videoProportion) {
				lp.width = surfaceWidth;
				lp.height = Math.round(((float) surfaceWidth * videoHeight) / videoWidth);
			} else {
				lp.width = Math.round(((float) surfaceHeight * videoWidth) / videoHeight);
				lp.height = surfaceHeight;
			}

			// The params are edited in place, then set again and a layout requested so the new
			// size takes effect.
			playerSurface.setLayoutParams(lp);
			playerSurface.requestLayout();
		}
	}

	
	public static float dpToPixel(float dp, Context context)
	{
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // Multiplies dp by display density, e.g. 10 dp at density 2 gives 20 px.
	    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	    return px;
	}
	
    public static float pixelToSp(float px, Context context) {
        // scaledDensity includes the user's font scale, so the same px gives fewer sp when system
        // text is enlarged.
        float sp = px / context.getResources().getDisplayMetrics().scaledDensity;
        return sp;
    }
    
    /**
     * Blends two ARGB colours channel by channel; ratio is the weight of c1, clamped to 0..1, so 1
     * returns c1 and 0 returns c2.
     */
    public static int fusionarColores(int c1, int c2, float ratio) {
    	if(ratio>1f) ratio = 1f;
    		if(ratio<0f) ratio = 0f;
    	int a_1,r_1,g_1,b_1,a_2,r_2,g_2,b_2,a,r,g,b;
    	a_1 = Color.alpha(c1);
    	r_1 = Color.red(c1);
    	g_1 = Color.green(c1);
    	b_1 = Color.blue(c1);
    	
    	a_2 = Color.alpha(c2);
    	r_2 = Color.red(c2);
    	g_2 = Color.green(c2);
    	b_2 = Color.blue(c2);
    	
    	// Example at ratio 0.25: red 200 in c1 and 40 in c2 gives round(50 + 30) = 80.
    	a = Math.round(a_1*ratio+a_2*(1f-ratio));
    	r = Math.round(r_1*ratio+r_2*(1f-ratio));
    	g = Math.round(g_1*ratio+g_2*(1f-ratio));
    	b = Math.round(b_1*ratio+b_2*(1f-ratio));
    	
    	
    	return Color.argb(a, r, g, b);
    }
	/**
	 * Local time as "dd/MM/yyyy HH:mm:ss"; the public helpers split this text by position, so its
	 * separators and field order must stay as they are.
	 */
	private static String myDateTime() {
		long realMiliseconds = 0;

		realMiliseconds = new Date().getTime();

		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		String dateString = formatter.format(new Date(realMiliseconds));

		return dateString;
	}
	

	public static DateTime myFechaCompletaFormato(Context context) {
		String[] fechaYHora = myDateTime().split(" ");
		String fecha = fechaYHora[0];
		String hora = fechaYHora[1];
		// Passed as year (date index 2), month (index 1, 1-based), day, then hour, minute and
		// second.
		DateTime dt = new DateTime(Integer.parseInt(fecha.split("/")[2]), Integer.parseInt(fecha.split("/")[1]), Integer.parseInt(fecha.split("/")[0]), Integer.parseInt(hora.split(":")[0]), Integer.parseInt(hora.split(":")[1]), Integer.parseInt(hora.split(":")[2]));
		return dt;
	}
	
	public static DateTime myFechaFormato(Context context) {
		// Only year, month and day go to the DateTime here.
		String fecha = myDateTime().split(" ")[0];
		String hora = myDateTime().split(" ")[1];
		DateTime dt = new DateTime(Integer.parseInt(fecha.split("/")[2]), Integer.parseInt(fecha.split("/")[1]), Integer.parseInt(fecha.split("/")[0]));
		return dt;
	}

	public static String myDate(Context context) {
		String fecha = myDateTime().split(" ")[0];
		// Day, month name and year separated by two spaces; the day keeps its leading zero.
		return fecha.split("/")[0] + "  " + getMesEnTexto(context, Integer.parseInt(fecha.split("/")[1])) + "  " + fecha.split("/")[2];
	}

	public static String myHour(Context context) {
		String hora = myDateTime().split(" ")[1];
		// Hours and minutes on the 24-hour clock, both zero-padded.
		return hora.split(":")[0] + ":" + hora.split(":")[1];
	}
	
	public static void setMostrarAyuda(Context c, Boolean valor) {
		// Every setting lives in the private "global" preferences file and commit writes before
		// returning; a null Boolean throws when unboxed for putBoolean.
		SharedPreferences sp = c.getSharedPreferences("global", Context.MODE_PRIVATE);
		sp.edit().putBoolean("ayuda", valor).commit();
	}
	
	public static boolean getMostrarAyuda(Context c) {
		SharedPreferences sp = c.getSharedPreferences("global", Context.MODE_PRIVATE);
		// Defaults to true until a value is stored, as the other boolean getters below do.
		boolean valor = sp.getBoolean("ayuda", true);
		return valor;
	}
	
	public static void setContenidoAdicionalSiempre(Context c, Boolean valor) {
		SharedPreferences sp = c.getSharedPreferences("global", Context.MODE_PRIVATE);
		sp.edit().putBoolean("contenidoSiempre", valor).commit();
	}
	
	public static boolean getContenidoAdicionalSiempre(Context c) {
		SharedPreferences sp = c.getSharedPreferences("global", Context.MODE_PRIVATE);
		boolean valor = sp.getBoolean("contenidoSiempre", true);
		return valor;
	}
	
	public static void setPrimeraVez(Context c, Boolean valor) {
		SharedPreferences sp = c.getSharedPreferences("global", Context.MODE_PRIVATE);
		sp.edit().putBoolean("primera", valor).commit();
	}
	
	public static boolean getPrimeraVez(Context c) {
		SharedPreferences sp = c.getSharedPreferences("global", Context.MODE_PRIVATE);
		boolean valor = sp.getBoolean("primera", true);
		return valor;
	}
	
	public static void setComprobarPromocionesCercanas(Context c, Boolean valor) {
		SharedPreferences sp = c.getSharedPreferences("global", Context.MODE_PRIVATE);
		sp.edit().putBoolean("comprobar_promos", valor).commit();
	}
	
	public static boolean getComprobarPromocionesCercanas(Context c) {
		SharedPreferences sp = c.getSharedPreferences("global", Context.MODE_PRIVATE);
		boolean valor = sp.getBoolean("comprobar_promos", true);
		return valor;
	}
	
	public static void setComprobarFichaId(Context c, int valor) {
		SharedPreferences sp = c.getSharedPreferences("global", Context.MODE_PRIVATE);
		sp.edit().putInt("ficha_id_notificacion", valor).commit();
	}
	
	public static int getComprobarFichaId(Context c) {
		SharedPreferences sp = c.getSharedPreferences("global", Context.MODE_PRIVATE);
		// -1 signals that no id has been saved.
		int valor = sp.getInt("ficha_id_notificacion", -1);
		return valor;
	}
	
}
