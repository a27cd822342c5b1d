/*
 * Runs the push path end to end under Robolectric and checks where each push leads. A GCM message
 * is delivered, the GCMIntentService the receiver queued is run by hand, and the notification it
 * posts is tapped through Splash to the home screen. Other tests check that sync registers the
 * device token with ServidorGuia, and that location fixes are posted to it only while
 * nearby-promotion tracking is on. preparar resets Config statics so each test starts like a
 * process woken by a push. recibirPush must come before pulsar, which sends the notification's
 * content intent.
 */
package com.fennebex.templarium;

import static com.fennebex.templarium.Arranque.dispositivo;
import static com.fennebex.templarium.Arranque.DISPOSITIVO;
import static com.fennebex.templarium.Arranque.arrancarServicio;
import static com.fennebex.templarium.Arranque.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.fennebex.templarium.gcm.GCMIntentService;
import com.fennebex.templarium.services.SyncService;
import com.fennebex.templarium.ui.activitys.CategoriasFichasFiltroActivity_new;
import com.fennebex.templarium.ui.activitys.CategoriasPadreActivity;
import com.fennebex.templarium.ui.activitys.DetallesFichaActivity;
import com.fennebex.templarium.ui.activitys.Splash;
import com.fennebex.templarium.util.Util;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import servidor.ServidorGuia;

/** Push messages, push registration and nearby-promotions tracking. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	Application app;
	ServidorGuia servidor;

	@Before
	public void preparar() throws Exception {
		servidor = ServidorGuia.iniciar();
		servidor.recargar();
		app = dispositivo();
		// As when a push starts the process: no activity yet, no configuracion synced yet.
		Config.actividadActual = null;
		Config.TIEMPO_GRABACION = -1;
		Config.DISTANCIA_GRABACION = -1;
	}

	/** Delivers a push as GCM would, runs the service the receiver starts and returns the notification it posts. */
	Notification recibirPush(String alerta, String infoAdicional) throws Exception {
		Bundle datos = new Bundle();
		datos.putString("alert", alerta);
		// Without infoAdicional the key is left out of the bundle, not stored as null.
		if (infoAdicional != null) datos.putString("infoAdicional", infoAdicional);
		GoogleCloudMessaging.deliverMessage(app, datos);
		shadowOf(Looper.getMainLooper()).idle();
		Intent i;
		do i = shadowOf(app).getNextStartedService(); // the Application's sync comes first
		while (!i.getComponent().getClassName().equals(GCMIntentService.class.getName()));
		// Robolectric does not run queued services by itself, so the service is created and
		// started here with startId 1.
		Robolectric.buildService(GCMIntentService.class, i).create().startCommand(0, 1);
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// Exactly one notification must be posted. It is then read by the service's fixed id.
		esperar(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getNotification(GCMIntentService.NOTIFICATION_ID);
		assertEquals(alerta, shadowOf(n).getContentText().toString());
		return n;
	}

	/** Taps the notification and follows Splash to the home screen. */
	CategoriasPadreActivity pulsar(Notification n) throws Exception {
		// Sending the PendingIntent queues the Splash intent on the application shadow.
		n.contentIntent.send();
		Intent splash = shadowOf(app).getNextStartedActivity();
		assertEquals(Splash.class.getName(), splash.getComponent().getClassName());
		Robolectric.buildActivity(Splash.class, splash).setup();
		// The activity Splash moves on to is awaited with a limit of 10000, then built and set up.
		Intent inicio = Arranque.esperarActividad(app, 10000);
		return Robolectric.buildActivity(CategoriasPadreActivity.class, inicio).setup().get();
	}

	@Test
	public void pushDeFichaSincronizaYAbreLaFicha() throws Exception {
		CategoriasPadreActivity inicio = pulsar(recibirPush("Nueva ruta templaria", "fichaid:1001"));
		// The sync started here brings ficha 1001, and the home screen then opens its detail.
		arrancarServicio();
		esperar(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent detalle = shadowOf(app).getNextStartedActivity();
		assertEquals(DetallesFichaActivity.class.getName(), detalle.getComponent().getClassName());
		assertEquals(1001, detalle.getIntExtra("ficha", -1));
		// The pending ficha id is back to -1 once the detail has opened.
		assertEquals(-1, Util.getComprobarFichaId(inicio));
	}

	@Test
	public void pushDePromocionesMuestraElAviso() throws Exception {
		// Help is turned off so the promotions prompt is the latest alert dialog.
		Util.setMostrarAyuda(app, false);
		pulsar(recibirPush("Ofertas cerca de ti", "promociones"));
		AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.mensaje_dialogo_promociones), shadowOf(aviso).getMessage().toString());
		aviso.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent lista = shadowOf(app).getNextStartedActivity();
		assertEquals(CategoriasFichasFiltroActivity_new.class.getName(), lista.getComponent().getClassName());
		assertTrue(lista.getBooleanExtra("promociones_cercanas", false));
	}

	/** A push without infoAdicional still shows its text, and leaves no pending ficha or prompt. */
	@Test
	public void pushSinInfoAdicional() throws Exception {
		// A pending id is set first, so the test can see the push clear it.
		Util.setComprobarFichaId(app, 1001);
		Notification n = recibirPush("Bienvenido", null);
		assertEquals(-1, Util.getComprobarFichaId(app));
		n.contentIntent.send();
		// The default of true makes the check fail if the extra is missing, not only if it is
		// true.
		assertFalse(shadowOf(app).getNextStartedActivity().getBooleanExtra(GCMIntentService.TAG_NOTIFICACIONES_PROMOS, true));
	}

	@Test
	public void registroDelDispositivoEnElServidor() throws Exception {
		Arranque.iniciarHastaInicio();
		arrancarServicio();
		// Waits for one registered device and for no sync to be running, so the record is read
		// once sync is done.
		esperar(() -> servidor.dispositivos().length() == 1 && !SyncService.sincronizando);
		JSONObject d = servidor.dispositivos().getJSONObject(0);
		// The stored token must equal what GCM register returns for the sender id.
		assertEquals(GoogleCloudMessaging.getInstance(app).register(Config.GCM_SENDER_ID), d.getString("token"));
		assertEquals(DISPOSITIVO, d.getString("dispositivo"));
		assertEquals("Android", d.getString("plataforma"));
	}

	@Test
	public void seguimientoDePromocionesCercanas() throws Exception {
		CategoriasPadreActivity inicio = Arranque.iniciarHastaInicio();
		// First run: welcome dialog closed, content prompt answered, nearby promotions turned on.
		ShadowDialog.getLatestDialog().findViewById(R.id.img_cerrar_dialogo).performClick();
		for (int i = 0; i < 2; i++) {
			// Each click is followed by idling the looper, so the next dialog exists before it is
			// fetched.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}

		LocationManager lm = app.getSystemService(LocationManager.class);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.5);
		fix.setLongitude(-3.25);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		// The fix must reach the server as a single position record.
		esperar(() -> servidor.posiciones().length() == 1);
		JSONObject p = servidor.posiciones().getJSONObject(0);
		assertEquals(40.5, p.getDouble("latitud"), 0);
		assertEquals(-3.25, p.getDouble("longitud"), 0);
		assertEquals(DISPOSITIVO, p.getString("dispositivo"));

		// The menu switch stops it: later fixes are not sent.
		inicio.findViewById(R.id.switch1).performClick();
		shadowOf(lm).simulateLocation(fix);
		// A fixed pause. Since nothing is sent after the switch, the count must stay at one.
		Thread.sleep(300);
		assertEquals(1, servidor.posiciones().length());
	}

	/** A later start, with the setting left on after the first run, tracks again without asking. */
	@Test
	public void seguimientoTrasReiniciar() throws Exception {
		// These preferences skip the first-run dialogs and leave tracking on, so no dialog has to
		// be answered before the fix.
		Util.setPrimeraVez(app, false);
		Util.setMostrarAyuda(app, false);
		Util.setComprobarPromocionesCercanas(app, true);
		Arranque.iniciarHastaInicio();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.5);
		// Only latitude is set. The longitude stays at the Location default.
		fix.setTime(System.currentTimeMillis());
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
		esperar(() -> servidor.posiciones().length() == 1);
	}
}
