/*
 * Requests a walking route between two points from the Google Directions web service and draws it
 * on a GoogleMap. dibujarRuta builds the request URL and starts a background task. The task
 * fetches the JSON response off the UI thread, then on the UI thread hands it to drawPath.
 * drawPath decodes the first route's overview polyline, adds it to the map and returns that
 * route's southwest and northeast corners. When asked, the task then animates the camera to a box
 * holding those corners and both endpoints.
 */
package com.fennebex.templarium.util;

import android.graphics.Color;
import android.os.AsyncTask;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleDirectionForMap {

    /**
     * Returns at once and the route appears only when the background task finishes. Each call
     * starts its own task and adds its own polyline, and nothing here removes earlier lines.
     */
    public static void dibujarRuta(GoogleMap map, LatLng origen, LatLng destino, boolean centrarMapa)
    {
        new ConnectAsyncTask(makeURL(origen.latitude, origen.longitude, destino.latitude, destino.longitude), origen, destino, map, centrarMapa).execute();
    }

    /**
     * Each endpoint is written with Double.toString as a lat,lng pair; for example an origin of
     * 40.5, -3.25 gives origin=40.5,-3.25.
     */
    private static String makeURL(double sourcelat, double sourcelog, double destlat, double destlog) {
        StringBuilder urlString = new StringBuilder();
        urlString.append("http://maps.googleapis.com/maps/api/directions/json");
        urlString.append("?origin=");// from
        urlString.append(Double.toString(sourcelat));
        urlString.append(",");
        urlString.append(Double
                .toString(sourcelog));
        urlString.append("&destination=");// to
        urlString.append(Double
                .toString(destlat));
        urlString.append(",");
        urlString.append(Double.toString(destlog));
        // Walking mode and alternative routes are requested, though drawPath reads only the first
        // entry of routes.
        urlString.append("&sensor=false&mode=walking&alternatives=true");

        return urlString.toString();
    }

    /**
     * Returns the southwest corner then the northeast corner of the first route's bounds. It
     * returns an empty list if the text is not valid JSON or an expected field is missing, because
     * the JSONException is caught and ignored.
     */
    public static List<LatLng> drawPath(String result, GoogleMap map) {
        List<LatLng> bordesRuta = new ArrayList<>();
        try {
            // Tranform the string into a json object
            final JSONObject json = new JSONObject(result);
            JSONArray routeArray = json.getJSONArray("routes");
            JSONObject routes = routeArray.getJSONObject(0);
            JSONObject overviewPolylines = routes
                    .getJSONObject("overview_polyline");
            String encodedString = overviewPolylines.getString("points");
            List<LatLng> list = decodePoly(encodedString);

            PolylineOptions line = new PolylineOptions();

            for (int z = 0; z < list.size(); z++) {
                LatLng src = (LatLng) list.get(z);
                line.add(new LatLng(src.latitude, src.longitude));
            }

            // The polyline is added before the bounds are read. A response with a polyline but no
            // bounds therefore still draws the line, yet returns an empty list, so no camera move
            // follows.
            line.width(2).color(Color.BLUE)
                    .geodesic(true);
            map.addPolyline(line);

            JSONObject bordes = routes.getJSONObject("bounds");

            JSONObject suroeste = bordes.getJSONObject("southwest");
            double latSO = suroeste.getDouble("lat");
            double lngSO = suroeste.getDouble("lng");
            JSONObject noreste = bordes.getJSONObject("northeast");
            double latNE = noreste.getDouble("lat");
            double lngNE = noreste.getDouble("lng");

            bordesRuta.add(new LatLng(latSO, lngSO));
            bordesRuta.add(new LatLng(latNE, lngNE));
        } catch (JSONException e) {
        }

        return bordesRuta;
    }

    /**
     * Decodes the Encoded Polyline Algorithm Format: each point is two signed deltas, latitude
     * then longitude, added to running totals in units of 1E-5 degrees.
     */
    private static List<LatLng> decodePoly(String encoded) {
        List<LatLng> poly = new ArrayList<LatLng>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;
        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // Each character minus 63 carries five data bits, lowest group first, and a value
                // of 0x20 or more means another chunk follows. For example 'A' gives 2, which has
                // no continuation bit, so result ends as 2.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The lowest bit is the sign, and an odd result is negated by inverting the shifted
            // value. Continuing the example, 2 shifts to a delta of 1, that is 0.00001 degrees.
            int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lat += dlat;
            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // Only the running integer totals are divided, so rounding never builds up from point
            // to point.
            LatLng p = new LatLng((((double) lat / 1E5)),
                    (((double) lng / 1E5)));
            poly.add(p);
        }
        return poly;
    }

    /**
     * Carries the URL, map, endpoints and centring flag from dibujarRuta to onPostExecute, which
     * runs after the fetch completes.
     */
    private static class ConnectAsyncTask extends AsyncTask<Void, Void, String> {
        private String url;
        private GoogleMap mapa;
        private boolean centrarMapa;
        private LatLng origen;
        private LatLng destino;

        ConnectAsyncTask(String urlPass, LatLng origen, LatLng destino, GoogleMap map, boolean centrarMapa) {
            url = urlPass;
            this.mapa = map;
            this.centrarMapa = centrarMapa;
            this.origen = origen;
            this.destino = destino;
        }

        @Override
        protected String doInBackground(Void... params) {
            String json = JSONParser.getJSONFromUrl(url);
            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            List<LatLng> bordes = drawPath(result, mapa);
            if (bordes != null && bordes.size() > 0){
                if (centrarMapa) {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng punto : bordes) {
                        builder.include(punto);
                    }
                    // The endpoints are added alongside the route corners so both stay in view
                    // even if they fall outside the returned bounds.
                    builder.include(origen);
                    builder.include(destino);
                    // The 20 is the padding in pixels around the box.
                    mapa.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 20));
                }
            }

        }
    }
}
