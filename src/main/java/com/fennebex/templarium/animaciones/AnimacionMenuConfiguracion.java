/*
 * Resizes a LinearLayout's height over 250 ms, moving LayoutParams.height in a straight line from
 * the height read at construction to altoFinal.
 */
package com.fennebex.templarium.animaciones;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class AnimacionMenuConfiguracion extends Animation{

	LinearLayout linearLayout;
	int inicial;
	Double distancia;
	Context context;
	
	public AnimacionMenuConfiguracion(Context context, LinearLayout layout, Double altoFinal) {
		super();
		
		this.context = context;
		this.linearLayout = layout;
		// inicial is the raw LayoutParams height, read once, so later changes to the layout do not
		// move the starting point.
		this.inicial = ((LinearLayout.LayoutParams) linearLayout.getLayoutParams()).height;
		this.distancia = altoFinal - inicial;
		this.setDuration(250);
		
	}
	
	public AnimacionMenuConfiguracion(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);

		LinearLayout.LayoutParams linear = (LinearLayout.LayoutParams) this.linearLayout.getLayoutParams();
		// For example, inicial 100 and altoFinal 400.0 give distancia 300, so at interpolatedTime
		// 0.5 the height is 250, with the cast dropping any fraction.
		linear.height = (int) (inicial + distancia * interpolatedTime);
		
		this.linearLayout.setLayoutParams(linear);
		this.linearLayout.requestLayout();

	}

}
