package crystal.mobilewallet.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;

/**
 * AlertDialog.Builder that hands out the dialog's themed context and an inflater for it, so views
 * put in the dialog with setView are styled like the dialog.
 */
public class AlertDialogBuilder extends AlertDialog.Builder {
	public AlertDialogBuilder(Context context) {
		super(context);
	}

	/**
	 * The context with the dialog's theme.
	 */
	public Context getThemeContext() {
		return getContext();
	}

	public LayoutInflater getLayoutInflater() {
		return LayoutInflater.from(getContext());
	}
}
