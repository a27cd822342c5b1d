/*
 * Full-screen image gallery: a pager shows one image at a time above a horizontal thumbnail strip,
 * and each one follows the other's selection. The image list comes from a content provider query
 * when origen is 0, and from the shared MosaicoActivity.listaImagenes otherwise. Two transparent
 * touch layers catch every touch and route it by height to either the strip or the pager. Taps on
 * the pager toggle between the two layers and slide the top bar and strip in or out. On resume, a
 * language change rebuilds both adapters and starts a SyncService download whose end callback
 * rebuilds them again.
 */
package com.fennebex.templarium.ui.activitys;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennebex.templarium.Config;
import com.fennebex.templarium.R;
import com.fennebex.templarium.adapters.galeriaJHS.GaleriaAdapter;
import com.fennebex.templarium.adapters.galeriaJHS.PageAdapter;
import com.fennebex.templarium.adapters.galeriaJHS.PagerGaleria;
import com.fennebex.templarium.provider.TemplariumContract;
import com.fennebex.templarium.services.SyncEndListener;
import com.fennebex.templarium.services.SyncService;
import com.fennebex.templarium.ui.list_horizontal_galeria.ListViewHorizontal;
import com.fennebex.templarium.ui.menu_base.MultipleSlidingPaneLayout;
import com.fennebex.templarium.util.BarraInicializer;
import com.fennebex.templarium.util.Lang;
import com.fennebex.templarium.util.MarginAnimations;
import com.fennebex.templarium.util.MediaManager;
import com.fennebex.templarium.util.Medidas;
import com.fennebex.templarium.util.MenuInicializer;
import com.fennebex.templarium.util.Typefaces;
import com.fennebex.templarium.util.Util;
import com.fennebex.templarium.util.WIFIInternetConnectionDetector;

import java.util.ArrayList;

public class GaleriaJHS extends FragmentActivity implements TieneIdioma {

    /**
     * Intent extra keys read by procesarIntent. Missing gallery and ficha ids default to -1, and
     * missing origin and start image default to 0.
     */
    public static final String ID_GALERIA_TAG = "id_galeria";
    public static final String ID_FICHA_TAG = "id_ficha_atras";
    public static final String GALERAIA_ORIGEN_TAG = "origen_galeria";
    public static final String ID_PADRE_TAG = "id_padre";
    public static final String IMG_INICIO_TAG = "id_imagen_inicio";
    /**
     * Static, so it is shared by every instance; setBarraLocale uses it as the bar title.
     */
    public static String nombreGaleria = "";

    /**
     * Touch layers routed through onTouchLinearGaleria. The normal layer is swapped for the
     * whole-screen one on a single tap, or when the bar and strip are hidden.
     */
    private RelativeLayout capaToquesGaleria;
    private RelativeLayout capaToquesGaleriaEntera;
    private ListViewHorizontal galeria;
    private LinearLayout barra;
    private PagerGaleria pager;
    /**
     * Only set and applied again in getSetParams.
     */
    private RelativeLayout.LayoutParams parametrosGaleria;

    private int idGaleria;
    private int idFicha;

    private TextView txtSinc;
    private LinearLayout linearSinc;

    private MultipleSlidingPaneLayout menu;

    /**
     * True while the bar and strip are hidden; it flips only when animarBordes actually starts an
     * animation.
     */
    private boolean bordesOcultos;
    /**
     * Set once the current pager gesture has moved more than 10dp from its start; a moved gesture
     * is then not reported to the tap detector as a tap.
     */
    private boolean pagerMovido;
    /**
     * These flags lock a gesture to the target (pager or strip) that received its ACTION_DOWN
     * until UP or CANCEL.
     */
    private boolean moviendoPager;
    private boolean moviendoGaleria;

    /**
     * Pixel position of the pager gesture's ACTION_DOWN, used to measure drag distance.
     */
    private Point inicioToquePager;

    private GestureDetector simpleClickDetector;

    private int origen = -1;
    private int inicio = -1;
    /**
     * Language last applied by setLocale; compared on each resume to decide whether to rebuild.
     */
    private String idiomaActualActivity = "";

    private ArrayList<String> objetosLista;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaManager.liberarEspacio(Long.MAX_VALUE);
        // 32-bit window format so the images are drawn with full colour depth.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.galeria_jhs);
        // Registers this activity as the current one in the shared Config.
        Config.actividadActual = this;

        objetosLista = new ArrayList<String>();

        // The extras must be read before setLocale in onResume uses origen, idFicha and inicio to
        // fill the lists.
        procesarIntent();

        // getViews must run first, because initViews and iniciarElementosGraficos dereference the
        // view fields it assigns. The lists themselves are filled later, in onResume.
        getViews();
        initViews();
        iniciarElementosGraficos();

    }

    /**
     * Copies the launch extras into fields; nothing else in the class reads the Intent.
     */
    private void procesarIntent() {
        Intent intent = getIntent();
        idGaleria = intent.getIntExtra(ID_GALERIA_TAG, -1);
        idFicha = intent.getIntExtra(ID_FICHA_TAG, -1);
        origen = intent.getIntExtra(GALERAIA_ORIGEN_TAG, 0);
        inicio = intent.getIntExtra(IMG_INICIO_TAG, 0);
    }

    /**
     * Lanza la sincronización de las imágenes de la galería y recarga la vista al terminar
     *
     * @param id La ID que se sincroniza cuando la galería no se abre desde una ficha
     */
    private void descargarMedias(int id) {
        // Componentes de la internet connection
        WIFIInternetConnectionDetector cd = new WIFIInternetConnectionDetector(
                getApplicationContext());

        // Limita la sincronización automática
        if (Util.getContenidoAdicionalSiempre(this)
                || (!Util.getContenidoAdicionalSiempre(this) && cd
                .checkMobileInternetConn())) {
            // Reached when the always-download setting is on, or else when checkMobileInternetConn
            // reports true. The sync banner views are looked up here, not in getViews.
            linearSinc = (LinearLayout) findViewById(R.id.linear_sincronizando);
            txtSinc = (TextView) findViewById(R.id.txt_sincronizando);
            txtSinc.setTypeface(Typefaces.getNormalTypeface());

            Intent syncIntent = new Intent(this, SyncService.class);
            Bundle bundle = new Bundle();
            bundle.putInt("tipo", 0);
            bundle.putInt("tipo_media", 1);
            // With origen 0 the ficha id is synced instead of the argument. The only shown call
            // passes idFicha anyway, so both branches send the same id.
            if (origen == 0)
                bundle.putInt("id", idFicha);
            else
                bundle.putInt("id", id);


            linearSinc.setVisibility(View.VISIBLE);

            // Registered before startService so it is in place when the sync ends. The work is
            // posted with runOnUiThread so that view changes run on the UI thread, whichever
            // thread the service calls back on.
            SyncService.setSyncEndListener(new SyncEndListener() {
                @Override
                public void onSyncEnd(boolean huboCambios) {
                    GaleriaJHS.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            linearSinc.setVisibility(View.GONE);
                            if (origen == 0)
                                recargarImagenes();
                            else
                                recargarAdapters();
                        }
                    });
                }
            });

            syncIntent.putExtras(bundle);
            this.startService(syncIntent);

            // If the service's sincronizando flag is false at this point, the banner is hidden
            // again at once.
            if (!SyncService.sincronizando) {
                linearSinc.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the strip and pager over the shared MosaicoActivity.listaImagenes. A strip click
     * moves the pager with a smooth scroll only when the position differs from the current item.
     */
    private void recargarAdapters() {
        galeria.setAdapter(new GaleriaAdapter(this, 0, MosaicoActivity.listaImagenes, this));

        galeria.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (pager.getCurrentItem() != position) {
                    pager.setCurrentItem(position, true);
                }
            }
        });

        PageAdapter adapterPager = new PageAdapter(
                getSupportFragmentManager(),
                MosaicoActivity.listaImagenes, pager);

        pager.setAdapter(adapterPager);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                try {
                    ((GaleriaAdapter) galeria.getAdapter()).selectItem(position, galeria);

                    // Centres the selected thumbnail, taking the first child's width as every
                    // thumbnail's width. With width 100, page 5 and strip width 480: 5*100 - 240 +
                    // 50 = 310. The strip width is halved with integer division before it is
                    // subtracted.
                    float tamanoImagen = (float) galeria.getChildAt(0).getMeasuredWidth();

                    float scrollPosition = (float) (position * tamanoImagen);

                    scrollPosition -= galeria.getWidth() / 2;
                    scrollPosition += (tamanoImagen / 2);

                    galeria.scrollTo(Math.round(scrollPosition));
                } catch (Exception e) {
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Posted so the jump runs after the adapter change has been queued on the pager. Only
        // origin 1 opens at the inicio image, and without animation.
        pager.post(new Runnable() {

            @Override
            public void run() {
                if (origen == 1)
                    pager.setCurrentItem(inicio);
            }
        });
    }

    private void recargarImagenes() {
        objetosLista = new ArrayList<String>();
        Cursor cursorGaleria = getContentResolver().query(
                TemplariumContract.Galerias.buildGaleriaPorIdIdioma(idGaleria, Lang.getLanguage(this)),
                new String[]{"galerias.galeria_id"},
                null, null, null);
        // With no gallery row, objetosLista stays empty and both adapters are built over an empty
        // list.
        if (cursorGaleria.moveToFirst()) {
            // This local String shadows the idGaleria field for the rest of the block.
            String idGaleria = cursorGaleria.getInt(0) + "";
            Cursor cursor = getContentResolver().query(TemplariumContract.Media.buildMediaGaleriaImagenUri(idGaleria), // URI
                    new String[]{"url"}, // projection
                    null, // selection
                    null, // selection args[]
                    "orden" // sort
            );

            if (cursor.moveToFirst()) {
                do {
                    objetosLista.add("file://" + getExternalFilesDir(null) + MediaManager.URL_MEDIA + cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        cursorGaleria.close();
        galeria.setAdapter(new GaleriaAdapter(this, 0, objetosLista, this));

        galeria.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (pager.getCurrentItem() != position) {
                    pager.setCurrentItem(position, true);
                }
            }
        });

        // If building the PageAdapter throws, the exception is dropped and the pager keeps its
        // previous adapter.
        try {
            PageAdapter adapterPager = new PageAdapter(
                    getSupportFragmentManager(),
                    objetosLista, pager);
            pager.setAdapter(adapterPager);
        } catch (Exception e) {
        }

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                ((GaleriaAdapter) galeria.getAdapter()).selectItem(position, galeria);

                // Same centring formula as in recargarAdapters, but here without a try block
                // around it.
                float tamanoImagen = (float) galeria.getChildAt(0).getMeasuredWidth();

                float scrollPosition = (float) (position * tamanoImagen);

                scrollPosition -= galeria.getWidth() / 2;
                scrollPosition += (tamanoImagen / 2);

                galeria.scrollTo(Math.round(scrollPosition));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initViews() {
        // Galería
        ViewGroup.LayoutParams params = galeria.getLayoutParams();
        // The strip is made exactly one screen wide.
        params.width = Medidas.screenWidth(this);
        galeria.setLayoutParams(params);

        // Capa de toques
        capaToquesGaleria.setClickable(true);
        capaToquesGaleriaEntera.setClickable(true);
        // Both layers feed the same router, so whichever layer is visible handles the gesture in
        // the same way.
        capaToquesGaleriaEntera
                .setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return onTouchLinearGaleria(event);
                    }
                });
        capaToquesGaleria
                .setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return onTouchLinearGaleria(event);
                    }
                });

        // Pager Dobletoque
        simpleClickDetector = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {
                    // Fires only once the double-tap timeout has passed without a second tap.
                    // Passing false lets animarBordes toggle only in portrait.
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        ocultarBordes(false);
                        return false;
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        // Fires on every tap, including the first tap of a double tap, switching
                        // to the whole-screen layer.
                        switchCapasToque();

                        return false;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // A double tap therefore brings back the normal layer right after the
                        // first tap swapped it out.
                        switchBackCapasToque();
                        return false;
                    }

                });

        // Parámetros de la galería
        getSetParams();
    }

    /**
     * These switches only act while the bar and strip are visible; when hidden, the whole-screen
     * layer stays up.
     */
    private void switchBackCapasToque() {
        if (!bordesOcultos) {
            capaToquesGaleria.setVisibility(View.VISIBLE);
            capaToquesGaleriaEntera.setVisibility(View.GONE);
        }
    }

    private void switchCapasToque() {
        if (!bordesOcultos) {
            capaToquesGaleria.setVisibility(View.GONE);
            capaToquesGaleriaEntera.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The flag flips only if an animation actually started, so in landscape an unforced call
     * changes nothing.
     */
    private void ocultarBordes(boolean forzar) {
        if (animarBordes(forzar)) {
            bordesOcultos = !bordesOcultos;
        }
    }

    private boolean animarBordes(boolean forzar) {
        boolean cambioHecho = false;
        int visivilidadCapa;
        int visivilidadCapaEntera;
        int visivilidadGaleria;
        int visivilidadBarra;
        int posFinalGaleria;
        int posFinalBarra;

        // Runs in portrait, or in any orientation when forzar is true; otherwise it returns false
        // and nothing changes.
        if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) || forzar) {
            if (bordesOcultos) {
                visivilidadCapa = View.VISIBLE;
                visivilidadCapaEntera = View.GONE;
                visivilidadGaleria = View.VISIBLE;
                visivilidadBarra = View.VISIBLE;
                posFinalGaleria = 0;
                posFinalBarra = 0;
                // When showing, the views become visible before the animation starts so that they
                // can be seen sliding back to margin 0.
                galeria.setVisibility(View.VISIBLE);
                barra.setVisibility(View.VISIBLE);
            } else {
                visivilidadCapa = View.GONE;
                visivilidadCapaEntera = View.VISIBLE;
                visivilidadGaleria = View.GONE;
                visivilidadBarra = View.GONE;
                // When hiding, the targets are negative heights so the views slide off-screen. For
                // example, a strip 120px high animates its bottom margin to -115, because of the
                // +5 below. GONE is applied only when the animation ends.
                posFinalGaleria = -galeria.getHeight();
                int alturaTotal = galeria.getHeight() + barra.getHeight();
                posFinalBarra = -barra.getHeight();
            }

            Animation animarGaleria = new MarginAnimations.AnimacionMargenBottom(galeria, posFinalGaleria + 5);
            animarGaleria.setDuration(200);

            Animation animarBarra = new MarginAnimations.AnimacionMargenTop(barra, posFinalBarra);
            animarBarra.setDuration(200);

            final int visivilidadCapaFinal = visivilidadCapa, visivilidadCapaEnteraFinal = visivilidadCapaEntera;
            final int visivilidadGaleriaFinal = visivilidadGaleria;
            final int visivilidadBarraFinal = visivilidadBarra;

            // Only the strip animation has a listener; both animations last 200ms, so the end
            // handler sets the final visibility of all four views for both.
            animarGaleria.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    capaToquesGaleria.setVisibility(visivilidadCapaFinal);
                    capaToquesGaleriaEntera
                            .setVisibility(visivilidadCapaEnteraFinal);
                    galeria.setVisibility(visivilidadGaleriaFinal);
                    barra.setVisibility(visivilidadBarraFinal);
                }
            });

            galeria.startAnimation(animarGaleria);
            barra.startAnimation(animarBarra);
            cambioHecho = true;
        }
        return cambioHecho;
    }

    /**
     * The split line is the layer height minus the strip height. With 800 and 120, touches below
     * y=680 go to the strip and the rest go to the pager. Once a gesture is locked by
     * moviendoGaleria or moviendoPager, it stays with its target even if the finger crosses the
     * line. Returns true so that the layer consumes every event.
     */
    private boolean onTouchLinearGaleria(MotionEvent event) {
        if (!bordesOcultos) {
            int altoPagerVisible = capaToquesGaleria.getHeight()
                    - galeria.getHeight();

            if ((event.getY() > altoPagerVisible || moviendoGaleria)
                    && !moviendoPager) {
                dispatchGaleria(event);
            }
            if ((event.getY() <= altoPagerVisible || moviendoPager)
                    && !moviendoGaleria) {

                dispatchPager(event);
            }
        } else {
            // With the bar and strip hidden, every touch goes to the pager.
            dispatchPager(event);
        }

        return true;
    }

    /**
     * Feeds the pager and the tap detector; an IllegalArgumentException thrown while dispatching
     * is dropped for that event.
     */
    private void dispatchPager(MotionEvent event) {
        try {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:

                    inicioToquePager = new Point(Math.round(event.getX()), Math
                            .round(event.getY()));
                    // Sets the lock so that later events stay with the pager until UP or CANCEL.
                    moviendoPager = true;
                    pager.dispatchTouchEvent(event);
                    simpleClickDetector.onTouchEvent(event);

                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:

                    moviendoPager = false;

                    // The pager gets the event before the action is changed below, so it still
                    // sees the real UP.
                    pager.dispatchTouchEvent(event);

                    if (!pagerMovido) {
                        simpleClickDetector.onTouchEvent(event);

                    } else {

                        // A drag longer than 10dp reaches the detector as CANCEL, so a swipe
                        // between pages is not taken as a tap.
                        event.setAction(MotionEvent.ACTION_CANCEL);

                        simpleClickDetector.onTouchEvent(event);
                    }
                    // Reset so the next gesture starts out counted as a tap.
                    pagerMovido = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    Point posToquePager = new Point(Math.round(event.getX()),
                            Math.round(event.getY()));

                    double distanciaMovida = Util.distanciaEntrePuntos(
                            inicioToquePager, posToquePager);

                    // The 10dp threshold is turned into pixels for the current screen density
                    // before the comparison.
                    if (distanciaMovida > Util.dpToPixel(10.0F, this))
                        pagerMovido = true;

                    pager.dispatchTouchEvent(event);
                    break;

                default:
                    // Any other action, such as extra pointers, goes only to the pager.
                    pager.dispatchTouchEvent(event);
                    break;
            }
        } catch (IllegalArgumentException e) {

        }
    }

    /**
     * Sets and clears the strip's gesture lock, then passes the event to the strip unchanged.
     */
    private void dispatchGaleria(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
            moviendoGaleria = true;
        if (event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL)
            moviendoGaleria = false;
        galeria.dispatchTouchEvent(event);
    }

    /**
     * Reads the strip's RelativeLayout params into parametrosGaleria and applies them again.
     */
    private void getSetParams() {
        parametrosGaleria = (RelativeLayout.LayoutParams) galeria.getLayoutParams();
        galeria.setLayoutParams(parametrosGaleria);
    }

    private void getViews() {
        capaToquesGaleria = (RelativeLayout) findViewById(R.id.capa_toques_galeria);
        capaToquesGaleriaEntera = (RelativeLayout) findViewById(R.id.capa_toques_galeria_entera);
        galeria = (ListViewHorizontal) findViewById(R.id.scroll_galeria);
        barra = (LinearLayout) findViewById(R.id.action_bar);
        menu = (MultipleSlidingPaneLayout) findViewById(R.id.sliding_panels);
        pager = (PagerGaleria) findViewById(R.id.view_pager_galeria);
    }

    private void iniciarElementosGraficos() {
        // The bar gets the back text and the app name; with zero sliding panels the menu opens no
        // extra panes.
        BarraInicializer.initBarra(barra, menu, getResources().getString(
                R.string.atras), this, getString(R.string.app_name));
        menu.setNumPanelesDeslizables(0);
        MenuInicializer.initMenu(menu, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes any open configuration panels on each return, before the language check.
        MenuInicializer.cerrarTodaLaConfiguracion(menu);
        setLocale();
    }

    @Override
    public void setLocale() {
        // On a language change: relabel the menu and bar, rebuild from the source that matches
        // origen, and start a media sync. The new language is recorded last.
        if (idiomaActualActivity != Lang.getLanguage(this)) {
            MenuInicializer.setLocale(menu);
            setBarraLocale();
            if (origen == 0)
                recargarImagenes();
            else
                recargarAdapters();
            descargarMedias(idFicha);

            idiomaActualActivity = Lang.getLanguage(this);

        }
    }

    private void setBarraLocale() {
        String fichaAtras = getString(R.string.atras);
        // The bar title comes from the static nombreGaleria. The menu is relabelled again here
        // after setLocale has already done so.
        BarraInicializer.setLocale(barra, fichaAtras, nombreGaleria);
        MenuInicializer.setLocale(menu);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open panel; the activity leaves only when cerrarPanel returns
        // false.
        if (!menu.cerrarPanel())
            super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-selects the current page with a smooth scroll after the rotation.
        pager.setCurrentItem(pager.getCurrentItem(), true);
        // Landscape hides the bar and strip with forzar set, since animarBordes would otherwise
        // refuse to act outside portrait. Rotating back to portrait does not show them again.
        if ((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
                && !bordesOcultos)
            ocultarBordes(true);

    }
}
