/*
 * Builds a list row in code that slides open like a drawer: a FrameLayout holds a black lower
 * layer of action buttons, added first, and a white upper layer of content, added second so that
 * it draws on top. Each public setter builds its child views on its first call, guarded by a
 * matching "Built" flag, and appends them to one of the layers, so the order of first setter calls
 * sets the left-to-right order of views. The row opens and closes by changing the upper layer's
 * left margin, with an equal negative right margin, between 0 and margenMaximo. A drag in the
 * touch listener moves that margin directly, while abrir and cerrar animate it. The flags seMovio,
 * longPressed, panCancelled and abierto are shared by the touch listener, the long-press listener,
 * clickAction and the animation methods, which read them to decide whether a gesture is a tap, a
 * drag or a toggle.
 */
package com.fennebex.templarium.ui.lista_mapa;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennebex.templarium.R;
import com.fennebex.templarium.util.PointsEllipsizeTextView;
import com.fennebex.templarium.util.Typefaces;
import com.fennebex.templarium.util.Util;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class FilaListaMapa extends FrameLayout{

	/**
	 * capaSuperior is the sliding foreground that holds the title, image, date, price, arrow and
	 * alert views. capaInferior is the background that holds the action buttons; they are
	 * uncovered as capaSuperior moves right.
	 */
	private LinearLayout capaSuperior, capaInferior;
	private LinearLayout tituloYSubtitulo, linearSubTitulo,fecha;
	private TextView titulo, subtitulo, aviso, dia, mes, cabecera;
	private ImageView imagen, mascara, imagenFavorito,
			imagenLlamar, imagenLlevame, imagenConpartir, imagenDetallesFicha;
	/**
	 * margenBase is the upper layer's left margin, captured on ACTION_DOWN. desplazamiento is the
	 * raw horizontal distance from the touch start. margenMaximo is the fully open margin, four
	 * button widths.
	 */
	private int margenBase,
			desplazamiento,
			margenMaximo;
	/**
	 * longPressed, seMovio and panCancelled are reset on every ACTION_DOWN and describe the
	 * current gesture. abierto records the last target of abrir or cerrar. Each "Built" flag makes
	 * its build method run once per instance, so views are created once and then reused.
	 */
	private boolean longPressed,
			seMovio,
			abierto,
			paning,
			franjaBuilt,
			botonDetallesBuilt,
			botonAvisameBuilt,
			botonFavoritoBuilt,
			botonLlevameBuilt,
			botonCompartirBuilt,
			botonLlamarBuilt,
			tituloSubtituloBuilt,
			imagenBuilt,
			flechaBuild,
			TextoPreciosBuilt,
			avisoSeleccionado,
            fechaBuilt,
            openClickEnabled,
            botonCancelarAvisoBuilt,
            panCancelled;
	private View franjaIz, separadorAvisame;
	private TextView textoLlamar, textoLlevame, textoFavorito, textoConpartir, textoDetallesFicha, textoAvisame, txtPrecio,cancelarAviso;
	private LinearLayout botonLlamar, botonFavoritos, botonCompartir, botonDetallesFicha, botonLlevame, avisameImgTxt, avisame;
	private ImageView flecha, campana;
	/**
	 * openListener and closeListener are notified at the start of abrir and cerrar. clickListener
	 * receives taps through clickAction. panStart is called once per drag, when the drag passes
	 * the threshold. It is invoked without a null check, so setPanStart must be called before
	 * panning is enabled.
	 */
	private View.OnClickListener openListener, closeListener, clickListener, panStart;
    private FrameLayout contenedorImagen;
	
	
	/**
	 * Every constructor calls buildCapas, so both layers exist before any setter can run.
	 */
	public FilaListaMapa(Context context,AttributeSet attrs) {
		super(context, attrs);
		
		buildCapas();
	}
	public FilaListaMapa(Context context) {
		super(context);	
		
		buildCapas();
	}
	
	
	public FilaListaMapa(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);	
		
		buildCapas();
	}
	/**
	 * margenMaximo is four times the button width dimension, rounded; for example, a 60 px button
	 * gives 240 px. That is exactly the room needed to uncover four fixed-width buttons.
	 */
	private void buildCapas(){
		margenMaximo = Math.round(getContext().getResources().getDimension(
				R.dimen.ancho_boton_fila_lista_mapa)*4);
		int margenFlujo = Math.round(getContext().getResources().getDimension(
				R.dimen.ancho_boton_fila_lista_mapa)*4);
		// The lower layer must be added before the upper one, because a FrameLayout draws later
		// children above earlier ones; swapping these calls would hide the content behind the
		// buttons.
		buildCapaInferior();
		buildCapaSuperior();
	}
	
	/**
	 * On the first call this builds the whole title block, meaning the title, the subtitle row and
	 * the alert text, and then sets only the title text.
	 */
	public void setTitulo(String titulo){
		if (!tituloSubtituloBuilt){
			buildTituloSubtitulo();
		}
		this.titulo.setText(titulo);
	}
	/**
	 * This shares the same lazy build as setTitulo, so whichever of the two is called first
	 * creates the title block.
	 */
	public void setAviso(String textoAviso) {
		if (!tituloSubtituloBuilt){
			buildTituloSubtitulo();
		}
		this.aviso.setText(textoAviso);
	}
	/**
	 * titulo exists only after setTitulo, setAviso or setSubtitulo has built the title block, so
	 * one of them must be called before this method.
	 */
	public void negritaTitulo(boolean negrita){
		if(negrita){
			this.titulo.setTypeface(Typefaces.getNormalTypeface(),Typeface.BOLD );
		}else{
			this.titulo.setTypeface(Typefaces.getNormalTypeface(),Typeface.NORMAL );
		}
	}
	/**
	 * subtitulo must be non-null because it is trimmed. A blank value, after trimming, hides the
	 * whole subtitle row and centres the title vertically. A non-blank value shows the row and
	 * optionally strikes the text through.
	 */
	public void setSubtitulo(String subtitulo, boolean tachar){

		if (!tituloSubtituloBuilt){
			buildTituloSubtitulo();
		}
		
        // In the blank case the title's top margin is zeroed so that the lone title sits in the
        // vertical centre instead of being pushed down by the spacing meant for two lines.
        if(subtitulo.trim().equals("")){
        	
        	linearSubTitulo.setVisibility(View.GONE);
            tituloYSubtitulo.setGravity(Gravity.CENTER_VERTICAL);
            titulo.setGravity(Gravity.CENTER_VERTICAL);
            
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) titulo.getLayoutParams();
            param.topMargin = 0;
            titulo.setLayoutParams(param);
            capaSuperior.setGravity(Gravity.CENTER_VERTICAL);

    }
    else{
    	linearSubTitulo.setVisibility(View.VISIBLE);
        this.subtitulo.setText(subtitulo);

         
        // The strike-through flag is set with OR or cleared with AND-NOT, so other paint flags
        // such as anti-aliasing are kept in both cases.
        if (tachar)
        {
            this.subtitulo.setPaintFlags(this.subtitulo.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        else
        {
            this.subtitulo.setPaintFlags(this.subtitulo.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
        }
    }
	}

    /**
     * dia must be a decimal integer string, or Integer.parseInt throws NumberFormatException. Zero
     * or a negative number hides the date block, and mes is used only when the day is positive.
     */
    public void setFecha(String dia, String mes)
    {
        if (!fechaBuilt)
        {
            buildFecha();
        }

        if(Integer.parseInt(dia)>0){
            this.fecha.setVisibility(View.VISIBLE);
            this.dia.setText(dia);

            // The month is cut to three characters, so for example "Septiembre" is shown as "Sep".
            // A month of three characters or fewer is shown unchanged.
            if (mes.length() > 3)
            {
                mes = mes.substring(0, 3);
            }
            this.mes.setText(mes);
        }
        else
        {
            this.fecha.setVisibility(View.GONE);
        }
    }

	/**
	 * The literal "borrar" hides the image container. Any other value is treated as a Picasso load
	 * target, resized to the square image dimension, centre-cropped, and shown with a loader
	 * placeholder while it loads.
	 */
	public void setImagen(String nombreimagen){
		if (!imagenBuilt){
			buildImagen();
		}
		
		if(!nombreimagen.equals("borrar")){
			contenedorImagen.setVisibility(View.VISIBLE);
			Picasso.with(getContext()).load(nombreimagen).
			resizeDimen(R.dimen.tamano_imagen_fila_lista_mapa, R.dimen.tamano_imagen_fila_lista_mapa).
			centerCrop().placeholder(R.drawable.icon_image_loader).into(imagen, new Callback()
            {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    FilaListaMapa.this.imagen.setImageDrawable(getResources().
                            getDrawable(R.drawable.icon_image_lost));
                }
            });
			
			
		}else{
			contenedorImagen.setVisibility(View.GONE);
		}
		
	}
	/**
	 * On the first call this adds a vertical strip to the upper layer, as wide as
	 * ancho_franja_item_lista and as tall as the row; every call then recolours it.
	 */
	public void setFranjaIz(int color){
		if (!franjaBuilt){
			buildFranjaIz();
		}
			
		franjaIz.setBackgroundColor(color);
	}
	/**
	 * A null action hides the call button. A non-null action only sets the listener and leaves
	 * visibility as it is, so a button hidden earlier stays hidden. The button is built, and
	 * placed in the lower layer, on the first call either way.
	 */
	public void setBotonLlamar(OnClickListener action){
		if (!botonLlamarBuilt){
			buildBotonLlamar();
		}
		
		if (botonLlamar != null){
			if (action == null){
				botonLlamar.setVisibility(View.GONE);
			}
			else{
				botonLlamar.setOnClickListener(action);
			}
		}
		
	}
	/**
	 * This follows the same rules as setBotonLlamar: the button is built on the first call, a null
	 * action hides it, and a non-null action only replaces the listener.
	 */
	public void setBotonLlevame(OnClickListener action){
		if (!botonLlevameBuilt){
			buildBotonLlevame();
		}
		
		if (botonLlevame != null){
			if (action == null){
				botonLlevame.setVisibility(View.GONE);
			}
			else{
				botonLlevame.setOnClickListener(action);
			}
		}
	}
	/**
	 * Unlike the call and directions buttons, a null action here is simply passed on as the
	 * listener, and the favourites button stays visible.
	 */
	public void setBotonFavoritos(OnClickListener action){
		if (!botonFavoritoBuilt){
			buildBotonFavorito();
		}
		
		if (botonFavoritos != null){
				botonFavoritos.setOnClickListener(action);
		}
	}
	/**
	 * The details button is built on the first call, and the action, null or not, becomes its
	 * click listener with no change to visibility.
	 */
	public void setBotonDetallesFicha(OnClickListener action){
		if (!botonDetallesBuilt){
			buildBotonDetalles();
		}
		
			botonDetallesFicha.setOnClickListener(action);
			
	
	}
	/**
	 * The share button follows the same pattern as favourites: it is built once, and the action is
	 * passed straight to setOnClickListener.
	 */
	public void setBotonConpartir(OnClickListener action){
		if (!botonCompartirBuilt){
			buildBotonCompartir();
		}
		
		if (botonCompartir != null){
				botonCompartir.setOnClickListener(action);
		}
		
	}
	/**
	 * With a non-null action, both the alert button and its cancel counterpart are built once and
	 * share the same listener, and avisoSeleccionado decides which one is shown. With a null
	 * action, whichever of the two already exists is hidden and nothing is built.
	 */
	public void setBotonAvisame(OnClickListener action){
		if (action != null){
			if (!botonAvisameBuilt){
				buildAvisame();
			}	
			if (!botonCancelarAvisoBuilt){
				buildCancelarAviso();
			}
				avisame.setOnClickListener(action);
				cancelarAviso.setOnClickListener(action);
				
				if(!avisoSeleccionado){
					cancelarAviso.setVisibility(GONE);
					avisame.setVisibility(VISIBLE);
				}else{
					cancelarAviso.setVisibility(VISIBLE);
					avisame.setVisibility(GONE);
				}
				
		
		}else{
			if(avisame != null){
			avisame.setVisibility(View.GONE);
			}
			if(cancelarAviso != null){
			cancelarAviso.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * These fields support the horizontal speed estimate: the time and raw position of the
	 * previous move sample, the last speed in pixels per millisecond, and the raw point where the
	 * touch began.
	 */
	private long momentoUltimoDesplazamiento;
	private Point posicionUltimoDesplazamiento;
	private float velocidadMovimiento;
	private Point inicioToque;
	
	/**
	 * Enabling installs a listener on the upper layer that drags it horizontally and, on release,
	 * snaps it open or closed. Disabling removes the listener.
	 */
	public void setPanEnabled(boolean enabled){
		if (enabled){
			capaSuperior.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean handled = false;
					
					// isClickable here refers to the row itself. When the row is not clickable,
					// every event is reported as handled, so the upper layer's own click and
					// long-click detection never sees it.
					if (!isClickable())
						handled = true;
					
					switch (event.getAction()){
					
					// Calling clearAnimation stops an open or close animation in progress, so
					// margenBase reads the margin where the layer currently is. The DOWN event is
					// left unhandled, unless the row is not clickable, so the upper layer can
					// still detect taps and long presses.
					case MotionEvent.ACTION_DOWN:
						//indicamos que es el primer movimiento del pan
						
						clearAnimation();
						
						longPressed = false;
						seMovio =  false;
						panCancelled = false;
						
						inicioToque = new Point(Math.round(event.getRawX()), Math.round(event.getRawY()));
						margenBase = ((FrameLayout.LayoutParams)capaSuperior.getLayoutParams()).leftMargin;
						momentoUltimoDesplazamiento = event.getEventTime();
						posicionUltimoDesplazamiento = new Point(inicioToque);
						
						break;
						
					// A snap decision is made only if the gesture became a drag and was not
					// cancelled by a long press or cancellPan.
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
								
						//si hemos movido el boton
						if (seMovio && !panCancelled){						
							
							//y la velocidad del movimiento es suficiente
							if (Math.abs(velocidadMovimiento) >= 1f){
								
								//si la velocidad en x es positiva se abre la fila
								if (velocidadMovimiento > 0f)
									abrir(velocidadMovimiento);
								
								//si la velocidad en x es negativa se cierra la fila
								else
									cerrar(velocidadMovimiento);
									
							}
							
							//si la velocidad del movimiento no es considerable,
							//se decide segun la posicion actual
							else{
								// A slow release is decided by position instead: with margenMaximo
								// at 240, a margin of 121 or more opens the row, and 120 or less
								// closes it.
								float margenAct = ((FrameLayout.LayoutParams)capaSuperior.getLayoutParams()).leftMargin;
								
								//si ya ha pasado la mitad en x del movimiento se abre
								if (margenAct > (margenMaximo / 2))
									abrir(0f);
								
								//si no ha pasado la mitad se devuelve al origen
								else
									cerrar(0f);								
							}
						}
						
						paning = false;
						
						break;
						
					// The speed is recomputed from the previous sample only when time has passed.
					// If two events share a timestamp, the old speed is kept, but the position
					// sample still advances.
					case MotionEvent.ACTION_MOVE:
												
						if (!panCancelled){
							long nuevoMomentoUltimoDesplazamiento = event.getEventTime();
							Point nuevaPosicionUltimoDesplazamiento = new Point(Math.round(event.getRawX()), Math.round(event.getRawY()));
							
							//calculamos la velocidad horizontal desde el último movimiento
							if ((nuevoMomentoUltimoDesplazamiento - momentoUltimoDesplazamiento) > 0){
								velocidadMovimiento = (float)(nuevaPosicionUltimoDesplazamiento.x - posicionUltimoDesplazamiento.x) /
										(float)(nuevoMomentoUltimoDesplazamiento - momentoUltimoDesplazamiento);
											
								momentoUltimoDesplazamiento = nuevoMomentoUltimoDesplazamiento;
							}
							posicionUltimoDesplazamiento = nuevaPosicionUltimoDesplazamiento;
							
							// The new margin is the starting margin plus the finger's travel,
							// clamped to the range 0 to margenMaximo. For example, with margenBase
							// 0 and margenMaximo 240, a travel of +300 gives 240 and a travel of
							// -50 gives 0.
							desplazamiento = Math.round(event.getRawX() - inicioToque.x);
							int margen = margenBase + desplazamiento;
							
							//ponemos límites al movimiento del botón y situamos el layout con
							//los márgenes ajustados para que se acople al movimiento
							if (margen > margenMaximo){
								margen = margenMaximo;
							}
							if (margen < 0){
								margen = 0;
							}

							// A dead zone of 10 px must be crossed before the drag starts; once
							// seMovio is set, every later move is applied. The negative right
							// margin keeps the layer at full width, so it shifts sideways instead
							// of being squeezed.
							if (Math.abs(margen - margenBase) > 10 || seMovio){
								if (!seMovio){
									panStart.onClick(FilaListaMapa.this);
								}
								paning = true;
								seMovio =  true;							
								FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)capaSuperior.getLayoutParams();
								params.leftMargin = margen;
								params.rightMargin = - params.leftMargin;
								capaSuperior.setLayoutParams(params);
							}
							
							// Once dragging, MOVE events are consumed. UP is still returned
							// unhandled, so the upper layer may fire a click, and clickAction
							// ignores that click by checking seMovio.
							handled |= seMovio;
						}
						
						break;
					}
					
					return handled;
				}
			});
		}
		else{
			capaSuperior.setOnTouchListener(null);
		}
	}
	
	/**
	 * This always makes the row clickable, which also stops the touch listener from consuming
	 * every event. When enabled, a long press without a drag toggles the row, and it sets
	 * panCancelled so the release that follows does not also snap the row.
	 */
	public void setOpenLongPressEnabled(boolean enabled){
		setClickable(true);
		if (enabled){
			
			capaSuperior.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					
					longPressed = true;
					
					if (!seMovio){
						panCancelled = true;
						if (abierto)
							cerrar();
						else
							abrir();
						return true;
					}
					return true;
				}
			});
		}
		else{
			capaSuperior.setOnLongClickListener(null);
		}
	}
	
	/**
	 * openClickEnabled starts out false, so a tap never toggles the row until this method is
	 * called with true.
	 */
	public void setOpenOnClickEnabled(boolean enabled){
		openClickEnabled = enabled;
	}
	
	/**
	 * A tap toggles the row only if there was no drag, no long press, and tap-opening is enabled.
	 * The external click listener is then called whenever there was no drag, whether or not the
	 * row toggled.
	 */
	private void clickAction(){
		if (!seMovio){
			if (!longPressed && openClickEnabled){
				if (abierto){
					cerrar();
				}
				else{
					abrir();
				}
			}
		}
		if (clickListener != null && !seMovio){
			clickListener.onClick(this);
		}
	}
	
	/**
	 * The upper layer is white, clickable, and routes its clicks to clickAction. Because
	 * setOnClickListener is overridden, this route is the only way external click listeners are
	 * reached.
	 */
	private void buildCapaSuperior(){
		capaSuperior = new LinearLayout(getContext());
		capaSuperior.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		capaSuperior.setOrientation(LinearLayout.HORIZONTAL);
		capaSuperior.setBackgroundColor(Color.rgb(255, 255, 255));
		
		capaSuperior.setClickable(true);
		capaSuperior.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickAction();
			}
		});
		
		capaSuperior.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		addView(capaSuperior);
	}

	
    /**
     * The price view is created only on the first call with a non-blank price, and the colour
     * passed on that call is kept; later calls never change it. Before the view exists, calls do
     * nothing, and a null price throws at trim before the null check.
     */
    public void setTextoPrecios(String precio, int color){
    			
		if (!TextoPreciosBuilt && !precio.trim().equals("")){
		 LinearLayout tvPrecios = new LinearLayout(getContext());
			LinearLayout.LayoutParams  LLparams = new LinearLayout.LayoutParams (0, LinearLayout.LayoutParams.WRAP_CONTENT,0.20f);
			txtPrecio = new TextView(getContext());
			
			LinearLayout.LayoutParams  LLparams2 = new LinearLayout.LayoutParams  ((int)android.view.ViewGroup.LayoutParams.WRAP_CONTENT,(int)getResources().getDimension(R.dimen.ancho_flecha_menu_ficha));
			LLparams2.rightMargin =30;
			txtPrecio.setLayoutParams(LLparams2);
			txtPrecio.setMinimumWidth((int) getResources().getDimension(R.dimen.ancho_minimo_precio));
			txtPrecio.setPadding(10,0, 10, 0);
			txtPrecio.setGravity(Gravity.CENTER);
			txtPrecio.setTextColor(getContext().getResources().getColor(R.color.blanco));
			txtPrecio.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tamano_letra_precio_bolsa));
			txtPrecio.setBackgroundColor(color);
			txtPrecio.setTypeface(Typefaces.getNormalTypeface());
	    	tvPrecios.setGravity(Gravity.RIGHT);
	    	tvPrecios.addView(txtPrecio);
			//building
			capaSuperior.addView(tvPrecios);
			TextoPreciosBuilt = true;

	}
		 // Only the exact empty string hides the price. A string of spaces is shown as it is.
		 if(precio != null && txtPrecio!= null){
            if(precio.equals(""))
                txtPrecio.setVisibility(View.GONE);
            else
            {
                txtPrecio.setVisibility(View.VISIBLE);
                txtPrecio.setText(precio);
            }

		}
	} 
	/**
	 * The arrow is created on the first non-blank value, with weight 0.15 and fixed pixel margins.
	 * A blank value hides it, while "mas", "igual" and "menos", after trimming, choose one of
	 * three drawables.
	 */
	public void setFlecha(String precio){
	/*
   	 *precio = "mas", "igual" o "menos" elige la imagen de la flecha
   	 */
		if (!flechaBuild){
			if (!precio.trim().equals("")){
				
				flecha = new ImageView(getContext());
				flecha.setVisibility(View.VISIBLE);
				
				LinearLayout.LayoutParams  LLparams = new LinearLayout.LayoutParams  (0, LinearLayout.LayoutParams.MATCH_PARENT,0.15f);
				LLparams.setMargins(20, 30, 10, 30);
				flecha.setLayoutParams(LLparams);
				flecha.setScaleType(ScaleType.FIT_CENTER);
				
				 //BUILDING
				 capaSuperior.addView(flecha);
				 flechaBuild = true;
				 
			}else if (flecha != null){
				flecha.setVisibility(View.GONE);
			}
		}
		else{
			if (flecha != null && precio.trim().equals("")){
				flecha.setVisibility(View.GONE);
			}
		}
		// Any other non-blank value makes the arrow visible but leaves its drawable unchanged,
		// which is empty if no matching value has ever been set.
		if (flecha != null && !precio.trim().equals("")){
			flecha.setVisibility(View.VISIBLE);
			if (precio.trim().equals("mas")){
				flecha.setImageDrawable(getContext().getResources().getDrawable(R.drawable.bolsa_1)); 
			}else if(precio.trim().equals("igual")){
				flecha.setImageDrawable(getContext().getResources().getDrawable(R.drawable.bolsa_0)); 
			}else if(precio.trim().equals("menos")){
				flecha.setImageDrawable(getContext().getResources().getDrawable(R.drawable.bolsa_2)); 
			}
		}
	}
		


	/**
	 * The title block has weight 1 with zero width, so it takes whatever width the other views in
	 * the upper layer leave. It gets the left margin only if neither the image nor the date
	 * existed when it was built.
	 */
	private void buildTituloSubtitulo(){
		tituloYSubtitulo = new LinearLayout(getContext());
		tituloYSubtitulo.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		
		if (imagen == null && fecha == null)
			params.leftMargin = Math.round(getContext().getResources().getDimension(R.dimen.margen_titulo_fila_lista));

		tituloYSubtitulo.setLayoutParams(params);
		capaSuperior.addView(tituloYSubtitulo);

		// Build.VERSION.SDK is a numeric string, so it is parsed here. setBackground needs API 16,
		// and older versions fall back to setBackgroundDrawable.
		if(Integer.valueOf(Build.VERSION.SDK)>= 16){
		tituloYSubtitulo.setBackground(getResources().getDrawable(R.drawable.item_fondo_lista_gris));
		}else{
		tituloYSubtitulo.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_fondo_lista_gris));
		}
		
		// The build order fixes the layout: the title comes first, then a horizontal row below it
		// that holds the subtitle followed by the alert text.
		buildTitulo();
		buildLinearSubtitulo();
		buildSubtitulo();
		buildAviso();
			
		tituloSubtituloBuilt = true;
	}
	
	/**
	 * The subtitle row is horizontal, so the subtitle and the alert text sit side by side;
	 * setSubtitulo hides or shows the row as a whole.
	 */
	private void buildLinearSubtitulo(){
		linearSubTitulo = new LinearLayout(getContext());
		linearSubTitulo.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		
		linearSubTitulo.setLayoutParams(params);
		
		tituloYSubtitulo.addView(linearSubTitulo);
	}
	
	/**
	 * The subtitle is kept to a single line, with its top margin taken from a separate dimension.
	 */
	private void buildSubtitulo(){
		subtitulo = new TextView(getContext());
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.topMargin = Math.round(getContext().getResources().getDimension(R.dimen.margen_superior_subtitulo_ficha_mapa));
		
		subtitulo.setLayoutParams(params);
		subtitulo.setTypeface(Typefaces.getNormalTypeface());
        subtitulo.setSingleLine(true);
		subtitulo.setMaxLines(1);
		subtitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.tamano_Sub_bolsa_ficha_mapa));
		linearSubTitulo.addView(subtitulo);
	}
	/**
	 * The horizontal margins reuse the tamano_subtitulo_ficha_mapa dimension, and the top margin
	 * set by setMargins is then replaced with the subtitle's top spacing. The text is red and kept
	 * to a single line.
	 */
	private void buildAviso() {
		aviso = new PointsEllipsizeTextView(getContext());
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(
				(int)getContext().getResources().getDimension(R.dimen.tamano_subtitulo_ficha_mapa),
				0,
				(int)getContext().getResources().getDimension(R.dimen.tamano_subtitulo_ficha_mapa),
				0);
		params.topMargin = Math.round(getContext().getResources().getDimension(R.dimen.margen_superior_subtitulo_ficha_mapa));
		aviso.setLayoutParams(params);
		aviso.setTextColor(getContext().getResources().getColor(R.color.rojo_bolsa));
		aviso.setTypeface(Typefaces.getNormalTypeface());
		aviso.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				getContext().getResources().getDimension(
						R.dimen.tamano_Sub_bolsa_ficha_mapa));
		aviso.setSingleLine(true);
		aviso.setMaxLines(1);
		linearSubTitulo.addView(aviso);
	}
	/**
	 * The title uses PointsEllipsizeTextView and a light purple colour, and its top margin is the
	 * one setSubtitulo later removes.
	 */
	private void buildTitulo(){

		titulo = new PointsEllipsizeTextView(getContext());

		titulo.setTextColor(getResources().getColor(R.color.morado_claro));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.topMargin = Math.round(getContext().getResources().getDimension(R.dimen.margen_superior_titulo_ficha_mapa));

		titulo.setLayoutParams(params);
		titulo.setTypeface(Typefaces.getNormalTypeface());
		titulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.tamano_titulo_ficha_mapa));
		
		tituloYSubtitulo.addView(titulo);
	}
	/**
	 * If the title block already exists, its top margin is cleared. The date column is as wide as
	 * the image dimension, so a date and an image occupy columns of the same width.
	 */
	private void buildFecha()
	{
         if(tituloYSubtitulo!= null){
			  LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tituloYSubtitulo.getLayoutParams();
	          params.topMargin = 0;
	          tituloYSubtitulo.setLayoutParams(params);
		}
		
		int anchoFecha = Math.round(getContext().getResources().
				getDimension(R.dimen.tamano_imagen_fila_lista_mapa));
		

        fecha = new LinearLayout(getContext());
        fecha.setLayoutParams(new ViewGroup.LayoutParams(anchoFecha,
                ViewGroup.LayoutParams.MATCH_PARENT));
        fecha.setOrientation(LinearLayout.VERTICAL);
        fecha.setGravity(Gravity.CENTER_VERTICAL);
        fecha.setBackgroundResource(R.drawable.item_fondo_lista_gris);
        capaSuperior.addView(fecha);
        // The day is added before the month, so the number sits above the three-letter month in
        // the vertical column.
        buildDia();
		buildMes();
		
		fechaBuilt = true;
	}
	
    /**
     * The month uses the normal typeface at the small event-date size and is centred horizontally.
     */
    private void buildMes()
    {
         mes = new TextView(getContext());
    	mes.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.
    			MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    	mes.setTypeface(Typefaces.getNormalTypeface());
        mes.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().
                getDimension(R.dimen.tamano_fecha_evento_pequeno));
        mes.setGravity(Gravity.CENTER_HORIZONTAL);
        mes.setTextColor(getResources().getColor(R.color.morado_claro));
        fecha.addView(mes);
    }

    /**
     * The day uses the title typeface at its own dimension, which sets it apart from the month
     * below it.
     */
    private void buildDia()
    {
        dia = new TextView(getContext());
    	dia.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.
    			MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    	dia.setTypeface(Typefaces.getTitleTypeface());
        dia.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().
                getDimension(R.dimen.tamano_dia_evento_pequeno));
        dia.setGravity(Gravity.CENTER_HORIZONTAL);
        dia.setTextColor(getResources().getColor(R.color.morado_claro));
        fecha.addView(dia);
    }
	/**
	 * The title block's top margin is cleared here as well. The square container has equal margins
	 * on every side, and building it also replaces the upper layer's white background with the
	 * grey list drawable.
	 */
	private void buildImagen(){
		if(tituloYSubtitulo!= null){
			  LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tituloYSubtitulo.getLayoutParams();
	          params.topMargin = 0;
	          tituloYSubtitulo.setLayoutParams(params);
		}
		
		Resources res = getContext().getResources();
		
		int anchoImagen = Math.round(res.getDimension(R.dimen.tamano_imagen_fila_lista_mapa));
		int margenImagen = Math.round(res.getDimension(R.dimen.margen_imagen_fila_lista_mapa));
		
		contenedorImagen = new FrameLayout(getContext());
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(anchoImagen,anchoImagen);
		params.topMargin = margenImagen;
        params.bottomMargin = margenImagen;
        params.leftMargin = margenImagen;
        params.rightMargin = margenImagen;
        contenedorImagen.setLayoutParams(params);
		capaSuperior.addView(contenedorImagen);
        capaSuperior.setBackgroundResource(R.drawable.item_fondo_lista_gris);
		
		imagen = new ImageView(getContext());
		imagen.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		imagen.setScaleType(ScaleType.CENTER_CROP);
		contenedorImagen.addView(imagen);
		
		// The mask is the second child of the container, so it is drawn over the loaded picture
		// and is the same size as the picture.
		mascara = new ImageView(getContext());
		mascara.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mascara.setImageResource(R.drawable.item_mascara);
		mascara.setScaleType(ScaleType.CENTER_CROP);
		contenedorImagen.addView(mascara);

		imagenBuilt = true;
	}
	/**
	 * The strip is as tall as the row and is placed wherever setFranjaIz is first called in the
	 * sequence of builds.
	 */
	private void buildFranjaIz(){
		int anchoFranja = Math.round(getContext().getResources().getDimension(R.dimen.ancho_franja_item_lista));
		
		franjaIz = new View(getContext());
		franjaIz.setLayoutParams(new ViewGroup.LayoutParams(anchoFranja, LayoutParams.MATCH_PARENT));
		capaSuperior.addView(franjaIz);
		
		franjaBuilt = true;
	}
	
	/**
	 * The lower layer is black and clickable, so taps on its empty space are consumed there
	 * instead of passing to the views behind the row.
	 */
	private void buildCapaInferior(){
		capaInferior = new LinearLayout(getContext());
		capaInferior.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		capaInferior.setOrientation(LinearLayout.HORIZONTAL);
		capaInferior.setBackgroundColor(Color.rgb(0, 0, 0));
		capaInferior.setClickable(true);
		addView(capaInferior);
	}
	/**
	 * Every action button is a vertical column with an icon above a label. The label's width is
	 * fixed to the button width, so each button is that wide and four of them fill margenMaximo.
	 */
	private void buildBotonLlamar(){
		if (capaInferior != null){
			Resources res = getContext().getResources();
			
			int anchoImagen = Math.round(res.getDimension(R.dimen.tamano_imagen_boton_fila_lista_mapa));
			int anchoBoton = Math.round(res.getDimension(R.dimen.ancho_boton_fila_lista_mapa));
			int tamanioTexto = Math.round(res.getDimension(R.dimen.tamano_texto_boton_ficha));
			int margenTop = Math.round(res.getDimension(R.dimen.margen_boton_fila_lista_mapa));
			//LAYOUT
			botonLlamar = new LinearLayout(getContext());
			botonLlamar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			botonLlamar.setOrientation(LinearLayout.VERTICAL);
			botonLlamar.setGravity(Gravity.CENTER);
			
			
			//IMAGEN
			imagenLlamar = new ImageView(getContext());
			imagenLlamar.setLayoutParams(new ViewGroup.LayoutParams(anchoImagen, anchoImagen));
			imagenLlamar.setImageResource(R.drawable.llamar_blanco);
			
			//TEXTO
			textoLlamar = new TextView(getContext());
			LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(anchoBoton, LayoutParams.WRAP_CONTENT);
			params.topMargin = margenTop;
			textoLlamar.setLayoutParams(params);
			textoLlamar.setText(R.string.llamar);
			textoLlamar.setTypeface(Typefaces.getNormalTypeface());
			textoLlamar.setTextSize(TypedValue.COMPLEX_UNIT_PX, tamanioTexto);
			textoLlamar.setTextColor(Color.rgb(255, 255, 255));
			textoLlamar.setGravity(Gravity.CENTER);
			
			
			//BUILDING
			capaInferior.addView(botonLlamar);
			botonLlamar.addView(imagenLlamar);
			botonLlamar.addView(textoLlamar);
			
			botonLlamarBuilt = true;	
		}
	}
	/**
	 * The directions button follows the same layout as the call button and is placed according to
	 * the order in which the setters are first called.
	 */
	private void buildBotonLlevame(){
		if (capaInferior != null){
			Resources res = getContext().getResources();
			
			int anchoImagen = Math.round(res.getDimension(R.dimen.tamano_imagen_boton_fila_lista_mapa));
			int anchoBoton = Math.round(res.getDimension(R.dimen.ancho_boton_fila_lista_mapa));
			int tamanioTexto = Math.round(res.getDimension(R.dimen.tamano_texto_boton_ficha));
			int margenTop = Math.round(res.getDimension(R.dimen.margen_boton_fila_lista_mapa));
			
			//LAYOUT
			botonLlevame = new LinearLayout(getContext());
			botonLlevame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			botonLlevame.setOrientation(LinearLayout.VERTICAL);
			botonLlevame.setGravity(Gravity.CENTER);
			
			
			//IMAGEN
			imagenLlevame = new ImageView(getContext());
			imagenLlevame.setLayoutParams(new ViewGroup.LayoutParams(anchoImagen, anchoImagen));
			imagenLlevame.setImageResource(R.drawable.llevame_blanco);
			
			//TEXTO
			textoLlevame = new TextView(getContext());
			LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(anchoBoton, LayoutParams.WRAP_CONTENT);
			params.topMargin = margenTop;
			textoLlevame.setLayoutParams(params);
			textoLlevame.setText(R.string.llevame);
			textoLlevame.setTypeface(Typefaces.getNormalTypeface());
			textoLlevame.setTextSize(TypedValue.COMPLEX_UNIT_PX, tamanioTexto);
			textoLlevame.setTextColor(Color.rgb(255, 255, 255));
			textoLlevame.setGravity(Gravity.CENTER);
			
			
			//BUILDING
			capaInferior.addView(botonLlevame);
			botonLlevame.addView(imagenLlevame);
			botonLlevame.addView(textoLlevame);
			
			
			botonLlevameBuilt = true;
		}
	}
	/**
	 * Only the favourites button gets a resource id, so it can be found with findViewById. Its
	 * icon holds the state that setEstadoFavorito changes.
	 */
	private void buildBotonFavorito(){
		if (capaInferior != null){
			Resources res = getContext().getResources();
			
			int anchoImagen = Math.round(res.getDimension(R.dimen.tamano_imagen_boton_fila_lista_mapa));
			int anchoBoton = Math.round(res.getDimension(R.dimen.ancho_boton_fila_lista_mapa));
			int tamanioTexto = Math.round(res.getDimension(R.dimen.tamano_texto_boton_ficha));
			int margenTop = Math.round(res.getDimension(R.dimen.margen_boton_fila_lista_mapa));
			
			//LAYOUT
			botonFavoritos = new LinearLayout(getContext());
			botonFavoritos.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			botonFavoritos.setId(R.id.boton_favorito);
			botonFavoritos.setOrientation(LinearLayout.VERTICAL);
			botonFavoritos.setGravity(Gravity.CENTER);
			
			//IMAGEN
			imagenFavorito = new ImageView(getContext());
			imagenFavorito.setLayoutParams(new ViewGroup.LayoutParams(anchoImagen, anchoImagen));
			imagenFavorito.setImageResource(R.drawable.toggle_favoritos_blanco);
			
			//TEXTO
			textoFavorito = new TextView(getContext());
			LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(anchoBoton, LayoutParams.WRAP_CONTENT);
			params.topMargin = margenTop;
			textoFavorito.setLayoutParams(params);
			textoFavorito.setText(R.string.favorito);
			textoFavorito.setTypeface(Typefaces.getNormalTypeface());
			textoFavorito.setTextSize(TypedValue.COMPLEX_UNIT_PX, tamanioTexto);
			textoFavorito.setTextColor(Color.rgb(255, 255, 255));
			textoFavorito.setGravity(Gravity.CENTER);
			
			
			//BUILDING
			capaInferior.addView(botonFavoritos);
			botonFavoritos.addView(imagenFavorito);
			botonFavoritos.addView(textoFavorito);
			
			botonFavoritoBuilt = true;
			
		}
	}
	/**
	 * The details button follows the same icon-above-label layout as the other action buttons.
	 */
	private void buildBotonDetalles(){
		if (capaInferior != null){
			Resources res = getContext().getResources();
			
			int anchoImagen = Math.round(res.getDimension(R.dimen.tamano_imagen_boton_fila_lista_mapa));
			int anchoBoton = Math.round(res.getDimension(R.dimen.ancho_boton_fila_lista_mapa));
			int tamanioTexto = Math.round(res.getDimension(R.dimen.tamano_texto_boton_ficha));
			int margenTop = Math.round(res.getDimension(R.dimen.margen_boton_fila_lista_mapa));
			
			//LAYOUT
			botonDetallesFicha = new LinearLayout(getContext());
			botonDetallesFicha.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			botonDetallesFicha.setOrientation(LinearLayout.VERTICAL);
			botonDetallesFicha.setGravity(Gravity.CENTER);
			
			//IMAGEN
			imagenDetallesFicha = new ImageView(getContext());
			imagenDetallesFicha.setLayoutParams(new ViewGroup.LayoutParams(anchoImagen, anchoImagen));
			imagenDetallesFicha.setImageResource(R.drawable.detalles_blanco);
			
			//TEXTO
			textoDetallesFicha = new TextView(getContext());
			LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(anchoBoton, LayoutParams.WRAP_CONTENT);
			params.topMargin = margenTop;
			textoDetallesFicha.setLayoutParams(params);
			textoDetallesFicha.setText(R.string.detalles);
			
			textoDetallesFicha.setTypeface(Typefaces.getNormalTypeface());
			textoDetallesFicha.setTextSize(TypedValue.COMPLEX_UNIT_PX, tamanioTexto);
			textoDetallesFicha.setTextColor(Color.rgb(255, 255, 255));
			textoDetallesFicha.setGravity(Gravity.CENTER);
			
			
			//BUILDING
			capaInferior.addView(botonDetallesFicha);
			botonDetallesFicha.addView(imagenDetallesFicha);
			botonDetallesFicha.addView(textoDetallesFicha);	
			
			
			botonDetallesBuilt = true;
		}
	}
	/**
	 * The share button follows the same icon-above-label layout as the other action buttons.
	 */
	private void buildBotonCompartir(){
		if (capaInferior != null){
			Resources res = getContext().getResources();
			
			int anchoImagen = Math.round(res.getDimension(R.dimen.tamano_imagen_boton_fila_lista_mapa));
			int anchoBoton = Math.round(res.getDimension(R.dimen.ancho_boton_fila_lista_mapa));
			int tamanioTexto = Math.round(res.getDimension(R.dimen.tamano_texto_boton_ficha));
			int margenTop = Math.round(res.getDimension(R.dimen.margen_boton_fila_lista_mapa));
			
			//LAYOUT
			botonCompartir = new LinearLayout(getContext());
			botonCompartir.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			botonCompartir.setOrientation(LinearLayout.VERTICAL);
			botonCompartir.setGravity(Gravity.CENTER);
			
			
			//IMAGEN
			imagenConpartir = new ImageView(getContext());
			imagenConpartir.setLayoutParams(new ViewGroup.LayoutParams(anchoImagen, anchoImagen));
			imagenConpartir.setImageResource(R.drawable.compartir_blanco);
			
			//TEXTO
			textoConpartir = new TextView(getContext());
			LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(anchoBoton, LayoutParams.WRAP_CONTENT);
			params.topMargin = margenTop;
			textoConpartir.setLayoutParams(params);
			textoConpartir.setText(R.string.compartir);
			textoConpartir.setTypeface(Typefaces.getNormalTypeface());
			textoConpartir.setTextSize(TypedValue.COMPLEX_UNIT_PX, tamanioTexto);
			textoConpartir.setTextColor(Color.rgb(255, 255, 255));
			textoConpartir.setGravity(Gravity.CENTER);
			
			//BUILDING
			capaInferior.addView(botonCompartir);
			botonCompartir.addView(imagenConpartir);
			botonCompartir.addView(textoConpartir);
			
			botonCompartirBuilt = true;
		}
	}


	/**
	 * The "Avisado" button is a square as tall as the row and sits in the upper layer, not among
	 * the action buttons. It starts out hidden unless avisoSeleccionado is already true.
	 */
	private void buildCancelarAviso(){
		int tamAvisame = Math.round(getResources().getDimension(R.dimen.alto_fila_lista_mapa));
		
		cancelarAviso = new TextView (getContext());
		cancelarAviso.setGravity(Gravity.CENTER);
		
		if (!avisoSeleccionado){
			cancelarAviso.setVisibility(GONE);
		}
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tamAvisame, tamAvisame); 
		
		cancelarAviso.setLayoutParams(params);
		cancelarAviso.setClickable(true);
		
		cancelarAviso.setText(R.string.Avisado);
		cancelarAviso.setTypeface(Typefaces.getNormalTypeface());
		cancelarAviso.setTextColor(getResources().getColor(R.color.morado_claro));
		
		
		capaSuperior.addView(cancelarAviso);
		botonCancelarAvisoBuilt = true;
	}
	/**
	 * The alert button is a grey square as tall as the row and starts out hidden if
	 * avisoSeleccionado is already true. Its children are, in order, a separator and then a column
	 * holding the bell and the label.
	 */
	private void buildAvisame(){
		int tamAvisame = Math.round(getResources().getDimension(R.dimen.alto_fila_lista_mapa));
		
		avisame = new LinearLayout(getContext());
		avisame.setOrientation(LinearLayout.HORIZONTAL);
		avisame.setBackgroundResource(R.color.gris_claro);
		
		if(avisoSeleccionado){
			
		avisame.setVisibility(View.GONE);
		}
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tamAvisame, tamAvisame); 
		
		avisame.setLayoutParams(params);
		avisame.setClickable(true);
		capaSuperior.addView(avisame);
		
		buildSeparadorAvisame();
		buildAvisameImgTxt();
		
		botonAvisameBuilt = true;
	}
	/**
	 * The inner column fills the alert square, with the bell image added first and the label added
	 * second, below it.
	 */
	private void buildAvisameImgTxt(){
		avisameImgTxt = new LinearLayout(getContext());
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		avisameImgTxt.setLayoutParams(params);
		avisameImgTxt.setOrientation(LinearLayout.VERTICAL);
		
		avisame.addView(avisameImgTxt);
		
		buildCampana();
		buildTextoAvisame();
	}
	/**
	 * The label's bottom margin keeps it off the edge of the square, and it is centred under the
	 * bell.
	 */
	private void buildTextoAvisame(){
		textoAvisame= new TextView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = Math.round(getResources().getDimension(R.dimen.margen_imagen_fila_lista_mapa));
		
		textoAvisame.setLayoutParams(params);
		textoAvisame.setText(R.string.avisame);
		textoAvisame.setTextColor(getResources().getColor(R.color.negro));
		textoAvisame.setTypeface(Typefaces.getNormalTypeface());
		textoAvisame.setGravity(Gravity.CENTER);
		
		avisameImgTxt.addView(textoAvisame);
	}
	
	/**
	 * The bell has weight 1 and zero height, so it takes all the column height the label leaves,
	 * and the padding insets the image.
	 */
	private void buildCampana(){
		int paddingImagen = Math.round(getResources().getDimension(R.dimen.margen_imagen_fila_lista_mapa));
		
		campana = new ImageView(getContext());
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,1);
		
		campana.setLayoutParams(params);
		campana.setScaleType(ScaleType.FIT_CENTER);
		campana.setImageResource(R.drawable.avisame_gris);
		campana.setPadding(paddingImagen,paddingImagen,paddingImagen,paddingImagen);
		
		avisameImgTxt.addView(campana);
	}
	/**
	 * The separator is 1 dp converted to pixels and as tall as the alert square; it marks the
	 * square's left edge.
	 */
	private void buildSeparadorAvisame(){
		separadorAvisame = new View(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Math.round(Util.dpToPixel(1f, getContext())),
				LinearLayout.LayoutParams.MATCH_PARENT);
		
		separadorAvisame.setLayoutParams(params);
		separadorAvisame.setBackgroundResource(R.color.gris);
		
		avisame.addView(separadorAvisame);
	}
	/**
	 * The flag is stored even if neither view exists yet, because buildAvisame and
	 * buildCancelarAviso read it later when they choose their initial visibility. Views that
	 * already exist are switched at once.
	 */
	public void setAvisoSeleccionado(boolean avisoSeleccionado) {
		
		this.avisoSeleccionado = avisoSeleccionado;
		
		if(avisoSeleccionado){
		
			if(avisame!= null){
			avisame.setVisibility(View.GONE);
			}
			if(cancelarAviso!= null){
			cancelarAviso.setVisibility(VISIBLE);
			}
		}else{
			
			if(avisame!= null){
			avisame.setVisibility(VISIBLE);
			}
			if(cancelarAviso!= null){
			cancelarAviso.setVisibility(GONE);
			}
		}
	}
	public boolean isAvisoSeleccionado() {
		return avisoSeleccionado;
	}
	public void cerrar(){
		cerrar(0f);
	}
	public void abrir(){
		abrir(0f);
	}
	/**
	 * closeListener is notified before the animation starts. abierto becomes false at once rather
	 * than when the animation ends, and the speed's sign is dropped.
	 */
	public void cerrar(float velocidad){
		
		if (closeListener != null)
			closeListener.onClick(this);

		int posicionAct = ((ViewGroup.MarginLayoutParams)capaSuperior.getLayoutParams()).leftMargin;
		final int posicionFinal = 0;
		
		animar(posicionAct, posicionFinal, Math.abs(velocidad));
			
		abierto =  false;
	}
	/**
	 * openListener is notified first. abierto becomes true immediately, and the target margin is
	 * margenMaximo.
	 */
	public void abrir(float velocidad){
		if (openListener != null)
			openListener.onClick(this);

		int posicionAct = ((ViewGroup.MarginLayoutParams)capaSuperior.getLayoutParams()).leftMargin;
		final int posicionFinal = margenMaximo;
		
		animar(posicionAct, posicionFinal, Math.abs(velocidad));
			
		abierto =  true;
	}
	
	/**
	 * The duration in milliseconds is the distance multiplied by 0.5 divided by the speed divided
	 * by 1.5, and a speed of 0 counts as 1. For example, 240 px at speed 0 takes 80 ms, and 240 px
	 * at speed 2 takes 40 ms.
	 */
	private void animar(final int posicionAct, final int posicionFinal, float velocidad){
		clearAnimation();
		
		// la duración depende de la distancia y es menor cuanto mayor sea la velocidad
		final float coeficienteVelocidad = 0.5f / (velocidad == 0 ? 1f : velocidad) / 1.5f;
        final float tiempo = Math.abs(posicionFinal - posicionAct) * coeficienteVelocidad;
        
		// The animation runs on the row, but each frame only rewrites the upper layer's margins,
		// so the movement is done through layout and no matrix transform is applied.
		Animation anim = new Animation(){

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t){
            ViewGroup.MarginLayoutParams params = (MarginLayoutParams) capaSuperior.getLayoutParams();
            params.leftMargin = Math.round(posicionAct + (posicionFinal - posicionAct) * interpolatedTime);
            params.rightMargin = - params.leftMargin;
            capaSuperior.setLayoutParams(params);
        }
        
        
};


		anim.setDuration(Math.round(tiempo));
	         	  
		// With a factor of 0.5, AccelerateInterpolator gives a gentle ease-in, so the layer starts
		// slowly and speeds up.
		anim.setInterpolator(new AccelerateInterpolator(0.5F));
		startAnimation(anim);
	}

	/**
	 * The favourite state is stored inverted in the icon's enabled flag: "on" means disabled.
	 * Before the favourites button is built this method does nothing, and getEstadoFavorito
	 * returns false.
	 */
	public void setEstadoFavorito(boolean encendido){
		if (imagenFavorito != null){
			imagenFavorito.setEnabled(!encendido);
		}
	}
	
	public boolean getEstadoFavorito(){
		return imagenFavorito != null && !imagenFavorito.isEnabled();
	}
	
	/**
	 * This only acts during a drag. It sets panCancelled so the next UP skips its snap decision,
	 * and it animates the row closed at the default speed without calling closeListener.
	 */
	public void cancellPan(){
		if (paning){
			panCancelled = true;
			int posicionAct = ((ViewGroup.MarginLayoutParams)capaSuperior.getLayoutParams()).leftMargin;
			int posicionFinal = 0;
			
			animar(posicionAct, posicionFinal, 0f);
			abierto = false;
		}
	}
	
	//EVENT LISTENERS

	public void setOpenListener(OnClickListener openListener) {
		this.openListener = openListener;
	}

	public void setCloseListener(OnClickListener closeListener) {
		this.closeListener = closeListener;
	}

	public void setPanStart(OnClickListener panStart) {
		this.panStart = panStart;
	}
	
	/**
	 * This replaces, and does not add to, the View listener: the row itself keeps no real click
	 * listener, and only taps on the upper layer reach l, through clickAction.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		clickListener = l;
	}
	
	//GETTERS Y SETTERS
	public ImageView getMascara() {
		// If no image has been built, a new ImageView that is not attached to any layout is
		// returned, so callers always get a non-null view.
		return mascara != null ? mascara : new ImageView(getContext());
		
	}

	public LinearLayout getTituloYSubtitulo() {
		return tituloYSubtitulo;
	}

	public LinearLayout getCapaSuperior() {
		return capaSuperior;
	}
	
	/**
	 * The strip's right margin becomes 25 px only when the strip, the date and the image all exist
	 * and both the date and the image are hidden; otherwise it is 0. With on_off true, both layers
	 * are hidden and a black header text replaces them.
	 */
	public void modoCabecera(String texto, boolean on_off){
		
		if (fecha != null && franjaIz != null && contenedorImagen != null){
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) franjaIz.getLayoutParams();
			
			if (fecha.getVisibility() == View.GONE &&
					(contenedorImagen.getVisibility() == View.GONE)){
				
				params.rightMargin = 25;
			}
			else{
				params.rightMargin = 0;
			}
			franjaIz.setLayoutParams(params);
		}
		else{
			if (franjaIz != null){
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) franjaIz.getLayoutParams();
				
				params.rightMargin = 0;
				
				franjaIz.setLayoutParams(params);
			}
		}
		
		if (on_off){
			if (capaInferior != null){
				capaInferior.setVisibility(View.GONE);
				capaSuperior.setVisibility(View.GONE);
			}
			
			// The header is created once and added last, so it draws over both layers. Later calls
			// only change its text and visibility.
			if (cabecera == null){
				cabecera = new TextView(getContext());
				
				RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				
	        	
	        	cabecera.setLayoutParams(para);             
	        	cabecera.setBackgroundColor(getContext().getResources().getColor(R.color.negro));
	        	cabecera.setTextColor(getContext().getResources().getColor(R.color.blanco));
	        	cabecera.setTypeface(Typefaces.getNormalTypeface(), Typeface.BOLD);
	        	cabecera.setGravity(Gravity.CENTER_VERTICAL);
	        	cabecera.setPadding(25, 0, 0, 0);
	        	cabecera.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.tamano_letra_titulo_barra));
	        	
	        	addView(cabecera);
			}
			
			cabecera.setText(texto);
			cabecera.setVisibility(View.VISIBLE);
		}
		else{
			// Turning header mode off shows both layers again and hides the header if one exists.
			if (capaInferior != null){
				capaInferior.setVisibility(View.VISIBLE);
				capaSuperior.setVisibility(View.VISIBLE);
			}
			if (cabecera != null){
				cabecera.setVisibility(View.GONE);
			}
		}
	}
}
