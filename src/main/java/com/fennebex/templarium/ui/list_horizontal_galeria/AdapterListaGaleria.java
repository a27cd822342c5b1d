package com.fennebex.templarium.ui.list_horizontal_galeria;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.fennebex.templarium.R;
import com.fennebex.templarium.util.MediaManager;

import java.util.List;

/**
 * Adapter whose items are image paths; each row shows one square thumbnail of them.
 */
public class AdapterListaGaleria extends ArrayAdapter<String> {

	public AdapterListaGaleria(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// generamos el elemento de la lista	
		final View res;
		final ViewHolder vh;   
         
        // si hay que crear un diseño             
		if (convertView == null) {
        		
			// inflamos el layout
			res = (View) LayoutInflater.from(getContext()).inflate(R.layout.imagen_lista_galeria, null);

			// ponemos el viewholder y lo guardamos en el layout
			vh = new ViewHolder();
			vh.imagen = (ImageView) res.findViewById(R.id.imagen);
            res.setTag(vh);

		// si no reciclamos
		} else {
			
			//reutilizamos el viewholder y lo guardamos en el layout
			res = convertView;
			// A recycled row always carries the holder stored when it was inflated, so this cast
			// holds.
			vh = (ViewHolder) res.getTag();
			
			//borramos la imagen que hubiera para evitar problemas
			vh.imagen.setImageDrawable(null);
		}
			        
		//calculamos el tamaño de la imagen
		int tamanoImagen = (int)Math.ceil(getContext().getResources().getDimension(R.dimen.tamano_imagen_mini_galeria));
		// The dimension is rounded up, so 47.3 px asks for 48 px, used as both width and height.
		vh.imagen.setImageBitmap(MediaManager.getImage(getItem(position), 
				getContext(), tamanoImagen,tamanoImagen, 
				3));
		return res;
	}
	
	private class ViewHolder{
        ImageView imagen;
    }
}
