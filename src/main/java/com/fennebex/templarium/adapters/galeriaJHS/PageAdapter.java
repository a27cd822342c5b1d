/*
 * Builds one FragmentImagen per image path, giving each its position as id and
 * Config.actividadActual as context. It links zoom to paging. A zoom callback above 1 remembers
 * that fragment and turns pager swiping off. A later setCurrentItem on the pager resets that
 * fragment to zoom 1, forgets it and turns swiping back on.
 */
package com.fennebex.templarium.adapters.galeriaJHS;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fennebex.templarium.Config;
import com.fennebex.templarium.util.ZoomImageView;

import java.lang.ref.SoftReference;
import java.util.List;

public class PageAdapter extends FragmentPagerAdapter {
	private List<String> pathsDeImagenes;

	/**
	 * Null until the first zoom above 1; both the reference and its referent are checked before
	 * use.
	 */
	private SoftReference<FragmentImagen> zoomedFragment;
	private PagerGaleria galeria;

	public PageAdapter(FragmentManager fm, List<String> pathsDeImagenes,
			PagerGaleria galeria) {
		super(fm);
		this.pathsDeImagenes = pathsDeImagenes;
		this.galeria = galeria;

		this.galeria.setPageSetListener(new PagerGaleria.OnPageSetListener() {
			@Override
			public void onPageSet(int page) {
				if (zoomedFragment != null && zoomedFragment.get() != null) {
					zoomedFragment.get().setZoom(1);
					zoomedFragment = new SoftReference<FragmentImagen>(null);
					PageAdapter.this.galeria.setPageEnabled(true);
				}
			}
		});
	}

	@Override
	public Fragment getItem(final int position) {
		FragmentImagen imagenFrame = null;
		// A null list gives a count of 0, so the pager requests no items then.
		if (pathsDeImagenes != null) {
			final FragmentImagen fragment = new FragmentImagen(
					pathsDeImagenes.get(position), Config.actividadActual);
			fragment.setId(position);
			imagenFrame = fragment;

			fragment.setOnZoomListener(new FragmentImagen.OnZoomListener() {
				@Override
				public void onZoom(ZoomImageView imagen) {
					if (imagen.getCurrentZoom() > 1.0f) {
						zoomedFragment = new SoftReference<FragmentImagen>(fragment);
						galeria.setPageEnabled(false);
						fragment.setDragEnabled(true);
					} else {
						galeria.setPageEnabled(true);
						fragment.setDragEnabled(false);
					}
				}
			});
		}
		return imagenFrame;

	}

	public FragmentImagen getItemImagen(int index) {
		FragmentImagen fragment = null;
		if (pathsDeImagenes != null) {
			// Returns a new fragment with no id or zoom listener, separate from those getItem
			// creates.
			fragment = new FragmentImagen(pathsDeImagenes.get(index), Config.actividadActual);
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return pathsDeImagenes != null ? pathsDeImagenes.size() : 0;
	}

	public String getData(int index) {
		// Throws on a null list or an index outside it.
		return pathsDeImagenes.get(index);
	}

}
