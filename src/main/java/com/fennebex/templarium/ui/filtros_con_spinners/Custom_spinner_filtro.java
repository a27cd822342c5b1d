/*
 * Builds a two-button filter bar in code, with one shared dropdown area below it that shows either
 * an option list or a calendar, and reports the user's choices through two listeners. The
 * constructor builds the views in a fixed order: the root vertical layout first, then the button
 * row, the list, the calendar fragment with its "any date" text, and finally the click handlers.
 * Each later step adds children to the root made first. The flags isClickPrimero and
 * isClickSegundo record which button has its dropdown open, and the list's item handler reads them
 * to decide whether a row index refers to itemsUno or itemsDos. In event mode the second button
 * opens the calendar instead of itemsDos, and dates are reported as day-month-year text joined by
 * dashes.
 */
package com.fennebex.templarium.ui.filtros_con_spinners;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.antony.calendario.mymodule.app.CaldroidFragment;
import com.antony.calendario.mymodule.app.CaldroidListener;
import com.fennebex.templarium.Config;
import com.fennebex.templarium.R;
import com.fennebex.templarium.ui.filtro.onFilterListener;
import com.fennebex.templarium.util.Typefaces;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Custom_spinner_filtro {

	/**
	 * Which button currently has its dropdown open. Button clicks keep at most one of these true,
	 * but the public setters can set both.
	 */
	boolean isClickPrimero, isClickSegundo;

	FragmentActivity context;
	Button cmdPrimero, cmdSegundo;
	LinearLayout linearGeneral, contenedorBotones;
	ListView listaFiltrado;
	CaldroidFragment calendarView;
	FrameLayout fragmentLayout;

	ArrayList<String> itemsUno, itemsDos;

	TextView textLimpiar;

	/**
	 * When true, the second button opens the calendar instead of the itemsDos list. Only
	 * setEventos assigns it.
	 */
	boolean eventos;
	/**
	 * Shared by the calendar listener, so the button text and the value sent to
	 * onFilterOrderListener use the same dd-MM-yyyy form.
	 */
	SimpleDateFormat formatter;

	public onFilterListener onFilterListener;
	private onFilterOrderListener onFilterOrderListener;

	/**
	 * The last option picked from itemsUno, handed to each new adapter built for the first list.
	 */
	String entidadAbierta = "";
	/**
	 * The last option picked from itemsDos. It is reset to empty whenever a new itemsUno option is
	 * chosen.
	 */
	String filtroAbierto = "";

	/**
	 * crearView must run first because every other builder adds children to linearGeneral.
	 * crearCalendario must run before crearListeners, which attaches a handler to textLimpiar.
	 * itemsDos stays null until setItemsDos or setEventos(false) is called, so the second button
	 * shows no list before then.
	 */
	public Custom_spinner_filtro(FragmentActivity contexto, ArrayList<String> itemsUno) {

		this.context = contexto;
		this.itemsUno = itemsUno;
		formatter = new SimpleDateFormat("dd-MM-yyyy");

		crearView();
		crearBotones();
		crearLista();

		crearCalendario();

		crearListeners();

		linearGeneral.requestLayout();
	}

	private void crearCalendario() {

		calendarView = new CaldroidFragment();
		fragmentLayout = new FrameLayout(context);
		// The container needs an id before the transaction at the add call targets it by that id.
		fragmentLayout.setId(1);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		fragmentLayout.setLayoutParams(params);
		fragmentLayout.setVisibility(View.GONE);

		FragmentTransaction transaction = context.getSupportFragmentManager().beginTransaction();

		// A picked date is written to the second button, the calendar and reset text are hidden,
		// the open flag is cleared and the formatted date is reported.
		calendarView.setCaldroidListener(new CaldroidListener() {

			@Override
			public void onSelectDate(Date date, View view) {

				cmdSegundo.setText(formatter.format(date));

				fragmentLayout.setVisibility(View.GONE);
				textLimpiar.setVisibility(View.GONE);
				linearGeneral.setBackgroundColor(Config.actividadActual.getResources().getColor(R.color.transparente));

				isClickSegundo = false;
				linearGeneral.setClickable(false);

				if (onFilterOrderListener != null)
					onFilterOrderListener.onFilter(formatter.format(date));
			}

		});

		Bundle args = new Bundle();
		// La semana del calendario empieza en lunes
		args.putInt("startDayOfWeek", 2);
		calendarView.setArguments(args);

		// commit only schedules the add. The container is attached to linearGeneral right after
		// and stays hidden until mostrarCalendario.
		transaction.add(fragmentLayout.getId(), calendarView);
		transaction.commit();

		linearGeneral.addView(fragmentLayout);

		// Shown beneath the calendar. Its click handler resets the second button to the any-date
		// label.
		textLimpiar = new TextView(context);
		LinearLayout.LayoutParams parametrosLimpiar = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textLimpiar.setLayoutParams(parametrosLimpiar);

		textLimpiar.setText(context.getString(R.string.cualquier_fecha));
		textLimpiar.setTypeface(Typefaces.getNormalTypeface());
		textLimpiar.setTextColor(Config.actividadActual.getResources().getColor(R.color.blanco));
		textLimpiar.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.actividadActual.getResources().getDimension(R.dimen.tamano_titulo_ficha_mapa));
		textLimpiar.setClickable(true);

		textLimpiar.setPadding(5, 30, 5, 30);
		textLimpiar.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

		textLimpiar.setVisibility(View.GONE);
		linearGeneral.setBackgroundColor(Config.actividadActual.getResources().getColor(R.color.transparente));
		linearGeneral.addView(textLimpiar);

	}

	private void crearView() {

		// The null check means a second call would not replace an existing root.
		if (linearGeneral == null) {
			linearGeneral = new LinearLayout(context);
			linearGeneral.setFocusable(true);
			RelativeLayout.LayoutParams paramsGeneral = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			linearGeneral.setLayoutParams(paramsGeneral);
			linearGeneral.setOrientation(LinearLayout.VERTICAL);
		}

	}

	/**
	 * Each string is parsed as dd-MM-yyyy. Entries that fail to parse are skipped after their
	 * stack trace is printed, and each parsed date gets the highlight text color in the calendar.
	 */
	public void setListaDiasDeEventos(String[] listaFechas) {

		for (int i = 0; i < listaFechas.length; i++) {
			String dtStart = listaFechas[i];
			SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
			Date date = null;
			try {
				date = format.parse(dtStart);
				System.out.println(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			if (date != null) {
				if (calendarView != null) {
					calendarView.setTextColorForDate(R.color.verde_bolsa, date);
				}
			}

		}

	}

	/**
	 * Crea los botones para mostrar la lista con las opciones a seleccionar o el
	 * calendario
	 */
	private void crearBotones() {

		// The row holds cmdPrimero, a 1-pixel vertical divider and cmdSegundo. Both buttons have
		// width 0 and weight 1, so they split the row evenly. The resulting child order of
		// linearGeneral is: row, horizontal line, list, calendar container, reset text.
		if (contenedorBotones == null) {

			contenedorBotones = new LinearLayout(context);
			LinearLayout.LayoutParams paramsContenedorBotones = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.alto_fila_lista_filtro));
			contenedorBotones.setLayoutParams(paramsContenedorBotones);
			contenedorBotones.setOrientation(LinearLayout.HORIZONTAL);
			contenedorBotones.setBackgroundColor(context.getResources().getColor(R.color.negro_90));
			linearGeneral.addView(contenedorBotones);

			cmdPrimero = new Button(context);
			LinearLayout.LayoutParams paramsBotonPrimero = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
			cmdPrimero.setLayoutParams(paramsBotonPrimero);
			cmdPrimero.setTypeface(Typefaces.getNormalTypeface());
			cmdPrimero.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.tamano_titulo_ficha_mapa));
			cmdPrimero.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			cmdPrimero.setBackgroundColor(context.getResources().getColor(R.color.transparente));
			cmdPrimero.setTextColor(context.getResources().getColor(R.color.blanco));
			contenedorBotones.addView(cmdPrimero);

			ImageView imgvertical = new ImageView(context);
			LinearLayout.LayoutParams paramImgVertical = new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT);
			imgvertical.setLayoutParams(paramImgVertical);
			imgvertical.setBackgroundColor(context.getResources().getColor(R.color.color_diviones_spinners));
			contenedorBotones.addView(imgvertical);

			cmdSegundo = new Button(context);
			LinearLayout.LayoutParams paramsBotonSegundo = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
			cmdSegundo.setLayoutParams(paramsBotonSegundo);
			cmdSegundo.setTypeface(Typefaces.getNormalTypeface());
			cmdSegundo.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.tamano_titulo_ficha_mapa));
			cmdSegundo.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			cmdSegundo.setBackgroundColor(context.getResources().getColor(R.color.transparente));
			cmdSegundo.setTextColor(context.getResources().getColor(R.color.blanco));
			contenedorBotones.addView(cmdSegundo);

			ImageView imghorizontal = new ImageView(context);
			LinearLayout.LayoutParams paramImgHorizontal = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
			imghorizontal.setLayoutParams(paramImgHorizontal);
			imghorizontal.setBackgroundColor(context.getResources().getColor(R.color.color_diviones_spinners));
			linearGeneral.addView(imghorizontal);
		}

	}

	/**
	 * Crea la lista para mostrar las opciones a seleccionar
	 */
	private void crearLista() {

		// A single list serves both buttons, and its adapter is replaced each time either button
		// opens it. It starts hidden and fills the remaining height.
		listaFiltrado = new ListView(context);
		LinearLayout.LayoutParams paramsLista = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		listaFiltrado.setLayoutParams(paramsLista);
		listaFiltrado.setVisibility(View.GONE);
		listaFiltrado.setBackgroundColor(context.getResources().getColor(R.color.negro_90));
		listaFiltrado.setDivider(context.getResources().getDrawable(R.drawable.transparent_divider));
		listaFiltrado.setDividerHeight(0);
		linearGeneral.addView(listaFiltrado);

	}

	private void crearListeners() {

		// Toggles the first dropdown. Opening builds an adapter from itemsUno, shows the list and
		// hides the calendar. Closing only hides the list. If itemsUno is null the flag is still
		// set although nothing is shown.
		cmdPrimero.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isClickPrimero == false) {

					isClickPrimero = true;
					isClickSegundo = false;

					if (itemsUno != null) {
						AdapterSpinnerFiltro adapter_cmdPrimero = new AdapterSpinnerFiltro(context, itemsUno, entidadAbierta, true);
						listaFiltrado.setAdapter(adapter_cmdPrimero);

						listaFiltrado.setVisibility(View.VISIBLE);
						linearGeneral.requestLayout();
					}

					if (calendarView != null) {
						fragmentLayout.setVisibility(View.GONE);
						textLimpiar.setVisibility(View.GONE);
						linearGeneral.setBackgroundColor(Config.actividadActual.getResources().getColor(R.color.transparente));
					}

					linearGeneral.setClickable(false);

				} else {

					isClickPrimero = false;
					isClickSegundo = false;

					linearGeneral.setClickable(false);
					listaFiltrado.setVisibility(View.GONE);
					linearGeneral.requestLayout();

				}

			}
		});

		// First closes the first button's list if it is open, then toggles this button's dropdown:
		// the calendar in event mode, otherwise the itemsDos list. With itemsDos null outside
		// event mode, the flag goes true with nothing shown, and the next click closes it.
		cmdSegundo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (eventos == true) {
					if (!cmdSegundo.equals(context.getString(R.string.cualquier_fecha))) {
					}
				}

				if (isClickPrimero == true) {
					isClickPrimero = false;
					listaFiltrado.setVisibility(View.GONE);
				}

				if (isClickSegundo == false) {

					isClickSegundo = true;

					if (eventos == true) {
						mostrarCalendario();

					} else if (itemsDos != null) {
						AdapterSpinnerFiltro adapter_cmdSegundo = new AdapterSpinnerFiltro(context, itemsDos, filtroAbierto, false);

						listaFiltrado.setAdapter(adapter_cmdSegundo);

						listaFiltrado.setVisibility(View.VISIBLE);

						linearGeneral.requestLayout();
					}

				} else {

					if (listaFiltrado != null) {
						listaFiltrado.setVisibility(View.GONE);
					}
					linearGeneral.setBackgroundColor(0);

					if (calendarView != null) {
						fragmentLayout.setVisibility(View.GONE);
						textLimpiar.setVisibility(View.GONE);
						linearGeneral.setBackgroundColor(Config.actividadActual.getResources().getColor(R.color.transparente));
					}

					isClickSegundo = false;
					linearGeneral.setClickable(false);
				}

				linearGeneral.requestLayout();

			}
		});

		// The row position indexes whichever list the open flag names. For example, with itemsDos
		// holding distance and name, tapping position 1 sets the button to the name label, sends
		// that text to onFilterOrderListener and stores it in filtroAbierto.
		listaFiltrado.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// isClickPrimero is checked first, so if both flags are true the row is read from
				// itemsUno.
				if (isClickPrimero) {
					isClickPrimero = false;
					cmdPrimero.setText(itemsUno.get(position));

					if (onFilterListener != null) {
						onFilterListener.onFilter(itemsUno.get(position).toString());
					}

					entidadAbierta = itemsUno.get(position);
					// Clearing this means the next itemsDos adapter is built with an empty
					// selection after a new itemsUno choice.
					filtroAbierto = "";

				} else if (isClickSegundo) {
					isClickSegundo = false;
					linearGeneral.setClickable(false);

					// In event mode the button text and listener are left untouched, but
					// filtroAbierto is still updated below.
					if (eventos == false) {
						cmdSegundo.setText(itemsDos.get(position));

						if (onFilterOrderListener != null)
							onFilterOrderListener.onFilter(itemsDos.get(position).toString());
					}

					filtroAbierto = itemsDos.get(position);

				}

				listaFiltrado.setVisibility(View.GONE);

				linearGeneral.requestLayout();

			}

		});

		// Sends the any-date label itself to onFilterOrderListener. The listener therefore
		// receives either a dd-MM-yyyy string or that label.
		textLimpiar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				cmdSegundo.setText(Config.actividadActual.getResources().getString(R.string.cualquier_fecha));

				fragmentLayout.setVisibility(View.GONE);
				textLimpiar.setVisibility(View.GONE);
				linearGeneral.setBackgroundColor(Config.actividadActual.getResources().getColor(R.color.transparente));

				if (onFilterOrderListener != null)
					onFilterOrderListener.onFilter(cmdSegundo.getText().toString());

				isClickSegundo = false;
				linearGeneral.setClickable(false);
			}
		});

	}

	public ArrayList<String> getItemsUno() {
		return itemsUno;
	}

	public void setItemsUno(ArrayList<String> itemsUno) {
		this.itemsUno = itemsUno;

		// The button shows the first item, or "No hay" for an empty list. A null list throws here.
		if (itemsUno.size() != 0) {
			cmdPrimero.setText(itemsUno.get(0));
		} else {
			cmdPrimero.setText("No hay");
		}

		cmdPrimero.requestLayout();
	}

	/**
	 * Replaces the items without changing the button text.
	 */
	public void setItemsUnoSin(ArrayList<String> itemsUno) {
		this.itemsUno = itemsUno;
		cmdPrimero.requestLayout();
	}

	public ArrayList<String> getItemsDos() {
		return itemsDos;
	}

	public void setItemsDos(ArrayList<String> itemsDos) {
		this.itemsDos = itemsDos;

		// For an empty list the current button text is kept.
		if (itemsDos.size() != 0)
			cmdSegundo.setText(itemsDos.get(0));

		cmdSegundo.requestLayout();
	}

	public LinearLayout getView() {
		return linearGeneral;
	}

	public void setFilterListener(onFilterListener _onFilterListener) {
		onFilterListener = _onFilterListener;
	}

	public void setFilterOrderListener(onFilterOrderListener _onFilterOrderListener) {
		onFilterOrderListener = _onFilterOrderListener;
	}

	public boolean isEventos() {
		return eventos;
	}

	/**
	 * In non-event mode a two-entry list is built (distance, name). setItemsDos then replaces the
	 * order label with the first entry. In event mode itemsDos is left as it was. eventos is
	 * assigned last.
	 */
	public void setEventos(boolean _eventos) {

		if (_eventos == false) {
			itemsDos = new ArrayList<String>();

			cmdSegundo.setText(context.getString(R.string.ordenar_filtro));
			itemsDos.add(context.getString(R.string.distancia_filtro));
			itemsDos.add(context.getString(R.string.nombre_filtro));
			setItemsDos(itemsDos);

		} else {
			cmdSegundo.setText(context.getString(R.string.cualquier_fecha));
		}

		eventos = _eventos;
	}

	/**
	 * The root becomes clickable and darkened while the calendar is open. Every close path sets
	 * clickable back to false.
	 */
	private void mostrarCalendario() {
		fragmentLayout.setVisibility(View.VISIBLE);
		textLimpiar.setVisibility(View.VISIBLE);
		linearGeneral.setBackgroundColor(Config.actividadActual.getResources().getColor(R.color.negro_90));
		linearGeneral.requestLayout();

		linearGeneral.setClickable(true);
	}

	/**
	 * Closes both dropdowns and clears both flags without changing button texts or notifying any
	 * listener.
	 */
	public void cerrarFiltros() {

		isClickSegundo = false;
		isClickPrimero = false;
		listaFiltrado.setVisibility(View.GONE);
		linearGeneral.setClickable(false);

		if (calendarView != null) {
			fragmentLayout.setVisibility(View.GONE);
			textLimpiar.setVisibility(View.GONE);
			linearGeneral.setBackgroundColor(Config.actividadActual.getResources().getColor(R.color.transparente));
		}

		linearGeneral.setClickable(false);

	}

	public boolean isClickPrimero() {
		return isClickPrimero;
	}

	public void setClickPrimero(boolean isClickPrimero) {
		this.isClickPrimero = isClickPrimero;
	}

	public boolean isClickSegundo() {
		return isClickSegundo;
	}

	public void setClickSegundo(boolean isClickSegundo) {
		this.isClickSegundo = isClickSegundo;
	}

	public void setTextoBoton1(String txt) {
		cmdPrimero.setText(txt);
	}

	public void setTextoBoton2(String txt) {
		cmdSegundo.setText(txt);
	}

	/**
	 * Needs itemsDos with at least one entry. Entry 0 becomes the from-label followed by txt, and
	 * the list is shown without changing the open flags.
	 */
	public void setFechaDesde(String txt) {
		itemsDos.set(0, (context.getString(R.string.fecha_desde)) + txt);

		AdapterSpinnerFiltro adapter_cmdSegundo = new AdapterSpinnerFiltro(context, itemsDos, filtroAbierto, false);
		listaFiltrado.setAdapter(adapter_cmdSegundo);

		listaFiltrado.setVisibility(View.VISIBLE);

		linearGeneral.requestLayout();

	}

	/**
	 * Needs itemsDos with at least two entries. It restores both labels, resets the button text
	 * and hides the list.
	 */
	public void setTodasFechas() {
		itemsDos.set(1, (context.getString(R.string.fecha_hasta)));
		itemsDos.set(0, (context.getString(R.string.fecha_desde)));
		cmdSegundo.setText(context.getString(R.string.cualquier_fecha));

		AdapterSpinnerFiltro adapter_cmdSegundo = new AdapterSpinnerFiltro(context, itemsDos, filtroAbierto, false);
		listaFiltrado.setAdapter(adapter_cmdSegundo);

		listaFiltrado.setVisibility(View.GONE);

		linearGeneral.requestLayout();
	}

	/**
	 * Only the reset text is refreshed, and only in event mode.
	 */
	public void setLocale() {
		if (eventos) {
			textLimpiar.setText(context.getString(R.string.cualquier_fecha));
		}
	}

}
