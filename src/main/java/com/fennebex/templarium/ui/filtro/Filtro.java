/*
 * A horizontal bar that lays out a left arrow, a horizontally scrolling list of filter labels and
 * a right arrow, in that order. setFiltros puts a FiltroAdapter over the given strings and passes
 * each tap on a label on to the listener given to setFilterListener. Arrow visibility is worked
 * out again in setFiltros and in every onMeasure, by comparing the adapter's total text width with
 * this view's measured width. Each arrow tap scrolls the list by one list width.
 */
package com.fennebex.templarium.ui.filtro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennebex.templarium.R;
import com.fennebex.templarium.ui.list_horizontal_galeria.ListViewHorizontal;

import java.util.List;

public class Filtro extends LinearLayout {

	private ListViewHorizontal listaFiltros;
	private ImageView flechaIz;
	private ImageView flechaDer;
	/**
	 * Pixel width of each arrow column, rounded from the ancho_flecha_filtro dimension.
	 */
	private int anchoFiltro;
	private int colorFiltro;
	private onFilterListener filterListener;
	public Filtro(Context context) {
		super(context);
		init();
	}

	public Filtro(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {

		anchoFiltro = Math.round(getContext().getResources().getDimension(R.dimen.ancho_flecha_filtro));

		flechaIz = new ImageView(getContext());
		LinearLayout.LayoutParams paramsIz = new LayoutParams(anchoFiltro,LinearLayout.LayoutParams.MATCH_PARENT);
		flechaIz.setLayoutParams(paramsIz);
		flechaIz.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		flechaIz.setImageResource(R.drawable.flecha_izquierda);
		flechaIz.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clickFlecha(true);
			}

		});
		// Arrows start hidden so the list gets the full width until colocarFlechas decides
		// otherwise.
		flechaIz.setVisibility(GONE);
		addView(flechaIz);

		listaFiltros = new ListViewHorizontal(getContext());
		// Width 0 with weight 1 gives the list all the space the two arrows leave; with both
		// arrows GONE that is the whole bar.
		LinearLayout.LayoutParams paramslista = new LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		listaFiltros.setLayoutParams(paramslista);

		addView(listaFiltros);

		flechaDer = new ImageView(getContext());
		LinearLayout.LayoutParams paramsDer = new LayoutParams(anchoFiltro,LinearLayout.LayoutParams.MATCH_PARENT);
		flechaDer.setLayoutParams(paramsDer);
		flechaDer.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		flechaDer.setImageResource(R.drawable.flecha_derecha);
		flechaDer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clickFlecha(false);
			}
		});
		flechaDer.setVisibility(GONE);
		addView(flechaDer);
	}

	private void colocarFlechas() {
		if(listaFiltros.getAdapter()!=null){
			// The cast holds for the adapter installed by setFiltros.
			int anchoTotal = ((FiltroAdapter)listaFiltros.getAdapter()).anchoTextosTodosFiltros();

			// Before the first measure the measured width is 0, so any positive total shows the
			// arrows until onMeasure runs this again.
			if(anchoTotal<=getMeasuredWidth()){
				flechaIz.setVisibility(GONE);
				flechaDer.setVisibility(GONE);
			}else{
				flechaIz.setVisibility(VISIBLE);
				flechaDer.setVisibility(VISIBLE);
			}
		}
	}

	private void clickFlecha(boolean izquierda){
		if(izquierda){
			// The target is the getScroll value minus or plus the list's measured width; at 300
			// with a 200-wide list, left goes to 100 and right to 500.
			listaFiltros.scrollTo(Math.round(listaFiltros.getScroll() - listaFiltros.getMeasuredWidth()));
		}else{
			listaFiltros.scrollTo(Math.round(listaFiltros.getScroll() + listaFiltros.getMeasuredWidth()));
		}
	}

	public void setFiltros(List<String> datos) {
		listaFiltros.setAdapter(new FiltroAdapter(getContext(), 0, datos));
		((FiltroAdapter)listaFiltros.getAdapter()).setOnFilterListener(new onFilterListener() {
			
			@Override
			public void onFilter(String filtro) {
				if(filterListener!=null){
					filterListener.onFilter(filtro);
				}
			}
		});
		colocarFlechas();
	}
	
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Runs after super.onMeasure so that getMeasuredWidth already holds the new width.
		colocarFlechas();
	}
	
	public void setFilterListener(onFilterListener filterListener) {
		this.filterListener = filterListener;
	}
}
