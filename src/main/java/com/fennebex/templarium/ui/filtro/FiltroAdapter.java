/*
 * Supplies one newly built TextView per label for the filter strip and tracks one selected label.
 * The selection is kept both as text in filtroAct and as a soft reference to its view. The
 * selected label is drawn uppercase on morado_claro, and every other label lowercase on a
 * transparent background. A tap restores the previously selected view, marks the tapped one and
 * reports it to the listener. anchoTextosTodosFiltros repeats the width rule used for each view,
 * so Filtro can compare the total with its own width.
 */
package com.fennebex.templarium.ui.filtro;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennebex.templarium.R;
import com.fennebex.templarium.util.Typefaces;
import com.fennebex.templarium.util.Util;

import java.lang.ref.SoftReference;
import java.util.List;

public class FiltroAdapter extends ArrayAdapter<String> {

	private onFilterListener onFilterListener;
	/**
	 * Soft, so get() can return null once the view is collected; the click handler checks for
	 * this.
	 */
	private SoftReference<TextView> viewFiltroAct;
	private String filtroAct;
	
	public FiltroAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
	}

	// convertView no se reutiliza: siempre se crea un TextView nuevo

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final TextView view;

		view = new TextView(getContext());
		view.setTypeface(Typefaces.getNormalTypeface());
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.tamano_texto_filtro));
		view.setTextColor(Color.rgb(255, 255, 255));
		// Both margins stay zero, so the padding and the width sum below add nothing.
		int margenElementosIz = 0;
		int margenElementosDe = 0;
		if(position == getCount()-1) {}

		view.setPadding(margenElementosIz, 0, margenElementosDe, 0);

		view.setGravity(Gravity.CENTER);
		view.setClickable(true);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView filtro = (TextView)v;
				if(viewFiltroAct.get()!=null){
					viewFiltroAct.get().setText(filtroAct.toLowerCase());
					viewFiltroAct.get().setBackgroundColor(getContext().getResources().getColor(R.color.transparente));
				}
				filtroAct = filtro.getText().toString();
				filtro.setBackgroundColor(getContext().getResources().getColor(R.color.morado_claro));
				filtro.setText(filtroAct.toUpperCase()); 
				viewFiltroAct = new SoftReference<TextView>(filtro);
				
				//filtrar
				if(onFilterListener!=null){
					onFilterListener.onFilter(view.getText().toString());
				}
				
			}
		});

		// The first position ever requested becomes the selection, whichever position the list
		// asks for first.
		if(viewFiltroAct == null){
			viewFiltroAct = new SoftReference<TextView>(view);
			filtroAct = getItem(position);
		}
		// Labels that differ only in case all get highlighted, and the reference ends on the last
		// one built.
		if(filtroAct != null && filtroAct.compareToIgnoreCase(getItem(position)) == 0){
			viewFiltroAct = new SoftReference<TextView>(view);
			view.setText(getItem(position).toUpperCase());
			view.setBackgroundColor(getContext().getResources().getColor(R.color.morado_claro));
		}else{
			view.setText(getItem(position).toLowerCase());
			view.setBackgroundColor(getContext().getResources().getColor(R.color.transparente));
		}
		// Width is the ceiling of Util.anchoTexto for the uppercase text plus "W". Using uppercase
		// keeps the width the same whether or not the label is selected.
		view.setLayoutParams(new ViewGroup.LayoutParams(
				(int)Math.ceil(Util.anchoTexto(view.getText().toString().toUpperCase()+"W", view.getTypeface(), 
						view.getTextSize()) + margenElementosIz + margenElementosDe), 
						ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	public int anchoTextosTodosFiltros() {
		int numFiltros = getCount();
		int anchoTextos = 0;
		String filtro;
		float tamanoLetra = getContext().getResources().getDimension(R.dimen.tamano_texto_filtro);
		for (int i = 0; i < numFiltros; i++) {
			filtro = getItem(i);
			// Same uppercase-plus-"W" ceiling as getView, so the sum matches the widths that are
			// laid out.
			anchoTextos += (int)Math.ceil(Util.anchoTexto(filtro.toUpperCase()+"W", Typefaces.getNormalTypeface(), tamanoLetra));
		}
		// Compound assignment narrows the float sum back to int. An empty list yields only twice
		// margen_elementos_filtro.
		anchoTextos+=getContext().getResources().getDimension(R.dimen.margen_elementos_filtro)+
				getContext().getResources().getDimension(R.dimen.margen_elementos_filtro);
		return (int)anchoTextos;
	}
	
	public void setOnFilterListener(onFilterListener onFilterListener) {
		this.onFilterListener = onFilterListener;
	}
}
