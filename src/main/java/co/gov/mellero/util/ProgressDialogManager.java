package co.gov.mellero.util;

import android.app.ProgressDialog;
import android.content.Context;

import co.gov.quaretor.sipsav4.R;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.annotations.UiThread;

/**
 * Muestra el diálogo de carga mientras se consulta el servicio. dismiss() se llama desde el hilo
 * de la consulta, por eso se ejecuta en el hilo de la interfaz.
 */
@EBean
public class ProgressDialogManager {

	@RootContext
	Context context;

	ProgressDialog progressDialog;

	public void show() {
		progressDialog = ProgressDialog.show(context, null, context.getString(R.string.loading), true);
	}

	@UiThread
	public void dismiss() {
		progressDialog.dismiss();
	}
}
