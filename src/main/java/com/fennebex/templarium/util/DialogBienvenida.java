/*
 * A help dialog that pages through four help screens in a ViewPager, each built from a string
 * title, string text and an image read from the app assets, while four bullet images mark the
 * current page. The constructor runs findViews, crearTextos, initViews and setListeners in that
 * order, because each step uses what the previous one prepared. The page-change listener keeps
 * posActual in step with the pager and refreshes the bullets. Callers attach the actions for the
 * button and the close image through the two public setters.
 */
package com.fennebex.templarium.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.fennebex.templarium.Config;
import com.fennebex.templarium.R;
import com.fennebex.templarium.adapters.ViewPagerAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 
 * @brief Utility class for showing the welcome dialog
 *
 */
public class DialogBienvenida extends Dialog {
    /**
     * The textos list is created in findViews, which must run before crearTextos fills it and
     * before initViews sizes the adapter from it.
     */
    ViewPagerAdapter adapter;
    ViewPager myPager;
    ArrayList<PaginaAyuda> textos;
    private ImageView img1;
    private ImageView img2;
    private ImageView img3;
    private ImageView img4;
    private Button cmdSiguiente;
    private ImageView imgCerrar;

    /**
     * A 1-based page index matching the cases in marcar; onPageSelected adds 1 to the ViewPager's
     * 0-based position.
     */
    int posActual = 1;

    public DialogBienvenida(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
        // Android requires requestWindowFeature to run before setContentView, and the views can
        // only be found after setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.dialogo_ayuda);
        findViews();
        crearTextos();
        initViews();
        setListeners();
        marcar(posActual);
        cmdSiguiente.setEnabled(true);
    }

	/**
	 * 
	 * Listeners
	 */
    private void setListeners() {
        myPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Converts the pager's 0-based index to the 1-based numbering used by marcar and
                // compared against textos.size().
                posActual = position + 1;

                if (posActual == textos.size()) {
                    cmdSiguiente.setText(getContext().getString(R.string.entendido));
                } else {
                    cmdSiguiente.setText(getContext().getString(R.string.entendido));
                }
                marcar(posActual);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Positions 1 to 4 each light exactly one bullet and dim the other three. Any other value
     * matches no case and leaves the bullets as they were.
     */
    private void marcar(int posicion) {
        switch (posicion) {
            case 1:
                img1.setImageResource(R.drawable.active_help_bullet);
                img2.setImageResource(R.drawable.pasive_help_bullet);
                img3.setImageResource(R.drawable.pasive_help_bullet);
                img4.setImageResource(R.drawable.pasive_help_bullet);
                break;
            case 2:
                img1.setImageResource(R.drawable.pasive_help_bullet);
                img2.setImageResource(R.drawable.active_help_bullet);
                img3.setImageResource(R.drawable.pasive_help_bullet);
                img4.setImageResource(R.drawable.pasive_help_bullet);
                break;
            case 3:
                img1.setImageResource(R.drawable.pasive_help_bullet);
                img2.setImageResource(R.drawable.pasive_help_bullet);
                img3.setImageResource(R.drawable.active_help_bullet);
                img4.setImageResource(R.drawable.pasive_help_bullet);
                break;
            case 4:
                img1.setImageResource(R.drawable.pasive_help_bullet);
                img2.setImageResource(R.drawable.pasive_help_bullet);
                img3.setImageResource(R.drawable.pasive_help_bullet);
                img4.setImageResource(R.drawable.active_help_bullet);
                break;

        }
    }

    /**
     * Pages are added in a fixed order inside one try block. If any image fails to open, the
     * IOException skips the remaining pages, so the list, and therefore the adapter, holds fewer
     * pages.
     */
    private void crearTextos() {
        try {
            PaginaAyuda p1 = new PaginaAyuda(getContext().getString(R.string.bienvenidos), getContext().getString(R.string.pagina_1_texto), null, null,
                    cargarImagen("imagenes/ayuda_1.JPG"), null, null, null);
            textos.add(p1);

            PaginaAyuda p2 = new PaginaAyuda(getContext().getString(R.string.opciones_de_ficha), getContext().getString(R.string.pagina_2_texto), null, null,
                    cargarImagen("imagenes/ayuda_2.png"), null, null, null);
            textos.add(p2);

            PaginaAyuda p3 = new PaginaAyuda(getContext().getString(R.string.menu_lateral), getContext().getString(R.string.pagina_3_texto), null, null,
                    cargarImagen("imagenes/ayuda_3.png"), null, null, null);
            textos.add(p3);

            PaginaAyuda p4 = new PaginaAyuda(getContext().getString(R.string.notificaciones_dialogo), getContext().getString(R.string.pagina_4_texto), null, null,
                    cargarImagen("imagenes/ayuda_4.png"), null, null, null);
            textos.add(p4);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the file from the app's assets and decodes it into a Drawable; the finally block
     * closes the stream even if decoding throws.
     */
    private Drawable cargarImagen(String ruta) throws IOException {
        InputStream is = getContext().getAssets().open(ruta);
        try {
            return Drawable.createFromStream(is, null);
        } finally {
            is.close();
        }
    }

    private void initViews() {
        // The page count is taken from textos, so this must run after crearTextos.
        adapter = new ViewPagerAdapter(getContext(), textos.size(), textos);
        myPager.setAdapter(adapter);
        myPager.setCurrentItem(0);
        // Calls Util.setMostrarAyuda with Config.actividadActual and true when the dialog is
        // constructed, whether or not show is called afterwards.
        Util.setMostrarAyuda(Config.actividadActual, true);
    }

    private void findViews() {
        textos = new ArrayList<PaginaAyuda>();
        myPager = (ViewPager) findViewById(R.id.reviewpager);
        cmdSiguiente = (Button) findViewById(R.id.cmd_siguiente);
        img1 = (ImageView) findViewById(R.id.img_1);
        img2 = (ImageView) findViewById(R.id.img_2);
        img3 = (ImageView) findViewById(R.id.img_3);
        img4 = (ImageView) findViewById(R.id.img_4);
        imgCerrar = (ImageView) findViewById(R.id.img_cerrar_dialogo);

    }

    /**
     * Replaces any earlier listener on the button. Nothing in this class calls dismiss, so closing
     * the dialog from the button is up to the listener passed in.
     */
    public void setOnClickEntendido(View.OnClickListener listener) {
        cmdSiguiente.setOnClickListener(listener);
    }

    /**
     * Replaces any earlier listener on the close image; as with the button, nothing here dismisses
     * the dialog unless the supplied listener does.
     */
    public void setOnClickCerrar(View.OnClickListener listener) {
        imgCerrar.setOnClickListener(listener);
    }

}
