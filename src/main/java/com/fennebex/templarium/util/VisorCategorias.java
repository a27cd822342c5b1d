package com.fennebex.templarium.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.fennebex.templarium.adapters.AdapterPadreCategorias;
import com.fennebex.templarium.animaciones.AnimacionCategoriasPadre;

import java.util.ArrayList;
import java.util.List;

public class VisorCategorias extends RelativeLayout {
	/**
	 * Adapter index of the category in the topmost slot of the window; starts at numCategorias()-2
	 * and moves one step, with wrap-around, each time an edge card is replaced.
	 */
	int primeracarga;
	/**
	 * Adapter index of the last category loaded into the window; anadirNuevoSubir places this
	 * index in the bottommost slot.
	 */
	int ultimacarga;
	AdapterPadreCategorias adapter;
	Context c;
	
	/**
	 * Y of the previous touch event, compared against the next ACTION_MOVE to decide whether the
	 * gesture was a drag.
	 */
	float yAnterior;
	float[] posiciones;
	List <RelativeLayout.LayoutParams> Todosparams;
	/**
	 * Every category card from the adapter, in adapter order; its size is the modulus used to wrap
	 * primeracarga and ultimacarga.
	 */
	List <FichaCategorias> layoutsCentrales;
	/**
	 * Window of cards actually added as children, at most eight long.
	 */
	List <FichaCategorias> Todoslayouts;
	float anchoPantalla;
	float altoPantalla;
	/**
	 * Height the expanded card spans between the headers, altoPantalla minus three header heights;
	 * it scales how far the header strips move per pixel the expanded card moves.
	 */
	float alturaGrande;
	public int posicionCreciente;
	/**
	 * Counts finished animations in an upward step so ValoresPosicionesArriba runs only for the
	 * last one to end.
	 */
	int contArriba;
	int cont;
	float[] posicionesIniciales;
	/**
	 * Counts finished animations in a downward step; ValoresPosiciones commits when it reaches
	 * posiciones.length-1 and resets it.
	 */
	int vecesColocados;
	int auxiliar;
	int posAux;
	/**
	 * Guards the animation-start listeners so the restacking and the touch lock happen only for
	 * the first animation that starts in a pass.
	 */
	int organizar; 
	/**
	 * Set once a move event differs from the previous one by more than 5 pixels, so the release is
	 * not treated as a tap.
	 */
	boolean movido;
	/**
	 * Cleared while card animations run and set again when positions are committed; taps are
	 * ignored while it is false.
	 */
	public boolean puedeTocar;
	/**
	 * Id, type, title and image of the expanded card, filled just before the click listener runs
	 * so the listener can read them from this view.
	 */
	public int posicionParaClick;
	public String posicionTipoParaClick;
	public String posicionTituloParaClick;
	public String posicionImagenParaClick;
	
	View.OnClickListener clickListener;
	/**
	 * Keeps the listener for movimientoClick instead of passing it to View, so it fires only for a
	 * tap in the expanded card's zone, not for any click on this layout.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener listener){
		this.clickListener=listener;
	}
	
	/**
	 * Stores the adapter and builds the whole window of cards at once.
	 */
	public void setAdapterCategorias(AdapterPadreCategorias adapterCategorias){
		this.adapter=adapterCategorias;
		CargarElementos();
		
	}
	
	/**
	 * Card width comes from the display metrics, while the usable height is passed in separately
	 * and drives every vertical position. posicionCreciente starts at 4 because PonerMargenes
	 * places slot 4 at two header heights, where the expanded card sits.
	 */
	public VisorCategorias(Context context,DisplayMetrics metrics,float altoPantalla) {
		super(context);
		this.c=context;
		contArriba=0;
		cont=0;
		
		this.altoPantalla=altoPantalla;
		this.anchoPantalla=(float) metrics.widthPixels;
		posicionCreciente=4;
		this.setPadding(0,0, 0, 0);
		puedeTocar = true;
		posicionParaClick = 0;
	}
	
	/**
	 * Collects every adapter card; ColocarLayout then picks from them the window of cards to show.
	 */
	public void CargarElementos(){
		this.layoutsCentrales = new ArrayList<FichaCategorias>();
		Todoslayouts = new ArrayList<FichaCategorias>();
		Todosparams = new ArrayList<RelativeLayout.LayoutParams>();
		this.setPadding(0, 0, 0, 0);
		for(int i=0;i<adapter.numCategorias();i++){
			layoutsCentrales.add((FichaCategorias)adapter.getCategoria(i));
		}
		
		ColocarLayout();
		
	}
	
	
	/**
	 * Fills the window with the last two categories first, then categories from index 0 onward,
	 * stopping at saliocon (8) entries; if the adapter runs out first, a second pass starts again
	 * at index 0. Example: with 10 categories the window is 8,9,0,1,2,3,4,5, primeracarga is 8 and
	 * ultimacarga is 5.
	 */
	public void ColocarLayout(){
		boolean entro=true;
		int contp=0;
		int saliocon=8;
		primeracarga=adapter.numCategorias()-2;
		
		
		Todoslayouts.add((FichaCategorias) adapter.getCategoria(adapter.numCategorias()-2));
		Todoslayouts.add((FichaCategorias) adapter.getCategoria(adapter.numCategorias()-1));
		contp=contp+2;
		
		
		for(int i=0;i<adapter.numCategorias();i++){
			Todoslayouts.add(layoutsCentrales.get(i));
			contp++;
			if(contp==saliocon){
				entro=false;
				ultimacarga=i;
				break;
			}
		}
		if(entro){
			for(int i=0;i<adapter.numCategorias();i++){
				Todoslayouts.add((FichaCategorias) adapter.getCategoria(i));
				contp++;
				if(contp==saliocon){
					ultimacarga=i;
					break;
				}else{
					ultimacarga=i;
				}
			}
		}
	
	
	
	// One offset per card in the window; it must exist before PonerMargenes writes to it.
	posiciones = new float[Todoslayouts.size()];
	
	PonerMargenes();
	}
	
	
	/**
	 * Slots 0 to 4 are one header apart, starting two headers above the top. Slot 5 sits one
	 * header above the bottom, and later slots continue a header apart. Example with altoPantalla
	 * 1000 and header 100: offsets -200, -100, 0, 100, 200, 900, 1000, 1100, and alturaGrande is
	 * 700, the gap slot 4 fills between 200 and 900.
	 */
	public void PonerMargenes(){
		
		for(int i=0;i<Todoslayouts.size();i++){
			Todoslayouts.get(i).setClickable(true);
			if(posicionCreciente!=i){
				Todoslayouts.get(i).colocarPaddingCabeza();
			}else{
				Todoslayouts.get(i).colocarPaddingCabezaValorDer(1);
			}
			
			
			if(i<5){
				posiciones[i] = ((i-2) *  adapter.getAltoCabecera());
			}
				
			if(i==5){
				posiciones[i] = ((altoPantalla) - adapter.getAltoCabecera());
				alturaGrande = altoPantalla - 3*adapter.getAltoCabecera();
			}
				
			if(i>5){
				posiciones[i] = (posiciones[i-1] + adapter.getAltoCabecera());
			}
			
				
		}
		
		// Slots 2 to 5 get full screen height and the rest only a header's height. Each view is
		// added with its own params object, which later code changes in place to move it.
		for(int i=0;i<Todoslayouts.size();i++){
			if(i>5 || i<2)
				Todosparams.add(new RelativeLayout.LayoutParams(Math.round(anchoPantalla), Math.round(adapter.getAltoCabecera())));
			else
				Todosparams.add(new RelativeLayout.LayoutParams(Math.round(anchoPantalla), Math.round(altoPantalla)));
			Todosparams.get(i).topMargin = Math.round(posiciones[i]);
			
			addView(Todoslayouts.get(i),Todosparams.get(i));
			
			if(posicionCreciente!=i){
				Todoslayouts.get(i).colocarPaddingCabeza();
			}else{
				Todoslayouts.get(i).colocarPaddingCabezaValorDer(1);
			}
			
			
			
			
			Todoslayouts.get(i).setClickable(true);
		}
		// Snapshot of the starting top margins, taken after every params object has its margin.
		posicionesIniciales=new float[Todoslayouts.size()];
		cargarPosicionesIniciales();
		
		
		
	}
	/**
	 * Drags the stack by Y - Yant pixels. The expanded card's travel is capped one pixel past its
	 * distance to the top limit (two headers down) or the bottom limit (one header above the
	 * bottom). Edge wrapping, draw order and header padding are then refreshed, in that order.
	 */
	public void moverLayout(float Yant, float Y){
		float distancia = Y - Yant;
		float distanciap,distanciaDespues;
		boolean despues = false;
		
		if(distancia < 0 &&  Math.abs(distancia) > Math.abs((posiciones[posicionCreciente] - 2*adapter.getAltoCabecera()))){
			distanciap= (Math.abs((posiciones[posicionCreciente] - 2*adapter.getAltoCabecera())) + 1);
			
			distanciaDespues = (Math.abs(distancia) - distanciap - 1)*-1;
			distancia = (-1)*distanciap;
			despues = true;
		}
		else if(distancia>0 && Math.abs(distancia) > Math.abs((altoPantalla -adapter.getAltoCabecera()-posiciones[posicionCreciente]))){
			distanciap= (Math.abs((altoPantalla -adapter.getAltoCabecera()-posiciones[posicionCreciente])) + 1);
			
			distanciaDespues = (distancia - distanciap -1);
			distancia = distanciap;
			despues = true;
		}
		
		posiciones[posicionCreciente] = posiciones[posicionCreciente] + distancia;
		Todosparams.get(posicionCreciente).topMargin=Math.round(posiciones[posicionCreciente]);
		
		// The other cards move in proportion, header/alturaGrande per pixel: with header 100 and
		// alturaGrande 700, a drag of -70 moves the expanded card 70 up and each header 10 up.
		float distanciaPequenos = (adapter.getAltoCabecera()*distancia)/alturaGrande;
		
		for(int i=0;i<Todosparams.size();i++){
			if(i!=posicionCreciente){
				
				if(distancia != 0 ){
				posiciones[i] = posiciones[i] + distanciaPequenos;
				Todosparams.get(i).topMargin=Math.round(posiciones[i]);
				}
				
			}
					
			
		}
		this.requestLayout();
		// Wrapping must run before restacking, because ReorganizarLayouts orders cards from
		// whichever one is topmost after the wrap.
		RecolocacionEnLista();
		ReorganizarLayouts();
		CambiarAlturas();
		
		
		}
		
	
	/**
	 * Sets each card's params height. Any card whose top lies between one and two header heights
	 * gives itself and the next card in the window a padding fraction of how far it is through
	 * that band. Example: with header 100, a top of 150 gives 0.5 to both.
	 */
	public void CambiarAlturas(){
		float dis = 4*adapter.getAltoCabecera();
		float ahora;
		
		for(int i=0;i<posiciones.length;i++){
			
			if(posiciones[i]<=-2*adapter.getAltoCabecera() && posiciones[i]>2*adapter.getAltoCabecera()){
				ahora = posiciones[i]+2*adapter.getAltoCabecera();
				
				Todosparams.get(i).height = (int) (alturaGrande*((ahora*100)/dis));
				
				
			}else{
				Todosparams.get(i).height = (int) (altoPantalla);
			}
			if(posiciones[i]>=adapter.getAltoCabecera() && posiciones[i]<=2*adapter.getAltoCabecera()){
				Todoslayouts.get(i).colocarPaddingCabezaValorDer((float) (((posiciones[i]-adapter.getAltoCabecera())*1)/adapter.getAltoCabecera()));
				int sig = i + 1;
				// The card after the last slot is slot 0, as the window is circular.
				if(sig >= Todoslayouts.size()) sig = 0;
				Todoslayouts.get(sig).colocarPaddingCabezaValorIzq((float) (((posiciones[i]-adapter.getAltoCabecera())*1)/adapter.getAltoCabecera()));
			}
			
		}

	}
	/**
	 * Shifts the stack like moverLayout but without capping the distance or refreshing header
	 * padding. It then recurses with the distance reduced by alturaGrande while its magnitude
	 * exceeds alturaGrande. Example with alturaGrande 700: a call with -1500 applies -1500, then
	 * -800, then -100, then stops.
	 */
	public void moverDespues(float distancia){
			
			
		posiciones[posicionCreciente] = posiciones[posicionCreciente] + distancia;
		Todosparams.get(posicionCreciente).topMargin=Math.round(posiciones[posicionCreciente]);
		
		float distanciaPequenos = (adapter.getAltoCabecera()*distancia)/alturaGrande;
		
		
		for(int i=0;i<Todosparams.size();i++){
			if(i!=posicionCreciente){
				if(distancia != 0 ){
				posiciones[i] = posiciones[i] + distanciaPequenos;
				Todosparams.get(i).topMargin=Math.round(posiciones[i]);
				}
				
			}
					
			
		}
		this.requestLayout();
		RecolocacionEnLista();
		ReorganizarLayouts();
		
		
		
		
		if(distancia<0 && Math.abs(distancia)>alturaGrande){
			moverDespues(distancia+alturaGrande);
		}else if(distancia>0 && distancia>alturaGrande){
			moverDespues(distancia-alturaGrande);
		}
			
		
	}
	/**
	 * Walks from the last slot. A card at or below altoPantalla + 2 headers moves to one header
	 * above the topmost card, and posicionCreciente steps down. A card above -2 headers moves to
	 * one header below the bottommost card, and posicionCreciente steps up. Both steps wrap at the
	 * ends. Example with altoPantalla 1000 and header 100: a top of 1200 is recycled to the
	 * current minimum minus 100.
	 */
	public void RecolocacionEnLista(){
		for(int i=Todoslayouts.size()-1;i>=0;i--){
			
			if(posiciones[i] >= altoPantalla+2*adapter.getAltoCabecera()){
				posiciones[i] = posiciones[posicionMargenMinimo()]- adapter.getAltoCabecera();
				Todosparams.get(i).topMargin=Math.round(posiciones[i]);
				posicionCreciente --;
				if(posicionCreciente<0){
					posicionCreciente=Todoslayouts.size()-1;
				}
			}
			else if(posiciones[i]<-2*adapter.getAltoCabecera()){
				posiciones[i] = posiciones[posicionMargenMaximo()]+ adapter.getAltoCabecera();
				Todosparams.get(i).topMargin=Math.round(posiciones[i]);
				posicionCreciente ++;
				if(posicionCreciente>posiciones.length-1){
					posicionCreciente=0;
				}
			}
			
		}
		
		
		
	}
	/**
	 * Restacks the children so draw order follows the window's circular order starting at the
	 * topmost card. Each bringToFront puts a card above all earlier ones, so the card just before
	 * the topmost in index order ends up drawn on top.
	 */
	public void ReorganizarLayouts(){
		
		int margenMinimo = posicionMargenMinimo();
		
		for(int i=margenMinimo; i<Todoslayouts.size();i++){
			
				Todoslayouts.get(i).bringToFront();
		}
		if(margenMinimo != 0){
			
			for(int i=0; i<margenMinimo;i++){
				
					Todoslayouts.get(i).bringToFront();
			}
		}
		
	}
	/**
	 * Index of the card with the smallest top offset; ties keep the lowest index, and an empty
	 * window returns 0.
	 */
	public int posicionMargenMinimo(){
		int minimo = 0;
		for(int i=0;i<posiciones.length;i++){
			if(posiciones[i] < posiciones[minimo]) minimo = i;
		}
		return minimo;
	}
	public int posicionMargenMaximo(){
		int maximo = 0;
		for(int i=0;i<Todosparams.size();i++){
			if(posiciones[i] > posiciones[maximo]) maximo = i;
		}
		return maximo;
	}
	/**
	 * Completes a downward step: moves the loaded range one category back, wrapping below 0 to the
	 * end of layoutsCentrales (0 becomes 9 with 10 categories). It then puts adapter category
	 * primeracarga in the topmost slot, reusing that slot's params at child index 0 so it is drawn
	 * beneath the others.
	 */
	private void anadirNuevo(){
		
		primeracarga--;
		ultimacarga--;
		
		
		
	
		
		if(primeracarga < 0){
			primeracarga = primeracarga + layoutsCentrales.size();
		}
		if(ultimacarga < 0){
			ultimacarga = ultimacarga + layoutsCentrales.size();
		}
		
		// The old view must be removed before the replacement is added with the same params.
		int minimo = posicionMargenMinimo();
		removeView(Todoslayouts.get(minimo));
		
		Todoslayouts.set(minimo, (FichaCategorias) adapter.getCategoria(primeracarga));
		addView(Todoslayouts.get(minimo),0,Todosparams.get(minimo));
		Todoslayouts.get(minimo).colocarPaddingCabeza();
		Todoslayouts.get(minimo).setClickable(true);
		for(int i=0;i<Todoslayouts.size();i++){
			
		}
		
		ColocarAlturas();
		
		
		
					
		
		
		
		
		
		
	}
	/**
	 * Cards whose top is above 0 or below altoPantalla are cut to a header's height, and cards
	 * inside the screen get full screen height. Example with altoPantalla 1000: tops -100 and 1100
	 * get the header height, while 0 and 1000 get 1000.
	 */
	public void ColocarAlturas(){
		
		for(int i=0;i<posiciones.length;i++){
			if(posiciones[i]<0 || posiciones[i]>altoPantalla){
				Todosparams.get(i).height = (int) (adapter.getAltoCabecera());
			}else
				Todosparams.get(i).height = (int) altoPantalla;
				
				
		}
	}
	
	
	/**
	 * Slots a tap moves the stack: 2 or 1 downward, -1 upward, 0 for a tap that selects the
	 * expanded card; the animation listeners read it after movimientoClick returns.
	 */
	int salto;
	/**
	 * Maps a tap's y to a zone: 0 to one header gives salto 2, one to two headers gives 1, two
	 * headers to one header above the bottom gives 0, and anything else, including y of 0, gives
	 * -1. Example with header 100 and altoPantalla 1000: y 50 gives 2, 150 gives 1, 500 gives 0
	 * and 950 gives -1.
	 */
	public void movimientoClick(float y){
		vecesColocados = 0;
		
		if(y>0 && y<(adapter.getAltoCabecera() +0)){
			salto =2;
		}
		else if(y>=(adapter.getAltoCabecera() +0) && y<((2*adapter.getAltoCabecera())+0)){
			salto=1;
		}
		else if(y>=(2*adapter.getAltoCabecera()) && y<(altoPantalla - adapter.getAltoCabecera())){
			salto = 0;
		}
		else{
			salto = -1;
		}
		
		
		
		int poscrecAnt = posicionCreciente;
		
		// A middle-zone tap reports the card whose top is exactly two headers down, the expanded
		// slot, and needs setOnClickListener to have been called; no animation runs.
		if(salto == 0){
			for(int i=0; i< posiciones.length; i++){
				if(posiciones[i] == (2*adapter.getAltoCabecera())){
					this.posicionParaClick = Todoslayouts.get(i).getid_padre();
					this.posicionTipoParaClick = Todoslayouts.get(i).getTipo();
					this.posicionTituloParaClick = Todoslayouts.get(i).getTitulo();
					this.posicionImagenParaClick = Todoslayouts.get(i).getImagen();
					break;
				}
			}
			clickListener.onClick(this);
			return;
		}
		else if(salto ==-1){
			// For salto -1 the expression is 1/-1 = -1, so posicionCreciente goes up by one. For 1
			// or 2 the other branch gives (-salto)/(-salto) = 1, so it goes down by one. A tap
			// below the expanded card hands the expansion to the next index, and a tap above hands
			// it to the previous one.
			posicionCreciente = posicionCreciente-(((salto * -1)/salto));
		}
		else{
			posicionCreciente = posicionCreciente-(((salto * -1)/-salto));
		}
				
			// Only one step is ever taken, so adding the length or resetting to 0 is enough to
			// wrap.
			if(posicionCreciente<0){
					posicionCreciente = posicionCreciente + posiciones.length;
			}
			else if(posicionCreciente>=Todoslayouts.size()){
				posicionCreciente=0;
			}
		
		
		if(salto != -1){
			OrganizarLayoutsParaAnimacion();
		}
		
		contArriba=0;
		organizar = 0;
		for(int i=0; i< posiciones.length; i++){
			
			auxiliar = i;
			
			
			// Each card animates to its neighbour slot's offset, the next slot when moving down
			// and the previous one when moving up, wrapping at the ends. Even for salto 2 this
			// pass moves only one slot; ValoresPosiciones(true) starts the second.
			if(salto> 0)
				posAux = i+1;
			else
				posAux = i-1;
			
			if(posAux >= posiciones.length) posAux -= posiciones.length;
			else if(posAux < 0) posAux += posiciones.length;
			
			
			// With 8 cards and salto 1, slots 0 to 5 take this branch and 6 and 7 take the other;
			// with salto -1 every slot takes this one. Only these listeners restack and lock touch
			// at start, and only the other ones restack again on end for downward steps.
			if(i < posiciones.length-1 - salto){
				
					
				AnimacionCategoriasPadre animation;
				boolean movercabecera =false;
				
				// The header flag is set only for taps in the top header zone, including y exactly
				// one header high.
				if(y>0 && y<=adapter.getAltoCabecera()){
					movercabecera=true;
				}
				
				// The two trailing flags separate the card becoming expanded, the card that was
				// expanded, and the rest.
				if(posicionCreciente == i)
					animation = new AnimacionCategoriasPadre(Todoslayouts.get(i),posiciones[i],posiciones[posAux],Todosparams.get(i),this,movercabecera,true,true);
				else if(i== poscrecAnt)
					animation = new AnimacionCategoriasPadre(Todoslayouts.get(i),posiciones[i],posiciones[posAux],Todosparams.get(i),this,movercabecera,true,false);
				else
					animation = new AnimacionCategoriasPadre(Todoslayouts.get(i),posiciones[i],posiciones[posAux],Todosparams.get(i),this,movercabecera,false,false);
				
				
				
				animation.setFillAfter(true);
				animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						// Only the first animation to start restacks and locks touch; organizar is
						// reset before each pass.
						if(organizar==0){
							if(salto !=-1){
								OrganizarLayoutsParaAnimacion();
							}
							puedeTocar =false;
							organizar ++;
						}
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						
						// Downward steps commit through ValoresPosiciones, which acts only at its
						// counter's threshold. Upward steps commit once, when contArriba shows
						// this is the last of the window's animations to end.
						vecesColocados++;
						if(salto == 1)
							ValoresPosiciones(false);
						else if(salto == 2){
							ValoresPosiciones(true);
						}
						else{
							
							if(contArriba == Todoslayouts.size()-1)
								ValoresPosicionesArriba();
						}
						contArriba++;
						
					
					}
				});
				Todoslayouts.get(i).startAnimation(animation);
				
			}
			else{
				
				
				AnimacionCategoriasPadre animation;
				boolean movercabecera =false;
				
				if(y>0 && y<=adapter.getAltoCabecera()){
					movercabecera=true;
				}
				
				if(posicionCreciente == i)
					animation = new AnimacionCategoriasPadre(Todoslayouts.get(i),posiciones[i],posiciones[posAux],Todosparams.get(i),this,movercabecera,true,true);
				else if(i== poscrecAnt)
					animation = new AnimacionCategoriasPadre(Todoslayouts.get(i),posiciones[i],posiciones[posAux],Todosparams.get(i),this,movercabecera,true,false);
				else
					animation = new AnimacionCategoriasPadre(Todoslayouts.get(i),posiciones[i],posiciones[posAux],Todosparams.get(i),this,movercabecera,false,false);
						
						
						
						
				
				animation.setFillAfter(true);
				animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						
						vecesColocados++;
						if(salto == 1){
							ValoresPosiciones(false);
							OrganizarLayoutsParaAnimacion();
						}
						else if(salto == 2){
							ValoresPosiciones(true);
							OrganizarLayoutsParaAnimacion();
						}
						else{
							
							if(contArriba == Todoslayouts.size()-1)
								ValoresPosicionesArriba();
						}
						contArriba++;
					
					}
				});
				
					
				Todoslayouts.get(i).startAnimation(animation);
				
			}
			
		
			
		}
		// A one-slot downward step also restacks right after starting the animations.
		requestLayout();
		if(salto==1){
			ReorganizarLayouts();
		}
	
	}
	/**
	 * Mirror of anadirNuevo for an upward step: moves the loaded range one category forward,
	 * wrapping past the end to 0. It then puts adapter category ultimacarga in the bottommost slot
	 * at child index 0.
	 */
	private void anadirNuevoSubir(){
		
		primeracarga++;
		ultimacarga++;
		
		if(primeracarga >= layoutsCentrales.size()){
			primeracarga = 0;
		}
		
		if(ultimacarga  >= layoutsCentrales.size()){
			ultimacarga = 0;
		}
		
		int maximo = posicionMargenMaximo();
		
		removeView(Todoslayouts.get(maximo));
		
		
		Todoslayouts.set(maximo,(FichaCategorias) adapter.getCategoria(ultimacarga));
		addView(Todoslayouts.get(maximo),0,Todosparams.get(maximo));
		
		Todoslayouts.get(maximo).colocarPaddingCabeza();
		
		Todoslayouts.get(maximo).setClickable(true);
		for(int i=0;i<Todoslayouts.size();i++){
			
		}
		ColocarAlturas();
		
	}
	/**
	 * Commits an upward step by rotating offsets right by one, so [a, b, c] becomes [c, a, b] and
	 * each card holds the offset of the slot before it, where its animation ended. Then the bottom
	 * card is replaced, out-of-range cards are wrapped, the stack is restacked and taps are
	 * allowed again.
	 */
	public void ValoresPosicionesArriba(){
		float aux = posiciones[posiciones.length - 1];
		for(int i= posiciones.length-1;i>=0;i--){
		
			if(i == 0) posiciones[i] = aux;
			else posiciones[i] = posiciones[i-1];
		}
		anadirNuevoSubir();
		
		RecolocacionEnLista();
		
		ReorganizarLayouts();
		puedeTocar = true;
	
	}
	/**
	 * The bottommost card is brought forward first. Every other card, brought forward after it in
	 * circular order from the topmost, is then drawn above it.
	 */
	public void OrganizarLayoutsParaAnimacion(){
			int maximo = posicionMargenMaximo();
			
			Todoslayouts.get(maximo).bringToFront();
			int minimo = posicionMargenMinimo();
			for(int i=minimo;i<Todoslayouts.size();i++){
				if(i!= maximo)
					Todoslayouts.get(i).bringToFront();
			}
			if(minimo != 0){
				
				for(int i=0; i<minimo;i++){
					if(i!= maximo)
						Todoslayouts.get(i).bringToFront();
				}
			}
	}
	/**
	 * Once posiciones.length-1 animations have ended, rotates offsets left by one, so [a, b, c]
	 * becomes [b, c, a], then replaces the topmost card and allows taps again. With b true it
	 * moves the expansion back one more index and runs a second one-slot downward pass, whose
	 * listeners call back here with false.
	 */
	public void ValoresPosiciones(boolean b){
		
		if (vecesColocados==posiciones.length-1){
			float aux = posiciones[0];
			for(int i=0;i<posiciones.length;i++){
				if(i == posiciones.length-1) posiciones[i] = aux;
				else posiciones[i] = posiciones[i+1];
			}
			
			vecesColocados = 0;
			
			for(int i=0; i< posiciones.length; i++){
				
			}
									
			anadirNuevo();
			
			puedeTocar = true;
			
			if(b){
				

				// Reset so the second pass's first starting animation restacks and locks touch
				// again.
				organizar = 0;
				int poscrecAnt = posicionCreciente;
				posicionCreciente--;
				if(posicionCreciente<0){
					posicionCreciente = posicionCreciente + posiciones.length;
				}
				for(int i=0; i< posiciones.length; i++){
					auxiliar = i;
					
					
					// salto is still 2 here, so with 8 cards slots 0 to 4 animate with the header
					// flag set and the rest without it.
					if(i < posiciones.length-1 - salto){
						posAux = i+1;
						if(posAux >= posiciones.length) posAux -= posiciones.length;
						else if(posAux < 0) posAux += posiciones.length;
						
						AnimacionCategoriasPadre animation;
						if(posicionCreciente == i)
							animation = new AnimacionCategoriasPadre(Todoslayouts.get(i),posiciones[i],posiciones[posAux],Todosparams.get(i),this,true,true,true);
						else if(i== poscrecAnt)
							animation = new AnimacionCategoriasPadre(Todoslayouts.get(i),posiciones[i],posiciones[posAux],Todosparams.get(i),this,true,true,false);
						else
							animation = new AnimacionCategoriasPadre(Todoslayouts.get(i),posiciones[i],posiciones[posAux],Todosparams.get(i),this,true,false,false);
						
						animation.setFillAfter(true);
						animation.setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
								if(organizar==0){
								OrganizarLayoutsParaAnimacion();
								puedeTocar =false;
								organizar ++;
								}
								
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								
								
								vecesColocados++;
								ValoresPosiciones(false);
							
							}
						});
						Todoslayouts.get(i).startAnimation(animation);
						
					}
					else{
						posAux = i+1;
						if(posAux >= posiciones.length) posAux -= posiciones.length;
						
						AnimacionCategoriasPadre animation;
						if(posicionCreciente == i)
							animation = new AnimacionCategoriasPadre(Todoslayouts.get(i),posiciones[i],posiciones[posAux],Todosparams.get(i),this,false,true,true);
						else if(i== poscrecAnt)
							animation = new AnimacionCategoriasPadre(Todoslayouts.get(i),posiciones[i],posiciones[posAux],Todosparams.get(i),this,false,true,false);
						else
							animation = new AnimacionCategoriasPadre(Todoslayouts.get(i),posiciones[i],posiciones[posAux],Todosparams.get(i),this,false,false,false);
						animation.setFillAfter(true);
						animation.setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
								
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								vecesColocados++;
								ValoresPosiciones(false);
							
							}
						});
						
						Todoslayouts.get(i).startAnimation(animation);
						
					}
					
				}
			}
		}
		
		
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){
		float y = ev.getY();
		
		switch(ev.getAction()){
		case (MotionEvent.ACTION_DOWN):
			movido=false;
			yAnterior=y;
			break;
		case (MotionEvent.ACTION_UP):
			if(movido==false && puedeTocar ==true){
				
				movimientoClick(y);
			}
			break;
		case (MotionEvent.ACTION_MOVE):
			if(Math.abs(yAnterior - y)>5){
				movido=true;
			}
			yAnterior=y;
			break;
		}
		return false;
	}
	
	/**
	 * Copies the current integer top margins; posicionesIniciales must already be sized to the
	 * window, as PonerMargenes does.
	 */
	public void cargarPosicionesIniciales(){
			for(int i=0;i<Todoslayouts.size();i++){
				posicionesIniciales[i] = Todosparams.get(i).topMargin;
			}
	}
	/**
	 * Runs a one-slot downward step as movimientoClick does for salto 1, but without a tap
	 * position, so the header flag is false and the expansion moves to the previous index.
	 */
	public void magnetismo(){
				
				salto = 1;
				int poscrecAnt = posicionCreciente;
				// With salto fixed at 1 this reduces to posicionCreciente - 1, wrapped to the last
				// index when it drops below 0.
				if(salto != 0){
					if(salto ==-1){
						posicionCreciente = posicionCreciente-(((salto * -1)/salto));
					}
					else{
						posicionCreciente = posicionCreciente-(((salto * -1)/-salto));
					}
					
					if(posicionCreciente<0){
							posicionCreciente = posicionCreciente + posiciones.length;
					}
					else if(posicionCreciente>=Todoslayouts.size()){
						posicionCreciente=0;
					}
				}
				
				
				if(salto != -1){
					OrganizarLayoutsParaAnimacion();
				}
				
				contArriba=0;
				organizar = 0;
				for(int i=0; i< posiciones.length; i++){
					
					auxiliar = i;
					
					
					if(salto> 0)
						posAux = i+1;
					else
						posAux = i-1;
					
					if(posAux >= posiciones.length) posAux -= posiciones.length;
					else if(posAux < 0) posAux += posiciones.length;
					
					
					// With 8 cards, slots 0 to 5 take this branch and 6 and 7 the else branch, as
					// in movimientoClick.
					if(i < posiciones.length-1 - salto){
						
							
						AnimacionCategoriasPadre animation;
						boolean movercabecera =false;
						if(posicionCreciente == i)
							animation = new AnimacionCategoriasPadre(Todoslayouts.get(i),posiciones[i],posiciones[posAux],Todosparams.get(i),this,movercabecera,true,true);
						else if(i== poscrecAnt)
							animation = new AnimacionCategoriasPadre(Todoslayouts.get(i),posiciones[i],posiciones[posAux],Todosparams.get(i),this,movercabecera,true,false);
						else
							animation = new AnimacionCategoriasPadre(Todoslayouts.get(i),posiciones[i],posiciones[posAux],Todosparams.get(i),this,movercabecera,false,false);
						
						
						
						animation.setFillAfter(true);
						animation.setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
								if(organizar==0){
									if(salto !=-1){
										OrganizarLayoutsParaAnimacion();
									}
									puedeTocar =false;
									organizar ++;
									
								}
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								
								vecesColocados++;
								if(salto == 1)
									ValoresPosiciones(false);
								else if(salto == 2){
									ValoresPosiciones(true);
								}
								else{
									if(contArriba == Todoslayouts.size()-1)
										ValoresPosicionesArriba();
								}
								contArriba++;
								
							
							}
						});
						Todoslayouts.get(i).startAnimation(animation);
						
					}
					else{
						
						
						AnimacionCategoriasPadre animation;
						boolean movercabecera =false;
						if(posicionCreciente == i)
							animation = new AnimacionCategoriasPadre(Todoslayouts.get(i),posiciones[i],posiciones[posAux],Todosparams.get(i),this,movercabecera,true,true);
						else if(i== poscrecAnt)
							animation = new AnimacionCategoriasPadre(Todoslayouts.get(i),posiciones[i],posiciones[posAux],Todosparams.get(i),this,movercabecera,true,false);
						else
							animation = new AnimacionCategoriasPadre(Todoslayouts.get(i),posiciones[i],posiciones[posAux],Todosparams.get(i),this,movercabecera,false,false);
								
								
								
								
						
						animation.setFillAfter(true);
						animation.setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
								
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								
								vecesColocados++;
								if(salto == 1){
									ValoresPosiciones(false);
									OrganizarLayoutsParaAnimacion();
								}
								else if(salto == 2){
									ValoresPosiciones(true);
									OrganizarLayoutsParaAnimacion();
								}
								else{
									
									if(contArriba == Todoslayouts.size()-1)
										ValoresPosicionesArriba();
								}
								contArriba++;
							
							}
						});
						
							
						Todoslayouts.get(i).startAnimation(animation);
						
					}
					
				
					
				}
				requestLayout();
				if(salto==1){
					ReorganizarLayouts();
				}
	}
}
