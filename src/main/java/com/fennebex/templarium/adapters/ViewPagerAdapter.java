/*
 * Feeds help pages to a ViewPager, inflating the pages layout for each position. Each page takes
 * its title, up to three texts and up to four images from the PaginaAyuda at that index. Any text
 * or image that is null has its view set to GONE. The page count comes from the constructor's size
 * argument rather than from the list, and the inflated view itself is returned as the page key.
 */
package com.fennebex.templarium.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennebex.templarium.R;
import com.fennebex.templarium.util.PaginaAyuda;
import com.fennebex.templarium.util.Typefaces;

import java.util.ArrayList;

/** _____________________________________________
 * ___ ADAPTER PARA VIEWPAGER  ___
 ___________________________________________*/
public class ViewPagerAdapter extends PagerAdapter {

	/** _____________________________________________
	 * ___ VARIABLES GLOBALES  ___
	 ___________________________________________*/
	Context act;
	
	/**
	 * Indexed by page position, so it needs at least size entries. Otherwise get(position) throws
	 * for the higher pages.
	 */
	ArrayList<PaginaAyuda> textos;
	
	/**
	 * Set independently of the list length and returned as is by getCount.
	 */
	int size;
	/**
	 * These view fields are overwritten on every instantiateItem call, so they only ever refer to
	 * the page built most recently.
	 */
	View layout;
	Button click;

    /** _____________________________________________
     * ___ CONSTRUCTOR  ___
     ___________________________________________*/
	public ViewPagerAdapter(Context mainActivity, int noofsize,
						ArrayList<PaginaAyuda> paginas) {
		super();
		size = noofsize;
		act = mainActivity;
		
		textos = paginas;
		

	}
	
	@Override
    public int getCount() {
        return size;
    }
    @Override
    public boolean isViewFromObject(View arg0, Object obj) {
        // instantiateItem returns the page view itself, so a simple identity check matches a page
        // to its key.
        return arg0 == ((View) obj);
    }
	
	TextView texto_1;
	TextView texto_2;
	TextView texto_3;
	TextView titulo;
	ImageView imagen_1;
	ImageView imagen_2_1;
	ImageView imagen_2_2;
	ImageView imagen_3;
    /** _____________________________________________
     * ___ INSTANCIAR ITEM DEL VIEWPAGER  ___
     ___________________________________________*/
	@Override
    public Object instantiateItem(View collection, int position) {

        // The inflater is fetched from the stored context on each call.
        LayoutInflater inflater = (LayoutInflater) act
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh view is inflated each time, so views hidden with GONE on one page never carry
        // over to another.
        layout = inflater.inflate(R.layout.pages, null);
        
        texto_1 = (TextView) layout.findViewById(R.id.text_manual_1);
        texto_2 = (TextView) layout.findViewById(R.id.text_manual_2);
        texto_3 = (TextView) layout.findViewById(R.id.text_manual_3);
        titulo = (TextView) layout.findViewById(R.id.tit_manual);
        
        imagen_1 = (ImageView)layout.findViewById(R.id.img_manual_1);
        imagen_2_1 = (ImageView)layout.findViewById(R.id.img_manual_2_1);
        imagen_2_2 = (ImageView)layout.findViewById(R.id.img_manual_2_2);
        imagen_3 = (ImageView)layout.findViewById(R.id.img_manual_3);
        
    	// Sets the text and regular typeface only when the text exists. Otherwise the view is
    	// removed from the layout. The other texts and images follow the same rule.
    	if(textos.get(position).getTexto1()!=null){
    		texto_1.setText(textos.get(position).getTexto1());
            texto_1.setTypeface(Typefaces.getNormalTypeface());
            // The OR keeps the flags already on the paint and adds subpixel text positioning.
            texto_1.setPaintFlags(texto_1.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    	}else{
    		texto_1.setVisibility(View.GONE);
    	}
    	
    	if(textos.get(position).getTexto2()!=null){
    		texto_2.setText(textos.get(position).getTexto2());
            texto_2.setTypeface(Typefaces.getNormalTypeface());
            texto_2.setPaintFlags(texto_2.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    	}else{
    		texto_2.setVisibility(View.GONE);
    	}
        
    	if(textos.get(position).getTexto3()!=null){
    		texto_3.setText(textos.get(position).getTexto3());
            texto_3.setTypeface(Typefaces.getNormalTypeface());
            texto_3.setPaintFlags(texto_3.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    	}else{
    		texto_3.setVisibility(View.GONE);
    	}
        
        // The title has no null check and uses the title typeface instead of the regular one.
        titulo.setText(textos.get(position).getTitulo());
        titulo.setTypeface(Typefaces.getTitleTypeface());
        titulo.setPaintFlags(titulo.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        
        if(textos.get(position).getImagen_1()!=null){
        	imagen_1.setImageDrawable(textos.get(position).getImagen_1());
        }else{
        	imagen_1.setVisibility(View.GONE);
        }
        
        if(textos.get(position).getImagen_2_1()!=null){
        	imagen_2_1.setImageDrawable(textos.get(position).getImagen_2_1());
        }else{
        	imagen_2_1.setVisibility(View.GONE);
        }
        
        if(textos.get(position).getImagen_2_2()!=null){
        	imagen_2_2.setImageDrawable(textos.get(position).getImagen_2_2());
        }else{
        	imagen_2_2.setVisibility(View.GONE);
        }
        
        if(textos.get(position).getImagen_3()!=null){
        	imagen_3.setImageDrawable(textos.get(position).getImagen_3());
        }else{
        	imagen_3.setVisibility(View.GONE);
        }

        ((ViewPager) collection).addView(layout,0);
        // The returned view is the key that isViewFromObject and destroyItem receive later.
        return layout;
    }

    /** _____________________________________________
     * ___ DESTROY ITEM  ___
     ___________________________________________*/
    @Override
    public void destroyItem(View collection, int position, Object o) {
        ((ViewPager) collection).removeView((View)o);
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the adapter keeps no state across a ViewPager save and restore.
        return null;
    }

      
}
