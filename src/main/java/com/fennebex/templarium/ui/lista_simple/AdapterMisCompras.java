/*
 * Shows each MiCompra as a fixed-height row with its name, a screen-fitted description, its price
 * followed by a euro sign, and an image Picasso loads from the item's URL. getView builds each row
 * anew from the list shared with ArrayAdapter, makes the price and image views visible, and starts
 * the image load, which completes asynchronously into the row's ImageView.
 */
package com.fennebex.templarium.ui.lista_simple;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennebex.templarium.R;
import com.fennebex.templarium.util.Medidas;
import com.fennebex.templarium.util.Typefaces;
import com.fennebex.templarium.util.Util;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterMisCompras extends ArrayAdapter<MiCompra> {
	
	private ArrayList<MiCompra> items;
	
	public AdapterMisCompras(Context context, int textViewResourceId, ArrayList<MiCompra> objects) {
		super(context, textViewResourceId, objects);
		this.items = objects;
	}
	
	@Override
	public View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
		// Rellenamos los elementos de la lista
        LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.item_telefono_interes, parent, false);
        // Seteamos el tamaño de los items de la lista
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Math.round(getContext().getResources().getDimension(R.dimen.alto_fila_lista_mapa)));
        v.setLayoutParams(params);

        TextView textViewNombre = (TextView) v.findViewById(R.id.txt_tit_telefono);
        textViewNombre.setText(items.get(position).getNombre());
        textViewNombre.setTypeface(Typefaces.getNormalTypeface());
        textViewNombre.setTextSize(getContext().getResources().getDimension(R.dimen.tamano_letra_atras_barra));
        textViewNombre.setTextColor(getContext().getResources().getColor(R.color.morado_claro));
        // This pixel-unit call decides the final title size, as it runs after the earlier
        // setTextSize.
        textViewNombre.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.tamano_titulo_ficha_mapa));
        
        TextView textViewDesc = (TextView) v.findViewById(R.id.txt_desc_telefono);
        textViewDesc.setText(Util.Ellipsize(items.get(position).getDescripcion(), Typefaces.getNormalTypeface(), textViewDesc.getTextSize(), Medidas.screenWidth(getContext()) - 50));
        textViewDesc.setTypeface(Typefaces.getNormalTypeface());
        textViewDesc.setTextColor(getContext().getResources().getColor(R.color.gris));
        textViewDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.tamano_Sub_bolsa_ficha_mapa));

        TextView textViewPrec = (TextView) v.findViewById(R.id.txt_precio_lista_simple);
        // The price is joined to the euro sign by string concatenation and shortened with the
        // subtitle's text size, which by now is the pixel dimension set just above.
        textViewPrec.setText(Util.Ellipsize(items.get(position).getPrecio() + "€", Typefaces.getNormalTypeface(), textViewDesc.getTextSize(), Medidas.screenWidth(getContext()) - 50));
        textViewPrec.setTypeface(Typefaces.getNormalTypeface());
        textViewPrec.setTextColor(getContext().getResources().getColor(R.color.gris));

        textViewPrec.setVisibility(View.VISIBLE);
        final ImageView imageView = (ImageView) v.findViewById(R.id.img_item_lista_simple);
        // Picasso shows the loader icon until the image arrives, skips the fade-in, and scales the
        // image to the screen width by the activity image height dimension; on failure the
        // callback swaps in the lost-image drawable, while success needs no extra step.
        Picasso.with(getContext())
                .load(getItem(position).getUrlimagen())
                .noFade()
                .resize(Medidas.screenWidth(getContext()), Math.round(getContext().getResources().getDimension(R.dimen.alto_imagen_actividad_ficha)))
                .placeholder(R.drawable.icon_image_loader)
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() { }
                    @Override
                    public void onError() {
                        imageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_image_lost));
                    }});
        imageView.setVisibility(View.VISIBLE);
        
		return v;
	};
	
	@Override
	public int getCount() {
		return super.getCount();
	}
	
}
