/*
 * Loads three fonts from the app's assets and hands them out through static getters. init must run
 * first; each getter throws IllegalStateException while its font is still null.
 */
package com.fennebex.templarium.util;

import android.content.Context;
import android.graphics.Typeface;

public class Typefaces {
    private static Typeface normalTypeface;
    private static Typeface titleTypeface;
    private static Typeface courierTypeface;
    
    /**
     * The Context is used only here to reach the assets, and no reference to it is kept. Calling
     * init again replaces all three fonts with new objects.
     */
    public static void init(Context c){
    	normalTypeface = Typeface.createFromAsset(c.getAssets(), "HelveticaCd.ttf");
    	titleTypeface = Typeface.createFromAsset(c.getAssets(), "HelveticaNeueThn.ttf");
    	courierTypeface = Typeface.createFromAsset(c.getAssets(), "Courier.ttf");
    }
    
    public static Typeface getNormalTypeface(){
    	if(normalTypeface == null)
    		throw new IllegalStateException("Se debe llamar al metodo init antes de poder usar cualquier metodo de esta clase");
    	
    	return normalTypeface;
    }
    
    public static Typeface getTitleTypeface(){
    	if(titleTypeface == null)
    		throw new IllegalStateException("Se debe llamar al metodo init antes de poder usar cualquier metodo de esta clase");
    	
    	return titleTypeface;
    }
    
    public static Typeface getCourierTypeface(){
    	if(courierTypeface == null)
    		throw new IllegalStateException("Se debe llamar al metodo init antes de poder usar cualquier metodo de esta clase");
    	
    	return courierTypeface;
    }
}
