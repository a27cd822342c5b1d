/*
 * Fills a list with one fixed-height row per OtraApp, showing its name as the title and its
 * description, shortened to fit the screen, below it. getView builds every row anew from the item
 * at that position in the list passed to the constructor, which is also handed to ArrayAdapter.
 */
package com.fennebex.templarium.ui.lista_simple;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennebex.templarium.R;
import com.fennebex.templarium.util.Medidas;
import com.fennebex.templarium.util.Typefaces;
import com.fennebex.templarium.util.Util;

import java.util.ArrayList;

public class AdapterAplicaciones extends ArrayAdapter<OtraApp> {
	
	/**
	 * Same list reference given to super, read directly by getView through items.get(position).
	 */
	private ArrayList<OtraApp> items;
	
	public AdapterAplicaciones(Context context, int textViewResourceId, ArrayList<OtraApp> objects) {
		super(context, textViewResourceId, objects);
		this.items = objects;
	}
	
	@Override
	public View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
		// Rellenamos los elementos de la lista
        LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row view is inflated on each call; passing parent with false resolves the layout's
        // params without attaching the row yet.
        View v = vi.inflate(R.layout.item_telefono_interes, parent, false);
        // Seteamos el tamaño de los items de la lista
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Math.round(getContext().getResources().getDimension(R.dimen.alto_fila_lista_mapa)));
        v.setLayoutParams(params);

        TextView textViewNombre = (TextView) v.findViewById(R.id.txt_tit_telefono);
        textViewNombre.setText(items.get(position).getNombre());
        textViewNombre.setTypeface(Typefaces.getNormalTypeface());
        textViewNombre.setTextColor(getContext().getResources().getColor(R.color.morado_claro));
        textViewNombre.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.tamano_titulo_ficha_mapa));
        
        TextView textViewDesc = (TextView) v.findViewById(R.id.txt_desc_telefono);
        // The width limit is the screen width minus 50 px, and the text size used is the one from
        // the inflated layout, since the subtitle dimension is only applied three lines later.
        textViewDesc.setText(Util.Ellipsize(items.get(position).getDescripcion(), Typefaces.getNormalTypeface(), textViewDesc.getTextSize(), Medidas.screenWidth(getContext()) - 50));
        textViewDesc.setTypeface(Typefaces.getNormalTypeface());
        textViewDesc.setTextColor(getContext().getResources().getColor(R.color.gris));
        textViewDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.tamano_Sub_bolsa_ficha_mapa));
        
        
		return v;
	};
	
	@Override
	public int getCount() {
		return super.getCount();
	}
	
}
