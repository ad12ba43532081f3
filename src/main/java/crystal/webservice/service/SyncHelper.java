package crystal.webservice.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import crystal.util.Constants;
import crystal.util.sqlite.DataSetHelper;
import crystal.util.sqlite.IDatabaseHelper;
import crystal.util.sqlite.annotations.Table;
import crystal.webservice.service.annotation.Sync;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

/**
 * Keeps the local table of objectClass in step with the server method methodName of serviceClass.
 * The sync id, the time a sync stays fresh and whether the call is secured come from the
 * object class's @Sync annotation. The state of a helper lives in the default preferences under
 * "<syncID>_SyncDate" (the SyncDate header of the last reply, sent back with the next request),
 * "<syncID>_LastSync" and "<syncID>_Expiry" (written by the task).
 */
public class SyncHelper<T> {
	protected Context context;
	private Class<? extends AbstractWebService> serviceClass;
	private String methodName;
	private Class<T> objectClass;

	public SyncHelper(Context context, Class<? extends AbstractWebService> serviceClass, String methodName,
			Class<T> objectClass) {
		this.context = context;
		this.serviceClass = serviceClass;
		this.methodName = methodName;
		this.objectClass = objectClass;
	}

	public Context getContext() {
		return context;
	}

	public Class<T> getObjectClass() {
		return objectClass;
	}

	/**
	 * The @Sync syncID of the object class, or the method name when the class has none.
	 */
	public String getSyncID() {
		Sync sync = objectClass.getAnnotation(Sync.class);
		if (sync != null)
			return sync.syncID();
		return methodName;
	}

	protected long getSyncEvery() {
		Sync sync = objectClass.getAnnotation(Sync.class);
		if (sync != null)
			return sync.syncEvery();
		return 0;
	}

	protected boolean isSecure() {
		Sync sync = objectClass.getAnnotation(Sync.class);
		return sync != null && sync.isSecure();
	}

	/**
	 * A new instance of the service class, built with its (Context) constructor.
	 */
	protected AbstractWebService getWebService() throws Exception {
		return serviceClass.getConstructor(Context.class).newInstance(context);
	}

	protected String getMethodName() {
		return methodName;
	}

	public SyncRequestBean createRequest() {
		return new SyncRequestBean(this);
	}

	public SyncTask<T> getSyncTask(Context context, ISyncCallBack callback) {
		return getSyncTask(context, callback, true);
	}

	public SyncTask<T> getSyncTask(Context context, ISyncCallBack callback, boolean checkExpiry) {
		return new SyncTask<T>(context, callback, checkExpiry, this);
	}

	public SyncTask<T> getSyncTask(SyncService context) {
		return getSyncTask(context, context, true);
	}

	public ISyncServiceHelper<T> getServiceHelper() {
		return new SyncServiceHelper<T>(this);
	}

	/**
	 * Stores the objects of a successful reply (a list of objectClass) in database, one by one
	 * through the service helper.
	 */
	@SuppressWarnings("unchecked")
	public void onSync(IDatabaseHelper<T> database, SQLiteDatabase db, Object Data, Header[] Headers) {
		ISyncServiceHelper<T> serviceHelper = getServiceHelper();
		for (T object : (List<T>) Data) {
			serviceHelper.save(database, db, object);
		}
	}

	/**
	 * The SyncDate header of the last successful reply, or null before the first one.
	 */
	public Date getSyncDate() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String key = getSyncID() + "_SyncDate";
		if (!sp.contains(key))
			return null;
		return new Date(sp.getLong(key, 0));
	}

	public void setSyncDate(Date date) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(getSyncID() + "_SyncDate", date.getTime())
				.commit();
	}

	/**
	 * When the last sync completed on this device, or null when it never did.
	 */
	public Date getLastSync() {
		long time = PreferenceManager.getDefaultSharedPreferences(context).getLong(getSyncID() + SyncTask.LAST_SYNC, 0);
		if (time == 0)
			return null;
		return new Date(time);
	}

	/**
	 * Drops the local rows and the sync state, so the next sync fetches everything again.
	 */
	public void reset() {
		resetDB();
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		resetSharedPreference(editor);
		editor.commit();
	}

	protected void resetDB() {
		Table table = objectClass.getAnnotation(Table.class);
		if (table != null) {
			DataSetHelper.getTableHelper(context, table.dataSet(), objectClass).delete(null, null, null);
		}
	}

	protected void resetSharedPreference(SharedPreferences.Editor editor) {
		String syncID = getSyncID();
		editor.remove(syncID + "_SyncDate");
		editor.remove(syncID + SyncTask.LAST_SYNC);
		editor.remove(syncID + SyncTask.EXPIRY);
	}

	/**
	 * The request sent to the sync method. Subclasses add their own public fields, which JsonBuilder
	 * writes next to SyncDate.
	 */
	public static class SyncRequestBean {
		/**
		 * The server time of the last reply, as the server sent it: dd/MM/yyyy hh:mm:ss.SSS a. Null
		 * before the first sync.
		 */
		public String SyncDate;

		public SyncRequestBean(SyncHelper<?> helper) {
			Date date = helper.getSyncDate();
			if (date != null)
				SyncDate = new SimpleDateFormat(Constants.DD_MM_YYYY_HH_MM_SS_SSS_A, Locale.US).format(date);
		}
	}

	/**
	 * Runs one sync of its helper through the helper's service helper.
	 */
	public static class SyncTask<T> extends crystal.webservice.service.SyncTask {
		protected SyncHelper<T> helper;

		public SyncTask(Context context, ISyncCallBack callback, boolean checkExpiry, SyncHelper<T> helper) {
			super(context, callback, checkExpiry);
			this.helper = helper;
		}

		@Override
		public boolean doSync() {
			helper.getServiceHelper().sync(this);
			return true;
		}

		@Override
		public long getSyncAgainIn() {
			return helper.getSyncEvery();
		}

		@Override
		public String getSyncID() {
			return helper.getSyncID();
		}
	}
}
