/*
 * A card that shows a day, a full date, a title, a description and four tappable action areas
 * (favourite, map, phone, share), with a reveal animation driven by a fraction. Every public
 * getter and setter first runs initConponentes once, which finds the child views by id and sets
 * their fonts. animacionMostrar does not do this, so it only changes views that some accessor has
 * already found. setDiaEvento and setFechaEvento each decide again whether the date box is shown,
 * reading the other value back through its getter. The favourite state is kept only in the enabled
 * flag of the favourite image.
 */
package com.fennebex.templarium.ui.scroll_fichas.categorias_fichas_y_eventos;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennebex.templarium.R;
import com.fennebex.templarium.ui.scroll_fichas_base.FichaBase;
import com.fennebex.templarium.util.Colores;
import com.fennebex.templarium.util.Typefaces;

public class FichaCategoriasYFichas extends FichaBase
{
	private TextView diaEvento;
	private TextView fechaEvento;
	private TextView titulo;
	private TextView descripcion;
	private TextView textoFavorito;
	private TextView textoMapa;
	private TextView textoTelefono;
	private TextView textoCompartir;
	private ImageView imagenFavorito;
	private LinearLayout layoutFecha;
	private LinearLayout favorito;
	private LinearLayout mapa;
	private LinearLayout telefono;
	private LinearLayout compartir;
	
	/**
	 * Set at the end of initConponentes so later accessors skip the lookups. animacionMostrar
	 * never reads it, so until an accessor has run, its null checks skip all of its work.
	 */
	private boolean elementosIniciados;
	
	//Valores utilizados en la animación
	private float diaMax=getContext().getResources().getDimension(R.dimen.tamano_dia_evento_grande);
	private float diaMin=getContext().getResources().getDimension(R.dimen.tamano_dia_evento_pequeno);
	private float fechaMax=getContext().getResources().getDimension(R.dimen.tamano_fecha_evento_grande);
	private float fechaMin=getContext().getResources().getDimension(R.dimen.tamano_fecha_evento_pequeno);
	
	/**
	 * After clamping, the fraction interpolates linearly from the small value at 0 to the large
	 * one at 1. For example, with diaMin 20px and diaMax 40px, a fraction of 0.25 gives a 25px day
	 * font. The colours are blended with Colores.fusionarColores using the same fraction.
	 */
	@Override
	public void animacionMostrar(float porcentage)
	{
		//Normalizar el porcentage
		if(porcentage>1)
			porcentage=1;
		if(porcentage<0)
			porcentage=0;
		// Only this pair is checked: layoutFecha and titulo are used on the assumption that the
		// layout providing the day and date also provides them.
		if(diaEvento!=null && fechaEvento!=null)
		{
			//Tamaño de la fuente del dia y la fecha
			diaEvento.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((diaMax-diaMin)*porcentage+diaMin));
			fechaEvento.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((fechaMax-fechaMin)*porcentage+fechaMin));
			
			//Colores del dia y la fecha
			diaEvento.setTextColor(Colores.fusionarColores(0xFFFFFFFF, getContext().getResources().getColor(R.color.morado_claro), porcentage));
			fechaEvento.setTextColor(Colores.fusionarColores(0xFFFFFFFF, getContext().getResources().getColor(R.color.morado_claro), porcentage));
			
			//Color de fondo de la fecha
			layoutFecha.setBackgroundColor(Colores.fusionarColores(getContext().getResources().getColor(R.color.fondo_fecha_evento), 0xFFFFFFFF, porcentage));
			
			//Tamaño del ancho de la fecha
			ViewGroup.LayoutParams fechaParams = layoutFecha.getLayoutParams();
			// These are read from resources on each call. With a 60px minimum and a 100px maximum,
			// a fraction of 0.5 gives round(80) = 80px.
			float anchoFechaMax=getContext().getResources().getDimension(R.dimen.ancho_fecha_evento_max);
			float anchoFechaMin=getContext().getResources().getDimension(R.dimen.ancho_fecha_evento_min);
			fechaParams.width=Math.round((anchoFechaMax-anchoFechaMin)*porcentage+anchoFechaMin);
			layoutFecha.setLayoutParams(fechaParams);
			
			//Margen superior del título
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titulo.getLayoutParams();
			// 12dp is converted to pixels for the current density, and the margin shrinks as the
			// fraction grows. At density 2 and fraction 0.25 it is round(24 × 0.75) = 18px; at 1
			// it is zero.
			float margenMax=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
			params.topMargin = Math.round(margenMax*(1-porcentage));
			titulo.setLayoutParams(params);
			
			layoutFecha.requestLayout();
			titulo.requestLayout();
		}
		
		// This is applied whether or not the day and date views exist.
		if(descripcion!=null)
			descripcion.setTextColor(Colores.fusionarColores(android.graphics.Color.BLACK, android.graphics.Color.TRANSPARENT, porcentage));
		
	}
	
	public String getDiaEvento()
	{
		if(!elementosIniciados)
			initConponentes();
		if(diaEvento!=null)
			return diaEvento.getText().toString();
		return "";
	}
	
	public void setDiaEvento(String diaEventoTexto)
	{
		if(!elementosIniciados)
			initConponentes();
		if(diaEvento!=null)
		{
			diaEvento.setText(diaEventoTexto);
			
			// The box is shown when the stored date is non-empty and not exactly "\n", or when the
			// new day text is non-empty. For example, day "" with date "\n" hides it, while day
			// "5" with date "\n" shows it.
			if(layoutFecha!=null)
			{
				//Mostrar la fecha sólo si hay fecha o día
				if((getFechaEvento().compareTo("\n")!=0 && getFechaEvento().length()>=1) || (diaEventoTexto!=null && diaEventoTexto.length()>=1))
					layoutFecha.setVisibility(View.VISIBLE);
				else
					layoutFecha.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Falls back to "\n" rather than "" when the view is missing, because both visibility checks
	 * treat "\n" as no date.
	 */
	public String getFechaEvento()
	{
		if(!elementosIniciados)
			initConponentes();
		if(fechaEvento!=null)
			return fechaEvento.getText().toString();
		return "\n";
	}
	
	public void setFechaEvento(String fechaEventoTexto)
	{
		if(!elementosIniciados)
			initConponentes();
		if(fechaEvento!=null)
		{
			fechaEvento.setText(fechaEventoTexto);
			
			// Mirrors the rule in setDiaEvento with the roles swapped: the stored day is read
			// back, and the new date text is tested for null, emptiness and "\n".
			if(layoutFecha!=null)
			{
				//Mostrar la fecha sólo si hay día o fecha
				if((getDiaEvento()!=null && getDiaEvento().length()>=1)|| (fechaEventoTexto!=null && fechaEventoTexto.compareTo("\n")!=0 && fechaEventoTexto.length()>=1))
					layoutFecha.setVisibility(View.VISIBLE);
				else
					layoutFecha.setVisibility(View.GONE);
			}
		}
	}
	
	public String getTitulo()
	{
		if(!elementosIniciados)
			initConponentes();
		if(titulo!=null)
			return titulo.getText().toString();
		return "";
	}
	
	public void setTitulo(String tituloTexto)
	{
		if(!elementosIniciados)
			initConponentes();
		if(titulo!=null)
			titulo.setText(tituloTexto);
	}
	
	public String getDescripcion()
	{
		if(!elementosIniciados)
			initConponentes();
		if(descripcion!=null)
			return descripcion.getText().toString();
		return "";
	}
	
	public void setDescripcion(String descripcionTexto)
	{
		if(!elementosIniciados)
			initConponentes();
		if(descripcion!=null)
			descripcion.setText(descripcionTexto);
	}
	
	public void setFavoritoClickListener(View.OnClickListener favoritoClickListener)
	{
		if(!elementosIniciados)
			initConponentes();
		if(favorito!=null)
			favorito.setOnClickListener(favoritoClickListener);
	}
	
	public void setLlevameClickListener (View.OnClickListener llevameClickListener)
	{
		if(!elementosIniciados)
			initConponentes();
		if(mapa!=null)
			mapa.setOnClickListener(llevameClickListener);
	}

	public void setLlamameClickListener (View.OnClickListener llamameClickListener)
	{
		if(!elementosIniciados)
			initConponentes();
		if(telefono!=null)
			telefono.setOnClickListener(llamameClickListener);
	}
	
	public void setCompartirClickListener(View.OnClickListener compartirClickListener)
	{
		
		if(!elementosIniciados)
			initConponentes();
		if(compartir!=null)
			compartir.setOnClickListener(compartirClickListener);
	}
	
	/**
	 * The favourite flag is stored inverted in the image's enabled state, so a favourite has a
	 * disabled image. getEsFavorito reads it back and reports false when the image was not found.
	 */
	public void setEsFavorito(boolean esFavorito)
	{
		if(!elementosIniciados)
			initConponentes();
		if(imagenFavorito!=null)
			imagenFavorito.setEnabled(!esFavorito);
	}
	
	public boolean getEsFavorito()
	{
		if(!elementosIniciados)
			initConponentes();
		if(imagenFavorito!=null && !imagenFavorito.isEnabled())
			return true;
		else
			return false;
	}
	
	/**
	 * Looks each child up by id, giving the day and title the title typeface and the other texts
	 * the normal one. It also makes the four containers clickable so the listeners set later
	 * receive taps.
	 */
	private void initConponentes()
	{
		//Día del eventeo
		diaEvento=(TextView)findViewById(R.id.dia_evento_ficha);
		if(diaEvento!=null)
			diaEvento.setTypeface(Typefaces.getTitleTypeface());
		
		//Fecha completa del evento
		fechaEvento=(TextView)findViewById(R.id.fecha_evento_ficha);
		if(fechaEvento!=null)
			fechaEvento.setTypeface(Typefaces.getNormalTypeface());
		
		//Título de la categoria o ficha
		titulo=(TextView)findViewById(R.id.titulo_ficha);
		if(titulo!=null)
			titulo.setTypeface(Typefaces.getTitleTypeface());
		
		//Descripción de la categoria o ficha
		descripcion=(TextView)findViewById(R.id.texto_ficha);
		if(descripcion!=null)
			descripcion.setTypeface(Typefaces.getNormalTypeface());
		
		//Linear layout que contiene la fecha
		layoutFecha=(LinearLayout)findViewById(R.id.layout_fecha_evento_ficha);
		
		//Favoritos:
		//	LinearLayout
		favorito=(LinearLayout)findViewById(R.id.favoritos_ficha);
		// Unlike the text views, the four containers are used without a null check, so the
		// inflated layout must contain them.
		favorito.setClickable(true);
		//	Texto
		textoFavorito=(TextView)findViewById(R.id.texto_favoritos_ficha);
		if(textoFavorito!=null)
			textoFavorito.setTypeface(Typefaces.getNormalTypeface());
		//	Imagen
		imagenFavorito=(ImageView)findViewById(R.id.imagen_favoritos_ficha);
		
		//Mapa:
		//	LinearLayout
		mapa=(LinearLayout)findViewById(R.id.llevame_ficha);
		mapa.setClickable(true);
		//	Texto
		textoMapa=(TextView)findViewById(R.id.texto_llevame_ficha);
		if(textoMapa!=null)
			textoMapa.setTypeface(Typefaces.getNormalTypeface());
		
		//Telefono:
		//	LinearLayout
		telefono=(LinearLayout)findViewById(R.id.llamar_ficha);
		telefono.setClickable(true);
		//	Texto
		textoTelefono=(TextView)findViewById(R.id.texto_llevame_ficha);
		if(textoTelefono!=null)
			textoTelefono.setTypeface(Typefaces.getNormalTypeface());
		
		//Compartir:
		//	LinearLayout
		compartir=(LinearLayout)findViewById(R.id.compartir_ficha);
		compartir.setClickable(true);
		//	Texto
		textoCompartir=(TextView)findViewById(R.id.texto_compartir_ficha);
		if(textoCompartir!=null)
			textoCompartir.setTypeface(Typefaces.getNormalTypeface());
		
		elementosIniciados=true;
	
	}

	/**
	 * The XML inflater calls this constructor before the child views are attached, which is why
	 * every lookup waits until the first accessor.
	 */
	public FichaCategoriasYFichas(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public FichaCategoriasYFichas(Context context)
	{
		super(context);
	}

	
}
