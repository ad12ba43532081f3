package crystal.webservice.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import crystal.util.HeaderUtil;
import crystal.util.sqlite.DataSetHelper;
import crystal.util.sqlite.IDatabaseHelper;
import crystal.util.sqlite.TableHelper;
import crystal.util.sqlite.annotations.Table;
import crystal.webservice.RequestCompletedListener;

import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

/**
 * Sends the sync request of a SyncHelper and stores the reply in the table named by the object
 * class's @Table. Only a 200 reply with a body counts: its objects are saved, then the SyncDate
 * header is kept for the next request. Anything else fails the task.
 */
public class SyncServiceHelper<T> implements ISyncServiceHelper<T> {
	private static final String TAG = "SyncServiceHelper";

	protected SyncHelper<T> syncHelper;

	public SyncServiceHelper(SyncHelper<T> syncHelper) {
		this.syncHelper = syncHelper;
	}

	public Context getContext() {
		return syncHelper.getContext();
	}

	@Override
	public void sync(final SyncHelper.SyncTask<T> task) {
		AbstractWebService service;
		try {
			service = syncHelper.getWebService();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		service.callMethod(syncHelper.getMethodName(), 0, syncHelper.createRequest(), syncHelper.isSecure(),
				new RequestCompletedListener() {

					@Override
					public void onRequestCompleted(int RequestCode, int StatusCode, String StatusLine, Object Data,
							Header[] Headers) {
						boolean stored = false;
						if (StatusCode == HttpStatus.SC_OK && Data != null) {
							try {
								storeData(Data, Headers);
								stored = true;
							} catch (Exception ex) {
								Log.e(TAG, "Unable to store " + syncHelper.getSyncID(), ex);
							}
						} else {
							Log.e(TAG, syncHelper.getSyncID() + " failed: " + StatusCode + " "
									+ ServiceHelper.getMessage(StatusCode, Headers));
						}
						if (stored)
							task.taskCompleted();
						else
							task.taskFailed();
					}
				});
	}

	/**
	 * Saves the reply's objects through syncHelper.onSync in one writable database, then keeps the
	 * reply's SyncDate.
	 */
	protected void storeData(Object Data, Header[] Headers) {
		Table table = syncHelper.getObjectClass().getAnnotation(Table.class);
		DataSetHelper<?> dataSet = null;
		SQLiteDatabase db = null;
		try {
			dataSet = DataSetHelper.createDataSet(getContext(), table.dataSet());
			TableHelper<T> tableHelper = dataSet.getTableHelper(syncHelper.getObjectClass());
			db = dataSet.getWritableDatabase();
			syncHelper.onSync(tableHelper, db, Data, Headers);
			Date SyncDate = HeaderUtil.getSyncDate(Headers);
			if (SyncDate != null)
				syncHelper.setSyncDate(SyncDate);
		} finally {
			if (db != null)
				db.close();
			if (dataSet != null)
				dataSet.close();
		}
	}

	@Override
	public void save(IDatabaseHelper<T> database, SQLiteDatabase db, T object) {
		onBeforeSave(getContext(), database, db, object);
		database.insertOrUpdate(db, object);
		if (object instanceof IChangeListener)
			((IChangeListener<?>) object).onChanged(getContext());
	}

	/**
	 * Runs before newData is written, while the stored row can still be read. By default it hands
	 * over to the object's own IChangeListener.onBeforeSave.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void onBeforeSave(Context context, IDatabaseHelper<T> database, SQLiteDatabase db, T newData) {
		if (newData instanceof IChangeListener)
			((IChangeListener) newData).onBeforeSave(context, database, db);
	}
}
