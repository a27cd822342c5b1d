/*
 * Holds a Context to query ConnectivityManager for whether the Wi-Fi network is connected.
 */
package com.fennebex.templarium.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WIFIInternetConnectionDetector {
	 
    private Context _context;
 
    public WIFIInternetConnectionDetector(Context context){
        this._context = context;
    }
 
    /**
     * Returns true only when the connectivity service exists and its TYPE_WIFI entry is present
     * and connected; anything missing gives false.
     */
    public boolean checkMobileInternetConn(){
    	boolean retorno = false;
        ConnectivityManager connectivity = (ConnectivityManager) _context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
 
        if (connectivity != null) {
            NetworkInfo netInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);                
            if (netInfo != null && netInfo.isConnected()){                	
        		retorno = true;
            }
        }
        return retorno;
    }
}
