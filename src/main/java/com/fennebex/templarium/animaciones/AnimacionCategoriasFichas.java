package com.fennebex.templarium.animaciones;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.fennebex.templarium.util.Ficha;
import com.fennebex.templarium.util.VisorCategoriasFichas;

/**
 * Moves a Ficha vertically by animating the top margin in param, and can slide its head left or
 * right over the same time.
 */
public class AnimacionCategoriasFichas extends Animation {

	float ahora; // Se ir√° cambiando el valor
	RelativeLayout.LayoutParams param;

	float valorIni; // La Y inicial
	float valorFin; // La Y final
	float distancia; // Distancia a mover
	float yBase; // Posicion Y en la que viene la vista
	VisorCategoriasFichas v;
	private Ficha view;
	
	boolean movercabeza; //Si es true se mueve la cabeza izquierda o derecha
	boolean moverDerecha; //Si es true se mueve la cabeza derecha

	public AnimacionCategoriasFichas(Ficha view, float valorIni,
			float valorFin, RelativeLayout.LayoutParams param,
			VisorCategoriasFichas v, boolean doble, boolean movercabeza, boolean moverDerecha) {
		// Duracion: el movimiento doble es mas rapido
		if (doble) {
			// A double move lasts 250 ms, a single one 500 ms.
			this.setDuration(250);
		} else {
			this.setDuration(500);
		}

		this.view = view;
		this.param = param;
		this.valorIni = valorIni;
		this.valorFin = valorFin;
		// Signed: negative when valorFin is less than valorIni, which lowers the top margin.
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
		// Example: valorIni 100, valorFin 300, interpolatedTime 0.5 gives topMargin 200. The value
		// is rounded, not truncated.
		param.topMargin = Math.round(ahora);
		
		

		// Right wins when both flags are true; moverDerecha alone does nothing.
		if (movercabeza && moverDerecha) 
			view.colocarPaddingCabezaValorDer(interpolatedTime);
		else if (movercabeza)
			view.colocarPaddingCabezaValorIzq(interpolatedTime);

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
