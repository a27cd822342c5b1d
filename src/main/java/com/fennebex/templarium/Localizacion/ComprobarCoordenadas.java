/*
 * Registers for location updates from the network and GPS providers and, on each new fix, sends
 * that position to the server for nearby promotions. The AsyncTask shell does no background work:
 * doInBackground returns null at once and onPostExecute is empty. All the setup happens in
 * onPreExecute on the calling thread. The inner listener then writes the shared loc, lati and
 * longi fields, which the getters read back. Updates keep arriving after the task finishes, until
 * cancelar or a cancellation callback removes the listener.
 */
package com.fennebex.templarium.Localizacion;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.fennebex.templarium.Config;
import com.fennebex.templarium.util.ComunicacionesWS;

/**
 * The String parameters, progress type and String result are declared but never used in any
 * meaningful way.
 */
public class ComprobarCoordenadas extends AsyncTask<String, Integer, String> {

	/** _____________________________________________
	 * ___________ VARIABLES GLOBALES _______________
	 ___________________________________________*/
	public double lati = 0.0,
		   longi = 0.0;

	/**
	 * The manager is set to null once updates are removed, so later cancel calls skip the removal.
	 */
	public LocationManager mLocationManager;
    public VeggsterLocationListener mVeggsterLocationListener;
    public Location loc;

    /** _____________________________________________
	 * ___ ASYNCTASK ___
	 ___________________________________________*/
	@Override
    protected void onPreExecute() {
        // The listener must exist before it is passed to requestLocationUpdates below.
        mVeggsterLocationListener 	= new VeggsterLocationListener();
        mLocationManager 			= (LocationManager) Config.actividadActual.getSystemService(Context.LOCATION_SERVICE);

        boolean isGPSEnabled 		= mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled 	= mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // If neither provider is enabled, nothing is registered and lati and longi stay at 0.0.
        if (isGPSEnabled || isNetworkEnabled) {
            // When both providers are on, the same listener is registered with both. Fixes from
            // either provider then overwrite the same fields in whatever order they arrive.
            if (isNetworkEnabled) {
                mLocationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, Config.TIEMPO_GRABACION,
                        Config.DISTANCIA_GRABACION, mVeggsterLocationListener
                        );
            }
            if (isGPSEnabled) {
                mLocationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, Config.TIEMPO_GRABACION,
                        Config.DISTANCIA_GRABACION, mVeggsterLocationListener
                        );
            }
        }
    }

	@Override
	protected String doInBackground(String... params) {
		// Nothing runs off the UI thread here. The task completes at once, but the registered
		// listener keeps working.
		return null;
    }

//	_______________________

	@Override
	protected void onCancelled() {
        System.out.println("Cancelled by user!");
        // The null check makes repeated cancellation harmless. The first call removes the listener
        // and clears the manager, so later calls do nothing.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mVeggsterLocationListener);
            mLocationManager = null;
        }
    }

	@Override
	protected void onCancelled(String title) {
        System.out.println("Cancelled by user!");
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mVeggsterLocationListener);
            mLocationManager = null;
        }
        super.onCancelled(title);
    }

	/** _____________________________________________
	 * ___ CANCELAR CHEQUEO DE POSICION  ___
	 ___________________________________________*/
	public void cancelar() {
        // Stops location updates without cancelling the AsyncTask itself.
        System.out.println("Cancelled by user!");
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mVeggsterLocationListener);
            mLocationManager = null;
        }
    }

	@Override
	protected void onPostExecute(String result) {

	}

	/** _____________________________________________
	 * ___ LOCATION LISTENER  ___
	 ___________________________________________*/
	public class VeggsterLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(final Location location) {

			location.getProvider();
			try {

				// These fields are overwritten on every fix, so the getters always return the most
				// recent position.
				loc = location;
				lati = location.getLatitude();
				longi = location.getLongitude();

				// AL CAMBIAR LA POSICION VAMOS A MANDAR LA POSICION
				// PARA COMPROBAR SI EXISTEN PROMOCIONES CERCANAS

				new Thread(new Runnable() {
					// The callback runs on the looper of the thread that registered it, here the
					// one that ran onPreExecute. The network send is moved to a new thread so it
					// does not block that thread.
					@Override
					public void run() {

						// Mandamos la posicion actual
						ComunicacionesWS.mandarPosicionesPromos(Config.actividadActual, location);

					}
				}).start();

			} catch (Exception e) {
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.i("OnProviderDisabled", "OnProviderDisabled");
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.i("onProviderEnabled", "onProviderEnabled");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.i("onStatusChanged", "onStatusChanged");
		}

	}

	/** _____________________________________________
	 * ___ DAMOS LAS COORDENADAS EN DOUBLE  ___
	 ___________________________________________*/
	public double getLati() {
		// Returns 0.0 until the first fix arrives.
		return lati;
	}

	public double getLongi() {
		return longi;
	}
}
