/*
 * Sets up and refreshes the custom top bar, whose root must carry the action_bar id. initBarra
 * does the one-time setup: colour, fonts, the back and menu click handlers, and the first title.
 * setLocale can then be called again to re-apply texts after a language change. It also refreshes
 * the badge count from the content provider. Both methods shorten the title to fit between the two
 * side buttons using Util.Ellipsize.
 */
package com.fennebex.templarium.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennebex.templarium.R;
import com.fennebex.templarium.provider.TemplariumContract;
import com.fennebex.templarium.ui.menu_base.MultipleSlidingPaneLayout;

public class BarraInicializer {

	/**
	 * Shared bar background colour, applied to every bar that initBarra sets up; it is public and
	 * static, so changing it affects bars initialised afterwards.
	 */
	public static int color = Color.parseColor("#0093EF");

	/***
	 * Inicializa la barra con id "action_bar": color, boton para volver atras, titulo y boton de menu
	 * @param barra La action_bar
	 */
	public static void initBarra(LinearLayout barra, final MultipleSlidingPaneLayout menu, String botonAtras, final Activity activity, String titel){
		Resources res=barra.getContext().getResources();
		//Inicializamos la barra
		barra.setBackgroundColor(color);
		
		// Rejects layouts other than the action_bar view, since every findViewById below assumes
		// that layout's children.
		if(barra==null || barra.getId()!=R.id.action_bar){
			throw new IllegalArgumentException("El objeto " +barra+" no tiene el id adecuado. Tiene que tener el id \"action_bar\"");
		}
		//Se pone el nombre del botón para volver atras
		if(botonAtras!=null){
			// The back label is only shown when a text is given; with a null text the back area
			// keeps its layout default.
			TextView viewTextoAtras = (TextView) barra.findViewById(R.id.texto_atras_barra);
			viewTextoAtras.setTypeface(Typefaces.getNormalTypeface());
			viewTextoAtras.setText(botonAtras);
			LinearLayout viewAtras = (LinearLayout) barra.findViewById(R.id.atras_barra);
			viewAtras.setVisibility(View.VISIBLE);
			
			// The icon is hidden whenever the back area is shown, so the two never appear
			// together.
			ImageView viewIcono= (ImageView) barra.findViewById(R.id.icono_barra);
			viewIcono.setVisibility(View.GONE);
			
			viewAtras.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Back goes through the activity's normal back handling rather than finishing
					// it directly.
					activity.onBackPressed();
				}
			});
		}
		
		//Pone el titulo y lo recorta si es demasiado largo
		TextView viewTitulo = (TextView) barra.findViewById(R.id.titulo_barra);
		viewTitulo.setTypeface(Typefaces.getTitleTypeface());
		// With no title given, the text already in the layout's title view is reused, so it still
		// gets ellipsized.
		if((titel==null || "".equals(titel)) && viewTitulo!=null && viewTitulo.getText()!=null){
			titel=viewTitulo.getText().toString();
		}
		if(titel!=null && !"".equals(titel)){
			DisplayMetrics metrics = res.getDisplayMetrics();
			int dWidthPx = metrics.widthPixels;
			float aBotonesPx=res.getDimension(R.dimen.ancho_botones_barra);
			// The title may use the screen width minus one button width on each side, e.g. 1080 px
			// screen and 120 px buttons give 1080 − 240 = 840 px.
			int maxAnchoTexto= (int) (dWidthPx-aBotonesPx*2.0f);
			String titelString=Util.Ellipsize(titel, viewTitulo.getTypeface(), viewTitulo.getTextSize(), maxAnchoTexto);
			viewTitulo.setText(titelString);
		}
		ImageButton viewMenu=(ImageButton) barra.findViewById(R.id.menu_barra);
		// The menu button opens the sliding panel passed in, so that panel must be non-null by the
		// time the button is tapped.
		viewMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				menu.abrirPanel();
				
			}
		});

		
	}

	/**
	 * Re-applies the localised texts to an already initialised bar without touching click handlers
	 * or colour; the back text is left unchanged when null or empty.
	 */
	public static void setLocale(LinearLayout barra, String botonAtras,String titel){
		Resources res=barra.getContext().getResources();
		if(barra==null || barra.getId()!=R.id.action_bar){
			throw new IllegalArgumentException("El objeto " +barra+" no tiene el id adecuado. Tiene que tener el id \"action_bar\"");
		}
		
		//Se pone el nombre del botón para volver atras
		if(botonAtras!=null && !"".equals(botonAtras)){
			TextView viewTextoAtras = (TextView) barra.findViewById(R.id.texto_atras_barra);
			if(viewTextoAtras!=null){
				viewTextoAtras.setText(botonAtras);
			}
		}
		
		//Pone el titulo y lo recorta si es demasiado largo
		TextView viewTitulo = (TextView) barra.findViewById(R.id.titulo_barra);
		if(viewTitulo!=null){
			// Unlike initBarra, an empty title here falls back to the app_name string instead of
			// the view's current text.
			if(titel==null || "".equals(titel)){titel=barra.getContext().getString(R.string.app_name);}
			if(titel!=null && !"".equals(titel)){
				DisplayMetrics metrics = res.getDisplayMetrics();
				int dWidthPx = metrics.widthPixels;
				float aBotonesPx=res.getDimension(R.dimen.ancho_botones_barra);
				int maxAnchoTexto= (int) (dWidthPx-aBotonesPx*2.0f);
				String titelString=Util.Ellipsize(titel, viewTitulo.getTypeface(), viewTitulo.getTextSize(), maxAnchoTexto);
				viewTitulo.setText(titelString);
			}
		}
		
		//PON EL BADGE
		Context c = barra.getContext();
		// The badge shows how many rows the provider returns for the current language's badge URI.
		TextView badge= (TextView) barra.findViewById(R.id.badge_barra);
		String lang=Lang.getLanguage(c);
		Uri uri = TemplariumContract.Badge.buildBadge(lang);
		ContentResolver cr = c.getContentResolver();
		Cursor cursorEncuestas = cr.query(uri, null, null, null, null);
		// No rows hides the badge; otherwise each row is counted, e.g. three rows show "3".
		if(cursorEncuestas.moveToFirst()){
			badge.setVisibility(View.VISIBLE);
			int numEncustasBadge=0;
			do{
				//Recorro todo el cursor para saber cuantas encuestas hay
				numEncustasBadge++;
			}while(cursorEncuestas.moveToNext());
			badge.setText(""+numEncustasBadge);
		}else{
			badge.setVisibility(View.GONE);
		}
		// Closed in both branches; the cursor is assumed non-null here.
		cursorEncuestas.close();
	}
	
	
}
