/*
 * Lists the items under one parent category, whose id comes from the launching intent's
 * "categoriapadre" extra, and lets the user add rows beneath it or step down into a child
 * category. A CursorLoader queries an items URI built from a fixed "es" locale, the parent id and
 * the current date, and onLoadFinished hands the cursor to a SimpleCursorAdapter that starts with
 * no cursor. The add-ficha and add-category buttons each insert a row with the next free id and
 * then restart the loader so the list re-queries. Tapping a row marked "CATEGORIA" opens another
 * instance of this activity with that row's id as the new parent.
 */
package com.fennebex.templarium.ui.activitys;

import android.content.ContentProviderOperation;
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
import android.widget.TextView;

import com.fennebex.templarium.Config;
import com.fennebex.templarium.R;
import com.fennebex.templarium.provider.TemplariumContract;
import com.fennebex.templarium.util.LogUtils;
import com.fennebex.templarium.util.PlayServicesUtils;
import com.fennebex.templarium.util.Util;

import java.util.ArrayList;

public class CategoriasYFichasActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	private static final String TAG = LogUtils.makeLogTag(CategoriasYFichasActivity.class);    //LogUtils

	private static final int LOADER_ID = 1;

	/**
	 * Stays -1 only until onCreate reads the extra; onCreateLoader builds its URI from it, which
	 * is why initLoader is called after the extra is read.
	 */
	int CategoriaPadre = -1;

	Button buttonDelete;

	CursorLoader cursorLoader;
	ListView lv1;
	CursorAdapter mAdapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categoriasyfichas);

		// The intent must carry extras or this dereference fails; Bundle.getInt returns 0 when the
		// key is absent, so a missing key makes 0 the parent.
		CategoriaPadre = getIntent().getExtras().getInt("categoriapadre");

		Button buttonAddFicha = (Button) findViewById(R.id.buttonAddFicha);
		buttonAddFicha.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The new id is MAX(ficha_id) + 1, so if the maximum is 12 the new ficha gets 13
				// and, with parent 5, is named "Ficha 13 hija de 5"; if no row comes back, max
				// stays 0 and the first id is 1.
				Cursor fichas = CategoriasYFichasActivity.this.getContentResolver().query(TemplariumContract.Fichas.CONTENT_URI,
						new String[]{"MAX(ficha_id) AS max"}, null, null, null);

				int max = 0;
				if (fichas.moveToFirst()) {
					do {
						max = fichas.getInt(0);
					} while (fichas.moveToNext());
				}
				fichas.close();
				max++;

				ArrayList<ContentProviderOperation> op_list = new ArrayList<ContentProviderOperation>();

				ContentValues fichanueva = new ContentValues();
				fichanueva.put("ficha_id", max);
				fichanueva.put("nombre", "Ficha " + max + " hija de " + CategoriaPadre);
				fichanueva.put("descripcion", "Ficha " + max + " hija de " + CategoriaPadre);
				fichanueva.put("descripcioncorta", "F. " + max + " h. de " + CategoriaPadre);
				fichanueva.put("idioma", "ES");
				fichanueva.put("fechadesdepublicacion", 4);
				fichanueva.put("fechahastapublicacion", 7);
				fichanueva.put("imagenportada_id", 8);
				fichanueva.put("version", 1);

				// The ficha insert and the insert of its link row are queued together and sent in
				// one applyBatch call.
				op_list.add(ContentProviderOperation.newInsert(TemplariumContract.Fichas.CONTENT_URI)
						.withValues(fichanueva)
						.build());


				ContentValues temp = new ContentValues();
				// The link row takes the id read back from the ficha values, so both inserts share
				// the same number.
				temp.put("FICHA_ID", fichanueva.getAsInteger("ficha_id"));
				temp.put("categoria_id", CategoriaPadre);
				temp.put("version", 1);

				op_list.add(ContentProviderOperation.newInsert(TemplariumContract.CategoriasFichas.CONTENT_URI)
						.withValues(temp)
						.build());


				// A failed batch is only logged, and the loader is restarted whether or not the
				// batch succeeded.
				try {
					CategoriasYFichasActivity.this.getContentResolver().applyBatch("com.fennebex.templarium", op_list);
				} catch (Exception e) {
					LogUtils.LOGE(TAG, e.getMessage(), e);
				}

				// restartLoader discards the current loader and queries again, so the new row
				// shows up; initLoader would keep the existing loader.
				CategoriasYFichasActivity.this.getSupportLoaderManager().restartLoader(LOADER_ID, null, CategoriasYFichasActivity.this);

			}
		});


		Button buttonAddCategoria = (Button) findViewById(R.id.buttonAddCategoria);
		buttonAddCategoria.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Uses the same MAX + 1 scheme on categoria_id, and categoriapadre_id places the
				// new category under the current parent. Here a single insert is used, not a
				// batch.
				Cursor fichas = CategoriasYFichasActivity.this.getContentResolver().query(TemplariumContract.Categorias.CONTENT_URI,
						new String[]{"MAX(categoria_id) AS max"}, null, null, null);

				int max = 0;
				if (fichas.moveToFirst()) {
					do {
						max = fichas.getInt(0);
					} while (fichas.moveToNext());
				}
				fichas.close();
				max++;

				ContentValues temp = new ContentValues();
				temp.put("categoria_id", max);
				temp.put("categoriapadre_id", CategoriaPadre);
				temp.put("nombre", "Categoria " + max + " hija de " + CategoriaPadre);
				temp.put("descripcion", "Categoria " + max + " hija de " + CategoriaPadre);
				temp.put("idioma", "ES");
				temp.put("fechadesdepublicacion", 4);
				temp.put("fechahastapublicacion", 7);
				temp.put("imagenportada_id", 8);
				temp.put("version", 1);

				CategoriasYFichasActivity.this.getContentResolver().insert(TemplariumContract.Categorias.CONTENT_URI, temp);

				CategoriasYFichasActivity.this.getSupportLoaderManager().restartLoader(LOADER_ID, null, CategoriasYFichasActivity.this);
			}
		});

		//TODO ACABAR ESTO
		buttonDelete = (Button) findViewById(R.id.buttonDelete);
		buttonDelete.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			}
		});

		// The columns bind in order to the three text views, so "tipo" ends up in textViewdesc,
		// which the item click handler reads.
		String[] uiBindFrom = {"nombre", "tipo", "descripcion"};


		// Built with a null cursor; the rows only appear once onLoadFinished swaps a cursor in.
		mAdapter = new SimpleCursorAdapter(
				this,
				R.layout.categoria_row,
				null,
				uiBindFrom,
				new int[]{R.id.textViewNombre, R.id.textViewdesc, R.id.textViewIdioma},
				0);


		lv1 = (ListView) findViewById(R.id.listView1);
		lv1.setAdapter(mAdapter);

		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				TextView tv = (TextView) view.findViewById(R.id.textViewdesc);
				// Only rows whose tipo text is "CATEGORIA" open a new level. The id passed on is
				// the adapter's row id, which CursorAdapter takes from the cursor's _id column,
				// cast to int.
				if (tv.getText().toString().equals("CATEGORIA")) {


					Intent intent = new Intent(CategoriasYFichasActivity.this, CategoriasYFichasActivity.class);
					Bundle b = new Bundle();
					b.putInt("categoriapadre", (int) id);
					intent.putExtras(b);

					CategoriasYFichasActivity.this.startActivity(intent);


				}
			}
		});

		lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			// Returning false leaves the long click unconsumed, so it is not treated as handled.
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				//TODO MOSTRAR MENUCONTEXTUAL
				return false;
			}
		});

		//Loaders!
		getSupportLoaderManager().initLoader(LOADER_ID, null, this);

		// Stores this activity in the static field shared through Config.
		Config.actividadActual = this;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		String locale = "es";



		// Items are filtered by the fixed locale, the parent id as a string, and today's date as a
		// string from Util.
		final Uri CONTENT_URI_ITEMS = TemplariumContract.Items.buildItemsConPadreUri(locale, Integer.toString(CategoriaPadre), Util.getFechaActualEnString());

		cursorLoader = new CursorLoader(
				this,
				CONTENT_URI_ITEMS,
				null,
				null,
				null,
				null
		);

		return cursorLoader;
	}



	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		// A null cursor leaves the adapter's current cursor in place.
		if (mAdapter != null && data != null) {
			mAdapter.swapCursor(data);
		} else {
			LogUtils.LOGV(TAG, "OnLoadFinished: mAdapter is null");
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (mAdapter != null) {
			// Clears the adapter's cursor when the loader is reset, so the list no longer reads
			// from the old cursor.
			mAdapter.swapCursor(null);
		} else {
			LogUtils.LOGV(TAG, "OnLoadFinished: mAdapter is null");
		}
	}


	/**
	 * When resuming, check Google Play Services on the device.
	 */
	@Override
	protected void onResume() {
		// The Play Services check runs before super.onResume.
		PlayServicesUtils.checkGooglePlaySevices(this);
		super.onResume();
	}
}
