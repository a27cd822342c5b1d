/*
 * A parent-category card with a title, a description, an icon and a background image. Each child
 * view is looked up by id the first time a getter, setter or onMeasure needs it, and the two texts
 * then get the title typeface. animacionMostrar enlarges the title and shifts it right as the
 * fraction grows, and fades the icon and description in over the upper half of the range.
 * onMeasure keeps a right margin of one tenth of the card width on both texts, and the recicle
 * methods free the bitmaps of the current icon and background.
 */
package com.fennebex.templarium.ui.scroll_fichas.categorias_padre;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennebex.templarium.R;
import com.fennebex.templarium.ui.scroll_fichas_base.FichaBase;
import com.fennebex.templarium.util.Typefaces;

public class FichaCategoria extends FichaBase
{
	private TextView titulo;
	private TextView descripcion;
	private ImageView imagenFondo;
	private ImageView icono;
	
	//Valores utilizados para la animación
	private float margenMaximo;
	private float margenMinimo;
	private float tamanoMaximo;
	private float tamanoMinimo;
	
	public FichaCategoria(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public FichaCategoria(Context context)
	{
		super(context);
	}

	public String getTitulo()
	{
		if(titulo==null)
		{
			titulo = (TextView)findViewById(R.id.titulo_categoria);
			titulo.setTypeface(Typefaces.getTitleTypeface());
		}
		return titulo.getText().toString();
	}
	
	public void setTitulo(String titulo)
	{
		if(this.titulo==null)
		{
			this.titulo = (TextView)findViewById(R.id.titulo_categoria);
			this.titulo.setTypeface(Typefaces.getTitleTypeface());
		}
		this.titulo.setText(titulo);
	}
	
	public String getDescripcion()
	{
		if(descripcion==null)
		{
			descripcion = (TextView)findViewById(R.id.descripcion_categoria);
			descripcion.setTypeface(Typefaces.getTitleTypeface());
		}
		return descripcion.getText().toString();
	}
	
	public void setDescripcion(String descripcion)
	{
		if(this.descripcion==null)
		{
			this.descripcion = (TextView)findViewById(R.id.descripcion_categoria);
			this.descripcion.setTypeface(Typefaces.getTitleTypeface());
		}
		this.descripcion.setText(descripcion);
	}

	public void setIcono(Drawable icono)
	{
		if(this.icono==null)
			this.icono = (ImageView)findViewById(R.id.icono_categoria);
		this.icono.setImageDrawable(icono);
	}
	
	public ImageView getIcono()
	{
		if(icono==null)
			icono = (ImageView)findViewById(R.id.icono_categoria);
		return icono;
	}
	
	public void setImagenFondo(Drawable imagenFondo)
	{
		if(this.imagenFondo==null)
			this.imagenFondo = (ImageView)findViewById(R.id.imagen_categoria);
		this.imagenFondo.setImageDrawable(imagenFondo);
	}
	
	public ImageView getImagenFondo()
	{
		if(imagenFondo==null)
			imagenFondo = (ImageView)findViewById(R.id.imagen_categoria);
		return imagenFondo;
	}

	/**
	 * Recycling frees the bitmap's pixels, so the icon must not be drawn again until it gets a new
	 * drawable. icono must already have been looked up by setIcono or getIcono.
	 */
	public void recicleIcon()
	{
		if(icono.getDrawable() instanceof BitmapDrawable)
			((BitmapDrawable)icono.getDrawable()).getBitmap().recycle();
	}
	
	public void recicleImage()
	{
		if(imagenFondo.getDrawable() instanceof BitmapDrawable)
			((BitmapDrawable)imagenFondo.getDrawable()).getBitmap().recycle();
	}

	@Override
	public void animacionMostrar(float porcentaje)
	{
		// With tamanoMinimo 20px and tamanoMaximo 30px, a fraction of 0.5 gives a 25px title. The
		// left margin moves from margen_titulo_categoria at 0 to tamano_icono_categoria at 1,
		// truncated to an int.
		if(titulo!=null)
		{
			margenMaximo=getContext().getResources().getDimension(R.dimen.tamano_icono_categoria);
			margenMinimo=getContext().getResources().getDimension(R.dimen.margen_titulo_categoria);
			tamanoMaximo=getContext().getResources().getDimension(R.dimen.tamano_titulo_grande_categoria);
			tamanoMinimo=getContext().getResources().getDimension(R.dimen.tamano_titulo_categoria);
			
			//Establecer tamaño de fuente (tamaño inicial teniendo en cuenta el % y tama;o máximo)
			titulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((tamanoMaximo-tamanoMinimo) * porcentaje + tamanoMinimo));
			
			//Establecer margen
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titulo.getLayoutParams();
			lp.leftMargin= (int)((margenMaximo-margenMinimo) * porcentaje + margenMinimo);
			
			//Establecer nuevos paraméstros de layout
			titulo.setLayoutParams(lp);
		}
		if(icono!=null)
		{
			// The fade happens over the second half only: a fraction of 0.5 or less gives 0, 0.75
			// gives 382 − 255 = 127, and 1 gives 255.
			int alpha=(int)(porcentaje*510f)-255;
			if(alpha<=0)
				alpha=0;
			icono.setAlpha(alpha);
		}
		if(descripcion!=null)
		{
			int alpha=(int)(porcentaje*510f)-255;
			// Keeps the current RGB and replaces only the alpha, so the colour set by the layout
			// is preserved.
			int colorActual=descripcion.getCurrentTextColor();
			if(alpha<=0)
				alpha=0;
			int nuevoColor=Color.argb(alpha, Color.red(colorActual), Color.green(colorActual), Color.blue(colorActual));
			descripcion.setTextColor(nuevoColor);
		}
	}

	@Override
	public void animacionMovimiento(float porcentaje)
	{
		super.animacionMovimiento(porcentaje);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The card is measured first so that getMeasuredWidth is valid; a 1080px card gives right
		// margins of 108px. Because the lookups also happen here, animacionMostrar changes the
		// texts after the first measure even if no setter has run.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (titulo == null)
		{
			titulo = (TextView)findViewById(R.id.titulo_categoria);
			titulo.setTypeface(Typefaces.getTitleTypeface());
		}
		if (descripcion == null)
		{
			descripcion = (TextView)findViewById(R.id.descripcion_categoria);
			descripcion.setTypeface(Typefaces.getTitleTypeface());
		}
		
		((RelativeLayout.LayoutParams)titulo.getLayoutParams()).rightMargin = (Math.round(getMeasuredWidth()/10f));
		((RelativeLayout.LayoutParams)descripcion.getLayoutParams()).rightMargin = (Math.round(getMeasuredWidth()/10f));
	}
	
	
}
