package com.fennebex.templarium.ui.scroll_fichas_base;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Scroll de Fichas, es similar a un scroll View vertical.
 * Es personalizado porque al dejarlo libre da sensacion de pestañas éstas mismas son las fichas.
 * <p/>
 * Cada ficha ocupa todo el ancho de el parent.
 * La altura es calculada segun el source de datos (AdapterFichasBase).
 */
public class ScrollFichas extends RelativeLayout {
    private AdapterFichasBase adapter;

    private int fichaActual;//La ficha que está centrada (q se ve)
    private float posZero;//La posicion del elemento zero (Es decimal)
    private float posicionInicioGesto;//Pos Y en la que se ha iniciado el gesto
    private double timestampUltimoEvento;
    private int encima;//Cabeceras visibles encima de la ficha actual
    private int debajo;//Cabeceras visibles debajo de la ficha actual
    private int elementosOcultos;//Elementos cargados pero que no se ven!
    private float altoContenidoFicha;//Alto real visible de la ficha
    private float duracionAnim;//Duracion de la animacion
    private boolean animando; //Registra si hay una animacion en curso
    private float ultimoMovimientoAnim;
    private float ultimoDesplazamiento;
    private float margenTopPrimero;
    private List<RelativeLayout.LayoutParams> parametros;
    private boolean UltimoDesplAbajo;
    private boolean seMovio;

    private int numFichas;
    private int primerIndiceFicha;//Primer indice de la ficha cargada
    private int ultimoIndiceFicha;//Último indice de la ficha cargada

    private FichaClickListener fichaClickListener;
    private boolean cargaInicialHecha;

    private DataSetObserver observer;
    private OnTouchListener onTouchListener;


    public ScrollFichas(Context context, AttributeSet attrs) {
        super(context, attrs);
        crearObserver();
        // Every constructor calls init, which sets duracionAnim and schedules the deferred load.
        init();
    }

    public ScrollFichas(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        crearObserver();
        init();
    }

    public ScrollFichas(Context context) {
        super(context);
        crearObserver();
        init();
    }

    /**
     * Inicializa las variables
     */
    private void init() {
        duracionAnim = 0.2f;
        if (!cargaInicialHecha) {
            // The load is posted so that it runs after the view has been measured, and only when
            // the adapter has cards.
            post(new Runnable() {

                @Override
                public void run() {
                    if (adapter != null && adapter.getCount() > 0) {
                        cargarElementos();
                        cargaInicialHecha = true;
                    }
                }
            });
        }
    }

    private void crearObserver() {
        observer = new DataSetObserver() {

            @Override
            public void onChanged() {
                int fichaAct = fichaActual;
                // Reloading sets fichaActual to 0, so the previous index is kept and restored
                // after the reload.
                setScrollFichasSource(adapter);
                if (adapter.getCount() > fichaAct) SetFicha(fichaAct, false);
                    //si ya no existe la ficha seleccionada, vamos a la última
                else if (adapter.getCount() > 0)
                    SetFicha(adapter.getCount() - 1, false);
            }
        };
    }

    /**
     * Aqui calculamos el alto real del contenido de las fichas y medimos los hijos.
     * No puede ir en la constructora porque ahí todavía no se conocen las medidas.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (adapter != null) {
            // The content height is what is left after one header for each card above and below
            // plus the current one. With 1000 px, 2 above, 3 below and a header of 100, this gives
            // 1000 - 6 * 100 = 400.
            float altoContenidoTemp = getMeasuredHeight() - (adapter.getCabecerasDebajoCalculadas() + adapter.getCabecerasEncimaCalculadas() + 1) * adapter.getAltoCabecera();
            if (altoContenidoFicha != altoContenidoTemp) {
                altoContenidoFicha = altoContenidoTemp;
                for (int i = 0; i < getChildCount(); i++) {
                    View hijo = getChildAt(i);
                    if (hijo instanceof FichaBase) {
                        ((FichaBase) hijo).setAltoTotal(altoContenidoFicha + adapter.getAltoCabecera());
                        hijo.getLayoutParams().height = Math.round(((FichaBase) hijo).getAltoTotal());
                    }
                }
                //Con el nuevo alto se recolocan las fichas
                MoverElementos();

            }
        }
        //Todos los hijos ocupan el tamaño completo del scroll
        int childs = getChildCount();
        for (int i = 0; i < childs; i++) {
            View child = getChildAt(i);
            // measureChild combines these specs with each child's layout params, so a card keeps
            // the fixed height set in its LayoutParams.
            measureChild(child, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));

        }

    }


    /**
     * Desde este método se sustituyen todos los elementos por los elementos del nuevo source.
     *
     * @param source
     */
    public void setScrollFichasSource(AdapterFichasBase source) {

        /* si el adapter ya existia dejamos de escucharlo */
        if (observer != null && adapter != null)
            adapter.removeDatasetObserver(observer);

        //Destruyo fichas viejas
        int childs = getChildCount();
        for (int i = 0; i < childs; i++) {
            // This always takes child 0, since each removal shifts the rest down. The count is
            // read before the loop, so every child is removed.
            View view = getChildAt(0);
            if (view instanceof FichaBase) {
                adapter.detruirFicha(-1, (FichaBase) view);
            }
            removeView(view);
        }

        adapter = source;
        adapter.addDatasetObserver(observer);

        //----------------------------------------------------------------ALTOS
        if (adapter.getCount() > 0) {

            {
                float altoContenidoTemp = getMeasuredHeight() - (adapter.getCabecerasDebajoCalculadas() + adapter.getCabecerasEncimaCalculadas() + 1) * adapter.getAltoCabecera();
                if (altoContenidoFicha != altoContenidoTemp) altoContenidoFicha = altoContenidoTemp;
            }
            // Two cards are kept loaded beyond the visible ones at each end.
            elementosOcultos = 2;//Elementos cargados pero que no se ven

            //CRITERIO DE PINTADO INFINITO O NO
            if (adapter.getEsInfinito()) {
                encima = adapter.getCabecerasEncimaCalculadas();
                debajo = adapter.getCabecerasDebajoCalculadas();
            } else {
                encima = 0;
                // A non-infinite list starts at its first card, so all the headers go below it.
                debajo = adapter.getCabecerasDebajoCalculadas() + adapter.getCabecerasEncimaCalculadas();
            }
            numFichas = adapter.getCount();
            // sin alto medido todavía no se cargan los hijos
            if (altoContenidoFicha != 0) {
                cargarElementos();
            }
            fichaActual = 0;
            MoverElementos();
        }
    }

    /**
     * Cargar elementos en el source cuando está inicializado.
     */

    private void cargarElementos() {

        /*quitar todos los viejos por si acaso hubiera algo*/
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof FichaBase)
                adapter.detruirFicha(-1, (FichaBase) view);
        }
        removeAllViews();

        // Loaded indices run from primerIndice to ultimoIndice and wrap modulo numFichas, so a
        // non-infinite list starts its children with the last two cards. numFichas must be above 0
        // or the wrap loops never end.
        int primerIndice = -elementosOcultos;
        if (adapter.getEsInfinito()) {
            primerIndice = -(adapter.getCabecerasEncimaCalculadas() + elementosOcultos);

        }
        primerIndiceFicha = primerIndice;
        // para evitar los índices negativos
        while (primerIndiceFicha < 0)
            primerIndiceFicha += numFichas;

        while (primerIndiceFicha >= numFichas)
            primerIndiceFicha -= numFichas;

        int ultimoIndice = adapter.getCabecerasDebajoCalculadas() + elementosOcultos;
        if (!adapter.getEsInfinito()) {
            ultimoIndice = adapter.getCabecerasDebajoCalculadas() + elementosOcultos + adapter.getCabecerasEncimaCalculadas();

        }
        ultimoIndiceFicha = ultimoIndice;
        // para evitar los índices negativos

        while (ultimoIndiceFicha < 0)
            ultimoIndiceFicha += numFichas;
        while (ultimoIndiceFicha >= numFichas)
            ultimoIndiceFicha -= numFichas;


        for (int i = primerIndice; i <= ultimoIndice; i++) {
            // para evitar los índices negativos
            int indiceFicha = i;
            while (indiceFicha < 0)
                indiceFicha += numFichas;
            while (indiceFicha >= numFichas)
                indiceFicha -= numFichas;
            FichaBase ficha = adapter.getFicha(indiceFicha, getContext());
            // Each card is its content height plus one header, rounded for the layout params.
            ficha.setAltoTotal(altoContenidoFicha + adapter.getAltoCabecera());
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, Math.round(ficha.getAltoTotal()));
            ficha.setLayoutParams(lp);
            addView(ficha);

        }
        MoverElementos();

    }

    /**
     * Carga una ficha nueva por un extremo y quita la del extremo contrario
     *
     * @param up True si hay que cargar la ficha por encima
     */
    private void cargarElemento(boolean up) {

        int indiceFicha;
        FichaBase ficha;
        View fichaAQuitar;
        int posicion;
        if (up) {
            // Loading above drops the last child. Both bounds of the loaded range move by one, so
            // the child count stays the same.
            indiceFicha = primerIndiceFicha - 1;
            ultimoIndiceFicha--;
            primerIndiceFicha--;
            posicion = 0;
            fichaAQuitar = getChildAt(getChildCount() - 1);
            posicion = Math.round(-adapter.getAltoCabecera() * elementosOcultos);

        } else {
            indiceFicha = ultimoIndiceFicha + 1;
            ultimoIndiceFicha++;
            primerIndiceFicha++;
            fichaAQuitar = getChildAt(0);
            posicion = getMeasuredHeight();
        }

        // para evitar los índices negativos
        while (indiceFicha < 0)
            indiceFicha += numFichas;
        while (indiceFicha >= numFichas)
            indiceFicha -= numFichas;

        while (ultimoIndiceFicha < 0)
            ultimoIndiceFicha += numFichas;
        while (ultimoIndiceFicha >= numFichas)
            ultimoIndiceFicha -= numFichas;
        while (primerIndiceFicha < 0)
            primerIndiceFicha += numFichas;
        while (primerIndiceFicha >= numFichas)
            primerIndiceFicha -= numFichas;
        //---------------------------------

        if (fichaAQuitar instanceof FichaBase)
            adapter.detruirFicha(ultimoIndiceFicha, (FichaBase) fichaAQuitar);
        removeView(fichaAQuitar);

        ficha = adapter.getFicha(indiceFicha, getContext());
        ficha.setAltoTotal(altoContenidoFicha + adapter.getAltoCabecera());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, Math.round(ficha.getAltoTotal()));
        lp.height = Math.round(ficha.getAltoTotal());

        ficha.setLayoutParams(lp);

        if (up)
            addView(ficha, 0);
        else
            addView(ficha);

        //La primera ficha cargada no es la centrada, por eso (primeraficha+elementosOcultos+encima)
        fichaActual = (primerIndiceFicha + (elementosOcultos) + encima);
        while (fichaActual < 0)
            fichaActual += numFichas;
        while (fichaActual >= numFichas)
            fichaActual -= numFichas;

    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean consumed = false;

        // The listener gets the event first. If it returns true, the list neither scrolls nor
        // passes the event on.
        if (onTouchListener != null)
            consumed = onTouchListener.onTouch(this, ev);

        if (!consumed && adapter != null && adapter.getCount() > 0)
        {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                onTouchEvent(ev);
                //Si se toca dentro de la ficha actual se le pasa el evento
                if (ev.getY() > adapter.getAltoCabecera() * encima && ev.getY() <= adapter.getAltoCabecera() * (encima + 1) + altoContenidoFicha) {
                    // The current card is the child after the hidden children and the headers
                    // above it.
                    FichaBase fichaClick = ((FichaBase) getChildAt(encima + elementosOcultos));
                    if (fichaClick != null) {
                        // offsetLocation changes this same event, putting Y in the card's
                        // coordinates.
                        ev.offsetLocation(0, -(fichaClick.getTop()));
                        fichaClick.dispatchTouchEvent(ev);
                    }
                }
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {

                if (seMovio) {
                    seMovio = false;
                    // A drag ends by snapping to a slot. A tap without movement is a click on the
                    // current card or a tap on a header.
                    MagnetismoInercia(true, ev.getEventTime());
                } else if (ev.getY() > adapter.getAltoCabecera() * encima && ev.getY() <= adapter.getAltoCabecera() * (encima + 1) + altoContenidoFicha) {

                    FichaBase fichaClick = (FichaBase) getChildAt(encima + elementosOcultos);
                    if (fichaClick != null) {
                        // Coordenadas relativas a la ficha
                        ev.offsetLocation(0, -(fichaClick.getTop()));
                        // Si la ficha no lo consume se avisa al listener
                        if (!fichaClick.dispatchTouchEvent(ev))
                            if (fichaClickListener != null)
                                fichaClickListener.fichaSeleccionada(fichaActual, fichaClick);
                    }
                } else CambiarPestaña(ev.getY());
            } else {
                onTouchEvent(ev);
            }

        }
        // Returning true always keeps the whole gesture here, even when nothing uses it.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean resultado = false;
        // While an animation runs, touches do not move the list.
        if (!animando && adapter != null && adapter.getCount() > 0)
        {
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    ultimoDesplazamiento = 0;
                    timestampUltimoEvento = event.getEventTime();
                    posicionInicioGesto = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    return false;
                case MotionEvent.ACTION_MOVE:
                    //Desplazamiento del dedo escalado al alto de una cabecera
                    float desplazamiento = (event.getY() - posicionInicioGesto) / ((adapter.getAltoCabecera() + altoContenidoFicha) / adapter.getAltoCabecera());
                    // The gesture only counts as a drag once it has moved more than one unit.
                    // After that, every move counts.
                    if (seMovio || Math.abs(desplazamiento) > 1) {

                        // se guarda el sentido del ultimo movimiento para decidir hacia donde se ajusta al soltar
                        if (desplazamiento != ultimoDesplazamiento)
                            UltimoDesplAbajo = (desplazamiento > ultimoDesplazamiento);
                        // Only the change since the previous MOVE is added, because posZero also
                        // changes as cards are loaded.
                        posZero += ((desplazamiento - ultimoDesplazamiento));


                        recalcularElementos();

                        seMovio = true;
                        MoverElementos();
                        timestampUltimoEvento = event.getEventTime();
                    }
                    ultimoDesplazamiento = desplazamiento;

                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (seMovio) {
                        float duracionGesto = Math.abs((posZero / adapter.getAltoCabecera())) * duracionAnim;
                        if (posZero < 0) resultado = true;
                        Animar(duracionGesto, resultado, 1);
                    }

                    break;
            }
            resultado = true;
        }
        return resultado;
    }

    /**
     * Carga o recoloca fichas mientras posZero supere el alto de una cabecera.
     */

    void recalcularElementos() {
        // This runs until less than one header of offset is left. Each pass either loads a card at
        // one end, or moves a header between the stacks above and below, or at the very end of the
        // list sets posZero back to 0.
        while (Math.round(Math.abs(posZero)) >= Math.round(adapter.getAltoCabecera())) {
            if (posZero > 0) {
                // In a non-infinite list the first and last cards do not scroll in new cards.
                // Headers move between encima and debajo, and only fichaActual changes.
                if (fichaActual <= encima && !adapter.getEsInfinito()) {
                    if (primerIndiceFicha == adapter.getCount() - elementosOcultos && encima == 0) {
                        posZero = 0;
                    } else {
                        encima--;
                        debajo++;
                        fichaActual--;
                        posZero -= (adapter.getAltoCabecera());
                    }
                }
                else if (fichaActual >= adapter.getCount() - 1 - debajo && debajo != adapter.getCabecerasDebajoCalculadas() && !adapter.getEsInfinito()) {
                    if (primerIndiceFicha == adapter.getCount() - elementosOcultos && encima == 0) {
                        posZero = 0;
                    } else {
                        encima--;
                        debajo++;
                        fichaActual--;
                        posZero -= (adapter.getAltoCabecera());
                    }
                } else {
                    if (Math.round(Math.abs(posZero)) >= Math.round(adapter.getAltoCabecera())) {
                        cargarElemento(true);
                        posZero -= (adapter.getAltoCabecera());
                    }
                }

            }

            //movemos cuando se desciende
            else {
                if (fichaActual >= adapter.getCount() - 1 - debajo && !adapter.getEsInfinito()) {
                    if (ultimoIndiceFicha == (elementosOcultos - 1) && debajo == 0) {
                        posZero = 0;
                    } else {
                        encima++;
                        debajo--;
                        fichaActual++;
                        posZero += (adapter.getAltoCabecera());
                    }
                } else if (fichaActual <= encima && encima != adapter.getCabecerasEncimaCalculadas() && !adapter.getEsInfinito()) {
                    if (ultimoIndiceFicha == (elementosOcultos - 1) && debajo == 0) {
                        posZero = 0;
                    } else {
                        encima++;
                        debajo--;
                        fichaActual++;
                        posZero += (adapter.getAltoCabecera());
                    }
                } else {
                    if (Math.round(Math.abs(posZero)) >= Math.round(adapter.getAltoCabecera())) {
                        cargarElemento(false);
                        posZero += (adapter.getAltoCabecera());
                    }

                }
            }
        }


    }

    /**
     * Mover todas las fichas dependiendo de su posicion y la posZero
     */

    private void MoverElementos() {
        if (adapter != null) {
            // Without headers on the side it moves toward, a non-infinite list cannot be pulled
            // past its end.
            if (((posZero < 0 && debajo == 0) ||
                    (posZero > 0 && encima == 0))
                    && !adapter.getEsInfinito()) {
                posZero = 0;

            }
            parametros = new ArrayList<LayoutParams>();
            for (int i = 0; i < getChildCount(); i++) {
                FichaBase ficha = (FichaBase) getChildAt(i);
                // This is the straight position before the stretch done in getTopDeFicha. Child
                // elementosOcultos sits at 0 when posZero is 0.
                float topFicha = adapter.getAltoCabecera() * (i - (elementosOcultos));
                topFicha += (posZero);

                // A card in the band one header above the current slot gets a growing fraction
                // from 0 to 1, and one in the band just below gets a shrinking one. With a header
                // of 100 and encima 2, a top of 150 gives 0.5 and a top of 230 gives 0.7.
                if (topFicha >= adapter.getAltoCabecera() * (encima - 1) && topFicha <= adapter.getAltoCabecera() * (encima)) {
                    ficha.animacionMostrar((topFicha - adapter.getAltoCabecera() * (encima - 1)) / adapter.getAltoCabecera());

                }
                else if (topFicha > (adapter.getAltoCabecera() * (encima)) && topFicha <= adapter.getAltoCabecera() * (encima + 1)) {
                    ficha.animacionMostrar((adapter.getAltoCabecera() - (topFicha - adapter.getAltoCabecera() * encima)) / adapter.getAltoCabecera());
                }
                else {
                    ficha.animacionMostrar(0);
                }
            }
        }
        requestLayout();
    }

    /**
     * Animar
     * Usa una animación para mover la lista en algún sentido
     *
     * @param duracion    en segundos, por ficha
     * @param haciaArriba
     * @param fichas
     */
    void Animar(float duracion, final boolean haciaArriba, int fichas) {

        animando = true;
        ultimoMovimientoAnim = 0;

        final float posInicial = posZero;
        float desplazamientoTotalAnim;
        if (posZero > 0) {
            if (haciaArriba) {
                // The target distance is chosen so that posZero ends on a whole multiple of the
                // header height. With posZero of 30 and a header of 100, one card up moves 70, and
                // back moves -30 to 0.
                desplazamientoTotalAnim = adapter.getAltoCabecera() * fichas - posInicial;

            } else {
                desplazamientoTotalAnim = adapter.getAltoCabecera() * (fichas - 1) - posInicial;
            }
        } else if (posZero < 0) {
            if (haciaArriba)
                desplazamientoTotalAnim = -(adapter.getAltoCabecera() * (fichas - 1)) - posInicial;
            else
                desplazamientoTotalAnim = -(adapter.getAltoCabecera() * fichas) - posInicial;
        }
        //sin desplazamiento previo
        else {
            if (haciaArriba) desplazamientoTotalAnim = adapter.getAltoCabecera() * fichas - posInicial;
            else desplazamientoTotalAnim = -(adapter.getAltoCabecera() * fichas) - posInicial;
        }

        final float desplazamientoTotalFinal = desplazamientoTotalAnim;
        Animation anim = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (animando) {
                    float movimientoAnim = interpolatedTime * desplazamientoTotalFinal;
                    // Only the change since the previous frame is added, because
                    // recalcularElementos takes whole headers out of posZero along the way.
                    posZero += ((movimientoAnim - ultimoMovimientoAnim));
                    ultimoMovimientoAnim = movimientoAnim;
                    recalcularElementos();
                    MoverElementos();

                    if (interpolatedTime >= 1 && animando) {
                        // Cuando acabamos del scroll
                        int desplazamiento = 0;
                        /* si acabamos con numero decimal se redondea, se recalculan las fichas si hace falta
                         * y se deja la ficha seleccionada en la posicion 0
                         */
                        posZero = Math.round(posZero);
                        if (posZero > 0) desplazamiento = 1;
                        if (posZero < 0) desplazamiento = -1;
                        if (desplazamiento != 0) {
                            recalcularElementos();
                        }
                        posZero = 0;
                        MoverElementos();

                        animando = false;
                    }
                }

            }
        };

        // The duration is per card. duracion is in seconds, so 0.2 s over 3 cards gives 600 ms.
        anim.setDuration((long) (duracion * 1000) * fichas);
        anim.setInterpolator(new LinearInterpolator());
        startAnimation(anim);
    }

    /**
     * Magnetismo/Inercia
     * Al soltar, salta a la ficha siguiente o vuelve a la actual, segun el movimiento o la posicion
     *
     * @param animado
     * @param tiempoActual Para saber si dejó el dedo estático o hizo un fling
     */
    void MagnetismoInercia(boolean animado, long tiempoActual) {

        double tiempoDesdeUltimoEvento = tiempoActual - timestampUltimoEvento;

        float duracionAnim;
        boolean haciaArriba = false;
        // Si el ultimo evento fue reciente se sigue el sentido del movimiento
        if (tiempoDesdeUltimoEvento <= 100 && tiempoActual != -1) {
            if (UltimoDesplAbajo) {
                if (posZero >= 0) {
                    // The time is in proportion to the distance left. With a header of 100,
                    // posZero of 30 and 0.2 s, this gives 70 / 100 * 0.2 = 0.14 s.
                    duracionAnim = Math.abs((adapter.getAltoCabecera() - posZero)) / adapter.getAltoCabecera() * this.duracionAnim;
                } else {
                    duracionAnim = Math.abs(posZero) / adapter.getAltoCabecera() * this.duracionAnim;
                }
                haciaArriba = true;

            } else {
                if (posZero <= 0) {
                    duracionAnim = Math.abs((posZero + adapter.getAltoCabecera())) / adapter.getAltoCabecera() * this.duracionAnim;
                } else {
                    duracionAnim = Math.abs(posZero) / adapter.getAltoCabecera() * this.duracionAnim;
                }

            }

        } else {
            // Si no, se ajusta a la ficha mas cercana

            if (posZero < 0) {
                if (Math.abs(posZero) < (adapter.getAltoCabecera() / 2)) {//mitad de la altura de cabecera
                    duracionAnim = Math.abs(posZero) / adapter.getAltoCabecera() * this.duracionAnim;
                    haciaArriba = true;

                } else {
                    duracionAnim = Math.abs((posZero + adapter.getAltoCabecera())) / adapter.getAltoCabecera() * this.duracionAnim;

                }
            } else {
                if (posZero > adapter.getAltoCabecera() / 2) {//mitad de la altura de cabecera
                    duracionAnim = Math.abs((adapter.getAltoCabecera() - posZero)) / adapter.getAltoCabecera() * this.duracionAnim;
                    haciaArriba = true;

                } else {
                    duracionAnim = Math.abs((posZero)) / adapter.getAltoCabecera() * this.duracionAnim;

                }
            }

        }
        // Without animation, or when already on a slot, posZero jumps straight to 0.
        if (animado && posZero != 0)
            Animar(duracionAnim, haciaArriba, 1);
            //Instantaneamente ponemos a 0
        else {
            posZero = 0;
            MoverElementos();
        }


    }

    /**
     * Cambiar pestaña
     * Cuando se toca una cabecera sin moverla se cambia a esa ficha
     *
     * @param yToque
     */

    void CambiarPestaña(float yToque) {

        if (yToque > adapter.getAltoCabecera() * (encima + 1) + altoContenidoFicha) {
            yToque -= altoContenidoFicha;
        } else if (yToque > adapter.getAltoCabecera() * encima) {
            yToque = adapter.getAltoCabecera() * encima;
        }

        // Below the current card the content height is subtracted, so the lower headers are
        // numbered as if they were stacked together. A touch in the current card maps to encima.
        // With a header of 100, content of 400 and encima 2, y = 750 gives header 3 and moves one
        // card.
        int elementoTocado = (int) (yToque / adapter.getAltoCabecera());
        int pestanasAPasar = (encima - elementoTocado);
        // Dividing the per-card time by n / 1.5 makes the whole move last 1.5 × duracionAnim
        // whatever n is.
        Animar(duracionAnim / (Math.abs(pestanasAPasar) / 1.5f), pestanasAPasar > 0, Math.abs(pestanasAPasar));

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        if (adapter != null) {
            parametros = new ArrayList<LayoutParams>();
            for (int i = 0; i < getChildCount(); i++) {
                FichaBase ficha = (FichaBase) getChildAt(i);
                LayoutParams param = (LayoutParams) ficha.getLayoutParams();
                float topFicha = getTopDeFicha(ficha, i);

                // Each card fills the width, and its height comes from its layout params.
                ficha.layout(0, Math.round(topFicha), right - left, Math.round(param.height + topFicha));

            }

        }
    }

    private float getTopDeFicha(FichaBase ficha, int pos) {

        // This clamps posZero itself, not just the returned value, so a layout pass can reset the
        // scroll offset.
        if (((posZero < 0 && debajo == 0) || (posZero > 0 && encima == 0)) && !adapter.getEsInfinito()) {
            posZero = 0;
        }

        float topFicha;
        topFicha = adapter.getAltoCabecera() * (pos - (elementosOcultos));

        topFicha += (posZero);
        if (adapter.getPermitirAnimacionMov()) {
            //animacion segun la distancia a la ficha actual
            int baseDeAnimacion = Math.max(adapter.getCabecerasEncimaCalculadas(), adapter.getCabecerasDebajoCalculadas());
            if (baseDeAnimacion == 0) baseDeAnimacion = 1;
            // The factor is 1 at the current slot and drops by 1 / baseDeAnimacion per header
            // away. The base is at least 1.
            ficha.animacionMovimiento(1 - Math.abs(topFicha / adapter.getAltoCabecera() - encima) * ((float) 1 / (float) baseDeAnimacion));
        }
        //Por debajo de las cabeceras de encima el desplazamiento se estira al alto de la ficha
        if (topFicha > encima * adapter.getAltoCabecera()) {
            topFicha -= encima * adapter.getAltoCabecera();
            // Past the headers above, the offset is stretched by (alto cabecera + alto contenido)
            // / alto cabecera so that one header of posZero moves a card through a whole card
            // height. With a header of 100, content of 400 and encima 2, a straight top of 250
            // becomes 200 + 50 * 5 = 450.
            topFicha *= ((adapter.getAltoCabecera() + altoContenidoFicha) / adapter.getAltoCabecera());
            topFicha += encima * adapter.getAltoCabecera();
        }
        //Por debajo de la ficha actual vuelve a ser el de una cabecera
        if (topFicha > (encima + 1) * adapter.getAltoCabecera() + altoContenidoFicha) {
            // Below the current card the stretch is undone, so the lower headers stack one header
            // apart again. With the same numbers, a straight top of 320 gives 800, which is past
            // 700 and returns to 700 + 100 / 5 = 720. A straight top of 300 lands on exactly 700
            // from both sides.
            topFicha -= (((encima + 1) * adapter.getAltoCabecera() + altoContenidoFicha));
            topFicha /= ((adapter.getAltoCabecera() + altoContenidoFicha) / adapter.getAltoCabecera());
            topFicha += ((encima + 1) * adapter.getAltoCabecera() + altoContenidoFicha);
        }

        /**
         * Comprobamos si se llega a los extremos de la lista para anular el movimiento de la ficha
         */
        if (!adapter.getEsInfinito())
        {
            // Children are laid out in index order, so child 0 records margenTopPrimero before the
            // later children test it.
            if (pos == 0)
                margenTopPrimero = topFicha;

            // At either end of a non-infinite list posZero is taken back out, so the cards stay
            // put instead of following the finger.
            if (fichaActual < adapter.getCabecerasEncimaCalculadas())
                topFicha -= posZero;
            else if (fichaActual == adapter.getCabecerasEncimaCalculadas() && margenTopPrimero >= -(adapter.getAltoCabecera() * (elementosOcultos)))
                //se tienen en cuenta los elementos ocultos para saber si se ha llegado al principio
                topFicha -= posZero;
            else if (fichaActual > adapter.getCount() - adapter.getCabecerasDebajoCalculadas() - 1)
                topFicha -= posZero;
            else if (fichaActual == adapter.getCount() - adapter.getCabecerasDebajoCalculadas() - 1 && margenTopPrimero <= Math.round(-(adapter.getAltoCabecera() * (elementosOcultos))))
                topFicha -= posZero;

        }

        return topFicha;
    }


    /***
     * Posiciona el scroll en la ficha indicada, animandose o no.
     *
     * @param indiceFicha El índice de la ficha que queremos que aparezca seleccionado
     * @param animated
     */

    public void SetFicha(int indiceFicha, boolean animated) {

        if (adapter != null) {
            // Out-of-range indices are clamped to the first or last card.
            if (indiceFicha < 0) indiceFicha = 0;
            if (indiceFicha > numFichas - 1) indiceFicha = numFichas - 1;

            int desplazamiento;
            boolean abajo;
            if (adapter.getEsInfinito()) {
                desplazamiento = fichaActual - indiceFicha;
                if (desplazamiento < 0) {
                    desplazamiento = Math.abs(desplazamiento);
                    // Se va por el camino mas corto
                    abajo = (desplazamiento < adapter.getCount() / 2);
                    if (!abajo) desplazamiento = adapter.getCount() - desplazamiento;
                } else {
                    abajo = (desplazamiento > adapter.getCount() / 2);
                    if (abajo) desplazamiento = adapter.getCount() - desplazamiento;
                }

            } else {
                desplazamiento = fichaActual - indiceFicha;

                abajo = desplazamiento < 0;
                desplazamiento = Math.abs(desplazamiento);
            }

            if (animated) {
                Animar(duracionAnim / (Math.abs(desplazamiento) / 1.5f), abajo, Math.abs(desplazamiento));
            } else {
                // Without animation the whole offset is put in posZero at once, and
                // recalcularElementos steps through it one card at a time.
                posZero = (abajo ? -1 : 1) * (adapter.getAltoCabecera() * desplazamiento);
                recalcularElementos();
                posZero = 0;
                MoverElementos();

            }
        }

    }

    private int getVerticalMargins() {
        int value = 0;
        if (getLayoutParams() instanceof MarginLayoutParams) {
            // This is 0 when the layout params carry no margins.
            value = ((MarginLayoutParams) getLayoutParams()).topMargin
                    + ((MarginLayoutParams) getLayoutParams()).bottomMargin;
        }

        return value;
    }

    public boolean estaDesplazandose() {
        // This is true while the list sits between two slots.
        return posZero != 0;

    }

    public float getDuracionAnim() {
        return duracionAnim;
    }

    public void setDuracionAnim(float duracionAnim) {
        this.duracionAnim = duracionAnim;
    }

    public AdapterFichasBase getAdapter() {
        return adapter;
    }

    /**
     * @param fichaClickListener the fichaClickListener to set
     */
    public void setFichaClickListener(FichaClickListener fichaClickListener) {
        this.fichaClickListener = fichaClickListener;
    }

    /*
     * Se guarda el listener para llamarlo desde dispatchTouchEvent
     */
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        onTouchListener = l;
    }

    public int getFichaActual() {
        return fichaActual;
    }


    @Override
    protected void finalize() throws Throwable {
        // The observer is removed so that the adapter stops calling a collected view.
        if (observer != null && adapter != null)
            adapter.removeDatasetObserver(observer);
        super.finalize();
    }
}
