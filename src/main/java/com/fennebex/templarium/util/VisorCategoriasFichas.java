/*
 * Stacks category cards from an adapter as full-size children of a RelativeLayout, with one card
 * expanded and the others reduced to header strips, and animates them when a header is tapped.
 * setAdapterCategorias runs CargarElementos, ColocarLayout and PonerMargenes in that order: they
 * fetch the cards, size posiciones and add each child with its top margin. onInterceptTouchEvent
 * turns a still tap into a call to movimientoClick, which maps the tap height to a card through
 * posiciones. movimientoClick then either reports the expanded card to the stored click listener
 * or starts AnimacionCategoriasFichas moves whose listeners chain further steps. posiciones,
 * posicionCreciente, seleccionado and puedeTocar are the state these steps share, and puedeTocar
 * blocks new taps until a chain ends.
 */
package com.fennebex.templarium.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.fennebex.templarium.adapters.AdapterPadreCategorias;
import com.fennebex.templarium.animaciones.AnimacionCategoriasFichas;

import java.util.ArrayList;
import java.util.List;

/**
 * Each child card is sized to the full width and the given height and differs only in its top
 * margin, so a card shows as much of itself as fits before the next card's top.
 */
public class VisorCategoriasFichas extends RelativeLayout {
	 
	/**
	 * Filled from the adapter in CargarElementos; ColocarLayout reads only its size.
	 */
	List<Ficha> layoutsCentrales;
	List<Ficha> Todoslayouts;
	/**
	 * Layout params created in PonerMargenes and passed to each AnimacionCategoriasFichas together
	 * with its card.
	 */
	List<RelativeLayout.LayoutParams> Todosparams;
	/**
	 * Top of each card in pixels. Each branch writes the target value when it builds a move,
	 * before that move has run, so later steps and later taps read the destination.
	 */
	float[] posiciones;
	/**
	 * Index of the tapped card, written by movimientoClick and read by the listeners and follow-up
	 * methods; because it is static, its value is shared by every instance of this class.
	 */
	static int seleccionado;
	float anchoPantalla;
	float altoPantalla;
	AdapterPadreCategorias adapter;
	/**
	 * Distance from the expanded card's top to the next header, set in PonerMargenes to the screen
	 * height minus one, two or three header heights.
	 */
	float alturaGrande;
	int colocaciones=0;
	Context contexto;
	int cont;
	
	
	/**
	 * Kept in this field instead of on the View, so it fires only when movimientoClick calls it.
	 */
	View.OnClickListener clickListener;
	
	
	/**
	 * The height comes from the caller rather than from dm, so every position is computed against
	 * alto. posicionCreciente starts at 0, which matches card 0 being laid out as the expanded
	 * card in PonerMargenes.
	 */
	public VisorCategoriasFichas(Context context,DisplayMetrics dm,float alto){
		super(context);
		contexto=context;
		contArriba=0;
		cont=0;
		altoPantalla=alto;
		anchoPantalla=dm.widthPixels;
		posicionCreciente=0;
		this.setPadding(0, 0, 0, 0);
		puedeTocar=true;
		posicionParaClick=0;
		vecesColocados=0;
	}
	
	/**
	 * Overrides the View method without calling super, so the listener is not attached to the
	 * view's own click handling. It must be set before a tap reaches the expanded card, because
	 * movimientoClick calls it directly.
	 */
	public void setOnClickListener(View.OnClickListener listener){
		clickListener=listener;
	}

	/**
	 * Cards are loaded and laid out at once, so the adapter must already report its categories and
	 * its header height.
	 */
	public void setAdapterCategorias(AdapterPadreCategorias adapter) {
		this.adapter=adapter;
		CargarElementos();
	}
	
	public void CargarElementos() {
		layoutsCentrales=new ArrayList<Ficha>();
		Todoslayouts=new ArrayList<Ficha>();
		Todosparams=new ArrayList<RelativeLayout.LayoutParams>();
		((RelativeLayout) this).setPadding(0, 0, 0, 0);
		// Each index from 0 to numCategorias-1 is cast to Ficha, so the adapter must return Ficha
		// views.
		for (int i=0; i<adapter.numCategorias();i++){
			layoutsCentrales.add((Ficha) adapter.getCategoria(i));
		}
		ColocarLayout();
	}
	
	int ultimacarga;
	/**
	 * Adds one card per entry in layoutsCentrales, then sizes posiciones to match before the
	 * margins are computed.
	 */
	public void ColocarLayout(){
		
		for(int i = 0;i<layoutsCentrales.size();i++){
			Todoslayouts.add((Ficha) adapter.getCategoria(i));
			ultimacarga++;
		}
		
		// Must be created before PonerMargenes, which writes one entry per card.
		posiciones=new float[Todoslayouts.size()];
		PonerMargenes();
	}
	
	/**
	 * The first pass sets header padding and computes the tops; the second pass adds the children.
	 * Example with altoPantalla 1000 and header 100: two cards give [0, 900], three give [0, 800,
	 * 900], and five give [0, 700, 800, 900, 1000].
	 */
	public void PonerMargenes(){
		for(int i = 0;i<Todoslayouts.size();i++){
			Todoslayouts.get(i).setClickable(true);
			// Only the expanded card, posicionCreciente, gets the right-side value 1f; the rest
			// get the plain header padding.
			if (posicionCreciente!=i)
				Todoslayouts.get(i).colocarPaddingCabeza();
			else
				Todoslayouts.get(i).colocarPaddingCabezaValorDer(1f);
			if (i==0){
				posiciones[i]=adapter.getAltoCabecera()*i;
			}else{
				// Card 1 is placed so that exactly the remaining headers fit under it: one for two
				// categories, two for three, three for more. With more than four cards, the extra
				// cards fall at or below the bottom edge.
				if(adapter.numCategorias()==2){
					alturaGrande=altoPantalla-adapter.getAltoCabecera();
					posiciones[i]=alturaGrande;
				}else if (adapter.numCategorias()==3){
					if (i==1){
						alturaGrande=altoPantalla-2*adapter.getAltoCabecera();
						posiciones[i]=alturaGrande;
					}else if(i>1) {
						posiciones[i]=posiciones[i-1]+adapter.getAltoCabecera();
					}
				}else{
					if (i==1){
						alturaGrande=altoPantalla-3*adapter.getAltoCabecera();
						posiciones[i]=alturaGrande;
					}else if(i>1) {
						posiciones[i]=posiciones[i-1]+adapter.getAltoCabecera();
					}
				}
	
			}	
	}
			
	
		for(int i = 0;i<Todoslayouts.size();i++){
			// Every child gets the full width and the full given height; rounding turns the float
			// pixels into int margins.
			Todosparams.add(new RelativeLayout.LayoutParams(Math.round(anchoPantalla),Math.round(altoPantalla)));
			Todosparams.get(i).topMargin=Math.round(posiciones[i]);
			// Cards are added in index order, so each later card and its header lie over the body
			// of the card above it.
			addView(Todoslayouts.get(i),Todosparams.get(i));
			if (posicionCreciente!=i)
				Todoslayouts.get(i).colocarPaddingCabeza();
			else
				Todoslayouts.get(i).colocarPaddingCabezaValorDer(1f);
			Todoslayouts.get(i).setClickable(true);
			
			}
	}
	int vecesColocados;
	public boolean puedeTocar;
	/**
	 * Handles a tap at height yalta in view coordinates: it picks the card under the tap, then
	 * either reports the expanded card or moves cards so the tapped one opens. The branch depends
	 * on numLayoutAbajo and on which header band the tap falls in. Each band is one header tall
	 * with strict bounds, so a tap exactly on a boundary matches no band.
	 */
	public void movimientoClick(float yalta){
		colocaciones=0;
		// Cleared here and set back by animation listeners, a click on the expanded card or the single-card branch.
		// onInterceptTouchEvent ignores taps while it is false.
		puedeTocar=false;
		// animation is reused for every move. Only the last move started in a step gets a
		// listener, so that move's end drives the next step.
		animation=null;
		if(adapter.numCategorias()>1){
		seleccionado=0;
			// Finds the card whose top is below yalta and whose successor's top is above it; the
			// last card only needs its top below yalta. With tops [0, 700, 800, 900], y 750 picks
			// 1 and y 950 picks 3, while y exactly 700 matches no card and leaves 0.
			for (int i=0;i<posiciones.length;i++){
				if(i<posiciones.length-1){
					if((posiciones[i]<yalta) && (posiciones[i+1]>yalta)){
						seleccionado=i;
						break;
					}
				}else{
					if(posiciones[i]<yalta){
						seleccionado=i;
						break;
					}
				}
			}
		// Si el click fue sobre el layout que esta leyendo y ya se ve
		
			if(posicionCreciente==seleccionado){
				// The tap is on the open card: its data is copied to the public fields so the
				// listener can read them from the view it receives.
				posicionParaClick=Todoslayouts.get(seleccionado).getid_padre();
				posicionTipoParaClick=Todoslayouts.get(seleccionado).getTipo();
				posicionTituloParaClick=Todoslayouts.get(seleccionado).getTitulo();
				posicionDescripcionParaClick=Todoslayouts.get(seleccionado).getDescripcion();
				puedeTocar=true;
				clickListener.onClick(VisorCategoriasFichas.this);
			}
		
			else if (numLayoutAbajo()==3){
			// ESTAN TODOS ABAJO

				if (yalta<altoPantalla && yalta>altoPantalla-adapter.getAltoCabecera()) {
					// Bottom band with three headers at the bottom, so the last card was tapped.
					// The rise runs in three steps: here card seleccionado-2 rises under card 0's
					// header, then repetirTresAbajoDosFalse raises seleccionado-1, then
					// repetirTresAbajoDosTrue restacks the whole list. With 4 cards, tops
					// [0,700,800,900] and header 100, a tap at 950 gives [0,100,800,900], then
					// [0,100,200,900], then [-100,0,100,200].
					animation = new AnimacionCategoriasFichas(Todoslayouts.get(0), posiciones[0], posiciones[0], Todosparams.get(0), this,true,true,false);
					animation.setFillAfter(true);
					Todoslayouts.get(0).startAnimation(animation);
					// Para el 0 es igual

					animation = new AnimacionCategoriasFichas(Todoslayouts.get(seleccionado-2), posiciones[seleccionado-2], posiciones[0]+adapter.getAltoCabecera(), Todosparams.get(seleccionado-2), this,true,true,true);
					posiciones[seleccionado-2]=posiciones[0]+adapter.getAltoCabecera();
					animation.setFillAfter(true);
					
					animation.setAnimationListener(new Animation.AnimationListener(){

						@Override
						public void onAnimationStart(Animation arg0) {}

						@Override
						public void onAnimationEnd(Animation arg0) {
							repetirTresAbajoDosFalse();
							posicionCreciente=seleccionado;
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {}
						
					});
					Todoslayouts.get(seleccionado-2).startAnimation(animation);

				}else if (yalta<altoPantalla-adapter.getAltoCabecera() && yalta>altoPantalla-2*adapter.getAltoCabecera()) {
					
					// EL EL PRIMER LAYOT TAMBIEN NO SE MUEVE
					animation = new AnimacionCategoriasFichas(Todoslayouts.get(0), posiciones[0], posiciones[0], Todosparams.get(0), this,true,true,false);
					animation.setFillAfter(true);
					Todoslayouts.get(0).startAnimation(animation);
					// Para el 0 es igual

					animation = new AnimacionCategoriasFichas(Todoslayouts.get(1), posiciones[1], posiciones[0]+adapter.getAltoCabecera(), Todosparams.get(1), this,true,true,true);
					posiciones[1]=posiciones[0]+adapter.getAltoCabecera();
					animation.setFillAfter(true);
					
					animation.setAnimationListener(new Animation.AnimationListener(){

						@Override
						public void onAnimationStart(Animation arg0) {}

						@Override
						public void onAnimationEnd(Animation arg0) {
							repetirDosAbajoTres();
							posicionCreciente=seleccionado;
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {}
						
					});
					Todoslayouts.get(1).startAnimation(animation);
					
				}else if (yalta<altoPantalla-2*adapter.getAltoCabecera() && yalta>altoPantalla-3*adapter.getAltoCabecera()) {

					// Third band from the bottom: the card above the tapped one gets a move whose
					// start and end match, and the tapped card rises one header under it in a
					// single step that re-enables taps when it ends.
					animation = new AnimacionCategoriasFichas(Todoslayouts.get(seleccionado-1), posiciones[seleccionado-1], posiciones[seleccionado-1], Todosparams.get(seleccionado-1), this,false,true,false);
					animation.setFillAfter(true);
					Todoslayouts.get(seleccionado-1).startAnimation(animation);

					animation = new AnimacionCategoriasFichas(Todoslayouts.get(seleccionado), posiciones[seleccionado], posiciones[seleccionado-1]+adapter.getAltoCabecera(), Todosparams.get(seleccionado), this,false,true,true);
					posiciones[seleccionado]=posiciones[seleccionado-1]+adapter.getAltoCabecera();
					animation.setFillAfter(true);
					
					animation.setAnimationListener(new Animation.AnimationListener(){

						@Override
						public void onAnimationStart(Animation arg0) {}

						@Override
						public void onAnimationEnd(Animation arg0) {
							puedeTocar=true;
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {}
						
					});
					Todoslayouts.get(seleccionado).startAnimation(animation);
					
				}
			}
		
			else if (numLayoutAbajo()==2){
				
				
					// Two headers at the bottom and a tap on the top header band: card 1 drops
					// back to the top PonerMargenes first gave it. aux is the number of headers
					// left below card 1, capped at 3, so with five categories, header 100 and
					// height 1000, card 1 goes to 700.
					if (yalta>0 && yalta<adapter.getAltoCabecera()) {
						
						animation = new AnimacionCategoriasFichas(Todoslayouts.get(0), posiciones[0], posiciones[0], Todosparams.get(0), this,false,true,true);
						animation.setFillAfter(true);
						Todoslayouts.get(0).startAnimation(animation);
						
						int aux;
						if(adapter.numCategorias()>4){
							aux=3;
						}else{
							aux=adapter.numCategorias()-1;
						}
						
						animation = new AnimacionCategoriasFichas(Todoslayouts.get(1), posiciones[1],altoPantalla-aux*adapter.getAltoCabecera(), Todosparams.get(1), this,false,true,false);
						posiciones[1]=altoPantalla-aux*adapter.getAltoCabecera();
						animation.setFillAfter(true);
						
						animation.setAnimationListener(new Animation.AnimationListener(){

							@Override
							public void onAnimationStart(Animation arg0) {}

							@Override
							public void onAnimationEnd(Animation arg0) {
								puedeTocar=true;
							}

							@Override
							public void onAnimationRepeat(Animation arg0) {}
							
						});
						Todoslayouts.get(1).startAnimation(animation);
					}else if (yalta<altoPantalla-adapter.getAltoCabecera() && yalta>altoPantalla-2*adapter.getAltoCabecera()) {
						
						// Second band from the bottom: card 1 holds and card 2 rises one header
						// under it; the end of card 2's move re-enables taps.
						animation = new AnimacionCategoriasFichas(Todoslayouts.get(1), posiciones[1], posiciones[1], Todosparams.get(1), this,false,true,false);
						animation.setFillAfter(true);
						Todoslayouts.get(1).startAnimation(animation);

						animation = new AnimacionCategoriasFichas(Todoslayouts.get(2), posiciones[2], posiciones[1]+adapter.getAltoCabecera(), Todosparams.get(2), this,false,true,true);
						posiciones[2]=posiciones[1]+adapter.getAltoCabecera();
						animation.setFillAfter(true);
						
						animation.setAnimationListener(new Animation.AnimationListener(){

							@Override
							public void onAnimationStart(Animation arg0) {}

							@Override
							public void onAnimationEnd(Animation arg0) {
								puedeTocar=true;
							}

							@Override
							public void onAnimationRepeat(Animation arg0) {}
							
						});
						Todoslayouts.get(2).startAnimation(animation);
						
					}else if (yalta<altoPantalla && yalta>altoPantalla-adapter.getAltoCabecera()) {

						// Bottom band: card 2 rises under card 1, then repetirTresAbajoDosTrue
						// restacks all cards around seleccionado.
						animation = new AnimacionCategoriasFichas(Todoslayouts.get(1), posiciones[1], posiciones[1], Todosparams.get(1), this,true,true,false);
						animation.setFillAfter(true);
						Todoslayouts.get(1).startAnimation(animation);

						animation = new AnimacionCategoriasFichas(Todoslayouts.get(2), posiciones[2],posiciones[1]+adapter.getAltoCabecera(), Todosparams.get(2), this,true,true,true);
						posiciones[2]=posiciones[1]+adapter.getAltoCabecera();
						animation.setFillAfter(true);
						
						animation.setAnimationListener(new Animation.AnimationListener(){

							@Override
							public void onAnimationStart(Animation arg0) {}

							@Override
							public void onAnimationEnd(Animation arg0) {
								repetirTresAbajoDosTrue();
							}

							@Override
							public void onAnimationRepeat(Animation arg0) {}
							
						});
						Todoslayouts.get(2).startAnimation(animation);
					}
			}
		
			else{
			// Fewer than two headers at the bottom and a tap on the lowest band, which has no
			// upper bound here: the whole stack shifts in one pass. The loop runs upward from 0,
			// so each top is built from the already updated top before it. Card 0 moves up one
			// header, seleccionado+1 lands alturaGrande below the tapped card, and every other
			// card lies one header below its predecessor.
			if(yalta>altoPantalla-adapter.getAltoCabecera()){
				vecesColocados=0;
				for (int i=0;i<posiciones.length;i++){
					if (i==0){
						animation = new AnimacionCategoriasFichas(Todoslayouts.get(i), posiciones[i], posiciones[i]-adapter.getAltoCabecera(), Todosparams.get(i), this,false,false,false);
						posiciones[i]=posiciones[i]-adapter.getAltoCabecera();
					}else if(i==seleccionado-1){
						animation = new AnimacionCategoriasFichas(Todoslayouts.get(i), posiciones[i], posiciones[i-1]+adapter.getAltoCabecera(), Todosparams.get(i), this,false,true,false);
						posiciones[i]=posiciones[i-1]+adapter.getAltoCabecera();
					}else if(i==seleccionado){
						animation = new AnimacionCategoriasFichas(Todoslayouts.get(i), posiciones[i], posiciones[i-1]+adapter.getAltoCabecera(), Todosparams.get(i), this,false,true,true);
						posiciones[i]=posiciones[i-1]+adapter.getAltoCabecera();
					}else if (i==seleccionado+1){
						animation = new AnimacionCategoriasFichas(Todoslayouts.get(i), posiciones[i], posiciones[i-1]+alturaGrande, Todosparams.get(i), this,false,false,false);
						posiciones[i]=posiciones[i-1]+alturaGrande;
					}else{
						animation = new AnimacionCategoriasFichas(Todoslayouts.get(i), posiciones[i], posiciones[i-1]+adapter.getAltoCabecera(), Todosparams.get(i), this,false,false,false);
						posiciones[i]=posiciones[i-1]+adapter.getAltoCabecera();
					}
					animation.setFillAfter(true);
					animation.setAnimationListener(new Animation.AnimationListener(){

						@Override
						public void onAnimationStart(Animation arg0) {}

						@Override
						public void onAnimationEnd(Animation arg0) {
							// Taps come back only when every card's move has ended, counted
							// against posiciones.length.
							vecesColocados++;
							if(vecesColocados==posiciones.length)
								puedeTocar=true;
							posicionCreciente=seleccionado;
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {}
						
					});
					Todoslayouts.get(i).startAnimation(animation);
					
					
				}
			}else if(yalta>adapter.getAltoCabecera() && yalta<adapter.getAltoCabecera()*2){
				// Tap on the second header from the top with card 1 chosen: card 1 holds and card
				// 2 goes down so that aux headers, capped at 2, stay at the bottom.
				if(seleccionado==1){
					
					animation = new AnimacionCategoriasFichas(Todoslayouts.get(1), posiciones[1], posiciones[1], Todosparams.get(1), this,false,true,true);
					animation.setFillAfter(true);
					Todoslayouts.get(1).startAnimation(animation);
					
					int aux;
					if(adapter.numCategorias()>4){
						aux=2;
					}else{
						aux=adapter.numCategorias()-2;
					}
					
					animation = new AnimacionCategoriasFichas(Todoslayouts.get(2), posiciones[2], altoPantalla-aux*adapter.getAltoCabecera(), Todosparams.get(2), this,false,true,false);
					animation.setFillAfter(true);
					
					animation.setAnimationListener(new Animation.AnimationListener(){

						@Override
						public void onAnimationStart(Animation arg0) {}

						@Override
						public void onAnimationEnd(Animation arg0) {
							puedeTocar=true;
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {}
						
					});
					Todoslayouts.get(2).startAnimation(animation);
					posicionCreciente=seleccionado;
					// The target for card 2 is stored after its move has started; the move already
					// holds its own start and end values.
					posiciones[2]=altoPantalla-aux*adapter.getAltoCabecera();
				}else{
					// Other picks: in ascending order, each card takes its successor's old top
					// before that successor is updated, seleccionado+1 drops to the bottom header
					// slot, and the last card moves one header lower. Each listener re-enables
					// taps, so the first move to end does so.
					for (int i=0;i<posiciones.length;i++){
						if(i==seleccionado){
							animation = new AnimacionCategoriasFichas(Todoslayouts.get(i), posiciones[i], posiciones[i+1], Todosparams.get(i), this,false,true,true);
							posiciones[i]=posiciones[i+1];
						}else if(i==seleccionado+1){
							animation = new AnimacionCategoriasFichas(Todoslayouts.get(i), posiciones[i], altoPantalla-adapter.getAltoCabecera(), Todosparams.get(i), this,false,true,false);
							posiciones[i]=altoPantalla-adapter.getAltoCabecera();
						}else if (i==(posiciones.length-1)){
							animation = new AnimacionCategoriasFichas(Todoslayouts.get(i), posiciones[i], posiciones[i]+adapter.getAltoCabecera(), Todosparams.get(i), this,false,false,false);
							posiciones[i]=posiciones[i]+adapter.getAltoCabecera();
						}else{
							animation = new AnimacionCategoriasFichas(Todoslayouts.get(i), posiciones[i], posiciones[i+1], Todosparams.get(i), this,false,false,false);
							posiciones[i]=posiciones[i+1];
						}
						animation.setFillAfter(true);
						
						animation.setAnimationListener(new Animation.AnimationListener(){

							@Override
							public void onAnimationStart(Animation arg0) {}

							@Override
							public void onAnimationEnd(Animation arg0) {
								puedeTocar=true;
							}

							@Override
							public void onAnimationRepeat(Animation arg0) {}
							
						});
						Todoslayouts.get(i).startAnimation(animation);
						
						
					}
					
				
				}
			}else if(yalta>0 && yalta<adapter.getAltoCabecera()){
					// Tap on the top band: the case is chosen by card 0's top, which is minus one
					// header after a full shift, 0 when unshifted, or anything else. The
					// comparison is exact.
					if(posiciones[0]==-adapter.getAltoCabecera()){
						// The first stage moves every card down; the listener counts ends and
						// starts segundaParteAnimacionInicialDoble only after the last one.
						vecesColocados=0;
						for (int i=0;i<posiciones.length;i++){
							if (i==0){
								animation = new AnimacionCategoriasFichas(Todoslayouts.get(i), posiciones[i], posiciones[i]+adapter.getAltoCabecera(), Todosparams.get(i), this,true,false,true);
								posiciones[i]=posiciones[i]+adapter.getAltoCabecera();
							}else if(i==seleccionado){
								animation = new AnimacionCategoriasFichas(Todoslayouts.get(i), posiciones[i], posiciones[i]+adapter.getAltoCabecera(), Todosparams.get(i), this,true,false,true);
								posiciones[i]=posiciones[i]+adapter.getAltoCabecera();
							}else if(i==seleccionado+1){
								animation = new AnimacionCategoriasFichas(Todoslayouts.get(i), posiciones[i], posiciones[i-1]+adapter.getAltoCabecera(), Todosparams.get(i), this,true,true,true);
								posiciones[i]=posiciones[i-1]+adapter.getAltoCabecera();
							}else if(i==seleccionado+2){
								animation = new AnimacionCategoriasFichas(Todoslayouts.get(i), posiciones[i], posiciones[i-1]+alturaGrande, Todosparams.get(i), this,true,true,false);
								posiciones[i]=posiciones[i-1]+alturaGrande;
							}else{
								animation = new AnimacionCategoriasFichas(Todoslayouts.get(i), posiciones[i], posiciones[i-1]+adapter.getAltoCabecera(), Todosparams.get(i), this,true,false,false);
								posiciones[i]=posiciones[i-1]+adapter.getAltoCabecera();
							}
							animation.setFillAfter(true);
							animation.setAnimationListener(new Animation.AnimationListener(){

								@Override
								public void onAnimationStart(Animation arg0) {}

								@Override
								public void onAnimationEnd(Animation arg0) {
									vecesColocados++;
									if(vecesColocados==posiciones.length)
										segundaParteAnimacionInicialDoble();
								}

								@Override
								public void onAnimationRepeat(Animation arg0) {}
								
							});
							Todoslayouts.get(i).startAnimation(animation);
						}
					}else{
						if(posiciones[0]==0){
							// Card 0 is at the top: card 2 moves alturaGrande below card 1, then
							// segundaAnimacion opens card 0 by pushing card 1 down to
							// alturaGrande.
							animation = new AnimacionCategoriasFichas(Todoslayouts.get(1), posiciones[1], posiciones[1], Todosparams.get(1), this,true,true,true);
							animation.setFillAfter(true);
							Todoslayouts.get(1).startAnimation(animation);

							animation = new AnimacionCategoriasFichas(Todoslayouts.get(2), posiciones[2], posiciones[1]+alturaGrande, Todosparams.get(2), this,true,true,false);
							posiciones[2]=posiciones[1]+alturaGrande;
							animation.setFillAfter(true);
							
							animation.setAnimationListener(new Animation.AnimationListener(){

								@Override
								public void onAnimationStart(Animation arg0) {}

								@Override
								public void onAnimationEnd(Animation arg0) {
									segundaAnimacion();
								}

								@Override
								public void onAnimationRepeat(Animation arg0) {}
								
							});
							Todoslayouts.get(2).startAnimation(animation);
							
						}else{
							// In every other case, a full downward shift runs first and
							// segundaAnimacionNormal starts once every move has ended.
							vecesColocados=0;
							for (int i=0;i<posiciones.length;i++){
								if (i==0){
									animation = new AnimacionCategoriasFichas(Todoslayouts.get(i), posiciones[i], posiciones[i]+adapter.getAltoCabecera(), Todosparams.get(i), this,true,false,false);
									posiciones[i]=posiciones[i]+adapter.getAltoCabecera();
								}else if(i==seleccionado+1){
									animation = new AnimacionCategoriasFichas(Todoslayouts.get(i), posiciones[i], posiciones[i-1]+adapter.getAltoCabecera(), Todosparams.get(i), this,true,true,true);
									posiciones[i]=posiciones[i-1]+adapter.getAltoCabecera();
								}else if(i==seleccionado+2){
									animation = new AnimacionCategoriasFichas(Todoslayouts.get(i), posiciones[i], posiciones[i-1]+alturaGrande, Todosparams.get(i), this,true,true,false);
									posiciones[i]=posiciones[i-1]+alturaGrande;
								}else{
									animation = new AnimacionCategoriasFichas(Todoslayouts.get(i), posiciones[i], posiciones[i-1]+adapter.getAltoCabecera(), Todosparams.get(i), this,true,false,false);
									posiciones[i]=posiciones[i-1]+adapter.getAltoCabecera();
								}
								animation.setFillAfter(true);
								animation.setAnimationListener(new Animation.AnimationListener(){

									@Override
									public void onAnimationStart(Animation arg0) {}

									@Override
									public void onAnimationEnd(Animation arg0) {
										vecesColocados++;
										if(vecesColocados==posiciones.length)
											segundaAnimacionNormal();
									}

									@Override
									public void onAnimationRepeat(Animation arg0) {}
									
								});
								Todoslayouts.get(i).startAnimation(animation);
								
								
							}
						}
					}
							
			}
			
	}	posicionCreciente=seleccionado;
		// posicionCreciente is set right away, before any chained step has run, so the next
		// comparison with seleccionado already sees the new open card. requestLayout then asks for
		// a new layout pass.
		requestLayout();
		}else{
			// One or no category means nothing can move: a single card is reported directly, and
			// taps are re-enabled in both cases.
			if (adapter.numCategorias()==1){
				posicionParaClick=Todoslayouts.get(0).getid_padre();
				posicionTipoParaClick=Todoslayouts.get(0).getTipo();
				posicionTituloParaClick=Todoslayouts.get(0).getTitulo();
				posicionDescripcionParaClick=Todoslayouts.get(0).getDescripcion();
				clickListener.onClick(VisorCategoriasFichas.this);
			}
			puedeTocar=true;
		}
	}
	
	/**
	 * Second stage after a full shift: card 0 moves down one header and the tapped card stacks one
	 * header below its predecessor. seleccionado+1 sits alturaGrande below the tapped card. Each
	 * listener re-enables taps, so the first move to end does so.
	 */
	private void segundaAnimacionNormal() {
		for (int i=0;i<posiciones.length;i++){
			if (i==0){
				animation = new AnimacionCategoriasFichas(Todoslayouts.get(i), posiciones[i], posiciones[i]+adapter.getAltoCabecera(), Todosparams.get(i), this,true,false,false);
				posiciones[i]=posiciones[i]+adapter.getAltoCabecera();
			}else if(i==seleccionado){
				animation = new AnimacionCategoriasFichas(Todoslayouts.get(i), posiciones[i], posiciones[i-1]+adapter.getAltoCabecera(), Todosparams.get(i), this,true,true,true);
				posiciones[i]=posiciones[i-1]+adapter.getAltoCabecera();
			}else if(i==seleccionado+1){
				animation = new AnimacionCategoriasFichas(Todoslayouts.get(i), posiciones[i], posiciones[i-1]+alturaGrande, Todosparams.get(i), this,true,true,false);
				posiciones[i]=posiciones[i-1]+alturaGrande;
			}else{
				animation = new AnimacionCategoriasFichas(Todoslayouts.get(i), posiciones[i], posiciones[i-1]+adapter.getAltoCabecera(), Todosparams.get(i), this,true,false,false);
				posiciones[i]=posiciones[i-1]+adapter.getAltoCabecera();
			}
			animation.setFillAfter(true);
			animation.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationStart(Animation arg0) {}

				@Override
				public void onAnimationEnd(Animation arg0) {
					puedeTocar=true;
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {}
				
			});
			Todoslayouts.get(i).startAnimation(animation);
			
			
		}
		
	}

	/**
	 * Final step for a top-band tap with card 0 at 0: card 1 moves to alturaGrande below card 0.
	 * Card 2's move has equal start and end and carries the listener that re-enables taps.
	 */
	private void segundaAnimacion() {
		
		animation = new AnimacionCategoriasFichas(Todoslayouts.get(0), posiciones[0], posiciones[0], Todosparams.get(0), this,true,true,true);
		animation.setFillAfter(true);
		Todoslayouts.get(0).startAnimation(animation);
		// Para el 0 es igual

		animation = new AnimacionCategoriasFichas(Todoslayouts.get(1), posiciones[1], posiciones[0]+alturaGrande, Todosparams.get(1), this,true,true,false);
		animation.setFillAfter(true);
		Todoslayouts.get(1).startAnimation(animation);
		posiciones[1]=posiciones[0]+alturaGrande;
		
		animation = new AnimacionCategoriasFichas(Todoslayouts.get(2), posiciones[2], posiciones[2], Todosparams.get(2), this,true,false,false);
		animation.setFillAfter(true);
		
		animation.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation arg0) {}

			@Override
			public void onAnimationEnd(Animation arg0) {
				puedeTocar=true;
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {}
			
		});
		Todoslayouts.get(2).startAnimation(animation);

		
	}

	/**
	 * Second stage after the downward shift: card 2 goes alturaGrande below card 1, and the end of
	 * its move re-enables taps.
	 */
	private void segundaParteAnimacionInicialDoble() {
		
		animation = new AnimacionCategoriasFichas(Todoslayouts.get(1), posiciones[1], posiciones[1], Todosparams.get(1), this,true,true,true);
		animation.setFillAfter(true);
		Todoslayouts.get(1).startAnimation(animation);
		
		animation = new AnimacionCategoriasFichas(Todoslayouts.get(2), posiciones[2], posiciones[1]+alturaGrande, Todosparams.get(2), this,true,true,false);
		posiciones[2]=posiciones[1]+alturaGrande;
		animation.setFillAfter(true);
		
		animation.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation arg0) {}

			@Override
			public void onAnimationEnd(Animation arg0) {
				puedeTocar=true;
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {}
			
		});
		Todoslayouts.get(2).startAnimation(animation);
	}
	
	/**
	 * Middle step of the three-step rise: card seleccionado-2 holds, seleccionado-1 rises one
	 * header under it, and the end of that move hands over to repetirTresAbajoDosTrue.
	 * seleccionado must be at least 2 here.
	 */
	private void repetirTresAbajoDosFalse() {
		animation=null;
		animation = new AnimacionCategoriasFichas(Todoslayouts.get(seleccionado-2), posiciones[seleccionado-2], posiciones[seleccionado-2], Todosparams.get(seleccionado-2), this,true,true,false);
		animation.setFillAfter(true);
		Todoslayouts.get(seleccionado-2).startAnimation(animation);

		animation = new AnimacionCategoriasFichas(Todoslayouts.get(seleccionado-1), posiciones[seleccionado-1], posiciones[seleccionado-2]+adapter.getAltoCabecera(), Todosparams.get(seleccionado-1), this,true,true,true);
		posiciones[seleccionado-1]=posiciones[seleccionado-2]+adapter.getAltoCabecera();
		animation.setFillAfter(true);
		
		animation.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation arg0) {}

			@Override
			public void onAnimationEnd(Animation arg0) {
				repetirTresAbajoDosTrue();
				posicionCreciente=seleccionado;
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {}
			
		});
		Todoslayouts.get(seleccionado-1).startAnimation(animation);
	}

	/**
	 * Final restack: card 0 moves up one header past the top, and seleccionado+1 lands
	 * alturaGrande below the tapped card. Every other card sits one header below the updated top
	 * before it. Every listener writes posicionCreciente and re-enables taps.
	 */
	private void repetirTresAbajoDosTrue() {
		animation=null;
		for (int i=0;i<posiciones.length;i++){
			if (i==0){
				animation = new AnimacionCategoriasFichas(Todoslayouts.get(i), posiciones[i], posiciones[i]-adapter.getAltoCabecera(), Todosparams.get(i), this,false,false,false);
				posiciones[i]=posiciones[i]-adapter.getAltoCabecera();
			}else if(i==seleccionado-1){
				animation = new AnimacionCategoriasFichas(Todoslayouts.get(i), posiciones[i], posiciones[i-1]+adapter.getAltoCabecera(), Todosparams.get(i), this,true,true,false);
				posiciones[i]=posiciones[i-1]+adapter.getAltoCabecera();
			}else if(i==seleccionado){
				animation = new AnimacionCategoriasFichas(Todoslayouts.get(i), posiciones[i], posiciones[i-1]+adapter.getAltoCabecera(), Todosparams.get(i), this,true,true,true);
				posiciones[i]=posiciones[i-1]+adapter.getAltoCabecera();
			}else if (i==seleccionado+1){
				animation = new AnimacionCategoriasFichas(Todoslayouts.get(i), posiciones[i], posiciones[i-1]+alturaGrande, Todosparams.get(i), this,true,false,false);
				posiciones[i]=posiciones[i-1]+alturaGrande;
			}else{
				animation = new AnimacionCategoriasFichas(Todoslayouts.get(i), posiciones[i], posiciones[i-1]+adapter.getAltoCabecera(), Todosparams.get(i), this,true,false,false);
				posiciones[i]=posiciones[i-1]+adapter.getAltoCabecera();
			}
			animation.setFillAfter(true);
			animation.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationStart(Animation arg0) {}

				@Override
				public void onAnimationEnd(Animation arg0) {
					posicionCreciente=seleccionado;
					puedeTocar=true;
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {}
				
			});
			Todoslayouts.get(i).startAnimation(animation);
			
			
		}
	}
	
	/**
	 * Second step after a tap on the middle bottom header: the card above holds and the tapped
	 * card rises one header under it.
	 */
	private void repetirDosAbajoTres() {
		animation=null;
		animation = new AnimacionCategoriasFichas(Todoslayouts.get(seleccionado-1), posiciones[seleccionado-1], posiciones[seleccionado-1], Todosparams.get(seleccionado-1), this,true,true,false);
		animation.setFillAfter(true);
		Todoslayouts.get(seleccionado-1).startAnimation(animation);

		animation = new AnimacionCategoriasFichas(Todoslayouts.get(seleccionado), posiciones[seleccionado], posiciones[seleccionado-1]+adapter.getAltoCabecera(), Todosparams.get(seleccionado), this,true,true,true);
		posiciones[seleccionado]=posiciones[seleccionado-1]+adapter.getAltoCabecera();
		animation.setFillAfter(true);
		
		animation.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation arg0) {}

			@Override
			public void onAnimationEnd(Animation arg0) {
				puedeTocar=true;
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {}
			
		});
		Todoslayouts.get(seleccionado).startAnimation(animation);
	}

	private void ValoresPosiciones(){
		
		if (colocaciones==0){
			
			for (int i=posicionCreciente+1;i<posiciones.length;i++){
				if (i==seleccionado+1){
					posiciones[i]=posiciones[i-1]+alturaGrande;
				}else{
					posiciones[i]=posiciones[i-1]+adapter.getAltoCabecera();
				}
			}
			colocaciones++;
		}
	}
	
	// Cuantas cabeceras (de 3 hacia abajo) quedan apiladas al fondo de la pantalla
	private int numLayoutAbajo(){
		// Tries num 3, 2 and 1 and stops at the first value for which some card's top equals
		// altoPantalla minus num headers exactly; it returns 0 when none does. With height 1000,
		// header 100 and tops [0, 700, 800, 900] it returns 3; with [0, 100, 200, 900] it returns
		// 1, because 700 and 800 are absent.
		boolean seguir=true;
		int num=3;
		do{
			for(int i=0;i<posiciones.length;i++){
				if(posiciones[i]==altoPantalla-num*adapter.getAltoCabecera()){
					seguir=false;
					break;
				}	
			}
			if (seguir)
				num--;
		}while(seguir && num>0);
		
		return num;
	}
	
/**
 * Index of the open card. It starts at 0, is compared with seleccionado to spot a tap on the open
 * card, and decides the padding in PonerMargenes.
 */
public int posicionCreciente;
	/**
	 * Set when a move passes the threshold and cleared on each ACTION_DOWN.
	 */
	boolean movido;
float yAnterior;
	/**
	 * Watches touches without consuming them: returning false lets the children still get every
	 * event. A tap counts only if no two successive events differ by more than 5 px in y, so a
	 * slow drift of 4 px per move never sets movido. On ACTION_UP the tap height goes to
	 * movimientoClick if puedeTocar allows it.
	 */
	@Override
	public boolean onInterceptTouchEvent (MotionEvent e){
		
		int action = e.getAction();
		float y = e.getY();

		switch (action){
		case MotionEvent.ACTION_DOWN:
			movido=false;
			yAnterior=y;
			break;
		case MotionEvent.ACTION_MOVE:
			if(Math.abs(yAnterior-y)>5){
				movido=true;
			}
			yAnterior=y;
			break;
		case MotionEvent.ACTION_UP:
			if(!movido && puedeTocar)
				movimientoClick(y);
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		return false;
	}
	
	public String posicionDescripcionParaClick;
	/**
	 * Filled from the chosen card just before clickListener.onClick, so the listener can read
	 * them.
	 */
	public int posicionParaClick;
	public String posicionTipoParaClick;
	public String posicionTituloParaClick;

	int contArriba;
	
	/**
	 * Last move built; it is reassigned for every card, so it does not track all running moves.
	 */
	AnimacionCategoriasFichas animation;
}
