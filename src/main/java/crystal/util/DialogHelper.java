package crystal.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows the app's simple message and choice dialogs.
 */
public class DialogHelper {

	/**
	 * A message with a single OK button that just closes it. A null title shows no title.
	 */
	public static AlertDialog showDialog(Context context, String title, String message) {
		return showDialog(context, title, message, null);
	}

	/**
	 * A message with a single OK button; onOk is called when it is pressed.
	 */
	public static AlertDialog showDialog(Context context, String title, String message, DialogInterface.OnClickListener onOk) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null)
			builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, onOk);
		return builder.show();
	}

	/**
	 * A list of items to pick one from; listener gets the index picked.
	 */
	public static AlertDialog showOptions(Context context, String title, String[] items, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null)
			builder.setTitle(title);
		builder.setItems(items, listener);
		return builder.show();
	}
}
