package crystal.webservice.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import crystal.android.library.R;
import crystal.webservice.SynchronizationThread;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Background synchronization. Each start (action START_SYNC, or none) arms a repeating alarm and
 * runs the tasks of getSyncTasks one after another on the synchronization thread; the alarm
 * broadcasts START_SYNC to the app's package, whose receiver starts this service again. STOP_SYNC
 * cancels the alarm and drops the tasks not yet run. The alarm interval is the "SyncEvery"
 * preference (milliseconds, as text). A start with the extra IsWakeful came from a
 * WakefulBroadcastReceiver: its wake lock is released when the run ends. The class also keeps the
 * app's plain settings in the default preferences.
 */
public abstract class SyncService extends Service implements ISyncCallBack {
	private static final String TAG = "SyncService";
	public static final String ACTION_START_SYNC = "crystal.olms.START_SYNC";
	public static final String ACTION_STOP_SYNC = "crystal.olms.STOP_SYNC";
	public static final String IS_WAKEFUL = "IsWakeful";
	public static final String SYNC_EVERY = "SyncEvery";

	private static SynchronizationThread syncExecutor = SynchronizationThread.connect();

	private LinkedList<SyncTask> syncQueue = new LinkedList<SyncTask>();
	private List<Intent> wakefulIntents = new ArrayList<Intent>();
	private boolean isSynchronizing = false;
	private int lastStartId;

	public abstract String getUserName();

	public abstract String getServerURL();

	public abstract List<SyncTask> getSyncTasks();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		lastStartId = startId;
		if (intent != null && intent.getBooleanExtra(IS_WAKEFUL, false))
			wakefulIntents.add(intent);

		if (intent != null && ACTION_STOP_SYNC.equals(intent.getAction())) {
			stopAlarm();
			// A running sync ends after its current task.
			syncQueue.clear();
			if (!isSynchronizing)
				finish();
		} else {
			startSync();
			// startSync may decline to run (a subclass can skip it), so the service ends here then.
			if (!isSynchronizing)
				finish();
		}
		return START_NOT_STICKY;
	}

	/**
	 * Arms the alarm and starts a run, unless one is already running. Without a server URL or a user
	 * there is nothing to sync, so the alarm is cancelled instead.
	 */
	protected synchronized void startSync() {
		if (getServerURL() == null || getUserName() == null) {
			stopAlarm();
			return;
		}
		startAlarm();
		if (isSynchronizing)
			return;
		List<SyncTask> tasks = getSyncTasks();
		if (tasks != null)
			syncQueue.addAll(tasks);
		isSynchronizing = true;
		Log.v(TAG, "Sync started for " + getUserName() + ", " + syncQueue.size() + " tasks");
		nextSync();
	}

	@Override
	public synchronized void nextSync() {
		if (syncQueue.size() > 0) {
			syncExecutor.submit(syncQueue.poll());
		} else {
			Log.v(TAG, "Sync completed");
			finish();
		}
	}

	@Override
	public synchronized void stopSync() {
		Log.v(TAG, "Sync stopped, " + syncQueue.size() + " tasks not run");
		syncQueue.clear();
		finish();
	}

	@Override
	public synchronized void addAllTask(List<SyncTask> tasks) {
		syncQueue.addAll(tasks);
	}

	/**
	 * Ends a run: releases the wake locks of wakeful starts and stops the service unless a later
	 * start is waiting.
	 */
	private void finish() {
		isSynchronizing = false;
		for (Intent intent : wakefulIntents)
			WakefulBroadcastReceiver.completeWakefulIntent(intent);
		wakefulIntents.clear();
		stopSelf(lastStartId);
	}

	private PendingIntent getAlarmIntent() {
		Intent intent = new Intent(ACTION_START_SYNC);
		intent.setPackage(getPackageName());
		return PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private void startAlarm() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		long interval = Long.parseLong(prefs.getString(SYNC_EVERY, getString(R.string.defaultSyncEvery)));
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval,
				getAlarmIntent());
	}

	protected void stopAlarm() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(getAlarmIntent());
	}

	public static String getPreference(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
	}

	public static int getPreferenceInt(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
	}

	public static boolean getPreferenceBoolean(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
	}

	public static void setPreference(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	public static void setPreference(Context context, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}
}
