// Stand-in for the Caldroid calendar fork's CaldroidListener: told which day the user tapped.
package com.antony.calendario.mymodule.app;

import android.view.View;

import java.util.Date;

public interface CaldroidListener {
	void onSelectDate(Date date, View view);
}
