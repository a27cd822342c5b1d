package com.fennebex.templarium.ui.scroll_fichas_base;

import android.content.Context;
import android.database.DataSetObserver;

import java.util.ArrayList;

public abstract class AdapterFichasBase {

    ArrayList<DataSetObserver> observers = new ArrayList<DataSetObserver>();

    public abstract int getCount();

    protected abstract int GetCabecerasEncima();

    protected abstract int getCabecerasDebajo();

    public abstract FichaBase getFicha(int position, Context c);

    public abstract void detruirFicha(int position, FichaBase v);

    public abstract float getAltoCabecera();

    public abstract boolean getEsInfinito();

    public abstract boolean getPermitirAnimacionMov();

    /***
     * Devuelve el numero de cabeceras para arriba que se pedira.
     * Dependiendo del getEsInfinito(), se comprobará si el numero total de fichas (ViewGroups)
     * es mayor que la suma de getCabecerasDebajo() + GetCabecerasEncima(), para evitar peticiones
     * innecesarias.
     */
    public int getCabecerasEncimaCalculadas() {
        int cabecerasDebajo = Math.abs(getCabecerasDebajo());
        int cabecerasEncima = Math.abs(GetCabecerasEncima());

        if (((cabecerasEncima + cabecerasDebajo + 1) > getCount()) && !getEsInfinito()) {
            //Divido el numero de cabeceras de arriba su proporcion (%) sobre la suma de las dos
            //cabeceras y lo aplico sobre el numero total de fichas (ViewGroups) - 1 para dejar espacio
            //al Root.
            int total = getCount() - 1;
            double EntranArriba = ((double) (cabecerasEncima * total) / (double) (cabecerasDebajo + cabecerasEncima));
            return (int) Math.round(EntranArriba);
        } else return cabecerasEncima;
    }

    /***
     * Devuelve el numero de cabeceras para abajo que se pedira.
     * Dependiendo del getEsInfinito(), se comprobará si el numero total de fichas (ViewGroups)
     * es mayor que la suma de getCabecerasDebajo() + GetCabecerasEncima(), para evitar peticiones
     * innecesarias.
     */
    public int getCabecerasDebajoCalculadas() {
        int cabecerasDebajo = Math.abs(getCabecerasDebajo());
        int cabecerasEncima = Math.abs(GetCabecerasEncima());

        if (((cabecerasEncima + cabecerasDebajo + 1) > getCount())&& !getEsInfinito()) {
            //Divido el numero de cabeceras de arriba su proporcion (%) sobre la suma de las dos
            //cabeceras y lo aplico sobre el numero total de fichas (ViewGroups) - 1 para dejar espacio
            //al Root.
            int total = getCount() - 1;
            double EntranArriba =((double) (cabecerasEncima * total) / (double) (cabecerasDebajo + cabecerasEncima));
            return total-(int)Math.round(EntranArriba);
        } else return cabecerasDebajo;
    }

    public void addDatasetObserver(DataSetObserver dataSetObserver)
    {
       observers.add(dataSetObserver);
    }

    public void removeDatasetObserver(DataSetObserver dataSetObserver)
    {
        observers.remove(dataSetObserver);
    }
    public void notifiDatasetChange()
    {
        for(DataSetObserver ob:observers)
        {
            ob.onChanged();
        }
    }


}
