package co.gov.mellero.util;

import android.content.DialogInterface;

/**
 * Utilidad para cerrar diálogos.
 * 
 */
public class DialogDismisser implements
		android.content.DialogInterface.OnClickListener {

	/**
	 * {@inheritDoc}
	 */
	public void onClick(DialogInterface dialog, int which) {
		// cierra el dialogo
		dialog.dismiss();
	}
}
