/*
 * Builds the app's home screen: a scrollable row of top-level categories, read from the content
 * provider in the current language. A tapped category opens the filtered listing screen with a
 * matching bar colour. onCreate wires the menu, the action bar, the tap handler and the sync
 * listeners. It then runs a chain of first-run dialogs (welcome, extra-content download, nearby
 * promotions) and starts SyncService. setLocale rebuilds the category list and runs again from
 * onResume and when a sync ends, so the list follows language and data changes. Shared static
 * state (Config.puedeClick, Config.actividadActual, BarraInicializer.color) is written here rather
 * than passed along as parameters.
 */
package com.fennebex.templarium.ui.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennebex.templarium.Config;
import com.fennebex.templarium.Localizacion.ComprobarCoordenadas;
import com.fennebex.templarium.R;
import com.fennebex.templarium.gcm.GMCUtils;
import com.fennebex.templarium.provider.TemplariumContract;
import com.fennebex.templarium.services.SyncEndListener;
import com.fennebex.templarium.services.SyncService;
import com.fennebex.templarium.ui.lista_categorias_fichas.CategoriasYFichas;
import com.fennebex.templarium.ui.menu_base.MultipleSlidingPaneLayout;
import com.fennebex.templarium.ui.scroll_fichas.categorias_padre.AdapterCategoriasPadre;
import com.fennebex.templarium.ui.scroll_fichas.categorias_padre.CategoriaPadre;
import com.fennebex.templarium.ui.scroll_fichas_base.FichaBase;
import com.fennebex.templarium.ui.scroll_fichas_base.FichaClickListener;
import com.fennebex.templarium.ui.scroll_fichas_base.ScrollFichas;
import com.fennebex.templarium.util.BarraInicializer;
import com.fennebex.templarium.util.DialogBienvenida;
import com.fennebex.templarium.util.Lang;
import com.fennebex.templarium.util.MediaManager;
import com.fennebex.templarium.util.MenuInicializer;
import com.fennebex.templarium.util.PlayServicesUtils;
import com.fennebex.templarium.util.Typefaces;
import com.fennebex.templarium.util.Util;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements TieneIdioma through setLocale, which reloads every language-dependent part of the
 * screen.
 */
public class CategoriasPadreActivity extends Activity implements TieneIdioma {

    /**
     * Banner that is visible while SyncService.sincronizando is set and hidden when a sync ends.
     */
    private LinearLayout linearSinc;
    private TextView txtSinc;
    private MultipleSlidingPaneLayout menu;
    private ScrollFichas scrollCategorias;
    /**
     * Language code in use at the last setLocale run; it stays empty until the first rebuild.
     */
    private String idiomaActualActivity = "";
    public static Intent locatorService = null;
    /**
     * Static, so the running coordinate check outlives a recreated activity. startService replaces
     * it and stopService cancels it without clearing the reference, so it is null only until the
     * first startService in the process.
     */
    private static ComprobarCoordenadas fetchCordinates;
    private LinearLayout barra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        GMCUtils.Register(this);
        super.onCreate(savedInstanceState);

        // Config.puedeClick is a shared one-tap gate. The tap handler clears it before launching a
        // screen and onResume sets it again, so rapid double taps open only one activity.
        Config.puedeClick = true;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_principal);
        linearSinc = (LinearLayout) findViewById(R.id.linear_sincronizando);
        txtSinc = (TextView) findViewById(R.id.txt_sincronizando);
        txtSinc.setTypeface(Typefaces.getNormalTypeface());

        //se comprueba que estan instalados los Google Play Services.
        if (PlayServicesUtils.checkGooglePlaySevices(this)) {
            GMCUtils.Register(this);
        }

        scrollCategorias = (ScrollFichas) findViewById(R.id.scroll);
        menu = (MultipleSlidingPaneLayout) findViewById(R.id.sliding_panels);

        MenuInicializer.initMenu(menu, this);

        scrollCategorias.setDuracionAnim(0.3f);

        barra = (LinearLayout) findViewById(R.id.action_bar);
        BarraInicializer.initBarra(barra, menu, null, this, null);
        scrollCategorias = (ScrollFichas) findViewById(R.id.scroll);
        scrollCategorias.setFichaClickListener(new FichaClickListener() {

            @Override
            public void fichaSeleccionada(int index, FichaBase ficha) {

                if (Config.puedeClick) {
                    Config.puedeClick = false;
                    // The index is a position in the adapter built by setLocale, so it maps
                    // directly to the CategoriaPadre at that position in getDatos().
                    CategoriaPadre elemento = ((CategoriaPadre) ((AdapterCategoriasPadre) scrollCategorias
                            .getAdapter()).getDatos().get(index));
                    Intent intent = new Intent(CategoriasPadreActivity.this,
                            CategoriasFichasFiltroActivity_new.class);
                    Bundle b = new Bundle();
                    b.putInt("categoria_padre", elemento.getId());
                    // Built-in categories have negative ids, and each one sets the shared static
                    // bar colour before the next screen starts. An id outside -16 to -10 leaves
                    // BarraInicializer.color at whatever value it already held, and only -15 also
                    // adds the opcionBolsa flag.
                    switch (elemento.getId()) {
                        case -16:
                            BarraInicializer.color = getResources().getColor(
                                    R.color.barra_hosteleria);
                            break;
                        case -15:
                            BarraInicializer.color = getResources().getColor(
                                    R.color.barra_bolsa);
                            b.putBoolean("opcionBolsa", true);
                            break;
                        case -14:
                            BarraInicializer.color = Color.RED;
                            break;
                        case -13:
                            BarraInicializer.color = getResources().getColor(
                                    R.color.barra_gastronomia);
                            break;
                        case -12:
                            BarraInicializer.color = getResources().getColor(
                                    R.color.barra_turismo);
                            break;
                        case -11:
                            BarraInicializer.color = getResources().getColor(
                                    R.color.barra_eventos);
                            break;
                        case -10:
                            BarraInicializer.color = getResources().getColor(
                                    R.color.barra_comercio);
                            break;
                    }
                    intent.putExtras(b);
                    startActivity(intent);
                }
            }

        });

        // When a background sync ends, the category list is rebuilt, because new data may add,
        // remove or reorder categories or change whether -15 is shown. The banner is then hidden.
        // If a pending ficha id exists, another listener is set further down.
        SyncService.setSyncEndListener(new SyncEndListener() {

            @Override
            public void onSyncEnd(boolean hayCambios) {
                setLocale();
                linearSinc.setVisibility(View.GONE);

            }

        });

        // The dialogs below and the Util preference helpers take Config.actividadActual as their
        // context, so it must be set before any of that code runs.
        Config.actividadActual = this;
        // Same check as in onResume, so the banner is right even before the first resume.
        if (SyncService.sincronizando) {
            linearSinc.setVisibility(View.VISIBLE);
        } else {
            linearSinc.setVisibility(View.GONE);
        }

        // The welcome dialog is shown while the stored help flag is on. Both of its buttons run
        // the same chain, the download-content prompt and then the promotions jump, and they
        // differ only in the flag they store.
        if (Util.getMostrarAyuda(this)) {
            final DialogBienvenida dialogo = new DialogBienvenida(this);
            dialogo.setOnClickEntendido(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogo.dismiss();

                    // If the launching intent carries no extras, getExtras() returns null and the
                    // call throws. The empty catch drops the exception, so the promotions jump is
                    // skipped and setMostrarAyuda below still runs.
                    try {
                        mostrarDialogoDescargaContenido();
                        // The user is offered a jump straight to the listing with
                        // promociones_cercanas set only when the intent's
                        // notificacionesPromociones extra is true.
                        if (getIntent().getExtras().getBoolean(
                                "notificacionesPromociones", false)) {

                            AlertDialog.Builder irPromos = new AlertDialog.Builder(
                                    Config.actividadActual);
                            String mensaje = Config.actividadActual
                                    .getString(R.string.mensaje_dialogo_promociones);
                            irPromos.setMessage(mensaje);
                            irPromos.setPositiveButton(getString(R.string.aceptar),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(
                                                    menu.getContext(),
                                                    CategoriasFichasFiltroActivity_new.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putBoolean("promociones_cercanas",
                                                    true);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                        }
                                    });

                            irPromos.setNegativeButton(R.string.cancelar,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            irPromos.show();
                        }
                    } catch (Exception e) {
                    }

                    // Understood turns the help flag off, so the welcome dialog does not come back
                    // on later launches.
                    Util.setMostrarAyuda(Config.actividadActual, false);

                }

            });
            dialogo.setOnClickCerrar(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogo.dismiss();
                    try {
                        mostrarDialogoDescargaContenido();
                        if (getIntent().getExtras().getBoolean(
                                "notificacionesPromociones", false)) {

                            AlertDialog.Builder irPromos = new AlertDialog.Builder(
                                    Config.actividadActual);
                            String mensaje = Config.actividadActual
                                    .getString(R.string.mensaje_dialogo_promociones);
                            irPromos.setMessage(mensaje);
                            irPromos.setPositiveButton(getString(R.string.aceptar),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(
                                                    menu.getContext(),
                                                    CategoriasFichasFiltroActivity_new.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putBoolean("promociones_cercanas",
                                                    true);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                        }
                                    });

                            irPromos.setNegativeButton(R.string.cancelar,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            irPromos.show();
                        }
                    } catch (Exception e) {
                    }
                    // Closing stores true instead, so the welcome dialog is shown again on the
                    // next launch.
                    Util.setMostrarAyuda(Config.actividadActual, true);
                }
            });
            dialogo.show();
        } else {

            // Without the welcome dialog only the promotions jump is offered, with the same
            // handling of a missing extras bundle.
            try {
                if (getIntent().getExtras().getBoolean("notificacionesPromociones",
                        false)) {

                    AlertDialog.Builder irPromos = new AlertDialog.Builder(
                            Config.actividadActual);
                    String mensaje = Config.actividadActual
                            .getString(R.string.mensaje_dialogo_promociones);
                    irPromos.setMessage(mensaje);
                    irPromos.setPositiveButton(getString(R.string.aceptar),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(menu.getContext(),
                                            CategoriasFichasFiltroActivity_new.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("promociones_cercanas", true);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            });

                    irPromos.setNegativeButton(R.string.cancelar,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    irPromos.show();
                }
            } catch (Exception e) {
            }

        }

        // After the first run, the first home screen of a process starts or stops the
        // nearby-promotions tracking from the stored setting.
        if (!Util.getPrimeraVez(this) && fetchCordinates == null) {
            mostrarDialogoPromociones();
        }

        // tipo selects the work SyncService does: 6 is requested on every creation, and 1 only
        // when a ficha id is pending.
        Intent i = new Intent(this, SyncService.class);

        Bundle bundle = new Bundle();
        bundle.putInt("tipo", 6);
        i.putExtras(bundle);
        startService(i);
        // A stored ficha id other than -1 means a detail screen is opened once this sync ends; -1
        // marks that nothing is pending.
        if (Util.getComprobarFichaId(Config.actividadActual) != -1) {

            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.sincronizando));
            progressDialog.setCancelable(false);

            // onCreate already runs on the UI thread, so runOnUiThread runs this at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.show();
                }
            });

            Intent intentNot = new Intent(this, SyncService.class);

            Bundle bundle1 = new Bundle();
            bundle1.putInt("tipo", 1);
            intentNot.putExtras(bundle1);
            startService(intentNot);

            // Set after the listener registered above; it acts only while the ficha id is still
            // pending.
            SyncService.setSyncEndListener(new SyncEndListener() {

                @Override
                public void onSyncEnd(boolean hayCambios) {
                    if (Util.getComprobarFichaId(Config.actividadActual) != -1) {

                        progressDialog.dismiss();
                        Log.e("Notificaciones", "mando a fichas detalles");
                        Intent intent = new Intent(CategoriasPadreActivity.this,
                                DetallesFichaActivity.class);
                        Bundle bundleMio = new Bundle();
                        bundleMio.putInt("ficha",
                                Util.getComprobarFichaId(Config.actividadActual));
                        intent.putExtras(bundleMio);
                        // The id is copied into the bundle first and reset to -1 before the
                        // activity starts, so a later sync end does not open the same ficha again.
                        Util.setComprobarFichaId(Config.actividadActual, -1);
                        startActivity(intent);
                        linearSinc.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Asks once, on the first run, whether extra content may be downloaded always or only on
     * Wi-Fi. Either answer stores the choice and continues to mostrarDialogoPromociones, which
     * still sees the first-run flag on because only that method clears it.
     */
    private void mostrarDialogoDescargaContenido() {
        if (Util.getPrimeraVez(Config.actividadActual)) {

            AlertDialog.Builder ContenidoDialog = new AlertDialog.Builder(
                    Config.actividadActual);
            String mensaje = Config.actividadActual
                    .getString(R.string.descripcion_contenido_adicional);
            ContenidoDialog.setMessage(mensaje);
            ContenidoDialog.setPositiveButton(getString(R.string.siempre),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Util.setContenidoAdicionalSiempre(menu.getContext(), true);
                            dialog.dismiss();
                            mostrarDialogoPromociones();
                        }
                    });

            ContenidoDialog.setNegativeButton(R.string.solo_wifi,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Util.setContenidoAdicionalSiempre(menu.getContext(), false);
                            dialog.dismiss();
                            mostrarDialogoPromociones();
                        }
                    });

            ContenidoDialog.show();

        }
    }

    /**
     * On the first run, asks whether to track nearby promotions, stores the answer and starts or
     * stops the coordinate check to match. Later calls skip the dialog and apply the stored
     * setting straight away.
     */
    private void mostrarDialogoPromociones() {
        if (Util.getPrimeraVez(Config.actividadActual)) {

            AlertDialog.Builder PromocionesDialog = new AlertDialog.Builder(
                    Config.actividadActual);
            String mensaje = Config.actividadActual
                    .getString(R.string.promociones_cercanas)
                    + "\n"
                    + Config.actividadActual
                    .getString(R.string.texto_promociones_descripcion);
            PromocionesDialog.setMessage(mensaje);
            PromocionesDialog.setPositiveButton(getString(R.string.activar),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Util.setComprobarPromocionesCercanas(menu.getContext(), true);
                            dialog.dismiss();

                            // Reading back the value just stored lets both buttons use the same
                            // start-or-stop step as the branch taken after the first run.
                            if (Util.getComprobarPromocionesCercanas(Config.actividadActual)) {
                                try {
                                    startService();
                                } catch (Exception e) {

                                }
                            } else {
                                try {
                                    stopService();
                                } catch (Exception e) {
                                }
                            }

                        }
                    });

            PromocionesDialog.setNegativeButton(R.string.desactivar,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Util.setComprobarPromocionesCercanas(menu.getContext(),
                                    false);
                            dialog.dismiss();
                            if (Util.getComprobarPromocionesCercanas(Config.actividadActual)) {
                                try {
                                    startService();
                                } catch (Exception e) {
                                }
                            } else {
                                try {
                                    stopService();
                                } catch (Exception e) {
                                }
                            }
                        }
                    });

            PromocionesDialog.show();
            // show() does not block, so the first-run flag is cleared as soon as the dialog
            // appears, before the user answers. A run left at this point will not ask again.
            Util.setPrimeraVez(Config.actividadActual, false);

        } else {
            if (Util.getComprobarPromocionesCercanas(Config.actividadActual)) {
                try {
                    startService();
                } catch (Exception e) {
                }
            } else {
                try {
                    stopService();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Clears locatorService and cancels the stored coordinate check. Returns true only when cancel
     * completes; if no check was ever started, fetchCordinates is null, the call throws and false
     * is returned.
     */
    public static boolean stopService() {
        boolean response = false;
        try {

            if (locatorService != null) {
                locatorService = null;
            }
            fetchCordinates.cancelar();
            response = true;
        } catch (Exception ex) {
        }
        return response;
    }

    /**
     * Creates and executes a new ComprobarCoordenadas and keeps it in the static field for
     * stopService. Returns false if construction or execute throws, true otherwise.
     */
    public static boolean startService() {
        boolean response = false;
        try {
            fetchCordinates = new ComprobarCoordenadas();
            fetchCordinates.execute();
            response = true;
        } catch (Exception ex) {
        }
        return response;

    }

    @Override
    protected void onResume() {
        // Reopens the tap gate that the tap handler closed, once the user is back on this screen.
        Config.puedeClick = true;
        MediaManager.liberarEspacio(Long.MAX_VALUE);
        MenuInicializer.cerrarTodaLaConfiguracion(menu);
        // Rebuilding here picks up a language or data change made while this activity was not in
        // front.
        setLocale();
        if (SyncService.sincronizando) {
            linearSinc.setVisibility(View.VISIBLE);
        } else {
            linearSinc.setVisibility(View.GONE);
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu panel; the activity handles it normally only when
        // cerrarPanel returns false.
        if (!menu.cerrarPanel()) {
            super.onBackPressed();
        }
    }

    /**
     * Rebuilds the category row with two queries. The first decides whether category -15 has a
     * ficha valid today. The second loads the top-level categories in priority order and filters
     * -15 on that result, after which the scroll position is restored by category id.
     */
    @Override
    public void setLocale() {

        String[] projection2 = {"fichas.ficha_id",
                "fichas.nombre",
                "fichas.fechainicio",
                "fichas.fechafin"};

        // La categoria -15 solo se muestra si alguna de sus fichas esta vigente hoy
        Cursor c = getContentResolver().query(
                TemplariumContract.Fichas.buildFichaEnCategoria("-15",
                        Lang.getLanguage(this)), projection2, null, null, null);
        // Stays false when category -15 has no fichas, so -15 is then left out.
        boolean mostrarPreciosLocos = false;
        if (c.moveToFirst()) {

            do {
                // fechaInicial stays 0 when the start date is the 1900-01-01 placeholder, which
                // treats the ficha as already started.
                int fechaInicial = 0;
                int fechaFinal = Integer.MAX_VALUE;
                CategoriasYFichas dato = new CategoriasYFichas(c.getInt(0));
                // Dates arrive as yyyy-MM-dd strings, where 1900-01-01 means that no date is set.
                if (c.getString(2).compareToIgnoreCase("1900-01-01") != 0) {
                    String[] fecha;
                    Calendar cale;
                    fecha = c.getString(2).split("-");
                    cale = Calendar.getInstance();
                    cale.set(Calendar.YEAR, Integer.parseInt(fecha[0]));
                    cale.set(Calendar.MONTH, Integer.parseInt(fecha[1]) - 1);
                    cale.set(Calendar.DAY_OF_MONTH, Integer.parseInt(fecha[2]));
                    // The yyyy, MM and dd parts are joined into one number, e.g. 2015-03-07 gives
                    // 20150307; the month is later cut from characters 4 to 6 of that number.
                    dato.setFechaCompletaIni(Integer.parseInt(fecha[0] + fecha[1]
                            + fecha[2]));
                    dato.setAnioIni(String.valueOf(cale.get(Calendar.YEAR)));
                    dato.setMesIni(Util.getMesEnTexto(this,
                            Integer.parseInt(fecha[1])));
                    String diaIni = String.valueOf(cale.get(Calendar.DAY_OF_MONTH));
                    String mDia;
                    // Pads the day to two digits, so both 7 and 07 become 07.
                    if (Integer.parseInt(fecha[2]) < 10)
                        mDia = "0" + Integer.parseInt(fecha[2]);
                    else
                        mDia = fecha[2];
                    dato.setDiaIni(mDia);
                    String anioINI = dato.getAnioIni().substring(2);
                    String mesINI = dato.getFechaCompletaIni() + "";
                    mesINI = mesINI.substring(4, 6);
                    String diaINI = dato.getDiaIni();
                    // The comparable start has the form yyMMdd: 2015-03-07 yields anioINI 15,
                    // mesINI 03 and diaINI 07, so fechaInicial is 150307.
                    fechaInicial = Integer.parseInt(anioINI + mesINI + diaINI);
                }
                // An unset end date leaves fechaFinal at Integer.MAX_VALUE, so the upper bound
                // always passes.
                if (c.getString(3).compareToIgnoreCase("1900-01-01") != 0) {
                    Calendar cale;
                    String[] fecha;
                    fecha = c.getString(3).split("-");
                    cale = Calendar.getInstance();
                    cale.set(Calendar.YEAR, Integer.parseInt(fecha[0]));
                    cale.set(Calendar.MONTH, Integer.parseInt(fecha[1]) - 1);
                    cale.set(Calendar.DAY_OF_MONTH, Integer.parseInt(fecha[2]));
                    dato.setFechaCompletaFin(Integer.parseInt(fecha[0] + fecha[1]
                            + fecha[2]));
                    dato.setAnioFin(String.valueOf(cale.get(Calendar.YEAR)));
                    dato.setMesFin(Util.getMesEnTexto(this,
                            Integer.parseInt(fecha[1])));
                    dato.setDiaFin(String.valueOf(cale.get(Calendar.DAY_OF_MONTH)));
                    String anioFIN = "" + fecha[0].charAt(2) + fecha[0].charAt(3);
                    String mesFIN = dato.getFechaCompletaFin() + "";
                    mesFIN = mesFIN.substring(4, 6);
                    String diaFIN = fecha[2];
                    // Same yyMMdd shape, built from the year characters, the month digits of
                    // fechaCompletaFin and the day text: 2015-12-31 gives 15, 12 and 31, so
                    // fechaFinal is 151231.
                    fechaFinal = Integer.parseInt(anioFIN + mesFIN + diaFIN);
                }
                // A ficha counts as current when the value from fechaFormatoComparar lies between
                // both bounds, inclusive. The first such ficha is enough, so the loop stops there.
                if (fechaInicial <= Util.myFechaFormato(this).fechaFormatoComparar()
                        && fechaFinal >= Util.myFechaFormato(this)
                        .fechaFormatoComparar()) {
                    mostrarPreciosLocos = true;
                    break;
                }

            } while (c.moveToNext());
        }
        if (c != null && !c.isClosed())
            c.close();

        String[] projection = {"categoria_id",
                "nombre",
                "descripcion",
                "imagenicono_url",
                "colorcategoria_id",
                "imagenportada_url"};

        // Only top-level categories (categoriapadre_id 0) in the current language are loaded,
        // sorted by prioridad.
        c = getContentResolver().query(
                TemplariumContract.Categorias.buildCategoriaUri(Lang
                        .getLanguage(this)), projection,
                "categoriapadre_id = ?",
                new String[]{"0"}, "prioridad");

        ArrayList<CategoriaPadre> listaDePadres = new ArrayList<>();

        if (c.moveToFirst()) {
            do {
                int colorFicha;
                // Every category other than -15 is kept, and -15 only when a current ficha was
                // found above. colorcategoria_id (column 4) is not read, and every entry gets
                // black.
                if ((mostrarPreciosLocos && c.getInt(0) == -15) || c.getInt(0) != -15) {
                    colorFicha = Color.BLACK;
                    // Column 3 (imagenicono_url) is passed before column 2 (descripcion), followed
                    // by column 5 (imagenportada_url).
                    listaDePadres.add(new CategoriaPadre(c.getInt(0), c.getString(1),
                            colorFicha, c.getString(3), c.getString(2), c.getString(5)));
                }
            } while (c.moveToNext());
        }
        if (c != null && !c.isClosed())
            c.close();
        // The scroll position follows the category shown before, when it is still listed, and is
        // otherwise kept within the end of the new list.
        int fichaActual = 0;
        if (scrollCategorias != null)
            fichaActual = scrollCategorias.getFichaActual();
        if (scrollCategorias != null && scrollCategorias.getAdapter() != null) {
            AdapterCategoriasPadre anterior = (AdapterCategoriasPadre) scrollCategorias.getAdapter();
            if (fichaActual >= 0 && fichaActual < anterior.getDatos().size()) {
                int idActual = anterior.getDatos().get(fichaActual).getId();
                for (int j = 0; j < listaDePadres.size(); j++) {
                    if (listaDePadres.get(j).getId() == idActual) {
                        fichaActual = j;
                        break;
                    }
                }
            }
        }
        // If the id is gone, the old index may point past the end: index 2 in a two-entry list
        // becomes 1, and an empty list gives 0.
        if (fichaActual >= listaDePadres.size())
            fichaActual = Math.max(listaDePadres.size() - 1, 0);
        // Each call replaces the adapter, which is why the old adapter is read above before this
        // line.
        scrollCategorias.setScrollFichasSource(new AdapterCategoriasPadre(
                listaDePadres, CategoriasPadreActivity.this));
        scrollCategorias.SetFicha(fichaActual, false);
        MenuInicializer.setLocale(menu);
        BarraInicializer.setLocale(barra, null, null);
        // Recorded last, once every view shows the new language.
        this.idiomaActualActivity = Lang.getLanguage(this);
    }


}
