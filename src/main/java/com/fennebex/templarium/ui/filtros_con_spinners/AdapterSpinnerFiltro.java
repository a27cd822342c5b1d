/*
 * Builds spinner rows from item_spinner and styles each label with the normal typeface, left
 * alignment and white text, except one entry that is drawn in verde_bolsa. When abierta is blank,
 * only position 0 is green, and only if pintarPrimero is set. Otherwise any item equal to abierta
 * is green.
 */
package com.fennebex.templarium.ui.filtros_con_spinners;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennebex.templarium.R;
import com.fennebex.templarium.util.Typefaces;

import java.util.ArrayList;
import java.util.List;

public class AdapterSpinnerFiltro extends ArrayAdapter<String> {

	/**
	 * A separate copy of the items taken at construction.
	 */
	private ArrayList<String> elementosBase;
	boolean pintarPrimero;
	String abierta;
	private AdapterView.OnItemClickListener onClickListener;
	
	public AdapterSpinnerFiltro(Context context, List<String> objects, String abierta, boolean pintarPrimero) {
		super(context, 0, objects);
		elementosBase = new ArrayList<String>(objects);
		this.abierta = abierta;
		this.pintarPrimero = pintarPrimero;
	}

	@Override
	public View getView(final int positionBase, View convertView, ViewGroup parent) {

		// A new row is inflated on each call; convertView is not reused.
		View rowView = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
				inflate(R.layout.item_spinner, parent, false);

		TextView txt = (TextView)rowView.findViewById(R.id.txt_item_spinner);
		txt.setTypeface(Typefaces.getNormalTypeface());
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().
				getDimension(R.dimen.tamano_titulo_ficha_mapa));
		txt.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		txt.setBackgroundColor(getContext().getResources().getColor(R.color.transparente));
		
		// abierta must not be null, because trim() is called on it for every row.
		if(abierta.trim().equals("")){
			if(pintarPrimero && positionBase == 0){
				txt.setTextColor(getContext().getResources().getColor(R.color.verde_bolsa));
			}else{
				txt.setTextColor(getContext().getResources().getColor(R.color.blanco));
			}
		}else if(getItem(positionBase).equals(abierta)){
			// Case-sensitive equals: with items ["A","B"] and abierta "B", only position 1 turns
			// green.
			txt.setTextColor(getContext().getResources().getColor(R.color.verde_bolsa));
		}else{
			txt.setTextColor(getContext().getResources().getColor(R.color.blanco));
		}
		
		txt.setText(getItem(positionBase));
		return rowView;
	}
}
