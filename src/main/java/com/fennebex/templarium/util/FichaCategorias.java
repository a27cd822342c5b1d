package com.fennebex.templarium.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fennebex.templarium.R;

import java.io.File;

/**
 * 
 * @brief Class representing a sheet category
 *
 */
public class FichaCategorias extends Ficha {

    String NombreImagen;
    ImageView Imagen;

    public FichaCategorias(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Gets the image name of the file
     * 
     * @return The image name of the file
     */
    public String getImagen() {
        return NombreImagen;
    }

    /**
     * Sets the name of the image file
     * 
     * @param imagen
     *            Name of the image file
     */
    public void setImagen(String imagen) {

        // Uses the same folder rule as setIcono. The layout must contain R.id.imagen_categoria,
        // and a missing file leaves the image empty.
        Imagen = (ImageView) findViewById(R.id.imagen_categoria);
        NombreImagen = imagen;
        File fich = new File(Environment.getExternalStorageDirectory() + "/TemplariumMedia/" + imagen);
        Bitmap image = BitmapFactory.decodeFile(fich.getAbsolutePath());
        Drawable imagenn = new BitmapDrawable(getResources(), image);
        Imagen.setImageDrawable(imagenn);

    }

}
