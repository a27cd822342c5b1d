/*
 * Feeds a list view of categories, fichas and events, putting an invisible padding row at position
 * 0 and treating entries with id -1 as section headers. getView binds each recycled FilaListaMapa
 * from the entry's type. It chooses buttons, image or date badge, subtitle, colours and the price
 * display, and wires favourites to the Favoritos content provider, sharing and statistics to
 * SyncService, and reminders to AlarmManager. One open-row state is shared by all rows: an index
 * plus soft references to the open and last panned views, so opening or panning one row closes the
 * others. getFilter rebuilds the shown list from elementosBase by text and by the fecha date,
 * dropping headers left without entries, while getFilterOrden swaps in listaItemsOrden.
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
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.fennebex.templarium.Config;
import com.fennebex.templarium.R;
import com.fennebex.templarium.provider.TemplariumContract;
import com.fennebex.templarium.recivers.ReciverAlarmEvento;
import com.fennebex.templarium.services.SyncEndListener;
import com.fennebex.templarium.services.SyncService;
import com.fennebex.templarium.ui.activitys.CategoriasFichasFiltroActivity;
import com.fennebex.templarium.ui.lista_mapa.FilaListaMapa;
import com.fennebex.templarium.util.Estadistica;
import com.fennebex.templarium.util.Lang;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Adaptador de la lista de categorias y fichas
 */
public class AdapterCategoriasFichas extends ArrayAdapter<CategoriasYFichas> {
    /**
     * Date filter as one int, built like the bounds in performFiltering; 0 turns date filtering
     * off. setFecha reapplies the filter at once.
     */
    int fecha = 0;
    /**
     * Last search text. performFiltering stores it in lowercase, and setFecha reuses it so that a
     * date change keeps the text filter.
     */
    String filtro = "";
    /**
     * listaItemsOrden is what getFilterOrden shows and must be set before that filter runs;
     * listaItemsFilter is a copy of the last text and date filter result.
     */
    public ArrayList<CategoriasYFichas> listaItemsOrden, listaItemsFilter;
    private LlevameFichasCategoriasListener onLlevameListener;
    private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * Index of the opened row, not counting the padding row; -1 means none. It is compared with
     * each row's position when rows are bound and when they fire open, pan and close events.
     */
    private int posicionAbierta;
    /**
     * Soft references, so the garbage collector may clear them and every use checks get() for
     * null. They start out holding null rather than being null, so get() can always be called on
     * them.
     */
    private SoftReference<FilaListaMapa> elementoAbierto;
    private SoftReference<FilaListaMapa> ultimoElementoPan;
    /**
     * Unfiltered list that every text or date filter run starts from; header visibility in getView
     * is also decided by indexes into it.
     */
    private ArrayList<CategoriasYFichas> elementosBase;
    /**
     * When true, removing a favourite asks for confirmation and then drops the entry from the
     * list; when false it only clears the favourite.
     */
    boolean preguntarQuitarFavorito;
    /**
     * Height in pixels of the invisible padding row at position 0.
     */
    private int altoFalso;
    /**
     * True when every non-header entry given to the constructor reports isPadreEventos; it
     * switches all rows to the event layout and the reminder button.
     */
    boolean todosEventos;

    /**
     * getAlarmIntent casts this context to Activity, so reminders only work when an Activity is
     * passed here.
     */
    public AdapterCategoriasFichas(Context context, int altoFalso, boolean preguntarQuitarFavorito, ArrayList<CategoriasYFichas> objects) {
        super(context, 0, objects);
        // elementosBase is a separate copy. Favorites removed from the adapter are removed from it too.
        elementosBase = new ArrayList<>(objects);
        posicionAbierta = -1;
        elementoAbierto = new SoftReference<>(null);
        ultimoElementoPan = new SoftReference<>(null);
        this.altoFalso = altoFalso;
        todosEventos = true;
        this.preguntarQuitarFavorito = preguntarQuitarFavorito;

        // Comprobar si todos los elementos de una lista son eventos
        for (CategoriasYFichas elemento : objects) {
            if (!elemento.isPadreEventos() && elemento.getId() != -1) {
                todosEventos = false;
                break;
            }
        }
    }

    public String getFiltro() {
        return filtro;
    }

    public void setFiltro(String filtro) {
        this.filtro = filtro;
    }

    public int getFecha() {
        return fecha;
    }

    /**
     * Unlike setFiltro, this reruns getFilter with the stored text right away, so the list updates
     * once the filter publishes its results.
     */
    public void setFecha(int fecha) {
        this.fecha = fecha;
        getFilter().filter(filtro);
    }

    public ArrayList<CategoriasYFichas> getListaItemsOrden() {
        return listaItemsOrden;
    }

    public void setListaItemsOrden(ArrayList<CategoriasYFichas> listaItemsOrden) {
        this.listaItemsOrden = listaItemsOrden;
    }

    /**
     * Returns the unfiltered base list, not the adapter's current contents.
     */
    public ArrayList<CategoriasYFichas> getListaItems() {
        return elementosBase;
    }

    /**
     * The given list becomes the filter's source as it is; the shown items do not change until the
     * next filter run.
     */
    public void setListaItems(ArrayList<CategoriasYFichas> listaItems) {
        this.elementosBase = listaItems;
    }

    @Override
    public View getView(final int positionBase, View convertView, final ViewGroup parent) {
        long initTime = System.nanoTime();
        // La posicion es - 1 porque la posicion 0 de la lista contiene el padding
        final int position = positionBase-1;
        // Views are reused across positions. Every branch below must therefore reset each part it
        // may have changed on another row: buttons, subtitle, bold, warning, arrow, price text,
        // backgrounds, visibility and size.
        FilaListaMapa resAux = (FilaListaMapa) convertView;

        if (resAux == null)
            resAux = new FilaListaMapa(getContext());

        // Necesario para poder usarlo en las llamadas de abajo
        final FilaListaMapa res = resAux;


        // Posicion 0: padding
        if (position == -1) {
            // Aplicar tamaño para el padding de la lista
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, altoFalso);
            // The padding row keeps its space but draws nothing, which leaves an empty band of
            // altoFalso pixels at the top of the list.
            res.setLayoutParams(params);
            res.setVisibility(View.INVISIBLE);

        } else {
            // Obtener elemento del array
            final CategoriasYFichas elemento = getItem(position);

            // A view that served as padding was made invisible, so visibility is restored before
            // reuse.
            res.setVisibility(View.VISIBLE);

            // Entries with id -1 are section headers and take the final else branch.
            if (elemento.getId() != -1) {

                // Aplicar tamaño de fila normal a la vista
                AbsListView.LayoutParams params =
                        new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Math.round(getContext().getResources().getDimension(R.dimen.alto_fila_lista_mapa)));
                // The normal height is applied again because a recycled view may carry the padding
                // or header size, including height 0.
                res.setLayoutParams(params);


                // Provisional stripe colour. The non-highlighted branch near the end replaces it
                // with ColorFranja, so only highlighted entries keep it.
                res.setFranjaIz(getContext().getResources().getColor(R.color.rosa_barra));

                // Entries of type basico, in any case, get every action button disabled. All other
                // entries get call, take-me, favourite and share.
                if (!elemento.getTipo().toLowerCase().equals("basico")) {
                    // Establecer el listener para el boton llamar
                    //se comprueba si tiene numero de telefono para habilitar o no el boton
                    if (elemento.getTelefono() != null && elemento.getTelefono().length() > 0)
                        res.setBotonLlamar(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Llamar por telefono
                                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                // ACTION_DIAL only opens the dialer with the number filled in; the
                                // user still places the call.
                                callIntent.setData(Uri.parse("tel:" + elemento.getTelefono()));
                                getContext().startActivity(callIntent);
                            }
                        });
                    else
                        res.setBotonLlamar(null);

                    // Establecer el listener para el boton llevame
                    if (elemento.getLatitud() != null && elemento.getLongitud() != null && !(elemento.getLatitud().length() <= 0) && !(elemento.getLongitud().length() <= 0))
                        res.setBotonLlevame(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The entry is only forwarded to the listener; a tap does nothing
                                // if setOnLlevameListener was never called.
                                if (onLlevameListener != null)
                                    onLlevameListener.onDetallesClick(elemento);
                            }
                        });
                    else
                        res.setBotonLlevame(null);

                    // Establecer el listener para el boton favoritos
                    res.setBotonFavoritos(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Borrar de favoritos
                            boolean favoritoActivo = res.getEstadoFavorito();
                            // The row view's star state decides the action, not elemento: an
                            // active star removes the favourite and an inactive one adds it.
                            if (favoritoActivo) {

                                //AQUI GUARDAMOS LA ESTADISTICA USANDO EL SYNC SERVICE
                                Intent i = new Intent(Config.actividadActual,
                                        SyncService.class);
                                // The statistic reaches SyncService through its static estadistica
                                // field; only the int tipo travels in the intent extras. Setting
                                // fechaHora after that assignment still takes effect, because the
                                // field refers to this same object. The intent is built from the
                                // static Config.actividadActual but started through this adapter's
                                // context.
                                Estadistica e = new Estadistica();
                                e.setOrigenTipo(Config.ORIGEN_TIPO);
                                e.setIndicador(Config.ESTADISTICAS_FAVORITOS);
                                e.setEntidadId(getItem(position).getId());
                                e.setEntidadTipo(Config.ESTADISTICAS_FAVORITOS);
                                SyncService.estadistica = e;

                                //SE OBTIENE LA FECHA ACTUAL
                                Calendar c = Calendar.getInstance();
                                // Local time in the default zone, with 24-hour hours.
                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String formattedDate = df.format(c.getTime());
                                e.setFechaHora(formattedDate);

                                Bundle bundle = new Bundle();
                                bundle.putInt("tipo", 5);
                                // Each call replaces any listener set earlier on SyncService with
                                // one that does nothing.
                                SyncService.setSyncEndListener(new SyncEndListener() {

                                    @Override
                                    public void onSyncEnd(boolean newChanges) {
                                    }
                                });
                                i.putExtras(bundle);
                                getContext().startService(i);

                                // The statistic is already sent at this point, so cancelling the
                                // confirmation dialog does not undo it.
                                if (preguntarQuitarFavorito)
                                    quitarFavoritoyBorrado(elemento, res);
                                else
                                    quitarFavorito(elemento, res);

                            } else {
                                // Actualizar la BBDD
                                ContentValues values = new ContentValues();
                                // A favourite row stores one id and 0 in the other column.
                                // Category ids go to categoria_id, and every other type goes to
                                // FICHA_ID.
                                if (elemento.getTipo().compareToIgnoreCase("categoria") == 0) {
                                    values.put("categoria_id", elemento.getId());
                                    values.put("FICHA_ID", 0);
                                } else {
                                    values.put("categoria_id", 0);
                                    values.put("FICHA_ID", elemento.getId());
                                }
                                // Only the flag set below is updated in memory; elementosBase
                                // holds this same object, because its copy was made from the same
                                // references.
                                getContext().getContentResolver().insert(TemplariumContract.Favoritos.CONTENT_URI, values);

                                // Establecer el elemento favorito
                                elemento.setEsFavorito(true);
                                // favoritoActivo is false on this path, so this turns the star on;
                                // adding sends no statistic.
                                res.setEstadoFavorito(!favoritoActivo);
                            }
                        }
                    });

                    // Marcar o no como favorito
                    res.setEstadoFavorito(elemento.getEsFavorito());

                    // Establecer el listener para el boton compartir
                    res.setBotonConpartir(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            //AQUI GUARDAMOS LA ESTADISTICA USANDO EL SYNC SERVICE
                            Intent i = new Intent(Config.actividadActual,
                                    SyncService.class);
                            // Same statistic hand-off as the favourite button, using the share
                            // indicator.
                            Estadistica e = new Estadistica();
                            e.setOrigenTipo(Config.ORIGEN_TIPO);
                            e.setIndicador(Config.ESTADISTICAS_COMPARTIR);
                            e.setEntidadId(getItem(position).getId());
                            e.setEntidadTipo(Config.ESTADISTICAS_COMPARTIR);
                            SyncService.estadistica = e;

                            //SE OBTIENE LA FECHA ACTUAL
                            Calendar c = Calendar.getInstance();
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String formattedDate = df.format(c.getTime());
                            e.setFechaHora(formattedDate);

                            Bundle bundle = new Bundle();
                            bundle.putInt("tipo", 5);
                            SyncService.setSyncEndListener(new SyncEndListener() {

                                @Override
                                public void onSyncEnd(boolean newChanges) {
                                }
                            });
                            i.putExtras(bundle);
                            getContext().startService(i);

                            // Reads this entry's details for the app language. A row named
                            // urlandroid whose idioma_detalle matches the current activity's
                            // language supplies the shared text, and a later match overrides an
                            // earlier one.
                            Cursor cursorCompartir = getContext().getContentResolver().query(
                                    TemplariumContract.FichasDetalles.buildFichasDetallesDeFichaIdioma(elemento.getId(), Lang.getLanguage(getContext())),
                                    new String[]{"ficha_detalle_id", "nombre", "texto", "tipo", "idioma_detalle"},
                                    null,
                                    null,
                                    null);
                            // If no such row exists, the share chooser still opens, with empty
                            // text.
                            String message = "";
                            String idi;
                            if (cursorCompartir.moveToFirst()) {
                                do {
                                    if (cursorCompartir.getString(1).equals("urlandroid")) {
                                        idi = cursorCompartir.getString(4);
                                        if (idi.equals(Lang.getLanguage(Config.actividadActual))) {
                                            message = cursorCompartir.getString(2);
                                        }
                                    }
                                } while (cursorCompartir.moveToNext());
                            }
                            cursorCompartir.close();

                            // ACTION_SEND with text/plain lets the user pick any app that accepts
                            // plain text.
                            Intent share = new Intent(android.content.Intent.ACTION_SEND);
                            share.setType("text/plain");
                            share.putExtra(android.content.Intent.EXTRA_TEXT, message);
                            getContext().startActivity(share);
                        }
                    });
                } else {
                    // Null listeners disable the buttons. basico rows have their own view type, so
                    // they are only recycled from other basico rows.
                    res.setBotonLlamar(null);
                    res.setBotonLlevame(null);
                    res.setBotonFavoritos(null);
                    res.setBotonConpartir(null);
                    res.setEstadoFavorito(elemento.getEsFavorito());
                }

                    // Establecer el color de la franja izquierda
                    int ColorFranja = 0;
                    // categoria gets its own colour, any type other than ficha gets morado_claro,
                    // and ficha keeps 0, which as an ARGB colour is fully transparent.
                    if (elemento.getTipo().compareToIgnoreCase("categoria") == 0)
                        ColorFranja = getContext().getResources().getColor(R.color.barra_texto_categoria);
                    else if (elemento.getTipo().compareToIgnoreCase("ficha") != 0)
                        ColorFranja = getContext().getResources().getColor(R.color.morado_claro);

                    if (!todosEventos && !elemento.getTipo().toLowerCase().equals(getContext().getString(R.string.evento).toLowerCase())) {
                        // Insertamos la imagen de la ficha o categoria
                        res.setFecha("-1", "-1");


                        // Only the last path segment of getImagenPath is used: "a/b/foto.jpg"
                        // looks for imagenes/mini/foto.jpg in the assets. Opening and closing the
                        // asset only tests that it exists. An IOException means it is missing, and
                        // the raw path goes to setImagen instead; a null path shows the lost-image
                        // icon.
                        AssetManager assetManager = getContext().getAssets();
                        try {
                            if (elemento.getImagenPath() != null) {
                                // Comprobar que la imagen existe en los assets
                                assetManager.open("imagenes/mini/" + elemento.getImagenPath().split("/")[elemento.getImagenPath().split("/").length - 1]).close();

                                res.setImagen("file:///android_asset/imagenes/mini/" + elemento.getImagenPath().split("/")[elemento.getImagenPath().split("/").length - 1]);

                            } else {
                                res.setImagen("file:///android_asset/imagenes/icon_image_lost.png");
                            }


                        } catch (IOException e) {
                            res.setImagen(elemento.getImagenPath());

                        }

                    } else {

                        res.setImagen("borrar");
                        // A getFechaCompletaFin of 0 means there is no interval, and the start day
                        // and month are shown. An interval whose end differs from its start gets
                        // -1 for both values. An equal start and end shows the start day only when
                        // an hour is set.
                        if (elemento.getFechaCompletaFin() != 0) { // hay Intervalo
                            if (elemento.getFechaCompletaFin() != elemento.getFechaCompletaIni()) {
                                res.setFecha("-1", "-1");
                            } else {
                                if (!elemento.getHoraIni().equals("")) { // Si tiene definida la hora
                                    //el dia y el mes será el definido
                                    res.setFecha(elemento.getDiaIni(), elemento.getMesIni());
                                } else if (!elemento.getEntidades()[0].toLowerCase().trim().equals("")) { // Hay ubicación
                                    // Las negrita estarán a false
                                    res.negritaTitulo(false);


                                    // In the location case setFecha is not called at all; only the
                                    // subtitle and bold change, and only in normal description
                                    // mode.
                                    if (CategoriasFichasFiltroActivity.descripcionNormal) {
                                        res.setSubtitulo(elemento.getEntidades()[0], false);
                                    }
                                } else {
                                    res.setFecha("-1", "-1");
                                }
                            }
                        } else { // no hay intervalo
                            // La fecha será la del día (día concreto)
                            res.setFecha(elemento.getDiaIni(), elemento.getMesIni());
                        }

                    }

                    // Entries of type promocionbolsa, in any case and trimmed, show price and
                    // stock from their details. All other entries reset warning, arrow and price
                    // text.
                    res.setTitulo(elemento.getTitulo());
                    // Aqui se comprueba si es un ficha y si tiene la cadena "promocionbolsa"
                    if (elemento.getTipo().toLowerCase().trim().equalsIgnoreCase("promocionbolsa")) {
                        // Si es promocion de bolsa rellenar los datos con la informacion de los detalles
                        String unidadesLimite = "";
                        String actual = "";
                        String restantes = "";
                        String pvp = "";
                        String aviso = "";
                        String flecha = "";

                        // Only detail rows whose nombre is actual, unidadeslimite,
                        // unidadesrestantes (any case), pvp, aviso or flecha are used.
                        Cursor c = getContext().getContentResolver().query(
                                TemplariumContract.FichasDetalles.buildFichasDetallesDeFichaIdioma(
                                        elemento.getId(),
                                        Lang.getLanguage(getContext())),
                                new String[]{"ficha_detalle_id", "nombre", "texto", "tipo"},
                                null,
                                null,
                                null);

                        if (c.moveToFirst()) {
                            do {
                                if (c.getString(1).equals("actual")) {
                                    actual += getContext().getResources().getString(R.string.actual) + ": " + c.getString(2) + "\n";
                                } else if (c.getString(1).equals("unidadeslimite")) {
                                    unidadesLimite += getContext().getResources().getString(R.string.unidades_limite) + ": " + c.getString(2) + "\n";
                                } else if (c.getString(1).toLowerCase().equals("unidadesrestantes")) {
                                    restantes = restantes + getContext().getResources().getString(R.string.unidades_limite) + ": " + c.getString(2) + "\n";
                                } else if (c.getString(1).equals("pvp")) {
                                    // pvp, aviso and flecha are replaced rather than appended, so
                                    // the last matching row wins; pvp gets a euro sign, and aviso
                                    // and flecha pass through as raw texto.
                                    pvp = getContext().getResources().getString(R.string.pvp) + ": " + c.getString(2) + " €";
                                } else if (c.getString(1).equals("aviso")) {
                                    aviso = c.getString(2);
                                } else if (c.getString(1).equals("flecha")) {
                                    flecha = c.getString(2);
                                }
                            } while (c.moveToNext());

                            // Each count was built as "label: value\n", so splitting on ':' and
                            // taking the second piece gives the value of the first matching row.
                            // Example: label Actual and texto 12.5 give "Actual: 12.5\n", then
                            // "12.5". A second actual row is ignored.
                            if (!actual.trim().equals("")) {
                                actual = actual.split(":")[1].trim();
                            }
                            if (!unidadesLimite.trim().equals("")) {
                                unidadesLimite = unidadesLimite.split(":")[1].trim();
                            }
                            if (!restantes.trim().equals("")) {
                                restantes = restantes.split(":")[1].trim();
                            }
                        }
                        c.close();

                        // In distance mode the pvp subtitle is skipped here, and the distance
                        // block below sets the subtitle instead.
                        if (CategoriasFichasFiltroActivity.descripcionNormal) {
                            res.setSubtitulo(pvp, true);
                        }
                        // Warning and arrow always run for promotions, even when empty, which
                        // clears values left by a recycled row.
                        res.setAviso(aviso);
                        res.setFlecha(flecha);
                        try {
                            // Percentage of units left. For example, 20 remaining of 50 gives 40,
                            // which falls in the orange band. Below 34 is red, below 67 is orange,
                            // and the rest is green. An empty or non-numeric value makes
                            // parseDouble throw, so the price text is cleared. A limit of 0 does not
                            // throw, because doubles give Infinity or NaN, and both fall through
                            // to green.
                            double porcentaje = (Double.parseDouble(restantes) * 100 / Double.parseDouble(unidadesLimite));
                            if (porcentaje < 34) {
                                res.setTextoPrecios(actual + "€", getContext().getResources().getColor(R.color.rojo_bolsa));
                            } else if (porcentaje < 67) {
                                res.setTextoPrecios(actual + "€", getContext().getResources().getColor(R.color.naranja_bolsa));
                            } else {
                                res.setTextoPrecios(actual + "€", getContext().getResources().getColor(R.color.verde_bolsa));
                            }
                        } catch (Exception e) {
                            // Sin unidades validas no se muestra el precio
                            res.setTextoPrecios("", getContext().getResources().getColor(R.color.verde_bolsa));
                        }
                    } else {
                        // específico para eventos
                        if (elemento.getTipo().toLowerCase().equals(getContext().getString(R.string.evento).toLowerCase())) {


                            // For events the subtitle describes the dates. Different start and end
                            // values give a from-to text. A single value falls back to hour, then
                            // location, then a bold title for types containing categor, then the
                            // type name.
                            if (elemento.getFechaCompletaFin() != 0) { // hay Intervalo
                                // el título será del día al día.
                                if (elemento.getFechaCompletaFin() != elemento.getFechaCompletaIni()) {

                                    //compruebo si los mes son iguales

                                    Log.e("PRUEBAS", ("" + elemento.getFechaCompletaFin()).substring(4, 6) + " = " + ("" + elemento.getFechaCompletaFin()).substring(4, 6) + "\n" + elemento.getAnioFin() + " = " + elemento.getAnioIni());
                                    // Months are compared as characters 4 to 5 of the decimal form
                                    // of each fechaCompleta, together with the year strings. Same
                                    // month and year give the del/al/de text with one month name;
                                    // otherwise both month names appear.
                                    if ((("" + elemento.getFechaCompletaFin()).substring(4, 6).equals(("" + elemento.getFechaCompletaIni()).substring(4, 6)))
                                            && (elemento.getAnioFin().equals(elemento.getAnioIni()))) {

                                        res.negritaTitulo(false);
                                        res.setSubtitulo(getContext().getString(R.string.del) + " " + elemento.getDiaIni() + " " + getContext().getString(R.string.al) + " " + elemento.getDiaFin() + " " + getContext().getString(R.string.de) + " " + elemento.getMesFin(), false);

                                    } else { // si lo mes no son iguales o los años no son iguales.

                                        res.negritaTitulo(false);
                                        res.setSubtitulo(getContext().getString(R.string.del) + " " + elemento.getDiaIni() + " " + getContext().getString(R.string.de) + " " + elemento.getMesIni() + " " + getContext().getString(R.string.al) + " " + elemento.getDiaFin() + " " + getContext().getString(R.string.de) + " " + elemento.getMesFin(), false);
                                    }
                                } else {
                                    //datos del título: comprueba si para cada elemento tiene hora
                                    if (!elemento.getHoraIni().equals("")) // Si tiene definida la hora
                                    {

                                        res.negritaTitulo(false);
                                        if (CategoriasFichasFiltroActivity.descripcionNormal) {
                                            res.setSubtitulo(getContext().getString(R.string.hora) + " " + elemento.getHoraIni(), false);
                                        }
                                    } else if (!elemento.getEntidades()[0].toLowerCase().trim().equals("")) { // Hay ubicación


                                        res.negritaTitulo(false);
                                        if (CategoriasFichasFiltroActivity.descripcionNormal) {
                                            res.setSubtitulo(elemento.getEntidades()[0], false);
                                        }
                                    } else if (elemento.getTipo().toLowerCase().trim().contains("categor")) {
                                        // Las negrita estarán a true
                                        res.negritaTitulo(true);
                                        if (CategoriasFichasFiltroActivity.descripcionNormal) {
                                            res.setSubtitulo("", false);
                                        }
                                    } else {
                                        // La primera línea será "elemento.tipo"
                                        // Las negrita estarán a false


                                        res.negritaTitulo(false);
                                        if (CategoriasFichasFiltroActivity.descripcionNormal) {
                                            res.setSubtitulo(elemento.getTipo(), false);
                                        }
                                    }

                                }
                            } else { // no hay intervalo
                                // si tiene solo hora se pone hora en el texto
                                //y se establece a false la negrita
                                if (!elemento.getHoraIni().equals("")) {
                                    // Without an interval the same order applies: hour, location,
                                    // categor types, then the type name.
                                    res.negritaTitulo(false);
                                    if (CategoriasFichasFiltroActivity.descripcionNormal) {
                                        res.setSubtitulo(getContext().getString(R.string.hora) + " " + elemento.getHoraIni(), false);
                                    }
                                } else if (!elemento.getEntidades()[0].toLowerCase().trim().equals("")) { // Hay ubicación


                                    res.negritaTitulo(false);
                                    if (CategoriasFichasFiltroActivity.descripcionNormal) {
                                        res.setSubtitulo(elemento.getEntidades()[0], false);
                                    }
                                } else if (elemento.getTipo().toLowerCase().trim().contains("categor")) {
                                    // Las negrita estarán a true
                                    res.negritaTitulo(true);
                                    if (CategoriasFichasFiltroActivity.descripcionNormal) {
                                        res.setSubtitulo("", false);
                                    }
                                } else {
                                    // La primera línea será "elemento.tipo"
                                    // Las negrita estarán a false

                                    res.negritaTitulo(false);
                                    if (CategoriasFichasFiltroActivity.descripcionNormal) {
                                        res.setSubtitulo(elemento.getTipo(), false);
                                    }
                                }

                            }
                        }// fin de específico de eventos
                        else {
                            // Non-event entries skip the hour check: location first, then a bold
                            // title with an empty subtitle for types containing categor, otherwise
                            // the type name.
                            if (!elemento.getEntidades()[0].toLowerCase().trim().equals("")) { // Hay ubicación


                                res.negritaTitulo(false);
                                if (CategoriasFichasFiltroActivity.descripcionNormal) {
                                    res.setSubtitulo(elemento.getEntidades()[0], false);
                                }
                            } else if (elemento.getTipo().toLowerCase().trim().contains("categor")) {
                                // Las negrita estarán a true
                                res.negritaTitulo(true);
                                if (CategoriasFichasFiltroActivity.descripcionNormal) {
                                    res.setSubtitulo("", false);
                                }
                            } else {
                                // La primera línea será "elemento.tipo"
                                // Las negrita estarán a false

                                res.negritaTitulo(false);
                                if (CategoriasFichasFiltroActivity.descripcionNormal) {
                                    res.setSubtitulo(elemento.getTipo(), false);
                                }
                            }
                        }

                        //restablecemos los avisos y las flechas
                        res.setAviso("");
                        res.setFlecha("");
                        res.setTextoPrecios("", getContext().getResources().getColor(R.color.verde_bolsa));
                    }

                    // Distance mode overrides every subtitle set above. getDistancia is divided by
                    // 1000 and shown with two decimals, so 1534 gives 1.53, or 1,53, since
                    // String.format uses the default locale.
                    if (!CategoriasFichasFiltroActivity.descripcionNormal) {
                        // Mostrar la distancia en kilometros
                        res.setSubtitulo(String.format("%.2f", elemento.getDistancia() / 1000.0) + " Km", false);


                    }


                // Habilitar la apertura por pulsacion larga y el desplazamiento
                res.setOpenLongPressEnabled(true);
                res.setPanEnabled(true);

                // Establecer el click de un elemento de la lista
                res.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position here excludes the padding row, so the listener receives the
                        // adapter item index, while parent is the list itself.
                        if (onItemClickListener != null)
                            onItemClickListener.onItemClick((AdapterView) parent, res, position, res.getId());
                    }
                });

                res.setOpenListener(new View.OnClickListener() {
                    // Opening closes the previously opened view only when it belongs to another
                    // position, records this view as the open one and cancels any pan in progress.
                    @Override
                    public void onClick(View v) {
                        // Al abrir un elemento, cerrar el que estubiera abierto antes si es diferente
                        if (posicionAbierta != position && elementoAbierto.get() != null)
                            elementoAbierto.get().cerrar();

                        posicionAbierta = position;
                        elementoAbierto = new SoftReference<FilaListaMapa>((FilaListaMapa) v);

                        // Anular la posible instancia antigua soft reference
                        if (ultimoElementoPan.get() != null) {
                            ultimoElementoPan.get().cancellPan();
                            ultimoElementoPan = new SoftReference<FilaListaMapa>(null);
                        }
                    }
                });


                // Starting a pan cancels any other pan. If this row is not the open one, the open
                // row is closed and forgotten, so at most one row is open or panning at a time.
                res.setPanStart(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelar el pan antiguo si lo hubiera
                        if (ultimoElementoPan.get() != null) {
                            ultimoElementoPan.get().cancellPan();
                            ultimoElementoPan = new SoftReference<FilaListaMapa>(null);
                        }

                        // Si el elemento de esta posicion no coincide con el abierto, cerrar y anular el elemento abierto
                        if (posicionAbierta != position) {
                            if (elementoAbierto.get() != null)
                                elementoAbierto.get().cerrar();
                            posicionAbierta = -1;
                            elementoAbierto = new SoftReference<FilaListaMapa>(null);
                        }

                        // Recordar el ultimo pan realizado
                        ultimoElementoPan = new SoftReference<FilaListaMapa>((FilaListaMapa) v);
                    }
                });

                // Closing cancels any pending pan, clearing the reference before cancellPan runs.
                // It forgets the open position only when this row holds it, so closing another row
                // keeps that state.
                res.setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelar el ultimo pan si lo hubiera
                        if (ultimoElementoPan.get() != null) {
                            FilaListaMapa elementoPan = ultimoElementoPan.get();
                            ultimoElementoPan = new SoftReference<FilaListaMapa>(null);
                            elementoPan.cancellPan();
                        }

                        // Si el elemento de esta posicion coincide con el abierto, anular el elemento abierto
                        if (posicionAbierta == position) {
                            posicionAbierta = -1;
                            elementoAbierto = new SoftReference<FilaListaMapa>(null);
                        }
                    }
                });

                // Establecer el click para el boton avisame
                if (todosEventos || elemento.getTipo().toLowerCase().equals(getContext().getString(R.string.evento).toLowerCase())) {
                    // Config.puedeClick works as a global latch: the first tap clears it, and
                    // clickAvisame sets it back on every exit path. While the dialog is up, taps
                    // on any reminder button are ignored.
                    res.setBotonAvisame(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Config.puedeClick) {
                                Config.puedeClick = false;
                                clickAvisame(elemento, res);
                            }
                        }
                    });
                } else
                    res.setBotonAvisame(null);

                // Marcar o no como favorito
                if (elemento.getEsFavorito()) res.setEstadoFavorito(true);

                // A recycled view may have been open for another position, so the open state is
                // reapplied from posicionAbierta on every bind.
                if (position == posicionAbierta)
                    res.abrir(9000f);
                else
                    res.cerrar(9000f);

                // Si el elemento está destacado aplicar el fondo destacado
                if (elemento.isDestacado()) {
                    // Highlighted entries replace the title, mask and top-layer backgrounds and
                    // keep the rosa_barra stripe set earlier.
                    res.getTituloYSubtitulo().setBackgroundResource(R.drawable.item_fondo_lista_destacado);
                    res.getMascara().setImageResource(R.drawable.item_mascara_destacado);
                    res.getCapaSuperior().setBackgroundResource(R.drawable.item_fondo_lista_destacado);
                } else {
                    // Non-highlighted entries reset the backgrounds to the grey drawables,
                    // null-checking each part, and use ColorFranja for the stripe.
                    res.setFranjaIz(ColorFranja);
                    if (res.getCapaSuperior() != null)
                        res.getCapaSuperior().setBackgroundResource(R.drawable.item_fondo_lista_gris);
                    if (res.getTituloYSubtitulo() != null)
                        res.getTituloYSubtitulo().setBackgroundResource(R.drawable.item_fondo_lista_gris);
                    if (res.getMascara() != null)
                        res.getMascara().setImageResource(R.drawable.item_mascara);
                }
                // Turns header mode off, since this view may have been used as a header before.
                res.modoCabecera("", false);
                res.setVisibility(View.VISIBLE);
            } else {
                // Marcar el tamaño de cabecera
                AbsListView.LayoutParams params =
                        new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Math.round(getContext().getResources().getDimension(R.dimen.alto_cabecera_lista_mapa)));
                res.setLayoutParams(params);

                // Header rows take the header height and show their description as text.
                res.modoCabecera(elemento.getDescripcion(), true);

                // Visibility is decided by indexes into elementosBase, not into the filtered list
                // the adapter shows. A header directly followed by another header collapses to
                // height 0 and GONE.
                if (position + 1 < elementosBase.size()) {
                    if (elementosBase.get(position + 1).getId() == -1) {
                        res.setVisibility(View.GONE);
                        params =
                                new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
                        res.setLayoutParams(params);
                    } else {
                        res.setVisibility(View.VISIBLE);
                        params =
                                new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Math.round(getContext().getResources().getDimension(R.dimen.alto_cabecera_lista_mapa)));
                        res.setLayoutParams(params);
                    }
                } else {
                    res.setVisibility(View.VISIBLE);
                    params =
                            new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Math.round(getContext().getResources().getDimension(R.dimen.alto_cabecera_lista_mapa)));
                    res.setLayoutParams(params);
                }
                // This check always runs after the one above, and its result is what the row
                // keeps. Only a header in the last slot of elementosBase is collapsed; every other
                // header ends visible at header height.
                if (position == elementosBase.size() - 1 && elementosBase.get(position).getId() == -1) {
                    res.setVisibility(View.GONE);
                    params =
                            new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
                    res.setLayoutParams(params);
                } else {
                    res.setVisibility(View.VISIBLE);
                    params =
                            new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Math.round(getContext().getResources().getDimension(R.dimen.alto_cabecera_lista_mapa)));
                    res.setLayoutParams(params);
                }
            }
        }

        return res;
    }

    /**
     * Muestra un dialogo para programar el aviso o cancela el aviso ya programado
     *
     * @param elemento Elemento
     * @param filaView View Para actualizar el estado del boton
     */
    private void clickAvisame(final CategoriasYFichas elemento, final FilaListaMapa filaView) {
        // The pickers are built on every call but are only shown when the row has no reminder yet.
        final DatePicker date = new DatePicker(getContext());
        final TimePicker time = new TimePicker(getContext());
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(date);
        ll.addView(time);

        // The row view's aviso flag, not stored data, decides between scheduling and cancelling.
        if (!filaView.isAvisoSeleccionado()) {
            AlertDialog.Builder adb = new AlertDialog.Builder(getContext());

            adb.setTitle(R.string.programar_alerta);
            adb.setView(ll);

            adb.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Calendar cal = Calendar.getInstance();
                    // Seconds are set to 0, while milliseconds keep the current time's value
                    // because this Calendar.set leaves them alone. DatePicker months are 0-based,
                    // as Calendar expects.
                    cal.set(date.getYear(), date.getMonth(), date.getDayOfMonth(), time.getCurrentHour(), time.getCurrentMinute(), 0);
                    lanzarAlarma(elemento, cal.getTimeInMillis());
                    filaView.setAvisoSeleccionado(true);
                    Config.puedeClick = true;
                }
            });
            adb.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The negative button only releases the click latch; nothing is scheduled.
                    Config.puedeClick = true;
                }
            });
            // Al cerrar el dialogo sin pulsar un boton tambien se vuelve a permitir el click
            adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    Config.puedeClick = true;
                }
            });
            final AlertDialog ad = adb.create();
            // Touching outside cancels the dialog, which runs the cancel listener and re-enables
            // clicks.
            ad.setCanceledOnTouchOutside(true);
            ad.show();
        } else {
            // An existing reminder is cancelled without confirmation.
            cancelarAlarma(elemento);
            filaView.setAvisoSeleccionado(false);
            Config.puedeClick = true;
        }
    }

    private void cancelarAlarma(CategoriasYFichas elemento) {
        AlarmManager am = (AlarmManager) getContext().getSystemService(Activity.ALARM_SERVICE);

        // Cancelar la notificación del evento
        NotificationManager nm = (NotificationManager) getContext().getSystemService(Activity.NOTIFICATION_SERVICE);
        // The PendingIntent is rebuilt with the same receiver and request code as when scheduling,
        // which lets AlarmManager.cancel match it. The notification is cancelled under that same
        // number.
        PendingIntent pendingIntent = getAlarmIntent(elemento);
        // The id's digits are followed by 1, so id 42 gives 421. An id above 214748364 pushes the
        // number past int range, and parseInt throws NumberFormatException.
        nm.cancel(Integer.parseInt(elemento.getId() + "1"));

        am.cancel(pendingIntent);
    }

    /**
     * Lanza una alarma en el sistema para la fecha y horas indicadas
     *
     * @param elemento Elemento a avisar
     * @param time     Tiempo
     */
    private void lanzarAlarma(CategoriasYFichas elemento, Long time) {
        // Times before the epoch are clamped to 0, a time already past, so the alarm fires right
        // away. RTC uses wall-clock time and does not wake the device. Setting again with the same
        // PendingIntent replaces the earlier alarm.
        if (time < 0) time = 0l;
        AlarmManager am = (AlarmManager) getContext().getSystemService(Activity.ALARM_SERVICE);
        PendingIntent pendingIntent = getAlarmIntent(elemento);
        am.set(AlarmManager.RTC, time, pendingIntent);
    }

    private PendingIntent getAlarmIntent(CategoriasYFichas elemento) {
        // The broadcast carries the current activity's extras plus nombre_evento and id_evento.
        // Extras take no part in PendingIntent matching, so receiver and request code alone
        // identify one alarm per entry.
        Intent intent = new Intent(getContext(), ReciverAlarmEvento.class);
        Bundle bundle = ((Activity) getContext()).getIntent().getExtras();
        bundle.putString("nombre_evento", elemento.getTitulo());
        bundle.putInt("id_evento", elemento.getId());
        intent.putExtras(bundle);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), Integer.parseInt(elemento.getId() + "1"), intent, 0);
        return pendingIntent;
    }

    /**
     * Muestra un dialogo para confirmar y quitar un elemento de la lista de favoritos si se confirma
     *
     * @param elemento Elemento a borrar
     * @param fila     Fila
     */
    private void quitarFavoritoyBorrado(final CategoriasYFichas elemento, final FilaListaMapa fila) {
        // Cancel leaves the favourite untouched; the caller has already sent the statistic.
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setMessage(R.string.advertencia_borrado_favorito)
                .create();

        // Asignar los botones
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getContext().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Quitar de la BBDD y de la base
                quitarFavorito(elemento, fila);
                // Open state is reset because removing the entry shifts later positions, so the
                // stored index would then point at another row.
                posicionAbierta = -1;
                elementoAbierto = new SoftReference<FilaListaMapa>(null);

                // Borrar el elemento del listado del mapa
                remove(elemento);
                // Removed from both the shown list and elementosBase, so a later filter run does
                // not bring it back.
                elementosBase.remove(elemento);
                notifyDataSetChanged();
            }
        });

        // Mostrar el dialogo
        dialog.show();
    }

    /**
     * Quita un elemento de favoritos
     *
     * @param elemento Elemento
     * @param fila     Fila
     */
    private void quitarFavorito(CategoriasYFichas elemento, FilaListaMapa fila) {
        Uri uri;
        // Builds the delete URI with the entry id in the category or ficha slot, chosen by type as
        // on insert, and -1 in the other.
        if (elemento.getTipo().compareToIgnoreCase("categoria") == 0)
            uri = TemplariumContract.Favoritos.buildFavoritoPorIdCategoriaFicha(elemento.getId(), -1);
        else
            uri = TemplariumContract.Favoritos.buildFavoritoPorIdCategoriaFicha(-1, elemento.getId());
        getContext().getContentResolver().delete(uri, null, null);

        // Quitar el favorito del elemento
        elemento.setEsFavorito(false);

        // Quitar el favorito visualmente
        fila.setEstadoFavorito(false);
    }

    /**
     * Only redraws; the item list is not refilled.
     */
    public void recargar() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra row for the padding at position 0, so an empty adapter still reports 1.
        return super.getCount() + 1;
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 covers padding, headers and normal entries; type 1 covers basico entries.
        return 2;
    }

    /**
     * Basic fichas get no buttons, so their rows are recycled only among themselves and never keep
     * the buttons of another ficha bound to its position. Position 0 is the padding row.
     */
    @Override
    public int getItemViewType(int positionBase) {
        if (positionBase == 0 || getItem(positionBase - 1).getId() == -1)
            return 0;
        return getItem(positionBase - 1).getTipo().toLowerCase().equals("basico") ? 1 : 0;
    }

    public void setOnLlevameListener(LlevameFichasCategoriasListener onLlevameListener) {
        this.onLlevameListener = onLlevameListener;
    }

    /**
     * Filtro para el Adapter
     * Busqueda por Texto
     */
    @Override
    public Filter getFilter() {
        // A new Filter is made on each call. performFiltering runs on a background thread and
        // publishResults on the UI thread, so filtro and listaItemsFilter are written from the
        // background thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<CategoriasYFichas> FilteredArray = new ArrayList<>();


                // Matching is case-insensitive against each entry's toString, and empty text
                // matches everything. Headers are always kept at this step.
                CharSequence auxFiltro = constraint.toString().toLowerCase();

                filtro = auxFiltro.toString();

                for (int i = 0; i < elementosBase.size(); i++) {
                    CategoriasYFichas dato = elementosBase.get(i);
                    if (dato.toString().toLowerCase().contains(auxFiltro.toString()) || dato.getId() == -1) {
                        FilteredArray.add(dato);
                    }
                }

                // An entry is kept only when fechaInicial <= fecha <= fechaFinal. Each bound joins
                // the last two characters of the year string, characters 4 to 5 of
                // getFechaCompleta and the day string, parsed as one int, so fecha must use that
                // layout. After a removal, i steps back so the next entry is not skipped.
                if (getFecha() != 0) {
                    for (int i = 0; i < FilteredArray.size(); i++) {
                        CategoriasYFichas dato = FilteredArray.get(i);

                        if (dato.getId() != -1) {

                            String anioINI = dato.getAnioIni().substring(2);
                            String mesINI = ("" + dato.getFechaCompletaIni()).substring(4, 6);
                            String diaINI = dato.getDiaIni();
                            int fechaInicial = Integer.parseInt(anioINI + mesINI + diaINI);
                            String anioFIN = dato.getAnioFin().substring(2);
                            String mesFIN = ("" + dato.getFechaCompletaFin()).substring(4, 6);
                            String diaFIN = dato.getDiaFin();
                            int fechaFinal = Integer.parseInt(anioFIN + mesFIN + diaFIN);
                            if ((fechaInicial > getFecha() || fechaFinal < fecha)) {
                                FilteredArray.remove(i);
                                i--;
                            }
                        }
                    }
                }

                // Removes a header directly followed by another header, stopping after the first
                // such pair. Example: [H1, H2, b, H3] becomes [H2, b, H3], and the step below then
                // drops H3, leaving [H2, b].
                for (int i = 0; i < FilteredArray.size() - 1; i++) {
                    CategoriasYFichas dato = FilteredArray.get(i);
                    CategoriasYFichas datoSiguiente = FilteredArray.get(i + 1);
                    if (dato.getId() == -1 && datoSiguiente.getId() == -1) {
                        FilteredArray.remove(i);
                        break;
                    }
                }

                // A header left last has no entries after it and is dropped; an empty result stays
                // empty.
                if (!FilteredArray.isEmpty()) {
                    CategoriasYFichas dato = FilteredArray.get(FilteredArray.size() - 1);
                    if (dato.getId() == -1)
                        FilteredArray.remove(FilteredArray.size() - 1);
                }
                results.count = FilteredArray.size();
                results.values = FilteredArray;

                listaItemsFilter = new ArrayList<>(FilteredArray);
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the adapter's contents in place; elementosBase is not touched.
                clear();
                // Añadimos los resultados filtrados al array del adaptador
                addAll((ArrayList<CategoriasYFichas>) results.values);
                notifyDataSetChanged();

            }
        };
    }

    /**
     * Does no filtering: performFiltering returns empty results, and publishResults swaps in
     * listaItemsOrden. That list must be set with setListaItemsOrden first, or addAll receives
     * null.
     */
    public Filter getFilterOrden() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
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
    }

    /**
     * Receives taps on normal rows, with positions that exclude the padding row.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
