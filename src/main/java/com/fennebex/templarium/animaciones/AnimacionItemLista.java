/*
 * Slides a view sideways by changing the left margin in its FrameLayout.LayoutParams. The margin
 * moves from the value read at construction to that value plus distancia. The view's layout params
 * must be FrameLayout.LayoutParams, or the casts fail. No duration is set here.
 */
package com.fennebex.templarium.animaciones;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

public class AnimacionItemLista extends Animation {
	View capaSuperior;
	float distancia;
	int margenInicial;
	
	public AnimacionItemLista(View capaSuperior, float distancia) {
		super();
		this.capaSuperior = capaSuperior;
		this.distancia = distancia;
		
		// Se toma el margen inicial
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) capaSuperior.getLayoutParams();
		margenInicial = param.leftMargin;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);

		// Se desplaza horizontalmente mediante el margen izquierdo
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) capaSuperior
				.getLayoutParams();
		// For example, margenInicial 0, distancia -300 and interpolatedTime 0.5 give -150; the int
		// cast truncates toward zero.
		param.leftMargin = (int) (margenInicial + (distancia * interpolatedTime));
		capaSuperior.setLayoutParams(param);
		
		capaSuperior.requestLayout();
	}

}
