/*
 * Shows a simple alert with a title, a message and one OK button as soon as it is constructed; the
 * object keeps no state.
 */
package de.solnebex.dranevan.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import de.jdneuhaus.airhoists.R;

public class AlertDialogUtil {
	public AlertDialogUtil(Context context, String title, String alertBody) {
		// The OK listener does nothing; the dialog dismisses itself when the button is pressed.
		new AlertDialog.Builder(context).setTitle(title).setMessage(alertBody).setPositiveButton(R.string.event_popup_btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// do nothing
			}
		}).show();
	}
}
