/*
 * Builds a clickable horizontal menu button in code: a square icon followed by white, vertically
 * centred text, both sized from dimension resources. Each setter stores a resource id and at once
 * applies it to the matching child view, so each getter returns the id last set, or 0 if its
 * setter has not been called.
 */
package com.fennebex.templarium.ui.botonera_pantalla_ficha;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennebex.templarium.R;
import com.fennebex.templarium.util.Typefaces;

public class BotonMenuFicha extends LinearLayout {

	private TextView texto; 
	private ImageView imagen;
	
	private int textoId;
	private int imagenId;
	
	private View.OnClickListener clickListener;
	
	/**
	 * The icon is added before the text, so it sits on the left. Its square side is the menu
	 * button height, and the same margin is used on the left and right.
	 */
	public BotonMenuFicha(Context context) {
		super(context);
		
		setClickable(true);
		
		imagen = new ImageView(getContext());
		int padding = Math.round(getResources().getDimension(R.dimen.padding_icono_boton_menu_ficha));
		imagen.setPadding(padding, padding, padding, padding);
		imagen.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		int tamanoImagen = Math.round(getResources().getDimension(R.dimen.alto_botones_menu));
		LayoutParams params = new LayoutParams(tamanoImagen, tamanoImagen);
		int margenImagen = Math.round(getResources().getDimension(R.dimen.margen_boton_menu_ficha));
		params.leftMargin = margenImagen;
		params.rightMargin = margenImagen;
		imagen.setLayoutParams(params);
		addView(imagen);
		
		
		texto = new TextView(getContext());
		texto.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT));
		texto.setTextColor(Color.rgb(255, 255, 255));
		texto.setGravity(Gravity.CENTER_VERTICAL);
		// The custom typeface is skipped when isInEditMode is true, which happens in layout
		// preview tools.
		if(!isInEditMode()) texto.setTypeface(Typefaces.getNormalTypeface());		
		// COMPLEX_UNIT_PX is used because getDimension already returns pixels, so the size is not
		// scaled a second time.
		texto.setTextSize(TypedValue.COMPLEX_UNIT_PX,  getResources().getDimension(R.dimen.tamano_letra_menu_izquierdo));
		addView(texto);
	}
	
	
	/*
	 * GETS Y SETS
	 */
	

	/**
	 * @return the textoId
	 */
	public int getTextoId() {
		return textoId;
	}

	/**
	 * @return the imagenId
	 */
	public int getImagenId() {
		return imagenId;
	}

	/**
	 * @param textoId the textoId to set
	 */
	public void setTextoId(int textoId) {
		this.textoId = textoId;
		// setText(int) reads the value as a string resource id, so it must name an existing string
		// resource.
		texto.setText(textoId);
	}

	/**
	 * @param imagenId the imagenId to set
	 */
	public void setImagenId(int imagenId) {
		this.imagenId = imagenId;
		imagen.setImageResource(imagenId);
		
	}
}
