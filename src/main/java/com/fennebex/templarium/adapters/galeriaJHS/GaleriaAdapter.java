/*
 * Feeds a horizontal thumbnail strip from a list of image locations. Rows come from
 * imagen_lista_galeria_jhs; each is a FrameLayout whose first child frame is white for the
 * selected index and black otherwise. Each row's view id is its position, so selectItem can find
 * it in the ListViewHorizontal. Picasso loads images into the row's ImageView, showing no_image
 * while loading and on failure. The ac activity supplies the screen height used for sizing.
 */
package com.fennebex.templarium.adapters.galeriaJHS;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fennebex.templarium.R;
import com.fennebex.templarium.ui.list_horizontal_galeria.ListViewHorizontal;
import com.fennebex.templarium.util.Medidas;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.ref.SoftReference;
import java.util.List;

public class GaleriaAdapter extends ArrayAdapter<String> {

	private int indiceSelec = 0;
	/**
	 * Softly held row currently painted white; empty until a row is bound at the selected index.
	 */
	private SoftReference<View> itemSeleccionado = new SoftReference<View>(null);
	private Activity ac;

	public GaleriaAdapter(Activity context, int resource, List<String> objects,
			Activity ac) {
		super(context, resource, objects);
		this.ac = ac;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View res = convertView;
		final ViewHolder vh;
		if (res == null) {

			res = LayoutInflater.from(getContext()).inflate(
					R.layout.imagen_lista_galeria_jhs, null);

			vh = new ViewHolder();
			vh.imagen = (ImageView) res.findViewById(R.id.imagen);
			res.setTag(vh);
		} else {
			vh = (ViewHolder) res.getTag();
			// Clears the recycled image before a new load starts.
			vh.imagen.setImageDrawable(null);
		}

		res.setId(position);
		if (position == indiceSelec) {
			FrameLayout marco = (FrameLayout) ((FrameLayout) res)
					.getChildAt(0);
			marco.setBackgroundColor(Color.rgb(255, 255, 255));
			itemSeleccionado = new SoftReference<View>(res);
		} else {
			FrameLayout marco = (FrameLayout) ((FrameLayout) res)
					.getChildAt(0);
			marco.setBackgroundColor(Color.rgb(0, 0, 0));
		}

		int altoImagen = (int) Math.ceil(getContext().getResources()
				.getDimension(R.dimen.tamano_imagen_mini_galeria));
		// Keeps the screen's aspect ratio at the thumbnail height: 80 px high on a screen reported
		// as 1920 by 1080 gives round(80 / 1.778) = 45 px wide.
		int anchoImagen = Math.round(altoImagen
				/ ((float) Medidas.screenHeigtht(ac) / Medidas
						.screenWidth(getContext())));

		vh.imagen.getLayoutParams().width = anchoImagen;

		setImagen(position, vh);

		return res;
	}

	private void setImagen(final int position, final ViewHolder vh) {

		new Thread() {
			public void run() {
				int altoImagen = (int) Math.ceil(getContext().getResources()
						.getDimension(R.dimen.tamano_imagen_mini_galeria));
				int anchoImagen = Math.round(altoImagen
						/ ((float) Medidas.screenHeigtht(ac) / Medidas
								.screenWidth(getContext())));

				Handler h = new Handler(getContext().getMainLooper());
				// The Picasso request is posted to the main looper, so it starts on the main
				// thread even though setImagen first runs a worker thread.
				h.post(new Runnable() {

					@Override
					public void run() {
						// Picasso ties each request to its ImageView, so a new load on a recycled
						// row replaces the earlier one.
						Picasso.with(getContext()).load(getItem(position))
								.noFade().placeholder(R.drawable.no_image)
								.into(vh.imagen, new Callback() {

									@Override
									public void onSuccess() {

									}

									@Override
									public void onError() {
										vh.imagen
												.setImageDrawable(getContext()
														.getResources()
														.getDrawable(
																R.drawable.no_image));
									}
								});
					}
				});
			}
		}.start();

	}

	public void selectItem(int index, ListViewHorizontal lista) {
		View v = lista.findViewById(index);

		if (itemSeleccionado.get() != null) {
			FrameLayout marco = (FrameLayout) ((FrameLayout) itemSeleccionado
					.get()).getChildAt(0);
			marco.setBackgroundColor(Color.rgb(0, 0, 0));
		}
		// Kept even when the row is off screen, so getView paints it white once bound.
		indiceSelec = index;
		if (v != null) {
			FrameLayout marco = (FrameLayout) ((FrameLayout) v).getChildAt(0);
			marco.setBackgroundColor(Color.rgb(255, 255, 255));
			itemSeleccionado = new SoftReference<View>(v);
		}

	}

	private class ViewHolder {
		ImageView imagen;
	}

}
