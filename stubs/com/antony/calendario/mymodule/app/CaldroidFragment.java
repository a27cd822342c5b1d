// Stand-in for the Caldroid calendar fork's CaldroidFragment: a month calendar built in code, with
// previous/next month buttons and a grid of day buttons; a tapped day goes to the CaldroidListener.
// Argument "startDayOfWeek" (Calendar.SUNDAY..SATURDAY, default SUNDAY) sets the first column.
package com.antony.calendario.mymodule.app;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Keeps month at midnight on the first of the shown month; the arrow buttons move it and drawMonth
 * rebuilds the title and grid from it each time. The first cell backs up from the 1st to the start
 * weekday: for a month starting Wednesday with startDayOfWeek Monday, (4 - 2 + 7) % 7 = 2 days
 * earlier. Rows repeat until the day after a row falls outside the month, and days of other months
 * are hidden. Colours from setTextColorForDate are stored by day and applied at each redraw, which
 * happens only while grid is set, from onCreateView to onDestroyView.
 */
public class CaldroidFragment extends Fragment {
	private final SimpleDateFormat dayKey = new SimpleDateFormat("yyyyMMdd", Locale.US);
	private final HashMap<String, Integer> textColorForDate = new HashMap<String, Integer>();
	private final Calendar month = Calendar.getInstance();
	private CaldroidListener caldroidListener;
	private int startDayOfWeek = Calendar.SUNDAY;
	private TextView monthTitle;
	private LinearLayout grid;

	public void setCaldroidListener(CaldroidListener caldroidListener) {
		this.caldroidListener = caldroidListener;
	}

	/** colorRes is a colour resource; a calendar already on screen is redrawn. */
	public void setTextColorForDate(int colorRes, Date date) {
		textColorForDate.put(dayKey.format(date), colorRes);
		if (grid != null) {
			drawMonth();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		if (getArguments() != null) {
			startDayOfWeek = getArguments().getInt("startDayOfWeek", Calendar.SUNDAY);
		}
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.set(Calendar.HOUR_OF_DAY, 0);
		month.set(Calendar.MINUTE, 0);
		month.set(Calendar.SECOND, 0);
		month.set(Calendar.MILLISECOND, 0);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout header = new LinearLayout(context);
		Button previous = dayButton(context, "<");
		Button next = dayButton(context, ">");
		monthTitle = new TextView(context);
		monthTitle.setGravity(Gravity.CENTER);
		monthTitle.setTextColor(Color.BLACK);
		header.addView(previous, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		header.addView(monthTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 5));
		header.addView(next, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		previous.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				month.add(Calendar.MONTH, -1);
				drawMonth();
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				month.add(Calendar.MONTH, 1);
				drawMonth();
			}
		});

		grid = new LinearLayout(context);
		grid.setOrientation(LinearLayout.VERTICAL);
		root.addView(header);
		root.addView(grid);
		drawMonth();
		return root;
	}

	@Override
	public void onDestroyView() {
		grid = null;
		super.onDestroyView();
	}

	/** Weekday names, then one row per week holding a day of this month. */
	private void drawMonth() {
		Context context = grid.getContext();
		grid.removeAllViews();
		monthTitle.setText(new SimpleDateFormat("MMMM yyyy").format(month.getTime()));

		Calendar day = (Calendar) month.clone();
		day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - startDayOfWeek + 7) % 7));

		SimpleDateFormat weekdayName = new SimpleDateFormat("EEE");
		LinearLayout row = new LinearLayout(context);
		Calendar weekday = (Calendar) day.clone();
		for (int i = 0; i < 7; i++) {
			TextView name = new TextView(context);
			name.setGravity(Gravity.CENTER);
			name.setTextColor(Color.GRAY);
			name.setText(weekdayName.format(weekday.getTime()));
			row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			weekday.add(Calendar.DAY_OF_MONTH, 1);
		}
		grid.addView(row);

		do {
			row = new LinearLayout(context);
			for (int i = 0; i < 7; i++) {
				final Date date = day.getTime();
				Button button = dayButton(context, String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
				if (day.get(Calendar.MONTH) != month.get(Calendar.MONTH)) {
					button.setVisibility(View.INVISIBLE);
				} else {
					Integer color = textColorForDate.get(dayKey.format(date));
					if (color != null) {
						button.setTextColor(getResources().getColor(color));
					}
					button.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (caldroidListener != null) {
								caldroidListener.onSelectDate(date, v);
							}
						}
					});
				}
				row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
			grid.addView(row);
		} while (day.get(Calendar.MONTH) == month.get(Calendar.MONTH));
	}

	private static Button dayButton(Context context, String text) {
		Button button = new Button(context);
		button.setText(text);
		button.setTextColor(Color.BLACK);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setMinWidth(0);
		button.setMinimumWidth(0);
		button.setMinHeight(0);
		button.setMinimumHeight(0);
		button.setPadding(0, 12, 0, 12);
		return button;
	}
}
