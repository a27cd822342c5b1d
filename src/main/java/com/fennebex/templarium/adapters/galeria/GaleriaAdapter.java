/*
 * Feeds a horizontal thumbnail strip from a list of image locations. Each row is a FrameLayout
 * from imagen_lista_galeria whose first child frame is white for the selected index and black
 * otherwise. The row's view id is its position, so selectItem can look it up in the
 * ListViewHorizontal. MediaManager.getImage decodes each thumbnail on a background thread and the
 * result is posted to the main thread, where ViewHolder.posicion discards bitmaps meant for a row
 * that was rebound meanwhile.
 */
package com.fennebex.templarium.adapters.galeria;

import android.app.Activity;
import android.graphics.Bitmap;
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
import com.fennebex.templarium.util.MediaManager;
import com.fennebex.templarium.util.Medidas;

import java.lang.ref.SoftReference;
import java.util.List;

public class GaleriaAdapter extends ArrayAdapter<String> {

	private int indiceSelec = 0;
	private Activity context;
	/**
	 * Softly held row currently painted white, so selectItem can repaint it black without
	 * refreshing the list.
	 */
	private SoftReference<View> itemSeleccionado;

	public GaleriaAdapter(Activity context, int resource, List<String> objects) {
		super(context, resource, objects);
		this.context = context;
		itemSeleccionado = new SoftReference<View>(null);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View res = convertView;
		final ViewHolder vh;
		if (res == null) {

			res = LayoutInflater.from(getContext()).inflate(R.layout.imagen_lista_galeria, null);

			vh = new ViewHolder();
			vh.imagen = (ImageView) res.findViewById(R.id.imagen);
			res.setTag(vh);
		} else {
			vh = (ViewHolder) res.getTag();
			// Clears the recycled row's old bitmap so it does not linger until the new one
			// arrives.
			vh.imagen.setImageDrawable(null);
		}

		// The id doubles as the position; selectItem finds rows through it with findViewById.
		res.setId(position);
		if (position == indiceSelec) {
			FrameLayout marco = (FrameLayout) ((FrameLayout) res).getChildAt(0);
			marco.setBackgroundColor(Color.rgb(255, 255, 255));
			itemSeleccionado = new SoftReference<View>(res);
		} else {
			FrameLayout marco = (FrameLayout) ((FrameLayout) res).getChildAt(0);
			marco.setBackgroundColor(Color.rgb(0, 0, 0));
		}

		int altoImagen = (int) Math.ceil(getContext().getResources()
				.getDimension(R.dimen.tamano_imagen_mini_galeria));
		// Width keeps the screen's aspect ratio at the thumbnail height. For example, an 80 px
		// height on a screen reported as 1920 by 1080 gives 80 / 1.778 = 45 px.
		int anchoImagen = Math.round(altoImagen
				/ ((float) Medidas.screenHeigtht(context) / Medidas
						.screenWidth(getContext())));

		vh.imagen.getLayoutParams().width = anchoImagen;

		setImagen(position, vh);

		return res;
	}

	private void setImagen(final int position, final ViewHolder vh) {
		// Set before the thread starts; binding the same holder again overwrites it, which is how
		// stale results are detected.
		vh.posicion = position;

		new Thread() {
			public void run() {
				int altoImagen = (int) Math.ceil(getContext().getResources()
						.getDimension(R.dimen.tamano_imagen_mini_galeria));
				int anchoImagen = Math.round(altoImagen
						/ ((float) Medidas.screenHeigtht(context) / Medidas
								.screenWidth(getContext())));
				final Bitmap imagen = MediaManager.getImage(getItem(position),
						getContext(), anchoImagen, altoImagen,
						3);

				Handler h = new Handler(getContext().getMainLooper());
				h.post(new Runnable() {

					@Override
					public void run() {
						// Applies the bitmap only if the holder still shows this position.
						if (vh.posicion == position) {
							vh.imagen.setImageBitmap(imagen);
						}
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
		// Stored even when the row is off screen, so the next getView for that position paints it
		// white.
		indiceSelec = index;
		if (v != null) {
			FrameLayout marco = (FrameLayout) ((FrameLayout) v).getChildAt(0);
			marco.setBackgroundColor(Color.rgb(255, 255, 255));
			itemSeleccionado = new SoftReference<View>(v);
		}

	}

	private class ViewHolder {
		ImageView imagen;
		int posicion;
	}

}
