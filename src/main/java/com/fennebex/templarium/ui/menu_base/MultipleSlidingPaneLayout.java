package com.fennebex.templarium.ui.menu_base;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

/**
 * Stacks its children as panels. The last child is the top panel shown at first, and the visible
 * one is always getChildAt(getChildCount() - 1 - panelesTotalmenteDesplazados). Sliding a panel
 * left uncovers the one below it, and the slid panels peek out in a strip espacioIzquierda pixels
 * wide on the left.
 */
public class MultipleSlidingPaneLayout extends ViewGroup {
	
	// Número máximo de paneles que se pueden desplazar
	private int numPanelesDeslizables;
	
	/**
	 * While true, dispatchTouchEvent returns false, so every touch is dropped until the slide
	 * animation ends.
	 */
	private boolean animando;
	
	// Variable que contiene el número de paneles actualmente desplazados
	private int panelesTotalmenteDesplazados;
	// Total de pixeles que estamos deslizando en el panel desplazado
	private int movimientoTotal;
	// Flag que indica si estamos deslizando un panel o no
	private boolean seMovio;
	// Flag que indica si hemos pulsado fuera del panel que estamos visualizando
	private boolean clickFuera;
	
	// Espacio que dejamos libre a la izquierda
	private int espacioIzquierda;
	
	// Referencia al Listener para el cambio en el panel visualizado
	private OnPaneChangedListener onPaneChangedListener;
	
	// Velocidad del deslizamiento en píxeles por segundo, calculada con la posición x anterior
	// y la actual del último evento de movimiento
	private long velocidadSlide;
	// Variable que contiene la última posición del elemento que estamos moviendo
	private Point posicionMovimiento;
	// Variable de referencia para detectar movimientos horizontales
	private Point referenciaDeteccionToque;
	// Guardamos el punto en el que hicimos el primer toque a la pantalla
	private Point posicionToqueInicial;
	// Timestamp desde el último evento de movimiento
	private long timestampUltimoEvento;
	
	// Flag para permitir el uso del onTouch del super en las ocaciones en que sea necesario
	private boolean superOnTouch;
	// Contiene una referencia al elemento recibiendo los toques en este momento
	private View touchedChild;
	/**
	 * Owner of the current gesture: 0 while undecided, then MENU (this layout slides), CONTENIDO
	 * (the visible panel) or SUPER (ViewGroup's own handling). It is reset to 0 when the gesture
	 * ends.
	 */
	private int elementoRecibiendoToque;
	private static final int MENU = 1;
	private static final int CONTENIDO = 2;
	private static final int SUPER = 3;
	
    public MultipleSlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        setWillNotDraw(false);
        this.numPanelesDeslizables = 1;
    }

    public MultipleSlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        setWillNotDraw(false);
        this.numPanelesDeslizables = 1;
    }
    
    public MultipleSlidingPaneLayout(Context context){
    	super(context);
        setWillNotDraw(false);
        this.numPanelesDeslizables = 1;
    }

	public int getNumPanelesDeslizables() {
		return numPanelesDeslizables;
	}

	public void setNumPanelesDeslizables(int numPanelesDeslizables) {
		this.numPanelesDeslizables = numPanelesDeslizables;
	}

	public int getEspacioIzquierda() {
		return espacioIzquierda;
	}


	public void setEspacioIzquierda(int espacioIzquierda) {
		this.espacioIzquierda = espacioIzquierda;
	}

	/**
	 * Routes touches itself instead of using the default dispatch. Once the finger has moved more
	 * than 10 px, one owner is chosen, and every later event of that gesture goes only to it.
	 */
	@Override
    public boolean dispatchTouchEvent(MotionEvent event){
    	boolean salida;
    	
    	if(!animando){
    		switch (event.getAction()) {
	    		
	    		// Primer toque a la pantalla
	    		case MotionEvent.ACTION_DOWN:
	    			// Instanciamos los parametros referentes a los toques de la pantalla
	    			onTouchEvent(event);
	    			
	    			// El primer toque se da tanto al super como al panel visible
	    			superOnTouch = true;
	    			// superOnTouch sends this call to ViewGroup's handler. The call just before it
	    			// stored the start points that later moves rely on.
	    			onTouchEvent(event);
	    			superOnTouch = false;
	    			
	    			// When any panel is slid, the visible panel is laid out espacioIzquierda
	    			// further right, so x is moved into its coordinates. For example, with a 100
	    			// px strip a touch at x=350 reaches the panel as x=250.
	    			event.setLocation(panelesTotalmenteDesplazados < 1 ? event.getX() : event.getX() - espacioIzquierda, event.getY());
	    			getChildAt(getChildCount() - 1 - panelesTotalmenteDesplazados).dispatchTouchEvent(event);
	    			break;
	    		
	    		// Segundo y n toques a la pantalla
	    		case MotionEvent.ACTION_MOVE:
	    			// Once an owner exists, the 10 px threshold is skipped and events go straight
	    			// to that owner.
	    			if(elementoRecibiendoToque != 0){
	    				
	    				switch(elementoRecibiendoToque){
        		
	    					case MENU:
		    					onTouchEvent(event); // Si es el menú enviamosle el evento al slide
		    					return true; // y salimos
		    					
		    				case CONTENIDO:
		    					// Repasar coordenadas correctas
		    					event.setLocation(panelesTotalmenteDesplazados < 1 ? event.getX() : event.getX() - espacioIzquierda, event.getY());
			    				touchedChild.dispatchTouchEvent(event);
			    				return true;
			    				
		    				case SUPER:
		    					superOnTouch = true;
		    					onTouchEvent(event);
		    					superOnTouch = false;
		    					return true;
		    					
		    				default:
		    					return false;
	    				}

	    			}
	    			
	    			// Solo actuamos si el toque se ha desplazado más de 10 píxeles
	    			if (Math.abs(posicionToqueInicial.x - event.getX()) > 10 || Math.abs(posicionToqueInicial.y - event.getY()) > 10) {
	    				boolean tomado = false;
	    				
	    				// The slide logic decides first: it sets seMovio on a horizontal drag that
	    				// may open or close a panel.
	    				View panelVisible = getChildAt(getChildCount() - 1 - panelesTotalmenteDesplazados);
	    				onTouchEvent(event);
	    				
	    				if(seMovio){
	    					MotionEvent cancelar = MotionEvent.obtain(event);
	    					cancelar.setAction(MotionEvent.ACTION_CANCEL);
	    					panelVisible.dispatchTouchEvent(cancelar);
	    					cancelar.recycle();
	    					elementoRecibiendoToque = MENU;
	    					return true; // Tomamos el evento porque estamos deslizando
	    				}
	    				
	    				// Si no se movio y no pulsamos fuera, pasamos el toque al panel visible
	    				if(!clickFuera){
	    					event.setLocation(panelesTotalmenteDesplazados < 1 ? event.getX() : event.getX() - espacioIzquierda, event.getY());
		    				// The child is kept so the rest of the gesture reaches the same view.
		    				touchedChild = getChildAt(getChildCount() - 1 - panelesTotalmenteDesplazados);
		    				tomado = touchedChild.dispatchTouchEvent(event);
		    				
		    				elementoRecibiendoToque = CONTENIDO;
	    				}
	    				
	    				if(tomado){
	    					elementoRecibiendoToque = CONTENIDO;
	    					return true;
	    				}
	    				
	    				// Nadie ha tomado el toque, así que se lo pasamos al super
	    				superOnTouch = true;
	    				tomado = onTouchEvent(event);
	    				superOnTouch = false;
	    				
	    				if(tomado){
	    					elementoRecibiendoToque = SUPER;
	    					return true;
	    				}
	    				
	    			}

	    			break;
	    			
    			// Fin del toque y cualquier otro evento
	    		default:
	    			if(event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP)
	    				break;
	    			// Covers UP, CANCEL and other non-pointer actions. If no owner was chosen (a tap), a
	    			// tap on the left strip closes the top slid panel, and any other tap goes to
	    			// the visible panel.
	    			switch(elementoRecibiendoToque){
	    		
		    			case MENU:
			    			onTouchEvent(event); // Si es el menú enviamosle el evento al slide
			    			break;
			    			
			    		case CONTENIDO:
			    			event.setLocation(panelesTotalmenteDesplazados < 1 ? event.getX() : event.getX() - espacioIzquierda, event.getY());
			    			touchedChild.dispatchTouchEvent(event);
			    			break;
			    			
			    		case SUPER:
			    			superOnTouch = true;
			    			onTouchEvent(event);
			    			superOnTouch = false;
			    			break;
			    			
			    		default:
			    			if(panelesTotalmenteDesplazados > 0 && event.getX() <= espacioIzquierda){
			    				cerrarPanel();
			    			}else{
			    				event.setLocation(panelesTotalmenteDesplazados < 1 ? event.getX() : event.getX() - espacioIzquierda, event.getY());
			    				getChildAt(getChildCount() - 1 - panelesTotalmenteDesplazados).dispatchTouchEvent(event);
			    			}
	    			}

	    			// Gesture state is cleared here so the next ACTION_DOWN starts undecided.
	    			clickFuera = false;
    				elementoRecibiendoToque = 0;
    				touchedChild = null;
    			}
    		
    		salida = true;
    	}
    	else
    		salida = false;
    	
    	return salida;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	boolean salida = false;
    	
    	// Set only around calls from dispatchTouchEvent, to reach ViewGroup's default handling
    	// instead of the slide logic.
    	if (superOnTouch) {
    		return super.onTouchEvent(event);
    	}
    	
        switch (event.getAction()) {
        	
	        case MotionEvent.ACTION_DOWN:
		       
	        	// A touch on the left strip while a panel is slid marks clickFuera. Only such a
	        	// touch can drag a slid panel back or close it with a tap.
	        	if(panelesTotalmenteDesplazados > 0 && event.getX() <= espacioIzquierda){
		        	clickFuera = true;
		        }
	        	
	        	posicionToqueInicial = new Point(Math.round(event.getX()), Math.round(event.getY()));
	        	posicionMovimiento = new Point(Math.round(event.getX()), Math.round(event.getY()));
	        	referenciaDeteccionToque = new Point(Math.round(event.getX()), Math.round(event.getY()));
	        	timestampUltimoEvento = event.getEventTime();
	        	salida = seMovio;
		        
		        break;
		       
	        case MotionEvent.ACTION_UP:
	           
	        case MotionEvent.ACTION_CANCEL:
		
	        	if(clickFuera && !seMovio){
	        		cerrarPanel();
	        	}else if (Math.abs(velocidadSlide) < 200) {
		        	if(movimientoTotal > (getMeasuredWidth() - espacioIzquierda) / 2){
		   				animar(false);
		   			}else{
		   				animar(true);
		   			}
	        	}else{
	        		// On a fast release the direction decides: a positive speed (finger moving
	        		// right) returns the panel, a negative one slides it away. The speed also
	        		// shortens the animation.
	        		if(velocidadSlide > 0){
	        			animar(true, velocidadSlide);
	        		}else{
	        			animar(false, velocidadSlide);
	        		}
	        	}
	
	        	seMovio = false;
	        	velocidadSlide = 0;
	        	salida = true;
	           
	        	break;
		           
	        case MotionEvent.ACTION_MOVE:
	           
	        	if (posicionMovimiento != null){
	        		// Pixels per second from the x change since the last move. For example, 30 px
	        		// in 15 ms gives 2000 px/s.
	        		velocidadSlide = (long)(((double)event.getX() - posicionMovimiento.x) * 1000 / (event.getEventTime() - timestampUltimoEvento));
	        	}
	        		
	        	// Guardamos el utimo timestamp de evento de movimiento
	        	timestampUltimoEvento = event.getEventTime();
	        		
	        	// Guardamos la última posición en la que se movió
	        	posicionMovimiento = new Point(Math.round(event.getX()), Math.round(event.getY()));
	        		
	        	// While the drag is more vertical than horizontal, the reference follows the
	        	// finger and no slide starts.
	        	if(Math.abs(posicionMovimiento.y - referenciaDeteccionToque.y) > Math.abs(posicionMovimiento.x - referenciaDeteccionToque.x) && !seMovio){
	        		referenciaDeteccionToque = new Point(Math.round(event.getX()), Math.round(event.getY()));
	        	}else if(!seMovio && Math.abs(posicionToqueInicial.x - posicionMovimiento.x) > 10 && movimientoTotal == 0){
	        		if(posicionToqueInicial.x - posicionMovimiento.x > 0){
	        			// A leftward drag slides the visible panel away only while fewer than
	        			// numPanelesDeslizables panels are slid.
	        			if(panelesTotalmenteDesplazados < numPanelesDeslizables){
	        				seMovio = true;
	        			}
	        		}else{
	        			// A rightward drag that began on the left strip takes the top slid panel
	        			// back. The count drops, and the start x moves by the width minus the
	        			// strip, so the offset begins near its maximum. With width 1080, a 100 px
	        			// strip and a touch at 50, the start becomes 1030.
	        			if(panelesTotalmenteDesplazados > 0 && clickFuera){
	        				seMovio = true;
	        				posicionToqueInicial.x += getMeasuredWidth();
	        				if(panelesTotalmenteDesplazados > 0)
	        					posicionToqueInicial.x -= espacioIzquierda;
	        				panelesTotalmenteDesplazados--;
	        			}
	        		}
	        	}
	        	
	        	if (seMovio) {
	        			
	        		// Offset the current panel is pushed left, kept within 0 and the width minus
	        		// espacioIzquierda.
	        		movimientoTotal = posicionToqueInicial.x - posicionMovimiento.x;
	        			
	        		if (movimientoTotal > getMeasuredWidth() - espacioIzquierda)
	        			movimientoTotal = getMeasuredWidth() - espacioIzquierda;
	        			
	        		if (movimientoTotal < 0)
	        			movimientoTotal = 0;
	        			
		            // onLayout reads movimientoTotal, so the panels move only after this relayout.
		            requestLayout();
	        		salida = true;
	        		
	        	} else {
	        		salida = seMovio;
	        	}
	            
	            break;
        }
    	
    	return salida;
    }
    
    /**
     * Returns false when no panel is slid. Otherwise the top slid panel starts from its fully slid
     * offset and animates back to 0.
     */
    public boolean cerrarPanel(){
		boolean salida = true;
		
		if(panelesTotalmenteDesplazados > 0){
			movimientoTotal = getMeasuredWidth() - espacioIzquierda;
			panelesTotalmenteDesplazados--;
			animar(true);
		}else
			salida = false;
		
		return salida;
	}
	
	/**
	 * Bounded by the child count only, not by numPanelesDeslizables.
	 */
	public void abrirPanel(){
		// Si no hemos llegado al ultimo panel lo mostramos
		if(panelesTotalmenteDesplazados < getChildCount() - 1){
			movimientoTotal = 0;
			animar(false);
		}
		
	}
	
	private void animar(boolean derecha){
		animar(derecha, 0);
	}
	
	/**
	 * derecha animates the offset to 0 (the panel comes back); otherwise it animates to the width
	 * minus espacioIzquierda.
	 */
	private void animar(boolean derecha, long velocidad){
		animando = true;
		
		long velocidadAbsoluta = Math.abs(velocidad);
		
		final int posFinal;
		final int posInicial;
		if(derecha){
			posFinal = 0;
			posInicial = movimientoTotal; // Izquierda hacia la derecha
		}else{
			posFinal = getMeasuredWidth() - espacioIzquierda;
			posInicial = movimientoTotal; // Movimiento desde la derecha hacia la izquierda
		}
		
		Animation abrir = new Animation() {
			
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if(animando){
					// Linear step from the start offset to the end offset, clamped to the same
					// range as a drag.
					movimientoTotal = (int) ((posFinal - posInicial) * interpolatedTime + posInicial);

					if(movimientoTotal > getMeasuredWidth() - espacioIzquierda)
						movimientoTotal = getMeasuredWidth() - espacioIzquierda; 
					if(movimientoTotal < 0)
						movimientoTotal = 0;
					
					requestLayout();
				}
			}
		};
		abrir.setInterpolator(new LinearInterpolator());
		abrir.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				animando = false;
				
				// Si seguimos dentro de la pantalla
				if(movimientoTotal > (getMeasuredWidth() - espacioIzquierda) / 2){
					if(panelesTotalmenteDesplazados < getChildCount() - 1)
						panelesTotalmenteDesplazados++;
					
					movimientoTotal = 0;
					
					requestLayout();
				}
				
				if(onPaneChangedListener != null){
					// The listener receives the child index of the panel now visible.
					int indicePanel = getChildCount() - 1 - panelesTotalmenteDesplazados; 
					onPaneChangedListener.OnPaneChangedListener(indicePanel, getChildAt(indicePanel));
				}
			}
		});
		
		
		// A full slide takes 200 ms, scaled by distance; a fling divides this by its speed in
		// px/ms. Half the distance takes 100 ms, or 50 ms at 2000 px/s.
		float duracion = 200f * (Math.abs(posFinal - posInicial) / (float)(getMeasuredWidth() - espacioIzquierda));
		
		if(velocidadAbsoluta > 0)
			duracion = duracion / (velocidadAbsoluta / (float)1000);
		
		abrir.setDuration(Math.round(duracion));
		
		startAnimation(abrir);
	}
	
	/**
	 * The top child (i == 0) is measured at full width. Every other child loses espacioIzquierda,
	 * matching the shift in onLayout.
	 */
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        final int childCount = getChildCount();
        
        for (int i = 0; i < childCount; i++) {
        	final View child = getChildAt(childCount - i - 1);
        	
        	int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(i > 0 ? getMeasuredWidth() - espacioIzquierda : getMeasuredWidth(), MeasureSpec.EXACTLY);
        	int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }

	}
	
	/**
	 * Children are walked from the top one (i == 0) downward. Slid panels share the left strip,
	 * the current one is offset by movimientoTotal, and the rest stay in place.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft;
        int childRight;
        
        
        final int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
        	final View child = getChildAt(childCount - i - 1);
            
            // Paneles ya desplazados
            if(i < panelesTotalmenteDesplazados){
            	
            	// Right edges are spread across the strip and narrow as the current panel slides.
            	// With a 100 px strip and one slid panel, the edge is at 100 when the offset is 0
            	// and at 50 at the full offset.
            	childRight = (int) (0 + (i + 1) * (((float)espacioIzquierda / panelesTotalmenteDesplazados) - (espacioIzquierda * ((float)movimientoTotal / (getMeasuredWidth() - espacioIzquierda)) / (panelesTotalmenteDesplazados + 1)) / panelesTotalmenteDesplazados));
            	childLeft = childRight - (getMeasuredWidth() + 0);
            	
            	
        	}else if(i == panelesTotalmenteDesplazados){
        		childLeft = 0 - movimientoTotal;
        		childRight = childLeft + (getMeasuredWidth() + 0);
            	
        	}else{
        		childLeft = 0;
            	childRight = getMeasuredWidth();
        	}
            
            // Para evitar el ancho total del panel
            if(i > 0) childLeft += espacioIzquierda;
            
            child.layout(childLeft, 0, childRight, getMeasuredHeight());
        }

	}

	public void setOnPaneChangedListener(
			OnPaneChangedListener onPaneChangedListener) {
		this.onPaneChangedListener = onPaneChangedListener;
	}
	
	public int getPanelesTotalmenteDesplazados() {
		return panelesTotalmenteDesplazados;  
	}
	
}
