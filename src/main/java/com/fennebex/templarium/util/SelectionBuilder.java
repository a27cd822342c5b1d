package com.fennebex.templarium.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Construye la selección SQL de una consulta o un borrado. Cada where se une a los anteriores con
 * AND; sus valores se pasan como parámetros.
 */
public class SelectionBuilder {
    private String mTable = null;
    private final HashMap<String, String> mProjectionMap = new HashMap<>();
    private final StringBuilder mSelection = new StringBuilder();
    private final ArrayList<String> mSelectionArgs = new ArrayList<>();

    public SelectionBuilder table(String table) {
        mTable = table;
        return this;
    }

    /**
     * Añade una condición. Una selección vacía o null no añade nada.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (mSelection.length() > 0) {
            mSelection.append(" AND ");
        }
        mSelection.append("(").append(selection).append(")");
        if (selectionArgs != null) {
            mSelectionArgs.addAll(Arrays.asList(selectionArgs));
        }
        return this;
    }

    /**
     * La columna column de la proyección se calcula con la expresión SQL toClause.
     */
    public SelectionBuilder map(String column, String toClause) {
        mProjectionMap.put(column, toClause + " AS " + column);
        return this;
    }

    private String getSelection() {
        return mSelection.toString();
    }

    private String[] getSelectionArgs() {
        return mSelectionArgs.toArray(new String[mSelectionArgs.size()]);
    }

    private void mapColumns(String[] columns) {
        for (int i = 0; i < columns.length; i++) {
            final String target = mProjectionMap.get(columns[i]);
            if (target != null) {
                columns[i] = target;
            }
        }
    }

    /**
     * Ejecuta la consulta; con columns null devuelve todas las columnas.
     */
    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
        if (columns != null) {
            columns = columns.clone();
            mapColumns(columns);
        }
        return db.query(mTable, columns, getSelection(), getSelectionArgs(), null, null, orderBy);
    }

    /**
     * Borra las filas seleccionadas y devuelve cuántas eran.
     */
    public int delete(SQLiteDatabase db) {
        return db.delete(mTable, getSelection(), getSelectionArgs());
    }
}
