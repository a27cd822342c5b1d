/*
 * Builds grid cells for a list of image locations. Each cell is inflated from item_mosaico and
 * sized from the width Medidas.screenWidth reports. Picasso then fills it with a center-cropped
 * image, showing no_image until the image loads.
 */
package com.fennebex.templarium.adapters.GaleriaMosaico;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fennebex.templarium.R;
import com.fennebex.templarium.util.Medidas;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterMosaico extends BaseAdapter {
	ArrayList<String> items;
	Context context;

	public AdapterMosaico(Context context, ArrayList<String> items) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View res = LayoutInflater.from(context).inflate(R.layout.item_mosaico,
				null);

		try {
			// Width is a third of the screen width, using integer division, minus twice the
			// abc_action_bar_subtitle_bottom_margin dimension; height is that third alone. With a
			// width of 1000 and a 4.5 px dimension: 1000/3 = 333, and 333 - 9 = 324, so the cell
			// is 324 wide by 333 high.
			AbsListView.LayoutParams paramsRes = new AbsListView.LayoutParams(
					(int) (Medidas.screenWidth(context)/3 - context.getResources().getDimension(
							R.dimen.abc_action_bar_subtitle_bottom_margin)* 2),
					(Medidas.screenWidth(context)/3));
			res.setLayoutParams(paramsRes);

			ImageView img = (ImageView) res
					.findViewById(R.id.img_item_mosaico);

			// Resizing to the cell's own size lets centerCrop fill it exactly. If sizing or this
			// call throws, the cell is returned as inflated.
			Picasso.with(context)
					.load(items.get(position))
					.noFade()
					.resize((int) (Medidas.screenWidth(context)/3 - context.getResources().getDimension(
							R.dimen.abc_action_bar_subtitle_bottom_margin)* 2),
							(Medidas.screenWidth(context)/3))
					.centerCrop().placeholder(R.drawable.no_image).into(img);

		} catch (Exception x) {
		}
		return res;
	}
}
