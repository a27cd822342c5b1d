/*
 * Binds a ListView of categories, fichas, events and section headers, with one invisible spacer
 * row in front, so getCount adds one and getView subtracts one from each position. An entry whose
 * id is -1 is drawn as a header. Every other entry is a row whose top layer a long press slides
 * aside to show call, route, favourite and share buttons; posicionAbierta and viewAbierto record
 * which row is open. The favourite and share buttons write through the content provider, hand a
 * statistic to SyncService and start it, and an event's bell opens a date and time dialog that
 * schedules an AlarmManager broadcast. getFilter rebuilds the shown rows from elementosBase by
 * text and by the day in fecha, and getFilterOrden puts listaItemsOrden in their place.
 */
package com.fennebex.templarium.ui.lista_categorias_fichas;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fennebex.templarium.Config;
import com.fennebex.templarium.R;
import com.fennebex.templarium.animaciones.AnimacionItemLista;
import com.fennebex.templarium.provider.TemplariumContract;
import com.fennebex.templarium.recivers.ReciverAlarmEvento;
import com.fennebex.templarium.services.SyncEndListener;
import com.fennebex.templarium.services.SyncService;
import com.fennebex.templarium.ui.activitys.CategoriasFichasFiltroActivity_new;
import com.fennebex.templarium.ui.lista_mapa.FilaListaMapa;
import com.fennebex.templarium.util.Estadistica;
import com.fennebex.templarium.util.Lang;
import com.fennebex.templarium.util.MediaManager;
import com.fennebex.templarium.util.Medidas;
import com.fennebex.templarium.util.Typefaces;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The adapter's own list holds only the rows being shown. elementosBase is the source that each
 * text or day filter starts from.
 */
public class AdapterCategoriasFichas_sin_querys extends ArrayAdapter<CategoriasYFichas> {
    /**
     * Second child of the open row's view, which is the layer that slides. getView sets it when it
     * binds posicionAbierta and drops it when a recycled view that held it is bound to another
     * position. The long-press handlers animate it closed.
     */
    public View viewAbierto;
    /**
     * Set by a long press and cleared by the next click on the row's top layer. onLongClick
     * returns false, so the release still delivers a click, and this flag makes that one click do
     * nothing.
     */
    public boolean longClick = false;
    /**
     * Day filter as a number built the same way performFiltering builds one for each entry: the
     * year without its first two characters, then the month digits, then the day. 0 turns the day
     * filter off. Change it through setFecha so the list is filtered again.
     */
    int fecha = 0;
    /**
     * Last text constraint, lowercased by performFiltering. setFecha reuses it, so a change of day
     * keeps the current text filter.
     */
    String filtro = "";
    /**
     * Copy of the list produced by the last performFiltering run. It is written on the filter's
     * worker thread before publishResults runs.
     */
    public ArrayList<CategoriasYFichas> listaItemsFilter;
    /**
     * List that getFilterOrden puts in place of the current rows. It must be set before that
     * filter publishes, because it goes straight into addAll.
     */
    public ArrayList<CategoriasYFichas> listaItemsOrden;

    /**
     * Full set of entries that every run of getFilter starts from. Entries removed from the shown
     * list by the filter stay here.
     */
    private ArrayList<CategoriasYFichas> elementosBase;

    /**
     * Index of the row that is slid open, counted in the adapter's own list with the spacer left
     * out; -1 when no row is open. getView uses it to give a recycled view the open margin again.
     */
    private int posicionAbierta;

    private SoftReference<FilaListaMapa> elementoAbierto;

    private SoftReference<FilaListaMapa> ultimoElementoPan;

    /**
     * Height in pixels of the spacer row. 0 makes getView use the alto_filtro dimension instead.
     */
    private int altoFalso;

    /**
     * Receives the entry when the route button of an open row is tapped. While it is null that
     * button does nothing.
     */
    private LlevameFichasCategoriasListener onLlevameListener;
    /**
     * Receives taps on a row's top layer, with the adapter index as the position. While it is null
     * those taps have no effect.
     */
    private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * Chooses between the two ways of removing a favourite: quitarFavoritoyBorrado, which asks
     * first and drops the row, or quitarFavorito, which removes it at once and only changes the
     * icon.
     */
    boolean preguntarQuitarFavorito;


    /**
     * Constructor normal.
     */
    public AdapterCategoriasFichas_sin_querys (Context context, int altoFalso, boolean preguntarQuitarFavorito, ArrayList<CategoriasYFichas> objects) {
        // Layout resource 0 is passed because getView inflates item_simple_pruebas itself and
        // never uses a resource from the base class.
        super(context, 0, objects);
        // ArrayAdapter keeps the list it receives, and clear() in publishResults empties that
        // list. The separate copy keeps every entry available to later filter runs.
        elementosBase = new ArrayList(objects);

        // -1 means no row starts open.
        posicionAbierta = -1;

        elementoAbierto = new SoftReference<FilaListaMapa>(null);
        ultimoElementoPan = new SoftReference<FilaListaMapa>(null);

        this.altoFalso = altoFalso;

        this.preguntarQuitarFavorito = preguntarQuitarFavorito;
    }

    public String getFiltro() {
        return filtro;
    }

    /**
     * Stores the text only. Nothing is filtered until getFilter().filter is called.
     */
    public void setFiltro(String filtro) {
        this.filtro = filtro;
    }

    public int getFecha() {
        return fecha;
    }

    /**
     * Stores the day and filters again straight away with the current text. A value of 0 skips the
     * day step, so every entry that passes the text filter stays.
     */
    public void setFecha(int fecha) {
        this.fecha = fecha;

        this.getFilter().filter(filtro);
    }

    public ArrayList<CategoriasYFichas> getListaItemsOrden() {
        return listaItemsOrden;
    }

    public void setListaItemsOrden(ArrayList<CategoriasYFichas> listaItemsOrden) {
        this.listaItemsOrden = listaItemsOrden;
    }

    /**
     * Returns elementosBase itself, not the rows shown after filtering.
     */
    public ArrayList<CategoriasYFichas> getListaItems() {
        return elementosBase;
    }

    /**
     * Replaces the filter source with the given list as it is. The shown rows change only on the
     * next filter run.
     */
    public void setListaItems(ArrayList<CategoriasYFichas> listaItems) {
        this.elementosBase = listaItems;
    }

    @Override
    public View getView(final int positionBase, View convertView, final ViewGroup parent) {
        Log.e("GETVIEW", "ENTRAR: ");
        // Steps over the spacer: positionBase 0 becomes -1, the spacer, and positionBase 1 becomes
        // 0, the first entry of the adapter's list. Every later use of position, including
        // posicionAbierta and the item click, works in this shifted index.
        final int position = positionBase-1;
        View res = convertView;
        final View finalRes;
        // A recycled view comes back with the state of the entry it showed before. Each branch
        // below therefore sets every visibility, listener, paint flag and layout it relies on;
        // anything left unset would show the old entry's value.
        if (res == null) res = LayoutInflater.from(getContext()).inflate
                (R.layout.item_simple_pruebas, null);

        final LinearLayout linearGeneral = (LinearLayout) res.findViewById(R.id.linear_general_item_lista);
        final LinearLayout franjaIzquierda = (LinearLayout) res.findViewById(R.id.franja_izquierda_item_lista);
        final FrameLayout imagen = (FrameLayout) res.findViewById(R.id.imagen_item_lista);
        final ImageView imagenItem = (ImageView) res.findViewById(R.id.img_item_lista);
        ImageView mascaraItem = (ImageView) res.findViewById(R.id.img_mascara_item_lista);
        final LinearLayout fecha = (LinearLayout) res.findViewById(R.id.fecha_item_lista);
        TextView txtDiaFecha = (TextView) res.findViewById(R.id.dia_fecha_item_lista);
        TextView txtMesFecha = (TextView) res.findViewById(R.id.mes_fecha_item_lista);
        LinearLayout textos = (LinearLayout) res.findViewById(R.id.textos_item_lista);
        TextView txtTitulo = (TextView) res.findViewById(R.id.texto_titulo_item_lista);
        LinearLayout linearSubtitulo = (LinearLayout) res.findViewById(R.id.linear_subtitulo);
        TextView txtSubtitulo = (TextView) res.findViewById(R.id.texto_subtitulo_item_lista);
        TextView txtAviso = (TextView) res.findViewById(R.id.texto_aviso_item_lista);
        ImageView flechas = (ImageView) res.findViewById(R.id.flecha_item_lista);
        TextView txtPrecio = (TextView) res.findViewById(R.id.precio_item_lista);
        FrameLayout campanaGeneral = (FrameLayout) res.findViewById(R.id.campana_general);
        final LinearLayout campanaItem = (LinearLayout) res.findViewById(R.id.campana_item_lista);
        TextView txtCampana = (TextView) res.findViewById(R.id.texto_campana_item_lista);
        TextView txtAvisado = (TextView) res.findViewById(R.id.texto_avisado);

        final TextView cabecera = (TextView) res.findViewById(R.id.texto_cabecera_item);

        final LinearLayout linearLLamar = (LinearLayout) res.findViewById(R.id.linear_llamar_item);
        final LinearLayout linearLlevame = (LinearLayout) res.findViewById(R.id.linear_llevame_item);
        final LinearLayout linearFavorito = (LinearLayout) res.findViewById(R.id.linear_favorito_item);
        final LinearLayout linearCompartir = (LinearLayout) res.findViewById(R.id.linear_compartir_item);

        TextView txtLLamar = (TextView) res.findViewById(R.id.txt_llamar_item);
        TextView txtLLevame = (TextView) res.findViewById(R.id.txt_llevame_item);
        TextView txtCompartir = (TextView) res.findViewById(R.id.txt_compartit_item);
        TextView txtFavorito = (TextView) res.findViewById(R.id.txt_favorito_item);

        final ImageView iconFavorito = (ImageView) res.findViewById(R.id.icon_favorito_item);

        txtLLamar.setTypeface(Typefaces.getNormalTypeface());
        txtLLevame.setTypeface(Typefaces.getNormalTypeface());
        txtCompartir.setTypeface(Typefaces.getNormalTypeface());
        txtFavorito.setTypeface(Typefaces.getNormalTypeface());

        txtCampana.setTypeface(Typefaces.getNormalTypeface());


        cabecera.setTypeface(Typefaces.getNormalTypeface());

        // La primera fila es un elemento falso que solo reserva espacio arriba de la lista
        if (position == -1) {
            // When altoFalso is 0 the spacer takes the alto_filtro dimension; any other value is
            // used as its height in pixels.
            if (altoFalso == 0) {

                res.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) getContext().getResources().getDimension(R.dimen.alto_filtro)));
            } else {

                res.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, altoFalso));
            }
            // INVISIBLE keeps the row's height in the layout, so the spacer still pushes the real
            // rows down without drawing anything.
            res.setVisibility(View.INVISIBLE);
            cabecera.setVisibility(View.GONE);
        } else {

            // Defaults for a row. "-1" in both diaIni and mesIni hides the date box, "borrar" in
            // imageItem hides the image frame, and an empty textoPrecio hides the price label.
            String imageItem = "";
            String diaIni = "-1";
            String mesIni = "-1";
            String subtitulo = "";
            Boolean tacharSubtitulo = false;
            int colorPrecio = 0;
            String aviso = "";
            String textoPrecio = "";
            String flecha = "";
            boolean negritaTitulo = false;

            // getItem reads the filtered list the adapter currently holds, not elementosBase.
            CategoriasYFichas elemento = getItem(position);

            // When this view is bound to the open position, its sliding layer becomes viewAbierto.
            // If a recycled view that held the open layer is bound to a different position,
            // viewAbierto is dropped, so the long-press code does not animate a row that now shows
            // another entry.
            if (position == posicionAbierta) {
                viewAbierto = ((ViewGroup) res).getChildAt(1);

            } else if (((ViewGroup) res).getChildAt(1) == viewAbierto) {
                viewAbierto = null;
            }
            res.setVisibility(View.VISIBLE);

            // An id of -1 marks a header, handled in the else branch at alto_cabecera_lista_mapa
            // height. Any other id is drawn as a full row at alto_fila_lista_mapa height.
            if (elemento.getId() != -1) {
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Math.round(getContext().getResources().getDimension(R.dimen.alto_fila_lista_mapa)));
                res.setLayoutParams(params);


                linearGeneral.setVisibility(View.VISIBLE);
                cabecera.setVisibility(View.GONE);


                // Cogemos los datos necesarios para pintar la fila
                String tipoElemento = elemento.getTipo().toLowerCase().trim();
                Boolean esBasico = tipoElemento.equals("basico");
                Boolean esPromocionBolsa = tipoElemento.equals("promocionbolsa");
                // The event type is compared with the localised evento string, lowercased in the
                // same way as tipoElemento.
                Boolean esEvento = tipoElemento.equals(getContext().getString(R.string.evento).toLowerCase());

                // Si la fila es la abierta se desplaza para dejar ver los botones de accion
                FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) linearGeneral.getLayoutParams();
                if (position == posicionAbierta) {
                    // The margin is the row width less the strip width, less the image size, less
                    // 10 pixels. The long-press animation slides by the same amount, measured from
                    // the screen width, so a rebound open row stays where the animation left it.
                    params1.leftMargin = (int) (linearGeneral.getWidth() - getContext().getResources().getDimension(R.dimen.ancho_franja_item_lista) - getContext().getResources().getDimension(R.dimen.tamano_imagen_fila_lista_mapa) - 10);
                } else {
                    params1.leftMargin = 0;
                }
                linearGeneral.setLayoutParams(params1);

                // Events show a date box in place of a thumbnail; the "borrar" marker hides the
                // image frame further down.
                if (esEvento) {

                    imageItem = "borrar";
                    // If the end date differs from the start, the date range goes into the
                    // subtitle and the box stays hidden. If the end equals the start, or there is
                    // no end (0), the box shows the start day and month.
                    if (elemento.getFechaCompletaFin() != 0) {

                        if (elemento.getFechaCompletaFin() != elemento.getFechaCompletaIni()) {
                            diaIni = "-1";
                            mesIni = "-1";
                        } else {
                            diaIni = elemento.getDiaIni();
                            mesIni = elemento.getMesIni();
                            // A one-day event with no start hour takes its first entity as the
                            // subtitle in description mode. This needs getEntidades() to have at
                            // least one element.
                            if (elemento.getHoraIni().length() == 0 && elemento.getEntidades()[0].toLowerCase().trim().length() > 0) {
                                negritaTitulo = false;
                                if (CategoriasFichasFiltroActivity_new.descripcionNormal) subtitulo = elemento.getEntidades()[0];
                            }
                        }

                    } else {
                        diaIni = elemento.getDiaIni();
                        mesIni = elemento.getMesIni();
                    }
                } else {
                    diaIni = "-1";
                    mesIni = "-1";
                    AssetManager assetManager = getContext().getAssets();

                    try {

                        if (elemento.getImagenPath() != null) {
                            assetManager.open("imagenes/mini/" + elemento.getImagenPath().split("/")[elemento.getImagenPath().split("/").length - 1]).close();
                            imageItem = "file:///android_asset/imagenes/mini/" + elemento.getImagenPath().split("/")[elemento.getImagenPath().split("/").length - 1];

                        } else {
                            // An entry with no image path gets the lost-image asset.
                            imageItem = "file:///android_asset/imagenes/icon_image_lost.png";
                        }
                    } catch (IOException e) {
                        imageItem = "file://" + getContext().getExternalFilesDir(null) + MediaManager.URL_MEDIA + elemento.getImagenPath();
                    }

                }

                // Non-basic rows show each action button that has data behind it, but the buttons
                // are not clickable here. Only the end handler of the opening animation attaches
                // their listeners and turns clicks on.
                if (!esBasico) {
                    if (elemento.getTelefono() != null && elemento.getTelefono().length() > 0) {
                        linearLLamar.setVisibility(View.VISIBLE);
                        linearLLamar.setClickable(false);
                    } else {
                        linearLLamar.setVisibility(View.GONE);
                    }
                    // The route button needs both latitude and longitude to be non-null and
                    // non-empty.
                    if (elemento.getLatitud() != null && elemento.getLongitud() != null && elemento.getLatitud().length() > 0 && elemento.getLongitud().length() > 0) {
                        linearLlevame.setVisibility(View.VISIBLE);
                        linearLlevame.setClickable(false);
                    } else {
                        linearLlevame.setVisibility(View.GONE);
                    }

                    linearFavorito.setVisibility(View.VISIBLE);
                    linearFavorito.setClickable(false);
                    // The icon is set on every bind, so a recycled view does not keep the previous
                    // entry's favourite state.
                    if (elemento.getEsFavorito()) {

                        iconFavorito.setImageResource(R.drawable.lista_favoritos_blanco_on);

                    } else {
                        iconFavorito.setImageResource(R.drawable.lista_favoritos_blanco);

                    }

                    linearCompartir.setVisibility(View.VISIBLE);
                    linearCompartir.setClickable(false);

                } else {
                    // A recycled row may still show the buttons of the ficha it held before.
                    linearLLamar.setVisibility(View.GONE);
                    linearLlevame.setVisibility(View.GONE);
                    linearFavorito.setVisibility(View.GONE);
                    linearCompartir.setVisibility(View.GONE);
                }

                if (esPromocionBolsa) {

                    String unidadesLimite = "";
                    String actual = "";
                    String restantes = "";
                    String pvp = "";

                    // Buscamos el pvp y las unidades limite en fichas detalles
                    Cursor c = getContext().getContentResolver().query(TemplariumContract.FichasDetalles.buildFichasDetallesDeFichaIdioma(elemento.getId(), Lang.getLanguage(getContext())), new String[]{"ficha_detalle_id", "nombre", "texto", "tipo"}, null, null, null);

                    if (c.moveToFirst()) {
                        do {
                            // Each matching name appends "label: value" and a line break. Names
                            // that match nothing are skipped. unidadesrestantes is compared in
                            // lower case; the other names must match exactly.
                            if (c.getString(1).equals("actual")) {
                                actual += getContext().getResources().getString(R.string.actual) + ": " + c.getString(2) + "\n";
                            } else if (c.getString(1).equals("unidadeslimite")) {
                                unidadesLimite += getContext().getResources().getString(R.string.unidades_limite) + ": " + c.getString(2) + "\n";
                            } else if (c.getString(1).toLowerCase().equals("unidadesrestantes")) {
                                restantes += getContext().getResources().getString(R.string.unidades_limite) + ": " + c.getString(2) + "\n";
                            } else if (c.getString(1).equals("pvp")) {
                                pvp = (getContext().getResources().getString(R.string.pvp) + ": " + c.getString(2) + " €");
                            } else if (c.getString(1).equals("aviso")) {
                                aviso = c.getString(2);
                            } else if (c.getString(1).equals("flecha")) {
                                flecha = c.getString(2);
                            }
                        } while (c.moveToNext());
                        // Keeps only the text between the first and second colon, trimmed:
                        // "Actual: 12\n" becomes "12". An accumulator that stayed empty is left as
                        // it is.
                        if (!actual.trim().equals("")) actual = actual.split(":")[1].trim();
                        if (!unidadesLimite.trim().equals(""))
                            unidadesLimite = unidadesLimite.split(":")[1].trim();
                        if (!restantes.trim().equals("")) restantes = restantes.split(":")[1].trim();

                    }
                    c.close();

                    // In description mode the pvp line becomes the subtitle and is drawn struck
                    // through.
                    if (CategoriasFichasFiltroActivity_new.descripcionNormal) {
                        subtitulo = pvp;
                        tacharSubtitulo = true;
                    }

                    try {
                        // Percentage of units left. restantes 5 out of unidadesLimite 20 gives 25,
                        // below 34, so red; 40 out of 100 gives orange and 70 out of 100 gives
                        // green. A missing or non-numeric value throws while parsing; the empty
                        // catch then leaves textoPrecio empty, and the price label is hidden.
                        double porcentaje = (Double.parseDouble(restantes) * 100) / Double.parseDouble(unidadesLimite);

                        if (porcentaje < 34) {
                            colorPrecio = getContext().getResources().getColor(R.color.rojo_bolsa);
                        } else if (porcentaje < 67) {
                            colorPrecio = getContext().getResources().getColor(R.color.naranja_bolsa);
                        } else {
                            colorPrecio = getContext().getResources().getColor(R.color.verde_bolsa);
                        }
                        // The price text is the actual value followed by a euro sign, for example
                        // "12€".
                        textoPrecio = actual + "€";

                    } catch (Exception e) {

                    }


                } else {


                    // For events the subtitle describes the date. For other rows it shows the
                    // first entity, or the type name for entries that are not categories.
                    if (esEvento) {

                        if (elemento.getFechaCompletaFin() != 0) {
                            if (elemento.getFechaCompletaFin() != elemento.getFechaCompletaIni()) {

                                Log.e("PRUEBAS", ("" + elemento.getFechaCompletaFin()).substring(4, 6) + " = " + ("" + elemento.getFechaCompletaFin()).substring(4, 6) + "\n" + elemento.getAnioFin() + " = " + elemento.getAnioIni());

                                // Characters 4 and 5 of the full date are the month digits. If the
                                // months and years match, the short form names only the end month;
                                // otherwise the long form names both the start and end months.
                                // These range subtitles are set whatever descripcionNormal is.
                                if (("" + elemento.getFechaCompletaFin()).substring(4, 6).equals(("" + elemento.getFechaCompletaIni()).substring(4, 6)) && (elemento.getAnioFin().equals(elemento.getAnioIni()))) {
                                    negritaTitulo = false;
                                    subtitulo = getContext().getString(R.string.del) + " " + elemento.getDiaIni() + " " + getContext().getString(R.string.al) + " " + elemento.getDiaFin() + " " + getContext().getString(R.string.de) + " " + elemento.getMesFin();
                                } else {

                                    negritaTitulo = false;
                                    subtitulo = getContext().getString(R.string.del) + " " + elemento.getDiaIni() + " " + getContext().getString(R.string.de) + " " + elemento.getMesIni() + " " + getContext().getString(R.string.al) + " " + elemento.getDiaFin() + " " + getContext().getString(R.string.de) + " " + elemento.getMesFin();

                                }

                            } else {
                                // Same-day event: the start hour comes first, then the first
                                // entity. Failing both, a type containing "categor" gets a bold
                                // title and no subtitle, and any other type shows its own type
                                // name.
                                if (!elemento.getHoraIni().equals("")) {
                                    negritaTitulo = false;
                                    if (CategoriasFichasFiltroActivity_new.descripcionNormal) subtitulo = getContext().getString(R.string.hora) + " " + elemento.getHoraIni();
                                } else if (!elemento.getEntidades()[0].toLowerCase().trim().equals("")) {
                                    negritaTitulo = false;
                                    if (CategoriasFichasFiltroActivity_new.descripcionNormal) subtitulo = elemento.getEntidades()[0];
                                } else {
                                    if (tipoElemento.contains("categor")) {
                                        negritaTitulo = true;
                                        if (CategoriasFichasFiltroActivity_new.descripcionNormal) subtitulo = "";
                                    } else {
                                        negritaTitulo = false;
                                        if (CategoriasFichasFiltroActivity_new.descripcionNormal) subtitulo = elemento.getTipo();
                                    }
                                }
                            }
                        } else {
                            // An event with no end date follows the same order of choices as a
                            // one-day event.
                            if (!elemento.getHoraIni().equals("")) {
                                negritaTitulo = false;
                                if (CategoriasFichasFiltroActivity_new.descripcionNormal) subtitulo = getContext().getString(R.string.hora) + " " + elemento.getHoraIni();
                            } else if (!elemento.getEntidades()[0].toLowerCase().trim().equals("")) {
                                negritaTitulo = false;
                                if (CategoriasFichasFiltroActivity_new.descripcionNormal) subtitulo = elemento.getEntidades()[0];
                            } else if (tipoElemento.contains("categor")) {
                                negritaTitulo = true;
                                if (CategoriasFichasFiltroActivity_new.descripcionNormal) subtitulo = "";
                            } else {
                                negritaTitulo = false;
                                if (CategoriasFichasFiltroActivity_new.descripcionNormal) subtitulo = elemento.getTipo();
                            }
                        }
                    } else {

                        // Non-events use the first entity. Failing that, a type containing
                        // "categor" gets a bold title and no subtitle, and any other type shows
                        // its type name.
                        if (!elemento.getEntidades()[0].toLowerCase().trim().equals("")) {
                            negritaTitulo = false;
                            if (CategoriasFichasFiltroActivity_new.descripcionNormal) subtitulo = elemento.getEntidades()[0];
                        } else if (tipoElemento.contains("categor")) {
                            negritaTitulo = true;
                            if (CategoriasFichasFiltroActivity_new.descripcionNormal) subtitulo = "";
                        } else {
                            negritaTitulo = false;
                            if (CategoriasFichasFiltroActivity_new.descripcionNormal) subtitulo = elemento.getTipo();
                        }
                    }
                    // Green is set here as well, but outside promocionbolsa textoPrecio stays
                    // empty, so the price label stays hidden.
                    colorPrecio = getContext().getResources().getColor(R.color.verde_bolsa);


                }

                finalRes = res;
                linearGeneral.setClickable(true);
                // A tap on the top layer is passed to onItemClickListener with the shifted
                // position and the row view's id as the id argument.
                linearGeneral.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A long press returns false, so the same touch also ends in this click.
                        // The flag swallows that one click and then resets.
                        if (!longClick) {

                            if (onItemClickListener != null) {

                                onItemClickListener.onItemClick((AdapterView) parent, finalRes, position, finalRes.getId());
                            }
                        } else {

                            longClick = false;
                        }
                    }
                });

                final View finalRes1 = res;
                final View finalRes2 = res;
                final View finalRes3 = res;
                linearGeneral.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(final View v) {

                        // Set first so that the click following this long press is ignored.
                        longClick = true;
                        int num = 1;

                        // The buttons are locked while the slide runs. Only the end handler of an
                        // opening animation turns them back on.
                        linearLLamar.setClickable(false);
                        linearLlevame.setClickable(false);
                        linearFavorito.setClickable(false);
                        linearCompartir.setClickable(false);

                        // There are three cases: this row is open and closes; another row is open
                        // and closes while this one opens; or no row is open and this one opens.
                        if (position == posicionAbierta) {

                            // The offset is the opening distance with its sign reversed: the
                            // screen width less the strip width, less the image size, less 10
                            // pixels. The open state is cleared at once, without waiting for the
                            // animation to end.
                            AnimacionItemLista animBuena = new AnimacionItemLista(v, -1 * ((Medidas.screenWidth(getContext()) - getContext().getResources().getDimension(R.dimen.ancho_franja_item_lista)) - getContext().getResources().getDimension(R.dimen.tamano_imagen_fila_lista_mapa) - 10));
                            animBuena.setDuration(100);
                            v.clearAnimation();
                            v.setAnimation(animBuena);
                            v.requestLayout();
                            finalRes3.requestLayout();

                            viewAbierto = null;
                            posicionAbierta = -1;
                            elemento.setAbierto(false);
                        } else if (viewAbierto != null && posicionAbierta != position) {
                            AnimacionItemLista animCerrarYaAbierto = new AnimacionItemLista(viewAbierto, -1 * ((Medidas.screenWidth(getContext()) - getContext().getResources().getDimension(R.dimen.ancho_franja_item_lista)) - getContext().getResources().getDimension(R.dimen.tamano_imagen_fila_lista_mapa) - 10));

                            animCerrarYaAbierto.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                    // posicionAbierta has not changed yet, so getItem still
                                    // returns the old open entry.
                                    getItem(posicionAbierta).setAbierto(false);
                                    AnimacionItemLista anim = new AnimacionItemLista(v, Medidas.screenWidth(getContext()) - getContext().getResources().getDimension(R.dimen.ancho_franja_item_lista) - getContext().getResources().getDimension(R.dimen.tamano_imagen_fila_lista_mapa) - 10);

                                    anim.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            // This row becomes the open one, and gets working
                                            // buttons, only once its slide has ended.
                                            elemento.setAbierto(true);
                                            posicionAbierta = position;
                                            viewAbierto = v;
                                            if (!esBasico) {
                                                if (elemento.getTelefono() != null && elemento.getTelefono().length() > 0) {
                                                    linearLLamar.setClickable(true);
                                                    linearLLamar.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // ACTION_DIAL opens the dialer with the number
                                                            // filled in; it does not place the call.
                                                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                                            callIntent.setData(Uri.parse("tel:" + elemento.getTelefono()));
                                                            getContext().startActivity(callIntent);
                                                        }
                                                    });
                                                } else {
                                                    linearLLamar.setClickable(false);
                                                }
                                                if (elemento.getLatitud() != null && elemento.getLongitud() != null && elemento.getLatitud().length() > 0 && elemento.getLongitud().length() > 0) {
                                                    linearLlevame.setClickable(true);
                                                    linearLlevame.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                            if (onLlevameListener != null) {
                                                                onLlevameListener.onDetallesClick(elemento);
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    linearLlevame.setClickable(false);
                                                }
                                                linearFavorito.setClickable(true);
                                                linearFavorito.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                        boolean favoritoActivo;

                                                        // The current flag decides between removal and
                                                        // insertion. After either path, the icon and
                                                        // esFavorito match the new state.
                                                        favoritoActivo = elemento.getEsFavorito();

                                                        if (favoritoActivo) {

                                                            Intent i = new Intent(Config.actividadActual, SyncService.class);

                                                            Estadistica e = new Estadistica();
                                                            e.setOrigenTipo(Config.ORIGEN_TIPO);
                                                            e.setIndicador(Config.ESTADISTICAS_FAVORITOS);
                                                            // The statistic is tied to the entry at the shifted
                                                            // position in the adapter's current list.
                                                            e.setEntidadId(getItem(position).getId());
                                                            e.setEntidadTipo(Config.ESTADISTICAS_FAVORITOS);


                                                            // The statistic is handed over through the static
                                                            // SyncService.estadistica field rather than the
                                                            // intent. Its timestamp is set on the same object
                                                            // just below.
                                                            SyncService.estadistica = e;

                                                            Calendar c = Calendar.getInstance();
                                                            // The timestamp uses the pattern "yyyy-MM-dd
                                                            // HH:mm:ss" in the device's default time zone.
                                                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                            String formattedDate = df.format(c.getTime());

                                                            e.setFechaHora(formattedDate);

                                                            Bundle bundle = new Bundle();
                                                            // The service receives the number 5 under the "tipo"
                                                            // key in its extras.
                                                            bundle.putInt("tipo", 5);

                                                            // Replaces the service's end listener with one that
                                                            // does nothing.
                                                            SyncService.setSyncEndListener(new SyncEndListener() {
                                                                @Override
                                                                public void onSyncEnd(boolean hayCambios) {
                                                                }
                                                            });

                                                            i.putExtras(bundle);

                                                            // With preguntarQuitarFavorito the user confirms and
                                                            // the row leaves the list; the statistic is sent on
                                                            // confirming. Otherwise it is sent now, the favourite
                                                            // is deleted and only the icon changes.
                                                            if (preguntarQuitarFavorito) {
                                                                quitarFavoritoyBorrado(elemento, iconFavorito);
                                                            } else {
                                                                getContext().startService(i);
                                                                quitarFavorito(elemento, iconFavorito);
                                                            }

                                                        } else {

                                                            // Adding a favourite inserts one Favoritos row. A
                                                            // category fills categoria_id and any other type
                                                            // fills FICHA_ID, with 0 in the other column.
                                                            ContentValues values = new ContentValues();

                                                            if (elemento.getTipo().compareToIgnoreCase("categoria") == 0) {
                                                                values.put("categoria_id", elemento.getId());
                                                                values.put("FICHA_ID", 0);
                                                            } else {
                                                                values.put("categoria_id", 0);
                                                                values.put("FICHA_ID", elemento.getId());
                                                            }

                                                            getContext().getContentResolver().insert(TemplariumContract.Favoritos.CONTENT_URI, values);

                                                            elemento.setEsFavorito(true);
                                                            // favoritoActivo is false in this branch, so the
                                                            // icon is switched on.
                                                            if (favoritoActivo) {
                                                                iconFavorito.setImageResource(R.drawable.lista_favoritos_blanco);
                                                            } else {
                                                                iconFavorito.setImageResource(R.drawable.lista_favoritos_blanco_on);


                                                            }
                                                        }
                                                    }
                                                });
                                                linearCompartir.setClickable(true);
                                                linearCompartir.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                        // Sharing first sends a statistic through
                                                        // SyncService, then builds the text to share.
                                                        Intent i = new Intent(Config.actividadActual, SyncService.class);

                                                        Estadistica e = new Estadistica();
                                                        e.setOrigenTipo(Config.ORIGEN_TIPO);
                                                        e.setIndicador(Config.ESTADISTICAS_COMPARTIR);
                                                        e.setEntidadId(getItem(position).getId());
                                                        e.setEntidadTipo(Config.ESTADISTICAS_COMPARTIR);


                                                        SyncService.estadistica = e;

                                                        Calendar c = Calendar.getInstance();
                                                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                        String formattedDate = df.format(c.getTime());

                                                        e.setFechaHora(formattedDate);

                                                        Bundle bundle = new Bundle();
                                                        bundle.putInt("tipo", 5);

                                                        SyncService.setSyncEndListener(new SyncEndListener() {
                                                            @Override
                                                            public void onSyncEnd(boolean hayCambios) {
                                                            }
                                                        });

                                                        i.putExtras(bundle);

                                                        getContext().startService(i);

                                                        // Finds the urlandroid detail whose idioma_detalle
                                                        // equals the current activity's language. If several
                                                        // match, the last one wins; if none match, the
                                                        // shared text is empty.
                                                        Cursor cursorCompartir = getContext().getContentResolver().query(TemplariumContract.FichasDetalles.buildFichasDetallesDeFichaIdioma(elemento.getId(), Lang.getLanguage(getContext())), new String[]{"ficha_detalle_id", "nombre", "texto", "tipo", "idioma_detalle"}, null, null, null);

                                                        String message = "";

                                                        if (cursorCompartir.moveToFirst()) {
                                                            do {
                                                                if (cursorCompartir.getString(1).equals("urlandroid")) {

                                                                    String idi = cursorCompartir.getString(4);

                                                                    if (idi.equals(Lang.getLanguage(Config.actividadActual))) {
                                                                        message = cursorCompartir.getString(2);
                                                                    }
                                                                }
                                                            } while (cursorCompartir.moveToNext());

                                                        }
                                                        cursorCompartir.close();
                                                        // Sends plain text with ACTION_SEND straight to
                                                        // startActivity, without wrapping it in a chooser.
                                                        Intent share = new Intent(android.content.Intent.ACTION_SEND);
                                                        share.setType("text/plain");
                                                        share.putExtra(android.content.Intent.EXTRA_TEXT, message);
                                                        getContext().startActivity(share);
                                                    }
                                                });
                                            } else {
                                                linearLLamar.setClickable(false);
                                                linearLlevame.setClickable(false);
                                                linearFavorito.setClickable(false);
                                                linearCompartir.setClickable(false);
                                            }
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });

                                    anim.setDuration(100);
                                    v.setAnimation(anim);
                                    finalRes1.requestLayout();
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });

                            animCerrarYaAbierto.setDuration(100);
                            viewAbierto.setAnimation(animCerrarYaAbierto);
                            viewAbierto.getParent().requestLayout();
                        } else {
                            // Opens this row. The slide moves right by the same distance the open
                            // margin uses in getView.
                            AnimacionItemLista anim = new AnimacionItemLista(v, num * (Medidas.screenWidth(getContext()) - getContext().getResources().getDimension(R.dimen.ancho_franja_item_lista) - getContext().getResources().getDimension(R.dimen.tamano_imagen_fila_lista_mapa) - 10));

                            final int finalNum = num;

                            anim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // num is 1 here, so the end handler records this row as
                                    // posicionAbierta and its layer as viewAbierto.
                                    if (finalNum < 0) {
                                        posicionAbierta = -1;
                                        viewAbierto = null;
                                    } else {
                                        posicionAbierta = position;
                                        viewAbierto = v;
                                    }
                                    elemento.setAbierto(true);
                                    // The button wiring below is the same as in the
                                    // close-then-open case above. A change to one copy needs the
                                    // same change in the other.
                                    if (!esBasico) {
                                        if (elemento.getTelefono() != null && elemento.getTelefono().length() > 0) {
                                            linearLLamar.setClickable(true);
                                            linearLLamar.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                                    callIntent.setData(Uri.parse("tel:" + elemento.getTelefono()));
                                                    getContext().startActivity(callIntent);
                                                }
                                            });
                                        } else {
                                            linearLLamar.setClickable(false);
                                        }
                                        if (elemento.getLatitud() != null && elemento.getLongitud() != null && elemento.getLatitud().length() > 0 && elemento.getLongitud().length() > 0) {
                                            linearLlevame.setClickable(true);
                                            linearLlevame.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (onLlevameListener != null) {
                                                        onLlevameListener.onDetallesClick(elemento);
                                                    }
                                                }
                                            });
                                        } else {
                                            linearLlevame.setClickable(false);
                                        }
                                        linearFavorito.setClickable(true);
                                        linearFavorito.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                boolean favoritoActivo;

                                                favoritoActivo = elemento.getEsFavorito();

                                                if (favoritoActivo) {

                                                    // The statistic and the removal work as in the
                                                    // matching handler of the close-then-open case
                                                    // above.
                                                    Intent i = new Intent(Config.actividadActual, SyncService.class);

                                                    Estadistica e = new Estadistica();
                                                    e.setOrigenTipo(Config.ORIGEN_TIPO);
                                                    e.setIndicador(Config.ESTADISTICAS_FAVORITOS);
                                                    e.setEntidadId(getItem(position).getId());
                                                    e.setEntidadTipo(Config.ESTADISTICAS_FAVORITOS);


                                                    SyncService.estadistica = e;

                                                    Calendar c = Calendar.getInstance();
                                                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                    String formattedDate = df.format(c.getTime());

                                                    e.setFechaHora(formattedDate);

                                                    Bundle bundle = new Bundle();
                                                    bundle.putInt("tipo", 5);

                                                    SyncService.setSyncEndListener(new SyncEndListener() {
                                                        @Override
                                                        public void onSyncEnd(boolean hayCambios) {
                                                        }
                                                    });

                                                    i.putExtras(bundle);

                                                    if (preguntarQuitarFavorito) {
                                                        quitarFavoritoyBorrado(elemento, iconFavorito);
                                                    } else {
                                                        getContext().startService(i);
                                                        quitarFavorito(elemento, iconFavorito);
                                                    }

                                                } else {

                                                    ContentValues values = new ContentValues();

                                                    if (elemento.getTipo().compareToIgnoreCase("categoria") == 0) {
                                                        values.put("categoria_id", elemento.getId());
                                                        values.put("FICHA_ID", 0);
                                                    } else {
                                                        values.put("categoria_id", 0);
                                                        values.put("FICHA_ID", elemento.getId());
                                                    }

                                                    getContext().getContentResolver().insert(TemplariumContract.Favoritos.CONTENT_URI, values);

                                                    elemento.setEsFavorito(true);
                                                    if (favoritoActivo) {
                                                        iconFavorito.setImageResource(R.drawable.lista_favoritos_blanco);
                                                    } else {
                                                        iconFavorito.setImageResource(R.drawable.lista_favoritos_blanco_on);


                                                    }
                                                }
                                            }
                                        });
                                        linearCompartir.setClickable(true);
                                        linearCompartir.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                // Sharing works as in the matching handler of the
                                                // close-then-open case above.
                                                Intent i = new Intent(Config.actividadActual, SyncService.class);

                                                Estadistica e = new Estadistica();
                                                e.setOrigenTipo(Config.ORIGEN_TIPO);
                                                e.setIndicador(Config.ESTADISTICAS_COMPARTIR);
                                                e.setEntidadId(getItem(position).getId());
                                                e.setEntidadTipo(Config.ESTADISTICAS_COMPARTIR);


                                                SyncService.estadistica = e;

                                                Calendar c = Calendar.getInstance();
                                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                String formattedDate = df.format(c.getTime());

                                                e.setFechaHora(formattedDate);

                                                Bundle bundle = new Bundle();
                                                bundle.putInt("tipo", 5);

                                                SyncService.setSyncEndListener(new SyncEndListener() {
                                                    @Override
                                                    public void onSyncEnd(boolean hayCambios) {
                                                    }
                                                });

                                                i.putExtras(bundle);
                                                getContext().startService(i);
                                                Cursor cursorCompartir = getContext().getContentResolver().query(TemplariumContract.FichasDetalles.buildFichasDetallesDeFichaIdioma(elemento.getId(), Lang.getLanguage(getContext())), new String[]{"ficha_detalle_id", "nombre", "texto", "tipo", "idioma_detalle"}, null, null, null);

                                                String message = "";

                                                if (cursorCompartir.moveToFirst()) {
                                                    do {
                                                        if (cursorCompartir.getString(1).equals("urlandroid")) {

                                                            String idi = cursorCompartir.getString(4);

                                                            if (idi.equals(Lang.getLanguage(Config.actividadActual))) {
                                                                message = cursorCompartir.getString(2);
                                                            }
                                                        }
                                                    } while (cursorCompartir.moveToNext());

                                                }
                                                cursorCompartir.close();

                                                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                                                share.setType("text/plain");
                                                share.putExtra(android.content.Intent.EXTRA_TEXT, message);
                                                getContext().startActivity(share);
                                            }
                                        });
                                    } else {
                                        linearLLamar.setClickable(false);
                                        linearLlevame.setClickable(false);
                                        linearFavorito.setClickable(false);
                                        linearCompartir.setClickable(false);
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });

                            anim.setDuration(100);
                            v.setAnimation(anim);
                            finalRes2.requestLayout();
                        }
                        // Returning false leaves the event unconsumed, so the release still
                        // produces the click that longClick guards.
                        return false;
                    }
                });


                int capaSuperiorBack;
                int titSubBack;
                int mascaraImage;
                // Featured entries use the destacado background for the top layer and the text
                // block, and the destacado mask over the image. All other entries use the grey
                // set.
                if (elemento.isDestacado()) {
                    titSubBack = R.drawable.item_fondo_lista_destacado;
                    mascaraImage = R.drawable.item_mascara_destacado;
                    capaSuperiorBack = R.drawable.item_fondo_lista_destacado;
                } else {
                    titSubBack = R.drawable.item_fondo_lista_gris;
                    capaSuperiorBack = R.drawable.item_fondo_lista_gris;
                    mascaraImage = R.drawable.item_mascara;
                }


                // Distance mode replaces any subtitle with the distance in kilometres.
                // getDistancia() 1534 gives "1.53 Km", with the decimal separator taken from
                // String.format's default locale.
                if (!CategoriasFichasFiltroActivity_new.descripcionNormal) {
                    subtitulo = String.format("%.2f", (elemento.getDistancia() / 1000.0)) + " Km";
                }

                // Strip colour is pink for featured entries, the category colour for type
                // "categoria", and purple for any other type except "ficha". "ficha" keeps 0,
                // which is a fully transparent colour.
                int ColorFranja = 0;
                if (elemento.isDestacado()) {
                    ColorFranja = getContext().getResources().getColor(R.color.rosa_barra);
                } else if (elemento.getTipo().compareToIgnoreCase("categoria") == 0) {
                    ColorFranja = getContext().getResources().getColor(R.color.barra_texto_categoria);
                } else if (elemento.getTipo().compareToIgnoreCase("ficha") != 0) {
                    ColorFranja = getContext().getResources().getColor(R.color.morado_claro);
                }

                franjaIzquierda.setVisibility(View.VISIBLE);
                franjaIzquierda.setBackgroundColor(ColorFranja);

                if (imageItem.equals("borrar")) {
                    imagen.setVisibility(View.GONE);
                } else {
                    imagen.setVisibility(View.VISIBLE);

                    // Picasso loads the asset, file or lost-image URL into the thumbnail and shows
                    // no_image until the image arrives.
                    Picasso.with(getContext())
                            .load(imageItem)
                            .placeholder(R.drawable.no_image)
                            .into(imagenItem);
                }


                // With no date box, an event's text block gets a fixed width: the screen width
                // less the strip width, the row height and 41 pixels. Other rows share the free
                // space by weight.
                if (diaIni.equals("-1") && mesIni.equals("-1")) {
                    fecha.setVisibility(View.GONE);
                    LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) textos.getLayoutParams();

                    if (esEvento) {
                        params2.weight = 0.0f;
                        params2.width = (int) (Medidas.screenWidth(getContext()) - getContext().getResources().getDimension(R.dimen.ancho_franja_item_lista) - getContext().getResources().getDimension(R.dimen.alto_fila_lista_mapa) - 41);
                    } else {
                        params2.weight = 1.0f;
                        params2.width = 0;
                    }
                    textos.setLayoutParams(params2);
                } else {
                    LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) textos.getLayoutParams();
                    params2.weight = 1.0f;
                    params2.width = 0;
                    textos.setLayoutParams(params2);
                    fecha.setVisibility(View.VISIBLE);
                    txtDiaFecha.setText(diaIni);

                    // Month names are cut to three characters, so "Abril" shows as "Abr".
                    if (mesIni.length() > 3) mesIni = mesIni.substring(0, 3);
                    txtMesFecha.setText(mesIni);

                    txtDiaFecha.setTypeface(Typefaces.getTitleTypeface());
                    txtMesFecha.setTypeface(Typefaces.getNormalTypeface());
                }


                txtTitulo.setText(elemento.getTitulo());
                // The weight is set on every bind, because a recycled view keeps its last
                // typeface.
                if (negritaTitulo) {
                    txtTitulo.setTypeface(Typefaces.getNormalTypeface(), Typeface.BOLD);
                } else {
                    txtTitulo.setTypeface(Typefaces.getNormalTypeface(), Typeface.NORMAL);

                }
                // A blank subtitle hides its line. The strike-through flag is set or cleared on
                // each bind, because a recycled view keeps its paint flags.
                if (subtitulo.trim().equals("")) {
                    linearSubtitulo.setVisibility(View.GONE);
                } else {
                    linearSubtitulo.setVisibility(View.VISIBLE);
                    txtSubtitulo.setText(subtitulo);
                    txtSubtitulo.setTypeface(Typefaces.getNormalTypeface());
                    if (tacharSubtitulo) {
                        txtSubtitulo.setPaintFlags(txtSubtitulo.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        txtSubtitulo.setPaintFlags(txtSubtitulo.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

                    }
                }

                linearGeneral.setBackgroundResource(capaSuperiorBack);
                textos.setBackgroundResource(titSubBack);
                mascaraItem.setImageResource(mascaraImage);


                // The arrow comes from the "flecha" detail of a promocionbolsa entry; for every
                // other entry flecha is empty and the arrow is hidden.
                if (flecha.trim().equals("")) {
                    flechas.setVisibility(View.GONE);
                } else {
                    flechas.setVisibility(View.VISIBLE);

                    // "mas", "igual" and "menos" select bolsa_1, bolsa_0 and bolsa_2.
                    if (flecha.trim().equals("mas")) {
                        flechas.setImageDrawable(getContext().getResources().getDrawable(R.drawable.bolsa_1));
                    } else if (flecha.trim().equals("igual")) {
                        flechas.setImageDrawable(getContext().getResources().getDrawable(R.drawable.bolsa_0));
                    } else if (flecha.trim().equals("menos")) {
                        flechas.setImageDrawable(getContext().getResources().getDrawable(R.drawable.bolsa_2));
                    }

                }
                // The bell appears only on events and is hidden once an alarm is set.
                // Config.puedeClick is a global gate against opening a second dialog; the dialog's
                // buttons, Back and a touch outside reopen it.
                if (esEvento) {
                    campanaGeneral.setVisibility(View.VISIBLE);

                    if (getItem(position).isAviso()) {
                        txtAvisado.setTypeface(Typefaces.getNormalTypeface());
                        campanaItem.setVisibility(View.GONE);
                    } else {
                        campanaItem.setVisibility(View.VISIBLE);
                        campanaItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Config.puedeClick) {
                                    Config.puedeClick = false;
                                    clickAvisame(elemento, v);
                                }
                            }
                        });
                    }
                } else {
                    campanaGeneral.setVisibility(View.GONE);
                }
                txtPrecio.setTypeface(Typefaces.getNormalTypeface());
                // Only a promocionbolsa entry with numeric unit values reaches this with a
                // non-empty price.
                if (textoPrecio.trim().equals("")) {
                    txtPrecio.setVisibility(View.GONE);
                } else {
                    txtPrecio.setVisibility(View.VISIBLE);
                    txtPrecio.setText(textoPrecio);
                    txtPrecio.setBackgroundColor(colorPrecio);
                }

                txtAviso.setTypeface(Typefaces.getNormalTypeface());
                // Text comes from the "aviso" detail. For other entries it is empty, which clears
                // any text left by a recycled view.
                txtAviso.setText(aviso);
                cabecera.setVisibility(View.GONE);
                res.setVisibility(View.VISIBLE);

                Log.e("GETVIEW", "SALIR1: ");
            } else {

                // A header row hides the top layer and shows its description in the cabecera view.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Math.round(getContext().getResources().getDimension(R.dimen.alto_cabecera_lista_mapa)));
                res.setLayoutParams(params);

                linearGeneral.setVisibility(View.GONE);
                cabecera.setVisibility(View.VISIBLE);
                cabecera.setText(elemento.getDescripcion());

                cabecera.setTypeface(Typefaces.getNormalTypeface());

                // The next entry is taken from elementosBase, the unfiltered list, at position +
                // 1. A header followed by another header is hidden at zero height.
                if (position + 1 < elementosBase.size()) {

                    if (elementosBase.get(position + 1).getId() == -1) {

                        cabecera.setVisibility(View.GONE);
                        FrameLayout.LayoutParams paramsDos = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0);
                        cabecera.setLayoutParams(paramsDos);
                    } else {

                        cabecera.setVisibility(View.VISIBLE);
                        FrameLayout.LayoutParams paramsDos = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Math.round(getContext().getResources().getDimension(R.dimen.alto_cabecera_lista_mapa)));
                        cabecera.setLayoutParams(paramsDos);
                    }

                } else {

                    cabecera.setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams paramsDos = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Math.round(getContext().getResources().getDimension(R.dimen.alto_cabecera_lista_mapa)));
                    cabecera.setLayoutParams(paramsDos);

                }
                // This check overrides the one above. A header at the last index of elementosBase
                // is hidden at zero height; any other header is shown at alto_cabecera_lista_mapa
                // height.
                if (position == elementosBase.size() - 1 && elementosBase.get(position).getId() == -1) {


                    cabecera.setVisibility(View.GONE);
                    FrameLayout.LayoutParams paramsDos = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0);
                    cabecera.setLayoutParams(paramsDos);
                } else {

                    cabecera.setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams paramsDos = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Math.round(getContext().getResources().getDimension(R.dimen.alto_cabecera_lista_mapa)));
                    cabecera.setLayoutParams(paramsDos);
                }

                Log.e("GETVIEW", "SALIR2: ");
                // getCount() includes the spacer, so 2 or less means at most one real entry. When
                // that entry is the events parent header at positionBase 1, the row collapses to
                // zero height.
                if (getCount() <= 2 && elemento.isPadreEventos() && positionBase == 1) {
                    res.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
                    cabecera.setVisibility(View.GONE);
                }

            }


        }

        return res;
    }

    /**
     * Saca el TimeDatePicker y con los datos llama a lanzarAlarma o a cancelarAlarma.
     */
    private void clickAvisame(final CategoriasYFichas elemento, final View res) {


        // The pickers are created new for each dialog and start at the current date and time.
        final DatePicker date = new DatePicker(getContext());
        final TimePicker time = new TimePicker(getContext());

        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(date);
        ll.addView(time);

        // Without an alarm the dialog opens. With one, the alarm is cancelled at once and no
        // dialog is shown.
        if (!elemento.isAviso()) {

            AlertDialog.Builder adb = new AlertDialog.Builder(getContext());

            adb.setTitle(R.string.programar_alerta);
            adb.setView(ll);

            adb.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Calendar cal = Calendar.getInstance();
                    // getMonth is zero-based like Calendar's months, so it passes straight
                    // through. Seconds are set to 0, while the milliseconds keep the value from
                    // getInstance().
                    cal.set(date.getYear(), date.getMonth(), date.getDayOfMonth(), time.getCurrentHour(), time.getCurrentMinute(), 0);

                    lanzarAlarma(elemento, cal.getTimeInMillis());
                    elemento.setAviso(true);
                    // res is the bell view that was clicked. Hiding it matches isAviso now being
                    // true.
                    res.setVisibility(View.GONE);
                    Config.puedeClick = true;
                }
            });

            adb.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Config.puedeClick = true;
                    elemento.setAviso(false);
                }
            });
            // Back cancels the dialog without pressing a button; this listener reopens the gate in
            // that case too.
            adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Config.puedeClick = true;
                }
            });
            AlertDialog ad = adb.create();
            // A touch outside the dialog cancels it, which runs the cancel listener above.
            ad.setCanceledOnTouchOutside(true);
            ad.show();
        } else {
            cancelarAlarma(elemento);
            elemento.setAviso(false);
        }
    }

    /**
     * Cancela la alarma
     */
    private void cancelarAlarma(CategoriasYFichas elemento) {
        // The notification id and the request code are the entry id with "1" appended: id 42 gives
        // 421. The alarm is matched because getAlarmIntent rebuilds the PendingIntent with the
        // same request code and target. An id long enough to push the result past
        // Integer.MAX_VALUE makes parseInt throw NumberFormatException.
        AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        NotificationManager nm = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent pendingIntent = getAlarmIntent(elemento);
        nm.cancel(Integer.parseInt(elemento.getId() + "1"));
        am.cancel(pendingIntent);
    }

    /**
     * Lanza la alarma
     */
    private void lanzarAlarma(CategoriasYFichas elemento, Long time) {

        // A negative time is raised to 0. RTC fires by wall-clock time without waking the device,
        // and a time already in the past fires as soon as the alarm is set.
        if (time < 0) {

            time = 0l;
        }

        AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);

        PendingIntent pendingIntent = getAlarmIntent(elemento);
        am.set(AlarmManager.RTC, time, pendingIntent);
    }

    /**
     * Retorna el intent para crear la alarma
     */
    private PendingIntent getAlarmIntent(CategoriasYFichas elemento) {
        // The broadcast goes to ReciverAlarmEvento with the hosting activity's extras plus
        // nombre_evento and id_evento. getContext() must be an Activity, or the cast throws.
        Intent intent = new Intent(getContext(), ReciverAlarmEvento.class);

        Bundle bundle = ((Activity) getContext()).getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("nombre_evento", elemento.getTitulo());
        bundle.putInt("id_evento", elemento.getId());
        intent.putExtras(bundle);

        // The request code is the id followed by "1", the same number cancelarAlarma uses. With
        // flags 0 an existing matching PendingIntent is returned as it is, keeping its original
        // extras.
        return PendingIntent.getBroadcast(getContext(), Integer.parseInt(elemento.getId() + "1"), intent, 0);
    }

    private void quitarFavoritoyBorrado (final CategoriasYFichas elemento, final ImageView fila) {

        // Asks before removing; the Cancel button does nothing.
        AlertDialog dialog;
        dialog = new AlertDialog.Builder(getContext()).setMessage(R.string.advertencia_borrado_favorito).create();
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getContext().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The removed row can no longer be the open one, so the open state is cleared
                // first.
                if (elemento.isEsFavorito()) {
                    posicionAbierta = -1;
                    viewAbierto = null;
                }
                Intent i = new Intent(Config.actividadActual, SyncService.class);
                // The caller has already placed the statistic in SyncService.estadistica. Here the
                // service is started with 5 under "tipo", passed as a plain extra.
                i.putExtra("tipo", 5);
                getContext().startService(i);
                quitarFavorito(elemento, fila);
                // remove acts on the adapter's own list, not on elementosBase.
                // notifyDataSetChanged then redraws the rows without this entry.
                remove(elemento);
                notifyDataSetChanged();


            }
        });
        dialog.show();


    }

    private void quitarFavorito (CategoriasYFichas elemento, ImageView fila) {

        Uri uri;
        // -1 fills the id that does not apply: a category is deleted by its categoria id, anything
        // else by its ficha id.
        if (elemento.getTipo().compareToIgnoreCase("categoria") == 0) {
            uri = TemplariumContract.Favoritos.buildFavoritoPorIdCategoriaFicha(elemento.getId(), -1);
        } else {
            uri = TemplariumContract.Favoritos.buildFavoritoPorIdCategoriaFicha(-1, elemento.getId());
        }
        getContext().getContentResolver().delete(uri, null, null);

        elemento.setEsFavorito(false);

        // fila is the favourite icon of the row, switched off.
        fila.setImageResource(R.drawable.lista_favoritos_blanco);


    }

    public void recargar () {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The extra one is the spacer row that getView draws at position 0.
        return super.getCount() + 1;
    }


    public void setOnLlevameListener(LlevameFichasCategoriasListener onLlevameListener) {
        this.onLlevameListener = onLlevameListener;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call. performFiltering runs on the filter's worker thread
        // and publishResults on the main thread.
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<CategoriasYFichas> FilteredArray = new ArrayList<CategoriasYFichas>();

                // constraint must not be null. Its lowercase text also becomes filtro.
                CharSequence sequence = constraint.toString().toLowerCase();
                filtro = sequence.toString();

                for (int i = 0; i < elementosBase.size(); i++) {
                    CategoriasYFichas dato = elementosBase.get(i);

                    // Matches against the lowercase toString() of each entry. Headers are kept
                    // whatever the text, so their sections can survive.
                    if (dato.toString().toLowerCase().contains(sequence.toString()) || dato.getId() == -1) {
                        FilteredArray.add(dato);
                    }
                }

                if (getFecha() != 0) {
                    for (int i = 0; i < FilteredArray.size(); i++) {
                        CategoriasYFichas dato = FilteredArray.get(i);

                        // A row without dates, such as a subcategory, is no event on that day.
                        if (dato.getId() != -1 && dato.getFechaCompletaIni() == 0) {
                            FilteredArray.remove(i);
                            i--;
                        } else if (dato.getId() != -1) {

                            // Builds a comparable number from the start date. getAnioIni() "2023",
                            // full start date 20230415 and getDiaIni() "15" give "23" + "04" +
                            // "15" = 230415. The ordering holds only while the month and day parts
                            // have two digits each.
                            String anioINI = dato.getAnioIni().substring(2);
                            String mesINI = ("" + dato.getFechaCompletaIni()).substring(4, 6);
                            String diaINI = dato.getDiaIni();

                            int fechaInicial = Integer.parseInt(anioINI + mesINI + diaINI);

                            // An event with no end date covers its start day only.
                            int fechaFinal = fechaInicial;
                            if (dato.getFechaCompletaFin() != 0) {
                                String anioFIN = dato.getAnioFin().substring(2);
                                String mesFIN = ("" + dato.getFechaCompletaFin()).substring(4, 6);
                                String diaFIN = dato.getDiaFin();

                                fechaFinal = Integer.parseInt(anioFIN + mesFIN + diaFIN);
                            }

                            // An entry stays when its range contains the day. With fecha 230420, a
                            // range from 230415 to 230425 stays, while one ending at 230418 is
                            // removed. After a removal i steps back so the next entry is not
                            // skipped.
                            if (fechaInicial > getFecha() || fechaFinal < fecha) {

                                FilteredArray.remove(i);
                                i--;
                            }
                        }
                    }
                }
                // Removes the first header of every pair of adjacent headers; after each removal
                // the same index is checked again.
                for (int i = 0; i < FilteredArray.size() - 1; i++) {
                    // For the sequence header, header, ficha, the first header is removed and the
                    // second keeps its ficha.
                    CategoriasYFichas dato = FilteredArray.get(i);
                    CategoriasYFichas datoSiguiente = FilteredArray.get(i + 1);
                    if (dato.getId() == -1 && datoSiguiente.getId() == -1) {

                        FilteredArray.remove(i);
                        i--;
                    }
                }
                // A header left in last place has no rows under it, so it is dropped.
                if (!FilteredArray.isEmpty()) {
                    CategoriasYFichas dato = FilteredArray.get(FilteredArray.size() - 1);
                    if (dato.getId() == -1) {
                        FilteredArray.remove(FilteredArray.size() - 1);
                    }
                }

                results.count = FilteredArray.size();
                results.values = FilteredArray;

                // A separate copy, so later changes to the adapter's list do not alter
                // listaItemsFilter.
                listaItemsFilter = new ArrayList<>(FilteredArray);

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // clear() empties only the adapter's own list; elementosBase is a separate list,
                // so later filter runs still see every entry.
                clear();
                addAll((ArrayList<CategoriasYFichas>) results.values);
                notifyDataSetChanged();

            }
        };
        return filter;
    }

    public Filter getFilterOrden() {
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Nothing is computed on the worker thread; publishResults ignores the results and
                // swaps in listaItemsOrden, which must not be null.
                FilterResults results = new FilterResults();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                clear();

                addAll(listaItemsOrden);

                notifyDataSetChanged();

            }
        };
        return filter;
    }

    /**
     * Used by the top-layer click in getView, which passes the shifted position rather than the
     * ListView position.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
