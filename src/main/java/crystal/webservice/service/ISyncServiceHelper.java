package crystal.webservice.service;

import android.database.sqlite.SQLiteDatabase;

import crystal.util.sqlite.IDatabaseHelper;

/**
 * Talks to the server for a SyncHelper: sends its request, stores the reply and tells the task the
 * outcome.
 */
public interface ISyncServiceHelper<T> {
	/**
	 * Sends the helper's request. The task gets taskCompleted once the reply is stored, or taskFailed.
	 */
	public void sync(SyncHelper.SyncTask<T> task);

	/**
	 * Writes one object received from the server, with the before-save and changed hooks around it.
	 */
	public void save(IDatabaseHelper<T> database, SQLiteDatabase db, T object);
}
