package com.fennebex.templarium.ui.activitys;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fennebex.templarium.Config;
import com.fennebex.templarium.R;
import com.fennebex.templarium.provider.TemplariumContract;
import com.fennebex.templarium.services.SyncService;
import com.fennebex.templarium.util.LogUtils;
import com.fennebex.templarium.util.MediaManager;
import com.fennebex.templarium.util.PlayServicesUtils;

/**
 * Category screen backed by a CursorLoader, with buttons to add a category, delete the
 * long-clicked one, and start a sync.
 */
public class MainActivity extends FragmentActivity implements
		LoaderManager.LoaderCallbacks<Cursor> {
	private static final String TAG = LogUtils.makeLogTag(MainActivity.class);
	
	ListView lv1;
	CursorLoader cursorLoader;
	CursorAdapter mAdapter;
		
	private static final int LOADER_ID = 1;
	String CategoriaSeleccionada = "";
	Button buttonDelete;
	Button buttonSync;		
    
    private String idiomaActualActivity = "";

    GoogleCloudMessaging gcm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MediaManager.liberarEspacio(Long.MAX_VALUE);
		setContentView(R.layout.activity_main);		

        if (PlayServicesUtils.checkGooglePlaySevices(this)){        	
        }
		
        /*
         * Añadimos un evento para el boton	"Add"
         */
		Button button = (Button) findViewById(R.id.buttonAdd);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//Insertamos un registro en la tabla Categorias con el siguiente id libre
				ContentValues values = new ContentValues();
				// The new id is MAX(categoria_id) + 1, so a maximum of 5 gives 6.
				Cursor c = getContentResolver().query(								
                                TemplariumContract.Categorias.CONTENT_URI,
								new String[] { "MAX(categoria_id) AS max"},
								null,
								null,
								null);
				
				int max = 0;
				if (c.moveToFirst()){
					do {
						max = c.getInt(0);
					} while (c.moveToNext());
				}
				c.close();
				max++;
				
				values.put("categoria_id", max);
				values.put("categoriapadre_id", -1);
				values.put("nombre", "Categoria Padre " + max);
				values.put("descripcion", "Categoria Padre " + max);				
                values.put("idioma", "ES");
				values.put("fechadesdepublicacion", 4);
				values.put("fechahastapublicacion", 7);
				values.put("imagenportada_id", 8);
                values.put("version", 1);
				
                Uri contentUri = TemplariumContract.Categorias.CONTENT_URI;
                getContentResolver().insert(contentUri, values);
				
				//Reiniciamos el loader
				getSupportLoaderManager().restartLoader(LOADER_ID, null, MainActivity.this);				
			}
		});
		
		/*Agregamos un evento al boton de Borrar
		 * Elimina la categoria memorizada en CategoriaSeleccionada
		 */
		buttonDelete = (Button) findViewById(R.id.buttonDelete);
		buttonDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//si no se ha seleccionado un elemento lo indicamos
				if (CategoriaSeleccionada.length() == 0){
					Toast.makeText(MainActivity.this, "Seleccione un elemento con Long Click", Toast.LENGTH_SHORT).show();					
				}else{			
					//Extraemos la Uri incluyendo el id
					Uri u = TemplariumContract.Categorias.buildCategoriaUri(CategoriaSeleccionada);
					// delete returns the number of rows removed, which is shown in the toast.
					int id = getContentResolver().delete(u, null,null);
					Toast.makeText(MainActivity.this, String.valueOf(id) + " registros eliminados", Toast.LENGTH_SHORT).show();
					
					// Selection and label are reset, so the next delete needs a fresh long click.
					CategoriaSeleccionada = "";
					buttonDelete.setText("Delete [ Long Click to select ]");					
					getSupportLoaderManager().restartLoader(LOADER_ID, null, MainActivity.this);				
				}
			}
		});
		
		buttonSync = (Button) findViewById(R.id.buttonSync);
		buttonSync.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this, SyncService.class);				
				startService(i);				
			}
		});
		
		/*----- Creamos el adaptador -----*/
		String[] uiBindFrom = { 
				"nombre",
				"descripcion", 
				"idioma",
				"version" };

		int[] uiBindTo = { R.id.textViewNombre, R.id.textViewdesc,
				R.id.textViewIdioma, R.id.textViewVersion };
		// Create the underlying SimpleCursorAdapter adapter class
		
        mAdapter = new SimpleCursorAdapter(this, R.layout.categoria_row, null, uiBindFrom, uiBindTo, 0);

		// get reference to the LisView 
		lv1 = (ListView) findViewById(R.id.listView1);
		
		// Assign adapter to ListView
		lv1.setAdapter(mAdapter);
		
		// Set the OnItemClickListener event
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,  View view, int position, long id) {
																													
			    Toast.makeText(MainActivity.this, 
						"Click.  Pos:" + position + " " + "Internal Id:" + id, Toast.LENGTH_SHORT).show();        		
		        
		        Intent intent = new Intent(MainActivity.this, CategoriasYFichasActivity.class);
		        Bundle b = new Bundle();
		        // id is the adapter's _id value, narrowed to int, so ids outside the int range
		        // would not arrive intact.
		        b.putInt("categoriapadre", (int)id);
		        intent.putExtras(b);	        					
				startActivity(intent);
			}
		});
		
		//Parecido a lo anterior pero para long click: memorizamos el id de la fila seleccionada
		lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			    Toast.makeText(MainActivity.this, 
				 "Long click. Pos:" + position + " Id:"+ id, Toast.LENGTH_SHORT).show();        			    
			    
                CategoriaSeleccionada = String.valueOf(id);
				buttonDelete.setText("Delete Item :" + CategoriaSeleccionada);				
				// Returning true consumes the long press, so the normal item click does not also
				// fire.
				return true;
			}
		});
				
		// init the loader we start the loader
		getSupportLoaderManager().initLoader(LOADER_ID, null, this);
		
		Config.actividadActual = MainActivity.this;
		
	}
	

	/*
	 * Carga las categorias filtrando por categoriapadre_id
	 * _id ,nombre, descripcion, idioma, version.
	 * No hay parametro de ordenacion
	 */
	@Override
	 public Loader<Cursor> onCreateLoader(int id, Bundle args) {		
		// CursorAdapter requires a column named "_id", so it must stay in the projection.
		String[] COLUMNS = new String[] {"_id",
				"nombre",
				"descripcion",
				"idioma",
				"version"};
		
	     // This is called when a new Loader needs to be created.
	     cursorLoader = new CursorLoader( this, 
                                          TemplariumContract.Categorias.CONTENT_URI, // URI
	    		                          COLUMNS, // projection fields
	    		                          "categoriapadre_id = ?",// the where clause fields
	    		                          new String[] {"-1"},// the where clause args
	    		                          null);// the sort order (default)
	     return cursorLoader;
	   }
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// A null cursor leaves the current one in place. swapCursor does not close the old cursor;
		// the loader owns and closes the cursors it delivers.
		if ((mAdapter != null) && (cursor != null)){			
			mAdapter.swapCursor(cursor);//swap the new cursor in
		} else {
			LogUtils.LOGV(TAG, "OnLoadFinished: mAdapter is null");
		}
	}
	//called when the last Cursor provided to onLoadFinished() above is about to be closed
	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
		if (mAdapter != null) {
			// The adapter drops its cursor before the loader closes it, so the list never reads a
			// closed cursor.
			mAdapter.swapCursor(null);
		} else {
			LogUtils.LOGV(TAG, "OnLoadFinished: mAdapter is null");
		}		
	}

    @Override
    protected void onResume() {
        // Play services availability is checked again on every resume; the result is not used
        // here.
        PlayServicesUtils.checkGooglePlaySevices(this);
        super.onResume();
    }
}
