package com.fennebex.templarium.animaciones;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.fennebex.templarium.util.Ficha;
import com.fennebex.templarium.util.VisorCategorias;

/**
 * Animates a Ficha to a new Y by changing the top margin in param; the head may slide at the same
 * pace.
 */
public class AnimacionCategoriasPadre extends Animation {

	float ahora; // Se ir√° cambiando el valor
	RelativeLayout.LayoutParams param;

	float valorIni; // La Y inicial
	float valorFin; // La Y final
	float distancia; // Distancia a mover
	float yBase; // Posicion Y en la que viene la vista
	VisorCategorias v;
	private Ficha view;
	
	boolean movercabeza; //Si es true se mueve la cabeza
	boolean moverDerecha; //Si es true se mueve la cabeza derecha

	public AnimacionCategoriasPadre(Ficha view, float valorIni,
			float valorFin, RelativeLayout.LayoutParams param,
			VisorCategorias v, boolean doble, boolean movercabeza, boolean moverDerecha) {
		// Duracion: el movimiento doble es mas rapido
		if (doble) {
			// Doubled moves take 250 ms so they end sooner; plain moves take 500 ms.
			this.setDuration(250);
		} else {
			this.setDuration(500);
		}

		this.view = view;
		this.param = param;
		this.valorIni = valorIni;
		this.valorFin = valorFin;
		// Example: valorIni 300, valorFin 100 gives distancia -200, so the margin shrinks toward
		// 100.
		this.distancia = valorFin - valorIni;
		this.v = v;
		
		this.movercabeza = movercabeza;		//Si se mueve la cabeza
		this.moverDerecha = moverDerecha;		//Si se mueve la cabeza hacia la derecha
	}

	@Override
	public void start() {
		super.start();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		
		/*
		 * Se posiciona verticalmente
		 */
		ahora = valorIni + distancia * interpolatedTime;
		param.topMargin = Math.round(ahora);
		
		

		// The head slides right only if both flags are set, and left if only movercabeza is set.
		if (movercabeza && moverDerecha) 
			view.colocarPaddingCabezaValorDer(interpolatedTime);
		else if (movercabeza)
			view.colocarPaddingCabezaValorIzq(interpolatedTime);

		// param is changed in place, so a layout pass is requested for the new margin to take
		// effect.
		view.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return super.willChangeBounds();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
}
