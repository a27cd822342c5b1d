/*
 * Supplies parent-category cards to the AdapterFichasBase scrolling framework. getFicha inflates a
 * new item_categorias_padre card for an index and fills it from the CategoriaPadre at that index,
 * loading the background at screen size and the icon through MediaManager. The adapter reports an
 * endless sequence with movement animation, a header height taken from the title font, and how
 * many headers sit above and below.
 */
package com.fennebex.templarium.ui.scroll_fichas.categorias_padre;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.fennebex.templarium.R;
import com.fennebex.templarium.ui.scroll_fichas_base.AdapterFichasBase;
import com.fennebex.templarium.ui.scroll_fichas_base.FichaBase;
import com.fennebex.templarium.util.MediaManager;
import com.fennebex.templarium.util.Medidas;
import com.fennebex.templarium.util.Typefaces;

import java.util.ArrayList;

public class AdapterCategoriasPadre extends AdapterFichasBase 
{
	/**
	 * Held by reference: getDatos hands out this same list, and getCount reads its size on each
	 * call.
	 */
	ArrayList<CategoriaPadre> categorias;
	Context context;
	
	public AdapterCategoriasPadre(ArrayList<CategoriaPadre> Categorias, Context c)
	{
		categorias=Categorias;
		context=c;
	}

	@Override
	public FichaBase getFicha(int indice, Context c)
	{
		// A new card is inflated with no parent on every call, and detruirFicha does nothing, so
		// no card is reused or released here.
		FichaCategoria elemento=(FichaCategoria)LayoutInflater.from(c).inflate(R.layout.item_categorias_padre, null);
		elemento.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
		elemento.setImagenFondo(new BitmapDrawable(c.getResources(), MediaManager.getImage(categorias.get(indice).getImagenFondo(), c, Medidas.screenWidth(c), Medidas.screenHeigtht(c), 3)));
		elemento.setIcono(new BitmapDrawable(c.getResources(), MediaManager.getImage(categorias.get(indice).getIcono(), c)));
		elemento.setTitulo(categorias.get(indice).getTitulo());
		elemento.setDescripcion(categorias.get(indice).getDescripcion());
		return elemento;
	}
	
	@Override
	public boolean getPermitirAnimacionMov()
	{
		return true;
	}

	@Override
	public void detruirFicha(int indice, FichaBase ficha)
	{
	}

	@Override
	public int getCount()
	{
		return categorias.size();
	}

	@Override
	public boolean getEsInfinito()
	{
		return true;
	}

	@Override
	public float getAltoCabecera()
	{
		// The header height is one line of the title font plus margen_titulo_ficha above and
		// below. For example, 30px of spacing and an 8px margin give 46px.
		Rect rect=new Rect();
		Paint p=new Paint();
		p.setTextSize(context.getResources().getDimension(R.dimen.tamano_titulo_categoria));
		p.setTypeface(Typefaces.getTitleTypeface());
		return p.getFontSpacing()+context.getResources().getDimension(R.dimen.margen_titulo_ficha)*2;
	}

	@Override
	protected int GetCabecerasEncima()
	{
		int ancho = Medidas.screenWidth(context);
		int alto = Medidas.screenHeigtht(context);
		// Narrow screens get two headers above. A 1080×1920 screen gives 0.5625, which is at most
		// 0.57, so 2; a 1080×1776 screen gives about 0.61, so 1.
		float proporcion = (float)ancho /alto;
		
		if(proporcion > .57) {
			return 1;
		} else {
			return 2;
		}
	}

	@Override
	protected int getCabecerasDebajo() {
		return 1;
	}

	public ArrayList<CategoriaPadre> getDatos()
	{
		return categorias;
	}
	
}
