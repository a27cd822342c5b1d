package com.fennebex.templarium.ui.lista_mapa;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.fennebex.templarium.Config;
import com.fennebex.templarium.R;
import com.fennebex.templarium.provider.TemplariumContract;
import com.fennebex.templarium.services.SyncEndListener;
import com.fennebex.templarium.services.SyncService;
import com.fennebex.templarium.ui.activitys.DetallesFichaActivity;
import com.fennebex.templarium.util.Estadistica;
import com.fennebex.templarium.util.MediaManager;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Adapter for map list rows. At most one row is open and one row is panning at a time; the open
 * row is tracked by position and by a soft reference.
 */
public class AdapterListaMapa extends ArrayAdapter<DatosListaMapa> {

	private AdapterView.OnItemClickListener onItemClickListener;
	private LlevameFichaMapaListener onLlevameListener;

	private int indiceMostrandoOpciones = -1; //el elemento que está mostrando opciones
	private int posicionAbierta = -1; //el elemento que está abierto
	private WeakReference<View> filaMostrandoOpciones = new WeakReference<View>(null);
	/**
	 * Soft references may be cleared by the garbage collector; when they are, the adapter just
	 * skips closing or cancelling that row.
	 */
	private SoftReference<FilaListaMapa> elementoAbierto = new SoftReference<FilaListaMapa>(null);

	private Location posicionActual;

	private SoftReference<FilaListaMapa> ultimoElementoPan = new SoftReference<FilaListaMapa>(null);

	public AdapterListaMapa(Context context, int resource, List<DatosListaMapa> objects) {
		super(context, resource, objects);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * 1 for a basic ficha, 0 otherwise. The ficha type is queried from the content provider; case
	 * is ignored, and a ficha with no row is not basic. Basic fichas get no buttons, so their rows
	 * are recycled only among themselves and never keep the buttons of another ficha bound to its
	 * position.
	 */
	@Override
	public int getItemViewType(int position) {
		Cursor data = getContext().getContentResolver().query(TemplariumContract.Fichas.buildFichaUriId("" + getItem(position).getIdFicha()),
				new String[]{"tipo"}, null, null, null);
		boolean basico = data.moveToFirst() && data.getString(0).toLowerCase().equals("basico");
		data.close();
		return basico ? 1 : 0;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {

		// Assumes any recycled view came from this adapter, so it is a FilaListaMapa.
		FilaListaMapa res = (FilaListaMapa) convertView;
		final ViewHolder holder;


		//Si no es reutilizable
		if(res == null || res.getTag() == null){
			//creamos uno nuevo
			res = new FilaListaMapa(getContext());
			// Rows without a tag get a fresh FilaListaMapa and holder.
			holder = new ViewHolder();
			holder.fila = res;

			res.setTag(holder);


			//ajustamos el tamaño con el de la dimension
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)Math.round(
					getContext().getResources().getDimension(
							R.dimen.alto_fila_lista_mapa)));

			// Row height is the dimension rounded to the nearest pixel.
			holder.fila.setLayoutParams(params);
		} else
			holder = (ViewHolder) res.getTag();

		//Ponemos el color de la franja izquierda
		res.setFranjaIz(getContext().getResources().getColor(R.color.morado_claro));

		//Ponemos los botones (llamar, ir, favoritos y detalles)
		//segun el tipo de ficha, que viene de la base de datos
		final ViewHolder holderFinal = holder;
		
		if(getItemViewType(position) == 0){//si es básico no ponemos botones

			res.setBotonLlamar(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent callIntent = new Intent(Intent.ACTION_DIAL);
					// The item is looked up when the button is pressed, not when the row was
					// bound.
					callIntent.setData(Uri.parse("tel:"+ getItem(position).getTelefono()));
					getContext().startActivity(callIntent);
				}
			});

			res.setBotonLlevame(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//notificamos a traves del listener que hay que señalar
					//en el mapa
					if(onLlevameListener != null)
						onLlevameListener.onDetallesClick(getItem(position));
				}
			});

			res.setBotonFavoritos(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					//enviamos la estadistica al servicio de sincronizacion
					Intent i = new Intent(Config.actividadActual, SyncService.class);
					Estadistica e = new Estadistica();
					e.setOrigenTipo(Config.ORIGEN_TIPO);
					e.setIndicador(Config.ESTADISTICAS_FAVORITOS);
					e.setEntidadId(getItem(position).getIdFicha());
					e.setEntidadTipo(Config.ESTADISTICAS_FAVORITOS);
					// The statistic is passed to the service through a static field before the
					// service is started.
					SyncService.estadistica = e;
					// pedimos la fecha con formato para la BDD
					Calendar c = Calendar.getInstance();
					// Produces the device's local time as yyyy-MM-dd HH:mm:ss.
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String formattedDate = df.format(c.getTime());
					e.setFechaHora(formattedDate);

					Bundle bundle = new Bundle();
					bundle.putInt("tipo", 5);
					// This replaces any sync end listener set elsewhere with one that does
					// nothing.
					SyncService.setSyncEndListener(new SyncEndListener() {

						@Override
						public void onSyncEnd(boolean hayDatosNuevos) {
						}
					});
					i.putExtras(bundle);
					getContext().startService(i);


					// The toggle follows the state shown on the row, not the item's esFavorito
					// flag.
					boolean favoritoActivo = holderFinal.fila.getEstadoFavorito();

					if(favoritoActivo){
						// Deletion uses category -1 with the ficha id, while insertion stores
						// categoria_id 0.
						Uri uri = TemplariumContract.Favoritos.buildFavoritoPorIdCategoriaFicha(-1, getItem(position).getIdFicha());
						getContext().getContentResolver().delete(uri, null, null);
						
						//Marcamos la ficha como normal para que se actualice en favoritos
						getItem(position).setEsFavorito(false);
						
					}else{
						ContentValues values = new ContentValues();
						values.put("categoria_id", 0);
						values.put("FICHA_ID", getItem(position).getIdFicha());
						getContext().getContentResolver().insert(TemplariumContract.Favoritos.CONTENT_URI, values);
						
						//Marcamos la ficha como favorita para que se actualice en favoritos
						getItem(position).setEsFavorito(true);
						
					}


					holderFinal.fila.setEstadoFavorito(!favoritoActivo);
				}
			});

			holderFinal.fila.setEstadoFavorito(getItem(position).isFavorito());
			
			holderFinal.fila.setBotonDetallesFicha(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(getContext(),DetallesFichaActivity.class);
					Bundle b = new Bundle();
					b.putInt("ficha",getItem(position).getIdFicha());
					b.putBoolean("mapa",true);
					intent.putExtras(b);
					getContext().startActivity(intent);
				}
			});
		}

		//Cargamos la imagen desde los assets o, si no esta, desde su ruta

		try{
			//si se sabe leer la imagen es que esta en los assets
			AssetManager assetManager = getContext().getAssets();
			// Opening the file only checks that the asset exists; an IOException means it is not
			// there and the file the media sync saved is used. Only the last path segment is used, so
			// "a/b/foto.jpg" looks for "imagenes/mini/foto.jpg".
			assetManager.open("imagenes/mini/" + 
					getItem(position).getImagenPath().split("/")[getItem(position).getImagenPath().split("/").length-1]).close();
			res.setImagen("file:///android_asset/imagenes/mini/" + 
					getItem(position).getImagenPath().split("/")[getItem(position).getImagenPath().split("/").length-1]);

		}catch (IOException e){
			res.setImagen("file://" + getContext().getExternalFilesDir(null) + MediaManager.URL_MEDIA + getItem(position).getImagenPath());
		}

		//Ponemos los valores
		res.setTitulo(getItem(position).getNombre());

		//Miramos a que distancia se encuentra el punto a nuestra ubicacion actual
		float[] distancia = new float[1];

		// Without a current position, or when the text does not parse, distancia stays 0 and the
		// row shows "0 m".
		if(posicionActual != null){
			try {
				double latFicha = Double.parseDouble(getItem(position).getLatitud());
				double lngFicha = Double.parseDouble(getItem(position).getLongitud());

				Location.distanceBetween(posicionActual.getLatitude(), posicionActual.getLongitude(),
						latFicha, lngFicha, distancia);

			} catch (Exception e) {
				//si no es correcto las posiciones del texto no calculamos distancia.
			}
		}

		//Ponemos la distancia
		String textoDistancia;

		// 1534 m shows as "1.53 Km", and 999.6 m rounds to "1000 m". String.format uses the
		// default locale, so the decimal separator may be a comma.
		if(distancia[0] >= 1000){
			textoDistancia = String.format("%.2f Km", distancia[0]/1000f);				 

		}else{
			textoDistancia = String.format("%.0f m", distancia[0]);
		}

		res.setSubtitulo(getContext().getString(R.string.distancia) + textoDistancia, false);


		//Configuramos las opciones del elemento
		res.setOpenLongPressEnabled(true);
		res.setPanEnabled(true);


		//indicamos que hacer al tocar el elemento
		res.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(onItemClickListener != null)
					onItemClickListener.onItemClick((AdapterView<?>) parent,
							holderFinal.fila, position, holderFinal.fila.getId());
			}
		});

		///////////////////////////////////////////
		// Listeners de apertura
		///////////////////////////////////////////

		//Listener para cuando una fila se abre
		res.setOpenListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				//Cerramos el otro elemento
				if(posicionAbierta != position){
					// Only a different row is closed; opening the same position again leaves it as
					// it is.
					if(elementoAbierto.get() != null)
						elementoAbierto.get().cerrar();
				}

				posicionAbierta = position;
				// Opening a row ends any pan in progress, so a row is never open and panning at
				// once.
				elementoAbierto = new SoftReference<FilaListaMapa>((FilaListaMapa) v);

				//Cancelamos el pan de la ultima fila que lo estuviera haciendo
				if(ultimoElementoPan.get() != null){
					ultimoElementoPan.get().cancellPan();
					ultimoElementoPan = new SoftReference<FilaListaMapa>(null);
				}
			}
		});

		res.setPanStart(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				//Cuando una fila empieza a hacer pan solo puede existir un
				//elemento haciendo pan, asi que cancelamos el pan del anterior

				if(ultimoElementoPan.get() != null){
					ultimoElementoPan.get().cancellPan();
					ultimoElementoPan = new SoftReference<FilaListaMapa>(null);
				}

				//Cerramos el elemento abierto si no es este
				if(posicionAbierta != position){
					if(elementoAbierto.get() != null)
						elementoAbierto.get().cerrar();

					// A pan on another row closes the open row and clears the record of it.
					posicionAbierta = -1;
					elementoAbierto = new SoftReference<FilaListaMapa>(null);
				}

				ultimoElementoPan = new SoftReference<FilaListaMapa>((FilaListaMapa) v);
			}
		});

		res.setCloseListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(ultimoElementoPan.get() != null){
					FilaListaMapa elementoPan = ultimoElementoPan.get();
					// The reference is cleared before cancellPan is called, so a nested call
					// reaching this listener finds no panning row.
					ultimoElementoPan = new SoftReference<FilaListaMapa>(null);

					elementoPan.cancellPan();
				}

				// Only the row that is recorded as open clears the open state.
				if(posicionAbierta == position){
					posicionAbierta = -1;
					elementoAbierto = new SoftReference<FilaListaMapa>(null);
				}
			}
		});


		// Both branches set all three backgrounds, so a recycled row never keeps the previous
		// item's look.
		if(getItem(position).isDestacado()){
			res.getTituloYSubtitulo().setBackgroundResource(R.drawable.item_fondo_lista_destacado);
			res.getMascara().setImageResource(R.drawable.item_mascara_destacado);
			res.getCapaSuperior().setBackgroundResource(R.drawable.item_fondo_lista_destacado);
		}else{
			res.getTituloYSubtitulo().setBackgroundResource(R.drawable.item_fondo_lista_gris);
			res.getMascara().setImageResource(R.drawable.item_mascara);
			res.getCapaSuperior().setBackgroundResource(R.drawable.item_fondo_lista_gris);
		}

		//mostramos la fila abierta o cerrada segun su posicion, ya que
		//la vista puede ser reutilizada
		if(position == posicionAbierta)
			res.abrir(100000);
		else
			res.cerrar(100000);

		return res;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	/*******************************************************************************
	 ** LlevameFichaMapaListener
	 *******************************************************************************/
	public void setOnLlevameListener(LlevameFichaMapaListener onLlevameListener) {
		this.onLlevameListener = onLlevameListener;
	}

	/*******************************************************************************
	 * Recarga las distancias
	 * 
	 ******************************************************************************/
	public void refreshDistances(Location posicionActual) {
		// Rebinding every visible row recomputes their distances; a null location makes them all
		// show 0.
		this.posicionActual = posicionActual;

		notifyDataSetChanged();
	}


	private class ViewHolder {
		FilaListaMapa fila;
	}
}
