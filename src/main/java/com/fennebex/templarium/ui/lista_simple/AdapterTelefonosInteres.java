/*
 * Lists TelefonoDeInteres entries as fixed-height rows of name and description, preceded by one
 * blank spacer row whose height is given to the constructor. getCount reports one more row than
 * there are entries, getView shifts each list position down by one to find its entry, and
 * isEnabled keeps the spacer from taking taps.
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
import com.fennebex.templarium.util.Typefaces;

import java.util.ArrayList;

public class AdapterTelefonosInteres extends ArrayAdapter<TelefonoDeInteres> {
	
	private ArrayList<TelefonoDeInteres> items;
	
	/**
	 * Spacer height in pixels, used directly as the LayoutParams height of the first row.
	 */
	int altoFalso;
	
	public AdapterTelefonosInteres(Context context, int textViewResourceId, int altofalso, ArrayList<TelefonoDeInteres> objects) {
		super(context, textViewResourceId, objects);
		this.items = objects;
		this.altoFalso = altofalso;
	}
	
	@Override
	public View getView(int positionBase, android.view.View convertView, android.view.ViewGroup parent) {
		// La primera fila es un hueco vacío de alto altoFalso
		final int position = positionBase-1;
		
		View v;
		
		if(position == -1){
			// The spacer is a bare View with no content, sized only by its layout params.
			v = new View(getContext());
			v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, altoFalso));
		}else{
		// Rellenamos los elementos de la lista
        LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = vi.inflate(R.layout.item_telefono_interes, parent, false);
        // Seteamos el tamaño de los items de la lista
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Math.round(getContext().getResources().getDimension(R.dimen.alto_fila_lista_mapa)));
        v.setLayoutParams(params);

        TextView textViewNombre = (TextView) v.findViewById(R.id.txt_tit_telefono);
        textViewNombre.setText(items.get(position).getNombre());
        textViewNombre.setTypeface(Typefaces.getNormalTypeface());
        textViewNombre.setTextColor(getContext().getResources().getColor(R.color.morado_claro));
        textViewNombre.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.tamano_titulo_ficha_mapa));
        
        TextView textViewDesc = (TextView) v.findViewById(R.id.txt_desc_telefono);
        // Unlike in the other adapters, the description is set as is, without being shortened to
        // the screen width.
        textViewDesc.setText(items.get(position).getDescripcion());
        textViewDesc.setTypeface(Typefaces.getNormalTypeface());
        textViewDesc.setTextColor(getContext().getResources().getColor(R.color.gris));
        textViewDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.tamano_Sub_bolsa_ficha_mapa));
        
		}
		
		return v;
	};
	
	@Override
	public boolean isEnabled(int position) {
		// The spacer row is no entry, so a tap on it is not passed on.
		return position > 0;
	}

	@Override
	public int getCount() {
		// The extra row is the spacer that getView places at position 0.
		return super.getCount() + 1;
	}
	
}
