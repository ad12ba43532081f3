package crystal.webservice.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import crystal.util.sqlite.IDatabaseHelper;

/**
 * Implemented by synced beans that react to the data a sync brings. onBeforeSave runs before the
 * object received from the server is written, while the stored row can still be read through
 * helper; onChanged runs after it has been written.
 */
public interface IChangeListener<T> {
	public void onBeforeSave(Context context, IDatabaseHelper<T> helper, SQLiteDatabase db);

	public void onChanged(Context context);
}
