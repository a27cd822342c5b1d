package com.fennebex.templarium.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennebex.templarium.R;

import java.io.File;

/**
 * 
 * @brief Class representing a sheet
 *
 */
public class Ficha extends RelativeLayout {

    /**
     * The child views are looked up only inside the setters. getTitulo and getDescripcion throw
     * NullPointerException until setTitulo or setDescripcion has run.
     */
    String nombreIcono;
    ImageView Icono;
    TextView Titulo;
    TextView descripcion;
    String Tipo;
    int id_padre;

    /**
     * Returns the description of the sheet
     * 
     * @return The description of the sheet
     */
    public String getDescripcion() {
        // Concatenating with "" turns the CharSequence from the TextView into a String.
        return "" + descripcion.getText();
    }

    /**
     * Returns the icon of the sheet
     * 
     * @return The icon of the sheet
     */
    public String getIcono() {
        return nombreIcono;
    }

    /**
     * Sets the description of the sheet
     * 
     * @param descripcion
     *            The description of the sheet
     */
    public void setDescripcion(String descripcion) {
        // The layout must contain R.id.descripcion_categoria. The view is looked up again on every
        // call.
        this.descripcion = (TextView) findViewById(R.id.descripcion_categoria);
        this.descripcion.setText(descripcion);
    }

    /**
     * Returns the title of the sheet
     * 
     * @return The title of the sheet
     */
    public String getTitulo() {
        return "" + Titulo.getText();
    }

    /**
     * Gets the type of the sheet
     * 
     * @return The type of the sheet
     */
    public String getTipo() {
        return Tipo;
    }

    /**
     * Sets the type of the sheet
     * 
     * @param tipo
     *            The type of the sheet
     */
    public void setTipo(String tipo) {
        Tipo = tipo;
    }

    /**
     * Returns the id of the father
     * 
     * @return The id of the father
     */
    public int getid_padre() {
        return id_padre;
    }

    /**
     * Sets the ID
     * 
     * @param ID
     *            The ID
     */
    public void setID(int ID) {
        // Writes the value read back by getid_padre.
        this.id_padre = ID;
    }

    public Ficha(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the content
     * 
     * @param Cont
     *            The content
     */
    public void setContenido(View Cont) {

    }

    /**
     * Sets the icon
     * 
     * @param icono
     *            The icon
     */
    public void setIcono(String icono) {
        // The file is read from external storage under "/TemplariumMedia/" plus the given name. If
        // it is missing or cannot be decoded, BitmapFactory returns null and the icon shows
        // nothing. colocarPaddingCabeza is called afterwards so subclasses can adjust the header.
        Icono = (ImageView) findViewById(R.id.icono_categoria);
        nombreIcono = icono;
        File fich = new File(Environment.getExternalStorageDirectory() + "/TemplariumMedia/" + icono);
        Bitmap image = BitmapFactory.decodeFile(fich.getAbsolutePath());
		Drawable imagenn = new BitmapDrawable(getResources(), image);
        Icono.setImageDrawable(imagenn);
        colocarPaddingCabeza();
    }

    /**
     * Sets the title
     * 
     * @param tit
     *            The title
     */
    public void setTitulo(String tit) {
        Titulo = (TextView) findViewById(R.id.titulo_categoria);

        Titulo.setText(tit);
    }

    /**
     * Place padding header
     */
    public void colocarPaddingCabeza() {

    }

    /**
     * Place padding header with value
     * 
     * @param valor
     *            Padding value
     */
    public void colocarPaddingCabezaValorDer(float valor) {

    }

    /**
     * Place padding header with value
     * 
     * @param valor
     *            Padding value
     */
    public void colocarPaddingCabezaValorIzq(float valor) {

    }

}
