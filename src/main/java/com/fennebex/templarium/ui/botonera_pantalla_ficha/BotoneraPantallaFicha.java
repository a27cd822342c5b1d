/*
 * Builds a side panel that slides in from the left edge. It holds a vertical menu of action
 * buttons with a tab on its right that carries an arrow, and onLayout shifts the whole row left by
 * pxEscondido pixels. Callers enable buttons through setButton, which reveals each button with its
 * listener and the title of its group. The panel moves when the visible part is dragged, when the
 * arrow is tapped, or through abrir and cerrar. touch follows the finger, then animar slides to
 * fully open (0) or fully closed (escondidoMaximo) and updates the arrow and cerrado when the
 * slide ends. Scrolling the button list during a gesture turns dragging off until the finger
 * lifts.
 */
package com.fennebex.templarium.ui.botonera_pantalla_ficha;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fennebex.templarium.R;
import com.fennebex.templarium.ui.activitys.TieneIdioma;
import com.fennebex.templarium.util.Util;

public class BotoneraPantallaFicha extends FrameLayout implements
		TieneIdioma {

	/**
	 * Hidden width in pixels when fully closed, read from a dimension resource; pxEscondido ranges
	 * from 0 (fully open) to this value.
	 */
	private int escondidoMaximo;

	/**
	 * Pixels of the panel currently pushed past the left edge; it starts at escondidoMaximo so the
	 * panel begins closed, and onLayout reads it on every layout pass.
	 */
	private int pxEscondido;

	/**
	 * Single horizontal row added to this frame, with the menu on the left and the arrow tab on
	 * the right.
	 */
	private LinearLayout todo;

	private LinearLayout borde, menu;

	private LinearLayout mediaYOpciones;

	private ImageView flecha;

	private BotonMenuFicha llevame;

	private BotonMenuFicha llamar;

	private BotonMenuFicha favorito;

	private BotonMenuFicha compartir;

	private BotonMenuFicha comerciosCercanos;

	private BotonMenuFicha galeria;

	private BotonMenuFicha audio;

	private BotonMenuFicha video;

	private BotonMenuFicha ruta;

	private BotonMenuFicha promociones;

	private BotonMenuFicha correo;

	private TextView opciones;

	private TextView tituloMedia;

	private BotonMenuFicha cerrar;

	private ScrollView mediaYOpcionesScroll;

	private View separadorBotonera;

	/**
	 * scrollSeMovio and seMovio last for one gesture and are cleared on ACTION_UP or ACTION_CANCEL
	 * in dispatchTouchEvent.
	 */
	private boolean mostrandoTituloOpciones,
			mostrandoTituloMedia, arrastreIniciado, cerrado = true, scrollSeMovio,
			seMovio;

	/**
	 * inicioToque is the x that drag offsets are measured from, rebased once the 15 dp threshold
	 * is crossed; toqueAnt is the previous move's x, used for the velocity.
	 */
	private float inicioToque, toqueAnt;

	/**
	 * Value of pxEscondido when the drag origin was set; each move subtracts the finger's offset
	 * from it.
	 */
	private int escondidoInicial;

	/**
	 * Event time in ms of the last sample; together with toqueAnt it gives the velocity in px per
	 * ms.
	 */
	private long tiempoUltimoEvento;

	/**
	 * Finger speed in px per ms between the last two moves; positive means moving right, which
	 * opens the panel. It is reset to 0 on each accepted ACTION_DOWN.
	 */
	private float velocity;

	/**
	 * Identifiers accepted by setButton; any other value falls through its switch and changes
	 * nothing.
	 */
	public final static int LLEVAME = 0, LLAMAME = 1, FAVORITO = 2,
			COMPARTIR = 3, IMAGENES = 4, COMERCIOS_CERCANOS = 5, AUDIO = 6,
			VIDEO = 7, VER_RUTA = 8, PROMOCIONES = 9, E_MAIL = 10;

	/**
	 * Speed in px per ms used for snaps, arrow taps, abrir and cerrar, and also the lowest speed
	 * animar will accept.
	 */
	public final static float VELOCITY_MAGNETISMO = 2f;

	public BotoneraPantallaFicha(Context context, AttributeSet attrs) {
		super(context, attrs);
		build();
	}

	public BotoneraPantallaFicha(Context context) {
		super(context);
		build();
	}

	/**
	 * The menu is built before the border, so the tab lands to the right of the menu in the
	 * horizontal row. setLocale runs last because it writes text into views that the build steps
	 * create.
	 */
	private void build() {
		escondidoMaximo = Math.round(dim(R.dimen.menu_ficha_oculto));
		pxEscondido = escondidoMaximo;
		todo = new LinearLayout(getContext());
		todo.setLayoutParams(new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		todo.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(todo);

		buildMenu();
		buildBorde();
		setLocale();
	}

	private void buildBorde() {
		borde = new LinearLayout(getContext());
		borde.setLayoutParams(new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		borde.setBackgroundResource(R.drawable.lateral);
		todo.addView(borde);

		buildFlecha();
	}

	private void buildFlecha() {
		flecha = new ImageView(getContext());
		flecha.setScaleType(ImageView.ScaleType.CENTER_CROP);
		int paddingVert = Math.round(dim(R.dimen.padding_vertical_flecha_menu_ficha)), paddingDer = Math
				.round(dim(R.dimen.padding_derecha_flecha_menu_ficha));
		flecha.setPadding(0, paddingVert, paddingDer, paddingVert);
		flecha.setImageResource(R.drawable.flecha_derecha);
		// Matches the closed starting state set by pxEscondido = escondidoMaximo in build.
		cerrado = true;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				Math.round(dim(R.dimen.ancho_flecha_menu_ficha)), Math
						.round(dim(R.dimen.alto_flecha_menu_ficha)));
		params.topMargin = Math
				.round(dim(R.dimen.margen_top_flecha_menu_ficha));
		flecha.setLayoutParams(params);
		// Tapping the arrow picks its direction from cerrado, which changes only when a slide
		// animation ends, so a tap during a slide uses the state from before that slide.
		flecha.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isCerrado())
					abrir();
				else
					cerrar();
			}
		});
		borde.addView(flecha);
	}

	private void buildMenu() {
		menu = new LinearLayout(getContext());
		menu.setOrientation(LinearLayout.VERTICAL);
		menu.setBackgroundColor(Color.parseColor("#CF0093EF"));
		menu.setLayoutParams(new ViewGroup.LayoutParams(Math.round(dim(R.dimen.ancho_menu_ficha)), LinearLayout.LayoutParams.MATCH_PARENT));
		todo.addView(menu);

		buildMediaYOpcionesScroll();

		View separador = new View(getContext());
		separador.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math
				.round(dim(R.dimen.alto_separador_menu))));
		separador.setBackgroundResource(R.drawable.separador);
		menu.addView(separador);

		// The close button sits below the scroll area, outside the list, and unlike the list
		// buttons it is not set to GONE.
		cerrar = new BotonMenuFicha(getContext());
		cerrar.setImagenId(R.drawable.cerrar_sesion_blanco);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = Math.round(dim(R.dimen.margen_boton_menu_ficha));
		cerrar.setLayoutParams(params);
		cerrar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				cerrar();
			}
		});

		menu.addView(cerrar);
	}

	private void buildMediaYOpcionesScroll() {
		// Overrides onScrollChanged so any scroll of the list marks the current gesture through
		// scrollMenu, after which dispatchTouchEvent stops passing events to touch.
		mediaYOpcionesScroll = new ScrollView(getContext()) {
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				scrollMenu();
			}
		};
		
		// Height 0 with weight 1 makes the scroll view fill whatever height the separator and
		// close button leave, keeping those two at the bottom of the menu.
		mediaYOpcionesScroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		mediaYOpcionesScroll.setVerticalScrollBarEnabled(false);
		menu.addView(mediaYOpcionesScroll);
		buildMediaYOpciones();
	}

	/**
	 * Fills the list in display order: media title, gallery, audio, video, a separator, the
	 * options title, then eight option buttons. Every entry starts GONE and only setButton shows
	 * it, so a group with no buttons leaves no title and no gap.
	 */
	private void buildMediaYOpciones() {
		mediaYOpciones = new LinearLayout(getContext());
		mediaYOpciones.setOrientation(LinearLayout.VERTICAL);
		mediaYOpciones.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mediaYOpcionesScroll.addView(mediaYOpciones);

		buildTituloMedia();
		buildGaleria();
		buildAudio();
		buildVideo();

		separadorBotonera = new View(getContext());
		separadorBotonera.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.round(dim(R.dimen.alto_separador_menu))));
		separadorBotonera.setBackgroundResource(R.drawable.separador);
		// Stays hidden until both section titles are visible; showTituloMedia and
		// showTituloOpciones switch it on, whichever of them runs second.
		separadorBotonera.setVisibility(View.GONE);
		mediaYOpciones.addView(separadorBotonera);

		buildTituloOpciones();
		buildLlevame();
		buildLlamar();
		buildFavoritos();
		buildCompartir();
		buildComerciosCercanos();
		buildRuta();
		buildPromociones();
		buildCorreo();
	}

	private void buildCorreo() {
		correo = new BotonMenuFicha(getContext());
		correo.setImagenId(R.drawable.correo_blanco);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = Math.round(dim(R.dimen.margen_boton_menu_ficha));
		correo.setLayoutParams(params);
		mediaYOpciones.addView(correo);
		correo.setVisibility(View.GONE);
	}

	private void buildPromociones() {
		promociones = new BotonMenuFicha(getContext());
		promociones.setImagenId(R.drawable.promociones_blanco);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = Math.round(dim(R.dimen.margen_boton_menu_ficha));
		promociones.setLayoutParams(params);
		mediaYOpciones.addView(promociones);
		promociones.setVisibility(View.GONE);
	}

	private void buildRuta() {
		ruta = new BotonMenuFicha(getContext());
		ruta.setImagenId(R.drawable.ruta_blanco);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = Math.round(dim(R.dimen.margen_boton_menu_ficha));
		ruta.setLayoutParams(params);
		mediaYOpciones.addView(ruta);
		ruta.setVisibility(View.GONE);
	}

	private void buildComerciosCercanos() {
		comerciosCercanos = new BotonMenuFicha(getContext());
		comerciosCercanos.setImagenId(R.drawable.comercio_blanco);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = Math.round(dim(R.dimen.margen_boton_menu_ficha));
		comerciosCercanos.setLayoutParams(params);
		mediaYOpciones.addView(comerciosCercanos);
		comerciosCercanos.setVisibility(View.GONE);
	}

	private void buildCompartir() {
		compartir = new BotonMenuFicha(getContext());
		compartir.setImagenId(R.drawable.compartir_blanco);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = Math.round(dim(R.dimen.margen_boton_menu_ficha));
		compartir.setLayoutParams(params);
		mediaYOpciones.addView(compartir);
		compartir.setVisibility(View.GONE);
	}

	private void buildFavoritos() {
		favorito = new BotonMenuFicha(getContext());
		favorito.setImagenId(R.drawable.toggle_favoritos_blanco_invertido);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params2.bottomMargin = Math.round(dim(R.dimen.margen_boton_menu_ficha));
		favorito.setLayoutParams(params2);
		mediaYOpciones.addView(favorito);
		favorito.setVisibility(View.GONE);
	}

	private void buildLlamar() {
		llamar = new BotonMenuFicha(getContext());
		llamar.setImagenId(R.drawable.llamar_blanco);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params2.bottomMargin = Math.round(dim(R.dimen.margen_boton_menu_ficha));
		llamar.setLayoutParams(params2);
		mediaYOpciones.addView(llamar);
		llamar.setVisibility(View.GONE);
	}

	private void buildLlevame() {
		llevame = new BotonMenuFicha(getContext());
		llevame.setImagenId(R.drawable.llevame_blanco);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params2.bottomMargin = Math.round(dim(R.dimen.margen_boton_menu_ficha));
		llevame.setLayoutParams(params2);
		mediaYOpciones.addView(llevame);
		llevame.setVisibility(View.GONE);
	}

	private void buildTituloOpciones() {
		opciones = new TextView(getContext());
		opciones.setTextColor(Color.parseColor("#001d2e"));
		opciones.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(dim(R.dimen.tamano_texto_titulo_menu_ficha)));
		int padding = Math.round(dim(R.dimen.margen_boton_menu_ficha));
		// The left padding is the icon padding plus the button height, whereas tituloMedia uses a
		// left margin instead.
		opciones.setPadding(Math.round(getResources().getDimension(R.dimen.padding_icono_boton_menu_ficha)) + Math.round(getResources().getDimension(R.dimen.alto_botones_menu)), padding, 0, padding);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		opciones.setLayoutParams(params);
		mediaYOpciones.addView(opciones);
		opciones.setVisibility(View.GONE);
	}

	private void buildVideo() {
		video = new BotonMenuFicha(getContext());
		video.setImagenId(R.drawable.video_blanco);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params2.bottomMargin = Math.round(dim(R.dimen.margen_boton_menu_ficha));
		video.setLayoutParams(params2);
		mediaYOpciones.addView(video);
		video.setVisibility(View.GONE);
	}

	private void buildAudio() {
		audio = new BotonMenuFicha(getContext());
		audio.setImagenId(R.drawable.audio_blanco);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params2.bottomMargin = Math.round(dim(R.dimen.margen_boton_menu_ficha));
		audio.setLayoutParams(params2);
		mediaYOpciones.addView(audio);
		audio.setVisibility(View.GONE);
	}

	private void buildGaleria() {
		galeria = new BotonMenuFicha(getContext());
		galeria.setImagenId(R.drawable.imagenes_blanco);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params2.bottomMargin = Math.round(dim(R.dimen.margen_boton_menu_ficha));
		galeria.setLayoutParams(params2);
		mediaYOpciones.addView(galeria);
		galeria.setVisibility(View.GONE);
	}

	private void buildTituloMedia() {
		tituloMedia = new TextView(getContext());
		tituloMedia.setTextColor(Color.parseColor("#001d2e"));
		tituloMedia.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(dim(R.dimen.tamano_texto_titulo_menu_ficha)));
		int padding = Math.round(dim(R.dimen.margen_boton_menu_ficha));
		tituloMedia.setPadding(0, padding, 0, padding);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = Math.round(dim(R.dimen.margen_cabecera_menu_ficha));
		tituloMedia.setLayoutParams(params);
		mediaYOpciones.addView(tituloMedia);
		tituloMedia.setVisibility(View.GONE);
	}

	private float dim(int res) {
		return getResources().getDimension(res);
	}

	private int col(int res) {
		return getResources().getColor(res);
	}

	/**
	 * Only sets text from string resources, so it can run again after a language change without
	 * touching visibility or listeners.
	 */
	@Override
	public void setLocale() {
		tituloMedia.setText(R.string.multimedia);
		cerrar.setTextoId(R.string.cerrar_y_continuar);
		galeria.setTextoId(R.string.imagenes);
		audio.setTextoId(R.string.audio);
		video.setTextoId(R.string.video);
		opciones.setText(R.string.operaciones_de_la_ficha);
		llevame.setTextoId(R.string.llevame);
		llamar.setTextoId(R.string.llamar);
		favorito.setTextoId(R.string.favorito);
		compartir.setTextoId(R.string.compartir);
		comerciosCercanos.setTextoId(R.string.comercios_cercanos);
		ruta.setTextoId(R.string.ver_ruta);
		promociones.setTextoId(R.string.promociones);
		correo.setTextoId(R.string.e_mail);
	}

	/**
	 * Each call reveals one button, replaces its listener and makes its section title visible; a
	 * second call for the same id only swaps the listener. Example: setButton(AUDIO, l) shows the
	 * audio button and the media title; a later setButton(LLAMAME, l2) shows the options title
	 * and, since both titles are now up, the separator.
	 */
	public void setButton(int boton, OnClickListener onClickListener) {
		switch (boton) {
		case LLEVAME:
			setLlevame(onClickListener);
			break;

		case LLAMAME:
			setLlamar(onClickListener);
			break;

		case FAVORITO:
			setfavorito(onClickListener);
			break;

		case COMPARTIR:
			setCompartir(onClickListener);
			break;

		case IMAGENES:
			setImagenes(onClickListener);
			break;

		case COMERCIOS_CERCANOS:
			setComercios(onClickListener);
			break;

		case AUDIO:
			setAudio(onClickListener);
			break;

		case VIDEO:
			setVideo(onClickListener);
			break;

		case VER_RUTA:
			setRuta(onClickListener);
			break;

		case PROMOCIONES:
			setPromociones(onClickListener);
			break;

		case E_MAIL:
			setEmail(onClickListener);
			break;
		}
	}

	private void setEmail(OnClickListener onClickListener) {
		showTituloOpciones();
		correo.setVisibility(View.VISIBLE);
		correo.setOnClickListener(onClickListener);
	}

	private void setPromociones(OnClickListener onClickListener) {
		showTituloOpciones();
		promociones.setVisibility(View.VISIBLE);
		promociones.setOnClickListener(onClickListener);
	}

	private void setRuta(OnClickListener onClickListener) {
		showTituloOpciones();
		ruta.setVisibility(View.VISIBLE);
		ruta.setOnClickListener(onClickListener);
	}

	private void setVideo(OnClickListener onClickListener) {
		showTituloMedia();
		video.setVisibility(View.VISIBLE);
		video.setOnClickListener(onClickListener);
	}

	private void setAudio(OnClickListener onClickListener) {
		showTituloMedia();
		audio.setVisibility(View.VISIBLE);
		audio.setOnClickListener(onClickListener);
	}

	private void setComercios(OnClickListener onClickListener) {
		showTituloOpciones();
		comerciosCercanos.setVisibility(View.VISIBLE);
		comerciosCercanos.setOnClickListener(onClickListener);
	}

	private void setImagenes(OnClickListener onClickListener) {
		showTituloMedia();
		galeria.setVisibility(View.VISIBLE);
		galeria.setOnClickListener(onClickListener);
	}

	private void setCompartir(OnClickListener onClickListener) {
		showTituloOpciones();
		compartir.setVisibility(View.VISIBLE);
		compartir.setOnClickListener(onClickListener);
	}

	private void setfavorito(OnClickListener onClickListener) {
		showTituloOpciones();
		favorito.setVisibility(View.VISIBLE);
		favorito.setOnClickListener(onClickListener);
	}

	private void setLlamar(OnClickListener onClickListener) {
		showTituloOpciones();
		llamar.setVisibility(View.VISIBLE);
		llamar.setOnClickListener(onClickListener);
	}

	private void setLlevame(OnClickListener onClickListener) {
		showTituloOpciones();
		llevame.setVisibility(View.VISIBLE);
		llevame.setOnClickListener(onClickListener);
	}

	/**
	 * The flag makes the title and separator switch on only once. The separator appears here only
	 * if the options title is already visible; showTituloOpciones handles the opposite order.
	 */
	private void showTituloMedia() {
		if (!mostrandoTituloMedia) {
			tituloMedia.setVisibility(View.VISIBLE);
			if (mostrandoTituloOpciones)
				separadorBotonera.setVisibility(View.VISIBLE);
			mostrandoTituloMedia = true;
		}
	}

	private void showTituloOpciones() {
		if (!mostrandoTituloOpciones) {
			opciones.setVisibility(View.VISIBLE);
			if (mostrandoTituloMedia)
				separadorBotonera.setVisibility(View.VISIBLE);
			mostrandoTituloOpciones = true;
		}
	}

	/**
	 * The enabled flag of the button's first child is set to the inverse of activo; the listener
	 * is left unchanged.
	 */
	public void setFavoritoActivo(boolean activo) {
		favorito.getChildAt(0).setEnabled(!activo);
	}

	/**
	 * Each event goes both to touch, which drags the panel, and to the children; the result is
	 * true if either of them consumed it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = false;

		// Once the list has scrolled in this gesture, the panel no longer reacts to the finger.
		if (!scrollSeMovio)
			handled = touch(ev);

		// once the panel is being dragged, children stop receiving the gesture
		if (!seMovio)
			handled |= super.dispatchTouchEvent(ev);

		// Flags are cleared only after dispatching, so ACTION_UP itself still reaches touch and,
		// if no drag happened, the children.
		if (ev.getAction() == MotionEvent.ACTION_UP
				|| ev.getAction() == MotionEvent.ACTION_CANCEL) {
			arrastreIniciado = false;
			seMovio = false;
			scrollSeMovio = false;
		}
		
		return handled;
	}

	private void scrollMenu() {
		// Called from the scroll view's onScrollChanged. It stops dragging until the next
		// ACTION_UP or ACTION_CANCEL.
		scrollSeMovio = true;
	}

	/**
	 * Returns true while this view owns the gesture, and false for a down outside the visible
	 * strip or for events after such a down.
	 */
	private boolean touch(MotionEvent event) {
		float posicionToque = event.getX();
		long tiempo = event.getEventTime();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (event.getX() <= todo.getWidth() - pxEscondido) {
				arrastreIniciado = true;
				velocity = 0;
				// Stops any running slide, so the drag continues from the current pxEscondido.
				clearAnimation();
				inicioToque = posicionToque;
				toqueAnt = inicioToque;
				escondidoInicial = pxEscondido;
				tiempoUltimoEvento = event.getEventTime();
			} else
				return false;
			return true;

		case MotionEvent.ACTION_MOVE:
			if (arrastreIniciado) {
				float desplazamiento = posicionToque - inicioToque;

				// Movement under 15 dp leaves taps and list scrolls to the children. Crossing the
				// threshold rebases inicioToque, toqueAnt, escondidoInicial and the time to the
				// current point, so the panel does not jump by the threshold, and sets seMovio,
				// which cuts the children off.
				if (Math.abs(desplazamiento) > Util.dpToPixel(15,
						getContext())
						&& !seMovio) {
					inicioToque = posicionToque;
					toqueAnt = inicioToque;
					escondidoInicial = pxEscondido;
					tiempoUltimoEvento = event.getEventTime();
					seMovio = true;
				} else if (seMovio) {
					velocity = (posicionToque - toqueAnt)
							/ (tiempo - tiempoUltimoEvento);
					tiempoUltimoEvento = tiempo;
					toqueAnt = posicionToque;
					// Dragging right makes desplazamiento positive and shrinks the hidden width.
					// Example: escondidoInicial 240 and a finger 100 px to the right give 140;
					// results are clamped to 0..escondidoMaximo.
					pxEscondido = Math.round(escondidoInicial - desplazamiento);
					if (pxEscondido < 0)
						pxEscondido = 0;
					if (pxEscondido > escondidoMaximo)
						pxEscondido = escondidoMaximo;
					requestLayout();

					return true;
				}
				return true;
			}
			break;
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (arrastreIniciado) {
				// A release faster than 0.4 px/ms decides by direction: rightward opens, leftward
				// closes. Slower releases snap to the nearer end, and exactly half way opens,
				// because the test is strictly greater than escondidoMaximo / 2 in integer
				// division.
				if (Math.abs(velocity) > 0.4f) {
					if (velocity > 0) {
						animar(0, velocity);
					} else {
						animar(escondidoMaximo, velocity);
					}
				} else {
					if (pxEscondido > (escondidoMaximo / 2))
						animar(escondidoMaximo, VELOCITY_MAGNETISMO);
					else
						animar(0, VELOCITY_MAGNETISMO);
				}
				return true;
			}

		// An up or cancel without a started drag falls through to here, and touch returns false.
		default:
			break;
		}
		return false;
	}

	/**
	 * Duration in ms is the distance divided by the speed. Any speed below VELOCITY_MAGNETISMO,
	 * including every negative one, is raised to it. Example: going from 240 hidden to 0 at speed
	 * 2 takes 120 ms, and at 6 px/ms it takes 40 ms.
	 */
	private void animar(final int posicionFinal, float velocidad) {
		if (velocidad < VELOCITY_MAGNETISMO)
			velocidad = VELOCITY_MAGNETISMO;
		final float posInicial = pxEscondido;
		int tiempo = Math.round(Math.abs(posInicial - posicionFinal)
				/ Math.abs(velocidad));
		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				int pos;
				// Linear interpolation from the starting hidden width to the target, written back
				// to pxEscondido with a new layout on each frame.
				pos = Math
						.round((posicionFinal - posInicial)
								* interpolatedTime + posInicial);
				pxEscondido = pos;
				requestLayout();
			}
		};
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// cerrado and the arrow image change only here, at the end of a slide; a target of 0
			// means open.
			public void onAnimationEnd(Animation animation) {
				if (posicionFinal == 0) {
					flecha.setImageResource(R.drawable.flecha_izquierda);
					cerrado = false;
				} else {
					flecha.setImageResource(R.drawable.flecha_derecha);
					cerrado = true;
				}
			}
		});
		anim.setDuration(tiempo);
		anim.setInterpolator(new LinearInterpolator());
		startAnimation(anim);
	}

	public void cerrar() {
		animar(escondidoMaximo, VELOCITY_MAGNETISMO);
	}

	public void abrir() {
		animar(0, VELOCITY_MAGNETISMO);
	}

	public boolean isCerrado() {
		return cerrado;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// children are placed side by side, shifted left by the hidden width
		int xInicial = -pxEscondido, childCount = getChildCount(), lAnterior = 0;
		for (int indice = 0; indice < childCount; ++indice) {
			View child = getChildAt(indice);
			int lFinal;
			if (indice > 0)
				lFinal = lAnterior + getChildAt(indice - 1).getMeasuredWidth();
			else
				lFinal = xInicial;
			lAnterior = lFinal;
			int rFinal = lFinal + child.getMeasuredWidth();
			child.layout(lFinal, 0, rFinal, b - t);
		}
	}
}
