package crystal.webservice.service;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Date;

/**
 * One unit of a sync run. The runner (ISyncCallBack) runs it on the synchronization thread. With
 * checkExpiry set, a task whose expiry date is still ahead is skipped. Otherwise doSync starts the
 * work and returns true, and the task later reports through taskCompleted or taskFailed; a false
 * return means nothing was started and the run moves on.
 */
public abstract class SyncTask implements Runnable {
	protected static final String TAG = "SyncTask";
	/**
	 * Preference suffixes after the sync id: the expiry time and the time of the last completed sync,
	 * both in epoch milliseconds.
	 */
	static final String EXPIRY = "_Expiry";
	static final String LAST_SYNC = "_LastSync";

	protected Context service;
	protected ISyncCallBack callback;
	protected boolean checkExpiry;

	public SyncTask(Context context, ISyncCallBack callback, boolean checkExpiry) {
		this.service = context;
		this.callback = callback;
		this.checkExpiry = checkExpiry;
	}

	public abstract boolean doSync();

	/**
	 * Milliseconds a completed sync stays fresh.
	 */
	public abstract long getSyncAgainIn();

	public abstract String getSyncID();

	public Context getContext() {
		return service;
	}

	public Date getExpiryDate() {
		long time = PreferenceManager.getDefaultSharedPreferences(service).getLong(getSyncID() + EXPIRY, 0);
		return new Date(time);
	}

	protected void setExpiryDate(Date date) {
		PreferenceManager.getDefaultSharedPreferences(service).edit().putLong(getSyncID() + EXPIRY, date.getTime())
				.commit();
	}

	@Override
	public void run() {
		if (checkExpiry && new Date().before(getExpiryDate())) {
			Log.v(TAG, getSyncID() + " not expired, skipped");
			callback.nextSync();
			return;
		}
		boolean started;
		try {
			started = doSync();
		} catch (Exception ex) {
			Log.e(TAG, getSyncID() + " failed", ex);
			taskFailed();
			return;
		}
		if (!started)
			callback.nextSync();
	}

	/**
	 * Records the completion time and the next expiry, then lets the runner start the next task.
	 */
	protected void taskCompleted() {
		long now = System.currentTimeMillis();
		PreferenceManager.getDefaultSharedPreferences(service).edit().putLong(getSyncID() + LAST_SYNC, now).commit();
		setExpiryDate(new Date(now + getSyncAgainIn()));
		callback.nextSync();
	}

	/**
	 * Stops the whole run; the expiry is left as it was so the next run tries again.
	 */
	protected void taskFailed() {
		callback.stopSync();
	}
}
